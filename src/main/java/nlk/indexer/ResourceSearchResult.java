package nlk.indexer;

import java.io.Serializable;

import nlk.base.MIMEType;
import nlk.base.ObjectId;

/**
 * One resource found by a search of an index: where it is (server, folder and resource ids),
 * its name, MIME type and description. The server id is kept with each ':' written as '-', the
 * form the readers of a result turn back.
 */
public class ResourceSearchResult implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String _sid;
	private String _pid;
	private String _rid;
	private String _name;
	private MIMEType _mimeType;
	private String _desc;

	/**
	 * All three ids must be non-null, since toString is called on each.
	 */
	public ResourceSearchResult(ObjectId sid, ObjectId pid, ObjectId rid, String name, MIMEType mimeType, String desc)
	{
		// Example: a server id "a:b" is kept as "a-b". The folder and resource ids are kept
		// unchanged.
		_sid = sid.toString().replace(':', '-');
		_pid = pid.toString();
		_rid = rid.toString();
		_name = name;
		_mimeType = mimeType;
		// A null description becomes "", so getDesc never returns null.
		_desc = desc == null ? "" : desc;
	}

	public String getSid()
	{
		return _sid;
	}

	public String getPid()
	{
		return _pid;
	}

	public String getRid()
	{
		return _rid;
	}

	public String getName()
	{
		return _name;
	}

	public MIMEType getMIMEType()
	{
		return _mimeType;
	}

	public String getDesc()
	{
		return _desc;
	}
}
