// Stand-in for the pflow library's reallocation.POI, written from this project's calls: a point of
// interest with its area. Its id and name are not read by this project, so they are not kept.
package jp.ac.ut.csis.pflow.reallocation;

import jp.ac.ut.csis.pflow.geom2.LonLat;

public class POI extends LonLat {
	private static final long serialVersionUID = 1L;
	private double _area;

	public POI(String id, String name, double area, double lon, double lat) {
		super(lon, lat);
		_area = area;
	}

	public POI(String id, double lon, double lat) {
		this(id, null, Double.NaN, lon, lat);
	}

	public double getArea() { return _area; }
}
