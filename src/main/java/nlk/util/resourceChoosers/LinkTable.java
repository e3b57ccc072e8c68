/*
 * Shows a list of resource entries in a Swing table, lets the user edit them inline or through
 * dialogs, and keeps dependent buttons in step with the selection. The constructor picks one of
 * two column layouts and records each column's index in fields that the model, renderer, editor
 * and inline-edit handler all compare against. The model keeps its own vector of entries and
 * builds each cell value from the entry's link or resource info, while the renderer and editor
 * display those values. Removing a project also removes the rows under it, and renaming one
 * rewrites their folder paths; buttons registered through addButtonToEnable are enabled only while
 * a row is selected.
 */
package nlk.util.resourceChoosers;

import core.base.CoreDialog;
import core.base.CoreWnd;
import core.util.CoreOptionPane;
import core.util.I18N;

import java.awt.Component;
import java.io.File;
import java.net.URL;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

import nlk.base.MIMEType;
import nlk.base.ObjectId;
import nlk.base.ProjectAclInfo;
import nlk.base.ResourceInfo;
import nlk.base.ResourceReference;
import nlk.importResource.ImportResourceMod;
import nlk.importResource.URLDialog;
import nlk.util.FolderFetcher;
import nlk.util.IconMapper;

public class LinkTable {

	/**
	 * Entries are added before the table exists and before any column is defined, so
	 * getColumnCount still returns 0 at that point; the column index fields must all be set before
	 * setColumnIdentifiers runs, because the table builds its columns from getColumnCount at that
	 * moment.
	 */
	public LinkTable(boolean showResourceGroup, Vector links, ObjectId dstServerId, CoreDialog parentDlg) {

		_parentDlg = parentDlg;
		_coreWnd = parentDlg.getParentWnd();

		_localServerId = ImportResourceMod.getLocalServerId();
		_dstServerId = dstServerId;

		_i18N = new I18N("nlk.util.resourceChoosers.encodings.LinkTable");

	    _tableModel = new MyTableModel();

		if (links != null)
			for (int i = 0; i < links.size(); i++)
			    addLink((ResourceIdentity) links.elementAt(i));

	    _table = new MyJTable(_tableModel);

		// The extra height gives the description and keywords cells, which render as wrapping text
		// areas, room for more than one line.
		_table.setRowHeight(_table.getRowHeight() * 2);  // Twice normal height
		_table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// The renderer and the inline-edit handler compare view column indexes directly with the
		// model column fields, so letting the user move columns would make those comparisons hit
		// the wrong column.
		_table.getTableHeader().setReorderingAllowed(false);

	    _showResourceGroup = showResourceGroup;

	    // Initialize column names
	    Vector columnIdentifiers = new Vector();

	    // Each index is taken from the running count, so with groups shown the order is group 0,
	    // label 1, description 2, resource 3 (count 4); otherwise it is type 0, name 1,
	    // description 2, keywords 3, folder 4 (count 5). Fields for the layout not chosen stay at
	    // -1 and never match a real column.
	    if (_showResourceGroup) {
		    columnIdentifiers.addElement(_i18N.getString("group"));
		    _rgCol = _columnCount++;

		    columnIdentifiers.addElement(_i18N.getString("label"));
		    _labelCol = _columnCount++;

		    columnIdentifiers.addElement(_i18N.getString("description"));
		    _descripCol = _columnCount++;

		    columnIdentifiers.addElement(_i18N.getString("resource"));
		    _resourceCol = _columnCount++;
		} else {
		    columnIdentifiers.addElement(_i18N.getString("resourceType"));
		    _resourceTypeCol = _columnCount++;

		    columnIdentifiers.addElement(_i18N.getString("resourceName"));
		    _resourceNameCol = _columnCount++;

		    columnIdentifiers.addElement(_i18N.getString("description"));
		    _descripCol = _columnCount++;

		    columnIdentifiers.addElement(_i18N.getString("keywords"));
		    _keywordsCol = _columnCount++;

		    columnIdentifiers.addElement(_i18N.getString("folder"));
		    _folderCol = _columnCount++;
		}

	    _tableModel.setColumnIdentifiers(columnIdentifiers);

	    if (_showResourceGroup) {
			// Columns are looked up by their translated header text, so each header string must
			// differ from the others, or the lookup returns the first column with that text.
			TableColumn column = _table.getColumn(_i18N.getString("group"));
			column.setCellRenderer(new MyTableCellRenderer());
			column.setPreferredWidth(50);

			column = _table.getColumn(_i18N.getString("label"));
			column.setCellRenderer(new MyTableCellRenderer());
			column.setPreferredWidth(150);
					
			column = _table.getColumn(_i18N.getString("resource"));
			column.setCellRenderer(new MyTableCellRenderer());
			column.setPreferredWidth(175);
		} else {
			TableColumn column = _table.getColumn(_i18N.getString("resourceType"));
			column.setCellRenderer(new MyTableCellRenderer());
			column.setPreferredWidth(115);

			column = _table.getColumn(_i18N.getString("resourceName"));
			column.setCellRenderer(new MyTableCellRenderer());
			column.setPreferredWidth(150);

			column = _table.getColumn(_i18N.getString("keywords"));
			column.setCellRenderer(new MyTableCellRenderer());
			column.setCellEditor(new MyTableCellEditor());
			column.setPreferredWidth(150);

			column = _table.getColumn(_i18N.getString("folder"));
			column.setCellRenderer(new MyTableCellRenderer());
			column.setPreferredWidth(100);
		}
		// Description is present in both layouts and holds a JTextArea, so it needs the text-area
		// editor rather than the default one.
		TableColumn column = _table.getColumn(_i18N.getString("description"));
		column.setCellRenderer(new MyTableCellRenderer());
		column.setCellEditor(new MyTableCellEditor());
		column.setPreferredWidth(150);


		_table.addMouseListener(new LinkTableMouseListener(this));
    }


	public JTable getTableComponent() {
		return _table;
	}


    /**
	* Adds a resource to the table.
	*/
	public void addLink(ResourceIdentity identity) {
		_tableModel.addIdentity(identity);
	}

	
	/**
	* Removes the selected resource from the list.
	*/
	public void removeLink() {

	    // Nothing is selected when the index is negative, and then nothing is removed.
	    int selItemIndex = _table.getSelectedRow();

	    if (selItemIndex < 0)
	    	return;

	    ResourceIdentity identity = _tableModel.getIdentityForRow(selItemIndex);

		ResourceInfo resourceInfo = identity._resourceInfo;

		// deletes contents if is project resource
		if (resourceInfo != null && resourceInfo.getResourceMIMETypeRef().getMajorType().equals("x-nlk-project")) {
			// The project's own folder path is its parent path plus its name, e.g. parent "a" and
			// name "P" give "a/P" where the separator is "/".
			String relPath = new StringBuffer().append(identity._relPath).append(File.separator).append(resourceInfo.getResourceName()).toString(); 
		    
		    for (int i = 0; i < _tableModel.getRowCount(); i++) {
				if (i != selItemIndex) {
				    ResourceIdentity childIdentity = _tableModel.getIdentityForRow(i);
				    // Any row whose folder path equals the project's own path, or starts with it
				    // plus the separator, is treated as inside the project and removed with it. A
				    // sibling project whose name merely begins with the same characters does not
				    // match.
				    if (childIdentity._relPath.equals(relPath) || childIdentity._relPath.startsWith(relPath + File.separator)) {
						_tableModel.removeIdentity(childIdentity);
						// Removing a row shifts later rows down by one, so selItemIndex is moved
						// down to keep the i != selItemIndex check pointing at the project row,
						// and i is stepped back so the row that moved into slot i is checked too.
						if (i < selItemIndex)
						    selItemIndex--;
						i--;
				    }
				}
			}
		}
		// The project or plain entry itself is removed last, by equality rather than by index, so
		// the earlier index shifts do not matter here.
		_tableModel.removeIdentity(identity);
	}

	
	/**
	* Returns true if the list is empty.
	*/
	public boolean isEmpty() {
		if (_tableModel.getRowCount() == 0)
			return true;
		return false;
	}


	/**
	* Returns all resources in the table.
	*/
	public Vector getData() {
		// Returns the model's own vector, so changes a caller makes to it change the table's
		// entries; any inline edit in progress is committed first.
		return _tableModel.getIdentities();
	}


	/**
	* @return The selected resource, or <tt>null</tt> if none of the resources are selected.
	*/
	public ResourceIdentity getSelectedItem() {

		int selItemIndex = _table.getSelectedRow();
		if (selItemIndex < 0)
	    	return null;

	    return _tableModel.getIdentityForRow(selItemIndex);
	}

    

	/**
	* Edits the property of the selected element as listed.
	*/
	public boolean editSelection() {
		// The cast is needed because a bare null would match both the String and the
		// ResourceIdentity overloads.
		return editSelection((String) null);
	}


	/**
	* Edits the property of the specified element as listed.
	*/
	public boolean editSelection(ResourceIdentity identity) {
		return editSelection(identity, null);
	}
	

	/**
	* Edits the property of the specified element as listed.
	*/
	public boolean editSelection(String dialogTitle) {
		// Without a selected row no dialog is shown and false is returned.
		ResourceIdentity identity = getSelectedItem();
		if (identity != null)
			return editSelection(identity, dialogTitle);
			
		return false;
	}


	/**
	* Edits the property of the specified element as listed.
	*/
	public boolean editSelection(ResourceIdentity identity, String dialogTitle) {
		return editSelection(identity, dialogTitle, false);
	}
	
	
	/**
	* Edits the properties of the specified element.
	*
	* @param allowUseAsBackground [if <tt>true</tt>], the user will be able to select a resource to use as the background.
	*	<P>
	*
	* @return <tt>true</tt> if the resource was changed.
	*/
	public boolean editSelection(ResourceIdentity identity, String dialogTitle, boolean allowUseAsBackground) {
		
		// Any inline edit in progress is discarded, not written back, before the dialog opens on
		// the same entry.
		if (_table.getCellEditor() != null)
			_table.getCellEditor().cancelCellEditing();

		boolean bResourceChanged = false;

		if (identity._link != null) {

			EditLinkDialog linkDlg;

			boolean localResource = false;
			
			// The entry counts as local only when it is being sent to another server and its link
			// points at the local server; if both ids are the same server it stays false.
			if (!_dstServerId.equals(_localServerId) && identity._link.getResourceReferenceRef().getServerId().equals(_localServerId))
				localResource = true;

			linkDlg =
				new EditLinkDialog(
				identity._link.getResourceName(),
				identity._link.getCachedResourceName(),
				identity._link.getCachedResourceMIMEType().toString(),
				null,
				identity._link.getCachedPathToResource(),
				identity._rgStr,
				identity._link.getResourceDescription(),
				null,
				_coreWnd, 
				allowUseAsBackground, 
				localResource,
				identity._copyResourceToServer);

	 		if (dialogTitle != null)
				linkDlg.setTitle(dialogTitle);

			linkDlg.centerOnCoreWnd();

			// A result of 1 is taken as confirmation; any other result leaves the entry unchanged
			// and the method returns false.
			if (linkDlg.showDlg() == 1) {
				// Choosing "use as background" only sets the flag; the dialog's other input is not
				// copied, yet the entry is still reported as changed.
				if (linkDlg.useAsBackground())
					_bUseAsBackground = true;
				else {
					EditLinkDialog.Properties props = linkDlg.getInput();

					identity._link.setResourceName(
						props._label);

					identity._rgStr = props._resourceGroupType;

					identity._link.setResourceDescription(
						props._description);

					identity._copyResourceToServer = props._copyResourceToServer;
				}

				bResourceChanged = true;
			}
		} else {

		    if (_showResourceGroup) {
			    // In the group layout a non-link entry must carry a URL; both missing is reported
			    // as an explicit NullPointerException.
			    if (identity._url == null)
					throw new NullPointerException("identity._url == null && identity._link == null");
	
				// Web-link resources, typed text/x-url, are edited with the URL dialog; every
				// other type falls through to the general dialog.
				if (identity._resourceInfo.getResourceMIMETypeRef().equals(new MIMEType("text", "x-url"))) {
					URLDialog urlDlg =
						new URLDialog(
						identity._label,
						identity._rgStr,
						identity._resourceInfo.getResourceName(),
						identity._urlString,
						identity._resourceInfo.getResourceDescription(),
						identity._resourceInfo.getKeywords(),
						null,
						null,
						null, 
						_coreWnd);

					urlDlg.setModal(true);
					urlDlg.centerOnCoreWnd();

					if (urlDlg.showDlg() == URLDialog.OK_SELECTED) {
						identity._label = urlDlg.getLabel();
						identity._rgStr = urlDlg.getResourceGroupType();
						identity._urlString = urlDlg.getURL();
						identity._resourceInfo.setResourceName(urlDlg.getURLTitle());
						identity._resourceInfo.setResourceMIMETypeRef(urlDlg.getMIMEType());
						identity._resourceInfo.setResourceDescription(urlDlg.getDescription());
						identity._resourceInfo.setKeywords(urlDlg.getKeywords());

						bResourceChanged = true;
					}
				} else {
					// The file URL is passed to the dialog as a transient value on the resource
					// info; after confirmation it is read back, kept if the dialog changed it, and
					// removed.
					if (identity._resourceInfo != null && identity._url != null)
						identity._resourceInfo.putTrans("FILE_URL", identity._url);

					EditLinkDialog linkDlg =
						new EditLinkDialog(
						identity._label,
						identity._resourceInfo.getResourceName(),
						identity._resourceInfo.getResourceMIMETypeRef().toString(),
						identity._resourceInfo.getResourceOtherTypeInfo(),
						identity._rgStr,
						identity._resourceInfo.getResourceDescription(),
						identity._resourceInfo.getKeywords(),
						null,
						null,
						null,
						0L,	// resource size
						identity._resourceInfo.getLocale(),
						_coreWnd, 
						allowUseAsBackground, 
						true,
						identity._linkToExternalFile);
				
					linkDlg.setResourceInfo(identity._resourceInfo);

					linkDlg.centerOnCoreWnd();

					if (linkDlg.showDlg() == 1) {

						URL url = (URL) identity._resourceInfo.getTrans("FILE_URL");
						if (url != null) {
							if (!url.equals(identity._url))
					    		identity._url = url;
					    	identity._resourceInfo.removeTrans("FILE_URL");
					    }
					    
						if (linkDlg.useAsBackground())
							_bUseAsBackground = true;
						else {
							EditLinkDialog.Properties props = linkDlg.getInput();

							identity._label = props._label;

							identity._resourceInfo.setResourceName(props._resourceName);

							// If the edited MIME type string cannot be parsed, the error is
							// printed, the old type stays, and the remaining fields are still
							// applied.
							try {
								identity._resourceInfo.setResourceMIMETypeRef(new MIMEType(props._resourceMIMEType));
							} catch (Exception e) {
								e.printStackTrace();
							}
							identity._resourceInfo.setResourceOtherTypeInfo(props._resourceOtherTypeInfo);

							identity._rgStr = props._resourceGroupType;

							identity._resourceInfo.setResourceDescription(props._description);
							identity._resourceInfo.setKeywords(props._keywords);
							identity._linkToExternalFile = props._externalLink;
							identity._resourceInfo.setLocale(props._locale);
						}
						bResourceChanged = true;
					}
				}
			} else {

				// A creator recorded as "undefined" is passed to the dialog as null.
				String created_By = identity._resourceInfo.getResourceCreator();
				if (created_By.equals("undefined"))
					created_By = null;

		  		if (identity._resourceInfo.getResourceMIMETypeRef().equals(new MIMEType("text", "x-url"))) {
					URLDialog urlDlg =
						new URLDialog(
						identity._resourceInfo.getResourceName(),
						identity._urlString,
						identity._resourceInfo.getResourceDescription(),
						identity._resourceInfo.getKeywords(),
						null,
						null,
						null, 
						_coreWnd);

					urlDlg.setModal(true);
					urlDlg.centerOnCoreWnd();

					if (urlDlg.showDlg() == URLDialog.OK_SELECTED) {
						identity._urlString = urlDlg.getURL();
						identity._resourceInfo.setResourceName(urlDlg.getURLTitle());
						identity._resourceInfo.setResourceDescription(urlDlg.getDescription());
						identity._resourceInfo.setResourceMIMETypeRef(urlDlg.getMIMEType());
						identity._resourceInfo.setKeywords(urlDlg.getKeywords());

						bResourceChanged = true;
					}
				} else if (identity._resourceInfo.getResourceMIMETypeRef().getMajorType().equals("x-nlk-project")) {
					EditLinkDialog linkDlg =
						new EditLinkDialog(
						identity._resourceInfo.getResourceName(),
						identity._resourceInfo.getResourceMIMETypeRef().toString(),
						identity._resourceInfo.getResourceOtherTypeInfo(),
						identity._resourceInfo.getResourceDescription(),
						identity._resourceInfo.getKeywords(),
						created_By,
						identity._resourceInfo.getTimeResourceAddedRef(),
						identity._resourceInfo.getTimeResourceModifiedRef(),
						identity._resourceInfo.getResourceSize(),
						(FolderFetcher) null,
						(ProjectAclInfo) null,
						(ResourceReference) null,
						_coreWnd);

					linkDlg.centerOnCoreWnd();

					if (linkDlg.showDlg() == 1) {
						String curName = identity._resourceInfo.getResourceName();
						EditLinkDialog.Properties props = linkDlg.getInput();

						identity._resourceInfo.setResourceName(props._resourceName);

						try {
							identity._resourceInfo.setResourceMIMETypeRef(new MIMEType(props._resourceMIMEType));
						} catch (Exception e) {
							e.printStackTrace();
						}
						identity._resourceInfo.setResourceOtherTypeInfo(props._resourceOtherTypeInfo);
						identity._resourceInfo.setResourceDescription(props._description);
						identity._resourceInfo.setKeywords(props._keywords);
						
						// Example: parent "a", old name "P", new name "Q" gives "a/P" and "a/Q"; a
						// child at "a/P/x" keeps its tail "/x" and becomes "a/Q/x". The project's
						// own entry is skipped by the equals check.
						if (!curName.equals(props._resourceName)) {
							// adjusts all of the path of the children
							String oldRelPath = new StringBuffer().append(identity._relPath).append(File.separator).append(curName).toString(); 
		 					String newRelPath = new StringBuffer().append(identity._relPath).append(File.separator).append(props._resourceName).toString(); 

							Enumeration e = _tableModel._identities.elements();
							while (e.hasMoreElements()) {
								ResourceIdentity tmpIdentity = (ResourceIdentity) e.nextElement();
								if (!identity.equals(tmpIdentity) && (tmpIdentity._relPath.equals(oldRelPath) || tmpIdentity._relPath.startsWith(oldRelPath + File.separator))) {
									tmpIdentity._relPath = new StringBuffer().append(newRelPath).append(tmpIdentity._relPath.substring(oldRelPath.length())).toString();
								}
							}
						}

						bResourceChanged = true;
					}
				} else {
					// One-element array used as an out parameter: the static dialog helper writes
					// the chosen external-link setting into slot 0, which is copied to the entry
					// only if the helper returns true.
					boolean externalLink[] = {false};

					if (identity._resourceInfo != null && identity._url != null)
						identity._resourceInfo.putTrans("FILE_URL", identity._url);

					if (EditLinkDialog.editResourceProperties(
							identity._resourceInfo,
							true, 
							identity._linkToExternalFile,
							externalLink,
							_coreWnd)) {
								
						identity._linkToExternalFile = externalLink[0];

						URL url = (URL) identity._resourceInfo.getTrans("FILE_URL");
						if (url != null) {
							if (!url.equals(identity._url))
					    		identity._url = url;
					    	identity._resourceInfo.removeTrans("FILE_URL");
					    }

						bResourceChanged = true;
					}
				}
			}
		}

	    // One change event after any dialog branch is enough to repaint every row, since renames
	    // can touch several rows.
	    if (bResourceChanged)
			_tableModel.fireTableDataChanged();
	    
	    return bResourceChanged;
	}


	/**
	 * Adds a button whose enabled state needs to change as the state of the table changes; e.g., if the user
	 * selects a row, any buttons listed that change the data in the row need to be enabled.
	 */
	public void addButtonToEnable(JButton button) {		
		// The buttons start in whatever state the caller gave them; they are first updated on the
		// next selection change.
		_table._buttons.addElement(button);
	}


	/**
	 * Once any dialog sets this flag, nothing in this class sets it back to false.
	 */
	public boolean useAsBackground() {
		return _bUseAsBackground;
	}


// *******
// * PRIVATE
// ********


	// These are the columns I'm going to use for this table.
	private int _rgCol = -1;
	private int	_labelCol = -1;
	private int	_resourceCol = -1;
	private int _resourceNameCol = -1;
	private int _resourceTypeCol = -1;
	private int _descripCol = -1;
	private int _keywordsCol = -1;
	private int _folderCol = -1;
	/**
	 * Starts at 0 and grows by one per column added in the constructor; the model reports it as
	 * the column count.
	 */
	private int _columnCount;


	/**
	 * Used as the owner of the invalid-name error message during inline editing.
	 */
	private CoreDialog _parentDlg;
	private CoreWnd _coreWnd;

	private MyTableModel _tableModel;

	private MyJTable _table;
	private boolean _showResourceGroup;
	private I18N _i18N;


	private boolean _bUseAsBackground = false;


	/**
	 * Compared in editSelection to decide whether a linked resource is local to this machine while
	 * bound for another server.
	 */
	private ObjectId _localServerId;
	private ObjectId _dstServerId;

	// a little helper class for listing something
	private class MyJTable extends JTable {

		// This is used for enabling/disabling buttons in a panel that should only be enabled
		// if there is data in this table. For example, if there is no data, the Remove button
	    // should be disabled. If there is data, then the Remove button shouold be enabled.
		public Vector _buttons;


		/**
		 * The button list starts empty and is filled through addButtonToEnable.
		 */
		public MyJTable(TableModel tableModel) {
			super(tableModel);
			_buttons = new Vector();
		}


		// Interface CellEditorListener support

	    public void editingStopped(ChangeEvent event) {

		    // Overrides the table's own handler completely: the default one would store the value
		    // in DefaultTableModel's data vector, which getValueAt never reads, so the value is
		    // written straight into the entry instead.
		    int editingRow = getEditingRow();
		    int editingColumn = getEditingColumn();
	
		    TableCellEditor editor = getCellEditor(editingRow, editingColumn);
		    ResourceIdentity identity = _tableModel.getIdentityForRow(editingRow);
	
		    // The label column uses the table's default editor, so its value is a plain String;
		    // links store it as their resource name, other entries as their label.
		    if (editingColumn == _labelCol) {
			    String strLabel = (String) editor.getCellEditorValue();
		        
			    // set the value
	    	    if (identity._link != null)
	    	    	identity._link.setResourceName(strLabel);
	    		else
		 		    identity._label = strLabel;
	
		    } else if (editingColumn == _resourceNameCol) {

				String errMsg = null;

			    // An empty or invalid name cancels the edit, so the old name stays, and shows an
			    // error; nothing in the entry is changed.
			    String strName = ((String) editor.getCellEditorValue()).trim();
 
			    if (strName.length() == 0) {
					errMsg = _i18N.getString("noName");
				} else if (!EditLinkDialog.isResourceNameValid(strName)) {
					errMsg = _i18N.getString("nameContainsInvalidCharacter");
			    }

			    if (errMsg != null) {
					// Need to call cancel editing or the old value stays in the editor
					getCellEditor().cancelCellEditing();
					CoreOptionPane.showMessage(_parentDlg, _i18N.getString("invalidName"), errMsg, JOptionPane.ERROR_MESSAGE);
					return;
			    }

				String curName = identity._resourceInfo.getResourceName();

			    identity._resourceInfo.setResourceName(strName);

				// adjusts all of the path of the children
				if (identity._resourceInfo.getResourceMIMETypeRef().getMajorType().equals("x-nlk-project") && !curName.equals(strName)) {
					String oldRelPath = new StringBuffer().append(identity._relPath).append(File.separator).append(curName).toString(); 
 					String newRelPath = new StringBuffer().append(identity._relPath).append(File.separator).append(strName).toString(); 

					Enumeration e = _tableModel._identities.elements();
					while (e.hasMoreElements()) {
						ResourceIdentity tmpIdentity = (ResourceIdentity) e.nextElement();
						if (!identity.equals(tmpIdentity) && (tmpIdentity._relPath.equals(oldRelPath) || tmpIdentity._relPath.startsWith(oldRelPath + File.separator))) {
							tmpIdentity._relPath = new StringBuffer().append(newRelPath).append(tmpIdentity._relPath.substring(oldRelPath.length())).toString();
						}
					}
				}
	
		    } else if (editingColumn == _descripCol) {
	
			    // The editor hands back the JTextArea itself; the link gets the trimmed text,
			    // while the resource info gets the text exactly as typed.
			    String strDescription = ((JTextArea) editor.getCellEditorValue()).getText().trim();

	    	    if (identity._link != null)
	    	    	identity._link.setResourceDescription(strDescription);
				if (identity._resourceInfo != null)
				    identity._resourceInfo.setResourceDescription(((JTextArea) editor.getCellEditorValue()).getText());

			} else if (editingColumn == _keywordsCol) {

			    // The keyword text is turned into a vector by EditLinkDialog.getKeywords before it
			    // is stored.
			    String strKeywords = ((JTextArea) editor.getCellEditorValue()).getText().trim();


			    identity._resourceInfo.setKeywords(EditLinkDialog.getKeywords(strKeywords));
				
			}

	
		    // Need to call cancel editing or the old value stays in the editor
		    getCellEditor().cancelCellEditing();
	
			// Puts the same entry back in its slot, which fires a change event so the edited row
			// is redrawn.
			_tableModel.setIdentityAt(identity, editingRow);

		}

    
	    public void editingCancelled(ChangeEvent e) {
	    	System.out.println("Calling super editing cancelled");
			super.editingCanceled(e);
	    }


		/**
		 * This is called when something in the list is clicked. Does the standard repainting, but
		 * also enables/disables the buttons to change the record, based on whether anything in the
		 * list is selected.
		 */
		public void valueChanged(ListSelectionEvent event) {
	  	    // The superclass call comes first so the table's normal selection handling and repaint
	  	    // still happen.
	  	    boolean bItemSelectedInList = false;
	
	  	    super.valueChanged(event);
	
		    if (getSelectedRow() > -1) {
	  	    	bItemSelectedInList = true;
		    }
	
	  	    // Enable the listed buttons only if a row is selected
	  	    for (int i = 0;	_buttons != null && i < _buttons.size(); i++)
		    	((JButton) _buttons.elementAt(i)).setEnabled(bItemSelectedInList);
		}
	}
    

	private class MyTableModel extends DefaultTableModel {

		/**
		 * The rows live here rather than in DefaultTableModel's data vector; getValueAt builds
		 * every cell from these entries.
		 */
		private Vector _identities;
		
		// Constructor
		private MyTableModel() {
			_identities = new Vector();
		}



	    // Interface DefaultTableModel methods
	
	    public int getRowCount() {
			// DefaultTableModel's own constructor calls getRowCount before this class assigns the
			// vector, so null must count as zero rows.
			if (_identities == null)
				return 0;
			else
				return _identities.size();
		}


	    public int getColumnCount() {
			return _columnCount;
		}
	

	    /**
	     * The value's type depends on the column: an Icon for group, a String for label, name or
	     * folder, a new JTextArea for description or keywords, a JLabel for resource or type, and
	     * null for any other index.
	     */
	    public Object getValueAt(int row, int column) {

			ResourceIdentity identity = (ResourceIdentity) _identities.elementAt(row);

			if (column == _rgCol) {    				
	    		return IconMapper.getAssociatedIcon(identity._rgStr);

			} else if (column == _labelCol) {

				if (identity._link != null) {
					return identity._link.getResourceName();
				} else {
					return identity._label;
				}

			} else if (column == _descripCol) {
				String strDesc;
				if (identity._link != null) {
					strDesc = identity._link.getResourceDescription();
				} else {
					strDesc = identity._resourceInfo.getResourceDescription();
				}

				// JTextArea is a much better editor. Wraps text.
				JTextArea textArea = new JTextArea(strDesc);
	       		textArea.setLineWrap(true);
	       		textArea.setWrapStyleWord(true);
	       		textArea.setFont((new JTextField().getFont()));
	
	    		return textArea;
				
			} else if (column == _keywordsCol) {
				Vector vecKeywords = identity._resourceInfo.getKeywords();
	    		JTextArea textArea = new JTextArea(EditLinkDialog.getKeywordsStr(vecKeywords));
	    		textArea.setLineWrap(true);
	    		textArea.setWrapStyleWord(true);
	    		textArea.setFont((new JTextField().getFont()));

	    		return textArea;

			} else if (column == _resourceCol) {
				JLabel label = new JLabel();
				if (identity._link != null) {
					label.setIcon(IconMapper.getAssociatedIcon(identity._link.getCachedResourceMIMEType()));
					label.setText(identity._link.getCachedResourceName());
				} else {
					label.setIcon(IconMapper.getAssociatedIcon(identity._resourceInfo.getResourceMIMETypeRef()));
					label.setText(identity._resourceInfo.getResourceName());
				}
		        return label;

			} else if (column == _resourceNameCol) {
		        return identity._resourceInfo.getResourceName();

			} else if (column == _resourceTypeCol) {
				MIMEType mimeType = identity._resourceInfo.getResourceMIMETypeRef();
				String strResourceType = IconMapper.getUserFriendlyName(mimeType.toString());
		        return new JLabel(strResourceType, IconMapper.getAssociatedIcon(mimeType), SwingConstants.LEFT);

			} else if (column == _folderCol) {
		        return identity._relPath;

			} else {
				return null;
			}
		}


		/**
		   Setting each cell editable or not, depending on which column it's in.
		   <P>
		   Typically, all columns in a list will be editable or not. For my case,
		   certain columns will be editable, but not others.
		*/
		public boolean isCellEditable(int row, int column) {

			// Group, resource, type and folder are display-only; label, name, description and
			// keywords can be edited inline.
			if (column == _rgCol ||
				column == _resourceCol ||
				column == _resourceTypeCol ||
				column == _folderCol) {
	    		return false;
	    	}

			return true;
		}


		public ResourceIdentity getIdentityForRow(int row) {
	    	return (ResourceIdentity) _identities.elementAt(row);
		}

		
		/**
		 * Duplicates are not checked, so the same entry can be added twice.
		 */
		public void addIdentity(ResourceIdentity identity) {
			_identities.addElement(identity);
			fireTableDataChanged();
		}


	    public Vector getIdentities() {
			// Make sure any entries that are being edited are set back to the vector
 		    TableCellEditor editor = _table.getCellEditor(); 
	    	if (editor != null)
	   			editor.stopCellEditing();
			
			return _identities;
		}


		public void removeIdentity(ResourceIdentity identity) {
			_identities.removeElement(identity);
			fireTableDataChanged();
		}

		public int getIndexOfIdentity(ResourceIdentity identity) {
			return _identities.indexOf(identity);
		}


		public void setIdentityAt(ResourceIdentity identity, int idx) {
			_identities.setElementAt(identity, idx);
			// Redraws the whole table even though only one row changed.
			fireTableDataChanged();
		}
	}



	private class MyTableCellRenderer extends DefaultTableCellRenderer {
	
	    // This method is called each time a cell in a column
	    // using this renderer needs to be rendered.
	
	    public Component getTableCellRendererComponent(
	    		JTable table, Object value, boolean isSelected, boolean hasFocus,
	    		int rowIndex, int vColIndex) {

			// Passing false for focus keeps the focused cell from getting a focus border.
			Component c = super.getTableCellRendererComponent(table, value,isSelected, false, rowIndex, vColIndex);
	
			// Text-area values are returned as the cell component themselves; they take the
			// selection colours only when selected and not being edited.
			if (vColIndex == _descripCol || vColIndex == _keywordsCol) {
				JTextArea textArea = (JTextArea) value;
	
				// Could always use the same color. If edited, the text should always be the same color
				if (isSelected && !table.isEditing()) {
					textArea.setForeground(table.getSelectionForeground());
					textArea.setBackground(table.getSelectionBackground());
				} else {
					textArea.setForeground(table.getForeground());
					textArea.setBackground(table.getBackground());
				}

				return textArea;
			}
			// The renderer's label is reused for every cell, so each branch resets both icon and
			// text to avoid showing leftovers from the previous cell.
			if (value instanceof Icon) {
				((JLabel) c).setText("");
				((JLabel) c).setIcon((Icon) value);
				((JLabel) c).setHorizontalAlignment(SwingConstants.CENTER);
			    
			} else if (value instanceof String) {
				((JLabel) c).setIcon(null);
				((JLabel) c).setText((String) value);

			} else if (value instanceof JLabel) {
				// The model's JLabel is not shown itself; its icon and text are copied onto the
				// renderer's own label.
				JLabel label = (JLabel) value;
				((JLabel) c).setIcon(label.getIcon());
				((JLabel) c).setText(label.getText());
			}
		    
	    	return c;
	    }
	}



	/**
	 * The text field only satisfies DefaultCellEditor's constructor; editing actually happens in
	 * the model's JTextArea, shown inside a scroll pane.
	 */
	private class MyTableCellEditor extends DefaultCellEditor {
	
	    private JTextArea _value;
	
		public MyTableCellEditor() {
			super(new JTextField());
		}


	    public Object getCellEditorValue() {
			// Returns the JTextArea being edited, not its text, which is why editingStopped casts
			// the value to JTextArea.
			return _value;
	    }

	
		public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {

			JTextArea textArea = (JTextArea) value;
	
			_value = textArea;
			textArea.setForeground(table.getForeground());
			textArea.setBackground(table.getBackground());
	
			// put textarea in the scrollpane.
			JScrollPane scrollPane = new JScrollPane(textArea);
			// Only the vertical scroll bar is hidden; the text area still wraps its lines.
			scrollPane.getVerticalScrollBar().setVisible(false);

			return scrollPane;
	    }
	}
}
