package nlk.bigChanges;

import core.base.Core;
import core.base.Module;
import core.event.WndClosedEvt;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import nlk.base.Concept;
import nlk.base.Connection;
import nlk.base.GraphicalConcept;
import nlk.base.GraphicalConnection;
import nlk.base.GraphicalEntity;
import nlk.cmap.CMapWnd;
import nlk.event.cmap.CMapChangedEvt;
import nlk.event.cmap.CMapConceptAddedEvt;
import nlk.event.cmap.CMapConceptDeletedEvt;
import nlk.event.cmap.CMapConceptTextModifiedEvt;
import nlk.event.cmap.CMapConnectionAddedEvt;
import nlk.event.cmap.CMapConnectionDeletedEvt;
import nlk.event.cmap.CMapEntityReplacedEvt;
import nlk.event.cmap.CMapVectorOfEntitiesDeletedEvt;
import nlk.event.resourceViewerFactory.ResourceWndShownEvt;
import nlk.util.CMapComponent;

/**
 * Module that keeps one BigChangesAnalyzer per concept-map window and passes map edits on to it.
 */
public class BigChangesMod implements Module
{
	public BigChangesMod()
	{
		// This metadata is returned as given by the getters below.
		_authorEmailAddress = "module.author@cmaps.example";
		_description = "Module that report major changes in a cmap";
		_modName = "BigChangesMod";
		_version = "1.0";
		_thisModule = this;

		/* Initializes the hashtable to keep the analyzer associated with each cmap window
 		so we don't have to create a new object everytime we receive an event */
		_controlHashtable = new Hashtable ();
	}

	public void initialize(Core core) throws Exception
	{
		_core = core;
		_thisModule = this;
	}

	public void registerDSTypes() throws Exception
	{
		// no lists are needed (no data structures are used)
	}

	public void registerPopupTypes() throws Exception
	{
		// no popup types
	}

	public void addMenus() throws Exception
	{
		// Module does nothing from menus
	}

	public void addEvtHandlers() throws Exception
	{
		// The same call order is used for all three handlers so the module runs at one fixed place
		// among the other registered listeners.
		int callOrder = 18;

		// The handlers are found by method name, so renaming these methods would break
		// registration.
		_core.registerForModuleEvt(this, new CMapChangedEvt(), this, "cmapChangedEvtsHandler", callOrder);
		_core.registerForModuleEvt(this, new ResourceWndShownEvt(), this, "wndShownEvtHandler", callOrder);
		/* Handler for when a resource window is closed */
		_core.registerForWndEvt (this, "CMapWnd", new WndClosedEvt (), this, "wndClosedEvtHandler", callOrder);
	}

	public void addDSInstances() throws Exception
	{
		// Module does not instantiate any DS's
	}

	public void getFromCore() throws Exception
	{
		// Module needs no core requests
	}

	public void initCompleted()
	{
	}

	public String getName ()
	{
		return _modName;
	}

	public String getVersion()
	{
		return _version;
	}

	public String getDescription()
	{
		return _description;
	}

	public boolean okToTerminate ()
	{
		// Module keeps nothing, so it can terminate at any moment
		return true;
	}

	public void preliminaryCleanup () throws Exception
	{
		// MODULE DOES NOT NEED ANY SPECIAL CLEANUP
	}

	public void finalCleanup ()
	{
		// Nothing to be cleaned up
	}

	public String getAuthorAddress ()
	{
		return _authorEmailAddress;
	}

	// -------------------- Event handlers ------------------------------

	/**
	 * We listen to this event to register the new CMapWnd and associate it with the
	 * analyzer it needs.
	 */
	public void wndShownEvtHandler (ResourceWndShownEvt e)
	{
		if (e.resWnd instanceof CMapWnd)
		{
			CMapWnd cmapWnd = (CMapWnd) e.resWnd;
			CMapComponent cmapComp = cmapWnd.getCMapComponentInFocus ();

			BigChangesAnalyzer analyzer = new BigChangesAnalyzer (_core, cmapComp, _thisModule);

			// A window shown again gets a fresh analyzer, and the state of any earlier one is
			// lost.
			_controlHashtable.put (cmapWnd, analyzer);
		}
	}

	/**
	 * Any graphical change in the cmap is received here, and this function dispatches
	 * the work to the analyzer associated with that cmap.
	 */
	public void cmapChangedEvtsHandler (CMapChangedEvt e)
	{
// Find which is the CMapComponent for the event
		CMapComponent cmapComp = e._cmapComp;

		// Events without a component cannot be linked to a window, so they are ignored.
		if (cmapComp == null) return;

		CMapWnd coreWnd = (CMapWnd) cmapComp.getContainingCoreWnd ();

		/*--- There are some types of events sent by this frame that have no associated cmapComponent,
					so we must skip those ---*/
		if (_controlHashtable != null && coreWnd != null)
		{
// Find associated analyzer for this event
			BigChangesAnalyzer analyzer;

			// An event can come before the window-shown event. In that case an analyzer is created
			// on demand, so no edit is lost.
			if (_controlHashtable.containsKey (coreWnd))
			{
				analyzer = (BigChangesAnalyzer) _controlHashtable.get (coreWnd);
			}
			else	// If the associated analyzer is not found, create and register one
			{
				analyzer = new BigChangesAnalyzer(_core, cmapComp, _thisModule);
				_controlHashtable.put (coreWnd, analyzer);
			}
// Now discern the type of event that we have received
			if (e instanceof CMapConceptAddedEvt)
			{
				// The analyzer works on model objects, so each graphical entity is unwrapped
				// before it is passed on.
				Concept concept = ((GraphicalConcept)((CMapConceptAddedEvt) e)._ge).getConceptRef ();
				analyzer.conceptAdded(concept);
			}
			else if (e instanceof CMapConceptDeletedEvt)
			{
				Concept concept = ((GraphicalConcept)((CMapConceptDeletedEvt) e)._ge).getConceptRef ();
				analyzer.conceptDeleted(concept);
			}
			else if (e instanceof CMapConnectionAddedEvt)
			{
				Connection connection = ((GraphicalConnection)((CMapConnectionAddedEvt) e)._ge).getConnectionRef ();
				analyzer.connectionAdded(connection);
			}
			else if (e instanceof CMapConnectionDeletedEvt)
			{
				Connection connection = ((GraphicalConnection)((CMapConnectionDeletedEvt) e)._ge).getConnectionRef ();
				analyzer.connectionDeleted(connection);
			}
			else if (e instanceof CMapConceptTextModifiedEvt)
			{
				Concept concept = ((GraphicalConcept)((CMapConceptTextModifiedEvt) e)._ge).getConceptRef ();
				analyzer.conceptTextChanged(concept);
			}
			else if (e instanceof CMapEntityReplacedEvt)
			{
				CMapEntityReplacedEvt entityReplacedEvt = (CMapEntityReplacedEvt) e;

				GraphicalEntity newEntity = entityReplacedEvt._geNew;

				// Only a concept replacing a concept is passed on. Replacements involving other
				// entity types are ignored.
				if (newEntity instanceof GraphicalConcept)
				{
					Concept oldConcept = ((GraphicalConcept)entityReplacedEvt._ge).getConceptRef ();
					Concept newConcept = ((GraphicalConcept)newEntity).getConceptRef ();
					analyzer.conceptReplaced (oldConcept, newConcept);
				}
			}
			else if (e instanceof CMapVectorOfEntitiesDeletedEvt)
			{
				// Reports are switched off while a batch is processed, so deleting many entities
				// does not post one event per entity. Size tracking still advances during the
				// batch.
				analyzer.setReportEvents (false);

				Vector vEntities = ((CMapVectorOfEntitiesDeletedEvt) e)._vEntities;

				if (vEntities != null)
				{
					for (Enumeration entitiesEnum = vEntities.elements(); entitiesEnum.hasMoreElements(); )
					{
						GraphicalEntity entity = (GraphicalEntity) entitiesEnum.nextElement ();

						if (entity instanceof GraphicalConcept)
						{
							Concept concept = ((GraphicalConcept)entity).getConceptRef ();
							analyzer.conceptDeleted (concept);
						}
						else if (entity instanceof GraphicalConnection)
						{
							Connection connection = ((GraphicalConnection)entity).getConnectionRef ();
							analyzer.connectionDeleted (connection);
						}
					}
				}

				// Reporting comes back on before the final check, so at most one round of
				// leader-change events is posted for the whole batch.
				analyzer.setReportEvents (true);
				// Leader sets are recomputed from the final map, which gives the batch a single
				// comparison against the state before the deletion.
				analyzer.checkVectors ();
			}
		}
	}

	/**
	 * Called when a CMapWnd gets closed; forgets the analyzer associated with it.
	 */
	public void wndClosedEvtHandler (WndClosedEvt evt)
	{
		if (_controlHashtable == null) return;

		// Dropping the entry lets the closed window's analyzer and its map references be
		// collected.
		_controlHashtable.remove (evt._coreWnd);
	}

	/* ---------------- Attributes ------------------------------- */
	protected Core _core = null;
	protected BigChangesMod _thisModule = null;
	protected String _modName = null;
	protected String _version = null;
	protected String _description = null;
	protected String _authorEmailAddress = null;
	/**
	 * Keys are CMapWnd instances and values are their BigChangesAnalyzer.
	 */
	private Hashtable _controlHashtable = null;
}
