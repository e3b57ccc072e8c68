package nlk.wordnet.wordnetMod;

import java.util.Enumeration;
import java.util.Hashtable;

import nlk.base.Concept;
import nlk.base.ConceptMap;
import nlk.base.Connection;
import nlk.base.GraphicalConcept;
import nlk.base.LinkingPhrase;
import nlk.base.Node;
import nlk.util.CMapComponent;

import us.ihmc.wordnet.util.parsers.CompareClientXMLParser;

/**
 * Encodes concept maps into xml.
 *
 *   The encoding does the following:
 *   1) Extract nodes, i.e., only concepts and linking phrases, and index them
 *   2) extract connections (same as relations) using index numbers
 *   3) list the selected concepts, if the map comes from a component
 */
public class XmlMapEncoder {
	public Hashtable _idxTypeToLabel = null;
	public static final String INVALID_CHARS = "\r\t\n<>.,:";

	/**
	 * Constructor
	 */
	public XmlMapEncoder(ConceptMap cmap) {
		// Rejecting null here means doEncode can dereference _cmap without checks.
		if (cmap == null) {
			throw new NullPointerException("cmap");
		}

		_cmap = cmap;
	}

	/**
	 * Constructor
	 */
	public XmlMapEncoder(CMapComponent cmc) {
		if (cmc == null) {
			throw new NullPointerException("cmc");
		}
		_cmc = cmc;
		// Both constructors end with _cmap set, so doEncode can rely on it; only this one sets
		// _cmc, which enables the selected-concept list.
		_cmap = _cmc.getGraphicalConceptMapRef().getConceptMapRef();
	}

	/**
	 * Returns the encoded map, or null if encoding fails.
	 */
	public String getEncodedMap() {
		try {
			return doEncode();
		} catch (Exception e) {
			System.out.println("XmlMapEncoder :: A problem ocurred  while trying to encode: ");
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * @return the encoded map
	 */
	private String doEncode() {
		// The table is rebuilt on every encode. Keys are the index plus a type suffix, for example
		// "3cpt" for concept 3 and "3lp" for linking phrase 3, so both kinds can share one table.
		_idxTypeToLabel = new Hashtable(100);
		// getConcepts returns the cached array once set, so a second encode reuses the first
		// concept order and ignores concepts added since.
		_concepts = getConcepts();
		_lphrases = getLinkingPhrases();

		String mapId = _cmap.getId().toString();
		String mapTitle = _cmap.getResourceInfoRef().getResourceName();
		StringBuffer buf = new StringBuffer();

		//
		// Append the header data.
		//
		buf.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		buf.append("<encodedmap version=\"3.0\">\n");
		buf.append("<mapID>").append(mapId).append("</mapID>\n");
		buf.append("<mapTitle>").append(escapeXml(mapTitle)).append("</mapTitle>\n");

		//
		// Append the array of concepts.
		//
		buf.append("<conceptList>\n");
		if (_concepts != null) {
			for (int i = 0; i < _concepts.length; i++) {
				String xmlLabel = cleanLabel(_concepts[i].getLabel());
				// The id is the position in _concepts. Relations and selected concepts refer to
				// concepts by this same position, so the array order must not change between the
				// two passes.
				buf.append("  <concept ")
					.append("label=\"")
					.append(xmlLabel)
					.append("\" ")
					.append("id=\"")
					.append(i)
					.append("\"")
					.append("/>\n");
				_idxTypeToLabel.put(i + "cpt", xmlLabel);
			}
		}
		buf.append("</conceptList>\n");

		//
		// Append the array of linking phrases.
		//
		buf.append("<linkingPhraseList>\n");
		if (_lphrases != null) {
			for (int i = 0; i < _lphrases.length; i++) {
				String xmlLabel = cleanLabel(_lphrases[i].getLabel());
				buf.append("  <linkingPhrase ")
					.append("label=\"")
					.append(xmlLabel)
					.append("\" ")
					.append("id=\"")
					.append(i)
					.append("\"")
					.append("/>\n");
				_idxTypeToLabel.put(i + "lp", xmlLabel);
			}
		}
		buf.append("</linkingPhraseList>\n");

		//
		// Append the array of relations.
		//
		buf.append("<relationList>\n");
		// Relations are emitted only from concepts. A concept to linking phrase to concept chain
		// gives one rel per outgoing link of the phrase, all sharing the phrase's lpID.
		for (int i = 0; i < _concepts.length; i++) {

			Concept c = _concepts[i];
			int cIndex = findNodeIndex(c, _concepts);
			Enumeration connections = c.getOutgoingConnectionRefs();
			while (connections.hasMoreElements()) {
				Node toNode = ((Connection)connections.nextElement()).getSecondNodeRef();

				// Both stay -1 unless set, so a direct concept-to-concept link is written with
				// lpID="-1".
				int lpIndex = -1;
				int toIndex = -1;
				if (toNode instanceof LinkingPhrase) {
					LinkingPhrase lp = (LinkingPhrase) toNode;
					lpIndex = findNodeIndex(lp, _lphrases);

					Enumeration lpcons = lp.getOutgoingConnectionRefs();
					while (lpcons.hasMoreElements()) {
						Node toConcept = ((Connection)lpcons.nextElement()).getSecondNodeRef();
						// Every target of a linking phrase must be a Concept. Anything else throws
						// here, and getEncodedMap then returns null.
						toIndex = findNodeIndex((Concept)toConcept, _concepts);
						buf
							.append("  <rel ")
							.append("fromID=\"")
							.append(cIndex)
							.append("\" ")
							.append("toID=\"")
							.append(toIndex)
							.append("\" ")
							.append("lpID=\"")
							.append(lpIndex)
							.append("\"")
							.append("/>\n");

					}
				} else if (toNode instanceof Concept) {
					Concept tc = (Concept) toNode;
					toIndex = findNodeIndex(tc, _concepts);
					buf
						.append("  <rel ")
						.append("fromID=\"")
						.append(cIndex)
						.append("\" ")
						.append("toID=\"")
						.append(toIndex)
						.append("\" ")
						.append("lpID=\"")
						.append(lpIndex)
						.append("\"")
						.append("/>\n");
				}
			}
		}
		buf.append("</relationList>\n");

		//
		// Append the array of selected concept Nodes.
		// 
		//  look up the id of its associated concept 
		//
		buf.append("<selectedConceptList>\n");
		// Only maps built from a component have a selection; otherwise the list is written empty.
		if (_cmc != null) {
			Enumeration gentitys = _cmc.getSelectedGraphicalEntitys();
			while (gentitys.hasMoreElements()) {
				Object gentity = gentitys.nextElement();
				// Selected entities that are not concepts, such as linking phrases, are skipped.
				if (gentity instanceof GraphicalConcept) {
					GraphicalConcept gc = (GraphicalConcept) gentity;
					Concept c = gc.getConceptRef();
					int cIndex = findNodeIndex(c, _concepts);
					buf
						.append("  <concept ")
						.append("id=\"")
						.append(cIndex)
						.append("\"")
						.append("/>\n");
				}
			}
		}
		buf.append("</selectedConceptList>\n");
		buf.append("</encodedmap>");

		return buf.toString();
	}

	/**
	 * Escapes the characters that are not allowed in xml text.
	 */
	private static String escapeXml(String s) {
		if (s == null) {
			return null;
		}
		// The ampersand must be replaced first, or the entities added by the later replacements
		// would be escaped again. For example, "<" becomes "&lt;", not "&amp;lt;".
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/**
	 * Returns an array containing all Concept objects in this ConceptMap.
	 */
	protected Concept[] getConcepts() {

		if (_concepts != null) {
			return _concepts;
		}

		ConceptMap cmap = _cmap;
		// The array is sized from getNumConcepts. If the enumeration yields more elements, an
		// index error follows; if it yields fewer, trailing nulls remain.
		Concept[] concepts = new Concept[cmap.getNumConcepts()];
		int i = 0;
		for (Enumeration eCon = cmap.getConceptRefs(); eCon.hasMoreElements();) {
			concepts[i++] = (Concept) eCon.nextElement();
		}
		return concepts;
	}

	/**
	 * Find the index of "n" in "nodes", or -1 if it is not there. Note that count starts from 0
	 */
	protected int findNodeIndex(Node n, Node[] nodes) {
		int rv = -1;
		// Matching uses equals, not identity. When nothing matches, the -1 result is written into
		// the xml as is.
		for (int i = 0; i < nodes.length; i++) {
			if (nodes[i].equals(n)) {
				rv = i;
				break;
			}
		}
		return rv;
	}

	/**
	 * Removes punctuation from the label
	 */
	protected String cleanLabel(String lbl) {
		return CompareClientXMLParser.removePunctuation(lbl);
	}
	
	/**
	* Returns an array containing all LinkingPhrase objects in this ConceptMap.
	*/
	protected LinkingPhrase[] getLinkingPhrases() {
		ConceptMap cmap = _cmap;
		LinkingPhrase[] lps = new LinkingPhrase[cmap.getNumLinkingPhrases()];
		int i = 0;
		for (Enumeration elp = cmap.getLinkingPhraseRefs(); elp.hasMoreElements();) {
			lps[i++] = (LinkingPhrase) elp.nextElement();
		}

		return lps;
	}

	private Concept[] _concepts = null;
	private LinkingPhrase[] _lphrases = null;
	private ConceptMap _cmap = null;
	private CMapComponent _cmc = null;
}
