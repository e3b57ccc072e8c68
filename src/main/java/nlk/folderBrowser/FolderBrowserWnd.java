package nlk.folderBrowser;

import core.base.Core;
import core.base.CoreWnd;
import core.util.I18N;

/**
 * The Views window, the program's main window: it shows the folders of the places.
 */
public class FolderBrowserWnd extends CoreWnd {
	private I18N _i18N = new I18N("nlk.folderBrowser.encodings.FolderBrowserWnd");

	public FolderBrowserWnd(Core core) {
		super(core);
		setTitle(_i18N.getString("Window_Title"));
		setSize(420, 520);
	}

	public static String getStaticWndType() {
		return "FolderBrowserWnd";
	}
}
