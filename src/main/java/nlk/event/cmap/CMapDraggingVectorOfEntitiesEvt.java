package nlk.event.cmap;

import core.base.Module;
import java.util.Vector;

/**
 * Posted while the entities in _vEntities are dragged together.
 */
public class CMapDraggingVectorOfEntitiesEvt extends CMapDraggingEntityEvt {
	private static final long serialVersionUID = 1L;

	/**
	 * Null until set, and kept separate from the inherited _ge.
	 */
	public Vector _vEntities;

	public CMapDraggingVectorOfEntitiesEvt() {
	}

	public CMapDraggingVectorOfEntitiesEvt(Module module) {
		super(module);
	}
}
