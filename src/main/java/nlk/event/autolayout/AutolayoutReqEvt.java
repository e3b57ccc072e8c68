/*
 * Carries a map component, its graphical map and the layout parameters. Because the component
 * field is transient, only the map and the parameters survive serialization.
 */
package nlk.event.autolayout;

import core.base.Module;
import core.event.ModuleEvt;
import edu.uwf.ds.graph.AutolayoutParameters;
import nlk.base.GraphicalConceptMap;
import nlk.util.CMapComponent;

/**
 * Posted to lay out the map of the component _cmapComp with the parameters _autolayoutParameters.
 */
public class AutolayoutReqEvt extends ModuleEvt {
	private static final long serialVersionUID = 1L;

	public transient CMapComponent _cmapComp;
	public GraphicalConceptMap _gcm;
	public AutolayoutParameters _autolayoutParameters;

	public AutolayoutReqEvt() {
	}

	public AutolayoutReqEvt(Module module) {
		super(module);
	}

	public AutolayoutReqEvt(Module module, CMapComponent cmapComp, AutolayoutParameters autolayoutParameters) {
		super(module);
		_cmapComp = cmapComp;
		// The map is read from the component at construction, and a null component gives a null
		// map instead of a failure.
		_gcm = cmapComp == null ? null : cmapComp.getGraphicalConceptMapRef();
		_autolayoutParameters = autolayoutParameters;
	}

	public AutolayoutParameters getAutolayoutParameters() {
		return _autolayoutParameters;
	}

	public CMapComponent getCMapComp() {
		return _cmapComp;
	}

	public GraphicalConceptMap getGraphicalCMap() {
		return _gcm;
	}
}
