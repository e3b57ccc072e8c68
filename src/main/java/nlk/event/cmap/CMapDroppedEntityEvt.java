package nlk.event.cmap;

import core.base.Module;
import java.awt.event.MouseEvent;
import nlk.base.GraphicalEntity;

/**
 * Posted when the dragged entity _ge is dropped, on _geDropTarget if it was dropped on an entity.
 */
public class CMapDroppedEntityEvt extends CMapEntityEvt {
	private static final long serialVersionUID = 1L;

	public GraphicalEntity _geDropTarget;
	/**
	 * Declared again here because this class extends CMapEntityEvt, not CMapDraggingEntityEvt.
	 */
	public MouseEvent _mevt;

	public CMapDroppedEntityEvt() {
	}

	public CMapDroppedEntityEvt(Module module) {
		super(module);
	}
}
