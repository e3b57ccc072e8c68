package nlk.base;

/**
 * A registered PartWriter with its registrant's name and its priority (higher runs first).
 */
public class PartWriterInfo {
	private PartWriter _partWriter;
	private String _registrantName;
	private int _priority;

	/**
	 * There are no part names here; the writer names each part in the PartWriterData it returns.
	 */
	public PartWriterInfo(PartWriter partWriter, String registrantName, int priority) {
		_partWriter = partWriter;
		_registrantName = registrantName;
		_priority = priority;
	}

	public PartWriter getPartWriter() {
		return _partWriter;
	}

	public String getRegistrantName() {
		return _registrantName;
	}

	public int getPriority() {
		return _priority;
	}
}
