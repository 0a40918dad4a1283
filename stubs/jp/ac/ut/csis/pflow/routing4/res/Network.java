// Stand-in for the pflow library's routing4.res.Network, written from this project's calls: the
// nodes of a road network and the links at each node.
package jp.ac.ut.csis.pflow.routing4.res;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Network {
	private Map<Node, List<Link>> _links = new LinkedHashMap<>();

	public void addLink(Node source, Node target, Link link) {
		_links.computeIfAbsent(source, node -> new ArrayList<>()).add(link);
		_links.computeIfAbsent(target, node -> new ArrayList<>()).add(link);
	}

	public Collection<Node> getNodes() { return _links.keySet(); }

	public List<Link> getLinks(Node node) {
		return _links.getOrDefault(node, Collections.emptyList());
	}
}
