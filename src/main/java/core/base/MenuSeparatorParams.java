package core.base;

/**
 * Describes a separator line in a menu, placed by its order among its siblings.
 */
public class MenuSeparatorParams extends MenuItemParams {
	public MenuSeparatorParams(int order) {
		// A separator has no label, mnemonic or accelerator; only its order counts.
		super(null, order);
	}
}
