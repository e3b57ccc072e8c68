package nlk.event.cmap;

import core.base.Module;
import nlk.autolayout.RestoreInfoCMapLayout;
import nlk.base.GraphicalConceptMap;
import nlk.util.CMapComponent;

/**
 * Posted to lay out a map (a component or a bare graphical map) as _newLayout; _prvLayout is the
 * layout it replaces, for undo.
 */
public class CMapModifyLayoutEvt extends CMapEvt {
	private static final long serialVersionUID = 1L;

	public GraphicalConceptMap _gcm;
	public RestoreInfoCMapLayout _newLayout;
	public RestoreInfoCMapLayout _prvLayout;

	public CMapModifyLayoutEvt() {
	}

	public CMapModifyLayoutEvt(Module module) {
		super(module);
	}

	/**
	 * Sets _cmapComp and leaves _gcm null, and keeps the prior layout for undo.
	 */
	public CMapModifyLayoutEvt(Module module, CMapComponent cmapComp, RestoreInfoCMapLayout newLayout, RestoreInfoCMapLayout prvLayout) {
		super(module);
		_cmapComp = cmapComp;
		_newLayout = newLayout;
		_prvLayout = prvLayout;
	}

	/**
	 * Sets _gcm and leaves _cmapComp and _prvLayout null, so no previous layout is recorded.
	 */
	public CMapModifyLayoutEvt(Module module, GraphicalConceptMap gcm, RestoreInfoCMapLayout newLayout) {
		super(module);
		_gcm = gcm;
		_newLayout = newLayout;
	}
}
