package nlk.soup.utils;

import java.awt.Font;

import javax.swing.JOptionPane;

import core.base.Core;
import core.base.Module;

import edu.uwf.exception.GenericXcp;

import nlk.base.MIMEType;
import nlk.base.ResourceInfo;
import nlk.dtclient.DTClientMod;
import nlk.dtservice.DiscussionThread;
import nlk.dtservice.data.dt.DTProperties;
import nlk.dtservice.utils.Utils;
import nlk.soup.common.SoupDTInfo;
import nlk.soup.common.SoupLocationInfo;
import nlk.soup.common.SoupUser;
import nlk.soup.common.SoupUserPublicInfo;
import nlk.util.CMapSettings;
import nlk.util.UserInfo;

/**
 * What the soup editor shares: its fonts, and the discussion threads of claims (made in the
 * soup's folder by the server's discussion-thread service, shown by the DT client module).
 */
public class SoupUtils {
	public static final Font LARGE_FONT = new Font("Dialog", Font.PLAIN, 12);
	public static final Font SMALL_FONT = new Font("Dialog", Font.PLAIN, 10);

	/** The user of the program as a soup user: the account on servers (else the name) and the name. */
	public static SoupUser getCurrentUser(Core core) {
		UserInfo ui = UserInfo.getUserInfo((CMapSettings) core.getAppSettings());
		// Without an account the name doubles as the user id.
		return new SoupUser(new SoupUserPublicInfo(ui.getAccount() == null ? ui.getName() : ui.getAccount(), ui.getName()));
	}

	/** True when the discussion-thread client is loaded. */
	public static boolean isDTModuleAvailable(Core core) {
		return DTClientMod.getDTClientMod(core) != null;
	}

	/** Makes a discussion thread, named after the claim, in the soup's folder. */
	public static SoupDTInfo createNewDiscussionThread(String claim, SoupLocationInfo soupLocation, Module module, Core core) throws GenericXcp {
		DTClientMod dt = DTClientMod.getDTClientMod(core);
		// Without the discussion-thread client, the thread is created with a null user.
		ResourceInfo ri = DiscussionThread.create(soupLocation.getServerId(), soupLocation.getProjectId(), claim, new DTProperties(0, 0, false), dt == null ? null : dt.getUser());
		// The folder id comes from the resource returned by create, not from soupLocation.
		return new SoupDTInfo(soupLocation.getServerId(), ri.getCachedProjectId(), ri.getResourceId(), ri.getResourceName());
	}

	/** Opens the thread in its window; the user is told when it cannot be shown. */
	public static void displayDiscussionThread(SoupDTInfo dtInfo, Module module, Core core, boolean isNew) {
		DTClientMod dt = DTClientMod.getDTClientMod(core);
		// Without the discussion-thread client nothing is opened and no message is shown.
		if (dt == null)
			return;
		// The resource is rebuilt from dtInfo alone: name, id, server and folder.
		ResourceInfo ri = new ResourceInfo(dtInfo.getName(), "", "", "", new MIMEType(Utils.DT_MIMETYPE));
		ri.setNewResourceId(dtInfo.getDTResId());
		ri.cacheServerId(dtInfo.getServerId());
		ri.cacheProjectId(dtInfo.getFolderId());
		try {
			dt.showDiscussionThread(dtInfo.getServerId(), dtInfo.getDTResId(), ri, null);
		} catch (Exception xcp) {
			xcp.printStackTrace();
			// A GenericXcp carries its own message. Other exceptions are shown by toString.
			String msg = xcp instanceof GenericXcp ? ((GenericXcp) xcp).getErrMsg() : xcp.toString();
			// With a null parent, JOptionPane centres the message on the screen.
			JOptionPane.showMessageDialog(null, msg, dtInfo.getName(), JOptionPane.ERROR_MESSAGE);
		}
	}

	/** Removes the thread from its server; a failure is only reported on the console. */
	public static void removeDiscussionThread(SoupDTInfo dtInfo, Module module, Core core) {
		DTClientMod dt = DTClientMod.getDTClientMod(core);
		try {
			DiscussionThread.remove(dtInfo.getServerId(), dtInfo.getDTResId(), dt == null ? null : dt.getUser());
		} catch (GenericXcp xcp) {
			System.err.println("SoupUtils: the discussion thread " + dtInfo + " was not removed: " + xcp);
		}
	}
}
