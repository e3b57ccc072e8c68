package nlk.event.resourceViewerFactory;

import core.base.Module;
import core.util.ProgressReporter;
import nlk.base.ResourceReader;

/**
 * Posted to show in a window the resource read by resReader.
 */
public class ShowResourceInWnd_ResReaderEvt extends ShowResourceInWindowEvt {
	private static final long serialVersionUID = 1L;

	public ResourceReader resReader;
	/**
	 * Transient, so a serialized copy keeps the reader but not the reporter.
	 */
	public transient ProgressReporter progressReporter;

	public ShowResourceInWnd_ResReaderEvt() {
	}

	public ShowResourceInWnd_ResReaderEvt(Module module) {
		super(module);
	}
}
