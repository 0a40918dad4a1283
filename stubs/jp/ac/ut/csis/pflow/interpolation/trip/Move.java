// Stand-in for the pflow library's interpolation.trip.Move, written from this project's calls: a
// move along a trajectory; its start and end are the first and last points.
package jp.ac.ut.csis.pflow.interpolation.trip;

import java.util.Date;
import java.util.List;

import jp.ac.ut.csis.pflow.geom2.ILonLatTime;
import jp.ac.ut.csis.pflow.geom2.LonLatTime;

public class Move implements ITrip {
	private String _uid;
	private TransportMode _mode;
	private List<ILonLatTime> _trajectory;

	public Move(String uid, TransportMode mode, List<ILonLatTime> trajectory) {
		_uid = uid;
		_mode = mode;
		_trajectory = trajectory;
	}

	public List<ILonLatTime> getTrajectory() { return _trajectory; }
	public String getUid() { return _uid; }
	public TransportMode getTransportMode() { return _mode; }
	public ILonLatTime getStartPoint() { return _trajectory.get(0); }
	public ILonLatTime getEndPoint() { return _trajectory.get(_trajectory.size() - 1); }
	public Date getStartTime() { return getStartPoint().getTimeStamp(); }
	public Date getEndTime() { return getEndPoint().getTimeStamp(); }
	/** the first point is given the time */
	public void setStartTime(Date time) { setTime(0, time); }
	/** the last point is given the time */
	public void setEndTime(Date time) { setTime(_trajectory.size() - 1, time); }

	private void setTime(int index, Date time) {
		ILonLatTime p = _trajectory.get(index);
		_trajectory.set(index, new LonLatTime(p.getLon(), p.getLat(), time));
	}
}
