package nlk.linkvalidator;

import javax.swing.JTable;
import javax.swing.table.TableModel;

/**
 * The links table (an icon and the link's label a row) of LinkValidatorWnd: read-only.
 */
public class LinksTable extends JTable
{
	private LinkValidatorWnd _wnd;

	public LinksTable(LinkValidatorWnd wnd, TableModel model)
	{
		super(model);
		_wnd = wnd;
	}

	/**
	 * No cell is ever editable, so clicks select rows instead of starting an edit.
	 */
	public boolean isCellEditable(int row, int column)
	{
		return false;
	}
}
