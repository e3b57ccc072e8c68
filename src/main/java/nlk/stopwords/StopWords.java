package nlk.stopwords;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * The common English words a search leaves out (articles, pronouns, prepositions, auxiliary
 * verbs ...), compared without regard to case.
 */
public class StopWords {
	private static final String[] WORDS = {
		"a", "about", "above", "after", "again", "against", "all", "am", "an", "and", "any", "are", "as", "at",
		"be", "because", "been", "before", "being", "below", "between", "both", "but", "by",
		"can", "could", "did", "do", "does", "doing", "down", "during", "each", "few", "for", "from", "further",
		"had", "has", "have", "having", "he", "her", "here", "hers", "herself", "him", "himself", "his", "how",
		"i", "if", "in", "into", "is", "it", "its", "itself", "me", "more", "most", "my", "myself",
		"no", "nor", "not", "of", "off", "on", "once", "only", "or", "other", "our", "ours", "ourselves", "out", "over", "own",
		"same", "she", "should", "so", "some", "such", "than", "that", "the", "their", "theirs", "them", "themselves",
		"then", "there", "these", "they", "this", "those", "through", "to", "too", "under", "until", "up",
		"very", "was", "we", "were", "what", "when", "where", "which", "while", "who", "whom", "why", "will", "with",
		"would", "you", "your", "yours", "yourself", "yourselves"
	};
	/**
	 * Filled once in the static block and only read after that.
	 */
	private static final Set _words = new HashSet();
	static {
		for (int i = 0; i < WORDS.length; i++)
			_words.add(WORDS[i]);
	}

	/** True if word (trimmed, any case) is a stop word; null is not. */
	public static boolean isStopWord(String word) {
		// The locale is fixed because under a Turkish default locale "IF" would lower to a dotless
		// i and miss "if". The list must stay lower case, as only the input is lowered. Input such
		// as " The " matches after trimming; "of the" does not.
		return word != null && _words.contains(word.trim().toLowerCase(Locale.ENGLISH));
	}
}
