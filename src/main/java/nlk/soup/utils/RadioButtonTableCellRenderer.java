/*
 * Draws Boolean table cells as centred radio buttons, selected only for Boolean.TRUE.
 */
package nlk.soup.utils;

import java.awt.Component;

import javax.swing.JRadioButton;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

/**
 * Shows a Boolean table cell as a radio button, selected when true.
 */
public class RadioButtonTableCellRenderer extends JRadioButton implements TableCellRenderer {
	private static final long serialVersionUID = 1L;

	public RadioButtonTableCellRenderer() {
		setHorizontalAlignment(SwingConstants.CENTER);
	}

	/**
	 * The same component is set up again and returned for every cell.
	 */
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		setSelected(Boolean.TRUE.equals(value));
		// Follows the table's selection colours, so the row highlight runs unbroken across the
		// cell.
		setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
		return this;
	}
}
