package nlk.event.listView;

import java.util.Vector;

/**
 * Sent when the selection of the proposition list changes; the list holds the selected
 * Propositions.
 */
public class PropositionListSelectionChangedEvt extends ListViewPanelEvt {
	private static final long serialVersionUID = 1L;

	public Vector _list;

	public PropositionListSelectionChangedEvt() {
	}

	public PropositionListSelectionChangedEvt(Object source, Vector list) {
		super(source);
		_list = list;
	}

	/**
	 * Hands back the caller's Vector itself, not a copy, so later edits to it are visible.
	 */
	public Vector getList() {
		return _list;
	}
}
