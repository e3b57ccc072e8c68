package nlk.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Deep copies of serializable objects (maps, entities), made by writing the object to a byte
 * array and reading it back; transient fields come back empty.
 */
public class Cloner {
	/**
	 * A deep copy of o (null for null); an IllegalArgumentException when o cannot be
	 * serialized.
	 */
	public static Object deepCopy(Object o) {
		if (o == null)
			return null;
		// A nested field that cannot be serialized still fails later, as an IOException that
		// becomes an IllegalArgumentException below.
		if (!(o instanceof Serializable))
			throw new IllegalArgumentException("not serializable: " + o.getClass().getName());
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bytes);
			out.writeObject(o);
			// Closing flushes the stream's internal buffer, so the byte array is complete only
			// after this line.
			out.close();
			ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()));
			try {
				return in.readObject();
			} finally {
				in.close();
			}
		} catch (IOException | ClassNotFoundException e) {
			throw new IllegalArgumentException("cannot copy " + o.getClass().getName() + ": " + e, e);
		}
	}
}
