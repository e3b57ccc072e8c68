package nlk.base;

import java.io.Serializable;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

/**
 * What is known about a stored resource: its id, name, file name, description, MIME type,
 * keywords, locale, other-type information (e.g. "IMG-DIM_w_h"), size, dates and people
 * (author, creator, owner, each with e-mail and organization), the server and folder it was
 * last seen in, a table of saved extra values and a table of transient values that are never
 * saved (keys such as SAVED_ONCE, MAP_MODIFIED, NODIALOG, CMVM_LOCK_TOKEN, FILE_URL).
 */
public class ResourceInfo implements Serializable, Cloneable {
	private static final long serialVersionUID = 1L;

	/** Extra-value key: for an alias, the MIME type of its target. */
	public static final String ALIAS_TARGET_MIMETYPE_KEY = "alias.target.mimetype";
	/** Extra-value key: for an alias, the other-type information of its target. */
	public static final String ALIAS_TARGET_OTHERTYPEINFO_KEY = "alias.target.othertypeinfo";

	/**
	 * Each new info gets a fresh id; the copy constructor shares the original's id instead.
	 */
	private ObjectId _resourceId = new ObjectId();
	private String _name;
	private String _filename;
	private String _description;
	private MIMEType _mimeType;
	private String _otherTypeInfo = "";
	private Vector _keywords = new Vector();
	private Locale _locale = Locale.getDefault();
	private long _size;
	private Date _timeAdded = new Date();
	private Date _timeModified = new Date();
	/**
	 * Each person is {name, e-mail, organization}; the setters below turn null into "".
	 */
	private String[] _author = new String[] { "", "", "" };
	private String[] _creator = new String[] { "", "", "" };
	private String[] _owner = new String[] { "", "", "" };
	private ObjectId _cachedServerId;
	private ObjectId _cachedProjectId;
	private Hashtable _properties = new Hashtable();
	private transient Hashtable _trans;
	/**
	 * Neither transient field is serialized, so both are null after reading; trans() creates the
	 * table on first use.
	 */
	private transient Resource _cachedResource;

	public ResourceInfo(String name, String description, String owner, String creator, MIMEType mimeType) {
		_name = name;
		_description = description;
		_owner[0] = owner == null ? "" : owner;
		_creator[0] = creator == null ? "" : creator;
		// The author starts as the creator's name; the author's e-mail and organization stay
		// empty.
		_author[0] = _creator[0];
		_mimeType = mimeType;
	}

	public ResourceInfo(String name, String filename, String description, String owner, String creator, MIMEType mimeType) {
		this(name, description, owner, creator, mimeType);
		_filename = filename;
	}

	/** Info for resource r, which also takes the info's id as its own. */
	public ResourceInfo(Resource r, String name, String description, String owner, String creator, MIMEType mimeType) {
		this(name, description, owner, creator, mimeType);
		if (r != null) {
			// The resource takes this info's id, so the resource and its info share one id.
			r.setIdToNewId(_resourceId);
			_cachedResource = r;
		}
	}

	/** A copy of the saved data (the transient values are not copied). */
	public Object clone() throws CloneNotSupportedException {
		// Builds a plain ResourceInfo, so an instance of a subclass clones as a ResourceInfo
		// unless the subclass overrides this method.
		return new ResourceInfo(this);
	}

	/** A copy of ri's saved data (the transient values are not copied). */
	protected ResourceInfo(ResourceInfo ri) {
		// The id, MIME type, locale and Date objects are shared with ri, so changing a shared Date
		// changes both infos.
		_resourceId = ri._resourceId;
		_name = ri._name;
		_filename = ri._filename;
		_description = ri._description;
		_mimeType = ri._mimeType;
		_otherTypeInfo = ri._otherTypeInfo;
		_keywords = (Vector) ri._keywords.clone();
		_locale = ri._locale;
		_size = ri._size;
		_timeAdded = ri._timeAdded;
		_timeModified = ri._timeModified;
		_author = ri._author.clone();
		_creator = ri._creator.clone();
		_owner = ri._owner.clone();
		_cachedServerId = ri._cachedServerId;
		_cachedProjectId = ri._cachedProjectId;
		// Shallow copy: the table is new but its values are the same objects.
		_properties = (Hashtable) ri._properties.clone();
	}

	// ids

	public ObjectId getResourceId() {
		return _resourceId;
	}

	public ObjectId getId() {
		// Same value as getResourceId.
		return _resourceId;
	}

	public void setNewResourceId(ObjectId id) {
		_resourceId = id;
	}

	public ObjectId getCachedServerId() {
		return _cachedServerId;
	}

	public void cacheServerId(ObjectId id) {
		_cachedServerId = id;
	}

	public ObjectId getCachedProjectId() {
		return _cachedProjectId;
	}

	public void cacheProjectId(ObjectId id) {
		_cachedProjectId = id;
	}

	/** Keeps (not saved) a reference to the resource this info describes. */
	public void cacheResourceRef(Resource r) {
		_cachedResource = r;
	}

	public Resource getCachedResourceRef() {
		return _cachedResource;
	}

	// description

	public String getResourceName() {
		return _name;
	}

	public void setResourceName(String s) {
		_name = s;
	}

	public String getFilename() {
		return _filename;
	}

	public void setFilename(String s) {
		_filename = s;
	}

	public String getResourceDescription() {
		return _description;
	}

	public void setResourceDescription(String s) {
		_description = s;
	}

	public MIMEType getResourceMIMETypeRef() {
		return _mimeType;
	}

	public void setResourceMIMETypeRef(MIMEType mt) {
		_mimeType = mt;
	}

	public String getResourceOtherTypeInfo() {
		return _otherTypeInfo;
	}

	public void setResourceOtherTypeInfo(String s) {
		// Null becomes "", so the other-type information is never null.
		_otherTypeInfo = s == null ? "" : s;
	}

	public Vector getKeywords() {
		// Returns the live Vector; changes made to it are saved with the info.
		return _keywords;
	}

	public void setKeywords(Vector v) {
		// Null becomes an empty Vector, so getKeywords never returns null.
		_keywords = v == null ? new Vector() : v;
	}

	public Locale getLocale() {
		return _locale;
	}

	public void setLocale(Locale l) {
		_locale = l;
	}

	public long getResourceSize() {
		return _size;
	}

	public void setResourceSize(long size) {
		_size = size;
	}

	public Date getTimeResourceAddedRef() {
		return _timeAdded;
	}

	public void setTimeResourceAddedRef(Date d) {
		_timeAdded = d;
	}

	public Date getTimeResourceModifiedRef() {
		return _timeModified;
	}

	public void setTimeResourceModifiedRef(Date d) {
		_timeModified = d;
	}

	// people: name, e-mail, organization

	public String getResourceAuthor() {
		return _author[0];
	}

	public String getResourceAuthorEmail() {
		return _author[1];
	}

	public String getResourceAuthorOrganization() {
		return _author[2];
	}

	public void setResourceAuthorInfo(String name, String email, String org) {
		set(_author, name, email, org);
	}

	public String getResourceCreator() {
		return _creator[0];
	}

	public String getResourceCreatorEmail() {
		return _creator[1];
	}

	public String getResourceCreatorOrganization() {
		return _creator[2];
	}

	public void setResourceCreator(String name) {
		_creator[0] = name == null ? "" : name;
	}

	public void setResourceCreatorInfo(String name, String email, String org) {
		set(_creator, name, email, org);
	}

	public String getResourceOwner() {
		return _owner[0];
	}

	public String getResourceOwnerEmail() {
		return _owner[1];
	}

	public String getResourceOwnerOrganization() {
		return _owner[2];
	}

	public void setResourceOwner(String name) {
		_owner[0] = name == null ? "" : name;
	}

	public void setResourceOwnerInfo(String name, String email, String org) {
		set(_owner, name, email, org);
	}

	private static void set(String[] a, String name, String email, String org) {
		a[0] = name == null ? "" : name;
		a[1] = email == null ? "" : email;
		a[2] = org == null ? "" : org;
	}

	// saved extra values

	public Object get(String key) {
		return _properties.get(key);
	}

	public void put(String key, Object value) {
		// Hashtable does not accept null values, so putting null removes the key.
		if (value == null)
			_properties.remove(key);
		else
			_properties.put(key, value);
	}

	/** Puts the value only if the key has none yet. */
	public void putIfNotThere(String key, Object value) {
		// A null value is ignored, and a key that already has a value keeps it.
		if (value != null && !_properties.containsKey(key))
			_properties.put(key, value);
	}

	public Object remove(String key) {
		return _properties.remove(key);
	}

	public Enumeration getKeys() {
		// Enumerates the live table; do not add or remove keys while iterating.
		return _properties.keys();
	}

	// transient values

	private Hashtable trans() {
		if (_trans == null)
			_trans = new Hashtable();
		return _trans;
	}

	public Object getTrans(Object key) {
		return trans().get(key);
	}

	public void putTrans(Object key, Object value) {
		// Same rule as put: a null value removes the key.
		if (value == null)
			trans().remove(key);
		else
			trans().put(key, value);
	}

	public Object removeTrans(Object key) {
		return trans().remove(key);
	}

	public Enumeration getTransKeys() {
		return trans().keys();
	}

	public String toString() {
		return _name;
	}
}
