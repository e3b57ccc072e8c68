package nlk.wordnet.wordnetWindow;

/**
 * What the Dictionary and Thesaurus window asks of the map editor (WordnetMod): to add a word
 * as a concept, to change the label looked up, the active map as context for ranking senses, and
 * to tell the user when the WordNet service goes and comes back.
 */
public interface WordnetEditionListener
{
	/** Adds the text as a new concept of the active map. */
	public void addStringAsNewConcept(String string);

	/** Replaces, in the label looked up, every match of the regular expression search. */
	public void replaceString(String search, String replacement);

	/** The active map encoded as XML, or null when there is none. */
	public String getEncodedActiveCMap();

	/** The service was lost; firstLostFlag is true for the first report of this loss. */
	public void announceConnectionLost(String message, boolean firstLostFlag);

	/** The service is available (again). */
	public void announceConnectionRestored(String message);
}
