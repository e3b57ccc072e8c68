package nlk.base;

import java.util.Hashtable;
import java.util.Vector;

/**
 * A module that writes extra parts of a multipart resource when it is saved; registered per
 * MIME type with the resource manager.
 */
public interface PartWriter {
	/** The parts to write for resource, a Vector of PartWriterData; params are save options. */
	public Vector getData(Object resource, Hashtable params);
}
