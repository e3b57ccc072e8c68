package core.base;

/**
 * Describes a menu (one that holds items): its label, its order among its siblings and its
 * mnemonic key code.
 */
public class MenuParams {
	public String _label;
	public int _order;
	public int _mnemonic;

	/**
	 * Unlike MenuItemParams, a menu takes no accelerator.
	 */
	public MenuParams(String label, int order, int mnemonic) {
		_label = label;
		_order = order;
		_mnemonic = mnemonic;
	}
}
