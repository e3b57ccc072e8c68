package nlk.linkvalidator;

import java.awt.Color;
import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.table.TableCellRenderer;

/**
 * The cell renderer of the links and maps tables of LinkValidatorWnd: an icon centred in its
 * cell, a text with a small left margin, the selection colours and no focus border.
 */
public class LinkValidatorCellRenderer implements TableCellRenderer
{
	private LinkValidatorWnd _wnd;

	public LinkValidatorCellRenderer(LinkValidatorWnd wnd)
	{
		_wnd = wnd;
	}

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
	{
		// A fresh label is made for every cell, so nothing from another cell's settings remains.
		JLabel label = new JLabel();
		// The label must be opaque, or the background set below is never painted.
		label.setOpaque(true);
		label.setFont(table.getFont());
		if (value instanceof Icon)
		{
			label.setIcon((Icon) value);
			label.setHorizontalAlignment(SwingConstants.CENTER);
		}
		else
		{
			label.setText(value == null ? "" : value.toString());
			// The left margin applies only to text; icons stay centred.
			label.setBorder(new EmptyBorder(0, 4, 0, 0));
		}
		// Unselected cells are always white on black, whatever the table's own colours are.
		label.setBackground(isSelected ? table.getSelectionBackground() : Color.white);
		label.setForeground(isSelected ? table.getSelectionForeground() : Color.black);
		return label;
	}
}
