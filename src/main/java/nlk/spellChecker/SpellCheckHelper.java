package nlk.spellChecker;

import core.util.CoreOptionPane;
import core.util.SysUtils;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Locale;
import java.util.Vector;

import org.dts.spell.SpellChecker;
import org.dts.spell.dictionary.OpenOfficeSpellDictionary;
import org.dts.spell.event.SpellCheckEvent;
import org.dts.spell.event.SpellCheckListener;

/**
 * Helps create a spell checking dialog. This implementation
 * has its own dialog.
 */
public class SpellCheckHelper implements SpellCheckListener
{
	//============================================================
	// Construction
	//============================================================
	
	/**
	 * Constructs a SpellCheckHelper.
	 * @param mod Module using this helper
	 * @param sc SpellCheckable payload
	 */
	public SpellCheckHelper(SpellCheckerMod mod, SpellCheckable sc)
	{
		_spChkMod = mod;
		_spellCheckable = sc;
		
		//----------------------------------------------------------------
		// Create dictionary objects and the spell checker object
		//----------------------------------------------------------------
		Locale payloadLocale = sc.getLocale();
		
		// The fallback order is the payload locale, then the system locale, then English (inside
		// getDefaultDictionaryInfo).
		if (payloadLocale == null)
			payloadLocale = Locale.getDefault();
		
		_dictioInfo	= DictionaryManager.getDictionaryInfo(payloadLocale);
		
		if (_dictioInfo == null)
			_dictioInfo = DictionaryManager.getDefaultDictionaryInfo();
		
		_dictio = DictionaryManager.getDictionary(_dictioInfo);
		_spellChecker = new SpellChecker(_dictio);
		
		// This must run after the checker exists, because the options are pushed into it.
		applySpellingOptions(_spChkMod.getSpellingOptions());
	}
	
	/**
	 * Set the parent for the spell checker dialog.
	 * If this is set, the dialog will be a child of this 
	 * frame or dialog.
	 * @param parent The parent frame or dialog.
	 */
	public void setDialogParent(Window parent)
	{
		_dialogParent = parent;
	}
	
	/**
	 * Transfers execution control to <code>SpellChecker</code>
	 * from <code>SpellCheckable</code>, so that spell checking
	 * may be started.
	 */
	public void check()
	{
		_spellChecker.check(_spellCheckable, this);
	}
		
	//============================================================
	// implement SpellCheckListener
	//============================================================	
	
	/**
	 * Called by the spell checker when a spell checking
	 * session begins.
	 * @param eventObj
	 */
	public void beginChecking(SpellCheckEvent eventObj) {
		log("beginChecking.");

		// The dialog is created once and reused across sessions. Its parent is fixed at the first
		// session.
		if (_spDialog == null)
		{
			if (_dialogParent instanceof Frame)
				_spDialog = new SpellCheckerDialog(_spChkMod, this, (Frame)_dialogParent);
			else if (_dialogParent instanceof Dialog)
				_spDialog = new SpellCheckerDialog(_spChkMod, this, (Dialog)_dialogParent);
			else
				_spDialog = new SpellCheckerDialog(_spChkMod, this);
		 			
			_spDialog.setDictionaries(DictionaryManager.getAvailableDictionaries());
			_spDialog.setSelectedDictionary(_dictioInfo);
		}
		_spellCheckable.startChecking();
	}

	/**
	 * Called by the spell checker when a misspelled
	 * word is found. Shows the dialog with suggestions and
	 * waits for the user's action.
	 * @param eventObj The event object.
	 */
	public void spellingError(SpellCheckEvent eventObj)
	{
		_currentEvent = eventObj;
		String text = eventObj.getCurrentWord().getText();
		log("spellingError :::::::: " + text);

		_spellCheckable.highlightCurrent();

		Vector v = getSuggestions(text);
		// With ignore-case on, a word whose suggestions include itself in another case is accepted
		// silently, with no dialog and no wait.
		if (_spellOpts.getIgnoreCase())
		{
			Enumeration e = v.elements();
			String str = eventObj.getCurrentWord().getText();
			while (e.hasMoreElements())
			{
				String strElem = e.nextElement().toString();
				if (strElem.equalsIgnoreCase(str))
					return;
			}
		}
		
		_spDialog.setSuggestions(v);
		_spDialog.setWordNotFound(text, _spellCheckable.getCurrentWordContext());

		// The dialog is modal, so it is shown from a separate thread. The checker thread then
		// reaches the wait below instead of blocking inside setVisible.
		showDialog();

		//
		// wait for dialog action
		//
		waitForDialogAction();
	}
	
	/**
	* Called by the spell checker when a word with bad
	* case is found. Only logs the word.
	* @param eventObj The event object.
	*/
	public void badCaseError(SpellCheckEvent eventObj)
	{
		log("badCaseError :::::::: " + eventObj.getCurrentWord().getText());
	}
	
	/**
	* Called by the spell checker when a repeated
	* word is found. Only logs the word.
	* @param eventObj The event object.
	*/
	public void repeatWordError(SpellCheckEvent eventObj)
	{
		log("repeatWordError :::::::: " + eventObj.getCurrentWord().getText());
	}

	/**
	 * Called by the spell checker when a spell checking
	 * session ends.
	 * @param eventObj
	 */
	public void endChecking(SpellCheckEvent eventObj) {
		log("endChecking.");
		hideDialog();
		// After close() no completion message is shown. The flag is reset here so the next session
		// starts clean.
		if (!_closeInvoked)
			showDoneDialog();
		_closeInvoked = false;
		_spellCheckable.endChecking();
	}

	//============================================================
	// dialog actions
	//============================================================
	
	/**
	 * Replaces the current misspelled word.
	 * @param replace The new word.
	 */
	public void replace(String replace, boolean doAll)
	{
		_spellCheckable.replace(replace);
		notifyDialogAction();
	}

	/**
	 * Replaces the current misspelled word and all
	 * other instances of that word.
	 * @param replace The new word.
	 */
	public void replaceAll(String replace, boolean doAll)
	{
		_spellCheckable.replace(replace);
		// The current word is still the old text after replace(), so this maps the old word to its
		// replacement for the rest of the session.
		_spellChecker.addReplace(_spellCheckable.getCurrentWord(), replace);
		notifyDialogAction();
	}

	/**
	 * Ignores the current misspelled word.
	 */
	public void ignore()
	{
		_spellCheckable.ignore();
		notifyDialogAction();
	}

	/**
	 * Ignores all instances of the current misspelled word.
	 */
	public void ignoreAll()
	{
		_spellCheckable.ignoreAll();
		_spellChecker.addIgnore(_spellCheckable.getCurrentWord());
		notifyDialogAction();
	}

	/**
	 * Closes he spell checking dialog.
	 */
	public void close()
	{
		// Cancelling the event stops the checker after this callback returns. The flag set below
		// suppresses the completion message in endChecking.
		_currentEvent.cancel();
		_spellCheckable.endChecking();
		_closeInvoked = true;
		notifyDialogAction();
	}

	/**
	 * Adds the word found in the document to the current dictionary.
	 */
	public void addToDictio()
	{
		try
		{
			_dictio.addWord(_currentEvent.getCurrentWord().getText());
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		notifyDialogAction();
	}

	/**
	 * Switches to different dictionary.
	 * @param dictioInfo The dictionary information object.
	 */
	public void changeDictionary(DictionaryInfo dictioInfo)
	{
		OpenOfficeSpellDictionary dictionary = DictionaryManager.getDictionary(dictioInfo);
		if (dictionary == null)
			return;
		_dictioInfo = dictioInfo;
		_spellChecker.setDictionary(dictionary);
		_dictio = dictionary;
		String curWord = _spellCheckable.getCurrentWord();
		//
		// check whether the current word is still not correct
		//
		if (!_dictio.isCorrect(curWord))
		{
			Vector v = getSuggestions(curWord);
			_spDialog.setSuggestions(v);
		}
		else
		{
			notifyDialogAction();
		}
	}
	
	//============================================================
	// utils
	//============================================================
	
	private void applySpellingOptions(SpellingOptions opts)
	{
		// The checker takes case sensitivity, so the ignore-case option is inverted. The options
		// are also kept here for the suggestion test in spellingError.
		_spellChecker.setCaseSensitive(!opts.getIgnoreCase());
		_spellChecker.setIgnoreUpperCaseWords(opts.getIgnoreUppercase());
		_spellChecker.setSkipNumbers(opts.getIgnoreNumbers());
		_spellOpts = opts;
	}
	
	private void showDialog()
	{
		// If the dialog is already showing, no second show thread is started.
		if (_spDialog.isVisible())
			return;
					
		Thread show_thread = new Thread()
		{
			public void run()
			{
				_spDialog.setModal(true);
				SysUtils.centerDialog(_spDialog);
				_spDialog.setVisible(true);
			}
		};
		
		show_thread.setName("CMapSpellChecker-ShowDialogThread-[" + show_thread.getName() + "]");
		show_thread.start();
	}

	private void hideDialog()
	{
		_spDialog.setVisible(false);
	}
	
	private void waitForDialogAction() 
	{
		synchronized(_dialogActionLock)
		{
			try
			{
				// This blocks the checker thread until one of the dialog actions calls
				// notifyDialogAction().
				_dialogActionLock.wait();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	
	private void notifyDialogAction()
	{
		synchronized(_dialogActionLock)
		{
			try
			{
				_dialogActionLock.notifyAll();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}		
	}

	private void showDoneDialog()
	{
		CoreOptionPane.showMessage("CmapTools", _spChkMod._i18n.getString("SpChkCompDlg_Msg"), 2);
	}
	
	private Vector getSuggestions(String text)
	{
		Vector result = new Vector();
		Iterator it = _dictio.getSuggestions(text).iterator();
		for (; it.hasNext();)
		{
			result.add(it.next());
		}
		
		return result;
	}
	
	private void log(String msg)
	{
		System.out.println("[SpellCheckHelper] " + msg);
	}
	
	//============================================================
	// data
	//============================================================
	
	private SpellingOptions _spellOpts = null;
	
	private boolean _closeInvoked = false;
	
	private OpenOfficeSpellDictionary _dictio;
	private DictionaryInfo _dictioInfo;
	
	private SpellChecker _spellChecker;
	private SpellCheckable _spellCheckable;
	private SpellCheckerMod _spChkMod;
	
	private Object _dialogActionLock = new Object();
	
	private SpellCheckEvent _currentEvent;
	
	private Window _dialogParent = null;
	
	SpellCheckerDialog _spDialog;
}
