/*
 * Converts a per-id trip CSV into point rows of "index, time, lon, lat, code", and drops every id
 * whose movement is too fast. main reads rows in id order and buffers one id's records in a list.
 * When the id changes, the buffer is written only if validateVelocity never failed for that id;
 * otherwise the id is reported on stderr. parse turns one "|"-separated trajectory point into a
 * LonLatTime, which both the record writer and the speed check use.
 */
package jp.wellavik.shibalab.cdrworks;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jp.ac.ut.csis.pflow.geom2.DateTimeUtils;
import jp.ac.ut.csis.pflow.geom2.DistanceUtils;
import jp.ac.ut.csis.pflow.geom2.LonLatTime;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.text.StrTokenizer;

public class ToMob2 {

	public static void main(String[] args) {
		File inputFile = new File(args[0]);
		File outputDir = new File(args[1]);
		File outputFile = new File(outputDir, inputFile.getName());
		// The third argument is the speed limit in km/h, and 150 when it is absent.
		double threshold = args.length > 2 ? Double.parseDouble(args[2]) : 150;

		try (BufferedReader br = Files.newBufferedReader(inputFile.toPath());
				BufferedWriter bw = Files.newBufferedWriter(outputFile.toPath());) {

			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

			List<String> list = new ArrayList<>();

			StrTokenizer st = StrTokenizer.getCSVInstance();
			String line = null;
			String prevId = null;

			// Sequential output index per id, starting at 1; it advances on every id change, so a
			// dropped id still uses up its number.
			int idx = 1;
			boolean invalid = false;
			while ((line = br.readLine()) != null) {

				String[] tokens = st.reset(line).getTokenArray();

				String id = tokens[0];

				// Rows of one id must be contiguous; an id that reappears later starts a new group
				// with a new index.
				if (prevId != null && !prevId.equals(id)) {

					if (!invalid) {
						for (String record : list) {
							bw.write(record);
							bw.newLine();
						}
					}
					else {
						System.err.printf("%s, over threshold velocity\n", prevId);
					}

					idx++;
					list = new ArrayList<>();
					invalid = false;
				}

				String mode = tokens[4];
				// Column 12 holds ";"-separated points; a row yielding none adds nothing and
				// leaves prevId unchanged.
				String[] vals = StringUtils.splitByWholeSeparator(tokens[12], ";");

				if (vals.length == 0) {
					continue;
				}

				if (mode.equals("STAY")) {

					LonLatTime ts = parse(vals[0]);
					LonLatTime te = parse(vals[vals.length - 1]);

					// A stay contributes only its first and last point, with code 1, while moves
					// write each non-blank point with code 5.
					list.add(String.format("%d,%s,%.08f,%.08f,%d", idx, sdf.format(ts.getTimeStamp()), ts.getLon(), ts.getLat(), 1));
					list.add(String.format("%d,%s,%.08f,%.08f,%d", idx, sdf.format(te.getTimeStamp()), te.getLon(), te.getLat(), 1));
				}
				else {
					List<LonLatTime> points = new ArrayList<>();
					for (String val : vals) {
						if (!StringUtils.isBlank(val)) {
							LonLatTime p = parse(val);
							list.add(String.format("%d,%s,%.08f,%.08f,%d", idx, sdf.format(p.getTimeStamp()), p.getLon(), p.getLat(), 5));
							points.add(p);
						}
					}
					// One failing move marks the whole id invalid until the next id starts.
					invalid |= !validateVelocity(points, threshold);
				}

				prevId = id;
			}

			// Flushes the last id, which the loop's id-change test never reaches.
			if (!invalid) {
				for (String record : list) {
					bw.write(record);
					bw.newLine();
				}
			}
			else {
				System.err.printf("%s, over threshold velocity\n", prevId);
			}

		}
		catch (IOException exp) {
			exp.printStackTrace();
		}
	}

	// velocity threshold is in km/h
	private static boolean validateVelocity(List<LonLatTime> points, double threshold) {

		final int N = points.size();

		for (int i = 1; i < N; i++) {

			LonLatTime p0 = points.get(i - 1);
			LonLatTime p1 = points.get(i);

			double dist = DistanceUtils.distance(p0, p1);
			// Whole seconds; pairs less than a second apart or out of order give 0 or less and are
			// skipped by the check below.
			long dura = DateTimeUtils.getDuration(p0, p1) / 1000;

			if (dura > 0) {

				// Metres per second times 3.6 gives km/h: 500 m in 10 s is 50 m/s, or 180 km/h,
				// which fails the default limit of 150.
				double vel = dist / dura * 3.6;

				if (vel > threshold) {
					return false;
				}
			}
		}

		return true;
	}

	private static LonLatTime parse(String traj) {
		// Field 1 is Unix time in seconds, field 2 latitude and field 3 longitude; the seconds are
		// scaled to milliseconds for Date.
		String[] strs = StringUtils.splitByWholeSeparatorPreserveAllTokens(traj, "|");
		Date time = new Date(Long.parseLong(strs[1]) * 1000);
		double lat = Double.parseDouble(strs[2]);
		double lon = Double.parseDouble(strs[3]);
		return new LonLatTime(lon, lat, time);
	}

	public static int getColor(int mode) {
		return 0xffffff & Color.GREEN.getRGB();
	}

}
