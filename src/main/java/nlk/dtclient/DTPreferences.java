package nlk.dtclient;

import java.io.Serializable;

/**
 * The user's discussion-thread preferences, kept in the setting "nlk.dtclient.preferences":
 * how often, in minutes, open threads fetch new messages (0: only when asked).
 */
public class DTPreferences implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * In minutes. DTPanel.changeUpdateTime takes milliseconds, so a value passed on must be scaled
	 * by 60000.
	 */
	private int _updateTime;

	public DTPreferences(int updateTime) {
		_updateTime = updateTime;
	}

	public int getUpdateTime() {
		return _updateTime;
	}

	public void setUpdateTime(int minutes) {
		_updateTime = minutes;
	}
}
