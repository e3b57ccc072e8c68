package core.util;

import java.awt.BorderLayout;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

import core.base.Core;
import core.base.Module;
import nlk.basic.MultipleAppInstanceHandlerImpl;
import nlk.util.CMapSettings;

/**
 * Starts the program: shows the startup frame, refuses a second running copy, reads the
 * settings, creates the Core with the window types of WindowTypes.properties and the modules of
 * Modules.txt (in that order), runs the modules' start-up phases and opens the Views window.
 * The working folder is the system property nlk.workdir, by default .cmapeditor in the home
 * folder.
 */
public class CoreStarter {
	private static JFrame _startupFrame;
	private static FileLock _instanceLock;

	/** The frame shown while the program starts; dialogs of the start are placed over it. */
	public static JFrame getStartupFrame() {
		return _startupFrame;
	}

	public static void main(String[] args) throws Exception {
		I18N i18n = new I18N("core.util.encodings.CoreStarter");
		// Shown first, so something is on screen while the settings and modules load.
		_startupFrame = new JFrame(i18n.getString("Startup_Title"));
		_startupFrame.setUndecorated(true);
		JLabel label = new JLabel(i18n.getString("Startup_Message"), SwingConstants.CENTER);
		label.setBorder(BorderFactory.createEmptyBorder(30, 60, 30, 60));
		_startupFrame.getContentPane().add(label, BorderLayout.CENTER);
		_startupFrame.pack();
		_startupFrame.setLocationRelativeTo(null);
		_startupFrame.setVisible(true);

		File workingDir = new File(System.getProperty("nlk.workdir", new File(System.getProperty("user.home"), ".cmapeditor").getPath()));
		// The folder must exist before the lock file can be opened in it.
		workingDir.mkdirs();
		// tryLock gives null at once, without waiting, when another process holds the lock; the
		// static field keeps the lock for the life of the program.
		_instanceLock = new RandomAccessFile(new File(workingDir, "instance.lock"), "rw").getChannel().tryLock();
		// The handler is asked only when the lock is held elsewhere; false ends this copy with
		// status 1.
		if (_instanceLock == null && !new MultipleAppInstanceHandlerImpl().checkIfMultipleInstancesShouldBeAllowed())
			System.exit(1);

		final CMapSettings settings = new CMapSettings(workingDir);
		Core core = new Core(settings);
		// A save that fails is printed, and the program still exits with status 0.
		core.setOnTerminated(new Runnable() {
			public void run() {
				try {
					settings.save();
				} catch (Exception xcp) {
					xcp.printStackTrace();
				}
				System.exit(0);
			}
		});
		Properties wndTypes = new Properties();
		try (InputStream in = CoreStarter.class.getResourceAsStream("WindowTypes.properties")) {
			wndTypes.load(in);
		}
		// Properties is a hashtable, so types register in no set order; all are registered before
		// any module starts.
		for (Enumeration e = wndTypes.propertyNames(); e.hasMoreElements();) {
			String type = (String) e.nextElement();
			// Each value is a class name; an unknown class ends the start with
			// ClassNotFoundException.
			core.registerWndType(type, Class.forName(wndTypes.getProperty(type)));
		}
		core.startModules(createModules());
		// Opened only after every module has run all of its start-up phases.
		core.createWnd("FolderBrowserWnd", true);
		// Hidden, not disposed, so getStartupFrame() still returns it.
		_startupFrame.setVisible(false);
	}

	/** The modules named in Modules.txt, one class name a line, in order. */
	static Vector createModules() throws Exception {
		Vector modules = new Vector();
		try (BufferedReader in = new BufferedReader(new InputStreamReader(CoreStarter.class.getResourceAsStream("Modules.txt"), "UTF-8"))) {
			for (String line; (line = in.readLine()) != null;) {
				line = line.trim();
				// Blank lines and lines starting with # are skipped; each class needs a
				// no-argument constructor and must implement Module, or the cast fails.
				if (line.length() > 0 && !line.startsWith("#"))
					modules.add((Module) Class.forName(line).getDeclaredConstructor().newInstance());
			}
		}
		return modules;
	}
}
