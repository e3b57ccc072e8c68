package nlk.spellChecker;

import java.io.File;
import java.util.Locale;

/**
 * A spelling dictionary found on disk: its language and its ZIP file (the OpenOffice .dic and
 * .aff files). Shown by its language name in the dialog's language list.
 */
public class DictionaryInfo
{
	public DictionaryInfo(Locale locale, File dictionaryFile)
	{
		_locale = locale;
		_dictionaryFile = dictionaryFile;
	}

	public Locale getLocale()
	{
		return _locale;
	}

	public File getDictionaryFile()
	{
		return _dictionaryFile;
	}

	public String toString()
	{
		// The language is named in itself, e.g. Locale("de") shows "Deutsch" rather than "German".
		return _locale.getDisplayName(_locale);
	}

	private Locale _locale;
	private File _dictionaryFile;
}
