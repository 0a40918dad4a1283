/*
 * Runs ToMob2 on three users' trips and checks its point rows. Each trajectory point becomes id,
 * time, lon, lat and a mode code (STAY 1, CAR 5 here). Ids are numbered in input order, and the
 * user with the implausibly fast move is dropped but keeps its number, so the third user is still
 * 3.
 */
package jp.wellavik.shibalab.cdrworks;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ToMob2Test {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static String point(int seq, String time, String lat, String lon) throws Exception {
		// Epoch seconds are taken in the default time zone, the same one the expected rows are
		// printed back in.
		long epoch = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time).getTime() / 1000;
		return seq + "|" + epoch + "|" + lat + "|" + lon;
	}

	@Test
	public void writesPointRowsAndDropsFastIds() throws Exception {
		File input = tmp.newFile("trips.csv");
		String stay = point(1, "2026-01-05 08:00:00", "13.75", "100.5") + ";" + point(2, "2026-01-05 08:30:00", "13.75", "100.5");
		// The empty point between ';;' must be skipped, leaving two rows for this move.
		String slow = point(1, "2026-01-05 08:30:00", "13.75", "100.5") + ";;" + point(2, "2026-01-05 09:00:00", "13.77", "100.53");
		// about 3.9 km in 10 s
		String fast = point(1, "2026-01-05 08:30:00", "13.75", "100.5") + ";" + point(2, "2026-01-05 08:30:10", "13.77", "100.53");
		Files.write(input.toPath(), Arrays.asList(
				"a,,,,STAY,,,,,,,," + stay, "a,,,,CAR,,,,,,,," + slow, "b,,,,CAR,,,,,,,," + fast, "c,,,,STAY,,,,,,,," + stay));
		File outputDir = tmp.newFolder("out");
		ToMob2.main(new String[] { input.getPath(), outputDir.getPath() });

		assertEquals(Arrays.asList(
				"1,2026-01-05 08:00:00,100.50000000,13.75000000,1",
				"1,2026-01-05 08:30:00,100.50000000,13.75000000,1",
				"1,2026-01-05 08:30:00,100.50000000,13.75000000,5",
				"1,2026-01-05 09:00:00,100.53000000,13.77000000,5",
				"3,2026-01-05 08:00:00,100.50000000,13.75000000,1",
				"3,2026-01-05 08:30:00,100.50000000,13.75000000,1"),
				Files.readAllLines(new File(outputDir, "trips.csv").toPath()));
	}
}
