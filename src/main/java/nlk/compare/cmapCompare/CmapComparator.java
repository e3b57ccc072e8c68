package nlk.compare.cmapCompare;

import java.util.Vector;

import core.base.Core;

import nlk.base.Entity;
import nlk.compare.CompareStatistic;
import nlk.compare.TwoCmapComparison;

/**
 * One kind of map comparison (concepts, linking phrases, connections, propositions): it reads
 * the matches of a TwoCmapComparison, reports them and marks the matched entities in the maps.
 */
public interface CmapComparator {
	public void initialize(Core core);

	/**
	 * The number listed for this kind in CompareOptions: propositions 10, connections 20, linking
	 * phrases 30, concepts 40.
	 */
	public Integer getCompareSequenceNum();

	public String getComparatorName();

	public String getComparatorDescription();

	/**
	 * aResult already holds the text matches; this reads them rather than comparing texts itself.
	 */
	public void compare(TwoCmapComparison aResult);

	/** The overall result line, such as "Matched 3 of 5 (60%) concepts." */
	public CompareStatistic getStatistics();

	/** One line per group and per matched entity, by the text method that matched it. */
	public Vector getTextCompareStatistics();

	public void styleAllSourceEntities(boolean doStyle);

	public void styleAllTargetEntities(boolean doStyle);

	public void styleSourceEntities(Entity targetMapEntity, boolean doStyle);

	public void styleSourceEntities(Vector targetMapEntities, boolean doStyle);

	public void styleTargetEntities(Entity srcMapEntity, boolean doStyle);

	public void styleTargetEntities(Vector srcMapEntities, boolean doStyle);

	public Vector getAllMatchingSourceEntities();
}
