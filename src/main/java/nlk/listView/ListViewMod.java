package nlk.listView;

import core.base.Core;
import core.base.Module;
import core.util.I18N;

import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.ImageIcon;

import nlk.base.Concept;
import nlk.base.Connection;
import nlk.base.Entity;
import nlk.base.GraphicalConcept;
import nlk.base.GraphicalEntity;
import nlk.base.GraphicalLinkingPhrase;
import nlk.base.GraphicalNode;
import nlk.base.Node;
import nlk.base.Proposition;
import nlk.cmap.CMapWnd;
import nlk.cmapSidePanel.CMapSidePanel;
import nlk.event.cmap.CMapCenterViewPortEvt;
import nlk.event.cmap.CMapConceptAddedEvt;
import nlk.event.cmap.CMapConceptTextModifiedEvt;
import nlk.event.cmap.CMapDeselectAllEntitiesEvt;
import nlk.event.cmap.CMapEntityAddedEvt;
import nlk.event.cmap.CMapEntityDeletedEvt;
import nlk.event.cmap.CMapEntityTextModifiedEvt;
import nlk.event.cmap.CMapEvt;
import nlk.event.cmap.CMapLinkingPhraseAddedEvt;
import nlk.event.cmap.CMapLinkingPhraseTextModifiedEvt;
import nlk.event.cmap.CMapModifyEntityTextEvt;
import nlk.event.cmap.CMapPropositionAddedEvt;
import nlk.event.cmap.CMapPropositionDeletedEvt;
import nlk.event.cmap.CMapPropositionEvt;
import nlk.event.cmap.CMapPropositionTextModifiedEvt;
import nlk.event.cmap.CMapSelectVectorOfEntitiesEvt;
import nlk.event.cmap.CMapVectorOfEntitiesAddedEvt;
import nlk.event.cmap.CMapVectorOfEntitiesDeletedEvt;
import nlk.event.cmapSidePanel.CMapSidePanelButtonActivatedEvt;
import nlk.event.cmapSidePanel.CMapSidePanelCreatedEvt;
import nlk.event.cmapSidePanel.CMapSidePanelDestroyedEvt;
import nlk.event.cmapSidePanel.CMapSidePanelEvt;
import nlk.event.listView.ConceptCreatedEvt;
import nlk.event.listView.ListViewPanelEvt;
import nlk.event.listView.ListViewPanelListener;
import nlk.event.listView.NodeListSelectionChangedEvt;
import nlk.event.listView.OutlineSelectionChangedEvt;
import nlk.event.listView.PropositionListSelectionChangedEvt;
import nlk.event.listView.TextPropositionCreatedEvt;
import nlk.listView.gui.ListViewPanel;
import nlk.util.CMapComponent;

/**
 * This class implements the <code>core.base.Module</code> interface. It handles insertion of new ListViewPanels into side panels.
 * It also handles user requests to insert a new Proposition into the associated CMapWnd, by user editing of the ListViewPanel.
 * It also listens for the CMap events and updates the Propositions listed in the displayed objects in the ListViewPanel objects.
 */

public class ListViewMod implements Module, ListViewPanelListener {

  /**
   * The name of the side panel type.
   */
  public static final String LIST_VIEW_PANEL_TYPE = "ListViewPanel";

  /**
   * The position where the button corresponding to the panels will appear.
   */
  public static final int LIST_VIEW_PANEL_BUTTON_POS = 5;

  /**
   * Reference to the core.Core object.
   */
  private Core _core = null;
  /**
   * Informations needed for i18n.
   */
  private static I18N _i18n;

  /**
   * Reference to the MapHistoryMod class name. Used to discard the CMap events posted by UndoRedo operations.
   */
  private String _recorderModClassName = null;


  /**
   * Associates ListViewPanel objects to CMapWnd objects.
   */
  private Hashtable _viewPanelsHT = new Hashtable();


  public ListViewMod() {
    // Only remember the MapHistoryMod class name if that class is present.
    String className = "nlk.mapHistory.MapHistoryMod";
    try {
      // Class.forName throws rather than returning null when the class is absent, so the name
      // stays null in that case and processEvent accepts every event.
      if (Class.forName(className) != null) {
        _recorderModClassName = className;
      }
    } catch (Exception e) {
      // A missing MapHistoryMod only prints a trace; the module still constructs and simply never
      // filters history events.
      e.printStackTrace();
    }
  }

  /**
   * This method is called by the <code>core.base.Core</code> object, to let a module add static data stucture instances.
   * This method does nothing.
   *
   * @exception Exception
   *              thrown on any error in this module.
   */
  public void addDSInstances() throws Exception {
  }

  /**
   * This method is called by the <code>core.base.Core</code> object, to let a module add static menus.
   * This method does nothing.
   *
   * @exception Exception
   *              thrown on any error in this module.
   */
  public void addMenus() throws Exception {
  }

  /**
   * This method is called by the <code>core.base.Core</code> object, to let the module executes a final clean up before the JVM
   * terminates. This method does nothing.
   */
  public void finalCleanup() {
  }

  /**
   * This method is called by the <code>core.base.Core</code> object. This method does nothing.
   *
   * @exception Exception
   *              thrown on any error in this module.
   */
  public void getFromCore() throws Exception {
  }

  /**
   * This method is called by the <code>core.base.Core</code> object, after all modules have been instanciated and had their
   * <code>initialize</code> method called. This method does nothing.
   */
  public void initCompleted() {
  }

  /**
   * This method is called by the <code>core.base.Core</code> object. It keeps the reference to the Core and initializes
   * the i18n informations.
   *
   * @param cc -
   *          reference to the core.Core object.
   * @exception Exception -
   *              thrown on any error in this module.
   */
  public void initialize(Core cc) throws Exception {
    // The core must be set before addEvtHandlers, which calls it directly.
    _core = cc;
    initI18N();
  }

  /**
   * This method is called by the <code>core.base.Core</code> object when an exit sequence occurs.
   *
   * @return <code>true</code> if exit sequence can continue, <code>false</code> if ti must be aborted.
   */
  public boolean okToTerminate() {
    // This module never vetoes an exit.
    return true;
  }

  /**
   * This method is called by the <code>core.base.Core</code> object when a <code>finalCleanup</code> method is going
   * to be called either on the Module or on its Instances. This method does nothing.
   *
   * @exception Exception
   *              thrown on any error in this module.
   */
  public void preliminaryCleanup() throws Exception {
  }

  /**
   * This method is called by the <code>core.base.Core</code> object, to let the module register its data structures.
   * This method does nothing.
   *
   * @exception Exception
   *              thrown on any error in this module.
   */
  public void registerDSTypes() throws Exception {
  }

  /**
   * This method is called by the <code>core.base.Core</code> object, to let the module register the popups.
   * This method does nothing.
   *
   * @exception Exception
   *              thrown on any error in this module.
   */
  public void registerPopupTypes() throws Exception {
  }

  public String getAuthorAddress() {
    return "listview-author@mail.example";
  }

  public String getDescription() {
    return "ListViewMod";
  }

  public String getName() {
    return "ListViewMod";
  }

  public String getVersion() {
    return "$Revision: 1.29 $";
  }

  /**
   * Registers several CMap event handlers.
   */
  public void addEvtHandlers() throws Exception{
    // Every handler below is registered with the same priority.
    int priority = 6;

    // Register to side panel events.
    _core.registerForModuleEvt(this, new CMapSidePanelEvt(), this, "handleCMapSidePanelEvt", priority);

    // Register to modifications of any entity.
    _core.registerForModuleEvt(this, new CMapEntityTextModifiedEvt(), this, "handleEntityTextModifiedEvt", priority);
    // Additions, deletions and bulk changes are each registered separately, so each kind is routed
    // to its own handler.
    _core.registerForModuleEvt(this, new CMapEntityAddedEvt(), this, "handleEntityAddedEvt", priority);
    _core.registerForModuleEvt(this, new CMapEntityDeletedEvt(), this, "handleEntityDeletedEvt", priority);

    // Register to modifications of vectors of entities.
    _core.registerForModuleEvt(this, new CMapVectorOfEntitiesAddedEvt(), this, "handleVectorOfEntitiesAddedEvt", priority);
    _core.registerForModuleEvt(this, new CMapVectorOfEntitiesDeletedEvt(), this, "handleVectorOfEntitiesDeletedEvt", priority);

    // Register to proposition events.
    _core.registerForModuleEvt(this, new CMapPropositionEvt(), this, "handleCMapPropositionEvt", priority);
  }

  /**
   * Manages side panel events by creating a new corresponding side panel object and by manipulating the side panels associated
   * objects.
   * @param event The side panel event
   */
  public void handleCMapSidePanelEvt(CMapSidePanelEvt event) {
    CMapWnd ownerWnd = event.getOwnerCMapWnd();
    CMapSidePanel csp = event.getCMapSidePanel();

    if (event instanceof CMapSidePanelCreatedEvt) {
      // New CMapWnd object with an empty side panel.
      try {
        ListViewPanel view = new ListViewPanel();
        ImageIcon i16,i24;
        // The icon is resolved relative to this class; if it is missing, an empty ImageIcon is
        // used so the button is still added.
        URL iURL = ListViewMod.class.getResource("gui/images/sidePanelButton.gif");
        if (iURL != null) {
          i16 = new ImageIcon(iURL);
        } else {
          i16 = new ImageIcon();
        }
        // The same icon is used for all three icon slots of the side panel button.
        i24 = i16;
        csp.addSidePanelButton(i16, i24, i24, _i18n.getString("ListViewPanel_Tip"),
                               LIST_VIEW_PANEL_TYPE, view, this, LIST_VIEW_PANEL_BUTTON_POS);

        // The panel is stored only after the button has been added successfully; if
        // addSidePanelButton throws, the window gets no mapping.
        _viewPanelsHT.put(ownerWnd, view);
        // Registering as listener lets user edits in the panel come back through eventDispatched.
        view.addListViewPanelListener(this);
      } catch (Exception E) {
        E.printStackTrace();
      }
    } else if (event instanceof CMapSidePanelDestroyedEvt) {
      // Side panel destroyed, remove it from the hashtable.
      remove(ownerWnd);
    } else if (event instanceof CMapSidePanelButtonActivatedEvt) {
      // Initialize the panel.
      initializeListView(ownerWnd);
    }
  }

  /**
   * This method forwards entity added events to the corresponding ListViewPanel object associated with this module.
   */

  public void handleEntityAddedEvt(CMapEntityAddedEvt event) {

    // Check wether this Event had to be processed or not.
    if (!this.processEvent(event)) return;

    CMapWnd ownerWnd = (CMapWnd) event._cmapComp.getContainingCoreWnd();
    if (ownerWnd == null) return;

    // The view may be null if no side panel was created for this window or it was already removed;
    // unlike handleCMapPropositionEvt, this handler does not check for that before use.
    ListViewPanel view = (ListViewPanel) _viewPanelsHT.get(ownerWnd);
    if (event instanceof CMapConceptAddedEvt) {
      view.addConcept(((GraphicalConcept) event._ge).getConceptRef());
    } else if (event instanceof CMapLinkingPhraseAddedEvt) {
      view.addLinkingPhrase(((GraphicalLinkingPhrase) event._ge).getLinkingPhraseRef());
    }
  }

  public void handleEntityDeletedEvt(CMapEntityDeletedEvt event) {

    // Check wether this Event had to be processed or not.
    if (!this.processEvent(event)) return;

    CMapWnd ownerWnd = (CMapWnd) event._cmapComp.getContainingCoreWnd();
    if (ownerWnd == null) return;

    ListViewPanel view = (ListViewPanel) _viewPanelsHT.get(ownerWnd);

    GraphicalEntity ge = event._ge;
    if (ge instanceof GraphicalConcept) {
      view.removeConcept(((GraphicalConcept) ge).getConceptRef());
    } else if (ge instanceof GraphicalLinkingPhrase) {
      view.removeLinkingPhrase(((GraphicalLinkingPhrase) ge).getLinkingPhraseRef());
    }
  }

  public void handleEntityTextModifiedEvt(CMapEntityTextModifiedEvt event) {
    // Check wether this Event had to be processed or not.
    if (!this.processEvent(event)) return;
    CMapWnd ownerWnd = (CMapWnd) event._cmapComp.getContainingCoreWnd();
    if (ownerWnd == null) return;

    ListViewPanel view = (ListViewPanel) _viewPanelsHT.get(ownerWnd);
    // Get the new text from the undo events.
    String newText = "";
    // Takes the text of the first CMapModifyEntityTextEvt among the undo events; if none is
    // present, the entity is updated with an empty string.
    for (int i = 0; i < event._undoEvents.size(); i++) {
      Object undoEvent = event._undoEvents.get(i);
      if (undoEvent instanceof CMapModifyEntityTextEvt) {
        newText = ((CMapModifyEntityTextEvt) undoEvent)._text;
        break;
      }
    }

    if (event instanceof CMapConceptTextModifiedEvt) {
      view.modifyConceptText(((GraphicalConcept) event._ge).getConceptRef(), newText);
    } else if (event instanceof CMapLinkingPhraseTextModifiedEvt) {
      view.modifyLinkingPhraseText(((GraphicalLinkingPhrase) event._ge).getLinkingPhraseRef(), newText);
    }

  }

  public void handleVectorOfEntitiesDeletedEvt(CMapVectorOfEntitiesDeletedEvt event) {
    // Check wether this Event had to be processed or not.
    if (!this.processEvent(event)) return;
    // A null entity vector is ignored here, whereas handleVectorOfEntitiesAddedEvt enumerates it
    // without this check.
    if (event.getEntities()==null) return;

    CMapWnd ownerWnd = (CMapWnd) event._cmapComp.getContainingCoreWnd();
    if (ownerWnd == null) return;

    ListViewPanel view = (ListViewPanel) _viewPanelsHT.get(ownerWnd);
    Enumeration deletedEntities = event.getEntities().elements();
    GraphicalEntity ge;
    while(deletedEntities.hasMoreElements()) {
      ge = (GraphicalEntity)deletedEntities.nextElement();
      if (ge instanceof GraphicalConcept) {
        view.removeConcept(((GraphicalConcept) ge).getConceptRef());
      } else if (ge instanceof GraphicalLinkingPhrase) {
        view.removeLinkingPhrase(((GraphicalLinkingPhrase) ge).getLinkingPhraseRef());
      }
    }
  }

  public void handleVectorOfEntitiesAddedEvt(CMapVectorOfEntitiesAddedEvt event) {
    // Check wether this Event had to be processed or not.
    if (!this.processEvent(event)) return;

    CMapWnd ownerWnd = (CMapWnd) event._cmapComp.getContainingCoreWnd();
    if (ownerWnd == null) return;

    ListViewPanel view = (ListViewPanel) _viewPanelsHT.get(ownerWnd);
    Enumeration addedEntities = event.getEntities().elements();
    GraphicalEntity ge;
    while(addedEntities.hasMoreElements()) {
      ge = (GraphicalEntity)addedEntities.nextElement();
      if (ge instanceof GraphicalConcept) {
        view.addConcept(((GraphicalConcept) ge).getConceptRef());
      } else if (ge instanceof GraphicalLinkingPhrase) {
        view.addLinkingPhrase(((GraphicalLinkingPhrase) ge).getLinkingPhraseRef());
      }
    }
  }
  /**
   * This method processes the proposition added, deleted and text modified CMapPropositionEvt events, and sends a message to
   * the corresponding ListViewPanel object.
   */
  public void handleCMapPropositionEvt(CMapPropositionEvt pEvt) {
    // Check wether this Event had to be processed or not.
    if (!this.processEvent(pEvt)) return;

    CMapWnd ownerWnd = (CMapWnd) pEvt._cmapComp.getContainingCoreWnd();
    if (ownerWnd == null) return;

    ListViewPanel view = (ListViewPanel) _viewPanelsHT.get(ownerWnd);
    Proposition prop = pEvt._prop;
    // Proposition events for a window without a registered panel are dropped silently.
    if (view != null) {
      if (pEvt instanceof CMapPropositionAddedEvt) {
        // Logs each proposition event by ID to standard output; getId() must be non-null here.
        System.out.println("ListViewMod :: CMapPropositionAddedEvt received. ID = [" + prop.getId().toString() + "]");
        view.addProposition(prop);
      } else if (pEvt instanceof CMapPropositionDeletedEvt) {
        System.out.println("ListViewMod :: CMapPropositionDeletedEvt received. ID = [" + prop.getId().toString() + "]");
        view.removeProposition(prop);
      } else if (pEvt instanceof CMapPropositionTextModifiedEvt) {
        System.out.println("ListViewMod :: CMapPropositionTextModifiedEvt received.");
        view.updateProposition(prop);
      }
    }
  }

  /**
   * This method catches user requests events and executes them to the corresponding CMapWnd objects.
   */
  public void eventDispatched(ListViewPanelEvt event) {
    ListViewPanel view = (ListViewPanel) event.getSource();
    CMapComponent cmap = this.lookupContainingWindow(view).getCMapComponentInFocus();

    if (event instanceof NodeListSelectionChangedEvt) {
      // Forward the selected vector of nodes objects.
      Vector selectedNodes = ((NodeListSelectionChangedEvt)event).getList(); // This is a vector of Node objects.

      // Unselect all CMap entities.
      deselectAllNodes(cmap);

      // Select all nodes
      selectVectorOfEntities(selectedNodes, cmap);

      // Center on the selected object (in case only one Node is selected).
      if (selectedNodes.size() == 1) {
        // Centers on the first graphical representation of the single selected node, and only when
        // that point lies outside the visible area, so the viewport does not jump needlessly.
        GraphicalNode gn = (GraphicalNode) ((Node)selectedNodes.get(0)).getGraphicalRepRefs().nextElement();
        if (!cmap.getViewableArea().contains(gn.getX(), gn.getY())) {
          centerOnPosition(cmap, gn.getX(), gn.getY());
        }
      }

    } else if (event instanceof PropositionListSelectionChangedEvt) {
      // Forward the selected vector of proposition objects.
      Vector selectedProps = ( (PropositionListSelectionChangedEvt)event).getList(); // This is a vector of Proposition objects.

      // Unselect all CMap entities.
      deselectAllNodes(cmap);

      // Select all propositions.
      selectVectorOfPropositions(selectedProps, cmap);

      // Center on the first node of the first selected proposition.
      if (!selectedProps.isEmpty()) {
        Proposition prop = (Proposition) selectedProps.get(0);
        // The reference point is the first node of the first selected proposition; getNodes() is
        // assumed to be non-empty.
        GraphicalNode gn = (GraphicalNode) prop.getNodes()[0].getGraphicalRepRefs().nextElement();
        if (!cmap.getViewableArea().contains(gn.getX(), gn.getY())) {
          centerOnPosition(cmap, gn.getX(), gn.getY());
        }
      }

    } else if (event instanceof OutlineSelectionChangedEvt) {
      // Forward the selected vector of nodes objects.
      Vector selectedNodes = ( (OutlineSelectionChangedEvt)event).getList(); // This is a vector of Node objects.

      // Unselect all CMap entities.
      deselectAllNodes(cmap);

      // Select all nodes and connections between nodes.
      Node origin;
      Vector selection = new Vector();
      for (int i = 0; i < selectedNodes.size(); i++) {
        origin = (Node) selectedNodes.get(i);
        Enumeration connRefs = origin.getOutgoingConnectionRefs();
        while (connRefs.hasMoreElements()) {
          Connection conn = (Connection) connRefs.nextElement();
          // Only connections whose both ends are among the selected nodes are added, and each
          // connection only once, even when several origins share it.
          if (selectedNodes.contains(conn.getSecondNodeRef())) {
            if (!selection.contains(conn)) {
              selection.add(conn);
            }
          }
        }
      }

      // Nodes are selected before the connections between them, as two separate selection events.
      selectVectorOfEntities(selectedNodes, cmap);
      selectVectorOfEntities(selection, cmap);

      // Center on the selected object (take the first one as a reference).
      if (!selectedNodes.isEmpty()) {
        Node n = (Node) selectedNodes.get(0);
        GraphicalNode gn = (GraphicalNode) n.getGraphicalRepRefs().nextElement();
        if (!cmap.getViewableArea().contains(gn.getX(), gn.getY())) {
          centerOnPosition(cmap, gn.getX(), gn.getY());
        }
      }

    } else if (event instanceof TextPropositionCreatedEvt) {
      // Create a Proposition in the CmapComponent object.
      TextPropositionCreatedEvt tpcEvt = (TextPropositionCreatedEvt) event;
      // Writes the three texts of the new proposition to standard output before inserting it.
      System.out.println("ListViewMod :: new Prop ["
                         + tpcEvt._originConceptText + " -> "
                         + tpcEvt._linkingPhraseText + " -> "
                         + tpcEvt._targetConceptText + "]");
      // A new helper is created for each request and tied to the component in focus at that
      // moment.
      InsertPropositionHelper helper = new InsertPropositionHelper(cmap, _core);
      helper.insertProposition(tpcEvt._originConceptText,
                               tpcEvt._linkingPhraseText,
                               tpcEvt._targetConceptText);

    } else if (event instanceof ConceptCreatedEvt) {
      // Add a new Concept in the ConceptMap.
      ConceptCreatedEvt ccEvt = (ConceptCreatedEvt) event;
      InsertPropositionHelper helper = new InsertPropositionHelper(cmap, _core);
      Concept newC = new Concept(ccEvt._conceptText);
      // The concept map is taken from the component currently in focus and must already be
      // attached to a concept map.
      newC.setConceptMapRef(cmap.getGraphicalConceptMapRef().getConceptMapRef()); // !!! TODO Do not assume that all cmaps are already in conceptmap.
      helper.addConceptVert(new GraphicalConcept(newC));
    }
  }

  /**
   * Selects the graphical representations of the entities contained in the selected vector.
   * @param selected Vector<Entity>
   * @param cmap CMapComponent
   */
  public void selectVectorOfEntities(Vector selected, CMapComponent cmap) {
    // A null or empty vector posts no event, so the map selection is left as deselectAllNodes left
    // it.
    if ( (selected == null) || (selected.isEmpty())) {
      return;
    } else {
      // Capacity matches the input size because exactly one graphical reference is added per
      // entity.
      Vector selection = new Vector(selected.size());
      Enumeration en = selected.elements();
      while (en.hasMoreElements()) {
        Entity e = (Entity)en.nextElement();
        // Only the first graphical representation of each entity is selected; an entity with none
        // would throw here.
        selection.add(e.getGraphicalRepRefs().nextElement());
      }

      CMapSelectVectorOfEntitiesEvt selEvt = new CMapSelectVectorOfEntitiesEvt(this);
      selEvt._cmapComp = cmap;
      selEvt._vEntities = selection;

      try {
        // Event posting failures are only printed, so a failed selection or centering leaves the
        // map unchanged without notifying the caller.
        _core.postModuleEvt(selEvt);
      } catch (Exception je) {
        je.printStackTrace();
      }
    }
  }

  /**
   * Deselects all Nodes within the concept map.
   * @param cmap CMapComponent
   */
  public void deselectAllNodes(CMapComponent cmap) {
    CMapDeselectAllEntitiesEvt deselectAll = new CMapDeselectAllEntitiesEvt(this);
    deselectAll._cmapComp = cmap;
    try {
      _core.postModuleEvt(deselectAll);
    } catch (Exception je) {
      je.printStackTrace();
    }
  }

  /**
   * Selects the connections, linking phrases and concepts corresponding to the selected propositions in the vector.
   * @param selected Vector
   * @param cmap CMapComponent
   */
  public void selectVectorOfPropositions(Vector selected, CMapComponent cmap) {
    // Capacity is a sizing guess of five entities per proposition, e.g. three propositions reserve
    // 15 slots; the Vector grows beyond it if needed.
    Vector entities = new Vector(selected.size() * 5);
    for (int i = 0; i < selected.size(); i++) {
      Proposition prop = (Proposition) selected.elementAt(i);
      // Add all entities involved in those propositions.
      Enumeration enCon = prop.getConnectionRefs();
      while (enCon.hasMoreElements()) {
        entities.add(enCon.nextElement());
      }
      Node[] nodes = prop.getNodes();
      // Nodes shared by several propositions are added once per proposition, so the vector may
      // contain duplicates.
      for (int j = 0; j < nodes.length; j++) {
        entities.add(nodes[j]);
      }
    }
    this.selectVectorOfEntities(entities, cmap);
  }

  /**
   * Centers the viewport on the given position.
   * @param cmap CMapComponent
   * @param x int
   * @param y int
   */
  public void centerOnPosition(CMapComponent cmap, int x, int y) {
    CMapCenterViewPortEvt cEvt = new CMapCenterViewPortEvt(this, cmap, x, y);
    try {
      _core.postModuleEvt(cEvt);
    } catch (Exception je) {
      je.printStackTrace();
    }
  }

  /**
   * Lookup for the CMapWnd containing the ListViewPanel passed as parameter.
   * @param panel Lookup key.
   * @return Corresponding CMapWnd window (null if it does not exist).
   */
  public CMapWnd lookupContainingWindow(ListViewPanel panel) {
    CMapWnd res = null;
    Enumeration windows = _viewPanelsHT.keys();
    while ( (res == null) && (windows.hasMoreElements())) {
      Object next = windows.nextElement();
      // Compares by equals against each stored value; the first matching key ends the loop, so a
      // panel registered under two windows resolves to whichever key the enumeration yields first.
      // Returns null when the panel is not registered, and eventDispatched dereferences that
      // result directly.
      if (_viewPanelsHT.get(next).equals(panel)) {
        res = (CMapWnd) next;
      }
    }
    return res;
  }

  /**
   * Initializes the ListViewPanel corresponding to the CMapWnd specified in parameter.
   */
  protected void initializeListView(CMapWnd wnd) {
    ListViewPanel view = (ListViewPanel) _viewPanelsHT.get(wnd);
    // Activation for a window without a stored panel is ignored.
    if (view == null) return;
    // Filled from the concept map of the component in focus when the button is activated, not when
    // the panel is created.
    view.initialize(wnd.getCMapComponentInFocus().getGraphicalConceptMapRef().getConceptMapRef());
  }

  /**
   * Remove corresponding ListViewPanel.
   */
  protected void remove(CMapWnd wnd) {
    // Removing an absent key is harmless, so the containsKey test only avoids a redundant call.
    if (_viewPanelsHT.containsKey(wnd)) _viewPanelsHT.remove(wnd);
  }

  /**
   * Tries to guess wether the Event should be processed or not. If the event comes from the MapHistoryMod, because of a
   * MustRedo or MustUndo call, we discard it. All other cases are processed.
   */
  protected boolean processEvent(CMapEvt evt) {
    // Test the name of the origin Module.
    Module origin = evt.getOriginatingModule();

    // With no originating module, or when MapHistoryMod could not be loaded at construction, every
    // event is processed.
    if ( (origin == null) || (_recorderModClassName == null)) {
      return true;
    } else {
      // Events are skipped only when the originating module's class name matches exactly, so a
      // subclass of MapHistoryMod would not be filtered out. This keeps undo and redo replays from
      // being applied to the list view a second time.
      return !_recorderModClassName.equals(origin.getClass().getName());
    }
  }

  protected static synchronized void initI18N() {
    // Synchronized and null-checked so the shared static I18N is created once even if several
    // instances initialize.
    if (_i18n == null) {
      _i18n = new I18N("nlk.listView.encodings.ListViewMod");
    }
  }

}
