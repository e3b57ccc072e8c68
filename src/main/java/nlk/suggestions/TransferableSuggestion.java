package nlk.suggestions;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;

/**
 * A suggestion being dragged, from a suggestions panel component to a map. Both flavors are
 * local to this program, so the drop gets the very Suggestion object (or this wrapper).
 */
public class TransferableSuggestion implements Transferable
{
	/**
	 * These are JVM-local flavors, so the object is handed over without serialization; such a drop
	 * works only within this JVM.
	 */
	public static final DataFlavor _suggestionFlavor = localFlavor(Suggestion.class);
	public static final DataFlavor _transferableSuggestionFlavor = localFlavor(TransferableSuggestion.class);

	public TransferableSuggestion(Suggestion suggestion)
	{
		_suggestion = suggestion;
	}

	public Suggestion getSuggestion()
	{
		return _suggestion;
	}

	public DataFlavor[] getTransferDataFlavors()
	{
		return new DataFlavor[] { _suggestionFlavor, _transferableSuggestionFlavor };
	}

	public boolean isDataFlavorSupported(DataFlavor flavor)
	{
		return _suggestionFlavor.equals(flavor) || _transferableSuggestionFlavor.equals(flavor);
	}

	public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException
	{
		if (_suggestionFlavor.equals(flavor))
			return _suggestion;
		// The wrapper flavor returns the Transferable itself, and getSuggestion reaches the
		// suggestion from it.
		if (_transferableSuggestionFlavor.equals(flavor))
			return this;
		throw new UnsupportedFlavorException(flavor);
	}

	private static DataFlavor localFlavor(Class c)
	{
		try
		{
			// The class= parameter must name c, so that the flavor's representation class matches
			// what getTransferData returns.
			return new DataFlavor(DataFlavor.javaJVMLocalObjectMimeType + ";class=" + c.getName(), c.getName(), c.getClassLoader());
		}
		catch (ClassNotFoundException e)
		{
			// This runs while the static fields are set up, so the Error leaves
			// TransferableSuggestion unusable.
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	private Suggestion _suggestion;
}
