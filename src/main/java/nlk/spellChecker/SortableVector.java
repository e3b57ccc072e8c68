package nlk.spellChecker;

/**
 * The sortable Vector that ConceptMapSpellCheckable uses to order nodes by their position keys:
 * the shared nlk.util.SortableVector under the name its own package gives it.
 */
public class SortableVector extends nlk.util.SortableVector
{
	private static final long serialVersionUID = 1L;

	public SortableVector(int initialCapacity)
	{
		// Only the capacity is passed on; there is no behaviour of its own.
		super(initialCapacity);
	}
}
