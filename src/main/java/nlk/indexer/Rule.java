package nlk.indexer;

import java.io.Serializable;
import java.util.Date;

/**
 * A notification rule of the index server: the condition watched, the server that watches it
 * and when it last ran.
 */
public class Rule implements Serializable {
	private static final long serialVersionUID = 1L;

	private String _condition;
	private String _serverName;
	private Date _executionTime;

	/**
	 * The Date is held as passed, not copied, so later changes made through it show here.
	 */
	public Rule(String condition, String serverName, Date executionTime) {
		_condition = condition;
		_serverName = serverName;
		_executionTime = executionTime;
	}

	public String getCondition() {
		return _condition;
	}

	public String getServerName() {
		return _serverName;
	}

	public Date getExecutionTime() {
		return _executionTime;
	}
}
