package nlk.compare;

import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.SwingUtilities;

import core.base.Core;
import core.base.CoreWnd;
import core.base.Module;
import core.event.WndActivatedEvt;
import core.util.EventSynchronizer;
import core.util.I18N;

import nlk.base.GraphicalConceptMap;
import nlk.base.ResourceInfo;
import nlk.cmap.CMapWnd;
import nlk.cmapSidePanel.CMapSidePanel;
import nlk.cmapSidePanel.CMapSidePanelButton;
import nlk.compare.cmapCompare.CmapCompareTool;
import nlk.compare.gui.CompareOptions;
import nlk.compare.gui.ComparePanel;
import nlk.compare.textCompare.TextCompareTool;
import nlk.event.cmap.CMapDeselectAllEntitiesEvt;
import nlk.event.cmap.CMapSelectVectorOfEntitiesEvt;
import nlk.event.cmapSidePanel.CMapSidePanelCreatedEvt;
import nlk.event.resourceManager.GetResourceReaderEvt;
import nlk.event.resourceManager.GetResourceReaderRepEvt;
import nlk.event.resourceViewerFactory.ResourceWndShownEvt;
import nlk.event.resourceViewerFactory.ShowResourceInWnd_ResReaderEvt;
import nlk.util.CMapComponent;
import nlk.util.CMapSettings;

/**
 * Compares the map of a window with another map. It gives every map window a "compare" side
 * panel (ComparePanel); Compare opens the other map, matches concepts, linking phrases,
 * connections and propositions by the chosen text methods, lists the results in the panel and
 * colors the matches in both maps. Reset takes the colors off again.
 */
public class CompareMod implements Module {
	protected static CompareMod _instance = null;

	protected Core _core;
	protected I18N _i18n;
	protected int _wordMatchPct = 60;
	/** The comparator set of each panel's last comparison, to take its colors off. */
	protected Hashtable _panelTools = new Hashtable();
	protected CMapWnd _activeWnd = null;

	public CompareMod() {
		// The last module constructed is what getInstance returns.
		_instance = this;
	}

	public static CompareMod getInstance() {
		return _instance;
	}

	public void initialize(Core core) throws Exception {
		_core = core;
		_i18n = new I18N("nlk.compare.encodings.CompareMod");
	}

	public String getName() {
		return "CompareMod";
	}

	public String getVersion() {
		return "1.0";
	}

	public String getDescription() {
		return "Compares two Cmaps by their concepts, linking phrases and propositions.";
	}

	public String getAuthorAddress() {
		return "devlist@cmaps.example";
	}

	public void registerDSTypes() throws Exception {
	}

	public void registerPopupTypes() throws Exception {
	}

	public void addMenus() throws Exception {
	}

	public void addEvtHandlers() throws Exception {
		_core.registerForModuleEvt(this, new CMapSidePanelCreatedEvt(), this, "handleSidePanelCreatedEvt", 17);
		_core.registerForWndEvt(this, "CMapWnd", new WndActivatedEvt(), this, "handleWndActivatedEvt", 17);
	}

	public void addDSInstances() throws Exception {
	}

	public void getFromCore() throws Exception {
	}

	public void initCompleted() {
	}

	public boolean okToTerminate() {
		return true;
	}

	public void preliminaryCleanup() throws Exception {
	}

	public void finalCleanup() {
	}

	/** Gives each new map window's side panel a compare button with its ComparePanel. */
	public void handleSidePanelCreatedEvt(CMapSidePanelCreatedEvt evt) {
		try {
			CMapSidePanel sp = evt.getCMapSidePanel();
			CMapWnd wnd = evt.getOwnerCMapWnd();
			// One compare button per side panel. Adding a second would throw DuplicateElementXcp,
			// so a repeated event is ignored.
			if (sp == null || wnd == null || sp.getSidePanelButton(ComparePanel.COMPARE_BUTTON_TYPE) != null)
				return;
			URL url = CompareMod.class.getResource("images/CompareButton.gif");
			// A missing image gives an empty icon, and the button is still added; at its 16 px
			// fallback it prefers 24x24.
			ImageIcon icon = url == null ? new ImageIcon() : new ImageIcon(url);
			ComparePanel panel = new ComparePanel(_core, this, wnd);
			// If "compareOrder" does not parse as an int, the exception is caught below: the stack
			// trace is printed and no button is added.
			CMapSidePanelButton b = sp.addSidePanelButton(icon, icon, icon, _i18n.getString("compareTip"),
					ComparePanel.COMPARE_BUTTON_TYPE, panel, this, Integer.parseInt(_i18n.getString("compareOrder")));
			panel.setParentSidePanelButton(b);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void handleWndActivatedEvt(WndActivatedEvt evt) {
		if (evt._coreWnd instanceof CMapWnd)
			_activeWnd = (CMapWnd) evt._coreWnd;
	}

	/** The open map window showing the map, or null. */
	public CMapWnd getWndForCmap(GraphicalConceptMap gcm) {
		try {
			for (Enumeration e = _core.getAllWndInstances("CMapWnd"); e.hasMoreElements();) {
				CMapWnd wnd = (CMapWnd) e.nextElement();
				CMapComponent cmc = wnd.getCMapComponentInFocus();
				// Compares the map object itself, not its resource id.
				if (cmc != null && cmc.getGraphicalConceptMapRef() == gcm)
					return wnd;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/** The share of words (0-100) the WordNet methods must match; used by the next comparison. */
	public void setWordMatchPct(int pct) {
		_wordMatchPct = pct;
	}

	public int getWordMatchPct() {
		return _wordMatchPct;
	}

	/** Takes the colors of the panel's last comparison off both maps. */
	public void reset(ComparePanel panel) {
		// Removed, so a second reset does nothing until the next comparison.
		CmapCompareTool tool = (CmapCompareTool) _panelTools.remove(panel);
		if (tool == null)
			return;
		tool.markAllSourceMatches(false);
		tool.markAllTargetMatches(false);
	}

	/** Deselects everything in the active map window. */
	public void postDeselectAllEntities() {
		if (_activeWnd == null || _activeWnd.getCMapComponentInFocus() == null)
			return;
		CMapDeselectAllEntitiesEvt evt = new CMapDeselectAllEntitiesEvt(this);
		evt._cmapComp = _activeWnd.getCMapComponentInFocus();
		post(evt);
	}

	/** Selects the graphical entities in the window showing their map. */
	public void postSelectVectorOfEntities(Vector graphicalEntities) {
		if (graphicalEntities == null || graphicalEntities.isEmpty())
			return;
		// Only the first entity's map decides the window. When no window shows that map, the
		// active window is used.
		GraphicalConceptMap gcm = ((nlk.base.GraphicalEntity) graphicalEntities.firstElement()).getGraphicalConceptMapRef();
		CMapWnd wnd = gcm == null ? _activeWnd : getWndForCmap(gcm);
		if (wnd == null)
			wnd = _activeWnd;
		if (wnd == null)
			return;
		CMapSelectVectorOfEntitiesEvt evt = new CMapSelectVectorOfEntitiesEvt(this);
		evt._cmapComp = wnd.getCMapComponentInFocus();
		evt._vEntities = graphicalEntities;
		post(evt);
	}

	protected void post(core.event.ModuleEvt evt) {
		try {
			_core.postModuleEvt(evt);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Compares the map of the window with the target map, in the background: opens the target in
	 * its own window, matches by the text methods, then lists the results in the window's compare
	 * panel and colors the matched entities of both maps.
	 */
	public void compareMaps(final CMapWnd wnd, final ResourceInfo target, final Vector cmapComparators, final Vector textMethods) {
		// Looked up on the calling thread. When null, no results are listed and the colors cannot
		// later be taken off by reset.
		final ComparePanel panel = getComparePanel(wnd);
		Thread t = new Thread("CompareMod-compare") {
			public void run() {
				try {
					CMapWnd targetWnd = openMap(target);
					// If the target cannot be opened, nothing is compared and no message is shown.
					if (targetWnd == null)
						return;
					final Vector stats = compare(panel, wnd.getCMapComponentInFocus(), targetWnd.getCMapComponentInFocus(),
							cmapComparators, textMethods);
					// Opening the target brings its window forward, so the source window is
					// brought back in front.
					wnd.toFront();
					// The panel is updated on the Swing event thread.
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							if (panel != null)
								panel.setStatistics(stats);
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		// A daemon thread, so a running comparison does not keep the application alive.
		t.setDaemon(true);
		t.start();
	}

	/**
	 * Runs the comparison of two shown maps and colors the matches; returns the result lines. The
	 * colors of the panel's previous comparison are taken off first.
	 */
	public Vector compare(ComparePanel panel, CMapComponent source, CMapComponent target, Vector cmapComparators, Vector textMethods) {
		// Takes the previous comparison's colors off before new ones are painted.
		if (panel != null)
			reset(panel);
		GraphicalConceptMap src = source.getGraphicalConceptMapRef();
		GraphicalConceptMap tgt = target.getGraphicalConceptMapRef();
		TextCompareTool textTool = new TextCompareTool(getWorkDir(), textMethods, src, tgt, _wordMatchPct);
		TwoCmapComparison result = new TwoCmapComparison(src, tgt, source, target, textTool);
		CmapCompareTool tool = new CmapCompareTool(_core, new CompareOptions(cmapComparators, textMethods, _wordMatchPct));
		// each comparator colors its source matches as it compares
		Vector stats = tool.compare(result);
		// Source matches are colored during compare; the target's are colored after it.
		tool.markAllTargetMatches(true);
		// Kept only with a panel; otherwise reset cannot find this comparison's colors.
		if (panel != null)
			_panelTools.put(panel, tool);
		return stats;
	}

	protected String getWorkDir() {
		Object s = _core == null ? null : _core.getAppSettings();
		// Null when the settings are not CMapSettings.
		return s instanceof CMapSettings ? ((CMapSettings) s).getWorkingDirectory() : null;
	}

	protected ComparePanel getComparePanel(CMapWnd wnd) {
		CMapSidePanel sp = wnd.getSidePanel();
		CMapSidePanelButton b = sp == null ? null : sp.getSidePanelButton(ComparePanel.COMPARE_BUTTON_TYPE);
		return b == null ? null : (ComparePanel) b.getSideButtonComponent();
	}

	/** Opens the map in a window (the one already showing it, if any) and returns the window. */
	protected CMapWnd openMap(ResourceInfo ri) throws Exception {
		for (Enumeration e = _core.getAllWndInstances("CMapWnd"); e.hasMoreElements();) {
			CMapWnd wnd = (CMapWnd) e.nextElement();
			CMapComponent cmc = wnd.getCMapComponentInFocus();
			ResourceInfo shown = cmc == null ? null : cmc.getGraphicalConceptMapRef().getConceptMapRef().getResourceInfoRef();
			// Matches by resource id and cached server id. A target without a cached server id
			// never matches an open window, so it is always opened anew.
			if (shown != null && ri.getResourceId().equals(shown.getResourceId())
					&& ri.getCachedServerId() != null && ri.getCachedServerId().equals(shown.getCachedServerId()))
				return wnd;
		}
		EventSynchronizer es = new EventSynchronizer(_core, this);
		es.addEventToPost(new GetResourceReaderEvt(this, ri.getCachedServerId(), ri.getCachedProjectId(), ri.getResourceId(),
				"guest", "guest", null));
		es.addExpectedReplyEvent(new GetResourceReaderRepEvt());
		es.setNrExpectedReplies(1);
		es.setTimeout(-1);
		es.go(0L, 17);
		GetResourceReaderRepEvt rep = (GetResourceReaderRepEvt) es.getReplyEvent();
		// No reply, a failed request or no reader all give null; an exception is printed.
		if (rep == null || rep._exception != null || rep._resourceReader == null) {
			if (rep != null && rep._exception != null)
				rep._exception.printStackTrace();
			return null;
		}
		ShowResourceInWnd_ResReaderEvt show = new ShowResourceInWnd_ResReaderEvt(this);
		show.resReader = rep._resourceReader;
		show.viewHints = "CMap";
		// The same synchronizer is cleared and reused for the second step.
		es.reset();
		es.addEventToPost(show);
		es.addExpectedReplyEvent(new ResourceWndShownEvt());
		es.setNrExpectedReplies(1);
		es.setTimeout(-1);
		es.go(0L, 17);
		ResourceWndShownEvt shown = (ResourceWndShownEvt) es.getReplyEvent();
		CoreWnd w = shown == null ? null : shown.resWnd;
		// A reply window that is not a map window gives null.
		return w instanceof CMapWnd ? (CMapWnd) w : null;
	}
}
