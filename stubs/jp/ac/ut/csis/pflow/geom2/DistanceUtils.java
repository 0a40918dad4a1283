// Stand-in for the pflow library's geom2.DistanceUtils, written from this project's calls:
// great-circle (haversine) distance between two points.
package jp.ac.ut.csis.pflow.geom2;

public class DistanceUtils {
	/** mean radius of the earth in metres */
	private static final double EARTH_RADIUS = 6371008.8;

	/**
	 * @return great-circle distance between a and b in metres
	 */
	public static double distance(ILonLat a, ILonLat b) {
		double dLat = Math.toRadians(b.getLat() - a.getLat());
		double dLon = Math.toRadians(b.getLon() - a.getLon());
		double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(a.getLat()))
				* Math.cos(Math.toRadians(b.getLat())) * Math.pow(Math.sin(dLon / 2), 2);
		return 2 * EARTH_RADIUS * Math.asin(Math.min(1.0, Math.sqrt(h)));
	}
}
