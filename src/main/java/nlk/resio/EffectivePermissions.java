package nlk.resio;

import java.io.Serializable;

/**
 * What the asking user may do in a folder: read, write (add and change resources) and
 * administer (change its access list).
 */
public class EffectivePermissions implements Serializable {
	private static final long serialVersionUID = 1L;

	private boolean _read;
	private boolean _write;
	private boolean _admin;

	public EffectivePermissions(boolean read, boolean write, boolean admin) {
		_read = read;
		_write = write;
		_admin = admin;
	}

	public boolean canRead() {
		return _read;
	}

	public boolean canWrite() {
		return _write;
	}

	public boolean canAdminister() {
		return _admin;
	}
}
