/*
 * Converts between map events and Actions both ways. toAction sends drawing updates and "...ed"
 * notifications to a StorableEventHandler; any other map event is read as a command event (as kept
 * in undo lists) and turned directly into the action that posts it again, with the command's user
 * and edit id. toEvent goes the other way, sending each Action to the handler method of its type.
 * Each method tests types in a fixed order and the first match wins, so placing a subtype after
 * its parent type changes the result.
 */
package nlk.util.storableEvents;

import java.util.Vector;

import nlk.base.ExtVector;
import nlk.base.GraphicalEntity;
import nlk.event.cmap.CMapAddEntityCtrlPtEvt;
import nlk.event.cmap.CMapAddStylesEvt;
import nlk.event.cmap.CMapAddVectorOfEntitiesEvt;
import nlk.event.cmap.CMapAddVectorOfNodesToBigNodeEvt;
import nlk.event.cmap.CMapBigNodeChildrenModifiedEvt;
import nlk.event.cmap.CMapBigNodeExpandedStateChangedEvt;
import nlk.event.cmap.CMapConnectionDirectionModifiedEvt;
import nlk.event.cmap.CMapDeleteVectorOfEntitiesEvt;
import nlk.event.cmap.CMapEntityAddedEvt;
import nlk.event.cmap.CMapEntityCtrlPtModifiedEvt;
import nlk.event.cmap.CMapEntityDeletedEvt;
import nlk.event.cmap.CMapEntityDeselectedEvt;
import nlk.event.cmap.CMapEntityEvt;
import nlk.event.cmap.CMapEntityModifiedEvt;
import nlk.event.cmap.CMapEntityReplacedEvt;
import nlk.event.cmap.CMapEntitySelectedEvt;
import nlk.event.cmap.CMapEvt;
import nlk.event.cmap.CMapExpandShrinkBigNode;
import nlk.event.cmap.CMapModifiedLayoutEvt;
import nlk.event.cmap.CMapModifyConnectionCtrlPtLocationEvt;
import nlk.event.cmap.CMapModifyEntityCtrlPtLocationEvt;
import nlk.event.cmap.CMapModifyEntityLocationEvt;
import nlk.event.cmap.CMapModifyEntityStylesEvt;
import nlk.event.cmap.CMapModifyEntityTextEvt;
import nlk.event.cmap.CMapModifyVectorOfEntitiesLocationEvt;
import nlk.event.cmap.CMapNodesMergedEvt;
import nlk.event.cmap.CMapRemoveEntityCtrlPtEvt;
import nlk.event.cmap.CMapRemoveStylesEvt;
import nlk.event.cmap.CMapRemoveVectorOfNodesFromBigNodeEvt;
import nlk.event.cmap.CMapReplaceEntityEvt;
import nlk.event.cmap.CMapReplaceVisibleMapEvt;
import nlk.event.cmap.CMapReverseConnectionDirectionEvt;
import nlk.event.cmap.CMapSetBidirectionalValueEvt;
import nlk.event.drawing.DrawingUpdateEvent;
import nlk.util.CMapComponent;

/**
 * Turns map events into Actions and Actions back into command events. Notifications ("...ed"
 * events) go through a StorableEventHandler; the command events found in undo lists are turned
 * into the action that posts them again.
 */
public class StorableEvents {

	/** The action for a notification or a command event, or null if it has none. */
	public static Action toAction(Object evt, StorableEventHandler h) {
		// Drawing updates are not map events, so they must be caught before the next test returns
		// null.
		if (evt instanceof DrawingUpdateEvent)
			return h.handleDrawingEvt((DrawingUpdateEvent) evt);
		// Objects that are not map events have no action form; Action.setUndoActions leaves the
		// null out.
		if (!(evt instanceof CMapEvt))
			return null;
		// Notification types come first, so an event of one of these types never reaches
		// commandToAction.
		CMapEvt e = (CMapEvt) evt;
		// notifications
		if (e instanceof CMapBigNodeChildrenModifiedEvt)
			return h.handleCMapBigNodeChildrenModifiedEvt((CMapBigNodeChildrenModifiedEvt) e);
		if (e instanceof CMapBigNodeExpandedStateChangedEvt)
			return h.handleCMapBigNodeExpandedStateChangedEvt((CMapBigNodeExpandedStateChangedEvt) e);
		if (e instanceof CMapEntityCtrlPtModifiedEvt)
			return h.handleCMapEntityCtrlPtModifiedEvt((CMapEntityCtrlPtModifiedEvt) e);
		if (e instanceof CMapEntityAddedEvt)
			return h.handleCMapEntityAddedEvt((CMapEntityAddedEvt) e);
		if (e instanceof CMapEntityDeletedEvt)
			return h.handleCMapEntityDeletedEvt((CMapEntityDeletedEvt) e);
		// A layout notification with no requesting event gives null instead of an action.
		if (e instanceof CMapModifiedLayoutEvt)
			return ((CMapModifiedLayoutEvt) e)._modifyLayoutRequestingEvt == null ? null
				: h.handleCMapModifiedLayoutEvt((CMapModifiedLayoutEvt) e);
		if (e instanceof CMapEntityModifiedEvt)
			return h.handleCMapEntityModifiedEvt((CMapEntityModifiedEvt) e);
		if (e instanceof CMapEntityReplacedEvt)
			return h.handleCMapEntityReplacedEvt((CMapEntityReplacedEvt) e);
		if (e instanceof CMapNodesMergedEvt)
			return h.handleCMapNodesMergedEvt((CMapNodesMergedEvt) e);
		if (e instanceof CMapConnectionDirectionModifiedEvt)
			return h.handleCMapConnectionDirectionModifiedEvt((CMapConnectionDirectionModifiedEvt) e);
		if (e instanceof CMapEntitySelectedEvt)
			return h.handleCMapEntitySelectedEvt((CMapEntitySelectedEvt) e);
		if (e instanceof CMapEntityDeselectedEvt)
			return h.handleCMapEntityDeselectedEvt((CMapEntityDeselectedEvt) e);
		// Every map event left over is taken as a command; it still gives null when no command
		// type matches.
		return commandToAction(e);
	}

	/** The action that posts a command event (as found in undo lists) again, or null. */
	protected static Action commandToAction(CMapEvt e) {
		// The event's _name becomes the action's user name.
		String user = e._name;
		Action a = null;
		// Whole-map, vector and big-node commands are tested before the single-entity ones; an
		// entity event with a null _ge matches nothing and gives null.
		if (e instanceof CMapReplaceVisibleMapEvt)
			a = new ReplaceCMapAction("800", user, ((CMapReplaceVisibleMapEvt) e)._cmap);
		else if (e instanceof CMapAddVectorOfEntitiesEvt)
			a = new EntityAddedAction("001", user, ((CMapAddVectorOfEntitiesEvt) e)._vEntities, ((CMapAddVectorOfEntitiesEvt) e)._bTransient);
		else if (e instanceof CMapDeleteVectorOfEntitiesEvt)
			a = new EntityDeletedAction("002", user, ids(((CMapDeleteVectorOfEntitiesEvt) e)._vEntities));
		else if (e instanceof CMapAddVectorOfNodesToBigNodeEvt) {
			CMapAddVectorOfNodesToBigNodeEvt b = (CMapAddVectorOfNodesToBigNodeEvt) e;
			// A missing big node gives a null node id; "403" below never records a node id.
			a = new BigNodeAction("402", user, b._geBigNode == null ? null : b._geBigNode.getId(), ids(b._vNodes));
		} else if (e instanceof CMapRemoveVectorOfNodesFromBigNodeEvt)
			a = new BigNodeAction("403", user, null, ids(((CMapRemoveVectorOfNodesFromBigNodeEvt) e)._vNodes));
		else if (e instanceof CMapEntityEvt && ((CMapEntityEvt) e)._ge != null)
			a = entityCommandToAction((CMapEntityEvt) e, user);
		// Only actions built here get the command's edit id; actions from notifications come from
		// the handler as they are.
		if (a != null)
			a.setEventId(e._actionId);
		return a;
	}

	/**
	 * The caller checks that _ge is set, so ge.getId() below has an entity to read; each command
	 * type maps to one action code and an unmatched type gives null.
	 */
	private static Action entityCommandToAction(CMapEntityEvt e, String user) {
		GraphicalEntity ge = e._ge;
		if (e instanceof CMapModifyEntityTextEvt) {
			Vector ls = ((CMapModifyEntityTextEvt) e)._localStyles;
			// The local styles are copied into a new ExtVector; null stays null.
			return new EntityModifiedAction("101", user, ge.getId(), ((CMapModifyEntityTextEvt) e)._text, ls == null ? null : new ExtVector(ls));
		}
		if (e instanceof CMapModifyEntityLocationEvt)
			return new EntityModifiedAction("104", user, ge.getId(), ((CMapModifyEntityLocationEvt) e)._x, ((CMapModifyEntityLocationEvt) e)._y);
		if (e instanceof CMapModifyVectorOfEntitiesLocationEvt) {
			CMapModifyVectorOfEntitiesLocationEvt m = (CMapModifyVectorOfEntitiesLocationEvt) e;
			// Ids and new locations stay in the same order, since ids keeps the order of the
			// entities; the location values go into a new Vector.
			return new EntityModifiedAction("103", user, ids(m._vEntities), new Vector(m._vExtPointValues));
		}
		if (e instanceof CMapModifyEntityStylesEvt)
			return new EntityModifiedAction("102", user, ge.getId(), ((CMapModifyEntityStylesEvt) e)._bModifyDefault, ((CMapModifyEntityStylesEvt) e)._styles);
		if (e instanceof CMapAddStylesEvt)
			return new EntityModifiedAction("607", user, ge.getId(), ((CMapAddStylesEvt) e)._bModifyDefault, ((CMapAddStylesEvt) e)._styles);
		if (e instanceof CMapRemoveStylesEvt)
			return new EntityModifiedAction("606", user, ge.getId(), ((CMapRemoveStylesEvt) e)._bModifyDefault, ((CMapRemoveStylesEvt) e)._styles);
		if (e instanceof CMapReverseConnectionDirectionEvt)
			return new ConnectionDirectionModifiedAction("702", user, ge.getId());
		if (e instanceof CMapSetBidirectionalValueEvt) {
			ConnectionDirectionModifiedAction c = new ConnectionDirectionModifiedAction("701", user, ge.getId());
			c._biDirectionalValue = ((CMapSetBidirectionalValueEvt) e)._bidirectional;
			return c;
		}
		if (e instanceof CMapModifyEntityCtrlPtLocationEvt) {
			CMapModifyEntityCtrlPtLocationEvt c = (CMapModifyEntityCtrlPtLocationEvt) e;
			// Only a connection's control point move carries a node connection point; all other
			// cases record -1, as the remove and add cases below do.
			int pt = (c instanceof CMapModifyConnectionCtrlPtLocationEvt) ? ((CMapModifyConnectionCtrlPtLocationEvt) c)._NodeConnectionPt : -1;
			return new ControlPointAction("301", user, c._ctrlPt, pt, c._x, c._y, ge);
		}
		if (e instanceof CMapRemoveEntityCtrlPtEvt) {
			CMapRemoveEntityCtrlPtEvt c = (CMapRemoveEntityCtrlPtEvt) e;
			return new ControlPointAction("302", user, c._ctrlPt, -1, c._x, c._y, ge);
		}
		if (e instanceof CMapAddEntityCtrlPtEvt) {
			CMapAddEntityCtrlPtEvt c = (CMapAddEntityCtrlPtEvt) e;
			return new ControlPointAction("303", user, c._ctrlPt, -1, c._x, c._y, ge);
		}
		if (e instanceof CMapExpandShrinkBigNode)
			return new BigNodeAction("401", user, ge.getId(), ((CMapExpandShrinkBigNode) e)._bExpand);
		// Keeps only the ids of the old entity and of the new one.
		if (e instanceof CMapReplaceEntityEvt)
			return new EntityReplacedAction("501", user, ge.getId(), ((CMapReplaceEntityEvt) e)._geNew.getId());
		// Matched by the end of the fully qualified class name, so "a.b.CMapAddConceptEvt"
		// matches; the single entity goes into a one-element vector, the shape "001" has for
		// vector adds.
		String name = e.getClass().getName();
		// CMapAddConceptEvt, CMapAddLinkingPhraseEvt, CMapAddConnectionEvt ... / CMapDeleteEntityEvt
		if (name.endsWith("CMapAddConceptEvt") || name.endsWith("CMapAddLinkingPhraseEvt") || name.endsWith("CMapAddConnectionEvt")) {
			Vector v = new Vector();
			v.addElement(ge);
			return new EntityAddedAction("001", user, v, false);
		}
		// A single delete keeps only the id, in a one-element vector, as vector deletes do through
		// ids.
		if (name.endsWith("CMapDeleteEntityEvt")) {
			Vector v = new Vector();
			v.addElement(ge.getId());
			return new EntityDeletedAction("002", user, v);
		}
		return null;
	}

	/** The ids of a vector of graphical entities. */
	private static Vector ids(Vector entities) {
		// A null vector gives an empty one; every element is cast to GraphicalEntity, and the
		// order is kept.
		Vector v = new Vector();
		if (entities != null)
			for (int i = 0; i < entities.size(); i++)
				v.addElement(((GraphicalEntity) entities.elementAt(i)).getId());
		return v;
	}

	/** The command event that makes an action's change on component, or null. */
	public static CMapEvt toEvent(Action a, CMapComponent c, StorableEventHandler h) {
		// Tests action types in a fixed order; a null action or an unmatched type gives null, and
		// a null from the handler is passed on unchanged.
		if (a instanceof ReplaceCMapAction)
			return h.handleReplaceCMapAction(a, c);
		if (a instanceof EntityAddedAction)
			return h.handleEntityAddedAction((EntityAddedAction) a, c);
		if (a instanceof EntityMergedAction)
			return h.handleEntityMergedAction((EntityMergedAction) a, c);
		if (a instanceof ConnectionDirectionModifiedAction)
			return h.handleConnectionDirectionModifiedAction((ConnectionDirectionModifiedAction) a, c);
		if (a instanceof EntityDeletedAction)
			return h.handleEntityDeletedAction((EntityDeletedAction) a, c);
		if (a instanceof ControlPointAction)
			return h.handleControlPointAction((ControlPointAction) a, c);
		if (a instanceof EntityModifiedAction)
			return h.handleEntityModifiedAction((EntityModifiedAction) a, c);
		if (a instanceof EntityLayoutAction)
			return h.handleEntityLayoutAction((EntityLayoutAction) a, c);
		if (a instanceof BigNodeAction)
			return h.handleBigNodeAction((BigNodeAction) a, c);
		if (a instanceof EntityReplacedAction)
			return h.handleEntityReplacedAction((EntityReplacedAction) a, c);
		if (a instanceof EntitySelectedAction)
			return h.handleEntitySelectedAction((EntitySelectedAction) a, c);
		if (a instanceof EntityDeselectedAction)
			return h.handleEntityDeselectedAction((EntityDeselectedAction) a, c);
		// A drawing action is replayed for its effect only, so this branch also ends with null.
		if (a instanceof EntityDrawingAction)
			h.handleEntityDrawingAction((EntityDrawingAction) a, c);
		return null;
	}
}
