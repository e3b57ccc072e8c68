package nlk.util;

import java.awt.dnd.DropTargetDragEvent;

/**
 * Decides, while something is dragged over a map canvas, which drop action (a DnDConstants
 * value, ACTION_NONE to refuse) the canvas offers. Registered with CMapListener.addDragOverListener.
 */
public interface DragOverListener {
	/**
	 * The event gives the drag location and data flavors to decide from.
	 */
	public int getDropAction(DropTargetDragEvent event);
}
