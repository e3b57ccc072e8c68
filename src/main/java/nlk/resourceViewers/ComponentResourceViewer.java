/*
 * All requests that can be served end in createComponent with a URL and the MIME type taken from
 * the ResourceInfo. Component requests return null when nothing can be shown. Window requests wrap
 * the component in a GenericResWnd but differ on failure: the URL form prints the error and
 * returns null, while the reader form throws GenericXcp.
 */
package nlk.resourceViewers;

import java.net.URL;
import java.util.Hashtable;

import javax.swing.JComponent;

import core.base.Core;
import core.base.Module;
import core.util.ProgressReporter;
import edu.uwf.exception.GenericXcp;
import nlk.base.MIMEType;
import nlk.base.Resource;
import nlk.base.ResourceInfo;
import nlk.base.ResourceReader;

/**
 * A viewer that shows a resource read from its URL in one component, in a "GenericResWnd"
 * window. It cannot show model objects (Resource), and answers null for them.
 */
public abstract class ComponentResourceViewer implements ResourceViewer {
	protected Module _module;
	protected Core _core;

	protected ComponentResourceViewer(Module module, Core core) {
		_module = module;
		_core = core;
	}

	/** The component showing what url holds, or null when it cannot be read. */
	protected abstract JComponent createComponent(URL url, MIMEType mt);

	public JComponent getComponentWithDisplayedResource(URL url, MIMEType mt, ProgressReporter pr, String viewHints, Hashtable viewObjects) {
		// A null URL never reaches createComponent.
		return url == null ? null : createComponent(url, mt);
	}

	public JComponent getComponentWithDisplayedResource(URL url, ResourceInfo ri, ProgressReporter pr, String viewHints, Hashtable viewObjects) {
		// A null ResourceInfo passes a null type to createComponent.
		return getComponentWithDisplayedResource(url, ri == null ? null : ri.getResourceMIMETypeRef(), pr, viewHints, viewObjects);
	}

	public JComponent getComponentWithDisplayedResource(Resource res, MIMEType mt, ProgressReporter pr, String viewHints, Hashtable viewObjects) {
		return null;
	}

	public JComponent getComponentWithDisplayedResource(Resource res, ResourceInfo ri, ProgressReporter pr, String viewHints, Hashtable viewObjects) {
		return null;
	}

	public JComponent getComponentWithDisplayedResource(ResourceReader rr, ProgressReporter pr, String viewHints, Hashtable viewObjects) {
		// Only the reader's URL and info are used; the reader is not closed on this path.
		return rr == null ? null : getComponentWithDisplayedResource(rr.getURLToResource(), rr.getResourceInfo(), pr, viewHints, viewObjects);
	}

	public ResourceWnd getWindowWithDisplayedResource(URL url, ResourceInfo ri, ProgressReporter pr, String viewHints, Hashtable viewObjects) {
		try {
			// The failure is printed and null returned, so the factory's reply then carries no
			// window and no exception.
			return window(url, ri);
		} catch (GenericXcp xcp) {
			xcp.printStackTrace();
			return null;
		}
	}

	public ResourceWnd getWindowWithDisplayedResource(Resource res, ResourceInfo ri, ProgressReporter pr, String viewHints, Hashtable viewObjects) {
		return null;
	}

	public ResourceWnd getWindowWithDisplayedResource(ResourceReader rr, ProgressReporter pr, String viewHints, Hashtable viewObjects) throws GenericXcp {
		if (rr == null)
			throw new GenericXcp("No resource to show");
		// The reader is closed before the window is made; the component is built from the URL
		// alone.
		rr.closeResource();
		return window(rr.getURLToResource(), rr.getResourceInfo());
	}

	private ResourceWnd window(URL url, ResourceInfo ri) throws GenericXcp {
		// A null URL and a component that could not be made both end in this exception, naming the
		// resource, or the URL when there is no info.
		JComponent comp = url == null ? null : createComponent(url, ri == null ? null : ri.getResourceMIMETypeRef());
		if (comp == null)
			throw new GenericXcp("Cannot show " + (ri == null ? String.valueOf(url) : ri.getResourceName()));
		try {
			return GenericResWnd.createWithComponent(_core, comp, ri);
		} catch (Exception xcp) {
			// Any failure to make the window is rethrown as a GenericXcp with UNKNOWN_CODE,
			// keeping the cause.
			throw new GenericXcp(GenericXcp.UNKNOWN_CODE, "Cannot open a window for " + url, xcp);
		}
	}
}
