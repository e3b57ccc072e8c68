package nlk.event.cmap;

import core.base.Module;
import java.util.Vector;

/**
 * Posted to move the entities in _vEntities to the locations in _vExtPointValues.
 */
public class CMapModifyVectorOfEntitiesLocationEvt extends CMapEntityEvt {
	private static final long serialVersionUID = 1L;

	public Vector _vEntities;
	/**
	 * Both untyped Vectors start null and are filled by the poster.
	 */
	public Vector _vExtPointValues;

	public CMapModifyVectorOfEntitiesLocationEvt() {
	}

	public CMapModifyVectorOfEntitiesLocationEvt(Module module) {
		super(module);
	}
}
