package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;
import java.util.Vector;
import nlk.base.PartReader;

/**
 * Posted to register _partReader as the reader, named _registrantName, of the parts _partNames of
 * the resources of the MIME type _mimeType.
 */
public class PartReaderRegistrationEvt extends ModuleEvt {
	private static final long serialVersionUID = 1L;

	/**
	 * A plain String here, unlike the MIMEType used by GetResourceReaderViaHeuristicEvt.
	 */
	public String _mimeType;
	public String _registrantName;
	/**
	 * Transient: the reader is not serialized and is null in a copy read back from a stream.
	 */
	public transient PartReader _partReader;
	/**
	 * A raw Vector of part names; element types are not checked.
	 */
	public Vector _partNames;
	public int _priority;

	public PartReaderRegistrationEvt() {
	}

	public PartReaderRegistrationEvt(Module module) {
		super(module);
	}

	public PartReaderRegistrationEvt(Module module, String mimeType, String registrantName, PartReader partReader, Vector partNames, int priority) {
		super(module);
		_mimeType = mimeType;
		_registrantName = registrantName;
		_partReader = partReader;
		_partNames = partNames;
		_priority = priority;
	}
}
