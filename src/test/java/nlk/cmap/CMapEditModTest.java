/*
 * Starts BasicMod, CMapRenderMod and CMapEditMod in one Core and drives the editor by calling its
 * mouse handler and undo/redo method directly. When a display exists, setUp opens a map window
 * holding the canvas and waits for the canvas to take focus; headless runs leave _wnd null. Mouse
 * gestures are checked through _EditMode, which steps through numbered states during a gesture and
 * returns to 0 on release.
 */
package nlk.cmap;

import static org.junit.Assert.*;

import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.Vector;

import org.junit.Assume;
import org.junit.Before;
import org.junit.Test;

import core.base.Core;
import nlk.base.ConceptMap;
import nlk.base.Connection;
import nlk.base.DrawingContext;
import nlk.base.GraphicalConcept;
import nlk.base.GraphicalConceptMap;
import nlk.base.GraphicalConnection;
import nlk.base.ObjectId;
import nlk.event.cmap.CMapMouseDraggedEvt;
import nlk.event.cmap.CMapMouseEvt;
import nlk.event.cmap.CMapMousePressedEvt;
import nlk.event.cmap.CMapMousePressedMiniBarEvt;
import nlk.event.cmap.CMapMouseReleasedEvt;
import nlk.event.cmap.CMapSelectConceptEvt;
import nlk.util.CMapComponent;
import nlk.util.LayerManagerComponent;

/**
 * Editing through CMapEditMod (with BasicMod's menus and CMapRenderMod applying its commands) on a map canvas.
 * The canvas works headless; the menu votes need a map window, so that test is skipped when headless.
 */
public class CMapEditModTest {
	Core _core;
	CMapEditMod _edit;
	CMapWnd _wnd;
	CMapComponent _cmc;
	GraphicalConceptMap _gcm;

	@Before
	public void setUp() throws Exception {
		_core = new Core(null);
		// The window type must be registered under this name before createWnd below can make it.
		_core.registerWndType("CMapWnd", CMapWnd.class);
		_edit = new CMapEditMod();
		Vector mods = new Vector();
		mods.add(new nlk.basic.BasicMod());
		mods.add(new CMapRenderMod());
		mods.add(_edit);
		_core.startModules(mods);
		_gcm = new GraphicalConceptMap(new ConceptMap());
		_cmc = new CMapComponent(_gcm);
		// Headless runs make no window: tests that need one skip themselves through Assume, and
		// tearDown finds _wnd null.
		if (GraphicsEnvironment.isHeadless())
			return;
		_wnd = (CMapWnd) _core.createWnd("CMapWnd", false);
		LayerManagerComponent lmc = new LayerManagerComponent();
		lmc.addLayer(_cmc);
		_wnd.setLayerManger(lmc);
		_wnd.setVisible(true);
		// Focus is requested on the Swing thread and then polled, up to 50 times 50 ms; after that
		// the tests go on without it.
		javax.swing.SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				_cmc.requestFocusInWindow();
			}
		});
		for (int i = 0; i < 50 && !_cmc.stillHaveFocus(); i++)
			Thread.sleep(50);
	}

	@org.junit.After
	public void tearDown() {
		if (_wnd != null)
			_wnd.destroy();
	}

	GraphicalConcept concept(String label, int x, int y) {
		// Makes concepts through the editor itself with a fresh action id, so they enter the map
		// as an editing action would; the undo test relies on the entries this leaves.
		return _edit.createGraphicalConcept(_cmc, label, new Point(x, y), new ObjectId());
	}

	/** The mouse event at a map point, as the canvas would post it: on the Swing thread, where it paints. */
	void mouse(CMapMouseEvt evt, int id, int x, int y, Object ge) throws Exception {
		// Converts map coordinates to canvas coordinates, since the MouseEvent carries component
		// points while tests speak in map points.
		Point p = _cmc.MapToComponent(new Point(x, y));
		evt._cmapComp = _cmc;
		evt._ge = (nlk.base.GraphicalEntity) ge;
		// Button 1 is held on press and drag but not on release, matching the modifiers a real
		// release carries.
		evt._mevt = new MouseEvent(_cmc, id, System.currentTimeMillis(), id == MouseEvent.MOUSE_RELEASED ? 0 : InputEvent.BUTTON1_DOWN_MASK,
			p.x, p.y, 1, false, MouseEvent.BUTTON1);
		// invokeAndWait returns only after the handler has finished on the Swing thread, so the
		// next assertion sees its result.
		javax.swing.SwingUtilities.invokeAndWait(() -> _edit.hndlCMapMouseEvent(evt));
	}

	ConceptMap map() {
		return _gcm.getConceptMapRef();
	}

	@Test
	public void pressDragReleaseMovesAConcept() throws Exception {
		GraphicalConcept gc = concept("A", 100, 100);
		// A press on the concept gives state 2. The first small drag of 5,2 gives state 4 and
		// selects the concept; a larger drag gives state 5. Release returns to 0 with the concept
		// at the last drag point, 160,130.
		mouse(new CMapMousePressedEvt(), MouseEvent.MOUSE_PRESSED, 100, 100, gc);
		assertEquals(2, _edit._EditMode);
		mouse(new CMapMouseDraggedEvt(), MouseEvent.MOUSE_DRAGGED, 105, 102, gc);
		assertEquals(4, _edit._EditMode);
		assertTrue("a drag selects the pressed concept", _cmc.isGraphicalEntitySelected(gc));
		mouse(new CMapMouseDraggedEvt(), MouseEvent.MOUSE_DRAGGED, 120, 110, gc);
		assertEquals(5, _edit._EditMode);
		mouse(new CMapMouseDraggedEvt(), MouseEvent.MOUSE_DRAGGED, 160, 130, gc);
		mouse(new CMapMouseReleasedEvt(), MouseEvent.MOUSE_RELEASED, 160, 130, gc);
		assertEquals(0, _edit._EditMode);
		assertEquals(160, gc.getX());
		assertEquals(130, gc.getY());
	}

	@Test
	public void dragFromTheMiniBarMakesALinkedConcept() throws Exception {
		GraphicalConcept gc = concept("A", 100, 100);
		CMapMousePressedMiniBarEvt press = new CMapMousePressedMiniBarEvt();
		// A press on the mini bar's new-connection command gives state 6, and dragging over empty
		// map (the map itself as entity) gives 7. Releasing on empty map must add a second concept
		// and one linking phrase.
		press._command = CMapComponent.MINIBAR_NEW_CONNECTION;
		mouse(press, MouseEvent.MOUSE_PRESSED, 100, 90, gc);
		assertEquals(6, _edit._EditMode);
		mouse(new CMapMouseDraggedEvt(), MouseEvent.MOUSE_DRAGGED, 100, 150, _gcm);
		assertEquals(7, _edit._EditMode);
		mouse(new CMapMouseReleasedEvt(), MouseEvent.MOUSE_RELEASED, 100, 300, _gcm);
		assertEquals(0, _edit._EditMode);
		assertEquals(2, map().getNumConcepts());
		assertEquals(1, map().getNumLinkingPhrases());
	}

	/** Drags a new link from the mini bar of from and drops it at map point p in to; the connection that reaches to. */
	GraphicalConnection link(GraphicalConcept from, GraphicalConcept to, Point p) throws Exception {
		CMapMousePressedMiniBarEvt press = new CMapMousePressedMiniBarEvt();
		press._command = CMapComponent.MINIBAR_NEW_CONNECTION;
		// The press is 10 above the source node's point, where the test presses for the mini bar;
		// the drag and the release are on the target entity.
		mouse(press, MouseEvent.MOUSE_PRESSED, from.getX(), from.getY() - 10, from);
		mouse(new CMapMouseDraggedEvt(), MouseEvent.MOUSE_DRAGGED, p.x, p.y, to);
		mouse(new CMapMouseReleasedEvt(), MouseEvent.MOUSE_RELEASED, p.x, p.y, to);
		// Takes the target's first incoming connection as the new one, so the target must have no
		// other incoming connection.
		Connection con = (Connection) to.getNodeRef().getIncomingConnectionRefs().nextElement();
		return (GraphicalConnection) con.getGraphicalRepRef(_gcm.getId());
	}

	@Test
	public void aLinkDroppedInAConceptMeetsItsBorderAndOneDroppedOnAConnectionPointStaysThere() throws Exception {
		GraphicalConcept plants = concept("Plants", 100, 100), water = concept("Water", 100, 400), sun = concept("Sun", 300, 250);
		DrawingContext dc = _cmc.getDrawingContext();
		// Dropped at Plants' own point, inside the concept, the end gets connection point position
		// 0. Its last control point must lie in a 1-pixel band around the label border: inside the
		// box grown by 1 and outside the box shrunk by 1.
		GraphicalConnection toPlants = link(sun, plants, new Point(100, 100));
		assertEquals(0, toPlants.getSecondNodeConnectionPointPos());
		Point end = (Point) toPlants.getAllCtrlPts(dc, null).lastElement();
		Rectangle border = plants.getLabelBounds(dc), inside = new Rectangle(border);
		border.grow(1, 1);
		inside.grow(-1, -1);
		assertTrue("the end meets the border, not the inside", border.contains(end) && !inside.contains(end));
		// Dropping exactly on Water's connection point 8 must keep position 8 on the connection.
		Point left = water.getConnectionPoint(dc, 8);
		assertEquals(8, link(sun, water, left).getSecondNodeConnectionPointPos());
	}

	@Test
	public void theStylesOfAConnectionAndAConceptChangeOnlyInWhatTheUserChanged() throws Exception {
		Assume.assumeFalse("the styles dialog needs a display", GraphicsEnvironment.isHeadless());
		GraphicalConcept sun = concept("Sun", 300, 250), plants = concept("Plants", 100, 100);
		Vector ges = new Vector();
		ges.add(link(sun, plants, new Point(100, 100)));
		ges.add(sun);
		// Only the line colour is changed on a dialog holding a connection and a concept. The
		// collected keys must be that one key for each kind, in the order the entities were given.
		CMapEditStylesDLG dlg = new CMapEditStylesDLG(_wnd, "Editing Styles", false);
		dlg.setGraphicalEntities(ges);
		dlg._lineColor.setColor(java.awt.Color.red);
		dlg.collectChanges();
		dlg.dispose();
		assertEquals("[nlk.base.graphicalconnection.line.color, nlk.base.graphicalconcept.line.color]", java.util.Arrays.toString(dlg._keys));
	}

	@Test
	public void undoAndRedoWalkTheirStacks() throws Exception {
		concept("A", 100, 100);
		// The editor keeps its undo and redo stacks as transient values of the graphical map under
		// these names.
		Vector undo = (Vector) _gcm.getTrans("UNDO_ENTRIES");
		assertNotNull(undo);
		int undos = undo.size();
		assertTrue(undos > 0);
		// Undoing the single concept empties the map and fills the redo stack. Redoing it brings
		// the concept back and leaves the redo stack empty.
		_edit.handleUndoRedoLastAction(_wnd, _cmc, undo, "Edit/Undo", "UNDO_ACTION");
		assertEquals(0, map().getNumConcepts());
		Vector redo = (Vector) _gcm.getTrans("REDO_ENTRIES");
		assertTrue("the undone action can be redone", redo != null && !redo.isEmpty());
		_edit.handleUndoRedoLastAction(_wnd, _cmc, redo, "Edit/Redo", "REDO_ACTION");
		assertEquals(1, map().getNumConcepts());
		assertTrue(((Vector) _gcm.getTrans("REDO_ENTRIES")).isEmpty());
	}

	@Test
	public void oneUndoTakesAwayANewLinkAndOneRedoPutsItBack() throws Exception {
		// A link made in one drag (one phrase and two connections) must be taken away by one undo
		// and put back by one redo.
		link(concept("Plants", 100, 100), concept("Water", 100, 400), new Point(100, 400));
		Vector undo = (Vector) _gcm.getTrans("UNDO_ENTRIES");
		_edit.handleUndoRedoLastAction(_wnd, _cmc, undo, "Edit/Undo", "UNDO_ACTION");
		assertEquals(2, map().getNumConcepts());
		assertEquals(0, map().getNumLinkingPhrases());
		assertEquals(0, map().getNumConnections());
		_edit.handleUndoRedoLastAction(_wnd, _cmc, (Vector) _gcm.getTrans("REDO_ENTRIES"), "Edit/Redo", "REDO_ACTION");
		assertEquals(1, map().getNumLinkingPhrases());
		assertEquals(2, map().getNumConnections());
	}

	@Test
	public void selectingAConceptEnablesCutCopyDelete() throws Exception {
		Assume.assumeFalse("the menu votes need a map window", GraphicsEnvironment.isHeadless());
		GraphicalConcept gc = concept("A", 100, 100);
		// With an empty selection the editor votes Cut off. After a select event it votes Cut,
		// Copy, Delete and Resources on, while ReverseConnections stays off.
		_edit.fixEditMenuItems(_wnd, new Vector().elements(), _gcm);
		assertFalse(_wnd.getMenuItemEnableVote(_edit, "Edit/Cut"));
		CMapSelectConceptEvt sel = new CMapSelectConceptEvt(_edit);
		sel._ge = gc;
		sel._cmapComp = _cmc;
		_core.postModuleEvt(sel);
		assertTrue(_wnd.getMenuItemEnableVote(_edit, "Edit/Cut"));
		assertTrue(_wnd.getMenuItemEnableVote(_edit, "Edit/Copy"));
		assertTrue(_wnd.getMenuItemEnableVote(_edit, "Edit/Delete"));
		assertTrue(_wnd.getMenuItemEnableVote(_edit, "Edit/Resources"));
		assertFalse(_wnd.getMenuItemEnableVote(_edit, "Edit/ReverseConnections"));
	}
}
