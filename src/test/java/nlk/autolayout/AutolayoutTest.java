/*
 * Builds a map of six concepts joined by five concept, phrase, concept links, with every node
 * first placed at 300,300. It then posts layout requests and checks the positions read back from
 * the same node objects. setUp starts a Core with both modules and posts each node and connection
 * as an add event. The helpers add, connect, layout and box share the fields _core, _gcm, _c and
 * _lps, so every test depends on setUp having filled them.
 */
package nlk.autolayout;

import static org.junit.Assert.*;

import core.base.Core;

import edu.uwf.ds.graph.AutolayoutParameters;

import java.awt.Rectangle;
import java.util.Vector;

import nlk.base.*;
import nlk.cmap.CMapRenderMod;
import nlk.event.autolayout.AutolayoutReqEvt;
import nlk.event.cmap.*;

import org.junit.Before;
import org.junit.Test;

/**
 * Lays a map of six concepts out through AutolayoutMod (an AutolayoutReqEvt, as TripleMod asks)
 * with CMapRenderMod applying the layout, and checks the layering and spacing rules.
 */
public class AutolayoutTest {
	Core _core;
	AutolayoutMod _mod;
	GraphicalConceptMap _gcm;
	/**
	 * Holds the six concepts by index; the link tables in setUp and linkGaps refer to concepts by
	 * these indices.
	 */
	GraphicalNode[] _c = new GraphicalNode[6];
	/**
	 * Holds the linking phrases in link order, so _lps.get(i) sits between the two concepts of
	 * links[i].
	 */
	Vector _lps = new Vector();

	@Before
	public void setUp() throws Exception {
		_core = new Core(null);
		_mod = new AutolayoutMod();
		CMapRenderMod render = new CMapRenderMod();
		Vector mods = new Vector();
		mods.add(render);
		mods.add(_mod);
		_core.startModules(mods);
		// Every node and connection below is pointed at this graphical map before its event is
		// posted.
		_gcm = new GraphicalConceptMap(new ConceptMap());
		for (int i = 0; i < 6; i++)
			_c[i] = add(new GraphicalConcept(new Concept("concept " + i)), new CMapAddConceptEvt(render), 300, 300);
		// 0 -> 1, 0 -> 2, 1 -> 3, 2 -> 4, 3 -> 5
		int[][] links = { { 0, 1 }, { 0, 2 }, { 1, 3 }, { 2, 4 }, { 3, 5 } };
		for (int i = 0; i < links.length; i++) {
			// Each link gets its own phrase, five in all. Phrase i is wired from concept
			// links[i][0] and to concept links[i][1].
			GraphicalNode lp = add(new GraphicalLinkingPhrase(new LinkingPhrase("lp" + i)), new CMapAddLinkingPhraseEvt(render), 300, 300);
			_lps.add(lp);
			connect(render, _c[links[i][0]], lp);
			connect(render, lp, _c[links[i][1]]);
		}
	}

	/**
	 * Points the node at the shared map, places it and computes its graphical data with a null
	 * context before posting the given add event. The caller picks the event type, so the same
	 * helper serves concepts and phrases. Because all nodes start at 300,300, any other position
	 * seen afterwards was set by a layout.
	 */
	GraphicalNode add(GraphicalNode gn, CMapEntityEvt evt, int x, int y) throws Exception {
		gn.setGraphicalConceptMapRef(_gcm);
		gn.setX(x);
		gn.setY(y);
		gn.computeGraphicalData(null);
		evt._ge = gn;
		_core.postModuleEvt(evt);
		return gn;
	}

	void connect(CMapRenderMod render, GraphicalNode a, GraphicalNode b) throws Exception {
		// Builds the model Connection from the two nodes' model refs and a graphical wrapper with
		// both ends set, then posts it through the render module's add-connection event.
		GraphicalConnection gc = new GraphicalConnection(new Connection(a.getNodeRef(), b.getNodeRef()));
		gc.setGraphicalConceptMapRef(_gcm);
		gc.setFirstGraphicalNodeRef(a);
		gc.setSecondGraphicalNodeRef(b);
		CMapAddConnectionEvt evt = new CMapAddConnectionEvt(render);
		evt._ge = gc;
		_core.postModuleEvt(evt);
	}

	void layout(AutolayoutParameters p) throws Exception {
		// The request carries the parameters p. The graphical map to lay out is set on the event
		// after construction.
		AutolayoutReqEvt evt = new AutolayoutReqEvt(_mod, null, p);
		evt._gcm = _gcm;
		_core.postModuleEvt(evt);
	}

	/**
	 * The flag picks the method: true for the layered (hierarchical) layout and false for the one
	 * the tests call force-directed. Lines are always straight.
	 */
	static AutolayoutParameters params(boolean hierarchical) {
		AutolayoutParameters p = new AutolayoutParameters();
		p._hierarchicalMethod = hierarchical;
		p._lineShape = AutolayoutParameters.STRAIGHT;
		return p;
	}

	/**
	 * Uses the label bounds with a null drawing context; every spacing, gap and overlap check
	 * compares these rectangles.
	 */
	static Rectangle box(GraphicalNode n) {
		return n.getLabelBounds(null);
	}

	/**
	 * Returns all eleven laid-out nodes: the five phrases first, then the six concepts.
	 */
	Vector all() {
		Vector v = new Vector(_lps);
		for (int i = 0; i < 6; i++)
			v.add(_c[i]);
		return v;
	}

	@Test
	public void hierarchicalLayersFollowTheLinksWithTheMinimumSpacing() throws Exception {
		// Asks for a spacing of 30 between boxes in the same layer and 40 between layers. By the
		// links, concept 0 comes first, then phrase 0, then concepts 1 and 2 in one layer, then 3,
		// then 5.
		AutolayoutParameters p = params(true);
		p._minSpacingX = 30;
		p._minSpacingY = 40;
		layout(p);
		// each proposition goes down: concept, linking phrase, concept
		assertTrue(_c[0].getY() < ((GraphicalNode) _lps.get(0)).getY());
		assertTrue(((GraphicalNode) _lps.get(0)).getY() < _c[1].getY());
		assertTrue(_c[1].getY() < _c[3].getY() && _c[3].getY() < _c[5].getY());
		assertEquals(_c[1].getY(), _c[2].getY());
		Vector v = all();
		for (int i = 0; i < v.size(); i++)
			for (int j = 0; j < v.size(); j++) {
				Rectangle a = box((GraphicalNode) v.get(i)), b = box((GraphicalNode) v.get(j));
				if (i == j)
					continue;
				// Two boxes with the same centre height count as one layer, and each such pair is
				// checked once with a left of b. The -1 allows a pixel of rounding, so a gap of 29
				// still passes for a spacing of 30.
				if (a.getCenterY() == b.getCenterY() && a.x < b.x)
					assertTrue("same layer gap", b.x - (a.x + a.width) >= 30 - 1);
				// For every box above another, the top of the lower box must be at least 39 below
				// the bottom of the upper one. This checks every pair of layers, not only
				// neighbouring ones.
				if (a.getCenterY() < b.getCenterY())
					assertTrue("layer gap", b.y - (a.y + a.height) >= 40 - 1);
			}
	}

	@Test
	public void aBigNodeIsLaidOutAndTakesTheNodesInsideAlong() throws Exception {
		// The inner concept sits 30 right of and 20 below concept 5's starting place at 300,300.
		// After the layout, concept 5 must have moved while the offsets of 30 and 20 are kept.
		GraphicalNode inner = add(new GraphicalConcept(new Concept("inner")), new CMapAddConceptEvt(_mod), 330, 320);
		// The nesting is made on the model nodes directly, with no event, before the layout runs.
		_c[5].getNodeRef().addNodeToBigNode(inner.getNodeRef());
		layout(params(true));
		assertNotEquals(300, _c[5].getX());
		assertEquals(30, inner.getX() - _c[5].getX());
		assertEquals(20, inner.getY() - _c[5].getY());
	}

	@Test
	public void horizontalLayoutPutsTheLayersFromLeftToRight() throws Exception {
		AutolayoutParameters p = params(true);
		// Turns the layers sideways, so the order checks of the first test move from y to x.
		p._horizHierarchy = true;
		layout(p);
		assertTrue(_c[0].getX() < ((GraphicalNode) _lps.get(0)).getX());
		assertTrue(_c[1].getX() < _c[3].getX() && _c[3].getX() < _c[5].getX());
		assertEquals(_c[1].getX(), _c[2].getX());
	}

	@Test
	public void oneNodePerLevelGivesEveryNodeItsOwnLayer() throws Exception {
		AutolayoutParameters p = params(true);
		// With phrase layering off and one node per level, each of the eleven nodes must get a y
		// of its own; every pair is checked once.
		p._lpLayering = false;
		p._maxNodesPerLevel = 1;
		layout(p);
		Vector v = all();
		for (int i = 0; i < v.size(); i++)
			for (int j = i + 1; j < v.size(); j++)
				assertTrue(((GraphicalNode) v.get(i)).getY() != ((GraphicalNode) v.get(j)).getY());
	}

	@Test
	public void forceDirectedLeavesNoBoxesOverlapping() throws Exception {
		// Uses the force-directed method with the default spacing; every pair of the eleven boxes
		// is checked once for overlap.
		layout(params(false));
		Vector v = all();
		for (int i = 0; i < v.size(); i++)
			for (int j = i + 1; j < v.size(); j++)
				assertFalse(box((GraphicalNode) v.get(i)).intersects(box((GraphicalNode) v.get(j))));
	}

	/** The gaps between the borders of the linked boxes, concept to phrase to concept. */
	Vector linkGaps() {
		// Uses the same link table as setUp. Each link gives two gaps, source concept to phrase
		// and phrase to target concept, so the result holds ten values in link order.
		int[][] links = { { 0, 1 }, { 0, 2 }, { 1, 3 }, { 2, 4 }, { 3, 5 } };
		Vector gaps = new Vector();
		for (int i = 0; i < links.length; i++) {
			Rectangle lp = box((GraphicalNode) _lps.get(i));
			gaps.add(Double.valueOf(gap(box(_c[links[i][0]]), lp)));
			gaps.add(Double.valueOf(gap(lp, box(_c[links[i][1]]))));
		}
		return gaps;
	}

	/**
	 * Measures the distance between two rectangles' borders. On each axis the overlap becomes a
	 * gap, clamped to 0 when the rectangles overlap on that axis. Example: a at x 0 width 10 and b
	 * at x 30 gives gx = 30 - 10 = 20; with vertical overlap gy is 0 and the result is 20.
	 * Overlapping boxes give 0.
	 */
	static double gap(Rectangle a, Rectangle b) {
		double gx = Math.max(0, Math.max(a.x, b.x) - Math.min(a.x + a.width, b.x + b.width));
		double gy = Math.max(0, Math.max(a.y, b.y) - Math.min(a.y + a.height, b.y + b.height));
		return Math.sqrt(gx * gx + gy * gy);
	}

	@Test
	public void forceDirectedPullsLinkedBoxesToTheAskedSpacing() throws Exception {
		// Both spacings are laid out on the same map, so the second run starts from the positions
		// the first run left.
		int[] spacings = { 25, 60 };
		for (int k = 0; k < spacings.length; k++) {
			AutolayoutParameters p = params(false);
			p._forceSpacingParam = spacings[k];
			layout(p);
			Vector gaps = linkGaps();
			double sum = 0;
			for (int i = 0; i < gaps.size(); i++) {
				double g = ((Double) gaps.get(i)).doubleValue();
				// No single gap may exceed twice the spacing: 50 for 25 and 120 for 60. The mean
				// of the ten gaps must lie between half and one and a half times the spacing,
				// which is 12.5 to 37.5 for 25.
				assertTrue("gap " + g + " for spacing " + spacings[k], g <= 2 * spacings[k]);
				sum += g;
			}
			double mean = sum / gaps.size();
			assertTrue("mean gap " + mean + " for spacing " + spacings[k], mean >= 0.5 * spacings[k] && mean <= 1.5 * spacings[k]);
		}
	}

	@Test
	public void theSnapshotPutsTheOldLayoutBack() throws Exception {
		// Concept 0 is moved before the snapshot is taken, so the snapshot holds x 700 for it and
		// the untouched y 300 for concept 5.
		_c[0].setX(700);
		RestoreInfoCMapLayout orig = new RestoreInfoCMapLayout(_gcm);
		layout(params(true));
		assertTrue(_c[0].getX() != 700);
		// Posting the snapshot as a layout change must put each node back where the snapshot found
		// it.
		_core.postModuleEvt(new CMapModifyLayoutEvt(_mod, _gcm, orig));
		assertEquals(700, _c[0].getX());
		assertEquals(300, _c[5].getY());
	}

	@Test
	public void routesBecomeControlPointsAndLineStyles() {
		// For bezier routes the count picks the style: 1 gives curve 1 and 3 gives spline.
		assertEquals(GraphicalConnection.STYLE_POLYLINE, RestoreInfoEdge.lineStyleFor(AutolayoutParameters.POLYLINE, 2));
		assertEquals(GraphicalConnection.STYLE_CURVE_1, RestoreInfoEdge.lineStyleFor(AutolayoutParameters.BEZIER, 1));
		assertEquals(GraphicalConnection.STYLE_SPLINE, RestoreInfoEdge.lineStyleFor(AutolayoutParameters.BEZIER, 3));
		// Takes concept 0's first outgoing connection and its graphical form in this map.
		GraphicalConnection gc = (GraphicalConnection) ((Connection) _c[0].getNodeRef().getOutgoingConnectionRefs().nextElement()).getGraphicalRepRef(_gcm.getId());
		RestoreInfoEdge rie = new RestoreInfoEdge(gc);
		Vector pts = new Vector();
		pts.add(new java.awt.Point(10, 20));
		rie.setRoute(pts, AutolayoutParameters.SPLINE);
		// The translation shifts the stored route point by 5,5, turning 10,20 into 15,25. The
		// style set from the spline route is read back as spline.
		rie.translateEdge(5, 5);
		assertEquals(new java.awt.Point(15, 25), rie.getPoints().nextElement());
		assertEquals(Integer.valueOf(GraphicalConnection.STYLE_SPLINE), rie.getStyle());
	}
}
