package nlk.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.Base64;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

/**
 * The program's settings, kept in a properties file in the working folder. Text values are
 * stored as they are; other values are stored serialized, as Base64 text after a marker.
 */
public class CMapSettings {
	private static final String SERIALIZED = "serialized:";

	private File _workingDir;
	private Hashtable _values = new Hashtable();

	/** Reads the settings of the working folder, creating the folder when it does not exist. */
	public CMapSettings(File workingDir) throws IOException {
		_workingDir = workingDir;
		// Reads nothing and returns early when no settings file exists yet.
		_workingDir.mkdirs();
		File file = getSettingsFile();
		if (!file.exists())
			return;
		Properties props = new Properties();
		try (InputStream in = new FileInputStream(file)) {
			props.load(in);
		}
		for (Enumeration e = props.propertyNames(); e.hasMoreElements();) {
			String key = (String) e.nextElement();
			String value = props.getProperty(key);
			// Values without the marker are kept as plain text.
			if (!value.startsWith(SERIALIZED)) {
				_values.put(key, value);
				continue;
			}
			try (ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(Base64.getDecoder().decode(value.substring(SERIALIZED.length()))))) {
				_values.put(key, ois.readObject());
			} catch (Exception xcp) {
				System.err.println("CMapSettings: cannot read " + key + ": " + xcp);
			}
		}
	}

	private File getSettingsFile() {
		return new File(_workingDir, "settings.properties");
	}

	public String getWorkingDirectory() {
		return _workingDir.getAbsolutePath();
	}

	public Object get(String key) {
		return _values.get(key);
	}

	/** Sets a value; a null value removes the setting. */
	public void put(String key, Object value) {
		if (value == null)
			_values.remove(key);
		else
			_values.put(key, value);
	}

	/** Writes the settings to the working folder. */
	public synchronized void save() throws IOException {
		Properties props = new Properties();
		for (Enumeration e = _values.keys(); e.hasMoreElements();) {
			String key = (String) e.nextElement();
			Object value = _values.get(key);
			if (value instanceof String) {
				props.setProperty(key, (String) value);
			} else if (value instanceof Serializable) {
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				try (ObjectOutputStream oos = new ObjectOutputStream(bytes)) {
					oos.writeObject(value);
				}
				props.setProperty(key, SERIALIZED + Base64.getEncoder().encodeToString(bytes.toByteArray()));
			}
		}
		// The whole file is rewritten from the values held in memory.
		try (OutputStream out = new FileOutputStream(getSettingsFile())) {
			props.store(out, "Settings");
		}
	}
}
