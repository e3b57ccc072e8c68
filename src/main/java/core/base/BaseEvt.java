package core.base;

import java.io.Serializable;

/**
 * The root of every event the Core delivers: module events and menu events.
 */
public class BaseEvt implements Serializable {
	/**
	 * Kept fixed so serialized events of this class stay readable after the class is rebuilt.
	 */
	private static final long serialVersionUID = 1L;
}
