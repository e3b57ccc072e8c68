package nlk.event.drawing;

import core.base.Module;
import core.event.ModuleEvt;

/**
 * Posted when a drawing on a map has been updated.
 */
public class DrawingUpdateEvent extends ModuleEvt {
	private static final long serialVersionUID = 1L;

	/**
	 * Carries no data; handlers act on the event type alone.
	 */
	public DrawingUpdateEvent() {
	}

	public DrawingUpdateEvent(Module module) {
		super(module);
	}
}
