// Stand-in for the pflow library's interpolation.trip.Stay, written from this project's calls: a
// stay at one place; its start and end points are that place at its start and end times.
package jp.ac.ut.csis.pflow.interpolation.trip;

import java.util.Date;

import jp.ac.ut.csis.pflow.geom2.ILonLatTime;
import jp.ac.ut.csis.pflow.geom2.LonLatTime;

public class Stay implements ITrip {
	private String _uid;
	private Date _startTime;
	private Date _endTime;
	private double _lon;
	private double _lat;

	public Stay(String uid, Date startTime, Date endTime, double lon, double lat) {
		_uid = uid;
		_startTime = startTime;
		_endTime = endTime;
		_lon = lon;
		_lat = lat;
	}

	public String getUid() { return _uid; }
	public TransportMode getTransportMode() { return TransportMode.STAY; }
	public ILonLatTime getStartPoint() { return new LonLatTime(_lon, _lat, _startTime); }
	public ILonLatTime getEndPoint() { return new LonLatTime(_lon, _lat, _endTime); }
	public Date getStartTime() { return _startTime; }
	public Date getEndTime() { return _endTime; }
	public void setStartTime(Date time) { _startTime = time; }
	public void setEndTime(Date time) { _endTime = time; }
}
