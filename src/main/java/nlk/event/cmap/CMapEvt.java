package nlk.event.cmap;

import core.base.Module;
import core.event.ModuleEvt;
import nlk.base.ObjectId;
import nlk.util.CMapComponent;

/**
 * The base of the concept-map events: the map component they concern, the undo action they belong
 * to and the user who caused them.
 */
public class CMapEvt extends ModuleEvt {
	private static final long serialVersionUID = 1L;

	/**
	 * Transient, so a serialized event arrives without its map component.
	 */
	public transient CMapComponent _cmapComp;
	public ObjectId _actionId;
	/**
	 * False by default, and set apart from comparing _actionId with ignoreActionId.
	 */
	public boolean _ignoreAction;
	public String _name;

	/** The action id of changes that must not be recorded for undo. */
	public static final ObjectId ignoreActionId = new ObjectId("IGNORE_ACTION");

	public CMapEvt() {
	}

	public CMapEvt(Module module) {
		super(module);
	}
}
