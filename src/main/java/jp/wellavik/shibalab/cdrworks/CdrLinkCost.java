package jp.wellavik.shibalab.cdrworks;

import java.util.List;

import jp.ac.ut.csis.pflow.geom2.DistanceUtils;
import jp.ac.ut.csis.pflow.geom2.ILonLatTime;
import jp.ac.ut.csis.pflow.routing4.logic.linkcost.LinkCost;
import jp.ac.ut.csis.pflow.routing4.logic.transport.ITransport;
import jp.ac.ut.csis.pflow.routing4.logic.transport.Transport;
import jp.ac.ut.csis.pflow.routing4.res.Link;
import jp.ac.ut.csis.pflow.routing4.res.Network;
import jp.ac.ut.csis.pflow.routing4.res.Node;

public class CdrLinkCost extends LinkCost {
	private List<LonLatTimeCdr> _midPoints;

	public CdrLinkCost() {
		this(Transport.VEHICLE);
	}

	public CdrLinkCost(ITransport transport) {
		this(transport, null);
	}

	public CdrLinkCost(ITransport transport, List<LonLatTimeCdr> midPoints) {
		this(null, transport, midPoints);
	}

	public CdrLinkCost(Network network, ITransport transport, List<LonLatTimeCdr> midPoints) {
		super(network, transport);
		_midPoints = midPoints;
	}

	// get/set
	public List<LonLatTimeCdr> getMidPoints() {
		return _midPoints;
	}
	public void setMidPoints(List<LonLatTimeCdr> midPoints) {
		_midPoints = midPoints;
	}

	@Override
	public double getCost(Link prevLink, Node crntNode, Link nextLink) {
		// The cost is reduced by ten percent as soon as any one midpoint lies within 2000 (in
		// the units of DistanceUtils.distance) of the current node; otherwise the base cost is
		// returned unchanged.
		double cost = super.getCost(prevLink, crntNode, nextLink);
		// _midPoints must be set before routing: the two shorter constructors leave it null, and
		// iterating a null list throws here.
		for (ILonLatTime mid : _midPoints) {
			double d = DistanceUtils.distance(crntNode, mid);
			if (d <= 2000.0) {
				return cost * 0.90;
			}
		}
		return cost;
	}
}
