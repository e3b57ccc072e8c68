package nlk.linkvalidator;

import core.util.ProgressReporter;

import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

import nlk.base.ConceptMap;
import nlk.base.ResourceLink;

/**
 * The queues one run of the link validator works through: the links to check (filled by the
 * module, taken by the LinkValidator threads), the web addresses to check (filled by the
 * validators, taken by the URL checker), the broken links found, each {Integer code, String
 * message, ResourceLinkBuilder}, and the maps to save after a fix (taken by MapSaver threads).
 * A taker waits until there is work or its producers have ended; cancelling ends the checking.
 */
public class LinksWorkShop
{
	/**
	 * Queues and flags are read and written only under this object's lock; every taker waits on
	 * it.
	 */
	private Vector _toValidate = new Vector();
	private boolean _endPuttingToValidate;
	private Vector _urlsToCheck = new Vector();
	private int _validatorsRunning;
	private Vector _toFix = new Vector();
	private boolean _endPuttingToFix;
	private Vector _mapsToSave = new Vector();
	private boolean _endPuttingMaps;
	private boolean _canceled;
	private String _actualConcept = "";
	private String _actualRLink = "";
	private ProgressReporter _progress;

	/** A workshop for nrValidators LinkValidator threads, each of which ends its URL putting once. */
	public LinksWorkShop(int nrValidators)
	{
		// This must equal the number of validator threads started: too few ends URL checking
		// early, too many leaves getURLToCheck waiting until cancelled.
		_validatorsRunning = nrValidators;
	}

	public void setProgressReporter(ProgressReporter progress)
	{
		_progress = progress;
	}

	// ------------------------------------------------------------------ links to check

	public synchronized void putResourceToValidate(ResourceLinkBuilder builder)
	{
		_toValidate.addElement(builder);
		// notifyAll rather than notify, because takers of every queue wait on this one monitor.
		notifyAll();
	}

	public synchronized void setEndPuttingResourcesToValidate()
	{
		_endPuttingToValidate = true;
		notifyAll();
	}

	/** The next link to check, waiting for one; null once all are taken or the run is cancelled. */
	public synchronized ResourceLinkBuilder getResourceToValidate()
	{
		// This is a loop because a wake-up may be meant for another queue, or may be spurious.
		while (_toValidate.isEmpty() && !_endPuttingToValidate && !_canceled)
			waitHere();
		// Cancelling drops any links still queued.
		if (_canceled || _toValidate.isEmpty())
			return null;
		return (ResourceLinkBuilder) _toValidate.remove(0);
	}

	/** True once no link is left to check or the run is cancelled. */
	public synchronized boolean endGettingResourcesToValidate()
	{
		return _canceled || (_endPuttingToValidate && _toValidate.isEmpty());
	}

	// ------------------------------------------------------------------ web addresses to check

	public synchronized void putURLtoCheck(ResourceLinkBuilder builder)
	{
		_urlsToCheck.addElement(builder);
		notifyAll();
	}

	/** A validator has stopped; once all have, no more web addresses come. */
	public synchronized void setEndPuttingUrlsToValidate()
	{
		// The count never drops below zero, even if a validator ends twice.
		if (_validatorsRunning > 0)
			_validatorsRunning--;
		notifyAll();
	}

	/** The next web-address link to check, waiting for one; null once none can come or the run is cancelled. */
	public synchronized ResourceLinkBuilder getURLToCheck()
	{
		while (_urlsToCheck.isEmpty() && _validatorsRunning > 0 && !_canceled)
			waitHere();
		if (_canceled || _urlsToCheck.isEmpty())
			return null;
		return (ResourceLinkBuilder) _urlsToCheck.remove(0);
	}

	// ------------------------------------------------------------------ broken links

	/** Adds a broken link as {Integer code, String message, ResourceLinkBuilder}; none once the list is closed. */
	public synchronized void putResourceToFix(Object[] brokenLink)
	{
		// Once the list is closed, later broken links are dropped silently.
		if (_endPuttingToFix)
			return;
		_toFix.addElement(brokenLink);
		notifyAll();
	}

	public synchronized void setEndPuttingResourcesToFix()
	{
		_endPuttingToFix = true;
		notifyAll();
	}

	/** The broken links found, in the order of their maps and of the links in each map. */
	public synchronized Vector getNonFixedLinks()
	{
		// A copy is sorted, so the queue itself keeps its arrival order.
		Vector links = new Vector(_toFix);
		Collections.sort(links, new Comparator()
		{
			public int compare(Object a, Object b)
			{
				// Orders are compared by subtraction: e.g. 3 - 7 < 0, so order 3 comes first.
				return ((ResourceLinkBuilder) ((Object[]) a)[2]).getOrder() - ((ResourceLinkBuilder) ((Object[]) b)[2]).getOrder();
			}
		});
		return links;
	}

	// ------------------------------------------------------------------ maps to save

	/** Queues the map holding the link (once) to be saved. */
	public synchronized void putMapsToSave(ResourceLink rl)
	{
		ConceptMap cmap = rl.getResourceGroupRef().getNodeRef().getConceptMapRef();
		// contains uses equals, so a map still queued is not queued twice; a map already taken can
		// be queued again.
		if (!_mapsToSave.contains(cmap))
			_mapsToSave.addElement(cmap);
		notifyAll();
	}

	public synchronized void setEndPuttingMaps()
	{
		_endPuttingMaps = true;
		notifyAll();
	}

	/** The next map to save, waiting while the fixes may still queue one; null when none is left. */
	public synchronized ConceptMap getMapToSave()
	{
		// Cancelling is not checked here, so queued maps are still saved and a taker waits until
		// setEndPuttingMaps.
		while (_mapsToSave.isEmpty() && !_endPuttingMaps)
			waitHere();
		if (_mapsToSave.isEmpty())
			return null;
		return (ConceptMap) _mapsToSave.remove(0);
	}

	// ------------------------------------------------------------------ the run

	/** Stops the checking; the maps queued are still saved. */
	public synchronized void cancelAll()
	{
		_canceled = true;
		notifyAll();
	}

	public synchronized boolean isCaneled()
	{
		return _canceled;
	}

	/** The node whose link is being checked, shown as progress. */
	public void setActualConcept(String label)
	{
		// A null label is shown as empty text.
		_actualConcept = label == null ? "" : label;
	}

	/** The link being checked, shown as progress with its node. */
	public void setActualRLink(String label)
	{
		_actualRLink = label == null ? "" : label;
		if (_progress != null)
			_progress.updateLowerMessage(_actualConcept + ": " + _actualRLink);
	}

	private void waitHere()
	{
		try
		{
			wait();
		}
		catch (InterruptedException ex)
		{
			// An interrupt cancels the whole run, so every checking taker returns null.
			_canceled = true;
		}
	}
}
