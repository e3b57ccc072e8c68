package nlk.linkvalidator;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Closing LinkValidatorWnd ends the run, as Done does.
 */
public class LinkValidatorWndCloser extends WindowAdapter
{
	private LinkValidatorWnd _wnd;

	public LinkValidatorWndCloser(LinkValidatorWnd wnd)
	{
		_wnd = wnd;
	}

	/**
	 * The event goes straight to the window, so closing ends the run exactly as Done does.
	 */
	public void windowClosing(WindowEvent e)
	{
		_wnd.exitForm(e);
	}
}
