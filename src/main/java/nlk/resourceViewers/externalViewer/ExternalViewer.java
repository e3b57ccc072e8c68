package nlk.resourceViewers.externalViewer;

import java.awt.Desktop;
import java.io.File;
import java.net.URI;
import java.net.URL;
import java.util.Hashtable;

import javax.swing.JComponent;

import core.base.Core;
import core.util.ProgressReporter;
import core.util.SysUtils;
import edu.uwf.exception.GenericXcp;
import nlk.base.MIMEType;
import nlk.base.Resource;
import nlk.base.ResourceInfo;
import nlk.base.ResourceReader;
import nlk.importResource.ImportResourceMod;
import nlk.resourceViewers.ResourceViewer;
import nlk.resourceViewers.ResourceWnd;

/**
 * The viewer of what the program does not show itself (web pages and addresses, sound, video,
 * unknown types): it hands the file, or the web address a .url resource holds, to the program
 * the desktop opens it with. It opens no window of its own.
 */
public class ExternalViewer implements ResourceViewer {
	protected Core _core;

	public ExternalViewer(Core core) {
		_core = core;
	}

	/**
	 * What is handed to the desktop for a resource at url: the web address inside a text/x-url
	 * resource, else the url itself.
	 */
	public static URI getTarget(URL url, MIMEType mt) throws GenericXcp {
		try {
			if (ImportResourceMod.URL_TYPE.equals(mt)) {
				String address = ImportResourceMod.readURLFile(url);
				if (address == null || address.trim().length() == 0)
					throw new GenericXcp("No web address in " + url);
				// Spaces are encoded because the URI constructor rejects them. The trim drops the
				// line end read from the file.
				return new URI(address.trim().replace(" ", "%20"));
			}
			return url.toURI();
		} catch (GenericXcp xcp) {
			throw xcp;
		} catch (Exception xcp) {
			throw new GenericXcp(GenericXcp.UNKNOWN_CODE, "Cannot open " + url, xcp);
		}
	}

	/** Opens the resource at url with the desktop: files with their program, the rest in the browser. */
	public void open(URL url, MIMEType mt) throws GenericXcp {
		URI target = getTarget(url, mt);
		try {
			// Desktop is unsupported in some environments. d stays null then, and the command
			// below is used.
			Desktop d = Desktop.isDesktopSupported() ? Desktop.getDesktop() : null;
			// A file: target goes to its own program (OPEN); anything else goes to the browser
			// (BROWSE).
			if ("file".equalsIgnoreCase(target.getScheme())) {
				if (d != null && d.isSupported(Desktop.Action.OPEN)) {
					d.open(new File(target));
					return;
				}
			} else if (d != null && d.isSupported(Desktop.Action.BROWSE)) {
				d.browse(target);
				return;
			}
		} catch (Exception xcp) {
			// A desktop failure is printed, not thrown, so the opener command still gets a try.
			xcp.printStackTrace();
		}
		// This is reached when the desktop is missing, lacks the action, or failed.
		openWithCommand(target);
	}

	/** Where Java has no desktop support: the system's own opener command. */
	private static void openWithCommand(URI target) throws GenericXcp {
		// A file: URI is passed to the commands as a plain path.
		String arg = "file".equalsIgnoreCase(target.getScheme()) ? new File(target).getPath() : target.toString();
		String[] cmd;
		switch (SysUtils.currentOS()) {
		case SysUtils.OS_WINDOWS:
			cmd = new String[] { "rundll32", "url.dll,FileProtocolHandler", arg };
			break;
		case SysUtils.OS_MAC:
			cmd = new String[] { "open", arg };
			break;
		default:
			cmd = new String[] { "xdg-open", arg };
		}
		try {
			// The process is started but not waited for, so its exit status is never checked.
			new ProcessBuilder(cmd).start();
		} catch (Exception xcp) {
			// Only a failure to start the command is reported.
			throw new GenericXcp(GenericXcp.UNKNOWN_CODE, "No program was found to open " + arg, xcp);
		}
	}

	/**
	 * The desktop program shows the resource, so no component is ever made.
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

	public ResourceWnd getWindowWithDisplayedResource(URL url, ResourceInfo ri, ProgressReporter pr, String viewHints, Hashtable viewObjects) {
		try {
			// Errors are printed because this form declares none. It answers null because no
			// window of this program opens.
			open(url, ri == null ? null : ri.getResourceMIMETypeRef());
		} catch (GenericXcp xcp) {
			xcp.printStackTrace();
		}
		return null;
	}

	public ResourceWnd getWindowWithDisplayedResource(Resource res, ResourceInfo ri, ProgressReporter pr, String viewHints, Hashtable viewObjects) {
		return null;
	}

	public ResourceWnd getWindowWithDisplayedResource(ResourceReader rr, ProgressReporter pr, String viewHints, Hashtable viewObjects) throws GenericXcp {
		// A null reader is reported as an error.
		if (rr == null)
			throw new GenericXcp("No resource to open");
		// Only the reader's URL is used, so the reader is closed before the file goes to the other
		// program.
		rr.closeResource();
		ResourceInfo ri = rr.getResourceInfo();
		open(rr.getURLToResource(), ri == null ? null : ri.getResourceMIMETypeRef());
		return null;
	}
}
