/*
 * Starts CMapRenderMod and MapHistoryMod on a Core and records the changes made to one
 * CMapComponent. Changes are posted as render-module events, each with a fresh ObjectId as its
 * action id. The tests then read the component's MapHistory, and some replay a recorded action by
 * rebuilding its event with StorableEvents.toEvent.
 */
package nlk.mapHistory;

import static org.junit.Assert.*;

import core.base.Core;

import java.io.File;
import java.nio.file.Files;
import java.util.Vector;

import nlk.autolayout.RestoreInfoCMapLayout;
import nlk.base.*;
import nlk.cmap.CMapRenderMod;
import nlk.event.cmap.*;
import nlk.util.CMapComponent;
import nlk.util.CMapSettings;
import nlk.util.storableEvents.*;

import org.junit.Before;
import org.junit.Test;

/**
 * MapHistoryMod records the changes CMapRenderMod makes as numbered actions, and a recorded
 * action posted again makes the same change.
 */
public class MapHistoryTest {
	Core _core;
	CMapRenderMod _render;
	MapHistoryMod _mod;
	CMapComponent _cmc;

	@Before
	public void setUp() throws Exception {
		// Each test gets a new temporary working directory, so no settings carry over between
		// tests.
		File wd = Files.createTempDirectory("maphistory").toFile();
		_core = new Core(new CMapSettings(wd));
		_render = new CMapRenderMod();
		_mod = new MapHistoryMod();
		Vector mods = new Vector();
		mods.add(_render);
		mods.add(_mod);
		_core.startModules(mods);
		_cmc = new CMapComponent(new GraphicalConceptMap(new ConceptMap()));
		// Recording starts before any change, so action 0 is the copy of the still empty map.
		_mod.startRecording(_cmc);
	}

	GraphicalConcept concept(String label) throws Exception {
		GraphicalConcept gc = new GraphicalConcept(new Concept(label));
		gc.setX(100);
		gc.setY(100);
		CMapAddConceptEvt evt = new CMapAddConceptEvt(_render);
		evt._ge = gc;
		evt._cmapComp = _cmc;
		// A fresh action id gets the change recorded, while CMapEvt.ignoreActionId gets it left
		// out, as the last test shows.
		evt._actionId = new ObjectId();
		_core.postModuleEvt(evt);
		return gc;
	}

	void setText(GraphicalConcept gc, String text) throws Exception {
		CMapModifyConceptTextEvt evt = new CMapModifyConceptTextEvt(_render);
		evt._ge = gc;
		evt._text = text;
		evt._cmapComp = _cmc;
		evt._actionId = new ObjectId();
		_core.postModuleEvt(evt);
	}

	@Test
	public void changesAreRecordedAsNumberedActions() throws Exception {
		GraphicalConcept gc = concept("sun");
		setText(gc, "star");
		MapHistory h = _mod.getHistory(_cmc);
		// Index 0 is the start copy, 1 the added concept and 2 the text change, and each action's
		// number equals its index.
		assertEquals("800", h.getAction(0).getActionId());
		assertEquals("001", h.getAction(1).getActionId());
		assertEquals("101", h.getAction(2).getActionId());
		assertEquals(2, h.getAction(2).getActionNumber());
		assertEquals("star", ((EntityModifiedAction) h.getAction(2)).getText());
		// the undo of the text change puts the old text back
		assertEquals("sun", ((EntityModifiedAction) h.getAction(2).getUndoActions().get(0)).getText());
		// the start copy does not have the concept added later
		assertEquals(0, ((ReplaceCMapAction) h.getAction(0)).getConceptMap().getNumConcepts());
	}

	@Test
	public void aRecordedActionReplayedMakesTheSameChangeAndIsNotRecordedAgain() throws Exception {
		GraphicalConcept gc = concept("sun");
		setText(gc, "star");
		setText(gc, "moon");
		MapHistory h = _mod.getHistory(_cmc);
		int n = h.size();
		// The event is rebuilt from action 2, which set the text to "star", and bound to the same
		// component and the module's handler. Posting it turns "moon" back into "star", and the
		// history keeps its size n.
		CMapEvt replay = StorableEvents.toEvent(h.getAction(2), _cmc, _mod._handler);
		_core.postModuleEvt(replay);
		assertEquals("star", gc.getNodeLabel());
		assertEquals(n, h.size());
	}

	@Test
	public void aRecordedLayoutChangeReplaysWithTheSameCanvasSize() throws Exception {
		concept("sun");
		GraphicalConceptMap gcm = _cmc.getGraphicalConceptMapRef();
		CMapModifyLayoutEvt evt = new CMapModifyLayoutEvt(_render, _cmc,
				new RestoreInfoCMapLayout(gcm, new Vector(), new Vector(), 300, 800), new RestoreInfoCMapLayout(gcm));
		evt._actionId = new ObjectId();
		_core.postModuleEvt(evt);
		MapHistory h = _mod.getHistory(_cmc);
		CMapModifyLayoutEvt replay = (CMapModifyLayoutEvt) StorableEvents.toEvent(h.getAction(h.size() - 1), _cmc, _mod._handler);
		assertEquals(300, replay._newLayout.getCanvasHeight());
		assertEquals(800, replay._newLayout.getCanvasWidth());
	}

	@Test
	public void intermediateStepsAreNotRecorded() throws Exception {
		GraphicalConcept gc = concept("sun");
		CMapModifyEntityLocationEvt evt = new CMapModifyEntityLocationEvt(_render);
		evt._ge = gc;
		evt._x = 200;
		evt._y = 50;
		evt._cmapComp = _cmc;
		// With ignoreActionId the move is treated as an intermediate step, so the history keeps
		// just its two entries, the start copy and the added concept.
		evt._actionId = CMapEvt.ignoreActionId;
		_core.postModuleEvt(evt);
		assertEquals(2, _mod.getHistory(_cmc).size());
	}
}
