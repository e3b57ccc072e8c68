package nlk.soup.utils;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractCellEditor;
import javax.swing.JRadioButton;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellEditor;

/**
 * Edits a Boolean table cell as a radio button: clicking it selects it (the value becomes
 * true); the table's model decides what selecting it unselects.
 */
public class RadioButtonTableCellEditor extends AbstractCellEditor implements TableCellEditor, ActionListener {
	private static final long serialVersionUID = 1L;

	private JTable _table;
	private JRadioButton _button = new JRadioButton();

	public RadioButtonTableCellEditor(JTable table) {
		_table = table;
		_button.setHorizontalAlignment(SwingConstants.CENTER);
		_button.addActionListener(this);
	}

	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
		_button.setSelected(Boolean.TRUE.equals(value));
		// The edited cell is drawn with the selection colour.
		_button.setBackground(_table.getSelectionBackground());
		return _button;
	}

	public Object getCellEditorValue() {
		// Always true: a click means selecting. The model's setValueAt turns that into the row's
		// kind, which unselects the other column.
		return Boolean.TRUE;
	}

	public void actionPerformed(ActionEvent evt) {
		// Editing stops on the click itself, so the value reaches the model at once.
		stopCellEditing();
	}
}
