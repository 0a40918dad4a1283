/*
 * Splits a per-user trip CSV into one formatting task per user. doMain reads rows in order and
 * collects each user's trips as [mode, start, end, trajectory] lists. When the uid in column 0
 * changes, it hands the collected list and a grouped output path to a new TripFormatterThread
 * through append. main sends stdout and stderr into log files inside the output directory and
 * prints the run time.
 */
package jp.wellavik.shibalab.cdrworks;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.ac.ut.csis.pflow.thread.AMainThread;

import org.apache.commons.lang.text.StrTokenizer;

public class TripFormatterMain extends AMainThread {

	private File _inputFile;
	private File _outputDir;

	public static void main(String[] args) {

		// The arguments are thread count, input CSV and output directory; the directory must
		// already exist for the log files to open.
		int threadNum = Integer.parseInt(args[0]);
		File inputFile = new File(args[1]);
		File outputDir = new File(args[2]);

		File stdoutLog = new File(outputDir, "stdout.log");
		File stderrLog = new File(outputDir, "stderr.log");

		try (PrintStream stdout = new PrintStream(stdoutLog);
				PrintStream stderr = new PrintStream(stderrLog);) {

			System.setOut(stdout);
			System.setErr(stderr);

			long t0 = System.currentTimeMillis();
			new TripFormatterMain(threadNum, inputFile, outputDir).invoke();
			long t1 = System.currentTimeMillis();

			System.out.printf("duration %.03f (sec)\n", (t1 - t0) / 1000.);

		}
		catch (IOException exp) {
			exp.printStackTrace();
		}

	}

	public TripFormatterMain(int threadNum, File inputFile, File outputDir) {
		super(threadNum);
		_inputFile = inputFile;
		_outputDir = outputDir;
	}

	@Override
	protected void doMain() {

		try (BufferedReader br = Files.newBufferedReader(_inputFile.toPath());) {

			StrTokenizer st = StrTokenizer.getCSVInstance();
			String line = null;
			String prev = null;

			List<List<String>> values = new ArrayList<>();

			while ((line = br.readLine()) != null) {

				String[] tokens = st.reset(line).getTokenArray();

				String uid = tokens[0];
				String mode = tokens[3];
				// Column 1 holds the date and columns 6 and 7 the start and end times, joined into
				// the "yyyy-MM-dd HH:mm:ss" text that the thread parses.
				String ts = tokens[1] + " " + tokens[6];
				String te = tokens[1] + " " + tokens[7];
				String traj = tokens[9];

				// Rows of one uid must be contiguous; a uid that reappears later gets a second
				// task with the same output path.
				if (prev != null && !prev.equals(uid)) {

					File outputFile = prepareOutputFile(_outputDir, prev);

					append(new TripFormatterThread(this, outputFile, prev, values));

					// A new list keeps the next user's trips out of the one just handed to the
					// thread, which sorts it in place.
					values = new ArrayList<>();
				}

				values.add(Arrays.asList(mode, ts, te, traj));

				prev = uid;
			}

			// Queues the last user after the loop; prev is null on empty input, which queues nothing.
			if (prev != null) {
				File outputFile = prepareOutputFile(_outputDir, prev);

				append(new TripFormatterThread(this, outputFile, prev, values));
			}

		}
		catch (IOException exp) {
			exp.printStackTrace();
		}

	}

	// output files are grouped into sub directories of 10000 ids each
	private File prepareOutputFile(File outputDir, String callerId) {

		// uid 1234567 goes to directory "000123" as "01234567.csv"; a non-numeric id throws
		// NumberFormatException.
		int uid = Integer.parseInt(callerId);

		File groupDir = new File(outputDir, String.format("%06d", uid / 10000));
		if (!groupDir.exists()) {
			groupDir.mkdir();
		}

		return new File(groupDir, String.format("%08d.csv", uid));
	}

}
