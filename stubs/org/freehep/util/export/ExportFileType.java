package org.freehep.util.export;

import java.awt.Component;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.ServiceLoader;

import javax.swing.JPanel;

/**
 * Stand-in for outside code that is not served: FreeHEP's export file type under the package
 * name of its older releases. Each one wraps a type of the served freehep-graphicsbase package
 * (found in the freehep-graphicsio-* jars) and hands every call on to it.
 */
public class ExportFileType {
	private final org.freehep.graphicsbase.util.export.ExportFileType _type;

	private ExportFileType(org.freehep.graphicsbase.util.export.ExportFileType type) {
		_type = type;
	}

	/**
	 * Returns all the export file types on the class path, as ExportFileType objects, sorted.
	 * They are found with java.util.ServiceLoader, because the served registry's own look-up
	 * fails on Java 9 and later; a type that cannot be made or names no extension is left out.
	 */
	public static List getExportFileTypes() {
		List found = new ArrayList();
		Iterator it = ServiceLoader.load(org.freehep.graphicsbase.util.export.ExportFileType.class).iterator();
		while (true) {
			try {
				if (!it.hasNext())
					break;
				org.freehep.graphicsbase.util.export.ExportFileType t =
						(org.freehep.graphicsbase.util.export.ExportFileType) it.next();
				String[] ext = t.getExtensions();
				if (ext != null && ext.length > 0)
					found.add(t);
			} catch (Throwable t) {
				// ServiceConfigurationError or a type that does not work alone: skipped
			}
		}
		Collections.sort(found);
		List result = new ArrayList();
		for (int i = 0; i < found.size(); i++)
			result.add(new ExportFileType((org.freehep.graphicsbase.util.export.ExportFileType) found.get(i)));
		return result;
	}

	public String getDescription() {
		return _type.getDescription();
	}

	public String[] getExtensions() {
		return _type.getExtensions();
	}

	public boolean hasOptionPanel() {
		return _type.hasOptionPanel();
	}

	public JPanel createOptionPanel(Properties user) {
		return _type.createOptionPanel(user);
	}

	public boolean applyChangedOptions(JPanel panel, Properties options) {
		return _type.applyChangedOptions(panel, options);
	}

	/** Exports a component to a file. */
	public void exportToFile(File file, Component target, Component parent, Properties properties,
			String creator) throws IOException {
		_type.exportToFile(file, target, parent, properties, creator);
	}

	public String toString() {
		return _type.getDescription();
	}
}
