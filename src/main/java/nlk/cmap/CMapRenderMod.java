/*
 * Carries out the concept map commands posted through the core: adding, deleting, moving, control
 * points, direction, styles, layout, selection, area selection, copy and paste, merging, nesting
 * in big nodes, replacing and repainting. addEvtHandlers binds each command type to a handler
 * method by name. Each handler changes the model entities (concepts, linking phrases, connections,
 * resource groups and links) and their graphical representations in the map of the command's
 * canvas. It then builds a notification holding the commands that reverse the change and passes it
 * to finish, which gives those commands the action id, posts the reply, reports the propositions
 * that appeared or vanished, and repaints. Exceptions are caught and sent in the notification's
 * _xcp rather than thrown, and the clipboard and any unfinished drag or lasso areas are kept
 * between commands.
 */
package nlk.cmap;

import core.base.Core;
import core.base.Module;
import core.event.ModuleEvt;

import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.Shape;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import nlk.autolayout.RestoreInfoCMapLayout;
import nlk.autolayout.RestoreInfoEdge;
import nlk.autolayout.RestoreInfoNode;
import nlk.base.Concept;
import nlk.base.ConceptMap;
import nlk.base.Connection;
import nlk.base.DrawingContext;
import nlk.base.Entity;
import nlk.base.ExtPoint;
import nlk.base.GraphicalConcept;
import nlk.base.GraphicalConceptMap;
import nlk.base.GraphicalConnection;
import nlk.base.GraphicalEntity;
import nlk.base.GraphicalLinkingPhrase;
import nlk.base.GraphicalNode;
import nlk.base.GraphicalResourceGroup;
import nlk.base.GraphicalResourceLink;
import nlk.base.LinkingPhrase;
import nlk.base.Node;
import nlk.base.ObjectId;
import nlk.base.Proposition;
import nlk.base.ResourceGroup;
import nlk.base.ResourceLink;
import nlk.base.StyleSheet;
import nlk.event.cmap.*;
import nlk.importResource.ImportResourceMod;
import nlk.util.CMapComponent;

/**
 * The module that applies the posted map commands (add, delete, modify, select, copy and paste,
 * merge, nested nodes, replace, repaint) to the model and the canvas, and answers each with the
 * matching notification. Every change notification carries the commands that undo it and the
 * action id of the command, so that the editor's undo and redo can replay them.
 */
public class CMapRenderMod implements Module {
	protected Core _core;
	protected Module _thisMod = this;

	/** Copies of the entities last copied, nodes before connections. */
	protected Vector _clipboard = new Vector();
	/** The map the clipboard was filled from and how often it was pasted there. */
	protected ObjectId _clipboardGcmId;
	protected int _pasteCount;

	/** Drag and lasso selections in progress, by component: a Rectangle or a Polygon. */
	protected Hashtable _areaSelections = new Hashtable();

	public CMapRenderMod() {
	}

	public void initialize(Core core) throws Exception {
		_core = core;
	}

	public String getName() {
		return "CMap Render Module";
	}

	public String getVersion() {
		return "1.0";
	}

	public String getDescription() {
		return "Applies the concept map commands to the model and posts what changed.";
	}

	public String getAuthorAddress() {
		return "";
	}

	public void registerDSTypes() throws Exception {
	}

	public void registerPopupTypes() throws Exception {
	}

	public void addMenus() throws Exception {
	}

	public void addEvtHandlers() throws Exception {
		int priority = 10;
		Object[][] handlers = {
			{ new CMapAddConceptEvt(), "hndlAddEntityEvt" },
			{ new CMapAddLinkingPhraseEvt(), "hndlAddEntityEvt" },
			{ new CMapAddConnectionEvt(), "hndlAddEntityEvt" },
			{ new CMapAddResourceGroupEvt(), "hndlAddEntityEvt" },
			{ new CMapAddResourceLinkEvt(), "hndlAddResourceLinkEvt" },
			{ new CMapAddVectorOfEntitiesEvt(), "hndlAddVectorOfEntitiesEvt" },
			{ new CMapDeleteEntityEvt(), "hndlDeleteEntityEvt" },
			{ new CMapDeleteResourceGroupEvt(), "hndlDeleteEntityEvt" },
			{ new CMapDeleteResourceLinkEvt(), "hndlDeleteEntityEvt" },
			{ new CMapDeleteSelectedEntitiesEvt(), "hndlDeleteSelectedEntitiesEvt" },
			{ new CMapDeleteVectorOfEntitiesEvt(), "hndlDeleteVectorOfEntitiesEvt" },
			{ new CMapModifyEntityTextEvt(), "hndlModifyEntityTextEvt" },
			{ new CMapModifyEntityLocationEvt(), "hndlModifyEntityLocationEvt" },
			{ new CMapModifySelectedRelativeLocationEvt(), "hndlModifySelectedRelativeLocationEvt" },
			{ new CMapModifyEntityRelativeLocationEvt(), "hndlModifySelectedRelativeLocationEvt" },
			{ new CMapModifyVectorOfEntitiesLocationEvt(), "hndlModifyVectorOfEntitiesLocationEvt" },
			{ new CMapAddConnectionCtrlPtEvt(), "hndlCtrlPtEvt" },
			{ new CMapRemoveConnectionCtrlPtEvt(), "hndlCtrlPtEvt" },
			{ new CMapModifyEntityCtrlPtEvt(), "hndlCtrlPtEvt" },
			{ new CMapModifyConnectionDirectionEvt(), "hndlModifyConnectionDirectionEvt" },
			{ new CMapAddStylesEvt(), "hndlStylesEvt" },
			{ new CMapRemoveStylesEvt(), "hndlStylesEvt" },
			{ new CMapModifyEntityStylesEvt(), "hndlStylesEvt" },
			{ new CMapModifyLayoutEvt(), "hndlModifyLayoutEvt" },
			{ new CMapSelectEntityEvt(), "hndlSelectEvt" },
			{ new CMapSelectConceptEvt(), "hndlSelectEvt" },
			{ new CMapSelectLinkingPhraseEvt(), "hndlSelectEvt" },
			{ new CMapSelectConnectionEvt(), "hndlSelectEvt" },
			{ new CMapSelectVectorOfEntitiesEvt(), "hndlSelectEvt" },
			{ new CMapDeselectEntityEvt(), "hndlDeselectEvt" },
			{ new CMapDeselectConceptEvt(), "hndlDeselectEvt" },
			{ new CMapDeselectLinkingPhraseEvt(), "hndlDeselectEvt" },
			{ new CMapDeselectConnectionEvt(), "hndlDeselectEvt" },
			{ new CMapDeselectAllEntitiesEvt(), "hndlDeselectAllEvt" },
			{ new CMapSelectAllEntitiesEvt(), "hndlSelectAllEvt" },
			{ new CMapSelectAllConceptsEvt(), "hndlSelectAllEvt" },
			{ new CMapSelectAllLinkingPhrasesEvt(), "hndlSelectAllEvt" },
			{ new CMapSelectAllConnectionsEvt(), "hndlSelectAllEvt" },
			{ new CMapStartDragSelectEvt(), "hndlAreaSelectEvt" },
			{ new CMapUpdateDragSelectEvt(), "hndlAreaSelectEvt" },
			{ new CMapStopDragSelectEvt(), "hndlAreaSelectEvt" },
			{ new CMapStartLassoSelectEvt(), "hndlAreaSelectEvt" },
			{ new CMapUpdateLassoSelectEvt(), "hndlAreaSelectEvt" },
			{ new CMapStopLassoSelectEvt(), "hndlAreaSelectEvt" },
			{ new CMapCopySelectedEvt(), "hndlCopyEvt" },
			{ new CMapCopyEntityEvt(), "hndlCopyEvt" },
			{ new CMapPasteFromClipboardEvt(), "hndlPasteFromClipboardEvt" },
			{ new CMapMergeNodesEvt(), "hndlMergeNodesEvt" },
			{ new CMapAddNodeToBigNodeEvt(), "hndlBigNodeEvt" },
			{ new CMapAddVectorOfNodesToBigNodeEvt(), "hndlBigNodeEvt" },
			{ new CMapRemoveVectorOfNodesFromBigNodeEvt(), "hndlBigNodeEvt" },
			{ new CMapExpandShrinkBigNode(), "hndlExpandShrinkBigNodeEvt" },
			{ new CMapReplaceEntityEvt(), "hndlReplaceEntityEvt" },
			{ new CMapRepaintEntityEvt(), "hndlRepaintEvt" },
			{ new CMapRepaintAllEntitiesEvt(), "hndlRepaintEvt" },
		};
		// Handlers are given as method names in strings, so renaming one of the public methods
		// below means changing its string here too; every handler is registered with the same
		// priority.
		for (int i = 0; i < handlers.length; i++)
			_core.registerForModuleEvt(this, (ModuleEvt) handlers[i][0], this, (String) handlers[i][1], priority);
	}

	public void addDSInstances() throws Exception {
	}

	public void getFromCore() throws Exception {
	}

	public void initCompleted() {
	}

	public boolean okToTerminate() {
		return true;
	}

	public void preliminaryCleanup() throws Exception {
	}

	public void finalCleanup() {
	}

	// ------------------------------------------------------------------ adding

	/** Adds the concept, linking phrase, connection or resource group _ge. */
	public void hndlAddEntityEvt(CMapEntityEvt evt) {
		CMapEntityAddedEvt rep;
		if (evt instanceof CMapAddConceptEvt)
			rep = new CMapConceptAddedEvt(this);
		else if (evt instanceof CMapAddLinkingPhraseEvt)
			rep = new CMapLinkingPhraseAddedEvt(this);
		else if (evt instanceof CMapAddConnectionEvt)
			rep = new CMapConnectionAddedEvt(this);
		else
			rep = new CMapEntityAddedEvt(this);
		// Only the resource group command carries a transient flag; concepts, linking phrases and
		// connections added here are always saved entities.
		boolean bTransient = (evt instanceof CMapAddResourceGroupEvt) && ((CMapAddResourceGroupEvt) evt)._bTransient;
		rep._ge = evt._ge;
		rep._bTransient = bTransient;
		GraphicalConceptMap gcm = getGCM(evt, evt._ge);
		// Propositions are taken before the change so that finish can report the ones a new
		// connection creates.
		Hashtable before = propositions(gcm);
		try {
			addEntity(evt._ge, gcm, bTransient);
			// The undo delete is recorded only once addEntity has succeeded; on failure the
			// notification carries _xcp and no undo.
			rep._undoEvents.add(deleteEvt(evt, evt._ge));
		} catch (Exception xcp) {
			rep._xcp = xcp;
		}
		finish(evt, rep, gcm, before);
	}

	/**
	 * Adds the resource link _ge to the group _geAddTo (or its own group); when _geAddTo is a node
	 * (a web address added to a concept), to the node's group of the link's kind, added first
	 * when the node has none. Replies CMapResourceLinkAddedEvt.
	 */
	public void hndlAddResourceLinkEvt(CMapAddResourceLinkEvt evt) {
		CMapResourceLinkAddedEvt rep = new CMapResourceLinkAddedEvt(this);
		rep._ge = evt._ge;
		rep._bTransient = evt._bTransient;
		GraphicalConceptMap gcm = getGCM(evt, evt._ge);
		try {
			// Thrown inside the try, so a wrong entity type is reported through rep._xcp like any
			// other failure.
			if (!(evt._ge instanceof GraphicalResourceLink))
				throw new IllegalArgumentException("Not a resource link: " + evt._ge);
			GraphicalResourceLink grl = (GraphicalResourceLink) evt._ge;
			GraphicalResourceGroup newGroup = null;
			if (evt._geAddTo instanceof GraphicalResourceGroup)
				grl.setGraphicalResourceGroupRef((GraphicalResourceGroup) evt._geAddTo);
			else if (evt._geAddTo instanceof GraphicalNode) {
				GraphicalNode gn = (GraphicalNode) evt._geAddTo;
				// The group kind is an icon name worked out from the link's cached MIME type, so
				// links of one kind share one group per node.
				String icon = ImportResourceMod.getResourceGroupType(grl.getResourceLinkRef().getCachedResourceMIMEType());
				GraphicalResourceGroup grg = nodeGroup(gn, icon, gcm);
				// With no group of that kind on the node, a new one is created, registered under
				// this map and added with the same transient flag as the link.
				if (grg == null) {
					ResourceGroup rg = new ResourceGroup();
					rg.setNodeRef(gn.getNodeRef());
					grg = newGroup = new GraphicalResourceGroup(rg, gn);
					grg.setIconName(icon);
					rg.addGraphicalRepRef(gcm, grg);
					addEntity(grg, gcm, evt._bTransient);
				}
				grl.setGraphicalResourceGroupRef(grg);
			}
			addEntity(grl, gcm, evt._bTransient);
			// The link's delete comes before the delete of the group created for it, so undo
			// removes the link from the group first.
			rep._undoEvents.add(deleteEvt(evt, grl));
			if (newGroup != null)
				rep._undoEvents.add(deleteEvt(evt, newGroup));
		} catch (Exception xcp) {
			rep._xcp = xcp;
		}
		finish(evt, rep, gcm, null);
	}

	/** The node's resource group shown with the icon name, or null. */
	protected static GraphicalResourceGroup nodeGroup(GraphicalNode gn, String icon, GraphicalConceptMap gcm) {
		// Only groups that have a representation in this map are compared, so a group shown only
		// in another map is not reused.
		for (Enumeration e = gn.getNodeRef().getAllResourceGroupRefs(); e.hasMoreElements();) {
			GraphicalResourceGroup grg = (GraphicalResourceGroup) ((ResourceGroup) e.nextElement()).getGraphicalRepRef(gcm.getId());
			if (grg != null && icon.equals(grg.getIconName()))
				return grg;
		}
		return null;
	}

	/** Adds the entities of _vEntities (used by paste, undo of deletions and the map history). */
	public void hndlAddVectorOfEntitiesEvt(CMapAddVectorOfEntitiesEvt evt) {
		addVector(evt, evt._vEntities, evt._bTransient);
	}

	/** Adds the entities and answers request with a CMapVectorOfEntitiesAddedEvt. */
	protected void addVector(CMapEvt request, Vector v, boolean bTransient) {
		CMapVectorOfEntitiesAddedEvt rep = new CMapVectorOfEntitiesAddedEvt(this);
		// The map is the canvas's, or else that of the first entity in the vector.
		GraphicalConceptMap gcm = getGCM(request, first(v));
		Hashtable before = propositions(gcm);
		rep._vEntities = new Vector();
		rep._bTransient = bTransient;
		try {
			addEntities(v, gcm, bTransient, rep._vEntities);
		} catch (Exception xcp) {
			rep._xcp = xcp;
		}
		rep._ge = first(rep._vEntities);
		// The undo deletes exactly what was added: if addEntities failed partway, rep._vEntities
		// holds only the entities added before the failure, so the undo reverses that partial add.
		CMapDeleteVectorOfEntitiesEvt undo = new CMapDeleteVectorOfEntitiesEvt(this);
		undo._cmapComp = request._cmapComp;
		undo._vEntities = (Vector) rep._vEntities.clone();
		if (!rep._vEntities.isEmpty())
			rep._undoEvents.add(undo);
		finish(request, rep, gcm, before);
	}

	/** Adds the entities, nodes first, so that the connections find their nodes. */
	protected void addEntities(Vector v, GraphicalConceptMap gcm, boolean bTransient, Vector added) throws Exception {
		Vector ordered = new Vector();
		// Four passes put nodes first (kind 0), then connections (1), resource groups (2) and
		// everything else (3). For example [link, connection, concept, group] is added as concept,
		// connection, group, link, so each entity finds the ones it hangs on.
		for (int pass = 0; pass < 4 && v != null; pass++)
			for (Enumeration e = v.elements(); e.hasMoreElements();) {
				GraphicalEntity ge = (GraphicalEntity) e.nextElement();
				int kind = ge instanceof GraphicalNode ? 0 : ge instanceof GraphicalConnection ? 1 : ge instanceof GraphicalResourceGroup ? 2 : 3;
				if (kind == pass)
					ordered.add(ge);
			}
		// The first failure stops the loop; entities after it are neither added nor listed in
		// added.
		for (Enumeration e = ordered.elements(); e.hasMoreElements();) {
			GraphicalEntity ge = (GraphicalEntity) e.nextElement();
			addEntity(ge, gcm, bTransient);
			added.add(ge);
		}
	}

	/**
	 * Puts ge and its entity into gcm and its concept map: a node into the map, a connection
	 * between its two nodes (both must be in the map), a resource group on its node, a link in
	 * its group.
	 */
	protected void addEntity(GraphicalEntity ge, GraphicalConceptMap gcm, boolean bTransient) throws Exception {
		if (ge == null || gcm == null)
			throw new IllegalArgumentException("No entity or no map to add it to");
		ConceptMap cm = gcm.getConceptMapRef();
		Entity e = ge.getEntityRef();
		if (ge instanceof GraphicalConnection) {
			GraphicalConnection gc = (GraphicalConnection) ge;
			Connection c = gc.getConnectionRef();
			Node n1 = c.getFirstNodeRef(), n2 = c.getSecondNodeRef();
			// Both ends must already be in the map as saved or transient nodes, which is why
			// addEntities adds nodes before connections.
			if (!inMap(cm, n1) || !inMap(cm, n2))
				throw new IllegalArgumentException("A connection end is not in the map");
			n1.addOutgoingConnectionRef(c);
			n2.addIncomingConnectionRef(c);
			if (bTransient)
				cm.addTransientEntityRef(c);
			else
				cm.addConnectionRef(c);
			// The graphical ends are filled only when unset, so a connection that already names
			// its graphical nodes keeps them.
			if (gc.getFirstGraphicalNodeRef() == null)
				gc.setFirstGraphicalNodeRef((GraphicalNode) n1.getGraphicalRepRef(gcm.getId()));
			if (gc.getSecondGraphicalNodeRef() == null)
				gc.setSecondGraphicalNodeRef((GraphicalNode) n2.getGraphicalRepRef(gcm.getId()));
		} else if (ge instanceof GraphicalNode) {
			Node n = (Node) e;
			// A transient node is given the map reference here and goes into the map's transient
			// list instead of the concept or linking phrase lists.
			if (bTransient) {
				n.setConceptMapRef(cm);
				cm.addTransientEntityRef(n);
			} else if (n instanceof Concept)
				cm.addConceptRef((Concept) n);
			else
				cm.addLinkingPhraseRef((LinkingPhrase) n);
		} else if (ge instanceof GraphicalResourceGroup) {
			ResourceGroup rg = (ResourceGroup) e;
			Node n = rg.getNodeRef();
			// A group built without a node reference falls back to the node of its graphical node.
			if (n == null && ((GraphicalResourceGroup) ge).getGraphicalNodeRef() != null)
				n = ((GraphicalResourceGroup) ge).getGraphicalNodeRef().getNodeRef();
			if (n == null)
				throw new IllegalArgumentException("The resource group has no node");
			if (bTransient)
				n.addTransientResourceGroupRef(rg);
			else
				n.addResourceGroupRef(rg);
		} else if (ge instanceof GraphicalResourceLink) {
			ResourceLink rl = (ResourceLink) e;
			GraphicalResourceGroup grg = ((GraphicalResourceLink) ge).getGraphicalResourceGroupRef();
			// The group of the graphical link takes precedence over the group the link entity
			// already names.
			ResourceGroup rg = grg != null ? grg.getResourceGroupRef() : rl.getResourceGroupRef();
			if (rg == null)
				throw new IllegalArgumentException("The resource link has no group");
			if (bTransient)
				rg.addTransientResourceLinkRef(rl);
			else {
				rg.addResourceLinkRef(rl);
				// a group that holds a saved link is saved with its node (the editor adds new groups transient)
				Node n = rg.getNodeRef();
				if (n != null && n.containsTransientResourceGroup(rg.getId())) {
					n.removeResourceGroup(rg.getId());
					n.addResourceGroupRef(rg);
				}
			}
			// The back reference is set for saved and transient links alike, so that removeEntity
			// can later find the group to take the link out of.
			rl.setResourceGroupRef(rg);
		} else
			throw new IllegalArgumentException("Cannot add " + ge);
		// When ge was the representation in another map, the entity's representation under that
		// map's id is dropped, so the entity moves into gcm instead of being shown in both.
		if (ge.getGraphicalContainerId() != null && !ge.getGraphicalContainerId().equals(gcm.getId()))
			e.removeGraphicalRepRef(ge.getGraphicalContainerId());
		// Re-registering only when ge is not already the representation makes re-adding the same
		// representation, as a redo does, leave the entity unchanged.
		if (e.getGraphicalRepRef(gcm.getId()) != ge) {
			e.removeGraphicalRepRef(gcm.getId());
			e.addGraphicalRepRef(gcm, ge);
		}
		ge.setGraphicalConceptMapRef(gcm);
	}

	protected static boolean inMap(ConceptMap cm, Node n) {
		if (n == null)
			return false;
		// Node lookups compare identity, so a different node object with the same id does not
		// count as being in the map.
		if (cm.getConceptRef(n.getId()) == n || cm.getLinkingPhraseRef(n.getId()) == n)
			return true;
		for (Enumeration e = cm.getTransientEntityRefs(); e.hasMoreElements();)
			if (e.nextElement() == n)
				return true;
		return false;
	}

	// ------------------------------------------------------------------ deleting

	/** Deletes _ge; a node goes with its connections. */
	public void hndlDeleteEntityEvt(CMapEntityEvt evt) {
		Vector v = new Vector();
		// A single entity is wrapped in a vector so that it goes through the same deleteEntities
		// path as a multiple delete.
		v.add(evt._ge);
		CMapEntityDeletedEvt rep;
		if (evt._ge instanceof GraphicalConcept)
			rep = new CMapConceptDeletedEvt(this);
		else if (evt._ge instanceof GraphicalConnection)
			rep = new CMapConnectionDeletedEvt(this);
		else
			rep = new CMapEntityDeletedEvt(this);
		deleteEntities(evt, v, rep);
	}

	/** Deletes the selected entities. */
	public void hndlDeleteSelectedEntitiesEvt(CMapDeleteSelectedEntitiesEvt evt) {
		Vector v = new Vector();
		if (evt._cmapComp != null)
			for (Enumeration e = evt._cmapComp.getSelectedGraphicalEntitys(); e.hasMoreElements();) {
				Object o = e.nextElement();
				// The map itself can be in the selection; it is never deleted.
				if (!(o instanceof GraphicalConceptMap))
					v.add(o);
			}
		else if (evt._ge != null)
			v.add(evt._ge);
		deleteEntities(evt, v, new CMapVectorOfEntitiesDeletedEvt(this));
	}

	public void hndlDeleteVectorOfEntitiesEvt(CMapDeleteVectorOfEntitiesEvt evt) {
		deleteEntities(evt, evt._vEntities == null ? new Vector() : evt._vEntities, new CMapVectorOfEntitiesDeletedEvt(this));
	}

	/** Removes the entities and answers rep; its undo re-adds everything removed. */
	protected void deleteEntities(CMapEvt evt, Vector v, CMapEntityDeletedEvt rep) {
		GraphicalConceptMap gcm = getGCM(evt, first(v));
		// Taken before removal so that finish reports the propositions lost with deleted
		// connections.
		Hashtable before = propositions(gcm);
		Vector removed = new Vector();
		rep._ge = first(v);
		try {
			for (Enumeration e = v.elements(); e.hasMoreElements();)
				removeEntity((GraphicalEntity) e.nextElement(), gcm, removed);
			// An empty request is not an error and yields no undo; a non-empty request that
			// removed nothing is reported as a failure.
			if (removed.isEmpty() && !v.isEmpty())
				throw new IllegalArgumentException("Nothing of " + v + " is in the map");
			CMapAddVectorOfEntitiesEvt undo = new CMapAddVectorOfEntitiesEvt(this);
			undo._cmapComp = evt._cmapComp;
			// removed lists a node's connections before the node, but the undo add goes through
			// addEntities, which puts nodes first again.
			undo._vEntities = removed;
			if (!removed.isEmpty())
				rep._undoEvents.add(undo);
		} catch (Exception xcp) {
			rep._xcp = xcp;
		}
		if (rep instanceof CMapVectorOfEntitiesDeletedEvt)
			((CMapVectorOfEntitiesDeletedEvt) rep)._vEntities = removed;
		// Removed entities are deselected even after a failure, for those removed before it, so
		// the selection does not keep entities that are out of the map.
		if (evt._cmapComp != null)
			for (Enumeration e = removed.elements(); e.hasMoreElements();)
				evt._cmapComp.unSelectGraphicalEntity((GraphicalEntity) e.nextElement());
		finish(evt, rep, gcm, before);
	}

	/** Takes ge out of the map; adds what was removed (the connections of a node first) to removed. */
	protected void removeEntity(GraphicalEntity ge, GraphicalConceptMap gcm, Vector removed) {
		// The contains check removes an entity once, for example a connection selected together
		// with one of its nodes.
		if (ge == null || removed.contains(ge))
			return;
		ConceptMap cm = gcm.getConceptMapRef();
		Entity e = ge.getEntityRef();
		if (ge instanceof GraphicalNode) {
			Node n = (Node) e;
			if (!inMap(cm, n))
				return;
			// The connections are copied first because removing them changes the node's connection
			// lists during the loop.
			Vector conns = new Vector();
			for (Enumeration en = n.getIncomingConnectionRefs(); en.hasMoreElements();)
				conns.add(en.nextElement());
			for (Enumeration en = n.getOutgoingConnectionRefs(); en.hasMoreElements();)
				conns.add(en.nextElement());
			for (Enumeration en = conns.elements(); en.hasMoreElements();) {
				Connection c = (Connection) en.nextElement();
				GraphicalEntity gc = c.getGraphicalRepRef(gcm.getId());
				// A connection with no representation in this map is only unwired; it is not added
				// to removed, so the undo does not put it back.
				if (gc != null)
					removeEntity(gc, gcm, removed);
				else
					unwire(cm, c);
			}
			// The node leaves its big node before it leaves the map.
			if (n.getParentBigNodeRef() != null)
				n.getParentBigNodeRef().removeNodeFromBigNode(n);
			// Tries the concept list, then the linking phrase list, and falls back to the
			// transient list.
			if (!cm.removeConceptRef(n instanceof Concept ? (Concept) n : null) && !(n instanceof LinkingPhrase && cm.removeLinkingPhraseRef((LinkingPhrase) n)))
				cm.removeTransientEntityRef(n);
		} else if (ge instanceof GraphicalConnection) {
			Connection c = (Connection) e;
			// The transient removal runs inside the test: a connection that is neither in the
			// saved list nor removable from the transient list is not in this map, and nothing is
			// recorded.
			if (cm.getConnectionRef(c.getId()) != c && !cm.removeTransientEntityRef(c))
				return;
			unwire(cm, c);
		} else if (ge instanceof GraphicalResourceGroup) {
			ResourceGroup rg = (ResourceGroup) e;
			// removeResourceGroup returning null means the node did not hold the group, so nothing
			// is recorded.
			if (rg.getNodeRef() == null || rg.getNodeRef().removeResourceGroup(rg.getId()) == null)
				return;
		} else if (ge instanceof GraphicalResourceLink) {
			ResourceLink rl = (ResourceLink) e;
			if (rl.getResourceGroupRef() == null || !rl.getResourceGroupRef().removeResourceLink(rl))
				return;
		} else
			return;
		removed.add(ge);
	}

	/** Takes the connection out of the map and out of its nodes' lists; it keeps its nodes. */
	protected static void unwire(ConceptMap cm, Connection c) {
		// The connection keeps its node references, so that addEntity can wire it in again when a
		// deletion is undone.
		if (c.getFirstNodeRef() != null)
			c.getFirstNodeRef().removeOutgoingConnection(c.getId());
		if (c.getSecondNodeRef() != null)
			c.getSecondNodeRef().removeIncomingConnection(c.getId());
		cm.removeConnectionRef(c);
		cm.removeTransientEntityRef(c);
	}

	// ------------------------------------------------------------------ modifying

	/** Sets the label of the node _ge to _text. */
	public void hndlModifyEntityTextEvt(CMapModifyEntityTextEvt evt) {
		CMapEntityTextModifiedEvt rep;
		if (evt._ge instanceof GraphicalConcept)
			rep = new CMapConceptTextModifiedEvt(this);
		else if (evt._ge instanceof GraphicalLinkingPhrase)
			rep = new CMapLinkingPhraseTextModifiedEvt(this);
		else
			rep = new CMapEntityTextModifiedEvt(this);
		rep._ge = evt._ge;
		rep._text = evt._text;
		rep._localStyles = evt._localStyles;
		GraphicalConceptMap gcm = getGCM(evt, evt._ge);
		try {
			Node n = ((GraphicalNode) evt._ge).getNodeRef();
			CMapModifyEntityTextEvt undo = evt._ge instanceof GraphicalConcept ? new CMapModifyConceptTextEvt(this)
				: evt._ge instanceof GraphicalLinkingPhrase ? (CMapModifyEntityTextEvt) new CMapModifyLinkingPhraseTextEvt(this) : new CMapModifyEntityTextEvt(this);
			undo._cmapComp = evt._cmapComp;
			undo._ge = evt._ge;
			// The undo command holds the label from before the change, so replaying it sets the
			// old text back.
			undo._text = n.getLabel();
			n.setLabel(evt._text);
			rep._undoEvents.add(undo);
		} catch (Exception xcp) {
			rep._xcp = xcp;
		}
		finish(evt, rep, gcm, null);
		// Only after a successful change, each proposition that uses the node in any of its three
		// positions is also reported with a text notification, after the node's own one.
		if (rep._xcp == null && gcm != null)
			for (Enumeration e = gcm.getConceptMapRef().getPropositionRefs(); e.hasMoreElements();) {
				Proposition p = (Proposition) e.nextElement();
				Node[] nodes = p.getNodes();
				if (nodes[0] == ((GraphicalNode) evt._ge).getNodeRef() || nodes[1] == ((GraphicalNode) evt._ge).getNodeRef() || nodes[2] == ((GraphicalNode) evt._ge).getNodeRef())
					replyProposition(evt, new CMapPropositionTextModifiedEvt(this), p);
			}
	}

	/** Moves the node _ge to (_x, _y), its centre. */
	public void hndlModifyEntityLocationEvt(CMapModifyEntityLocationEvt evt) {
		CMapEntityLocationModifiedEvt rep = new CMapEntityLocationModifiedEvt(this);
		rep._ge = evt._ge;
		try {
			GraphicalNode gn = (GraphicalNode) evt._ge;
			CMapModifyEntityLocationEvt undo = new CMapModifyEntityLocationEvt(this);
			undo._cmapComp = evt._cmapComp;
			// The undo is the same command with the old centre, so replaying it moves any nested
			// nodes back by the reverse offset.
			undo._ge = gn;
			undo._x = gn.getX();
			undo._y = gn.getY();
			// The move is passed as an offset so that moveNode shifts nested nodes by the same
			// amount: a node at (100, 50) moved to (130, 40) gives (30, −10) for it and each node
			// nested in it.
			moveNode(gn, evt._x - gn.getX(), evt._y - gn.getY(), new Vector());
			rep._undoEvents.add(undo);
		} catch (Exception xcp) {
			rep._xcp = xcp;
		}
		finish(evt, rep, getGCM(evt, evt._ge), null);
	}

	/**
	 * Moves the selected nodes (or _ge when nothing is selected) by (_x, _y); a big node takes
	 * its nested nodes along. The undo puts every moved node back.
	 */
	public void hndlModifySelectedRelativeLocationEvt(CMapEvt evt) {
		int dx = 0, dy = 0;
		GraphicalEntity ge = null;
		if (evt instanceof CMapModifySelectedRelativeLocationEvt) {
			dx = ((CMapModifySelectedRelativeLocationEvt) evt)._x;
			dy = ((CMapModifySelectedRelativeLocationEvt) evt)._y;
			ge = ((CMapModifySelectedRelativeLocationEvt) evt)._ge;
		} else {
			dx = ((CMapModifyEntityRelativeLocationEvt) evt)._x;
			dy = ((CMapModifyEntityRelativeLocationEvt) evt)._y;
		}
		Vector targets = new Vector();
		if (evt._cmapComp != null)
			for (Enumeration e = evt._cmapComp.getSelectedGraphicalEntitys(); e.hasMoreElements();)
				targets.add(e.nextElement());
		if (targets.isEmpty() && ge != null)
			targets.add(ge);
		CMapVectorOfEntitiesLocationModifiedEvt rep = new CMapVectorOfEntitiesLocationModifiedEvt(this);
		rep._ge = ge;
		rep._vEntities = new Vector();
		rep._vExtPointValues = new Vector();
		Vector oldPts = new Vector();
		// Only nodes in the selection are moved; a shared moved vector keeps a node selected
		// together with its big node from being shifted twice.
		for (Enumeration e = targets.elements(); e.hasMoreElements();) {
			Object o = e.nextElement();
			if (o instanceof GraphicalNode)
				moveNode((GraphicalNode) o, dx, dy, rep._vEntities);
		}
		for (Enumeration e = rep._vEntities.elements(); e.hasMoreElements();) {
			GraphicalNode gn = (GraphicalNode) e.nextElement();
			rep._vExtPointValues.add(new ExtPoint(gn.getX(), gn.getY()));
			// Each moved node was shifted by exactly (dx, dy), so its old centre is the new one
			// minus the offset: (130, 40) with (30, −10) gives back (100, 50).
			oldPts.add(new ExtPoint(gn.getX() - dx, gn.getY() - dy));
		}
		CMapModifyVectorOfEntitiesLocationEvt undo = new CMapModifyVectorOfEntitiesLocationEvt(this);
		undo._cmapComp = evt._cmapComp;
		undo._ge = ge;
		undo._vEntities = (Vector) rep._vEntities.clone();
		undo._vExtPointValues = oldPts;
		// No undo is recorded when nothing moved.
		if (!rep._vEntities.isEmpty())
			rep._undoEvents.add(undo);
		finish(evt, rep, getGCM(evt, ge != null ? ge : first(rep._vEntities)), null);
	}

	/** Moves each node of _vEntities to the point at the same index of _vExtPointValues. */
	public void hndlModifyVectorOfEntitiesLocationEvt(CMapModifyVectorOfEntitiesLocationEvt evt) {
		CMapVectorOfEntitiesLocationModifiedEvt rep = new CMapVectorOfEntitiesLocationModifiedEvt(this);
		rep._ge = evt._ge;
		rep._vEntities = new Vector();
		rep._vExtPointValues = new Vector();
		CMapModifyVectorOfEntitiesLocationEvt undo = new CMapModifyVectorOfEntitiesLocationEvt(this);
		undo._cmapComp = evt._cmapComp;
		undo._ge = evt._ge;
		undo._vEntities = new Vector();
		undo._vExtPointValues = new Vector();
		try {
			for (int i = 0; evt._vEntities != null && i < evt._vEntities.size(); i++) {
				// A non-node entry is skipped together with its point, because nodes and points
				// are paired by the same index i.
				if (!(evt._vEntities.get(i) instanceof GraphicalNode))
					continue;
				GraphicalNode gn = (GraphicalNode) evt._vEntities.get(i);
				Point p = (Point) evt._vExtPointValues.get(i);
				undo._vEntities.add(gn);
				undo._vExtPointValues.add(new ExtPoint(gn.getX(), gn.getY()));
				// Absolute positions are set without moveNode, so nested nodes stay where they are
				// unless they have their own entries in the vector.
				gn.setX(p.x);
				gn.setY(p.y);
				rep._vEntities.add(gn);
				rep._vExtPointValues.add(new ExtPoint(p.x, p.y));
			}
			rep._undoEvents.add(undo);
		} catch (Exception xcp) {
			rep._xcp = xcp;
		}
		finish(evt, rep, getGCM(evt, evt._ge != null ? evt._ge : first(rep._vEntities)), null);
	}

	/** Moves the node and, for an expanded big node, the nodes nested in it; adds the moved nodes to moved. */
	protected void moveNode(GraphicalNode gn, int dx, int dy, Vector moved) {
		// A node already moved is not shifted again, even when it is reached both directly and
		// through its big node.
		if (moved.contains(gn))
			return;
		gn.setX(gn.getX() + dx);
		gn.setY(gn.getY() + dy);
		moved.add(gn);
		if (gn.getNodeRef() == null || gn.getGraphicalConceptMapRef() == null)
			return;
		for (Enumeration e = gn.getNodeRef().getNodesInBigNodeRefs(); e.hasMoreElements();) {
			// Nested nodes are looked up in the same container as the big node, and each of them
			// brings along the nodes nested in it.
			GraphicalEntity child = ((Node) e.nextElement()).getGraphicalRepRef(gn.getGraphicalContainerId());
			if (child instanceof GraphicalNode)
				moveNode((GraphicalNode) child, dx, dy, moved);
		}
	}

	/**
	 * Control points of a connection. _ctrlPt counts the first end as 0, the bend points from 1
	 * and the second end after them. Adding inserts a bend point at _ctrlPt, removing takes the
	 * one at _ctrlPt, moving sets it to (_x, _y); a connection-point move with _x = _y = -1
	 * attaches end _ctrlPt (0 first, 1 second) to connection point _NodeConnectionPt of its node.
	 */
	public void hndlCtrlPtEvt(CMapEntityEvt evt) {
		int ctrlPt, x, y;
		if (evt instanceof CMapAddConnectionCtrlPtEvt) {
			ctrlPt = ((CMapAddConnectionCtrlPtEvt) evt)._ctrlPt;
			x = ((CMapAddConnectionCtrlPtEvt) evt)._x;
			y = ((CMapAddConnectionCtrlPtEvt) evt)._y;
		} else if (evt instanceof CMapRemoveConnectionCtrlPtEvt) {
			ctrlPt = ((CMapRemoveConnectionCtrlPtEvt) evt)._ctrlPt;
			x = ((CMapRemoveConnectionCtrlPtEvt) evt)._x;
			y = ((CMapRemoveConnectionCtrlPtEvt) evt)._y;
		} else {
			ctrlPt = ((CMapModifyEntityCtrlPtEvt) evt)._ctrlPt;
			x = ((CMapModifyEntityCtrlPtEvt) evt)._x;
			y = ((CMapModifyEntityCtrlPtEvt) evt)._y;
		}
		// The entity variants of add and remove count as add and remove too, although the fields
		// above are read only from the connection and modify classes.
		boolean bAdd = evt instanceof CMapAddConnectionCtrlPtEvt || evt instanceof CMapAddEntityCtrlPtEvt;
		boolean bRemove = evt instanceof CMapRemoveConnectionCtrlPtEvt || evt instanceof CMapRemoveEntityCtrlPtEvt;
		// Connection point mode needs the connection location command and both coordinates equal
		// to −1; any other modify command moves a bend point.
		boolean bConnPt = evt instanceof CMapModifyConnectionCtrlPtLocationEvt && x == -1 && y == -1;
		CMapEntityCtrlPtModifiedEvt rep = bAdd ? new CMapEntityCtrlPtAddedEvt(this) : bRemove ? new CMapEntityCtrlPtRemovedEvt(this)
			: evt instanceof CMapModifyConnectionCtrlPtLocationEvt ? new CMapConnectionCtrlPtLocationModifiedEvt(this)
			: (CMapEntityCtrlPtModifiedEvt) new CMapEntityCtrlPtLocationModifiedEvt(this);
		rep._ge = evt._ge;
		rep._ctrlPt = ctrlPt;
		rep._x = x;
		rep._y = y;
		try {
			if (!(evt._ge instanceof GraphicalConnection))
				throw new IllegalArgumentException("Control points are those of connections: " + evt._ge);
			GraphicalConnection gc = (GraphicalConnection) evt._ge;
			if (bConnPt) {
				int pos = ((CMapModifyConnectionCtrlPtLocationEvt) evt)._NodeConnectionPt;
				CMapModifyConnectionCtrlPtLocationEvt undo = new CMapModifyConnectionCtrlPtLocationEvt(this);
				undo._ctrlPt = ctrlPt;
				undo._x = -1;
				undo._y = -1;
				// _ctrlPt 0 means the first end; any other value sets the second end.
				if (ctrlPt == 0) {
					undo._NodeConnectionPt = gc.getFirstNodeConnectionPointPos();
					gc.setFirstNodeConnectionPointPos(pos);
				} else {
					undo._NodeConnectionPt = gc.getSecondNodeConnectionPointPos();
					gc.setSecondNodeConnectionPointPos(pos);
				}
				((CMapConnectionCtrlPtLocationModifiedEvt) rep)._NodeConnectionPt = pos;
				rep._undoEvents.add(entityUndo(evt, undo, gc));
			} else if (bAdd) {
				// The insert position is clamped to 1 through count + 1, so a bend point never
				// goes before the first end: with 2 bend points, 7 becomes 3 (after the last) and
				// 0 becomes 1. The undo removes at the clamped index.
				int i = Math.max(1, Math.min(ctrlPt, gc.getNumControlPoints() + 1));
				gc.insertControlPointRef(i, new ExtPoint(x, y));
				CMapRemoveConnectionCtrlPtEvt undo = new CMapRemoveConnectionCtrlPtEvt(this);
				undo._ctrlPt = i;
				undo._x = x;
				undo._y = y;
				rep._undoEvents.add(entityUndo(evt, undo, gc));
			} else {
				ExtPoint p = gc.getControlPointRef(ctrlPt);
				// Removing and moving both need an existing point at _ctrlPt; a null point fails
				// the command.
				if (p == null)
					throw new IllegalArgumentException("No bend point " + ctrlPt);
				if (bRemove) {
					gc.removeControlPointRef(ctrlPt);
					CMapAddConnectionCtrlPtEvt undo = new CMapAddConnectionCtrlPtEvt(this);
					undo._ctrlPt = ctrlPt;
					// The removed point's coordinates go both into the undo, which inserts it back
					// at the same index, and into the notification.
					undo._x = p.x;
					undo._y = p.y;
					rep._x = p.x;
					rep._y = p.y;
					rep._undoEvents.add(entityUndo(evt, undo, gc));
				} else {
					CMapModifyEntityCtrlPtLocationEvt undo = evt instanceof CMapModifyConnectionCtrlPtLocationEvt ? new CMapModifyConnectionCtrlPtLocationEvt(this) : new CMapModifyEntityCtrlPtLocationEvt(this);
					undo._ctrlPt = ctrlPt;
					undo._x = p.x;
					undo._y = p.y;
					// The point is changed in place, after its old coordinates have been copied
					// into the undo.
					p.setLocation(x, y);
					rep._undoEvents.add(entityUndo(evt, undo, gc));
				}
			}
		} catch (Exception xcp) {
			rep._xcp = xcp;
		}
		finish(evt, rep, getGCM(evt, evt._ge), null);
	}

	/**
	 * Reverses the connection _ge (or every connection of the linking phrase _ge), or sets
	 * whether it reads both ways.
	 */
	public void hndlModifyConnectionDirectionEvt(CMapModifyConnectionDirectionEvt evt) {
		CMapConnectionDirectionModifiedEvt rep;
		GraphicalConceptMap gcm = getGCM(evt, evt._ge);
		Hashtable before = propositions(gcm);
		try {
			// The bidirectional flag is set directly, and the undo sets the flag back to its
			// previous value.
			if (evt instanceof CMapSetBidirectionalValueEvt) {
				rep = new CMapBidirectionalValueChangedEvt(this);
				Connection c = ((GraphicalConnection) evt._ge).getConnectionRef();
				CMapSetBidirectionalValueEvt undo = new CMapSetBidirectionalValueEvt(this);
				undo._bidirectional = c.isBidirectional();
				c.setBidirectional(((CMapSetBidirectionalValueEvt) evt)._bidirectional);
				rep._undoEvents.add(entityUndo(evt, undo, evt._ge));
			} else {
				rep = new CMapReversedConnectionDirectionEvt(this);
				Vector conns = new Vector();
				// For a linking phrase every incoming and outgoing connection is reversed, each
				// through its representation in this map.
				if (evt._ge instanceof GraphicalConnection)
					conns.add(evt._ge);
				else {
					Node n = ((GraphicalNode) evt._ge).getNodeRef();
					for (Enumeration e = n.getIncomingConnectionRefs(); e.hasMoreElements();)
						conns.add(((Connection) e.nextElement()).getGraphicalRepRef(gcm.getId()));
					for (Enumeration e = n.getOutgoingConnectionRefs(); e.hasMoreElements();)
						conns.add(((Connection) e.nextElement()).getGraphicalRepRef(gcm.getId()));
				}
				for (Enumeration e = conns.elements(); e.hasMoreElements();)
					reverse((GraphicalConnection) e.nextElement());
				// The undo is a reverse command on the same _ge, since reversing twice restores
				// the original direction.
				rep._undoEvents.add(entityUndo(evt, new CMapReverseConnectionDirectionEvt(this), evt._ge));
			}
		} catch (Exception xcp) {
			// On failure the specific notification may not exist yet, so a base direction
			// notification carries the exception.
			rep = new CMapConnectionDirectionModifiedEvt(this);
			rep._xcp = xcp;
		}
		rep._ge = evt._ge;
		finish(evt, rep, gcm, before);
	}

	protected static void reverse(GraphicalConnection gc) {
		Connection c = gc.getConnectionRef();
		Node n1 = c.getFirstNodeRef(), n2 = c.getSecondNodeRef();
		// The node lists are changed around reverseDirection, so that the new first node lists the
		// connection as outgoing and the new second node as incoming.
		n1.removeOutgoingConnection(c.getId());
		n2.removeIncomingConnection(c.getId());
		c.reverseDirection();
		n2.addOutgoingConnectionRef(c);
		n1.addIncomingConnectionRef(c);
		// The graphical ends and their connection point positions are swapped so that the drawing
		// matches the new direction.
		GraphicalNode g1 = gc.getFirstGraphicalNodeRef();
		int p1 = gc.getFirstNodeConnectionPointPos();
		gc.setFirstGraphicalNodeRef(gc.getSecondGraphicalNodeRef());
		gc.setFirstNodeConnectionPointPos(gc.getSecondNodeConnectionPointPos());
		gc.setSecondGraphicalNodeRef(g1);
		gc.setSecondNodeConnectionPointPos(p1);
		Vector pts = new Vector();
		// Each pass takes the first bend point and puts it in front, so A, B, C come out as [C, B,
		// A] and are appended in that order, and the path runs from the new first end.
		while (gc.getNumControlPoints() > 0)
			pts.add(0, gc.removeControlPointRef(1));
		for (Enumeration e = pts.elements(); e.hasMoreElements();)
			gc.addControlPointRef((ExtPoint) e.nextElement());
	}

	/**
	 * Adds (or changes) the styles _styles in the entity's own style sheet, or removes their keys
	 * from it. The undo puts back the values the keys had and removes the keys that were new.
	 */
	public void hndlStylesEvt(CMapEntityEvt evt) {
		StyleSheet styles;
		boolean bModifyDefault;
		CMapEntityModifiedEvt rep;
		boolean bRemove = evt instanceof CMapRemoveStylesEvt;
		if (evt instanceof CMapAddStylesEvt) {
			styles = ((CMapAddStylesEvt) evt)._styles;
			bModifyDefault = ((CMapAddStylesEvt) evt)._bModifyDefault;
			CMapEntityStylesAddedEvt r = new CMapEntityStylesAddedEvt(this);
			r._styles = styles;
			r._bModifyDefault = bModifyDefault;
			rep = r;
		} else if (bRemove) {
			styles = ((CMapRemoveStylesEvt) evt)._styles;
			bModifyDefault = ((CMapRemoveStylesEvt) evt)._bModifyDefault;
			CMapEntityStylesRemovedEvt r = new CMapEntityStylesRemovedEvt(this);
			r._styles = styles;
			r._bModifyDefault = bModifyDefault;
			rep = r;
		} else {
			styles = ((CMapModifyEntityStylesEvt) evt)._styles;
			bModifyDefault = ((CMapModifyEntityStylesEvt) evt)._bModifyDefault;
			CMapEntityStylesModifiedEvt r = new CMapEntityStylesModifiedEvt(this);
			r._styles = styles;
			r._bModifyDefault = bModifyDefault;
			rep = r;
		}
		rep._ge = evt._ge;
		try {
			StyleSheet ss = evt._ge.getStyleSheet();
			// An entity without its own style sheet is given an empty one, so that keys can be put
			// into it.
			if (ss == null) {
				ss = new StyleSheet();
				evt._ge.setStyleSheet(ss);
			}
			StyleSheet oldValues = new StyleSheet();
			StyleSheet newKeys = new StyleSheet();
			for (Enumeration e = styles.getKeys(); e.hasMoreElements();) {
				String key = (String) e.nextElement();
				// getLocal reads only the entity's own value, so a value the entity only inherits
				// is not saved for restoring.
				Object old = ss.getLocal(key);
				if (old != null)
					oldValues.put(key, old);
				if (bRemove)
					ss.remove(key);
				else {
					if (old == null)
						newKeys.put(key, "false");
					ss.put(key, styles.get(key));
				}
			}
			// Two undos cover both cases: if the sheet has color=red and the command adds
			// color=blue and width=2, the undo removes width and sets color back to red. For a
			// remove command only the old values are put back.
			if (!newKeys.isEmpty()) {
				CMapRemoveStylesEvt undo = new CMapRemoveStylesEvt(this);
				undo._styles = newKeys;
				undo._bModifyDefault = bModifyDefault;
				rep._undoEvents.add(entityUndo(evt, undo, evt._ge));
			}
			if (!oldValues.isEmpty()) {
				CMapAddStylesEvt undo = new CMapAddStylesEvt(this);
				undo._styles = oldValues;
				undo._bModifyDefault = bModifyDefault;
				rep._undoEvents.add(entityUndo(evt, undo, evt._ge));
			}
		} catch (Exception xcp) {
			rep._xcp = xcp;
		}
		finish(evt, rep, getGCM(evt, evt._ge), null);
	}

	/**
	 * Lays the map out as _newLayout: node centres, connection control points, connection
	 * points and line styles, and the canvas size. The undo lays it out as before (_prvLayout,
	 * or the layout the map had).
	 */
	public void hndlModifyLayoutEvt(CMapModifyLayoutEvt evt) {
		// The map comes from the canvas, or from the command's _gcm when no canvas is given.
		GraphicalConceptMap gcm = evt._cmapComp != null ? evt._cmapComp.getGraphicalConceptMapRef() : evt._gcm;
		CMapModifiedLayoutEvt rep = new CMapModifiedLayoutEvt(this);
		rep._modifyLayoutRequestingEvt = evt;
		rep._ge = gcm;
		try {
			if (evt._newLayout == null || gcm == null)
				throw new IllegalArgumentException("No layout or no map");
			// Without a supplied previous layout, the current layout is captured before any change
			// so that the undo can restore it.
			RestoreInfoCMapLayout prv = evt._prvLayout != null ? evt._prvLayout : new RestoreInfoCMapLayout(gcm);
			for (Enumeration e = evt._newLayout.getRestoreInfosNodes(); e.hasMoreElements();) {
				RestoreInfoNode rin = (RestoreInfoNode) e.nextElement();
				rin.getGNode().setX(rin.getX());
				rin.getGNode().setY(rin.getY());
			}
			for (Enumeration e = evt._newLayout.getRestoreInfosEdges(); e.hasMoreElements();) {
				RestoreInfoEdge rie = (RestoreInfoEdge) e.nextElement();
				GraphicalConnection gc = rie.getGraphicalConnection();
				// All existing bend points are removed before the new ones are appended, so the
				// connection ends up with exactly the layout's points.
				while (gc.getNumControlPoints() > 0)
					gc.removeControlPointRef(1);
				for (Enumeration p = rie.getPoints(); p.hasMoreElements();)
					gc.addControlPointRef(new ExtPoint((Point) p.nextElement()));
				Vector pos = list(rie.getSavedCoordinates());
				// Connection point positions are applied only when exactly two saved values are
				// present, for the first and second end.
				if (pos.size() == 2) {
					gc.setFirstNodeConnectionPointPos(((Integer) pos.get(0)).intValue());
					gc.setSecondNodeConnectionPointPos(((Integer) pos.get(1)).intValue());
				}
				if (rie.getStyle() != null) {
					if (gc.getStyleSheet() == null)
						gc.setStyleSheet(new StyleSheet());
					gc.getStyleSheet().put("nlk.base.graphicalconnection.line.style", rie.getStyle());
				}
			}
			// The canvas size changes only when both the new width and the new height are
			// positive.
			if (evt._newLayout.getCanvasWidth() > 0 && evt._newLayout.getCanvasHeight() > 0) {
				gcm.setCanvasWidth(evt._newLayout.getCanvasWidth());
				gcm.setCanvasHeight(evt._newLayout.getCanvasHeight());
			}
			CMapModifyLayoutEvt undo = new CMapModifyLayoutEvt(this, evt._cmapComp, prv, evt._newLayout);
			// The undo carries the same _gcm, so that an undo without a canvas still finds its
			// map.
			undo._gcm = evt._gcm;
			rep._undoEvents.add(undo);
		} catch (Exception xcp) {
			rep._xcp = xcp;
		}
		// Without a canvas, a GCMapModifiedLayoutEvt is posted directly instead of going through
		// finish, so no repaint happens and the undo events get no action id.
		if (evt._cmapComp != null) {
			finish(evt, rep, gcm, null);
			return;
		}
		GCMapModifiedLayoutEvt grep = new GCMapModifiedLayoutEvt(this);
		grep._gcm = gcm;
		grep._modifyLayoutRequestingEvt = evt;
		grep._xcp = rep._xcp;
		grep._actionId = evt._actionId;
		grep._name = evt._name;
		evt.reply(grep);
	}

	// ------------------------------------------------------------------ selection

	/** Selects _ge, or each entity of _vEntities, adding to the selection. */
	public void hndlSelectEvt(CMapEntityEvt evt) {
		Vector v = new Vector();
		if (evt instanceof CMapSelectVectorOfEntitiesEvt && ((CMapSelectVectorOfEntitiesEvt) evt)._vEntities != null)
			v.addAll(((CMapSelectVectorOfEntitiesEvt) evt)._vEntities);
		else if (evt._ge != null)
			v.add(evt._ge);
		select(evt, v);
	}

	protected void select(CMapEvt evt, Vector v) {
		if (evt._cmapComp == null)
			return;
		for (Enumeration e = v.elements(); e.hasMoreElements();) {
			GraphicalEntity ge = (GraphicalEntity) e.nextElement();
			// Entities already selected are skipped, so each notification reports a new selection;
			// the selection is added to, never replaced.
			if (ge == null || evt._cmapComp.isGraphicalEntitySelected(ge))
				continue;
			evt._cmapComp.selectGraphicalEntity(ge);
			CMapEntitySelectedEvt rep = ge instanceof GraphicalConcept ? new CMapConceptSelectedEvt(this)
				: ge instanceof GraphicalLinkingPhrase ? (CMapEntitySelectedEvt) new CMapLinkingPhraseSelectedEvt(this) : new CMapEntitySelectedEvt(this);
			rep._ge = ge;
			replyTo(evt, rep);
		}
		// One repaint after the whole vector rather than one per entity.
		evt._cmapComp.redrawAll();
	}

	/** Takes _ge out of the selection. */
	public void hndlDeselectEvt(CMapEntityEvt evt) {
		if (evt._cmapComp == null || evt._ge == null || !evt._cmapComp.isGraphicalEntitySelected(evt._ge))
			return;
		evt._cmapComp.unSelectGraphicalEntity(evt._ge);
		CMapEntityDeselectedEvt rep = new CMapEntityDeselectedEvt(this);
		rep._ge = evt._ge;
		replyTo(evt, rep);
		evt._cmapComp.redrawAll();
	}

	/** Empties the selection; the notification lists what was selected. */
	public void hndlDeselectAllEvt(CMapDeselectAllEntitiesEvt evt) {
		if (evt._cmapComp == null)
			return;
		// The selection is captured before clearing so that the notification can list it.
		Vector v = list(evt._cmapComp.getSelectedGraphicalEntitys());
		evt._cmapComp.unSelectAllGraphicalEntitys();
		CMapVectorOfEntitiesDeselectedEvt rep = new CMapVectorOfEntitiesDeselectedEvt(this);
		rep._vEntities = v;
		rep._ge = first(v);
		replyTo(evt, rep);
		evt._cmapComp.redrawAll();
	}

	/** Selects every concept, linking phrase and connection, or every one of the kind asked. */
	public void hndlSelectAllEvt(CMapEvt evt) {
		if (evt._cmapComp == null)
			return;
		GraphicalConceptMap gcm = evt._cmapComp.getGraphicalConceptMapRef();
		ConceptMap cm = gcm.getConceptMapRef();
		Vector v = new Vector();
		// Each kind is included unless the command asks for one of the other kinds only, so the
		// plain select-all command includes all three.
		if (!(evt instanceof CMapSelectAllLinkingPhrasesEvt) && !(evt instanceof CMapSelectAllConnectionsEvt))
			reps(cm.getConceptRefs(), gcm, v);
		if (!(evt instanceof CMapSelectAllConceptsEvt) && !(evt instanceof CMapSelectAllConnectionsEvt))
			reps(cm.getLinkingPhraseRefs(), gcm, v);
		if (!(evt instanceof CMapSelectAllConceptsEvt) && !(evt instanceof CMapSelectAllLinkingPhrasesEvt))
			reps(cm.getConnectionRefs(), gcm, v);
		select(evt, v);
	}

	/**
	 * Drag (rectangle) and lasso selection: start and update keep the area, stop selects the
	 * nodes whose centre lies in it and the connections whose both ends do.
	 */
	public void hndlAreaSelectEvt(CMapEvt evt) {
		if (evt._cmapComp == null)
			return;
		Point pt;
		if (evt instanceof CMapStartDragSelectEvt)
			pt = new Point(((CMapStartDragSelectEvt) evt)._x, ((CMapStartDragSelectEvt) evt)._y);
		else if (evt instanceof CMapUpdateDragSelectEvt)
			pt = new Point(((CMapUpdateDragSelectEvt) evt)._x, ((CMapUpdateDragSelectEvt) evt)._y);
		else if (evt instanceof CMapStopDragSelectEvt)
			pt = new Point(((CMapStopDragSelectEvt) evt)._x, ((CMapStopDragSelectEvt) evt)._y);
		else if (evt instanceof CMapStartLassoSelectEvt)
			pt = new Point(((CMapStartLassoSelectEvt) evt)._x, ((CMapStartLassoSelectEvt) evt)._y);
		else if (evt instanceof CMapUpdateLassoSelectEvt)
			pt = new Point(((CMapUpdateLassoSelectEvt) evt)._x, ((CMapUpdateLassoSelectEvt) evt)._y);
		else
			pt = new Point(((CMapStopLassoSelectEvt) evt)._x, ((CMapStopLassoSelectEvt) evt)._y);
		// A start replaces any earlier area of this canvas with a polygon holding only the start
		// point.
		if (evt instanceof CMapStartDragSelectEvt || evt instanceof CMapStartLassoSelectEvt) {
			Polygon p = new Polygon();
			p.addPoint(pt.x, pt.y);
			_areaSelections.put(evt._cmapComp, p);
			return;
		}
		Polygon p = (Polygon) _areaSelections.get(evt._cmapComp);
		if (p == null)
			return;
		boolean bLasso = evt instanceof CMapUpdateLassoSelectEvt || evt instanceof CMapStopLassoSelectEvt;
		// A lasso adds every update and stop point to the polygon; a drag keeps only its start
		// point and uses the current point at the stop.
		if (bLasso)
			p.addPoint(pt.x, pt.y);
		if (evt instanceof CMapUpdateDragSelectEvt || evt instanceof CMapUpdateLassoSelectEvt)
			return;
		_areaSelections.remove(evt._cmapComp);
		Shape area = p;
		if (!bLasso) {
			// The rectangle spans from the start to the stop point in either direction: a start of
			// (200, 150) and a stop of (50, 80) give x 50, y 80, width 150, height 70.
			Rectangle r = new Rectangle(p.xpoints[0], p.ypoints[0], 0, 0);
			r.add(pt);
			area = r;
		}
		GraphicalConceptMap gcm = evt._cmapComp.getGraphicalConceptMapRef();
		Vector nodes = new Vector(), v = new Vector();
		reps(gcm.getConceptMapRef().getConceptRefs(), gcm, nodes);
		reps(gcm.getConceptMapRef().getLinkingPhraseRefs(), gcm, nodes);
		for (Enumeration e = nodes.elements(); e.hasMoreElements();) {
			GraphicalNode gn = (GraphicalNode) e.nextElement();
			// A node is inside when its centre is inside the area, not its whole box.
			if (area.contains(gn.getX(), gn.getY()))
				v.add(gn);
		}
		Vector conns = new Vector();
		reps(gcm.getConceptMapRef().getConnectionRefs(), gcm, conns);
		for (Enumeration e = conns.elements(); e.hasMoreElements();) {
			GraphicalConnection gc = (GraphicalConnection) e.nextElement();
			// Nodes were chosen first so that a connection is added only when both of its ends are
			// already in v.
			if (v.contains(gc.getFirstGraphicalNodeRef()) && v.contains(gc.getSecondGraphicalNodeRef()))
				v.add(gc);
		}
		select(evt, v);
	}

	// ------------------------------------------------------------------ copy and paste

	/** Copies the selected nodes with the connections between them, or the resource group or link _ge. */
	public void hndlCopyEvt(CMapEvt evt) {
		Vector v = new Vector();
		// The map is the canvas's, or else that of the entity to copy.
		GraphicalConceptMap gcm = getGCM(evt, evt instanceof CMapCopyEntityEvt ? ((CMapCopyEntityEvt) evt)._ge : null);
		if (evt instanceof CMapCopyEntityEvt && ((CMapCopyEntityEvt) evt)._ge != null)
			v.add(((CMapCopyEntityEvt) evt)._ge);
		else if (evt._cmapComp != null) {
			Vector sel = list(evt._cmapComp.getSelectedGraphicalEntitys());
			for (Enumeration e = sel.elements(); e.hasMoreElements();) {
				Object o = e.nextElement();
				if (o instanceof GraphicalNode)
					v.add(o);
			}
			// A second pass checks connections against the complete list of copied nodes, so a
			// connection selected before its nodes is still kept.
			for (Enumeration e = sel.elements(); e.hasMoreElements();) {
				Object o = e.nextElement();
				if (o instanceof GraphicalConnection && v.contains(((GraphicalConnection) o).getFirstGraphicalNodeRef())
						&& v.contains(((GraphicalConnection) o).getSecondGraphicalNodeRef()))
					v.add(o);
			}
		}
		// When nothing can be copied, the clipboard keeps its old contents.
		if (v.isEmpty())
			return;
		_clipboard = copy(v);
		_clipboardGcmId = gcm == null ? null : gcm.getId();
		// A new copy starts the paste offset again from the first step.
		_pasteCount = 0;
	}

	/**
	 * Pastes a copy of the clipboard: nodes and connections into the map (moved a step down and
	 * right for each paste into the map they came from) and selected; a resource group or link
	 * onto the one selected node.
	 */
	public void hndlPasteFromClipboardEvt(CMapPasteFromClipboardEvt evt) {
		if (_clipboard.isEmpty() || evt._cmapComp == null)
			return;
		GraphicalConceptMap gcm = evt._cmapComp.getGraphicalConceptMapRef();
		// The clipboard is copied again on each paste, so every paste creates new entities and the
		// clipboard can be pasted again.
		Vector v = copy(_clipboard);
		if (first(v) instanceof GraphicalResourceGroup || first(v) instanceof GraphicalResourceLink) {
			Vector sel = list(evt._cmapComp.getSelectedGraphicalEntitys());
			// A resource group or link is pasted only when exactly one node is selected; otherwise
			// nothing happens.
			if (sel.size() != 1 || !(sel.firstElement() instanceof GraphicalNode))
				return;
			GraphicalNode gn = (GraphicalNode) sel.firstElement();
			GraphicalEntity ge = first(v);
			if (ge instanceof GraphicalResourceLink) {
				// A pasted link gets a new group on the selected node, placed ahead of it in the
				// vector.
				ResourceGroup rg = new ResourceGroup();
				rg.setNodeRef(gn.getNodeRef());
				GraphicalResourceGroup grg = new GraphicalResourceGroup(rg, gn);
				rg.addGraphicalRepRef(gcm, grg);
				((GraphicalResourceLink) ge).setGraphicalResourceGroupRef(grg);
				v.add(0, grg);
			} else {
				((ResourceGroup) ge.getEntityRef()).setNodeRef(gn.getNodeRef());
			}
		} else {
			if (gcm.getId().equals(_clipboardGcmId)) {
				// The offset grows with each paste into the source map: 20 pixels for the first
				// paste, 40 for the second; a paste into another map keeps the copied positions.
				int d = 20 * ++_pasteCount;
				for (Enumeration e = v.elements(); e.hasMoreElements();) {
					Object o = e.nextElement();
					if (o instanceof GraphicalNode)
						((GraphicalNode) o).setX(((GraphicalNode) o).getX() + d);
					if (o instanceof GraphicalNode)
						((GraphicalNode) o).setY(((GraphicalNode) o).getY() + d);
				}
			}
		}
		// Pasted entities are always saved entities, not transient ones.
		addVector(evt, v, false);
		// After a node paste the pasted nodes and connections become the only selection; a
		// resource paste leaves the selection as it was.
		if (first(v) instanceof GraphicalNode) {
			CMapDeselectAllEntitiesEvt none = new CMapDeselectAllEntitiesEvt(this);
			none._cmapComp = evt._cmapComp;
			hndlDeselectAllEvt(none);
			select(evt, v);
		}
	}

	/**
	 * Copies of the graphical entities and their entities, nodes first so that the copied
	 * connections join the copied nodes; the copies are in no map until added to one.
	 */
	protected static Vector copy(Vector v) {
		Hashtable copies = new Hashtable();
		Vector result = new Vector();
		// Pass 0 copies everything except connections and pass 1 only connections, with one shared
		// table, so the copied connections can be linked to the copied nodes.
		for (int pass = 0; pass < 2; pass++)
			for (Enumeration e = v.elements(); e.hasMoreElements();) {
				GraphicalEntity ge = (GraphicalEntity) e.nextElement();
				if ((ge instanceof GraphicalConnection) != (pass == 1))
					continue;
				Entity copy = ge.getEntityRef().copyForGUICutCopyPaste(copies);
				// The graphical copy is looked up by the original in the table that the entity
				// copy filled; when there is none, ge is left out of the result.
				GraphicalEntity geCopy = (GraphicalEntity) copies.get(ge);
				if (geCopy == null)
					continue;
				geCopy.setEntityRef(copy);
				result.add(geCopy);
			}
		return result;
	}

	// ------------------------------------------------------------------ merging

	/**
	 * Merges the nodes of _vNodesToMerge into _ge: their connections are joined to _ge instead
	 * (a connection that would join _ge to itself or repeat one it has is dropped) and they are
	 * deleted. The undo takes the new connections away and puts the nodes back.
	 */
	public void hndlMergeNodesEvt(CMapMergeNodesEvt evt) {
		CMapNodesMergedEvt rep = new CMapNodesMergedEvt(this);
		rep._ge = evt._ge;
		rep._vNodesMerged = new Vector();
		GraphicalConceptMap gcm = getGCM(evt, evt._ge);
		Hashtable before = propositions(gcm);
		try {
			GraphicalNode target = (GraphicalNode) evt._ge;
			Node tn = target.getNodeRef();
			ConceptMap cm = gcm.getConceptMapRef();
			Vector others = new Vector();
			for (Enumeration e = evt._vNodesToMerge.elements(); e.hasMoreElements();) {
				Object o = e.nextElement();
				// The target itself and nodes that are not in the map are ignored.
				if (o != target && o instanceof GraphicalNode && inMap(cm, ((GraphicalNode) o).getNodeRef()))
					others.add(((GraphicalNode) o).getNodeRef());
			}
			Vector added = new Vector(), removed = new Vector();
			for (Enumeration e = others.elements(); e.hasMoreElements();) {
				Node n = (Node) e.nextElement();
				// The connections are listed before any change, because deleting the node later
				// changes its connection lists.
				Vector conns = list(n.getIncomingConnectionRefs());
				conns.addAll(list(n.getOutgoingConnectionRefs()));
				for (Enumeration c = conns.elements(); c.hasMoreElements();) {
					Connection old = (Connection) c.nextElement();
					// bOut means that the merged node is the first end, so the new connection
					// starts at the target.
					boolean bOut = old.getFirstNodeRef() == n;
					Node other = bOut ? old.getSecondNodeRef() : old.getFirstNodeRef();
					// Skipped when the other end is the target, another node being merged (it is
					// deleted too), or when the target already has a connection to it in that
					// direction. Merging A and B into T with A → X and B → X creates T → X from
					// A's connection and skips B's.
					if (other == tn || others.contains(other) || joined(tn, other, bOut))
						continue;
					Connection nc = bOut ? new Connection(tn, other) : new Connection(other, tn);
					nc.setBidirectional(old.isBidirectional());
					GraphicalConnection ogc = (GraphicalConnection) old.getGraphicalRepRef(gcm.getId());
					GraphicalConnection ngc = new GraphicalConnection(nc);
					// The new connection takes over the old one's style sheet copy and its
					// connection point positions, so it looks the same.
					if (ogc != null && ogc.getStyleSheet() != null)
						ngc.setStyleSheet((StyleSheet) ogc.getStyleSheet().copyForGUICutCopyPaste(null));
					GraphicalNode gOther = (GraphicalNode) other.getGraphicalRepRef(gcm.getId());
					ngc.setFirstGraphicalNodeRef(bOut ? target : gOther);
					ngc.setSecondGraphicalNodeRef(bOut ? gOther : target);
					if (ogc != null) {
						ngc.setFirstNodeConnectionPointPos(ogc.getFirstNodeConnectionPointPos());
						ngc.setSecondNodeConnectionPointPos(ogc.getSecondNodeConnectionPointPos());
					}
					nc.addGraphicalRepRef(gcm, ngc);
					addEntity(ngc, gcm, false);
					added.add(ngc);
				}
				GraphicalEntity gn = n.getGraphicalRepRef(gcm.getId());
				// Removing the node also removes its old connections, which all go into removed
				// for the undo.
				removeEntity(gn, gcm, removed);
				rep._vNodesMerged.add(gn);
				if (evt._cmapComp != null)
					evt._cmapComp.unSelectGraphicalEntity(gn);
			}
			CMapAddVectorOfEntitiesEvt undoAdd = new CMapAddVectorOfEntitiesEvt(this);
			undoAdd._cmapComp = evt._cmapComp;
			undoAdd._vEntities = removed;
			CMapDeleteVectorOfEntitiesEvt undoDel = new CMapDeleteVectorOfEntitiesEvt(this);
			undoDel._cmapComp = evt._cmapComp;
			undoDel._vEntities = added;
			// The undo puts the removed nodes and connections back, and deletes the connections
			// created by the merge when there are any.
			rep._undoEvents.add(undoAdd);
			if (!added.isEmpty())
				rep._undoEvents.add(undoDel);
		} catch (Exception xcp) {
			rep._xcp = xcp;
		}
		finish(evt, rep, gcm, before);
	}

	/** True if n already has a connection from (bOut) or to other. */
	protected static boolean joined(Node n, Node other, boolean bOut) {
		// Checks only one direction: with bOut, connections that start at n and end at other.
		for (Enumeration e = bOut ? n.getOutgoingConnectionRefs() : n.getIncomingConnectionRefs(); e.hasMoreElements();) {
			Connection c = (Connection) e.nextElement();
			if ((bOut ? c.getSecondNodeRef() : c.getFirstNodeRef()) == other)
				return true;
		}
		return false;
	}

	// ------------------------------------------------------------------ nested nodes

	/** Nests nodes in the big node _geBigNode, or takes them out of their big node. */
	public void hndlBigNodeEvt(CMapEvt evt) {
		Vector nodes = new Vector();
		GraphicalNode big = null;
		boolean bAdd = true;
		if (evt instanceof CMapAddNodeToBigNodeEvt) {
			nodes.add(((CMapAddNodeToBigNodeEvt) evt)._ge);
			big = ((CMapAddNodeToBigNodeEvt) evt)._geBigNode;
		} else if (evt instanceof CMapAddVectorOfNodesToBigNodeEvt) {
			nodes.addAll(((CMapAddVectorOfNodesToBigNodeEvt) evt)._vNodes);
			big = ((CMapAddVectorOfNodesToBigNodeEvt) evt)._geBigNode;
		} else {
			nodes.addAll(((CMapRemoveVectorOfNodesFromBigNodeEvt) evt)._vNodes);
			bAdd = false;
		}
		CMapBigNodeChildrenModifiedEvt rep = bAdd ? new CMapVectorOfNodesAddedToBigNodeEvt(this) : new CMapVectorOfNodesRemovedFromBigNodeEvt(this);
		rep._vNodes = new Vector();
		GraphicalConceptMap gcm = getGCM(evt, big != null ? big : first(nodes));
		try {
			for (Enumeration e = nodes.elements(); e.hasMoreElements();) {
				GraphicalNode gn = (GraphicalNode) e.nextElement();
				Node n = gn.getNodeRef();
				Node parent = n.getParentBigNodeRef();
				if (bAdd) {
					Node bn = big.getNodeRef();
					// Skips the big node itself, a node that already holds the big node as nested,
					// and a node already directly in it.
					if (bn == n || n.containsNodeInBigNode(bn.getId()) || parent == bn)
						continue;
					// A node is taken out of its old big node before it is put into the new one.
					if (parent != null)
						parent.removeNodeFromBigNode(n);
					bn.addNodeToBigNode(n);
				} else {
					if (parent == null)
						continue;
					parent.removeNodeFromBigNode(n);
					// The notification names the first big node a node was taken out of.
					if (rep._geBigNode == null)
						rep._geBigNode = (GraphicalNode) parent.getGraphicalRepRef(gcm.getId());
				}
				rep._vNodes.add(gn);
				CMapEvt undo;
				// Each node gets its own undo: back into its former big node when it had one,
				// otherwise out of the big node it joined.
				if (parent != null) {
					CMapAddNodeToBigNodeEvt u = new CMapAddNodeToBigNodeEvt(this);
					u._ge = gn;
					u._geBigNode = (GraphicalNode) parent.getGraphicalRepRef(gcm.getId());
					undo = u;
				} else {
					CMapRemoveVectorOfNodesFromBigNodeEvt u = new CMapRemoveVectorOfNodesFromBigNodeEvt(this);
					u._vNodes = new Vector();
					u._vNodes.add(gn);
					undo = u;
				}
				undo._cmapComp = evt._cmapComp;
				rep._undoEvents.add(undo);
			}
			if (bAdd)
				rep._geBigNode = big;
			rep._ge = rep._geBigNode;
		} catch (Exception xcp) {
			rep._xcp = xcp;
		}
		finish(evt, rep, gcm, null);
	}

	/** Expands (_bExpand) or shrinks the big node _ge. */
	public void hndlExpandShrinkBigNodeEvt(CMapExpandShrinkBigNode evt) {
		CMapBigNodeExpandedStateChangedEvt rep = new CMapBigNodeExpandedStateChangedEvt(this);
		rep._ge = evt._ge;
		try {
			GraphicalNode gn = (GraphicalNode) evt._ge;
			CMapExpandShrinkBigNode undo = new CMapExpandShrinkBigNode(this);
			// The undo keeps the previous expanded state, so replaying it restores that state.
			undo._bExpand = gn.isExpanded();
			gn.setExpandedStatus(evt._bExpand);
			rep._undoEvents.add(entityUndo(evt, undo, gn));
		} catch (Exception xcp) {
			rep._xcp = xcp;
		}
		finish(evt, rep, getGCM(evt, evt._ge), null);
	}

	// ------------------------------------------------------------------ replace and repaint

	/**
	 * Puts _geNew in the place of _ge: the same entity gets the new representation; a node of
	 * another entity takes over the old node's place in the map and its connections.
	 */
	public void hndlReplaceEntityEvt(CMapReplaceEntityEvt evt) {
		CMapEntityReplacedEvt rep = new CMapEntityReplacedEvt(this);
		rep._ge = evt._ge;
		rep._geNew = evt._geNew;
		GraphicalConceptMap gcm = getGCM(evt, evt._ge);
		Hashtable before = propositions(gcm);
		try {
			Entity oldE = evt._ge.getEntityRef();
			// A new representation without an entity stands for the same entity as the old one.
			Entity newE = evt._geNew.getEntityRef() != null ? evt._geNew.getEntityRef() : oldE;
			if (newE != oldE) {
				if (!(oldE instanceof Node) || !(newE instanceof Node))
					throw new IllegalArgumentException("Only nodes are replaced by other entities");
				Node on = (Node) oldE, nn = (Node) newE;
				ConceptMap cm = gcm.getConceptMapRef();
				Vector conns = list(on.getIncomingConnectionRefs());
				conns.addAll(list(on.getOutgoingConnectionRefs()));
				// Connections are unwired and their ends pointed at the new node before the old
				// node is removed, so removeEntity no longer finds them and does not delete them.
				for (Enumeration e = conns.elements(); e.hasMoreElements();) {
					Connection c = (Connection) e.nextElement();
					unwire(cm, c);
					GraphicalConnection gc = (GraphicalConnection) c.getGraphicalRepRef(gcm.getId());
					if (c.getFirstNodeRef() == on) {
						c.setFirstNodeRef(nn);
						if (gc != null)
							gc.setFirstGraphicalNodeRef((GraphicalNode) evt._geNew);
					}
					if (c.getSecondNodeRef() == on) {
						c.setSecondNodeRef(nn);
						if (gc != null)
							gc.setSecondGraphicalNodeRef((GraphicalNode) evt._geNew);
					}
				}
				removeEntity(evt._ge, gcm, new Vector());
				addEntity(evt._geNew, gcm, false);
				// After the new node is added, each connection is wired into both of its nodes and
				// put back into the map as a saved connection.
				for (Enumeration e = conns.elements(); e.hasMoreElements();) {
					Connection c = (Connection) e.nextElement();
					c.getFirstNodeRef().addOutgoingConnectionRef(c);
					c.getSecondNodeRef().addIncomingConnectionRef(c);
					cm.addConnectionRef(c);
				}
			} else {
				// For the same entity only the representation is swapped, and graphical
				// connections that pointed at the old representation are pointed at the new one.
				evt._geNew.setEntityRef(oldE);
				oldE.removeGraphicalRepRef(gcm.getId());
				oldE.addGraphicalRepRef(gcm, evt._geNew);
				evt._geNew.setGraphicalConceptMapRef(gcm);
				if (oldE instanceof Node)
					for (Enumeration e = gcm.getConceptMapRef().getConnectionRefs(); e.hasMoreElements();) {
						GraphicalEntity g = ((Connection) e.nextElement()).getGraphicalRepRef(gcm.getId());
						if (g instanceof GraphicalConnection && ((GraphicalConnection) g).getFirstGraphicalNodeRef() == evt._ge)
							((GraphicalConnection) g).setFirstGraphicalNodeRef((GraphicalNode) evt._geNew);
						if (g instanceof GraphicalConnection && ((GraphicalConnection) g).getSecondGraphicalNodeRef() == evt._ge)
							((GraphicalConnection) g).setSecondGraphicalNodeRef((GraphicalNode) evt._geNew);
					}
			}
			// The selection follows the replacement, so that a selected entity stays selected
			// under its new representation.
			if (evt._cmapComp != null && evt._cmapComp.isGraphicalEntitySelected(evt._ge)) {
				evt._cmapComp.unSelectGraphicalEntity(evt._ge);
				evt._cmapComp.selectGraphicalEntity(evt._geNew);
			}
			CMapReplaceEntityEvt undo = new CMapReplaceEntityEvt(this);
			// The undo replaces the new representation with the old one again.
			undo._geNew = evt._ge;
			rep._undoEvents.add(entityUndo(evt, undo, evt._geNew));
		} catch (Exception xcp) {
			rep._xcp = xcp;
		}
		finish(evt, rep, gcm, before);
	}

	/** Repaints the entity _ge, or the whole canvas. */
	public void hndlRepaintEvt(CMapEvt evt) {
		if (evt._cmapComp == null)
			return;
		if (evt instanceof CMapRepaintEntityEvt && ((CMapRepaintEntityEvt) evt)._ge != null)
			evt._cmapComp.redrawEntity(((CMapRepaintEntityEvt) evt)._ge);
		else
			evt._cmapComp.redrawAll();
	}

	// ------------------------------------------------------------------ helpers

	protected GraphicalConceptMap getGCM(CMapEvt evt, GraphicalEntity ge) {
		// The canvas's map takes precedence over the map of the entity.
		if (evt._cmapComp != null)
			return evt._cmapComp.getGraphicalConceptMapRef();
		if (ge instanceof GraphicalConceptMap)
			return (GraphicalConceptMap) ge;
		return ge == null ? null : ge.getGraphicalConceptMapRef();
	}

	protected static GraphicalEntity first(Vector v) {
		return v == null || v.isEmpty() ? null : (GraphicalEntity) v.firstElement();
	}

	protected static Vector list(Enumeration e) {
		Vector v = new Vector();
		while (e != null && e.hasMoreElements())
			v.add(e.nextElement());
		return v;
	}

	/** Adds the representations in gcm of the entities to v. */
	protected static void reps(Enumeration entities, GraphicalConceptMap gcm, Vector v) {
		while (entities.hasMoreElements()) {
			GraphicalEntity ge = ((Entity) entities.nextElement()).getGraphicalRepRef(gcm.getId());
			if (ge != null)
				v.add(ge);
		}
	}

	/** A delete command for ge on the same canvas, to undo its addition. */
	protected CMapEvt deleteEvt(CMapEvt evt, GraphicalEntity ge) {
		// Resource groups and links get their own delete command types; any other entity gets the
		// general one.
		CMapEntityEvt undo = ge instanceof GraphicalResourceGroup ? new CMapDeleteResourceGroupEvt(this)
			: ge instanceof GraphicalResourceLink ? (CMapEntityEvt) new CMapDeleteResourceLinkEvt(this) : new CMapDeleteEntityEvt(this);
		return entityUndo(evt, undo, ge);
	}

	protected CMapEntityEvt entityUndo(CMapEvt evt, CMapEntityEvt undo, GraphicalEntity ge) {
		undo._cmapComp = evt._cmapComp;
		undo._ge = ge;
		return undo;
	}

	/** The map's propositions by id. */
	protected static Hashtable propositions(GraphicalConceptMap gcm) {
		// Keyed by id, so that finish can compare the sets before and after a change; an absent
		// map gives an empty table.
		Hashtable h = new Hashtable();
		if (gcm == null || gcm.getConceptMapRef() == null)
			return h;
		for (Enumeration e = gcm.getConceptMapRef().getPropositionRefs(); e.hasMoreElements();) {
			Proposition p = (Proposition) e.nextElement();
			h.put(p.getId(), p);
		}
		return h;
	}

	/** Gives the notification the command's canvas, action and user and posts it as its reply. */
	protected void replyTo(CMapEvt evt, CMapEvt rep) {
		rep._cmapComp = evt._cmapComp;
		rep._actionId = evt._actionId;
		// The ignore flag and the name are copied along with the canvas and action id, so the
		// notification is handled as the command was.
		rep._ignoreAction = evt._ignoreAction;
		rep._name = evt._name;
		evt.reply(rep);
	}

	protected void replyProposition(CMapEvt evt, CMapPropositionEvt rep, Proposition p) {
		rep._prop = p;
		replyTo(evt, rep);
	}

	/**
	 * Posts the change notification, then the propositions that appeared or went since before
	 * (when before is given), and repaints the canvas.
	 */
	protected void finish(CMapEvt evt, CMapDSChangedEvt rep, GraphicalConceptMap gcm, Hashtable before) {
		// The undo events carry the command's action id, so the commands of one action undo as one step.
		for (Enumeration e = rep._undoEvents.elements(); e.hasMoreElements();)
			((CMapEvt) e.nextElement())._actionId = evt._actionId;
		replyTo(evt, rep);
		// Propositions are compared only when a before table was given and the change succeeded;
		// each vanished id is reported before each new one, after the main notification.
		if (before != null && rep._xcp == null) {
			Hashtable after = propositions(gcm);
			for (Enumeration e = before.keys(); e.hasMoreElements();) {
				Object id = e.nextElement();
				if (!after.containsKey(id))
					replyProposition(evt, new CMapPropositionDeletedEvt(this), (Proposition) before.get(id));
			}
			for (Enumeration e = after.keys(); e.hasMoreElements();) {
				Object id = e.nextElement();
				if (!before.containsKey(id))
					replyProposition(evt, new CMapPropositionAddedEvt(this), (Proposition) after.get(id));
			}
		}
		// Repainting needs a canvas; a command without one changes the model only.
		if (evt._cmapComp != null)
			evt._cmapComp.redrawAll();
	}
}
