/*
 * These tests check FindToolMod's node search on a concept map built in memory. A Core runs only
 * the render module, and concepts are added through that module's add events. The test then fills
 * the find module's fields directly and calls nodeFinder. The node layout fixes the visiting
 * order, and the selection on the map component sets where Find Next starts.
 */
package nlk.findTool;

import static org.junit.Assert.*;

import core.base.Core;

import java.util.Vector;

import nlk.base.*;
import nlk.cmap.CMapRenderMod;
import nlk.event.cmap.CMapAddConceptEvt;
import nlk.util.CMapComponent;

import org.junit.Before;
import org.junit.Test;

/**
 * The order in which Find Next visits matching nodes (by rows, starting after the selection,
 * wrapping round) and how a search text is split into terms.
 */
public class FindToolTest {
	Core _core;
	CMapComponent _cmc;
	FindToolMod _mod = new FindToolMod();
	GraphicalConcept _blackCat, _catFood, _dog;

	@Before
	public void setUp() throws Exception {
		_core = new Core(null);
		CMapRenderMod render = new CMapRenderMod();
		Vector mods = new Vector();
		mods.add(render);
		_core.startModules(mods);
		GraphicalConceptMap gcm = new GraphicalConceptMap(new ConceptMap());
		_cmc = new CMapComponent(gcm);
		// Dog and Black Cat share the row y=100, with Black Cat further right. Cat food sits alone
		// on the lower row y=300.
		_blackCat = concept(render, "Black Cat", 300, 100);
		_catFood = concept(render, "cat food", 100, 300);
		_dog = concept(render, "dog", 100, 100);
		// The find module is never started, so the component, map id and map it searches are set
		// by hand.
		_mod._cmapComp = _cmc;
		_mod._gcmapid = gcm.getId();
		_mod._cmap = gcm.getConceptMapRef();
	}

	GraphicalConcept concept(CMapRenderMod render, String label, int x, int y) throws Exception {
		GraphicalConcept gc = new GraphicalConcept(new Concept(label));
		gc.setX(x);
		gc.setY(y);
		CMapAddConceptEvt evt = new CMapAddConceptEvt(render);
		evt._ge = gc;
		evt._cmapComp = _cmc;
		// The node is added by posting the event through the core, which lets the render module
		// put it on the component.
		_core.postModuleEvt(evt);
		return gc;
	}

	Object findNext() {
		_mod._textToFind = "cat";
		Vector found = _mod.nodeFinder(FindToolMod.FIND_NEXT);
		return found.isEmpty() ? null : found.firstElement();
	}

	@Test
	public void findNextGoesByRowsFromTheSelectionAndWrapsRound() {
		// With no selection, the search starts at the top row. Dog is skipped as it lacks "cat",
		// so Black Cat, despite its capital letter, comes first.
		assertSame(_blackCat, findNext());
		_cmc.selectGraphicalEntity(_blackCat);
		// Starting after Black Cat, the rest of its row holds no node, so the search moves down to
		// cat food.
		assertSame(_catFood, findNext());
		// The old selection is cleared so that only cat food marks the start.
		_cmc.unSelectAllGraphicalEntitys();
		_cmc.selectGraphicalEntity(_catFood);
		// Nothing follows cat food, so the search wraps round to the top row and finds Black Cat
		// again.
		assertSame(_blackCat, findNext());
	}

	@Test
	public void findAllKeepsEveryMatchAndAMissingWordFindsNothing() {
		_mod._textToFind = "cat";
		assertEquals(2, _mod.nodeFinder(FindToolMod.FIND_ALL).size());
		_mod._textToFind = "horse";
		assertTrue(_mod.nodeFinder(FindToolMod.FIND_NEXT).isEmpty());
	}

	@Test
	public void searchTextLosesStopWordsAndKeepsQuotedPhrases() {
		Vector v = _mod.parseSearchString("the cat and \"black dog\" +food");
		// Here the two stop words "the" and "and" are dropped, leaving three terms.
		assertEquals(3, v.size());
		assertEquals("cat", v.get(0));
		// A quoted phrase stays one term and keeps its quotes.
		assertEquals("\"black dog\"", v.get(1));
		// The leading plus sign is removed from the term.
		assertEquals("food", v.get(2));
	}
}
