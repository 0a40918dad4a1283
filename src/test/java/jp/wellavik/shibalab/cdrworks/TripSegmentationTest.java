/*
 * Runs TripSegmentationMain on call records of caller, time, duration, bts, lon and lat. It checks
 * the uid file and the per-user trip rows: each caller's records must become STAY, MOVE and STAY
 * rows, and a second run must keep the numbers already in the uid file.
 */
package jp.wellavik.shibalab.cdrworks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TripSegmentationTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private List<String> run(File uidFile, File outputDir, String... cdrs) throws Exception {
		File input = tmp.newFile();
		Files.write(input.toPath(), Arrays.asList(cdrs));
		// The returned uid file holds one "caller<TAB>id" line per caller.
		new TripSegmentationMain(2, null, uidFile, input, outputDir).invoke();
		return Files.readAllLines(uidFile.toPath());
	}

	private static List<String> columns(String row, int... indexes) {
		List<String> values = new ArrayList<>();
		for (int i : indexes) { values.add(row.split(",")[i]); }
		return values;
	}

	@Test
	public void cutsEachCallerIntoStayMoveStay() throws Exception {
		File outputDir = tmp.newFolder("out");
		List<String> uids = run(new File(tmp.getRoot(), "uid.tsv"), outputDir,
				"alice,2026-01-05 08:00:00,30,101,100.5000,13.7500",
				"alice,2026-01-05 08:30:00,,101,100.5010,13.7505",
				"alice,2026-01-05 09:00:00,12,102,100.5300,13.7700",
				"alice,2026-01-05 09:10:00,12,103,100.5600,13.7900",
				"alice,2026-01-05 12:00:00,12,103,100.5605,13.7902",
				"bob,2026-01-05 07:20:00,5,201,100.6002,13.7001",
				"bob,2026-01-05 07:00:00,5,201,100.6000,13.7000",
				"bob,2026-01-05 08:00:00,5,202,100.6500,13.7300",
				"bob,2026-01-05 08:30:00,5,202,100.6501,13.7300");
		assertEquals(Arrays.asList("alice\t1", "bob\t2"), uids);

		List<String> alice = Files.readAllLines(new File(outputDir, "000000/00000001.csv").toPath());
		assertEquals(3, alice.size());
		// The first two records lie about 120 m and 30 minutes apart, so they make the stay.
		// Output columns are uid and label, then departure bts and time at 2 and 3, and arrival
		// bts and time at 6 and 7.
		assertEquals(Arrays.asList("1", "STAY", "101", "2026-01-05 08:00:00", "101", "2026-01-05 08:30:00"), columns(alice.get(0), 0, 1, 2, 3, 6, 7));
		// The lone 09:00 record lies kilometres from both stays and spans no time, so it joins the
		// move. The move starts at the first stay's last record and ends at the next stay's first
		// record.
		assertEquals(Arrays.asList("MOVE", "2026-01-05 08:30:00", "2026-01-05 09:10:00",
				"1|2026-01-05 08:30:00|13.75050000|100.50100000|101;2|2026-01-05 09:00:00|13.77000000|100.53000000|102;"
				+ "3|2026-01-05 09:10:00|13.79000000|100.56000000|103"), columns(alice.get(1), 1, 3, 7, 13));
		assertEquals(Arrays.asList("STAY", "2026-01-05 09:10:00", "2026-01-05 12:00:00"), columns(alice.get(2), 1, 3, 7));

		List<String> bob = Files.readAllLines(new File(outputDir, "000000/00000002.csv").toPath());
		assertEquals(3, bob.size());
		// The second caller's records come in out of order, yet the stay's trajectory starts at
		// 07:00, so records are sorted by time before cutting.
		assertEquals(Arrays.asList("2", "STAY", "2026-01-05 07:00:00",
				"1|2026-01-05 07:00:00|13.70000000|100.60000000|201;2|2026-01-05 07:20:00|13.70010000|100.60020000|201"),
				columns(bob.get(0), 0, 1, 3, 13));
		assertEquals("MOVE", bob.get(1).split(",")[1]);
		assertEquals("STAY", bob.get(2).split(",")[1]);
	}

	@Test
	public void aSecondRunKeepsKnownUidsAndNumbersNewIdsOn() throws Exception {
		File uidFile = tmp.newFile("uid.tsv");
		Files.write(uidFile.toPath(), Arrays.asList("alice\t1", "bob\t2"));
		File outputDir = tmp.newFolder("out");
		List<String> uids = run(uidFile, outputDir,
				"carol,2026-01-05 08:00:00,1,301,100.1,13.1",
				"bob,2026-01-05 07:00:00,5,201,100.6000,13.7000");
		assertEquals(Arrays.asList("alice\t1", "bob\t2", "carol\t3"), uids);
		assertTrue(new File(outputDir, "000000/00000002.csv").exists());
		// The new caller gets 3, the number after those already in the file, and its single record
		// becomes a STAY row.
		assertTrue(Files.readAllLines(new File(outputDir, "000000/00000003.csv").toPath()).get(0).startsWith("3,STAY,301,"));
	}
}
