package jp.wellavik.shibalab.cdrworks;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jp.ac.ut.csis.pflow.geom2.DistanceUtils;
import jp.ac.ut.csis.pflow.geom2.LonLat;
import jp.ac.ut.csis.pflow.routing4.logic.Dijkstra;
import jp.ac.ut.csis.pflow.routing4.logic.transport.Transport;
import jp.ac.ut.csis.pflow.routing4.res.Network;
import jp.ac.ut.csis.pflow.routing4.res.Node;
import jp.ac.ut.csis.pflow.thread.ARunningThread;

/**
 * Routes one user's moves over the road network and writes the user's trips to one file; stays
 * are written as they came.
 */
public class TripInterpolationThread extends ARunningThread {
	/** interval of the points added with time split (milliseconds) */
	private static final long SPLIT_INTERVAL = 60 * 1000L;

	private Network _network;
	private File _outputFile;
	private List<CdrTrip> _trips;
	private boolean _enableTimeSplit;

	public TripInterpolationThread(TripInterpolationMain mainThread, Network network,
			File outputFile, List<CdrTrip> trips, boolean enableTimeSplit) {
		super(mainThread);
		_network = network;
		_outputFile = outputFile;
		_trips = trips;
		_enableTimeSplit = enableTimeSplit;
	}

	@Override
	protected void doMain() {
		// Stays are kept as the same objects. Each move is replaced by a routed copy with the same
		// uid and label.
		List<CdrTrip> trips = new ArrayList<>();
		for (CdrTrip trip : _trips) {
			trips.add(trip.isStay() ? trip : new CdrTrip(trip.getUid(), trip.getLabel(), interpolate(trip)));
		}
		try {
			Files.write(_outputFile.toPath(), RelocationThread.format(trips));
		} catch (IOException exp) {
			// A failed write is only printed, so the thread still ends normally.
			exp.printStackTrace();
		}
	}

	/**
	 * The departure, each node of the route timed in proportion to the distance travelled, and the
	 * arrival; with time split, also a point at every full minute after the departure.
	 */
	private List<LonLatTimeCdr> interpolate(CdrTrip trip) {
		List<LonLatTimeCdr> traj = trip.getTrajectory();
		LonLatTimeCdr dep = trip.getDep();
		LonLatTimeCdr arr = trip.getArr();
		// Only the points between departure and arrival guide the routing. The max keeps the end
		// index at least 1, so a move of one or two points gives no midpoints.
		List<LonLatTimeCdr> midPoints = traj.subList(1, Math.max(1, traj.size() - 1));
		List<Node> route = new Dijkstra(new CdrLinkCost(_network, Transport.VEHICLE, midPoints)).getRoute(dep, arr);
		// Without a route, the move keeps its recorded trajectory.
		if (route == null) {
			System.err.printf("%s, no route for the move departing %s\n", trip.getUid(), dep.getTimeStamp());
			return traj;
		}

		List<LonLat> line = new ArrayList<>();
		line.add(dep);
		line.addAll(route);
		line.add(arr);
		double[] dists = new double[line.size()];
		// dists[i] is the distance along the line from the departure to point i; dists[0] stays 0.
		for (int i = 1; i < line.size(); i++) {
			dists[i] = dists[i - 1] + DistanceUtils.distance(line.get(i - 1), line.get(i));
		}
		long t0 = dep.getTimeStamp().getTime();
		long dura = arr.getTimeStamp().getTime() - t0;
		double total = dists[dists.length - 1];
		long[] times = new long[line.size()];
		for (int i = 0; i < line.size(); i++) {
			// Time follows distance: a node 0.05 degrees into a 0.1-degree line, run 08:00 to
			// 08:05, gets 08:02:30. With zero total length, every point takes the departure time.
			times[i] = t0 + ((total > 0) ? Math.round(dura * dists[i] / total) : 0);
		}

		List<LonLatTimeCdr> result = new ArrayList<>();
		result.add(dep);
		// split is kept across segments, so added points fall on each full minute from the
		// departure, whatever the node spacing.
		long split = t0 + SPLIT_INTERVAL;
		for (int i = 1; i < line.size(); i++) {
			LonLat p0 = line.get(i - 1);
			LonLat p1 = line.get(i);
			// A split equal to times[i] is not added here, because point i itself is added below.
			for (; _enableTimeSplit && split < times[i]; split += SPLIT_INTERVAL) {
				// a split on the previous point's time is that point itself
				if (split > times[i - 1]) {
					// Here times[i-1] < split < times[i], so the divisor is never zero.
					double r = (double) (split - times[i - 1]) / (times[i] - times[i - 1]);
					result.add(new LonLatTimeCdr(p0.getLon() + r * (p1.getLon() - p0.getLon()),
							p0.getLat() + r * (p1.getLat() - p0.getLat()), new Date(split), trip.getUid(), -1));
				}
			}
			// The last point is the arrival object itself, so it keeps its BTS id; points added
			// here take -1.
			result.add((i < line.size() - 1) ? new LonLatTimeCdr(p1.getLon(), p1.getLat(), new Date(times[i]), trip.getUid(), -1) : arr);
		}
		return result;
	}
}
