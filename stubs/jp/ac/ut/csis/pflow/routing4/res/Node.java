// Stand-in for the pflow library's routing4.res.Node, written from this project's calls: a node
// of the road network.
package jp.ac.ut.csis.pflow.routing4.res;

import jp.ac.ut.csis.pflow.geom2.LonLat;

public class Node extends LonLat {
	private static final long serialVersionUID = 1L;

	public Node(double lon, double lat) {
		super(lon, lat);
	}
}
