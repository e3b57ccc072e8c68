/*
 * A dialog that lists candidate replacement resources for a broken resource link and records the
 * one the user picks in _selection. The constructor builds a read-only three-column table (icon,
 * name, folder path) and shows a text summary of the broken link. Callers then fill the table
 * through one of the addToList overloads, which resolve each candidate with two blocking event
 * round trips, getPath and getResourceReader. Each table row has an AllInfo entry at the same
 * index in _resources, so a selected row index reads both. Row clicks fill an HTML description,
 * check URL resources and can show a preview; Accept, Browse, Cancel and window close set
 * _selection and dispose the dialog.
 */
package nlk.linkvalidator;

import core.base.Core;
import core.base.CoreDialog;
import core.base.CoreWnd;
import core.util.EventSynchronizer;
import core.util.I18N;
import core.util.SysUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.URL;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

import nlk.base.ConceptMap;
import nlk.base.MIMEType;
import nlk.base.ObjectId;
import nlk.base.ResourceInfo;
import nlk.base.ResourceLink;
import nlk.base.ResourceReader;
import nlk.event.resourceManager.GetFolderPathToResourceEvt;
import nlk.event.resourceManager.GetFolderPathToResourceRepEvt;
import nlk.event.resourceManager.GetResourceReaderEvt;
import nlk.event.resourceManager.GetResourceReaderRepEvt;
import nlk.indexer.CMIndex;
import nlk.indexer.ResourceSearchResult;
import nlk.resourceViewers.imageViewer.ImageViewerComponent;
import nlk.resourceViewers.textViewer.TextViewerComponent;
import nlk.util.FolderFetcher;
import nlk.util.GeneralUtils;
import nlk.util.IconMapper;
import nlk.util.resourceChoosers.OpenDialog;

import org.apache.lucene.document.Document;
import org.apache.lucene.search.Hits;

public class RLinkChooser extends CoreDialog {
	// Variables declaration - do not modify
	private JButton _acceptButton;
	private JButton _browse;
	private JButton _cancellBtn;
	private JEditorPane _descArea;
	private JScrollPane _descPane;
	private JSplitPane _downPanel;
	private JTextArea _rlinkDesc;
	private JScrollPane _tablePane;
	private JCheckBox _viewCheckBox;
	
	            
	/**
	 * Scroll pane for the preview; showImage and showText replace its viewport view, and each row
	 * click clears it.
	 */
	JScrollPane _viewJSPane;
	private JLabel jLabel1;
	private JPanel jPanel1;
	private JPanel jPanel10;
	private JPanel jPanel11;
	private JPanel jPanel12;
	private JPanel jPanel2;
	private JPanel jPanel3;
	private JPanel jPanel31;
	private JPanel jPanel4;
	private JPanel jPanel5;
	private JPanel jPanel6;
	private JPanel jPanel7;
	private JPanel jPanel8;
	private JPanel jPanel9;
	private JSeparator jSeparator1;
	// End of variables declaration	//GEN-END:variables
	// The selection made by the user in the dialog
	protected Object _selection;
	// The module that instantiated the dialog
	private LinkValidatorMod _mod;
	// The core of the NLK environment
	private Core _core;
			
	private I18N _i18n;
	
	/**
	 * Holds one AllInfo per table row, in the same order as the rows of _tableModel; preview, the
	 * click handler, Accept and getRInfo all index it by the table's selected row.
	 */
	private Vector _resources;

	protected JTable _resourceTable;
	/**
	 * The constructor replaces this model with one that has the three column headers, before
	 * initComponents and the JTable are built.
	 */
	private DefaultTableModel _tableModel = new DefaultTableModel();

	/**
	 * The link must reach a concept map through its resource group and node, and must carry a
	 * cached MIME type, or the summary built below throws. The flag b is passed on to CoreDialog.
	 */
	public RLinkChooser(CoreWnd wnd, LinkValidatorMod mod, Core core,ResourceLink rlink, boolean b) {
		super(wnd, b);
		Toolkit.getDefaultToolkit().beep();
		_mod = mod;
		_core = core;
		_selection = null;
		_image = null;
                
		// i18n - internationalization
		if (_i18n == null) {
			_i18n = new I18N("nlk.linkvalidator.encodings.RLinkChooser");
		}
		_resources = new Vector();
		// The header of column 0 is a single space, and the icon renderer is attached further down
		// by looking the column up under that same identifier, so the two strings must stay equal.
		String column[] = {" ",_i18n.getString("Resource_Name"),_i18n.getString("Location")};

		_tableModel = new DefaultTableModel(column, 0);
		// initComponents creates _descPane, _tablePane, _viewJSPane and the buttons, so it has to
		// run before any of them is used below.
		initComponents();

		setTitle(_i18n.getString("Try_to_Fix_Broken_Resource"));
		_descPane.setAutoscrolls(false);
		// Returning false for every cell means a click only selects the row and never opens an
		// editor over the name or location.
		_resourceTable = new JTable(_tableModel) {
			public boolean isCellEditable(int row, int column) {
				return false;
			}
		};
		// The icon column is fixed at 30 pixels. The name and location columns start at 100 pixels
		// and can be resized between 25 and 500.
		for (int i = 0; i < 3; i++) {
			TableColumn tc = _resourceTable.getColumnModel().getColumn(i);

			switch (i) {
				case 0 :
					tc.setPreferredWidth(30);
					tc.setMaxWidth(30);
					tc.setResizable(false);
					break;
				case 1 :
					tc.setPreferredWidth(100);
					tc.setMaxWidth(500);
					tc.setMinWidth(25);
					break;
				case 2 :
					tc.setPreferredWidth(100);
					tc.setMaxWidth(500);
					tc.setMinWidth(25);
					break;
			}

		}
		// Renders column 0: an ImageIcon value is shown centered in a fresh label, and any other
		// value falls back to the default text rendering.
		DefaultTableCellRenderer cr = new DefaultTableCellRenderer() {
			public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
				if ((value instanceof ImageIcon) || (value instanceof ImageIcon)) {
					JLabel label = new JLabel();
					if (isSelected) {
						label.setBackground(table.getSelectionBackground());
					}
					label.setIcon((ImageIcon) value);
					label.setHorizontalAlignment(SwingConstants.CENTER);
					return label;
				} else {
					return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
				}
			}
		};
		// Renders the name and location columns as padded labels in the shared font. The vertical
		// padding is half the intercell width, and with the (0, 2) spacing set below that works
		// out to 0/2 = 0. The left padding is 6 pixels.
		DefaultTableCellRenderer cr2 = new DefaultTableCellRenderer() {
			public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {

				JLabel labelPanel = new JLabel();
				if (isSelected) {
					labelPanel.setBackground(table.getSelectionBackground());
				}
				labelPanel.setText(value.toString());
				labelPanel.setBorder(new EmptyBorder(table.getIntercellSpacing().width / 2, 6, table.getIntercellSpacing().width / 2, 0));
				labelPanel.setForeground(Color.black);
				// The foreground switches to the table's selection color only when this row is
				// among the selected rows; with single selection that is at most one row.
				int[] selectedRows = _resourceTable.getSelectedRows();

				for (int j = 0; j < selectedRows.length; j++) {
					if (row == selectedRows[j]) {
						labelPanel.setForeground(table.getSelectionForeground());
					}
				}
				labelPanel.setFont(_font);
				UIManager.getDefaults().put("Table.focusCellHighlightBorder", new EmptyBorder(0, 0, 0, 0));

				return labelPanel;
			}
		};
		// Every click goes to _resourceTableMouseClicked. setTableFocus also calls that handler
		// with a null event, so the handler must not read its argument.
		_resourceTable.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				_resourceTableMouseClicked(e);
			}
		});
		_resourceTable.getColumn(" ").setCellRenderer(cr);
		_resourceTable.getColumnModel().getColumn(1).setCellRenderer(cr2);
		_resourceTable.getColumnModel().getColumn(2).setCellRenderer(cr2);

		_resourceTable.setRowHeight(20);
		_resourceTable.getTableHeader().setReorderingAllowed(false);
		_resourceTable.setShowHorizontalLines(false);
		_resourceTable.setShowVerticalLines(false);
		_resourceTable.setAlignmentY(10);
		// Zero horizontal and two vertical pixels between cells. The text renderer derives its
		// vertical padding from the width part, which is 0.
		_resourceTable.setIntercellSpacing(new Dimension(0, 2));

		_resourceTable.setRowSelectionAllowed(true);
		_resourceTable.setBorder(new EmptyBorder(1, 1, 1, 1));
		// With single selection, getSelectedRow names the one row that preview, Accept and the
		// click handler read from _resources.
		_resourceTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		// The table goes into the upper half of the split pane that initComponents built.
		this._tablePane.getViewport().setView(_resourceTable);
		this._tablePane.getViewport().setBackground(_resourceTable.getBackground());

		this._viewJSPane.getViewport().setBackground(new Color(255,255,255));
		
		rlink.getResourceReferenceRef();
		ConceptMap map = rlink.getResourceGroupRef().getNodeRef().getConceptMapRef();
		
		String tList="";
		// Four lines: concept map name, link name, user-friendly type and expected location. The
		// location comes from format, which turns the cached folder vector into a reversed
		// backslash path, or "--" when there is none.
		tList=_i18n.getString("Concept_map")+map.getResourceInfoRef().getResourceName()+"\n"+_i18n.getString("Resource_Name:_")+rlink.getResourceName()+"\n"+_i18n.getString("Type:_")+IconMapper.getUserFriendlyName(rlink.getCachedResourceMIMEType().toString())+"\n"+_i18n.getString("Expected_location")+format(rlink.getCachedPathToResource());
		_rlinkDesc.setText(tList);
		
		SysUtils.centerDialog(this);
		// _resising alternates on each show. The first show re-applies the current divider
		// location and sets the flag; the next show clears the flag and returns without touching
		// the divider.
		this.addComponentListener(new java.awt.event.ComponentAdapter() {
			public void componentShown(java.awt.event.ComponentEvent evt) {
				// This method is called when the widget is shown
				if (_resising) {
					_resising = false;
					return;
				}

				int resizeTo = RLinkChooser.this._downPanel.getDividerLocation();
								
				RLinkChooser.this._downPanel.setDividerLocation(resizeTo); // To resize
				_resising = true;
			}

		});


	}
	
	/**
	 * Adds one row per Lucene hit, skipping project binaries and stylesheets. A hit whose folder
	 * path comes back empty is left out. If getPath fails, it returns the localized "Unknown",
	 * which is not empty, so that hit is still added. An exception on one hit is printed and the
	 * loop goes on to the next.
	 */
	public void addToList(Hits hits, String title, String path){
		for (int i = 0; i < hits.length(); i++) {
			try {
				Document d = hits.doc(i);
				// In the index, the SID is stored with 'a' where the ObjectId form has ':', so the
				// colons are restored before parsing. The click handler undoes it the same way.
				ObjectId sid = new ObjectId(d.get(CMIndex.SID).replace('a', ':'));
				ObjectId pid = new ObjectId(d.get(CMIndex.PID));
				ObjectId rid = new ObjectId(d.get(CMIndex.RID));
				String title2 = d.get(_i18n.getString("title"));
				MIMEType mimeType = new MIMEType(d.get(CMIndex.MIME_TYPE));
				if (mimeType.toString().equals("x-nlk-project/x-binary") || mimeType.toString().equals("x-cmapstylesheet/x-storable")) {
					continue;
				}
				String rPath = getPath(sid,pid,rid);
				// An empty string means the folder-path reply carried no path.
				if (rPath.length() > 0) {
					ResourceReader rr = getResourceReader(sid, pid, rid);
					AllInfo allInfo = new AllInfo();
					Vector newResource = new Vector();
					IconMapper iconMapper = new IconMapper();
					newResource.add(iconMapper.getAssociatedIcon(mimeType));
					newResource.add(title2);
					newResource.add(rPath);
					allInfo._aUrl = rr.getURLToResource();
					allInfo._info = d;
					allInfo._location = rPath;
					// Both overloads record the reader of the last row, which getlastRR returns.
					_lastRR = rr;
					// The row is added with its AllInfo, only after the reader has given its URL,
					// so a hit without a reader adds neither and the row and its AllInfo keep the
					// same index.
					_tableModel.addRow(newResource);
					_resources.add(allInfo);
				}
			} catch (Exception e) {
				System.out.println("============Exception in addtoList(Hits,...)"+ hits);
				e.printStackTrace();
			}
		}
		
	}
	/**
	 * Same as the Hits overload, but each element must be a ResourceSearchResult; any other
	 * element throws a ClassCastException, which is caught and printed for that element only. Here
	 * the SID uses '-' in place of ':'. A null vector adds nothing. getPath runs before the MIME
	 * filter, so a skipped type still costs one round trip.
	 */
	public void addToList(Vector hits, String title, String path){
		if (hits != null) {
			for (int i = 0; i < hits.size(); i++) {
				try {
					ResourceSearchResult r = (ResourceSearchResult) hits.elementAt(i);
					ObjectId sid = new ObjectId(r.getSid().replace('-', ':'));
					ObjectId pid = new ObjectId(r.getPid());
					ObjectId rid = new ObjectId(r.getRid());
					String rPath = getPath(sid,pid,rid);
					String title2 = r.getName();
					MIMEType mimeType = r.getMIMEType();
					if (mimeType.toString().equals("x-nlk-project/x-binary") || mimeType.toString().equals("x-cmapstylesheet/x-storable")) {
						continue;
					}
					if (rPath.length() > 0) {
						ResourceReader rr = getResourceReader(sid, pid, rid);
						AllInfo allInfo = new AllInfo();
						
						Vector newResource = new Vector();					
						IconMapper iconMapper = new IconMapper();
						newResource.add(iconMapper.getAssociatedIcon(mimeType));
						newResource.add(title2);
						newResource.add(rPath);
						allInfo._aUrl = rr.getURLToResource();
						allInfo._info = r;
						allInfo._location = rPath;
						_lastRR = rr;
						_tableModel.addRow(newResource);
						_resources.add(allInfo);

					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		
	}
	/**
	 * Posts a folder-path request for the resource and waits for its single reply. The folder
	 * names are then joined from the last element to the first, each followed by "/". For example,
	 * a reply of ["b", "a"] gives "a/b/". A null path gives "", and any exception gives the
	 * localized "Unknown".
	 */
	public String getPath(ObjectId sid, ObjectId pid, ObjectId rid){
		try {
			GetFolderPathToResourceEvt fpEvt = new GetFolderPathToResourceEvt(_mod, sid, pid, rid, "guest", "guest", false);
			EventSynchronizer synchronizer = new EventSynchronizer(_core, _mod);
			synchronizer.addEventToPost(fpEvt);
			synchronizer.addExpectedReplyEvent(new GetFolderPathToResourceRepEvt());
			synchronizer.setNrExpectedReplies(1);
			synchronizer.setTimeout(-1);
			synchronizer.go(0L, 17);
			GetFolderPathToResourceRepEvt rEvent = (GetFolderPathToResourceRepEvt) synchronizer.getReplyEvent();
			String fPath = new String();
			if (rEvent._folderPath != null) {
				for(int i = rEvent._folderPath.size() - 1; i >= 0; i--) {
					fPath = fPath + rEvent._folderPath.elementAt(i) + "/";
				}
			}			
			return fPath;
		} catch (Exception e) {
			e.printStackTrace();
			return _i18n.getString("Unknown");
		} 

		
	}
	
	
	 /**
	  * Uses the same blocking request/reply pattern as getPath, but asks for the resource's
	  * reader. It returns null when the exchange throws or no reply is stored; addToList's catch
	  * then drops the hit, because getURLToResource fails on null.
	  */
	 public ResourceReader getResourceReader(ObjectId sid, ObjectId pid, ObjectId rid) {
		GetResourceReaderEvt getRREvt = new GetResourceReaderEvt(_mod, sid, pid, rid, "guest", "guest", null);
		GetResourceReaderRepEvt rrEvt = null;
		try {
			EventSynchronizer synchronizer = new EventSynchronizer(_core, _mod);
			synchronizer.reset();
			synchronizer.addEventToPost(getRREvt);
			synchronizer.addExpectedReplyEvent(new GetResourceReaderRepEvt());
			synchronizer.setNrExpectedReplies(1);
			synchronizer.setTimeout(-1);
			synchronizer.go(0L, 17);
			rrEvt = (GetResourceReaderRepEvt) synchronizer.getReplyEvent();
		} catch (Exception e) {
			e.printStackTrace();			
		}
		try {
			if (rrEvt == null) {
				return null;
			} else {
				return rrEvt._resourceReader;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	
		
	
	 }
	 /**
	  * Needs a selected row. The major MIME type is taken from the search result directly, or
	  * parsed from the index document's MIME field. It is then compared, ignoring case, with the
	  * localized "image" and "text" strings; any other type leaves the preview pane as it is.
	  */
	 public void preview(){
		AllInfo rInfo = (AllInfo)_resources.elementAt(_resourceTable.getSelectedRow());
		String majorType = null;
		if (rInfo._info instanceof ResourceSearchResult) {
			majorType = ((ResourceSearchResult)rInfo._info).getMIMEType().getMajorType();
		} else {
			try {
				Document d = (Document)rInfo._info;
				majorType = new MIMEType(d.get(CMIndex.MIME_TYPE)).getMajorType();
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}	
		if (majorType.compareToIgnoreCase(_i18n.getString("image"))==0) {
			showImage(rInfo);
		} else if (majorType.compareToIgnoreCase(_i18n.getString("text"))==0) {
			showText(rInfo);
		} 
		
	 }
	 /**
	  * Loads the image from the URL that addToList stored in the row's AllInfo. The viewer
	  * replaces whatever the preview viewport was showing; a load failure is printed and the old
	  * view stays.
	  */
	 public void showImage(AllInfo rInfo) {
		try {			
			ImageIcon pict = new ImageIcon(rInfo._aUrl);
			ImageViewerComponent viewer =  new ImageViewerComponent(pict);
			
			this._viewJSPane.getViewport().setView(viewer);			
		} catch (Exception e) {
			e.printStackTrace();			
		}
		 
	 }	
	 /**
	  * Hands the stored URL to a text viewer and makes it the preview viewport's content; failures
	  * are printed and the pane keeps its previous view.
	  */
	 public void showText(AllInfo rInfo) {
		try {
			double ratio = 0.03;
			TextViewerComponent viewer =  new TextViewerComponent(rInfo._aUrl);
			this._viewJSPane.getViewport().setView(viewer);			
		} catch (Exception e) {
			e.printStackTrace();			
		}
		 
	 }	
	 
	 /**
	  * Selects the first row, enables Accept and runs the click handler as if the row had been
	  * clicked, so the description fills without user input. On an empty table nothing changes and
	  * Accept stays disabled.
	  */
	 public void setTableFocus() {
			if (this._resourceTable.getRowCount()> 0) {
				this._resourceTable.setRowSelectionInterval(0,0);
				_acceptButton.setEnabled(true);
				_resourceTableMouseClicked(null);
			}
	 }
     /**
      * Joins the folder names in reverse order, each followed by a backslash. For example, ["c",
      * "b"] gives "b\c\".
      */
     private String format(Vector e){
		
		if (e == null) {return "--";}
		String fPath = new String();
		for(int i = e.size() - 1; i >= 0; i--) {
				fPath = fPath + e.elementAt(i) + "\\";
		}			
		return fPath;
    
	}
    

	/** This method is called from within the constructor to
	 * initialize the form.
	 */
	private void initComponents() {//GEN-BEGIN:initComponents
		jPanel1 = new JPanel();
		jPanel2 = new JPanel();
		jPanel5 = new JPanel();
		_rlinkDesc = new JTextArea();
		jLabel1 = new JLabel();
		jPanel6 = new JPanel();
		_downPanel = new JSplitPane();
		_tablePane = new JScrollPane();
		jPanel4 = new JPanel();
		jPanel12 = new JPanel();
		jSeparator1 = new JSeparator();
		jPanel7 = new JPanel();
		_descPane = new JScrollPane();
		// Each setText starts from a fresh default document, so nothing from the previous row's
		// HTML carries over. It then puts the caret at 0, so the pane shows the top of the new
		// text.
		_descArea = new JEditorPane()
			{ 
   			public void setText(String s)
   			{
       			setDocument(getEditorKit().createDefaultDocument());
       			super.setText(s);
       			setCaretPosition(0);
   		}
			}; 
		_viewJSPane = new JScrollPane();
		jPanel8 = new JPanel();
		jPanel3 = new JPanel();
		_viewCheckBox = new JCheckBox();
		jPanel10 = new JPanel();
		jPanel31 = new JPanel();
		jPanel9 = new JPanel();
		_browse = new JButton();
		jPanel11 = new JPanel();
		_acceptButton = new JButton();
		_cancellBtn = new JButton();

		// The content pane has two grid rows: jPanel1, with the link summary and the split pane,
		// at row 0, and jPanel31, with the buttons, at row 1.
		getContentPane().setLayout(new GridBagLayout());

		
        setFont(new Font("Tahoma", 0, 10));
        // Only the second call of each setFont pair in this method has effect, and it applies
        // _font. That field is already set here because field initializers run before the
        // constructor body calls initComponents.
        setFont(_font);
        
        // Closing the window goes through closeDialog, which clears _selection the same way Cancel
        // does.
        addWindowListener(new java.awt.event.WindowAdapter() {
			public void windowClosing(java.awt.event.WindowEvent evt) {
				closeDialog(evt);
			}
		});

		jPanel1.setLayout(new GridBagLayout());

		jPanel1.setFont(new Font("Tahoma", 0, 13));
		jPanel1.setFont(_font);
        jPanel1.setMinimumSize(new Dimension(520, 310));
		jPanel1.setPreferredSize(new Dimension(520, 415));
		jPanel2.setLayout(new GridBagLayout());

		jPanel2.setFont(new Font("Andalus", 0, 12));
		jPanel2.setFont(_font);
        jPanel2.setMaximumSize(new Dimension(32767, 32000));
		jPanel2.setMinimumSize(new Dimension(400, 100));
		jPanel2.setPreferredSize(new Dimension(510, 150));
		
		jPanel5.setLayout(new GridBagLayout());

		jPanel5.setBorder(new TitledBorder(null,
											_i18n.getString("Info_on_broken_rlinks"),
											TitledBorder.DEFAULT_JUSTIFICATION,
											TitledBorder.DEFAULT_POSITION,
											new java.awt.Font("Tahoma", 0, 12)));
		jPanel5.setAlignmentX(0.0F);
		jPanel5.setAlignmentY(0.0F);
		jPanel5.setFont(new Font("Dialog", 0, 11));
		jPanel5.setFont(_font);
        jPanel5.setMaximumSize(new Dimension(32000, 25000));
		jPanel5.setMinimumSize(new Dimension(506, 101));
		jPanel5.setPreferredSize(new Dimension(506, 133));
		_rlinkDesc.setBackground(UIManager.getDefaults().getColor("Button.background"));
		_rlinkDesc.setEditable(false);
		_rlinkDesc.setFont(new Font("Tahoma", 0, 11));
		_rlinkDesc.setFont(_font);
		_rlinkDesc.setLineWrap(true);
		_rlinkDesc.setWrapStyleWord(true);
		_rlinkDesc.setAlignmentX(0.0F);
		_rlinkDesc.setAlignmentY(0.0F);
		_rlinkDesc.setMinimumSize(new Dimension(0, 0));
		_rlinkDesc.setPreferredSize(new Dimension(80, 16));
		GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.fill = GridBagConstraints.BOTH;
		gridBagConstraints1.anchor = GridBagConstraints.WEST;
		gridBagConstraints1.weightx = 1.0;
		gridBagConstraints1.weighty = 1.0;
		gridBagConstraints1.insets = new Insets(0, 10, 5, 10);
		jPanel5.add(_rlinkDesc, gridBagConstraints1);

		GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
		gridBagConstraints2.fill = GridBagConstraints.BOTH;
		gridBagConstraints2.weightx = 1.0;
		gridBagConstraints2.weighty = 1.0;
		gridBagConstraints2.insets = new Insets(13, 0, 0, 0);
		// jPanel5, the titled summary box, sits at row 0 of jPanel2. The "Possible replacements"
		// label added below is at row 1.
		jPanel2.add(jPanel5, gridBagConstraints2);

        jLabel1.setFont(new Font("Tahoma", 0, 11));
        jLabel1.setFont(_font);
		jLabel1.setText(_i18n.getString("Possible_replacements"));
		GridBagConstraints gridBagConstraints18 = new GridBagConstraints();
		gridBagConstraints18.gridx = 0;
		gridBagConstraints18.gridy = 1;
		gridBagConstraints18.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints18.ipadx = 4;
		gridBagConstraints18.anchor = GridBagConstraints.WEST;
		gridBagConstraints18.insets = new Insets(5, 0, 0, 0);
		jPanel2.add(jLabel1, gridBagConstraints18);

		GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
		gridBagConstraints3.fill = GridBagConstraints.BOTH;
		gridBagConstraints3.weighty = 1.0;
		jPanel1.add(jPanel2, gridBagConstraints3);

		jPanel6.setLayout(new GridBagLayout());

        jPanel6.setFont(_font);
        jPanel6.setMaximumSize(new Dimension(Integer.MAX_VALUE, 600));
		jPanel6.setMinimumSize(new Dimension(400, 202));
		jPanel6.setPreferredSize(new Dimension(510, 265));
        jPanel6.setOpaque(false);
        _downPanel.setBorder(new javax.swing.border.EtchedBorder());
		// The divider starts 100 pixels down, the same as the table pane's minimum height, so the
		// table area starts at its smallest height.
		_downPanel.setDividerLocation(100);
		_downPanel.setOrientation(JSplitPane.VERTICAL_SPLIT);
		_downPanel.setContinuousLayout(true);
		_downPanel.setFont(_font);
        _downPanel.setMaximumSize(new Dimension(Integer.MAX_VALUE, 400));
        _downPanel.setPreferredSize(new Dimension(500, 300));
        _tablePane.setBorder(new EmptyBorder(new Insets(0, 0, 0, 0)));
		_tablePane.setFont(new Font("Dialog", 0, 11));
		_tablePane.setFont(_font);
        _tablePane.setMinimumSize(new Dimension(21, 100));
		_tablePane.setPreferredSize(new Dimension(500, 100));
		_downPanel.setLeftComponent(_tablePane);

        // Axis 1 is BoxLayout.Y_AXIS, so jPanel12, the separator, jPanel7 and the checkbox bar
        // jPanel8 stack top to bottom in the lower half of the split.
        jPanel4.setLayout(new BoxLayout(jPanel4, 1));

		jPanel4.setBorder(new EmptyBorder(new Insets(0, 0, 0, 0)));
		jPanel4.setFont(_font);
		jPanel4.setPreferredSize(new Dimension(502, 100));
        jPanel12.setFont(_font);
        jPanel4.add(jPanel12);

        jSeparator1.setFont(_font);
        jPanel4.add(jSeparator1);

		jPanel7.setLayout(new GridBagLayout());

		// jPanel7 places the HTML description and the preview pane side by side. Both have weight
		// 1, so they share extra width equally.
		jPanel7.setBackground(new Color(255, 255, 255));
		jPanel7.setBorder(new EmptyBorder(new Insets(1, 1, 1, 1)));
        jPanel7.setFont(_font);
        jPanel7.setMaximumSize(new Dimension(32000, 32000));
		jPanel7.setMinimumSize(new Dimension(200, 100));
		jPanel7.setPreferredSize(new Dimension(500, 1000));
		_descPane.setBorder(null);
        _descPane.setFont(_font);
        _descPane.setPreferredSize(new Dimension(260, 170));
       	_descArea.setBorder(new EmptyBorder(new Insets(0, 0, 0, 0)));
        _descArea.setEditable(false);
		_descArea.setFont(_font);
		// HTML content type, so the markup built by the click handler renders as formatted text.
		_descArea.setContentType("text/html");
		_descPane.setViewportView(_descArea);

		GridBagConstraints gridBagConstraints16 = new GridBagConstraints();
		gridBagConstraints16.fill = GridBagConstraints.BOTH;
		gridBagConstraints16.weightx = 1.0;
		gridBagConstraints16.weighty = 1.0;
		jPanel7.add(_descPane, gridBagConstraints16);

		_viewJSPane.setBackground(new Color(255, 255, 255));
		_viewJSPane.setBorder(null);
		_viewJSPane.setFont(new Font("Dialog", 0, 11));
		_viewJSPane.setFont(_font);
		_viewJSPane.setPreferredSize(new Dimension(215, 150));
		GridBagConstraints gridBagConstraints17 = new GridBagConstraints();
		gridBagConstraints17.fill = GridBagConstraints.BOTH;
		gridBagConstraints17.weightx = 1.0;
		gridBagConstraints17.weighty = 1.0;
		jPanel7.add(_viewJSPane, gridBagConstraints17);

		jPanel4.add(jPanel7);

		jPanel8.setLayout(new GridBagLayout());

		jPanel8.setBackground(new Color(218, 219, 220));
		jPanel8.setBorder(new EmptyBorder(new Insets(1, 1, 1, 1)));
        jPanel8.setFont(_font);
        jPanel8.setMaximumSize(new Dimension(324566, 22));
		jPanel8.setMinimumSize(new Dimension(500, 22));
		jPanel8.setPreferredSize(new Dimension(500, 22));
		jPanel3.setLayout(new GridBagLayout());

		jPanel3.setBackground(new Color(218, 219, 220));
		jPanel3.setFont(_font);
		_viewCheckBox.setBackground(new Color(218, 219, 220));
		_viewCheckBox.setFont(new Font("Dialog", 0, 11));
		_viewCheckBox.setFont(_font);
		_viewCheckBox.setText(_i18n.getString("Show_Preview"));
		_viewCheckBox.setAlignmentX(0.5F);
		_viewCheckBox.setAlignmentY(5.0F);
		_viewCheckBox.setMargin(new Insets(0, 0, 0, 0));
		_viewCheckBox.setMaximumSize(new Dimension(150, 17));
        _viewCheckBox.setMinimumSize(new Dimension(150, 17));
		_viewCheckBox.setPreferredSize(new Dimension(150, 17));
		// The checkbox stays disabled until the click handler sees a selected row. Checking it
		// therefore always has a row to preview.
		_viewCheckBox.setEnabled(false);
		_viewCheckBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				_viewCheckBoxActionPerformed(evt);
			}
		});

		// This item listener does the preview work; the action listener above calls an empty
		// method.
		_viewCheckBox.addItemListener(new java.awt.event.ItemListener() {
			public void itemStateChanged(java.awt.event.ItemEvent evt) {
				_viewCheckBoxItemStateChanged(evt);
			}
		});

		GridBagConstraints gridBagConstraints6 = new GridBagConstraints();
		gridBagConstraints6.gridx = 0;
		gridBagConstraints6.gridy = 0;
		gridBagConstraints6.anchor = GridBagConstraints.WEST;
		gridBagConstraints6.weightx = 1.0;
		gridBagConstraints6.insets = new Insets(0, 2, 0, 0);
		jPanel3.add(_viewCheckBox, gridBagConstraints6);

		GridBagConstraints gridBagConstraints8 = new GridBagConstraints();
		gridBagConstraints8.fill = GridBagConstraints.BOTH;
		// Extra width in the checkbox bar is split 1.3 to 0.5 between the checkbox panel and the
		// empty panel to its right.
		gridBagConstraints8.weightx = 1.3;
		jPanel8.add(jPanel3, gridBagConstraints8);

		jPanel10.setLayout(new GridBagLayout());

		jPanel10.setBackground(new Color(218, 219, 220));
		jPanel10.setFont(_font);

		GridBagConstraints gridBagConstraints9 = new GridBagConstraints();
		gridBagConstraints9.fill = GridBagConstraints.BOTH;
		gridBagConstraints9.weightx = 0.5;
		jPanel8.add(jPanel10, gridBagConstraints9);

		jPanel4.add(jPanel8);

		_downPanel.setRightComponent(jPanel4);

		GridBagConstraints gridBagConstraints14 = new GridBagConstraints();
		gridBagConstraints14.fill = GridBagConstraints.BOTH;
		gridBagConstraints14.weightx = 1.0;
		gridBagConstraints14.weighty = 1.0;
		jPanel6.add(_downPanel, gridBagConstraints14);

		GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
		gridBagConstraints4.gridx = 0;
		gridBagConstraints4.gridy = 1;
		gridBagConstraints4.fill = GridBagConstraints.BOTH;
		gridBagConstraints4.weightx = 1.0;
		gridBagConstraints4.weighty = 1.0;
		gridBagConstraints4.insets = new Insets(5, 0, 0, 0);
		jPanel1.add(jPanel6, gridBagConstraints4);

		GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
		gridBagConstraints5.fill = GridBagConstraints.BOTH;
		gridBagConstraints5.weightx = 1.0;
		gridBagConstraints5.weighty = 1.0;
		gridBagConstraints5.insets = new Insets(0, 13, 0, 13);
		getContentPane().add(jPanel1, gridBagConstraints5);

		jPanel31.setLayout(new GridBagLayout());

		jPanel31.setAlignmentX(0.0F);
		jPanel31.setAlignmentY(0.0F);
		jPanel31.setFont(_font);
		jPanel31.setMinimumSize(new Dimension(520, 35));
		jPanel31.setPreferredSize(new Dimension(520, 35));
		jPanel9.setLayout(new GridBagLayout());

		jPanel9.setFont(_font);
		_browse.setFont(new Font("Tahoma", 0, 11));
		_browse.setFont(_font);
		_browse.setText(_i18n.getString("Browse"));
		_browse.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				_browseActionPerformed(evt);
			}
		});

		jPanel9.add(_browse, new GridBagConstraints());

		GridBagConstraints gridBagConstraints10 = new GridBagConstraints();
		gridBagConstraints10.gridx = 0;
		gridBagConstraints10.gridy = 0;
		gridBagConstraints10.anchor = GridBagConstraints.WEST;
		gridBagConstraints10.insets = new Insets(10, 13, 0, 0);
		jPanel31.add(jPanel9, gridBagConstraints10);

		jPanel11.setLayout(new GridBagLayout());

        jPanel11.setFont(_font);
        _acceptButton.setFont(new Font("Tahoma", 0, 11));
        _acceptButton.setFont(_font);
		_acceptButton.setText(_i18n.getString("acceptBtn"));
		_acceptButton.setToolTipText("");
		// Accept starts disabled; the click handler and setTableFocus enable it once there is a
		// row to take.
		_acceptButton.setEnabled(false);
		_acceptButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				_acceptButtonActionPerformed(evt);
			}
		});

		GridBagConstraints gridBagConstraints11 = new GridBagConstraints();
		gridBagConstraints11.insets = new java.awt.Insets(0, 0, 0, 11);
		jPanel11.add(_acceptButton, gridBagConstraints11);

		_cancellBtn.setFont(new java.awt.Font("Tahoma", 0, 11));
		_cancellBtn.setFont(_font);
		_cancellBtn.setText(_i18n.getString("_cancellButon"));

		_cancellBtn.setToolTipText("");
		_cancellBtn.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				_cancellBtnActionPerformed(evt);
			}
		});

		jPanel11.add(_cancellBtn, new java.awt.GridBagConstraints());

		GridBagConstraints gridBagConstraints15 = new GridBagConstraints();
		gridBagConstraints15.gridx = 1;
		gridBagConstraints15.gridy = 0;
		gridBagConstraints15.anchor = GridBagConstraints.EAST;
		gridBagConstraints15.weightx = 1.0;
		gridBagConstraints15.weighty = 1.0;
		gridBagConstraints15.insets = new Insets(10, 13, 0, 13);
		jPanel31.add(jPanel11, gridBagConstraints15);

		GridBagConstraints gridBagConstraints7 = new GridBagConstraints();
		gridBagConstraints7.gridx = 0;
		gridBagConstraints7.gridy = 1;
		gridBagConstraints7.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints7.weightx = 1.0;
		gridBagConstraints7.insets = new Insets(0, 0, 13, 0);
		getContentPane().add(jPanel31, gridBagConstraints7);

		pack();
	}//GEN-END:initComponents

	private void _viewCheckBoxActionPerformed(ActionEvent evt) {//GEN-FIRST:event__viewCheckBoxActionPerformed
		
	}//GEN-LAST:event__viewCheckBoxActionPerformed
	
	/**
	 * Checking the box shows the preview pane, loads the preview for the selected row, and packs
	 * the dialog so the pane gets room. Unchecking only hides the pane and leaves its content.
	 */
	private void _viewCheckBoxItemStateChanged(java.awt.event.ItemEvent evt) { //GEN-FIRST:event__viewCheckBoxItemStateChanged
		if (this._viewCheckBox.isSelected()== true) {
			this._viewJSPane.setVisible(true);
			preview();
			pack();
			repaint();
		} else {
			this._viewJSPane.setVisible(false);
		}
	} //GEN-LAST:event__viewCheckBoxItemStateChanged
	
	/**
	 * Lets the user pick any resource instead of a table row. On a confirmed, non-null pick,
	 * _selection becomes a ResourceInfo rather than the Document or ResourceSearchResult that
	 * Accept stores, so callers must handle both kinds. Cancelling the chooser leaves this dialog
	 * open.
	 */
	private void _browseActionPerformed(ActionEvent evt) {//GEN-FIRST:event__browseActionPerformed
		//Show a resource chooser and get the replacement resource
		FolderFetcher fetcher = new FolderFetcher(_core, _mod);
		OpenDialog dialog = new OpenDialog(fetcher);

		dialog.setTitle(_i18n.getString("Choose_Resource"));
		dialog.setName(_i18n.getString("Resource_Chooser"));

		dialog.centerOnCoreWnd();

		int sel = dialog.showDlg();

		// 1 means the user confirmed a selection in the chooser
		if (sel == 1) {
			ResourceInfo selection = dialog.getSelectedItem();
			if (selection != null) {
				_selection = selection;
				setVisible(false);
				dispose();
			}
		}
	}//GEN-LAST:event__browseActionPerformed

	
	 /**
	  * Maps a resource rid to "ok" or "bad" after its URL has been checked once. Later clicks on
	  * the same URL resource reuse that result instead of checking it again.
	  */
	 private Hashtable _checkedUrls = new Hashtable();
   
	/**
	 * Clears the preview, then reads the selected row's AllInfo. Name, friendly type, description
	 * and ids come from either the search result or the index document. URL resources are checked,
	 * and the HTML description is rebuilt. Any exception is printed and leaves the description as
	 * it was.
	 */
	final void _resourceTableMouseClicked(MouseEvent evt) {//GEN-FIRST:event__resourceTableMouseClicked
		
		try {
			this._acceptButton.setEnabled(true);
			this._viewJSPane.getViewport().setView(null);
			_image = null;
			AllInfo rInfo = (AllInfo)_resources.elementAt(_resourceTable.getSelectedRow());
			if (_resourceTable.getSelectedRow() >=0) {
				this._viewCheckBox.setEnabled(true);
			}
			String title = null;
			String mimeType = null;
			String desc = null;
			ObjectId sid = null;
			ObjectId pid = null;
			ObjectId rid = null; 
			if (rInfo._info instanceof ResourceSearchResult) {
				ResourceSearchResult r = (ResourceSearchResult)rInfo._info;
				title = r.getName();
				IconMapper iconMapper = new IconMapper();
				mimeType = iconMapper.getUserFriendlyName(r.getMIMEType().toString());
				desc =r.getDesc();
				sid = new ObjectId(r.getSid().replace('-', ':'));
				pid = new ObjectId(r.getPid());
				rid = new ObjectId(r.getRid());
			} else {
				Document d = (Document)rInfo._info;
				title = d.get(CMIndex.TITLE);				
				desc = d.get(CMIndex.DESC);
				IconMapper iconMapper = new IconMapper();
				mimeType = iconMapper.getUserFriendlyName(new MIMEType(d.get(CMIndex.MIME_TYPE)).toString());
				sid = new ObjectId(d.get(CMIndex.SID).replace('a', ':'));
				pid = new ObjectId(d.get(CMIndex.PID));
				rid = new ObjectId(d.get(CMIndex.RID));
			}
			
			String warning = new String();
			if (mimeType.equalsIgnoreCase("URL")) {
				// Check if the URL is available
				String problem = null;
				// No cached entry means this URL has not been checked yet. A cached "ok" leaves
				// problem null, and any other cached value is reported without checking the page
				// again.
				String lastRes = (String) _checkedUrls.get(rid);					
				if (lastRes == null) {
					URL url = getResourceReader(sid, pid, rid).getURLToResource();
					// A non-null result means the check found a problem; null means the page was
					// reached.
					problem = UrlValidator.checkURL(url);
				} else if (!lastRes.equals("ok")) {
					problem = "bad page";					
				}
				if (problem != null) {
					_checkedUrls.put(rid, "bad");
					// The warning icon is loaded from the class path, and its path is placed in
					// the img tag of the HTML description.
					URL icon = this.getClass().getClassLoader().getResource("nlk/util/images/icons/warningSmall.gif");
					warning = "<img src='" + icon.getPath() + "'> The web page associated with this resource is not avalible<P><br>";
				} else {
					_checkedUrls.put(rid, "ok");
				}
			}
			String tList="";
			// The HTML starts with the warning, if there is one, followed by the name, friendly
			// type, folder path from addToList and description, separated by line breaks.
			tList="<Font face='Arial' size='3'>"+warning+"<B>Resource Properties</B><BR>"+_i18n.getString(
						"Resource_Name:_")+title+"<BR>"+
			_i18n.getString("Resource_Type:_")+mimeType + "<BR>"+
			_i18n.getString("Location:_") + rInfo._location + "<BR>"+
			_i18n.getString("Description:_")+ desc;
			_descArea.setText(tList);
			
			
			
			// The substrings "mage" and "ext" match the friendly type names in either
			// capitalization, for example "Image" and "image". The preview then runs only while
			// the checkbox is on.
			if ((mimeType.indexOf("mage") >= 0 || mimeType.indexOf("ext") >= 0) && this._viewCheckBox.isSelected()== true) {
				preview();
			} 
				
		}catch (Exception e){
			e.printStackTrace();
		}
		
	}//GEN-LAST:event__resourceTableMouseClicked
	
	/**
	 * A cancelled dialog leaves _selection null, the same as closing the window.
	 */
	private void _cancellBtnActionPerformed(java.awt.event.ActionEvent evt) { //GEN-FIRST:event__cancellBtnActionPerformed
		_selection =null;
		this.setVisible(false);
		dispose();
	} //GEN-LAST:event__cancellBtnActionPerformed
	
	/**
	 * Stores the source record of the selected row, either a Lucene Document or a
	 * ResourceSearchResult, or null when no row is selected, and then closes the dialog.
	 */
	private void _acceptButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event__acceptButtonActionPerformed
		int idx = _resourceTable.getSelectedRow();
		if (idx > -1) {
			_selection = ((AllInfo)_resources.elementAt(idx))._info;	
		} else {
			_selection = null;
		}
		this.setVisible(false);
		dispose();
	}//GEN-LAST:event__acceptButtonActionPerformed
	
	/** Closes the dialog */
	final void closeDialog(java.awt.event.WindowEvent evt) {//GEN-FIRST:event_closeDialog
		_selection =null;
		this.setVisible(false);
		dispose();
	}//GEN-LAST:event_closeDialog
	 
	/**
	 * Returns the live vector rather than a copy; its order matches the table rows.
	 */
	public Vector getResources() {
		return _resources;
	}
	
	/**
	 * Also sets _selection as a side effect. i must be a valid row index, or elementAt throws.
	 */
	public Object getRInfo(int i) {
		_selection = ((AllInfo)_resources.elementAt(i))._info;
		return _selection;
	}
	public ResourceReader getlastRR(){
		return _lastRR;
	}
	
	/**
	 * Returns the index of the first row whose name and location both equal the arguments exactly,
	 * or -1 if none does. rLoc must use the "a/b/" form that getPath produces; the backslash form
	 * from format would not match.
	 */
	public int fixBest(String rName, String rLoc) {

		// Columns 1 and 2 hold the resource name and location
		
		String name;
		String path;
    	
    	for (int i =0; i < this._tableModel.getRowCount() ; i++) {
    		name = (String)_tableModel.getValueAt(i,1);
    		path = (String)_tableModel.getValueAt(i,2);
    		System.out.println("theName: " + rName);
    		System.out.println("thePath: " + rLoc);
    		System.out.println("name: " + name);
    		System.out.println("path: " + path);
    		System.out.println("-----------------");
    		if (name.equals(rName) && path.equals(rLoc)) {
    	    	// The resource is good for auto fix
   			System.out.println("Can be fixed automatly");
    			return i;
    		}
    	}    	
    	
    	return -1;
	}
	/**
	 * The shared font applied to the widgets in initComponents and to each label made by the name
	 * and location renderer.
	 */
	protected Font _font = GeneralUtils.FONT_TAHOMA_11;
	/**
	 * Toggled by the componentShown listener, so that only every other show re-applies the split
	 * divider location.
	 */
	private boolean _resising;
	private ImageViewerComponent _image;
	
	
	
private static final int MIN_WIDTH = 550;
private static final int MIN_HEIGHT = 480;
/**
 * The reader of the most recently added row, set by both addToList overloads and returned by
 * getlastRR. It is null until a row has been added.
 */
private ResourceReader _lastRR;
	
	/**
	 * One per table row. _info is the source record, a Lucene Document or a ResourceSearchResult.
	 * _aUrl is the resource URL taken from its reader when the row was added. _location is the
	 * folder path shown in column 2.
	 */
	public class AllInfo {
		public Object _info;
		public URL _aUrl;
		public String _location;
	}
	
} // End class
