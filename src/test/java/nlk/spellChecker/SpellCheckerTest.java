/*
 * Sets up a Core with CMapRenderMod, an initialized SpellCheckerMod and an empty map with locale
 * en_US, then adds concepts and linking phrases through the map's add events. check runs a
 * SpellChecker over ConceptMapSpellCheckable and records each reported word in _errors. It
 * replaces two chosen misspellings with the first suggestion and ignores all the others. Tests
 * that need the hunspell en_US files or a display are skipped through Assume when either is
 * missing. Two further tests cover the personal dictionary in the working folder and the one-time
 * packing of hunspell files into zip dictionaries.
 */
package nlk.spellChecker;

import static org.junit.Assert.*;

import core.base.Core;

import java.awt.HeadlessException;
import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.Locale;
import java.util.Vector;

import nlk.base.*;
import nlk.cmap.CMapRenderMod;
import nlk.event.cmap.CMapAddConceptEvt;
import nlk.event.cmap.CMapAddLinkingPhraseEvt;
import nlk.util.CMapComponent;
import nlk.util.CMapSettings;

import org.dts.spell.SpellChecker;
import org.dts.spell.dictionary.OpenOfficeSpellDictionary;
import org.dts.spell.event.SpellCheckAdapter;
import org.dts.spell.event.SpellCheckEvent;
import org.junit.Assume;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The spell check of a map as SpellCheckerMod runs it: the dictionaries it makes at start from
 * the system's hunspell files, and the walk of ConceptMapSpellCheckable over the labels, with
 * the dialog's buttons played by the test (they call the same methods).
 */
public class SpellCheckerTest
{
	@Rule
	public TemporaryFolder _tmp = new TemporaryFolder();

	File _wd;
	Core _core;
	SpellCheckerMod _mod;
	GraphicalConceptMap _gcm;
	CMapComponent _cmc;
	/**
	 * The words reported by the checker, in report order; a test clears the list itself when it
	 * checks twice.
	 */
	Vector _errors = new Vector();

	@Before
	public void setUp() throws Exception
	{
		_wd = _tmp.newFolder("wd");
		_core = new Core(new CMapSettings(_wd));
		Vector mods = new Vector();
		mods.add(new CMapRenderMod());
		_core.startModules(mods);
		_mod = new SpellCheckerMod();
		_mod.initialize(_core);
		ConceptMap cm = new ConceptMap();
		// The locale en_US matches the en_US.aff file that needDictionaryAndCanvas requires.
		cm.setResourceInfoRef(new ResourceInfo(cm, "map", "", "me", "me", null));
		cm.getResourceInfoRef().setLocale(new Locale("en", "US"));
		_gcm = new GraphicalConceptMap(cm);
	}

	void needDictionaryAndCanvas() throws Exception
	{
		// initCompleted is called only once the system dictionary is known to exist. Without a
		// display the canvas constructor throws, and the test is then skipped rather than failed.
		Assume.assumeTrue("needs Debian's hunspell-en-us", new File(SpellCheckerMod.SYSTEM_DICTIONARIES, "en_US.aff").isFile());
		_mod.initCompleted();
		try
		{
			// _cmc stays null until here, and add passes it to every event, so node must only be
			// called after this method.
			_cmc = new CMapComponent(_gcm);
		}
		catch (HeadlessException xcp)
		{
			Assume.assumeNoException("the map canvas needs a display", xcp);
		}
	}

	GraphicalNode node(String label, int x, int y, boolean concept) throws Exception
	{
		GraphicalNode gn;
		if (concept)
		{
			gn = new GraphicalConcept(new Concept(label));
			CMapAddConceptEvt evt = new CMapAddConceptEvt(_mod);
			evt._ge = (GraphicalConcept)gn;
			add(evt, gn, x, y);
		}
		else
		{
			gn = new GraphicalLinkingPhrase(new LinkingPhrase(label));
			CMapAddLinkingPhraseEvt evt = new CMapAddLinkingPhraseEvt(_mod);
			evt._ge = (GraphicalLinkingPhrase)gn;
			add(evt, gn, x, y);
		}
		return gn;
	}

	void add(nlk.event.cmap.CMapEvt evt, GraphicalNode gn, int x, int y) throws Exception
	{
		// Position matters because the check walks nodes by x and then y, as the first test shows.
		gn.setStyleSheet(new StyleSheet());
		gn.setX(x);
		gn.setY(y);
		gn.setGraphicalConceptMapRef(_gcm);
		evt._cmapComp = _cmc;
		// The node is added by posting the event to the Core, with the spell checker module as
		// sender.
		_core.postModuleEvt(evt);
	}

	/**
	 * Checks the map: "Consept" and "hlep" are replaced by the first suggestion, as the Replace
	 * button does; every other misspelt word is ignored everywhere, as Ignore All does.
	 */
	void check() throws Exception
	{
		final ConceptMapSpellCheckable sc = new ConceptMapSpellCheckable(_cmc, _mod);
		// The dictionary is chosen by the locale of the checkable.
		final OpenOfficeSpellDictionary dict = DictionaryManager.getDictionary(sc.getLocale());
		final SpellChecker checker = new SpellChecker(dict);
		checker.check(sc, new SpellCheckAdapter()
		{
			public void spellingError(SpellCheckEvent evt)
			{
				String word = evt.getCurrentWord().getText();
				_errors.add(word);
				// The first suggestion is expected to turn Consept into Concept and hlep into
				// help.
				if (word.equals("Consept") || word.equals("hlep"))
					sc.replace((String)dict.getSuggestions(word).get(0));
				else
				{
					// ignoreAll on the checkable and addIgnore on the checker together keep later
					// occurrences from being reported, as Ignore All does.
					sc.ignoreAll();
					checker.addIgnore(sc.getCurrentWord());
				}
			}
		});
	}

	@Test
	public void theWalkFixesReplacedLabelsInPlaceAndIgnoresAllOccurrences() throws Exception
	{
		needDictionaryAndCanvas();
		GraphicalNode far = node("Consept maps", 300, 100, true);
		GraphicalNode first = node("usefull", 100, 100, true);
		GraphicalNode below = node("hlep, usefull", 110, 300, false);
		// With 50-pixel columns, x 100 and x 110 share one column, so first (y 100) is checked
		// before below (y 300), and far at x 300 comes last. That yields usefull, then hlep, with
		// the second usefull already ignored, then Consept.
		check();
		// left to right in 50-pixel columns, top to bottom in each; the corrected "help" and the
		// second "usefull" are not reported
		assertEquals("[usefull, hlep, Consept]", _errors.toString());
		// The replacement edits the label in place and keeps the comma and the rest of the text.
		assertEquals("help, usefull", below.getNodeLabel());
		assertEquals("Concept maps", far.getNodeLabel());
		assertEquals("usefull", first.getNodeLabel());
	}

	@Test
	public void aReplacementChangesTheReportedWordAndNotAnEarlierLongerOne() throws Exception
	{
		needDictionaryAndCanvas();
		// hlepx starts with the reported word and is reported first, then ignored. Only the later
		// whole word hlep is replaced, giving "hlepx help".
		GraphicalNode n = node("hlepx hlep", 100, 100, true);
		check();
		assertEquals("hlepx help", n.getNodeLabel());
	}

	@Test
	public void onlyTheSelectedNodesAreCheckedAndMathIsSkipped() throws Exception
	{
		needDictionaryAndCanvas();
		GraphicalNode a = node("fisrt", 100, 100, true);
		GraphicalNode b = node("secnod", 200, 100, true);
		// The word inside the MathML label is expected never to be reported.
		node("<math><mi>xyzzyq</mi></math>", 300, 100, true);
		check();
		assertEquals("[fisrt, secnod]", _errors.toString());
		_errors.clear();
		// Once a node is selected, only the selected nodes are checked.
		_cmc.selectGraphicalEntity(b);
		check();
		assertEquals("[secnod]", _errors.toString());
	}

	@Test
	public void addedWordsGoToThePersonalDictionaryInTheWorkingFolder() throws Exception
	{
		Assume.assumeTrue("needs Debian's hunspell-en-us", new File(SpellCheckerMod.SYSTEM_DICTIONARIES, "en_US.aff").isFile());
		_mod.initCompleted();
		// addWord is expected to make the word correct at once and to write it to the personal
		// dictionary file in the working folder.
		OpenOfficeSpellDictionary dict = DictionaryManager.getDefaultDictionary();
		assertFalse(dict.isCorrect("cmapping"));
		dict.addWord("cmapping");
		assertTrue(dict.isCorrect("cmapping"));
		File personal = new File(_wd, DictionaryManager.PERSONAL_DICT_FILENAME);
		assertTrue(new String(Files.readAllBytes(personal.toPath())).contains("cmapping"));
		// a new start reads it back
		DictionaryManager.initialize(new File(_wd, SpellCheckerMod.DICTIONARY_FOLDER).getPath(), _wd.getPath());
		assertTrue(DictionaryManager.getDefaultDictionary().isCorrect("cmapping"));
	}

	@Test
	public void dictionariesArePackedOnceFromTheSystemFiles() throws Exception
	{
		File src = _tmp.newFolder("hunspell");
		// Only xx_YY has both an .aff and a .dic file, so installing leaves xx_YY.zip alone in the
		// folder.
		write(new File(src, "xx_YY.aff"), "SET UTF-8\n");
		write(new File(src, "xx_YY.dic"), "2\nfoo\nbar\n");
		write(new File(src, "zz.aff"), "SET UTF-8\n");				// no .dic
		write(new File(src, "hyph_xx_YY.dic"), "x\n");				// not a dictionary name
		File dictDir = new File(_wd, "dictionaries");
		SpellCheckerMod.installDictionaries(src, dictDir);
		assertArrayEquals(new String[] { "xx_YY.zip" }, dictDir.list());
		File zip = new File(dictDir, "xx_YY.zip");
		// The zip's time is moved a minute ahead, so a second install that rewrote it would change
		// lastModified. An equal stamp shows the existing zip was left alone.
		zip.setLastModified(System.currentTimeMillis() + 60000);
		long stamp = zip.lastModified();
		SpellCheckerMod.installDictionaries(src, dictDir);
		assertEquals(stamp, zip.lastModified());

		DictionaryManager.initialize(dictDir.getPath(), _wd.getPath());
		// Asking for xx_ZZ is expected to fall back to the xx_YY dictionary of the same language.
		DictionaryInfo info = DictionaryManager.getDictionaryInfo(new Locale("xx", "ZZ"));
		assertEquals(new Locale("xx", "YY"), info.getLocale());
		OpenOfficeSpellDictionary dict = DictionaryManager.getDictionary(info);
		// The .dic lists foo and bar after its count line, so foo is correct and baz is not.
		assertTrue(dict.isCorrect("foo"));
		assertFalse(dict.isCorrect("baz"));
	}

	static void write(File f, String s) throws Exception
	{
		// FileWriter uses the platform's default charset, which is harmless here because the
		// written text is ASCII.
		FileWriter w = new FileWriter(f);
		w.write(s);
		w.close();
	}
}
