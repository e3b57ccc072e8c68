package nlk.linkvalidator;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * A click in the maps table of LinkValidatorWnd shows only the links of the map clicked.
 */
public class MapsTableClickListener extends MouseAdapter
{
	private LinkValidatorWnd _wnd;

	public MapsTableClickListener(LinkValidatorWnd wnd)
	{
		_wnd = wnd;
	}

	public void mouseClicked(MouseEvent e)
	{
		_wnd.mapsTableMouseClicked(e);
	}
}
