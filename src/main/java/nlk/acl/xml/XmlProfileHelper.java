package nlk.acl.xml;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

import nlk.base.ObjectId;

/**
 * Remembers the accounts a server accepted, per server, in the XML file principals.xml of the
 * working folder.
 */
public class XmlProfileHelper {
	private File _file;

	private XmlProfileHelper(File file) {
		_file = file;
	}

	public static XmlProfileHelper getXmlProfileHelper(String workingDirectory) {
		return new XmlProfileHelper(new File(workingDirectory == null ? "." : workingDirectory, "principals.xml"));
	}

	/** Remembers account and password for the server. */
	public synchronized void addPrincipal(String account, String password, ObjectId serverId) throws IOException {
		Properties props = new Properties();
		if (_file.isFile()) {
			try (InputStream in = new FileInputStream(_file)) {
				props.loadFromXML(in);
			}
		}
		props.setProperty(serverId + ".account", account);
		props.setProperty(serverId + ".password", password);
		// readable and writable by its owner only, before the password is written into it
		_file.createNewFile();
		_file.setReadable(false, false);
		_file.setReadable(true, true);
		_file.setWritable(false, false);
		_file.setWritable(true, true);
		try (OutputStream out = new FileOutputStream(_file)) {
			props.storeToXML(out, "Accounts accepted by servers");
		}
	}
}
