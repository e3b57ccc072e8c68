package edu.uwf.ds.graph;

import java.io.Serializable;

/**
 * Stand-in for outside code that is not served: the settings of an {@link AutoLayout}, set by
 * the Autolayout dialog's panels and by modules that ask for a layout.
 */
public class AutolayoutParameters implements Serializable {
	private static final long serialVersionUID = 1L;

	/** Line shapes. */
	public static final int STRAIGHT = 1, POLYLINE = 2, BEZIER = 3, SPLINE = 4;

	/** Print progress on the console. */
	public boolean _verbose = false;
	/** true: hierarchical (layered) layout; false: force-directed. */
	public boolean _hierarchicalMethod = true;
	/** Layers from left to right instead of top to bottom. */
	public boolean _horizHierarchy = false;
	/** true: layers by longest path, unlimited; false: at most _maxNodesPerLevel per layer. */
	public boolean _lpLayering = true;
	public int _maxNodesPerLevel = 4;
	/** Least gaps between boxes, in pixels. */
	public int _minSpacingX = 25;
	public int _minSpacingY = 25;
	/** Force-directed: the gap wanted between linked boxes, in pixels. */
	public int _forceSpacingParam = 25;
	public int _lineShape = POLYLINE;
	/** Put the selected vertices (flag 4) in the first layer. */
	public boolean _selOnTop = false;
	public boolean _selOnTopEnabled = false;
	/** Lay out only the selection. */
	public boolean _applyToSelOnly = false;
	public boolean _applyToSelOnlyEnabled = false;

	/** Brings every value into its range. */
	public void validateParams() {
		_maxNodesPerLevel = Math.max(1, _maxNodesPerLevel);
		_minSpacingX = Math.max(0, _minSpacingX);
		_minSpacingY = Math.max(0, _minSpacingY);
		_forceSpacingParam = Math.max(1, _forceSpacingParam);
		if (_lineShape < STRAIGHT || _lineShape > SPLINE)
			_lineShape = POLYLINE;
		if (!_selOnTopEnabled)
			_selOnTop = false;
		if (!_applyToSelOnlyEnabled)
			_applyToSelOnly = false;
	}
}
