package nlk.event.cmap;

import core.base.Module;
import java.util.Vector;

/**
 * Posted to select the entities in _vEntities; _ge is the one that gets the cursor.
 */
public class CMapSelectVectorOfEntitiesEvt extends CMapEntityEvt {
	private static final long serialVersionUID = 1L;

	/**
	 * Null until set; _ge, the one getting the cursor, is set separately.
	 */
	public Vector _vEntities;

	public CMapSelectVectorOfEntitiesEvt() {
	}

	public CMapSelectVectorOfEntitiesEvt(Module module) {
		super(module);
	}
}
