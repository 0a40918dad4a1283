/*
 * Stand-in for the Hive UDF com.apichon.mobility.hive.udf.ge.TripSegmentationCDR, which no
 * registry serves; written from this project's calls (TripSegmentationThread), doing the work with
 * this plain rule:
 * 1. The records are taken in time order.
 * 2. They are cut into runs: a run goes on while the next record lies within 1,000 m of the run's
 *    first record.
 * 3. A run is a stay when its first and last records are at least 10 minutes apart, or when it is
 *    the only run.
 * 4. Each stay is a STAY over its records. The records between two stays make a MOVE that starts
 *    with the earlier stay's last record and ends with the later stay's first record (so two
 *    stays next to each other still get a MOVE between them); records before the first stay, or
 *    after the last, make a MOVE joined the same way to that stay. With no stay at all, one MOVE
 *    runs over all records.
 */
package com.apichon.mobility.hive.udf.ge;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import jp.ac.ut.csis.pflow.geom2.DateTimeUtils;
import jp.ac.ut.csis.pflow.geom2.DistanceUtils;
import jp.ac.ut.csis.pflow.geom2.LonLatTime;

import org.apache.commons.lang.StringUtils;

public class TripSegmentationCDR {
	/** metres from a run's first record within which the run goes on */
	private static final double RUN_RADIUS = 1000.0;
	/** milliseconds from a run's first to last record that make it a stay */
	private static final long STAY_DURATION = 10 * 60 * 1000L;

	/** a record: its row [time, duration, bts, lat, lon] and its point */
	private record Cdr(List<String> row, LonLatTime point) {}

	private SimpleDateFormat _sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	/**
	 * @param rows one record a row: time (yyyy-MM-dd HH:mm:ss), duration, bts, lat, lon
	 * @param caller the user the records belong to
	 * @return one row a trip: label, departure bts, time, lon, lat, arrival bts, time, lon, lat,
	 * metres, seconds, km/h, trajectory
	 */
	public List<List<String>> evaluate(List<List<String>> rows, String caller) {
		List<Cdr> cdrs = new ArrayList<>();
		for (List<String> row : rows) {
			try {
				LonLatTime point = new LonLatTime(Double.parseDouble(row.get(4)), Double.parseDouble(row.get(3)), _sdf.parse(row.get(0)));
				cdrs.add(new Cdr(row, point));
			} catch (ParseException exp) {
				throw new IllegalArgumentException("invalid time of " + caller + ": " + row, exp);
			}
		}
		cdrs.sort(Comparator.comparing(cdr -> cdr.point().getTimeStamp()));

		List<List<Cdr>> runs = new ArrayList<>();
		List<Cdr> run = null;
		for (Cdr cdr : cdrs) {
			if (run == null || DistanceUtils.distance(run.get(0).point(), cdr.point()) > RUN_RADIUS) {
				runs.add(run = new ArrayList<>());
			}
			run.add(cdr);
		}

		List<List<String>> trips = new ArrayList<>();
		List<Cdr> move = new ArrayList<>();
		for (List<Cdr> r : runs) {
			Cdr first = r.get(0);
			Cdr last = r.get(r.size() - 1);
			if (runs.size() == 1 || DateTimeUtils.getDuration(first.point(), last.point()) >= STAY_DURATION) {
				if (!move.isEmpty()) {
					move.add(first);
					trips.add(trip("MOVE", move));
				}
				trips.add(trip("STAY", r));
				move = new ArrayList<>(Arrays.asList(last));
			} else {
				move.addAll(r);
			}
		}
		if (move.size() > 1) { trips.add(trip("MOVE", move)); }
		return trips;
	}

	private List<String> trip(String label, List<Cdr> cdrs) {
		Cdr dep = cdrs.get(0);
		Cdr arr = cdrs.get(cdrs.size() - 1);
		double dist = DistanceUtils.distance(dep.point(), arr.point());
		long dura = DateTimeUtils.getDuration(dep.point(), arr.point()) / 1000;
		List<String> traj = new ArrayList<>();
		for (Cdr cdr : cdrs) {
			traj.add(String.format("%d|%s|%.08f|%.08f|%s", traj.size() + 1, cdr.row().get(0),
					cdr.point().getLat(), cdr.point().getLon(), cdr.row().get(2)));
		}
		return Arrays.asList(label,
				dep.row().get(2), dep.row().get(0), String.format("%.08f", dep.point().getLon()), String.format("%.08f", dep.point().getLat()),
				arr.row().get(2), arr.row().get(0), String.format("%.08f", arr.point().getLon()), String.format("%.08f", arr.point().getLat()),
				String.format("%.03f", dist), String.valueOf(dura), String.format("%.03f", (dura > 0) ? dist / dura * 3.6 : 0.0),
				StringUtils.join(traj, ";"));
	}
}
