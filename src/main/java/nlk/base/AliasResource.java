package nlk.base;

import java.net.URL;

/**
 * An alias: a resource that stands for another one, either a stored resource (server, folder
 * and resource id) or an external file (a URL).
 */
public class AliasResource extends Resource {
	private static final long serialVersionUID = 1L;

	private ResourceReference _target;
	private URL _targetURL;

	public AliasResource(ResourceReference target) {
		_target = target;
	}

	/**
	 * Only one target is set: here the reference stays null, in the other constructor the URL
	 * does.
	 */
	public AliasResource(URL targetURL) {
		_targetURL = targetURL;
	}

	/**
	 * False for a reference alias, and for a null URL.
	 */
	public boolean isTargetExternalFile() {
		return _targetURL != null;
	}

	public URL getTargetURL() {
		return _targetURL;
	}

	/**
	 * For a URL alias this and the next two give null.
	 */
	public ObjectId getTargetServerId() {
		return _target == null ? null : _target.getServerId();
	}

	public ObjectId getTargetProjectId() {
		return _target == null ? null : _target.getProjectId();
	}

	public ObjectId getTargetResourceIdRef() {
		return _target == null ? null : _target.getResourceId();
	}
}
