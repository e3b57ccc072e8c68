package nlk.base;

import java.util.Hashtable;

/**
 * A module that reads extra parts of a multipart resource (e.g. a map's presentation part)
 * when the resource is loaded; registered per MIME type with the resource manager.
 */
public interface PartReader {
	/** Reads the parts it registered for; readers maps part names to ResourceReaders. */
	public void readData(Object resource, Hashtable readers);
}
