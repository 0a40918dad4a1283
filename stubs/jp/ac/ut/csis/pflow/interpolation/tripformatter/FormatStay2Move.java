// Stand-in for the pflow library's interpolation.tripformatter.FormatStay2Move, written from this
// project's calls: the stay ends when the move starts.
package jp.ac.ut.csis.pflow.interpolation.tripformatter;

import java.util.Arrays;
import java.util.List;

import jp.ac.ut.csis.pflow.interpolation.trip.ITrip;
import jp.ac.ut.csis.pflow.interpolation.trip.TransportMode;

public class FormatStay2Move implements ITripFormatter {

	public boolean check(ITrip prev, ITrip cur) {
		return prev.getTransportMode() == TransportMode.STAY && cur.getTransportMode() != TransportMode.STAY;
	}

	public List<ITrip> format(ITrip prev, ITrip cur) {
		prev.setEndTime(cur.getStartTime());
		return Arrays.asList(prev, cur);
	}
}
