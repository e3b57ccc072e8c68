/*
 * Builds the set of concept map comparators named in a resource bundle, keeps those whose sequence
 * number is enabled in the compare options, and fans every comparison and highlighting request out
 * to them in ascending sequence number order. compare must run before getTextComparators, since
 * the text compare tool is only captured there. The mark methods turn a selection into style
 * changes by passing the same entity or list to each comparator's style methods.
 */
package nlk.compare.cmapCompare;

import core.base.Core;
import core.util.I18N;

import java.util.Collections;
import java.util.Comparator;
import java.util.StringTokenizer;
import java.util.Vector;

import nlk.base.Entity;
import nlk.compare.TwoCmapComparison;
import nlk.compare.gui.CompareOptions;
import nlk.compare.textCompare.TextCompareTool;

public class CmapCompareTool {
	private Vector _cmapComparatorRegistry = null;
	private I18N _i18n = null;
	private CompareOptions _options = null;
	private Core _core = null;
	private TextCompareTool _textCompTool = null;

	public CmapCompareTool(Core aCore, CompareOptions options) {
		_core = aCore;
		_cmapComparatorRegistry = new Vector();
		_options = options;

		_i18n =
			new I18N(
				CmapCompareTool.class
					.getPackage()
					.getName()
					+ ".encodings.CmapCompareTool");

		// The value is a pipe-separated list of fully qualified class names. Each class needs an
		// accessible no-argument constructor and must implement CmapComparator.
		String mapComparatorClasses = _i18n.getString("mapComparatorClasses");

		//Load configuration and instantiate map comparators
		StringTokenizer st = new StringTokenizer(mapComparatorClasses, "|");

		while(st.hasMoreTokens()) {
			//Instantiate map comparator instances
			try {
				Class cmapCompareToolClass = 
					Class.forName(st.nextToken());

				CmapComparator aMapComparator =
					(CmapComparator)cmapCompareToolClass.newInstance();

				// A comparator whose sequence number is not listed in the options is created but
				// discarded without being initialized.
				if (options
					._cmapComparatorSequenceNums
					.contains(aMapComparator.getCompareSequenceNum())) {

					aMapComparator.initialize(_core);

					_cmapComparatorRegistry.add(aMapComparator);
				}

			} catch (Exception e) {
				// A name that cannot be loaded, instantiated or cast is printed and skipped, and
				// the remaining names are still tried.
				e.printStackTrace();
			}
		}

		// Sorting fixes the run order, for the comparators shown here connections 20, linking
		// phrases 30, then concepts 40.
		Collections.sort(_cmapComparatorRegistry,new CmapComparatorSorter());
	}

	/**
	 * Each comparator's compare call also styles its matched source entities. The vector then gets
	 * one overall statistic followed by that comparator's text comparator statistics, so entries
	 * are grouped by comparator but are not one per comparator.
	 */
	public Vector compare(TwoCmapComparison aResult) {
		Vector mapComparatorStats = new Vector();
		_textCompTool = aResult.getTextCompareTool();

		for(int i = 0; i < _cmapComparatorRegistry.size(); i++) {
			CmapComparator currentCMapComparator
				= (CmapComparator)_cmapComparatorRegistry.elementAt(i);
			
			currentCMapComparator.compare(aResult);

			mapComparatorStats.add(currentCMapComparator.getStatistics());
			mapComparatorStats.addAll(
				currentCMapComparator.getTextCompareStatistics());
		}

		return mapComparatorStats;
	}
	
	public void markAllSourceMatches(boolean doStyle) {
		for(int i = 0; i < _cmapComparatorRegistry.size(); i++) {
			CmapComparator currentCMapComparator
				= (CmapComparator)_cmapComparatorRegistry.elementAt(i);

			currentCMapComparator.styleAllSourceEntities(doStyle);
		}
	}

	public void markAllTargetMatches(boolean doStyle) {
		for(int i = 0; i < _cmapComparatorRegistry.size(); i++) {
			CmapComparator currentCMapComparator
				= (CmapComparator)_cmapComparatorRegistry.elementAt(i);

			currentCMapComparator.styleAllTargetEntities(doStyle);
		}
	}

	public void markTargetMatches(Entity srcMapEntity, boolean doStyle) {
		for(int i = 0; i < _cmapComparatorRegistry.size(); i++) {
			CmapComparator currentCMapComparator
				= (CmapComparator)_cmapComparatorRegistry.elementAt(i);

			currentCMapComparator.styleTargetEntities(srcMapEntity,doStyle);
		}
	}

	/**
	 * For example, if the list holds one concept and one linking phrase, no comparator's matched
	 * sources contain both, so nothing is styled. An empty list passes the check for every
	 * comparator and styles nothing.
	 */
	public void markTargetMatches(Vector srcMapEntities, boolean doStyle) {
		for(int i = 0; i < _cmapComparatorRegistry.size(); i++) {
			CmapComparator currentCMapComparator
				= (CmapComparator)_cmapComparatorRegistry.elementAt(i);

			//Only do all if everything is in match entity. Ensures
			//that this will only change style when all of the matches
			//are found
			if (currentCMapComparator.getAllMatchingSourceEntities().containsAll(
				srcMapEntities)) {
				
				currentCMapComparator.styleTargetEntities(srcMapEntities,doStyle);
			}
		}
	}
	
	public void markSourceMatches(Entity targetMapEntity, boolean doStyle) {
		for(int i = 0; i < _cmapComparatorRegistry.size(); i++) {
			CmapComparator currentCMapComparator
				= (CmapComparator)_cmapComparatorRegistry.elementAt(i);

			currentCMapComparator.styleSourceEntities(targetMapEntity,doStyle);
		}
	}

	public void markSourceMatches(Vector targetMapEntities, boolean doStyle) {
		for(int i = 0; i < _cmapComparatorRegistry.size(); i++) {
			CmapComparator currentCMapComparator
				= (CmapComparator)_cmapComparatorRegistry.elementAt(i);

			currentCMapComparator.styleSourceEntities(targetMapEntities,doStyle);
		}
	}

	public Vector getCmapComparators() {
		return _cmapComparatorRegistry;
	}

	/** The text comparators of the last comparison run by compare. */
	public Vector getTextComparators() {
		return _textCompTool.getActiveTextComparators();
	}

	/**
	 * Sorts ascending by the Integer sequence number. Equal numbers keep their load order because
	 * Collections.sort is stable.
	 */
	private class CmapComparatorSorter implements Comparator {
		public int compare(Object o1, Object o2) {
			return((CmapComparator)o1).getCompareSequenceNum().compareTo(
				((CmapComparator)o2).getCompareSequenceNum());
		}
	}
}
