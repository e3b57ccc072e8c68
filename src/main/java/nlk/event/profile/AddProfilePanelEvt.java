package nlk.event.profile;

import core.base.Module;
import core.event.ModuleEvt;
import java.awt.Component;
import java.awt.GridBagConstraints;

/**
 * Posted to add the panel _panel to the tab _tabName of the profile dialog, at _constraints or at
 * the index _index.
 */
public class AddProfilePanelEvt extends ModuleEvt {
	private static final long serialVersionUID = 1L;

	/**
	 * Transient: a serialized copy arrives without the panel.
	 */
	public transient Component _panel;
	public String _tabName;
	public GridBagConstraints _constraints;
	/**
	 * -1 means no index was given; the constraints constructor leaves it so, and the index
	 * constructor leaves _constraints null.
	 */
	public int _index = -1;

	public AddProfilePanelEvt() {
	}

	public AddProfilePanelEvt(Module module) {
		super(module);
	}

	public AddProfilePanelEvt(Module module, Component panel, String tabName, GridBagConstraints constraints) {
		super(module);
		_panel = panel;
		_tabName = tabName;
		_constraints = constraints;
	}

	public AddProfilePanelEvt(Module module, Component panel, String tabName, int index) {
		super(module);
		_panel = panel;
		_tabName = tabName;
		_index = index;
	}
}
