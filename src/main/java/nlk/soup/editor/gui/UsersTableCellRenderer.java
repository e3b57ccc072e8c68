package nlk.soup.editor.gui;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

import nlk.soup.utils.SoupUtils;

/**
 * Shows a user id of the soup's users table, with the user's kind as its tool tip.
 */
public class UsersTableCellRenderer extends DefaultTableCellRenderer {
	private static final long serialVersionUID = 1L;

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		setFont(SoupUtils.LARGE_FONT);
		// Reads model column 1 at the view row, so this holds only while view and model rows line
		// up. Anything but Boolean.TRUE shows as a visiting contributor.
		Object member = table.getModel().getValueAt(row, 1);
		setToolTipText(Boolean.TRUE.equals(member) ? "Permanent member" : "Visiting contributor");
		return this;
	}
}
