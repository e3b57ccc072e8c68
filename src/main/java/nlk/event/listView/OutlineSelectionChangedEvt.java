package nlk.event.listView;

import java.util.Vector;

/**
 * Sent when the selection of the outline changes; the list holds the selected Nodes.
 */
public class OutlineSelectionChangedEvt extends ListViewPanelEvt {
	private static final long serialVersionUID = 1L;

	public Vector _list;

	public OutlineSelectionChangedEvt() {
	}

	public OutlineSelectionChangedEvt(Object source, Vector list) {
		super(source);
		_list = list;
	}

	/**
	 * The caller's Vector itself, not a copy; later changes to it show through.
	 */
	public Vector getList() {
		return _list;
	}
}
