package nlk.stopwords;

import static org.junit.Assert.*;

import org.junit.Test;

/**
 * Stop words are found whatever their case and blanks; content words and null are not.
 */
public class StopWordsTest {
	@Test
	public void commonWordsAreStopWordsInAnyCase() {
		assertTrue(StopWords.isStopWord("the"));
		assertTrue(StopWords.isStopWord(" The "));
		assertTrue(StopWords.isStopWord("OF"));
		assertFalse(StopWords.isStopWord("cat"));
		// Only blanks and case are ignored; quote marks stay part of the word, so a quoted stop
		// word is not one.
		assertFalse(StopWords.isStopWord("\"the\""));
		assertFalse(StopWords.isStopWord(null));
	}
}
