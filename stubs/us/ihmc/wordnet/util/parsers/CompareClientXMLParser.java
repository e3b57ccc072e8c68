package us.ihmc.wordnet.util.parsers;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Stand-in for outside code that is not served: reads the result of
 * {@link us.ihmc.wordnet.client.WNClient#compare(String, String)}, a "compareResult" document of
 * "match" elements (attributes srcID, srcType, srcKWCnt, tgtID, tgtType, tgtKWCnt), each with
 * "word" elements (srcWord, srcRel, tgtWord, tgtRel, term). Also cleans labels for it.
 */
public class CompareClientXMLParser {
	/** The element of one matched pair of phrases. */
	public static final String MATCH = "match";

	private final Document _doc;

	public CompareClientXMLParser(String xml) throws Exception {
		_doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new InputSource(new StringReader(xml)));
	}

	/** Returns the "match" elements. */
	public NodeList getMatchNodeList() {
		return _doc.getElementsByTagName(MATCH);
	}

	/**
	 * Replaces every character other than letters, digits, hyphens and apostrophes by a space,
	 * and leaves single spaces between words. The result is safe in an XML attribute.
	 * @return the cleaned text ("" for null)
	 */
	public static String removePunctuation(String s) {
		if (s == null)
			return "";
		StringBuffer b = new StringBuffer(s.length());
		boolean space = false;
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (Character.isLetterOrDigit(c) || c == '-' || c == '\'') {
				if (space && b.length() > 0)
					b.append(' ');
				b.append(c);
				space = false;
			} else {
				space = true;
			}
		}
		return b.toString();
	}
}
