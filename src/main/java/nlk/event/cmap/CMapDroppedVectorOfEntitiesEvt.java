package nlk.event.cmap;

import core.base.Module;
import java.util.Vector;

/**
 * Posted when the entities in _vEntities, dragged together, are dropped.
 */
public class CMapDroppedVectorOfEntitiesEvt extends CMapDroppedEntityEvt {
	private static final long serialVersionUID = 1L;

	/**
	 * Null until set, and kept apart from the inherited _ge and _geDropTarget.
	 */
	public Vector _vEntities;

	public CMapDroppedVectorOfEntitiesEvt() {
	}

	public CMapDroppedVectorOfEntitiesEvt(Module module) {
		super(module);
	}
}
