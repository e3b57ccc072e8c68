package nlk.util.resourceChoosers;

import java.io.File;

import javax.swing.Icon;

/**
 * A file or folder of the computer's file system; _isRoot marks the top folder shown (the
 * desktop or home folder).
 */
public class FileSystemEntry extends FolderEntry {
	private static final long serialVersionUID = 1L;

	public boolean _isRoot;
	/**
	 * Not serialized, so a deserialized entry has no icon.
	 */
	public transient Icon _icon;
	private File _file;

	public FileSystemEntry(File file, boolean isRoot) {
		_file = file;
		_isRoot = isRoot;
	}

	/** A file dropped or chosen by the user, shown with the icon of its type. */
	public FileSystemEntry(File file, Icon icon) {
		this(file, false);
		_icon = icon;
	}

	public File getFileRepresentation() {
		return _file;
	}

	public String getName() {
		// A file system root such as "/" has an empty name, so its path is shown.
		return _file.getName().length() > 0 ? _file.getName() : _file.getPath();
	}

	public boolean isDir() {
		// Asks the file system on each call; a missing file gives false.
		return _file.isDirectory();
	}
}
