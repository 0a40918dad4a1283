// Stand-in for the pflow library's interpolation.trip.ITrip, written from this project's calls: a
// user's stay or move between a start and an end point.
package jp.ac.ut.csis.pflow.interpolation.trip;

import java.util.Date;

import jp.ac.ut.csis.pflow.geom2.ILonLatTime;

public interface ITrip {
	public String getUid();
	public TransportMode getTransportMode();
	public ILonLatTime getStartPoint();
	public ILonLatTime getEndPoint();
	public Date getStartTime();
	public Date getEndTime();
	public void setStartTime(Date time);
	public void setEndTime(Date time);
}
