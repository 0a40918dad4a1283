// Stand-in for the pflow library's interpolation.tripformatter.FormatMove2Move, written from this
// project's calls: a stay at the first move's end fills the time until the second move starts.
package jp.ac.ut.csis.pflow.interpolation.tripformatter;

import java.util.Arrays;
import java.util.List;

import jp.ac.ut.csis.pflow.geom2.ILonLatTime;
import jp.ac.ut.csis.pflow.interpolation.trip.ITrip;
import jp.ac.ut.csis.pflow.interpolation.trip.Stay;
import jp.ac.ut.csis.pflow.interpolation.trip.TransportMode;

public class FormatMove2Move implements ITripFormatter {

	public boolean check(ITrip prev, ITrip cur) {
		return prev.getTransportMode() != TransportMode.STAY && cur.getTransportMode() != TransportMode.STAY;
	}

	public List<ITrip> format(ITrip prev, ITrip cur) {
		ILonLatTime p = prev.getEndPoint();
		Stay stay = new Stay(prev.getUid(), prev.getEndTime(), cur.getStartTime(), p.getLon(), p.getLat());
		return Arrays.asList(prev, stay, cur);
	}
}
