/*
 * Worker that moves one user's trips onto POIs and writes them as CSV lines to that user's file.
 * relocate edits the trips' points in place, then format turns each trip into one line. A stay
 * trip moves both of its endpoints to a POI chosen in the BTS cell of the stay start, and also
 * moves the previous trip's arrival there. A move trip starts from the latest stay POI when there
 * is one.
 */
package jp.wellavik.shibalab.cdrworks;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import jp.ac.ut.csis.pflow.geom2.DateTimeUtils;
import jp.ac.ut.csis.pflow.geom2.DistanceUtils;
import jp.ac.ut.csis.pflow.reallocation.POI;
import jp.ac.ut.csis.pflow.thread.ARunningThread;

import org.apache.commons.lang.StringUtils;

public class RelocationThread extends ARunningThread {
	private File _outputFile;
	private List<CdrTrip> _trips;
	private CsvBtsReallocator _relocator;

	// constructor
	public RelocationThread(RelocationMain mainThread, CsvBtsReallocator relocator,
			File outputFile, List<CdrTrip> trips) {
		super(mainThread);
		_relocator = relocator;
		_outputFile = outputFile;
		_trips = trips;
	}

	protected void doMain() {
		// relocation
		List<CdrTrip> relocatedTrips = relocate(_trips);
		// output
		try (BufferedWriter bw = Files.newBufferedWriter(_outputFile.toPath())) {
			// format and write lines
			List<String> output = format(relocatedTrips);
			for (String str : output) {
				bw.write(str);
				bw.newLine();
			}
		} catch (IOException exp) {
			exp.printStackTrace();
		}
	}

	/*
	 * private
	 */
	private List<CdrTrip> relocate(List<CdrTrip> trips) {
		int N = trips.size();
		POI prev = null;
		// Trips are taken in input order. prev carries the latest stay POI forward, so each
		// following move starts where that stay was placed.
		for (int i=0; i<N; i++) {
			CdrTrip trip = trips.get(i);
			LonLatTimeCdr dep = trip.getDep();
			LonLatTimeCdr arr = trip.getArr();
			if (trip.isStay()) {
				// relocation
				int btsId = _relocator.exploreBtsId(dep);
				POI poi = _relocator.reallocate(dep, btsId);
				// update the trip point
				dep.setLocation(poi.getLon(), poi.getLat());
				dep.setBtsId(btsId);
				arr.setLocation(poi.getLon(), poi.getLat());
				arr.setBtsId(btsId);
				// last arrival (for meaningless)
				if (i-1 >= 0) {
					// The earlier trip now ends at this stay's POI, so consecutive lines join. If
					// that trip was itself a stay, its arrival leaves its own POI.
					trips.get(i-1).getArr().setLocation(poi.getLon(), poi.getLat());
					trips.get(i-1).getArr().setBtsId(btsId);
				}
				// update
				prev = poi;
			} else {
				if (prev != null) {
					// overwrite trip start
					trip.getDep().setLocation(prev.getLon(), prev.getLat());
				} else {
					// relocation
					int btsId = _relocator.exploreBtsId(dep);
					POI poi = _relocator.reallocate(dep, btsId);
					// update the trip point
					trip.getDep().setLocation(poi.getLon(), poi.getLat());
					trip.getDep().setBtsId(btsId);
				}
			}
		}
		return trips;
	}

	static List<String> format(List<CdrTrip> trips) {
		List<String> output = new ArrayList<String>();
		int N = trips.size();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// format
		for (int i=0; i<N; i++) {
			CdrTrip trip = trips.get(i);
			LonLatTimeCdr dep = trip.getDep();
			LonLatTimeCdr arr = trip.getArr();
			double dist = DistanceUtils.distance(dep, arr);
			// dura is whole seconds. Velocity is distance per second times 3.6; e.g. 1800 over 600
			// s gives 10.8. With dura 0, the double division gives Infinity, or NaN when dist is
			// also 0, and that value is printed.
			long dura = DateTimeUtils.getDuration(dep, arr) / 1000;
			double vel = (dist / dura) * 3.6;
			String[] tokens = new String[] {
					String.valueOf(dep.getCaller()),
					trip.getLabel(),
					String.valueOf(dep.getBtsId()),
					sdf.format(dep.getTimeStamp()),
					String.format("%.08f", dep.getLon()),
					String.format("%.08f", dep.getLat()),
					String.valueOf(arr.getBtsId()),
					sdf.format(arr.getTimeStamp()),
					String.format("%.08f", arr.getLon()),
					String.format("%.08f", arr.getLat()),
					String.format("%.03f", dist),
					String.valueOf(dura),
					String.format("%.03f", vel),
					CdrTrip.createTrajectoryString(trip.getTrajectory()),
			};
			// Fields are joined with commas and no quoting. The trajectory field uses only ";" and
			// "|" as separators.
			output.add(StringUtils.join(tokens, ","));
		}
		return output;
	}
}
