// Stand-in for the pflow library's routing4.res.Link, written from this project's calls: a road
// link between two nodes, passable both ways.
package jp.ac.ut.csis.pflow.routing4.res;

public class Link {
	private Node _source;
	private Node _target;
	private double _length;

	/**
	 * @param length length in metres
	 */
	public Link(Node source, Node target, double length) {
		_source = source;
		_target = target;
		_length = length;
	}

	public double getLength() { return _length; }

	/** @return the node at the other end of the link from node */
	public Node getOtherNode(Node node) {
		return (node == _source) ? _target : _source;
	}
}
