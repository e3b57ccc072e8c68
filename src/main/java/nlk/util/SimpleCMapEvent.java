package nlk.util;

import java.util.EventObject;

import nlk.base.GraphicalEntity;

/**
 * A click on an entity of a browsable SimpleCMapComp.
 */
public class SimpleCMapEvent extends EventObject {
	private static final long serialVersionUID = 1L;

	/**
	 * The entity hit by the click; the event's source is the component.
	 */
	protected GraphicalEntity _ge;

	public SimpleCMapEvent(SimpleCMapComp source, GraphicalEntity ge) {
		super(source);
		_ge = ge;
	}

	public GraphicalEntity getGraphicalEntity() {
		return _ge;
	}
}
