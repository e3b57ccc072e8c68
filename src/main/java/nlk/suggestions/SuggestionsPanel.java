package nlk.suggestions;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetDragEvent;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JPanel;

import nlk.cmap.CMapWnd;
import nlk.cmapSidePanel.CMapSidePanelButton;
import nlk.exception.DuplicateElementXcp;
import nlk.util.CMapListener;
import nlk.util.DragOverListener;

/**
 * The Suggestions panel of a map window's side panel. Other modules add their suggestions panel
 * components to it (one of each type); it stacks them from top to bottom by their order. The
 * expanded ones share the height, a minimized one keeps only its title bar, and when all are
 * minimized they stay at the top. While a suggestion is dragged over a map, the map offers to
 * take it, so that its drop reaches SuggestionsMod, which hands it to the component's module.
 */
public class SuggestionsPanel extends JPanel
{
	public SuggestionsPanel(SuggestionsMod mod, CMapWnd cmapWnd)
	{
		super(new GridBagLayout());
		_suggestionsMod = mod;
		_cmapWnd = cmapWnd;
		setBackground(Color.white);
		// SUGGESTION_DRAG_OVER is one static object shared by all panels; it answers for a drag
		// over any map, not only this panel's.
		CMapListener.addDragOverListener(SUGGESTION_DRAG_OVER);
	}

	public SuggestionsMod getSuggestionsModRef()
	{
		return _suggestionsMod;
	}

	public CMapWnd getSuggestionsPanelCMapWnd()
	{
		return _cmapWnd;
	}

	public void setParentCMapWnd(CMapWnd cmapWnd)
	{
		_cmapWnd = cmapWnd;
	}

	public CMapSidePanelButton getParentSidePanelButton()
	{
		return _sidePanelButton;
	}

	public void setParentSidePanelButton(CMapSidePanelButton button)
	{
		_sidePanelButton = button;
	}

	/** The components, top to bottom (a copy). */
	public Vector getSuggestionsPanelComponents()
	{
		return new Vector(_components);
	}

	/** The component of the type, or null. */
	public GenericSuggestionsPanelComponent getSuggestionsPanelComponent(String type)
	{
		for (Enumeration e = _components.elements(); e.hasMoreElements();)
		{
			GenericSuggestionsPanelComponent c = (GenericSuggestionsPanelComponent)e.nextElement();
			if (c.getSuggestionsPanelComponentType().equals(type))
				return c;
		}
		return null;
	}

	/**
	 * Adds a component below those of lower or equal order.
	 * @throws DuplicateElementXcp if a component of its type is here already
	 */
	public synchronized void addSuggestionsPanelComponent(GenericSuggestionsPanelComponent comp)
	{
		// Types are unique per panel, because getSuggestionsPanelComponent would only ever find
		// the first one of a type.
		if (getSuggestionsPanelComponent(comp.getSuggestionsPanelComponentType()) != null)
			throw new DuplicateElementXcp("A suggestions component of type " + comp.getSuggestionsPanelComponentType() + " exists already");
		int i = 0;
		// The scan stops at the first higher order, so components of equal order stay in the order
		// they were added. With orders 1, 2, 2, 5, a new 2 goes in at index 3.
		while (i < _components.size() && ((GenericSuggestionsPanelComponent)_components.get(i)).getSuggestionsPanelComponentOrder() <= comp.getSuggestionsPanelComponentOrder())
			i++;
		_components.add(i, comp);
		// No type is passed here, so every component counts with its own expanded state.
		layoutComponents(null, false);
	}

	public synchronized void removeSuggestionsPanelComponent(GenericSuggestionsPanelComponent comp)
	{
		// Removing a component that is not here does nothing and causes no relayout.
		if (_components.remove(comp))
			layoutComponents(null, false);
	}

	/**
	 * Called by the component of the type when it is being minimized or expanded, before it
	 * records its new state.
	 */
	public synchronized void distributeComponentPanelSpace(String type, boolean minimized)
	{
		layoutComponents(type, minimized);
	}

	/**
	 * Lays the components out in a column; the one of the given type counts as minimized or not
	 * as told, the others as they say.
	 */
	private void layoutComponents(String type, boolean minimized)
	{
		// The grid is rebuilt from scratch, which also drops the filler of an earlier
		// all-minimized layout.
		removeAll();
		boolean anyExpanded = false;
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.weightx = 1;
		gbc.anchor = GridBagConstraints.NORTH;
		for (int i = 0; i < _components.size(); i++)
		{
			GenericSuggestionsPanelComponent c = (GenericSuggestionsPanelComponent)_components.get(i);
			// The named component has not recorded its new state yet, so the caller's flag is used
			// for it.
			boolean expanded = c.getSuggestionsPanelComponentType().equals(type) ? !minimized : c.isSuggestionsPanelComponentExpanded();
			anyExpanded |= expanded;
			gbc.gridy = i;
			// Each expanded component has weight 1, so they share the spare height equally;
			// minimized ones keep their preferred height.
			gbc.weighty = expanded ? 1 : 0;
			gbc.fill = expanded ? GridBagConstraints.BOTH : GridBagConstraints.HORIZONTAL;
			add(c, gbc);
		}
		if (!anyExpanded)
		{
			// takes the spare height, so the title bars stay at the top
			JPanel filler = new JPanel();
			filler.setOpaque(false);
			// The filler goes in the row below the last component.
			gbc.gridy = _components.size();
			gbc.weighty = 1;
			gbc.fill = GridBagConstraints.BOTH;
			add(filler, gbc);
		}
		// removeAll and add leave the panel invalid; without this the new layout would not show.
		revalidate();
		repaint();
	}

	/** Offers to copy a dragged suggestion onto the map. */
	static final DragOverListener SUGGESTION_DRAG_OVER = new DragOverListener()
	{
		public int getDropAction(DropTargetDragEvent evt)
		{
			// Either flavor is enough, but the drag source must allow copying, since COPY is the
			// only action offered.
			if ((evt.isDataFlavorSupported(TransferableSuggestion._suggestionFlavor)
					|| evt.isDataFlavorSupported(TransferableSuggestion._transferableSuggestionFlavor))
				&& (evt.getSourceActions() & DnDConstants.ACTION_COPY) != 0)
				return DnDConstants.ACTION_COPY;
			// Any other drag gets nothing from this listener.
			return DnDConstants.ACTION_NONE;
		}
	};

	private SuggestionsMod _suggestionsMod;
	private CMapWnd _cmapWnd;
	private CMapSidePanelButton _sidePanelButton;
	private Vector _components = new Vector();
}
