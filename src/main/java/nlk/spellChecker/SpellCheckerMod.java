package nlk.spellChecker;

import core.base.Core;
import core.base.MenuItemParams;
import core.base.Module;
import core.event.MenuItemChosenEvt;
import core.util.CoreOptionPane;
import core.util.I18N;
import core.util.SysUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.JOptionPane;

import nlk.cmap.CMapWnd;
import nlk.util.CMapComponent;
import nlk.util.CMapSettings;

/**
 * The spell checker module. Its Tools item on the map window checks the labels of the selected
 * nodes, or of all concepts and linking phrases, with the dictionary of the map's language. At
 * start it packs the system's OpenOffice/hunspell dictionaries (Debian's hunspell-* packages) into
 * the ZIP files that DictionaryManager reads, in the working folder, where the personal
 * dictionary is kept too.
 */
public class SpellCheckerMod implements Module
{
	public Core _core;
	public I18N _i18n;

	public void initialize(Core core) throws Exception
	{
		_core = core;
		// The same bundle SpellingOptionsPanel reads.
		_i18n = new I18N("nlk.spellChecker.encodings.SpellCheckerMod");
	}

	public void registerDSTypes() throws Exception
	{}

	public void registerPopupTypes() throws Exception
	{}

	public void addMenus() throws Exception
	{
		_core.addWndMenuItem(this, "CMapWnd", MENU_PATH,
			new MenuItemParams(_i18n.getString("SpChkMenu_Text"),
				Integer.parseInt(_i18n.getString("SpChkMenu_Order")),
				SysUtils.getKeyCode(_i18n.getString("SpChkMenu_Mnemonic"))));
	}

	public void addEvtHandlers() throws Exception
	{
		_core.registerForWndMenuItemEvt(this, "CMapWnd", MENU_PATH, new MenuItemChosenEvt(), this, "handleMenuSpelling", 20);
	}

	public void addDSInstances() throws Exception
	{}

	public void getFromCore() throws Exception
	{}

	/**
	 * Makes the dictionary ZIP files from the system dictionaries (the folder named by the
	 * nlk.dictionaries property, else /usr/share/hunspell) and lists them.
	 */
	public void initCompleted()
	{
		String workDir = ((CMapSettings)_core.getAppSettings()).getWorkingDirectory();
		File dictDir = new File(workDir, DICTIONARY_FOLDER);
		try
		{
			// An IOException from one dictionary ends packing for the rest at this start.
			installDictionaries(new File(System.getProperty("nlk.dictionaries", SYSTEM_DICTIONARIES)), dictDir);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		// Runs even when packing failed, so ZIP files packed earlier are still listed.
		DictionaryManager.initialize(dictDir.getPath(), workDir);
	}

	public String getName()
	{
		return "SpellCheckerMod";
	}

	public String getVersion()
	{
		return "1.0";
	}

	public String getDescription()
	{
		return "Checks the spelling of concept map labels";
	}

	public String getAuthorAddress()
	{
		return "maintainer@mapping-tools.example";
	}

	public boolean okToTerminate()
	{
		return true;
	}

	public void preliminaryCleanup() throws Exception
	{}

	public void finalCleanup()
	{}

	public SpellingOptions getSpellingOptions()
	{
		return _spellingOptions;
	}

	/** The options apply from the next check on. */
	public void setSpellingOptions(SpellingOptions opts)
	{
		_spellingOptions = opts;
	}

	/**
	 * Checks the map in focus of the window the item was chosen in. Menu handlers run off the
	 * Swing thread, so the check, which waits for the user on each misspelt word, runs here.
	 */
	public void handleMenuSpelling(MenuItemChosenEvt evt)
	{
		CMapWnd wnd = (CMapWnd)evt.menuContainer;
		CMapComponent cmc = wnd.getCMapComponentInFocus();
		if (cmc == null)
			return;
		// Without a default dictionary the user is warned and no check starts.
		if (DictionaryManager.getDefaultDictionaryInfo() == null)
		{
			CoreOptionPane.showMessage(wnd.getDialogParentFrame(), _i18n.getString("SpChkDlg_Title"),
				_i18n.getString("SpChkNoDict_Msg"), JOptionPane.WARNING_MESSAGE);
			return;
		}
		SpellCheckHelper helper = new SpellCheckHelper(this, new ConceptMapSpellCheckable(cmc, this));
		helper.setDialogParent(wnd.getDialogParentFrame());
		helper.check();
	}

	/**
	 * Packs each dictionary of sourceDir (a "ll.aff" or "ll_CC.aff" file with its ".dic" file)
	 * into dictDir/ll_CC.zip, unless that ZIP is newer than both files.
	 */
	static void installDictionaries(File sourceDir, File dictDir) throws IOException
	{
		File[] files = sourceDir.listFiles();
		// listFiles gives null when the folder is missing or unreadable; nothing is installed
		// then.
		if (files == null)
			return;
		for (int i = 0; i < files.length; i++)
		{
			String name = files[i].getName();
			// Matches e.g. "de.aff", "ast.aff" and "en_US.aff", but not "hyph_en.aff" or
			// "en_US_x.aff".
			if (!name.matches("[a-z]{2,3}(_[A-Z]{2})?\\.aff"))
				continue;
			// Drops ".aff" (4 characters): "en_US.aff" becomes "en_US".
			name = name.substring(0, name.length() - 4);
			File aff = files[i];
			File dic = new File(sourceDir, name + ".dic");
			File zip = new File(dictDir, name + ".zip");
			// Skipped without a .dic file, or when the ZIP is no older than the newer of the two
			// files. A change to either file repacks.
			if (!dic.isFile() || (zip.isFile() && zip.lastModified() >= Math.max(aff.lastModified(), dic.lastModified())))
				continue;
			// The folder is made only once there is something to write.
			dictDir.mkdirs();
			// Writing to a .part file means a half-written ZIP never carries the name
			// DictionaryManager reads.
			File tmp = new File(dictDir, name + ".zip.part");
			ZipOutputStream out = new ZipOutputStream(new FileOutputStream(tmp));
			try
			{
				addToZip(out, aff);
				addToZip(out, dic);
			}
			finally
			{
				out.close();
			}
			// File.renameTo may fail onto an existing file on some platforms, so the old ZIP is
			// removed first.
			zip.delete();
			if (!tmp.renameTo(zip))
				throw new IOException("Cannot write " + zip);
		}
	}

	/**
	 * Stores the file uncompressed, its size and checksum in the entry's header: the dictionary
	 * reader takes the size from there.
	 */
	private static void addToZip(ZipOutputStream out, File f) throws IOException
	{
		// The whole file is held in memory, since the size and CRC must be known before the entry
		// starts.
		byte[] data = Files.readAllBytes(f.toPath());
		CRC32 crc = new CRC32();
		crc.update(data);
		ZipEntry entry = new ZipEntry(f.getName());
		// ZipOutputStream rejects a STORED entry in putNextEntry unless its size and CRC are set.
		entry.setMethod(ZipEntry.STORED);
		entry.setSize(data.length);
		entry.setCrc(crc.getValue());
		out.putNextEntry(entry);
		out.write(data);
		out.closeEntry();
	}

	/**
	 * The defaults until the options are set.
	 */
	private SpellingOptions _spellingOptions = new SpellingOptions();

	static final String MENU_PATH = "Tools/Spelling";
	static final String DICTIONARY_FOLDER = "dictionaries";
	static final String SYSTEM_DICTIONARIES = "/usr/share/hunspell";
}
