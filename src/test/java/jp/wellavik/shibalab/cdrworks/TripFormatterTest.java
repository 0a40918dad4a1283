/*
 * Runs TripFormatterMain over one user's trips and checks that each day becomes an unbroken chain
 * of rows from 00:00:00 to 23:59:59. The run helper also asserts that within a day each row starts
 * at the previous row's end time and place.
 */
package jp.wellavik.shibalab.cdrworks;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TripFormatterTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** @param points time, lat, lon of each point */
	private static String row(String date, String mode, String ts, String te, String... points) throws Exception {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		List<String> traj = new ArrayList<>();
		for (int i = 0; i < points.length; i += 3) {
			long epoch = sdf.parse(date + " " + points[i]).getTime() / 1000;
			traj.add((i / 3 + 1) + "|" + epoch + "|" + points[i + 1] + "|" + points[i + 2]);
		}
		// Columns: uid 7 at 0, the day at 1, the mode at 3, start and end times of day at 6 and 7,
		// and the trajectory at 9.
		return String.join(",", "7", date, "", mode, "", "", ts, te, "", String.join(";", traj));
	}

	/** @return mode, start and end time of each output row */
	private List<String> run(String... trips) throws Exception {
		File input = tmp.newFile("trips.csv");
		Files.write(input.toPath(), Arrays.asList(trips));
		File outputDir = tmp.newFolder("out");
		new TripFormatterMain(1, input, outputDir).invoke();
		List<String> result = new ArrayList<>();
		String prevEnd = null;
		for (String line : Files.readAllLines(new File(outputDir, "000000/00000007.csv").toPath())) {
			String[] tokens = line.split(",");
			// Output columns 3 to 5 hold the start time, lon and lat, and columns 7 to 9 hold the
			// end; the first ten characters of the time are its date.
			String start = String.join(" ", tokens[3], tokens[4], tokens[5]);
			// each row begins where and when the one before it ended, within a day
			if (prevEnd != null && start.substring(0, 10).equals(prevEnd.substring(0, 10))) {
				assertEquals(prevEnd, start);
			}
			prevEnd = String.join(" ", tokens[7], tokens[8], tokens[9]);
			result.add(tokens[1] + " " + tokens[3] + " " + tokens[7]);
		}
		return result;
	}

	@Test
	public void makesADayOfTripsContiguous() throws Exception {
		// The first stay is stretched back to midnight. The second stay's 09:20 start is pulled
		// back to 09:10, where the car move ended at the same place, and the stay then runs to the
		// day's end.
		assertEquals(Arrays.asList(
				"STAY 2026-01-05 00:00:00 2026-01-05 08:30:00",
				"CAR 2026-01-05 08:30:00 2026-01-05 09:10:00",
				"STAY 2026-01-05 09:10:00 2026-01-05 23:59:59"),
				run(row("2026-01-05", "STAY", "08:00:00", "08:30:00", "08:00:00", "13.75", "100.5"),
						row("2026-01-05", "CAR", "08:30:00", "09:10:00", "08:30:00", "13.75", "100.5",
								"09:00:00", "13.77", "100.53", "09:10:00", "13.79", "100.56"),
						row("2026-01-05", "STAY", "09:20:00", "12:00:00", "09:20:00", "13.79", "100.56")));
	}

	@Test
	public void turnsOnePointMovesIntoStaysAndFillsSeparateDays() throws Exception {
		// The one-point CAR at 10:00 becomes a stay, and the hour between two stays at different
		// places becomes UNKNOWN. The day with no input gets no rows, and the last day's lone stay
		// fills that day.
		assertEquals(Arrays.asList(
				"STAY 2026-01-05 00:00:00 2026-01-05 09:00:00",
				"UNKNOWN 2026-01-05 09:00:00 2026-01-05 10:00:00",
				"STAY 2026-01-05 10:00:00 2026-01-05 23:59:59",
				"STAY 2026-01-07 00:00:00 2026-01-07 23:59:59"),
				run(row("2026-01-05", "STAY", "08:00:00", "09:00:00", "08:00:00", "13.75", "100.5"),
						row("2026-01-05", "CAR", "10:00:00", "10:00:00", "10:00:00", "13.79", "100.56"),
						row("2026-01-07", "STAY", "12:00:00", "13:00:00", "12:00:00", "13.70", "100.6")));
	}
}
