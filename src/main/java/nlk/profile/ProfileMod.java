package nlk.profile;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import core.base.Core;
import core.base.CoreDialog;
import core.base.CoreWnd;
import core.base.MenuItemParams;
import core.base.Module;
import core.event.MenuItemChosenEvt;
import core.event.MenuItemEvt;
import core.util.I18N;
import core.util.SysUtils;

import nlk.event.profile.AddProfilePanelEvt;
import nlk.event.profile.AddProfilePanelRepEvt;
import nlk.util.CMapSettings;
import nlk.util.UserInfo;

/**
 * The user's profile: a dialog (Edit > Profile in every window) with tabs. The General tab
 * holds the user's name, organization and e-mail; other modules add their panels to a tab,
 * named by its title, with AddProfilePanelEvt. Closing the dialog keeps the changes in the
 * settings.
 */
public class ProfileMod implements Module {
	private static final I18N _i18N = new I18N("nlk.profile.encodings.ProfileMod");

	/** The title of the General tab. */
	public static final String GENERAL_PROFILE_TAB = _i18N.getString("generalTabTitle");

	private Core _core;
	private JTabbedPane _tabs = new JTabbedPane();
	private Hashtable _tabPanels = new Hashtable();
	private JTextField _nameFld = new JTextField(25);
	private JTextField _organizationFld = new JTextField(25);
	private JTextField _emailFld = new JTextField(25);
	private CoreDialog _dialog;

	public void initialize(Core core) throws Exception {
		_core = core;
		JPanel user = new JPanel(new GridBagLayout());
		user.setBorder(BorderFactory.createTitledBorder(_i18N.getString("userTitle")));
		addRow(user, 0, _i18N.getString("nameLbl"), _nameFld);
		addRow(user, 1, _i18N.getString("organizationLbl"), _organizationFld);
		addRow(user, 2, _i18N.getString("emailLbl"), _emailFld);
		GridBagConstraints c = new GridBagConstraints();
		c.anchor = GridBagConstraints.NORTHWEST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1;
		c.gridy = 1;
		c.insets = new Insets(13, 13, 0, 13);
		addPanel(user, GENERAL_PROFILE_TAB, c, -1);
	}

	private static void addRow(JPanel p, int row, String label, JTextField fld) {
		GridBagConstraints c = new GridBagConstraints();
		c.gridy = row;
		c.anchor = GridBagConstraints.EAST;
		c.insets = new Insets(3, 5, 3, 5);
		p.add(new JLabel(label), c);
		c.gridx = 1;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		p.add(fld, c);
	}

	public String getName() {
		return "Profile";
	}

	public String getVersion() {
		return "1.0";
	}

	public String getDescription() {
		return "The user's profile dialog, with the panels other modules add.";
	}

	public String getAuthorAddress() {
		return "module-devs@lists.example";
	}

	public void registerDSTypes() throws Exception {
	}

	public void registerPopupTypes() throws Exception {
	}

	public void addMenus() throws Exception {
		String[] types = _core.getWndTypes();
		for (int i = 0; i < types.length; i++)
			_core.addWndMenuItem(this, types[i], "Edit/Profile", new MenuItemParams(_i18N.getString("Edit_Profile_MenuItem_Text"),
				Integer.parseInt(_i18N.getString("Edit_Profile_MenuItem_Order")), SysUtils.getKeyCode(_i18N.getString("Edit_Profile_MenuItem_Mnemonic"))));
	}

	public void addEvtHandlers() throws Exception {
		_core.registerForModuleEvt(this, new AddProfilePanelEvt(), this, "handleAddProfilePanelEvt", 17);
		String[] types = _core.getWndTypes();
		for (int i = 0; i < types.length; i++)
			_core.registerForWndMenuItemEvt(this, types[i], "Edit/Profile", new MenuItemChosenEvt(), this, "handleProfileMenuItem", 17);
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

	public void handleAddProfilePanelEvt(AddProfilePanelEvt evt) {
		AddProfilePanelRepEvt rep = new AddProfilePanelRepEvt(this);
		try {
			addPanel(evt._panel, evt._tabName, evt._constraints, evt._index);
		} catch (Exception xcp) {
			rep._xcp = xcp;
		}
		evt.reply(rep);
	}

	/**
	 * Adds comp to the tab of that title (made when missing), at the constraints given, else at
	 * the place index among the tab's panels (-1: last).
	 */
	synchronized void addPanel(Component comp, String tabName, GridBagConstraints c, int index) {
		if (comp == null || tabName == null)
			throw new IllegalArgumentException("A profile panel needs a component and a tab");
		JPanel tab = getTab(tabName);
		if (c == null) {
			c = new GridBagConstraints();
			c.gridx = 0;
			c.gridy = GridBagConstraints.RELATIVE;
			c.anchor = GridBagConstraints.NORTHWEST;
			c.fill = GridBagConstraints.HORIZONTAL;
			c.weightx = 1;
			c.insets = new Insets(13, 13, 0, 13);
		}
		tab.add(comp, c, index < 0 || index > tab.getComponentCount() - 1 ? tab.getComponentCount() - 1 : index);
	}

	/** The panel of a tab; its last component is a filler that keeps the panels at the top. */
	synchronized JPanel getTab(String tabName) {
		JPanel tab = (JPanel) _tabPanels.get(tabName);
		if (tab == null) {
			tab = new JPanel(new GridBagLayout());
			GridBagConstraints c = new GridBagConstraints();
			c.gridx = 0;
			c.gridy = 1000;
			c.weighty = 1;
			tab.add(new JPanel(), c);
			_tabPanels.put(tabName, tab);
			if (tabName.equals(GENERAL_PROFILE_TAB))
				_tabs.insertTab(tabName, null, tab, null, 0);
			else
				_tabs.addTab(tabName, tab);
		}
		return tab;
	}

	/** Edit > Profile opens the dialog over the window it was chosen in. */
	public void handleProfileMenuItem(MenuItemEvt evt) {
		final CoreWnd wnd = evt.menuContainer instanceof CoreWnd ? (CoreWnd) evt.menuContainer : null;
		SwingUtilities.invokeLater(() -> showProfile(wnd));
	}

	/** Shows the profile dialog, filled from the settings. */
	public void showProfile(CoreWnd wnd) {
		final UserInfo ui = UserInfo.getUserInfo((CMapSettings) _core.getAppSettings());
		_nameFld.setText(ui.getName());
		_organizationFld.setText(ui.getOrganization());
		_emailFld.setText(ui.getEmail());
		if (_dialog != null)
			_dialog.dispose();
		_dialog = new CoreDialog(wnd, _i18N.getString("title"), true);
		JButton close = new JButton(_i18N.getString("close"));
		close.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				keep(ui);
				_dialog.setVisible(false);
			}
		});
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(close);
		_dialog.getContentPane().add(_tabs, BorderLayout.CENTER);
		_dialog.getContentPane().add(buttons, BorderLayout.SOUTH);
		_dialog.getRootPane().setDefaultButton(close);
		_dialog.pack();
		_dialog.centerOnCoreWnd();
		_dialog.setVisible(true);
	}

	/** Keeps the user's entries in the settings and saves them. */
	void keep(UserInfo ui) {
		ui.setName(_nameFld.getText());
		ui.setOrganization(_organizationFld.getText());
		ui.setEmail(_emailFld.getText());
		try {
			((CMapSettings) _core.getAppSettings()).save();
		} catch (Exception xcp) {
			xcp.printStackTrace();
		}
	}
}
