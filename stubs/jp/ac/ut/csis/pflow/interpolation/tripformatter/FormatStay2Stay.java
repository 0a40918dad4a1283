// Stand-in for the pflow library's interpolation.tripformatter.FormatStay2Stay, written from this
// project's calls: two stays within 200 m become one; farther apart, a move joins them.
package jp.ac.ut.csis.pflow.interpolation.tripformatter;

import java.util.Arrays;
import java.util.List;

import jp.ac.ut.csis.pflow.geom2.DistanceUtils;
import jp.ac.ut.csis.pflow.geom2.ILonLatTime;
import jp.ac.ut.csis.pflow.interpolation.trip.ITrip;
import jp.ac.ut.csis.pflow.interpolation.trip.Move;
import jp.ac.ut.csis.pflow.interpolation.trip.Stay;
import jp.ac.ut.csis.pflow.interpolation.trip.TransportMode;

public class FormatStay2Stay implements ITripFormatter {
	/** stays closer than this (metres) are merged */
	private static final double MERGE_DISTANCE = 200.0;

	public boolean check(ITrip prev, ITrip cur) {
		return prev.getTransportMode() == TransportMode.STAY && cur.getTransportMode() == TransportMode.STAY;
	}

	public List<ITrip> format(ITrip prev, ITrip cur) {
		ILonLatTime p0 = prev.getEndPoint();
		ILonLatTime p1 = cur.getStartPoint();
		if (DistanceUtils.distance(p0, p1) <= MERGE_DISTANCE) {
			return Arrays.asList(new Stay(prev.getUid(), prev.getStartTime(), cur.getEndTime(), p0.getLon(), p0.getLat()));
		}
		Move move = new Move(prev.getUid(), TransportMode.UNKNOWN, Arrays.asList(p0, p1));
		return Arrays.asList(prev, move, cur);
	}
}
