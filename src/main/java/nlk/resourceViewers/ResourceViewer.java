package nlk.resourceViewers;

import java.net.URL;
import java.util.Hashtable;

import javax.swing.JComponent;

import core.util.ProgressReporter;
import edu.uwf.exception.GenericXcp;
import nlk.base.MIMEType;
import nlk.base.Resource;
import nlk.base.ResourceInfo;
import nlk.base.ResourceReader;

/**
 * A viewer of one or more kinds of resources. The resource viewer factory keeps the viewers by
 * MIME type and asks them for a component or a window that shows a resource. viewHints and
 * viewObjects tell the viewer how to show it. A viewer answers null for what it cannot show.
 */
public interface ResourceViewer {
	/**
	 * Every lookup may answer null, meaning this viewer cannot show the resource that way. A
	 * caller then tries another route or another viewer.
	 */
	public JComponent getComponentWithDisplayedResource(URL url, MIMEType mt, ProgressReporter pr, String viewHints, Hashtable viewObjects);

	/**
	 * This is the same as the URL and MIMEType form, but with the full ResourceInfo (name, type
	 * and any extra keys).
	 */
	public JComponent getComponentWithDisplayedResource(URL url, ResourceInfo ri, ProgressReporter pr, String viewHints, Hashtable viewObjects);

	public JComponent getComponentWithDisplayedResource(Resource res, MIMEType mt, ProgressReporter pr, String viewHints, Hashtable viewObjects);

	public JComponent getComponentWithDisplayedResource(Resource res, ResourceInfo ri, ProgressReporter pr, String viewHints, Hashtable viewObjects);

	/**
	 * The reader carries its own URL and ResourceInfo.
	 */
	public JComponent getComponentWithDisplayedResource(ResourceReader rr, ProgressReporter pr, String viewHints, Hashtable viewObjects);

	/**
	 * The window forms return a window the caller shows, or null when the viewer shows nothing
	 * itself.
	 */
	public ResourceWnd getWindowWithDisplayedResource(URL url, ResourceInfo ri, ProgressReporter pr, String viewHints, Hashtable viewObjects);

	public ResourceWnd getWindowWithDisplayedResource(Resource res, ResourceInfo ri, ProgressReporter pr, String viewHints, Hashtable viewObjects);

	/**
	 * This is the only form declared to throw, so reading and showing failures can reach the
	 * caller.
	 */
	public ResourceWnd getWindowWithDisplayedResource(ResourceReader rr, ProgressReporter pr, String viewHints, Hashtable viewObjects) throws GenericXcp;
}
