/*
 * Holds one labeled trip of a user as a list of timestamped CDR points, and converts trajectories
 * between point lists and a text form. parseTrajectory reads points separated by ";" with fields
 * separated by "|", and createTrajectoryString writes the same layout back. getDep and getArr read
 * the first and last points, so they need a non-empty list, and with a single point they return
 * the same object.
 */
package jp.wellavik.shibalab.cdrworks;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class CdrTrip {
	private String _uid;
	private String _label;
	private List<LonLatTimeCdr> _traj;

	/*
	 * trajectory
	 */
	/**
	 * Trajectoryの文字列をパースしてリストのオブジェクトに
	 *
	 * @param userId
	 * @param trajString
	 * @return
	 */
	protected static List<LonLatTimeCdr> parseTrajectory(String userId, String trajString) {
		List<LonLatTimeCdr> traj = new ArrayList<>();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// Empty tokens are preserved, so "a;;b" gives an empty middle token; it then lacks field 1
		// and is skipped through the caught index exception.
		String[] tokens = StringUtils.splitByWholeSeparatorPreserveAllTokens(trajString, ";");
		for (String token : tokens) {
			String[] vals = StringUtils.splitByWholeSeparatorPreserveAllTokens(token, "|");
			try {
				// Field 0 is a sequence number and is not read; fields 1 to 3 are time, latitude
				// and longitude. A point with a bad time or number, or too few fields, is skipped.
				Date time = sdf.parse(vals[1]);
				double lat = Double.parseDouble(vals[2]);
				double lon = Double.parseDouble(vals[3]);
				// A fifth field, when present, is the BTS id; otherwise -1 is stored.
				int bts = (vals.length >= 5) ? Integer.parseInt(vals[4]) : -1;
				traj.add(new LonLatTimeCdr(lon, lat, time, userId, bts));
			} catch (ParseException | NumberFormatException | ArrayIndexOutOfBoundsException exp) {
				exp.printStackTrace();
			}
		}
		return traj;
	}

	/**
	 * 軌跡オブジェクトを文字列化
	 *
	 * @param traj
	 * @return
	 */
	protected static String createTrajectoryString(List<LonLatTimeCdr> traj) {
		List<String> tokens = new ArrayList<String>();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// The sequence number restarts at 1 on every call and is regenerated rather than kept from
		// parsing.
		int i = 1;
		for (LonLatTimeCdr p : traj) {
			// Latitude comes before longitude, matching the field order parseTrajectory reads, so
			// the output parses back into the same points.
			tokens.add(String.format("%d|%s|%.08f|%.08f|%d",
					i++, sdf.format(p.getTimeStamp()), p.getLat(), p.getLon(), p.getBtsId()));
		}
		return StringUtils.join(tokens, ";");
	}

	public CdrTrip(String userid, String label, List<LonLatTimeCdr> traj) {
		_uid = userid;
		_label = label;
		_traj = traj;
	}

	protected String getUid() { return _uid; }
	/**
	 * This is an exact, case-sensitive match on "STAY".
	 */
	protected boolean isStay() { return _label.equals("STAY"); }
	protected String getLabel() { return _label; }
	protected LonLatTimeCdr getDep() { return _traj.get(0); }
	protected LonLatTimeCdr getArr() { return _traj.get(_traj.size()-1); }
	protected List<LonLatTimeCdr> getTrajectory() { return _traj; }
}
