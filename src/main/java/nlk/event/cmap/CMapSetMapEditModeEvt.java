package nlk.event.cmap;

import core.base.Module;
import java.util.Vector;

/**
 * Posted to set the edit mode of _cmapComp; _moduleList names the modules the mode is for.
 */
public class CMapSetMapEditModeEvt extends CMapEvt {
	private static final long serialVersionUID = 1L;

	/**
	 * Defaults to 0 when unset; _moduleList likewise stays null.
	 */
	public int _editMode;
	public Vector _moduleList;

	public CMapSetMapEditModeEvt() {
	}

	public CMapSetMapEditModeEvt(Module module) {
		super(module);
	}
}
