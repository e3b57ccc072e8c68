package edu.uwf.ds.graph;

import java.awt.Point;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Vector;

/**
 * Stand-in for outside code that is not served: lays out a {@link Graph} whose vertices carry
 * {@link hvInfo} boxes, in the constructor, by moving the boxes. Two methods:
 * <ul>
 * <li>hierarchical: cycles broken, vertices put in layers by longest path from the roots (or at
 * most _maxNodesPerLevel a layer), the selection first if asked, edges over several layers
 * given bend points, crossings reduced by barycentres, then boxes placed with the least gaps,
 * top to bottom or left to right;</li>
 * <li>force-directed: a spring embedder from the current places, a spring between every two
 * boxes as long as the way between them along the links, linked boxes pulled to
 * _forceSpacingParam between their borders, then overlaps removed.</li>
 * </ul>
 * Edge objects that are {@link RoutableEdge}s get their route for the asked line shape.
 * The laid-out boxes start at ({@link #MARGIN}, {@link #MARGIN}).
 */
public class AutoLayout {
	/** Where the laid-out drawing starts. */
	public static final int MARGIN = 25;

	private final AutolayoutParameters _p;
	private final List _nodes = new ArrayList();	// LNode, real vertices first
	private final List _edges = new ArrayList();	// LEdge
	private int _minX, _minY, _maxX, _maxY;

	/** A box to place: a vertex, or a bend point of an edge crossing layers. */
	private static class LNode {
		hvInfo _info;	// null for a bend point
		boolean _selected;
		int _index;	// in _nodes
		int _layer;
		double _pos;	// place in the layer (centre), along the layer
		double _x, _y;	// centre
		double _w, _h;
		List _out = new ArrayList(), _in = new ArrayList();	// LNode, layered graph
	}

	/** An edge of the graph. */
	private static class LEdge {
		LNode _from, _to;
		Object _object;
		boolean _reversed;
		List _bends = new ArrayList();	// LNode, from _from to _to
	}

	public AutoLayout(Graph graph, AutolayoutParameters params) {
		_p = (params == null) ? new AutolayoutParameters() : params;
		_p.validateParams();
		java.util.Hashtable byVertex = new java.util.Hashtable();
		for (Vertex v = graph.getFirstVertex(); v != null; v = v.getNextVertex()) {
			LNode n = new LNode();
			n._info = (hvInfo) v.getObject();
			n._selected = (v.getFlags() & Vertex.SELECTED) != 0;
			n._w = n._info.getWidth();
			n._h = n._info.getHeight();
			n._x = n._info.getX() + n._w / 2;
			n._y = n._info.getY() + n._h / 2;
			n._index = _nodes.size();
			_nodes.add(n);
			byVertex.put(v, n);
		}
		for (Vertex v = graph.getFirstVertex(); v != null; v = v.getNextVertex())
			for (Edge e = v.getFirstEdgeOut(); e != null; e = e.getNextOutEdge()) {
				LEdge le = new LEdge();
				le._from = (LNode) byVertex.get(v);
				le._to = (LNode) byVertex.get(e.getTo());
				le._object = e.getEdgeObject();
				if (le._to != null)
					_edges.add(le);
			}
		if (!_nodes.isEmpty()) {
			if (_p._hierarchicalMethod)
				layered();
			else
				forceDirected();
			store();
		}
		msg("laid out " + _nodes.size() + " vertices, " + _edges.size() + " edges");
	}

	public int getMinX() {
		return _minX;
	}

	public int getMaxX() {
		return _maxX;
	}

	public int getMinY() {
		return _minY;
	}

	public int getMaxY() {
		return _maxY;
	}

	// ------------------------------------------------------------------ hierarchical

	private void layered() {
		int n = _nodes.size();
		breakCycles();
		List real = new ArrayList(_nodes);
		assignLayers(real);
		// bend points for edges over more than one layer
		for (int i = 0; i < _edges.size(); i++) {
			LEdge e = (LEdge) _edges.get(i);
			if (e._from == e._to)
				continue;
			LNode a = e._reversed ? e._to : e._from;
			LNode b = e._reversed ? e._from : e._to;
			List chain = new ArrayList();
			LNode prev = a;
			for (int l = a._layer + 1; l < b._layer; l++) {
				LNode d = new LNode();
				d._layer = l;
				_nodes.add(d);
				chain.add(d);
				link(prev, d);
				prev = d;
			}
			link(prev, b);
			if (e._reversed)
				Collections.reverse(chain);
			e._bends = chain;
		}
		List layers = orderLayers();
		place(layers);
		// the bend points are no longer needed as nodes
		_nodes.subList(n, _nodes.size()).clear();
	}

	private static void link(LNode a, LNode b) {
		a._out.add(b);
		b._in.add(a);
	}

	/** Marks as reversed the edges that close a cycle (found by a depth-first search). */
	private void breakCycles() {
		int n = _nodes.size();
		List[] out = new List[n];
		for (int i = 0; i < n; i++)
			out[i] = new ArrayList();
		for (int i = 0; i < _edges.size(); i++) {
			LEdge e = (LEdge) _edges.get(i);
			// edges into the selection are turned round when it goes first
			if (_p._selOnTop && e._to._selected && !e._from._selected)
				e._reversed = true;
			else if (e._from != e._to)
				out[e._from._index].add(e);
		}
		int[] state = new int[n];	// 0 new, 1 on the stack, 2 done
		// iterative depth-first search: stack of (node, next edge index)
		int[] stackNode = new int[n], stackEdge = new int[n];
		for (int s = 0; s < n; s++) {
			if (state[s] != 0)
				continue;
			int top = 0;
			stackNode[0] = s;
			state[s] = 1;
			while (top >= 0) {
				int v = stackNode[top];
				if (stackEdge[top] < out[v].size()) {
					LEdge e = (LEdge) out[v].get(stackEdge[top]++);
					int w = e._to._index;
					if (state[w] == 1)
						e._reversed = true;
					else if (state[w] == 0) {
						state[w] = 1;
						top++;
						stackNode[top] = w;
						stackEdge[top] = 0;
					}
				} else {
					state[v] = 2;
					top--;
				}
			}
		}
	}

	/**
	 * Layers by longest path from the roots over the edges as directed after breaking cycles;
	 * with a limit, each vertex (in that order) goes to the first layer below its predecessors
	 * that has room.
	 */
	private void assignLayers(List real) {
		int n = real.size();
		List[] preds = new List[n];
		List[] succs = new List[n];
		int[] indeg = new int[n];
		for (int i = 0; i < n; i++) {
			preds[i] = new ArrayList();
			succs[i] = new ArrayList();
		}
		for (int i = 0; i < _edges.size(); i++) {
			LEdge e = (LEdge) _edges.get(i);
			if (e._from == e._to)
				continue;
			int a = (e._reversed ? e._to : e._from)._index;
			int b = (e._reversed ? e._from : e._to)._index;
			preds[b].add(Integer.valueOf(a));
			succs[a].add(Integer.valueOf(b));
			indeg[b]++;
		}
		boolean selFirst = _p._selOnTop && anySelected(real);
		// topological order (Kahn), roots in their given order
		List order = new ArrayList();
		List ready = new ArrayList();
		for (int i = 0; i < n; i++)
			if (indeg[i] == 0)
				ready.add(Integer.valueOf(i));
		while (!ready.isEmpty()) {
			Integer v = (Integer) ready.remove(0);
			order.add(v);
			for (int k = 0; k < succs[v.intValue()].size(); k++) {
				int w = ((Integer) succs[v.intValue()].get(k)).intValue();
				if (--indeg[w] == 0)
					ready.add(Integer.valueOf(w));
			}
		}
		int[] count = new int[n + 1];
		for (int k = 0; k < order.size(); k++) {
			int v = ((Integer) order.get(k)).intValue();
			LNode node = (LNode) real.get(v);
			int layer = (selFirst && !node._selected) ? 1 : 0;
			for (int j = 0; j < preds[v].size(); j++)
				layer = Math.max(layer, ((LNode) real.get(((Integer) preds[v].get(j)).intValue()))._layer + 1);
			if (!_p._lpLayering) {
				while (count[layer] >= _p._maxNodesPerLevel)
					layer++;
			}
			if (layer >= count.length)
				count = Arrays.copyOf(count, layer + 1);
			count[layer]++;
			node._layer = layer;
		}
	}

	private static boolean anySelected(List nodes) {
		for (int i = 0; i < nodes.size(); i++)
			if (((LNode) nodes.get(i))._selected)
				return true;
		return false;
	}

	/** Groups the nodes by layer and orders each layer to reduce crossings. */
	private List orderLayers() {
		List layers = new ArrayList();
		for (int i = 0; i < _nodes.size(); i++) {
			LNode node = (LNode) _nodes.get(i);
			while (layers.size() <= node._layer)
				layers.add(new ArrayList());
			List layer = (List) layers.get(node._layer);
			node._pos = layer.size();
			layer.add(node);
		}
		Comparator byPos = new Comparator() {
			public int compare(Object a, Object b) {
				return Double.compare(((LNode) a)._pos, ((LNode) b)._pos);
			}
		};
		for (int sweep = 0; sweep < 12; sweep++) {
			boolean down = (sweep % 2 == 0);
			for (int k = 1; k < layers.size(); k++) {
				List layer = (List) layers.get(down ? k : layers.size() - 1 - k);
				for (int i = 0; i < layer.size(); i++) {
					LNode node = (LNode) layer.get(i);
					List nb = down ? node._in : node._out;
					if (nb.isEmpty())
						continue;
					double sum = 0;
					for (int j = 0; j < nb.size(); j++)
						sum += ((LNode) nb.get(j))._pos;
					// a small share of the old place keeps ties stable
					node._pos = sum / nb.size() + node._pos * 1e-3;
				}
				Collections.sort(layer, byPos);
				for (int i = 0; i < layer.size(); i++)
					((LNode) layer.get(i))._pos = i;
			}
		}
		return layers;
	}

	/**
	 * Places the layers one after the other with the least gap between them, and the boxes of
	 * each layer side by side with the least gap, each pulled towards its neighbours in the
	 * layer before.
	 */
	private void place(List layers) {
		boolean horiz = _p._horizHierarchy;
		double gapAlong = horiz ? _p._minSpacingY : _p._minSpacingX;	// within a layer
		double gapAcross = horiz ? _p._minSpacingX : _p._minSpacingY;	// between layers
		double across = 0;
		for (int k = 0; k < layers.size(); k++) {
			List layer = (List) layers.get(k);
			double thick = 0;
			for (int i = 0; i < layer.size(); i++)
				thick = Math.max(thick, sizeAcross((LNode) layer.get(i), horiz));
			// wanted centres: the mean of the neighbours already placed, or packed
			double[] want = new double[layer.size()];
			double next = 0;
			for (int i = 0; i < layer.size(); i++) {
				LNode node = (LNode) layer.get(i);
				double s = sizeAlong(node, horiz);
				if (k > 0 && !node._in.isEmpty()) {
					double sum = 0;
					for (int j = 0; j < node._in.size(); j++)
						sum += along((LNode) node._in.get(j), horiz);
					want[i] = sum / node._in.size();
				} else {
					want[i] = next + s / 2;
				}
				next = want[i] + s / 2 + gapAlong;
			}
			// keep the order and the gaps: once pushing right, once pushing left, then the mean
			int m = layer.size();
			double[] right = new double[m], left = new double[m], c = new double[m];
			for (int i = 0; i < m; i++)
				right[i] = (i == 0) ? want[i] : Math.max(want[i], right[i - 1] + least(layer, i - 1, horiz, gapAlong));
			for (int i = m - 1; i >= 0; i--)
				left[i] = (i == m - 1) ? want[i] : Math.min(want[i], left[i + 1] - least(layer, i, horiz, gapAlong));
			for (int i = 0; i < m; i++)
				c[i] = (right[i] + left[i]) / 2;
			for (int i = 0; i < layer.size(); i++) {
				LNode node = (LNode) layer.get(i);
				if (horiz) {
					node._x = across + thick / 2;
					node._y = c[i];
				} else {
					node._x = c[i];
					node._y = across + thick / 2;
				}
			}
			across += thick + gapAcross;
		}
	}

	/** The least distance between the centres of the i-th and the next box of a layer. */
	private static double least(List layer, int i, boolean horiz, double gap) {
		return (sizeAlong((LNode) layer.get(i), horiz) + sizeAlong((LNode) layer.get(i + 1), horiz)) / 2 + gap;
	}

	private static double sizeAlong(LNode n, boolean horiz) {
		return horiz ? n._h : n._w;
	}

	private static double sizeAcross(LNode n, boolean horiz) {
		return horiz ? n._w : n._h;
	}

	private static double along(LNode n, boolean horiz) {
		return horiz ? n._y : n._x;
	}

	// ------------------------------------------------------------------ force-directed

	/**
	 * A spring embedder (as Kamada and Kawai): a spring between every two boxes, as long as the
	 * shortest way between them along the links; two linked boxes are pulled to _forceSpacingParam
	 * between their borders. Boxes of separate parts are kept a link beyond the farthest two.
	 */
	private void forceDirected() {
		int n = _nodes.size();
		LNode[] v = (LNode[]) _nodes.toArray(new LNode[n]);
		double spacing = _p._forceSpacingParam;
		// start from the current places; boxes on the same spot are spread on a circle
		for (int i = 0; i < n; i++)
			for (int j = 0; j < i; j++)
				if (Math.abs(v[i]._x - v[j]._x) < 1 && Math.abs(v[i]._y - v[j]._y) < 1) {
					double a = 2 * Math.PI * i / n;
					v[i]._x += Math.cos(a) * (10 + i);
					v[i]._y += Math.sin(a) * (10 + i);
				}
		// the spring lengths: shortest ways along the links
		double[][] d = new double[n][n];
		boolean[][] linked = new boolean[n][n];
		for (int i = 0; i < n; i++) {
			Arrays.fill(d[i], Double.MAX_VALUE);
			d[i][i] = 0;
		}
		double longest = 0;
		for (int i = 0; i < _edges.size(); i++) {
			LEdge e = (LEdge) _edges.get(i);
			if (e._from == e._to)
				continue;
			int a = e._from._index, b = e._to._index;
			double len = ideal(e._from, e._to, spacing);
			d[a][b] = d[b][a] = Math.min(d[a][b], len);
			linked[a][b] = linked[b][a] = true;
			longest = Math.max(longest, len);
		}
		for (int k = 0; k < n; k++)
			for (int i = 0; i < n; i++)
				for (int j = 0; j < n; j++)
					if (d[i][k] != Double.MAX_VALUE && d[k][j] != Double.MAX_VALUE && d[i][k] + d[k][j] < d[i][j])
						d[i][j] = d[i][k] + d[k][j];
		double far = 0;
		for (int i = 0; i < n; i++)
			for (int j = 0; j < n; j++)
				if (d[i][j] != Double.MAX_VALUE)
					far = Math.max(far, d[i][j]);
		far += (longest > 0) ? longest : ideal(v[0], v[0], spacing);
		// each box in turn goes where its springs balance
		for (int r = 0; r < 300; r++)
			for (int i = 0; i < n; i++) {
				double sx = 0, sy = 0, sw = 0;
				for (int j = 0; j < n; j++) {
					if (j == i)
						continue;
					double ex = v[i]._x - v[j]._x, ey = v[i]._y - v[j]._y;
					double dist = Math.sqrt(ex * ex + ey * ey);
					if (dist < 0.01) {
						ex = 1;
						ey = 0;
						dist = 1;
					}
					double want = (d[i][j] == Double.MAX_VALUE) ? far : d[i][j];
					// linked boxes: the gap between their borders, whatever the direction
					if (linked[i][j])
						want = reach(v[i], ex / dist, ey / dist) + reach(v[j], ex / dist, ey / dist) + spacing;
					double w = 1 / (want * want);
					sx += w * (v[j]._x + want * ex / dist);
					sy += w * (v[j]._y + want * ey / dist);
					sw += w;
				}
				if (sw > 0) {
					v[i]._x = sx / sw;
					v[i]._y = sy / sw;
				}
			}
		removeOverlaps(v, spacing);
		for (int i = 0; i < _edges.size(); i++)
			((LEdge) _edges.get(i))._bends.clear();
	}

	/** The distance wanted between the centres of two linked boxes, whatever the direction. */
	private static double ideal(LNode a, LNode b, double spacing) {
		return (a._w + a._h + b._w + b._h) / 4 + spacing;
	}

	/** How far the border of a box is from its centre in the direction (ux, uy), a unit vector. */
	private static double reach(LNode n, double ux, double uy) {
		double rx = (Math.abs(ux) < 1e-9) ? Double.MAX_VALUE : n._w / 2 / Math.abs(ux);
		double ry = (Math.abs(uy) < 1e-9) ? Double.MAX_VALUE : n._h / 2 / Math.abs(uy);
		return Math.min(rx, ry);
	}

	/** Pushes apart boxes closer than spacing/2, along the axis where they overlap least. */
	private static void removeOverlaps(LNode[] v, double spacing) {
		double gap = spacing / 2;
		for (int round = 0; round < 100; round++) {
			boolean moved = false;
			for (int i = 0; i < v.length; i++)
				for (int j = i + 1; j < v.length; j++) {
					double ox = (v[i]._w + v[j]._w) / 2 + gap - Math.abs(v[i]._x - v[j]._x);
					double oy = (v[i]._h + v[j]._h) / 2 + gap - Math.abs(v[i]._y - v[j]._y);
					if (ox <= 0 || oy <= 0)
						continue;
					moved = true;
					if (ox < oy) {
						double s = (v[i]._x < v[j]._x || (v[i]._x == v[j]._x && i < j)) ? -1 : 1;
						v[i]._x += s * ox / 2;
						v[j]._x -= s * ox / 2;
					} else {
						double s = (v[i]._y < v[j]._y || (v[i]._y == v[j]._y && i < j)) ? -1 : 1;
						v[i]._y += s * oy / 2;
						v[j]._y -= s * oy / 2;
					}
				}
			if (!moved)
				break;
		}
	}

	// ------------------------------------------------------------------ results

	/** Moves the drawing to start at the margin, writes the boxes and the edge routes. */
	private void store() {
		double minX = Double.MAX_VALUE, minY = Double.MAX_VALUE;
		for (int i = 0; i < _nodes.size(); i++) {
			LNode n = (LNode) _nodes.get(i);
			minX = Math.min(minX, n._x - n._w / 2);
			minY = Math.min(minY, n._y - n._h / 2);
		}
		double sx = MARGIN - minX, sy = MARGIN - minY;
		_minX = _minY = Integer.MAX_VALUE;
		_maxX = _maxY = Integer.MIN_VALUE;
		for (int i = 0; i < _nodes.size(); i++) {
			LNode n = (LNode) _nodes.get(i);
			int x = (int) Math.round(n._x + sx - n._w / 2);
			int y = (int) Math.round(n._y + sy - n._h / 2);
			n._info.setX(x);
			n._info.setY(y);
			_minX = Math.min(_minX, x);
			_minY = Math.min(_minY, y);
			_maxX = Math.max(_maxX, x + n._info.getWidth());
			_maxY = Math.max(_maxY, y + n._info.getHeight());
		}
		for (int i = 0; i < _edges.size(); i++) {
			LEdge e = (LEdge) _edges.get(i);
			if (!(e._object instanceof RoutableEdge))
				continue;
			Vector points = new Vector();
			if (_p._lineShape != AutolayoutParameters.STRAIGHT)
				for (int j = 0; j < e._bends.size(); j++) {
					LNode b = (LNode) e._bends.get(j);
					points.addElement(new Point((int) Math.round(b._x + sx), (int) Math.round(b._y + sy)));
				}
			((RoutableEdge) e._object).setRoute(points, _p._lineShape);
		}
	}

	private void msg(String s) {
		if (_p._verbose)
			System.out.println("AutoLayout: " + s);
	}
}
