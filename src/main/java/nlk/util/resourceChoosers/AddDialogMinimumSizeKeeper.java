package nlk.util.resourceChoosers;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

/**
 * Keeps an AddDialog from being made smaller than its layout's minimum size
 * (AddDialog._minWidth and _minHeight).
 */
public class AddDialogMinimumSizeKeeper extends ComponentAdapter {
	private AddDialog _dialog;

	public AddDialogMinimumSizeKeeper(AddDialog dialog) {
		_dialog = dialog;
	}

	public void componentResized(ComponentEvent e) {
		// Only a side that is too small grows; when both sides fit, setSize is not called at all.
		int w = _dialog.getWidth(), h = _dialog.getHeight();
		if (w >= AddDialog._minWidth && h >= AddDialog._minHeight)
			return;
		_dialog.setSize(Math.max(w, AddDialog._minWidth), Math.max(h, AddDialog._minHeight));
	}
}
