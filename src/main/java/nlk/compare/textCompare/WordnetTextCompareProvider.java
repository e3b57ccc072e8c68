package nlk.compare.textCompare;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import nlk.base.ConceptMap;
import nlk.base.GraphicalConceptMap;
import nlk.base.Node;
import nlk.wordnet.comm.WNCommSupplier;
import nlk.wordnet.wordnetMod.XmlMapEncoder;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import us.ihmc.wordnet.client.WNClient;
import us.ihmc.wordnet.client.WNCommListener;
import us.ihmc.wordnet.common.PhraseMatch;
import us.ihmc.wordnet.common.WordMatch;
import us.ihmc.wordnet.util.parsers.CompareClientXMLParser;

/**
 * Handles all communication with WordNet. The Cmap comparators only have to call the provider to get back a PhraseMatch object.
 */
public class WordnetTextCompareProvider implements WNCommListener {
    // number of synsets to get back for all words
    private static final int SYNSET_LOOKUP_MAX = 1;		
    

    /**
     * Static, so every provider instance uses the client fetched by the most recent constructor.
     */
    private static WNClient _wnClient = null;
    private static boolean _wnServerOnline = true;
    private static String _workDir = null;
	private Exception _wnException = null; // assigned in runCompare

	private GraphicalConceptMap _sourceCmap = null;
    private GraphicalConceptMap _targetCmap = null;
    
    private String _sourceEncodedCmap = null;
    private String _targetEncodedCmap = null;
    
    private XmlMapEncoder sourceMapEncoder = null;
    private XmlMapEncoder targetMapEncoder = null;

	public static final String WN_EXCEPTION = "WORDNET_EXCEPTION";

	
    /**
     * Store the result of the comparision -- used as lookup for individual phrases
     * Key = phrase from source cmap, value = Vector of PhraseMatch objects for target cmaps
     */
    private Hashtable _srcPhraseToTgtMatches = null;

    public GraphicalConceptMap getSourceCmap() { return _sourceCmap; }
    public GraphicalConceptMap getTargetCmap() { return _targetCmap; }

    /** some of the characters make no sense to the WordNet Java implementation. */
    public String checkChars(String aWord) {
        if (aWord == null) {
            return aWord;
        }
        // replace as many of the characters that are an issue as possible
        return aWord.replace('?', ' ').trim();
    }
    
    
	public Vector getPhraseMatches(String phrase) {
		return (Vector) _srcPhraseToTgtMatches.get(phrase);
	}
    
    /**
     * Run the compare and get result
     */
    public synchronized PhraseMatch getPhraseMatch(String srcPhrase, String tgtPhrase) {
        // run the comparison, if it hasn't been run yet.
        if (_srcPhraseToTgtMatches == null) {
            _srcPhraseToTgtMatches = runCompare();
        }
        
        PhraseMatch returnPhraseMatch = null;
        
        // Both phrases lose their punctuation before lookup so they match the parsed table keys.
        srcPhrase = CompareClientXMLParser.removePunctuation(srcPhrase);		
        Vector tgtPhrases = (Vector) _srcPhraseToTgtMatches.get(srcPhrase);
        // Returns null when the source phrase had no WordNet matches.
        if (tgtPhrases == null) return null;	// source phrase isn't in the list
        for (int k=0; k<tgtPhrases.size(); k++) {
            PhraseMatch pm = (PhraseMatch) tgtPhrases.elementAt(k);
            String ptgtPhrase = CompareClientXMLParser.removePunctuation(tgtPhrase);
            if ( ptgtPhrase.equals(pm._tgtPhrase)) {
                returnPhraseMatch = pm;
                break;
            }
        }
        return returnPhraseMatch;
    }

    /**
     * Any failure is stored in _wnException, and the entries parsed before the failure are still
     * returned. When nothing parses, the table is empty but never null.
     */
    private Hashtable runCompare() {
        Hashtable tempTable = new Hashtable();

		// get compare info back from WordNet
		try {
			String compareResults = _wnClient.compare(_sourceEncodedCmap, _targetEncodedCmap);

			System.out.println(compareResults);

			CompareClientXMLParser parser = new CompareClientXMLParser(compareResults);
			NodeList nodeList = parser.getMatchNodeList();
            for (int idx=0; nodeList!=null && idx<nodeList.getLength(); idx++){
                Element compareEl = (Element) nodeList.item(idx);

                int srcID = Integer.parseInt(compareEl.getAttribute("srcID"));
                String srcType = compareEl.getAttribute("srcType");		    	
                int srcKWCnt = Integer.parseInt(compareEl.getAttribute("srcKWCnt"));
    
                int tgtID = Integer.parseInt(compareEl.getAttribute("tgtID"));
                String tgtType = compareEl.getAttribute("tgtType");		    	
                int tgtKWCnt = Integer.parseInt(compareEl.getAttribute("tgtKWCnt"));
    
                // Labels are looked up by the element id joined with its type, using the encoder
                // that built each map.
                String srcPhrase = (String) sourceMapEncoder._idxTypeToLabel.get("" + srcID + srcType);
                String tgtPhrase = (String) targetMapEncoder._idxTypeToLabel.get("" + tgtID + tgtType);
                PhraseMatch pm = new PhraseMatch(srcPhrase, tgtPhrase, srcKWCnt, tgtKWCnt);
                NodeList wordNodeList = compareEl.getElementsByTagName("word");
                for (int j=0; j<wordNodeList.getLength(); j++) {
                    Element wordEl = (Element) wordNodeList.item(j);
    
					String srcWord = wordEl.getAttribute("srcWord");
                    String srcRel = wordEl.getAttribute("srcRel");
                    String tgtWord = wordEl.getAttribute("tgtWord");
                    String tgtRel = wordEl.getAttribute("tgtRel");
    
                    String originalWord = wordEl.getAttribute("term");	    	
                    WordMatch wm = new WordMatch(
                            srcID, srcType, srcWord, srcRel, srcKWCnt,
                            tgtID, tgtType,tgtWord, tgtRel, tgtKWCnt, originalWord);
                    pm.addMatch(wm);
                }
    
                // A source phrase can match several target phrases, so each key holds a list.
                Vector tgtPhraseMatches = (Vector) tempTable.get(srcPhrase);
                if (tgtPhraseMatches == null) {
                    tgtPhraseMatches = new Vector();
                    tempTable.put(srcPhrase, tgtPhraseMatches);
                }
                tgtPhraseMatches.add(pm);
            }
		}
		catch (Exception ex) {
            _wnException = ex;
		}
        return tempTable;
    }
		

	public Exception getException() { return _wnException; }
	
	/**
	 * Create a new WordnetTextCompareProvider object and encode both maps for the WordNet client.
	 * @param workDir work directory, kept from the first instance
	 * @param sourceCmap source map for text comparisons
	 * @param targetCmap target map for text comparisons
	 */
    public WordnetTextCompareProvider(String workDir, GraphicalConceptMap sourceCmap, GraphicalConceptMap targetCmap) {
        // The work directory is kept from the first instance only; later values are ignored.
        if (_workDir == null) {
            _workDir = workDir;
        }
        
        WNCommSupplier commSupp = WNCommSupplier.getInstance();
        commSupp.registerCommListener(this);
        // The listener is registered before init, so any online or offline announcement made
        // during init reaches this provider.
        commSupp.init();
        
        _wnClient = commSupp.getClient();
        announceWnServerOnline("Default online");
        
        // Wordnet doesn't know how to walk the map graph, so map must be converted to a string format.
        _sourceCmap = sourceCmap;
        _targetCmap = targetCmap;
        
        
        
        // Both maps are encoded up front because the WordNet client compares encoded strings, not
        // map objects.
        sourceMapEncoder = new XmlMapEncoder(sourceCmap.getConceptMapRef());
        _sourceEncodedCmap = sourceMapEncoder.getEncodedMap();
        
        targetMapEncoder = new XmlMapEncoder(targetCmap.getConceptMapRef());
        _targetEncodedCmap = targetMapEncoder.getEncodedMap();
    }


/**
 * Returns the labels of all concepts and linking phrases in the map.
 */
public String[] getAllPhrases(ConceptMap conceptMap) {
	String[] phrases;
	int phraseCount = 0;

	// The array is sized as concepts plus linking phrases; concepts fill it first, then linking
	// phrases.
	phrases = new String[conceptMap.getNumConcepts() + conceptMap.getNumLinkingPhrases()];

	for (Enumeration e = conceptMap.getConceptRefs(); e.hasMoreElements();) {
		Node n = (Node) e.nextElement();
		phrases[phraseCount] = n.getLabel();
		phraseCount++;
	}

    
	for (Enumeration e = conceptMap.getLinkingPhraseRefs(); e.hasMoreElements();) {
		Node n = (Node)e.nextElement();
		phrases[phraseCount] = n.getLabel();
		phraseCount++;
	}
    
	return phrases;
}

    public void announceWnServerOnline(String msg) {
        _wnServerOnline = true;
        System.out.println("WnTextComp: WORDNET SERVER ONLINE " + (((msg != null)) ? msg : ""));
    }
    
    public void announceWnServerOffline(String msg) {
        _wnServerOnline = false;
        System.out.println("WnTextComp: WORDNET SERVER OFFLINE " + (((msg != null)) ? msg : ""));
    }    
  
	private long lastStartTime = System.currentTimeMillis();
	private void recordTime(String msg) {}
}
