package nlk.history;

import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JMenuItem;

import org.junit.Assume;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import core.base.Core;
import core.base.Module;
import nlk.base.ConceptMap;
import nlk.base.GraphicalConceptMap;
import nlk.base.MIMEType;
import nlk.base.ObjectId;
import nlk.base.ResourceInfo;
import nlk.cmap.CMapViewerMod;
import nlk.cmap.CMapWnd;
import nlk.event.resourceViewerFactory.ResourceWndShownEvt;
import nlk.placeManager.PlaceManagerMod;
import nlk.profile.ProfileMod;
import nlk.resourceManager.ResourceManagerMod;
import nlk.resourceViewers.ResourceWnd;
import nlk.util.CMapComponent;
import nlk.util.CMapSettings;
import nlk.util.LayerManagerComponent;
import nlk.util.ServerList;

/**
 * The Go menu after a map window closes: a saved map stays in it, a map never saved leaves it. It
 * lists a map under the name the map was saved under.
 */
public class HistoryModTest {
	Core _core;
	HistoryMod _mod;
	CMapViewerMod _viewer;

	@Rule
	public TemporaryFolder _tmp = new TemporaryFolder();

	@Before
	public void setUp() throws Exception {
		// Each test starts without settings. A test that needs a store calls start again with its
		// own.
		start(null);
	}

	/** Starts the history and the map viewer, then the other modules given. */
	void start(CMapSettings settings, Module... others) throws Exception {
		// The assumption is inside start, so a test that restarts with other modules is skipped as
		// well.
		Assume.assumeFalse("the history follows resource windows", GraphicsEnvironment.isHeadless());
		_core = new Core(settings);
		_core.registerWndType("ResWnd", ResourceWnd.class);
		_core.registerWndType("CMapWnd", CMapWnd.class);
		Vector mods = new Vector();
		mods.add(_mod = new HistoryMod());
		mods.add(_viewer = new CMapViewerMod());
		mods.addAll(java.util.Arrays.asList(others));
		_core.startModules(mods);
	}

	/** Shows a map from a server in a new window, as the viewer factory replies. */
	ResourceWndShownEvt show(Integer savedOnce) throws Exception {
		ResourceInfo ri = new ResourceInfo("Map", "", "", "", new MIMEType("x-cmap", "x-storable"));
		ri.cacheServerId(new ObjectId());
		// With null, SAVED_ONCE is not set, and the map counts as saved. A value of 0 marks a map
		// never saved.
		if (savedOnce != null)
			ri.putTrans("SAVED_ONCE", savedOnce);
		ResourceWndShownEvt shown = new ResourceWndShownEvt(_mod);
		shown.resWnd = (ResourceWnd) _core.createWnd("ResWnd", false);
		shown.resInfo = ri;
		_core.postModuleEvt(shown);
		return shown;
	}

	/** Shows a map as {@link #show} does, then closes its window. */
	ResourceInfo showAndClose(Integer savedOnce) throws Exception {
		ResourceWndShownEvt shown = show(savedOnce);
		_core.destroyWnd(shown.resWnd);
		return shown.resInfo;
	}

	@Test
	public void aSavedMapStaysInTheGoMenuAndANeverSavedOneLeaves() throws Exception {
		ResourceInfo saved = showAndClose(null);
		ResourceInfo neverSaved = showAndClose(new Integer(0));
		// _goMenuIds and _goMenuItems are static, so every HistoryMod in the JVM shares them.
		assertTrue(HistoryMod._goMenuIds.contains(saved.getResourceId()));
		assertFalse(HistoryMod._goMenuIds.contains(neverSaved.getResourceId()));
	}

	@Test
	public void windowsSavedUnderANameAreListedUnderItOpenOrClosed() throws Exception {
		ResourceWndShownEvt[] shown = { show(null), show(null) };
		for (int i = 0; i < 2; i++) {
			ResourceInfo saved = (ResourceInfo) shown[i].resInfo.clone();
			saved.setResourceName("map" + i);
			shown[i].resWnd.setResourceInfo(saved);
			if (i == 0) // the first window is closed after its save, the second stays open
				_core.destroyWnd(shown[0].resWnd);
		}
		GoMenu menu = new GoMenu(_mod);
		// The window saved last, still open, comes first. The one closed after its save follows
		// it.
		assertEquals("map1", ((JMenuItem) menu.getComponent(0)).getText());
		assertEquals("map0", ((JMenuItem) menu.getComponent(1)).getText());
	}

	/** The button of that text in a shown dialog, or null. */
	static JButton button(Container c, String text) {
		for (Component k : c.getComponents()) {
			// Depth-first search in component order, so the first match found is returned.
			JButton b = k instanceof JButton && text.equals(((JButton) k).getText()) ? (JButton) k
				: k instanceof Container ? button((Container) k, text) : null;
			if (b != null)
				return b;
		}
		return null;
	}

	/** Presses that button in each shown dialog while the condition holds, for up to 3 s; the number of presses. */
	static int pressWhile(String text, java.util.function.BooleanSupplier waiting) throws Exception {
		int pressed = 0;
		// 60 rounds of 50 ms, about 3 s at most. It stops as soon as the condition is false. Every
		// showing dialog is checked in each round, so one round may press several buttons.
		for (int i = 0; i < 60 && waiting.getAsBoolean(); i++, Thread.sleep(50))
			for (Window w : Window.getWindows()) {
				JButton b = w instanceof JDialog && w.isShowing() ? button(w, text) : null;
				if (b != null) {
					pressed++;
					// invokeAndWait lets the click and whatever it closes finish before the
					// condition is read again.
					javax.swing.SwingUtilities.invokeAndWait(b::doClick);
				}
			}
		return pressed;
	}

	/** The dialog of that title once it shows, waiting up to 10 s. */
	static JDialog shown(String title) throws Exception {
		// 100 tries, 100 ms apart.
		for (int i = 0; i < 100; i++, Thread.sleep(100))
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing() && title.equals(((JDialog) w).getTitle()))
					return (JDialog) w;
		throw new AssertionError("no dialog " + title);
	}

	static void press(JDialog dialog, String text) throws Exception {
		javax.swing.SwingUtilities.invokeAndWait(button(dialog, text)::doClick);
	}

	@Test
	public void aMapShownAgainAfterClearGoMenuIsListedInIt() throws Exception {
		ResourceInfo closed = showAndClose(null);
		ResourceInfo kept = show(null).resInfo;
		GoMenu menu = new GoMenu(_mod);
		// The clear item is the second to last component of the Go menu.
		JMenuItem clear = (JMenuItem) menu.getComponent(menu.getComponentCount() - 2);
		// invokeLater returns at once. The click opens a modal question, and this thread has to
		// stay free to press Yes.
		javax.swing.SwingUtilities.invokeLater(clear::doClick);
		// Clearing leaves one item, the map whose window is still open.
		pressWhile("Yes", () -> HistoryMod._goMenuItems.size() > 1);
		ResourceWndShownEvt again = new ResourceWndShownEvt(_mod);
		again.resWnd = (ResourceWnd) _core.createWnd("ResWnd", false);
		again.resInfo = closed;
		_core.postModuleEvt(again);
		// The open map is kept by the clear, and the closed map shown again is added after it.
		assertEquals(java.util.Arrays.asList(kept, closed), HistoryMod._goMenuItems);
	}

	/** Shows a new, changed map, never saved, in a map window, as File > New Cmap does. */
	ResourceWndShownEvt showNewMap() throws Exception {
		ConceptMap cmap = new ConceptMap();
		ResourceInfo ri = new ResourceInfo(cmap, "Fish", "", "", "", new MIMEType("x-cmap", "x-storable"));
		cmap.setResourceInfoRef(ri);
		ri.cacheServerId(new ObjectId());
		// Never saved (0) and changed (1), so closing the window asks whether to save.
		ri.putTrans("SAVED_ONCE", new Integer(0));
		ri.putTrans("MAP_MODIFIED", new Integer(1));
		CMapWnd wnd = (CMapWnd) _core.createWnd("CMapWnd", false);
		LayerManagerComponent lmc = new LayerManagerComponent();
		lmc.addLayer(new CMapComponent(new GraphicalConceptMap(cmap)));
		wnd.setLayerManger(lmc);
		ResourceWndShownEvt shown = new ResourceWndShownEvt(_mod);
		shown.resWnd = wnd;
		shown.resInfo = ri;
		_core.postModuleEvt(shown);
		return shown;
	}

	@Test
	public void aNewMapClosedWithDoNotSaveLeavesTheGoMenuAfterOneQuestion() throws Exception {
		ResourceWndShownEvt shown = showNewMap();
		CMapWnd wnd = (CMapWnd) shown.resWnd;
		ResourceInfo ri = shown.resInfo;
		_core.destroyWnd(wnd);
		// Presses continue while the window is open or the map is still listed. The count checks
		// that the question came once.
		int questions = pressWhile("Do Not Save", () -> !wnd.isClosed() || HistoryMod._goMenuIds.contains(ri.getResourceId()));
		assertTrue(wnd.isClosed());
		assertEquals(1, questions);
		assertFalse(HistoryMod._goMenuIds.contains(ri.getResourceId()));
	}

	@Test
	public void cancellingTheSaveAsAskedByTheCloseQuestionKeepsTheMapOpen() throws Exception {
		// Save As lists the folders of My Cmaps
		CMapSettings settings = new CMapSettings(_tmp.newFolder("wd"));
		settings.put(ServerList.ROOT_DIRECTORY_KEY, _tmp.newFolder("My Cmaps").getPath());
		start(settings, new PlaceManagerMod(), new ProfileMod(), new ResourceManagerMod());
		ResourceWndShownEvt shown = showNewMap();
		CMapWnd wnd = (CMapWnd) shown.resWnd;
		ResourceInfo ri = shown.resInfo;
		boolean[] kept = { false };
		// The question blocks until it is answered, so it runs on its own thread. An array lets
		// the lambda set the result. A false answer means the window stays open.
		Thread question = new Thread(() -> kept[0] = !_viewer.RequestChangesBeSaved(wnd, ri));
		question.start();
		press(shown("Save Changes"), "Save");
		press(shown("Save Cmap As"), "Cancel");
		// The timeout makes a question that never returns fail the assertion instead of hanging
		// the test.
		question.join(3000);
		assertFalse("the question waits for a save that never answers", question.isAlive());
		assertTrue(kept[0]);
		assertFalse(wnd.isClosed());
	}
}
