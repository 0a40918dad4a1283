// Stand-in for the pflow library's geom2.DateTimeUtils, written from this project's calls.
package jp.ac.ut.csis.pflow.geom2;

public class DateTimeUtils {
	/**
	 * @return milliseconds from a's time stamp to b's
	 */
	public static long getDuration(ILonLatTime a, ILonLatTime b) {
		return b.getTimeStamp().getTime() - a.getTimeStamp().getTime();
	}
}
