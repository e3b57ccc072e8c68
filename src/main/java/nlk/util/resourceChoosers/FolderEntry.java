package nlk.util.resourceChoosers;

import java.awt.datatransfer.DataFlavor;
import java.io.Serializable;
import java.util.Vector;

/**
 * An entry shown by a resource chooser: a folder or resource of a place (ViewEntry), a file
 * (FileSystemEntry) or one of the tops (TopEntry). Dragged entries travel as a Vector of
 * entries in the FOLDER_ENTRIES_FLAVOR.
 */
public abstract class FolderEntry implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * The representation class is Vector, so the transfer data is a Vector of entries.
	 */
	public static final DataFlavor FOLDER_ENTRIES_FLAVOR = new DataFlavor(Vector.class, "Folder entries");

	public abstract String getName();

	/** Whether the entry holds other entries. */
	public abstract boolean isDir();

	/**
	 * Lists and trees show an entry by toString, so by its name.
	 */
	public String toString() {
		return getName();
	}
}
