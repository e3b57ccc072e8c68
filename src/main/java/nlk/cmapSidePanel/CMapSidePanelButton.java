package nlk.cmapSidePanel;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JToggleButton;

import core.base.Module;

/**
 * A button of a map window's side panel. It stands for one panel (its component, of a type such
 * as "presentation"); pressing it shows that panel in the side panel, pressing it again folds
 * the side panel away. Its icons are the normal one, the rollover one and the one shown while
 * its panel is open.
 */
public class CMapSidePanelButton extends JToggleButton implements ActionListener {
	private static final long serialVersionUID = 1L;

	protected CMapSidePanel _sidePanel;
	protected String _type;
	protected JComponent _component;
	protected Module _module;
	protected int _order;

	public CMapSidePanelButton(CMapSidePanel sidePanel, Icon normal, Icon rollover, Icon open, String tip, String type, JComponent comp, Module mod, int order) {
		super(normal);
		_sidePanel = sidePanel;
		_type = type;
		_component = comp;
		_module = mod;
		_order = order;
		setRolloverIcon(rollover);
		setSelectedIcon(open);
		// Hovering over the open button keeps showing the open icon.
		setRolloverSelectedIcon(open);
		setToolTipText(tip);
		setFocusPainted(false);
		setMargin(new java.awt.Insets(2, 2, 2, 2));
		// A missing icon, or one without a size, counts as 16 px. With no icon the button prefers
		// 24x24; a 20x20 icon gives 28x28.
		int w = normal == null || normal.getIconWidth() <= 0 ? 16 : normal.getIconWidth();
		int h = normal == null || normal.getIconHeight() <= 0 ? 16 : normal.getIconHeight();
		setPreferredSize(new Dimension(w + 8, h + 8));
		addActionListener(this);
	}

	public String getSideButtonType() {
		return _type;
	}

	public JComponent getSideButtonComponent() {
		return _component;
	}

	int getOrder() {
		return _order;
	}

	public void setSideButtonNormalIcon(Icon icon) {
		setIcon(icon);
	}

	public void setSideButtonRolloverIcon(Icon icon) {
		setRolloverIcon(icon);
	}

	/** Opens the side panel on this button's panel. */
	public void expandParentSidePanel() {
		_sidePanel.expand(this);
	}

	/** Folds the side panel away, leaving only its buttons. */
	public void collapseParentSidePanel() {
		_sidePanel.collapse();
	}

	public void actionPerformed(ActionEvent ae) {
		// expand and collapse set the selected state themselves, so it follows the side panel
		// rather than the click's toggle.
		if (_sidePanel.getActiveButton() == this)
			collapseParentSidePanel();
		else
			expandParentSidePanel();
	}
}
