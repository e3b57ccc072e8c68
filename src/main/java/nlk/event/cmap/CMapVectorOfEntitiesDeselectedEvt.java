package nlk.event.cmap;

import core.base.Module;
import java.util.Vector;

/**
 * Posted when the entities in _vEntities have been deselected.
 */
public class CMapVectorOfEntitiesDeselectedEvt extends CMapEntitySelectionEvt {
	private static final long serialVersionUID = 1L;

	/**
	 * Does not implement CMapVectorEvtInterface, so handlers must read this field directly.
	 */
	public Vector _vEntities;

	public CMapVectorOfEntitiesDeselectedEvt() {
	}

	public CMapVectorOfEntitiesDeselectedEvt(Module module) {
		super(module);
	}
}
