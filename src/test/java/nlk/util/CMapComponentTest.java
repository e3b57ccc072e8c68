/*
 * Drives a CMapComponent through a running Core in which CMapRenderMod has been started, so that
 * commands posted as module events act on the canvas. setUp builds a small map by hand: concept
 * Plants at (100,100), linking phrase have at (100,300), and a connection from the first to the
 * second. Each of these is wired into both the ConceptMap and the GraphicalConceptMap. A Recorder
 * collects the selection events that come back into _posted for the selection tests to inspect.
 * The other tests call canvas methods directly for zoom, hit-testing, control points, text
 * editing, printing and big nodes.
 */
package nlk.util;

import static org.junit.Assert.*;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.util.Vector;

import org.junit.Before;
import org.junit.Test;

import core.base.Core;
import core.base.Module;
import core.event.ModuleEvt;
import nlk.base.*;
import nlk.cmap.CMapRenderMod;
import nlk.event.cmap.*;

/** The canvas joined with the Core and CMapRenderMod: conversion, hit-testing, selection, edit mode. */
public class CMapComponentTest {
	Core _core;
	CMapComponent _cmc;
	GraphicalConcept _gc;
	GraphicalLinkingPhrase _glp;
	GraphicalConnection _gcon;
	/**
	 * Events the Recorder has received, in order of arrival; lastElement is the newest.
	 */
	Vector _posted = new Vector();

	/**
	 * The Core is handed this object and the method name "hndl" when it registers; each event it
	 * delivers is appended to the shared vector.
	 */
	public static class Recorder {
		Vector _v;
		public Recorder(Vector v) { _v = v; }
		public void hndl(ModuleEvt e) { _v.add(e); }
	}

	@Before
	public void setUp() throws Exception {
		_core = new Core(null);
		Vector mods = new Vector();
		mods.add(new CMapRenderMod());
		// The module is started before any event is registered or posted.
		_core.startModules(mods);
		// Sends CMapEntitySelectionEvt events to Recorder.hndl, which appends them to _posted.
		_core.registerForModuleEvt(null, new CMapEntitySelectionEvt(), new Recorder(_posted), "hndl", 99);
		ConceptMap cm = new ConceptMap();
		GraphicalConceptMap gcm = new GraphicalConceptMap(cm);
		Concept c = new Concept("Plants");
		cm.addConceptRef(c);
		_gc = new GraphicalConcept(c);
		_gc.setX(100);
		_gc.setY(100);
		_gc.setGraphicalConceptMapRef(gcm);
		// Each graphical form is tied to the graphical map through setGraphicalConceptMapRef and
		// registered on its model entity through addGraphicalRepRef, so each side can reach the
		// other.
		c.addGraphicalRepRef(gcm, _gc);
		LinkingPhrase lp = new LinkingPhrase("have");
		cm.addLinkingPhraseRef(lp);
		_glp = new GraphicalLinkingPhrase(lp);
		_glp.setX(100);
		_glp.setY(300);
		_glp.setGraphicalConceptMapRef(gcm);
		lp.addGraphicalRepRef(gcm, _glp);
		// The connection is recorded as outgoing on the concept, as incoming on the phrase and in
		// the map, so all three views agree.
		Connection con = new Connection(c, lp);
		c.addOutgoingConnectionRef(con);
		lp.addIncomingConnectionRef(con);
		cm.addConnectionRef(con);
		_gcon = new GraphicalConnection(con);
		// The graphical connection runs from the concept's node to the phrase's node, along x=100
		// from y=100 down to y=300.
		_gcon.setFirstGraphicalNodeRef(_gc);
		_gcon.setSecondGraphicalNodeRef(_glp);
		_gcon.setGraphicalConceptMapRef(gcm);
		con.addGraphicalRepRef(gcm, _gcon);
		// The canvas is created last, once the graphical map holds all three forms.
		_cmc = new CMapComponent(gcm);
	}

	@Test
	public void convertsCoordinatesAtAZoomFactor() {
		_cmc.setScaleFactor(2.0);
		// At scale 2 a component point maps to half its coordinates on the map, so (200,100)
		// becomes (100,50); the reverse doubles them, and a round trip returns the same point.
		assertEquals(new Point(100, 50), _cmc.ComponentToMap(new Point(200, 100)));
		assertEquals(new Point(200, 100), _cmc.MapToComponent(new Point(100, 50)));
		assertEquals(new Point(60, 80), _cmc.ComponentToMap(_cmc.MapToComponent(new Point(60, 80))));
		// A zero scale is refused: the factor stays 2.0, and the preferred size still covers twice
		// the canvas width.
		_cmc.setScaleFactor(0);
		assertEquals(2.0, _cmc.getScaleFactor(), 0);
		assertTrue(_cmc.getPreferredSize().width >= 2 * _cmc.getGraphicalConceptMapRef().getCanvasWidth());
	}

	@Test
	public void zoomedInItsWindowItTakesItsNewSizeAtOnce() {
		// The canvas is one layer of a LayerManagerComponent inside a 300x200 scroll pane, and the
		// viewport extent is recorded once layout has run.
		LayerManagerComponent lmc = new LayerManagerComponent();
		lmc.addLayer(_cmc);
		javax.swing.JScrollPane sp = new javax.swing.JScrollPane(lmc);
		sp.setSize(300, 200);
		sp.doLayout();
		sp.getViewport().doLayout();
		java.awt.Dimension extent = sp.getViewport().getExtentSize();
		// Zoomed to 3, the canvas takes its preferred size straight away with no new layout pass;
		// zoomed to 0.1, its size equals the viewport extent recorded before.
		_cmc.setScaleFactor(3.0);
		assertEquals(_cmc.getPreferredSize(), _cmc.getSize());
		_cmc.setScaleFactor(0.1);
		assertEquals(extent, _cmc.getSize());
	}

	@Test
	public void hitTestsEntitiesTopmostFirstThenTheMap() {
		GraphicalConceptMap gcm = _cmc.getGraphicalConceptMapRef();
		// At (100,100) the concept is on top. The next entity below it is the graphical map
		// itself, and below the map there is nothing.
		assertSame(_gc, _cmc.getEntityAt(new Point(100, 100)));
		assertSame(gcm, _cmc.getNextEntityAt(new Point(100, 100), _gc));
		assertNull(_cmc.getNextEntityAt(new Point(100, 100), gcm));
		// (100,200) is halfway along the connection between y=100 and y=300; (500,500) hits no
		// entity and so falls through to the map. Entities can also be found by their id.
		assertSame(_gcon, _cmc.getEntityAt(new Point(100, 200)));
		assertSame(gcm, _cmc.getEntityAt(new Point(500, 500)));
		assertSame(_gc, _cmc.getGraphicalEntity(_gc.getId()));
	}

	@Test
	public void controlPointsAreHitOnSelectedEntitiesOnly() {
		// Control point 4 of the concept counts only while the concept is selected; before
		// selection the same point gives -1.
		Point right = _gc.getConnectionPoint(_cmc.getDrawingContext(), 4);
		assertEquals(-1, _cmc.getCtrlPointAt(_gc, right));
		_cmc.selectGraphicalEntity(_gc);
		assertEquals(4, _cmc.getCtrlPointAt(_gc, right));
		_cmc.selectGraphicalEntity(_gcon);
		// For a selected connection, the point at its last control point is answered as index 1.
		java.awt.geom.Point2D end = (java.awt.geom.Point2D) _gcon.getAllCtrlPts(_cmc.getDrawingContext(), null).lastElement();
		assertEquals(1, _cmc.getCtrlPointAt(_gcon, new Point((int) end.getX(), (int) end.getY())));
	}

	@Test
	public void selectionCommandsChangeTheCanvasAndPostTheirEvents() {
		// A command event carries its target canvas in _cmapComp and its entity in _ge. Posting it
		// through the Core changes the selection and leaves a matching event in _posted.
		CMapSelectConceptEvt sel = new CMapSelectConceptEvt((Module) null);
		sel._cmapComp = _cmc;
		sel._ge = _gc;
		_core.postModuleEvt(sel);
		assertTrue(_cmc.isGraphicalEntitySelected(_gc));
		assertTrue(_posted.lastElement() instanceof CMapConceptSelectedEvt);
		// Deselecting all entities empties the selection and posts a
		// CMapVectorOfEntitiesDeselectedEvt.
		CMapDeselectAllEntitiesEvt none = new CMapDeselectAllEntitiesEvt((Module) null);
		none._cmapComp = _cmc;
		_core.postModuleEvt(none);
		assertFalse(_cmc.getSelectedGraphicalEntitys().hasMoreElements());
		assertTrue(_posted.lastElement() instanceof CMapVectorOfEntitiesDeselectedEvt);
	}

	@Test
	public void lassoSelectsWhatItEnclosesAndIsDrawnMeanwhile() {
		// A square from (50,50) to (150,150) that encloses the concept at (100,100) but not the
		// phrase at (100,300).
		int[][] pts = { { 50, 50 }, { 150, 50 }, { 150, 150 }, { 50, 150 } };
		CMapStartLassoSelectEvt start = new CMapStartLassoSelectEvt((Module) null);
		start._cmapComp = _cmc;
		start._x = pts[0][0];
		start._y = pts[0][1];
		_core.postModuleEvt(start);
		// Each update adds a vertex, so the start plus three updates gives a 4-point polygon while
		// the lasso is still open.
		for (int i = 1; i < pts.length; i++) {
			CMapUpdateLassoSelectEvt u = new CMapUpdateLassoSelectEvt((Module) null);
			u._cmapComp = _cmc;
			u._x = pts[i][0];
			u._y = pts[i][1];
			_core.postModuleEvt(u);
		}
		assertEquals(4, _cmc._areaSelection.npoints);
		CMapStopLassoSelectEvt stop = new CMapStopLassoSelectEvt((Module) null);
		stop._cmapComp = _cmc;
		stop._x = 50;
		stop._y = 150;
		// Stopping the lasso clears the polygon and selects what lay inside it.
		_core.postModuleEvt(stop);
		assertNull(_cmc._areaSelection);
		assertTrue(_cmc.isGraphicalEntitySelected(_gc));
		assertFalse(_cmc.isGraphicalEntitySelected(_glp));
	}

	@Test
	public void restrictedEditModeIgnoresUnlistedModules() {
		CMapSetMapEditModeEvt mode = new CMapSetMapEditModeEvt((Module) null);
		mode._cmapComp = _cmc;
		// Edit mode 3 with a module list naming only Presentation: a text-edit command posted with
		// a null module is ignored.
		mode._editMode = 3;
		mode._moduleList = new Vector();
		mode._moduleList.add("Presentation");
		_core.postModuleEvt(mode);
		assertEquals(3, _cmc.getEditMode());
		CMapStartTextEditNodeEvt edit = new CMapStartTextEditNodeEvt((Module) null);
		edit._cmapComp = _cmc;
		edit._ge = _gc;
		_core.postModuleEvt(edit);
		assertFalse(_cmc.isInTextEditMode());
		// Back in mode 0, the same event is accepted and text editing starts.
		mode._editMode = 0;
		_core.postModuleEvt(mode);
		_core.postModuleEvt(edit);
		assertTrue(_cmc.isInTextEditMode());
	}

	@Test
	public void stoppingTextEditingPostsTheNewText() throws Exception {
		CMapStartTextEditNodeEvt edit = new CMapStartTextEditNodeEvt((Module) null);
		edit._cmapComp = _cmc;
		edit._ge = _gc;
		_core.postModuleEvt(edit);
		// Text typed into the editor can be undone through the edit handler: undo restores Plants,
		// and redo puts Green back before the edit is stopped.
		_cmc._textEditor.getDocument().insertString(0, "Green ", null);
		_cmc.getTextEditHandler().undo();
		assertEquals("Plants", _cmc._textEditor.getText());
		_cmc.getTextEditHandler().redo();
		CMapStopTextEditNodeEvt stop = new CMapStopTextEditNodeEvt((Module) null);
		stop._cmapComp = _cmc;
		stop._ge = _gc;
		// Stopping the edit writes the editor's text into the node label.
		_core.postModuleEvt(stop);
		assertFalse(_cmc.isInTextEditMode());
		assertEquals("Green Plants", _gc.getNodeLabel());
	}

	@Test
	public void theMiniBarCountsAsItsNodeUntilTheNodeIsGone() {
		CMapSetRolloverFocusEvt over = new CMapSetRolloverFocusEvt();
		over._cmapComp = _cmc;
		over._ge = _gc;
		// Rollover focus on the concept shows its mini bar. A mouse move two pixels inside the bar
		// is reported as an event on the concept itself.
		_core.postModuleEvt(over);
		Rectangle bar = _cmc.miniBarBounds(_gc);
		MouseEvent move = new MouseEvent(_cmc, MouseEvent.MOUSE_MOVED, 0, 0, bar.x + 2, bar.y + 2, 0, false);
		assertSame(_gc, _cmc._listener.createMouseEvt(move)._ge);
		// Once the concept is removed from the model map, the same point yields no mini-bar
		// command.
		_cmc.getGraphicalConceptMapRef().getConceptMapRef().removeConceptRef((Concept) _gc.getEntityRef());
		assertNull(_cmc.getMiniBarCommandAt(new Point(bar.x + 2, bar.y + 2), new GraphicalEntity[1]));
	}

	@Test
	public void theKeyThatStartsEditingIsTypedOnce() {
		// Editing is started by a key press of P. The KEY_TYPED of P that follows, sent to every
		// key listener of the editor, is consumed, so the text holds one P rather than two.
		_cmc.startTextEditing(_gc, new KeyEvent(_cmc, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_P, 'P'));
		KeyEvent typed = new KeyEvent(_cmc._textEditor, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, 'P');
		KeyListener[] l = _cmc._textEditor.getKeyListeners();
		for (int i = 0; i < l.length; i++)
			l[i].keyTyped(typed);
		assertTrue(typed.isConsumed());
		assertEquals("P", _cmc._textEditor.getText());
	}

	@Test
	public void printBoundsHoldTheBorderLines() {
		GraphicalConceptMap gcm = _cmc.getGraphicalConceptMapRef();
		Rectangle node = _gc.getBounds(_cmc.getDrawingContext());
		java.awt.geom.Rectangle2D print = gcm.getPrintBounds2D(_cmc.getDrawingContext());
		// The print bounds reach past the node's bounds on the left, top and right, which leaves
		// room for the border lines.
		assertTrue(print.getMinX() < node.x && print.getMinY() < node.y);
		assertTrue(print.getMaxX() > node.x + node.width);
	}

	@Test
	public void insideAnExpandedBigNodeHitsItAndItsButtonShrinksIt() {
		// The phrase is made part of the concept's big node, which is then expanded. A point 10
		// pixels in from the left at half height still hits the concept, and a click just inside
		// its expand/shrink button collapses it.
		_gc.getNodeRef().addNodeToBigNode(_glp.getNodeRef());
		_gc.setExpandedStatus(true);
		Rectangle b = _gc.getBounds(_cmc.getDrawingContext());
		assertSame(_gc, _cmc.getEntityAt(new Point(b.x + 10, b.y + b.height / 2)));
		Rectangle btn = _gc.getBigNodeExpandShrinkBtnBounds(_cmc.getDrawingContext());
		_cmc.expandOrShrinkBigNodeAt(new Point(btn.x + 1, btn.y + 1));
		assertFalse(_gc.isExpanded());
	}
}
