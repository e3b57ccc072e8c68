package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;
import nlk.base.PartWriter;

/**
 * Posted to register _partWriter as the writer, named _registrantName, of extra parts of the
 * resources of the MIME type _mimeType.
 */
public class PartWriterRegistrationEvt extends ModuleEvt {
	private static final long serialVersionUID = 1L;

	public String _mimeType;
	public String _registrantName;
	/**
	 * Transient: the writer is not serialized and is null in a copy read back from a stream.
	 */
	public transient PartWriter _partWriter;
	public int _priority;

	public PartWriterRegistrationEvt() {
	}

	public PartWriterRegistrationEvt(Module module) {
		super(module);
	}

	public PartWriterRegistrationEvt(Module module, String mimeType, String registrantName, PartWriter partWriter, int priority) {
		super(module);
		_mimeType = mimeType;
		_registrantName = registrantName;
		_partWriter = partWriter;
		_priority = priority;
	}
}
