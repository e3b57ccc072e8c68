package nlk.basic;

import java.util.Enumeration;

import core.base.Core;
import core.base.CoreWnd;
import core.base.MenuItemParams;
import core.base.MenuParams;
import core.base.MenuSeparatorParams;
import core.base.Module;
import core.event.MenuItemChosenEvt;
import core.event.MenuItemEvt;
import core.event.WndActivatedEvt;
import core.event.WndClosedEvt;
import core.util.I18N;
import core.util.SysUtils;

import java.awt.GridLayout;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import nlk.base.AccountPassword;
import nlk.base.ObjectId;
import nlk.util.ACLXcpHelper;

/**
 * The basic module: it creates the File and Edit menus of every window type (and File/Import of
 * the Views window) that the other modules add their items into, with a File item that ends the
 * program, and it keeps track of the active window. When the last window closes the program
 * ends.
 */
public class BasicMod implements Module {
	/**
	 * Static, so there is one active window for the whole program. It is set on activation and
	 * cleared when that window closes.
	 */
	private static CoreWnd _activeCoreWnd;

	private Core _core;
	private I18N _i18N = new I18N("nlk.basic.encodings.BasicMod");

	public BasicMod() {
	}

	/** The window that was activated last, or null before any was. */
	public static CoreWnd getActiveCoreWnd() {
		return _activeCoreWnd;
	}

	public void initialize(Core core) throws Exception {
		_core = core;
	}

	public String getName() {
		return "Basic Module";
	}

	public String getVersion() {
		return "1.0";
	}

	public String getDescription() {
		return "Creates the base menus and keeps track of the active window.";
	}

	public String getAuthorAddress() {
		return "basic-dev@mail.example";
	}

	public void registerDSTypes() throws Exception {
	}

	public void registerPopupTypes() throws Exception {
	}

	public void addMenus() throws Exception {
		String[] types = _core.getWndTypes();
		for (int i = 0; i < types.length; i++) {
			// Order and mnemonic come from the resource strings; an order that is not a number
			// throws NumberFormatException out of addMenus.
			_core.addWndMenu(this, types[i], "File", new MenuParams(_i18N.getString("File_Menu_Text"),
				Integer.parseInt(_i18N.getString("File_Menu_Order")), SysUtils.getKeyCode(_i18N.getString("File_Menu_Mnemonic"))));
			_core.addWndMenu(this, types[i], "Edit", new MenuParams(_i18N.getString("Edit_Menu_Text"),
				Integer.parseInt(_i18N.getString("Edit_Menu_Order")), SysUtils.getKeyCode(_i18N.getString("Edit_Menu_Mnemonic"))));
			// The separator takes Exit's order minus one so it sorts just above Exit: an order of
			// 100 puts it at 99.
			_core.addWndMenuItem(this, types[i], "File/--Exit--", new MenuSeparatorParams(Integer.parseInt(_i18N.getString("File_Exit_MenuItem_Order")) - 1));
			_core.addWndMenuItem(this, types[i], "File/Exit", new MenuItemParams(_i18N.getString("File_Exit_MenuItem_Text"),
				Integer.parseInt(_i18N.getString("File_Exit_MenuItem_Order")), SysUtils.getKeyCode(_i18N.getString("File_Exit_MenuItem_Mnemonic")),
				SysUtils.getKeyStroke(_i18N.getString("File_Exit_MenuItem_ShortCutKey"))));
		}
		// Only FolderBrowserWnd gets File/Import.
		_core.addWndMenu(this, "FolderBrowserWnd", "File/Import", new MenuParams(_i18N.getString("File_Import_Menu_Text"),
			Integer.parseInt(_i18N.getString("File_Import_Menu_Order")), SysUtils.getKeyCode(_i18N.getString("File_Import_Menu_Mnemonic"))));
	}

	public void addEvtHandlers() throws Exception {
		String[] types = _core.getWndTypes();
		for (int i = 0; i < types.length; i++) {
			// Every window type gets the same three handlers, so Exit, activation and closing
			// behave alike in all windows.
			_core.registerForWndMenuItemEvt(this, types[i], "File/Exit", new MenuItemChosenEvt(), this, "hndlExit", 5);
			_core.registerForWndEvt(this, types[i], new WndActivatedEvt(), this, "hndlWndActivated", 5);
			_core.registerForWndEvt(this, types[i], new WndClosedEvt(), this, "hndlWndClosed", 5);
		}
	}

	public void addDSInstances() throws Exception {
	}

	public void getFromCore() throws Exception {
	}

	public void initCompleted() {
	}

	public boolean okToTerminate() {
		// This module never blocks termination.
		return true;
	}

	public void preliminaryCleanup() throws Exception {
	}

	public void finalCleanup() {
	}

	/** File/Exit asks the Core to end the program; a module may still refuse. */
	public void hndlExit(MenuItemEvt evt) {
		_core.terminate();
	}

	public void hndlWndActivated(WndActivatedEvt evt) {
		_activeCoreWnd = evt._coreWnd;
	}

	/** Forgets a closed window, and ends the program when no window is left. */
	public void hndlWndClosed(WndClosedEvt evt) {
		// Clears only when the closed window is the active one, since another window may already
		// have been activated.
		if (_activeCoreWnd == evt._coreWnd)
			_activeCoreWnd = null;
		String[] types = _core.getWndTypes();
		// An open window of any type keeps the program running.
		for (int i = 0; i < types.length; i++) {
			Enumeration e = _core.getAllWndInstances(types[i]);
			if (e.hasMoreElements())
				return;
		}
		_core.terminate();
	}

	/**
	 * Asks for an account and password on a server, saying why (the helper's message) and, when
	 * retry is set, that the last ones were refused. Null when the user cancels.
	 */
	public static AccountPassword promptForAccountPassword(ACLXcpHelper helper, ObjectId serverId, ObjectId folderId, String account, boolean retry) {
		// A static method cannot use the instance's _i18N, so it loads the same bundle itself.
		I18N i18n = new I18N("nlk.basic.encodings.BasicMod");
		JTextField accountFld = new JTextField(account == null ? "" : account, 20);
		JPasswordField passwordFld = new JPasswordField(20);
		JPanel panel = new JPanel(new GridLayout(0, 1, 2, 2));
		if (retry)
			panel.add(new JLabel(i18n.getString("Account_Prompt_Retry")));
		// With no helper or no message, the message is filled with empty text.
		panel.add(new JLabel(i18n.getString("Account_Prompt_Message", new String[] { helper == null || helper.getMessage() == null ? "" : helper.getMessage() })));
		panel.add(new JLabel(i18n.getString("Account_Prompt_Account")));
		panel.add(accountFld);
		panel.add(new JLabel(i18n.getString("Account_Prompt_Password")));
		panel.add(passwordFld);
		// With no active window the dialog has no owner frame.
		int answer = JOptionPane.showConfirmDialog(_activeCoreWnd == null ? null : _activeCoreWnd.getFrame(), panel,
			i18n.getString("Account_Prompt_Title"), JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
		// A blank account is treated like Cancel. The account is trimmed, the password is not.
		if (answer != JOptionPane.OK_OPTION || accountFld.getText().trim().length() == 0)
			return null;
		return new AccountPassword(accountFld.getText().trim(), new String(passwordFld.getPassword()));
	}
}
