package nlk.util;

/**
 * A window that shows maps: the map canvas that has the focus is the one its commands act on.
 */
public interface CMapComponentWndInterface {
	/**
	 * Commands of the window act on the map canvas this returns, the one holding focus.
	 */
	public CMapComponent getCMapComponentInFocus();
}
