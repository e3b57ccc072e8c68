/*
 * Shows the My Cmaps folder held in the settings and changes it through a folder chooser, since
 * the field cannot be typed into. A change is posted on a thread of its own, and the field is then
 * reread from the settings on the Swing event thread. The field therefore shows whatever folder
 * the settings hold once the place manager has handled the request, not the folder that was
 * picked.
 */
package nlk.resourceManager;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;

import core.base.Core;
import core.util.I18N;

import nlk.placeManager.ChangeRootDirectoryEvt;
import nlk.util.CMapSettings;
import nlk.util.ServerList;

/**
 * The part of the profile's General tab that shows the My Cmaps folder and changes it: the
 * folder chosen is passed to the place manager at once.
 */
public class RootDirProfilePanel extends JPanel {
	private static final long serialVersionUID = 1L;

	private ResourceManagerMod _module;
	private CMapSettings _settings;
	private JTextField _folderFld = new JTextField(25);

	public RootDirProfilePanel(ResourceManagerMod module, CMapSettings settings) {
		super(new BorderLayout(5, 5));
		_module = module;
		_settings = settings;
		I18N i18n = new I18N("nlk.resourceManager.encodings.RootDirDialog");
		setBorder(BorderFactory.createTitledBorder(i18n.getString("profileTitle")));
		_folderFld.setEditable(false);
		// Refreshing again whenever the panel is added to a showing hierarchy lets the field catch
		// changes made elsewhere, such as through RootDirDialog.
		refresh();
		addAncestorListener(new AncestorListener() {
			public void ancestorAdded(AncestorEvent e) {
				refresh();
			}

			public void ancestorRemoved(AncestorEvent e) {
			}

			public void ancestorMoved(AncestorEvent e) {
			}
		});
		JButton change = new JButton(i18n.getString("change"));
		change.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The chooser opens at the folder shown now.
				JFileChooser fc = new JFileChooser(_folderFld.getText());
				fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
				if (fc.showOpenDialog(RootDirProfilePanel.this) == JFileChooser.APPROVE_OPTION)
					changeTo(fc.getSelectedFile().getPath());
			}
		});
		add(_folderFld, BorderLayout.CENTER);
		add(change, BorderLayout.EAST);
	}

	/** Asks the place manager to make dir My Cmaps, and shows the folder then set. */
	public void changeTo(final String dir) {
		// The event is posted on a new thread, not on the event thread that runs the button.
		new Thread("RootDirProfilePanel") {
			public void run() {
				try {
					Core.getCore().postModuleEvt(new ChangeRootDirectoryEvt(_module, dir));
				} catch (Exception xcp) {
					xcp.printStackTrace();
				}
				// Runs even when the post threw, so the field falls back to the folder still in
				// the settings; invokeLater keeps the Swing update on the event thread.
				javax.swing.SwingUtilities.invokeLater(() -> refresh());
			}
		}.start();
	}

	private void refresh() {
		Object dir = _settings.get(ServerList.ROOT_DIRECTORY_KEY);
		_folderFld.setText(dir == null ? "" : dir.toString());
	}
}
