/*
 * The constructor loads the settings, accounts and access lists from the folder, making and saving
 * an id on the first run; start() then opens the call socket and the web server. Each accepted
 * socket carries one RemoteCall, which call() dispatches by method name and answers with one
 * object; an exception other than ResioXcp goes through ResioXcp.convertToResio. call() is
 * synchronized, and web() holds the same monitor while it reads the store, so calls and web reads
 * never overlap there. Access checks resolve through acl(). Issued locks are remembered, so a
 * client asking again for an unexpired lock it holds gets the same token.
 */
package placeserver;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import nlk.acl.directory.SearchFilterInfo;
import nlk.base.AccountPassword;
import nlk.base.ExtVector;
import nlk.base.ObjectId;
import nlk.base.ProjectACL;
import nlk.base.ProjectAclInfo;
import nlk.base.ResourceInfo;
import nlk.base.ResourceReader;
import nlk.cmapSrvLoc.ServerInfo;
import nlk.event.serviceRequest.ServiceRequestEvt;
import nlk.event.serviceRequest.ServiceRequestRepEvt;
import nlk.event.resourceManager.GetResourceLockRepEvt;
import nlk.exception.resio.ResioXcp;
import nlk.resio.ClientWriter;
import nlk.resio.EffectivePermissions;
import nlk.resio.LockToken;
import nlk.resio.PrivServer;
import nlk.resio.RemoteCall;
import nlk.resio.ServiceResponse;
import nlk.resio.UserPrincipal;
import nlk.resio.WriteToken;

/**
 * Stand-in for a remote resource server (a "place") of the concept-map editor, for running and
 * testing the program on one machine. It answers the RawClient's RemoteCalls on 127.0.0.1 at
 * the port of its setting: the folders and resources are kept in its folder (store/, served by
 * a PrivServer of its own), accounts and passwords are checked against accounts.properties,
 * folders have access lists (acls.ser), and it answers the soup, discussion-thread and index
 * service requests. Its web server (same host, the web port of its setting) serves the parts of
 * stored resources at /servlet/SBReadResourceServlet?rid=...&partName=..., as the web export
 * links them.
 *
 * Start: java -cp <classes> placeserver.PlaceServer <folder>; the folder's placeserver.properties
 * holds port (default 7770), web.port (7771), name and id (made when missing).
 */
public class PlaceServer {
	public static final String READ = "r", WRITE = "w", ADMIN = "a";
	/** ACL names that stand for everyone and for every account of the server. */
	public static final String EVERYONE = "*", USERS = "users";

	private File _dir;
	private Properties _settings = new Properties();
	private Properties _accounts = new Properties();
	private Hashtable _acls;		// folder id (String) -> ProjectACL
	private Hashtable _aclInfos;	// folder id (String) -> ProjectAclInfo
	private Hashtable _messages = new Hashtable();	// client id -> Vector of events
	private Hashtable _locks = new Hashtable();	// resource id -> LockToken issued
	private PrivServer _store = new PrivServer();
	private ObjectId _serverId;
	private ServerSocket _socket;
	private HttpServer _web;
	private SoupService _soups = new SoupService(this);
	private DTService _dts = new DTService(this);

	public static void main(String[] args) throws Exception {
		PlaceServer s = new PlaceServer(new File(args.length > 0 ? args[0] : "placeserver-data"));
		s.start();
		System.out.println("PlaceServer " + s.getName() + " (" + s._serverId + ") on 127.0.0.1:" + s.getPort() + ", web port " + s.getWebPort());
	}

	public PlaceServer(File dir) throws IOException {
		_dir = dir.getAbsoluteFile();
		new File(_dir, "store").mkdirs();
		load(_settings, "placeserver.properties");
		load(_accounts, "accounts.properties");
		if (_settings.getProperty("id") == null) {
			_settings.setProperty("id", new ObjectId().toString());
			store(_settings, "placeserver.properties");
		}
		_serverId = new ObjectId(_settings.getProperty("id"));
		_store.setRootDirectory(new File(_dir, "store"), _serverId);
		Object[] acls = (Object[]) readObject("acls.ser");
		_acls = acls == null ? new Hashtable() : (Hashtable) acls[0];
		_aclInfos = acls == null ? new Hashtable() : (Hashtable) acls[1];
	}

	public int getPort() {
		return Integer.parseInt(_settings.getProperty("port", "7770"));
	}

	public int getWebPort() {
		return Integer.parseInt(_settings.getProperty("web.port", "7771"));
	}

	public String getName() {
		return _settings.getProperty("name", "Stand-in Place");
	}

	public ObjectId getServerId() {
		return _serverId;
	}

	PrivServer getStore() {
		return _store;
	}

	/** Listens on 127.0.0.1 (calls and web); each call is answered on a thread of its own. */
	public void start() throws IOException {
		InetAddress local = InetAddress.getByName("127.0.0.1");
		_socket = new ServerSocket(getPort(), 50, local);
		Thread t = new Thread(() -> {
			while (!_socket.isClosed()) {
				try {
					Socket s = _socket.accept();
					new Thread(() -> answer(s), "PlaceServer call").start();
				} catch (IOException xcp) {
					// closed
				}
			}
		}, "PlaceServer");
		t.setDaemon(true);
		t.start();
		_web = HttpServer.create(new InetSocketAddress(local, getWebPort()), 0);
		_web.createContext("/", this::web);
		_web.start();
	}

	public void stop() {
		try {
			_socket.close();
		} catch (IOException xcp) {
		}
		_web.stop(0);
	}

	private void answer(Socket s) {
		try (Socket socket = s) {
			RemoteCall call = (RemoteCall) new ObjectInputStream(new BufferedInputStream(socket.getInputStream())).readObject();
			Object reply;
			try {
				reply = call(call);
			} catch (Exception xcp) {
				reply = xcp instanceof ResioXcp ? xcp : ResioXcp.convertToResio(xcp);
			}
			ObjectOutputStream out = new ObjectOutputStream(new BufferedOutputStream(socket.getOutputStream()));
			out.writeObject(reply);
			out.flush();
		} catch (Exception xcp) {
			System.err.println("PlaceServer: " + xcp);
		}
	}

	// ------------------------------------------------------------------ the calls

	/** Answers one call; the account is checked first (guest: no account). */
	synchronized Object call(RemoteCall c) throws Exception {
		String user = authenticate(c._account, c._password);
		Object[] a = c._args;
		String m = c._method;
		if (m.equals("getServerInfo")) {
			ServerInfo si = new ServerInfo((String) a[0], ((Integer) a[1]).intValue(), (String) a[2]);
			si.setServerId(_serverId.toString());
			si.setServerName(getName());
			si.setWebserverPortNumber(getWebPort());
			si.setAuthenticationModes("standard");
			return si;
		}
		if (m.equals("authenticateUser")) {
			if (user == null)
				throw new ResioXcp(ResioXcp.BAD_LOGIN, "Please give an account of this server");
			return principal(user);
		}
		if (m.equals("getPrincipal")) {
			if (_accounts.getProperty((String) a[0]) == null)
				throw new ResioXcp(ResioXcp.NOT_FOUND, "No account " + a[0]);
			return principal((String) a[0]);
		}
		if (m.equals("getPrincipals"))
			return principals((String) a[0]);
		if (m.equals("getSearchFilterInfo"))
			return new SearchFilterInfo(new Vector(java.util.Arrays.asList(new String[] { "account", "email" })));
		if (m.equals("requestPasswordsViaEmail"))
			return mailPasswords(user, (ObjectId) a[0], (String) a[1]);
		if (m.equals("getRootResourceInfo")) {
			check(user, null, READ);
			return _store.getRootResourceInfo();
		}
		if (m.equals("getFolderTOC")) {
			check(user, (ObjectId) a[0], READ);
			return _store.getFolderTOC((ObjectId) a[0], (Vector) a[1], (Vector) a[2]);
		}
		if (m.equals("createFolder"))
			return createFolder(user, (ObjectId) a[0], (ResourceInfo) a[1], (ProjectAclInfo) a[2]);
		if (m.equals("getResourceInfoPathToResource")) {
			check(user, folderOf((ObjectId) a[0]), READ);
			return _store.getResourceInfoPathToResource((ObjectId) a[0]);
		}
		if (m.equals("getResourceData")) {
			check(user, folderOf((ObjectId) a[0]), READ);
			ResourceReader rr = _store.getResourceReader((ObjectId) a[0], null);
			File f = new File(rr.getURLToResource().getPath());
			return new Object[] { rr.getResourceInfo(), f.getName(), Files.readAllBytes(f.toPath()) };
		}
		if (m.equals("getResourceInfo")) {
			check(user, folderOf((ObjectId) a[0]), READ);
			return _store.getResourceInfo((ObjectId) a[0]);
		}
		if (m.equals("setResourceInfo")) {
			check(user, folderOf((ObjectId) a[0]), WRITE);
			_store.setResourceInfo((ObjectId) a[0], (ResourceInfo) a[1]);
			return null;
		}
		if (m.equals("deleteResource")) {
			check(user, folderOf((ObjectId) a[0]), WRITE);
			_store.deleteResource((ObjectId) a[0]);
			return null;
		}
		if (m.equals("getResourceParts")) {
			check(user, folderOf((ObjectId) a[0]), READ);
			return _store.getResourceParts((ObjectId) a[0]);
		}
		if (m.equals("copyResource")) {
			check(user, folderOf((ObjectId) a[0]), READ);
			check(user, (ObjectId) a[1], WRITE);
			return _store.copyResource((ObjectId) a[0], (ObjectId) a[1], (ResourceInfo) a[2], ((Boolean) a[3]).booleanValue());
		}
		if (m.equals("moveResource")) {
			check(user, folderOf((ObjectId) a[0]), WRITE);
			check(user, (ObjectId) a[1], WRITE);
			return _store.moveResource((ObjectId) a[0], (ObjectId) a[1], ((Boolean) a[2]).booleanValue());
		}
		if (m.equals("checkWritingResource")) {
			check(user, (ObjectId) a[0], WRITE);
			if (a[2] == null)
				_store.beginWritingResource((ObjectId) a[0], (ResourceInfo) a[1], true);
			else
				_store.beginReplacingResource((ObjectId) a[0], (ResourceInfo) a[1], true, (ObjectId) a[2]);
			return null;
		}
		if (m.equals("writeResource"))
			return write(user, (ObjectId) a[0], (ResourceInfo) a[1], (ObjectId) a[2], ((Boolean) a[3]).booleanValue(), (Hashtable) a[4], (Hashtable) a[5], (Hashtable) a[6]);
		if (m.equals("getResourceLock")) {
			if (!allowed(user, folderOf((ObjectId) a[0]), WRITE))
				throw new ResioXcp(55, "The account " + name(user) + " may not edit this resource");
			return lock((ObjectId) a[0], ((Long) a[1]).longValue(), c._clientId);
		}
		if (m.equals("createResourceAndGetLock")) {
			ResourceInfo ri = write(user, (ObjectId) a[0], (ResourceInfo) a[1], null, true, new Hashtable(), new Hashtable(), null);
			return lock(ri.getResourceId(), 60L * 60 * 1000, c._clientId);
		}
		if (m.equals("releaseResourceLock")) {
			LockToken held = held((LockToken) a[0]);
			if (held != null) {
				_store.releaseResourceLock(held);
				_locks.remove(held.getResourceId());
			}
			return null;
		}
		if (m.equals("transferResourceLock")) {
			LockToken held = held((LockToken) a[0]);
			if (held == null)
				throw new ResioXcp(ResioXcp.NOT_FOUND, "No such lock on " + ((LockToken) a[0]).getResourceId());
			_store.transferResourceLock(held, (String) a[1]);
			queue((String) a[1], new GetResourceLockRepEvt(null, held));
			return null;
		}
		if (m.equals("pollForMessages")) {
			Vector v = (Vector) _messages.remove(c._clientId);
			return v == null ? new Vector() : v;
		}
		if (m.equals("getDefaultProjectAclInfo")) {
			ProjectAclInfo pai = new ProjectAclInfo();
			pai.addEntry("dummy_owner", new AccountPassword("dummy_owner", ""));
			return pai;
		}
		if (m.equals("getProjectAclInfo")) {
			check(user, (ObjectId) a[0], READ);
			ProjectAclInfo pai = (ProjectAclInfo) _aclInfos.get(id((ObjectId) a[0]));
			return pai == null ? new ProjectAclInfo() : pai;
		}
		if (m.equals("setProjectAclInfo")) {
			check(user, (ObjectId) a[0], ADMIN);
			_aclInfos.put(id((ObjectId) a[0]), a[1]);
			saveAcls();
			return null;
		}
		if (m.equals("getProjectACL")) {
			check(user, (ObjectId) a[0], READ);
			return new ServiceResponse(acl((ObjectId) a[0]), user == null ? null : principal(user));
		}
		if (m.equals("setProjectACL")) {
			check(user, (ObjectId) a[0], ADMIN);
			addAccounts((Vector) a[2]);
			_acls.put(id((ObjectId) a[0]), a[1]);
			saveAcls();
			return null;
		}
		if (m.equals("getEffectivePermissions")) {
			ObjectId fid = (ObjectId) a[0];
			if (((Boolean) a[1]).booleanValue() && user != null && allowed(user, fid, WRITE))
				return new EffectivePermissions(true, true, true);
			return new EffectivePermissions(allowed(user, fid, READ), allowed(user, fid, WRITE), allowed(user, fid, ADMIN));
		}
		if (m.equals("serviceRequest"))
			return service(user, (String) a[0], (ServiceRequestEvt) a[1]);
		throw new ResioXcp(ResioXcp.SERVER_UNAVAILABLE, "This server offers no call " + m);
	}

	/**
	 * Answers a service request; a refused account (57) is thrown, so the client may ask for
	 * another, other errors go back in the reply the request carries.
	 */
	private ServiceRequestRepEvt service(String user, String name, ServiceRequestEvt evt) throws Exception {
		try {
			return answerService(user, name, evt);
		} catch (edu.uwf.exception.GenericXcp xcp) {
			if ((xcp instanceof ResioXcp && xcp.getCode() == ResioXcp.BAD_LOGIN) || evt._serviceRequestRepEvt == null)
				throw xcp;
			evt._serviceRequestRepEvt.setException(xcp);
			return evt._serviceRequestRepEvt;
		}
	}

	private ServiceRequestRepEvt answerService(String user, String name, ServiceRequestEvt evt) throws Exception {
		if (name.equals("soup"))
			return _soups.handle(user, (nlk.event.soup.SoupServiceEvt) evt);
		if (name.equals(nlk.dtservice.utils.Utils.SERVICE_NAME))
			return _dts.handle(user, (nlk.dtservice.DTServiceEvt) evt);
		if (name.equals("IndexService"))
			return IndexService.handle(this, user, evt);
		throw new ResioXcp(ResioXcp.SERVER_UNAVAILABLE, "This server offers no service " + name);
	}

	// ------------------------------------------------------------------ writing

	/** Stores the parts written for a resource (new, or replacing replacedId). */
	ResourceInfo write(String user, ObjectId folderId, ResourceInfo ri, ObjectId replacedId, boolean savePrincipal, Hashtable data, Hashtable mimes, Hashtable partsToDelete) throws Exception {
		check(user, folderId, WRITE);
		WriteToken t = replacedId == null ? _store.beginWritingResource(folderId, ri, savePrincipal) : _store.beginReplacingResource(folderId, ri, savePrincipal, replacedId);
		for (Enumeration e = data.keys(); e.hasMoreElements();) {
			String part = (String) e.nextElement();
			byte[] bytes = (byte[]) data.get(part);
			new ClientWriter(t, _serverId, part, (String) mimes.get(part), ri).writeResourceBytes(bytes, 0, bytes.length);
		}
		ResourceInfo written = _store.doneWritingResource(t, partsToDelete);
		if (replacedId == null && SoupService.SOUP_MIME_TYPE.equalsIgnoreCase(String.valueOf(written.getResourceMIMETypeRef())))
			written = _soups.adopt(user, written);
		return written;
	}

	private LockToken lock(ObjectId rid, long timeLimit, String clientId) throws ResioXcp {
		LockToken held = (LockToken) _locks.get(rid);
		if (held != null && held.getLockInfo().getHolder().equals(clientId) && !held.isExpired())
			return held;
		LockToken t = _store.getResourceLock(rid, timeLimit, clientId);
		_locks.put(rid, t);
		return t;
	}

	/** The lock this server issued for the token a client sends back, if the client holds it. */
	private LockToken held(LockToken token) {
		LockToken held = (LockToken) _locks.get(token.getResourceId());
		if (held == null || token.getLockInfo() == null || !held.getLockInfo().getHolder().equals(token.getLockInfo().getHolder()))
			return null;
		return held;
	}

	private void queue(String clientId, Object evt) {
		Vector v = (Vector) _messages.get(clientId);
		if (v == null)
			_messages.put(clientId, v = new Vector());
		v.add(evt);
	}

	// ------------------------------------------------------------------ accounts and access lists

	/** The account of a call; null for guest. A wrong account or password is refused (57). */
	String authenticate(String account, String password) throws ResioXcp {
		if (account == null || account.length() == 0 || account.equals("guest"))
			return null;
		String pwd = _accounts.getProperty(account);
		if (pwd == null || account.endsWith(".email") || !pwd.equals(password))
			throw new ResioXcp(ResioXcp.BAD_LOGIN, "The account " + account + " or its password is refused");
		return account;
	}

	boolean isAccount(String account) {
		return account != null && !account.endsWith(".email") && _accounts.getProperty(account) != null;
	}

	private UserPrincipal principal(String account) {
		return new UserPrincipal(account, _accounts.getProperty(account + ".email"));
	}

	private Vector principals(String filter) {
		String regex = filter == null || filter.trim().length() == 0 ? ".*" : filter.trim().replace(".", "\\.").replace("*", ".*");
		Vector v = new Vector();
		for (Enumeration e = _accounts.propertyNames(); e.hasMoreElements();) {
			String account = (String) e.nextElement();
			if (!account.endsWith(".email") && account.toLowerCase().matches(regex.toLowerCase()))
				v.add(principal(account));
		}
		return v;
	}

	static String name(String user) {
		return user == null ? "guest" : user;
	}

	/** Fails with code 57 unless the user has the permission in the folder. */
	void check(String user, ObjectId folderId, String permission) throws ResioXcp {
		if (!allowed(user, folderId, permission))
			throw new ResioXcp(ResioXcp.BAD_LOGIN, "The account " + name(user) + " may not " + (permission.equals(READ) ? "read" : permission.equals(WRITE) ? "write" : "administer") + " in this folder");
	}

	/** Whether the user has the permission, by the access list of the folder or of the nearest folder above it. */
	boolean allowed(String user, ObjectId folderId, String permission) throws ResioXcp {
		Hashtable perms = acl(folderId).getPermissions();
		return has(perms, EVERYONE, permission) || (user != null && (has(perms, USERS, permission) || has(perms, user, permission)));
	}

	private static boolean has(Hashtable perms, String name, String permission) {
		Object p = perms.get(name);
		return p != null && p.toString().indexOf(permission) >= 0;
	}

	/** The access list in force in a folder; the store's root has everyone read and accounts write. */
	ProjectACL acl(ObjectId folderId) throws ResioXcp {
		Vector path = folderId == null ? new Vector() : _store.getResourceInfoPathToResource(folderId);
		for (int i = 0; i < path.size(); i++) {
			ProjectACL acl = (ProjectACL) _acls.get(((ResourceInfo) path.elementAt(i)).getResourceId().toString());
			if (acl != null)
				return acl;
		}
		ProjectACL root = (ProjectACL) _acls.get(_store.getRootResourceInfo().getResourceId().toString());
		if (root != null)
			return root;
		root = new ProjectACL();
		root.getPermissions().put(EVERYONE, READ);
		root.getPermissions().put(USERS, READ + WRITE);
		return root;
	}

	ObjectId folderOf(ObjectId resourceId) throws ResioXcp {
		return _store.getResourceInfo(resourceId).getCachedProjectId();
	}

	private String id(ObjectId folderId) throws ResioXcp {
		return (folderId == null ? _store.getRootResourceInfo().getResourceId() : folderId).toString();
	}

	/** A new folder; the accounts of its access settings get (or are made with) every right in it. */
	private ResourceInfo createFolder(String user, ObjectId folderId, ResourceInfo ri, ProjectAclInfo pai) throws Exception {
		check(user, folderId, WRITE);
		ResourceInfo made = _store.createFolder(folderId, ri);
		if (pai != null) {
			ProjectACL acl = new ProjectACL();
			acl.getPermissions().putAll(acl(folderId).getPermissions());
			Vector made_accounts = new Vector();
			for (Enumeration e = pai.getEntryNames(); e.hasMoreElements();) {
				String name = (String) e.nextElement();
				AccountPassword ap = pai.getAccountPasswordForEntry(name);
				if (ap == null || ap._account == null || ap._account.equals("guest") || ap._account.equals("dummy_owner"))
					continue;
				made_accounts.add(ap);
				acl.getPermissions().put(ap._account, READ + WRITE + ADMIN);
			}
			if (user != null)
				acl.getPermissions().put(user, READ + WRITE + ADMIN);
			addAccounts(made_accounts);
			_acls.put(made.getResourceId().toString(), acl);
			_aclInfos.put(made.getResourceId().toString(), pai);
			saveAcls();
		}
		return made;
	}

	/** Makes the accounts (AccountPasswords) that do not exist yet. */
	private void addAccounts(Vector accountPasswords) throws IOException {
		boolean changed = false;
		for (int i = 0; accountPasswords != null && i < accountPasswords.size(); i++) {
			AccountPassword ap = (AccountPassword) accountPasswords.elementAt(i);
			if (ap._account != null && ap._account.length() > 0 && !ap._account.equals("guest") && _accounts.getProperty(ap._account) == null) {
				_accounts.setProperty(ap._account, ap._password == null ? "" : ap._password);
				changed = true;
			}
		}
		if (changed)
			store(_accounts, "accounts.properties");
	}

	/**
	 * "Mails" (writes to outbox/) the passwords of the accounts the account manager manages in
	 * the folder; returns them, account to e-mail address.
	 */
	private Hashtable mailPasswords(String user, ObjectId folderId, String acctMgrInfo) throws Exception {
		check(user, folderId, READ);
		ProjectAclInfo pai = (ProjectAclInfo) _aclInfos.get(id(folderId));
		Vector managed = pai == null ? null : (Vector) pai.getAccountManagerInfoTable().get(acctMgrInfo);
		if (managed == null || managed.isEmpty())
			throw new ResioXcp(ResioXcp.NOT_FOUND, "No accounts of " + acctMgrInfo + " in this folder");
		Hashtable sent = new Hashtable();
		File outbox = new File(_dir, "outbox");
		outbox.mkdirs();
		for (int i = 0; i < managed.size(); i++) {
			String account = (String) managed.elementAt(i);
			String email = _accounts.getProperty(account + ".email");
			if (email == null || !isAccount(account))
				continue;
			try (PrintWriter w = new PrintWriter(new File(outbox, System.currentTimeMillis() + "-" + account + ".txt"), "UTF-8")) {
				w.println("To: " + email);
				w.println("Subject: your account on " + getName());
				w.println();
				w.println("Account: " + account);
				w.println("Password: " + _accounts.getProperty(account));
			}
			sent.put(account, email);
		}
		return sent;
	}

	private void saveAcls() throws IOException {
		writeObject("acls.ser", new Object[] { _acls, _aclInfos });
	}

	// ------------------------------------------------------------------ the web part

	/** Serves a part of a stored resource: ?rid=...&partName=... (a map without part: its htmlindex). */
	private void web(HttpExchange x) throws IOException {
		try {
			Hashtable q = new Hashtable();
			String query = x.getRequestURI().getRawQuery();
			for (String kv : (query == null ? "" : query).split("&")) {
				int eq = kv.indexOf('=');
				q.put(URLDecoder.decode(eq < 0 ? kv : kv.substring(0, eq), "UTF-8"), eq < 0 ? "" : URLDecoder.decode(kv.substring(eq + 1), "UTF-8"));
			}
			if (!x.getRequestURI().getPath().endsWith("SBReadResourceServlet") || (q.get("rid") == null && q.get("getLogo") == null)) {
				reply(x, 404, "text/plain", "Not found".getBytes("UTF-8"));
				return;
			}
			if (q.get("getLogo") != null) {
				reply(x, 200, "image/gif", java.util.Base64.getDecoder().decode("R0lGODlhAQABAIAAAP///wAAACH5BAEAAAAALAAAAAABAAEAAAICRAEAOw=="));
				return;
			}
			ObjectId rid = new ObjectId((String) q.get("rid"));
			byte[] data;
			String mime;
			synchronized (this) {
				check(null, folderOf(rid), READ);
				Hashtable parts = _store.getResourceParts(rid);
				String part = (String) q.get("partName");
				if (part == null && parts.containsKey("htmlindex"))
					part = "htmlindex";
				ResourceReader rr = _store.getResourceReader(rid, part);
				try (InputStream in = rr.getURLToResource().openStream()) {
					data = in.readAllBytes();
				}
				mime = (String) parts.get(part == null ? PrivServer.PRINCIPAL_PART : part);
			}
			if (mime == null || mime.indexOf('/') < 0 || mime.startsWith("x-cmap"))
				mime = "application/octet-stream";
			if (mime.startsWith("text/") && mime.indexOf("charset") < 0)
				mime += "; charset=UTF-8";
			reply(x, 200, mime, data);
		} catch (ResioXcp xcp) {
			reply(x, xcp.getCode() == ResioXcp.NOT_FOUND ? 404 : 403, "text/plain", String.valueOf(xcp.getErrMsg()).getBytes("UTF-8"));
		} catch (Exception xcp) {
			reply(x, 500, "text/plain", xcp.toString().getBytes("UTF-8"));
		}
	}

	private static void reply(HttpExchange x, int code, String mime, byte[] data) throws IOException {
		x.getResponseHeaders().set("Content-Type", mime);
		x.sendResponseHeaders(code, data.length);
		try (OutputStream out = x.getResponseBody()) {
			out.write(data);
		}
	}

	// ------------------------------------------------------------------ its folder

	private void load(Properties p, String name) throws IOException {
		File f = new File(_dir, name);
		if (f.isFile())
			try (InputStream in = new FileInputStream(f)) {
				p.load(in);
			}
	}

	private void store(Properties p, String name) throws IOException {
		try (OutputStream out = new FileOutputStream(new File(_dir, name))) {
			p.store(out, "PlaceServer " + name);
		}
	}

	private Object readObject(String name) {
		File f = new File(_dir, name);
		if (!f.isFile())
			return null;
		try (ObjectInputStream in = new ObjectInputStream(new BufferedInputStream(new FileInputStream(f)))) {
			return in.readObject();
		} catch (Exception xcp) {
			System.err.println("PlaceServer: cannot read " + f + ": " + xcp);
			return null;
		}
	}

	private void writeObject(String name, Object o) throws IOException {
		try (ObjectOutputStream out = new ObjectOutputStream(new BufferedOutputStream(new FileOutputStream(new File(_dir, name))))) {
			out.writeObject(o);
		}
	}
}
