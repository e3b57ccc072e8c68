package nlk.soup.editor.gui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.table.JTableHeader;

/**
 * Sorts the soup's claims table by the column whose header is clicked (again: the other way).
 */
public class SoupClaimsTableHeaderSorter extends MouseAdapter {
	private SoupPropertiesPanel _panel;

	public SoupClaimsTableHeaderSorter(SoupPropertiesPanel panel) {
		_panel = panel;
	}

	public void mouseClicked(MouseEvent evt) {
		JTableHeader header = (JTableHeader) evt.getSource();
		// -1 when the click falls past the last column.
		int index = header.columnAtPoint(evt.getPoint());
		if (index < 0)
			return;
		// Converted to the model index, so sorting follows the data even after columns are
		// dragged.
		int column = header.getColumnModel().getColumn(index).getModelIndex();
		_panel._soupClaimsTableModel.sortByColumn(column);
	}
}
