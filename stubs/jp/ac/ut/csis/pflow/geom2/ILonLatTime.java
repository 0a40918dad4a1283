// Stand-in for the pflow library's geom2.ILonLatTime, written from this project's calls: a
// longitude and latitude with a time stamp.
package jp.ac.ut.csis.pflow.geom2;

import java.util.Date;

public interface ILonLatTime extends ILonLat {
	public Date getTimeStamp();
}
