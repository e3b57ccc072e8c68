/*
 * Starts a Core with only ResourceViewerFactoryMod, registers viewers by MIME type through
 * RegisterResourceViewerEvt, and asks for windows with show events, waiting for each
 * ResourceWndShownEvt reply. RecordingViewer appends to _asked whatever a window request is given
 * to display, so the tests can see which viewer was reached and with what. JUnit builds a new
 * instance for each test, so each test gets a fresh Core, factory and _asked.
 */
package nlk.resourceViewerFactory;

import static org.junit.Assert.*;

import java.net.URL;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JComponent;

import org.junit.Before;
import org.junit.Test;

import core.base.Core;
import core.base.Module;
import core.util.EventSynchronizer;
import core.util.ProgressReporter;
import nlk.base.*;
import nlk.event.resourceViewerFactory.*;
import nlk.resourceViewers.ResourceViewer;
import nlk.resourceViewers.ResourceWnd;

/** The factory as the program joins it: registration by MIME type and the shown reply. */
public class ResourceViewerFactoryModTest {
	Core _core;
	ResourceViewerFactoryMod _mod = new ResourceViewerFactoryMod();
	/**
	 * _asked holds the URL, resource or reader passed to each window request, in call order.
	 */
	Vector _asked = new Vector();

	/** A viewer that records what it is asked to show and opens no window. */
	class RecordingViewer implements ResourceViewer {
		/**
		 * Component requests return null and record nothing; only window requests are recorded.
		 */
		public JComponent getComponentWithDisplayedResource(URL u, MIMEType m, ProgressReporter p, String h, Hashtable o) { return null; }
		public JComponent getComponentWithDisplayedResource(URL u, ResourceInfo r, ProgressReporter p, String h, Hashtable o) { return null; }
		public JComponent getComponentWithDisplayedResource(Resource s, MIMEType m, ProgressReporter p, String h, Hashtable o) { return null; }
		public JComponent getComponentWithDisplayedResource(Resource s, ResourceInfo r, ProgressReporter p, String h, Hashtable o) { return null; }
		public JComponent getComponentWithDisplayedResource(ResourceReader rr, ProgressReporter p, String h, Hashtable o) { return null; }
		/**
		 * Window requests record their first argument and return null, so no window is opened; a
		 * null URL is still recorded.
		 */
		public ResourceWnd getWindowWithDisplayedResource(URL u, ResourceInfo r, ProgressReporter p, String h, Hashtable o) { _asked.add(u); return null; }
		public ResourceWnd getWindowWithDisplayedResource(Resource s, ResourceInfo r, ProgressReporter p, String h, Hashtable o) { _asked.add(s); return null; }
		public ResourceWnd getWindowWithDisplayedResource(ResourceReader rr, ProgressReporter p, String h, Hashtable o) { _asked.add(rr); return null; }
	}

	@Before
	public void setUp() {
		_core = new Core(null);
		Vector mods = new Vector();
		mods.add(_mod);
		_core.startModules(mods);
	}

	private ResourceWndShownEvt show(ShowResourceInWindowEvt evt) {
		EventSynchronizer es = new EventSynchronizer(_core, _mod, evt, new ResourceWndShownEvt(), 2000, 1);
		es.go(0, 17);
		return (ResourceWndShownEvt) es.getReplyEvent();
	}

	@Test
	public void showsAResourceThroughTheViewerOfItsType() {
		RegisterResourceViewerEvt reg = new RegisterResourceViewerEvt((Module) null);
		// The viewer is registered for x-cmap/x-storable in lower case while the resource's type
		// below is written X-CMAP, so the lookup is expected to ignore case.
		reg.mt = new MIMEType("x-cmap", "x-storable");
		reg.resViewer = new RecordingViewer();
		_core.postModuleEvt(reg);
		ConceptMap cm = new ConceptMap();
		ResourceInfo ri = new ResourceInfo(cm, "Map", "", "", "", new MIMEType("X-CMAP/x-storable"));
		ShowResourceInWnd_Res_ResInfoEvt evt = new ShowResourceInWnd_Res_ResInfoEvt((Module) null);
		evt.resource = cm;
		evt.resInfo = ri;
		ResourceWndShownEvt rep = show(evt);
		assertNull(rep._xcp);
		// The reply carries back the very same ResourceInfo, and the viewer received the map
		// itself through the Resource and ResourceInfo window method.
		assertSame(ri, rep.resInfo);
		assertSame(cm, _asked.lastElement());
	}

	@Test
	public void anUnknownTypeGoesToTheUnknownViewerOrFails() {
		ShowResourceInWnd_URL_ResInfoEvt evt = new ShowResourceInWnd_URL_ResInfoEvt((Module) null);
		evt.resInfo = new ResourceInfo("Page", "", "", "", new MIMEType("text", "html"));
		// With no viewer for text/html and none for unknown types yet, the reply must carry an
		// exception.
		assertNotNull(show(evt)._xcp);
		RegisterResourceViewerEvt reg = new RegisterResourceViewerEvt((Module) null);
		// A viewer registered under UNKNOWN_TYPE takes the same html request, which then succeeds
		// and reaches the viewer exactly once.
		reg.mt = ResourceViewerFactoryMod.UNKNOWN_TYPE;
		reg.resViewer = new RecordingViewer();
		_core.postModuleEvt(reg);
		assertNull(show(evt)._xcp);
		assertEquals(1, _asked.size());
		// A reader event with no reader set is expected to fail even though the fallback viewer is
		// registered.
		assertNotNull(show(new ShowResourceInWnd_ResReaderEvt((Module) null))._xcp);
	}
}
