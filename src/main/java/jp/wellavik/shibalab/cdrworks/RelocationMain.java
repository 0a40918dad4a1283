/*
 * Command-line entry that reads a CSV of trips, groups consecutive rows of the same user and
 * queues each group as a RelocationThread, which writes that user's file. Arguments are the thread
 * count, the POI/BTS TSV, the input CSV and the output directory. Every thread shares one
 * CsvBtsReallocator in AREA_PROB mode. The input must keep each user's rows together; a user whose
 * rows are split forms several groups that all target the same output file.
 */
package jp.wellavik.shibalab.cdrworks;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jp.ac.ut.csis.pflow.thread.AMainThread;

import org.apache.commons.lang.text.StrTokenizer;

public class RelocationMain extends AMainThread {
	private CsvBtsReallocator _relocator;
	private File _inputFile;
	private File _outputDir;

	// launcher
	public static void main(String[] args) {
		int threadNum = Integer.parseInt(args[0]);
		File relocationFile = new File(args[1]);
		File inputFile = new File(args[2]);
		File outputDir = new File(args[3]);

		// Both logs go into outputDir, which must already exist. Otherwise PrintStream throws
		// FileNotFoundException, which is caught below.
		File stdoutLog = new File(outputDir, "stdout.log");
		File stderrLog = new File(outputDir, "stderr.log");
		try (PrintStream stdout = new PrintStream(stdoutLog);
				PrintStream stderr = new PrintStream(stderrLog)) {
			// From here on all printouts, including the reallocator's loading and POI-count
			// messages, go to these files.
			System.setOut(stdout);
			System.setErr(stderr);
			long t0 = System.currentTimeMillis();
			new RelocationMain(threadNum, relocationFile, inputFile, outputDir).invoke();
			long t1 = System.currentTimeMillis();
			System.out.printf("duration %.03f (sec)\n", (t1 - t0) / 1000.0);
		} catch (IOException exp) {
			exp.printStackTrace();
		}
	}

	// constructor
	public RelocationMain(int threadNum, File relocationFile, File inputFile, File outputDir) {
		super(threadNum);
		_relocator = new CsvBtsReallocator(relocationFile, CsvBtsReallocator.Method.AREA_PROB);
		_inputFile = inputFile;
		_outputDir = outputDir;
	}

	protected void doMain() {
		StrTokenizer st = StrTokenizer.getCSVInstance();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try (BufferedReader br = Files.newBufferedReader(_inputFile.toPath())) {
			String line = null;
			String prevId = null;

			List<CdrTrip> trips = new ArrayList<CdrTrip>();
			while ((line = br.readLine()) != null) {
				try {
					// Columns used are 0 (user id), 1 (label), 7 (end time) and 13 (trajectory).
					// The one tokenizer is reset for each line.
					String[] tokens = st.reset(line).getTokenArray();
					String userId = tokens[0];
					String label = tokens[1];
					// A bad end time raises ParseException, and only this row is skipped.
					Date te = sdf.parse(tokens[7]);
					List<LonLatTimeCdr> pointList = CdrTrip.parseTrajectory(userId, tokens[13]);
					// empty check
					if (pointList == null || pointList.isEmpty()) { continue; }
					// cheat for stay
					if (label.equalsIgnoreCase("STAY")) {
						LonLatTimeCdr ps = pointList.get(0);
						// For STAY, a copy of the first point stamped with the row's end time is
						// appended, so getArr gives the stay's end at the same place. Example: a
						// point at 10:00 with row end 12:00 gains a second point at 12:00.
						pointList.add(new LonLatTimeCdr(ps.getLon(), ps.getLat(), te, userId, ps.getBtsId()));
					}
					// creation and add
					if (prevId != null && !prevId.equalsIgnoreCase(userId)) {
						File outputFile = prepareOutputFile(_outputDir, prevId);
						append(new RelocationThread(this, _relocator, outputFile, trips));
						// A new list is made, so the queued thread alone holds the old one.
						trips = new ArrayList<CdrTrip>();
					}

					// add element
					CdrTrip trip = new CdrTrip(userId, label, pointList);
					trips.add(trip);
					prevId = userId;
				} catch (ParseException exp) {
					exp.printStackTrace();
				}
			}
			// add the last userGroup
			if (prevId != null) {
				File outputFile = prepareOutputFile(_outputDir, prevId);
				append(new RelocationThread(this, _relocator, outputFile, trips));
			}
		} catch (IOException exp) {
			exp.printStackTrace();
		}
	}

	private File prepareOutputFile(File outputDir, String callerId) {
		// The user id must be numeric. Example: 1234567 gives directory "000123" (1234567 / 10000)
		// and file "01234567.csv".
		int uid = Integer.parseInt(callerId);
		File groupDir = new File(outputDir, String.format("%06d", uid / 10000));
		// mkdir creates only this one level under outputDir.
		if (!groupDir.exists()) { groupDir.mkdir(); }
		return new File(groupDir, String.format("%08d.csv", uid));
	}

}
