package nlk.dtservice.data.message;

import java.io.Serializable;
import java.util.Date;

/**
 * A message of a discussion thread: its subject and text, the message it replies to (null for
 * a new topic), and, set by the service when it is posted, its id, author and date.
 */
public class DTMessage implements Serializable {
	private static final long serialVersionUID = 1L;

	private String _id;
	private String _parentId;
	private String _subject;
	private String _text;
	private String _authorName;
	private String _authorUserId;
	private Date _date;

	/**
	 * Id, author and date stay null until setPosted. MessagePanel then shows no date.
	 */
	public DTMessage(String subject, String text, String parentId) {
		_subject = subject;
		_text = text;
		_parentId = parentId;
	}

	/** Marks the message posted: its id, author and date. */
	public void setPosted(String id, String authorName, String authorUserId, Date date) {
		_id = id;
		_authorName = authorName;
		_authorUserId = authorUserId;
		_date = date;
	}

	public String getId() {
		return _id;
	}

	public String getParentId() {
		return _parentId;
	}

	public String getSubject() {
		return _subject;
	}

	public String getText() {
		return _text;
	}

	public String getAuthorName() {
		return _authorName;
	}

	public String getAuthorUserId() {
		return _authorUserId;
	}

	public Date getDate() {
		return _date;
	}

	public String toString() {
		// Before posting the author is null, so this gives e.g. "Hello (null)".
		return _subject + " (" + _authorName + ")";
	}
}
