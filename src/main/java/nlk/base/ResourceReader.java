package nlk.base;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Hashtable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import nlk.exception.resio.ResioXcp;

/**
 * Reads one stored resource (or one part of it) from a URL: as bytes, as a serialized object
 * or as a Resource. A .cmap is either a serialized ConceptMap or a ZIP whose "cmap" entry is
 * one (or CXL XML, read through nlk.xml.CXLImporter). It also carries readers for the other
 * parts of a multipart resource, and a table of extra values.
 */
public class ResourceReader {
	/** The principal part of a multipart map. */
	public static final String PRINCIPAL_PART = "cmap";

	private ResourceInfo _resourceInfo;
	private URL _url;
	/**
	 * -1 means the length is unknown; getResourceLength then measures the file or asks the
	 * connection.
	 */
	private long _length = -1;
	private Hashtable _secondaryReaders = new Hashtable();
	private Hashtable _values = new Hashtable();
	private InputStream _in;

	public ResourceReader(ResourceInfo ri, URL url) {
		_resourceInfo = ri;
		_url = url;
	}

	/** A reader for url whose length is known (-1: unknown). */
	public ResourceReader(ResourceInfo ri, URL url, long length) {
		this(ri, url);
		_length = length;
	}

	public ResourceInfo getResourceInfo() {
		return _resourceInfo;
	}

	public URL getURLToResource() {
		return _url;
	}

	/** The length in bytes, or -1 if it cannot be known. */
	public long getResourceLength() throws ResioXcp {
		// A length given to the constructor is returned without touching the URL.
		if (_length >= 0)
			return _length;
		// A file URL is measured on disk without opening a connection; a missing file gives 0, not
		// -1.
		if ("file".equals(_url.getProtocol()))
			return new File(_url.getPath()).length();
		try {
			URLConnection c = _url.openConnection();
			// Returns -1 when the server sends no content length.
			return c.getContentLengthLong();
		} catch (IOException e) {
			return -1;
		}
	}

	/** Readers of the other parts, by part name. */
	public Hashtable getSecondaryResourceReaders() {
		return _secondaryReaders;
	}

	public void setSecondaryResourceReaders(Hashtable readers) {
		_secondaryReaders = readers == null ? new Hashtable() : readers;
	}

	public Object get(String key) {
		return _values.get(key);
	}

	public void put(String key, Object value) {
		if (value == null)
			_values.remove(key);
		else
			_values.put(key, value);
	}

	private InputStream in() throws IOException {
		// The stream is opened on first use and shared by every read until closeResource. It is
		// buffered so readResource can mark and reset it.
		if (_in == null)
			_in = new BufferedInputStream(_url.openStream());
		return _in;
	}

	/** Reads up to len bytes into b at off; -1 at the end. */
	public int readResourceBytes(byte[] b, int off, int len) throws IOException {
		InputStream in = in();
		int total = 0;
		// One read may return fewer bytes than asked, so this loops. It stops short only at the
		// end of the stream, giving the count read, or -1 if nothing was read.
		while (total < len) {
			int n = in.read(b, off + total, len - total);
			if (n < 0)
				return total == 0 ? -1 : total;
			total += n;
		}
		return total;
	}

	/** Reads the resource as one serialized object. */
	public Object readObject() throws IOException, ClassNotFoundException {
		try {
			return new ObjectInputStream(in()).readObject();
		} finally {
			// The stream is closed afterwards, so a second call reopens the URL from its start.
			closeResource();
		}
	}

	/**
	 * Reads the resource: a serialized object or CXL XML, the whole stream or, for a ZIP, its
	 * "cmap" entry. The resource takes this reader's info (the store's: its id, the server and
	 * folder it is in, its dates), not the one written into it, which a CXL file lacks and
	 * which the store changes after the write (modified time, renames).
	 */
	public Resource readResource() throws IOException {
		try {
			InputStream in = in();
			// Peeks at two bytes and puts them back: a ZIP file starts with "PK".
			in.mark(4);
			boolean zip = in.read() == 'P' && in.read() == 'K';
			in.reset();
			InputStream data = in;
			if (zip) {
				ZipInputStream zis = new ZipInputStream(in);
				ZipEntry e;
				// Skips entries up to the one named "cmap"; e is null when there is none.
				while ((e = zis.getNextEntry()) != null && !e.getName().equals(PRINCIPAL_PART))
					;
				if (e == null)
					throw new IOException("no " + PRINCIPAL_PART + " part in " + _url);
				// ZipInputStream cannot be marked, so the entry is buffered before the format
				// check below.
				data = new BufferedInputStream(zis);
			}
			// serialized data starts with 0xAC 0xED, CXL with XML
			data.mark(4);
			int first = data.read();
			data.reset();
			// 0xAC is the first byte of a Java serialization stream; any other first byte is read
			// as CXL.
			Object o = (first == 0xAC) ? new ObjectInputStream(data).readObject() : readCXL(data);
			Resource r = (Resource) o;
			// The store's info replaces whatever the stream held, and the resource takes the
			// store's id.
			if (_resourceInfo != null) {
				r.setResourceInfoRef(_resourceInfo);
				r.setIdToNewId(_resourceInfo.getResourceId());
			}
			return r;
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new IOException("cannot read " + _url + ": " + e, e);
		} finally {
			closeResource();
		}
	}

	/** CXL is read by nlk.xml.CXLImporter.getDecodedMapWithXcp(InputStream). */
	private static Object readCXL(InputStream in) throws Exception {
		// Looked up by name at run time, so this class compiles without nlk.xml; the importer's
		// own exceptions arrive wrapped in an InvocationTargetException.
		return Class.forName("nlk.xml.CXLImporter").getMethod("getDecodedMapWithXcp", InputStream.class).invoke(null, in);
	}

	public void closeResource() {
		// A failing close is ignored. _in is cleared either way, so the next read reopens the URL.
		if (_in != null)
			try {
				_in.close();
			} catch (IOException e) {
			}
		_in = null;
	}
}
