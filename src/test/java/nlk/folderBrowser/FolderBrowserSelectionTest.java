/*
 * This test selects two nodes in turn in the Views window and checks the order of the selection
 * and deselection events the module posts. It starts a Core with only the folder browser module
 * and opens its window. It then adds two child nodes under the tree root and subscribes to both
 * event types.
 */
package nlk.folderBrowser;

import static org.junit.Assert.*;

import java.awt.GraphicsEnvironment;
import java.util.Vector;

import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import core.base.Core;
import core.event.ModuleEvt;

import nlk.base.MIMEType;
import nlk.base.PlaceInfo;
import nlk.base.ResourceInfo;
import nlk.event.folderBrowser.ViewNodeDeselectedEvt;
import nlk.event.folderBrowser.ViewNodeSelectedEvt;
import nlk.util.CMapSettings;

/**
 * A selection moved to another node of the Views window deselects the old node first. In a class
 * of its own: it needs a window, and the place fixture of FolderBrowserModTest makes its JVM headless.
 */
public class FolderBrowserSelectionTest {
	@Rule
	public TemporaryFolder _tmp = new TemporaryFolder();

	/**
	 * This holds the simple class name of each event, in the order the events arrive.
	 */
	private Vector _seen = new Vector();

	/**
	 * Both subscriptions below name this method by string.
	 */
	public void seen(ModuleEvt evt) {
		_seen.add(evt.getClass().getSimpleName());
	}

	@Test
	public void aSelectionMovedFromAPlaceToMyCmapsDeselectsThePlaceFirst() throws Exception {
		// Without a display, the window cannot be opened, so the test is skipped rather than
		// failed.
		Assume.assumeFalse("the Views window is a window", GraphicsEnvironment.isHeadless());
		Core core = new Core(new CMapSettings(_tmp.getRoot()));
		core.registerWndType(FolderBrowserMod.WND_TYPE, FolderBrowserWnd.class);
		FolderBrowserMod views = new FolderBrowserMod();
		Vector modules = new Vector();
		modules.add(views);
		core.startModules(modules);
		JTree tree = ((FolderBrowserWnd) core.createWnd(FolderBrowserMod.WND_TYPE, false)).getTree();
		DefaultMutableTreeNode top = (DefaultMutableTreeNode) tree.getModel().getRoot();
		ResourceInfo mine = new ResourceInfo("My Cmaps", "", "", "", new MIMEType("x-nlk-project/x-storable"));
		top.add(new DefaultMutableTreeNode(mine));
		// Child 0 is My Cmaps and child 1 is a place node built on the same resource info.
		top.add(new DefaultMutableTreeNode(new PlaceInfo(null, mine)));
		core.registerForModuleEvt(views, new ViewNodeSelectedEvt(), this, "seen", 17);
		core.registerForModuleEvt(views, new ViewNodeDeselectedEvt(), this, "seen", 17);
		// The loop counts down, so the place at index 1 is selected first and My Cmaps at index 0
		// second.
		for (int i = 1; i >= 0; i--) {
			TreePath path = new TreePath(((DefaultMutableTreeNode) top.getChildAt(i)).getPath());
			// The selection is set on the Swing event thread. Waiting for each call to finish
			// keeps the two selections in order.
			SwingUtilities.invokeAndWait(() -> tree.setSelectionPath(path));
		}
		// The first selection gives one event. The move to My Cmaps then gives a deselection of
		// the place before the new selection.
		assertEquals("[ViewNodeSelectedEvt, ViewNodeDeselectedEvt, ViewNodeSelectedEvt]", _seen.toString());
	}
}
