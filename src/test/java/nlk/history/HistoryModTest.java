package nlk.history;

import static org.junit.Assert.*;

import java.awt.GraphicsEnvironment;
import java.util.Vector;

import org.junit.Assume;
import org.junit.Before;
import org.junit.Test;

import core.base.Core;
import nlk.base.MIMEType;
import nlk.base.ObjectId;
import nlk.base.ResourceInfo;
import nlk.event.resourceViewerFactory.ResourceWndShownEvt;
import nlk.resourceViewers.ResourceWnd;

/** The Go menu after a map window closes: a saved map stays in it, a map never saved leaves it. */
public class HistoryModTest {
	Core _core;
	HistoryMod _mod = new HistoryMod();

	@Before
	public void setUp() {
		Assume.assumeFalse("the history follows resource windows", GraphicsEnvironment.isHeadless());
		_core = new Core(null);
		_core.registerWndType("ResWnd", ResourceWnd.class);
		Vector mods = new Vector();
		mods.add(_mod);
		_core.startModules(mods);
	}

	/** Shows a map from a server in a new window, as the viewer factory replies, then closes the window. */
	ResourceInfo showAndClose(Integer savedOnce) throws Exception {
		ResourceInfo ri = new ResourceInfo("Map", "", "", "", new MIMEType("x-cmap", "x-storable"));
		ri.cacheServerId(new ObjectId());
		if (savedOnce != null)
			ri.putTrans("SAVED_ONCE", savedOnce);
		ResourceWndShownEvt shown = new ResourceWndShownEvt(_mod);
		shown.resWnd = (ResourceWnd) _core.createWnd("ResWnd", false);
		shown.resInfo = ri;
		_core.postModuleEvt(shown);
		_core.destroyWnd(shown.resWnd);
		return ri;
	}

	@Test
	public void aSavedMapStaysInTheGoMenuAndANeverSavedOneLeaves() throws Exception {
		ResourceInfo saved = showAndClose(null);
		ResourceInfo neverSaved = showAndClose(new Integer(0));
		assertTrue(HistoryMod._goMenuIds.contains(saved.getResourceId()));
		assertFalse(HistoryMod._goMenuIds.contains(neverSaved.getResourceId()));
	}
}
