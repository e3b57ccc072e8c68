package nlk.event.listView;

import core.event.ModuleEvt;

/**
 * The base of the events a list view panel sends to its ListViewPanelListeners; getSource is the
 * panel.
 */
public class ListViewPanelEvt extends ModuleEvt {
	private static final long serialVersionUID = 1L;

	/**
	 * Transient, so getSource returns null on a copy that went through serialization.
	 */
	public transient Object _source;

	public ListViewPanelEvt() {
	}

	public ListViewPanelEvt(Object source) {
		_source = source;
	}

	public Object getSource() {
		return _source;
	}
}
