package nlk.resourceViewers.textViewer;

import java.net.URL;

import javax.swing.JComponent;

import core.base.Core;
import core.base.Module;
import nlk.base.MIMEType;
import nlk.resourceViewers.ComponentResourceViewer;

/**
 * The viewer of plain text resources: the text in a TextViewerComponent.
 */
public class TextViewer extends ComponentResourceViewer {
	public TextViewer(Module module, Core core) {
		super(module, core);
	}

	/**
	 * A component is always made. An unreadable URL gives an empty text area, not null.
	 */
	protected JComponent createComponent(URL url, MIMEType mt) {
		return new TextViewerComponent(url);
	}
}
