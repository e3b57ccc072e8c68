package nlk.linkvalidator;

import javax.swing.JTable;
import javax.swing.table.TableModel;

/**
 * The links table (an icon and the link's label a row) of LinkValidatorWnd: read-only.
 */
public class LinkValidatorWndClosure2 extends JTable
{
	private LinkValidatorWnd _wnd;

	public LinkValidatorWndClosure2(LinkValidatorWnd wnd, TableModel model)
	{
		super(model);
		_wnd = wnd;
	}

	public boolean isCellEditable(int row, int column)
	{
		return false;
	}
}
