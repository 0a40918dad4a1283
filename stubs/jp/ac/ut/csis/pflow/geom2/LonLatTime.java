// Stand-in for the pflow library's geom2.LonLatTime, written from this project's calls: a
// longitude and latitude with a time stamp.
package jp.ac.ut.csis.pflow.geom2;

import java.util.Date;

public class LonLatTime extends LonLat implements ILonLatTime {
	private static final long serialVersionUID = 1L;
	private Date _timeStamp;

	public LonLatTime(double lon, double lat, Date timeStamp) {
		super(lon, lat);
		_timeStamp = timeStamp;
	}

	public Date getTimeStamp() { return _timeStamp; }
}
