/*
 * Drives a BigChangesAnalyzer by hand: each helper changes the ConceptMap first and then calls the
 * matching analyzer method. The analyzer posts its events through the Core to the Listener, which
 * stores them in _heard. Tests count what arrived after each step or check its type.
 */
package nlk.bigChanges;

import static org.junit.Assert.*;

import core.base.Core;

import java.util.Vector;

import nlk.base.*;
import nlk.event.bigChanges.*;
import nlk.util.CMapComponent;

import org.junit.Before;
import org.junit.Test;

/**
 * The thresholds of the big-changes analyzer: a size event once the map has five concepts and
 * then each time the count moves by a fifth of the last one reported; leader events when the
 * concepts with the most links change.
 */
public class BigChangesAnalyzerTest {
	Core _core;
	ConceptMap _cm;
	BigChangesAnalyzer _an;
	/**
	 * Filled by Listener.hear. Tests compare its size before and after a step, or clear it to look
	 * only at later events.
	 */
	Vector _heard = new Vector();

	public class Listener {
		public void hear(CMapBigChangeEvt evt) {
			_heard.add(evt);
		}
	}

	@Before
	public void setUp() {
		_core = new Core(null);
		BigChangesMod mod = new BigChangesMod();
		_cm = new ConceptMap();
		_an = new BigChangesAnalyzer(_core, new CMapComponent(new GraphicalConceptMap(_cm)), mod);
		// The test expects the size and leader subtypes to reach hear through this single
		// registration for CMapBigChangeEvt.
		_core.registerForModuleEvt(mod, new CMapBigChangeEvt(), new Listener(), "hear", 1);
	}

	/**
	 * The map is updated before the analyzer is told, so the analyzer sees the new count.
	 */
	Concept add(String label) {
		Concept c = new Concept(label);
		_cm.addConceptRef(c);
		_an.conceptAdded(c);
		return c;
	}

	@Test
	public void sizeEventsComeAtFiveThenEachFifth() {
		Vector counts = new Vector();
		for (int i = 1; i <= 15; i++) {
			int before = _heard.size();
			add("c" + i);
			if (_heard.size() > before)
				counts.add(Integer.valueOf(i));
		}
		// 5, then 5+ceil(1)=6, 6+ceil(1.2)=8, 10, 12, 12+ceil(2.4)=15
		assertEquals("[5, 6, 8, 10, 12, 15]", counts.toString());
		for (int i = 0; i < _heard.size(); i++)
			assertTrue(_heard.get(i) instanceof CMapNumConceptsChangedEvt);
	}

	@Test
	public void deletingAFifthIsReportedButLessIsNot() {
		Vector cs = new Vector();
		for (int i = 1; i <= 15; i++)
			cs.add(add("c" + i));
		// After 15 adds the last size report was at 15, so a fifth is 3. Deleting two concepts
		// leaves 13 and gives no event; the third deletion reaches 12 and gives exactly one.
		_heard.clear();
		for (int i = 0; i < 2; i++) {
			_cm.removeConceptRef((Concept) cs.get(i));
			_an.conceptDeleted((Concept) cs.get(i));
		}
		assertTrue(_heard.isEmpty());
		_cm.removeConceptRef((Concept) cs.get(2));
		_an.conceptDeleted((Concept) cs.get(2));
		assertEquals(1, _heard.size());
	}

	@Test
	public void aNewLinkLeaderIsReportedOnlyInAMapOfFiveConcepts() {
		Concept a = add("a"), b = add("b");
		link(a, b);
		assertTrue(_heard.isEmpty());
		Concept c = add("c"), d = add("d");
		add("e");
		_heard.clear();
		// With five concepts in the map, the link c -> d must report both a new most-in and a new
		// most-out concept; the earlier link between a and b, made with two concepts, reported
		// nothing.
		link(c, d);
		boolean in = false, out = false;
		for (int i = 0; i < _heard.size(); i++) {
			in |= _heard.get(i) instanceof CMapMostInLinksConceptChangedEvt;
			out |= _heard.get(i) instanceof CMapMostOutLinksConceptChangedEvt;
		}
		assertTrue(in && out);
	}

	/** a -> (linking phrase) -> b, then the analyzer is told. */
	void link(Concept a, Concept b) {
		LinkingPhrase lp = new LinkingPhrase("to");
		_cm.addLinkingPhraseRef(lp);
		Connection c1 = new Connection(a, lp), c2 = new Connection(lp, b);
		a.addOutgoingConnectionRef(c1);
		lp.addIncomingConnectionRef(c1);
		lp.addOutgoingConnectionRef(c2);
		b.addIncomingConnectionRef(c2);
		_cm.addConnectionRef(c1);
		_cm.addConnectionRef(c2);
		// Only the second connection is handed to the analyzer, and only after both connections
		// are in the map.
		_an.connectionAdded(c2);
	}
}
