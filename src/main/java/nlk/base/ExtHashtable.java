package nlk.base;

import java.util.Hashtable;

/**
 * A serializable Hashtable of map and server values.
 */
public class ExtHashtable extends Hashtable {
	private static final long serialVersionUID = 1L;

	public ExtHashtable() {
	}

	/**
	 * Hashtable refuses null keys and values, so m must hold none.
	 */
	public ExtHashtable(java.util.Map m) {
		super(m);
	}
}
