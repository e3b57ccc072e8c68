package nlk.base;

import java.util.Vector;

/**
 * A registered PartReader with its registrant's name, the part names it reads and its
 * priority (higher runs first).
 */
public class PartReaderInfo {
	private PartReader _partReader;
	private String _registrantName;
	private Vector _partNames;
	private int _priority;

	public PartReaderInfo(PartReader partReader, String registrantName, Vector partNames, int priority) {
		_partReader = partReader;
		_registrantName = registrantName;
		// The Vector is stored as given, so later changes to the caller's Vector show here.
		_partNames = partNames;
		_priority = priority;
	}

	public PartReader getPartReader() {
		return _partReader;
	}

	public String getRegistrantName() {
		return _registrantName;
	}

	public Vector getPartNames() {
		return _partNames;
	}

	public int getPriority() {
		return _priority;
	}
}
