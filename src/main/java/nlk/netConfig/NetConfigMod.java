/*
 * Adds proxy settings to the application. getFromCore reads the application settings and builds
 * the shared ProxyManager from them. initCompleted then asks for a proxy panel to be added to the
 * profile dialog and fetches the ServerListManager. Both managers are static, so all instances
 * share them. proxyManager and refreshAll depend on getFromCore and initCompleted having run.
 */
package nlk.netConfig;

import core.base.Core;
import core.base.Module;
import core.util.EventSynchronizer;
import core.util.I18N;

import edu.uwf.net.proxy.ProxyManager;

import nlk.event.profile.AddProfilePanelEvt;
import nlk.event.profile.AddProfilePanelRepEvt;
import nlk.serverManager.ServerListManager;
import nlk.util.CMapSettings;

public class NetConfigMod implements Module {
	
	////////////////////////////////////////////
	// Class Attributes
	////////////////////////////////////////////
	private Core 					_core;
	private Module 				_thisModule = (Module) this;
	private String 				_authorAddress;
	private String 				_description;
	private String 				_version;
	private String 				_name = "Network Configuration Module";
	private CMapSettings 	_cmapSettings;
	private I18N					_i18N = new I18N("nlk.netConfig.encodings.NetConfigMod");
	private static ProxyManager 						_proxyManager;
	private static ServerListManager			_serverListManager;
	////////////////////////////////////////////
	// Constructor
	////////////////////////////////////////////
	public NetConfigMod(){
		_authorAddress = "netconfig-dev@mail.example";
		_description = "This module manages the advanced network settings for CmapTools.";
		_version = "1.0";
	}

	/* (non-Javadoc)
	 * @see core.base.Module#addDSInstances()
	 */
	public void addDSInstances() throws Exception {
		return;
	}

	/* (non-Javadoc)
	 * @see core.base.Module#addEvtHandlers()
	 */
	public void addEvtHandlers() throws Exception {

	}

	/* (non-Javadoc)
	 * @see core.base.Module#addMenus()
	 */
	public void addMenus() throws Exception {

	}

	/* (non-Javadoc)
	 * @see core.base.Module#finalCleanup()
	 */
	public void finalCleanup() {}

	/* (non-Javadoc)
	 * @see core.base.Module#getAuthorAddress()
	 */
	public String getAuthorAddress() {
		return _authorAddress;
	}

	/* (non-Javadoc)
	 * @see core.base.Module#getDescription()
	 */
	public String getDescription() {
		return _description;
	}

	/* (non-Javadoc)
	 * @see core.base.Module#getFromCore()
	 */
	public void getFromCore() throws Exception {
		// The settings are read here rather than in initialize, and they must be set before
		// initCompleted builds the ProxyPanel.
		_cmapSettings = (CMapSettings) _core.getAppSettings();
		if (_cmapSettings == null) throw new NullPointerException("CMapSettings");

		_proxyManager = ProxyManager.init(_cmapSettings);
	}

	/* (non-Javadoc)
	 * @see core.base.Module#getName()
	 */
	public String getName() {
		return _name;
	}

	/* (non-Javadoc)
	 * @see core.base.Module#getVersion()
	 */
	public String getVersion() {
		return _version;
	}

	/* (non-Javadoc)
	 * @see core.base.Module#initCompleted()
	 */
	public void initCompleted() {
		// Post event
		AddProfilePanelEvt evt = new AddProfilePanelEvt(_thisModule, new ProxyPanel(_thisModule, _cmapSettings), _i18N.getString("proxyTabTtl"), 0);
		try {
		// Posts the event and waits for one AddProfilePanelRepEvt reply, with a timeout set below.
		EventSynchronizer evtSync = new EventSynchronizer(_core, _thisModule);
		evtSync.addEventToPost(evt);
		evtSync.addExpectedReplyEvent(new AddProfilePanelRepEvt());
		evtSync.setNrExpectedReplies(1);
		evtSync.setTimeout(10);
		evtSync.go(0, 17);
		AddProfilePanelRepEvt repEvt = (AddProfilePanelRepEvt)evtSync.getReplyEvent();
		// A missing reply is turned into an exception, which the catch below prints.
		if (repEvt == null) throw new NullPointerException("AddProfilePanelRepEvt:ProxyPanel");
		// An error reported inside the reply is only printed, so startup goes on without the
		// panel.
		if (repEvt._xcp != null) {
			repEvt._xcp.printStackTrace();
		}}
		catch (Exception e) {
			e.printStackTrace();
		}
		// In its own try, so the server-list manager is still fetched even if adding the panel
		// failed.
		try { _serverListManager = ServerListManager.getInstance(); }
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/* (non-Javadoc)
	 * @see core.base.Module#initialize(core.base.Core)
	 */
	public void initialize(Core core) throws Exception {
		_core = core;
	}

	/* (non-Javadoc)
	 * @see core.base.Module#okToTerminate()
	 */
	public boolean okToTerminate() {
		return true;
	}

	/* (non-Javadoc)
	 * @see core.base.Module#preliminaryCleanup()
	 */
	public void preliminaryCleanup() throws Exception {
		return;
	}

	/* (non-Javadoc)
	 * @see core.base.Module#registerDSTypes()
	 */
	public void registerDSTypes() throws Exception {}

	/* (non-Javadoc)
	 * @see core.base.Module#registerPopupTypes()
	 */
	public void registerPopupTypes() throws Exception {}
	
	public void refreshAll() {
		// Depends on initCompleted having set the shared server-list manager.
		_serverListManager.refreshAll();
	}
	
	public ProxyManager proxyManager() {
		return _proxyManager;
	}
	
}
