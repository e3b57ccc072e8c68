package nlk.spellChecker;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.Vector;

import org.dts.spell.dictionary.OpenOfficeSpellDictionary;

public class DictionaryManager
{
	//============================================================
	// constructor
	//============================================================
	
	private DictionaryManager()
	{}

	//============================================================
	//Manager Interface
	//============================================================
	
	/**
	 * Initializes the dictionary manager with the directory names containing
	 * dictionary files.
	 * @param dictionaryDir Directory containing spelling dictionary files
	 * @param persDictionaryDir Directory containing personal dictionary
	 */
	public static void initialize(String dictionaryDir, String persDictionaryDir)
	{
		//-----------------------------------------------------
		// reset
		//-----------------------------------------------------
		_dictios.clear();
		// The loaded-dictionary cache is cleared together with the list, so stale entries from an
		// earlier directory are not reused.
		_activeDicts.clear();
		
		//-----------------------------------------------------
		// get an array of dictionary files
		//-----------------------------------------------------
		File general_dicts_dir = new File(dictionaryDir);
		File[] files = general_dicts_dir.listFiles(new DictFileFilter());
		if (files != null)
		{
			for (int i = 0; i < files.length; i++)
			{
				File f = files[i];
				String strLocale = f.getName();
				// A file name maps to a locale. For example, "en_US.zip" becomes en with country
				// US, and "fr.zip" becomes fr. The filter only accepts names ending in ".zip", so
				// a dot is always present; the locale part is taken up to the first dot.
				strLocale = strLocale.substring(0, strLocale.indexOf("."));

				//
				// convert file name to Locale
				//
				try
				{
					StringTokenizer st = new StringTokenizer(strLocale, "_");
					String lang = st.nextToken();
					String country = null;
					if (st.hasMoreTokens())
						country = st.nextToken();
					Locale l = null;
					if (country != null)
						l = new Locale(lang, country);
					else
						l = new Locale(lang);
					//
					// construct and aggregate DictionaryInfo
					//
					DictionaryInfo dctioInfo = new DictionaryInfo(l, f);
					// A name that cannot be parsed is logged and skipped, and the other files
					// still load.
					_dictios.add(dctioInfo);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
		
		//-----------------------------------------------------
		// add the personal dictionary info.
		//-----------------------------------------------------
		if (persDictionaryDir != null)
		{
			String personalDictionarFileName = persDictionaryDir + File.separator +	PERSONAL_DICT_FILENAME;
			File personalDictionaryFile = new File(personalDictionarFileName);
			if (!personalDictionaryFile.exists())
			{
				try
				{					
					// The personal word file is created empty on first use. If it cannot be
					// created, no personal dictionary is passed to loaded dictionaries.
					if (personalDictionaryFile.createNewFile())
						_personalDictioFile = personalDictionaryFile;	
					else
						_personalDictioFile = null;				
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			else
			{
				_personalDictioFile = personalDictionaryFile;
			}
			
			//-----------------------------------------------------
			// aggregate personal dictionaries
			//-----------------------------------------------------
			File persDir = new File(persDictionaryDir);
			// Archives in the personal directory join the same list as the general ones, so they
			// can be chosen like any other dictionary.
			File[] persDict = persDir.listFiles(new DictFileFilter());
			if (persDict != null)
			{
				for (int i = 0; i < persDict.length; i++)
				{
					File f = persDict[i];
					String strLocale = f.getName();
					strLocale = strLocale.substring(0, strLocale.indexOf("."));
	
					//
					// convert file name to Locale
					//
					try
					{
						StringTokenizer st = new StringTokenizer(strLocale, "_");
						String lang = st.nextToken();
						String country = null;
						if (st.hasMoreTokens())
							country = st.nextToken();
						Locale l = null;
						if (country != null)
							l = new Locale(lang, country);
						else
							l = new Locale(lang);
						//
						// construct and aggregate DictionaryInfo
						//
						_dictios.add(new DictionaryInfo(l, f));
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			}
		}
		
		//----------------
		// log the found dictionaries
		//----------------
		Enumeration e = _dictios.elements();
		for (; e.hasMoreElements();)
		{
			DictionaryInfo info = (DictionaryInfo)e.nextElement();
			log("found dictio: " + info.getLocale().getDisplayName());
		}
	}
	
	/**
	 * Retrives available dictionaries.
	 * @return List of dictionaries.
	 */
	public static Vector getAvailableDictionaries()
	{
		// A copy is returned, so callers can change it without affecting the registry.
		return new Vector(_dictios);
	}
	
	/**
	 * Returns the personal dictionary file.
	 * @return File representing the personal dictionary file.
	 */
	public static File getPersonalDictonary()
	{
		return _personalDictioFile;
	}
	
	/** 
	 * Returns the dictionary associated with the given dictionary information object.
	 * @param dictio Dictionary information object.
	 * @return A dictionary.
	 */
	public static OpenOfficeSpellDictionary getDictionary(DictionaryInfo dictio)
	{
		if (dictio == null)
			return null;
			
		// Each dictionary is loaded once and then reused from the cache. A load that fails is not
		// cached and is retried on the next call.
		OpenOfficeSpellDictionary dictionary = (OpenOfficeSpellDictionary)_activeDicts.get(dictio);
		if (dictionary != null)
			return dictionary;
			
		try
		{
			log("loading the dictionary [" + dictio.getLocale().getDisplayName() + "]");
			FileInputStream fis = new FileInputStream(dictio.getDictionaryFile());
			File personalDict = getPersonalDictonary();
			// Every loaded dictionary shares the same personal word file. This means the file must
			// be set up by initialize() before the first load.
			dictionary = new OpenOfficeSpellDictionary(fis, personalDict, false);
			_activeDicts.put(dictio, dictionary);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		// This is null if the load failed.
		return dictionary;
	}

	/**
	 * Gets the default dictionary based on the system locale.
	 * @return The default dictionary.
	 */
	public static OpenOfficeSpellDictionary getDefaultDictionary()
	{
		return getDictionary(getDefaultDictionaryInfo());
	}
	
	/**
	 * Returns DictionaryInfo for the given locale. 
	 * @param locale The given locale.
	 * @return DictionaryInfo for the given locale, or null if not found.
	 */
	public static DictionaryInfo getDictionaryInfo(Locale locale)
	{
		//-----------------------------------------------------
		// if locale is non existant, try to match
		// only language part and use that dictionary
		// instead. If there is more than one dictionary for
		// any given language, the result is unpredictable.
		//-----------------------------------------------------
		DictionaryInfo result = null;
		// A language match is remembered and kept looking past. An exact country match returns at
		// once; otherwise the last language match in list order is returned.
		for (Enumeration e = _dictios.elements(); e.hasMoreElements();)
		{
			DictionaryInfo info = (DictionaryInfo)e.nextElement();
			Locale infoLocale = info.getLocale();
			if (infoLocale.getLanguage().equals(locale.getLanguage()))
			{
				result = info;
				//
				// if locale country is not null, 
				// try to find a better match
				//
				if (infoLocale.getCountry() != null)
				{
					if (infoLocale.getCountry().equals(locale.getCountry()))
					{
						return result;
					}
				}
			}
		}
			
		return result;
	}
	
	/**
	 * Returns DictionaryInfo that corresopnds to the default locale.
	 * The default locale is obtained by a call to <code>Locale.getDefault()</code>
	 * @return DictionaryInfo object.
	 */
	public static DictionaryInfo getDefaultDictionaryInfo()
	{
		Locale defDictionaryLocale = Locale.getDefault();
		DictionaryInfo dictionary = getDictionaryInfo(defDictionaryLocale);
		if (dictionary == null)
		{
			// If nothing matches the system language, English is tried. The result is still null
			// if no English dictionary is installed.
			dictionary = getDictionaryInfo(new Locale("en"));
		}
		return dictionary;	
	}
	
	/**
	 * Returns an OpenOfficeSpellDictionary object of the spelling dictionary for the given locale
	 * @param locale Locale to use with the returned dictionary.
	 * @return OpenOfficeSpellDictionary object.
	 */
	public static OpenOfficeSpellDictionary getDictionary(Locale locale)
	{
		return getDictionary(getDictionaryInfo(locale));
	}
	
	//============================================================
	// utils
	//============================================================
	
	private static void log(String s)
	{
		System.out.println("[DictionaryManager] " + s);
	}

	//============================================================
	// inner classes
	//============================================================
	
	private static class DictFileFilter implements FileFilter
	{
		public boolean accept(File f)
		{
			return (f.isFile() && f.getName().endsWith(".zip"));
		}
	}	
	
	//============================================================
	// data
	//============================================================
	
	private static Vector _dictios = new Vector();
	private static Hashtable _activeDicts = new Hashtable();
	public static final String PERSONAL_DICT_FILENAME = "personal_dict.txt";
	private static File _personalDictioFile = null;
}
