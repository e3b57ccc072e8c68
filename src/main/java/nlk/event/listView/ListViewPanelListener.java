package nlk.event.listView;

/**
 * Receives the events of a list view panel.
 */
public interface ListViewPanelListener {
	/**
	 * Every panel event arrives here; implementations tell the subclasses apart by type.
	 */
	void eventDispatched(ListViewPanelEvt event);
}
