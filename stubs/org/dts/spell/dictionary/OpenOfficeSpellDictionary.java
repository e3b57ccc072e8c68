package org.dts.spell.dictionary;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for outside code that is not served: the served jmyspell-core package keeps its
 * OpenOffice (MySpell) dictionary in the sub-package "openoffice"; this class gives it the name
 * the program uses and hands all the work on to it.
 */
public class OpenOfficeSpellDictionary
		extends org.dts.spell.dictionary.openoffice.OpenOfficeSpellDictionary {
	/**
	 * Loads a dictionary from a ZIP stream holding the .dic and .aff files.
	 * @param zipStream the dictionary ZIP
	 * @param personalDict the file of the user's own words
	 * @param loadInBackground whether to load in a background thread
	 */
	public OpenOfficeSpellDictionary(InputStream zipStream, File personalDict,
			boolean loadInBackground) throws IOException {
		super(zipStream, personalDict, loadInBackground);
	}
}
