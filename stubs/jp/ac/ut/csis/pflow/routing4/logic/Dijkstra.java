// Stand-in for the pflow library's routing4.logic.Dijkstra, written from this project's calls:
// least-cost route over the LinkCost's network.
package jp.ac.ut.csis.pflow.routing4.logic;

import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;

import jp.ac.ut.csis.pflow.geom2.DistanceUtils;
import jp.ac.ut.csis.pflow.geom2.ILonLat;
import jp.ac.ut.csis.pflow.routing4.logic.linkcost.LinkCost;
import jp.ac.ut.csis.pflow.routing4.res.Link;
import jp.ac.ut.csis.pflow.routing4.res.Network;
import jp.ac.ut.csis.pflow.routing4.res.Node;

public class Dijkstra {
	private record Step(Node node, double cost) {}

	private LinkCost _linkCost;

	public Dijkstra(LinkCost linkCost) {
		_linkCost = linkCost;
	}

	/**
	 * @return the nodes of the least-cost route between the nodes nearest to from and to, in
	 * order; null when there is none
	 */
	public List<Node> getRoute(ILonLat from, ILonLat to) {
		Network network = _linkCost.getNetwork();
		Node start = nearest(network, from);
		Node goal = nearest(network, to);
		if (start == null) { return null; }

		Map<Node, Double> costs = new HashMap<>();
		Map<Node, Link> via = new HashMap<>();
		PriorityQueue<Step> queue = new PriorityQueue<>(Comparator.comparingDouble(Step::cost));
		costs.put(start, 0.0);
		queue.add(new Step(start, 0.0));
		while (!queue.isEmpty()) {
			Step step = queue.poll();
			Node node = step.node();
			if (step.cost() > costs.get(node)) { continue; }
			if (node == goal) { return route(via, start, goal); }
			for (Link link : network.getLinks(node)) {
				Node next = link.getOtherNode(node);
				double cost = step.cost() + _linkCost.getCost(via.get(node), node, link);
				if (cost < costs.getOrDefault(next, Double.POSITIVE_INFINITY)) {
					costs.put(next, cost);
					via.put(next, link);
					queue.add(new Step(next, cost));
				}
			}
		}
		return null;
	}

	private Node nearest(Network network, ILonLat point) {
		Node nearest = null;
		for (Node node : network.getNodes()) {
			if (nearest == null || DistanceUtils.distance(node, point) < DistanceUtils.distance(nearest, point)) {
				nearest = node;
			}
		}
		return nearest;
	}

	private List<Node> route(Map<Node, Link> via, Node start, Node goal) {
		LinkedList<Node> route = new LinkedList<>();
		for (Node node = goal; node != start; node = via.get(node).getOtherNode(node)) {
			route.addFirst(node);
		}
		route.addFirst(start);
		return route;
	}
}
