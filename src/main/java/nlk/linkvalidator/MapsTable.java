package nlk.linkvalidator;

import javax.swing.JTable;
import javax.swing.table.TableModel;

/**
 * The maps table (an icon and the map's name a row) of LinkValidatorWnd: read-only.
 */
public class MapsTable extends JTable
{
	private LinkValidatorWnd _wnd;

	public MapsTable(LinkValidatorWnd wnd, TableModel model)
	{
		super(model);
		_wnd = wnd;
	}

	public boolean isCellEditable(int row, int column)
	{
		return false;
	}
}
