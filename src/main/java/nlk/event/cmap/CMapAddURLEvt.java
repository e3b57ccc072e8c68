package nlk.event.cmap;

import core.base.Module;
import core.event.ModuleEvt;
import nlk.base.GraphicalEntity;
import nlk.util.CMapComponent;

/**
 * Posted to attach the web address _url to the entity _ge of the map component _cmc.
 */
public class CMapAddURLEvt extends ModuleEvt {
	private static final long serialVersionUID = 1L;

	public String _url;
	public GraphicalEntity _ge;
	/**
	 * Transient, so null after deserialization, while _url and _ge remain.
	 */
	public transient CMapComponent _cmc;

	public CMapAddURLEvt() {
	}

	public CMapAddURLEvt(Module module) {
		super(module);
	}

	/**
	 * Stores the values as given, without checks.
	 */
	public CMapAddURLEvt(Module module, String url, GraphicalEntity ge, CMapComponent cmc) {
		super(module);
		_url = url;
		_ge = ge;
		_cmc = cmc;
	}
}
