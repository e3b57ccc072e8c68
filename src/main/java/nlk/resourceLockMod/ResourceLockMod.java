/*
 * Lock requests are handled synchronously: the lock handler forwards each one to the resource
 * manager, blocks until the manager's reply arrives, and records each granted token under its
 * resource id. An unlock names only the resource, so the module finds the token to release in that
 * shared table. An unlock does something only after a lock for the same id succeeded through this
 * module and has not yet been released.
 */
package nlk.resourceLockMod;

import java.util.Hashtable;

import core.base.Core;
import core.base.Module;
import core.util.EventSynchronizer;

import edu.uwf.exception.GenericXcp;

import nlk.event.resourceLockMod.LockResourceEvt;
import nlk.event.resourceLockMod.LockResourceRepEvt;
import nlk.event.resourceLockMod.UnlockResourceEvt;
import nlk.event.resourceManager.GetResourceLockEvt;
import nlk.event.resourceManager.GetResourceLockRepEvt;
import nlk.event.resourceManager.ReleaseResourceLockEvt;
import nlk.event.resourceManager.ReleaseResourceLockRepEvt;
import nlk.resio.LockToken;

/**
 * The resource locks of the editors: LockResourceEvt takes a lock through the resource
 * manager (GetResourceLockEvt, carrying the request's transient values on) and answers with
 * LockResourceRepEvt; UnlockResourceEvt releases the lock held on that resource.
 */
public class ResourceLockMod implements Module {
	/** The transient values of a lock request that the handlers of the lock replies read. */
	private static final String[] TRANS_KEYS = { "CMVM_LT_RES_ID", "CMVM_LT_CMAP", "CMVM_LT_CWND", "CMVM_LT_SYNC_COLLAB", "acl.xcp.helper" };

	/**
	 * Set in initialize and used by the registration and by both handlers, so initialize must run
	 * before addEvtHandlers.
	 */
	private Core _core;
	/**
	 * Resource id to the LockToken taken for it and not yet released; a second lock on the same id
	 * replaces the stored token, so only the latest one can be released.
	 */
	private Hashtable _locks = new Hashtable();

	public void initialize(Core core) throws Exception {
		_core = core;
	}

	public String getName() {
		return "Resource Lock Module";
	}

	public String getVersion() {
		return "1.0";
	}

	public String getDescription() {
		return "Takes and releases the locks of resources being edited.";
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
		_core.registerForModuleEvt(this, new LockResourceEvt(), this, "handleLockResourceEvt", 17);
		_core.registerForModuleEvt(this, new UnlockResourceEvt(), this, "handleUnlockResourceEvt", 17);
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

	public void handleLockResourceEvt(LockResourceEvt evt) {
		GetResourceLockEvt get = new GetResourceLockEvt(this);
		get._serverId = evt._serverId;
		get._folderId = evt._folderId;
		get._resourceId = evt._resourceId;
		get._lockType = evt._lockType;
		get._account = "guest";
		get._password = "guest";
		get._progressReporter = evt._progressReporter;
		// Each key is copied whether or not the requester set it, so whatever the requester put in
		// travels with the manager's request to the handlers of its reply.
		for (int i = 0; i < TRANS_KEYS.length; i++)
			get.putTrans(TRANS_KEYS[i], evt.getTrans(TRANS_KEYS[i]));
		LockResourceRepEvt rep;
		try {
			// Sends the request and waits for the matching GetResourceLockRepEvt, so this
			// handler's thread is held until the manager answers.
			EventSynchronizer es = new EventSynchronizer(_core, this, get, new GetResourceLockRepEvt(), -1, 1);
			es.go(0L, 17);
			GetResourceLockRepEvt got = (GetResourceLockRepEvt) es.getReplyEvent();
			// The manager reports a failed lock inside its reply rather than by throwing; no token
			// is recorded then, so a later unlock of that resource does nothing.
			if (got._exception != null) {
				rep = new LockResourceRepEvt(this, got._exception);
			} else {
				rep = new LockResourceRepEvt(this, got._lockToken);
				_locks.put(evt._resourceId, got._lockToken);
			}
		} catch (Exception xcp) {
			// A failure to send or wait becomes a GenericXcp reply, so the requester gets one
			// reply on every path.
			rep = new LockResourceRepEvt(this, GenericXcp.convertToGeneric(xcp));
		}
		evt.reply(rep);
	}

	public void handleUnlockResourceEvt(UnlockResourceEvt evt) {
		// The token leaves the table before the release is tried, so it is dropped even if the
		// release fails; a null id or a resource never locked here returns at once.
		LockToken token = evt._resourceId == null ? null : (LockToken) _locks.remove(evt._resourceId);
		if (token == null)
			return;
		try {
			EventSynchronizer es = new EventSynchronizer(_core, this, new ReleaseResourceLockEvt(this, token, evt._progressReporter), new ReleaseResourceLockRepEvt(), -1, 1);
			es.go(0L, 17);
		} catch (Exception xcp) {
			// Release failures are only printed; an unlock sends no reply.
			xcp.printStackTrace();
		}
	}
}
