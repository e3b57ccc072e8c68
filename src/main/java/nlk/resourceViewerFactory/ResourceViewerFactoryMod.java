/*
 * Viewers are stored and looked up under the lowercased text of the MIME type, so names that
 * differ only in case meet. Each show request is answered in the handler's own thread with one
 * reply; on failure the reply carries the exception instead of a window. Of the three request
 * kinds, only the resource reader one passes the request's progress reporter on to the viewer; the
 * other two pass null.
 */
package nlk.resourceViewerFactory;

import java.util.Hashtable;

import core.base.Core;
import core.base.Module;
import core.util.I18N;
import edu.uwf.exception.GenericXcp;
import nlk.base.MIMEType;
import nlk.base.ResourceInfo;
import nlk.event.resourceViewerFactory.RegisterResourceViewerEvt;
import nlk.event.resourceViewerFactory.ResourceWndShownEvt;
import nlk.event.resourceViewerFactory.ShowResourceInWindowEvt;
import nlk.event.resourceViewerFactory.ShowResourceInWnd_ResReaderEvt;
import nlk.event.resourceViewerFactory.ShowResourceInWnd_Res_ResInfoEvt;
import nlk.event.resourceViewerFactory.ShowResourceInWnd_URL_ResInfoEvt;
import nlk.resourceViewers.ResourceViewer;
import nlk.resourceViewers.ResourceWnd;

/**
 * The resource viewer factory: it keeps the viewers registered with RegisterResourceViewerEvt by
 * MIME type and answers each ShowResourceInWindowEvt by asking the viewer of the resource's type
 * for a window, showing it unless the request says not to, and replying a ResourceWndShownEvt.
 * A type without a viewer goes to the viewer of x-unknown/x-unknown, if one is registered.
 */
public class ResourceViewerFactoryMod implements Module {
	/**
	 * The type whose viewer takes every resource with no viewer of its own, or with no type at
	 * all.
	 */
	public static final MIMEType UNKNOWN_TYPE = new MIMEType("x-unknown", "x-unknown");

	protected Core _core;
	protected I18N _i18N;
	/**
	 * Lowercased MIME type text to ResourceViewer; filled only by registrations and read by
	 * getViewer.
	 */
	protected Hashtable _viewers = new Hashtable();

	/**
	 * getName and getDescription read _i18N, so they need initialize to have run first.
	 */
	public void initialize(Core core) throws Exception {
		_core = core;
		_i18N = new I18N("nlk.resourceViewerFactory.encodings.ResourceViewerFactoryMod");
	}

	public String getName() {
		return _i18N.getString("Module_Name");
	}

	public String getVersion() {
		return "1.0";
	}

	public String getDescription() {
		return _i18N.getString("Module_Description");
	}

	public String getAuthorAddress() {
		return "maintainer@cmap.example";
	}

	public void registerDSTypes() throws Exception {
	}

	public void registerPopupTypes() throws Exception {
	}

	public void addMenus() throws Exception {
	}

	public void addEvtHandlers() throws Exception {
		_core.registerForModuleEvt(this, new RegisterResourceViewerEvt(), this, "hndlRegisterResourceViewerEvt", 17);
		_core.registerForModuleEvt(this, new ShowResourceInWindowEvt(), this, "hndlShowResourceInWindowEvt", 17);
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

	/** A later registration for a type replaces the earlier one. */
	public void hndlRegisterResourceViewerEvt(RegisterResourceViewerEvt evt) {
		// A registration missing its type or its viewer is dropped without a reply or an error.
		if (evt.mt == null || evt.resViewer == null)
			return;
		_viewers.put(key(evt.mt), evt.resViewer);
	}

	/** The viewer registered for the type, else the one for x-unknown/x-unknown, else null. */
	public ResourceViewer getViewer(MIMEType mt) {
		// A null type goes straight to the fallback viewer.
		ResourceViewer rv = mt == null ? null : (ResourceViewer) _viewers.get(key(mt));
		return rv != null ? rv : (ResourceViewer) _viewers.get(key(UNKNOWN_TYPE));
	}

	private static String key(MIMEType mt) {
		// With the same MIMEType text apart from case, the keys are equal, so registering
		// Text/Plain serves a request for text/plain.
		return mt.toString().toLowerCase();
	}

	public void hndlShowResourceInWindowEvt(ShowResourceInWindowEvt evt) {
		ResourceWndShownEvt rep = new ResourceWndShownEvt(this);
		try {
			ResourceInfo ri = null;
			ResourceWnd wnd = null;
			if (evt instanceof ShowResourceInWnd_Res_ResInfoEvt) {
				ShowResourceInWnd_Res_ResInfoEvt e = (ShowResourceInWnd_Res_ResInfoEvt) evt;
				// A ResourceInfo given in the request wins over the resource's own; with neither,
				// ri is null and the fallback viewer is used.
				ri = e.resInfo != null ? e.resInfo : (e.resource == null ? null : e.resource.getResourceInfoRef());
				wnd = viewerFor(ri).getWindowWithDisplayedResource(e.resource, ri, null, e.viewHints, e.viewObjects);
			} else if (evt instanceof ShowResourceInWnd_URL_ResInfoEvt) {
				ShowResourceInWnd_URL_ResInfoEvt e = (ShowResourceInWnd_URL_ResInfoEvt) evt;
				ri = e.resInfo;
				wnd = viewerFor(ri).getWindowWithDisplayedResource(e.url, ri, null, e.viewHints, e.viewObjects);
			} else if (evt instanceof ShowResourceInWnd_ResReaderEvt) {
				ShowResourceInWnd_ResReaderEvt e = (ShowResourceInWnd_ResReaderEvt) evt;
				// Checked before getResourceInfo is called on it, so the reply names the problem.
				if (e.resReader == null)
					throw new GenericXcp("No resource reader to show");
				ri = e.resReader.getResourceInfo();
				wnd = viewerFor(ri).getWindowWithDisplayedResource(e.resReader, e.progressReporter, e.viewHints, e.viewObjects);
			} else {
				// Any other kind of ShowResourceInWindowEvt is answered with this exception.
				throw new GenericXcp("Nothing to show in " + evt.getClass().getName());
			}
			// A viewer may return no window (ComponentResourceViewer does for a Resource); the
			// reply then carries a null window and no exception.
			if (wnd != null) {
				// The request's ResourceInfo is set only when the viewer left the window without
				// one.
				if (wnd.getResourceInfo() == null)
					wnd.setResourceInfo(ri);
				// With _bSetVisible false, the window is made and returned hidden, for the
				// requester to show.
				if (evt._bSetVisible) {
					wnd.setVisible(true);
					wnd.toFront();
				}
			}
			rep.resWnd = wnd;
			rep.resInfo = ri;
		} catch (Exception xcp) {
			xcp.printStackTrace();
			// The reply then holds only the exception; resWnd and resInfo stay unset.
			rep._xcp = xcp;
		}
		evt.reply(rep);
	}

	private ResourceViewer viewerFor(ResourceInfo ri) throws GenericXcp {
		// A null ResourceInfo or type leads getViewer to the x-unknown/x-unknown viewer.
		MIMEType mt = ri == null ? null : ri.getResourceMIMETypeRef();
		ResourceViewer rv = getViewer(mt);
		// Only when not even the fallback viewer is registered; the handler turns this into an
		// error reply.
		if (rv == null)
			throw new GenericXcp("No viewer for " + mt);
		return rv;
	}
}
