package nlk.bigChanges;

import core.base.Core;

import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

import nlk.base.Concept;
import nlk.base.ConceptMap;
import nlk.base.Connection;
import nlk.base.LinkingPhrase;
import nlk.base.Node;
import nlk.event.bigChanges.CMapBigChangeEvt;
import nlk.event.bigChanges.CMapMostInLinksConceptChangedEvt;
import nlk.event.bigChanges.CMapMostOutLinksConceptChangedEvt;
import nlk.event.bigChanges.CMapMostOverallLinksConceptChangedEvt;
import nlk.event.bigChanges.CMapNumConceptsChangedEvt;
import nlk.util.CMapComponent;

/**
 * Keeps the state for one concept map. It watches size and link-count leaders and posts a
 * big-change event when either moves far enough.
 */
class BigChangesAnalyzer
{
	public BigChangesAnalyzer(Core core, CMapComponent cmapComp, BigChangesMod ownerMod)
	{
		_core			= core;
		_cmapComp		= cmapComp;
		_ownerCmap		= cmapComp.getGraphicalConceptMapRef().getConceptMapRef ();
		_ownerMod		= ownerMod;
	}

	/* ---------------- Events for each change in the concept map ----------------- */

	/**
	 * This function is called everytime a new concept is added to the concept map.
	 * So, just check if the size of the cmap has changed drastically to see whether
	 * a CMapNumConceptsChangedEvt must be posted.
	 */
	protected void conceptAdded (Concept concept)
	{
		// The timestamp is set before any report, so a posted event carries the time of the edit
		// that caused it.
		_lastEvtTimestamp = new Date ().getTime ();

		int numConcepts = _ownerCmap.getNumConcepts ();

		// Maps below MIN_NUM_CONCEPTS are ignored. The count reported last stays the same until a
		// report is made.
		if (numConcepts >= MIN_NUM_CONCEPTS)
			if (numConcepts >= _lastNumConceptsReported + calculateNumConceptsToReportChange ())
			{
				// With the count reported last at 0, the threshold is 0, so the first add that
				// reaches 5 concepts reports. With the last count at 12, ceil(12*0.2)=3, so the
				// next report comes at 15.
				reportNumConceptsChanged ();
				_lastNumConceptsReported = numConcepts;
			}
	}

	/**
	 * This function is called everytime a concept is deleted from the cmap.
	 * The behavior is very similar to that of when a concept is added, so we
	 * just check whether the size of the cmap has changed 'a lot'.
	 */
	protected void conceptDeleted (Concept concept)
	{
		_lastEvtTimestamp = new Date ().getTime ();

		// The concept count is read after the deletion has already been applied to the map.
		int numConcepts = _ownerCmap.getNumConcepts ();

		if (numConcepts >= MIN_NUM_CONCEPTS)
		{
			// Must now check whether the number of concepts in the map changed a lot
			int numConcsToReportChange = calculateNumConceptsToReportChange ();

			// Example: with the last count at 20, the step is ceil(4.0)=4, so a report comes only
			// when the count falls to 16 or lower.
			if (numConcepts <= _lastNumConceptsReported - numConcsToReportChange)
			{
				reportNumConceptsChanged ();
				_lastNumConceptsReported = numConcepts;
			}
		}
	}

	/**
	 * Checks whether the concepts with more upstream/downstream concepts have changed
	 */
	protected void connectionAdded (Connection connection)
	{
		checkVectors ();
	}

	/**
	 * Checks whether the concepts with more upstream/downstream concepts have changed
	 */
	protected void connectionDeleted (Connection connection)
	{
		checkVectors ();
	}

	/**
	 * Does nothing.
	 */
	protected void conceptReplaced (Concept oldConcept, Concept newConcept)
	{

	}

	/**
	 * Does nothing.
	 */
	protected void conceptTextChanged (Concept concept)
	{

	}

	/**
	 * Returns a vector with all the concepts in the cmap from which the given
	 * node can be directly reached.
	 */
	protected Vector getUpstreamConcepts (Node node)
	{
		return getUpstreamConcepts (node, new Vector ());
	}

	/**
	 * Returns a vector with all the concepts in the cmap from which the given
	 * node can be directly reached.
	 * 'pathVector' is the Vector with the nodes already visited, so it knows
	 * when to stop the recursion
	 */
	protected Vector getUpstreamConcepts (Node node, Vector pathVector)
	{
		// Linking phrases are walked through recursively, so a result holds concepts that are one
		// proposition away, not the phrases themselves.
		Vector toReturn = new Vector ();

		// Nodes are marked as visited before their links are followed. This shared vector stops
		// cycles through linking phrases.
		pathVector.add (node);

		Enumeration upstreamNodesEnum = node.getIncomingConnectionRefs ();

		while (upstreamNodesEnum.hasMoreElements ())
		{
			Connection upstreamConnection = (Connection) upstreamNodesEnum.nextElement ();
			Node node1 = upstreamConnection.getFirstNodeRef ();

			// A concept seen once is left out, so each concept appears in the result only once.
			if (node1 instanceof Concept && !pathVector.contains (node1))
			{
				// Add the concept to the vector so we can return it
				toReturn.add (node1);
			}
			else if (node1 instanceof LinkingPhrase && !pathVector.contains (node1))
			{
				toReturn.addAll (getUpstreamConcepts (node1, pathVector));
			}
		}

		return toReturn;
	}

	/**
	 * Returns a vector with all the concepts in the cmap that can be directly
	 * reached from the given node.
	 */
	protected Vector getDownstreamConcepts (Node node)
	{
		return getDownstreamConcepts (node, new Vector ());
	}

	/**
	 * Returns a vector with all the concepts in the cmap that can be directly
	 * reached from the given node.
	 * 'pathVector' is the Vector with the nodes already visited, so it knows
	 * when to stop the recursion
	 */
	protected Vector getDownstreamConcepts (Node node, Vector pathVector)
	{
		Vector toReturn = new Vector ();

		pathVector.add (node);

		Enumeration downstreamNodesEnum = node.getOutgoingConnectionRefs ();

		while (downstreamNodesEnum.hasMoreElements ())
		{
			Connection downstreamConnection = (Connection) downstreamNodesEnum.nextElement ();
			Node node1 = downstreamConnection.getSecondNodeRef ();

			// Downstream concepts are added without the visited check. A concept reached along two
			// paths is counted twice.
			if (node1 instanceof Concept)
			{
				// Add the concept to the vector so we can return it
				toReturn.add (node1);
			}
			else if (node1 instanceof LinkingPhrase && !pathVector.contains (node1))
			{
				toReturn.addAll (getDownstreamConcepts (node1, pathVector));
			}
		}

		return toReturn;
	}

	/**
	 * Returns a Vector with the concepts in the cmap with more downstream concepts
	 */
	protected Vector getConceptsWithMoreDownstreamConcepts ()
	{
		Enumeration conceptsEnum = _ownerCmap.getConceptRefs ();
		Vector vectorOfConcepts = new Vector ();
		// Starting at 0 means that, when no concept has any link, every concept ties and all of
		// them are returned.
		int maxDownstreamConceptsFound = 0;

		while (conceptsEnum.hasMoreElements())
		{
			Concept concept = (Concept) conceptsEnum.nextElement ();
			int numDownstreamConcepts = getDownstreamConcepts (concept).size ();

			// A strictly larger count drops the earlier ties. An equal count joins the tie list.
			if (numDownstreamConcepts > maxDownstreamConceptsFound)
			{
				vectorOfConcepts.clear ();
				maxDownstreamConceptsFound = numDownstreamConcepts;
			}

			if (numDownstreamConcepts == maxDownstreamConceptsFound)
				vectorOfConcepts.add (concept);
		}

		return vectorOfConcepts;
	}

	/**
	 * Returns a Vector with the concepts in the cmap with more upstream concepts
	 */
	protected Vector getConceptsWithMoreUpstreamConcepts ()
	{
		Enumeration conceptsEnum = _ownerCmap.getConceptRefs ();
		Vector vectorOfConcepts = new Vector ();
		int maxUpstreamConceptsFound = 0;

		while (conceptsEnum.hasMoreElements())
		{
			Concept concept = (Concept) conceptsEnum.nextElement ();
			int numUpstreamConcepts = getUpstreamConcepts (concept).size ();

			if (numUpstreamConcepts > maxUpstreamConceptsFound)
			{
				vectorOfConcepts.clear ();
				maxUpstreamConceptsFound = numUpstreamConcepts;
			}

			if (numUpstreamConcepts == maxUpstreamConceptsFound)
				vectorOfConcepts.add (concept);
		}

		return vectorOfConcepts;
	}

	/**
	 * Returns a Vector with the concepts in the cmap with more upstream + downstream concepts
	 */
	protected Vector getConceptsWithMoreOverallConcepts ()
	{
		Enumeration conceptsEnum = _ownerCmap.getConceptRefs ();
		Vector vectorOfConcepts = new Vector ();
		int maxOverallConceptsFound = 0;

		while (conceptsEnum.hasMoreElements())
		{
			Concept concept = (Concept) conceptsEnum.nextElement ();

			int numUpstreamConcepts = getUpstreamConcepts (concept).size ();
			int numDownstreamConcepts = getDownstreamConcepts (concept).size ();

			int numOverallConcepts = numUpstreamConcepts + numDownstreamConcepts;

			if (numOverallConcepts > maxOverallConceptsFound)
			{
				vectorOfConcepts.clear ();
				maxOverallConceptsFound = numOverallConcepts;
			}

			if (numOverallConcepts == maxOverallConceptsFound)
				vectorOfConcepts.add (concept);
		}

		return vectorOfConcepts;
	}

	/**
	 * Compares the vector for with more upstream/downstream links with the
	 * last ones so can post the appropriate event
	 */
	protected void checkVectors ()
	{
		_lastEvtTimestamp = new Date ().getTime ();

		// Each leader set is compared with the one from the last check and is replaced and
		// reported only when its membership differs.
		Vector vectorOfMostUpstreamVOC = getConceptsWithMoreUpstreamConcepts ();

		// The vector of concepts with more inlinks has changed
		if (!compareVectors (vectorOfMostUpstreamVOC, _conceptsWithMoreUpstreamConcepts))
		{
			_conceptsWithMoreUpstreamConcepts = vectorOfMostUpstreamVOC;
			reportChangesInVOCWMoreInLinks ();
		}

		Vector vectorOfMostDownstreamVOC = getConceptsWithMoreDownstreamConcepts ();

		// The vector of concepts with more outlinks has changed
		if (!compareVectors (vectorOfMostDownstreamVOC, _conceptsWithMoreDownstreamConcepts))
		{
			_conceptsWithMoreDownstreamConcepts = vectorOfMostDownstreamVOC;
			reportChangesInVOCWMoreOutLinks ();
		}

		Vector vectorOfMostOverallVOC = getConceptsWithMoreOverallConcepts ();

		// The vector of concepts with more overall links has changed
		if (!compareVectors (vectorOfMostOverallVOC, _conceptsWithMoreOverallConcepts))
		{
			_conceptsWithMoreOverallConcepts = vectorOfMostOverallVOC;
			reportChangesInVOCWMoreOverallLinks ();
		}
	}

	/**
	 * Set whether events must be reported when catched
	 */
	protected void setReportEvents (boolean reportEvents)
	{
		_mustReportEvents = reportEvents;
	}

	/* ---------------------- Private funcs to 'report' changes in the concept map --------------------------------- */

	private int calculateNumConceptsToReportChange ()
	{
		// Float maths: 0.20f times the last count, rounded up. A count of 12 gives ceil(2.4)=3.
		return (int) Math.ceil (_lastNumConceptsReported * CHANGE_PERCENTAGE);
	}

	/**
	 * Reports to the Core that the number of concepts changed a lot
	 */
	private void reportNumConceptsChanged ()
	{
		CMapNumConceptsChangedEvt evt = new CMapNumConceptsChangedEvt (_ownerMod);
		// This event carries the current set of concepts with the most upstream links, not a list
		// of all concepts.
		evt._vectorOfConcepts = _conceptsWithMoreUpstreamConcepts;
		evt._cmapComp = _cmapComp;
		evt._timestampGenerated = _lastEvtTimestamp;

		postEventToCore (evt);
	}

	/**
	 * Reports to the Core the new concepts with more upstream concepts
	 */
	private void reportChangesInVOCWMoreInLinks ()
	{
		CMapMostInLinksConceptChangedEvt evt = new CMapMostInLinksConceptChangedEvt (_ownerMod);
		evt._vectorOfConcepts = _conceptsWithMoreUpstreamConcepts;
		evt._cmapComp = _cmapComp;
		evt._timestampGenerated = _lastEvtTimestamp;

		postEventToCore (evt);
	}

	/**
	 * Reports to the Core the new concepts with more downstream concepts
	 */
	private void reportChangesInVOCWMoreOutLinks ()
	{
		CMapMostOutLinksConceptChangedEvt evt = new CMapMostOutLinksConceptChangedEvt (_ownerMod);
		evt._vectorOfConcepts = _conceptsWithMoreDownstreamConcepts;
		evt._cmapComp = _cmapComp;
		evt._timestampGenerated = _lastEvtTimestamp;

		postEventToCore (evt);
	}

	/**
	 * Reports to the Core the new concepts with more upstream + downstream concepts
	 */
	private void reportChangesInVOCWMoreOverallLinks ()
	{
		CMapMostOverallLinksConceptChangedEvt evt = new CMapMostOverallLinksConceptChangedEvt (_ownerMod);
		evt._vectorOfConcepts = _conceptsWithMoreOverallConcepts;
		evt._cmapComp = _cmapComp;
		evt._timestampGenerated = _lastEvtTimestamp;

		postEventToCore (evt);
	}

	/**
	 * Posts the given event to the core
	 */
	private void postEventToCore (CMapBigChangeEvt evt)
	{
		// Don't report change if the cmap has less that MIN_NUM_CONCEPTS
		if (_ownerCmap.getNumConcepts () < MIN_NUM_CONCEPTS)
		{
			System.out.println ("BCA:: postEventToCore >> not reporting the event. Not enough concepts in map.");

			return;
		}

		// When reporting is switched off, the event is dropped, not queued. Batch deletions rely
		// on this to stay silent until the end.
		if (_mustReportEvents)
		{
			try
			{
				System.out.println ("BCA:: postEventToCore [" + evt + "]");

				_core.postModuleEvt (evt);
			}
			catch (Exception e1) {e1.printStackTrace();}
		}
		else
			System.out.println ("BCA:: postEventToCore >> not reporting the event. (_mustReportEvents is false)");
	}

	/**
	 * Returns true if both vectors have the same size and vector1 contains all the elements of vector2
	 */
	private boolean compareVectors (Vector vector1, Vector vector2)
	{
		// Because the sizes must match, containsAll works as a set comparison when neither vector
		// holds duplicates. The order of elements does not matter.
		if (vector1.size () != vector2.size ())
			return false;
		else
			return vector1.containsAll (vector2);
	}

	/* ---------------------- Attributes ------------------------------- */
	private Core		_core					= null;
	private CMapComponent _cmapComp			= null;
	private ConceptMap	_ownerCmap				= null;
	private BigChangesMod _ownerMod				= null;
	/**
	 * These start empty, so the first check after any connection reports every leader set that is
	 * not empty.
	 */
	private Vector _conceptsWithMoreDownstreamConcepts = new Vector ();
	private Vector _conceptsWithMoreUpstreamConcepts = new Vector ();
	private Vector _conceptsWithMoreOverallConcepts = new Vector ();
	private boolean _mustReportEvents		= true;
	private int _lastNumConceptsReported	= 0;
	private long  _lastEvtTimestamp;

	/* ---------------- Debugging features --------------------------------- */
	private final boolean _debug			= false;

	/**
	 * Below this size, reports and posted events are both suppressed.
	 */
	private static final int MIN_NUM_CONCEPTS = 5;		// The module won't work on concept maps with less than MIN_NUM_CONCEPTS concepts
	/**
	 * Fraction of the count reported last that the map has to grow or shrink by before a size
	 * event is posted.
	 */
	private static final float CHANGE_PERCENTAGE = 0.20f;	// When the map changes over this percentage, it is said to have changed 'a lot'
}
