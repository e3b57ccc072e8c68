package nlk.linkvalidator;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * A click in the links table of LinkValidatorWnd shows the details of the link clicked.
 */
public class LinksTableClickListener extends MouseAdapter
{
	private LinkValidatorWnd _wnd;

	public LinksTableClickListener(LinkValidatorWnd wnd)
	{
		_wnd = wnd;
	}

	public void mouseClicked(MouseEvent e)
	{
		// Every click goes to the window, whatever its count or mouse button.
		_wnd._agetTableMouseClicked(e);
	}
}
