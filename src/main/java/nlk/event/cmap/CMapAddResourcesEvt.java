package nlk.event.cmap;

import core.base.Module;
import core.event.ModuleEvt;
import java.awt.Point;
import java.util.Vector;
import nlk.base.GraphicalEntity;
import nlk.util.CMapComponent;

/**
 * Posted to attach the files or folders in _folderEntries to the entity _ge of the map component
 * _cmc, dropped at _pt.
 */
public class CMapAddResourcesEvt extends ModuleEvt {
	private static final long serialVersionUID = 1L;

	public Vector _folderEntries;
	public GraphicalEntity _ge;
	/**
	 * Transient, so null after deserialization, while the entries, entity and point remain.
	 */
	public transient CMapComponent _cmc;
	public Point _pt;

	public CMapAddResourcesEvt() {
	}

	public CMapAddResourcesEvt(Module module) {
		super(module);
	}

	/**
	 * Stores the references as given, without copying or checks.
	 */
	public CMapAddResourcesEvt(Module module, Vector folderEntries, GraphicalEntity ge, CMapComponent cmc, Point pt) {
		super(module);
		_folderEntries = folderEntries;
		_ge = ge;
		_cmc = cmc;
		_pt = pt;
	}
}
