package nlk.cmap;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JScrollPane;

import core.base.Core;
import core.event.ModuleEvt;
import nlk.base.ResourceInfo;
import nlk.cmapSidePanel.CMapSidePanel;
import nlk.event.cmapSidePanel.CMapSidePanelCreatedEvt;
import nlk.resourceViewers.ResourceWnd;
import nlk.util.CMapComponent;
import nlk.util.CMapComponentWndInterface;
import nlk.util.LayerManagerComponent;

/**
 * The window of a concept map (window type "CMapWnd"): the map's layers (its canvas first) in a
 * scroll pane, the toolbar the modules fill, and the side panel on its right. Its title is the
 * map's name. Once the viewer has given it its layers, the modules are told its side panel
 * exists, so they can add their buttons.
 */
public class CMapWnd extends ResourceWnd implements CMapComponentWndInterface {
	protected static int _wndCount = 0;

	/** The canvas of the map shown. */
	public CMapComponent _cmc;
	protected LayerManagerComponent _layerManager;
	protected JScrollPane _scrollPane = new JScrollPane();
	protected CMapSidePanel _sidePanel;

	public CMapWnd(Core core) {
		super(core);
		_sidePanel = new CMapSidePanel(this, core);
		_scrollPane.getVerticalScrollBar().setUnitIncrement(16);
		_scrollPane.getHorizontalScrollBar().setUnitIncrement(16);
		// scroll bars always shown, so zooming (Fit in Window) never changes the view's size
		_scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		_scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(_scrollPane, BorderLayout.CENTER);
		getContentPane().add(_sidePanel, BorderLayout.EAST);
		// Cascades new windows 30 px down and right, starting over after ten. The 12th window
		// (count 11) gets step 30 and is placed at (90, 70).
		int step = 30 * (_wndCount++ % 10);
		setSize(800, 600);
		setLocation(60 + step, 40 + step);
	}

	public CMapComponent getCMapComponentInFocus() {
		return _cmc;
	}

	public CMapSidePanel getSidePanel() {
		return _sidePanel;
	}

	public LayerManagerComponent getLayerManager() {
		return _layerManager;
	}

	/**
	 * Shows the layers; the canvas among them becomes the one in focus, the title becomes the
	 * map's name when none was set, and CMapSidePanelCreatedEvt is posted.
	 */
	public void setLayerManger(LayerManagerComponent lmc) {
		_layerManager = lmc;
		_scrollPane.setViewportView(lmc);
		Component[] layers = lmc.getComponents();
		// Walks from the last layer to the first, so when several layers are canvases the first
		// one in layer order ends in focus. With none, _cmc keeps its earlier value.
		for (int i = layers.length - 1; i >= 0; i--)
			if (layers[i] instanceof CMapComponent)
				_cmc = (CMapComponent) layers[i];
		ResourceInfo ri = null;
		// A missing link anywhere in the chain (canvas, map or resource info) leaves ri null. The
		// title then stays as it is.
		try {
			ri = _cmc.getGraphicalConceptMapRef().getConceptMapRef().getResourceInfoRef();
		} catch (NullPointerException xcp) {
		}
		if (ri != null && (getTitle() == null || getTitle().length() == 0))
			setTitle(ri.getResourceName());
		if (getResourceInfo() == null)
			setResourceInfo(ri);
		// Posted only after _cmc and the title are set, so handlers adding buttons see the canvas
		// in focus.
		post(new CMapSidePanelCreatedEvt(null, this, _sidePanel));
	}

	/** Tells the modules the side panel goes, then closes the window. */
	public void destroy() {
		// Posted before super.destroy(), so the modules' handlers run before the window goes.
		post(new nlk.event.cmapSidePanel.CMapSidePanelDestroyedEvt(null, this, _sidePanel));
		super.destroy();
	}

	/**
	 * A failing handler's exception is printed, not thrown, so showing the layers or closing the
	 * window still completes.
	 */
	private void post(ModuleEvt evt) {
		try {
			_core.postModuleEvt(evt);
		} catch (RuntimeException xcp) {
			xcp.printStackTrace();
		}
	}
}
