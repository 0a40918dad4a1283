// Stand-in for the pflow library's geom2.GeometryUtils, written from this project's calls: JTS
// geometries from hex (E)WKB strings and from points.
package jp.ac.ut.csis.pflow.geom2;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.Point;
import com.vividsolutions.jts.io.ParseException;
import com.vividsolutions.jts.io.WKBReader;

public class GeometryUtils {
	private static final GeometryFactory FACTORY = new GeometryFactory();

	/**
	 * @param hexWkb WKB or EWKB (with SRID) as a hex string, as a PostGIS export writes it
	 */
	public static Geometry parseWKB(String hexWkb) {
		try {
			return new WKBReader(FACTORY).read(WKBReader.hexToBytes(hexWkb));
		} catch (ParseException exp) {
			throw new IllegalArgumentException("invalid WKB: " + hexWkb, exp);
		}
	}

	/**
	 * @return a point with x = longitude and y = latitude
	 */
	public static Point createPoint(LonLat point) {
		return FACTORY.createPoint(new Coordinate(point.getLon(), point.getLat()));
	}
}
