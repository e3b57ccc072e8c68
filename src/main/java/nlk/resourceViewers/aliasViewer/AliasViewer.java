/*
 * Turns a request to show an alias into a request to show its target. The two window methods that
 * take a Resource or a ResourceReader get the AliasResource and pass it to showTarget, and every
 * method returns null. showTarget takes one of two event routes. For an external file it sends a
 * show-by-URL event with a ResourceInfo built from the alias's info. Otherwise it first asks for a
 * reader of the target and then sends a show-by-reader event. Both routes send their events
 * through ask and raise any error the reply carries.
 */
package nlk.resourceViewers.aliasViewer;

import java.net.URL;
import java.util.Hashtable;

import javax.swing.JComponent;

import core.base.Core;
import core.base.Module;
import core.util.EventSynchronizer;
import core.util.ProgressReporter;
import edu.uwf.exception.GenericXcp;
import nlk.base.AliasResource;
import nlk.base.MIMEType;
import nlk.base.Resource;
import nlk.base.ResourceInfo;
import nlk.base.ResourceReader;
import nlk.event.resourceManager.GetResourceReaderEvt;
import nlk.event.resourceManager.GetResourceReaderRepEvt;
import nlk.event.resourceViewerFactory.ResourceWndShownEvt;
import nlk.event.resourceViewerFactory.ShowResourceInWnd_ResReaderEvt;
import nlk.event.resourceViewerFactory.ShowResourceInWnd_URL_ResInfoEvt;
import nlk.resourceViewers.ResourceViewer;
import nlk.resourceViewers.ResourceWnd;

/**
 * The viewer of aliases: it shows what the alias stands for instead, through the viewer
 * factory, so the target opens in its own viewer's window. An alias to a stored resource reads
 * the target from its server; an alias to an outside file shows the file, typed as the alias's
 * target type. The alias itself opens no window.
 */
public class AliasViewer implements ResourceViewer {
	/**
	 * The module named as the sender of every event this viewer sends; _core runs the synchronizer
	 * for them.
	 */
	protected Module _module;
	protected Core _core;

	public AliasViewer(Module module, Core core) {
		_module = module;
		_core = core;
	}

	/** Has the target of the alias (described by ri) shown. */
	protected void showTarget(AliasResource alias, ResourceInfo ri, ProgressReporter pr) throws GenericXcp {
		ResourceWndShownEvt shown;
		if (alias.isTargetExternalFile()) {
			ShowResourceInWnd_URL_ResInfoEvt show = new ShowResourceInWnd_URL_ResInfoEvt(_module);
			show.url = alias.getTargetURL();
			// With no alias info, or no target type stored in it, the target is typed
			// x-unknown/x-unknown.
			MIMEType mt = ri == null ? null : (MIMEType) ri.get(ResourceInfo.ALIAS_TARGET_MIMETYPE_KEY);
			// Without alias info the name is the URL's file part: for file:/docs/a.txt that is
			// "/docs/a.txt".
			String name = ri == null ? alias.getTargetURL().getFile() : ri.getResourceName();
			show.resInfo = new ResourceInfo(name, "", "", "", mt == null ? new MIMEType("x-unknown", "x-unknown") : mt);
			shown = (ResourceWndShownEvt) ask(show, new ResourceWndShownEvt());
		} else {
			// The target's reader is requested with "guest" credentials, and pr is passed along
			// for progress.
			GetResourceReaderEvt get = new GetResourceReaderEvt(_module, alias.getTargetServerId(), alias.getTargetProjectId(), alias.getTargetResourceIdRef(), "guest", "guest", pr);
			GetResourceReaderRepEvt rep = (GetResourceReaderRepEvt) ask(get, new GetResourceReaderRepEvt());
			// A failed lookup is thrown here, so no show event is sent.
			if (rep._exception != null)
				throw rep._exception;
			ShowResourceInWnd_ResReaderEvt show = new ShowResourceInWnd_ResReaderEvt(_module);
			show.resReader = rep._resourceReader;
			show.progressReporter = pr;
			shown = (ResourceWndShownEvt) ask(show, new ResourceWndShownEvt());
		}
		// An error from the show event reaches the caller as a GenericXcp, on either route.
		if (shown._xcp != null)
			throw GenericXcp.convertToGeneric(shown._xcp);
	}

	/**
	 * The caller casts the reply to the type of the replyProto it passed in.
	 */
	private core.event.ModuleEvt ask(core.event.ModuleEvt evt, core.event.ModuleEvt replyProto) {
		EventSynchronizer es = new EventSynchronizer(_core, _module, evt, replyProto, -1, 1);
		es.go(0L, 17);
		return es.getReplyEvent();
	}

	/**
	 * Aliases are never shown in a component, only by opening their target.
	 */
	public JComponent getComponentWithDisplayedResource(URL url, MIMEType mt, ProgressReporter pr, String viewHints, Hashtable viewObjects) {
		return null;
	}

	public JComponent getComponentWithDisplayedResource(URL url, ResourceInfo ri, ProgressReporter pr, String viewHints, Hashtable viewObjects) {
		return null;
	}

	public JComponent getComponentWithDisplayedResource(Resource res, MIMEType mt, ProgressReporter pr, String viewHints, Hashtable viewObjects) {
		return null;
	}

	public JComponent getComponentWithDisplayedResource(Resource res, ResourceInfo ri, ProgressReporter pr, String viewHints, Hashtable viewObjects) {
		return null;
	}

	public JComponent getComponentWithDisplayedResource(ResourceReader rr, ProgressReporter pr, String viewHints, Hashtable viewObjects) {
		return null;
	}

	/**
	 * A bare URL gives no AliasResource, so nothing is shown.
	 */
	public ResourceWnd getWindowWithDisplayedResource(URL url, ResourceInfo ri, ProgressReporter pr, String viewHints, Hashtable viewObjects) {
		return null;
	}

	/**
	 * Anything other than an AliasResource is ignored, with no error.
	 */
	public ResourceWnd getWindowWithDisplayedResource(Resource res, ResourceInfo ri, ProgressReporter pr, String viewHints, Hashtable viewObjects) {
		try {
			if (res instanceof AliasResource)
				showTarget((AliasResource) res, ri, pr);
		} catch (GenericXcp xcp) {
			// This method cannot throw, so a failure is only printed.
			xcp.printStackTrace();
		}
		return null;
	}

	public ResourceWnd getWindowWithDisplayedResource(ResourceReader rr, ProgressReporter pr, String viewHints, Hashtable viewObjects) throws GenericXcp {
		Resource res;
		try {
			res = rr.readResource();
		} catch (Exception xcp) {
			// The message carries the alias URL; the cause is kept.
			throw new GenericXcp(GenericXcp.UNKNOWN_CODE, "Cannot read the alias " + rr.getURLToResource(), xcp);
		}
		if (!(res instanceof AliasResource))
			throw new GenericXcp("Not an alias: " + rr.getURLToResource());
		// The reader's info supplies the target type and name used for an external file.
		showTarget((AliasResource) res, rr.getResourceInfo(), pr);
		// The target's window comes from handling the show event, not from here.
		return null;
	}
}
