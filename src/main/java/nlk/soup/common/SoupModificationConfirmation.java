package nlk.soup.common;

import java.io.Serializable;
import java.util.Vector;

import edu.uwf.exception.GenericXcp;

import nlk.base.ExtVector;

/**
 * The soup service's answer to one SoupModification: _exception when it failed, the discussion
 * threads the change left without a claim (to delete), the days until the soup expires, or the
 * history entries asked for (or the whole SoupInfo when the history asked for is gone).
 */
public class SoupModificationConfirmation implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Public and null unless the change failed.
	 */
	public GenericXcp _exception;

	private int _sequenceNumber;
	private String _serviceFunction;
	private SoupDTInfo _dtInfoToDelete;
	private ExtVector _dtInfosToDelete;
	/**
	 * -1 until the server sets it, so an answer of 0 days is told apart from no answer.
	 */
	private int _daysUntilSoupExpires = -1;
	private Vector _history;
	private int _historySize;
	private SoupInfo _soupInfo;

	public SoupModificationConfirmation(int sequenceNumber, String serviceFunction) {
		_sequenceNumber = sequenceNumber;
		_serviceFunction = serviceFunction;
	}

	public int getSequenceNumber() {
		return _sequenceNumber;
	}

	public String getServiceFunction() {
		return _serviceFunction;
	}

	public SoupDTInfo getSoupDTInfoToDelete() {
		return _dtInfoToDelete;
	}

	public void setSoupDTInfoToDelete(SoupDTInfo dtInfo) {
		_dtInfoToDelete = dtInfo;
	}

	public ExtVector getSoupDTInfosToDelete() {
		return _dtInfosToDelete;
	}

	public void setSoupDTInfosToDelete(ExtVector dtInfos) {
		_dtInfosToDelete = dtInfos;
	}

	public int getDaysUntilSoupExpires() {
		return _daysUntilSoupExpires;
	}

	public void setDaysUntilSoupExpires(int days) {
		_daysUntilSoupExpires = days;
	}

	/** The history entries (SoupModifications) asked for, or null when a SoupInfo is sent instead. */
	public Vector getSoupModificationHistory() {
		return _history;
	}

	/** The size of the whole history on the server. */
	public int getSoupModificationHistorySize() {
		return _historySize;
	}

	/**
	 * historySize is the size of the whole history, not entries.size(), so a client can tell how
	 * much is left to read.
	 */
	public void setSoupModificationHistory(Vector entries, int historySize) {
		_history = entries;
		_historySize = historySize;
	}

	public SoupInfo getSoupInfo() {
		return _soupInfo;
	}

	/**
	 * Sent in place of the entries, so getSoupModificationHistory stays null.
	 */
	public void setSoupInfo(SoupInfo soupInfo, int historySize) {
		_soupInfo = soupInfo;
		_historySize = historySize;
	}
}
