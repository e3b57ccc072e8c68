package nlk.event.cmap;

import core.base.Module;
import nlk.base.GraphicalEntity;

/**
 * Posted when the entity _ge has been replaced by _geNew.
 */
public class CMapEntityReplacedEvt extends CMapDSChangedEvt {
	private static final long serialVersionUID = 1L;

	/**
	 * _ge keeps the old entity and this field holds its replacement.
	 */
	public GraphicalEntity _geNew;

	public CMapEntityReplacedEvt() {
	}

	public CMapEntityReplacedEvt(Module module) {
		super(module);
	}
}
