package nlk.spellChecker;

import java.util.Locale;

import org.dts.spell.finder.WordFinder;

/**
 * Something whose words can be spell checked one at a time: the word finder the checker walks,
 * plus what the checking dialog needs to show the current word, highlight it and clean up.
 */
public interface SpellCheckable extends WordFinder
{
	/** The language of the text, or null for the default one. */
	public Locale getLocale();

	/** Called before the first word is checked. */
	public void startChecking();

	/** Called after the last word is checked or the check is closed. */
	public void endChecking();

	/** Shows the user where the current word is. */
	public void highlightCurrent();

	/** The text of the current word. */
	public String getCurrentWord();

	/** The text to show around the current word. */
	public String getCurrentWordContext();

	/** The user ignores this occurrence of the current word. */
	public void ignore();

	/** The user ignores every occurrence of the current word. */
	public void ignoreAll();
}
