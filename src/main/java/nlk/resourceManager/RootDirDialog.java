package nlk.resourceManager;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

import core.base.CoreDialog;
import core.base.CoreWnd;
import core.event.ModuleEvt;
import core.util.I18N;

import nlk.placeManager.ChangeRootDirectoryEvt;
import nlk.util.CMapSettings;
import nlk.util.ServerList;

/**
 * Asks where the My Cmaps folder is (or is to be made): a field with the folder, a Browse
 * button and OK. Its event asks the place manager to make that folder My Cmaps.
 */
public class RootDirDialog extends CoreDialog {
	private static final long serialVersionUID = 1L;

	private ResourceManagerMod _module;
	private JTextField _folderFld;

	public RootDirDialog(ResourceManagerMod module, CMapSettings settings, CoreWnd wnd) {
		super(wnd, true);
		_module = module;
		I18N i18n = new I18N("nlk.resourceManager.encodings.RootDirDialog");
		setTitle(i18n.getString("title"));
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		Object dir = settings.get(ServerList.ROOT_DIRECTORY_KEY);
		// The field starts with the folder saved in the settings, else a folder in the user's home
		// named by the bundle.
		_folderFld = new JTextField(dir != null ? dir.toString() : defaultFolder(i18n), 30);
		JButton browse = new JButton(i18n.getString("browse"));
		browse.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The chooser opens at the folder typed so far and picks only folders. Cancelling
				// leaves the field unchanged.
				JFileChooser fc = new JFileChooser(_folderFld.getText());
				fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
				if (fc.showOpenDialog(RootDirDialog.this) == JFileChooser.APPROVE_OPTION)
					_folderFld.setText(fc.getSelectedFile().getPath());
			}
		});
		JButton ok = new JButton(i18n.getString("ok"));
		ok.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// OK only hides the dialog. The caller then reads getFolder or getEvent.
				setVisible(false);
			}
		});
		// Enter in the field presses OK.
		getRootPane().setDefaultButton(ok);
		JPanel center = new JPanel(new BorderLayout(5, 5));
		center.setBorder(BorderFactory.createEmptyBorder(13, 13, 5, 13));
		center.add(new JLabel(i18n.getString("message")), BorderLayout.NORTH);
		center.add(_folderFld, BorderLayout.CENTER);
		center.add(browse, BorderLayout.EAST);
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(ok);
		getContentPane().add(center, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		pack();
	}

	private static String defaultFolder(I18N i18n) {
		return new File(System.getProperty("user.home"), i18n.getString("defaultFolderName")).getPath();
	}

	public void centerOnScreen() {
		setLocationRelativeTo(null);
	}

	/** Shows the dialog and waits until it is closed. */
	public void showDlg() {
		setVisible(true);
	}

	/** The folder chosen. */
	public String getFolder() {
		// Surrounding spaces are dropped. An empty field gives an empty string, not null.
		return _folderFld.getText().trim();
	}

	/** Asks the place manager to make the chosen folder My Cmaps. */
	public ModuleEvt getEvent() {
		// The event carries the folder as it reads at this call.
		return new ChangeRootDirectoryEvt(_module, getFolder());
	}
}
