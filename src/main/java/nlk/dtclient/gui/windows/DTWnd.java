/*
 * Builds a Swing window that shows one discussion thread in a DTPanel above a MessagePanel, with a
 * toolbar of update, new, reply and close buttons. The expected order is construction, then
 * setModule, then init to build the components, then showDT to load a thread and show the frame.
 * Menu handlers and toolbar actions forward to the current DTPanel, and the update interval is
 * kept in milliseconds, taken from minute values in the preferences or in a ChangeUpdateTimeEvt.
 * Message updates started from the event dispatch thread or from the update handler run on a
 * separate UpdateRequest thread.
 */
package nlk.dtclient.gui.windows;

import core.base.Core;
import core.base.Module;
import core.event.MenuItemChosenEvt;
import core.event.ModuleEvt;
import core.util.I18N;
import core.util.ProgressReporter;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

import nlk.base.ExtImageIcon;
import nlk.base.ResourceInfo;
import nlk.dtclient.DTClientMod;
import nlk.dtclient.DTPreferences;
import nlk.dtclient.ReadMessagesList;
import nlk.dtclient.UserIdPassword;
import nlk.dtclient.gui.panels.DTPanel;
import nlk.dtclient.gui.panels.MessagePanel;
import nlk.dtservice.DiscussionThread;
import nlk.dtservice.data.dt.DTProperties;
import nlk.dtservice.data.message.DTMessage;
import nlk.dtservice.data.user.DTUserAuthenticator;
import nlk.dtservice.utils.Utils;
import nlk.event.dt.ChangeUpdateTimeEvt;
import nlk.exception.dt.DTXcp;
import nlk.resourceViewers.ResourceWnd;
import nlk.util.CMapSettings;
import nlk.util.IconMapper;
import nlk.util.UserInfo;

/**
 * Window that manages a single DTPanel
 */
public class DTWnd extends ResourceWnd {

	/**
	 * Creates the window, loads the shared strings on first use and sets the
	 * discussion thread icon. The components are built later by init().
	 */
	public DTWnd(Core ccore) {
		super(ccore);

		// The strings are static, so they are loaded once and shared by every DTWnd; the default
		// title is formatted with an empty name because no thread is loaded yet.
		if (_I18N == null) {
			_I18N = new I18N("nlk.dtclient.encodings.DTClientWnd");
			WINDOW_TITLE = _I18N.getString("windowTitle", new String[] { "" });
		}

		// When no icon is mapped for the thread MIME type, the frame keeps its default icon.
		ExtImageIcon dtIcon = IconMapper.getAssociatedIcon(Utils.DT_MIMETYPE);
		if (dtIcon != null)
			this.getFrame().setIconImage(dtIcon.getImage());
	}

	public void destroy() {
		// _dtPanel is only created by showDT, so it is null if the window was destroyed before a
		// thread was loaded.
		if (_dtPanel != null)
			_dtPanel.destroy();
		super.destroy();
	}

	public synchronized void init(boolean muted) {
		// The build runs at most once; a call made before setModule returns without setting the
		// flag, so a later call can still build the window.
		if (_initialized)
			return;

		if (_module == null)
			return;

		// Get current user preference for update time.
		DTPreferences preferences = (DTPreferences) ((CMapSettings) _core.getAppSettings())
			.get(DTClientMod.PREFERENCES_KEY);

		// The preference is in minutes and becomes milliseconds, e.g. 5 gives 5 * 60 * 1000 =
		// 300000; without preferences _updateTime stays 0.
		if (preferences != null)
			_updateTime = preferences.getUpdateTime() * 60 * 1000;

		_panel = new JPanel();
		_panel.setLayout(new BorderLayout(0, 0)); // We use BorderLayout because we plan to put
		// just one DTPanel inside

		_msgPanel = new MessagePanel(_core, _module);

		// The top half holds _panel, which receives the DTPanel in showDT, and the bottom half
		// shows the selected message.
		_internalPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, _panel, _msgPanel);
		_internalPane.setOneTouchExpandable(false);
		_internalPane.setDividerSize(5);

		getContentPane().setBorder(new EmptyBorder(13, 13, 13, 13));
		getContentPane().setLayout(new BorderLayout(0, 0));
		getContentPane().add(_internalPane, BorderLayout.CENTER);

		_dtToolbar = new JPanel();
		_dtToolbar.setLayout(new GridBagLayout());
		_dtToolbar.setBorder(new EmptyBorder(5, 0, 0, 0));

		GridBagConstraints c;

		Font font = new Font("Dialog", Font.PLAIN, 12);
		// Update is anchored west and New east, both with weight 1, so the extra width lies
		// between them and the remaining buttons sit together on the right.
		_updateButton = new JButton(new UpdateMessagesAction(this, null, _I18N
			.getString("updateMessages")));
		_updateButton.setFont(font);
		_updateButton.setToolTipText(_I18N.getString("updateMessagesToolTip"));

		c = new GridBagConstraints();
		c.anchor = GridBagConstraints.WEST;
		c.weightx = 1.0D;
		c.insets = new Insets(0, 0, 0, 0);
		_dtToolbar.add(_updateButton, c);

		_newButton = new JButton(new NewMessageAction(this, null, _I18N.getString("newMessage")));
		_newButton.setFont(font);
		_newButton.setToolTipText(_I18N.getString("addMessageToolTip"));

		c = new GridBagConstraints();
		c.anchor = GridBagConstraints.EAST;
		c.weightx = 1.0D;
		c.insets = new Insets(0, 12, 0, 0);
		_dtToolbar.add(_newButton, c);

		_replyButton = new JButton(new ReplyMessageAction(this, null, _I18N
			.getString("replyMessage")));
		_replyButton.setFont(font);
		_replyButton.setToolTipText(_I18N.getString("replyMessageToolTip"));
		// Reply starts disabled and is only changed by setEnabledReply.
		_replyButton.setEnabled(false);

		c = new GridBagConstraints();
		c.anchor = GridBagConstraints.EAST;
		c.insets = new Insets(0, 12, 0, 0);
		_dtToolbar.add(_replyButton, c);

		_closeDTButton = new JButton(new CloseDTAction(this, null, _I18N.getString("closeDT")));
		_closeDTButton.setFont(font);
		_closeDTButton.setToolTipText(_I18N.getString("closeDTToolTip"));

		c = new GridBagConstraints();
		c.anchor = GridBagConstraints.EAST;
		c.insets = new Insets(0, 12, 0, 0);
		_dtToolbar.add(_closeDTButton, c);

		getContentPane().add(_dtToolbar, BorderLayout.SOUTH);

		setTitle(WINDOW_TITLE);
		setSize(600, 500);

		_initialized = true;
		// The flag is set only after every component exists, before the base class finishes its
		// own setup.
		super.init(muted);
	}

	/**
	 * Static method for returning the type of this Container
	 */
	public static String getStaticWndType() {
		return "DTWnd";
	}

	/**
	 * This must be called before initializing this window.
	 * It provides the parent for the menu items
	 */
	public void setModule(Module module) {
		// The first module set is kept and later calls are ignored, because init and the menu
		// votes depend on it.
		if (_module == null)
			_module = module;
	}

	public Core getCoreRef() {
		return _core;
	}

	public Module getModuleRef() {
		return _module;
	}

	/**
	 * This method is called when we are loading a new DT in this window.
	 */
	public void showDT(DiscussionThread dt, ResourceInfo thisResource,
			ReadMessagesList readMessages, ProgressReporter progress) throws DTXcp {
		// Depends on init having created _panel and the buttons; the title is formatted with the
		// resource name, and the panel receives the current _updateTime in milliseconds.
		String[] modifier = { thisResource.getResourceName() };
		String windowTitle = _I18N.getString("windowTitle", modifier);
		_dtPanel = new DTPanel(windowTitle, dt, thisResource, this, progress, _updateTime,
			readMessages, _module);
		_panel.add(_dtPanel);

		_newButton.setEnabled(true);
		_updateButton.setEnabled(true);

		setTitle(_dtPanel.getWindowTitle());

		// Progress messages are updated and the frame is shown only on the first load, while the
		// window is not yet showing.
		if (isShowing() == false) {
			if (progress != null) {
				progress.updateUpperMessage(_I18N.getString("progressShowingDTWindow"));
				progress.updateLowerMessage("");
			}
			getFrame().show();

			// A proportional divider location needs the split pane to have a size, so it is set
			// after the frame is shown.
			_internalPane.setDividerLocation(0.5); // The internal divider is placed at 1/2 of this frame
		}
	}

	public String getContainerType() {
		return getStaticWndType();
	}

	public void setEnabledReply(boolean enabled) {
		// The button and the module's Thread/Reply menu item are changed together; a failure in
		// the menu vote is printed, and the button keeps its new state.
		_replyButton.setEnabled(enabled);
		try {
			setMenuItemEnableVote(_module, "Thread/Reply", enabled);
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void setMessage(DTMessage message) {
		_msgPanel.setMessage(message);
	}

	public void setMessage(String text) {
		_msgPanel.setMessage(text);
	}

	/**
	 * Fetches new messages for the DT. Outside the event dispatch thread this
	 * runs directly, otherwise it is done in a separate thread.
	 */
	public void updateDT() {
		// Both paths call getNewMessages(null, true) on the current panel; the direct path needs
		// _dtPanel to be non-null.
		if (SwingUtilities.isEventDispatchThread() == false)
			_dtPanel.getNewMessages(null, true);
		else
			(new UpdateRequest(this, _dtPanel)).start();
	}

	/**
	 * Holds only the DTPanel passed at construction, so a later showDT does not change which panel
	 * a running request updates; run does nothing when that panel is null.
	 */
	private static class UpdateRequest extends Thread {
		private DTPanel _panel;

		public UpdateRequest(DTWnd wnd, DTPanel dtPanel) {
			_panel = dtPanel;
		}

		public void run() {
			if (_panel != null)
				_panel.getNewMessages(null, true);
		}
	};

	// ********* Event handlers *********

	/**
	 * Called when the Discussion Thread's properties are to be changed
	 */
	public synchronized void hndlProperties(MenuItemChosenEvt evt) throws Exception {
		DTProperties properties = _dtPanel.getDT().getProperties();

		// -1 marks the notification setting as unknown; it is only read when stored credentials
		// and user info both exist.
		int previousEMailNotification = -1;
		DTUserAuthenticator authenticator = null;
		CMapSettings settings = (CMapSettings) _core.getAppSettings();
		UserInfo userInfo = UserInfo.getUserInfo(settings);

		Object object = settings.get(DTClientMod.USER_ID_PASSWORD_KEY);
		UserIdPassword userIdPassword = null;
		// instanceof is already false for null, so a missing or wrongly typed setting leaves
		// userIdPassword null.
		if (object != null && object instanceof UserIdPassword)
			userIdPassword = (UserIdPassword) object;
		if (userIdPassword != null && userInfo != null) {
			authenticator = new DTUserAuthenticator(userIdPassword.getUserId(), userIdPassword
				.getPassword(), userInfo.getName(), userInfo.getEmail());
			previousEMailNotification = _dtPanel.getDT().getUserEmailNotification(authenticator);
		}

		DTPropertiesDialog dialog = new DTPropertiesDialog(this, true);
		dialog.init(properties, previousEMailNotification);

		dialog.setLocation(getLocation().x + 30, getLocation().y + 30);
		dialog.show();

		// A return status of 1 counts as confirmation; any other status discards the dialog's
		// values.
		if (dialog.getReturnStatus() == 1) {
			DTProperties newProperties = dialog.getProperties();
			// Properties are sent only when expiration, message expiration or the registration
			// flag changed.
			if (newProperties.getExpiration() != properties.getExpiration()
					|| newProperties.getMessageExpiration() != properties.getMessageExpiration()
					|| newProperties.isRegistrationRequired() != properties
						.isRegistrationRequired())
				_dtPanel.getDT().setProperties(newProperties);

			// The notification is written only when it was read and changed, e.g. previous 0 and
			// dialog 1 sends 1; a previous value of -1 never sends anything.
			if (authenticator != null && previousEMailNotification != -1
					&& previousEMailNotification != dialog.getEMailNotification())
				_dtPanel.getDT().setUserEMailNotification(authenticator,
					dialog.getEMailNotification());
		}
	}

	/**
	 * Called when the New menu item is invoked
	 */
	public synchronized void hndlNew(MenuItemChosenEvt evt) throws Exception {
		_dtPanel.composeNewMessage();
	}

	/**
	 * Called when the Reply menu item is invoked
	 */
	public synchronized void hndlReply(MenuItemChosenEvt evt) throws Exception {
		_dtPanel.composeReplyMessage();
	}

	/**
	 * Called when messages are updated via the menu or from the buttonBar
	 */
	public synchronized void hndlUpdate(MenuItemChosenEvt evt) throws Exception {
		(new UpdateRequest(this, _dtPanel)).start();
	}

	public synchronized void hndlChangeUpdateTimeEvt(ModuleEvt event) throws Exception {
		// The event carries minutes, e.g. 10 becomes 600000 ms, which is stored for later panels
		// and passed to the current one.
		_updateTime = ((ChangeUpdateTimeEvt) event)._newUpdateTime * 60 * 1000;

		_dtPanel.changeUpdateTime(_updateTime);
	}

	// Variables
	private boolean _initialized = false;

	private JPanel _dtToolbar;

	private JSplitPane _internalPane;

	private JPanel _panel;
	private DTPanel _dtPanel;

	private MessagePanel _msgPanel;

	private JButton _newButton;
	private JButton _replyButton;
	private JButton _closeDTButton;
	private JButton _updateButton;

	/**
	 * Interval between automatic updates in milliseconds; 0 until a preference or an update time
	 * event sets it.
	 */
	private long _updateTime;

	/**
	 * Owner of the window's menu items, set once through setModule.
	 */
	protected Module _module;

	// Static Variables
	protected static I18N _I18N;
	/**
	 * Default title with an empty thread name, used until showDT sets the thread's own title.
	 */
	protected static String WINDOW_TITLE;

	/**
	 * Each toolbar action keeps its window and calls the matching handler with a null event,
	 * printing any exception so the button press does not propagate it.
	 */
	private static class UpdateMessagesAction extends AbstractAction {
		private final DTWnd wnd;

		public UpdateMessagesAction(DTWnd wnd, ImageIcon icon, String name) {
			super(name, icon);
			this.wnd = wnd;
		}

		public void actionPerformed(ActionEvent event) {
			try {
				wnd.hndlUpdate(null);
			}
			catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	private static class NewMessageAction extends AbstractAction {
		private final DTWnd wnd;

		public NewMessageAction(DTWnd wnd, ImageIcon icon, String name) {
			super(name, icon);
			this.wnd = wnd;
		}

		public void actionPerformed(ActionEvent event) {
			try {
				wnd.hndlNew(null);
			}
			catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	private static class ReplyMessageAction extends AbstractAction {
		private final DTWnd wnd;

		public ReplyMessageAction(DTWnd wnd, ImageIcon icon, String name) {
			super(name, icon);
			this.wnd = wnd;
		}

		public void actionPerformed(ActionEvent event) {
			try {
				wnd.hndlReply(null);
			}
			catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	private static class CloseDTAction extends AbstractAction {
		private final DTWnd wnd;

		public CloseDTAction(DTWnd wnd, ImageIcon icon, String name) {
			super(name, icon);
			this.wnd = wnd;
		}

		public void actionPerformed(ActionEvent event) {
			try {
				// Closing asks the core to remove this window instead of only hiding the frame.
				wnd._core.destroyWnd(wnd);
			}
			catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

}
