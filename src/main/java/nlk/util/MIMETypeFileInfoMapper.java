package nlk.util;

import java.io.File;
import java.util.Hashtable;

import nlk.base.MIMEType;

/**
 * Maps file name extensions to MIME types and back. An unknown extension gives
 * x-unknown/x-unknown.
 */
public class MIMETypeFileInfoMapper {
	/**
	 * One shared instance is returned for every file whose type is not known.
	 */
	public static final MIMEType UNKNOWN = new MIMEType("x-unknown", "x-unknown");

	/** extension (lower case, no dot) to MIME type, and MIME type text to its usual extension */
	protected static Hashtable _extToType = new Hashtable();
	/**
	 * Lookups lower-case the type text, so its keys must be lower case.
	 */
	protected static Hashtable _typeToExt = new Hashtable();

	static {
		// The first extension of each line is the usual one for the type.
		add("x-cmap/x-storable", new String[] { "cmap" });
		add("x-cmap/x-cxl", new String[] { "cxl" });
		add("image/jpeg", new String[] { "jpg", "jpeg", "jpe" });
		add("image/gif", new String[] { "gif" });
		add("image/x-png", new String[] { "png" });
		add("image/x-bmp", new String[] { "bmp" });
		add("image/tiff", new String[] { "tif", "tiff" });
		add("image/pict", new String[] { "pct", "pict" });
		add("text/plain", new String[] { "txt", "text" });
		add("text/html", new String[] { "html", "htm" });
		add("text/x-url", new String[] { "url" });
		add("video/quicktime", new String[] { "mov", "qt" });
		add("video/x-msvideo", new String[] { "avi" });
		add("video/x-ms-asf", new String[] { "asf" });
		add("video/x-ms-wmv", new String[] { "wmv" });
		add("video/mpeg", new String[] { "mpg", "mpeg" });
		add("video/mp4", new String[] { "mp4" });
		add("video/x-dv", new String[] { "dv" });
		add("video/flc", new String[] { "flc", "fli" });
		add("audio/x-wav", new String[] { "wav" });
		add("audio/x-aiff", new String[] { "aif", "aiff" });
		add("audio/basic", new String[] { "au", "snd" });
		add("audio/x-midi", new String[] { "mid", "midi" });
		add("audio/mpeg", new String[] { "mp3" });
		add("audio/x-mpegurl", new String[] { "m3u" });
		add("audio/x-gsm", new String[] { "gsm" });
		add("audio/x-sd2", new String[] { "sd2" });
		// Types with other spellings get the same usual extension.
		_typeToExt.put("image/png", "png");
		_typeToExt.put("image/bmp", "bmp");
		_typeToExt.put("audio/wav", "wav");
		_typeToExt.put("audio/mp3", "mp3");
		_typeToExt.put("audio/x-mp3", "mp3");
		_typeToExt.put("video/avi", "avi");
		_typeToExt.put("video/msvideo", "avi");
		_typeToExt.put("video/x-mpeg", "mpg");
	}

	/**
	 * The first extension becomes the usual one for the type. An extension listed again later
	 * overwrites its earlier type. exts needs at least one element.
	 */
	protected static void add(String type, String[] exts) {
		_typeToExt.put(type, exts[0]);
		for (int i = 0; i < exts.length; i++)
			_extToType.put(exts[i], type);
	}

	/** The MIME type of a file by its extension; a folder or unknown extension is x-unknown/x-unknown. */
	public static MIMEType getMIMEType(File f) {
		// A folder is x-unknown even when its name ends in a known extension.
		if (f == null || f.isDirectory())
			return UNKNOWN;
		return getMIMEType(f.getName());
	}

	protected static MIMEType getMIMEType(String fileName) {
		String ext = getExtension(fileName);
		// The extension is already lower case, so "PHOTO.JPG" maps to image/jpeg.
		String type = ext == null ? null : (String) _extToType.get(ext);
		return type == null ? UNKNOWN : new MIMEType(type);
	}

	/** The usual extension of a type with its dot (".jpg"), or "" for a type without one. */
	public static String getFileExtension(MIMEType mt) {
		if (mt == null)
			return "";
		String ext = (String) _typeToExt.get(mt.toString().toLowerCase());
		return ext == null ? "" : "." + ext;
	}

	/** The name without its last extension: "map.cxl" gives "map"; a name without one is kept. */
	public static String removeFileExtension(String fileName) {
		if (fileName == null)
			return null;
		int i = fileName.lastIndexOf('.');
		// i > 0 keeps a name that only starts with a dot, such as ".profile", whole.
		return i > 0 ? fileName.substring(0, i) : fileName;
	}

	/** The lower-case extension without its dot, or null when the name has none. */
	protected static String getExtension(String fileName) {
		if (fileName == null)
			return null;
		int i = fileName.lastIndexOf('.');
		// No dot, a leading dot, or a trailing dot ("map.") gives null. "a.tar.gz" gives "gz".
		if (i <= 0 || i == fileName.length() - 1)
			return null;
		return fileName.substring(i + 1).toLowerCase();
	}
}
