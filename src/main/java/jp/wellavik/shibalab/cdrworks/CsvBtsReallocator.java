/*
 * Loads a TSV of POIs, each tagged with a BTS id and that BTS's Voronoi polygon, and moves a
 * location onto a POI inside its BTS cell. The constructors call init, which fills a polygon map
 * keyed by BTS id, an STR-tree of polygon envelopes and per-BTS POI lists sorted by descending
 * area, so all three exist before any lookup. exploreBtsId finds the cell that holds a point.
 * reallocate then picks a POI of that cell, either uniformly or with a probability proportional to
 * its area. The Random and the maps are shared by every caller without locking.
 */
package jp.wellavik.shibalab.cdrworks;

import com.vividsolutions.jts.geom.Envelope;
import com.vividsolutions.jts.geom.Point;
import com.vividsolutions.jts.geom.Polygon;
import com.vividsolutions.jts.geom.prep.PreparedGeometry;
import com.vividsolutions.jts.geom.prep.PreparedGeometryFactory;
import com.vividsolutions.jts.index.SpatialIndex;
import com.vividsolutions.jts.index.strtree.STRtree;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

import jp.ac.ut.csis.pflow.geom2.GeometryUtils;
import jp.ac.ut.csis.pflow.geom2.LonLat;
import jp.ac.ut.csis.pflow.reallocation.POI;

import org.apache.commons.lang.text.StrTokenizer;

/**
 * POIの再配置を行うクラス
 * @note Single Threading class
 *
 */
public class CsvBtsReallocator {
	/**
	 * 再配置の方法
	 *
	 */
	public enum Method { RANDOM, AREA_PROB }

	private Method _method;
	private SpatialIndex _voronoiIndex;
	/**
	 * This field is package-private. A TreeMap is used, so the index is built in ascending BTS id
	 * order. When several rows carry the same BTS id, the polygon from the last row read wins.
	 */
	Map<Integer, Polygon> _voronoiMap;
	private Map<Integer, List<POI>> _meshMap;
	private Random _random;

	// constructor
	protected CsvBtsReallocator(File poiTsvFile) {
		this(poiTsvFile, Method.RANDOM);
	}
	//constructor
	protected CsvBtsReallocator(File poiTsvFile, Method method) {
		_method = method;
		_random = new Random();
		_meshMap = null;
		_voronoiIndex = null;
		init(poiTsvFile);
	}

	public void init(File poiTsvFile) {
		System.out.printf("start loading POIs from %s\n", poiTsvFile.getAbsolutePath());
		try (BufferedReader br = new BufferedReader(new FileReader(poiTsvFile))) {
			_voronoiMap = new TreeMap<Integer, Polygon>();
			_meshMap = new HashMap<Integer, List<POI>>();
			// read lines
			String line = null;
			// skip header
			line = br.readLine();
			// read lines
			while ((line = br.readLine()) != null) {
				// Columns used are 0 and 1 (first two POI arguments), 3 (area), 4 (WKB point), 5
				// (BTS id) and 6 (WKB polygon); column 2 is not read. A bad number escapes init
				// unchecked.
				String[] tokens = StrTokenizer.getTSVInstance(line).getTokenArray();
				// extract polygons
				int btsId = Integer.parseInt(tokens[5]);
				// extracet POI
				Point point = Point.class.cast(GeometryUtils.parseWKB(tokens[4]));
				Polygon polygon = Polygon.class.cast(GeometryUtils.parseWKB(tokens[6]));
				// put voronoi map
				_voronoiMap.put(btsId, polygon);
				// create POI
				POI poi = new POI(tokens[0], tokens[1],
						Double.parseDouble(tokens[3]), point.getX(), point.getY());
				// put mesh map
				if (!_meshMap.containsKey(btsId)) { _meshMap.put(btsId, new ArrayList<POI>()); }
				_meshMap.get(btsId).add(poi);
			}

			// voronoi district to index
			_voronoiIndex = new STRtree();
			for (Map.Entry<Integer, Polygon> entry : _voronoiMap.entrySet()) {
				// The polygon is prepared only to read its envelope. The tree stores the envelope
				// and the BTS id, not the polygon.
				PreparedGeometry prepgeom = PreparedGeometryFactory.prepare(entry.getValue());
				Envelope envelope = prepgeom.getGeometry().getEnvelopeInternal();
				_voronoiIndex.insert(envelope, entry.getKey());
			}

			// sort by area size
			for (List<POI> pois : _meshMap.values()) {
				// The sort is descending, so AREA_PROB accumulates the largest POIs first.
				// Double.compareTo ranks NaN above every number, so NaN areas sort to the front.
				Collections.sort(pois, new Comparator<POI>() {
					@Override
					public int compare(POI first, POI second) {
						Double areaA = first.getArea();
						Double areaB = second.getArea();
						return areaB.compareTo(areaA);
					}
				});
			}

		} catch (IOException exp) {
			exp.printStackTrace();
			// The IOException is wrapped so that the constructors, which declare no checked
			// exceptions, can pass it on.
			throw new UncheckedIOException(exp);
		}
	}
	/*
	 * reallocation
	 */
	/**
	 * 緯度経度からBTS IDを検索する
	 *
	 * @param point
	 * @return
	 */
	public int exploreBtsId(LonLat point) {
		Point target = GeometryUtils.createPoint(point);
		Envelope search = target.getEnvelopeInternal();
		// The envelope query yields only candidates: every cell whose bounding box covers the
		// point. Neighbouring boxes overlap, so there can be several.
		List<Integer> btsIds = _voronoiIndex.query(search);
		if (btsIds == null || btsIds.isEmpty()) { return -1; }
		// A single candidate is accepted without a containment test.
		if (btsIds.size() == 1) { return btsIds.get(0); }

		// multiple case (must will be happened a little time)
		for (int btsId : btsIds) {
			// check entry centain
			Polygon voronoi = _voronoiMap.get(btsId);
			// JTS contains is false for points on the boundary, so a point exactly on an edge
			// shared by candidates matches none of them.
			if (voronoi.contains(target)) { return btsId; }
		}

		// For -1, reallocate finds no POI list unless the file itself used id -1, and so it keeps
		// the point where it is.
		return -1;
	}

	/**
	 * 設定中の再配置方法を取得する
	 *
	 * @return
	 */
	public Method getMethod() { return _method; }

	/*
	 * reallocation
	 */
	/**
	 * 指定した緯度経度，BTS IDをもとにPOIを再配置する
	 *
	 * @param point
	 * @param btsId
	 * @return
	 */
	public POI reallocate(LonLat point, int btsId) {
		List<POI> pois = _meshMap.get(btsId);
		if (pois == null || pois.isEmpty()) {
			// With no POI for this BTS, a POI is built from the input coordinates, so the location
			// is unchanged.
			return new POI(null, point.getLon(), point.getLat());
		} else {
			System.out.printf("%d has %d POIs\n", btsId, pois.size());
		}

		double sumArea = 0.0;
		for (int i=0; i<pois.size(); i++) {
			POI poi = pois.get(i);
			// NaN areas add nothing to the total here, nor to the cumulative sum in the private
			// reallocate.
			sumArea += (Double.isNaN(poi.getArea())) ? 0.0 : poi.getArea();
		}

		return reallocate(pois, sumArea, point);
	}

	/*
	 * private
	 */
	private POI reallocate(List<POI> pois, double sumArea, LonLat point) {
		if (pois == null || pois.isEmpty()) {
			return new POI(null, point.getLon(), point.getLat());
		} else {
			switch (getMethod()) {
			case AREA_PROB:
				// area weighted selection
				assert sumArea > 0 : "POI area must be larger than zero";
				double sum = 0;
				// Example: areas 30, 20 and 10 give sumArea 60 and shares 0.5, 0.333 and 0.167. A
				// ratio of 0.7 gives cumulative sums 0.5, then 0.833, which is at least 0.7, so
				// the second POI is chosen. The NaN test covers the whole term.
				double ratio = _random.nextDouble();
				for (POI poi : pois) {
					if ((sum += (Double.isNaN(poi.getArea()) ? 0.0 : poi.getArea() / sumArea)) >= ratio) { return poi; }
				}
				// This is reached when the cumulative sum ends just below the ratio because of
				// rounding.
				return pois.get(pois.size() - 1);
			case RANDOM:
			default:
				// Uniform choice that ignores area.
				return pois.get(_random.nextInt(pois.size()));
			}
		}
	}

}
