package nlk.history;

import java.util.Enumeration;

import core.base.CoreWnd;
import core.util.EventSynchronizer;

import nlk.base.ResourceInfo;
import nlk.event.resourceManager.GetResourceReaderEvt;
import nlk.event.resourceManager.GetResourceReaderRepEvt;
import nlk.event.resourceViewerFactory.ResourceWndShownEvt;
import nlk.event.resourceViewerFactory.ShowResourceInWnd_ResReaderEvt;

/**
 * Brings a history entry back on screen: the window that still shows its resource is brought to
 * the front; when none is open any more, the resource is read from its server again and shown
 * in a new window.
 */
public class WindowOpener {
	private HistoryMod _module;

	public WindowOpener(HistoryMod module) {
		_module = module;
	}

	/**
	 * A null entry does nothing.
	 */
	public void open(ContextObject co) {
		if (co == null)
			return;
		CoreWnd wnd = findWindow(co);
		if (wnd != null) {
			wnd.setVisible(true);
			wnd.toFront();
			return;
		}
		reopen(co.getResourceInfo());
	}

	/** An open window showing the entry's resource: the go menu's one first, else any one. */
	protected CoreWnd findWindow(ContextObject co) {
		// The go menu's id and window vectors are parallel: the window at an id's index shows that
		// resource. A closed window there is passed over.
		int index = HistoryMod._goMenuIds == null ? -1 : HistoryMod._goMenuIds.indexOf(co.getId());
		// The bound check keeps a window vector shorter than the id vector from throwing.
		if (index >= 0 && index < HistoryMod._goMenuWindows.size()) {
			Object obj = HistoryMod._goMenuWindows.elementAt(index);
			if (obj instanceof CoreWnd && !((CoreWnd) obj).isClosed())
				return (CoreWnd) obj;
		}
		if (HistoryMod._coreWnd2contextObject == null)
			return null;
		// The fallback scans every open window's entry. equals compares resource ids, so any entry
		// for the same resource will do.
		for (Enumeration e = HistoryMod._coreWnd2contextObject.keys(); e.hasMoreElements();) {
			CoreWnd w = (CoreWnd) e.nextElement();
			if (co.equals(HistoryMod._coreWnd2contextObject.get(w)) && !w.isClosed())
				return w;
		}
		return null;
	}

	/** Reads the resource again and has the viewer factory show it, off the calling thread. */
	protected void reopen(final ResourceInfo ri) {
		// Without a cached server id there is no place to read the resource from, so nothing
		// happens.
		if (ri == null || ri.getCachedServerId() == null)
			return;
		// Its own thread keeps the caller from waiting on the two request and reply round trips.
		new Thread("History reopen") {
			public void run() {
				try {
					GetResourceReaderEvt get = new GetResourceReaderEvt(_module, ri.getCachedServerId(), ri.getCachedProjectId(), ri.getResourceId(), "guest", "guest", null);
					EventSynchronizer es = new EventSynchronizer(_module._core, _module, get, new GetResourceReaderRepEvt(), -1, 1);
					es.go(0L, 17);
					GetResourceReaderRepEvt rep = (GetResourceReaderRepEvt) es.getReplyEvent();
					// A failed read ends here: the catch logs it and beeps, and no window is made.
					if (rep._exception != null)
						throw rep._exception;
					ShowResourceInWnd_ResReaderEvt show = new ShowResourceInWnd_ResReaderEvt(_module);
					show.resReader = rep._resourceReader;
					es = new EventSynchronizer(_module._core, _module, show, new ResourceWndShownEvt(), -1, 1);
					es.go(0L, 17);
				} catch (Exception xcp) {
					xcp.printStackTrace();
					java.awt.Toolkit.getDefaultToolkit().beep();
				}
			}
		}.start();
	}
}
