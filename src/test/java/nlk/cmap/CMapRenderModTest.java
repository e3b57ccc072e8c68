/*
 * Each helper builds a graphical entity, points it at _gcm and posts the matching command event to
 * the Core. The render module applies the command and posts a CMapChangedEvt subtype, which
 * Listener stores in _heard. heard() fetches the latest stored event of a class, and undo()
 * replays the undo events carried on such a notification back through the Core. _cmc stays null
 * without a display, and tests of the selection then skip themselves.
 */
package nlk.cmap;

import static org.junit.Assert.*;

import core.base.Core;
import core.event.ModuleEvt;
import core.util.EventSynchronizer;

import java.awt.HeadlessException;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Enumeration;
import java.util.Vector;

import nlk.autolayout.RestoreInfoCMapLayout;
import nlk.autolayout.RestoreInfoNode;
import nlk.base.*;
import nlk.event.cmap.*;
import nlk.util.CMapComponent;

import org.junit.Assume;
import org.junit.Before;
import org.junit.Test;

/**
 * Posts map commands through a Core running CMapRenderMod, as the editor does, and checks the
 * model and the notifications that come back.
 */
public class CMapRenderModTest {
	Core _core;
	CMapRenderMod _mod;
	ConceptMap _cm;
	GraphicalConceptMap _gcm;
	CMapComponent _cmc;
	/**
	 * Every notification in arrival order; heard() reads it from the newest end.
	 */
	Vector _heard = new Vector();

	/** Records every map notification. */
	public class Listener {
		public void hear(CMapChangedEvt evt) {
			_heard.add(evt);
		}
	}

	@Before
	public void setUp() throws Exception {
		_core = new Core(null);
		_mod = new CMapRenderMod();
		Vector mods = new Vector();
		mods.add(_mod);
		_core.startModules(mods);
		// The tests look up specific subtypes, such as concept added or proposition deleted, from
		// this single registration for CMapChangedEvt.
		_core.registerForModuleEvt(_mod, new CMapChangedEvt(), new Listener(), "hear", 20);
		_cm = new ConceptMap();
		_gcm = new GraphicalConceptMap(_cm);
		try {
			_cmc = new CMapComponent(_gcm);
		} catch (HeadlessException xcp) {
			_cmc = null;	// the canvas needs a display: commands then name their map through the entities
		}
	}

	/** Skips a test of the selection when no canvas can be made. */
	void needCanvas() {
		Assume.assumeNotNull(_cmc);
	}

	/**
	 * Each concept gets its own style sheet, so style changes in one test touch only that concept.
	 * It also gets a fresh action id, which the add notification is expected to carry back.
	 */
	GraphicalConcept concept(String label, int x, int y) throws Exception {
		GraphicalConcept gc = new GraphicalConcept(new Concept(label));
		gc.setStyleSheet(new StyleSheet());
		gc.setX(x);
		gc.setY(y);
		gc.setGraphicalConceptMapRef(_gcm);
		CMapAddConceptEvt evt = new CMapAddConceptEvt(_mod);
		evt._ge = gc;
		evt._cmapComp = _cmc;
		evt._actionId = new ObjectId();
		_core.postModuleEvt(evt);
		return gc;
	}

	/**
	 * Unlike concepts, phrases are posted without a position, style sheet or action id.
	 */
	GraphicalLinkingPhrase phrase(String label) throws Exception {
		GraphicalLinkingPhrase glp = new GraphicalLinkingPhrase(new LinkingPhrase(label));
		glp.setGraphicalConceptMapRef(_gcm);
		CMapAddLinkingPhraseEvt evt = new CMapAddLinkingPhraseEvt(_mod);
		evt._ge = glp;
		evt._cmapComp = _cmc;
		_core.postModuleEvt(evt);
		return glp;
	}

	/**
	 * Builds the connection even when a node was never added to the map; the refusal test relies
	 * on this and reads the failure from the reply.
	 */
	GraphicalConnection connect(GraphicalNode a, GraphicalNode b) throws Exception {
		GraphicalConnection gc = new GraphicalConnection(new Connection(a.getNodeRef(), b.getNodeRef()));
		gc.setFirstGraphicalNodeRef(a);
		gc.setSecondGraphicalNodeRef(b);
		gc.setGraphicalConceptMapRef(_gcm);
		CMapAddConnectionEvt evt = new CMapAddConnectionEvt(_mod);
		evt._ge = gc;
		evt._cmapComp = _cmc;
		_core.postModuleEvt(evt);
		return gc;
	}

	/**
	 * Searches from the newest end, so when a class was heard several times the latest event is
	 * returned; returns null if none was heard.
	 */
	CMapEvt heard(Class c) {
		for (int i = _heard.size() - 1; i >= 0; i--)
			if (c.isInstance(_heard.get(i)))
				return (CMapEvt) _heard.get(i);
		return null;
	}

	/** Replays the undo events of the notification, last first, as the editor's undo does. */
	void undo(CMapDSChangedEvt rep) throws Exception {
		// Replays the undo events last first. Each goes through an EventSynchronizer that posts it
		// and waits up to 2000 ms for any CMapChangedEvt reply; with exact matching off, subtypes
		// count. The test fails if no reply arrives.
		for (int i = rep._undoEvents.size() - 1; i >= 0; i--) {
			EventSynchronizer es = new EventSynchronizer(_core, _mod);
			es.addEventToPost((ModuleEvt) rep._undoEvents.get(i));
			es.addExpectedReplyEvent(new CMapChangedEvt());
			es.setExactReplyMatch(false);
			es.setTimeout(2000);
			es.go(0L, 17);
			assertNotNull(es.getReplyEvent());
		}
	}

	@Test
	public void addingConceptsPhraseAndConnectionsBuildsAProposition() throws Exception {
		GraphicalConcept a = concept("sun", 100, 100);
		// The add notification must carry the same graphical concept, the action id and, as its
		// first undo event, a delete of that concept.
		CMapConceptAddedEvt added = (CMapConceptAddedEvt) heard(CMapConceptAddedEvt.class);
		assertSame(a, added._ge);
		assertNotNull(added._actionId);
		assertTrue(added._undoEvents.get(0) instanceof CMapDeleteEntityEvt);
		GraphicalConcept b = concept("light", 300, 100);
		GraphicalLinkingPhrase lp = phrase("gives");
		assertNotNull(heard(CMapLinkingPhraseAddedEvt.class));
		connect(a, lp);
		// With only the first half of the link no proposition exists yet; the second connection
		// completes "sun gives light".
		assertNull(heard(CMapPropositionAddedEvt.class));
		connect(lp, b);
		assertNotNull(heard(CMapConnectionAddedEvt.class));
		CMapPropositionAddedEvt p = (CMapPropositionAddedEvt) heard(CMapPropositionAddedEvt.class);
		assertEquals("sun gives light", p._prop.toString());
		assertEquals(2, _cm.getNumConcepts());
		assertEquals(2, _cm.getNumConnections());
		// The model concept's graphical rep for this map's id must be the very object that was
		// posted.
		assertSame(a, a.getNodeRef().getGraphicalRepRef(_gcm.getId()));
	}

	@Test
	public void aConnectionToANodeOutsideTheMapIsRefused() throws Exception {
		GraphicalConcept a = concept("a", 10, 10);
		GraphicalLinkingPhrase stray = new GraphicalLinkingPhrase(new LinkingPhrase("x"));
		connect(a, stray);
		CMapConnectionAddedEvt rep = (CMapConnectionAddedEvt) heard(CMapConnectionAddedEvt.class);
		// The phrase was never added to the map, so the connection fails. The reply carries an
		// exception in _xcp, and neither the map nor the concept gains the connection.
		assertNotNull(rep._xcp);
		assertEquals(0, _cm.getNumConnections());
		assertFalse(a.getNodeRef().hasOutgoingConnections());
	}

	@Test
	public void textMoveAndStylesChangeTheModelAndUndo() throws Exception {
		GraphicalConcept a = concept("old", 50, 60);
		CMapModifyConceptTextEvt t = new CMapModifyConceptTextEvt(_mod);
		t._ge = a;
		t._cmapComp = _cmc;
		t._text = "new";
		_core.postModuleEvt(t);
		assertEquals("new", a.getNodeLabel());
		CMapConceptTextModifiedEvt tm = (CMapConceptTextModifiedEvt) heard(CMapConceptTextModifiedEvt.class);
		// The text notification's first undo event must hold the old text.
		assertEquals("old", ((CMapModifyEntityTextEvt) tm._undoEvents.get(0))._text);

		CMapModifyEntityLocationEvt m = new CMapModifyEntityLocationEvt(_mod);
		m._ge = a;
		m._cmapComp = _cmc;
		m._x = 200;
		m._y = 220;
		_core.postModuleEvt(m);
		assertEquals(200, a.getX());
		assertEquals(220, a.getY());

		// The red background is set directly, so undoing the added styles must restore it. The
		// shape key did not exist before the add, so undo must remove it rather than keep it.
		a.getStyleSheet().put("nlk.base.graphicalconcept.background.color", "red");
		CMapAddStylesEvt s = new CMapAddStylesEvt(_mod);
		s._ge = a;
		s._cmapComp = _cmc;
		s._styles = new StyleSheet();
		s._styles.put("nlk.base.graphicalconcept.background.color", "blue");
		s._styles.put("nlk.base.graphicalconcept.border.shape", Integer.valueOf(3));
		_core.postModuleEvt(s);
		assertEquals("blue", a.getStyleSheet().get("nlk.base.graphicalconcept.background.color"));
		CMapEntityStylesAddedEvt sa = (CMapEntityStylesAddedEvt) heard(CMapEntityStylesAddedEvt.class);
		undo(sa);
		assertEquals("red", a.getStyleSheet().get("nlk.base.graphicalconcept.background.color"));
		assertNull(a.getStyleSheet().getLocal("nlk.base.graphicalconcept.border.shape"));

		// Undos run in reverse order of the changes: styles first, then the location back to 50,
		// then the text back to "old".
		undo((CMapDSChangedEvt) heard(CMapEntityLocationModifiedEvt.class));
		assertEquals(50, a.getX());
		undo(tm);
		assertEquals("old", a.getNodeLabel());
	}

	@Test
	public void movingTheSelectionMovesEverySelectedNode() throws Exception {
		needCanvas();
		GraphicalConcept a = concept("a", 10, 10);
		GraphicalConcept b = concept("b", 100, 10);
		CMapSelectVectorOfEntitiesEvt sel = new CMapSelectVectorOfEntitiesEvt(_mod);
		sel._cmapComp = _cmc;
		sel._vEntities = new Vector();
		sel._vEntities.add(a);
		sel._vEntities.add(b);
		_core.postModuleEvt(sel);
		assertTrue(_cmc.isGraphicalEntitySelected(a) && _cmc.isGraphicalEntitySelected(b));
		assertNotNull(heard(CMapConceptSelectedEvt.class));
		CMapModifySelectedRelativeLocationEvt mv = new CMapModifySelectedRelativeLocationEvt(_mod);
		mv._cmapComp = _cmc;
		mv._ge = a;
		mv._x = 5;
		mv._y = 7;
		// The relative move shifts every selected node by 5,7: a goes from 10,10 to 15,17 and b
		// from 100,10 to 105,17. Its undo moves both back.
		_core.postModuleEvt(mv);
		assertEquals(15, a.getX());
		assertEquals(105, b.getX());
		assertEquals(17, b.getY());
		undo((CMapDSChangedEvt) heard(CMapVectorOfEntitiesLocationModifiedEvt.class));
		assertEquals(10, a.getX());
		assertEquals(100, b.getX());
	}

	@Test
	public void deletingANodeTakesItsConnectionsAndUndoPutsThemBack() throws Exception {
		GraphicalConcept a = concept("a", 10, 10);
		GraphicalConcept b = concept("b", 200, 10);
		GraphicalLinkingPhrase lp = phrase("to");
		connect(a, lp);
		connect(lp, b);
		CMapDeleteEntityEvt d = new CMapDeleteEntityEvt(_mod);
		d._ge = b;
		d._cmapComp = _cmc;
		// Deleting b takes the phrase-to-b connection with it, leaving one concept and one
		// connection and ending the proposition. Undoing the concept deletion restores both and
		// the proposition.
		_core.postModuleEvt(d);
		assertEquals(1, _cm.getNumConcepts());
		assertEquals(1, _cm.getNumConnections());
		assertFalse(lp.getNodeRef().hasOutgoingConnections());
		assertNotNull(heard(CMapPropositionDeletedEvt.class));
		CMapConceptDeletedEvt rep = (CMapConceptDeletedEvt) heard(CMapConceptDeletedEvt.class);
		undo(rep);
		assertEquals(2, _cm.getNumConcepts());
		assertEquals(2, _cm.getNumConnections());
		assertTrue(_cm.getPropositionRefs().hasMoreElements());
	}

	@Test
	public void selectDeselectAndDeleteSelected() throws Exception {
		needCanvas();
		GraphicalConcept a = concept("a", 10, 10);
		GraphicalConcept b = concept("b", 50, 10);
		CMapSelectAllConceptsEvt all = new CMapSelectAllConceptsEvt(_mod);
		all._cmapComp = _cmc;
		_core.postModuleEvt(all);
		assertTrue(_cmc.isGraphicalEntitySelected(b));
		CMapDeselectEntityEvt de = new CMapDeselectEntityEvt(_mod);
		de._cmapComp = _cmc;
		de._ge = b;
		// After select all, deselecting b leaves only a selected, so delete selected removes a and
		// keeps b.
		_core.postModuleEvt(de);
		assertFalse(_cmc.isGraphicalEntitySelected(b));
		assertSame(b, ((CMapEntityDeselectedEvt) heard(CMapEntityDeselectedEvt.class))._ge);
		CMapDeleteSelectedEntitiesEvt del = new CMapDeleteSelectedEntitiesEvt(_mod);
		del._cmapComp = _cmc;
		_core.postModuleEvt(del);
		assertEquals(1, _cm.getNumConcepts());
		assertSame(b.getNodeRef(), _cm.getConceptRefs().nextElement());
		assertTrue(((CMapVectorOfEntitiesDeletedEvt) heard(CMapVectorOfEntitiesDeletedEvt.class))._vEntities.contains(a));
		CMapDeselectAllEntitiesEvt none = new CMapDeselectAllEntitiesEvt(_mod);
		none._cmapComp = _cmc;
		_core.postModuleEvt(none);
		assertFalse(_cmc.getSelectedGraphicalEntitys().hasMoreElements());
	}

	@Test
	public void copyAndPasteAddAFreshCopyOfNodesAndTheirConnection() throws Exception {
		needCanvas();
		GraphicalConcept a = concept("a", 10, 10);
		GraphicalLinkingPhrase lp = phrase("is");
		connect(a, lp);
		CMapSelectAllEntitiesEvt all = new CMapSelectAllEntitiesEvt(_mod);
		all._cmapComp = _cmc;
		_core.postModuleEvt(all);
		CMapCopySelectedEvt copy = new CMapCopySelectedEvt(_mod);
		copy._cmapComp = _cmc;
		_core.postModuleEvt(copy);
		CMapPasteFromClipboardEvt paste = new CMapPasteFromClipboardEvt(_mod);
		paste._cmapComp = _cmc;
		// Copy then paste must add a fresh concept, phrase and connection, doubling each count.
		// The pasted concept keeps the label, sits at x 30 (20 right of the original's 10) and
		// replaces the original as the selection. In rep._vEntities the concept comes first and
		// the connection third, and the pasted connection starts from the pasted concept. Undoing
		// the paste takes the copies away.
		_core.postModuleEvt(paste);
		CMapVectorOfEntitiesAddedEvt rep = (CMapVectorOfEntitiesAddedEvt) heard(CMapVectorOfEntitiesAddedEvt.class);
		assertNull(rep._xcp);
		assertEquals(2, _cm.getNumConcepts());
		assertEquals(2, _cm.getNumLinkingPhrases());
		assertEquals(2, _cm.getNumConnections());
		GraphicalConcept pasted = (GraphicalConcept) rep._vEntities.get(0);
		assertNotSame(a, pasted);
		assertEquals("a", pasted.getNodeLabel());
		assertEquals(30, pasted.getX());
		assertTrue(_cmc.isGraphicalEntitySelected(pasted));
		assertFalse(_cmc.isGraphicalEntitySelected(a));
		GraphicalConnection pc = (GraphicalConnection) rep._vEntities.get(2);
		assertSame(pasted.getNodeRef(), pc.getConnectionRef().getFirstNodeRef());
		undo(rep);
		assertEquals(1, _cm.getNumConcepts());
	}

	@Test
	public void mergingJoinsTheConnectionsToOneNodeAndReplies() throws Exception {
		GraphicalConcept a = concept("dog", 10, 10);
		GraphicalConcept a2 = concept("dog", 10, 100);
		GraphicalConcept b = concept("animal", 200, 10);
		GraphicalLinkingPhrase lp = phrase("is an");
		connect(a2, lp);
		connect(lp, b);
		CMapMergeNodesEvt m = new CMapMergeNodesEvt(_mod);
		m._cmapComp = _cmc;
		m._ge = a;
		m._vNodesToMerge = new Vector();
		m._vNodesToMerge.add(a);
		m._vNodesToMerge.add(a2);
		// The merge is posted through an EventSynchronizer that waits for the merged reply. The
		// reply must name a2 as the node merged away, and a must take over a2's connection to the
		// phrase.
		EventSynchronizer es = new EventSynchronizer(_core, _mod);
		es.addEventToPost(m);
		es.addExpectedReplyEvent(new CMapNodesMergedEvt());
		es.setTimeout(2000);
		es.go(0L, 17);
		CMapNodesMergedEvt rep = (CMapNodesMergedEvt) es.getReplyEvent();
		assertNull(rep._xcp);
		assertEquals(2, _cm.getNumConcepts());
		assertSame(a2, rep._vNodesMerged.get(0));
		assertSame(lp.getNodeRef(), ((Connection) a.getNodeRef().getOutgoingConnectionRefs().nextElement()).getSecondNodeRef());
		assertEquals("dog is an animal", _cm.getPropositionRefs().nextElement().toString());
		// Undoing the merge must bring a2 back with its connection and leave a with none.
		undo(rep);
		assertEquals(3, _cm.getNumConcepts());
		assertFalse(a.getNodeRef().hasOutgoingConnections());
		assertTrue(a2.getNodeRef().hasOutgoingConnections());
	}

	@Test
	public void nestingAndControlPoints() throws Exception {
		GraphicalConcept big = concept("big", 10, 10);
		GraphicalConcept small = concept("small", 20, 20);
		CMapAddNodeToBigNodeEvt n = new CMapAddNodeToBigNodeEvt(_mod);
		n._cmapComp = _cmc;
		n._ge = small;
		n._geBigNode = big;
		_core.postModuleEvt(n);
		assertSame(big.getNodeRef(), small.getNodeRef().getParentBigNodeRef());
		CMapDSChangedEvt nested = (CMapDSChangedEvt) heard(CMapVectorOfNodesAddedToBigNodeEvt.class);
		// Nesting big inside small, after small was nested inside big, would make a loop. The test
		// expects it to be refused, leaving big with no parent.
		CMapAddNodeToBigNodeEvt loop = new CMapAddNodeToBigNodeEvt(_mod);
		loop._cmapComp = _cmc;
		loop._ge = big;
		loop._geBigNode = small;
		_core.postModuleEvt(loop);
		assertNull(big.getNodeRef().getParentBigNodeRef());
		// Undoing the first nesting must leave big no longer a big node.
		undo(nested);
		assertFalse(big.getNodeRef().isBigNode());

		GraphicalLinkingPhrase lp = phrase("x");
		GraphicalConnection c = connect(big, lp);
		CMapAddConnectionCtrlPtEvt add = new CMapAddConnectionCtrlPtEvt(_mod);
		add._cmapComp = _cmc;
		add._ge = c;
		// Control point index 1 is used for the add, the move and the removal. After removal, undo
		// must restore the point at its moved place, 45,55.
		add._ctrlPt = 1;
		add._x = 40;
		add._y = 50;
		_core.postModuleEvt(add);
		assertEquals(1, c.getNumControlPoints());
		CMapModifyConnectionCtrlPtLocationEvt mv = new CMapModifyConnectionCtrlPtLocationEvt(_mod);
		mv._cmapComp = _cmc;
		mv._ge = c;
		mv._ctrlPt = 1;
		mv._x = 45;
		mv._y = 55;
		_core.postModuleEvt(mv);
		assertEquals(45, c.getControlPointRef(1).x);
		CMapRemoveConnectionCtrlPtEvt rm = new CMapRemoveConnectionCtrlPtEvt(_mod);
		rm._cmapComp = _cmc;
		rm._ge = c;
		rm._ctrlPt = 1;
		_core.postModuleEvt(rm);
		assertEquals(0, c.getNumControlPoints());
		undo((CMapDSChangedEvt) heard(CMapEntityCtrlPtRemovedEvt.class));
		assertEquals(55, c.getControlPointRef(1).y);
	}

	@Test
	public void aLayoutMovesTheNodesAndItsUndoPutsThemBack() throws Exception {
		GraphicalConcept a = concept("a", 10, 10);
		Vector nodes = new Vector();
		// Builds a layout that moves one node to 300,400 with the canvas sizes 1000 and 1200;
		// afterwards the test expects a canvas width of 1200.
		nodes.add(new RestoreInfoNode(a, 300, 400));
		RestoreInfoCMapLayout layout = new RestoreInfoCMapLayout(_gcm, nodes, new Vector(), 1000, 1200);
		EventSynchronizer es = new EventSynchronizer(_core, _mod);
		if (_cmc == null) {	// without a canvas the map is named and the reply is the graphical map's
			es.addEventToPost(new CMapModifyLayoutEvt(_mod, _gcm, layout));
			es.addExpectedReplyEvent(new GCMapModifiedLayoutEvt());
		} else {
			es.addEventToPost(new CMapModifyLayoutEvt(_mod, _cmc, layout, null));
			es.addExpectedReplyEvent(new CMapModifiedLayoutEvt());
		}
		es.setTimeout(2000);
		es.go(0L, 17);
		assertEquals(300, a.getX());
		assertEquals(1200, _gcm.getCanvasWidth());
		// The undo half needs the canvas, so headless runs stop here. Undo must restore x 10 and
		// the width 800 the map had before.
		Assume.assumeNotNull(_cmc);
		undo((CMapDSChangedEvt) es.getReplyEvent());
		assertEquals(10, a.getX());
		assertEquals(800, _gcm.getCanvasWidth());
	}

	@Test
	public void aMapSurvivesSerialization() throws Exception {
		GraphicalConcept a = concept("a", 10, 10);
		GraphicalLinkingPhrase lp = phrase("has");
		connect(a, lp);
		connect(lp, concept("b", 99, 10));
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ObjectOutputStream oos = new ObjectOutputStream(bos);
		oos.writeObject(_cm);
		oos.close();
		// Only the model ConceptMap is serialized, yet the copy must bring back the proposition
		// and, through getSelectedGraphicalRepRef, a graphical map where b's node still sits at x
		// 99.
		ConceptMap copy = (ConceptMap) new ObjectInputStream(new ByteArrayInputStream(bos.toByteArray())).readObject();
		assertEquals("a has b", copy.getPropositionRefs().nextElement().toString());
		GraphicalConceptMap gcm = (GraphicalConceptMap) copy.getSelectedGraphicalRepRef();
		Concept b = null;
		for (Enumeration e = copy.getConceptRefs(); e.hasMoreElements();) {
			Concept c = (Concept) e.nextElement();
			if (c.getLabel().equals("b"))
				b = c;
		}
		assertEquals(99, ((GraphicalNode) b.getGraphicalRepRef(gcm.getId())).getX());
	}

	@Test
	public void aGroupAddedTransientIsSavedOnceItHoldsASavedLink() throws Exception {
		GraphicalConcept a = concept("a", 10, 10);
		ResourceGroup rg = new ResourceGroup();
		rg.setNodeRef(a.getNodeRef());
		GraphicalResourceGroup grg = new GraphicalResourceGroup(rg, a);
		CMapAddResourceGroupEvt ge = new CMapAddResourceGroupEvt(_mod);
		ge._ge = grg;
		// The group is added as transient, so the concept at first holds it as transient. Adding a
		// link to it must turn it into a regular group, the first one getResourceGroupRefs
		// returns.
		ge._bTransient = true;
		ge._cmapComp = _cmc;
		_core.postModuleEvt(ge);
		assertTrue(a.getNodeRef().containsTransientResourceGroup(rg.getId()));
		ResourceLink rl = new ResourceLink(null, "notes", "", "notes", new MIMEType("text/plain"), new Vector());
		GraphicalResourceLink grl = new GraphicalResourceLink(rl, new MIMEType("text/plain"));
		grl.setGraphicalResourceGroupRef(grg);
		CMapAddResourceLinkEvt le = new CMapAddResourceLinkEvt(_mod);
		le._ge = grl;
		le._cmapComp = _cmc;
		_core.postModuleEvt(le);
		assertFalse(a.getNodeRef().containsTransientResourceGroup(rg.getId()));
		assertSame(rg, a.getNodeRef().getResourceGroupRefs().nextElement());
	}

	/**
	 * Names only the entity to add to (_geAddTo) and gives the link no group, so the render module
	 * must pick or make one.
	 */
	GraphicalResourceLink linkTo(GraphicalEntity addTo, String name, String mt) throws Exception {
		ResourceLink rl = new ResourceLink(null, name, "", name, new MIMEType(mt), new Vector());
		GraphicalResourceLink grl = new GraphicalResourceLink(rl, new MIMEType(mt));
		CMapAddResourceLinkEvt le = new CMapAddResourceLinkEvt(_mod);
		le._ge = grl;
		le._geAddTo = addTo;
		le._cmapComp = _cmc;
		_core.postModuleEvt(le);
		return grl;
	}

	@Test
	public void aLinkAddedToAConceptGoesInItsGroupOfThatKind() throws Exception {
		GraphicalConcept a = concept("a", 10, 10);
		GraphicalResourceLink web = linkTo(a, "site", "text/x-url");
		CMapDSChangedEvt rep = (CMapDSChangedEvt) heard(CMapResourceLinkAddedEvt.class);
		assertNull(rep._xcp);
		GraphicalResourceGroup grg = web.getGraphicalResourceGroupRef();
		// A text/x-url link goes in a group with icon rg_Web, and a text/html link joins that same
		// group. A text/plain link gets a new rg_Text group, so a has two groups. Undoing the last
		// link removes its group too, leaving one.
		assertEquals("rg_Web", grg.getIconName());
		assertSame(a.getNodeRef(), grg.getResourceGroupRef().getNodeRef());
		GraphicalResourceLink web2 = linkTo(a, "site2", "text/html");
		assertSame(grg, web2.getGraphicalResourceGroupRef());
		GraphicalResourceLink text = linkTo(a, "notes", "text/plain");
		assertEquals("rg_Text", text.getGraphicalResourceGroupRef().getIconName());
		int n = 0;
		for (Enumeration e = a.getNodeRef().getAllResourceGroupRefs(); e.hasMoreElements(); e.nextElement())
			n++;
		assertEquals(2, n);
		undo((CMapDSChangedEvt) heard(CMapResourceLinkAddedEvt.class));
		n = 0;
		for (Enumeration e = a.getNodeRef().getAllResourceGroupRefs(); e.hasMoreElements(); e.nextElement())
			n++;
		assertEquals(1, n);
	}
}
