package nlk.event.cmap;

import core.base.Module;
import core.event.ModuleEvt;
import java.awt.dnd.DropTargetDropEvent;
import nlk.base.GraphicalEntity;
import nlk.util.CMapComponent;

/**
 * Posted when something is dropped on the map component _cmc, over the entity _ge; a handler that
 * takes it sets _bWasHandledAlready.
 */
public class CMapDroppedObjectEvt extends ModuleEvt {
	private static final long serialVersionUID = 1L;

	/**
	 * Transient like _cmc, so serialization skips the drop event and the map component.
	 */
	public transient DropTargetDropEvent _dtde;
	public GraphicalEntity _ge;
	public transient CMapComponent _cmc;
	public boolean _bWasHandledAlready;

	/**
	 * Extends ModuleEvt, so it has no _actionId or _cmapComp.
	 */
	public CMapDroppedObjectEvt() {
	}

	public CMapDroppedObjectEvt(Module module) {
		super(module);
	}
}
