// Stand-in for the pflow library's geom2.ILonLat, written from this project's calls: anything
// with a longitude and a latitude, so that DistanceUtils measures points, POIs and road nodes.
package jp.ac.ut.csis.pflow.geom2;

public interface ILonLat {
	public double getLon();
	public double getLat();
}
