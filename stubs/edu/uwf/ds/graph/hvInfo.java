package edu.uwf.ds.graph;

/**
 * Stand-in for outside code that is not served: the layout data of a vertex, a box given by its
 * top-left corner and size, with the node it stands for and its label. The layouts move the box.
 */
public class hvInfo {
	private final Object _object;
	private int _x, _y;
	private final int _width, _height;
	private final String _label;
	private boolean _expanded;

	public hvInfo(Object object, int x, int y, int width, int height, String label) {
		_object = object;
		_x = x;
		_y = y;
		_width = width;
		_height = height;
		_label = label;
	}

	/** Returns the node this box stands for. */
	public Object getObject() {
		return _object;
	}

	public int getX() {
		return _x;
	}

	public void setX(int x) {
		_x = x;
	}

	public int getY() {
		return _y;
	}

	public void setY(int y) {
		_y = y;
	}

	public int getWidth() {
		return _width;
	}

	public int getHeight() {
		return _height;
	}

	public String getLabel() {
		return _label;
	}

	public boolean isExpanded() {
		return _expanded;
	}

	public void setExpanded(boolean expanded) {
		_expanded = expanded;
	}
}
