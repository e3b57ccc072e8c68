package nlk.resourceManager;

import core.base.Core;
import core.base.Module;
import core.event.ModuleEvt;
import core.util.EventSynchronizer;
import core.util.I18N;
import core.util.ProgressReporter;

import edu.uwf.exception.GenericXcp;
import edu.uwf.utils.Exiting;

import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.URL;
import java.security.Principal;
import java.text.SimpleDateFormat;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import nlk.acl.directory.SearchFilterInfo;
import nlk.acl.xml.XmlProfileHelper;
import nlk.base.AccountManagerInfo;
import nlk.base.AccountPassword;
import nlk.base.Authentication;
import nlk.base.ConceptMap;
import nlk.base.ExtHashtable;
import nlk.base.ExtVector;
import nlk.base.LogicalOperationInfo;
import nlk.base.MIMEType;
import nlk.base.ObjectId;
import nlk.base.PartReaderInfo;
import nlk.base.PartWriter;
import nlk.base.PartWriterData;
import nlk.base.PartWriterInfo;
import nlk.base.PlaceInfo;
import nlk.base.ProjectACL;
import nlk.base.ProjectAclInfo;
import nlk.base.Resource;
import nlk.base.ResourceInfo;
import nlk.base.ResourceReader;
import nlk.base.ResourceReference;
import nlk.base.ServerId;
import nlk.basic.BasicMod;
import nlk.cmapSrvLoc.ServerInfo;
import nlk.event.placeManager.ChangeRootDirectoryRepEvt;
import nlk.event.profile.AddProfilePanelEvt;
import nlk.event.profile.AddProfilePanelRepEvt;
import nlk.event.resourceManager.AuthenticateUserEvt;
import nlk.event.resourceManager.AuthenticateUserRepEvt;
import nlk.event.resourceManager.CopyResourceEvt;
import nlk.event.resourceManager.CopyResourceRepEvt;
import nlk.event.resourceManager.CreateFolderEvt;
import nlk.event.resourceManager.CreateFolderRepEvt;
import nlk.event.resourceManager.CreateResourceAndGetLockEvt;
import nlk.event.resourceManager.CreateResourceAndGetLockRepEvt;
import nlk.event.resourceManager.GetDefaultProjectAclInfoEvt;
import nlk.event.resourceManager.GetDefaultProjectAclInfoRepEvt;
import nlk.event.resourceManager.GetEffectivePermissionsEvt;
import nlk.event.resourceManager.GetEffectivePermissionsForNewFolderEvt;
import nlk.event.resourceManager.GetEffectivePermissionsForNewFolderRepEvt;
import nlk.event.resourceManager.GetEffectivePermissionsRepEvt;
import nlk.event.resourceManager.GetFolderPathToResourceEvt;
import nlk.event.resourceManager.GetFolderPathToResourceRepEvt;
import nlk.event.resourceManager.GetFolderTOCEvt;
import nlk.event.resourceManager.GetFolderTOCRepEvt;
import nlk.event.resourceManager.GetKnowledgeModelPathToResourceEvt;
import nlk.event.resourceManager.GetKnowledgeModelPathToResourceRepEvt;
import nlk.event.resourceManager.GetLocalInfoEvt;
import nlk.event.resourceManager.GetLocalInfoRepEvt;
import nlk.event.resourceManager.GetLocalServerIdEvt;
import nlk.event.resourceManager.GetLocalServerIdRepEvt;
import nlk.event.resourceManager.GetPlaceInfoEvt;
import nlk.event.resourceManager.GetPlaceInfoRepEvt;
import nlk.event.resourceManager.GetPlacesEvt;
import nlk.event.resourceManager.GetPlacesRepEvt;
import nlk.event.resourceManager.GetPrincipalEvt;
import nlk.event.resourceManager.GetPrincipalRepEvt;
import nlk.event.resourceManager.GetPrincipalsEvt;
import nlk.event.resourceManager.GetPrincipalsRepEvt;
import nlk.event.resourceManager.GetProjectACLEvt;
import nlk.event.resourceManager.GetProjectACLRepEvt;
import nlk.event.resourceManager.GetProjectAclInfoEvt;
import nlk.event.resourceManager.GetProjectAclInfoRepEvt;
import nlk.event.resourceManager.GetResourceEvt;
import nlk.event.resourceManager.GetResourceInfoEvt;
import nlk.event.resourceManager.GetResourceInfoPathToResourceEvt;
import nlk.event.resourceManager.GetResourceInfoPathToResourceRepEvt;
import nlk.event.resourceManager.GetResourceInfoRepEvt;
import nlk.event.resourceManager.GetResourceLockEvt;
import nlk.event.resourceManager.GetResourceLockRepEvt;
import nlk.event.resourceManager.GetResourceReaderEvt;
import nlk.event.resourceManager.GetResourceReaderRepEvt;
import nlk.event.resourceManager.GetResourceReaderViaHeuristicEvt;
import nlk.event.resourceManager.GetResourceReaderViaHeuristicRepEvt;
import nlk.event.resourceManager.GetResourceRepEvt;
import nlk.event.resourceManager.GetSearchFilterInfoEvt;
import nlk.event.resourceManager.GetSearchFilterInfoRepEvt;
import nlk.event.resourceManager.MoveResourceEvt;
import nlk.event.resourceManager.MoveResourceRepEvt;
import nlk.event.resourceManager.PartReaderRegistrationEvt;
import nlk.event.resourceManager.PartReaderRegistrationRepEvt;
import nlk.event.resourceManager.PartWriterRegistrationEvt;
import nlk.event.resourceManager.PartWriterRegistrationRepEvt;
import nlk.event.resourceManager.ReleaseResourceLockEvt;
import nlk.event.resourceManager.ReleaseResourceLockRepEvt;
import nlk.event.resourceManager.RemoveResourceEvt;
import nlk.event.resourceManager.RemoveResourceRepEvt;
import nlk.event.resourceManager.RequestPasswordsViaEmailEvt;
import nlk.event.resourceManager.RequestPasswordsViaEmailRepEvt;
import nlk.event.resourceManager.ResMngrReadyEvt;
import nlk.event.resourceManager.RootDirectoryChangedEvt;
import nlk.event.resourceManager.SaveResourceEvt;
import nlk.event.resourceManager.SaveResourceRepEvt;
import nlk.event.resourceManager.SetProjectACLEvt;
import nlk.event.resourceManager.SetProjectACLRepEvt;
import nlk.event.resourceManager.SetProjectAclInfoEvt;
import nlk.event.resourceManager.SetProjectAclInfoRepEvt;
import nlk.event.resourceManager.SetResourceInfoEvt;
import nlk.event.resourceManager.SetResourceInfoRepEvt;
import nlk.event.resourceManager.TransferResourceLockEvt;
import nlk.event.resourceManager.TransferResourceLockRepEvt;
import nlk.event.serviceRequest.ServiceRequestEvt;
import nlk.event.serviceRequest.ServiceRequestRepEvt;
import nlk.exception.resio.ResioXcp;
import nlk.exception.resio.ResourceAlreadyLockedXcp;
import nlk.profile.ProfileMod;
import nlk.resio.ClientWriter;
import nlk.resio.EffectivePermissions;
import nlk.resio.LockToken;
import nlk.resio.PrivServer;
import nlk.resio.RawClient;
import nlk.resio.RequestHandler;
import nlk.resio.ServiceResponse;
import nlk.resio.WriteToken;
import nlk.util.ACLXcpHelper;
import nlk.util.CMapSettings;
import nlk.util.DeleteResourcePart;
import nlk.util.FolderFetcher;
import nlk.util.PathToResourceUtils;
import nlk.util.ServerList;
import nlk.util.TextUtils;
import nlk.util.UserInfo;
import nlk.xml.CXLImporter;

import org.xml.sax.SAXException;

/**
 *	The Resource Manager is responsible for accessing, creating,
 *  modifying, and deleting resources shown in views.
 */
public class ResourceManagerMod implements Module {
    /**
     * Stores the new instance in the static _thisModule. Every handler passes that field as the
     * module of its reply events, and getResourceManagerMod hands it out. If the class were
     * constructed twice, the later instance would replace the earlier one there.
     */
    public ResourceManagerMod() {
        _moduleInfo = "Resource Manager";
        _version = "$Revision: 1.222.2.3 $";
        _description = "The Resource Manager is responsible for accessing, creating, modifying, and deleting resources shown in views.";
        _authorEmailAddress = "module-devs@lists.example";
        _thisModule = this;
    }

    /**
     * Must run before addEvtHandlers and initCompleted, because the handlers and the startup code
     * dereference _core, _editLocks and _i18N, which are set here.
     */
    public void initialize( Core core )
        throws Exception
    {
        _core = core;

        _resourceManager = new ResourceManager( core, _thisModule );

        // Each lock token is stored as both key and value, so the table works as a set. The lock
        // handlers add and remove tokens on event threads while PollingThread enumerates the
        // table, and Hashtable synchronizes each single put or remove.
        _editLocks = new Hashtable();

        // The bundle supplies the "myCMaps" label given to the local server and its root, the
        // "unknown" label used when a server has no cached name, and the prompt text shown while a
        // folder's creator is chosen.
        _i18N = new I18N( "nlk.resourceManager.encodings.ResourceManagerMod" );

    }/*initialize*/

    /**
     * getName, getVersion and getDescription only return the strings set in the constructor.
     */
    public String getName( ) {
        return _moduleInfo;
    }

    public String getVersion( ) {
        return _version;
    }

    public String getDescription( ) {
        return _description;
    }

    /**
     * These Module hooks register nothing; all of the module's work is reached through the event
     * handlers bound in addEvtHandlers.
     */
    public void registerDSTypes( ) throws Exception{
    }/*registerDSTypes*/

    public void registerPopupTypes( ) throws Exception{
    }/*registerPopupTypes*/

    public void addMenus( ) throws Exception {
    }/*addMenus*/


    /**
     *  Registers the handlers for the events this module answers.
     */
    public void addEvtHandlers() throws Exception {
        // Each call binds one event type, given by a fresh template instance, to a handler on this
        // module named by a string. A handler renamed in the class must be renamed here too, or
        // its events no longer reach it. The last argument is 17 for every registration except
        // GetFolderTOCEvt, GetPlaceInfoEvt and ChangeRootDirectoryRepEvt, which use 18.
        _core.registerForModuleEvt( _thisModule,
                                     new AuthenticateUserEvt(),
                                     _thisModule,
                                     "handleAuthenticateUserEvt",
                                     17 );

        _core.registerForModuleEvt( _thisModule,
                                     new GetPrincipalEvt(),
                                     _thisModule,
                                     "handleGetPrincipalEvt",
                                     17 );

        _core.registerForModuleEvt( _thisModule,
                                     new GetPrincipalsEvt(),
                                     _thisModule,
                                     "handleGetPrincipalsEvt",
                                     17 );

        _core.registerForModuleEvt( _thisModule,
                                     new CreateFolderEvt(),
                                     _thisModule,
                                     "handleCreateFolderEvt",
                                     17 );

        _core.registerForModuleEvt( _thisModule,
                                     new GetFolderTOCEvt(),
                                     _thisModule,
                                     "handleGetFolderTOCEvt",
                                     18 );

        _core.registerForModuleEvt( _thisModule,
                                     new RequestPasswordsViaEmailEvt(),
                                     _thisModule,
                                     "handleRequestPasswordsViaEmailEvt",
                                     17 );

        _core.registerForModuleEvt( _thisModule,
                                     new GetLocalInfoEvt(),
                                     _thisModule,
                                     "handleGetLocalInfoEvt",
                                     17 );

        _core.registerForModuleEvt( _thisModule,
                                     new GetPlacesEvt(),
                                     _thisModule,
                                     "handleGetPlacesEvt",
                                     17 );

        _core.registerForModuleEvt( _thisModule,
                                     new GetPlaceInfoEvt(),
                                     _thisModule,
                                     "handleGetPlaceInfoEvt",
                                     18 );

        _core.registerForModuleEvt( _thisModule,
                                     new GetResourceEvt(),
                                     _thisModule,
                                     "handleGetResourceEvt",
                                     17 );

        _core.registerForModuleEvt( _thisModule,
                                     new GetResourceReaderEvt(),
                                     _thisModule,
                                     "handleGetResourceReaderEvt",
                                     17 );

        _core.registerForModuleEvt( _thisModule,
                                     new GetResourceReaderViaHeuristicEvt(),
                                     _thisModule,
                                     "handleGetResourceReaderViaHeuristicEvt",
                                     17 );

        _core.registerForModuleEvt( _thisModule,
                                     new SaveResourceEvt(),
                                     _thisModule,
                                     "handleSaveResourceEvt",
                                     17 );

        _core.registerForModuleEvt( _thisModule,
                                     new RemoveResourceEvt(),
                                     _thisModule,
                                     "handleRemoveResourceEvt",
                                     17 );

        _core.registerForModuleEvt( _thisModule,
                                     new SetResourceInfoEvt(),
                                     _thisModule,
                                     "handleSetResourceInfoEvt",
                                     17 );

        _core.registerForModuleEvt( _thisModule,
                                     new GetResourceInfoEvt(),
                                     _thisModule,
                                     "handleGetResourceInfoEvt",
                                     17 );

        _core.registerForModuleEvt( _thisModule,
                                     new GetProjectACLEvt(),
                                     _thisModule,
                                     "handleGetProjectACLEvt",
                                     17 );

        _core.registerForModuleEvt( _thisModule,
                                     new GetProjectAclInfoEvt(),
                                     _thisModule,
                                     "handleGetProjectAclInfoEvt",
                                     17 );

        _core.registerForModuleEvt( _thisModule,
                                     new GetSearchFilterInfoEvt(),
                                     _thisModule,
                                     "handleGetSearchFilterInfoEvt",
                                     17 );

        _core.registerForModuleEvt( _thisModule,
                                     new SetProjectACLEvt(),
                                     _thisModule,
                                     "handleSetProjectACLEvt",
                                     17 );

        _core.registerForModuleEvt( _thisModule,
                                     new SetProjectAclInfoEvt(),
                                     _thisModule,
                                     "handleSetProjectAclInfoEvt",
                                     17 );

        // Unlike the other registrations, this one listens for a reply event. That reply is how
        // the module learns the outcome of a root directory change;
        // handleChangeRootDirectoryRepEvt then either reloads the local server or asks for the
        // directory again.
        _core.registerForModuleEvt( _thisModule,
                                     new ChangeRootDirectoryRepEvt(),
                                     _thisModule,
                                     "handleChangeRootDirectoryRepEvt",
                                     18 );

        _core.registerForModuleEvt( _thisModule,
                                     new GetFolderPathToResourceEvt(),
                                     _thisModule,
                                     "handleGetFolderPathToResourceEvt",
                                     17 );

        _core.registerForModuleEvt( _thisModule,
                                     new GetResourceInfoPathToResourceEvt(),
                                     _thisModule,
                                     "handleGetResourceInfoPathToResourceEvt",
                                     17 );

        _core.registerForModuleEvt( _thisModule,
                                     new GetKnowledgeModelPathToResourceEvt(),
                                     _thisModule,
                                     "handleGetKnowledgeModelPathToResourceEvt",
                                     17 );

        _core.registerForModuleEvt( _thisModule,
                                     new MoveResourceEvt(),
                                     _thisModule,
                                     "handleMoveResourceEvt",
                                     17 );

        _core.registerForModuleEvt( _thisModule,
                                     new CopyResourceEvt(),
                                     _thisModule,
                                     "handleCopyResourceEvt",
                                     17 );

        // handleServiceRequest is the only bound handler that returns a value, the reply event it
        // sent, in addition to calling evt.reply.
        _core.registerForModuleEvt( _thisModule,
                                     new ServiceRequestEvt(),
                                     _thisModule,
                                     "handleServiceRequest",
                                     17 );

        _core.registerForModuleEvt( _thisModule,
                                     new GetLocalServerIdEvt(),
                                     _thisModule,
                                     "handleGetLocalServerIdEvt",
                                     17 );

        // The four lock handlers keep _editLocks in step with the locks this client holds, and
        // that table decides which servers PollingThread polls.
        _core.registerForModuleEvt(_thisModule, new GetResourceLockEvt(), _thisModule, "handleGetResourceLockEvt", 17);

        _core.registerForModuleEvt(_thisModule, new CreateResourceAndGetLockEvt(), _thisModule,
                                   "handleCreateResourceAndGetLockEvt", 17);

        _core.registerForModuleEvt(_thisModule, new ReleaseResourceLockEvt(), _thisModule,
                                   "handleReleaseResourceLockEvt", 17);

        _core.registerForModuleEvt(_thisModule, new TransferResourceLockEvt(), _thisModule,
                                   "handleTransferResourceLockEvt", 17);

        // The two registration handlers fill _partWriters and _partReaders, which the save, copy
        // and reader handlers look up by the resource's MIME type.
        _core.registerForModuleEvt( _thisModule,
                                     new PartWriterRegistrationEvt(),
                                     _thisModule,
                                     "handlePartWriterRegistrationEvt",
                                     17 );

        _core.registerForModuleEvt( _thisModule,
                                     new PartReaderRegistrationEvt(),
                                     _thisModule,
                                     "handlePartReaderRegistrationEvt",
                                     17 );

        _core.registerForModuleEvt( _thisModule,
                                     new GetDefaultProjectAclInfoEvt(),
                                     _thisModule,
                                     "handleGetDefaultProjectAclInfoEvt",
                                     17 );

        _core.registerForModuleEvt( _thisModule,
                                     new GetEffectivePermissionsEvt(),
                                     _thisModule,
                                     "handleGetEffectivePermissionsEvt",
                                     17 );

        _core.registerForModuleEvt( _thisModule,
                                     new GetEffectivePermissionsForNewFolderEvt(),
                                     _thisModule,
                                     "handleGetEffectivePermissionsForNewFolderEvt",
                                     17 );
    }/*addEvtHandlers*/

    public void addDSInstances( ) throws Exception{
    }/*addDSInstances*/

    public void getFromCore( ) throws Exception{
        // Startup stops here with a NullPointerException when the core has no settings, because
        // saving, folder creation and the root directory dialog all read _cmapSettings.
        _cmapSettings = ( CMapSettings )_core.getAppSettings();
        if( _cmapSettings == null ){
            throw (new NullPointerException( "CMapSettings" ));
        }

        _clientId = ( ObjectId )_cmapSettings.get( "client.id" );
    }/*getFromCore*/

    /**
     * The order of steps matters. The RawClient and server list must exist before the polling
     * thread or initLocalServer use them, and ResMngrReadyEvt is posted only once the local server
     * and its root info are known. A failure in the profile panel step is printed and does not
     * stop startup. A failure in initLocalServer leaves the ready event for
     * handleChangeRootDirectoryRepEvt to post.
     */
    public void initCompleted(){

        try{
            initRawClient();
        }catch( ResioXcp ex ){
            ex.printStackTrace();
            // No handler can work without a RawClient, so the process ends here after the stack
            // trace is printed.
            Exiting.exitWithMessage("ResourceManagerMod::initCompleted: Failed to initialize the RawClient so we are exiting.");
        }/*end of try catch*/

        System.out.println( "Res*Mod: successfully called initRawClient" );


        // Started after initRawClient so that _rawClient and _serverList, which pollServerForEvts
        // reads, are already set. Until a lock is taken the thread only sleeps.
        startPollingThread();

        //add the root directory panel to the profile mod
        GridBagConstraints c = new GridBagConstraints();
        // The panel sits at the top left, stretches across the width with full horizontal weight
        // and takes the first row. It has a 13-pixel margin on the top, left and right and none
        // below.
        c.anchor = GridBagConstraints.NORTHWEST;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 1;
        c.gridy = 0;
        c.insets = new Insets(13, 13, 0, 13);
        ModuleEvt evt =
            new AddProfilePanelEvt(_thisModule,
                                   new RootDirProfilePanel(_thisModule, _cmapSettings),
                                   ProfileMod.GENERAL_PROFILE_TAB,
                                   c );
        try{
            // The synchronizer posts the AddProfilePanelEvt and waits for one
            // AddProfilePanelRepEvt with a timeout of 10. A missing reply, or a reply carrying an
            // exception, is only printed, since nothing later in startup depends on the panel.
            EventSynchronizer es = new EventSynchronizer( _core, _thisModule );

            es.addEventToPost( evt );
            es.addExpectedReplyEvent( new AddProfilePanelRepEvt() );
            es.setNrExpectedReplies( 1 );
            es.setTimeout( 10 );

            //Make the call.
            es.go( 0L, 17 );

            AddProfilePanelRepEvt rep = ( AddProfilePanelRepEvt )es.getReplyEvent();
            if( rep == null ){
                throw (new NullPointerException( "FBHelper::createFolder:AddProfilePanelRepEvt" ));
            }/*end of if*/

            if( rep._xcp != null ){
                rep._xcp.printStackTrace();
            }/*end of if*/
        }catch( Exception e ){
            e.printStackTrace();
        }

        System.out.println("****************ResourceManagerMod.initRawClient: posting ResMngReadyEvt and returning");
        try{
            // If initLocalServer throws, which happens after it has shown the root directory
            // dialog, the ready event is skipped and _postedResMngrReadyEvt stays false. A later
            // successful root directory change then posts ResMngrReadyEvt instead of
            // RootDirectoryChangedEvt.
            initLocalServer();

            _core.postModuleEvt( new ResMngrReadyEvt( _thisModule ) );
            _postedResMngrReadyEvt = true;
        }catch( Exception e ){
            e.printStackTrace();
        }/*end of try catch*/

    }/*initCompleted*/

    /**
     * Creates the RawClient and fetches the server list, unless the
     * RawClient already exists.
     */
    private synchronized void initRawClient()
        throws ResioXcp
    {
        System.out.println( "ResourceManagerMod: initRawClient" );
        // Together with synchronized, this early return makes the call idempotent: only the first
        // call builds the client and fetches the server list.
        if( _rawClient != null ){
            return;
        }//*else we haven't created the RawClient yet

        // The client is built from the same CMapSettings object that getFromCore stored in
        // _cmapSettings.
        _rawClient = new RawClient( ( CMapSettings )_core.getAppSettings() );

        // _serverList must be set here. initLocalServer, handleGetPlacesEvt,
        // handleGetLocalServerIdEvt, handleChangeRootDirectoryRepEvt and pollServerForEvts all
        // call it without a null check.
        _serverList = ServerList.getServerList();
    }

    /**
     * Finds the local server and reads its root ResourceInfo as guest, relabeling it with the
     * localized "myCMaps" name. When the local server id cannot be found, the user is asked for
     * the root directory and the dialog's event is posted. The original exception is still
     * rethrown as a ResioXcp, so initCompleted skips the ready event.
     */
    private void initLocalServer()
        throws ResioXcp
    {
        try {
            _localServerId = _serverList.getLocalServerId();
        } catch(Exception ex) {
            //Ask the user where the root directory is located

            RootDirDialog rdDialog = new RootDirDialog(_thisModule, _cmapSettings, BasicMod.getActiveCoreWnd());
            rdDialog.centerOnScreen();
            rdDialog.showDlg();
            ModuleEvt evt = rdDialog.getEvent();
            try {
                // A failure to post the dialog's event is only printed, so the rethrow below still
                // happens.
                _core.postModuleEvt(evt);
            } catch(Exception pme) {
                pme.printStackTrace();
            }

            throw ResioXcp.convertToResio( ex );
        }

        // This name cache entry is what getFolderPathToResource and the knowledge model path put
        // last for resources on the local server.
        _serverNameCache.put( _localServerId, _i18N.getString( "myCMaps" ) );

        // Read with guest credentials and no helper or progress reporter.
        // getResourceInfoPathToResource appends this same object to every local path, so it is
        // renamed and stamped with the server id here, once.
        _localRootResourceInfo = _rawClient.getRootResourceInfo( _localServerId, "guest", "guest", null, null );

        _localRootResourceInfo.setResourceName( _i18N.getString( "myCMaps" ) );
        _localRootResourceInfo.cacheServerId( _localServerId );
    }

    /**
     * Static so that code outside the module can reach the shared client. It is null until
     * initCompleted has run initRawClient.
     */
    public static RawClient getRawClient() {
        return _rawClient;
    }

    /**
     * Termination is never vetoed, and the two cleanup hooks below do nothing.
     */
    public boolean okToTerminate(){
        return (true);
    }

    public void preliminaryCleanup() throws Exception{
    }

    public void finalCleanup(){
    }

    /**
     * Returns the email address of the module builder.
     */
    public String getAuthorAddress(){
        return( _authorEmailAddress );
    }

    /**
     * Most handlers follow this shape. They call the RawClient with the event's fields and with
     * the ACLXcpHelper stored on the event under "acl.xcp.helper". They build the reply from the
     * result, or from the ResioXcp when the call fails, and send it with evt.reply. Any other
     * exception leaves the handler without a reply.
     */
    public void handleAuthenticateUserEvt( AuthenticateUserEvt evt )
        throws Exception
    {
        AuthenticateUserRepEvt repEvt = null;

        try{
            // The Principal the server accepts for the account and password is passed back as it
            // is. A failed login arrives as a ResioXcp and is replied as an exception.
            Principal resRefs = _rawClient.authenticateUser( evt._serverId,
                                                                    evt._account,
                                                                    evt._password,
                                                                    ( ACLXcpHelper )evt.getTrans( "acl.xcp.helper" ),
                                                                    evt._progressReporter );

            repEvt = new AuthenticateUserRepEvt( _thisModule, resRefs );
        }catch( ResioXcp xcp ){
            repEvt = new AuthenticateUserRepEvt( _thisModule, xcp );
        }/*end of try catch*/

        evt.reply( repEvt );
    }/*handleAuthenticateUserEvt*/

    public void handleGetPrincipalEvt( GetPrincipalEvt evt )
        throws Exception
    {
        GetPrincipalRepEvt repEvt = null;

        try{
            // Looks up a single principal by its user friendly name, authenticating with the
            // event's account and password.
            Principal resRefs = _rawClient.getPrincipal( evt._serverId,
                                                              evt._userFriendlyName,
                                                              evt._account,
                                                              evt._password,
                                                              ( ACLXcpHelper )evt.getTrans( "acl.xcp.helper" ),
                                                              evt._progressReporter );

            repEvt = new GetPrincipalRepEvt( _thisModule, resRefs );
        }catch( ResioXcp xcp ){
            repEvt = new GetPrincipalRepEvt( _thisModule, xcp );
        }/*end of try catch*/

        evt.reply( repEvt );
    }/*handleGetPrincipalEvt*/

    public void handleGetPrincipalsEvt( GetPrincipalsEvt evt )
        throws Exception
    {
        GetPrincipalsRepEvt repEvt = null;

        try{
            // The principals matching the event's search filter come back as an Enumeration, which
            // is handed to the reply unchanged.
            Enumeration resRefs = _rawClient.getPrincipals( evt._serverId,
                                                                 evt._searchFilter,
                                                                 evt._account,
                                                                 evt._password,
                                                                 ( ACLXcpHelper )evt.getTrans( "acl.xcp.helper" ),
                                                                 evt._progressReporter );

            repEvt = new GetPrincipalsRepEvt( _thisModule, resRefs );
        }catch( ResioXcp xcp ){
            repEvt = new GetPrincipalsRepEvt( _thisModule, xcp );
        }/*end of try catch*/

        evt.reply( repEvt );
    }/*handleGetPrincipalsEvt*/

    public void handleRequestPasswordsViaEmailEvt( RequestPasswordsViaEmailEvt evt )
        throws Exception
    {
        RequestPasswordsViaEmailRepEvt repEvt = null;

        try{
            // The account manager info travels as its string form. handleCreateFolderEvt uses the
            // same toString value as the key of the account manager table it stores with new
            // folders.
            String ams = evt._acctMgrInfo.toString();

            // The Hashtable of accounts the server returns is replied unchanged.
            Hashtable mabAccounts = _rawClient.requestPasswordsViaEmail( evt._serverId,
                                                                              evt._folderId,
                                                                              ams,
                                                                              evt._account,
                                                                              evt._password,
                                                                              ( ACLXcpHelper )evt.getTrans( "acl.xcp.helper" ),
                                                                              evt._progressReporter );

            repEvt = new RequestPasswordsViaEmailRepEvt( _thisModule, mabAccounts );
        }catch( ResioXcp xcp ){
            repEvt = new RequestPasswordsViaEmailRepEvt( _thisModule, xcp );
        }/*end of try catch*/

        evt.reply( repEvt );
    }/*handleRequestPasswordsViaEmailEvt*/

    public void handleCreateFolderEvt(CreateFolderEvt evt ) throws Exception {
        // The LogicalOperationInfo describes the creation to the server. It starts as a local
        // operation and gains a source reference, a source path and possibly a remote origin when
        // the event names a source folder.
        LogicalOperationInfo logicalInfo = new LogicalOperationInfo();
        logicalInfo._origin = "local";
        if (evt._srcFolderRef != null) {
            // A missing source path is computed from the source folder's location. A failure there
            // is printed, and creation goes on with the path left empty.
            if ((evt._srcPath == null) || (evt._srcPath.length() == 0)) {
                try {
                    // No ACLXcpHelper is passed and the resource name is kept, so the folder's own
                    // name stays in the list and its server's name ends it.
                    Vector path = getFolderPathToResource(evt._srcFolderRef.getServerId(),
                                                          evt._srcFolderRef.getProjectId(),
                                                          evt._srcFolderRef.getResourceId(),
                                                          evt._account,
                                                          evt._password,
                                                          null, true);
                    evt._srcPath = FolderFetcher.getFolderPathStr(path, false);
                }
                catch (Exception e) { e.printStackTrace(); }
            }
            logicalInfo._srcResourceReference = evt._srcFolderRef;
            // The origin becomes "remote" when the source folder lives on a different server from
            // the one the new folder is created on.
            if (!evt._srcFolderRef.getServerId().equals(evt._serverId)) logicalInfo._origin = "remote";
        }
        // A value of 1 means move and 2 means copy; any other value, such as 0, is described as a
        // plain save.
        if (evt._logicalCopyOrMove == 1) logicalInfo._operation = "move";
        else if (evt._logicalCopyOrMove == 2) logicalInfo._operation = "copy";
        else logicalInfo._operation = "save";
        logicalInfo._srcResourcePath = evt._srcPath;
        MIMEType mimeType = null;

        // A knowledge model folder gets the knowledge model MIME type; any other folder gets the
        // generic binary project type.
        if (evt._isKnowledgeModel) {
            mimeType = new MIMEType( "x-nlk-project/x-nlk-knowledgemodel" );
        }/*end of if*/
        else {
            mimeType = new MIMEType( "x-nlk-project/x-binary" );
        }/*end of if*/

        ResourceInfo ri = new ResourceInfo( evt._folderName,
                                            evt._projectDescription,
                                            evt._owner,
                                            evt._creator,
                                            mimeType );
        ri.setKeywords( evt._keywords );

        CreateFolderRepEvt repEvt = null;

        try{
            ProjectAclInfo pai = evt._projectAclInfo;

            String accountForOwner = null;
            String passwordForOwner = null;
            AccountManagerInfo acctMgrInfo = null;
            // The owner's credentials come from the user's profile. With no profile, both fall
            // back to "guest" and acctMgrInfo stays null, so no account manager table is attached
            // below. A profile with a null account or password falls back for that field only.
            UserInfo userInfo = UserInfo.getUserInfo( _cmapSettings );
            if( userInfo != null ){
                accountForOwner = userInfo.getAccount();
                passwordForOwner = userInfo.getPassword();
                acctMgrInfo = new AccountManagerInfo( userInfo.getName(),
                                                      userInfo.getAccount(),
                                                      userInfo.getEmail() );
            }/*end of if*/

            if( accountForOwner == null ){
                accountForOwner = "guest";
            }/*end of if*/

            if( passwordForOwner == null ){
                passwordForOwner = "guest";
            }/*end of if*/

            // Only a request without ACL info gets the folder's default ACL info adjusted for the
            // owner. ACL info supplied in the event is sent as given.
            if( pai == null ){
                String userAccount = accountForOwner;
                String userPassword = passwordForOwner;
                pai = _rawClient.getDefaultProjectAclInfo( evt._serverId,
                                                           evt._folderId,
                                                           evt._account,
                                                           evt._password,
                                                           ( ACLXcpHelper )evt.getTrans( "acl.xcp.helper" ),
                                                           evt._progressReporter );

                // The default ACL info can hold an entry named "dummy_owner". When it does, that
                // entry is bound to the real owner: by an authenticated principal where LDAP is
                // supported, otherwise by the owner's account and password.
                if( pai.getAccountPasswordForEntry( "dummy_owner" ) != null ){
                    // authenticatePrompt is passed to the prompt and becomes true once the user
                    // has been prompted. After that, a successful login is saved to the profile.
                    boolean authenticatePrompt = false;
                    boolean doStandardAuth = true;
                    boolean doLdapAuth = false;
                    ServerList sl = ServerList.getServerList();
                    ServerInfo si = sl.getServerInfo( evt._serverId );
                    System.out.println( "getServerInfo (" + evt._serverId + ") == " + si );
                    // With no ServerInfo, for instance when the server cannot be reached, the
                    // defaults hold and only standard authentication is used.
                    if( si != null ){
                        String authnModes = si.getAuthenticationModes();
                        System.out.println( "si.getAuthenticationModes() == " +  authnModes );
                        doLdapAuth = Authentication.modeSupported( authnModes, Authentication.AUTHENTICATION_LDAP_STR );
                        doStandardAuth = Authentication.modeSupported( authnModes, Authentication.AUTHENTICATION_STANDARD_STR );
                    }//*still may have null since we may not be able to talk to the server.

                    // Standard authentication is forced on whenever LDAP is off. Traced: modes
                    // naming only LDAP give LDAP on and standard off; modes naming both give both
                    // on; modes naming neither give standard only.
                    if( doLdapAuth == false ){
                        doStandardAuth = true;
                    }//*else we already set this flag when we dealt with LDAP
                    
                    // The loop ends only by authenticating, by falling back to the plain entry, or
                    // by throwing. In LDAP-only mode each failed login prompts again and retries
                    // with the newly entered credentials.
                    if( doLdapAuth == true ){
                        while( true ){
                            try{
                                Principal resRef = _rawClient.authenticateUser( evt._serverId,
                                                                                    userAccount,
                                                                                    userPassword,
                                                                                    ( ACLXcpHelper )evt.getTrans( "acl.xcp.helper" ),
                                                                                    evt._progressReporter );
                                if( authenticatePrompt == true ){
                                    //the server accepted this userAccount and userPassword,
                                    //  so remember them.
                                    XmlProfileHelper.getXmlProfileHelper( PrivServer.getWorkingDirectory() ).addPrincipal( userAccount,
                                                                                                                            userPassword,
                                                                                                                            evt._serverId );
                                }

                                // The AccountPassword that was held under "dummy_owner" is moved
                                // to the authenticated Principal, so the folder's owner entry
                                // names the real user.
                                AccountPassword ap = pai.removeEntry( "dummy_owner" );
                                pai.addEntry( resRef, ap );

                                break;
                            }catch( ResioXcp xcp ){
                                // When the server also allows standard logins, a failed LDAP login
                                // falls back to binding the placeholder to the profile's account
                                // and password. Any other error aborts the creation through the
                                // outer catch.
                                if( doStandardAuth == true ){
                                    if( xcp.getCode() == ResioXcp.BAD_LOGIN ){
                                        pai.replaceEntry( "dummy_owner", accountForOwner, passwordForOwner );
                                        break;
                                    }else{
                                        throw xcp;
                                    }/*end of if*/
                                }else{
                                    if( xcp.getCode() == ResioXcp.BAD_LOGIN ){
                                        //user entered invalid user name or user name and password so
                                        //  prompt again
                                        AccountPassword ap = BasicMod.promptForAccountPassword( new ACLXcpHelper( _i18N.getString("setCreatorOfFolder") ), evt._serverId, evt._folderId, "whatever", authenticatePrompt );
                                        authenticatePrompt = true;
                                        // A null answer from the prompt ends the loop by
                                        // rethrowing the failed login, so the reply reports it.
                                        if( ap == null ){
                                            throw xcp;
                                        }else{
                                            //we'll try the principal returned
                                            userAccount = ap._account;
                                            userPassword = ap._password;
                                            continue;
                                        }/*end of if*/
                                    }else{
                                        throw xcp;
                                    }/*end of if*/
                                }/*end of if*/
                            }/*end of try catch*/
                        }/*end of loop*/
                    }else if( doStandardAuth == true ){
                        // Without LDAP, the placeholder is replaced by the owner's account and
                        // password without asking the server.
                        pai.replaceEntry( "dummy_owner", userAccount, userPassword );
                    }/*end of if*/
                }/*end of if*/

                // With a profile, the folder's ACL info maps the account manager's string form to
                // a one-element vector holding the owner account. After an LDAP prompt, that is
                // the account the user typed.
                if( acctMgrInfo != null ){
                    ExtHashtable eh = new ExtHashtable();
                    ExtVector v = new ExtVector();
                    v.addElement( userAccount );
                    eh.put( acctMgrInfo.toString(), v );
                    pai.setAccountManagerInfoTable( eh );
                }/*end of if*/
            }/*else we enter the provided project acl info no matter what*/

            // The RawClient creates the folder inside evt._folderId from the prepared info and ACL
            // info, and the logical operation is passed along with them.
            ResourceInfo resRefs = _rawClient.createFolder( evt._serverId,
                                                                 evt._folderId,
                                                                 ri,
                                                                 pai,
                                                                 evt._account,
                                                                 evt._password,
                                                                 ( ACLXcpHelper )evt.getTrans( "acl.xcp.helper" ),
                                                                 evt._progressReporter,
                                                                 logicalInfo );

            // Stamping the server id and the parent folder id lets later handlers and path lookups
            // find the new folder from the returned info alone.
            resRefs.cacheServerId( evt._serverId );
            resRefs.cacheProjectId( evt._folderId );

            repEvt = new CreateFolderRepEvt( _thisModule, resRefs );
        }catch( ResioXcp xcp ){
            repEvt = new CreateFolderRepEvt( _thisModule, xcp );
        }/*end of try catch*/

        evt.reply( repEvt );
    }/*handleCreateFolderEvt*/

    public void handleGetFolderTOCEvt( GetFolderTOCEvt evt )
        throws Exception
    {
        String logPrefix = "RM::handleGetFolderTOCEvt: ";

        GetFolderTOCRepEvt repEvt = null;

        try{
            // The inclusion and exclusion lists are passed to the server unchanged.
            Vector resRefs = _rawClient.getFolderTOC( evt._serverId,
                                                           evt._folderId,
                                                           evt._inclusionList,
                                                           evt._exclusionList,
                                                           evt._account,
                                                           evt._password,
                                                           ( ACLXcpHelper )evt.getTrans( "acl.xcp.helper" ),
                                                           evt._progressReporter );

            int nrResources = resRefs.size();
            ResourceInfo ri = null;
            // Each entry is stamped with the server and folder it was listed from, so receivers
            // can address it without the request. When the vector is empty the loop does nothing.
            for( int i = 0; i < nrResources; i++ ){
                ri = ( ResourceInfo )resRefs.elementAt( i );
                ri.cacheServerId( evt._serverId );
                ri.cacheProjectId( evt._folderId );
            }/*end of for*/

            repEvt = new GetFolderTOCRepEvt( _thisModule, resRefs );
        }catch( ResioXcp xcp ){
            repEvt = new GetFolderTOCRepEvt( _thisModule, xcp );
        }/*end of try catch*/

        evt.reply( repEvt );
    }/*handleGetFolderTOCEvt*/

    public void handleGetDefaultProjectAclInfoEvt(GetDefaultProjectAclInfoEvt evt)
        throws Exception
    {
        GetDefaultProjectAclInfoRepEvt repEvt = null;

        try{
            // The folder's default ACL info is replied unchanged. handleCreateFolderEvt makes the
            // same call and then adjusts the owner entry.
            ProjectAclInfo resRefs = _rawClient.getDefaultProjectAclInfo( evt._serverId,
                                                                               evt._folderId,
                                                                               evt._account,
                                                                               evt._password,
                                                                               ( ACLXcpHelper )evt.getTrans( "acl.xcp.helper" ),
                                                                               evt._progressReporter );

            repEvt = new GetDefaultProjectAclInfoRepEvt( _thisModule, resRefs );
        }catch( ResioXcp xcp ){
            repEvt = new GetDefaultProjectAclInfoRepEvt( _thisModule, xcp );
        }/*end of try catch*/

        evt.reply( repEvt );
    }/*handleGetDefaultProjectAclInfoEvt*/

    public void handleGetEffectivePermissionsEvt( GetEffectivePermissionsEvt evt )
        throws Exception
    {
        GetEffectivePermissionsRepEvt repEvt = null;

        try{
            // Asks the server for the effective permissions on the folder under the event's ACL
            // info. The next handler makes the matching call for a new folder.
            EffectivePermissions ep = _rawClient.getEffectivePermissions( evt._serverId,
                                                                               evt._folderId,
                                                                               evt._projectAclInfo,
                                                                               evt._account,
                                                                               evt._password,
                                                                               ( ACLXcpHelper )evt.getTrans( "acl.xcp.helper" ),
                                                                               evt._progressReporter );

            repEvt = new GetEffectivePermissionsRepEvt( _thisModule, ep );
        }catch( ResioXcp xcp ){
            repEvt = new GetEffectivePermissionsRepEvt( _thisModule, xcp );
        }/*end of try catch*/

        evt.reply( repEvt );
    }/*handleGetEffectivePermissionsEvt*/



    public void handleGetEffectivePermissionsForNewFolderEvt( GetEffectivePermissionsForNewFolderEvt evt )
        throws Exception
    {
        GetEffectivePermissionsForNewFolderRepEvt repEvt = null;

        try{
            EffectivePermissions ep = _rawClient.getEffectivePermissionsForNewFolder( evt._serverId,
                                                                                           evt._folderId,
                                                                                           evt._projectAclInfo,
                                                                                           evt._account,
                                                                                           evt._password,
                                                                                           ( ACLXcpHelper )evt.getTrans( "acl.xcp.helper" ),
                                                                                           evt._progressReporter );

            repEvt = new GetEffectivePermissionsForNewFolderRepEvt( _thisModule, ep );
        }catch( ResioXcp xcp ){
            repEvt = new GetEffectivePermissionsForNewFolderRepEvt( _thisModule, xcp );
        }/*end of try catch*/

        evt.reply( repEvt );
    }/*handleGetEffectivePermissionsForNewFolderEvt*/

    public void handleGetLocalInfoEvt( GetLocalInfoEvt evt )
        throws Exception
    {
        GetLocalInfoRepEvt repEvt = null;
        try{
            // Each request reads the local root again as guest instead of reusing
            // _localRootResourceInfo, then relabels and stamps it the same way initLocalServer
            // does.
            ResourceInfo localInfo = _rawClient.getRootResourceInfo( _localServerId,
                                                                          "guest",
                                                                          "guest",
                                                                          null,
                                                                          null );
            localInfo.setResourceName( _i18N.getString( "myCMaps" ) );
            localInfo.cacheServerId( _localServerId );

            repEvt = new GetLocalInfoRepEvt( _thisModule, localInfo );
        }catch( ResioXcp xcp ){
            repEvt = new GetLocalInfoRepEvt( _thisModule, xcp );
        }/*end of try catch*/

        evt.reply( repEvt );
    }/*handleGetLocalInfo*/

    public void handleGetPlaceInfoEvt( GetPlaceInfoEvt evt )
        throws Exception
    {
        GetPlaceInfoRepEvt repEvt = null;
        try{
            PlaceInfo pi = getPlaceInfo( evt._serverInfo,
                                         evt._account,
                                         evt._password,
                                         ( ACLXcpHelper )evt.getTrans( "acl.xcp.helper" ),
                                         evt._progressReporter );

            repEvt = new GetPlaceInfoRepEvt( _thisModule, pi );
        }catch( ResioXcp xcp ){
            repEvt = new GetPlaceInfoRepEvt( _thisModule, xcp );
        }/*end of try catch*/

        evt.reply( repEvt );
    }/*end of handleGetPlaceInfoEvt*/

    /**
     * Reads a server's root as a place. The root ResourceInfo is fetched with the caller's
     * credentials, renamed to the server's display name and stamped with its id. The PlaceInfo and
     * the name are then cached, replacing any earlier entry. The ServerInfo must not be null,
     * since its id is read first.
     */
    private PlaceInfo getPlaceInfo( ServerInfo si, String account, String password, ACLXcpHelper aclXcpHelper, ProgressReporter pr )
        throws ResioXcp
    {
        ObjectId serverId = new ObjectId( si.getServerId() );
        ResourceInfo ri = _rawClient.getRootResourceInfo( serverId,
                                                          account,
                                                          password,
                                                          aclXcpHelper,
                                                          pr );
        ri.cacheServerId( serverId );
        ri.setResourceName( si.getServerName() );

        PlaceInfo pi = new PlaceInfo( si, ri );
        _placeInfoCache.put( serverId, pi );
        _serverNameCache.put( serverId, si.getServerName() );
        return( pi );
    }/*getPlaceInfo*/

    //Only places already in the place info cache are returned.
    public void handleGetPlacesEvt( GetPlacesEvt evt )
        throws Exception
    {
        String logPrefix = "handleGetPlacesEvt";
        // The place list comes from the server list, so this handler makes no RawClient call and
        // only reports places that getPlaceInfo cached earlier.
        Vector serverInfos = _serverList.getPlacesList();

        int nrServerInfo = serverInfos.size();

        Vector placeInfoVector = new Vector( nrServerInfo );
        Vector missingServerInfoVector = new Vector( nrServerInfo );

        ServerInfo serverInfo = null;
        GetPlacesRepEvt repEvt = null;
        for( int i = 0; i < nrServerInfo; i++ ){
            serverInfo = ( ServerInfo )serverInfos.elementAt( i );

            // Every listed server's name is cached even when it has no PlaceInfo yet, so folder
            // paths on that server can end with its name.
            _serverNameCache.put( new ObjectId( serverInfo.getServerId() ), serverInfo.getServerName() );

            ObjectId serverId = new ObjectId( serverInfo.getServerId() );
            Object pi = null;
            if( _placeInfoCache.containsKey( serverId )){
                placeInfoVector.addElement( ( PlaceInfo )_placeInfoCache.get( serverId ) );
            }/*else we're done with this place info*/
        }/*end of for*/


        if( missingServerInfoVector.size() > 0 ){
            repEvt = new GetPlacesRepEvt( _thisModule, placeInfoVector, missingServerInfoVector );
        }else{
            repEvt = new GetPlacesRepEvt( _thisModule, placeInfoVector );
        }/*end of if*/

        evt.reply( repEvt );
    }/*end of handleGetPlacesEvt*/

    public void handleGetResourceEvt( GetResourceEvt evt )
        throws Exception
    {
        GetResourceRepEvt repEvt = null;

        try{
            // The reader decodes the whole resource and only the Resource object is replied; the
            // reader itself is not handed out.
            ResourceReader rr =
                _rawClient.getResourceReader( evt._serverId,
                                              evt._folderId,
                                              evt._resourceId,
                                              "",
                                              evt._account,
                                              evt._password,
                                              ( ACLXcpHelper )evt.getTrans( "acl.xcp.helper" ),
                                              evt._progressReporter );

            Resource resource = rr.readResource();
            repEvt = new GetResourceRepEvt( _thisModule, resource );

        }catch( ResioXcp xcp ){
            repEvt = new GetResourceRepEvt( _thisModule, xcp );
        }/*end of try catch*/

        evt.reply( repEvt );
    }/*handleGetResourceEvt*/

    public void handleGetResourceReaderEvt( GetResourceReaderEvt evt )
        throws Exception
    {
        String logPrefix = "RM::handleGetResourceReaderEvt: ";
        GetResourceReaderRepEvt repEvt = null;

        try{
            System.out.println( logPrefix + "evt._serverID " + evt._serverId );
            System.out.println( logPrefix + "evt._folderID " + evt._folderId );
            System.out.println( logPrefix + "evt._resourceID " + evt._resourceId );
            // Unlike handleGetResourceEvt, this passes the requested part name through and replies
            // with the reader itself, so the receiver reads the data.
            ResourceReader rr = _rawClient.getResourceReader( evt._serverId,
                                                              evt._folderId,
                                                              evt._resourceId,
                                                              evt._partName,
                                                              evt._account,
                                                              evt._password,
                                                              ( ACLXcpHelper )evt.getTrans( "acl.xcp.helper" ),
                                                              evt._progressReporter );

            ResourceInfo ri = rr.getResourceInfo();
            MIMEType mt = ri.getResourceMIMETypeRef();
            System.out.println( logPrefix + "mimeType == " + mt.toString() );
            // Part readers are looked up by the lower-cased MIME type that the server reports for
            // the resource, which matches how handlePartReaderRegistrationEvt stores them. For
            // example, readers registered for "X-CMAP/X-STORABLE" are found for a resource of type
            // "x-cmap/x-storable". With none registered, the reader carries no part reader list.
            Vector v = ( Vector )_partReaders.get( mt.toString().toLowerCase() );
            if( v != null ){
                rr.put( "part.Reader.Infos", v );
            }/*else*/

            System.out.println( logPrefix + "partReaderInfos == " + v );

            // The URL is read only to be logged.
            URL url = rr.getURLToResource();
            System.out.println( logPrefix + "URL " + url );

            repEvt = new GetResourceReaderRepEvt( _thisModule, rr );
        }catch( ResioXcp xcp ){
            repEvt = new GetResourceReaderRepEvt( _thisModule, xcp );
        }/*end of try catch*/

        evt.reply( repEvt );
    }/*handleGetResourceReaderEvt*/


    /**
     * Tries up to four ways to find the resource and tags the reply with the one that worked: 0
     * for the relative server and folder with the resource id, 1 for the event's own server,
     * folder and id, 2 for a name match in the relative folder, 3 for a name match in the event's
     * folder. Only NOT_FOUND moves on to the next way; any other error is replied at once.
     */
    public void handleGetResourceReaderViaHeuristicEvt( GetResourceReaderViaHeuristicEvt evt )
        throws Exception
    {
        String logPrefix = "RM::handleGetResourceReaderViaHeuristicEvt: ";
        Vector v = null;
        ResourceInfo[] si = null;

        // The part readers are chosen from the MIME type in the request, not from the resource
        // that is found, and are attached to whichever reader wins.
        if( evt._mimeType != null ) v = ( Vector )_partReaders.get( evt._mimeType.toString().toLowerCase() );

        // The first try runs only when a relative server is given and its id differs, ignoring
        // case, from the event's server. With the same server it is skipped, even when the
        // relative folder is another one.
        if( ( evt._relativeServerId != null ) && !evt._serverId.toString().equalsIgnoreCase( evt._relativeServerId.toString()) ){
            System.out.println( logPrefix + "RelativeServerID " + evt._relativeServerId );
            System.out.println( logPrefix + "RelativeFolderID " + evt._relativeFolderId );
            System.out.println( logPrefix + "ResourceID " + evt._resourceId );
            try{
                ResourceReader rr = _rawClient.getResourceReader( evt._relativeServerId,
                          evt._relativeFolderId,
                          evt._resourceId,
                          evt._partName,
                          evt._account,
                          evt._password,
                          ( ACLXcpHelper )evt.getTrans( "acl.xcp.helper" ),
                          evt._progressReporter );
                if( v != null ) rr.put( "part.Reader.Infos", v );
                System.out.println( logPrefix + "Got the RR via the RelativeServerID, RelativeFolderID, ResourceID" );
                System.out.println( logPrefix + "URL in the RR == " + rr.getURLToResource() );
                evt.reply( new GetResourceReaderViaHeuristicRepEvt( _thisModule, rr, 0 ) );
                return;
            }catch( ResioXcp xcp ){
                GetResourceReaderViaHeuristicRepEvt rrvhr = null;
                // Any error other than NOT_FOUND stops the search and is replied as it is.
                if( xcp.getCode() != ResioXcp.NOT_FOUND ){
                    rrvhr = new GetResourceReaderViaHeuristicRepEvt( _thisModule, xcp );
                    evt.reply( rrvhr );
                    return;
                }/*else we continue*/
            }/*end of try catch*/
        }/*end of if*/

        //Next try the resource by its ServerID, FolderID and ResourceID.
        System.out.println( logPrefix + "ServerID " + evt._serverId );
        // The direct try uses the event's own server, folder and resource id with the requested
        // part name.
        System.out.println( logPrefix + "FolderID " + evt._folderId );
        System.out.println( logPrefix + "ResourceID " + evt._resourceId );
        try{
            ResourceReader rr = _rawClient.getResourceReader(
                        evt._serverId,
                        evt._folderId,
                        evt._resourceId,
                        evt._partName,
                        evt._account,
                        evt._password,
                        ( ACLXcpHelper )evt.getTrans( "acl.xcp.helper" ),
                        evt._progressReporter);

            if( v != null ) rr.put( "part.Reader.Infos", v );
            System.out.println( logPrefix + "Got the RR via the ServerID, FolderID, ResourceID, not the Relative ones" );
            System.out.println( logPrefix + "URL in the RR == " + rr.getURLToResource() );
            evt.reply( new GetResourceReaderViaHeuristicRepEvt( _thisModule, rr, 1 ) );
            return;
        }catch( ResioXcp xcp ){
            // The NOT_FOUND from the direct try is kept, so it is what the requester gets if both
            // name searches fail.
            ResioXcp savedXcp = xcp;
            if( xcp.getCode() != ResioXcp.NOT_FOUND ){
                evt.reply( new GetResourceReaderViaHeuristicRepEvt( _thisModule, xcp ));
                return;
            }/*end of if*/
            //*otherwise we continue

            if( ( evt._resourceNames != null ) && ( evt._resourceNames.length > 0 ) && (evt._mimeType != null ) ){
                //Note that if evt._relativeServerId == evt._serverId and evt._relativeFolderId == evt._folderId
                //  then we have already tried the src server and folder, so if these aren't unique we skip
                //  the next block.
                if( ( evt._relativeServerId != null ) && ( evt._relativeFolderId != null ) && ( !evt._serverId.toString().equalsIgnoreCase( evt._relativeServerId.toString()) || !evt._folderId.toString().equalsIgnoreCase( evt._relativeFolderId.toString()) ) ){
                    //*then we look for one of the resources by name in the relative server/folder.
                    try{
                        // Name searches run only with a non-empty name list and a MIME type. The
                        // relative folder is searched only when both relative ids are given and
                        // the server or the folder differs from the event's, since otherwise the
                        // second search already covers it. The folder listing is cut down to these
                        // four fields, which are all the match needs.
                        Vector searchCriteria = new Vector();
                        searchCriteria.addElement( "_id" );
                        searchCriteria.addElement( "_MIMEType" );
                        searchCriteria.addElement( "_resourceName" );
                        searchCriteria.addElement( "_resourceId" );
                        Vector folderTOC = _rawClient.getFolderTOC(
                                evt._relativeServerId,
                                evt._relativeFolderId,
                                searchCriteria,
                                null,
                                evt._account,
                                evt._password,
                                ( ACLXcpHelper )evt.getTrans( "acl.xcp.helper" ),
                                evt._progressReporter);
                        int nrResources = folderTOC.size();
                        int nrExpected = evt._resourceNames.length;
                        // The si array runs parallel to the names, so the order of the names is
                        // the order in which candidates are tried. Traced: with names {"a","b"}
                        // and a listing that has b before a, si becomes {a, b} and a is tried
                        // first. If two entries share a name, the later one in the listing is
                        // kept.
                        si = new ResourceInfo[ nrExpected ];
                        for( int i = 0; i < nrExpected; i++ ){
                            si[i] = null;
                        }/*end of for*/

                        for( int i = 0; i < nrResources; i++ ){
                            ResourceInfo ri = ( ResourceInfo )folderTOC.elementAt(i);
                            // Only the major types are compared, ignoring case, and the names are
                            // also compared ignoring case, so a request for "Map" matches an entry
                            // named "map".
                            if( ri.getResourceMIMETypeRef().getMajorType().equalsIgnoreCase( evt._mimeType.getMajorType() )){
                                for( int j = 0; j < nrExpected; j++ ){
                                    if( ri.getResourceName().equalsIgnoreCase( evt._resourceNames[j] ) ){
                                        si[j] = ri;
                                    }/*end of if*/
                                }/*end of for*/
                            }/*end of if*/
                        }/*for*/

                        for( int i = 0; i < nrExpected; i++ ){
                            if ( si[i] != null ){
                                try{
                                    System.out.println( logPrefix + "ServerID " + evt._relativeServerId );
                                    System.out.println( logPrefix + "FolderID " + evt._relativeFolderId );
                                    System.out.println( logPrefix + "ResourceID " + si[i].getResourceId() );
                                    ResourceReader rr = _rawClient.getResourceReader(
                                            evt._relativeServerId,
                                            evt._relativeFolderId,
                                            si[i].getResourceId(),
                                            evt._partName,
                                            evt._account,
                                            evt._password,
                                            ( ACLXcpHelper )evt.getTrans( "acl.xcp.helper" ),
                                            evt._progressReporter);

                                    if( v != null ) rr.put( "part.Reader.Infos", v );
                                    URL url = rr.getURLToResource();
                                    System.out.println( logPrefix + "URL " + url );
                                    evt.reply( new GetResourceReaderViaHeuristicRepEvt( _thisModule, rr, 2 ) );
                                    return;
                                }catch( ResioXcp xcp2 ){
                                    // A candidate that cannot be read, whatever the error, just
                                    // moves the search on to the next name.
                                    continue;
                                }/*end of try catch*/
                            }/*end of if*/
                        }/*end of for*/
                    }catch( ResioXcp xcp2 ){
                        // A failure to list the relative folder falls through to the search of the
                        // event's own folder.
                        ;//continue
                    }/*end of try catch*/
                }/*end of if*/

                // The event's own folder is always searched by name here, whether or not the
                // relative search ran.
                try{
                    Vector searchCriteria = new Vector();
                    searchCriteria.addElement( "_id" );
                    searchCriteria.addElement( "_MIMEType" );
                    searchCriteria.addElement( "_resourceName" );
                    searchCriteria.addElement( "_resourceId" );
                    Vector folderTOC = _rawClient.getFolderTOC(
                            evt._serverId,
                            evt._folderId,
                            searchCriteria,
                            null,
                            evt._account,
                            evt._password,
                            ( ACLXcpHelper )evt.getTrans( "acl.xcp.helper" ),
                            evt._progressReporter);
                    int nrResources = folderTOC.size();
                    int nrExpected = evt._resourceNames.length;
                    si = new ResourceInfo[ nrExpected ];
                    for( int i = 0; i < nrExpected; i++ ){
                        si[i] = null;
                    }/*end of for*/

                    for( int i = 0; i < nrResources; i++ ){
                        ResourceInfo ri = ( ResourceInfo )folderTOC.elementAt(i);
                        if( ri.getResourceMIMETypeRef().getMajorType().equalsIgnoreCase( evt._mimeType.getMajorType() )){
                            for( int j = 0; j < nrExpected; j++ ){
                                if( ri.getResourceName().equalsIgnoreCase( evt._resourceNames[j] ) ){
                                    si[j] = ri;
                                }/*end of if*/
                            }/*end of for*/
                        }/*end of if*/
                    }/*for*/

                    for( int i = 0; i < nrExpected; i++ ){
                        if ( si[i] != null ){
                            try{
                                System.out.println( logPrefix + "ServerID " + evt._serverId );
                                System.out.println( logPrefix + "FolderID " + evt._folderId );
                                System.out.println( logPrefix + "ResourceID " + si[i].getResourceId() );
                                ResourceReader rr = _rawClient.getResourceReader(
                                        evt._serverId,
                                        evt._folderId,
                                        si[i].getResourceId(),
                                        evt._partName,
                                        evt._account,
                                        evt._password,
                                        ( ACLXcpHelper )evt.getTrans( "acl.xcp.helper" ),
                                        evt._progressReporter);

                                if( v != null ) rr.put( "part.Reader.Infos", v );
                                URL url = rr.getURLToResource();
                                System.out.println( logPrefix + "URL " + url );
                                evt.reply( new GetResourceReaderViaHeuristicRepEvt( _thisModule, rr, 3 ) );
                                return;
                            }catch( ResioXcp xcp2 ){
                                continue;
                            }/*end of try catch*/
                        }/*end of if*/
                    }/*end of for*/
                }catch( ResioXcp xcp2 ){
                    ;//continue
                }/*end of try catch*/
            }/*end of if*/

            // Reached when neither name search returned, or when the names or the MIME type were
            // missing, so the kept NOT_FOUND is replied.
            evt.reply( new GetResourceReaderViaHeuristicRepEvt( _thisModule, savedXcp ));
            return;
        }/*end of try catch*/
    }/*end of handleGetResourceReaderViaHeuristicEvt*/


    public void handleRemoveResourceEvt( RemoveResourceEvt evt )
        throws Exception
    {
        LogicalOperationInfo logicalOperationInfo = null;
        // A _movedTo reference makes the deletion be described to the server as a "move" with
        // origin "remote" and the destination path, which is computed when missing; a failure to
        // compute it is only printed. Without _movedTo the info stays null and the call is a plain
        // deletion.
        if( evt._movedTo != null ){
            if( ( evt._movedToPath == null ) || ( evt._movedToPath.length() == 0 ) ){
                try {
                    evt._movedToPath = FolderFetcher.getFolderPathStr(
                        getFolderPathToResource(evt._movedTo.getServerId(),
                                                evt._movedTo.getProjectId(),
                                                evt._movedTo.getResourceId(),
                                                evt._account,
                                                evt._password,
                                                null, true), false);
                } catch (Exception e) { e.printStackTrace(); }
            }
            logicalOperationInfo = new LogicalOperationInfo("move",
                                                            "remote",
                                                            null,
                                                            evt._movedTo);
            logicalOperationInfo._dstResourcePath = evt._movedToPath;
        }
        RemoveResourceRepEvt repEvt = null;

        try{
            _rawClient.deleteResourceFromFolder( evt._serverId,
                                                      evt._folderId,
                                                      evt._resourceId,
                                                      evt._account,
                                                      evt._password,
                                                      ( ACLXcpHelper )evt.getTrans( "acl.xcp.helper" ),
                                                      evt._progressReporter,
                                                      logicalOperationInfo);

            // The reply echoes the three ids so receivers know which resource was removed.
            repEvt = new RemoveResourceRepEvt( _thisModule,
                                               evt._serverId,
                                               evt._folderId,
                                               evt._resourceId );
        }catch( ResioXcp xcp ){
            repEvt = new RemoveResourceRepEvt( _thisModule, xcp );
        }/*end of try catch*/

        evt.reply( repEvt );
    }/*handleRemoveResourceEvt*/

    public void handleGetResourceInfoEvt( GetResourceInfoEvt evt )
        throws Exception
    {
        GetResourceInfoRepEvt repEvt =
            null;
        try{
            ResourceInfo ri = _rawClient.getResourceInfo( evt._serverId,
                                                          evt._folderId,
                                                          evt._resourceId,
                                                          evt._account,
                                                          evt._password,
                                                          ( ACLXcpHelper )evt.getTrans( "acl.xcp.helper" ),
                                                          evt._progressReporter );
            // A null info is turned into a NullPointerException. The ResioXcp catch below does not
            // take it, so the handler ends without replying.
            if( ri == null ){
                throw (new NullPointerException( "ResourceManagerMod::handleGetResourceInfoEvt:ri" ));
            }/*end of if*/

            // The stamped ids are the ones the request used.
            ri.cacheProjectId( evt._folderId );
            ri.cacheServerId( evt._serverId );
            repEvt = new GetResourceInfoRepEvt( _thisModule, ri );
        }catch( ResioXcp xcp ){
            repEvt = new GetResourceInfoRepEvt( _thisModule, xcp );
        }/*end of try catch*/

        evt.reply( repEvt );
    }/*handleGetResourceInfoEvt*/

    public void handleSetResourceInfoEvt( SetResourceInfoEvt evt )
        throws Exception
    {
        SetResourceInfoRepEvt repEvt = null;
        try{
            // The info is written and then read back, so the reply carries what the server stored,
            // stamped with the request's ids. If the read fails after a successful write, the
            // reply still reports that failure.
            _rawClient.setResourceInfo( evt._serverId,
                                        evt._folderId,
                                        evt._resourceId,
                                        evt._resourceInfo,
                                        evt._account,
                                        evt._password,
                                        ( ACLXcpHelper )evt.getTrans( "acl.xcp.helper" ),
                                        evt._progressReporter );
            ResourceInfo ri = _rawClient.getResourceInfo( evt._serverId,
                                        evt._folderId,
                                        evt._resourceId,
                                        evt._account,
                                        evt._password,
                                        ( ACLXcpHelper )evt.getTrans( "acl.xcp.helper" ),
                                        evt._progressReporter );


            ri.cacheProjectId( evt._folderId );
            ri.cacheServerId( evt._serverId );

            repEvt = new SetResourceInfoRepEvt( _thisModule, ri );
        }catch( ResioXcp xcp ){
            repEvt = new SetResourceInfoRepEvt( _thisModule, xcp );
        }/*end of try catch*/

        evt.reply( repEvt );
    }/*handleSetResourceInfoEvt*/


    public void handleGetProjectACLEvt( GetProjectACLEvt evt )
    {
        GetProjectACLRepEvt repEvt = null;
        try{
            // The ACL travels inside a ServiceResponse, and the reply also carries the principal
            // named in the response.
            ServiceResponse sr =
                _rawClient.getProjectACL( evt._serverId,
                                                          evt._folderId,
                                                          evt._account,
                                                          evt._password,
                                                          ( ACLXcpHelper )evt.getTrans( "acl.xcp.helper" ),
                                                          evt._progressReporter );
            ProjectACL resRefs = ( ProjectACL )sr.getReturnValue();
            repEvt = new GetProjectACLRepEvt( _thisModule, resRefs, sr.getPrincipal() );
        }catch( ResioXcp xcp ){
            repEvt = new GetProjectACLRepEvt( _thisModule, xcp );
        }/*end of try catch*/

        evt.reply( repEvt );
    }/*handleGetProjectACLEvt*/

    public void handleGetProjectAclInfoEvt( GetProjectAclInfoEvt evt )
    {
        GetProjectAclInfoRepEvt repEvt = null;
        try{
            ProjectAclInfo resRefs =
                _rawClient.getProjectAclInfo( evt._serverId,
                                                          evt._folderId,
                                                          evt._account,
                                                          evt._password,
                                                          ( ACLXcpHelper )evt.getTrans( "acl.xcp.helper" ),
                                                          evt._progressReporter );
            repEvt = new GetProjectAclInfoRepEvt( _thisModule, resRefs );
        }catch( ResioXcp xcp ){
            repEvt = new GetProjectAclInfoRepEvt( _thisModule, xcp );
        }/*end of try catch*/

        evt.reply( repEvt );
    }/*handleGetProjectAclInfoEvt*/

    public void handleGetSearchFilterInfoEvt( GetSearchFilterInfoEvt evt )
    {
        GetSearchFilterInfoRepEvt repEvt = null;
        try{
            // The search filter info is always read as guest, with no helper or progress reporter.
            SearchFilterInfo sfi = _rawClient.getSearchFilterInfo( evt._serverId, "guest", "guest", null, null );
            repEvt = new GetSearchFilterInfoRepEvt( _thisModule, sfi );
        }catch( ResioXcp xcp ){
            repEvt = new GetSearchFilterInfoRepEvt( _thisModule, xcp );
        }/*end of try catch*/

        evt.reply( repEvt );
    }/*end handleGetSearchFilterInfoEvt*/

    public void handleSetProjectACLEvt( SetProjectACLEvt evt )
    {
        SetProjectACLRepEvt repEvt = null;
        try{
            // The account passwords in the event go to the server along with the ACL. The reply
            // echoes the ACL that was sent instead of reading it back.
            _rawClient.setProjectACL( evt._serverId,
                                           evt._folderId,
                                           evt._projectACL,
                                           evt._account,
                                           evt._password,
                                           ( ACLXcpHelper )evt.getTrans( "acl.xcp.helper" ),
                                           evt._accountPasswords,
                                           evt._progressReporter );
            repEvt = new SetProjectACLRepEvt( _thisModule, evt._projectACL );
        }catch( ResioXcp xcp ){
            repEvt = new SetProjectACLRepEvt( _thisModule, xcp );
        }/*end of try catch*/

        evt.reply( repEvt );
    }/*handleSetProjectACLEvt*/

    public void handleSetProjectAclInfoEvt( SetProjectAclInfoEvt evt )
    {
        SetProjectAclInfoRepEvt repEvt = null;
        try{
            _rawClient.setProjectAclInfo( evt._serverId,
                                               evt._folderId,
                                               evt._projectAclInfo,
                                               evt._account,
                                               evt._password,
                                               ( ACLXcpHelper )evt.getTrans( "acl.xcp.helper" ),
                                               evt._progressReporter );

            //we know the result so we don't need to go to the server to retrieve it.
            repEvt = new SetProjectAclInfoRepEvt( _thisModule, evt._projectAclInfo );
        }catch( ResioXcp xcp ){
            repEvt = new SetProjectAclInfoRepEvt( _thisModule, xcp );
        }/*end of try catch*/

        evt.reply( repEvt );
    }/*handleSetProjectAclInfoEvt*/

    /**
     * When the root directory is changed, the local server id and the local root
     * resource info are fetched again.  If changing it failed, the user is asked
     * for the root directory again.
     */
    public void handleChangeRootDirectoryRepEvt( ChangeRootDirectoryRepEvt evt )
    {
        // A failed change shows the root directory dialog again and posts the event it returns; a
        // failure to post is only printed.
        if(evt._exception != null) { //the root directory could not be changed
            RootDirDialog rdDialog = new RootDirDialog(_thisModule, _cmapSettings, BasicMod.getActiveCoreWnd());
            rdDialog.centerOnScreen();
            rdDialog.showDlg();
            ModuleEvt event = rdDialog.getEvent();
            try {
                _core.postModuleEvt(event);
            } catch(Exception e) {
                e.printStackTrace();
            }
        } else {
            // A successful change reloads the local server id, root info and name. The first time,
            // for instance after startup could not find the local server, it posts
            // ResMngrReadyEvt; afterwards it posts RootDirectoryChangedEvt. Any failure is printed
            // and nothing is posted.
            try {
                _localServerId = _serverList.getLocalServerId();

                _localRootResourceInfo = _rawClient.getRootResourceInfo( _localServerId, "guest", "guest", null, null );

                _localRootResourceInfo.setResourceName( _i18N.getString( "myCMaps" ) );
                _localRootResourceInfo.cacheServerId( _localServerId );

                _serverNameCache.put( _localServerId, _i18N.getString( "myCMaps" ) );
                
                if (_postedResMngrReadyEvt) {
                    _core.postModuleEvt(new RootDirectoryChangedEvt(_thisModule));
                } else {
                    _core.postModuleEvt(new ResMngrReadyEvt(_thisModule));
                    _postedResMngrReadyEvt = true;
                }
            } catch(Exception ex) {
				ex.printStackTrace();
            }
        }
    }/*handleChangeRootDirectoryRepEvt*/


    public void handleGetResourceInfoPathToResourceEvt( GetResourceInfoPathToResourceEvt evt )
    {
        GetResourceInfoPathToResourceRepEvt repEvt = null;
        try{
            // The reply carries the server's ResourceInfo path with the place appended by
            // getResourceInfoPathToResource.
            Vector resourceInfoPath = getResourceInfoPathToResource(
                    evt._serverId,
                    evt._folderId,
                    evt._resourceId,
                    evt._account,
                    evt._password,
                    ( ACLXcpHelper )evt.getTrans( "acl.xcp.helper" ));
            repEvt = new GetResourceInfoPathToResourceRepEvt( _thisModule, resourceInfoPath );
        }catch( ResioXcp xcp ){
            repEvt = new GetResourceInfoPathToResourceRepEvt( _thisModule, xcp );
        }/*end of try catch*/

        evt.reply( repEvt );
    }/*handleGetResourceInfoPathToResourceEvt*/

    /**
     * Appends one element for the place at the end of the RawClient's path. For the local server
     * that is _localRootResourceInfo. For any other server it is a PlaceInfo, taken from the cache
     * or fetched and cached through getPlaceInfo with no progress reporter. A remote path
     * therefore ends with a PlaceInfo rather than a ResourceInfo, so callers that read names
     * remove that last element first.
     */
    private Vector getResourceInfoPathToResource( ObjectId sid, ObjectId fid, ObjectId rid, String account, String password, ACLXcpHelper xcpHelper )
        throws ResioXcp
    {
        Vector resourceInfoPath = _rawClient.getResourceInfoPathToResource( sid,
                                                                            fid,
                                                                            rid,
                                                                            account,
                                                                            password,
                                                                            xcpHelper );

        //append the place (or mycmaps) resource info to the path
        if( sid.equals( _localServerId ) ){
            //myCMaps is the place
            resourceInfoPath.addElement( _localRootResourceInfo );
        }else{
            //*else we must get a place info for that server
            PlaceInfo pi = ( PlaceInfo )_placeInfoCache.get( sid );
            if( pi == null ){
                pi = getPlaceInfo( _serverList.getServerInfo( sid ), account, password, xcpHelper, null );
            }

            resourceInfoPath.addElement( pi );
        }/*end of if*/
        return( resourceInfoPath );
    }/*end of getResourceInfoPathToResource*/

    public void handleGetFolderPathToResourceEvt( GetFolderPathToResourceEvt evt ){
        GetFolderPathToResourceRepEvt repEvt = null;
        try{
            Vector folderPath = getFolderPathToResource(
                    evt._serverId,
                    evt._folderId,
                    evt._resourceId,
                    evt._account,
                    evt._password,
                    ( ACLXcpHelper )evt.getTrans( "acl.xcp.helper" ),
                    evt._includeResourceName );
            repEvt = new GetFolderPathToResourceRepEvt( _thisModule, folderPath );
        }catch( ResioXcp xcp ){
            repEvt = new GetFolderPathToResourceRepEvt( _thisModule, xcp );
        }/*end of try catch*/

        evt.reply( repEvt );
    }/*end of hanldeGetFolderPathToResourceEvt*/

    /**
     * Builds a path of display names. The place appended by getResourceInfoPathToResource is
     * dropped, each remaining ResourceInfo gives its name, and the cached server name, or the
     * localized "unknown", ends the list. Traced: three ResourceInfos plus the place become three
     * names and the server name, four strings. With includeResourceName false the first element is
     * skipped, giving three.
     */
    private Vector getFolderPathToResource( ObjectId serverId, ObjectId folderId, ObjectId resourceId, String account, String password, ACLXcpHelper xcpHelper, boolean includeResourceName )
        throws ResioXcp
    {
        Vector resourceInfoPath = getResourceInfoPathToResource( serverId, folderId, resourceId,  account, password, xcpHelper );

        // The size check keeps an empty path from failing; in a non-empty path the last element is
        // the place.
        if( resourceInfoPath.size() > 0 ) resourceInfoPath.removeElementAt( resourceInfoPath.size()-1 );

        //we'll add one more to the vector which is the local name for the server hosting this resource.
        int firstElement = 0;
        if( !includeResourceName ) firstElement = 1;

        Vector vs = new Vector();
        for( int i = firstElement; i < ( resourceInfoPath.size() ); i++ ){
            vs.addElement( (( ResourceInfo )resourceInfoPath.elementAt( i )).getResourceName() );
        }/*end of for*/

        String serverName = ( String )_serverNameCache.get( serverId );
        if( serverName == null ){
            serverName = _i18N.getString( "unknown" );
        }/*end of if*/
        vs.addElement( serverName );

        return( vs );
    }/*getFolderPathToResource*/

    /**
     * Trims the appended place the same way getFolderPathToResource does and lets
     * PathToResourceUtils pick the knowledge model names. The list then ends with the cached
     * server name or "unknown".
     */
    public void handleGetKnowledgeModelPathToResourceEvt( GetKnowledgeModelPathToResourceEvt evt ){
        GetKnowledgeModelPathToResourceRepEvt repEvt = null;
        try{
            Vector resourceInfoPath = getResourceInfoPathToResource(
                    evt._serverId,
                    evt._folderId,
                    evt._resourceId,
                    evt._account,
                    evt._password,
                    ( ACLXcpHelper )evt.getTrans( "acl.xcp.helper" ));
            if( resourceInfoPath.size() > 0 ) resourceInfoPath.removeElementAt( resourceInfoPath.size()-1 );
            Vector vs = PathToResourceUtils.getKnowledgeModelPath( resourceInfoPath, evt._includeResourceName );
            String serverName = ( String )_serverNameCache.get( evt._serverId );
            if( serverName == null ){
                serverName = _i18N.getString( "unknown" );
            }/*end of if*/
            vs.addElement( serverName );
            repEvt = new GetKnowledgeModelPathToResourceRepEvt( _thisModule, vs );
        }catch( ResioXcp xcp ){
            repEvt = new GetKnowledgeModelPathToResourceRepEvt( _thisModule, xcp );
        }/*end of try catch*/

        evt.reply( repEvt );
    }/*end of hanldeGetKnowledgeModelPathToResourceEvt*/

    /**
     * Writes a Resource object supplied in a CopyResourceEvt to the destination, opening the token
     * as guest rather than with the event's credentials. A NAME_EXISTS error with overwrite set
     * switches to replacing the existing resource; any other error propagates. The principal part
     * is written, the part writers add theirs, the source's remaining parts are copied, and the
     * token is closed with the done call that matches how it was opened.
     */
    private ResourceInfo copyResource( Hashtable info, LogicalOperationInfo logicalInfo )
        throws Exception {
        CopyResourceEvt evt = ( CopyResourceEvt )info.get( "module.event" );

        ObjectId srcServerId = evt._srcServerId;
        ObjectId srcFolderId = evt._srcFolderId;
        ObjectId srcResourceId = evt._srcResourceId;

        ObjectId dstServerId = evt._dstServerId;
        ObjectId dstFolderId = evt._dstFolderId;
        ResourceInfo dstResourceInfo = evt._dstResourceInfo;
        Resource dstResource = evt._dstResource;
        ACLXcpHelper axh = ( ACLXcpHelper )evt.getTrans( "acl.xcp.helper" );
        boolean obliterateExistingResource = evt._overwrite;

        String account = "guest";
        String password = "guest";
        WriteToken token = null;
        boolean saving = false;

        try{
            token = _rawClient.beginWritingResource(
                        dstServerId,
                        dstFolderId,
                        dstResourceInfo,
                        SAVE_PRINCIPAL_PART,
                        account,
                        password,
                        axh,
                        null );
        }catch( ResioXcp xcp ){
            // getInformation carries the existing resource's id, and both the info and the
            // resource are moved to that id so the replacement keeps it.
            if( ( xcp.getCode() == ResioXcp.NAME_EXISTS ) && ( obliterateExistingResource == true ) ){
                ObjectId rid = new ObjectId( xcp.getInformation() );
                //replace resource.
                token = _rawClient.beginReplacingResource( dstServerId, dstFolderId, dstResourceInfo, SAVE_PRINCIPAL_PART, rid, account, password, axh, null );
                dstResourceInfo.setNewResourceId( rid );

                dstResource.setResourceInfoRef( dstResourceInfo );
                saving = true;
            }else{
                throw( xcp );
            }/*end of if*/
        }/*end of try catch*/

        // The MIME type is read after any switch to replacing, from the destination info that the
        // principal part and the part writers use.
        MIMEType srcMIMEType = dstResourceInfo.getResourceMIMETypeRef();

        dstResourceInfo.cacheServerId( dstServerId );
        
        // write the principal part and the parts produced by the part writers
        Vector writtenParts = new Vector();

        // The principal part is named "cmap" and typed with the destination info's MIME type.
        // Recording the name keeps it from being copied again from the source.
        ClientWriter cw = new ClientWriter( token, dstServerId, "cmap", srcMIMEType.toString(), dstResourceInfo );
        cw.writeResource( dstResource );
        writtenParts.addElement( "cmap" );

        // Part writers receive the info table, which holds the event and the
        // "destination.is.my.cmaps" flag, and each part they write is added to writtenParts.
        Hashtable partsToDelete = writePartsWithPartWriters( info, token, dstServerId, dstResourceInfo, dstResource,
                                                             writtenParts, null);
        
        // copy all the parts currently in the source and not written above.
        copyPreviouslyExistingParts( token, srcServerId, srcFolderId, srcResourceId, dstServerId, dstResourceInfo, dstResource, axh, writtenParts);
        
        // The done call must match the begin call: doneWritingResource after beginWritingResource,
        // doneReplacingResource after beginReplacingResource. Both receive an empty table of parts
        // to delete.
        ResourceInfo doneWritingResri = null;
        if( saving == false ){
            doneWritingResri = _rawClient.doneWritingResource( dstServerId, token, new Hashtable(), logicalInfo );
        }else{
            doneWritingResri = _rawClient.doneReplacingResource( dstServerId, token, new Hashtable(), logicalInfo );
        }/*end of if*/
        return( doneWritingResri );
    }/*end of copyResource*/
    
    /**
     * Copies every part of the source that is not named in alreadyWritten. Each part is read as
     * guest and written to the token under the same name and MIME type. Traced: source parts
     * {cmap, a, b} with {cmap, a} already written give one copy, of b. With no part table, nothing
     * is copied.
     */
    private void copyPreviouslyExistingParts(
        WriteToken token, ObjectId srcServerId, ObjectId srcFolderId, ObjectId srcResourceId,
        ObjectId dstServerId, ResourceInfo dstResourceInfo, Resource dstResource, ACLXcpHelper axh,
        Vector alreadyWritten)
        throws Exception {
        String logPrefix = "RM::copyPreviouslyExistingParts: ";
            
        System.out.println(logPrefix + "parts not to copy:" + alreadyWritten); 
        
        Hashtable partTable = _rawClient.getResourceParts(srcServerId, srcResourceId);
        if (partTable != null) {
            // Copying the key set into a new Vector lets the written names be removed without
            // touching the part table, which still supplies each part's MIME type.
            Vector parts = new Vector(partTable.keySet());
            System.out.println(logPrefix + "all parts:" + parts); 
            for(Iterator it = alreadyWritten.iterator(); it.hasNext(); ) {
                parts.remove(it.next());
            }
            String part, mt;
            for(Iterator it = parts.iterator(); it.hasNext(); ) {
                part = (String)it.next();
                mt = (String)partTable.get(part);
                System.out.println(logPrefix + "copying existing part " + part + "," + mt); 
                ResourceReader rr = _rawClient.getResourceReader(srcServerId, srcFolderId, srcResourceId, part, "guest", "guest", axh, null);
                ClientWriter cw = new ClientWriter( token, dstServerId, part, mt, dstResourceInfo );
                // Each part is read whole into memory with a single read call, into a buffer sized
                // from the reported length cast to int. Only the bytes that call returns are
                // written.
                byte[] data = new byte[(int)rr.getResourceLength()];
                int numBytes = rr.readResourceBytes(data, 0, data.length);
                rr.closeResource();
                cw.writeResourceBytes(data, 0, numBytes);
            }
        } else {
            System.out.println(logPrefix + "partTable is null");
        }
    }/*end of copyPreviouslyExistingParts*/
    
    /**
     * Fills in missing source and destination paths and describes the operation as a move or a
     * copy, local when both servers match. It then takes one of three routes. A supplied Resource
     * is written by copyResource. A copy within one server is done by the server. A copy across
     * servers reads the source through its URL and saves it with saveResource. The first and third
     * routes catch any Throwable; the second catches only ResioXcp.
     */
    public void handleCopyResourceEvt( CopyResourceEvt evt )
        throws Exception
    {
        String logPrefix = "RM::handleCopyResourceEvt: ";
        System.out.println( logPrefix + "evt._logicalMove == " + evt._logicalMove );
        
        if ((evt._srcPath == null) || (evt._srcPath.length() == 0)) {
            try {
                Vector path = getFolderPathToResource(evt._srcServerId,
                                                      evt._srcFolderId,
                                                      evt._srcResourceId,
                                                      evt._srcAccount,
                                                      evt._srcPassword,
                                                      null, true);
                evt._srcPath = FolderFetcher.getFolderPathStr(path, false);
            }
            catch (Exception e) { e.printStackTrace(); }
        }
        if ((evt._dstPath == null) || (evt._dstPath.length() == 0)) {
            try {
                // The destination folder is looked up as the resource, with no parent folder id.
                // The new resource's name is then put in front, so the path describes where the
                // copy will land.
                Vector path = getFolderPathToResource(evt._dstServerId, null, 
                                                      evt._dstFolderId,
                                                      evt._dstAccount,
                                                      evt._dstPassword,
                                                      null, true);
                path.insertElementAt(evt._dstResourceInfo.getResourceName(), 0);
                evt._dstPath = FolderFetcher.getFolderPathStr(path, false);
            }
            catch (Exception e) { e.printStackTrace(); }
        }
        Hashtable info = new Hashtable();
        info.put( "module.event", evt );
        LogicalOperationInfo logicalInfo = new LogicalOperationInfo();
        if (evt._srcServerId.equals(evt._dstServerId)) logicalInfo._origin = "local";
        else logicalInfo._origin = "remote";
        if (evt._logicalMove) logicalInfo._operation = "move";
        else logicalInfo._operation = "copy";
        logicalInfo._srcResourceReference = new ResourceReference(evt._srcServerId, evt._srcFolderId, evt._srcResourceId);
        logicalInfo._srcResourcePath = evt._srcPath;

        if( _localServerId.equals( evt._dstServerId ) ){
            // This flag in the info table is handed to the part writers and tells them whether the
            // destination is the local server.
            info.put( "destination.is.my.cmaps", new Boolean(true) );
        }else{
            info.put( "destination.is.my.cmaps", new Boolean(false) );
        }/*end of if*/

        CopyResourceRepEvt repEvt = null;
        if( evt._dstResource != null ){
            //the resource is given, so write it by hand
            try {
                ResourceInfo dstResourceInfo = copyResource( info, logicalInfo );
                repEvt = new CopyResourceRepEvt( _thisModule, evt._srcServerId, evt._srcFolderId, evt._srcResourceId, dstResourceInfo);
            }catch( Throwable t ){
                repEvt = new CopyResourceRepEvt( _thisModule, convertToResio( t ));
            }/*end of try catch*/

        }else{
            if( evt._srcServerId.equals( evt._dstServerId ) ){
                try{
                    System.out.println( logPrefix + "Copying to dstResourceInfo where resourceName == " + TextUtils.quote( evt._dstResourceInfo.getResourceName() ) + " and filename == " + TextUtils.quote( evt._dstResourceInfo.getFilename() ) );
                    
                    // A copy within one server is always described as "copy", even when the event
                    // asked for a logical move.
                    logicalInfo._operation = "copy";

                    ResourceInfo dstResourceInfo =
                            _rawClient.copyResource(
                                    evt._srcServerId,
                                    evt._srcFolderId,
                                    evt._srcResourceId,
                                    evt._srcAccount,
                                    evt._srcPassword,
                                    evt._dstFolderId,
                                    evt._dstResourceInfo,
                                    evt._dstAccount,
                                    evt._dstPassword,
                                    evt._overwrite,
                                    ( ACLXcpHelper )evt.getTrans( "acl.xcp.helper" ),
                                    evt._progressReporter,
                                    logicalInfo );
                    repEvt = new CopyResourceRepEvt( _thisModule, evt._srcServerId, evt._srcFolderId, evt._srcResourceId, dstResourceInfo );
                }catch( ResioXcp xcp ){
                    repEvt = new CopyResourceRepEvt( _thisModule, xcp );
                }/*end of try catch*/
            }else{//not the same server
                try{
                    // No part name is passed, and only the reader's URL is used. saveResource
                    // writes what that URL points to, or reads it as a concept map when its path
                    // ends in .cxl or .cmap.
                    ResourceReader rr = _rawClient.getResourceReader(
                                                   evt._srcServerId,
                                                   evt._srcFolderId,
                                                   evt._srcResourceId,
                                                   null,
                                                   evt._srcAccount,
                                                   evt._srcPassword,
                                          ( ACLXcpHelper )evt.getTrans( "acl.xcp.helper" ),
                                                   evt._progressReporter );
                    URL url = rr.getURLToResource();
                    ResourceInfo dstResourceInfo = saveResource(
                            info,
                            evt._dstServerId,
                            evt._dstFolderId,
                            evt._dstResourceInfo,
                            null,
                            url,
                            true,
                            evt._dstAccount,
                            evt._dstPassword,
                            evt._progressReporter,
                            ( ACLXcpHelper )evt.getTrans( "acl.xcp.helper" ),
                            evt._overwrite,
                            logicalInfo);
                    repEvt = new CopyResourceRepEvt( _thisModule, evt._srcServerId, evt._srcFolderId, evt._srcResourceId, dstResourceInfo);
                }catch( Throwable t ){
                    repEvt = new CopyResourceRepEvt( _thisModule, convertToResio( t ));
                }/*end of try catch*/
            }/*end of if*/
        }/*end of if*/
        evt.reply( repEvt );
    }/*end of handleCopyResourceEvt*/

    public void handleMoveResourceEvt( MoveResourceEvt evt )
        throws Exception
    {
        // A move is always described as local. The source path is the folder path without the
        // resource name, followed by the resource's filename. A failure to work it out is printed
        // and the move goes ahead without it.
        LogicalOperationInfo logicalInfo = new LogicalOperationInfo();
        logicalInfo._operation = "move";
        logicalInfo._origin = "local";
        
        logicalInfo._srcResourceReference = new ResourceReference(evt._srcServerId, evt._srcFolderId, evt._srcResourceId);
        try {
            ResourceInfo ri = _rawClient.getResourceInfo( evt._srcServerId, evt._srcFolderId, evt._srcResourceId,
                                                          evt._srcAccount, evt._srcPassword, null, null);
            Vector path = getFolderPathToResource(evt._srcServerId,
                                                  evt._srcFolderId,
                                                  evt._srcResourceId,
                                                  evt._srcAccount,
                                                  evt._srcPassword,
                                                  null, false);
            logicalInfo._srcResourcePath = FolderFetcher.getFolderPathStr(path, true) + ri.getFilename();
        }
        catch (Exception e) { e.printStackTrace(); }

        MoveResourceRepEvt repEvt = null;
        try{
            ResourceInfo ri =
                _rawClient.moveResource(
                        evt._srcServerId,
                        evt._srcFolderId,
                        evt._srcResourceId,
                        evt._srcAccount,
                        evt._srcPassword,
                        evt._dstFolderId,
                        evt._dstAccount,
                        evt._dstPassword,
                        evt._overwrite,
                        ( ACLXcpHelper )evt.getTrans( "acl.xcp.helper" ),
                        evt._progressReporter,
                        logicalInfo);

            repEvt = new MoveResourceRepEvt( _thisModule, evt._srcServerId, evt._srcFolderId, evt._srcResourceId, ri );
        }catch( ResioXcp xcp ){
            repEvt = new MoveResourceRepEvt( _thisModule, xcp );
        }/*end of try catch*/

        evt.reply( repEvt );
    }/*end of handleMoveResourceEvt*/

    public void handleGetLocalServerIdEvt(GetLocalServerIdEvt evt)
        throws Exception
    {
        // Asks the server list each time rather than reading _localServerId, and converts the id
        // through its string form. An exception from the server list leaves the handler without a
        // reply.
        ServerId sid = new ServerId(_serverList.getLocalServerId().toString());
        evt.reply(new GetLocalServerIdRepEvt(_thisModule, sid));
    }

    public void handleSaveResourceEvt( SaveResourceEvt evt )
    {
        // evt._resourceInfo is dereferenced here, before any catch, so it must not be null.
        System.out.println( "RM::handleSaveResourceEvt: " +
                            "rid " + evt._resourceInfo.getResourceId() +
                            " resId " + evt._resourceInfo.getId() );

        ResourceInfo ri =
            null;
        SaveResourceRepEvt repEvt = null;

        Hashtable po = new Hashtable();
        po.put( "module.event", evt );

        // The same flag as in handleCopyResourceEvt tells the part writers whether the save
        // targets the local server.
        if( _localServerId.equals( evt._serverId ) ){
            po.put( "destination.is.my.cmaps", new Boolean(true) );
        }else{
            po.put( "destination.is.my.cmaps", new Boolean(false) );
        }/*end of if*/


        try{
            LogicalOperationInfo logicalInfo = new LogicalOperationInfo();
            logicalInfo._operation = "save";
            // The save counts as local when the target server is the server the info was cached
            // from, and as remote otherwise, for instance for a Save As to another server.
            if (evt._serverId.equals(evt._resourceInfo.getCachedServerId())) {
                logicalInfo._origin = "local";
            } else logicalInfo._origin = "remote";
            // For a Save As, the source is described by reference and path. A failure to build the
            // path is printed and the save goes on without it.
            if (evt._srcResourceInfo != null) {
                try {
                    logicalInfo._srcResourceReference =
                        new ResourceReference(evt._srcResourceInfo.getCachedServerId(),
                                              evt._srcResourceInfo.getCachedProjectId(),
                                              evt._srcResourceInfo.getResourceId());
                    logicalInfo._srcResourcePath =
                        FolderFetcher.getFolderPathStr(
                        getFolderPathToResource(evt._srcResourceInfo.getCachedServerId(),
                                                evt._srcResourceInfo.getCachedProjectId(),
                                                evt._srcResourceInfo.getResourceId(),
                                                evt._account,
                                                evt._password,
                                                null, true), false);
                }
                catch (ResioXcp xcp)
                {
                    System.out.println("ResourceManagerMod::handleSaveResourceEvt: Unable to getFolderPath to original the cmap in Save As.");
                }
            }
            // Any Throwable from saving is converted, so every failure still produces a reply.
            ri = saveResource(
                    po,
                    evt._serverId,
                    evt._folderId,
                    evt._resourceInfo,
                    evt._resource,
                    evt._url,
                    evt._savePrincipalPart,
                    evt._account,
                    evt._password,
                    evt._progressReporter,
                    ( ACLXcpHelper )evt.getTrans( "acl.xcp.helper" ),
                    evt._overwrite,
                    logicalInfo);

            repEvt = new SaveResourceRepEvt( _thisModule, ri );
        }catch( Throwable t ){
            repEvt = new SaveResourceRepEvt( _thisModule, ResioXcp.convertToResio( t ) );
        }/*end of try catch*/

        evt.reply( repEvt );
    }/*handleSaveResourceEvt*/

    /**
     * We can alter the URL and Resource instances so that
     * the Resource Manager transparently saves CXL files
     * as Cmap files.  This method just does what it says:
     * it modifies the SaveResourceEvt instance from a
     * CXL to a Cmap (i.e. it changes the Resource/URL instance
     * and also the name of the file under the new ResourceInfo
     */
    private void modifyEvtIfURLToCmap( SaveResourceEvt evt )
    {
        // Rewrites a SaveResourceEvt whose URL names a concept map file. A .cxl file is decoded
        // and the info renamed: a resource named "plan.cxl" becomes name "plan", filename
        // "plan.cmap", MIME type "x-cmap/x-storable". A .cmap path is read as a local file: one
        // zip entry holds a serialized ConceptMap, no entries means a plain serialized file, and
        // more entries leave the URL. Any failure leaves the event as a URL. Only lower-case and
        // all-upper-case extensions match.
        String logPrefix = "RM::modifyEvtIfURLToCmap: ";
        if( ( evt._url == null ) || ( evt._url.getPath() == null ) ){
            return;
        }/*else*/

        //Check whether the url points to a cxl or cmap file
        //  and if so read it instead of saving the url.
        BufferedInputStream cxlIS = null;
        String url = evt._url.getPath();

        if( ( url.endsWith( ".cxl" ) ) ||
            ( url.endsWith( ".CXL" ) ) ){
            try{
                System.out.println( logPrefix + url + " is a CXL file. We'll read it in, convert it to a Cmap, and then continue to save this Cmap." );
                // This branch opens the URL itself, whereas the .cmap branch opens the URL's path
                // as a local file.
                cxlIS = new BufferedInputStream( evt._url.openStream() );
                nlk.base.ConceptMap conceptMap = CXLImporter.getDecodedMap( cxlIS );
                //change the ResourceInfo to match
                String resourceName = evt._resourceInfo.getResourceName();
                if( resourceName != null ){
                    //then use the resourceName
                    if( ( resourceName.endsWith( ".cxl" ) ) || ( resourceName.endsWith( ".CXL" ) ) ) {
                        evt._resourceInfo.setResourceName( resourceName.substring( 0, resourceName.lastIndexOf(".") ));
                    }/*end of if*/
                }else{
                    evt._resourceInfo.setResourceName( "unknown" );
                }/*end of if*/
                evt._resourceInfo.setFilename( evt._resourceInfo.getResourceName() + ".cmap" );

                evt._resource = conceptMap;
                evt._url = null;
                evt._resourceInfo.setResourceMIMETypeRef( new MIMEType( "x-cmap/x-storable" ));
            }catch( Exception e ){
                e.printStackTrace();
                System.out.println( logPrefix + "Since an exception occurred when we tried to get the input stream for the URL for " + url + ", we'll just try saving it as a URL." );
                /* do nothing */
            }finally{
                try{
                    cxlIS.close();
                }catch( Exception e ){
                    ;//do nothing
                }/*end of try catch*/
            }/*end of try catch finally*/
        }else if( ( url.endsWith( ".cmap" ) ) ||
                  ( url.endsWith( ".CMAP" ) ) ){

            //Count the zip entries to tell a zipped cmap from a plain serialized one.
            int numEntries = 0;
            Object foundNonCmap = null;
            ObjectInputStream dataOIS = null;
            ZipInputStream dataZIS = null;
            ZipEntry ze = null;
            try{
                // The first pass only counts entries; the stream is then reopened so the object
                // can be read from the start.
                dataZIS = new ZipInputStream( new FileInputStream( url ));
                while( ( ze = dataZIS.getNextEntry() ) != null ){
                    numEntries += 1;
                }/*end of while*/
                try{ dataZIS.close(); }catch( Exception e ){}

                // Exactly one entry is read as a zipped map whose only entry is the serialized
                // ConceptMap. With more entries the event is left as a URL.
                if( numEntries == 1 ){ //then cmap
                    dataZIS = new ZipInputStream( new FileInputStream( url ));

                    ze = dataZIS.getNextEntry();
                    dataOIS = new ObjectInputStream( dataZIS );
                    evt._resource = ( ConceptMap )dataOIS.readObject();
                    evt._url = null;
                }/*else we'll assume a URL besides ConceptMap*/
                else if( numEntries == 0 ){ //then original cmap
                    // A file with no zip entries is read as one plain serialized ConceptMap.
                    dataOIS = new ObjectInputStream( new FileInputStream( url ));

                    evt._resource = ( ConceptMap )dataOIS.readObject();
                    evt._url = null;
                }
            }catch( Exception e2 ){
                ;//ignore this exception and assume we can't do this
            }finally{
                try{ dataZIS.close(); }catch( Exception e3 ){}
                //we won't close the ois since it just wraps the zis.
            }/*end of try catch finally*/
        }/*end of if*/
    }/*end of modifyEvtIfURLToCmap*/

    /**
     * Writes the resource (or the data behind the url) and the parts produced
     * by the part writers, and returns the ResourceInfo the server hands back.
     * A url to a cxl or cmap file is read in and saved as a Cmap.  If the
     * resource exists and overwrite is set, it is replaced.
     */
    private ResourceInfo saveResource(
            Hashtable po,
            ObjectId serverId,
            ObjectId folderId,
            ResourceInfo resourceInfo,
            Resource resource,
            URL url,
            boolean savePrincipalPart,
            String account,
            String password,
            ProgressReporter progressReporter,
            ACLXcpHelper aclXcpHelper,
            boolean overwrite,
            LogicalOperationInfo logicalInfo)
        throws ResioXcp, IOException
    {
        String logPrefix = "RM::saveResource: ";
        System.out.println( logPrefix + "url == " + url + " and resource == " + resource );
        boolean saving = false;
        WriteToken     token = null;

        String fileSourceName = null;
        // A URL path ending in .cxl or .cmap, in lower or upper case, is read with extractCmap and
        // saved as a Resource. For .cxl the info is renamed as in modifyEvtIfURLToCmap. For .cmap
        // the path is kept in fileSourceName so the file's other parts can be copied below. If
        // extractCmap throws, url is still set and the data behind the URL is saved instead.
        if( ( url != null ) && ( url.getPath() != null ) ){
            try{
                String urlString = url.getPath();
                if( urlString.endsWith( ".cxl" ) || urlString.endsWith( ".CXL" ) ||
                    urlString.endsWith( ".cmap" ) || urlString.endsWith( ".CMAP" ) ){
                    resource = extractCmap( urlString );
                    url = null;
                    if( urlString.endsWith( ".cxl" ) || urlString.endsWith( ".CXL" ) ){
                        String resourceName = resourceInfo.getResourceName();
                        if( resourceName == null ){
                            resourceInfo.setResourceName( "unknown" );
                        }else if( ( resourceName.endsWith( ".cxl" ) ) || ( resourceName.endsWith( ".CXL" ) ) ) {
                            resourceInfo.setResourceName( resourceName.substring( 0, resourceName.lastIndexOf(".") ));
                        }/*end of if*/
                        resourceInfo.setFilename( resourceInfo.getResourceName() + ".cmap" );

                        resourceInfo.setResourceMIMETypeRef( new MIMEType( "x-cmap/x-storable" ));
                    }else if( ( urlString.endsWith( ".cmap" ) ) || ( urlString.endsWith( ".CMAP" ) ) ){
                        fileSourceName = urlString;
                    }/*end of if*/
                }/*end of if*/
            }catch( Exception e ){
                e.printStackTrace();
            }/*end of try catch*/
        }/*end of if*/

        try{
            // Opening the token works as in copyResource: NAME_EXISTS with overwrite replaces the
            // existing resource, and any other failure propagates. resource is null when a URL is
            // being saved, hence the null check before relinking it.
            token = _rawClient.beginWritingResource(
                        serverId,
                        folderId,
                        resourceInfo,
                        savePrincipalPart,
                        account,
                        password,
                        aclXcpHelper,
                        progressReporter );
        }catch( ResioXcp xcp ){
            if( ( xcp.getCode() == ResioXcp.NAME_EXISTS ) && ( overwrite == true ) ){
                ObjectId rid = new ObjectId( xcp.getInformation() );
                //replace resource.
                token = _rawClient.beginReplacingResource(
                        serverId,
                        folderId,
                        resourceInfo,
                        savePrincipalPart,
                        rid,
                        account,
                        password,
                        aclXcpHelper,
                        progressReporter );

                resourceInfo.setNewResourceId( rid );

                if( resource != null ){
                    resource.setResourceInfoRef( resourceInfo );
                }/*end of if*/
                saving = true;
            }else{
                throw( xcp );
            }/*end of if*/
        }/*end of try catch*/

        MIMEType mimeType = resourceInfo.getResourceMIMETypeRef();


        resourceInfo.cacheServerId( serverId );
        
        // The principal part is always named "cmap" and typed with the info's MIME type, which may
        // have been changed above for a .cxl file.
        ClientWriter cw =
            new ClientWriter( token, serverId, "cmap", mimeType.toString(), resourceInfo );
        Object obj = null;
        if( url != null ){
            obj = url;
            if( savePrincipalPart == true ) cw.writeResource( url );
        }else{
            obj = resource;
            if( savePrincipalPart == true ){
                // The "cmap.representation" setting defaults to "serialized" when unset. The
                // principal part is skipped here only when the setting is "xml", in any case, and
                // the resource is a ConceptMap.
                String cmapRepresentation =
                        ( String )_cmapSettings.get( "cmap.representation" );
                if( cmapRepresentation == null ) cmapRepresentation = "serialized" ;
                System.out.println( logPrefix + "cmapRepresentation == " + cmapRepresentation );

                if( ( resource instanceof ConceptMap ) && cmapRepresentation.equalsIgnoreCase( "xml" ) ){
                    ;//nothing is written here when a ConceptMap is saved as xml.
                }else{
                    cw.writeResource( resource );
                }/*end of if*/
            }/*end of if*/
        }/*end of if*/


        // obj is the URL when one is being saved, and the Resource otherwise; it is what each part
        // writer receives as its source.
        Hashtable partsToDelete = writePartsWithPartWriters( po, token, serverId, resourceInfo, obj, progressReporter );

        // After a .cmap file was read, its other zip entries are copied as parts, except "cmap",
        // which was already written, and "htmljpeg" and "htmltext". This happens only when the
        // file lists more than one part. A failure on one entry is printed and the next is tried.
        // The parts to delete are then cleared, so deletions asked for by part writers are not
        // sent.
        if ((resource != null) && (fileSourceName != null)) {
            //copy the other parts of the cmap file

            Hashtable namesMIMETypes =
                PrivServer.getPrivServer().getPartNamesAndMIMETypes( fileSourceName );
            if (namesMIMETypes.size() > 1) {
                String pNameStr = null;
                ZipInputStream dataZIS = null;
                ZipEntry ze = null;
                dataZIS = new ZipInputStream( new FileInputStream( fileSourceName ));
                while( ( ze = dataZIS.getNextEntry() ) != null ){
                    try{
                        pNameStr = ze.getName();
                        if ((!pNameStr.equals("cmap")) &&
                            (!pNameStr.equals("htmljpeg")) &&
                            (!pNameStr.equals("htmltext"))) {
                            cw = new ClientWriter(token,
                                                  serverId,
                                                  pNameStr,
                                                  (String)namesMIMETypes.get(pNameStr),
                                                  resourceInfo);
                            cw.writeResource(dataZIS);
                        }
                    }catch( Exception e ){
                        e.printStackTrace();
                    }/*end of try catch*/
                }/*end of while*/
                try{ dataZIS.close(); }catch( Exception e ){}
            }
            partsToDelete = new Hashtable();
        }

        ResourceInfo returnedWriteResourceInfo = null;
        // The matching done call closes the token and yields the ResourceInfo that the server
        // returns.
        if( saving == false ){
            returnedWriteResourceInfo = _rawClient.doneWritingResource( serverId, token, partsToDelete, logicalInfo );
        }else{
            returnedWriteResourceInfo = _rawClient.doneReplacingResource( serverId, token, partsToDelete, logicalInfo );
        }/*end of if*/

        return( returnedWriteResourceInfo );
    }/*end of saveResource*/

    /**
     * This convenience method calls the method with the same name, passing
     * an empty vector for the written part names.
     */
    private Hashtable writePartsWithPartWriters(
        Hashtable po,
        WriteToken token,
        ObjectId serverId,
        ResourceInfo resourceInfo,
        Object srcResourceOrFileOrData,
        ProgressReporter pr )
            throws IOException, ResioXcp{
        // The written part names collected into the fresh Vector are not kept.
        return( writePartsWithPartWriters( po,  token, serverId, resourceInfo, srcResourceOrFileOrData, new Vector(), pr ));
    }/*end of writePartsWithPartWriters*/

    /**
     * Reads a ConceptMap out of a cxl file or a cmap file (zipped or plain serialized).
     */
    public static ConceptMap extractCmap( String resourceOrURLOrPath )
        throws IOException, SAXException, ClassNotFoundException{
        // Reads a ConceptMap from a local path, chosen by extension. A .cxl file is decoded with
        // CXLImporter.getDecodedMapWithXcp, whose exceptions pass to the caller. A .cmap file
        // whose parts PrivServer can list is read from its "cmap" zip entry: it is decoded as CXL
        // for "x-cmap/x-cxl", deserialized for "x-cmap/x-storable", and any other type throws
        // IOException. A file with no listed parts is read as a plain serialized object. Other
        // extensions, or a zip without a "cmap" entry, return null after a log line.
        String logPrefix = "RM::extractCmap: ";
        ConceptMap cm = null;

        if( ( resourceOrURLOrPath.endsWith( ".cxl" ) ) ||
            ( resourceOrURLOrPath.endsWith( ".CXL" ) ) ){
            BufferedInputStream cxlIS = null;
            try{
                System.out.println( logPrefix + resourceOrURLOrPath + " is a CXL file. We'll read it in, convert it to a Cmap, and then continue to save this Cmap." );
                cxlIS = new BufferedInputStream( new FileInputStream( resourceOrURLOrPath ));
                cm = CXLImporter.getDecodedMapWithXcp( cxlIS );
            }finally{
                try{
                    cxlIS.close();
                }catch( Exception e ){
                    ;//do nothing
                }/*end of try catch*/
            }/*end of try catch finally*/
        }else if( ( resourceOrURLOrPath.endsWith( ".cmap" ) ) ||
                  ( resourceOrURLOrPath.endsWith( ".CMAP" ) ) ){
            ZipInputStream dataZIS = null;
            ObjectInputStream dataOIS = null;
            try{
                String mimeType = null;
                ZipEntry zipEntry = null;
                Hashtable namesMIMETypes =
                    PrivServer.getPrivServer().getPartNamesAndMIMETypes( resourceOrURLOrPath );
                if (namesMIMETypes.size() >= 1)
                {
                    dataZIS = new ZipInputStream( new FileInputStream( resourceOrURLOrPath ));
                    //skip to the cmap part
                    while( ( ( zipEntry = dataZIS.getNextEntry() ) != null ) && !(zipEntry.getName().equals("cmap")) );
                    if (zipEntry != null)
                    {
                        mimeType = (String)namesMIMETypes.get(zipEntry.getName());
                        System.out.println(logPrefix + "MIMEType for partname cmap == " + mimeType);
                        if (mimeType.equals("x-cmap/x-cxl"))
                            cm = CXLImporter.getDecodedMapWithXcp(dataZIS);
                        else if (mimeType.equals("x-cmap/x-storable"))
                        {
                          dataOIS = new ObjectInputStream(dataZIS);
                          cm = (ConceptMap)dataOIS.readObject();
                        }
                        else
                        {
                          System.out.println(logPrefix + "For filename " + resourceOrURLOrPath + ", found zipEntry " + zipEntry.getName() + " with MIMEType " + mimeType +
                            ", but we couldn't open it."
                               );
                          throw new IOException(logPrefix + "Didn't account for MIMEType " + mimeType +
                              " for partname \"cmap\"."
                          );
                        }
                    }
                }
                else
                {
                    dataOIS = new ObjectInputStream( new FileInputStream( resourceOrURLOrPath ));
                    cm = (ConceptMap)dataOIS.readObject();
                }
            }finally{
                // Both closes are guarded, so a stream that was never opened raises nothing, and
                // neither does closing one stream that wraps the other.
                try{ dataZIS.close(); }catch( Exception e3 ){}
                try{ dataOIS.close(); }catch( Exception e3 ){}
            }/*end of try catch finally*/
        }/*end of if*/

        if( cm == null ){
            System.out.println( logPrefix + "Didn't expect to extract a null conceptMap out of file " + resourceOrURLOrPath + " without throwing an exception." );
        }/*end of if*/

        return( cm );
    }/*end of extractCmap*/

    /**
     * The po contain mappings to pass to the partWriters registered in _partWriters
     * for the resource's mime type.  Every part written is added to writtenParts.
     * Returns the names of the parts to delete.
     */
    private Hashtable writePartsWithPartWriters(
        Hashtable po,
        WriteToken token,
        ObjectId serverId,
        ResourceInfo resourceInfo,
        Object srcResourceOrFileOrData,
        Vector writtenParts,
        ProgressReporter pr )
            throws IOException, ResioXcp{

        // Asks each part writer registered for the lower-cased MIME type, in descending priority,
        // for instructions and carries them out with one ClientWriter per part. A writer that
        // throws counts as giving no data. Null data keeps the existing part, a DeleteResourcePart
        // marks the part for deletion, and other data is written according to its type. Every part
        // with data, deleted ones included, is added to writtenParts so callers do not copy it
        // again. With no writers registered, the returned table is empty.
        String logPrefix = "RM::writePartsWithPartWriters: ";

        System.out.println( logPrefix + "resource == " + srcResourceOrFileOrData );
        String loopPrefix = logPrefix;
        Hashtable partsToDelete = new Hashtable();

        MIMEType resMIMEType = resourceInfo.getResourceMIMETypeRef();

        //lookup the partWriters for this mimetype
        Vector partWriters = ( Vector )_partWriters.get( resMIMEType.toString().toLowerCase() );
        if( partWriters != null ){
            System.out.println( logPrefix + "This must be a multipart resource. Its partWriterInfos hashtable is not null" );
            int nPartWriters = partWriters.size();
            for( int i = 0; i < nPartWriters; i++ ){
                String n2Prefix = loopPrefix;
                PartWriterInfo pwi = ( PartWriterInfo )partWriters.elementAt( i );

                String registrantName = pwi.getRegistrantName();
                PartWriter pw = pwi.getPartWriter();

                Vector pwData = null;
                try{
                    pwData = pw.getData( srcResourceOrFileOrData, po );
                }catch( Throwable ex ){
                    ex.printStackTrace();
                }/*end of try catch*/

                if( pwData == null ){
                    System.out.println( n2Prefix + "No data from partWriter " + registrantName );
                }else{
                    System.out.println( n2Prefix + "Examining instructions from partWriter " + registrantName );
                    n2Prefix = n2Prefix + "(" + registrantName + "): ";

                    int nInstructions = pwData.size();
                    // Instructions are carried out in order, and a null entry is logged and
                    // skipped.
                    for( int j = 0; j < nInstructions; j++ ){
                        PartWriterData pData = ( PartWriterData )pwData.elementAt( j );
                        if( pData == null ){
                            System.out.println( n2Prefix + "Unexpected null value in partWriterData vector" );
                            continue;
                        }/*else*/

                        Object generatedData = pData.getGeneratedData();
                        String mimeType = pData.getMIMEType();
                        String partName = pData.getPartName();
                        if( generatedData == null ){
                            //the existing part is kept
                            System.out.println( n2Prefix + registrantName + " returned NULL for the data to be saved." +
                                                     " Preserve existing partName " + partName +
                                                     " mimeType " + mimeType );
                        }else{
                            writtenParts.addElement(partName);
                            System.out.println( n2Prefix + "partWriter for " + partName + " part with mimeType " + mimeType  + " returned data of type " + generatedData );

                            ClientWriter cw = new ClientWriter( token, serverId, partName, mimeType, resourceInfo );

                            // The order of these checks matters. Byte arrays, Strings and Files
                            // are themselves Serializable, so the Serializable branch must come
                            // after them, or they would be written as serialized Java objects.
                            if( generatedData instanceof DeleteResourcePart ){
                                partsToDelete.put( partName, partName );
                            }else if( generatedData instanceof File ){
                                System.out.println(n2Prefix + "the data is a File (" + (( File )generatedData ).getAbsolutePath() + ")");
                                //the file is a temporary one, so it is deleted once written.
                                (( File )generatedData ).deleteOnExit();
                                // The deleteOnExit set just above still removes the file at exit
                                // when the delete below does not.
                                cw.writeResource((( File )generatedData ).toURL() );
                                System.out.println(n2Prefix + "We wrote the resource so now we delete the tmp file " + TextUtils.quote( (( File )generatedData ).getAbsolutePath() ) );
                                (( File )generatedData ).delete();
                            }else if( generatedData instanceof URL ){
                                System.out.println(n2Prefix + "the data is a URL (" + ((URL)generatedData).toString() + ")");
                                cw.writeResource(( URL )generatedData );
                            }else if( generatedData instanceof Resource ){
                                System.out.println(n2Prefix + "the data is a Resource (" + generatedData.getClass().getName() + ")");
                                cw.writeResource(( Resource )generatedData );
                            }else if( generatedData instanceof String ){
                                System.out.println(n2Prefix + "the data is a String ('" + ( String )generatedData + "').");
                                cw.writeResource(( String )generatedData );
                            }else if( generatedData instanceof byte[] ){
                                System.out.println(n2Prefix + "the data is a byte[].");
                                byte[] generatedDataBytes = ( byte[] )generatedData;
                                cw.writeResourceBytes( generatedDataBytes, 0, generatedDataBytes.length );
                            }else if( generatedData instanceof Serializable){
                                // Any other Serializable is written as its Java serialization. It
                                // is built in a buffer that starts at 30 × 1024 = 30720 bytes and
                                // grows as needed.
                                ByteArrayOutputStream baos = new ByteArrayOutputStream( 30*1024 );
                                ObjectOutputStream dataOOS = new ObjectOutputStream( baos );
                                dataOOS.writeObject( generatedData );
                                dataOOS.flush();
                                dataOOS.close();
                                baos.close();
                                byte[] generatedDataBytes = baos.toByteArray();
                                cw.writeResourceBytes( generatedDataBytes, 0, generatedDataBytes.length );
                            }else{
                                // Data of any other type is only logged, although its part name
                                // was already added to writtenParts.
                                System.out.println( n2Prefix + "data of type " + generatedData.getClass().getName() + " is not a URL, Resource, filename, or byte[],"+
                                                    " so we can't handle it." );
                            }/*end of if*/
                        }/*end of if*/
                    }/*end of for partWriterInstructions*/
                }/*end of if*/
            }/*end of for*/
        }else{
            //this is a single part resource
            System.out.println( loopPrefix + "This must not be a multipart resource. Its partWriterInfos hashtable is null" );
        }/*end of if*/

        return( partsToDelete );
    }/*end of writePartsWithPartWriters*/


    /**
     * Forwards a service request to its server through RequestHandler under the event's service
     * name, converting any Throwable into a GenericXcp. The value returned is the reply event
     * actually sent, or null when nothing was sent.
     */
    public ServiceRequestRepEvt handleServiceRequest( ServiceRequestEvt evt )
    {
        String logPrefix = "ServiceRequestMod::handleServiceRequest: ";
        System.out.println( logPrefix + "evt._serverId = " + evt._serverId + " evt._serviceName = " +
            evt._serviceName + " evt._serviceFunction = " + evt._serviceFunction );

        GenericXcp xcp = null;
        ServiceRequestRepEvt repEvt = null;
        ServiceRequestRepEvt savedRepEvt = null;

        try
        {
            //Send the request to the server
            repEvt = (ServiceRequestRepEvt)RequestHandler.sendServerRequest( evt._serverId, evt.getServiceName(), evt );
        }
        catch( Throwable xcp1 )
        {
            xcp = GenericXcp.convertToGeneric( xcp1 );
        }

        if( xcp != null )
        {
            System.out.println( logPrefix + "The call to RequestHandler.sendServerRequest caused the following exception." );
            xcp.printStackTrace();
        }

        /*
            If a reply came back, it is passed on when the caller expects one.

            If no reply came back and the caller supplied a reply event, the
            exception (if any) is put into that reply event and it is sent back.

            If no reply came back and the caller supplied no reply event, the
            exception is only logged and null is returned.
        */
        if( repEvt != null )//All good
        {
            //Are we expecting a ReplyEvt object which we can return a value in?
            if( evt._serviceRequestRepEvt != null )
            {
                // A reply that came back is sent and returned only when the caller supplied a
                // reply event; otherwise it is neither sent nor returned.
                evt.reply( repEvt );
                savedRepEvt = repEvt;
            }
        }
        else
        {
            //Are we expecting a ReplyEvt object which we can return a value in?
            if( evt._serviceRequestRepEvt != null )
            {
                //Yes, so put the exception in the supplied reply event and send it back.
                System.out.println( logPrefix + "We didn't reach the server, but the requestor is expecting a reply event of type " + evt._serviceRequestRepEvt );

                if( xcp != null )
                {
                    System.out.println( logPrefix + "Setting the following exception into FailedEvt " + evt._serviceRequestRepEvt );
                    xcp.printStackTrace();
                }

                // The caller's reply event is reused as the reply. It is given this module and,
                // when there is one, the exception, and then sent.
                evt._serviceRequestRepEvt.setModule( _thisModule );
                if( xcp != null )
                {
                    evt._serviceRequestRepEvt.setException( xcp );
                    System.out.println( logPrefix + "Calling evt.reply with the exception inside the reply event " + evt._serviceRequestRepEvt.getClass().getName() );
                }
                else
                {
                    System.out.println("ERROR in ResourceManagerMod::handleServiceRequestEvt!!!!:\n" +
                            "A null object was returned when we tried to call the server, but no exception was thrown.\n" +
                            "The module posting the event is expecting a reply and we neither have\n"+
                            "an object nor an exception to reply with.");
                }
                evt.reply( evt._serviceRequestRepEvt );
                savedRepEvt = evt._serviceRequestRepEvt;
            }
            else
            {
                //No reply event to put the exception into, so just log it.
                if( xcp != null )
                {
                    System.out.println( logPrefix + ": The request apparently failed and the caller supplied " +
                    "to Reply Evt to put the exception into." );
                    xcp.printStackTrace();
                    savedRepEvt = null;
                }
            }
        }

        System.out.println( logPrefix + "returning event " + savedRepEvt );
        return( savedRepEvt );
    }


    public void handleGetResourceLockEvt( GetResourceLockEvt evt )
        throws Exception
    {
        String logPrefix = "RM::handleGetResourceLockEvt: ";
        System.out.println(logPrefix);

        GetResourceLockRepEvt repEvt = null;
        try
        {
            // The lock is requested with a time limit of DOWNLOAD_TIME_LIMIT and with the event's
            // lock info and lock type.
            LockToken lockToken =
                _rawClient.getResourceLock( evt._serverId, evt._folderId, evt._resourceId, DOWNLOAD_TIME_LIMIT,
                    evt._lockInfo, evt._account, evt._password, evt._lockType,
                    ( ACLXcpHelper )evt.getTrans( "acl.xcp.helper" ), evt._progressReporter );

            // These checks only decide what is logged: the resource's modification time when the
            // whole chain is present, and an error line otherwise.
            if (lockToken == null)
                System.out.println(logPrefix + "ERROR: _rawClient.getResourceLock returned null.");
            else if (lockToken.getLockInfo() == null)
                System.out.println(logPrefix + "ERROR: lockToken.getLockInfo() returned null.");
            else if (lockToken.getLockInfo().getResourceInfo() == null)
                System.out.println(logPrefix + "ERROR: lockToken.getLockInfo().getResourceInfo() returned null.");
            else
            {
              ResourceInfo newRI = lockToken.getLockInfo().getResourceInfo();
              System.out.println(logPrefix + "newRI ModifiedTime = " + _dateFormatter.format(newRI.getTimeResourceModifiedRef()) );
            }

            repEvt = new GetResourceLockRepEvt( _thisModule, lockToken );

            // Tracking the token makes PollingThread poll its server. A null token makes this put
            // throw, and the catch below then replaces the success reply with that exception.
            _editLocks.put(lockToken, lockToken);

            System.out.println("lockToken.getServerId() == " + lockToken.getServerId());
            System.out.println("lockToken.getResourceId() == " + lockToken.getResourceId());
        }
        catch( Throwable xcp )
        {
            // When the resource is already locked, the reply carries that lock's info as well as
            // the exception.
            if( xcp instanceof ResourceAlreadyLockedXcp )
            {
                ResourceAlreadyLockedXcp raXcp = (ResourceAlreadyLockedXcp)xcp;
                repEvt = new GetResourceLockRepEvt( _thisModule, raXcp, raXcp.getLockInfo() );
            }
            else
                repEvt = new GetResourceLockRepEvt( _thisModule, convertToResio( xcp ));
        }

        evt.reply( repEvt );
    }


    public void handleCreateResourceAndGetLockEvt( CreateResourceAndGetLockEvt evt )
        throws Exception
    {
        String logPrefix = "handleCreateResourceAndGetLockEvt";
        CreateResourceAndGetLockRepEvt repEvt = null;

        try
        {
            LockToken lockToken = _rawClient.createResourceAndGetLock(
                evt._serverId,
                evt._folderId,
                evt._resourceInfo,
                evt._lockInfo,
                evt._account,
                evt._password,
                ( ACLXcpHelper )evt.getTrans( "acl.xcp.helper" ),
                evt._progressReporter );

            repEvt = new CreateResourceAndGetLockRepEvt( _thisModule, lockToken );

            // The lock on the newly created resource is tracked in the same way as one from
            // handleGetResourceLockEvt.
            _editLocks.put(lockToken, lockToken);
        }
        catch( Throwable xcp )
        {
            if( xcp instanceof ResourceAlreadyLockedXcp )
            {
                ResourceAlreadyLockedXcp raXcp = (ResourceAlreadyLockedXcp)xcp;
                repEvt = new CreateResourceAndGetLockRepEvt( _thisModule, raXcp, raXcp.getLockInfo() );
            }
            else
                repEvt = new CreateResourceAndGetLockRepEvt( _thisModule, convertToResio( xcp ));
        }

        evt.reply( repEvt );
    }


    public void handleReleaseResourceLockEvt( ReleaseResourceLockEvt evt )
        throws Exception
    {
        String logPrefix = "RM::handleReleaseResourceLock: ";
        ReleaseResourceLockRepEvt repEvt = null;
        // The token is untracked before the server call, so its server stops being polled even if
        // the release fails. A null token would throw here, outside the catch.
        _editLocks.remove(evt._lockToken);
        try
        {
            _rawClient.releaseResourceLock(evt._lockToken.getServerId(), evt._lockToken, null);
            repEvt = new ReleaseResourceLockRepEvt( _thisModule, evt._lockToken );
        }
        catch( Throwable xcp )
        {
            repEvt = new ReleaseResourceLockRepEvt( _thisModule, convertToResio( xcp ), evt._lockToken );
        }

        evt.reply( repEvt );
    }


    public void handleTransferResourceLockEvt( TransferResourceLockEvt evt )
        throws Exception
    {
        String logPrefix = "RM::handleTransferResourceLock: ";
        TransferResourceLockRepEvt repEvt = null;
        // The token is untracked before the transfer to the new client, so this module stops
        // polling for it whether or not the transfer then succeeds.
        _editLocks.remove(evt._lockToken);
        try
        {
            _rawClient.transferResourceLock(evt._lockToken.getServerId(), evt._lockToken, evt._newClientId);
            repEvt = new TransferResourceLockRepEvt( _thisModule );
        }
        catch( Throwable xcp )
        {
            repEvt = new TransferResourceLockRepEvt( _thisModule, convertToResio( xcp ));
        }

        evt.reply( repEvt );
    }


    public void handlePartWriterRegistrationEvt( PartWriterRegistrationEvt evt )
    {
        String logPrefix = "RM::handlePartWriterRegistrationEvt: ";
        PartWriterRegistrationRepEvt repEvt =
                    new PartWriterRegistrationRepEvt( ResourceManagerMod.getResourceManagerMod() );

        System.out.println( logPrefix + "Registering partWriter " + evt._partWriter +
                            " with registrant name  " + evt._registrantName +
                            " with priority " + evt._priority );

        PartWriterInfo pwi = new PartWriterInfo(
            evt._partWriter,
            evt._registrantName,
            evt._priority );

        // Registrations are keyed by the lower-cased MIME type, the same form that the lookups in
        // the save, copy and reader paths use.
        Vector registrants = ( Vector )_partWriters.get( evt._mimeType.toLowerCase() );
        if( registrants == null ){
            registrants = new Vector();
            _partWriters.put( evt._mimeType.toLowerCase(), registrants );
        }/*end of if*/

        //keep the registrants sorted by descending priority
        int nR = registrants.size();
        // The new writer goes before the first existing one whose priority is not higher, so among
        // equal priorities the newest comes first. Traced: priorities {9, 5, 1} and a new 5 stop
        // at index 1, giving {9, new 5, 5, 1}; a new 0 goes to the end.
        int i = 0;
        PartWriterInfo pwiOld = null;
        for( ; i < nR; i++ ){
            pwiOld = ( ( PartWriterInfo )registrants.elementAt( i ) );
            if( pwi.getPriority() >= pwiOld.getPriority() ){
                break;
            }/*end of if*/
        }/*end of for*/
        registrants.insertElementAt( pwi, i );

        evt.reply( repEvt );
    }/*handlePartWriterRegistrationEvt*/

    public void handlePartReaderRegistrationEvt( PartReaderRegistrationEvt evt )
    {
        String logPrefix = "RM::handlePartReaderRegistrationEvt: ";
        PartReaderRegistrationRepEvt repEvt =
                    new PartReaderRegistrationRepEvt( ResourceManagerMod.getResourceManagerMod() );

        System.out.println( logPrefix + "Registering partReader " + evt._partReader +
                            " with registrant name  " + evt._registrantName +
                            " with priority " + evt._priority );

        PartReaderInfo pri = new PartReaderInfo(
            evt._partReader,
            evt._registrantName,
            evt._partNames,
            evt._priority );


        // Readers follow the same rule as writers: a lower-cased key, and insertion before the
        // first entry whose priority is not higher. handleGetResourceReaderEvt attaches the whole
        // sorted list to a reader.
        Vector registrants = ( Vector )_partReaders.get( evt._mimeType.toLowerCase() );
        if( registrants == null ){
            registrants = new Vector();
            _partReaders.put( evt._mimeType.toLowerCase(), registrants );
        }/*end of if*/

        //keep the registrants sorted by descending priority
        int nR = registrants.size();
        int i = 0;
        PartReaderInfo priOld = null;
        for( ; i < nR; i++ ){
            priOld = ( ( PartReaderInfo )registrants.elementAt( i ) );
            if( pri.getPriority() >= priOld.getPriority() ){
                break;
            }/*end of if*/
        }/*end of for*/
        registrants.insertElementAt( pri, i );

        evt.reply( repEvt );
    }/*handlePartReaderRegistrationEvt*/

    /**
     * The loop runs for the life of the process. Every POLLING_INTERVAL it collects the servers of
     * all tracked lock tokens and polls each distinct server once, so two locks on one server cost
     * one poll per round. An interrupted sleep is ignored and the round goes on.
     */
    private class PollingThread implements Runnable {
        String funcname = "ResourceManager's PollingThread:";
        public void run() {
            System.out.println(funcname);

            boolean running = true;
            while(running)
            {
                try
                {
                    Thread.sleep(POLLING_INTERVAL);
                }
                catch(Exception ex) { }

                Enumeration locks = _editLocks.elements();
                // With no locks the round ends at once and the thread sleeps again.
                if(locks.hasMoreElements() == false)
                    continue;

                //Poll each server we hold edit locks on, once per round.
                Hashtable serverPolled = new Hashtable();
                while(locks.hasMoreElements()) {
                    ObjectId serverId = ((LockToken)locks.nextElement()).getServerId();
                    if(serverPolled.get(serverId) == null) {
                        serverPolled.put(serverId, serverId);
                        pollServerForEvts(serverId);
                    }
                }
            }
        }
    }


    /**
     * The local server is never polled. Each returned message is posted as a module event on its
     * own, so one failing post does not stop the rest. A failed poll is printed, and the server is
     * tried again next round.
     */
    private void pollServerForEvts(ObjectId serverId) {
        Vector evts = null;

        try
        {
            if( serverId.equals(_serverList.getLocalServerId()) )
                return;

            evts = _rawClient.pollForMessages(serverId, null);

            if( evts != null )
            {
                Enumeration msgs = evts.elements();

                while( msgs.hasMoreElements() )
                {
                    try
                    {
                        _core.postModuleEvt((ModuleEvt)msgs.nextElement());
                    }
                    catch( Throwable xcptn )
                    {
                        xcptn.printStackTrace();
                    }
                }
            }
        }
        catch(Throwable xcptn)
        {
            System.out.println("Tried to poll server " + serverId.toString() + " but we got an exception.");
            xcptn.printStackTrace();
        }
    }


    private void startPollingThread()
    {
        // Called once, from initCompleted; each further call would start another polling loop over
        // the same lock table.
        Thread thread = new Thread(new PollingThread(), "ResourceMgrMod-Polling");
        thread.start();
    }


    private ResioXcp convertToResio( Throwable t ) {
        // Wraps any Throwable as a ResioXcp so that reply events which take a ResioXcp can carry
        // it.
        return( ResioXcp.convertToResio( t ));
    }


    /**
     * Set once a ResMngrReadyEvt has been posted, from initCompleted or from
     * handleChangeRootDirectoryRepEvt. It decides whether a later root directory change posts the
     * ready event or RootDirectoryChangedEvt.
     */
    private boolean _postedResMngrReadyEvt = false;

    //misc members
    private Core _core;

    private ResourceManager _resourceManager;

    /**
     * The set of lock tokens this client holds for editing; PollingThread reads it.
     */
    private Hashtable _editLocks;

    private CMapSettings _cmapSettings;

    private String _moduleInfo;
    private String _version;
    private String _description;
    private String _authorEmailAddress;
    /**
     * Shared by every handler and by getRawClient, and created once by initRawClient.
     */
    private static RawClient _rawClient;
    /**
     * Set by initLocalServer and refreshed by handleChangeRootDirectoryRepEvt. Server ids are
     * compared with it to choose between the local root and a PlaceInfo at the end of a path.
     */
    private ObjectId _localServerId;
    private I18N _i18N;
    /**
     * Appended as the place at the end of every path to a resource on the local server.
     */
    private ResourceInfo _localRootResourceInfo;
    private Hashtable _serverNameCache = new Hashtable();//key is serverId (ObjectId) and the value is the server name

    //cache to hold the result of each call to the servers for place info
    private Hashtable _placeInfoCache = new Hashtable();
    private Hashtable _lockTokenCache = new Hashtable();


    /**
     * Maps a lower-cased MIME type to a Vector of PartWriterInfo sorted by descending priority.
     */
    private Hashtable _partWriters = new Hashtable();
    /**
     * Maps a lower-cased MIME type to a Vector of PartReaderInfo sorted by descending priority.
     */
    private Hashtable _partReaders = new Hashtable();
    /**
     * Read from the "client.id" setting in getFromCore.
     */
    private ObjectId _clientId;
    private static ResourceManagerMod _thisModule;
    /**
     * Passed by copyResource as the savePrincipalPart flag when it opens a write token.
     */
    private static boolean SAVE_PRINCIPAL_PART = true;

    static public ResourceManagerMod getResourceManagerMod() { return _thisModule; }

    /**
     * Used only to log the modification time of a resource that has just been locked.
     */
    private static SimpleDateFormat _dateFormatter = new SimpleDateFormat("dd/MMM/yyyy:HH:mm:ss");

    private ServerList _serverList;

    /**
     * Works out to 1 × 60 × 60 × 1000 = 3,600,000, and is passed to getResourceLock for every lock
     * requested.
     */
    private static final long DOWNLOAD_TIME_LIMIT = 1 * 60 * 60 * 1000; // One hour in milliseconds

    /**
     * Works out to 5 × 1000 = 5,000. It is the sleep between polling rounds, so each round starts
     * at least five seconds after the previous one ended.
     */
    private static final long POLLING_INTERVAL = 5 * 1000; // Five seconds in milliseconds

    public static final String FILENAME = "ResourceManagerMod";

}/*end of class*/
