package nlk.wordnet.util;

import java.util.EventObject;

/**
 * Tells a StyledListSelectionListener which item of a StyledList was selected, and whether the
 * selection asks for an update (a double click, or a selection made with updating set).
 */
public class StyledListSelectionEvent extends EventObject
{
	/**
	 * Only the source, the index and the flag are kept.
	 */
	private static final long serialVersionUID = 1L;

	public StyledListSelectionEvent(Object source, int index, boolean updating)
	{
		super(source);
		_index = index;
		_updating = updating;
	}

	/** The position of the selected item in the whole list. */
	public int getIndex()
	{
		return _index;
	}

	/**
	 * True for a double click or a selection made with updating set; a plain selection carries
	 * false.
	 */
	public boolean isUpdating()
	{
		return _updating;
	}

	private int _index;
	private boolean _updating;
}
