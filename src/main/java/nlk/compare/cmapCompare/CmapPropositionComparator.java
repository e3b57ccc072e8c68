package nlk.compare.cmapCompare;

import core.base.Core;

import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import nlk.base.Concept;
import nlk.base.Connection;
import nlk.base.Entity;
import nlk.base.ExtColor;
import nlk.base.LinkingPhrase;
import nlk.base.Node;
import nlk.compare.CompareStatistic;
import nlk.compare.TwoCmapComparison;
import nlk.compare.textCompare.EntityEquality;

/**
 * Compare 2 concept maps by the propositions contained in
 * the concept maps.  A proposition is only considered matched
 * if it matches in entirety (both arcs and the linking-phrase)
 */
public class CmapPropositionComparator extends BaseCmapComparator {
    /*------------------------------------------------------------------
     * class Proposition
     *------------------------------------------------------------------*/
    private class Proposition {
        public Connection _inConn = null;
        public Connection _outConn = null;
        public Node _inConnConcept = null;
        public Node _outConnConcept = null;
        public LinkingPhrase _lp = null;

        public Proposition(Connection outConnection, LinkingPhrase lp, Connection inConnection) {
            _outConn = outConnection;
            _inConn = inConnection;
            _lp = lp;
            _inConnConcept = _inConn.getFirstNodeRef();
            _outConnConcept = _outConn.getSecondNodeRef();
        }

        /**
         * Return a vector containing all the entities in the proposition.
         * This includes the linking phrase and 2 arcs and the 2 outer concepts
         * on either side of the propositions.
         */
        public Vector getAllEntities() {
            Vector entities = new Vector<Entity>();
            entities.add(_inConn);
            entities.add(_outConn);
            entities.add(_lp);
            entities.add(_outConn.getFirstNodeRef());
            entities.add(_inConn.getSecondNodeRef());
            return entities;
        }
    }

    /*------------------------------------------------------------------
     * CmapPropositionComparator 
     *------------------------------------------------------------------*/
    private Hashtable _matchedPropositionEntites = null;
    private Hashtable _reverseMatchedPropositionEntites = null;
    private Hashtable _matchedSrcPropToTargetPropVector = null;

    /** Total number of connections in the source cmap */
    private int _totalConnectionCount = 0;

    /** how many propositions in the source cmap have a match in the target cmap */
    private int _matchedPropositionCount = 0;

    /**
     * This comparators sequence number determines in which order
     * the comparator will run in.
     */
    public Integer getCompareSequenceNum() {
        // A new Integer on each call, so callers must compare sequence numbers by value, not
        // identity.
        return new Integer(10);
    }

    public String getComparatorName() {
        return "Propositions";
    }

    public String getComparatorDescription() {
        return "Compare full propositions only.";
    }

    /**
     * initialize is similar to a constructor, but happens as the first thing after the
     * class is instantiated.  Here it sets up the tables holding the matched entities.
     */
    public void initialize(Core core) {
        // The entity tables are created here, not in a constructor. compare called before
        // initialize fails when it fills _matchedPropositionEntites.
        super.initialize(core);
        _matchedPropositionEntites = new Hashtable();
        _reverseMatchedPropositionEntites = new Hashtable();
    }

    /**
     * compare 2 cmap and populate the datastructures used by this comparator.
     * @param compareCmaps comparison object containing the 2 cmaps to compare.
     */
    public void compare(TwoCmapComparison compareCmaps) {
        // Must be set before getPropositionEntityEqualities runs, since that method reads the
        // match tables through this field.
        _textCompareResult = compareCmaps;
        _totalConnectionCount = compareCmaps.getTotalConnectionCount();

        // separate the connection into 2 vectors, 
        // one containing in-connections (concept -> linking-phrase)
        // and one containing out-connections (linking-phrase -> concept) 
        Vector inConnections = new Vector();
        Vector outConnections = new Vector();
        // Recreated on each call, so getTextCompareStatistics lists only the propositions found by
        // the latest compare. getTextCompareStatistics called before any compare fails on this
        // null table.
        _matchedSrcPropToTargetPropVector = new Hashtable();
        // Only source connections that have at least one match are keys here, so a proposition is
        // formed only when both of its connections matched. Connections with no linking phrase at
        // either end are dropped.
        separateInOutLPConnections(compareCmaps.getAllConnectionMatches().keys(), inConnections, outConnections);

        // find matched propositions
        Vector matchedPropositions = getMatchedPropositions(inConnections, outConnections);
        for (int i = 0; i < matchedPropositions.size(); i++) {
            // figure out which entities make up (and match) the propositions
            Hashtable propositionEntities = getPropositionEntityEqualities((Proposition) matchedPropositions.elementAt(i));
            // Merges the source-to-target entity vectors of each matched proposition into the
            // table used for styling and statistics.
            _matchedPropositionEntites.putAll(propositionEntities);
        }
        styleAllSourceEntities(true);
    }

    /**
     * return a hashtable containing all the source-to-target matched entities (including concepts, linking-phrase
     * and connections) that make up this proposition.
     */
    private Hashtable getPropositionEntityEqualities(Proposition matchedProposition) {
        Hashtable propositionEntities = new Hashtable();

        Vector inConnectionEqualities = (Vector) _textCompareResult.getAllConnectionMatches().get(matchedProposition._inConn);
        Vector outConnectionEqualities = (Vector) _textCompareResult.getAllConnectionMatches().get(matchedProposition._outConn);
        // getTargetEntities returns an empty vector for an entity with no equalities, so a missing
        // match yields no target propositions rather than an exception here.
        Vector targetInConnections = getTargetEntities(inConnectionEqualities);
        Vector targetOutConnections = getTargetEntities(outConnectionEqualities);

        Vector linkingPhraseEqualities = (Vector) _textCompareResult.getAllLinkingPhraseMatches().get(matchedProposition._lp);
        Vector targetLinkingPhrases = getTargetEntities(linkingPhraseEqualities);

        Vector inConceptEqualities = (Vector) _textCompareResult.getAllConceptMatches().get(matchedProposition._inConnConcept);
        Vector outConceptEqualities = (Vector) _textCompareResult.getAllConceptMatches().get(matchedProposition._outConnConcept);
        Vector targetInConcepts = getTargetEntities(inConceptEqualities);
        Vector targetOutConcepts = getTargetEntities(outConceptEqualities);

        // look for a match with the exact same connections, linking-phrase and concepts.
        // if matched propositions are found then they should be added to the return 
        // data-structure
        Vector targetPropositions = getMatchedPropositions(targetInConnections, targetOutConnections);
        // Counted once per source proposition, however many target propositions match it.
        if (targetPropositions.size() > 0) {
            // source proposition had match in target cmap
            _matchedPropositionCount++;
        }

        for (int i = 0; i < targetPropositions.size(); i++) {
            Proposition targetProposition = (Proposition) targetPropositions.elementAt(i);

            // add match between source and target preposition
            Vector vec = (Vector) _matchedSrcPropToTargetPropVector.get(matchedProposition);
            // The first target match for a source proposition creates its vector. Later matches
            // append to it.
            if (vec == null) {
                vec = new Vector();
                _matchedSrcPropToTargetPropVector.put(matchedProposition, vec);
            }
            vec.add(targetProposition);

            // connections
            appendToHashtableValueVector(matchedProposition._inConn, inConnectionEqualities.elementAt(targetInConnections
                    .indexOf(targetProposition._inConn)), propositionEntities);
            appendToHashtableValueVector(matchedProposition._outConn, outConnectionEqualities.elementAt(targetOutConnections
                    .indexOf(targetProposition._outConn)), propositionEntities);

            // linking-phrase
            appendToHashtableValueVector(matchedProposition._lp, linkingPhraseEqualities.elementAt(targetLinkingPhrases
                    .indexOf(targetProposition._lp)), propositionEntities);

            // concepts
            appendToHashtableValueVector(matchedProposition._inConnConcept, inConceptEqualities.elementAt(targetInConcepts
                    .indexOf(targetProposition._inConnConcept)), propositionEntities);
            appendToHashtableValueVector(matchedProposition._outConnConcept, outConceptEqualities.elementAt(targetOutConcepts
                    .indexOf(targetProposition._outConnConcept)), propositionEntities);
        }
        return propositionEntities;
    }

    /**
     * add or append an item to a vector that is the value object in the hashtable.
     */
    private void appendToHashtableValueVector(Object key, Object value, Hashtable hashtable) {
        // Values accumulate with no duplicate check. If two target propositions share a target
        // concept, its equality is appended twice.
        Object obj = null;
        if (hashtable.containsKey(key)) {
            obj = hashtable.get(key);
            // add the value to the vector
            ((Vector) obj).add(value);
        } else {
            // create an item value (Vector) in the hashtable
            obj = new Vector();
            ((Vector) obj).add(value);
            hashtable.put(key, obj);
        }
    }

    /**
     * separate the connections with a linking-phrase on one end (the end coming in contact with the linking-phrase)
     * from the connection with a linking-phrase on the outgoing side.  Place the connections into the appated
     * data-structure indicated the end of the connection that is connected to the linking-phrase.
     */
    private void separateInOutLPConnections(Enumeration enumeration, Vector inConnections, Vector outConnections) {
        Connection connection = null;
        while (enumeration.hasMoreElements()) {
            connection = (Connection) enumeration.nextElement();
            // A connection with a linking phrase at both ends is classified only as an
            // out-connection.
            if (connection.getFirstNodeRef() instanceof LinkingPhrase) {
                outConnections.add(connection);
            } else if (connection.getSecondNodeRef() instanceof LinkingPhrase) {
                inConnections.add(connection);
            }
        }
    }

    /**
     * look through the out-connection vector for in-Connection and find matches on the linking-phrase.
     * if the same linking-phrase is on either side of a preposition then we probably have a matching 
     * proposition.  Keep track of the in-connection and out-connection and return that in the 
     * Propsotion objects.
     */
    private Vector getMatchedPropositions(Vector inConnections, Vector outConnections) {
        Vector matchedPropositions = new Vector();
        Connection inConnection = null;
        Connection outConnection = null;
        LinkingPhrase linkingPhrase = null;

        // Cost is the product of the two vector sizes, since every in-connection is checked
        // against every out-connection.
        for (int i = 0; i < inConnections.size(); i++) {
            inConnection = (Connection) inConnections.elementAt(i);
            // Every element of inConnections must have a LinkingPhrase as its second node, or this
            // cast throws ClassCastException.
            linkingPhrase = (LinkingPhrase) inConnection.getSecondNodeRef();
            for (int j = 0; j < outConnections.size(); j++) {
                outConnection = (Connection) outConnections.elementAt(j);
                // Identity comparison: only the same LinkingPhrase object pairs an in-connection
                // with an out-connection. Two phrases with equal labels do not. Every in/out pair
                // on one phrase yields a proposition, so 2 incoming and 3 outgoing connections
                // give 6.
                if (linkingPhrase == (LinkingPhrase) outConnection.getFirstNodeRef()) {
                    matchedPropositions.add(new Proposition(outConnection, linkingPhrase, inConnection));
                }
            }
        }
        return matchedPropositions;
    }

    /**
     * compare 2 cmap and populate the datastructures used by this comparator.
     * @param compareCmaps comparison object containing the 2 cmaps to compare.
     */
    public void compare2(TwoCmapComparison compareCmaps) {
        _textCompareResult = compareCmaps;
        _totalConnectionCount = compareCmaps.getTotalConnectionCount();

        Hashtable conceptMatches = compareCmaps.getAllConceptMatches();
        Hashtable linkingPhraseMatches = compareCmaps.getAllLinkingPhraseMatches();
        Hashtable connectionMatches = compareCmaps.getAllConnectionMatches();

        LinkingPhrase sourceLinkingPhrase = null;
        Vector targetPhraseKeys = null;
        Vector phraseMatches = null;

        Enumeration incomingConns = null;
        Connection sourceIncomingConn = null;
        Vector incomingConnMatches = null;

        Enumeration outgoingConns = null;
        Connection sourceOutgoingConn = null;
        Vector outgoingConnMatches = null;

        Vector inConcepts = null;
        Vector outConcepts = null;
        Vector sourceInConcepts = null;
        Vector sourceOutConcepts = null;

        Enumeration keys = linkingPhraseMatches.keys();
        while (keys.hasMoreElements()) {
            // for each linking phrase in the source cmap
            sourceLinkingPhrase = (LinkingPhrase) keys.nextElement();
            incomingConns = sourceLinkingPhrase.getIncomingConnectionRefs();

            // for each incoming connection of the linking phrase
            while (incomingConns.hasMoreElements()) {
                sourceIncomingConn = (Connection) incomingConns.nextElement();
                incomingConnMatches = (Vector) connectionMatches.get(sourceIncomingConn);

                // An unmatched incoming connection skips every pairing with that phrase's outgoing
                // connections.
                if (incomingConnMatches == null) {
                    continue;
                }

                // pair this incoming connection with every outgoing connection
                outgoingConns = sourceLinkingPhrase.getOutgoingConnectionRefs();
                while (outgoingConns.hasMoreElements()) {
                    sourceOutgoingConn = (Connection) outgoingConns.nextElement();
                    outgoingConnMatches = (Vector) connectionMatches.get(sourceOutgoingConn);

                    if (outgoingConnMatches == null) {
                        // if either entity did not match then this is not a match
                    } else {
                        // if linking phrases and connections match then we have a match
                        // either side of the linking phrase.  This is considered a
                        // match for a proposition in the source cmap.
                        _matchedPropositionCount++;

                        // gather all entities that can be part of a linking phrase
                        phraseMatches = (Vector) linkingPhraseMatches.get(sourceLinkingPhrase);
                        incomingConnMatches = (Vector) connectionMatches.get(sourceIncomingConn);
                        outgoingConnMatches = (Vector) connectionMatches.get(sourceOutgoingConn);
                        sourceInConcepts = (Vector) conceptMatches.get(sourceIncomingConn.getFirstNodeRef());
                        sourceOutConcepts = (Vector) conceptMatches.get(sourceOutgoingConn.getSecondNodeRef());

                        // add the entities from the proposition in the target cmap
                        // that match the source proposition.
                        Vector matchedPhrases = new Vector();
                        Vector matchedIncomingConn = new Vector();
                        Vector matchedOutgoingConn = new Vector();
                        Vector matchedInConcepts = new Vector();
                        Vector matchedOutConcepts = new Vector();

                        targetPhraseKeys = getTargetEntities(phraseMatches);
                        Vector targetIncomingConnMatches = getTargetEntities(incomingConnMatches);
                        Vector targetOutgoingConnMatches = getTargetEntities(outgoingConnMatches);
                        inConcepts = getTargetEntities(sourceInConcepts);
                        outConcepts = getTargetEntities(sourceOutConcepts);

                        LinkingPhrase targetMatchedPhrase = null;
                        Connection targetIncomingConnection = null;
                        Connection targetOutgoingConnection = null;
                        int indexOfIncomingConn = -1;
                        int indexOfIncomingConcept = -1;
                        int indexOfOutgoingConn = -1;
                        int indexOfOutgoingConcept = -1;

                        // search the target phrase matches's outgoing connection and incoming connection matches and 
                        // look for matches on either side.
                        for (int i = 0; i < targetPhraseKeys.size(); i++) {
                            targetMatchedPhrase = (LinkingPhrase) targetPhraseKeys.elementAt(i);
                            Enumeration targetIncomingConns = targetMatchedPhrase.getIncomingConnectionRefs();
                            while (targetIncomingConns.hasMoreElements()) {
                                targetIncomingConnection = (Connection) targetIncomingConns.nextElement();
                                if (targetIncomingConnMatches.contains(targetIncomingConnection)) {
                                    indexOfIncomingConn = targetIncomingConnMatches.indexOf(targetIncomingConnection);
                                    if (inConcepts.contains(targetIncomingConnection.getFirstNodeRef())) {
                                        indexOfIncomingConcept = inConcepts.indexOf(targetIncomingConnection.getFirstNodeRef());
                                        Enumeration targetOutgoingConns = targetMatchedPhrase.getOutgoingConnectionRefs();

                                        while (targetOutgoingConns.hasMoreElements()) {
                                            targetOutgoingConnection = (Connection) targetOutgoingConns.nextElement();
                                            if (targetOutgoingConnMatches.contains(targetOutgoingConnection)) {
                                                indexOfOutgoingConn = targetOutgoingConnMatches.indexOf(targetOutgoingConnection);

                                                if (outConcepts.contains(targetOutgoingConnection.getSecondNodeRef())) {
                                                    indexOfOutgoingConcept = outConcepts.indexOf(targetOutgoingConnection
                                                            .getSecondNodeRef());
                                                    // add the match for: phrase, connections and attached concepts
                                                    matchedPhrases.add(phraseMatches.elementAt(i));
                                                    matchedIncomingConn.add(incomingConnMatches.elementAt(indexOfIncomingConn));
                                                    matchedOutgoingConn.add(outgoingConnMatches.elementAt(indexOfOutgoingConn));
                                                    matchedInConcepts.add(sourceInConcepts.elementAt(indexOfIncomingConcept));
                                                    matchedOutConcepts.add(sourceOutConcepts.elementAt(indexOfOutgoingConcept));

                                                }
                                            }

                                        }
                                    }
                                }
                            }
                        }

                        // now that we've found matches for a proposition, register the entities that
                        // should be highlighted in the source and target cmaps.
                        _matchedPropositionEntites.put(sourceLinkingPhrase, matchedPhrases);
                        _matchedPropositionEntites.put(sourceIncomingConn, matchedIncomingConn);
                        _matchedPropositionEntites.put(sourceOutgoingConn, matchedOutgoingConn);
                        _matchedPropositionEntites.put(sourceIncomingConn.getFirstNodeRef(), matchedInConcepts);
                        _matchedPropositionEntites.put(sourceOutgoingConn.getSecondNodeRef(), matchedOutConcepts);
                    }
                }
            }
        }
        // Like compare, this path highlights the source entities itself.
        styleAllSourceEntities(true);
    }

    /**
     * Given a vector of EntityEquality objects return a vector containing the list
     * of "target" entities from the EntityEquality objects.
     */
    private Vector getTargetEntities(Vector entityEqualities) {
        Vector targetEntities = new Vector();

        // A null input means the entity had no matches. An empty result lets callers loop and call
        // contains without null checks.
        if (entityEqualities == null) {
            return targetEntities;
        }

        EntityEquality entityEquality = null;
        for (int i = 0; i < entityEqualities.size(); i++) {
            entityEquality = (EntityEquality) entityEqualities.elementAt(i);
            targetEntities.add(entityEquality.getTargetEntity());
        }
        return targetEntities;
    }

    /**
     * Return a CompareStatistic object indicating how many propositions in the source
     * were matched with propositions in the target cmap.
     *
     * @return CompareStatistic statistics for this comparison
     */
    public CompareStatistic getStatistics() {
        int numLinkingPhrases = _textCompareResult.getSourceCmap().getConceptMapRef().getNumLinkingPhrases();
        // Counts one proposition per connection beyond one per linking phrase. For example, 3
        // linking phrases each with one incoming and one outgoing connection give 6 - 3 = 3. A
        // phrase with 1 incoming and 2 outgoing connections gives 3 - 1 = 2, matching its 2
        // propositions.
        int propositionCount = _totalConnectionCount - numLinkingPhrases;
        String comment = ("Matched " + _matchedPropositionCount + " of " + propositionCount + " (" + 
                          ((propositionCount == 0 ) ? 0 : (_matchedPropositionCount * 100 / propositionCount)) + "%) "  + " propositions.");
        return new CompareStatistic(this, comment, getAllMatchingSourceEntities());
    }

    public Vector getTextCompareStatistics() {
        Vector textCompareStatiticsVector = new Vector();
        Proposition srcProposition = null;
        Enumeration keys = _matchedSrcPropToTargetPropVector.keys();
        String displayString = "";
        while (keys.hasMoreElements()) {
            srcProposition = (Proposition) keys.nextElement();

            displayString = "     " + srcProposition._inConnConcept.getLabel() + ' ' + srcProposition._lp.getLabel() + ' '
                    + srcProposition._outConnConcept.getLabel();
            // Line breaks and tabs in labels become spaces so each statistic displays on one line.
            displayString = displayString.replaceAll("[\n\r\t]", " ");

            Vector targetPropositions = (Vector) _matchedSrcPropToTargetPropVector.get(srcProposition);
            for (int i = 0; i < targetPropositions.size(); i++) {
                if (i == 0) {
                    displayString = displayString + " = ";
                } else {
                    displayString = displayString + ", ";
                }
                Proposition targetPropostion = (Proposition) targetPropositions.elementAt(i);
                String propositionString = targetPropostion._inConnConcept.getLabel() + ' ' + targetPropostion._lp.getLabel() + ' ' 
                                            + targetPropostion._outConnConcept.getLabel();
                propositionString = propositionString.replaceAll("[\n\r\t]", " ");
                displayString = displayString + propositionString;
            }
            // The source entities of the proposition, listed so the statistic can identify what to
            // highlight in the source map.
            Vector srcEntities = new Vector();
            srcEntities.add(srcProposition._outConnConcept);
            srcEntities.add(srcProposition._lp);
            srcEntities.add(srcProposition._inConnConcept);
            srcEntities.add(srcProposition._inConn);
            srcEntities.add(srcProposition._outConn);
            CompareStatistic textCompareStatitic = new CompareStatistic(this, displayString, srcEntities);
            textCompareStatiticsVector.add(textCompareStatitic);
        }
        // Hashtable enumeration order is unspecified. Sorting gives the list a repeatable order
        // and requires CompareStatistic to be Comparable.
        Collections.sort(textCompareStatiticsVector);
        return textCompareStatiticsVector;
    }

    /**
     * Styling all entities involved in the proposition matches.
     */
    public void styleAllSourceEntities(boolean hilight) {
        styleSourceEntities(_matchedPropositionEntites, hilight);
    }

    public void styleAllTargetEntities(boolean hilight) {
        styleTargetEntities(_matchedPropositionEntites, hilight);
    }

    public Vector getMatchingTargetEntities(Entity srcEntity) {
        return (Vector) _matchedPropositionEntites.get(srcEntity);
    }

    public Vector getMatchingSourceEntities(Entity srcEntity) {
        return (Vector) _reverseMatchedPropositionEntites.get(srcEntity);
    }

    public Vector getAllMatchingSourceEntities() {
        // A new Vector built from the key set, so callers iterating it are unaffected by later
        // changes to the table.
        return new Vector(_matchedPropositionEntites.keySet());
    }

    public ExtColor getMatchColor(Entity entity, int index) {
        // The index argument is not used. The colour depends only on whether the entity is a
        // connection.
        if (entity instanceof Connection) {
            return CmapConnectionComparator.COLOR_CONN_EXACT_MATCH;
        } else {
            // entity is a concept or a linking phrase
            return BaseCmapComparator.COLOR_EXACT_MATCH;
        }
    }

    public String getMatchStyle(Entity entity) {
        // Returns the style property to change for each entity type. Entities of any other type
        // get null.
        if (entity instanceof Concept) {
            return "nlk.base.graphicalconcept.background.color";
        } else if (entity instanceof LinkingPhrase) {
            return "nlk.base.graphicallinkingphrase.background.color";
        } else if (entity instanceof Connection) {
            return "nlk.base.graphicalconnection.line.color";
        }

        return null;
    }
}
