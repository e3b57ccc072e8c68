package nlk.placeManager;

import java.io.File;
import java.io.IOException;

import core.base.Core;
import core.base.Module;

import nlk.event.placeManager.ChangeRootDirectoryRepEvt;
import nlk.util.CMapSettings;
import nlk.util.ServerList;

/**
 * The place manager: sets the My Cmaps folder when asked (ChangeRootDirectoryEvt), making the
 * folder when it does not exist, keeps it in the settings and answers with a
 * ChangeRootDirectoryRepEvt (with _exception when the folder cannot be used).
 */
public class PlaceManagerMod implements Module {
	private Core _core;

	public void initialize(Core core) throws Exception {
		_core = core;
	}

	public String getName() {
		return "Place Manager";
	}

	public String getVersion() {
		return "1.0";
	}

	public String getDescription() {
		return "Keeps the My Cmaps folder.";
	}

	public String getAuthorAddress() {
		return "module-devs@lists.example";
	}

	public void registerDSTypes() throws Exception {
	}

	public void registerPopupTypes() throws Exception {
	}

	public void addMenus() throws Exception {
	}

	public void addEvtHandlers() throws Exception {
		// The handler is found by its method name, so renaming handleChangeRootDirectoryEvt breaks
		// this registration.
		_core.registerForModuleEvt(this, new ChangeRootDirectoryEvt(), this, "handleChangeRootDirectoryEvt", 17);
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

	public void handleChangeRootDirectoryEvt(ChangeRootDirectoryEvt evt) {
		// Every request gets a reply. A failure travels in _exception instead of reaching the
		// poster as a throw.
		ChangeRootDirectoryRepEvt rep = new ChangeRootDirectoryRepEvt(this);
		try {
			// Any Exception is caught, so a ClassCastException from the settings cast also ends up
			// in _exception.
			changeRootDirectory((CMapSettings) _core.getAppSettings(), evt._rootDirectory);
		} catch (Exception xcp) {
			rep._exception = xcp;
		}
		evt.reply(rep);
	}

	/** Makes dir (made when missing) the My Cmaps folder of the settings, and saves them. */
	public static void changeRootDirectory(CMapSettings settings, String dir) throws IOException {
		if (dir == null || dir.trim().length() == 0)
			throw new IOException("No folder given for My Cmaps");
		// The path is made absolute, so the kept path does not depend on the working directory.
		File root = new File(dir.trim()).getAbsoluteFile();
		// The result of mkdirs is not checked. The test below decides, so an existing folder
		// passes and a file of that name fails.
		root.mkdirs();
		if (!root.isDirectory() || !root.canWrite())
			throw new IOException("The folder " + root + " cannot be used for My Cmaps");
		// The setting is changed and saved only after the folder proved usable, so a failure
		// leaves it as it was.
		settings.put(ServerList.ROOT_DIRECTORY_KEY, root.getPath());
		settings.save();
	}
}
