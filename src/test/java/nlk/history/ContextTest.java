/*
 * These tests drive a Context history with forwardIn, backIn, jumpIn, clearContext and forget, and
 * check where it stands afterwards. A listener records each ContextTouchedEvt, so last() shows the
 * event for the most recent call. Before each test, three visits a, b and c are made in order,
 * which leaves c current.
 */
package nlk.history;

import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.Before;
import org.junit.Test;

import nlk.base.MIMEType;
import nlk.base.ResourceInfo;
import nlk.event.history.ContextTouchedEvt;

/** The history as HistoryMod and its toolbar use it: visiting, back, forward, jump and clear. */
public class ContextTest {
	Context _context = new Context(25);
	Vector _events = new Vector();
	ContextObject _a = visit("a"), _b = visit("b"), _c = visit("c");

	static ContextObject visit(String name) {
		return new ContextObject(new ResourceInfo(name, "", "", "", new MIMEType("text", "plain")));
	}

	@Before
	public void listen() {
		_context.addListener(new ContextListener() {
			public void contextTouched(ContextTouchedEvt evt) {
				_events.add(evt);
			}
		});
		_context.forwardIn(_a);
		_context.forwardIn(_b);
		_context.forwardIn(_c);
	}

	private ContextTouchedEvt last() {
		return (ContextTouchedEvt) _events.lastElement();
	}

	@Test
	public void visitsAreKeptInOrderAndTheNewestIsCurrent() {
		assertEquals(3, _context.size());
		assertSame(_c, _context.current());
		assertTrue(last().isForward());
		// At the newest visit, the event reports that there is nothing to go forward to.
		assertTrue(last().getNoForward());
	}

	@Test
	public void backThenForwardReturnsToTheNewest() {
		_context.backIn();
		assertSame(_b, _context.current());
		assertTrue(last().isBack());
		// After going back one step, c lies ahead, so forward becomes possible.
		assertFalse(last().getNoForward());
		_context.forwardIn();
		assertSame(_c, _context.current());
		// Calling forwardIn without an argument is reported as blind, not as a forward visit.
		assertTrue(last().isBlind());
		assertTrue(last().getNoForward());
	}

	@Test
	public void visitingAfterGoingBackDropsWhatWasAhead() {
		_context.backIn();
		_context.backIn();
		ContextObject d = visit("d");
		_context.forwardIn(d);
		// Going back twice reaches a. Visiting d then drops b and c, so the history holds [a, d].
		assertEquals(2, _context.size());
		assertSame(d, _context.current());
		assertEquals(_a, _context.elementAt(0));
	}

	@Test
	public void revisitingTheResourceBeforeCountsAsBack() {
		// A new entry for b's resource matches the visit just before c. The history therefore
		// steps back to b, keeps its size of 3, and reports a back move.
		_context.forwardIn(new ContextObject(_b.getResourceInfo()));
		assertEquals(_b, _context.current());
		assertEquals(3, _context.size());
		assertTrue(last().isBack());
	}

	@Test
	public void entriesOfTheSameResourceAreEqual() {
		// Two entries for the same resource info are equal, even when they are different objects.
		assertEquals(_a, new ContextObject(_a.getResourceInfo()));
		assertFalse(_a.equals(_b));
		assertEquals(0, _context.lastIndexOf(new ContextObject(_a.getResourceInfo())));
	}

	@Test
	public void jumpMovesToAnyVisitAndBackIsEnabledAfterIt() {
		_context.jumpIn(0);
		assertSame(_a, _context.current());
		assertTrue(last().isJumped());
		// The event carries the index jumped to, here 0 for a.
		assertEquals(0, last().getNow());
		assertFalse(last().getNoForward());
	}

	@Test
	public void clearingForgetsEverything() {
		_context.clearContext();
		assertTrue(_context.isEmpty());
		assertTrue(last().isClear());
		assertNull(_context.current());
	}

	@Test
	public void forgettingTheCurrentVisitStepsBack() {
		// An equal entry is enough to remove c. The current visit then falls back to b.
		_context.forget(new ContextObject(_c.getResourceInfo()));
		assertEquals(2, _context.size());
		assertSame(_b, _context.current());
	}
}
