package nlk.cmap;

import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * Listens to the keys typed in the zoom combo box's editor: Enter applies the typed zoom
 * (the combo box then reads the editor's text), Escape puts back the zoom in use.
 */
public class ZoomKeyListener extends KeyAdapter {
	protected CMapEditMod.ZoomComboBox _zcb;

	public ZoomKeyListener(CMapEditMod.ZoomComboBox zcb) {
		_zcb = zcb;
	}

	public void keyPressed(KeyEvent e) {
		if (e.getKeyCode() == KeyEvent.VK_ENTER) {
			// Enter does nothing while the combo box has no window.
			if (_zcb._cwnd != null)
				_zcb.actionPerformed(new ActionEvent(e.getSource(), ActionEvent.ACTION_PERFORMED, "zoom"));
		} else if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
			// Escape only restores the editor's text; no zoom is applied.
			_zcb._cb.getEditor().setItem(_zcb.sLastValue);
		}
	}
}
