package nlk.wordnet.util;

import java.util.EventListener;

/**
 * Told when an item of a StyledList is selected.
 */
public interface StyledListSelectionListener extends EventListener
{
	/**
	 * Called once for each selection; evt.isUpdating() tells a double click apart from a plain
	 * selection.
	 */
	public void valueChanged(StyledListSelectionEvent evt);
}
