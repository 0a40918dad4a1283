/*
 * Builds a small road network and a trip file for uid 5, runs TripInterpolationMain and checks the
 * routed trajectories. Stays keep their trajectory string. A move becomes its departure, the
 * route's nodes timed by distance, a point each minute, and its arrival. The route follows the
 * move's middle points rather than the shortest path.
 */
package jp.wellavik.shibalab.cdrworks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.vividsolutions.jts.io.WKBWriter;
import com.vividsolutions.jts.io.WKTReader;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TripInterpolationTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** @param links source node, target node and their coordinates, each link a row */
	private List<String> run(double[][] links, String... trips) throws Exception {
		List<String> roads = new ArrayList<>(Arrays.asList("id\tsource\ttarget\tx1\ty1\tx2\ty2\tgeom"));
		for (double[] l : links) {
			String wkt = String.format("LINESTRING(%s %s, %s %s)", l[2], l[3], l[4], l[5]);
			String shape = WKBWriter.toHex(new WKBWriter().write(new WKTReader().read(wkt)));
			// Link ids count up from 1 because the header already sits at index 0.
			roads.add(String.format("%d\t%d\t%d\t%s\t%s\t%s\t%s\t%s", roads.size(), (int) l[0], (int) l[1], l[2], l[3], l[4], l[5], shape));
		}
		File roadFile = tmp.newFile("road.tsv");
		Files.write(roadFile.toPath(), roads);
		File input = tmp.newFile("trips.csv");
		Files.write(input.toPath(), Arrays.asList(trips));
		File outputDir = tmp.newFolder("out");
		new TripInterpolationMain(1, roadFile, input, outputDir).invoke();
		return Files.readAllLines(new File(outputDir, "000000/00000005.csv").toPath());
	}

	private static String row(String label, String traj) {
		return "5," + label + ",,,,,,,,,,,," + traj;
	}

	/** @return time and longitude of each point of the row's trajectory */
	private static List<String> points(String row) {
		List<String> points = new ArrayList<>();
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
		for (LonLatTimeCdr p : CdrTrip.parseTrajectory("5", row.split(",")[13])) {
			// Each point prints as time, lon to three decimals and bts, where -1 marks a point
			// added by interpolation.
			points.add(sdf.format(p.getTimeStamp()) + String.format(" %.3f %d", p.getLon(), p.getBtsId()));
		}
		return points;
	}

	@Test
	public void routesMovesOverTheRoadsAndKeepsStays() throws Exception {
		String stay = "1|2026-01-05 07:00:00|13.00000000|100.00000000|7;2|2026-01-05 08:00:00|13.00000000|100.00000000|7";
		List<String> rows = run(new double[][] { { 1, 2, 100.0, 13.0, 100.05, 13.0 }, { 2, 3, 100.05, 13.0, 100.1, 13.0 } },
				row("STAY", stay),
				row("MOVE", "1|2026-01-05 08:00:00|13.0|100.0|7;2|2026-01-05 08:05:00|13.0|100.1|9"));
		assertEquals(stay, rows.get(0).split(",")[13]);
		// The route is nodes 1, 2, 3 on two equal links, so node 2 takes half of the 300 s and
		// falls at 08:02:30. The 08:01 split is 60 s into node 1 to node 2's 150 s; that gives r =
		// 0.4 and lon 100.02. The kept departure and arrival, with bts 7 and 9, sit next to the
		// added end nodes at the same place and time.
		assertEquals(Arrays.asList("08:00:00 100.000 7", "08:00:00 100.000 -1", "08:01:00 100.020 -1", "08:02:00 100.040 -1",
				"08:02:30 100.050 -1", "08:03:00 100.060 -1", "08:04:00 100.080 -1", "08:05:00 100.100 -1", "08:05:00 100.100 9"),
				points(rows.get(1)));
	}

	@Test
	public void routesByTheMidpointsOfAMove() throws Exception {
		// from node 1 to node 4 over node 2 (north) or the slightly shorter node 3 (south); the
		// phone was seen beside node 2
		List<String> rows = run(new double[][] {
				{ 1, 2, 100.0, 13.0, 100.05, 13.021 }, { 2, 4, 100.05, 13.021, 100.1, 13.0 },
				{ 1, 3, 100.0, 13.0, 100.05, 12.98 }, { 3, 4, 100.05, 12.98, 100.1, 13.0 } },
				row("MOVE", "1|2026-01-05 08:00:00|13.0|100.0|7;2|2026-01-05 08:05:00|13.02|100.05|8;3|2026-01-05 08:10:00|13.0|100.1|9"));
		String traj = rows.get(0).split(",")[13];
		// Only node 2 has latitude 13.021, and bts -1 marks it as an added route point, so the
		// north path was taken.
		assertTrue(traj, traj.contains("|13.02100000|100.05000000|-1"));
	}
}
