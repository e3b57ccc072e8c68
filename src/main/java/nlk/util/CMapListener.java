package nlk.util;

import java.awt.Point;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.SwingUtilities;

import nlk.base.GraphicalConceptMap;
import nlk.base.GraphicalEntity;
import nlk.event.cmap.CMapDroppedObjectEvt;
import nlk.event.cmap.CMapMouseClickedEvt;
import nlk.event.cmap.CMapMouseDraggedEvt;
import nlk.event.cmap.CMapMouseEnteredEvt;
import nlk.event.cmap.CMapMouseEvt;
import nlk.event.cmap.CMapMouseExitedEvt;
import nlk.event.cmap.CMapMouseMovedConnectionCtrlPtEvt;
import nlk.event.cmap.CMapMouseMovedEvt;
import nlk.event.cmap.CMapMousePressedBackgroundEvt;
import nlk.event.cmap.CMapMousePressedConnectionCtrlPtEvt;
import nlk.event.cmap.CMapMousePressedEvt;
import nlk.event.cmap.CMapMousePressedMiniBarEvt;
import nlk.event.cmap.CMapMouseReleasedEvt;

/**
 * Turns the mouse, key and drag-and-drop input of one map canvas into map events, posted through
 * the Core at once on the Swing thread: each mouse event names the entity under the pointer
 * (the graphical map over the background), a press tells a mini bar button, a control point or
 * the background apart, keys become CMapKeyPressedEvt and drops CMapDroppedObjectEvt; a click on
 * the expand/shrink button of a big node expands or shrinks it. While
 * something is dragged over a canvas, the registered DragOverListeners choose the drop action.
 */
public class CMapListener implements MouseListener, MouseMotionListener, KeyListener, DropTargetListener {
	/**
	 * Static, so every canvas consults the same DragOverListeners.
	 */
	protected static Vector _dragOverListeners = new Vector();

	protected CMapComponent _cmc;

	public CMapListener(CMapComponent cmc) {
		_cmc = cmc;
	}

	public static void addDragOverListener(DragOverListener l) {
		// A null or already registered listener is ignored, so each one is asked at most once per
		// drag event.
		if (l != null && !_dragOverListeners.contains(l))
			_dragOverListeners.addElement(l);
	}

	public static void removeDragOverListener(DragOverListener l) {
		_dragOverListeners.removeElement(l);
	}

	// ------------------------------------------------------------------ mouse

	/** The map event for an AWT mouse event, with its entity (and control point or command) set. */
	protected CMapMouseEvt createMouseEvt(MouseEvent me) {
		Point pt = _cmc.ComponentToMap(me.getPoint());
		GraphicalEntity ge = _cmc.getEntityAt(pt);
		CMapMouseEvt evt;
		switch (me.getID()) {
		case MouseEvent.MOUSE_PRESSED: {
			GraphicalEntity[] barGe = new GraphicalEntity[1];
			// The mini bar is hit-tested in component coordinates; the entity and control point
			// tests use the map point pt.
			String command = _cmc.getMiniBarCommandAt(me.getPoint(), barGe);
			GraphicalEntity ctrlGe = _cmc.getEntityWithCtrlPointAt(pt);
			// Precedence: a mini bar button beats a control point, which beats whatever entity
			// lies under the pointer.
			if (command != null) {
				evt = new CMapMousePressedMiniBarEvt();
				((CMapMousePressedMiniBarEvt) evt)._command = command;
				// The event names the node that owns the bar, not the entity found at pt.
				ge = barGe[0];
			} else if (ctrlGe != null) {
				evt = new CMapMousePressedConnectionCtrlPtEvt();
				((CMapMousePressedConnectionCtrlPtEvt) evt)._ctrlPt = _cmc.getCtrlPointAt(ctrlGe, pt);
				ge = ctrlGe;
			} else if (ge instanceof GraphicalConceptMap)
				evt = new CMapMousePressedBackgroundEvt();
			else
				evt = new CMapMousePressedEvt();
			break;
		}
		case MouseEvent.MOUSE_MOVED: {
			GraphicalEntity[] barGe = new GraphicalEntity[1];
			GraphicalEntity ctrlGe = _cmc.getEntityWithCtrlPointAt(pt);
			if (_cmc.getMiniBarCommandAt(me.getPoint(), barGe) != null) {
				// over a mini bar the pointer is still over its node, so the bar stays
				evt = new CMapMouseMovedEvt();
				ge = barGe[0];
			} else if (ctrlGe != null) {
				evt = new CMapMouseMovedConnectionCtrlPtEvt();
				((CMapMouseMovedConnectionCtrlPtEvt) evt)._ctrlPt = _cmc.getCtrlPointAt(ctrlGe, pt);
				ge = ctrlGe;
			} else
				evt = new CMapMouseMovedEvt();
			break;
		}
		case MouseEvent.MOUSE_RELEASED:
			evt = new CMapMouseReleasedEvt();
			break;
		case MouseEvent.MOUSE_CLICKED:
			evt = new CMapMouseClickedEvt();
			break;
		case MouseEvent.MOUSE_DRAGGED:
			evt = new CMapMouseDraggedEvt();
			break;
		case MouseEvent.MOUSE_ENTERED:
			evt = new CMapMouseEnteredEvt();
			break;
		// Covers MOUSE_EXITED and any other id this listener is handed.
		default:
			evt = new CMapMouseExitedEvt();
		}
		evt._cmapComp = _cmc;
		evt._ge = ge;
		evt._mevt = me;
		return evt;
	}

	protected void fire(MouseEvent me) {
		// Without a graphical map on the canvas no mouse event is posted at all.
		if (_cmc.getGraphicalConceptMapRef() == null)
			return;
		_cmc.post(createMouseEvt(me));
	}

	public void mousePressed(MouseEvent me) {
		// Focus is taken before posting, so key events that follow go to this canvas.
		_cmc.requestFocusInWindow();
		fire(me);
	}

	public void mouseReleased(MouseEvent me) {
		fire(me);
	}

	public void mouseClicked(MouseEvent me) {
		fire(me);
		// Runs after the click is posted, so handlers see it before the node changes; only a
		// single left click toggles.
		if (SwingUtilities.isLeftMouseButton(me) && me.getClickCount() == 1)
			_cmc.expandOrShrinkBigNodeAt(_cmc.ComponentToMap(me.getPoint()));
	}

	public void mouseEntered(MouseEvent me) {
		fire(me);
	}

	public void mouseExited(MouseEvent me) {
		fire(me);
	}

	public void mouseMoved(MouseEvent me) {
		fire(me);
	}

	public void mouseDragged(MouseEvent me) {
		fire(me);
	}

	// ------------------------------------------------------------------ keys

	public void keyPressed(KeyEvent ke) {
		// Consumed only when some handler took it, so unhandled keys still reach other listeners.
		if (_cmc.postKeyPressed(ke))
			ke.consume();
	}

	public void keyReleased(KeyEvent ke) {
	}

	public void keyTyped(KeyEvent ke) {
	}

	// ------------------------------------------------------------------ drag and drop

	/** The action of the first listener that offers one, or ACTION_NONE. */
	protected int getDropAction(DropTargetDragEvent dtde) {
		// Iterates over a copy, so a listener may register or remove listeners while being asked.
		for (Enumeration e = ((Vector) _dragOverListeners.clone()).elements(); e.hasMoreElements();) {
			int action = DnDConstants.ACTION_NONE;
			try {
				action = ((DragOverListener) e.nextElement()).getDropAction(dtde);
			} catch (RuntimeException xcp) {
				xcp.printStackTrace();
			}
			if (action != DnDConstants.ACTION_NONE)
				return action;
		}
		return DnDConstants.ACTION_NONE;
	}

	protected void offer(DropTargetDragEvent dtde) {
		int action = getDropAction(dtde);
		if (action == DnDConstants.ACTION_NONE)
			dtde.rejectDrag();
		else
			dtde.acceptDrag(action);
	}

	public void dragEnter(DropTargetDragEvent dtde) {
		offer(dtde);
	}

	public void dragOver(DropTargetDragEvent dtde) {
		offer(dtde);
	}

	public void dropActionChanged(DropTargetDragEvent dtde) {
		offer(dtde);
	}

	public void dragExit(DropTargetEvent dte) {
	}

	/** Posts the drop; the handler that takes it accepts it and sets _bWasHandledAlready. */
	public void drop(DropTargetDropEvent dtde) {
		CMapDroppedObjectEvt evt = new CMapDroppedObjectEvt();
		evt._dtde = dtde;
		evt._cmc = _cmc;
		evt._ge = _cmc.getEntityAt(_cmc.ComponentToMap(dtde.getLocation()));
		// post delivers the event at once, so the handled flag is already set when read below.
		_cmc.post(evt);
		try {
			if (evt._bWasHandledAlready)
				dtde.dropComplete(true);
			else
				dtde.rejectDrop();
		} catch (RuntimeException xcp) {
			// If completing or rejecting the drop throws, it is ended as failed; a second failure
			// is ignored.
			try {
				dtde.dropComplete(false);
			} catch (RuntimeException xcp2) {
			}
		}
	}
}
