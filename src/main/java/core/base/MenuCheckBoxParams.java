package core.base;

/**
 * Describes a check-box menu item and whether it starts checked.
 */
public class MenuCheckBoxParams extends MenuItemParams {
	public boolean _checked;

	/**
	 * There is no accelerator form, so the accelerator is always null here.
	 */
	public MenuCheckBoxParams(String label, int order, int mnemonic, boolean checked) {
		super(label, order, mnemonic);
		_checked = checked;
	}
}
