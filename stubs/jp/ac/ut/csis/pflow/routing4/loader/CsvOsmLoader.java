// Stand-in for the pflow library's routing4.loader.CsvOsmLoader, written from this project's
// calls. One road link a row: 0 link id, 1 source node id, 2 target node id, 3 source lon,
// 4 source lat, 5 target lon, 6 target lat, 7 the link's shape as hex WKB LineString.
package jp.ac.ut.csis.pflow.routing4.loader;

import com.vividsolutions.jts.geom.Coordinate;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import jp.ac.ut.csis.pflow.geom2.DistanceUtils;
import jp.ac.ut.csis.pflow.geom2.GeometryUtils;
import jp.ac.ut.csis.pflow.geom2.LonLat;
import jp.ac.ut.csis.pflow.routing4.res.Link;
import jp.ac.ut.csis.pflow.routing4.res.Network;
import jp.ac.ut.csis.pflow.routing4.res.Node;

import org.apache.commons.lang.text.StrTokenizer;

public class CsvOsmLoader implements ICsvNetworkLoader {
	private File _networkFile;
	private Delimiter _delimiter = Delimiter.CSV;
	private boolean _headerFlag;
	private boolean _geometryFlag;

	public CsvOsmLoader setNetworkFile(File networkFile) {
		_networkFile = networkFile;
		return this;
	}

	public CsvOsmLoader setDelimiter(Delimiter delimiter) {
		_delimiter = delimiter;
		return this;
	}

	/** @param headerFlag the first row is a header */
	public CsvOsmLoader setHeaderFlag(boolean headerFlag) {
		_headerFlag = headerFlag;
		return this;
	}

	/**
	 * @param geometryFlag column 7 is read and a link's length is measured along its shape;
	 * without it, the length is the straight distance between its nodes
	 */
	public CsvOsmLoader setGeometryFlag(boolean geometryFlag) {
		_geometryFlag = geometryFlag;
		return this;
	}

	public Network load() {
		Network network = new Network();
		Map<String, Node> nodes = new HashMap<>();
		StrTokenizer st = (_delimiter == Delimiter.TSV) ? StrTokenizer.getTSVInstance() : StrTokenizer.getCSVInstance();
		try (BufferedReader br = Files.newBufferedReader(_networkFile.toPath())) {
			String line = _headerFlag ? br.readLine() : null;
			while ((line = br.readLine()) != null) {
				String[] tokens = st.reset(line).getTokenArray();
				Node source = nodes.computeIfAbsent(tokens[1],
						id -> new Node(Double.parseDouble(tokens[3]), Double.parseDouble(tokens[4])));
				Node target = nodes.computeIfAbsent(tokens[2],
						id -> new Node(Double.parseDouble(tokens[5]), Double.parseDouble(tokens[6])));
				double length = _geometryFlag ? length(GeometryUtils.parseWKB(tokens[7]).getCoordinates())
						: DistanceUtils.distance(source, target);
				network.addLink(source, target, new Link(source, target, length));
			}
		} catch (IOException exp) {
			exp.printStackTrace();
		}
		return network;
	}

	private double length(Coordinate[] shape) {
		double length = 0.0;
		for (int i = 1; i < shape.length; i++) {
			length += DistanceUtils.distance(new LonLat(shape[i - 1].x, shape[i - 1].y), new LonLat(shape[i].x, shape[i].y));
		}
		return length;
	}
}
