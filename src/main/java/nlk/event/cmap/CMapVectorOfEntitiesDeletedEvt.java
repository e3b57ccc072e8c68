package nlk.event.cmap;

import core.base.Module;
import java.util.Vector;

/**
 * Posted when the entities in _vEntities have been removed from the map.
 */
public class CMapVectorOfEntitiesDeletedEvt extends CMapEntityDeletedEvt implements CMapVectorEvtInterface {
	private static final long serialVersionUID = 1L;

	public Vector _vEntities;

	public CMapVectorOfEntitiesDeletedEvt() {
	}

	public CMapVectorOfEntitiesDeletedEvt(Module module) {
		super(module);
	}

	/**
	 * Returns the live field; as a CMapEntityDeletedEvt it is also a single-deletion event.
	 */
	public Vector getEntities() {
		return _vEntities;
	}
}
