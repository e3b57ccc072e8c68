package org.freehep.util;

/**
 * Stand-in for outside code that is not served: FreeHEP's user properties under the package
 * name of its older releases; the served freehep-graphicsbase class does the work.
 */
public class UserProperties extends org.freehep.graphicsbase.util.UserProperties {
	private static final long serialVersionUID = 1L;

	public UserProperties() {
		super();
	}
}
