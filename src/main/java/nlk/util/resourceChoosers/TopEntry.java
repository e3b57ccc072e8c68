package nlk.util.resourceChoosers;

import core.util.I18N;

/**
 * A top of the chooser: all views (0), My Cmaps (1, the only one that takes saves), the places
 * (2) or the desktop (3).
 */
public class TopEntry extends FolderEntry {
	private static final long serialVersionUID = 1L;

	public static final int VIEWS = 0;
	public static final int MY_CMAPS = 1;
	public static final int PLACES = 2;
	public static final int DESKTOP = 3;

	private int _type;

	public TopEntry(int type) {
		_type = type;
	}

	public int getType() {
		return _type;
	}

	public String getName() {
		// The key is "top" plus the type, e.g. "top2" for the places. Each call makes a new I18N.
		return new I18N("nlk.util.resourceChoosers.encodings.ResourceChooser").getString("top" + _type);
	}

	public boolean isDir() {
		return true;
	}

	/**
	 * Equal by type alone, so separate TopEntry(MY_CMAPS) objects compare equal; hashCode follows
	 * the type.
	 */
	public boolean equals(Object o) {
		return o instanceof TopEntry && ((TopEntry) o)._type == _type;
	}

	public int hashCode() {
		return _type;
	}
}
