// Stand-in for the pflow library's interpolation.tripformatter.FormatMove2Stay, written from this
// project's calls: the stay starts when the move ends.
package jp.ac.ut.csis.pflow.interpolation.tripformatter;

import java.util.Arrays;
import java.util.List;

import jp.ac.ut.csis.pflow.interpolation.trip.ITrip;
import jp.ac.ut.csis.pflow.interpolation.trip.TransportMode;

public class FormatMove2Stay implements ITripFormatter {

	public boolean check(ITrip prev, ITrip cur) {
		return prev.getTransportMode() != TransportMode.STAY && cur.getTransportMode() == TransportMode.STAY;
	}

	public List<ITrip> format(ITrip prev, ITrip cur) {
		cur.setStartTime(prev.getEndTime());
		return Arrays.asList(prev, cur);
	}
}
