package nlk.cmapSidePanel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JPanel;

import core.base.Core;
import core.base.Module;
import core.event.ModuleEvt;
import nlk.cmap.CMapWnd;
import nlk.event.cmapSidePanel.CMapSidePanelButtonActivatedEvt;
import nlk.event.cmapSidePanel.CMapSidePanelButtonAddedEvt;
import nlk.event.cmapSidePanel.CMapSidePanelButtonDeactivatedEvt;
import nlk.event.cmapSidePanel.CMapSidePanelShownEvt;
import nlk.exception.DuplicateElementXcp;

/**
 * The side panel of a map window: a column of buttons, one a panel that modules add (list view,
 * presentation, suggestions ...), and beside it the panel of the active button. It is hidden
 * while it has no button and folded to the column while no button is active. It tells the
 * modules what happens through the CMapSidePanel events.
 */
public class CMapSidePanel extends JPanel {
	private static final long serialVersionUID = 1L;

	protected Core _core;
	protected CMapWnd _ownerWnd;
	protected Vector _buttons = new Vector();
	protected CMapSidePanelButton _active;
	protected JPanel _buttonColumn = new JPanel();
	/** The column of the active button's panel: at least 260 wide, wider if the panel asks for it. */
	protected JPanel _content = new JPanel(new BorderLayout()) {
		public Dimension getPreferredSize() {
			// The width is never below 260: a panel asking for 200 gets 260, one asking for 320
			// gets 320.
			return new Dimension(Math.max(260, super.getPreferredSize().width), 100);
		}
	};

	public CMapSidePanel(CMapWnd owner, Core core) {
		super(new BorderLayout());
		_ownerWnd = owner;
		_core = core;
		_buttonColumn.setLayout(new BoxLayout(_buttonColumn, BoxLayout.Y_AXIS));
		add(_buttonColumn, BorderLayout.EAST);
		add(_content, BorderLayout.CENTER);
		// Hidden until a button exists and none is active.
		_content.setVisible(false);
		setVisible(false);
	}

	public CMapWnd getOwnerCMapWnd() {
		return _ownerWnd;
	}

	/** The button of the type (compared without case), or null. */
	public CMapSidePanelButton getSidePanelButton(String type) {
		for (Enumeration e = _buttons.elements(); e.hasMoreElements();) {
			CMapSidePanelButton b = (CMapSidePanelButton) e.nextElement();
			if (b.getSideButtonType().equalsIgnoreCase(type))
				return b;
		}
		return null;
	}

	public CMapSidePanelButton getActiveButton() {
		return _active;
	}

	/**
	 * Adds a button for the panel comp, placed among the others by order (lower first). A type can
	 * be added once only.
	 */
	public CMapSidePanelButton addSidePanelButton(Icon normal, Icon rollover, Icon open, String tip, String type, JComponent comp, Module mod, int order) throws DuplicateElementXcp {
		// A null type is refused with the same exception. Types compare without case, so "Compare"
		// clashes with "compare".
		if (type == null || getSidePanelButton(type) != null)
			throw new DuplicateElementXcp("A side panel button of type " + type + " exists already");
		CMapSidePanelButton b = new CMapSidePanelButton(this, normal, rollover, open, tip, type, comp, mod, order);
		int i = 0;
		// Uses <= so a button goes after those of equal order. With orders 1, 5, 5, adding another
		// 5 inserts at index 3.
		while (i < _buttons.size() && ((CMapSidePanelButton) _buttons.get(i)).getOrder() <= order)
			i++;
		_buttons.add(i, b);
		layoutButtons();
		// Adding shows the button column but opens no panel.
		setVisible(true);
		// Only the module that added the button learns of it: its handler takes the button's
		// component as its own panel.
		if (_core != null && mod != null) {
			try {
				_core.postModuleEvtToModule(mod, new CMapSidePanelButtonAddedEvt(null, _ownerWnd, this, b));
			} catch (RuntimeException xcp) {
				xcp.printStackTrace();
			}
		}
		return b;
	}

	private void layoutButtons() {
		_buttonColumn.removeAll();
		for (Enumeration e = _buttons.elements(); e.hasMoreElements();) {
			_buttonColumn.add((JComponent) e.nextElement());
			_buttonColumn.add(Box.createVerticalStrut(2));
		}
		revalidate();
		repaint();
	}

	/** Shows the panel of the button; the button that was active before is deactivated. */
	void expand(CMapSidePanelButton b) {
		if (!_buttons.contains(b))
			return;
		// Read before _active changes, so the Shown event goes out only when going from folded to
		// open, not when switching buttons.
		boolean wasShown = _active != null;
		CMapSidePanelButton old = _active;
		if (old == b)
			return;
		// _active is set before any event, so handlers already see the new button. Events go
		// Deactivated, then Shown if any, then Activated.
		_active = b;
		if (old != null) {
			old.setSelected(false);
			post(new CMapSidePanelButtonDeactivatedEvt(null, _ownerWnd, this, old));
		}
		b.setSelected(true);
		// Cleared first so only one button's panel is ever in the column.
		_content.removeAll();
		if (b.getSideButtonComponent() != null)
			_content.add(b.getSideButtonComponent(), BorderLayout.CENTER);
		_content.setVisible(true);
		setVisible(true);
		revalidate();
		repaint();
		if (!wasShown)
			post(new CMapSidePanelShownEvt(null, _ownerWnd, this));
		post(new CMapSidePanelButtonActivatedEvt(null, _ownerWnd, this, b));
	}

	/** Hides the open panel, keeping the buttons. */
	void collapse() {
		CMapSidePanelButton old = _active;
		// Cleared before the event, so handlers see no active button. Folding with nothing active
		// only hides the column and posts nothing.
		_active = null;
		_content.removeAll();
		_content.setVisible(false);
		revalidate();
		repaint();
		if (old != null) {
			old.setSelected(false);
			post(new CMapSidePanelButtonDeactivatedEvt(null, _ownerWnd, this, old));
		}
	}

	private void post(ModuleEvt evt) {
		// Without a core, events are dropped silently.
		if (_core == null)
			return;
		try {
			_core.postModuleEvt(evt);
		} catch (RuntimeException xcp) {
			xcp.printStackTrace();
		}
	}
}
