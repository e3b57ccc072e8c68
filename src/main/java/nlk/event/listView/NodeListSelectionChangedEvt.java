package nlk.event.listView;

import java.util.Vector;

/**
 * Sent when the selection of the node list changes; the list holds the selected Nodes.
 */
public class NodeListSelectionChangedEvt extends ListViewPanelEvt {
	private static final long serialVersionUID = 1L;

	public Vector _list;

	public NodeListSelectionChangedEvt() {
	}

	public NodeListSelectionChangedEvt(Object source, Vector list) {
		super(source);
		_list = list;
	}

	/**
	 * Returns the Vector passed in, not a copy, so changes to it show here.
	 */
	public Vector getList() {
		return _list;
	}
}
