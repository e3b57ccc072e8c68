/*
 * These tests check when each text comparator reports a match. For the exact and substring
 * comparators, a non-null result from compare means a match. For the keyword method,
 * TextCompareTool's compare must return a non-empty list, and its last constructor argument sets
 * the share of words, in percent, that must match.
 */
package nlk.compare.textCompare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.util.Vector;

import nlk.base.GraphicalConceptMap;
import nlk.compare.TwoCmapComparisonTest;

import org.junit.Test;

/** The matching rules of the exact, substring and keyword methods. */
public class TextComparatorsTest {
	@Test
	public void exactIgnoresCaseAndWhiteSpaceOnly() {
		ExactTextComparator tc = new ExactTextComparator();
		tc.initialize(null);
		// The two texts differ in case and in the amount and kind of white space, so a non-null
		// result shows both are ignored.
		assertNotNull(tc.compare("Big  Dog", " big\ndog "));
		// One extra letter is enough to fail, since only case and white space are ignored.
		assertNull(tc.compare("big dog", "big dogs"));
		assertEquals("big dog", TextUtils.normalizeWhiteSpace("\tbig \n  dog "));
	}

	@Test
	public void substringMatchesEitherWayRound() {
		SubstringTextComparator tc = new SubstringTextComparator();
		tc.initialize(null);
		assertNotNull(tc.compare("sun", "The  Sun"));
		// This reverses the previous call: the first text now holds the second, and case is still
		// ignored.
		assertNotNull(tc.compare("the sun rises", "SUN"));
		assertNull(tc.compare("sun", "moon"));
	}

	/** Keywords through the WordNet client: base forms must be the same, for the share of words asked. */
	@Test
	public void keywordMatchesBaseFormsUpToTheWordShare() throws Exception {
		GraphicalConceptMap src = TwoCmapComparisonTest.map("barking dogs\nblack dogs\ncats\n");
		GraphicalConceptMap tgt = TwoCmapComparisonTest.map("dog\nold dog\n");
		Vector keyword = TwoCmapComparisonTest.nums(new int[] { 20 });
		// Besides the exact base-form matches, this tool is built with a 60 percent share, so a
		// pair that shares only one of its two words fails.
		TextCompareTool at60 = new TextCompareTool(null, keyword, src, tgt, 60);
		assertEquals(1, at60.compare("barking dogs", "dog").size());
		assertEquals(0, at60.compare("cats", "dog").size());
		// one of two words: 50%
		assertEquals(0, at60.compare("black dogs", "old dog").size());
		TextCompareTool at50 = new TextCompareTool(null, keyword, src, tgt, 50);
		// At 50 percent, one shared base form out of two words is enough, so the same pair now
		// matches.
		assertEquals(1, at50.compare("black dogs", "old dog").size());
	}
}
