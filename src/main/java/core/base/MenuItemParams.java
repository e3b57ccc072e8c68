package core.base;

import javax.swing.KeyStroke;

/**
 * Describes a menu item: its label, its order among its siblings, an optional mnemonic key code
 * and an optional accelerator.
 */
public class MenuItemParams {
	public String _label;
	public int _order;
	public int _mnemonic;
	public KeyStroke _accelerator;

	/**
	 * A mnemonic of 0 and a null accelerator mean the item has neither.
	 */
	public MenuItemParams(String label, int order) {
		this(label, order, 0, null);
	}

	public MenuItemParams(String label, int order, int mnemonic) {
		this(label, order, mnemonic, null);
	}

	public MenuItemParams(String label, int order, KeyStroke accelerator) {
		this(label, order, 0, accelerator);
	}

	/**
	 * Every other constructor ends here, with 0 or null for what it leaves out.
	 */
	public MenuItemParams(String label, int order, int mnemonic, KeyStroke accelerator) {
		_label = label;
		_order = order;
		_mnemonic = mnemonic;
		_accelerator = accelerator;
	}
}
