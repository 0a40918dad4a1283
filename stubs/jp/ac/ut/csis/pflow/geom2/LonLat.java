// Stand-in for the pflow library's geom2.LonLat, written from this project's calls: a longitude
// and latitude in degrees.
package jp.ac.ut.csis.pflow.geom2;

import java.io.Serializable;

public class LonLat implements ILonLat, Serializable {
	private static final long serialVersionUID = 1L;
	private double _lon;
	private double _lat;

	public LonLat(double lon, double lat) {
		setLocation(lon, lat);
	}

	public double getLon() { return _lon; }
	public double getLat() { return _lat; }
	public void setLocation(double lon, double lat) {
		_lon = lon;
		_lat = lat;
	}
}
