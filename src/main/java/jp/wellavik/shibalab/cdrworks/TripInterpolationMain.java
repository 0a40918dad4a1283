/*
 * Splits a per-user CDR trip CSV into one interpolation task per user, and all tasks share one
 * road network. init loads the network from a TSV road file. doMain then reads rows in order,
 * turns each into a CdrTrip and collects them until the user id changes. At that point it queues a
 * TripInterpolationThread with the collected trips, the shared network and a grouped output path.
 * main redirects stdout and stderr to log files in the output directory and prints the run time.
 */
package jp.wellavik.shibalab.cdrworks;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import jp.ac.ut.csis.pflow.routing4.loader.CsvOsmLoader;
import jp.ac.ut.csis.pflow.routing4.loader.ICsvNetworkLoader;
import jp.ac.ut.csis.pflow.routing4.res.Network;
import jp.ac.ut.csis.pflow.thread.AMainThread;

import org.apache.commons.lang.text.StrTokenizer;

public class TripInterpolationMain extends AMainThread {

	private File _roadCsv;
	private File _inputFile;
	private File _outputDir;
	/**
	 * Loaded once in init and handed to every thread; it is null until init has run.
	 */
	private Network _roadNetwork;
	/**
	 * Set to true in the constructor and passed unchanged to every thread.
	 */
	private boolean _enableTimeSplit;

	public static void main(String[] args) {

		// The arguments are thread count, road network file, input CSV and output directory; the
		// directory must already exist for the logs to open.
		int threadNum = Integer.parseInt(args[0]);
		File roadCsv = new File(args[1]);
		File inputFile = new File(args[2]);
		File outputDir = new File(args[3]);

		File stdoutLog = new File(outputDir, "stdout.log");
		File stderrLog = new File(outputDir, "stderr.log");

		try (PrintStream stdout = new PrintStream(stdoutLog);
				PrintStream stderr = new PrintStream(stderrLog);) {

			System.setOut(stdout);
			System.setErr(stderr);

			long t0 = System.currentTimeMillis();
			new TripInterpolationMain(threadNum, roadCsv, inputFile, outputDir).invoke();
			long t1 = System.currentTimeMillis();

			System.out.printf("duration %.03f (sec)\n", (t1 - t0) / 1000.);

		}
		catch (IOException exp) {
			exp.printStackTrace();
		}
	}

	public TripInterpolationMain(int threadNum, File roadCsv, File inputFile, File outputDir) {
		super(threadNum);
		_roadCsv = roadCsv;
		_inputFile = inputFile;
		_outputDir = outputDir;
		_enableTimeSplit = true;
	}

	@Override
	protected void doMain() {

		try (BufferedReader br = new BufferedReader(new FileReader(_inputFile));) {

			String line = null;
			String prevId = null;
			StrTokenizer st = StrTokenizer.getCSVInstance();

			List<CdrTrip> trips = new ArrayList<>();

			while ((line = br.readLine()) != null) {

				String[] tokens = st.reset(line).getTokenArray();

				String userId = tokens[0];
				String label = tokens[1];
				// Column 13 holds the trajectory, and column 1 is kept as the trip's label.
				List<LonLatTimeCdr> traj = CdrTrip.parseTrajectory(userId, tokens[13]);
				// A trip with no readable point is skipped.
				if (traj.isEmpty()) {
					continue;
				}

				// Ids are compared ignoring case; rows of one user must be contiguous, or the user
				// gets a second task with the same output path.
				if (prevId != null && !prevId.equalsIgnoreCase(userId)) {

					File outputFile = prepareOutputFile(_outputDir, prevId);

					append(new TripInterpolationThread(this, _roadNetwork, outputFile, trips, _enableTimeSplit));

					// A new list keeps the next user's trips out of the list just handed to the
					// thread.
					trips = new ArrayList<>();
				}

				CdrTrip trip = new CdrTrip(userId, label, traj);
				trips.add(trip);
				prevId = userId;
			}

			// Queues the last user; prevId is null on empty input, which queues nothing.
			if (prevId != null) {
				File outputFile = prepareOutputFile(_outputDir, prevId);

				append(new TripInterpolationThread(this, _roadNetwork, outputFile, trips, _enableTimeSplit));
			}

		}
		catch (IOException exp) {
			exp.printStackTrace();
		}
	}

	// output files are grouped into sub directories of 10000 ids each
	private File prepareOutputFile(File outputDir, String caller) {

		// Id 1234567 maps to directory "000123" and file "01234567.csv"; a non-numeric id throws
		// NumberFormatException.
		int uid = Integer.parseInt(caller);

		File groupDir = new File(outputDir, String.format("%06d", uid / 10000));
		if (!groupDir.exists()) {
			groupDir.mkdir();
		}

		return new File(groupDir, String.format("%08d.csv", uid));
	}

	@Override
	public void init() {
		super.init();

		System.out.println("start loading network files ... ");

		// The road file is read as tab-separated, with a header row and geometry columns.
		_roadNetwork = new CsvOsmLoader().setNetworkFile(_roadCsv)
				.setDelimiter(ICsvNetworkLoader.Delimiter.TSV)
				.setHeaderFlag(true)
				.setGeometryFlag(true)
				.load();

		System.out.println("\tcompleted loading road network");
	}
}
