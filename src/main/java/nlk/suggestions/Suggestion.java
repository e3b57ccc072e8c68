package nlk.suggestions;

import javax.swing.ImageIcon;

import nlk.base.ObjectId;
import nlk.cmap.CMapWnd;

/**
 * One suggestion shown in a suggestions panel component: its id, title and description, and the
 * icons to show it with while unread and once read (those of its component when it has none).
 */
public class Suggestion
{
	public Suggestion(GenericSuggestionsPanelComponent comp, String id, String title, String description)
	{
		// Null icons make the getters use the component's icons.
		this(comp, id, title, description, null, null);
	}

	public Suggestion(GenericSuggestionsPanelComponent comp, String id, String title, String description,
					  ImageIcon unreadIcon, ImageIcon readIcon)
	{
		_parentComp = comp;
		// Only the ObjectId made from the string is kept, and getSuggestionId returns that same
		// object each time.
		_suggestionId = new ObjectId(id);
		_title = title;
		_description = description;
		_unreadIcon = unreadIcon;
		_readIcon = readIcon;
	}

	public ObjectId getSuggestionId()
	{
		return _suggestionId;
	}

	public String getSuggestionTitle()
	{
		return _title;
	}

	public String getSuggestionDescription()
	{
		return _description;
	}

	public ImageIcon getUnreadIcon()
	{
		// The component is asked on every call, so a suggestion without its own icon shows
		// whatever icon the component has at that moment.
		return (_unreadIcon != null) ? _unreadIcon : _parentComp.getSuggestionsPanelComponentUnreadIcon();
	}

	public ImageIcon getReadIcon()
	{
		return (_readIcon != null) ? _readIcon : _parentComp.getSuggestionsPanelComponentReadIcon();
	}

	public GenericSuggestionsPanelComponent getParentSuggestionsPanelComponent()
	{
		return _parentComp;
	}

	/** The map window whose suggestions panel shows this suggestion. */
	public CMapWnd getRelatedCMapWnd()
	{
		return _parentComp.getParentSuggestionsPanel().getSuggestionsPanelCMapWnd();
	}

	public String toString()
	{
		return _title;
	}

	private GenericSuggestionsPanelComponent _parentComp;
	private ObjectId _suggestionId;
	private String _title;
	private String _description;
	private ImageIcon _unreadIcon;
	private ImageIcon _readIcon;
}
