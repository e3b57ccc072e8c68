/*
 * Runs at sequence number 30, between connections and concepts. On compare it colors the
 * background of every matched source linking phrase, and it reports matches against the number of
 * linking phrases in the source map. Lookups in both directions and the text comparator statistics
 * are all read from the linking phrase parts of the TwoCmapComparison result.
 */
package nlk.compare.cmapCompare;

import java.util.Vector;

import nlk.base.Entity;
import nlk.base.ExtColor;
import nlk.compare.CompareStatistic;
import nlk.compare.TwoCmapComparison;

public class CmapLinkingPhraseComparator extends BaseCmapComparator {
	public Integer getCompareSequenceNum() {
		return new Integer(30);
	}

	public String getComparatorName() {
		return "Linking Phrases";
	}

	public String getComparatorDescription() {
		return "Compare linking phrases only.";
	}

	public void compare(TwoCmapComparison aResult) {
		super.compare(aResult);
		
		styleAllSourceEntities(true);
	}

	/**
	 * The percentage is truncated by integer division, so 5 of 8 gives 62%, and a source map
	 * without linking phrases gives 0%.
	 */
	public CompareStatistic getStatistics() {
		int srcMapLinkingPhrasesNum = _textCompareResult.getSourceCmap().getConceptMapRef().getNumLinkingPhrases();
		int matchedLinkingPhrasesNum = _textCompareResult.getAllLinkingPhraseMatches().size();
		
		String statDesc =
			"Matched " + matchedLinkingPhrasesNum + " of " + srcMapLinkingPhrasesNum +
			" (" +
			(srcMapLinkingPhrasesNum == 0? 0 :
				(matchedLinkingPhrasesNum * 100 / srcMapLinkingPhrasesNum)) +
			"%) " +
			" linking phrases.";

		return new CompareStatistic(this,statDesc,getAllMatchingSourceEntities());
	}
	
	public Vector getTextCompareStatistics() {
		return TwoCmapComparison.getTextCompareStatistics(
			_textCompareResult.getAllLinkingPhraseMatches(),
			_textCompareResult.getActiveTextComparators());
	}
	
	/**
	 * Returns a new Vector built from the key set, which CmapCompareTool.markTargetMatches tests
	 * with containsAll before styling a multi-entity selection.
	 */
	public Vector getAllMatchingSourceEntities() {
		return new Vector(
			_textCompareResult.getAllLinkingPhraseMatches().keySet());
	}

	public Vector getMatchingTargetEntities(Entity _srcMapEntity) {
		return _textCompareResult.getLinkingPhraseMatches(_srcMapEntity);
	}

	public Vector getMatchingSourceEntities(Entity _targetMapEntity) {
		return _textCompareResult.getReverseLinkingPhraseMatches(_targetMapEntity);
	}

	/**
	 * Same constant as concepts, independent of strength.
	 */
	public ExtColor getMatchColor(Entity srcEntity, int cmpPctlStrength) {
		return BaseCmapComparator.COLOR_EXACT_MATCH;
	}

	public void styleAllSourceEntities(boolean doStyle) {
		styleSourceEntities(_textCompareResult.getAllLinkingPhraseMatches(),doStyle);
	}
	
	public void styleAllTargetEntities(boolean doStyle) {
		styleTargetEntities(_textCompareResult.getAllLinkingPhraseMatches(),doStyle);
	}
	
	public String getMatchStyle(Entity srcEntity) {
		return "nlk.base.graphicallinkingphrase.background.color";
	}
}
