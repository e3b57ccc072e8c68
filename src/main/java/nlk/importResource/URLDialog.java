/*
 * Modal dialog that collects a web address with its title, description and keywords, plus a label
 * and resource group when the longer constructor is used. Both constructors end in build, which
 * fills the fields, lays them out as label/field rows and wires OK and Cancel. OK runs accept,
 * which normalizes the address, makes a missing title from it, checks the title and copies it into
 * an empty label before hiding the dialog. showDlg then reports which button closed it, and the
 * getters read the edited values.
 */
package nlk.importResource;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DateFormat;
import java.util.Date;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import core.base.CoreDialog;
import core.base.CoreWnd;
import core.util.CoreOptionPane;
import core.util.I18N;

import nlk.base.MIMEType;
import nlk.util.IconMapper;
import nlk.util.resourceChoosers.EditLinkDialog;

/**
 * Asks for a web address and its properties: title (the resource name), description and
 * keywords and, when the link goes in a node's resource group, the link's label and group.
 * A missing title is made from the address; an address without its protocol gets "http://".
 */
public class URLDialog extends CoreDialog {
	private static final long serialVersionUID = 1L;

	public static final int CANCEL_SELECTED = 0;
	public static final int OK_SELECTED = 1;

	private I18N _i18N = new I18N("nlk.importResource.encodings.URLDialog");
	/**
	 * Stays CANCEL_SELECTED unless OK is pressed and accept succeeds, so any other way of closing
	 * counts as a cancel.
	 */
	private int _selection = CANCEL_SELECTED;
	/**
	 * The label field and group box are created only by the longer constructor; accept, getLabel
	 * and getResourceGroupType check them for null.
	 */
	private JTextField _labelFld;
	private JComboBox _groupBox;
	private JTextField _titleFld = new JTextField(30);
	private JTextField _urlFld = new JTextField(30);
	private JTextArea _descriptionFld = new JTextArea(3, 30);
	private JTextField _keywordsFld = new JTextField(30);
	private JPanel _form = new JPanel(new GridBagLayout());
	/**
	 * Next free grid row. addRow increments it, so rows appear in call order: the label and group
	 * rows come before the rows that build adds.
	 */
	private int _row;

	/** For a link in a resource group: its label and group come first. */
	public URLDialog(String label, String rgStr, String title, String url, String description, Vector keywords, String creator, Date added, Date modified, CoreWnd parent) {
		super(parent, "", true);
		_labelFld = new JTextField(label == null ? "" : label, 30);
		_groupBox = new JComboBox(ImportResourceMod.RESOURCE_GROUP_TYPES);
		_groupBox.setRenderer(new DefaultListCellRenderer() {
			public java.awt.Component getListCellRendererComponent(JList list, Object value, int index, boolean sel, boolean focus) {
				// The items are group-type keys; the renderer shows each key's display name and
				// icon instead of the raw string.
				JLabel l = (JLabel) super.getListCellRendererComponent(list, ImportResourceMod.getResourceGroupName((String) value), index, sel, focus);
				l.setIcon(IconMapper.getAssociatedIcon((String) value));
				return l;
			}
		});
		// Falls back to "rg_Web", the same default that getResourceGroupType returns when there is
		// no box.
		_groupBox.setSelectedItem(rgStr == null ? "rg_Web" : rgStr);
		addRow("label", _labelFld);
		addRow("group", _groupBox);
		build(title, url, description, keywords, creator, added, modified);
	}

	public URLDialog(String title, String url, String description, Vector keywords, String creator, Date added, Date modified, CoreWnd parent) {
		super(parent, "", true);
		build(title, url, description, keywords, creator, added, modified);
	}

	private void build(String title, String url, String description, Vector keywords, String creator, Date added, Date modified) {
		setTitle(_i18N.getString("title"));
		_titleFld.setText(title == null ? "" : title);
		_urlFld.setText(url == null ? "" : url);
		_descriptionFld.setText(description == null ? "" : description);
		_descriptionFld.setLineWrap(true);
		_descriptionFld.setWrapStyleWord(true);
		_keywordsFld.setText(EditLinkDialog.getKeywordsStr(keywords));
		addRow("url", _urlFld);
		addRow("urlTitle", _titleFld);
		addRow("description", new JScrollPane(_descriptionFld));
		addRow("keywords", _keywordsFld);
		DateFormat df = DateFormat.getDateTimeInstance();
		// Creator and dates are shown as read-only labels, each only when it was given.
		if (creator != null)
			addRow("creator", new JLabel(creator));
		if (added != null)
			addRow("added", new JLabel(df.format(added)));
		if (modified != null)
			addRow("modified", new JLabel(df.format(modified)));

		JButton ok = new JButton(_i18N.getString("ok"));
		JButton cancel = new JButton(_i18N.getString("cancel"));
		ok.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// When accept refuses, the dialog stays open so the user can correct the fields.
				if (accept()) {
					_selection = OK_SELECTED;
					setVisible(false);
				}
			}
		});
		cancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				_selection = CANCEL_SELECTED;
				setVisible(false);
			}
		});
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(ok);
		buttons.add(cancel);
		// Pressing Enter in any field acts as OK.
		getRootPane().setDefaultButton(ok);
		_form.setBorder(BorderFactory.createEmptyBorder(10, 10, 0, 10));
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(_form, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		pack();
		setResizable(true);
	}

	private void addRow(String key, JComponent comp) {
		GridBagConstraints c = new GridBagConstraints();
		c.gridy = _row++;
		c.insets = new Insets(3, 3, 3, 3);
		// The label column is anchored to the top right so labels line up beside taller components
		// such as the description area; the field column takes all the extra width.
		c.anchor = GridBagConstraints.NORTHEAST;
		_form.add(new JLabel(_i18N.getString(key)), c);
		c.gridx = 1;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.WEST;
		_form.add(comp, c);
	}

	/** Checks the address and the title, filling in what can be; false (with a message) when refused. */
	boolean accept() {
		String url = normalizeURL(_urlFld.getText());
		if (url == null) {
			// The message quotes the text as typed, because normalization failed and produced no
			// URL.
			CoreOptionPane.showMessage(this, _i18N.getString("invalidURLTitle"), _i18N.getString("invalidURLText", new String[] { _urlFld.getText() }), 0);
			return false;
		}
		_urlFld.setText(url);
		if (_titleFld.getText().trim().length() == 0)
			_titleFld.setText(titleFor(url));
		// The title is trimmed before validation, so a name made only of spaces was already
		// replaced by titleFor.
		String title = _titleFld.getText().trim();
		if (!EditLinkDialog.isResourceNameValid(title)) {
			CoreOptionPane.showMessage(this, _i18N.getString("invalidTitleTitle"), _i18N.getString("invalidTitleText", new String[] { EditLinkDialog.getInvalidCharacterStringForDisplay() }), 0);
			return false;
		}
		_titleFld.setText(title);
		// Only the group form has a label; an empty one takes the final title.
		if (_labelFld != null && _labelFld.getText().trim().length() == 0)
			_labelFld.setText(title);
		return true;
	}

	/** The address with "http://" added when it has no protocol, or null when it is no URL. */
	static String normalizeURL(String text) {
		String s = text == null ? "" : text.trim();
		if (s.length() == 0)
			return null;
		if (s.indexOf("://") < 0 && !s.toLowerCase().startsWith("mailto:") && !s.toLowerCase().startsWith("file:"))
			s = "http://" + s;
		try {
			URL u = new URL(s);
			if (u.getProtocol().startsWith("http") && (u.getHost() == null || u.getHost().length() == 0))
				return null;
			return s;
		} catch (MalformedURLException xcp) {
			return null;
		}
	}

	/** A resource name made from an address: its host and path, without what names may not hold. */
	static String titleFor(String url) {
		String s = url.replaceFirst("^[a-zA-Z]+:(//)?", "");
		while (s.endsWith("/"))
			s = s.substring(0, s.length() - 1);
		return EditLinkDialog.cleanupInvalidResourceName(s.replace('/', ' ').trim());
	}

	/** Shows the dialog until OK or Cancel: OK_SELECTED or CANCEL_SELECTED. */
	public int showDlg() {
		// _selection is read once setVisible returns, so the result is only meaningful when that
		// call blocks until OK or Cancel hides the dialog.
		setVisible(true);
		return _selection;
	}

	public String getLabel() {
		// In the short form there is no label field, so the title serves as the label.
		return _labelFld == null ? getURLTitle() : _labelFld.getText().trim();
	}

	public String getResourceGroupType() {
		return _groupBox == null ? "rg_Web" : (String) _groupBox.getSelectedItem();
	}

	public String getURL() {
		return _urlFld.getText().trim();
	}

	public String getURLTitle() {
		return _titleFld.getText().trim();
	}

	public MIMEType getMIMEType() {
		return ImportResourceMod.URL_TYPE;
	}

	public String getDescription() {
		// Unlike the other getters, the description is returned untrimmed.
		return _descriptionFld.getText();
	}

	public Vector getKeywords() {
		// Parses the field text with EditLinkDialog, the counterpart of the getKeywordsStr call
		// that filled it.
		return EditLinkDialog.getKeywords(_keywordsFld.getText());
	}
}
