// Stand-in for the pflow library's interpolation.trip.GpsTripParser, written from this project's
// calls: trajectories as "seq|epoch seconds|lat|lon" points joined by ";".
package jp.ac.ut.csis.pflow.interpolation.trip;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import jp.ac.ut.csis.pflow.geom2.ILonLatTime;
import jp.ac.ut.csis.pflow.geom2.LonLatTime;

import org.apache.commons.lang.StringUtils;

public class GpsTripParser {

	/**
	 * @return the points of the trajectory; field 0 (the sequence number) is not read and blank
	 * points are skipped
	 */
	public static List<ILonLatTime> parseTrajectory(String trajString) {
		List<ILonLatTime> points = new ArrayList<>();
		for (String token : StringUtils.split(trajString, ";")) {
			if (StringUtils.isBlank(token)) { continue; }
			String[] vals = StringUtils.splitPreserveAllTokens(token, "|");
			Date time = new Date(Long.parseLong(vals[1]) * 1000);
			points.add(new LonLatTime(Double.parseDouble(vals[3]), Double.parseDouble(vals[2]), time));
		}
		return points;
	}

	/**
	 * @return the trip's points in the layout parseTrajectory reads, seq from 1; a stay gives its
	 * start and end points
	 */
	public static String composeTrajectoryString(ITrip trip) {
		List<ILonLatTime> points = (trip instanceof Move) ? ((Move) trip).getTrajectory()
				: Arrays.asList(trip.getStartPoint(), trip.getEndPoint());
		List<String> tokens = new ArrayList<>();
		for (ILonLatTime p : points) {
			tokens.add(String.format("%d|%d|%.08f|%.08f",
					tokens.size() + 1, p.getTimeStamp().getTime() / 1000, p.getLat(), p.getLon()));
		}
		return StringUtils.join(tokens, ";");
	}
}
