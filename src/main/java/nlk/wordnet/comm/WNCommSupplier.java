package nlk.wordnet.comm;

import edu.uwf.net.HostConnectionInfo;

import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import nlk.cmapSrvLoc.ServerInfo;
import nlk.serverManager.ServerEvent;
import nlk.serverManager.ServerListManager;
import nlk.serverManager.ServerListener;

import us.ihmc.wordnet.client.WNClient;
import us.ihmc.wordnet.client.WNClientCommHandler;
import us.ihmc.wordnet.client.WNCommListener;

public class WNCommSupplier implements ServerListener {

    private WNCommSupplier() {
    }

    public static synchronized WNCommSupplier getInstance() {
        if(_commSupplierInstance == null)
            _commSupplierInstance = new WNCommSupplier();

        return _commSupplierInstance;
    }//getInstance

    public synchronized void init() {
        // Repeat calls do nothing once registration has succeeded. If registration threw, the next
        // call tries again.
        if(_registeredWithSLM)
            return;

        //first check to see if we were told what server to use via
        //system property (-Dwordnet.server.host=...)
        //if we were told to use a specific server, add that server directly
        String host = System.getProperty("wordnet.server.host");
        if(host != null) {
            //User is telling us to use one particular server
            int port = 5000;
            try {
                port =
                        Integer.parseInt(System.getProperty("wordnet.server.port"));
            } //try
            catch(Exception tmp) {}

            System.out.println("WNCommSupplier :: init() >> will use [" +
                               host + ":" + port +
                               "] as the server. Won't use the SLM.");


            //we still sign up with the ServerListManager, but we don't actually
            //look to it for anything.  We just set up so that when the server
            //goes up/down we are notified.
            try {
                _slm = ServerListManager.getInstance();
                // In fixed-host mode -1 is passed as the location period, while the status period
                // stays at SERVER_STATUS_PERIOD. Up/down events for the given host therefore still
                // arrive.
                _slm.addServerListener(WN_SERVICE_TYPE, //comm service type
                                       this, //listener
                                       -1,
                                       SERVER_STATUS_PERIOD);
                _registeredWithSLM = true;
            } //try
            catch(Exception ex) {
                ex.printStackTrace();
            }

            //now set this server directly.
            ServerInfo info = new ServerInfo(host, port, WN_SERVICE_TYPE);
            _slm.addServer(info, true);

        } //if
        else {

            try {
                _slm = ServerListManager.getInstance();
                _slm.addServerListener(WN_SERVICE_TYPE, //comm service type
                                       this, //listener
                                       SERVER_LOCATION_PERIOD,
                                       SERVER_STATUS_PERIOD);
                _registeredWithSLM = true;
            } //try
            catch(Exception ex) {
                ex.printStackTrace();
            }
        } //else
    }//init

    /**
     * Null and duplicate listeners are ignored. Each listener registered once gets one call per
     * online or offline notice.
     */
    public void registerCommListener(WNCommListener wnCommListener) {
        if(wnCommListener == null)
            return;

        if(!_commListeners.contains(wnCommListener))
            _commListeners.add(wnCommListener);
    }//registerCommListener


    /**
     * Before any server is up, this returns a client built without a comm handler. setServerInfo()
     * attaches one later.
     */
    public synchronized WNClient getClient() {
        if(_currWNClient == null)
            _currWNClient = new WNClient();

        return _currWNClient;
    }//getClient

    /**
     * Event codes: 2 is a status change, 3 a removal and 1 an addition. An added server is only
     * logged; it joins _serversHT when it is first reported "up". Statuses other than "up" or
     * "down" are ignored.
     */
    public synchronized void handleServerEvent(ServerEvent serverEvent) {

        int type = serverEvent._type;
        ServerInfo newSI = serverEvent._serverEntry.getServerInfoRef();
        String status = newSI.getStatus();
        if(type == ServerEvent.SERVER_STATUS_CHANGED) { //server status change
            if(status.equals("up")) {
                debugMsg("ServerEvent.SERVER_UP");
                handleServerUp(newSI);
            } //if
            else if(status.equals("down")) {
                debugMsg("ServerEvent.SERVER_DOWN");
                //get the server info that failed
                handleServerDown(serverEvent._oldServerEntry.getServerInfoRef());
            } //else if
        } //if
        else if(type == ServerEvent.SERVER_REMOVED) { //server removed
            debugMsg("ServerEvent.SERVER_REMOVED");
            handleServerRemoved(serverEvent._serverEntry.getServerInfoRef());
        } //else if
        else if(type == ServerEvent.SERVER_ADDED) { //server added
            debugMsg("ServerEvent.SERVER_ADDED");
        }
    }//handleServerEvent

    public Enumeration getServerList() {
        final Comparator comparator = new Comparator() {
            // Servers with a lower serverPriority come first. A missing or unparsable priority
            // counts as Integer.MAX_VALUE, so priorities 0, 3 and none sort as 0, 3, none. Objects
            // that are not ServerInfo compare as equal.
            public int compare(Object o1, Object o2) {
                if(!(o1 instanceof ServerInfo &&
                     o2 instanceof ServerInfo))
                    return 0;

                ServerInfo info1 = (ServerInfo)o1;
                ServerInfo info2 = (ServerInfo)o2;

                //zero priority is the highest priority
                int score1 = Integer.MAX_VALUE;
                int score2 = Integer.MAX_VALUE;

                String tmp = (String)info1.get("serverPriority");
                if (tmp != null) {
                    try {
                       score1 = Integer.parseInt(tmp);
                    } //try
                    catch (Exception ex) {}
                } //if

                tmp = (String)info2.get("serverPriority");
                if (tmp != null) {
                    try {
                       score2 = Integer.parseInt(tmp);
                    } //try
                    catch (Exception ex) {}
                } //if

                return (score1 - score2);
            }//compare
        };//comparator


        //place the servers in _serversHT into a Vector

        Vector retVector = new Vector(_serversHT.size());
        Enumeration e = _serversHT.elements();
        while(e.hasMoreElements())
            retVector.add(e.nextElement());

        //and sort that vector using the above comparator
        Collections.sort(retVector, comparator);

        //gives elements in order of highest-->lowest priority
        return retVector.elements();
    }//getServerList


    private void handleServerUp(ServerInfo serverInfo) {
        if(serverInfo == null)
            return;

        //place it in the local hashtable of servers
        _serversHT.put(serverInfo.getKey(), serverInfo);

        //switch to the best available server.
        setServerInfo(findBestServer());
    }//handleServerUp

    private void handleServerDown(ServerInfo serverInfo) {
        if(serverInfo == null)
            return;

        // A server going down only forces a switch when it is the current one. Otherwise the
        // current server is kept.
        String key = serverInfo.getKey();

        //remove from local hashtable of servers
        if(_serversHT.containsKey(key))
            _serversHT.remove(key);

        //if this server's key matches the current server's key we'll update
        //setServerInfo() will deal with the update.
        if((_currServerInfo != null) &&
           _currServerInfo.getKey().equals(key)) {
            setServerInfo(findBestServer());
        }
    }//handleServerDown

    /**
     * A removed server is handled exactly like one that went down.
     */
    private void handleServerRemoved(ServerInfo info) {
        handleServerDown(info);
    }//handleServerRemoved

    /**
     * Returns the first entry in priority order, or null when no server is up.
     */
    private ServerInfo findBestServer() {
        Enumeration e = getServerList();
        ServerInfo bestServer = null;
        if(e.hasMoreElements())
            bestServer = (ServerInfo)e.nextElement();

        return bestServer; //null if there were no servers
    }//findBestServer

    /**
     * A null argument means no server is left. Listeners are told the service is offline and the
     * current server is cleared.
     */
    private void setServerInfo(ServerInfo sInfo) {
        if(sInfo == null) {
            debugMsg("setServerInfo :: sInfo = null");
            advertiseServerOnline(false);
            _currServerInfo = null;
            return;
        }

        debugMsg("setServerInfo :: [" +
                 sInfo.getKey() + "]");

        //don't make the change if the new server is the same as current one.
        if((_currServerInfo != null) &&
           _currServerInfo.getKey().equals(sInfo.getKey())) {
            debugMsg("setServerInfo :: new ServerInfo " +
                     "[" + sInfo.getKey() + "] " +
                     "is equal to the current one " +
                     "[" + _currServerInfo.getKey() + "]. Won't update.");
            return;
        }

        _currServerInfo = sInfo;
        debugMsg("setServerInfo :: " + sInfo.getIPAddress() +
                 ":" + sInfo.getPortNumber());

        HostConnectionInfo hostConnInfo =
                sInfo.toHostConnectionInfo();

        _currWNClientCommHandler =
                    new WNClientCommHandler(hostConnInfo);

        //if there is no current WNClient, make one
        //otherwise set _currWNClient own commHandler.
        if(_currWNClient == null) {
            debugMsg("setServerInfo :: creating a new WNClient object.");
            _currWNClient = new WNClient(_currWNClientCommHandler);
        } //if
        else //we already have a WNClient
            _currWNClient.setCommHandler(_currWNClientCommHandler);

        //alert those who care that a new server is online.
        advertiseServerOnline(true);
    }//setServerInfo


    /**
     * When no listeners are registered, the change is only logged.
     */
    private void advertiseServerOnline(boolean status) {
        debugMsg("advertiseServerOnline() online = " + status);
        //alert those who care that a new server is online.
        Enumeration commListeners = _commListeners.elements();
        if(!commListeners.hasMoreElements()) {
            debugMsg("advertiseServerOnline :: no listeners registered.");
            return;
        } //if
        while(commListeners.hasMoreElements()) {
            WNCommListener cl = (WNCommListener)commListeners.nextElement();
            if(status)
                cl.announceWnServerOnline(null);
            else
                cl.announceWnServerOffline(null);
        } //while
    }//advertiseServerOnline

    private void debugMsg(String msg) {
        if(_debug)
            System.out.println("WNCommSupplier :: " + msg);
    }//debugMsg

    private ServerListManager _slm = null;

    private boolean _registeredWithSLM = false;

    //the current server info
    private ServerInfo _currServerInfo = null;

    //the current WNClient
    private WNClient _currWNClient = null;

    //wordnet client's communication handler,
    //who is responsible for talking the 'talk' with the WN server.
    private WNClientCommHandler _currWNClientCommHandler = null;

    //holds all available/checked WordNet servers, order does not matter
    private Hashtable _serversHT = new Hashtable(5);

    //those interested in knowing when WN goes up/down
    private Vector _commListeners = new Vector(5);

    //Singleton object.
    private static WNCommSupplier _commSupplierInstance = null;

    /**
     * 60 * 60 * 1000 = 3,600,000 ms, one hour.
     */
    public static final int SERVER_LOCATION_PERIOD = 60 * //1 minute
                                                     60 * //1 hour
                                                     1000; //in mSec = 1 hour

    /**
     * 60 * 10 * 1000 = 600,000 ms, ten minutes.
     */
    public static final int SERVER_STATUS_PERIOD = 60 * //1 minute
                                                   10 * //10 minutes
                                                   1000; //in mSec =10 minutes

    private static final String WN_SERVICE_TYPE = "wordnetService";

    private static final boolean _debug = true;

}//WNCommSupplier
