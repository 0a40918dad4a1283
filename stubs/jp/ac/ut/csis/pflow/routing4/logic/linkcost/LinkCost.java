// Stand-in for the pflow library's routing4.logic.linkcost.LinkCost, written from this project's
// calls: the cost of a step is the time to travel the next link.
package jp.ac.ut.csis.pflow.routing4.logic.linkcost;

import jp.ac.ut.csis.pflow.routing4.logic.transport.ITransport;
import jp.ac.ut.csis.pflow.routing4.res.Link;
import jp.ac.ut.csis.pflow.routing4.res.Network;
import jp.ac.ut.csis.pflow.routing4.res.Node;

public class LinkCost {
	private Network _network;
	private ITransport _transport;

	public LinkCost(Network network, ITransport transport) {
		_network = network;
		_transport = transport;
	}

	/** @return the network that the cost is taken on */
	public Network getNetwork() { return _network; }

	/**
	 * @return seconds to travel nextLink from crntNode, reached over prevLink (null at the start)
	 */
	public double getCost(Link prevLink, Node crntNode, Link nextLink) {
		return nextLink.getLength() / _transport.getVelocity();
	}
}
