package nlk.event.cmap;

import java.util.Vector;

/**
 * Implemented by the map notifications that concern a vector of entities rather than a single one.
 */
public interface CMapVectorEvtInterface {
	/**
	 * Lets a handler read the entity vector without knowing the event class.
	 */
	Vector getEntities();
}
