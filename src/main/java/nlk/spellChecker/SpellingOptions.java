package nlk.spellChecker;

import java.io.Serializable;

/**
 * What the spell checker leaves alone: differences of case only, words in capitals (acronyms)
 * and words with digits.
 */
public class SpellingOptions implements Serializable
{
	private static final long serialVersionUID = 1L;

	public SpellingOptions()
	{
		// Case differences are checked, while words in capitals and words with digits are skipped.
		this(false, true, true);
	}

	/**
	 * There are no setters: new options replace the object.
	 */
	public SpellingOptions(boolean ignoreCase, boolean ignoreUppercase, boolean ignoreNumbers)
	{
		_ignoreCase = ignoreCase;
		_ignoreUppercase = ignoreUppercase;
		_ignoreNumbers = ignoreNumbers;
	}

	public boolean getIgnoreCase()
	{
		return _ignoreCase;
	}

	public boolean getIgnoreUppercase()
	{
		return _ignoreUppercase;
	}

	public boolean getIgnoreNumbers()
	{
		return _ignoreNumbers;
	}

	private boolean _ignoreCase;
	private boolean _ignoreUppercase;
	private boolean _ignoreNumbers;
}
