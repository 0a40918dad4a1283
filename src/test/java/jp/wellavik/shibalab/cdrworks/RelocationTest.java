/*
 * Checks the relocation step end to end and in parts. A POI file of two triangular cells is
 * written in a tab-separated layout with hex-WKB geometry, and trips for uid 5 are relocated; the
 * output rows are then read back. One test checks that stays move onto a POI of the cell their
 * point falls in, and that the move between them takes the stays' new places as its ends. The
 * other tests check that a trajectory string survives a parse and rewrite, and how the reallocator
 * finds cells and draws POIs.
 */
package jp.wellavik.shibalab.cdrworks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.vividsolutions.jts.io.WKBWriter;
import com.vividsolutions.jts.io.WKTReader;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import jp.ac.ut.csis.pflow.geom2.LonLat;
import jp.ac.ut.csis.pflow.reallocation.POI;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class RelocationTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Turns WKT into the hex WKB form that the POI file's point and cell columns carry, so the
	 * fixtures can be written from readable geometry.
	 */
	private static String hex(String wkt) throws Exception {
		return WKBWriter.toHex(new WKBWriter().write(new WKTReader().read(wkt)));
	}

	// two triangular cells sharing one envelope: BTS 1 south-west with two POIs and one without area,
	// BTS 2 north-east with one
	private File poiFile() throws Exception {
		// Cell 1 lies below the diagonal where lon + lat = 113.2, and cell 2 lies above it.
		String cell1 = hex("POLYGON((100.0 13.0, 100.2 13.0, 100.0 13.2, 100.0 13.0))");
		String cell2 = hex("POLYGON((100.2 13.0, 100.2 13.2, 100.0 13.2, 100.2 13.0))");
		File file = tmp.newFile("poi.tsv");
		Files.write(file.toPath(), Arrays.asList("id\tname\tkind\tarea\tpoint\tbts\tcell",
				"p0\tPark\t-\tNaN\t" + hex("POINT(100.01 13.01)") + "\t1\t" + cell1,
				"p1\tMarket\t-\t30\t" + hex("POINT(100.03 13.03)") + "\t1\t" + cell1,
				"p2\tTemple\t-\t10\t" + hex("POINT(100.06 13.06)") + "\t1\t" + cell1,
				"p3\tOffice\t-\t5\t" + hex("POINT(100.17 13.17)") + "\t2\t" + cell2));
		return file;
	}

	private static String row(String label, String te, String traj) {
		// Fills a 14-column trip row: uid 5 at column 0, the label at 1, the end time at 7, and at
		// 13 the trajectory, whose points of seq|time|lat|lon|bts are joined by ';'.
		return "5," + label + ",0,,,,0," + te + ",,,,,," + traj;
	}

	@Test
	public void movesStaysOntoPoisOfTheirCellAndJoinsTheMove() throws Exception {
		File trips = tmp.newFile("trips.csv");
		Files.write(trips.toPath(), Arrays.asList(
				row("STAY", "2026-01-05 08:30:00", "1|2026-01-05 08:00:00|13.05|100.05|7"),
				// the move's trailing separator leaves an empty point, which is skipped
				row("MOVE", "2026-01-05 09:00:00", "1|2026-01-05 08:30:00|13.05|100.05|7;2|2026-01-05 09:00:00|13.15|100.15|8;"),
				row("STAY", "2026-01-05 10:00:00", "1|2026-01-05 09:00:00|13.15|100.15|8")));
		File outputDir = tmp.newFolder("out");
		new RelocationMain(2, poiFile(), trips, outputDir).invoke();

		List<String> rows = Files.readAllLines(new File(outputDir, "000000/00000005.csv").toPath());
		assertEquals(3, rows.size());
		String[] stay1 = rows.get(0).split(",");
		String[] move = rows.get(1).split(",");
		String[] stay2 = rows.get(2).split(",");
		// The stay's point (100.05, 13.05) sums to 113.1, inside cell 1, so it must land on a POI
		// with an area; the NaN-area park is never a choice.
		String place1 = stay1[4] + " " + stay1[5];
		assertTrue(place1, place1.equals("100.03000000 13.03000000") || place1.equals("100.06000000 13.06000000"));
		assertEquals(Arrays.asList("5", "STAY", "1"), Arrays.asList(stay1).subList(0, 3));
		assertEquals(place1, stay1[8] + " " + stay1[9]);
		assertEquals(Arrays.asList("STAY", "2", "100.17000000", "13.17000000"), Arrays.asList(stay2[1], stay2[2], stay2[4], stay2[5]));
		assertEquals(place1, move[4] + " " + move[5]);
		assertEquals("100.17000000 13.17000000", move[8] + " " + move[9]);
	}

	@Test
	public void cdrTripTrajectoryReadsBackTheSame() {
		String withBts = "1|2026-01-05 08:00:00|13.05000000|100.05000000|7;2|2026-01-05 08:10:00|13.06000000|100.06000000|8";
		assertEquals(withBts, CdrTrip.createTrajectoryString(CdrTrip.parseTrajectory("5", withBts)));
		String withoutBts = "1|2026-01-05 08:00:00|13.05000000|100.05000000";
		// A point without a bts field reads back with bts -1, which the rewrite then writes out.
		assertEquals(withoutBts + "|-1", CdrTrip.createTrajectoryString(CdrTrip.parseTrajectory("5", withoutBts)));
	}

	@Test
	public void reallocatorFindsTheCellAndDrawsPoisByArea() throws Exception {
		CsvBtsReallocator reallocator = new CsvBtsReallocator(poiFile(), CsvBtsReallocator.Method.AREA_PROB);
		assertEquals(1, reallocator.exploreBtsId(new LonLat(100.05, 13.05)));
		assertEquals(2, reallocator.exploreBtsId(new LonLat(100.15, 13.15)));
		// (100.5, 13.5) lies outside both cells' envelope, so no BTS is found, and reallocating
		// with -1 gives back the point itself.
		assertEquals(-1, reallocator.exploreBtsId(new LonLat(100.5, 13.5)));
		POI poi = reallocator.reallocate(new LonLat(100.5, 13.5), -1);
		assertEquals(100.5, poi.getLon(), 0.0);
		assertEquals(13.5, poi.getLat(), 0.0);
		Set<Double> lons = new HashSet<>();
		for (int i = 0; i < 100; i++) { lons.add(reallocator.reallocate(new LonLat(100.05, 13.05), 1).getLon()); }
		assertEquals(new HashSet<>(Arrays.asList(100.03, 100.06)), lons);
	}
}
