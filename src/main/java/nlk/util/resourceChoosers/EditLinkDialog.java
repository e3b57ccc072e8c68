package nlk.util.resourceChoosers;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.net.URL;
import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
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

import nlk.base.LocaleList;
import nlk.base.MIMEType;
import nlk.base.ProjectAclInfo;
import nlk.base.ResourceInfo;
import nlk.base.ResourceReference;
import nlk.importResource.ImportResourceMod;
import nlk.util.FolderFetcher;
import nlk.util.IconMapper;
import nlk.util.MIMETypeFileInfoMapper;

/**
 * The dialog that edits a resource link's properties. Its static helpers check and clean
 * resource names and turn keyword lists into text and back; the other choosers use them.
 * The dialog shows the rows its constructor is given: a link's label and resource group, the
 * resource's name, type, file, description, keywords and language, who made it and when, the
 * author and the header and footer of a map, and one option (copy the resource to the server,
 * or link to the outside file). A name that is empty or not valid is refused. showDlg() gives 1
 * for OK (also for "Use as Background") and 0 for Cancel; getInput() gives what was entered.
 */
public class EditLinkDialog extends CoreDialog {
	private static final long serialVersionUID = 1L;

	/** What the dialog gives back: every field, entered or as given. */
	public static class Properties {
		public String _label;
		public String _resourceName;
		public String _resourceMIMEType;
		public String _resourceOtherTypeInfo;
		public String _resourceGroupType;
		public String _description;
		public Vector _keywords;
		public boolean _externalLink;
		public Locale _locale;
		public boolean _copyResourceToServer;
		public String _header;
		public String _footer;
		public String _author;
		public String _organization;
		public String _email;
	}

	private I18N _i18N = new I18N("nlk.util.resourceChoosers.encodings.EditLinkDialog");
	/**
	 * The values the constructor was given; getInput returns them for rows the dialog does not
	 * show.
	 */
	private Properties _given = new Properties();
	private int _result = 0;
	private boolean _useAsBackground;
	private ResourceInfo _resourceInfo;
	private URL _fileURL;

	private JPanel _form = new JPanel(new GridBagLayout());
	/**
	 * The next GridBag row; addRow takes one per call, so rows appear in the order they are added.
	 */
	private int _row;
	private JTextField _labelFld, _nameFld, _mimeFld, _keywordsFld, _authorFld, _organizationFld, _emailFld, _fileFld;
	private JComboBox _groupBox, _localeBox;
	private JTextArea _descriptionFld, _headerFld, _footerFld;
	private JCheckBox _optionBox;
	/**
	 * True: the check box answers _externalLink; false: it answers _copyResourceToServer.
	 */
	private boolean _optionIsExternalLink;
	private JButton _backgroundBtn;

	/** A link to a stored resource: its label, group and description; the resource is shown only. */
	public EditLinkDialog(String label, String resourceName, String mimeType, String otherTypeInfo, Vector pathToResource, String rgStr, String description, Vector keywords, CoreWnd parent, boolean allowUseAsBackground, boolean localResource, boolean copyResourceToServer) {
		super(parent, "", true);
		given(label, resourceName, mimeType, otherTypeInfo, rgStr, description, keywords, null);
		_given._copyResourceToServer = copyResourceToServer;
		addLabelAndGroup();
		// Read-only here, so checkInput skips the name and type unless setResourceNameEnabled or
		// setMimeTypeEnabled makes them editable.
		_nameFld = addTextRow("resourceName", resourceName, false);
		_mimeFld = addTextRow("resourceType", mimeType, false);
		if (pathToResource != null)
			addRow("location", new JLabel(FolderFetcher.getFolderPathStr(pathToResource, false)));
		addDescription();
		// Without a keywords row, getInput returns the given keywords, or an empty Vector for
		// null.
		if (keywords != null)
			_keywordsFld = addTextRow("keywords", getKeywordsStr(keywords), true);
		// Only offered for a local resource; otherwise getInput returns the given
		// copyResourceToServer value.
		if (localResource)
			addOption("copyResourceToServer", copyResourceToServer, false);
		finish(allowUseAsBackground);
	}

	/** A new resource to be linked (a file or a resource of a server): the link and the resource. */
	public EditLinkDialog(String label, String resourceName, String mimeType, String otherTypeInfo, String rgStr, String description, Vector keywords, String creator, Date added, Date modified, long size, Locale locale, CoreWnd parent, boolean allowUseAsBackground, boolean showExternalLinkOption, boolean externalLink) {
		super(parent, "", true);
		given(label, resourceName, mimeType, otherTypeInfo, rgStr, description, keywords, locale);
		_given._externalLink = externalLink;
		addLabelAndGroup();
		addResourceRows(resourceName, mimeType, keywords, locale);
		addInfoRows(creator, added, modified, size);
		if (showExternalLinkOption)
			addOption("externalLink", externalLink, true);
		finish(allowUseAsBackground);
	}

	/** A folder (or a resource without a link): its own properties. */
	public EditLinkDialog(String resourceName, String mimeType, String otherTypeInfo, String description, Vector keywords, String creator, Date added, Date modified, long size, FolderFetcher ff, ProjectAclInfo aclInfo, ResourceReference ref, CoreWnd parent) {
		super(parent, "", true);
		// No label or group row, so getInput returns a null label and group.
		given(null, resourceName, mimeType, otherTypeInfo, null, description, keywords, null);
		_nameFld = addTextRow("resourceName", resourceName, true);
		_mimeFld = addTextRow("resourceType", mimeType, true);
		addDescription();
		_keywordsFld = addTextRow("keywords", getKeywordsStr(keywords), true);
		addInfoRows(creator, added, modified, size);
		finish(false);
	}

	/** A map: its properties, its author and the header and footer printed with it. */
	public EditLinkDialog(String resourceName, String mimeType, String otherTypeInfo, String description, Vector keywords, String creator, Date added, Date modified, long size, String author, String organization, String email, Locale locale, String header, String footer, CoreWnd parent) {
		super(parent, "", true);
		given(null, resourceName, mimeType, otherTypeInfo, null, description, keywords, locale);
		_given._author = author;
		_given._organization = organization;
		_given._email = email;
		_given._header = header;
		_given._footer = footer;
		addResourceRows(resourceName, mimeType, keywords, locale);
		addInfoRows(creator, added, modified, size);
		_authorFld = addTextRow("author", author, true);
		_organizationFld = addTextRow("organization", organization, true);
		_emailFld = addTextRow("email", email, true);
		_headerFld = addTextAreaRow("header", header);
		_footerFld = addTextAreaRow("footer", footer);
		finish(false);
	}

	/**
	 * Also sets the title. It must run before addLabelAndGroup and addDescription, which read
	 * _given.
	 */
	private void given(String label, String name, String mime, String oti, String rgStr, String description, Vector keywords, Locale locale) {
		setTitle(_i18N.getString("title"));
		_given._label = label;
		_given._resourceName = name;
		_given._resourceMIMEType = mime;
		_given._resourceOtherTypeInfo = oti;
		_given._resourceGroupType = rgStr;
		_given._description = description;
		_given._keywords = keywords;
		_given._locale = locale;
	}

	private void addLabelAndGroup() {
		_labelFld = addTextRow("label", _given._label, true);
		_groupBox = new JComboBox(ImportResourceMod.RESOURCE_GROUP_TYPES);
		_groupBox.setRenderer(new DefaultListCellRenderer() {
			public java.awt.Component getListCellRendererComponent(JList list, Object value, int index, boolean sel, boolean focus) {
				// The items stay group type strings, which getInput returns; only the shown text
				// and icon come from the group.
				JLabel l = (JLabel) super.getListCellRendererComponent(list, ImportResourceMod.getResourceGroupName((String) value), index, sel, focus);
				l.setIcon(IconMapper.getAssociatedIcon((String) value));
				return l;
			}
		});
		// A null group leaves the first type selected, and getInput returns that type.
		if (_given._resourceGroupType != null) {
			boolean known = false;
			for (int i = 0; i < ImportResourceMod.RESOURCE_GROUP_TYPES.length; i++)
				known |= ImportResourceMod.RESOURCE_GROUP_TYPES[i].equals(_given._resourceGroupType);
			// A group missing from the list is added so it can be selected; otherwise
			// setSelectedItem would leave the first type selected.
			if (!known)
				_groupBox.addItem(_given._resourceGroupType);
			_groupBox.setSelectedItem(_given._resourceGroupType);
		}
		addRow("group", _groupBox);
	}

	private void addResourceRows(String name, String mime, Vector keywords, Locale locale) {
		_nameFld = addTextRow("resourceName", name, true);
		_mimeFld = addTextRow("resourceType", mime, true);
		addDescription();
		_keywordsFld = addTextRow("keywords", getKeywordsStr(keywords), true);
		_localeBox = new JComboBox();
		// Item 0 is a text, not a Locale; getInput turns it into a null locale.
		_localeBox.addItem(_i18N.getString("noLanguage"));
		Vector locales = LocaleList.getLocaleList();
		for (int i = 0; i < locales.size(); i++)
			_localeBox.addItem(locales.elementAt(i));
		// A locale whose language is not listed is added so it can be selected.
		if (locale != null && !locales.contains(new Locale(locale.getLanguage())))
			_localeBox.addItem(locale);
		// Null selects "no language". A listed locale, or one just added, selects itself;
		// otherwise its bare language is selected, so fr_CA with only fr listed gives fr on OK.
		_localeBox.setSelectedItem(locale == null ? _localeBox.getItemAt(0) : locales.contains(locale) || !locales.contains(new Locale(locale.getLanguage())) ? (Object) locale : new Locale(locale.getLanguage()));
		_localeBox.setRenderer(new DefaultListCellRenderer() {
			public java.awt.Component getListCellRendererComponent(JList list, Object value, int index, boolean sel, boolean focus) {
				return super.getListCellRendererComponent(list, value instanceof Locale ? ((Locale) value).getDisplayName() : value, index, sel, focus);
			}
		});
		addRow("language", _localeBox);
	}

	private void addDescription() {
		_descriptionFld = addTextAreaRow("description", _given._description);
	}

	private void addInfoRows(String creator, Date added, Date modified, long size) {
		DateFormat df = DateFormat.getDateTimeInstance();
		// An empty creator and a size of 0 or less leave their rows out.
		if (creator != null && creator.length() > 0)
			addRow("creator", new JLabel(creator));
		if (added != null)
			addRow("added", new JLabel(df.format(added)));
		if (modified != null)
			addRow("modified", new JLabel(df.format(modified)));
		if (size > 0)
			addRow("size", new JLabel(_i18N.getString("bytes", new String[] { String.valueOf(size) })));
	}

	private void addOption(String key, boolean selected, boolean isExternalLink) {
		_optionBox = new JCheckBox(_i18N.getString(key), selected);
		_optionIsExternalLink = isExternalLink;
		// A row without a key has no label; the component goes in column 1.
		addRow(null, _optionBox);
	}

	private JTextField addTextRow(String key, String value, boolean editable) {
		JTextField f = new JTextField(value == null ? "" : value, 30);
		f.setEditable(editable);
		addRow(key, f);
		return f;
	}

	private JTextArea addTextAreaRow(String key, String value) {
		JTextArea a = new JTextArea(value == null ? "" : value, 3, 30);
		a.setLineWrap(true);
		a.setWrapStyleWord(true);
		addRow(key, new JScrollPane(a));
		return a;
	}

	private void addRow(String key, JComponent comp) {
		GridBagConstraints c = new GridBagConstraints();
		c.gridy = _row++;
		c.insets = new Insets(3, 3, 3, 3);
		// The label is anchored top right so it lines up with the first line of a text area.
		c.anchor = GridBagConstraints.NORTHEAST;
		if (key != null)
			_form.add(new JLabel(_i18N.getString(key)), c);
		c.gridx = 1;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.WEST;
		_form.add(comp, c);
	}

	/**
	 * Runs after every row is added, so pack sizes them all; setResourceInfo packs again for the
	 * row it adds.
	 */
	private void finish(boolean allowUseAsBackground) {
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		if (allowUseAsBackground) {
			_backgroundBtn = new JButton(_i18N.getString("useAsBackground"));
			_backgroundBtn.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					_useAsBackground = true;
					// Use as Background closes with 1 without checkInput.
					close(1);
				}
			});
			buttons.add(_backgroundBtn);
		}
		JButton ok = new JButton(_i18N.getString("ok"));
		ok.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Refused input keeps the dialog open.
				if (checkInput())
					close(1);
			}
		});
		JButton cancel = new JButton(_i18N.getString("cancel"));
		cancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				close(0);
			}
		});
		buttons.add(ok);
		buttons.add(cancel);
		// Enter presses OK and so also goes through checkInput.
		getRootPane().setDefaultButton(ok);
		_form.setBorder(BorderFactory.createEmptyBorder(10, 10, 0, 10));
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(_form, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		setResizable(true);
		pack();
	}

	/**
	 * The dialog is modal, so hiding it lets setVisible(true) in showDlg return.
	 */
	private void close(int result) {
		_result = result;
		setVisible(false);
	}

	/**
	 * Checks what was entered; false, after telling the user, when the resource name is empty or
	 * not valid or the type is not "major/minor".
	 */
	boolean checkInput() {
		// Only editable fields are checked; a read-only name or type is taken as given.
		if (_nameFld != null && _nameFld.isEditable()) {
			String name = _nameFld.getText().trim();
			String msg = null;
			if (name.length() == 0)
				msg = _i18N.getString("noName");
			else if (!isResourceNameValid(name))
				msg = _i18N.getString("invalidName", new String[] { getInvalidCharacterStringForDisplay() });
			if (msg != null) {
				CoreOptionPane.showMessage(this, _i18N.getString("invalidNameTitle"), msg, 0);
				return false;
			}
		}
		if (_mimeFld != null && _mimeFld.isEditable()) {
			MIMEType mt = new MIMEType(_mimeFld.getText());
			// The type needs both a major and a minor part, as in "image/png".
			if (mt.getMajorType().length() == 0 || mt.getMinorType().length() == 0) {
				CoreOptionPane.showMessage(this, _i18N.getString("invalidTypeTitle"), _i18N.getString("invalidType", new String[] { _mimeFld.getText() }), 0);
				return false;
			}
		}
		return true;
	}

	/** Shows the dialog until it is closed: 1 for OK or Use as Background, 0 for Cancel. */
	public int showDlg() {
		// Reset so that closing the window without a button gives 0.
		_result = 0;
		setVisible(true);
		// The chosen file's URL goes back to the resource only on 1.
		if (_result == 1 && _resourceInfo != null && _fileURL != null)
			_resourceInfo.putTrans("FILE_URL", _fileURL);
		return _result;
	}

	public boolean useAsBackground() {
		return _useAsBackground;
	}

	/**
	 * The resource the dialog edits. When it carries the URL of its file (transient value
	 * "FILE_URL"), the file is shown and can be changed; the new file's URL is put back there.
	 */
	public void setResourceInfo(ResourceInfo ri) {
		_resourceInfo = ri;
		Object url = ri == null ? null : ri.getTrans("FILE_URL");
		// The file row needs a URL value and is added only once; a later call changes
		// _resourceInfo but keeps the first file row.
		if (!(url instanceof URL) || _fileFld != null)
			return;
		_fileURL = (URL) url;
		_fileFld = new JTextField(fileName(_fileURL), 30);
		_fileFld.setEditable(false);
		JButton browse = new JButton(_i18N.getString("browse"));
		browse.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				chooseFile();
			}
		});
		JPanel p = new JPanel(new BorderLayout(5, 0));
		p.add(_fileFld, BorderLayout.CENTER);
		p.add(browse, BorderLayout.EAST);
		addRow("file", p);
		pack();
	}

	private static String fileName(URL url) {
		try {
			// A file URL is shown as a path; any other URL, or one that cannot become a File, as
			// its text.
			return new File(url.toURI()).getPath();
		} catch (Exception xcp) {
			return url.toString();
		}
	}

	/** Lets the user pick another file; the type follows the new file. */
	private void chooseFile() {
		JFileChooser fc = new JFileChooser();
		try {
			// A URL that is not a file leaves the chooser at its default folder.
			fc.setSelectedFile(new File(_fileURL.toURI()));
		} catch (Exception xcp) {
		}
		if (fc.showOpenDialog(this) != JFileChooser.APPROVE_OPTION || fc.getSelectedFile() == null)
			return;
		try {
			File f = fc.getSelectedFile();
			_fileURL = f.toURI().toURL();
			_fileFld.setText(f.getPath());
			if (_mimeFld != null)
				_mimeFld.setText(MIMETypeFileInfoMapper.getMIMEType(f).toString());
			if (_resourceInfo != null)
				_resourceInfo.setFilename(f.getName());
		} catch (Exception xcp) {
			xcp.printStackTrace();
		}
	}

	public void setResourceNameEnabled(boolean enabled) {
		if (_nameFld != null)
			_nameFld.setEditable(enabled);
	}

	public void setMimeTypeEnabled(boolean enabled) {
		if (_mimeFld != null)
			_mimeFld.setEditable(enabled);
	}

	/** What was entered; fields the dialog did not show keep what was given (never null text). */
	public Properties getInput() {
		Properties p = new Properties();
		p._label = _labelFld != null ? _labelFld.getText().trim() : _given._label;
		p._resourceName = _nameFld != null ? _nameFld.getText().trim() : nn(_given._resourceName);
		// The type is passed through MIMEType, so it comes back as MIMEType.toString gives it.
		p._resourceMIMEType = _mimeFld != null ? new MIMEType(_mimeFld.getText()).toString() : nn(_given._resourceMIMEType);
		p._resourceOtherTypeInfo = _given._resourceOtherTypeInfo;
		p._resourceGroupType = _groupBox != null ? (String) _groupBox.getSelectedItem() : _given._resourceGroupType;
		p._description = _descriptionFld != null ? _descriptionFld.getText() : nn(_given._description);
		// Never null: an empty Vector stands for no keywords.
		p._keywords = _keywordsFld != null ? getKeywords(_keywordsFld.getText()) : _given._keywords != null ? _given._keywords : new Vector();
		// The "no language" item gives null.
		p._locale = _localeBox != null ? (_localeBox.getSelectedItem() instanceof Locale ? (Locale) _localeBox.getSelectedItem() : null) : _given._locale;
		// The one check box answers only its own field; the other field keeps its given value.
		p._externalLink = _optionBox != null && _optionIsExternalLink ? _optionBox.isSelected() : _given._externalLink;
		p._copyResourceToServer = _optionBox != null && !_optionIsExternalLink ? _optionBox.isSelected() : _given._copyResourceToServer;
		p._author = _authorFld != null ? _authorFld.getText().trim() : nn(_given._author);
		p._organization = _organizationFld != null ? _organizationFld.getText().trim() : nn(_given._organization);
		p._email = _emailFld != null ? _emailFld.getText().trim() : nn(_given._email);
		p._header = _headerFld != null ? _headerFld.getText() : nn(_given._header);
		p._footer = _footerFld != null ? _footerFld.getText() : nn(_given._footer);
		return p;
	}

	private static String nn(String s) {
		return s == null ? "" : s;
	}

	/**
	 * Edits a resource's own properties (name, type, description, keywords, language) in the
	 * dialog and, on OK, puts them in ri. With showExternalLinkOption the user also chooses
	 * whether the file is linked where it is; that choice goes to externalLink[0].
	 */
	public static boolean editResourceProperties(ResourceInfo ri, boolean showExternalLinkOption, boolean linkToExternalFile, boolean[] externalLink, CoreWnd parent) {
		EditLinkDialog dlg = new EditLinkDialog(ri, showExternalLinkOption, linkToExternalFile, parent);
		dlg.setResourceInfo(ri);
		dlg.centerOnCoreWnd();
		// Anything but 1 leaves ri's properties as they were.
		if (dlg.showDlg() != 1)
			return false;
		Properties p = dlg.getInput();
		ri.setResourceName(p._resourceName);
		ri.setResourceMIMETypeRef(new MIMEType(p._resourceMIMEType));
		ri.setResourceDescription(p._description);
		ri.setKeywords(p._keywords);
		ri.setLocale(p._locale);
		// A null or empty array drops the external link choice.
		if (externalLink != null && externalLink.length > 0)
			externalLink[0] = p._externalLink;
		return true;
	}

	private EditLinkDialog(ResourceInfo ri, boolean showExternalLinkOption, boolean externalLink, CoreWnd parent) {
		super(parent, "", true);
		given(null, ri.getResourceName(), String.valueOf(ri.getResourceMIMETypeRef()), ri.getResourceOtherTypeInfo(), null, ri.getResourceDescription(), ri.getKeywords(), ri.getLocale());
		_given._externalLink = externalLink;
		addResourceRows(ri.getResourceName(), String.valueOf(ri.getResourceMIMETypeRef()), ri.getKeywords(), ri.getLocale());
		addInfoRows(ri.getResourceCreator(), ri.getTimeResourceAddedRef(), ri.getTimeResourceModifiedRef(), ri.getResourceSize());
		if (showExternalLinkOption)
			addOption("externalLink", externalLink, true);
		finish(false);
	}

	/** The characters a resource name may not hold (file systems refuse them). */
	private static final String INVALID_CHARACTERS = "/\\:*?\"<>|";

	/** A name is valid when it is not empty, does not begin with a period and has no invalid character. */
	public static boolean isResourceNameValid(String name) {
		if (name == null || name.trim().length() == 0 || name.startsWith("."))
			return false;
		for (int i = 0; i < name.length(); i++)
			if (INVALID_CHARACTERS.indexOf(name.charAt(i)) >= 0 || Character.isISOControl(name.charAt(i)))
				return false;
		return true;
	}

	/** The invalid characters, spaced for a message. */
	public static String getInvalidCharacterStringForDisplay() {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < INVALID_CHARACTERS.length(); i++)
			sb.append(i > 0 ? " " : "").append(INVALID_CHARACTERS.charAt(i));
		return sb.toString();
	}

	/** The name with each invalid character made "_" and without leading periods. */
	public static String cleanupInvalidResourceName(String name) {
		if (name == null)
			return "";
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < name.length(); i++) {
			char c = name.charAt(i);
			// Control characters become "_" too.
			sb.append(INVALID_CHARACTERS.indexOf(c) >= 0 || Character.isISOControl(c) ? '_' : c);
		}
		String s = sb.toString().trim();
		// Trimmed first, so " .x" gives "x"; e.g. "a:b?" gives "a_b_", and "..." gives "".
		while (s.startsWith("."))
			s = s.substring(1);
		return s;
	}

	/** The keywords of a comma-separated text, each trimmed, empty ones left out. */
	public static Vector getKeywords(String text) {
		Vector keywords = new Vector();
		// E.g. "a, ,b,," gives [a, b]; null gives an empty Vector.
		for (StringTokenizer st = new StringTokenizer(text == null ? "" : text, ","); st.hasMoreTokens();) {
			String k = st.nextToken().trim();
			if (k.length() > 0)
				keywords.add(k);
		}
		return keywords;
	}

	/** The keywords as one text, separated by commas. */
	public static String getKeywordsStr(Vector keywords) {
		StringBuffer sb = new StringBuffer();
		// Null gives "". A keyword holding a comma comes back from getKeywords as two keywords.
		for (int i = 0; keywords != null && i < keywords.size(); i++)
			sb.append(i > 0 ? ", " : "").append(keywords.elementAt(i));
		return sb.toString();
	}
}
