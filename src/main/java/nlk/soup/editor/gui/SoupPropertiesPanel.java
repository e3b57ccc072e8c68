/*
 * Swing panel for creating or editing a Soup: its name, expiration, description, member table,
 * published-claims table, filter choice and permission checkboxes. Each table action changes the
 * in-memory Soup at once and appends a numbered SoupModification to a shared list.
 * getModifications later turns any field differences into further entries and returns that list,
 * while getSoup copies field values into the Soup without recording anything. In edit mode,
 * showing the panel starts a java.util.Timer that runs a GetSoupModificationHistoryTask, with this
 * panel as its handler, and the handle* callbacks mirror reported changes in the tables. OK, and
 * adding or removing discussion threads, run on new threads and pass work to the
 * SoupPropertiesPanelHandler.
 */
package nlk.soup.editor.gui;

import core.base.Core;
import core.base.CoreWnd;
import core.base.Module;
import core.exception.InvalidWndXcp;
import core.util.CoreOptionPane;
import core.util.I18N;
import core.util.SysUtils;

import edu.uwf.exception.GenericXcp;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.Enumeration;
import java.util.Timer;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableColumn;

import nlk.base.ExtHashtable;
import nlk.base.MIMEType;
import nlk.base.ObjectId;
import nlk.base.ResourceInfo;
import nlk.base.Soup;
import nlk.event.soup.SoupServiceEvt;
import nlk.event.soup.SoupServiceRepEvt;
import nlk.exception.InvalidParameterXcp;
import nlk.exception.soup.SoupXcp;
import nlk.soup.common.PublishedSoupClaim;
import nlk.soup.common.SoupDTInfo;
import nlk.soup.common.SoupInfo;
import nlk.soup.common.SoupLocationInfo;
import nlk.soup.common.SoupModification;
import nlk.soup.common.SoupProposition;
import nlk.soup.common.SoupUser;
import nlk.soup.common.SoupUserPublicInfo;
import nlk.soup.utils.GetSoupModificationHistoryTask;
import nlk.soup.utils.GetSoupModificationHistoryTaskHandler;
import nlk.soup.utils.NoFilter;
import nlk.soup.utils.RadioButtonTableCellEditor;
import nlk.soup.utils.RadioButtonTableCellRenderer;
import nlk.soup.utils.SoupFilter;
import nlk.soup.utils.SoupUtils;
import nlk.soup.utils.TwoOfThreeFilter;
import nlk.util.CMapSettings;
import nlk.util.UserInfo;
import nlk.util.resourceChoosers.EditLinkDialog;

/**
 * The two constructors fix the panel mode: the short one builds a fresh Soup and uses
 * CREATE_SOUP_MODE, and the long one wraps an existing Soup and uses EDIT_SOUP_MODE. Both then
 * share initComponents.
 */
public class SoupPropertiesPanel extends JPanel implements GetSoupModificationHistoryTaskHandler {

	private I18N _i18n;
	private Core _core;
	private Module _mod;
	private SoupPropertiesPanelHandler _handler;
	
	/**
	 * The Soup being created or edited. Table buttons, history callbacks, getSoup and
	 * getModifications all change this same object in place, so Cancel leaves earlier table edits
	 * applied to it.
	 */
	private Soup _soup;
	
	/**
	 * Held as Object because it may be a CoreWnd, another Window, or null. Dialogs use it as owner
	 * only when it is a CoreWnd, and destroyParentWnd handles each case separately.
	 */
	private Object _parentWnd;
	
	//users table
	private JTextField _soupNameTextField;
	private JTextArea _descriptionTextArea;
	private JCheckBox _soupExpirationDateCheckBox;
	private JTextField _soupExpirationDateTextField;
	JTable _usersTable;
	UsersTableModel _usersTableModel;
	private JButton _addUserButton;
	private JButton _removeUserButton;
	private JButton _deleteUsersClaimsButton;
	
	//soup claims table
	private JTable _soupClaimsTable;
	SoupClaimsTableModel _soupClaimsTableModel;
	private JButton _addClaimButton;
	private JButton _removeClaimButton;
	private JButton _addDTButton;
	private JButton _removeDTButton;
	private JButton _openDTButton;
	
	//filter and options
	private JComboBox _filterComboBox;
	private JCheckBox _allowNonMembersToJoinCheckbox;
	private JCheckBox _allowAnonymousUserParticipationCheckbox;
	private JCheckBox _allowUsersToUnpublishClaimsCheckbox;
	private JCheckBox _retainWithdrawnCmapsClaimsCheckbox;
	
	//keep track of modifications to the soup
	private Vector _soupModifications;
	/**
	 * Sequence number for the next SoupModification. Every site post-increments it, so numbers
	 * start at 0 and rise by one, and it is never reset after initComponents.
	 */
	private int _soupModificationsCtr;
	
	/**
	 * Read once in initComponents; while false, the add, remove and open discussion-thread buttons
	 * stay disabled.
	 */
	private boolean _isDTModuleAvailable;
	
	/**
	 * Set only by the edit constructor, so it stays 0 in create mode. It seeds the expiration text
	 * field and is the baseline getSoup and getModifications compare the text against.
	 */
	private int _daysUntilSoupExpires;
	
	/**
	 * Replaced by a new Timer on each start call and null until the first one.
	 */
	private Timer _getSoupHistoryModificationTimer;
	/**
	 * Starts at the soup's modification-history size. The history task reads and advances it
	 * through the getter, increment and set methods below.
	 */
	private int _soupModificationHistoryIndex;
	
	private int _panelMode;
	
	public static final int CREATE_SOUP_MODE = 0;
	public static final int EDIT_SOUP_MODE = 1;
	/**
	 * Compared with the value CoreOptionPane.showMessage returns when it is given the options
	 * array whose slot 0 is the yes label.
	 */
	private static final int YES_OPTION = 0;
	private static final int NO_OPTION = 1;
	
	/**
	 * Shown, disabled, in the expiration field when the soup is not set to expire, so ticking the
	 * box offers 30 days as the starting value.
	 */
	private static final int DEFAULT_SOUP_EXPIRATION_TIME = 30;	//days
	
	/**
	 * The new Soup gets a NoFilter, the current user and a fresh ObjectId. A ResourceInfo is then
	 * attached using the user name from the app settings.
	 */
	public SoupPropertiesPanel(Core core, Module mod, SoupPropertiesPanelHandler handler) {
		_panelMode = CREATE_SOUP_MODE;
		Soup soup = new Soup(new NoFilter(), -1, SoupUtils.getCurrentUser(core), new ObjectId(), false, false, false, false);
		try {
			UserInfo userInfo = UserInfo.getUserInfo((CMapSettings)core.getAppSettings());
			soup.setResourceInfoRef(
				new ResourceInfo(
					"", "", userInfo.getName(), userInfo.getName(),
					new MIMEType("x-soup/x-storable")
				)
			);
		} catch (InvalidParameterXcp xcp) {
			// On InvalidParameterXcp the trace is printed and setup continues with the soup as it
			// stands.
			xcp.printStackTrace();
		}
		initComponents(core, mod, handler, soup);
	}
	
	/**
	 * A negative daysUntilExpires is accepted here and shown as 0 by
	 * createSoupExpirationDatePanel.
	 */
	public SoupPropertiesPanel(Core core, Module mod, SoupPropertiesPanelHandler handler, Soup soup, int daysUntilExpires) {
		_panelMode = EDIT_SOUP_MODE;
		_daysUntilSoupExpires = daysUntilExpires;
		initComponents(core, mod, handler, soup);
	}

	/**
	 * Every argument must be non-null. The fields are assigned before any create* method runs,
	 * because those methods read _soup and _i18n.
	 */
	private void initComponents(Core core, Module mod, SoupPropertiesPanelHandler handler, Soup soup) {
		if (core == null) throw new NullPointerException("core");
		if (mod == null) throw new NullPointerException("mod");
		if (handler == null) throw new NullPointerException("handler");
		if (soup == null) throw new NullPointerException("soup");
		_core = core;
		_mod = mod;
		_handler = handler;
		_soup = soup;
		
		_i18n = new I18N("nlk.soup.editor.gui.encodings.SoupPropertiesPanel");

		_soupModifications = new Vector();
		_soupModificationsCtr = 0;
		// The history index begins past the entries the soup already holds.
		_soupModificationHistoryIndex = _soup.getSoupModificationHistorySize();
		
		_isDTModuleAvailable = SoupUtils.isDTModuleAvailable(_core);
		
		// The UIManager key set next is an application-wide default, so every JTable created
		// afterwards also draws no focus highlight border.
		setLayout(new GridBagLayout());

		//make sure focus border for JTable is invisible
		UIManager.put("Table.focusCellHighlightBorder", new EmptyBorder(1,1,1,1));

		// Row 0 holds the main content with both weights 1, so it takes all extra space. Row 1
		// holds the button strip with weight 0, so it keeps its preferred height.
		add(
			createMainPanel(),
			new GridBagConstraints(
				0, 0, 1, 1, 1, 1, GridBagConstraints.CENTER,
				GridBagConstraints.BOTH, new Insets(13, 13, 13, 13), 0, 0
			)
		);
		add(
			createButtonPanel(),
			new GridBagConstraints(
				0, 1, 1, 1, 0, 0, GridBagConstraints.CENTER,
				GridBagConstraints.HORIZONTAL, new Insets(0, 13, 13, 13), 0, 0
			)
		);
		
		// In edit mode, ancestorAdded starts history polling and ancestorRemoved cancels it, so
		// polling runs only while the panel is in a shown hierarchy. The parent window is recorded
		// each time the panel is added.
		addAncestorListener( 
			new AncestorListener() {
				public void ancestorAdded(AncestorEvent evt) {
					//set the parent window
					Object parentWnd = SysUtils.getParentWindow(evt.getComponent());
					setParentWnd(parentWnd);
					//start the timer that fetches the most recent soup modifications
					if (_panelMode == EDIT_SOUP_MODE) {
						// The arguments are period then delay: the first poll runs at once, then
						// polls repeat every 30,000 ms.
						startGetSoupModificationHistoryTimer(30*1000 /*30 seconds*/, 0);
					}
				}
				
				public void ancestorMoved(AncestorEvent evt) { 
				}
				
				public void ancestorRemoved(AncestorEvent evt) {
					//stop the timer that fetches the most recent soup modifications
					if (_panelMode == EDIT_SOUP_MODE) {
						stopGetSoupModificationHistoryTimer();
					}
				}
			}
		);
	}
	
	/**
	 * Labels sit in column 0, anchored east, and editors sit in column 1. Only column 1 has
	 * horizontal weight. Vertical weights are 0.5 for the description and 1 each for the users and
	 * claims panels, so extra height splits 1:2:2. For example, 250 spare pixels give 50, 100 and
	 * 100.
	 */
	private JPanel createMainPanel() {
		// The leading asterisk marks a required field; the note in createButtonPanel explains it.
		JLabel soupNameLabel = new JLabel("*" + _i18n.getString("soupNameLabel") + ":");
		soupNameLabel.setFont(SoupUtils.LARGE_FONT);
		
		_soupNameTextField = new JTextField(_soup.getResourceInfoRef().getResourceName());
		_soupNameTextField.setFont(SoupUtils.LARGE_FONT);
		
		JPanel expirationPanel = createSoupExpirationDatePanel();
		
		JLabel descriptionLabel = new JLabel(_i18n.getString("descriptionLabel") + ":");
		descriptionLabel.setFont(SoupUtils.LARGE_FONT);
		
		_descriptionTextArea = new JTextArea(_soup.getResourceInfoRef().getResourceDescription());
		_descriptionTextArea.setFont(SoupUtils.LARGE_FONT);
		_descriptionTextArea.setLineWrap(true);
		_descriptionTextArea.setWrapStyleWord(true);
		JScrollPane descriptionPane = new JScrollPane(_descriptionTextArea);
		
		JLabel usersLabel = new JLabel(_i18n.getString("usersLabel") + ":");
		usersLabel.setFont(SoupUtils.LARGE_FONT);
		JPanel usersPanel = createUsersTablePanel();
		
		JLabel soupClaimsLabel = new JLabel(_i18n.getString("soupClaimsLabel") + ":");
		soupClaimsLabel.setFont(SoupUtils.LARGE_FONT);
		JPanel claimsPanel = createSoupClaimsTablePanel();
		
		JLabel filterLabel = new JLabel(_i18n.getString("filterLabel") + ":");
		filterLabel.setFont(SoupUtils.LARGE_FONT);		
		JPanel filterPanel = createFilterComboBoxPanel();
		
		JPanel optionsPanel = createOptionsPanel();
		
		//lay out the components
		JPanel mainPanel = new JPanel(new GridBagLayout());
		mainPanel.add(
			soupNameLabel,
			new GridBagConstraints(
				0, 0, 1, 1, 0, 0, GridBagConstraints.EAST,
				GridBagConstraints.NONE, new Insets(0, 0, 13, 0), 0, 0
			)
		);
		mainPanel.add(
			_soupNameTextField, 
			new GridBagConstraints(
				1, 0, 1, 1, 1, 0, GridBagConstraints.CENTER,
				GridBagConstraints.HORIZONTAL, new Insets(0, 11, 13, 0), 0, 0
			)
		);
		// Weight 0.5 with fill NONE keeps the expiration controls at their preferred size on the
		// left of column 1.
		mainPanel.add(
			expirationPanel,
			new GridBagConstraints(
				1, 1, 1, 1, 0.5, 0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(0, 7, 13, 0), 0, 0
			)
		);
		mainPanel.add(
			descriptionLabel,
			new GridBagConstraints(
				0, 2, 1, 1, 0, 0, GridBagConstraints.NORTHEAST,
				GridBagConstraints.NONE, new Insets(0, 0, 13, 0), 0, 0
			)
		);
		mainPanel.add(
			descriptionPane,
			new GridBagConstraints(
				1, 2, 1, 1, 1, 0.5, GridBagConstraints.CENTER,
				GridBagConstraints.BOTH, new Insets(0, 11, 13, 0), 0, 0
			)
		);
		mainPanel.add(
			usersLabel,
			new GridBagConstraints(
				0, 3, 1, 1, 0, 0, GridBagConstraints.NORTHEAST,
				GridBagConstraints.NONE, new Insets(0, 0, 13, 0), 0, 0
			)
		);
		mainPanel.add(
			usersPanel,
			new GridBagConstraints(
				1, 3, 1, 1, 1, 1, GridBagConstraints.CENTER,
				GridBagConstraints.BOTH, new Insets(0, 11, 13, 0), 0, 0
			)
		);
		mainPanel.add(
			soupClaimsLabel,
			new GridBagConstraints(
				0, 4, 1, 1, 0, 0, GridBagConstraints.NORTHEAST,
				GridBagConstraints.NONE, new Insets(0, 0, 13, 0), 0, 0
			)
		);
		mainPanel.add(
			claimsPanel,
			new GridBagConstraints(
				1, 4, 1, 1, 1, 1, GridBagConstraints.CENTER,
				GridBagConstraints.BOTH, new Insets(0, 11, 13, 0), 0, 0
			)
		);
		mainPanel.add(
			filterLabel,
			new GridBagConstraints(
				0, 5, 1, 1, 0, 0, GridBagConstraints.EAST,
				GridBagConstraints.NONE, new Insets(0, 0, 13, 0), 0, 0
			)
		);
		mainPanel.add(
			filterPanel,
			new GridBagConstraints(
				1, 5, 1, 1, 1, 0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(0, 6, 13, 0), 0, 0
			)
		);
		mainPanel.add(
			optionsPanel,
			new GridBagConstraints(
				1, 6, 1, 1, 1, 0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(0, 7, 0, 0), 0, 0
			)
		);
		
		return mainPanel;
	}

	/**
	 * The checkbox's listener keeps the day-count field enabled exactly when the box is ticked.
	 * The initial state follows isSoupSetToExpire on the soup.
	 */
	protected JPanel createSoupExpirationDatePanel() {
		_soupExpirationDateCheckBox = new JCheckBox(_i18n.getString("soupExpirationDateCheckBox"));
		_soupExpirationDateCheckBox.setFont(SoupUtils.LARGE_FONT);
		_soupExpirationDateCheckBox.addActionListener( 
			new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					_soupExpirationDateTextField.setEnabled(_soupExpirationDateCheckBox.isSelected());
				}
			}
		);
		
		_soupExpirationDateTextField = new JTextField();
		_soupExpirationDateTextField.setFont(SoupUtils.LARGE_FONT);
		_soupExpirationDateTextField.setHorizontalAlignment(SwingConstants.RIGHT);
		// The field has no column count, so this minimum size keeps it visible when GridBagLayout
		// has to fall back to minimum sizes.
		_soupExpirationDateTextField.setMinimumSize(new Dimension(26, 20));
		if (_soup.isSoupSetToExpire()) {
			_soupExpirationDateCheckBox.setSelected(true);
			_soupExpirationDateTextField.setEnabled(true);
			// A negative remaining-days value is shown as "0". validatePanelFieldValues rejects 0
			// when the box is ticked, so the user must enter a positive count before OK succeeds.
			if (_daysUntilSoupExpires < 0) {
				_soupExpirationDateTextField.setText("0");
			} else {
				_soupExpirationDateTextField.setText((new Integer(_daysUntilSoupExpires)).toString());
			}
		} else {
			_soupExpirationDateCheckBox.setSelected(false);
			_soupExpirationDateTextField.setEnabled(false);
			_soupExpirationDateTextField.setText((new Integer(SoupPropertiesPanel.DEFAULT_SOUP_EXPIRATION_TIME)).toString());
		}
		
		JLabel expirationLabel = new JLabel(_i18n.getString("soupExpirationDateLabel"));
		expirationLabel.setFont(SoupUtils.LARGE_FONT);
		
		JPanel expirationPanel = new JPanel(new GridBagLayout());
		expirationPanel.add(
			_soupExpirationDateCheckBox,
			new GridBagConstraints(
				0, 0, 1, 1, 0, 0, GridBagConstraints.CENTER,
				GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0
			)
		);
		expirationPanel.add(
			_soupExpirationDateTextField,
			new GridBagConstraints(
				1, 0, 1, 1, 1, 0, GridBagConstraints.CENTER,
				GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 5), 0, 0
			)
		);
		expirationPanel.add(
			expirationLabel,
			new GridBagConstraints(
				2, 0, 1, 1, 0, 0, GridBagConstraints.CENTER,
				GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0
			)
		);
		return expirationPanel;
	}
	
	/**
	 * Column 0 holds the userid, and columns 1 and 2 are radio-button cells for permanent member
	 * and visiting contributor. Rows are filled from the soup's two userid lists.
	 */
	private JPanel createUsersTablePanel() {
		//create and set up the table header
		Vector tableHeader = new Vector();
		tableHeader.add(_i18n.getString("useridColumnHeading"));
		tableHeader.add(_i18n.getString("permanentMemberColumnHeading"));
		tableHeader.add(_i18n.getString("visitingContributorColumnHeading"));

		//create and set up the table
		_usersTableModel = new UsersTableModel(
			_soup.getPermanentMemberUserids(),
			_soup.getVisitingContributorUserids(),
			tableHeader
		);
		_usersTable = new JTable(_usersTableModel);
		_usersTable.getTableHeader().setFont(SoupUtils.LARGE_FONT);
		_usersTable.getTableHeader().setMinimumSize(new Dimension(0, 20));
		// Adjusting events are skipped, so the button states are recomputed once per finished
		// selection change, not on every drag step.
		_usersTable.getSelectionModel().addListSelectionListener(
			new ListSelectionListener() {
				public void valueChanged(ListSelectionEvent evt) {
					if(!evt.getValueIsAdjusting()) {
						enableUsersTableButtons();
					}
				}
			}
		);
		_usersTable.getColumnModel().getColumn(0).setCellRenderer(new UsersTableCellRenderer());
		TableColumn pmColumn = _usersTable.getColumnModel().getColumn(1);
		pmColumn.setCellRenderer(new RadioButtonTableCellRenderer());
		pmColumn.setCellEditor(new RadioButtonTableCellEditor(_usersTable));
		TableColumn vcColumn = _usersTable.getColumnModel().getColumn(2);
		vcColumn.setCellRenderer(new RadioButtonTableCellRenderer());
		vcColumn.setCellEditor(new RadioButtonTableCellEditor(_usersTable));

		_usersTable.getTableHeader().addMouseListener(new UsersTableHeaderSorter(this));

		JScrollPane usersPane = new JScrollPane(_usersTable);
		usersPane.getViewport().setBackground(Color.WHITE);
		
		_addUserButton = new JButton(_i18n.getString("addUserButton") + "...");
		_addUserButton.setFont(SoupUtils.LARGE_FONT);
		// Add is always available. Remove and delete-claims start disabled until
		// enableUsersTableButtons sees a selected userid.
		_addUserButton.setEnabled(true);
		_addUserButton.addActionListener( 
			new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					handleAddUserButtonAction();
				}
			}
		);
		
		_removeUserButton = new JButton(_i18n.getString("removeUserButton"));
		_removeUserButton.setFont(SoupUtils.LARGE_FONT);
		_removeUserButton.setEnabled(false);
		_removeUserButton.addActionListener( 
			new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					handleRemoveUserButtonAction();
				}
			}
		);
		
		_deleteUsersClaimsButton = new JButton(_i18n.getString("deleteUsersClaimsButton"));
		_deleteUsersClaimsButton.setFont(SoupUtils.LARGE_FONT);
		_deleteUsersClaimsButton.setEnabled(false);
		_deleteUsersClaimsButton.addActionListener( 
			new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					handleDeleteUsersClaimsButtonAction();
				}
			}
		);
						
		JPanel usersButtonsPanel = new JPanel(new GridBagLayout());
		usersButtonsPanel.add(
			_addUserButton,
			new GridBagConstraints(
				0, 0, 1, 1, 0, 1, GridBagConstraints.CENTER,
				GridBagConstraints.NONE, new Insets(0, 0, 0, 11), 0, 0
			)
		);
		usersButtonsPanel.add(
			_removeUserButton,
			new GridBagConstraints(
				1, 0, 1, 1, 0, 1, GridBagConstraints.CENTER,
				GridBagConstraints.NONE, new Insets(0, 0, 0, 11), 0, 0
			)
		);
		usersButtonsPanel.add(
			_deleteUsersClaimsButton,
			new GridBagConstraints(
				2, 0, 1, 1, 0, 1, GridBagConstraints.CENTER,
				GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0
			)
		);
		
		//lay out the panel
		JPanel usersPanel = new JPanel(new GridBagLayout());
		usersPanel.add(
			usersPane, 
			new GridBagConstraints(
				0, 0, 1, 1, 1, 1, GridBagConstraints.CENTER,
				GridBagConstraints.BOTH, new Insets(0, 0, 11, 0), 0, 0
			)
		);
		usersPanel.add(
			usersButtonsPanel,
			new GridBagConstraints(
				0, 1, 1, 1, 0, 0, GridBagConstraints.EAST,
				GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0
			)
		);
	
		return usersPanel;
	}

	/**
	 * Order: duplicate check, then the soup, then the table model, then the modification record.
	 * If addUser throws SoupXcp, the table and the modification list are left unchanged.
	 */
	protected void handleAddUserButtonAction() {
		//display Add User dialog
		AddUserDialog userDialog;
		// A non-CoreWnd parent, including null, gives the dialog no owner.
		if (_parentWnd instanceof CoreWnd) {
			userDialog = new AddUserDialog((CoreWnd)_parentWnd);
		} else {
			userDialog = new AddUserDialog(null);
		}
		// If the dialog is cancelled, nothing is changed.
		if(userDialog.showDlg() == SoupDialog.CANCEL) {
			return;
		}
		try {
			String userid = userDialog.getUserid();
			//check if this user is already in the arrays
			if(
				(_soup.getPermanentMemberUserids().contains(userid)) || 
				(_soup.getVisitingContributorUserids().contains(userid))
			) {
				JOptionPane.showMessageDialog(
					this, _i18n.getString("addUserErrorMessage"),
					_i18n.getString("addUserErrorTitle"),
					JOptionPane.ERROR_MESSAGE
				);
				
				return;
			}
			
			boolean isPermanentMember = userDialog.isPermanentMember();
			//add this user to the arrays
			_soup.addUser(userid, isPermanentMember);
			//add this user to the table
			_usersTableModel.addUser(userid, isPermanentMember, true);
			//update the modifications list
			SoupModification mod = new SoupModification(_soupModificationsCtr++);
			mod.setAddUserModification(userid, isPermanentMember);
			_soupModifications.add(mod);			
		} catch (SoupXcp xcp) {
			xcp.printStackTrace();
		}
	}
	
	/**
	 * Does nothing when no row is selected (index -1). The row is removed from the table model
	 * first. The soup and the modification record are updated only if removeUser does not throw.
	 */
	private void handleRemoveUserButtonAction() {
		int selectedRowIndex = _usersTable.getSelectedRow();
		if (selectedRowIndex < 0) {
			return;
		}
		
		UsersTableRowData usersTableRowData = _usersTableModel.removeUser(selectedRowIndex);

		try {
			String userid = usersTableRowData.getUserid();
			boolean isPermanentMember = usersTableRowData.isPermanentMember();
			_soup.removeUser(userid, isPermanentMember);
			SoupModification mod = new SoupModification(_soupModificationsCtr++);
			mod.setRemoveUserModification(userid, isPermanentMember);
			_soupModifications.add(mod);
		} catch (SoupXcp xcp) {
			xcp.printStackTrace();
		}
	}

	/**
	 * Removes every claims-table row the selected user published, then unpublishes each of that
	 * user's joined cmaps from the soup. Each unpublish is recorded as one modification.
	 */
	private void handleDeleteUsersClaimsButtonAction() {
		int selectedRowIndex = _usersTable.getSelectedRow();
		if (selectedRowIndex < 0) {
			return;
		}
		
		//remove claims from the table made by this user
		UsersTableRowData usersTableRowData = _usersTableModel.getRowAt(selectedRowIndex);
		for (int i = 0; i < _soupClaimsTableModel.getRowCount(); ++i) {
			SoupClaimsTableRowData row = _soupClaimsTableModel.getRowAt(i);
			if (row.getPublisherId().equals(usersTableRowData.getUserid())) {
				_soupClaimsTableModel.removeSoupClaim(i);
				// Stepping back re-tests index i, which now holds the row that shifted up. For
				// rows [A, A, B] and user A: i=0 removes one A, steps back, and i=0 removes the
				// other A. Then B, now at 0, is kept.
				--i;
			}
		}

		//unpublish all the claims from the Soup for this user
		ExtHashtable cmapResIdsHashtable = (ExtHashtable) _soup.getRegisteredUsersJoinedCmapIds().get(usersTableRowData.getUserid());
		// A user with no joined-cmap entry loses their table rows, but nothing changes in the soup
		// and no modification is added.
		if (cmapResIdsHashtable == null) {
			return;
		}
		Enumeration cmapResIds = cmapResIdsHashtable.elements();
		// Each cmap is tried on its own: an exception for one is printed and the loop continues
		// with the next.
		while (cmapResIds.hasMoreElements()) {
			try {
				ObjectId cmapResId = (ObjectId) cmapResIds.nextElement();
				_soup.unpublishCmapsClaims(cmapResId);
				SoupModification mod = new SoupModification(_soupModificationsCtr++);
				mod.setUnpublishCmapsClaimsModification(cmapResId);
				_soupModifications.add(mod);
			} catch (Exception xcp) {
				xcp.printStackTrace();
			}
		}
	}
	
	/**
	 * With no selection the row index is -1 and goes to the model as is. Both buttons are enabled
	 * only when column 0 of that row yields a String userid.
	 */
	private void enableUsersTableButtons() {
		int selectedRowIndex = _usersTable.getSelectedRow();
		Object usersTableCellData = _usersTableModel.getValueAt(selectedRowIndex, 0);
		if (!(usersTableCellData instanceof String)) {
			_removeUserButton.setEnabled(false); 
			_deleteUsersClaimsButton.setEnabled(false);
		} else {
			_removeUserButton.setEnabled(true);
			_deleteUsersClaimsButton.setEnabled(true);
		}
	}
	
	/**
	 * Claims rows pair a proposition (column 0) with a publisher userid (column 1). Selection is
	 * limited to one row, so the action handlers always work on getSelectedRow.
	 */
	private JPanel createSoupClaimsTablePanel() {
		//create and set up the table header
		Vector tableHeader = new Vector();
		tableHeader.add(_i18n.getString("claimColumnHeading"));
		tableHeader.add(_i18n.getString("publisherColumnHeading"));
		
		//create and set up the table
		_soupClaimsTableModel = new SoupClaimsTableModel(_soup, tableHeader);
		_soupClaimsTable = new JTable(_soupClaimsTableModel);
		_soupClaimsTable.getTableHeader().setFont(SoupUtils.LARGE_FONT);
		_soupClaimsTable.getTableHeader().setMinimumSize(new Dimension(0, 20));
		_soupClaimsTable.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// Both columns use the same renderer type, each built with the SoupInfo the soup holds at
		// this moment.
		_soupClaimsTable.getColumnModel().getColumn(0).setCellRenderer( 
			new SoupClaimsTableCellRenderer(_soup.getSoupInfo())
		);
		_soupClaimsTable.getColumnModel().getColumn(1).setCellRenderer( 
			new SoupClaimsTableCellRenderer(_soup.getSoupInfo())
		);
		_soupClaimsTable.getSelectionModel().addListSelectionListener(
			new ListSelectionListener() {
				public void valueChanged(ListSelectionEvent evt) {
					if(!evt.getValueIsAdjusting()) {
						enableSoupClaimsTableButtons();
					}
				}
			}
		);
		_soupClaimsTable.getTableHeader().addMouseListener(new SoupClaimsTableHeaderSorter(this));
		// This listener passes mouse events back to handleSoupClaimsMouseClicked on this panel.
		_soupClaimsTable.addMouseListener(new SoupClaimsTableMouseListener(this));

		JScrollPane soupClaimsPane = new JScrollPane(_soupClaimsTable);
		soupClaimsPane.getViewport().setBackground(Color.WHITE);
		
		_addClaimButton = new JButton(_i18n.getString("addClaimButton") + "...");
		_addClaimButton.setFont(SoupUtils.LARGE_FONT);
		_addClaimButton.setEnabled(true);
		_addClaimButton.addActionListener( 
			new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					handleAddClaimButtonAction();
				}
			}
		);
		
		_removeClaimButton = new JButton(_i18n.getString("removeClaimButton"));
		_removeClaimButton.setFont(SoupUtils.LARGE_FONT);
		_removeClaimButton.setEnabled(false);
		_removeClaimButton.addActionListener( 
			new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					handleRemoveClaimButtonAction();
				}
			}
		);
		
		_addDTButton = new JButton(_i18n.getString("addDTButton"));
		_addDTButton.setFont(SoupUtils.LARGE_FONT);
		// The discussion-thread buttons start disabled; enableSoupClaimsTableButtons turns them on
		// according to mode, module availability and the claim's thread state.
		_addDTButton.setEnabled(false);
		_addDTButton.addActionListener( 
			new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					handleAddDTButtonAction();
				}
			}
		);
		
		_removeDTButton = new JButton(_i18n.getString("removeDTButton"));
		_removeDTButton.setFont(SoupUtils.LARGE_FONT);
		_removeDTButton.setEnabled(false);
		_removeDTButton.addActionListener( 
			new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					handleRemoveDTButtonAction();
				}
			}
		);
		
		_openDTButton = new JButton(_i18n.getString("openDTButton"));
		_openDTButton.setFont(SoupUtils.LARGE_FONT);
		_openDTButton.setEnabled(false);
		_openDTButton.addActionListener( 
			new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					handleOpenDTButtonAction();
				}
			}
		);
		
		JPanel soupClaimsButtonsPanel = new JPanel(new GridBagLayout());
		soupClaimsButtonsPanel.add(
			_addClaimButton,
			new GridBagConstraints(
				0, 0, 1, 1, 1, 0, GridBagConstraints.CENTER,
				GridBagConstraints.NONE, new Insets(0, 0, 0, 11), 0, 0
			)
		);
		soupClaimsButtonsPanel.add(
			_removeClaimButton,
			new GridBagConstraints(
				1, 0, 1, 1, 1, 0, GridBagConstraints.CENTER,
				GridBagConstraints.NONE, new Insets(0, 0, 0, 11), 0, 0
			)
		);
		soupClaimsButtonsPanel.add(
			_addDTButton,
			new GridBagConstraints(
				2, 0, 1, 1, 1, 0, GridBagConstraints.CENTER,
				GridBagConstraints.NONE, new Insets(0, 0, 0, 11), 0, 0
			)
		);
		soupClaimsButtonsPanel.add(
			_removeDTButton,
			new GridBagConstraints(
				3, 0, 1, 1, 1, 0, GridBagConstraints.CENTER,
				GridBagConstraints.NONE, new Insets(0, 0, 0, 11), 0, 0
			)
		);
		soupClaimsButtonsPanel.add(
			_openDTButton,
			new GridBagConstraints(
				4, 0, 1, 1, 1, 0, GridBagConstraints.CENTER,
				GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0
			)
		);

		//lay out the panel
		JPanel soupClaimsPanel = new JPanel(new GridBagLayout());
		soupClaimsPanel.add(
			soupClaimsPane,
			new GridBagConstraints(
				0, 0, 1, 1, 1, 1, GridBagConstraints.CENTER,
				GridBagConstraints.BOTH, new Insets(0, 0, 11, 0), 0, 0
			)
		);
		soupClaimsPanel.add(
			soupClaimsButtonsPanel,
			new GridBagConstraints(
				0, 1, 1, 1, 0, 0, GridBagConstraints.EAST,
				GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0
			)
		);
		
		return soupClaimsPanel;
	}
	
	/**
	 * The first click of a double-click has already set the selection, so the selected cell, not
	 * the click point, decides which dialog opens. Column 0 lists the publishers of that claim;
	 * column 1 lists that publisher's claims.
	 */
	public void handleSoupClaimsMouseClicked(MouseEvent evt) {
		//if this isn't a double-click, return
		if (evt.getClickCount() < 2) {
			return;
		}

		int selectedRow = _soupClaimsTable.getSelectedRow();
		int selectedColumn = _soupClaimsTable.getSelectedColumn();
		
		if (selectedColumn == 0) {
			SoupProposition prop = (SoupProposition) _soupClaimsTable.getValueAt(selectedRow, 0);
			Vector claimPublishers = _soupClaimsTableModel.getPublishersForClaimAt(selectedRow);
			SoupClaimPublishersDialog claimPublishersDialog;
			if (_parentWnd instanceof CoreWnd) {
				claimPublishersDialog = new SoupClaimPublishersDialog((CoreWnd)_parentWnd, prop, claimPublishers);
			} else {
				claimPublishersDialog = new SoupClaimPublishersDialog(null, prop, claimPublishers);
			}
			claimPublishersDialog.showDlg();
		} else if (selectedColumn == 1) {
			String publisherUserid = (String) _soupClaimsTable.getValueAt(selectedRow, 1);
			Vector publisherClaims = _soupClaimsTableModel.getClaimsForUseridAt(selectedRow);
			PublisherSoupClaimsDialog publisherSoupClaimsDialog;
			if (_parentWnd instanceof CoreWnd) {
				publisherSoupClaimsDialog = new PublisherSoupClaimsDialog((CoreWnd)_parentWnd, publisherUserid, publisherClaims);
			} else {
				publisherSoupClaimsDialog = new PublisherSoupClaimsDialog(null, publisherUserid, publisherClaims);
			}
			publisherSoupClaimsDialog.showDlg();
		}	
	}
	
	/**
	 * Claims added here are always published as the soup owner, from the owner's cmap, and
	 * recorded as a publish-claim modification.
	 */
	public void handleAddClaimButtonAction() {
		//display Add Claim dialog
		AddClaimDialog claimDialog;
		if (_parentWnd instanceof CoreWnd) {
			claimDialog = new AddClaimDialog((CoreWnd)_parentWnd, true);
		} else {
			claimDialog = new AddClaimDialog(null, true);
		}
		// The user cancelled.
		if(claimDialog.showDlg() == SoupDialog.CANCEL) {
			return;
		}

		//get proposition entered by user	
		SoupProposition prop = claimDialog.getProposition();
		
		//if no proposition was selected, return
		if (prop == null) {
			JOptionPane.showMessageDialog(
				this, _i18n.getString("addClaimErrorMessage"),
				_i18n.getString("addClaimErrorTitle"),
				JOptionPane.ERROR_MESSAGE
			);
			
			return;
		}
		
		//Check if this proposition+publisher combination already exists
		PublishedSoupClaim publishedClaim = _soup.getSoupInfo().getPublishedSoupClaim(prop);
		// A claim is a duplicate only if the owner's cmap already publishes it. A proposition
		// published only by other users can still be added by the owner.
		if ((publishedClaim != null) && (publishedClaim.getPublishedSoupClaimPublisherInfo(_soup.getSoupOwnerCmapResId()) != null)) {
			JOptionPane.showMessageDialog(
				this, _i18n.getString("duplicateClaimErrorMessage"),
				_i18n.getString("duplicateClaimErrorTitle"),
				JOptionPane.ERROR_MESSAGE
			);
			return;
		}
		
		//add this claim to the arrays
		try {
			_soup.publishClaim(prop, _soup.getSoupOwnerUser(), _soup.getSoupOwnerCmapResId());
			//add this claim to the table
			_soupClaimsTableModel.addSoupClaim(prop, _soup.getSoupOwnerUser().getPublicInfo().getUserid(), _soup.getSoupOwnerCmapResId(), true);
			//update the modifications list
			SoupModification mod = new SoupModification(_soupModificationsCtr++);
			mod.setPublishClaimModification(prop);
			_soupModifications.add(mod);
		} catch (Exception xcp) {
			JOptionPane.showMessageDialog(
				this, _i18n.getString("addClaimErrorMessage"),
				_i18n.getString("addClaimErrorTitle"),
				JOptionPane.ERROR_MESSAGE
			);
			xcp.printStackTrace();
		}
	}
	
	/**
	 * With one publisher, or when the user answers no, only the selected row is unpublished, under
	 * the soup owner user and that row's cmap id. With several publishers and a yes answer, the
	 * whole claim is removed from SoupInfo along with every row for it.
	 */
	public void handleRemoveClaimButtonAction() {
		int selectedRow = _soupClaimsTable.getSelectedRow();
		if (selectedRow < 0) {
			return;
		}

		try {
			SoupClaimsTableRowData row = _soupClaimsTableModel.getRowAt(selectedRow);
			PublishedSoupClaim selectedClaim = _soup.getSoupInfo().getPublishedSoupClaim(row.getSoupProposition());
			// Stays NO_OPTION when the claim has a single publisher, so no question is asked and
			// the unpublish branch runs.
			int answer = NO_OPTION;
			if (selectedClaim.getClaimPublishers().size() > 1) {
				String options[] = new String[2];
				options[0] = _i18n.getString("yesButton");
				options[1] = _i18n.getString("noButton");
				CoreWnd parentWnd = null;
				if (_parentWnd instanceof CoreWnd) {
					parentWnd = (CoreWnd)_parentWnd;
				}
				answer = CoreOptionPane.showMessage(
					parentWnd, _i18n.getString("removeClaimTitle"),
					_i18n.getString("removeClaimMessage"), options,
					options[0], 2
				);
			}
			// The sequence number is taken before the branch decides which kind of modification
			// this is.
			SoupModification mod = new SoupModification(_soupModificationsCtr++);
			if (answer == YES_OPTION) {
				for (int i = 0; i < _soupClaimsTableModel.getRowCount(); ++i) {
					SoupClaimsTableRowData row1 = _soupClaimsTableModel.getRowAt(i);
					// Rows are matched by canonical form, so every row whose proposition reduces
					// to the same canonical form is removed, not only rows equal to the selected
					// one.
					if (
						row.getSoupProposition().toCanonicalForm().equals(
							row1.getSoupProposition().toCanonicalForm()
						)
					) {
						// Post-decrement re-tests the index that the next row has shifted into,
						// the same as in handleDeleteUsersClaimsButtonAction.
						_soupClaimsTableModel.removeSoupClaim(i--);
					}
				}

				_soup.getSoupInfo().removeClaim(row.getSoupProposition());
				mod.setRemoveClaimModification(row.getSoupProposition());
			} else {
				_soupClaimsTableModel.removeSoupClaim(selectedRow);
				_soup.unpublishClaim(row.getSoupProposition(), _soup.getSoupOwnerUser(), row.getCmapResId());
				mod.setUnpublishClaimModification(row.getSoupProposition(), row.getCmapResId());
			}
			_soupModifications.add(mod);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The handler call that creates the thread runs on a new thread, so the Swing event thread is
	 * not held while it works. The proposition's toString is used as the thread name.
	 */
	public void handleAddDTButtonAction() {
		int selectedRow = _soupClaimsTable.getSelectedRow();
		SoupProposition prop = (SoupProposition) _soupClaimsTableModel.getValueAt(selectedRow, 0);
		if (prop == null) {
			return;
		}
		
		new Thread(new AddDTThread(this, prop, prop.toString())).start();
	}
						
	/**
	 * Carries the panel, used as dialog owner, plus the proposition and thread name into the
	 * background run.
	 */
	private class AddDTThread implements Runnable {

		private SoupPropertiesPanel _spp;
		private SoupProposition _prop;
		private String _dtName;
		
		public AddDTThread(SoupPropertiesPanel spp, SoupProposition prop, String dtName) {
			if (spp == null) throw new NullPointerException("spp");
			if (prop == null) throw new NullPointerException("prop");
			if (dtName == null) throw new NullPointerException("dtName");
			_spp = spp;
			_prop = prop;
			_dtName = dtName;
		}

		/**
		 * Order: the handler creates the thread and returns its SoupDTInfo, then SoupInfo links it
		 * to the claim, the buttons flip to the has-thread state, and the change is recorded. If
		 * the handler throws, none of the later steps run.
		 */
		public void run() {
			try {
				SoupDTInfo soupDTInfo = 
					_handler.handleAddDiscussionThread(
						_dtName, getSoupLocationInfo()
					);
				_soup.getSoupInfo().addDiscussionThread(soupDTInfo, _prop);
				_addDTButton.setEnabled(false);
				_removeDTButton.setEnabled(true);
				_soupClaimsTable.repaint();
				SoupModification mod = new SoupModification(_soupModificationsCtr++);
				mod.setAddDiscussionThreadModification(soupDTInfo, _prop);
				_soupModifications.add(mod);
			} catch (GenericXcp xcp) {
				String errMsg = xcp.getErrMsg();
				// A null or empty message from the exception is replaced by the localized default.
				if (errMsg == null || errMsg.equalsIgnoreCase("")) {
					errMsg = _i18n.getString("addDTDefaultExceptionMessage");
				}
				JOptionPane.showMessageDialog(
					_spp, errMsg,
					_i18n.getString("addDTExceptionTitle"),
					JOptionPane.ERROR_MESSAGE
				);
				xcp.printStackTrace();
			}
		}
	}

	/**
	 * Same selection handling as adding a thread. Removal touches only the local SoupInfo; no
	 * handler call is made.
	 */
	private void handleRemoveDTButtonAction() {
		int selectedRow = _soupClaimsTable.getSelectedRow();
		SoupProposition prop = (SoupProposition) _soupClaimsTableModel.getValueAt(selectedRow, 0);
		if (prop == null) {
			return;
		}
		
		new Thread(new RemoveDTThread(this, prop)).start();
	}
						
	private class RemoveDTThread implements Runnable {

		private SoupPropertiesPanel _spp;
		private SoupProposition _prop;
		
		public RemoveDTThread(SoupPropertiesPanel spp, SoupProposition prop) {
			if (spp == null) throw new NullPointerException("spp");
			if (prop == null) throw new NullPointerException("prop");
			_spp = spp;
			_prop = prop;
		}

		/**
		 * On success the buttons return to the no-thread state (add on, remove off). The open
		 * button keeps its current state until the next selection change.
		 */
		public void run() {
			try {
				_soup.getSoupInfo().removeDiscussionThread(_prop);
				_addDTButton.setEnabled(true);
				_removeDTButton.setEnabled(false);
				_soupClaimsTable.repaint();
				SoupModification mod = new SoupModification(_soupModificationsCtr++);
				mod.setRemoveDiscussionThreadModification(_prop);
				_soupModifications.add(mod);
			} catch (Exception xcp) {
				// Any exception is caught. Its message is used only if it is a GenericXcp with
				// non-empty text, and the localized default is shown otherwise.
				String errMsg = null;
				if (xcp instanceof GenericXcp) {
					errMsg = ((GenericXcp)xcp).getErrMsg();
				}
				if (errMsg == null || errMsg.equalsIgnoreCase("")) {
					errMsg = _i18n.getString("removeDTDefaultExceptionMessage");
				}
				JOptionPane.showMessageDialog(
					_spp, errMsg,
					_i18n.getString("removeDTExceptionTitle"),
					JOptionPane.ERROR_MESSAGE
				);
				xcp.printStackTrace();
			}
		}
	}

	/**
	 * Opens only a claim that holds a SoupDTInfo. If getDTInfo returns null the click does
	 * nothing, even though the button can be enabled by a temporary thread entry alone.
	 */
	private void handleOpenDTButtonAction() {
		int selectedRow = _soupClaimsTable.getSelectedRow();
		SoupProposition prop = (SoupProposition) _soupClaimsTableModel.getValueAt(selectedRow, 0);
		if (prop == null) {
			return;
		}
		
		SoupInfo soupInfo = _soup.getSoupInfo();
		PublishedSoupClaim publishedClaim = soupInfo.getPublishedSoupClaim(prop);
		SoupDTInfo soupDTInfo = publishedClaim.getDTInfo();
		if (soupDTInfo == null) {
			return;
		}
		
		_handler.handleOpenDiscussionThread(soupDTInfo);
	}

	/**
	 * No proposition selected: all four buttons off. Otherwise remove-claim is on. Thread buttons
	 * work only in edit mode with the module available: unknown claim means all off, no thread and
	 * no temporary thread means add only, and either kind of thread means remove and open. For
	 * example, a claim with only a temporary thread enables remove and open.
	 */
	private void enableSoupClaimsTableButtons() {
		int selectedRow = _soupClaimsTable.getSelectedRow();
		Object columnData = _soupClaimsTableModel.getValueAt(selectedRow, 0);
		if (!(columnData instanceof SoupProposition)) {
			_removeClaimButton.setEnabled(false);
			_addDTButton.setEnabled(false);
			_removeDTButton.setEnabled(false);
			_openDTButton.setEnabled(false);
			return;
		}

		SoupProposition selectedProp = (SoupProposition) columnData;
		
		_removeClaimButton.setEnabled(true);
		
		if ((_panelMode != CREATE_SOUP_MODE) && (_isDTModuleAvailable)) {
			PublishedSoupClaim publishedClaim = _soup.getSoupInfo().getPublishedSoupClaim(selectedProp);
			if (publishedClaim == null) {
				_addDTButton.setEnabled(false);
				_removeDTButton.setEnabled(false);
				_openDTButton.setEnabled(false);
				return;
			} else if (
				(!publishedClaim.hasDTInfo()) &&
				(!publishedClaim.hasTmpDTInfo())
			) {
				_addDTButton.setEnabled(true);
				_removeDTButton.setEnabled(false);
				_openDTButton.setEnabled(false);
			} else {
				_addDTButton.setEnabled(false);
				_removeDTButton.setEnabled(true);
				_openDTButton.setEnabled(true);
			}
		} else {
			_addDTButton.setEnabled(false);
			_removeDTButton.setEnabled(false);
			_openDTButton.setEnabled(false);
		}
	}

	/**
	 * The current filter is both the first entry and the selected one, so an untouched combo still
	 * holds the soup's own filter object.
	 */
	protected JPanel createFilterComboBoxPanel() {
		_filterComboBox = new JComboBox(getClaimsFilterTypes());
		_filterComboBox.setFont(SoupUtils.LARGE_FONT);
		_filterComboBox.setSelectedItem(_soup.getSoupInfo().getSoupFilter());
		JPanel filterPanel = new JPanel();
		filterPanel.add(_filterComboBox);
		return filterPanel;
	}
	
	/**
	 * The list always starts with the current filter, then adds a new NoFilter and a new
	 * TwoOfThreeFilter, skipping any class the current filter already is. A current
	 * TwoOfThreeFilter gives [current, NoFilter]; a filter of another class gives three entries.
	 */
	protected Vector getClaimsFilterTypes() {
		SoupFilter soupFilter = _soup.getSoupInfo().getSoupFilter();
		Vector soupFilters = new Vector();
		soupFilters.add(soupFilter);
		if (!(soupFilter instanceof NoFilter)) {
			soupFilters.add(new NoFilter());
		}
		if (!(soupFilter instanceof TwoOfThreeFilter)) {
			soupFilters.add(new TwoOfThreeFilter());
		}
		return soupFilters;
	}
	
	/**
	 * The four flags are laid out 2x2: join and anonymous participation on the left, unpublish
	 * permission and withdrawn-claim retention on the right. Non-member joining and retention are
	 * read from the Soup, and the other two from its SoupInfo.
	 */
	protected JPanel createOptionsPanel() {
		_allowNonMembersToJoinCheckbox = new JCheckBox(_i18n.getString("allowNonMembersToJoinCheckbox"));
		_allowNonMembersToJoinCheckbox.setFont(SoupUtils.LARGE_FONT);
		_allowNonMembersToJoinCheckbox.setSelected(_soup.allowNonMembersToJoin());
		
		_allowAnonymousUserParticipationCheckbox = new JCheckBox(_i18n.getString("allowAnonymousUserParticipationCheckbox"));
		_allowAnonymousUserParticipationCheckbox.setFont(SoupUtils.LARGE_FONT);
		_allowAnonymousUserParticipationCheckbox.setSelected(_soup.getSoupInfo().allowAnonymousUserParticipation());
	
		_allowUsersToUnpublishClaimsCheckbox = new JCheckBox(_i18n.getString("allowUsersToUnpublishClaimsCheckbox"));
		_allowUsersToUnpublishClaimsCheckbox.setFont(SoupUtils.LARGE_FONT);
		_allowUsersToUnpublishClaimsCheckbox.setSelected(_soup.getSoupInfo().allowUsersToUnpublishClaims());
	
		_retainWithdrawnCmapsClaimsCheckbox = new JCheckBox(_i18n.getString("retainWithdrawnCmapsClaimsCheckbox"));
		_retainWithdrawnCmapsClaimsCheckbox.setFont(SoupUtils.LARGE_FONT);
		_retainWithdrawnCmapsClaimsCheckbox.setSelected(_soup.retainWithdrawnCmapsClaims());
	
		JPanel optionsPanel = new JPanel(new GridBagLayout());
		optionsPanel.add(
			_allowNonMembersToJoinCheckbox,
			new GridBagConstraints(
				0, 0, 1, 1, 0, 0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(0, 0, 5, 0), 0, 0
			)
		);
		optionsPanel.add(
			_allowAnonymousUserParticipationCheckbox,
			new GridBagConstraints(
				0, 1, 1, 1, 0, 0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(0, 0, 5, 0), 0, 0
			)
		);
		optionsPanel.add(
			_allowUsersToUnpublishClaimsCheckbox,
			new GridBagConstraints(
				1, 0, 1, 1, 0, 0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(0, 13, 5, 0), 0, 0
			)
		);
		optionsPanel.add(
			_retainWithdrawnCmapsClaimsCheckbox,
			new GridBagConstraints(
				1, 1, 1, 1, 0, 0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(0, 13, 0, 0), 0, 0
			)
		);
		
		return optionsPanel;
	}
	
	/**
	 * OK is labelled Create or OK by mode. Cancel only closes the parent window, so changes table
	 * actions already made to _soup stay on that object.
	 */
	protected JPanel createButtonPanel() {
		JLabel reqFieldLabel = new JLabel("*" + _i18n.getString("requiredFieldsLabel"));
		reqFieldLabel.setFont(SoupUtils.SMALL_FONT);
		
		JButton okButton = new JButton();
		okButton.setFont(SoupUtils.LARGE_FONT);
		if (_panelMode == CREATE_SOUP_MODE) {
			okButton.setText(_i18n.getString("createButton"));
		} else {
			okButton.setText(_i18n.getString("okButton"));
		}
		okButton.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					handleOkButton();
				}
			}
		);
		
		JButton cancelButton = new JButton(_i18n.getString("cancelButton"));
		cancelButton.setFont(SoupUtils.LARGE_FONT);
		cancelButton.addActionListener( 
			new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					destroyParentWnd();
				}
			}
		);
		
		JPanel okCancelPanel = new JPanel(new BorderLayout());
		okCancelPanel.add(okButton, BorderLayout.WEST);
		okCancelPanel.add(Box.createHorizontalStrut(11), BorderLayout.CENTER);
		okCancelPanel.add(cancelButton, BorderLayout.EAST);
		
		JPanel panel = new JPanel(new GridBagLayout());
		// Both cells have weight 1, so spare width is split between the note on the left and the
		// button pair on the right, which stays anchored east.
		panel.add(
			reqFieldLabel,
			new GridBagConstraints(
				0, 0, 1, 1, 1, 0, GridBagConstraints.SOUTHWEST,
				GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0
			)
		);
		panel.add(
			okCancelPanel,
			new GridBagConstraints(
				2, 0, 1, 1, 1, 0, GridBagConstraints.EAST,
				GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0
			)
		);
		
		return panel;
	}

	/**
	 * Validation runs on the calling thread, so its error dialogs appear there. The create or edit
	 * handler then runs on a new thread only if every check passed.
	 */
	private void handleOkButton() {
		if (validatePanelFieldValues()) {
			new Thread(new OkButtonThread(this, _panelMode)).start();
		}
	}

	/**
	 * The mode is captured when the thread is built, and the handler receives the panel itself.
	 * From it, getSoup, getModifications, getSoupLocationInfo and the owner getters are available.
	 */
	private class OkButtonThread implements Runnable {

		private SoupPropertiesPanel _panel;
		private int _mode;
		
		public OkButtonThread(SoupPropertiesPanel panel, int mode) {
			_panel = panel;
			_mode = mode;
		}
		
		public void run() {
			if (_mode == CREATE_SOUP_MODE) {
				_handler.handleCreateSoup(_panel);
			} else {
				_handler.handleEditSoup(_panel);
			}
		}
	}

	/**
	 * The name must pass EditLinkDialog.isResourceNameValid. The day count is checked only when
	 * the expiration box is ticked: unparsable text counts as 0, and any value up to 0 fails. For
	 * example, "abc" and "-5" are rejected and "14" passes. When the box is unticked the text is
	 * ignored.
	 */
	private boolean validatePanelFieldValues() {
		//if the Soup name is null or invalid, return
		String name = _soupNameTextField.getText();
		if ((name == null) || (!EditLinkDialog.isResourceNameValid(name))) {
			JOptionPane.showMessageDialog(
				this, _i18n.getString("soupNameErrorMessage"),
				_i18n.getString("soupNameErrorTitle"),
				JOptionPane.ERROR_MESSAGE
			);
			
			return false;
		}
		//if the Soup expiration date is not a positive number, return
		if (_soupExpirationDateCheckBox.isSelected()) {
			int expDate;
			try {
				expDate = Integer.parseInt(_soupExpirationDateTextField.getText());
			} catch (NumberFormatException xcp) {
				expDate = 0;
			}
			if (expDate <= 0) {
				JOptionPane.showMessageDialog(
					this, _i18n.getString("soupExpirationErrorMessage"),
					_i18n.getString("soupExpirationErrorTitle"),
					JOptionPane.ERROR_MESSAGE
				);
				
				return false;
			}
		}
		
		return true;
	}
	
	/**
	 * Each call creates a new Timer. schedule with a period repeats the task at fixed delay on the
	 * Timer's own background thread. The location info is taken once, when the task is built.
	 */
	public void startGetSoupModificationHistoryTimer(int scheduleRate, int scheduleDelay) {
		_getSoupHistoryModificationTimer = new Timer();
		GetSoupModificationHistoryTask getSoupHistoryModificationTask = 
			new GetSoupModificationHistoryTask(
				this, _mod, _soup.getSoupInfo(), _soup.getSoupOwnerUser(),
				_soup.getSoupOwnerCmapResId(), getSoupLocationInfo()
			);
		_getSoupHistoryModificationTimer.schedule(
			getSoupHistoryModificationTask,
			scheduleDelay,
			scheduleRate
		);
	}
	
	/**
	 * A cancelled Timer cannot be reused, so a later start builds a new one. The field is left
	 * pointing at the cancelled Timer.
	 */
	public void stopGetSoupModificationHistoryTimer() {
		if (_getSoupHistoryModificationTimer != null) {
			_getSoupHistoryModificationTimer.cancel();
		}
	}

	/**
	 * Passes the service request straight to the panel's handler and returns its reply; a
	 * GenericXcp from the handler propagates to the caller.
	 */
	public SoupServiceRepEvt sendRequestToService(SoupServiceEvt evt) throws GenericXcp {
		return _handler.sendRequestToService(evt);
	}

	public void handleSoupFilterTypeChanged(SoupFilter soupFilter) {
		//do nothing
	}
	
	/**
	 * Updates only the table, through addReplaceUser. The soup's member lists are not changed
	 * here.
	 */
	public void handleUserAdded(String userid, boolean isPermanentMember) {
		_usersTableModel.addReplaceUser(userid, isPermanentMember);
	}
	
	/**
	 * Stops after the first row with this userid. The row leaves the table first, then the soup,
	 * and a SoupXcp is printed without restoring the row.
	 */
	public void handleUserRemoved(String userid) {
		boolean isUserRemoved = false;
		for (int i = 0; ((!isUserRemoved) && (i < _usersTableModel.getRowCount())); ++i) {
			UsersTableRowData usersTableRowData = _usersTableModel.getRowAt(i);
			if (usersTableRowData.getUserid().equals(userid)) {
				_usersTableModel.removeUser(i);
				try {
					_soup.removeUser(userid, usersTableRowData.isPermanentMember());
				} catch (SoupXcp xcp) {
					xcp.printStackTrace();
				}
				isUserRemoved = true;
			}
		}
	}
	
	/**
	 * Changes only the claims table; the soup is not touched.
	 */
	public void handleClaimPublished(SoupProposition prop, SoupUserPublicInfo userPublicInfo, ObjectId cmapResId) {
		_soupClaimsTableModel.addReplaceSoupClaim(prop, userPublicInfo.getUserid(), cmapResId);
	}
	
	/**
	 * Removes only the first row whose proposition and cmap id both match. The soup is not
	 * touched.
	 */
	public void handleClaimUnpublished(SoupProposition prop, ObjectId cmapResId) {
		boolean isClaimUnpublished = false;
		for (int i = 0; ((!isClaimUnpublished) && (i < _soupClaimsTableModel.getRowCount())); ++i) {
			SoupClaimsTableRowData row = _soupClaimsTableModel.getRowAt(i);
			if (
				(row.getSoupProposition().equals(prop)) &&
				(row.getCmapResId().equals(cmapResId))
			) {
				_soupClaimsTableModel.removeSoupClaim(i);
				isClaimUnpublished = true;
			}
		}
	}

	/**
	 * Removes every row from this cmap, using the same step-back loop as the other multi-row
	 * removals.
	 */
	public void handleCmapsClaimsUnpublished(ObjectId cmapResId) {
		for (int i = 0; i < _soupClaimsTableModel.getRowCount(); ++i) {
			SoupClaimsTableRowData row = _soupClaimsTableModel.getRowAt(i);
			if (row.getCmapResId().equals(cmapResId)) {
				_soupClaimsTableModel.removeSoupClaim(i--);
			}
		}
	}
	
	/**
	 * Matches with equals, not canonical form, and removes every matching row.
	 */
	public void handleClaimRemoved(SoupProposition prop) {
		for (int i = 0; i < _soupClaimsTableModel.getRowCount(); ++i) {
			SoupClaimsTableRowData row = _soupClaimsTableModel.getRowAt(i);
			if (row.getSoupProposition().equals(prop)) {
				_soupClaimsTableModel.removeSoupClaim(i--);
			}
		}
	}
	
	public void handleUserClaimDeleted(SoupProposition prop, ObjectId userCmapResId) {
		//do nothing
	}
	
	public void handleAnonymousParticipationPermissionChanged(boolean isSet) {
		//do nothing
	}
	
	public void handleUserUnpublishClaimsPermissionChanged(boolean isSet) {
		//do nothing
	}

	public int getSoupModificationHistoryIndex() {
		return _soupModificationHistoryIndex;
	} 

	/**
	 * Adds a relative amount; for example, index 12 incremented by 3 becomes 15.
	 */
	public void incrementSoupModificationHistoryIndex(int incIndexByAmount) {
		_soupModificationHistoryIndex += incIndexByAmount;
	}
	
	public void setSoupModificationHistoryIndex(int index) {
		_soupModificationHistoryIndex = index;
	} 
	
	/**
	 * newSoupInfo is installed first, and both tables are then rebuilt from the soup's current
	 * data, so the claims table shows the new SoupInfo's published claims.
	 */
	public void handleNewSoupInfo(SoupInfo newSoupInfo) {
		_soup.setSoupInfo(newSoupInfo);
		_usersTableModel.generateTableData(
			_soup.getPermanentMemberUserids(),
			_soup.getVisitingContributorUserids(),
			false
		);
		_soupClaimsTableModel.generateTableData(
			_soup.getSoupInfo().getPublishedSoupClaims(),
			false
		);
	}
	
	public void refreshDisplay() {
			//do nothing
	}
	
	/**
	 * A CoreWnd is hidden and then destroyed through Core; any other Window is hidden and
	 * disposed. A null or other parent is left alone, and Core exceptions are printed.
	 */
	public void destroyParentWnd() {
		try {
			if (_parentWnd != null) {
				if (_parentWnd instanceof CoreWnd) {
					((CoreWnd)_parentWnd).setVisible(false);
					_core.destroyWnd(((CoreWnd)_parentWnd));
				} else if (_parentWnd instanceof Window) {
					((Window)_parentWnd).setVisible(false);
					((Window)_parentWnd).dispose();
				}
			}
		} catch (core.exception.InvalidParameterXcp xcp) {
			xcp.printStackTrace();
		} catch (InvalidWndXcp xcp) {
			xcp.printStackTrace();
		}
	}
	
	public Object getParentWnd() {
		return _parentWnd;
	}

	/**
	 * Called from ancestorAdded with the window found by SysUtils.getParentWindow.
	 */
	public void setParentWnd(Object parentWnd) {
		_parentWnd = parentWnd;
	}
	
	/**
	 * Copies widget values into the soup without recording modifications. Because it updates the
	 * soup, a later getModifications finds no difference for these fields and records none for
	 * them.
	 */
	public Soup getSoup() {
		//read-in panel field values
		if (!_soup.getResourceInfoRef().getResourceName().equalsIgnoreCase(_soupNameTextField.getText())) {
			_soup.getResourceInfoRef().setResourceName(_soupNameTextField.getText());
		}
		// The days value is parsed only when the box is ticked, which validatePanelFieldValues has
		// checked. An unticked box stores -1. The comparison always uses the day count given at
		// construction.
		if (
			(_soup.isSoupSetToExpire() != _soupExpirationDateCheckBox.isSelected()) ||
			(
				(_soup.isSoupSetToExpire()) &&
				(_daysUntilSoupExpires != Integer.parseInt(_soupExpirationDateTextField.getText()))
			)
		) {
			_soup.setDaysUntilSoupExpires(_soupExpirationDateCheckBox.isSelected() ? Integer.parseInt(_soupExpirationDateTextField.getText()) : -1);
		}
		if (!_soup.getResourceInfoRef().getResourceDescription().equalsIgnoreCase(_descriptionTextArea.getText())) {
			_soup.getResourceInfoRef().setResourceDescription(_descriptionTextArea.getText());
		}
		// Each table row whose permanent-member flag differs from the soup is switched with
		// changeUserType. Failures are printed and the loop continues.
		for (int i = 0; i < _usersTableModel.getTableData().size(); ++i) {
			String userid = ((UsersTableRowData)_usersTableModel.getTableData().elementAt(i)).getUserid();
			boolean isPermanentMember = ((UsersTableRowData)_usersTableModel.getTableData().elementAt(i)).isPermanentMember();
			boolean isSoupPermanentMember = _soup.isUserPermanentMember(userid);
			if (isPermanentMember != isSoupPermanentMember) {
				try {
					_soup.changeUserType(userid, isPermanentMember);
				} catch (Exception xcp) {
					xcp.printStackTrace();
				}
			}
		}
		// An untouched combo holds the soup's own filter instance, so this is true only after a
		// different entry was chosen.
		if (!_soup.getSoupInfo().getSoupFilter().equals(_filterComboBox.getSelectedItem())) {
			_soup.getSoupInfo().setSoupFilter((SoupFilter)_filterComboBox.getSelectedItem());
		}
		if (_soup.allowNonMembersToJoin() != _allowNonMembersToJoinCheckbox.isSelected()) {
			_soup.setAllowNonMembersToJoin(_allowNonMembersToJoinCheckbox.isSelected());
		}
		if (_soup.getSoupInfo().allowAnonymousUserParticipation() != _allowAnonymousUserParticipationCheckbox.isSelected()) {
			_soup.getSoupInfo().setAllowAnonymousUserParticipation(_allowAnonymousUserParticipationCheckbox.isSelected());
		}
		if (_soup.getSoupInfo().allowUsersToUnpublishClaims() != _allowUsersToUnpublishClaimsCheckbox.isSelected()) {
			_soup.getSoupInfo().setAllowUsersToUnpublishClaims(_allowUsersToUnpublishClaimsCheckbox.isSelected());
		}
		if (_soup.retainWithdrawnCmapsClaims() != _retainWithdrawnCmapsClaimsCheckbox.isSelected()) {
			_soup.setRetainWithdrawnCmapsClaims(_retainWithdrawnCmapsClaimsCheckbox.isSelected());
		}
		
		return _soup;
	}

	/**
	 * Adds one modification per differing field and applies it to the soup, then returns the
	 * panel's own list, not a copy. Case rules and the expiration condition match getSoup.
	 */
	public Vector getModifications() { 
		//add panel field changes to the list of modifications
		if (!_soup.getResourceInfoRef().getResourceName().equalsIgnoreCase(_soupNameTextField.getText())) {
			SoupModification mod = new SoupModification(_soupModificationsCtr++);
			mod.setRenameSoupModification(_soupNameTextField.getText());
			_soupModifications.add(mod);
			_soup.getResourceInfoRef().setResourceName(_soupNameTextField.getText());
		}
		if (
			(_soup.isSoupSetToExpire() != _soupExpirationDateCheckBox.isSelected()) ||
			(
				(_soup.isSoupSetToExpire()) &&
				(_daysUntilSoupExpires != Integer.parseInt(_soupExpirationDateTextField.getText()))
			)
		) {
			SoupModification mod = new SoupModification(_soupModificationsCtr++);
			mod.setChangeDaysUntilSoupExpiresModification(_soupExpirationDateCheckBox.isSelected() ? Integer.parseInt(_soupExpirationDateTextField.getText()) : -1);
			// This entry gets its number in sequence but is placed first. For example, an added
			// user (#0) plus a rename (#1) plus an expiration change (#2) gives the order [#2, #0,
			// #1].
			_soupModifications.insertElementAt(mod, 0); //add as the first change
			_soup.setDaysUntilSoupExpires(mod.getNumber());
		}
		if (!_soup.getResourceInfoRef().getResourceDescription().equalsIgnoreCase(_descriptionTextArea.getText())) {
			SoupModification mod = new SoupModification(_soupModificationsCtr++);
			mod.setModifySoupDescriptionModification(_descriptionTextArea.getText());
			_soupModifications.add(mod);
			_soup.getResourceInfoRef().setResourceDescription(_descriptionTextArea.getText());
		}

		// Each user whose radio choice differs gets a change-user-type entry, added before
		// changeUserType runs. A failure there is printed, but the entry stays in the list.
		for (int i = 0; i < _usersTableModel.getTableData().size(); ++i) {
			String userid = ((UsersTableRowData)_usersTableModel.getTableData().elementAt(i)).getUserid();
			boolean isPermanentMember = ((UsersTableRowData)_usersTableModel.getTableData().elementAt(i)).isPermanentMember();
			boolean isSoupPermanentMember = _soup.isUserPermanentMember(userid);
			if (isPermanentMember != isSoupPermanentMember) {
				try {
					SoupModification mod = new SoupModification(_soupModificationsCtr++);
					mod.setChangeUserTypeModification(userid, isPermanentMember);
					_soupModifications.add(mod);
					_soup.changeUserType(userid, isPermanentMember);
				} catch (Exception xcp) {
					xcp.printStackTrace();
				}
			}
		}

		if (!_soup.getSoupInfo().getSoupFilter().equals(_filterComboBox.getSelectedItem())) {
			SoupModification mod = new SoupModification(_soupModificationsCtr++);
			mod.setChangeSoupFilterTypeModification((SoupFilter)_filterComboBox.getSelectedItem());
			_soupModifications.add(mod);
			_soup.getSoupInfo().setSoupFilter((SoupFilter)_filterComboBox.getSelectedItem());
		}
		if (_soup.allowNonMembersToJoin() != _allowNonMembersToJoinCheckbox.isSelected()) {
			SoupModification mod = new SoupModification(_soupModificationsCtr++);
			mod.setChangeNonMembersJoinPermissionModification(_allowNonMembersToJoinCheckbox.isSelected());
			_soupModifications.add(mod);
			_soup.changeNonMemberJoinPermission(_allowNonMembersToJoinCheckbox.isSelected());
		}
		if (_soup.getSoupInfo().allowAnonymousUserParticipation() != _allowAnonymousUserParticipationCheckbox.isSelected()) {
			SoupModification mod = new SoupModification(_soupModificationsCtr++);
			mod.setChangeAnonymousParticipationPermissionModification(_allowAnonymousUserParticipationCheckbox.isSelected());
			_soupModifications.add(mod);
			_soup.changeAnonymousParticipationPermission(_allowAnonymousUserParticipationCheckbox.isSelected());
		}
		if (_soup.getSoupInfo().allowUsersToUnpublishClaims() != _allowUsersToUnpublishClaimsCheckbox.isSelected()) {
			SoupModification mod = new SoupModification(_soupModificationsCtr++);
			mod.setChangeUsersUnpublishClaimsPermissionModification(_allowUsersToUnpublishClaimsCheckbox.isSelected());
			_soupModifications.add(mod);
			_soup.changeUserUnpublishClaimsPermission(_allowUsersToUnpublishClaimsCheckbox.isSelected());
		}
		if (_soup.retainWithdrawnCmapsClaims() != _retainWithdrawnCmapsClaimsCheckbox.isSelected()) {
			SoupModification mod = new SoupModification(_soupModificationsCtr++);
			mod.setChangeRetainWithdrawnCmapsClaimsFlagModification(_retainWithdrawnCmapsClaimsCheckbox.isSelected());
			_soupModifications.add(mod);
			_soup.changeRetainWithdrawnCmapsClaimsPermission(_retainWithdrawnCmapsClaimsCheckbox.isSelected());
		}

		return _soupModifications;
	}
	
	/**
	 * Built fresh on each call from the soup's cached server and project ids and its resource id.
	 */
	public SoupLocationInfo getSoupLocationInfo() {
		ObjectId serverId = _soup.getResourceInfoRef().getCachedServerId();
		ObjectId projectId = _soup.getResourceInfoRef().getCachedProjectId();
		ObjectId soupResId = _soup.getResourceInfoRef().getResourceId();
		return new SoupLocationInfo(serverId, projectId, soupResId);
	}

	public SoupUser getSoupOwnerUser() {
		return _soup.getSoupOwnerUser();
	}

	public ObjectId getSoupOwnerCmapId() {
		return _soup.getSoupOwnerCmapResId();
	}
	
	public int getPanelMode() {
		return _panelMode;
	}
}
