package nlk.util.resourceChoosers;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * The mouse listener of a LinkTable: a double click on a row opens the properties of that
 * resource or link for editing.
 */
public class LinkTableMouseListener extends MouseAdapter {
	private LinkTable _linkTable;

	public LinkTableMouseListener(LinkTable linkTable) {
		_linkTable = linkTable;
	}

	public void mouseClicked(MouseEvent e) {
		// Two clicks or more edit the row; nothing happens when no row is selected.
		if (e.getClickCount() >= 2 && _linkTable.getSelectedItem() != null)
			_linkTable.editSelection();
	}
}
