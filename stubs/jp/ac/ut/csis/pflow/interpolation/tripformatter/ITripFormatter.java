// Stand-in for the pflow library's interpolation.tripformatter.ITripFormatter, written from this
// project's calls.
package jp.ac.ut.csis.pflow.interpolation.tripformatter;

import java.util.List;

import jp.ac.ut.csis.pflow.interpolation.trip.ITrip;

public interface ITripFormatter {
	/** whether this formatter handles the pair */
	public boolean check(ITrip prev, ITrip cur);

	/**
	 * @return the trips that replace prev, ending with cur, so that each trip ends where and when
	 * the next begins
	 */
	public List<ITrip> format(ITrip prev, ITrip cur);
}
