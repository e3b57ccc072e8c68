/*
 * Shared highlighting logic for the concept map comparators. A subclass supplies the match maps,
 * the color and the style key, and these methods walk the matches and recolor entities in the
 * source or target map. Once compare has stored the comparison result, the map-driven
 * styleSourceEntities and styleTargetEntities mark or unmark entities through markMatch and
 * unmarkMatch, which edit a style sheet entry and redraw the entity. The entity-driven
 * styleSourceEntities variants instead post select or deselect events. Original style values live
 * in one static table keyed by graphical entity id, so every comparator instance shares it and any
 * initialize call replaces it for all of them.
 */
package nlk.compare.cmapCompare;

import core.base.Core;
import core.exception.EvtHandlersFailedXcp;
import core.exception.InvalidParameterXcp;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import nlk.base.Entity;
import nlk.base.ExtColor;
import nlk.base.GraphicalConceptMap;
import nlk.base.GraphicalEntity;
import nlk.compare.CompareMod;
import nlk.compare.TwoCmapComparison;
import nlk.compare.textCompare.EntityEquality;
import nlk.event.cmap.CMapDeselectEntityEvt;
import nlk.event.cmap.CMapSelectEntityEvt;
import nlk.exception.ItemNotFoundXcp;
import nlk.util.CMapComponent;

public abstract class BaseCmapComparator implements CmapComparator {

	public static final ExtColor COLOR_EXACT_MATCH = new ExtColor(166, 226, 179);
	public static final ExtColor COLOR_NO_MATCH = new ExtColor(0xff0000);
	public static final ExtColor COLOR_HALF_MATCH = new ExtColor(0xffff00);

	protected Core _core = null;
	protected TwoCmapComparison _textCompareResult = null;
	
	/**
	 * Static, so it is shared by every comparator instance. It maps a graphical entity id to the
	 * style value of its own it had before it was first marked, or to NO_OWN_STYLE, so unmarking
	 * can put it back.
	 */
	protected static Hashtable _savedStyles = new Hashtable();
	/**
	 * Sentinel stored instead of null, because Hashtable rejects null values. It records that an
	 * entity was already saved even when it had no own value, so a second markMatch does not
	 * capture the match color as the original.
	 */
	private static final Object NO_OWN_STYLE = new Object();

	//Abstract methods
	public abstract Integer getCompareSequenceNum();
	public abstract String getComparatorName();
	public abstract String getComparatorDescription();
	public abstract ExtColor getMatchColor(Entity srcEntity,int cmpPctlStrength);
	public abstract String getMatchStyle(Entity srcEntity);
	public abstract Vector getAllMatchingSourceEntities();

	public abstract void styleAllSourceEntities(boolean doStyle);
	public abstract void styleAllTargetEntities(boolean doStyle);
	public abstract Vector getMatchingTargetEntities(Entity _srcMapEntity);
	public abstract Vector getMatchingSourceEntities(Entity _targetMapEntity);

	/**
	 * Stores the core that selectMatch and deselectMatch post events to. Because _savedStyles is
	 * static, replacing it here drops the saved originals of every comparator, so an entity still
	 * marked at this point can only have its match key removed by unmarkMatch, not restored.
	 */
	public void initialize(Core aCore) {
		_core = aCore;

		if (_savedStyles.size() > 0) {
			_savedStyles = new Hashtable();
		}
	}
	
	/**
	 * Only stores the result. The subclasses call this first and then style, and every styling
	 * method reads components and maps from this result, so they need compare to have run first.
	 */
	public void compare(TwoCmapComparison aResult) {
		_textCompareResult = aResult;
	}
	
	/**
	 * Only the keys of the map are read, each taken as a source entity. Each is marked at strength
	 * 100 or unmarked in the source component. An ItemNotFoundXcp is printed so that the remaining
	 * keys are still processed.
	 */
	public void styleSourceEntities(Hashtable entityMatches,boolean doStyle) {
		//Expect entityMatches to be entityMatches of source entity to Vector of target entities
		if (entityMatches == null) {
			return;
		}

		Enumeration srcMapEntities = entityMatches.keys();

		while(srcMapEntities.hasMoreElements()) {
			Entity srcMapEntity = (Entity)srcMapEntities.nextElement();

			try {
				if (doStyle) {
					markMatch(
						_textCompareResult.getSourceCMapComponent(),
						srcMapEntity,
						100);
				} else {
					unmarkMatch(
						_textCompareResult.getSourceCMapComponent(),
						srcMapEntity);
				}
			} catch(ItemNotFoundXcp excp) {
				excp.printStackTrace();
			}
		}
	}
	
	/**
	 * Uses only the keys and looks each source entity's matches up again through
	 * getMatchingTargetEntities, so the outcome depends on the subclass lookup rather than on the
	 * map's values.
	 */
	public void styleTargetEntities(Hashtable entityMatches, boolean doStyle) {
		//Expect entityMatches to be entityMatches of source entity to Vector of target entities
		if (entityMatches == null) {
			return;
		}

		Enumeration srcMapEntities = entityMatches.keys();

		while(srcMapEntities.hasMoreElements()) {
			Entity srcMapEntity = (Entity)srcMapEntities.nextElement();
			styleTargetEntities(srcMapEntity,doStyle);
		}
	}

	/**
	 * Each element of the match vector must be an EntityEquality, and its target entity is marked
	 * or unmarked in the target component. A null entity or a null match list does nothing.
	 */
	public void styleTargetEntities(Entity srcMapEntity, boolean doStyle) {
		if ((srcMapEntity == null)) {
			return;
		}

		Vector matchedEntities = getMatchingTargetEntities(srcMapEntity);

		if (matchedEntities == null) {
			return;
		}

		for(int j = 0 ; j < matchedEntities.size(); j++) {
			EntityEquality match =
				(EntityEquality)matchedEntities.elementAt(j);

			Entity targetMapEntity = match.getTargetEntity();

			try {
				if (doStyle) {
					markMatch(
						_textCompareResult.getTargetCMapComponent(),
						targetMapEntity,
						100);
				} else {
					unmarkMatch(
						_textCompareResult.getTargetCMapComponent(),
						targetMapEntity);
				}
			} catch(ItemNotFoundXcp excp) {
				excp.printStackTrace();
			}
		}
	}
	
	public void styleTargetEntities(Vector srcMapEntities, boolean doStyle) {
		if (srcMapEntities == null) {
			return;
		}

		for(int i = 0 ; i < srcMapEntities.size(); i++) {
			styleTargetEntities(
				(Entity)srcMapEntities.elementAt(i),
				doStyle);
		}
	}

	/**
	 * Unlike the other styling paths this does not touch style sheets. For each reverse match it
	 * posts a select or deselect event on the source map, taking the entity from getTargetEntity
	 * of each EntityEquality. Any exception, including event handler failures, is printed and the
	 * loop continues.
	 */
	public void styleSourceEntities(Entity targetMapEntity, boolean doStyle) {
		if ((targetMapEntity == null)) {
			return;
		}

		Vector matchedEntities = getMatchingSourceEntities(targetMapEntity);

		if (matchedEntities == null) {
			return;
		}

		for(int j = 0 ; j < matchedEntities.size(); j++) {
			EntityEquality match =
				(EntityEquality)matchedEntities.elementAt(j);

			Entity srcMapEntity = match.getTargetEntity();

			try {
				if (doStyle) {
					selectMatch(
						_textCompareResult.getSourceCmap(),
						srcMapEntity,
						100);
				} else {
					deselectMatch(
						_textCompareResult.getSourceCmap(),
						srcMapEntity);
				}
			} catch(Exception excp) {
				excp.printStackTrace();
			}
		}
	}

	public void styleSourceEntities(Vector targetMapEntities, boolean doStyle) {
		if (targetMapEntities == null) {
			return;
		}

		for(int i = 0 ; i < targetMapEntities.size(); i++) {
			styleSourceEntities(
				(Entity)targetMapEntities.elementAt(i),
				doStyle);
		}
	}

	/**
	 * The original local style value is captured only on the first mark of a graphical entity, so
	 * marking the same entity twice keeps the pre-mark value. cmpPctlStrength goes straight to
	 * getMatchColor; every caller in this class passes 100.
	 */
	protected synchronized void markMatch(
		CMapComponent cmapComp,
		Entity srcMapEntity,
		int cmpPctlStrength) throws ItemNotFoundXcp {
		if ((cmapComp == null) || (srcMapEntity == null)) {
			return;
		}
		
		//Set style sheet and update repaint
		GraphicalEntity graphicalRep = srcMapEntity.getGraphicalRepRef(cmapComp.getGraphicalConceptMapRef().getId());
			
		// An entity with no graphical representation in this component's map is left untouched.
		if (graphicalRep == null) {
			return;
		}

		//Save the style, or that it had none of its own
		if (!_savedStyles.containsKey(graphicalRep.getId())) {
			Object savedStyle = graphicalRep.getStyleSheet().getLocal(getMatchStyle(srcMapEntity));
			_savedStyles.put(graphicalRep.getId(),savedStyle != null ? savedStyle : NO_OWN_STYLE);
		}

		graphicalRep.getStyleSheet().put(
			getMatchStyle(srcMapEntity),
			getMatchColor(srcMapEntity, cmpPctlStrength));

		//Redraw objects that were affected
		cmapComp.redrawEntity(graphicalRep);
	}

	/**
	 * The event carries the graphical entity and the focused map component of the compare window
	 * holding cmapTarget, and it is handed to the core rather than applied directly.
	 * cmpPctlStrength is not used.
	 */
	protected void selectMatch(
		GraphicalConceptMap cmapTarget,
		Entity mapEntity,
		int cmpPctlStrength) throws ItemNotFoundXcp,
		EvtHandlersFailedXcp,
		InvalidParameterXcp {
		if ((cmapTarget == null) || (mapEntity == null)) {
			return;
		}

		//Post a select event for the entity's graphical representation
		GraphicalEntity graphicalRep =
			mapEntity.getGraphicalRepRef(cmapTarget.getId());

		if (graphicalRep == null) {
			return;
		}

		CMapSelectEntityEvt selEntityEvt = new CMapSelectEntityEvt();

		selEntityEvt._cmapComp =
			CompareMod
				.getInstance()
				.getWndForCmap(cmapTarget)
				.getCMapComponentInFocus();

		selEntityEvt._ge = graphicalRep;

		_core.postModuleEvt(selEntityEvt);
	}

	/**
	 * Mirrors selectMatch with a deselect event, built the same way from the focused component of
	 * the window for cmapTarget.
	 */
	protected void deselectMatch(GraphicalConceptMap cmapTarget, Entity mapEntity)
		throws ItemNotFoundXcp, EvtHandlersFailedXcp, InvalidParameterXcp {
		if ((cmapTarget == null) || (mapEntity == null)) {
			return;
		}

		//Post a deselect event for the entity's graphical representation
		GraphicalEntity graphicalRep =
			mapEntity.getGraphicalRepRef(cmapTarget.getId());

		if (graphicalRep == null) {
			return;
		}

		CMapDeselectEntityEvt deselectEntityEvt =
			new CMapDeselectEntityEvt();

		deselectEntityEvt._cmapComp =
			CompareMod
				.getInstance()
				.getWndForCmap(	cmapTarget)
				.getCMapComponentInFocus();

		deselectEntityEvt._ge = graphicalRep;

		_core.postModuleEvt(deselectEntityEvt);
	}

	/**
	 * Reverts a mark. The match style key is removed first, and the saved value is then put back
	 * only if the entity had one of its own; otherwise the key stays unset.
	 */
	protected synchronized void unmarkMatch(
		CMapComponent cmapComp,
		Entity entity) throws ItemNotFoundXcp {
		if ((cmapComp == null) || (entity == null) || (cmapComp.getGraphicalConceptMapRef() == null)) {
			return;
		}
		
		//Set style sheet and update repaint
		GraphicalEntity graphicalRep = entity.getGraphicalRepRef(cmapComp.getGraphicalConceptMapRef().getId());
			
		if (graphicalRep == null) {
			return;
		}

		graphicalRep.getStyleSheet().remove(getMatchStyle(entity));

		//Restore style
		Object savedStyle = _savedStyles.get(graphicalRep.getId());
		if ((savedStyle != null) && (savedStyle != NO_OWN_STYLE)) {
			graphicalRep.getStyleSheet().put(
				getMatchStyle(entity),
				savedStyle);
		}

		//Redraw objects that were affected
		cmapComp.redrawEntity(graphicalRep);
	}
}
