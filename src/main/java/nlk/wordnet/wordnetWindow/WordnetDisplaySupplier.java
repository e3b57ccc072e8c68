package nlk.wordnet.wordnetWindow;

import java.util.Vector;

import nlk.wordnet.comm.WNCommSupplier;

import us.ihmc.wordnet.client.WNClient;
import us.ihmc.wordnet.client.WNCommListener;
import us.ihmc.wordnet.common.ParsedWord;
import us.ihmc.wordnet.common.RelationType;
import us.ihmc.wordnet.common.Synset;

/**
 * Supplies WordnetDisplayObject lists for display, using the WN client.
 */
public class WordnetDisplaySupplier {
	
	/**
	 * The client is static, so every instance shares it, and each new instance replaces it with
	 * whatever the supplier currently returns.
	 */
	private static WNClient _wnClient = null;
	
	/**
	 * Constructor
	 */
	public WordnetDisplaySupplier(WNCommListener commListener) {
		WNCommSupplier wnCommSupplier = WNCommSupplier.getInstance();
		// The listener is registered before init so it also receives events raised during
		// initialisation.
		wnCommSupplier.registerCommListener(commListener);
		wnCommSupplier.init();
		_wnClient = wnCommSupplier.getClient();		
	}
	
	/**
	 * Returns the set of all the words in the text. 
	 * 
	 * @return 
	 * The set of words in the text, or <code>null</code> if the text is <code>null</code>
	 */
	public WordnetDisplayObject[] getWords(String text) {
		WordnetDisplayObject[] wnWords = null;
		
		if (text != null) {
			// Each parsed word is wrapped with the plain-word constructor, so its wrapped object
			// is the known word string, not a synset.
			ParsedWord[] parsedWords = _wnClient.getStringWordsInText(text,false);
			
			if (parsedWords!=null) {
				wnWords = new WordnetDisplayObject[parsedWords.length];
				for (int i = 0; i < parsedWords.length; i++) {
					wnWords[i] = new WordnetDisplayObject(parsedWords[i]._knownWord, parsedWords[i]._originalWord);
				}
			}
		}
		return wnWords;
	}
	
	/**
	 * Returns the set of senses of the word the wordnet object associated with the display object.
	 * If the context is not <code>null</code>, the set of senses returned are sorted according to how big 
	 * the overlap is with the context. 
	 */
	public WordnetDisplayObject[] getSenseList(WordnetDisplayObject wnDObject, String context) {
		WordnetDisplayObject[] senses = null;
		
		// Only Synset and String wrapped objects are handled; for any other type, null is
		// returned.
		Object wnObject = wnDObject.getWordnetObject();
		String word = wnDObject.getWord();
		
		if (wnObject instanceof Synset) {
			// The word was matched with a word belonging to a synset, so
			// only a single synset corresponds to this
			senses = new WordnetDisplayObject[1];
			// The synset's type is stored as the section, so callers can group senses by it.
			senses[0] = new WordnetDisplayObject(
					wnObject,
					word,
					wnObject.toString(),
					wnDObject.getOriginalText(),
					((Synset)wnObject).getType());
		} else if (wnObject instanceof String) {
			// The word was not matched to a particular synset, so we need to 
			// get all the synsets for it
			
			String str = (String)wnObject;
			
			Synset[] synsets = null;
			if (context != null) {
				synsets = _wnClient.getSynsetsSortedByContext(context,str);
			}
			else {
				synsets = _wnClient.getSynsets(str);
			}

			if (synsets != null) {
				senses = new WordnetDisplayObject[synsets.length];
				for (int i = 0; i < synsets.length; i++) 
					senses[i] = new WordnetDisplayObject(
							synsets[i],
							str,
							synsets[i].toString(),
							wnDObject.getOriginalText(),
							synsets[i].getType());
			}
		}
		return senses;
	}
	
	/**
	 * Returns all the words that are related to that of the input parameter.
	 * 
	 * @param wnDObject - Must not be <code>null</code>.
	 * Otherwise a null value is returned when the method is called
	 * 
	 * @return The set of WNDisplayObject objects, or <code>null</code> if a relation lookup fails
	 */
	public WordnetDisplayObject[] getRelatedWordList(WordnetDisplayObject wnDObject) {
		if (wnDObject==null) return null;
		
		WordnetDisplayObject[] related = null;
		
		Vector objContainer = new Vector();
		
		// The wrapped object must be a Synset, as produced by getSenseList. A plain-word object
		// from getWords throws ClassCastException here.
		Synset synset = (Synset)wnDObject.getWordnetObject();
		String word = wnDObject.getWord();
		
		// Add all words from the synset that are not the target word
		String[] words = synset.getWords();
		for (int i = 0; i < words.length; i++) {
			String wrd = words[i];
			// Synonyms of the synset are listed except the queried word itself, compared with
			// exact, case-sensitive string equality.
			if (!wrd.equals(word))
				objContainer.addElement(
						new WordnetDisplayObject(
								synset,
								wrd,
								wrd, 
								wnDObject.getOriginalText(),
								RelationType.SYNONYM));
		}
		
		// Add all relevant semantic relations
		RelationType[] types = RelationType.getRelevantSemanticRelations();
		for (int i = 0; i < types.length; i++) {
			RelationType type = types[i];
			Synset[] semantic = _wnClient.getRelated(synset,type);
			
			// A null result for any relation type discards everything collected so far and returns
			// null, not a partial list.
			if (semantic == null) return null;
			
			for (int j = 0; j < semantic.length; j++) {
				if (semantic[j]!=null) {
					String[] strarray2 = semantic[j].getWords();
					for (int k = 0; k < strarray2.length; k++) 
						objContainer.addElement(
								new WordnetDisplayObject(
										semantic[j],
										strarray2[k],
										strarray2[k],
										wnDObject.getOriginalText(),
										type));
				}
			}
		}
		
		Synset[] coord = _wnClient.getCoordinated(synset);
		// A null result here likewise returns null instead of the synonyms and relations already
		// gathered.
		if (coord == null) return null;
		
		for (int i = 0; i < coord.length; i++)
		{
			String[] strarray2 = coord[i].getWords();
			for (int j = 0; j < strarray2.length; j++) 
				objContainer.addElement(
						new WordnetDisplayObject(
								coord[i],
								strarray2[j],
								strarray2[j],
								wnDObject.getOriginalText(),
								"Related to"));
		}
		
		related = (WordnetDisplayObject[])objContainer.toArray(new WordnetDisplayObject[0]);
		
		return related;
	}
	
	public WordnetDisplayObject getWNDisplayObjectForWord(WordnetDisplayObject wnDObject) {
		// This rebuilds a plain-word object from the word, dropping the synset and section, so it
		// can be passed to getSenseList again.
		return new WordnetDisplayObject(wnDObject.getWord(), wnDObject.getOriginalText());
	}
}
