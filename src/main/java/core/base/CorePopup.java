package core.base;

import java.awt.Component;

import javax.swing.JPopupMenu;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

import core.event.PopupClosingEvt;

/**
 * A popup menu of a registered popup type, shown over a component of a window.
 */
public class CorePopup extends CoreCnt {
	private CoreWnd _wnd;
	private Object _view;
	private Component _comp;
	private JPopupMenu _popup = new JPopupMenu();

	CorePopup(Core core, String type, CoreWnd wnd, Object view, Component comp) {
		super(core, type);
		_wnd = wnd;
		_view = view;
		_comp = comp;
		// Built once. A popup is not rebuilt when menus are added to its type later.
		buildMenus(_popup);
		_popup.addPopupMenuListener(new PopupMenuListener() {
			public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
			}

			// Fires whenever the menu hides, after a choice as well as on cancel.
			public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
				_cntCore.firePopupEvt(CorePopup.this, new PopupClosingEvt());
			}

			public void popupMenuCanceled(PopupMenuEvent e) {
			}
		});
	}

	/** The window that holds the component the popup was opened over. */
	public CoreWnd getComponentsWindow() {
		return _wnd;
	}

	public Component getPopupComponent() {
		return _comp;
	}

	void show(int x, int y) {
		// If the component is not showing, nothing appears, though the opening event has already
		// fired.
		if (_comp != null && _comp.isShowing())
			_popup.show(_comp, x, y);
	}
}
