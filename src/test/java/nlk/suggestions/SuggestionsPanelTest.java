/*
 * Builds a SuggestionsMod on a Core with null settings and a 200 by 600 SuggestionsPanel. Two
 * Owner modules register for suggestion added, removed and component events, so the tests can see
 * which module hears each event. ListComponent, always owned by _owner, shows its suggestions in a
 * plain JList model. The tests add components out of order and lay the panel out by hand with
 * doLayout. They then check the stacking order, shared heights, minimizing, that events reach only
 * the owner, and how a dragged suggestion is transferred.
 */
package nlk.suggestions;

import static org.junit.Assert.*;

import core.base.Core;
import core.base.Module;

import java.awt.Component;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JScrollPane;

import nlk.base.ObjectId;
import nlk.event.suggestions.SuggestionAddedEvt;
import nlk.event.suggestions.SuggestionRemovedEvt;
import nlk.event.suggestionsPanelComponent.SuggestionsPanelComponentEvt;
import nlk.event.suggestionsPanelComponent.SuggestionsPanelComponentMinimizedEvt;
import nlk.exception.DuplicateElementXcp;

import org.junit.Before;
import org.junit.Test;

/**
 * The Suggestions panel as other modules use it: components added in their order, the space
 * shared by the expanded ones, and suggestions whose events reach only the owning module.
 */
public class SuggestionsPanelTest
{
	Core _core;
	SuggestionsMod _mod;
	SuggestionsPanel _panel;
	Owner _owner = new Owner();
	/**
	 * _other never owns a component, so anything it records would mean an event reached a module
	 * that does not own it.
	 */
	Owner _other = new Owner();

	/** A module that owns components and records the events it gets. */
	public static class Owner implements Module
	{
		/**
		 * Each overload records its event, and the Core finds them through the handler name "hear"
		 * given at registration.
		 */
		public Vector _heard = new Vector();
		public void hear(SuggestionAddedEvt e) { _heard.add(e); }
		public void hear(SuggestionRemovedEvt e) { _heard.add(e); }
		public void hear(SuggestionsPanelComponentEvt e) { _heard.add(e); }
		public void initialize(Core core) {}
		public String getName() { return "Owner"; }
		public String getVersion() { return "1"; }
		public String getDescription() { return ""; }
		public String getAuthorAddress() { return ""; }
		public void registerDSTypes() {}
		public void registerPopupTypes() {}
		public void addMenus() {}
		public void addEvtHandlers() {}
		public void addDSInstances() {}
		public void getFromCore() {}
		public void initCompleted() {}
		public boolean okToTerminate() { return true; }
		public void preliminaryCleanup() {}
		public void finalCleanup() {}
	}

	/** A provider's component: a plain list of its suggestions. */
	static class ListComponent extends GenericSuggestionsPanelComponent
	{
		ListComponent(Module owner, String type, SuggestionsPanel parent, int order)
		{
			// The title is the type followed by " title", and order sets where the component sits
			// in the panel.
			super(owner, type + " title", type, parent, null, null, order);
		}
		public Suggestion[] getSuggestionsAndTheirPosition() { return null; }
		protected JScrollPane createSuggestionsScrollPane()
		{
			// The list model is made together with the scroll pane, and every method below changes
			// that model.
			_listModel = new DefaultListModel();
			return new JScrollPane(new JList(_listModel));
		}
		protected void addSuggestionToComponent(Suggestion s) { _listModel.addElement(s); }
		/**
		 * The ordered add inserts at that index of the list model, so order must lie between 0 and
		 * the model's size.
		 */
		protected void addSuggestionToComponent(Suggestion s, int order) { _listModel.add(order, s); }
		protected void addVectorOfSuggestionsToComponent(Vector v) { for (int i = 0; i < v.size(); i++) _listModel.addElement(v.get(i)); }
		protected void removeSuggestionFromComponent(Suggestion s) { _listModel.removeElement(s); }
		protected void removeVectorOfSuggestionsFromComponent(Vector v) { for (int i = 0; i < v.size(); i++) _listModel.removeElement(v.get(i)); }
		/**
		 * Setting clears the model, then adds the vector's elements in order.
		 */
		protected void setVectorOfSuggestionsToComponent(Vector v) { _listModel.clear(); addVectorOfSuggestionsToComponent(v); }
		protected void deselectAllSuggestions() {}
		protected void updateSuggestionsScrollPaneView() {}
	}

	@Before
	public void setUp() throws Exception
	{
		_core = new Core(null);
		_mod = new SuggestionsMod();
		_mod.initialize(_core);
		for (Owner o : new Owner[] { _owner, _other })
		{
			// Both owners register for all three kinds of event under the same handler name.
			_core.registerForModuleEvt(o, new SuggestionAddedEvt(), o, "hear", 10);
			_core.registerForModuleEvt(o, new SuggestionRemovedEvt(), o, "hear", 10);
			_core.registerForModuleEvt(o, new SuggestionsPanelComponentEvt(), o, "hear", 10);
		}
		_panel = new SuggestionsPanel(_mod, null);
		// The size is set by hand so doLayout can place components without a window; 600 is the
		// height the expanded components share.
		_panel.setSize(200, 600);
	}

	ListComponent add(String type, int order)
	{
		// Every component made here belongs to _owner.
		ListComponent c = new ListComponent(_owner, type, _panel, order);
		_panel.addSuggestionsPanelComponent(c);
		return c;
	}

	String types()
	{
		StringBuffer b = new StringBuffer();
		// The types are joined in the panel's component order, for example "abc" for a, b and c.
		Vector v = _panel.getSuggestionsPanelComponents();
		for (int i = 0; i < v.size(); i++)
			b.append(((GenericSuggestionsPanelComponent)v.get(i)).getSuggestionsPanelComponentType());
		return b.toString();
	}

	@Test
	public void componentsStackByOrderAndTheExpandedOnesShareTheHeight() throws Exception
	{
		// Added as c, a, b with orders 30, 10 and 20, the components are expected to be kept
		// sorted by order, giving abc.
		ListComponent c = add("c", 30);
		ListComponent a = add("a", 10);
		ListComponent b = add("b", 20);
		assertEquals("abc", types());
		_panel.doLayout();
		assertEquals(0, a.getY());
		assertTrue(a.getY() < b.getY() && b.getY() < c.getY());
		// Three expanded components share 600 pixels, about 200 each, with a tolerance of 2 pixels
		// for rounding.
		assertEquals(600, a.getHeight() + b.getHeight() + c.getHeight(), 2);
		assertEquals(a.getHeight(), b.getHeight(), 2);
		assertEquals(200, a.getWidth());
		try
		{
			// A second component of type b is rejected with DuplicateElementXcp even though its
			// order differs.
			add("b", 5);
			fail("a second component of a type");
		}
		catch (DuplicateElementXcp xcp)
		{
		}
	}

	@Test
	public void aMinimizedComponentKeepsItsTitleBarAndTellsItsOwner() throws Exception
	{
		ListComponent a = add("a", 10);
		ListComponent b = add("b", 20);
		// Clicking the minimize button is expected to shrink a to its preferred title-bar height
		// and send a minimized event to _owner.
		a._minimizeButton.doClick();
		_panel.doLayout();
		assertFalse(a.isSuggestionsPanelComponentExpanded());
		assertEquals(a.getPreferredSize().height, a.getHeight());
		// b takes what a leaves. For example, with a 25-pixel title bar on a, b gets about 575.
		assertEquals(600 - a.getHeight(), b.getHeight(), 1);
		assertTrue(_owner._heard.lastElement() instanceof SuggestionsPanelComponentMinimizedEvt);
		assertTrue(_other._heard.isEmpty());

		// all minimized: they stay at the top, one under the other
		b._minimizeButton.doClick();
		_panel.doLayout();
		// With both minimized they stack from the top, and b starts where a ends.
		assertEquals(a.getHeight(), b.getY());
		assertEquals(b.getPreferredSize().height, b.getHeight());
		// A second click on a's button expands it again, and a then takes the height that b
		// leaves.
		a._minimizeButton.doClick();
		_panel.doLayout();
		assertTrue(a.isSuggestionsPanelComponentExpanded());
		assertEquals(600 - b.getHeight(), a.getHeight(), 1);
	}

	@Test
	public void suggestionsShowInTheirComponentAndOnlyItsOwnerHearsOfThem() throws Exception
	{
		ListComponent a = add("a", 10);
		// The list model shows the suggestions' names, in the order they were added.
		a.addSuggestionToList("s1", "Photosynthesis", "a related concept");
		a.addSuggestionToList("s2", "Chlorophyll", "another");
		assertEquals("[Photosynthesis, Chlorophyll]", a._listModel.toString());
		// Suggestions are keyed by ObjectId, so new ObjectId("s1") is expected to find the one
		// added with the id "s1".
		Suggestion s1 = (Suggestion)a.getSuggestionsPanelComponentSuggestions().get(new ObjectId("s1"));
		assertSame(a, s1.getParentSuggestionsPanelComponent());
		// The first event _owner heard is the added event, and it carries this same Suggestion
		// object.
		assertSame(s1, ((SuggestionAddedEvt)_owner._heard.get(0))._suggestion);
		assertTrue(_other._heard.isEmpty());

		// Removal by id updates the list and sends a removed event to the owner.
		a.removeSuggestionFromList(new ObjectId("s1"));
		assertEquals("[Chlorophyll]", a._listModel.toString());
		assertTrue(_owner._heard.lastElement() instanceof SuggestionRemovedEvt);

		_panel.removeSuggestionsPanelComponent(a);
		// After the component is removed, only children that are not suggestion components remain
		// in the panel.
		assertEquals(0, _panel.getComponentCount() - countFillers());
	}

	@Test
	public void aDraggedSuggestionIsHandedOverAsItself() throws Exception
	{
		ListComponent a = add("a", 10);
		Suggestion s = new Suggestion(a, "s1", "Photosynthesis", "");
		// The transferable is expected to hand out the suggestion itself for one flavour and
		// itself for the other, and to offer no plain string.
		TransferableSuggestion t = new TransferableSuggestion(s);
		assertTrue(t.isDataFlavorSupported(TransferableSuggestion._suggestionFlavor));
		assertSame(s, t.getTransferData(TransferableSuggestion._suggestionFlavor));
		assertSame(t, t.getTransferData(TransferableSuggestion._transferableSuggestionFlavor));
		assertFalse(t.isDataFlavorSupported(java.awt.datatransfer.DataFlavor.stringFlavor));
	}

	/**
	 * countFillers counts the panel's children that are not GenericSuggestionsPanelComponent
	 * instances.
	 */
	int countFillers()
	{
		int n = 0;
		Component[] cs = _panel.getComponents();
		for (int i = 0; i < cs.length; i++)
			if (!(cs[i] instanceof GenericSuggestionsPanelComponent))
				n++;
		return n;
	}
}
