/*
 * Shows the broken resource links that LinksWorkShop has not fixed in a Swing window, grouped by
 * the concept map that holds them, and lets the user fix, replace or remove each link. setParams
 * takes the unfixed list and createTables splits it into _resVector, one row per link laid out as
 * {map index, builder, error type, MIME type}, and _mapsVector, one builder per run of links from
 * the same map; positions in these vectors are the row numbers of the links table and the maps
 * table. A click on the maps table filters the links table, a click on the links table enables the
 * buttons and fills the HTML description, and removeRow keeps both vectors, both table models and
 * the map indices in step. Automatic fixing runs on a FixLinks thread under a progress dialog.
 * Each fix, and each removal from a map that is not open, queues the map in LinksWorkShop, starts
 * a MapSaver and then calls setEndPuttingMaps, and drops the link from _holeRsrsList so that a
 * later full-list rebuild leaves it out.
 */
package nlk.linkvalidator;

import core.base.Core;
import core.base.CoreWnd;
import core.util.CoreOptionPane;
import core.util.CoreProgressDialog;
import core.util.I18N;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.net.URL;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.border.BevelBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

import nlk.IndexServer.ISRHClient;
import nlk.base.ObjectId;
import nlk.base.ResourceGroup;
import nlk.base.ResourceInfo;
import nlk.base.ResourceLink;
import nlk.event.cmap.CMapDeleteResourceLinkEvt;
import nlk.event.resourceManager.GetResourceReaderRepEvt;
import nlk.indexer.CMIndex;
import nlk.indexer.CMQuery;
import nlk.util.CMapComponent;
import nlk.util.CMapComponentWndInterface;
import nlk.util.FolderFetcher;
import nlk.util.GeneralUtils;
import nlk.util.IconMapper;
import nlk.util.resourceChoosers.OpenDialog;

/**
 * Window registered with the core under the type string LinkValidatorWnd. setParams must be called
 * after construction, because the tables get their rows there and _core is only set there.
 */
public class LinkValidatorWnd extends CoreWnd
{
    /**
     * Checked while the links table shows the links of every map; a maps-table click unchecks it,
     * and checking it again restores the full list.
     */
    private JCheckBox _allListCheck;
    /**
     * Choose, Fix and Remove start disabled and are enabled only while a links-table row is
     * selected, because their handlers index _resVector with the selected row.
     */
    private JButton _chooseBtn;
    private JButton _doneBtn;
    private JButton _fixLinkButton;
    /**
     * LinkDescriptionPane showing, as HTML, the details of the link selected in the links table.
     */
    private JEditorPane _htmlArea;
    private JScrollPane _htmlPanel;
    private JLabel _iconLabel;
    private JButton _removeResourceBtn;
    /**
     * Scroll pane holding the maps table, on the left of the horizontal split.
     */
    private JScrollPane _resourcePane;
    /**
     * Label showing the selected link's label above its description.
     */
    private JLabel _rlinkNameLbl;
    private JScrollPane _tablePanel;
    /**
     * Layout-only containers built in initComponents; they hold no data.
     */
    private JPanel jPanel1;
    private JPanel jPanel10;
    private JPanel jPanel11;
    private JPanel jPanel12;
    private JPanel jPanel13;
    private JPanel jPanel14;
    private JPanel jPanel15;
    private JPanel jPanel16;
    private JPanel jPanel19;
    private JPanel jPanel2;
    private JPanel jPanel20;
    private JPanel jPanel21;
    private JPanel jPanel3;
    private JPanel jPanel4;
    private JPanel jPanel5;
    private JPanel jPanel6;
    private JPanel jPanel7;
    private JPanel jPanel8;
    private JPanel jPanel9;
    private JSeparator jSeparator2;
    private JSplitPane jSplitPane1;
    private JSplitPane jSplitPane2;

    /**
     * Create a new Link Validator
     *
     * @param core Reference to the core.
     */
    public LinkValidatorWnd(Core core)
    {
        super(core);
        // Loads the string bundle and the icons first, because initComponents reads _i18n for
        // every caption.
        preInitComponents();
        initComponents();
        // Replaces the size that pack() produced at the end of initComponents.
        setSize(500, 450);
        // Needs _tablePanel and _resourcePane from initComponents, which it fills with the two
        // tables, and _i18n for the column headers.
        postInitComponents();
        setTitle(_i18n.getString("wndTitle"));
    }

    /**
     * Passes the parameters required by the window.
     *
     * @param linksWorkshop The process which calculates the forbidden/unvalidated resources/Maps
     * @param moduleRef A reference to this classes module.
     * @param core A reference to the core.
     */
    public void setParams(LinksWorkShop linksWorkshop, LinkValidatorMod moduleRef, Core core)
    {
        _linksWorkshop = linksWorkshop;
        _mod = moduleRef;
        // The full list of unfixed links, each entry {error type, MIME type, builder}; the
        // handlers remove entries from it as links are handled.
        _holeRsrsList = _linksWorkshop.getNonFixedLinks();
        _core = core;
        // Passing true also rebuilds _mapsVector, which fillMapTable turns into maps-table rows.
        // Both fill methods append, and the models are still empty at this first call.
        createTables(_holeRsrsList, true);
        fillMapTable();
        fillResourceTable();
    }

    /**
     * This function rearranges the data into two different vectors, one for the resources-table and its contents
     * and the second for the maps table and its contents.
     * In addition, each resource gets the index of its map.
     * @param holeResources The broken links, each as {error type, MIME type, link builder}.
     * @param leftPanel Whether the maps vector is rebuilt as well.
     */
    public void createTables(Vector holeResources, boolean leftPanel)
    {
        // Rows here line up one-to-one with links-table rows; callers that refill clear _model
        // before filling it from this vector.
        _resVector = new Vector(); //agent table
        if (leftPanel)
        {
            // When leftPanel is false the existing _mapsVector, and with it the maps-table rows,
            // are kept, so the indices assigned below must still refer to those rows.
            _mapsVector = new Vector(); //left Panel
        }
        ResourceLinkBuilder brokenLinkTemp = null,
                brokenLinkTemp2 = null;
        // Index of the current map run; it becomes the maps-table row the link belongs to.
        Integer indexer = new Integer(0);
        for (int i = 0; i < holeResources.size(); i++)
        {
            Object[] line = (Object[]) holeResources.elementAt(i);
            ResourceLinkBuilder tmp = (ResourceLinkBuilder) line[2];
            brokenLinkTemp2 = tmp;
            if (brokenLinkTemp == null)
            {
                brokenLinkTemp = brokenLinkTemp2;
            }
            else if (!brokenLinkTemp.getMapId().equals(brokenLinkTemp2.getMapId()))
            {
                // A change of map id closes the run: its first builder becomes the map's entry and
                // the index moves on. Only neighbouring entries are compared, so map ids A, A, B,
                // A give indices 0, 0, 1, 2 and three map entries, with A listed twice.
                if (leftPanel)
                {
                    _mapsVector.add(brokenLinkTemp);
                }
                brokenLinkTemp = brokenLinkTemp2;
                indexer = new Integer(indexer + 1);
            }
            // The builder stored here is the same object as in the input list, which FixLinks
            // relies on when it matches entries by identity.
            Object[] row = {indexer, tmp, line[0], line[1]};
            _resVector.add(row);
        }
        if (leftPanel)
        {
            // Closes the last run, because the loop only closes a run when it meets a different
            // map.
            _mapsVector.add(brokenLinkTemp);
        }
    }

    /**
     * Fills the resource table with an error icon and the resource link label
     */
    public void fillResourceTable()
    {
        for (int i = 0; i < _resVector.size(); i++)
        {
            Object[] in = (Object[]) _resVector.get(i);
            ResourceLinkBuilder tmp = (ResourceLinkBuilder) in[1];
            int errorType = ((Integer) in[2]).intValue();
            // A missing MIME type is passed as "unknown"; the helper picks the icon from the MIME
            // type and the error type.
            String tmpRlinkMIMEType = (in[3] != null ? in[3].toString() : "unknown");
            ImageIcon icon = new LinkValidatorHelper().setImageIcons(tmpRlinkMIMEType, errorType);
            Object[] row = {icon, tmp.getResourceLinkLabel()};
            // Row i of the table matches _resVector entry i only because _model was empty before
            // this call.
            _model.addRow(row);
        }
    }

    /**
     * Fills the mapsTable with the map icon and the map name
     */
    public void fillMapTable()
    {
        for (int i = 0; i < _mapsVector.size(); i++)
        {
            ResourceLinkBuilder tmp = (ResourceLinkBuilder) _mapsVector.get(i);
            // Row i of the maps table stands for _mapsVector entry i, the same number that
            // _resVector rows carry as their map index.
            Object[] row = {IconMapper.getAssociatedIcon(tmp.getCmapMimeType()), tmp.getCmapName()};
            _mapsModel.addRow(row);
        }
    }

    /** Loads the resource bundle which holds all the window's strings **/
    public void initI18N()
    {
        // The guard keeps the already loaded bundle on repeated calls.
        if (_i18n == null)
        {
            _i18n = new I18N("nlk.linkvalidator.encodings.LinkValidatorWnd");
        }
    }

    /** Returns the static window type **/
    public static String getStaticWndType()
    {
        // Same string that getContainerType returns.
        return "LinkValidatorWnd";
    }

    /**
     * Loads the string bundle and the four icons before any component is built.
     */
    private void preInitComponents()
    {
        initI18N();
        try
        {
            Class c = Class.forName("nlk.linkvalidator.LinkValidatorWnd");
            // Paths are resolved relative to this class's package, so the images must sit under
            // nlk/linkvalidator/images/en_US.
            URL folderURL = c.getResource("images/en_US/folder.gif");
            URL mapURL = c.getResource("images/en_US/cmapfile.gif");
            URL myURL = c.getResource("images/en_US/myCmaps.gif");
            URL placesURL = c.getResource("images/en_US/places.gif");
            _folderIcon = new ImageIcon(folderURL);
            _mapIcon = new ImageIcon(mapURL);
            _myCmapIcon = new ImageIcon(myURL);
            _placesIcon = new ImageIcon(placesURL);
        }
        catch (Exception e)
        {
            // A missing image or a load failure is only printed; the icons not yet assigned stay
            // null and construction carries on.
            e.printStackTrace();
        }
    }

    /**
     * Use this accessor to retrieve the ContainerType.
     *
     * @return The ContainerType value
     */
    public String getContainerType()
    {
        return "LinkValidatorWnd";
    }

    /** Builds the table models and tables and sets up their columns, renderers and listeners **/
    public void postInitComponents()
    {

        // The header strings also identify the columns: getColumn below looks columns up by them.
        String[] columnNames =
                {" ", _i18n.getString("badResourceLink")};
        String[] columnNames2 =
                {_i18n.getString("resourceproperties")};

        String[] columnNames4 =
                {" ", _i18n.getString("badMap")};


        _model =
                new DefaultTableModel(columnNames, 0);
        _descModel =
                new DefaultTableModel(columnNames2, 0);
        _mapsModel =
                new DefaultTableModel(columnNames4, 0);

        /** renderer shared by both tables **/
        LinkValidatorCellRenderer renderers = new LinkValidatorCellRenderer(this);

        // Both tables are built over their models before the columns are configured, so the loop
        // below finds two columns in each.
        _agentTable = new LinksTable(this, _model);
        _mapsTable = new MapsTable(this, _mapsModel);
        _agentTable.setBorder(null);

        TableColumn column =
                null, mapsColumn =
                null;
        // Both models have exactly two columns, icon then name, so i takes the values 0 and 1 for
        // each table.
        for (int i = 0; i <= 1; i++)
        {

            /**
             for the Agent Table
             **/
            column =
                    _agentTable.getColumnModel().getColumn(i);
            /**
             for the Maps Table
             **/
            mapsColumn =
                    _mapsTable.getColumnModel().getColumn(i);

            switch (i)
            {
                /** icon column **/
                case 0:
                    // The icon column is pinned at 20 pixels by equal preferred, minimum and
                    // maximum widths.
                    column.setPreferredWidth(20);
                    column.setMinWidth(20);
                    column.setMaxWidth(20);

                    /** **For the Maps Table** **/
                    mapsColumn.setPreferredWidth(20);
                    mapsColumn.setMinWidth(20);
                    mapsColumn.setMaxWidth(20);
                    break;
                /** name column **/
                case 1:
                    // The name column starts at 100 pixels and may be resized between 25 and 1500.
                    column.setPreferredWidth(100);
                    column.setMinWidth(25);
                    column.setMaxWidth(1500);

                    /** **For the Maps Table** **/
                    mapsColumn.setPreferredWidth(100);
                    mapsColumn.setMinWidth(25);
                    mapsColumn.setMaxWidth(1500);
                    break;
            }
        }
        /** table cell renderers to control borders **/
        _agentTable.getColumn(" ").setCellRenderer(renderers);
        // One LinkValidatorCellRenderer instance serves every column of both tables.
        _agentTable.getColumn(columnNames[1]).setCellRenderer(renderers);
        _agentTable.setCellSelectionEnabled(false);
        _agentTable.setShowHorizontalLines(false);
        _agentTable.setIntercellSpacing(new Dimension(0, 0));
        _agentTable.setRowSelectionAllowed(true);
        // 0 is ListSelectionModel.SINGLE_SELECTION; the handlers act on the single row returned by
        // getSelectedRow.
        _agentTable.setSelectionMode(0);
        _agentTable.setMinimumSize(new Dimension(10, 0));
        _agentTable.getTableHeader().setReorderingAllowed(false);
        _agentTable.setBackground(new Color(255, 255, 255));
        // The viewport is sized to the table's size at this point, before any rows have been
        // added.
        _agentTable.setPreferredScrollableViewportSize(_agentTable.getPreferredSize());
        _agentTable.setShowVerticalLines(false);

        _agentTable.addMouseListener(new LinksTableClickListener(this));

        // The links table goes into the right-hand scroll pane built by initComponents.
        _tablePanel.getViewport().setView(_agentTable);
        _tablePanel.getViewport().setBackground(_agentTable.getBackground());
        _tablePanel.getViewport().setBorder(_agentTable.getBorder());

        // A raised panel fills the scroll pane's upper-right corner beside the header.
        JPanel corner = new JPanel();
        corner.setBorder(new BevelBorder(BevelBorder.RAISED));
        _tablePanel.setCorner(JScrollPane.UPPER_RIGHT_CORNER, corner);

        //Set up renderers and borders.
        _mapsTable.getColumn(" ").setCellRenderer(renderers);
        _mapsTable.getColumn(columnNames4[1]).setCellRenderer(renderers);
        _mapsTable.setCellSelectionEnabled(false);
        _mapsTable.setShowHorizontalLines(false);
        _mapsTable.setIntercellSpacing(new Dimension(0, 0));
        _mapsTable.setRowSelectionAllowed(true);
        _mapsTable.setSelectionMode(0);
        _mapsTable.setMinimumSize(new Dimension(10, 0));
        _mapsTable.getTableHeader().setReorderingAllowed(false);
        _mapsTable.setBackground(new Color(255, 255, 255));
        _mapsTable.setPreferredScrollableViewportSize(_mapsTable.getPreferredSize());
        _mapsTable.setShowVerticalLines(false);

        //For the Maps Panel Table
        _mapsTable.addMouseListener(new MapsTableClickListener(this));

        /** set the list of the maps table **/
        _resourcePane.getViewport().setView(_mapsTable);

        // The viewport gets the table's white background, so the empty space below the rows
        // matches it.
        _resourcePane.getViewport().setBackground(_mapsTable.getBackground());

    }

    /**
     * Deletes a resource link from its map and removes it from the table.
     * @param itemToDelete The resource link to delete.
     * @param rowNumber The row of the link in the resource table.
     */
    protected void deleteResource(ResourceLink itemToDelete, int rowNumber)
    {
        // Resource info of the map holding the link, used to recognise an open map window that
        // shows that map.
        ResourceInfo ri = itemToDelete.getResourceGroupRef().getNodeRef().getConceptMapRef().getResourceInfoRef();
        Enumeration e = null;
        try
        {
            // Open map windows, looked up by their window type string.
            e = this._core.getAllWndInstances("CMapWnd");
            CMapComponent tmp;
            boolean stop = true;

            // stop turns false after the first matching window, so at most one window is handled
            // and the model branch below is skipped.
            while (e.hasMoreElements() && stop == true)
            {
                //is it equal to the map of the the deleted resource?
                CMapComponentWndInterface wnd = (CMapComponentWndInterface) e.nextElement();
                // Windows whose focused map has a different resource id are passed over.
                if (!wnd.getCMapComponentInFocus().getGraphicalConceptMapRef().getConceptMapRef().getResourceInfoRef().getResourceId().equals(ri.getResourceId()))
                {
                    continue;
                }
                //Delete from visible map
                if (stop)
                {
                    // For an open map the removal goes through a CMapDeleteResourceLinkEvt posted
                    // to the core, carrying the link's selected graphical element and the focused
                    // map component.
                    CMapDeleteResourceLinkEvt eventObj = new CMapDeleteResourceLinkEvt(this._mod);
                    tmp = wnd.getCMapComponentInFocus();
                    eventObj._ge = itemToDelete.getSelectedGraphicalRepRef();
                    eventObj._cmapComp = tmp;
                    ResourceGroup group = itemToDelete.getResourceGroupRef();
                    this._core.postModuleEvt(eventObj);
                    eventObj._ge = group.getSelectedGraphicalRepRef();
                    // A group left with no links is removed from its node.
                    if (!group.getResourceLinkRefs().hasMoreElements())
                    {
                        group.getNodeRef().removeResourceGroup(group.getId());
                    }
                    removeRow(rowNumber);
                }
                stop = false;
            }

            // No open window showed the map, so the link is removed from the model directly and
            // the changed map is saved.
            if (stop)
            {
                //Delete from model
                stop = false;
                ResourceGroup group = itemToDelete.getResourceGroupRef();
                group.removeResourceLink(itemToDelete);
                if (!group.getResourceLinkRefs().hasMoreElements())
                {
                    group.getNodeRef().removeResourceGroup(group.getId());
                }
                removeRow(rowNumber);

                // Drops the first full-list entry whose resource reference id matches, so a later
                // full rebuild leaves this link out.
                for (int i = 0; i < _holeRsrsList.size(); i++)
                {
                    if (((ResourceLinkBuilder) ((Object[]) _holeRsrsList.get(i))[2]).getResRefResId().equals(itemToDelete.getResourceReferenceRef().getResourceId()))
                    {
                        _holeRsrsList.remove(i);
                        break;

                    }
                }
                //Save the changed map
                _linksWorkshop.putMapsToSave(itemToDelete);
                // The map is queued before the MapSaver starts, and setEndPuttingMaps follows the
                // start; every save in this window uses this order.
                MapSaver ms = new MapSaver(_linksWorkshop, _mod, _core);
                ms.start();
                _linksWorkshop.setEndPuttingMaps();
            }

        }
        catch (Exception nle)
        {
            // Any failure is only printed; steps already done, such as a removed row, stay done.
            nle.printStackTrace();
        }

    }

    /**
     * Lets the user choose a resource to replace the selected broken link.
     */
    public void chooseOther()
    {
        //Create Dialog and fetcher
        FolderFetcher fetcher = new FolderFetcher(_core, _mod);
        // The open dialog browses through a FolderFetcher tied to the core and the module.
        OpenDialog dialog = new OpenDialog(fetcher);

        //Create broken link from agent table
        int agentsTableRow = _agentTable.getSelectedRow();
        // Needs a selected links-table row; the Choose button is enabled only while one is
        // selected.
        Object row[] = (Object[]) _resVector.get(agentsTableRow);
        ResourceLinkBuilder tmp = (ResourceLinkBuilder) row[1];

        // The window is opened at the last selection, or else where the map holding the broken link is.
        if (_lastSelection == null)
        {
            // First time only: opens the dialog at the map holding the broken link; if that map
            // cannot be found, go is not called.
            ResourceInfo ri = Utilities.findKnolegeModel(_mod, _core, tmp.getCmapServerId(), tmp.getCmapProjectId(), tmp.getCmapResourceId());
            if (ri != null)
            {
                dialog.go(ri.getCachedServerId(), ri.getCachedProjectId(), ri.getResourceId());
            }
        }
        else
        {
            // Later calls reuse the location stored after the last successful choice.
            dialog.go(_lastSelection[0], _lastSelection[1], _lastSelection[2]);
        }
        dialog.centerOnCoreWnd();


        ResourceLink rl = null;
        try
        {
            // The ResourceLink is fetched before the dialog shows; a failure is printed and leaves
            // rl null.
            rl = tmp.getResourceLink(_core, _mod);

        }
        catch (Exception ee)
        {
            ee.printStackTrace();
        }


        dialog.setTitle(_i18n.getString("Choose_Resource"));
        dialog.setName(_i18n.getString("Resource_Chooser"));
        dialog.centerOnCoreWnd();
        // Only a return of 1 together with a selected item applies a replacement; anything else
        // leaves the link as it was.
        int ret = dialog.showDlg();
        if (ret == 1)
        {
            ResourceInfo ri = dialog.getSelectedItem();
            if (ri != null)
            {
                // Remembered so that the next call opens the dialog from this choice.
                _lastSelection = new ObjectId[3];
                _lastSelection[0] = ri.getCachedServerId();
                _lastSelection[1] = ri.getCachedProjectId();
                _lastSelection[2] = ri.getCachedProjectId();
                // Points the broken link at the chosen resource, then queues and saves its map.
                LinksFixer lf = new LinksFixer(_linksWorkshop, _mod, _core);
                lf.fixLink(rl, ri);

                _linksWorkshop.putMapsToSave(rl);
                MapSaver ms = new MapSaver(_linksWorkshop, _mod, _core);
                ms.start();
                _linksWorkshop.setEndPuttingMaps();

                // Removes the row at the index read before the dialog, keeping _resVector and the
                // tables aligned.
                removeRow(agentsTableRow);
                ObjectId rrid = rl.getResourceReferenceRef().getResourceId();
                // Drops the first full-list entry with the same resource reference id.
                for (int i = 0; i < _holeRsrsList.size(); i++)
                {
                    if (((ResourceLinkBuilder) ((Object[]) _holeRsrsList.get(i))[2]).getResRefResId().equals(rrid))
                    {
                        _holeRsrsList.remove(i);
                        break;

                    }
                }

            }
        }

        // After the removal no row may be selected; the row-dependent buttons are then disabled so
        // they cannot act on a missing row.
        if (_agentTable.getSelectedRow() < 0)
        {
            _fixLinkButton.setEnabled(false);
            _removeResourceBtn.setEnabled(false);
            _chooseBtn.setEnabled(false);
        }

    }

    /**
     * Build the GUI components in the window.
     */
    private void initComponents()
    {
        // Builds the layout: an icon strip at the top, the buttons at the bottom and 13-pixel
        // margins left and right. The centre is a top/bottom split: its top half splits maps
        // (left) from links (right), and its bottom half shows the selected link's description.
        this.jPanel1 = new JPanel();
        this.jPanel11 = new JPanel();
        this._iconLabel = new JLabel();
        this.jPanel2 = new JPanel();
        this.jPanel9 = new JPanel();
        this.jPanel3 = new JPanel();
        this._fixLinkButton = new JButton();
        this._chooseBtn = new JButton();
        this.jPanel10 = new JPanel();
        this._removeResourceBtn = new JButton();
        this._doneBtn = new JButton();
        this.jPanel4 = new JPanel();
        this.jPanel5 = new JPanel();
        this.jPanel6 = new JPanel();
        this.jPanel15 = new JPanel();
        this.jSplitPane1 = new JSplitPane();
        this.jPanel7 = new JPanel();
        this.jPanel12 = new JPanel();
        this.jSplitPane2 = new JSplitPane();
        this.jPanel14 = new JPanel();
        this._tablePanel = new JScrollPane();
        this.jPanel16 = new JPanel();
        this._allListCheck = new JCheckBox();
        this._resourcePane = new JScrollPane();
        this.jPanel13 = new JPanel();
        this.jPanel8 = new JPanel();
        this.jSeparator2 = new JSeparator();
        this.jPanel20 = new JPanel();
        this.jPanel21 = new JPanel();
        this.jPanel19 = new JPanel();
        this._rlinkNameLbl = new JLabel();
        this._htmlPanel = new JScrollPane();
        this._htmlArea = new LinkDescriptionPane(this);

        // Window closing is handled by a LinkValidatorWndCloser given this window.
        addWindowListener(new LinkValidatorWndCloser(this));

        // FlowLayout alignment 0 is LEFT, with no gaps.
        this.jPanel1.setLayout(new FlowLayout(0, 0, 0));

        this.jPanel1.setMinimumSize(new Dimension(0, 0));
        this.jPanel1.setPreferredSize(new Dimension(75, 13));
        this.jPanel11.setAlignmentX(1.0F);
        this.jPanel11.add(this._iconLabel);

        this.jPanel1.add(this.jPanel11);

        getContentPane().add(this.jPanel1, "North");

        this.jPanel2.setLayout(new GridBagLayout());

        // The second setFont call replaces this one; the same pair of calls recurs for the buttons
        // below.
        this.jPanel2.setFont(new Font("Dialog", 0, 11));
        this.jPanel2.setFont(this._font11);
        this.jPanel2.setPreferredSize(new Dimension(292, 45));
        this.jPanel9.setLayout(new GridBagLayout());

        this.jPanel9.setFont(this._font13);
        this.jPanel3.setLayout(new GridBagLayout());

        this.jPanel3.setFont(this._font13);
        this._fixLinkButton.setFont(new Font("Dialog", 0, 11));
        this._fixLinkButton.setFont(this._font11);
        this._fixLinkButton.setText(this._i18n.getString("fixLinkBtn"));
        // Disabled until a links-table row is selected.
        this._fixLinkButton.setEnabled(false);
        this._fixLinkButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                _fixLinkButtonActionPerformed(evt);
            }
        });

        GridBagConstraints localGridBagConstraints1 = new GridBagConstraints();
        // Anchor 17 is GridBagConstraints.WEST; fill 2, used further down, is HORIZONTAL.
        localGridBagConstraints1.anchor = 17;
        localGridBagConstraints1.insets = new Insets(0, 0, 0, 11);
        this.jPanel3.add(this._fixLinkButton, localGridBagConstraints1);

        this._chooseBtn.setFont(new Font("Dialog", 0, 11));
        this._chooseBtn.setFont(this._font11);
        this._chooseBtn.setText(this._i18n.getString("choose"));
        this._chooseBtn.setEnabled(false);
        this._chooseBtn.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                _chooseBtnActionPerformed(evt);
            }
        });

        GridBagConstraints localGridBagConstraints2 = new GridBagConstraints();
        localGridBagConstraints2.anchor = 17;
        // This is the only weighted cell in its row, so it takes all the spare width, and the WEST
        // anchor keeps the button at that cell's left edge.
        localGridBagConstraints2.weightx = 0.05D;
        this.jPanel3.add(this._chooseBtn, localGridBagConstraints2);

        GridBagConstraints localGridBagConstraints3 = new GridBagConstraints();
        localGridBagConstraints3.fill = 2;
        localGridBagConstraints3.weightx = 1.0D;
        this.jPanel9.add(this.jPanel3, localGridBagConstraints3);

        this.jPanel10.setLayout(new GridBagLayout());

        this.jPanel10.setFont(this._font13);
        this._removeResourceBtn.setFont(new Font("Dialog", 0, 11));
        this._removeResourceBtn.setFont(this._font11);
        this._removeResourceBtn.setText(this._i18n.getString("remove_resource"));
        this._removeResourceBtn.setEnabled(false);
        this._removeResourceBtn.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                _removeResourceBtnActionPerformed(evt);
            }
        });

        GridBagConstraints localGridBagConstraints4 = new GridBagConstraints();
        localGridBagConstraints4.insets = new Insets(0, 0, 0, 11);
        this.jPanel10.add(this._removeResourceBtn, localGridBagConstraints4);

        this._doneBtn.setFont(new Font("Dialog", 0, 11));
        this._doneBtn.setFont(this._font11);
        this._doneBtn.setText(this._i18n.getString("doneBtn"));
        this._doneBtn.setToolTipText("");
        // Fixed at 81 by 26 pixels through equal minimum, preferred and maximum sizes.
        this._doneBtn.setMaximumSize(new Dimension(81, 26));
        this._doneBtn.setMinimumSize(new Dimension(81, 26));
        this._doneBtn.setPreferredSize(new Dimension(81, 26));
        this._doneBtn.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                _doneBtnActionPerformed(evt);
            }
        });

        this.jPanel10.add(this._doneBtn, new GridBagConstraints());

        GridBagConstraints localGridBagConstraints5 = new GridBagConstraints();
        localGridBagConstraints5.fill = 2;
        this.jPanel9.add(this.jPanel10, localGridBagConstraints5);

        GridBagConstraints localGridBagConstraints6 = new GridBagConstraints();
        localGridBagConstraints6.fill = 2;
        localGridBagConstraints6.weightx = 1.0D;
        localGridBagConstraints6.insets = new Insets(0, 13, 0, 13);
        this.jPanel2.add(this.jPanel9, localGridBagConstraints6);

        getContentPane().add(this.jPanel2, "South");

        this.jPanel4.setPreferredSize(new Dimension(13, 10));
        getContentPane().add(this.jPanel4, "East");

        this.jPanel5.setPreferredSize(new Dimension(13, 10));
        getContentPane().add(this.jPanel5, "West");

        // BoxLayout axis 1 is Y_AXIS; 0, used below, is X_AXIS.
        this.jPanel6.setLayout(new BoxLayout(this.jPanel6, 1));

        this.jPanel6.setPreferredSize(new Dimension(500, 391));
        this.jPanel15.setLayout(new BoxLayout(this.jPanel15, 1));

        this.jSplitPane1.setBorder(null);
        this.jSplitPane1.setDividerLocation(200);
        // Orientation 0 is VERTICAL_SPLIT, so the divider at 200 pixels separates the tables above
        // from the description below.
        this.jSplitPane1.setOrientation(0);
        this.jSplitPane1.setAlignmentX(0.5F);
        this.jSplitPane1.setAlignmentY(0.5F);
        this.jSplitPane1.setContinuousLayout(true);
        // -1 is DebugGraphics.NONE_OPTION.
        this.jSplitPane1.setDebugGraphicsOptions(-1);
        this.jPanel7.setLayout(new BoxLayout(this.jPanel7, 1));

        this.jPanel12.setLayout(new BoxLayout(this.jPanel12, 0));

        // Divider at 232 pixels between the maps pane on the left and the links pane on the right.
        this.jSplitPane2.setDividerLocation(232);
        this.jSplitPane2.setDividerSize(11);
        this.jSplitPane2.setContinuousLayout(true);
        this.jPanel14.setLayout(new BoxLayout(this.jPanel14, 1));

        this._tablePanel.setBorder(new EmptyBorder(new Insets(0, 0, 0, 0)));
        this._tablePanel.setFont(new Font("Dialog", 0, 11));
        this.jPanel14.add(this._tablePanel);

        this.jPanel16.setLayout(new GridBagLayout());

        this.jPanel16.setBackground(new Color(218, 219, 220));

        this.jPanel16.setBorder(new EmptyBorder(new Insets(0, 0, 0, 0)));
        this.jPanel16.setFont(new Font("Arial", 0, 12));
        // Height fixed at 22 pixels by equal minimum, preferred and maximum heights; only the
        // width may grow.
        this.jPanel16.setMaximumSize(new Dimension(32767, 22));
        this.jPanel16.setMinimumSize(new Dimension(10, 22));
        this.jPanel16.setPreferredSize(new Dimension(10, 22));
        this._allListCheck.setBackground(new Color(218, 219, 220));
        this._allListCheck.setFont(new Font("Dialog", 0, 9));
        // Starts checked, matching the full list that setParams shows.
        this._allListCheck.setSelected(true);
        this._allListCheck.setText(this._i18n.getString("wndCheckList"));
        this._allListCheck.setAlignmentX(0.5F);
        this._allListCheck.setBorder(null);
        this._allListCheck.setMargin(new Insets(0, 0, 0, 0));
        this._allListCheck.setMaximumSize(new Dimension(250, 17));
        this._allListCheck.setMinimumSize(new Dimension(250, 17));
        this._allListCheck.setPreferredSize(new Dimension(250, 17));
        // Item events fire both when the user toggles the box and when mapsTableMouseClicked
        // unchecks it.
        this._allListCheck.addItemListener(new ItemListener()
        {
            public void itemStateChanged(ItemEvent evt)
            {
                _allListCheckItemStateChanged(evt);
            }
        });

        GridBagConstraints localGridBagConstraints7 = new GridBagConstraints();
        localGridBagConstraints7.gridx = 0;
        localGridBagConstraints7.gridy = 0;
        localGridBagConstraints7.anchor = 17;
        localGridBagConstraints7.weightx = 1.0D;
        localGridBagConstraints7.insets = new Insets(0, 3, 0, 0);
        this.jPanel16.add(this._allListCheck, localGridBagConstraints7);

        this.jPanel14.add(this.jPanel16);

        this.jSplitPane2.setRightComponent(this.jPanel14);

        this._resourcePane.setBorder(new EmptyBorder(new Insets(1, 1, 1, 1)));
        this._resourcePane.setFont(new Font("Dialog", 0, 11));
        this.jSplitPane2.setLeftComponent(this._resourcePane);

        this.jPanel12.add(this.jSplitPane2);

        this.jPanel7.add(this.jPanel12);

        this.jPanel13.setLayout(new BoxLayout(this.jPanel13, 0));

        this.jPanel13.setMinimumSize(new Dimension(243, 40));
        this.jPanel13.setPreferredSize(new Dimension(243, 8));

        this.jPanel7.add(this.jPanel13);

        this.jSplitPane1.setLeftComponent(this.jPanel7);

        this.jPanel8.setLayout(new BoxLayout(this.jPanel8, 1));

        this.jSeparator2.setMaximumSize(new Dimension(32767, 2));

        this.jPanel8.add(this.jSeparator2);

        this.jPanel20.setMaximumSize(new Dimension(32767, 10));

        this.jPanel8.add(this.jPanel20);

        this.jPanel21.setLayout(new BoxLayout(this.jPanel21, 1));

        this.jPanel21.setBorder(new EtchedBorder());
        this.jPanel19.setLayout(new GridBagLayout());

        this.jPanel19.setFont(new Font("Dialog", 0, 11));
        this.jPanel19.setMaximumSize(new Dimension(32767, 20));
        this.jPanel19.setMinimumSize(new Dimension(10, 20));
        this.jPanel19.setPreferredSize(new Dimension(10, 20));
        this._rlinkNameLbl.setFont(new Font("Dialog", 0, 11));
        this._rlinkNameLbl.setMaximumSize(new Dimension(3000, 15));
        this._rlinkNameLbl.setPreferredSize(new Dimension(200, 15));

        GridBagConstraints localGridBagConstraints8 = new GridBagConstraints();
        localGridBagConstraints8.anchor = 17;
        localGridBagConstraints8.weightx = 1.0D;
        localGridBagConstraints8.insets = new Insets(0, 2, 0, 0);
        this.jPanel19.add(this._rlinkNameLbl, localGridBagConstraints8);

        this.jPanel21.add(this.jPanel19);

        this._htmlPanel.setBorder(null);
        // Read-only pane that renders the HTML built in _agetTableMouseClicked.
        this._htmlArea.setEditable(false);
        this._htmlArea.setContentType("text/html");
        this._htmlArea.setAutoscrolls(false);
        this._htmlPanel.setViewportView(this._htmlArea);

        this.jPanel21.add(this._htmlPanel);

        this.jPanel8.add(this.jPanel21);

        this.jSplitPane1.setRightComponent(this.jPanel8);

        this.jPanel15.add(this.jSplitPane1);

        this.jPanel6.add(this.jPanel15);

        getContentPane().add(this.jPanel6, "Center");

        // Packs to preferred sizes; the constructor's setSize then replaces the result.
        pack();
    }

    private void _chooseBtnActionPerformed(ActionEvent evt)
    {
        // The same routine that showReplacements offers when no match is found.
        chooseOther();
    }                                           

    private void _removeResourceBtnActionPerformed(ActionEvent evt)
    {
        // Needs a selected row; the Remove button is enabled only while one is selected.
        int agentsTableRow = _agentTable.getSelectedRow();
        Object row[] = (Object[]) _resVector.get(agentsTableRow);
        ResourceLinkBuilder tmp = (ResourceLinkBuilder) row[1];

        String message;
        String title;


        title = this._i18n.getString("removeDlgTitle");
        // Places the link label and the map name between the two translated fragments and closes
        // the text with a quote and a question mark.
        message = this._i18n.getString("removeDlgBdy1") + tmp.getResourceLinkLabel() + this._i18n.getString("removeDlgBdy2") + tmp.getCmapName() + "\"?";

        String[] opt =
                {"Remove", "Don't Remove"};

        // The option that removes nothing is the default.
        String defaultOption = opt[1];
        CoreOptionPane cop = new CoreOptionPane(title, message, this, opt, defaultOption);
        int response = cop.showMessage();
        // Only YES_OPTION continues; any other response returns with nothing changed.
        switch (response)
        {
            case JOptionPane.YES_OPTION:
                break;

            default:
                return;
        }

        this._fixLinkButton.setEnabled(false);
        this._removeResourceBtn.setEnabled(false);
        String ans = null;
        try
        {
            ResourceLink rl = tmp.getResourceLink(_core, _mod);
            // Deletes using the row index read before the confirmation dialog.
            deleteResource(rl, agentsTableRow);
        }
        catch (Exception ee)
        {
            ee.printStackTrace();
        }

        if (_agentTable.getSelectedRow() < 0)
        {
            this._fixLinkButton.setEnabled(false);
            this._removeResourceBtn.setEnabled(false);
            this._chooseBtn.setEnabled(false);
        }

    }

    private void _allListCheckItemStateChanged(ItemEvent evt)
    {
        // Only a change to checked acts: the links table is cleared, both vectors are rebuilt from
        // the full list and the links table is refilled. Unchecking, including the uncheck done by
        // a maps-table click, does nothing here.
        if (this._allListCheck.isSelected())
        {
            while (_model.getRowCount() > 0)
            {
                _model.removeRow(0);
            }

            // Rebuilding with leftPanel true recomputes map indices from _holeRsrsList; the maps
            // table model is not refilled, so its rows stay as removeRow last left them.
            createTables(_holeRsrsList, true);
            fillResourceTable();

        }

    }                                           

    private void _fixLinkButtonActionPerformed(ActionEvent evt)
    {

        // Kept in _dlg, which showReplacements and FixLinks read to check for abort and to dispose
        // it.
        _dlg = new CoreProgressDialog(this._i18n.getString("title_progress_dialog"),
                this._i18n.getString("Trying_to_fix_Broken_Link"),
                "", 1, this, false, 2, 3, this._i18n.getString("stop"));

        _dlg.showDialog(1, true);
        // Stop ends every LinksWorkShop queue this window feeds and then cancels its work.
        _dlg.addCancelActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                _linksWorkshop.setEndPuttingResourcesToValidate();
                _linksWorkshop.setEndPuttingResourcesToFix();
                _linksWorkshop.setEndPuttingMaps();
                _linksWorkshop.cancelAll();
            }
        });
        // The thread reads the selected row itself when it runs.
        new FixLinks(this).start();
    }

    /**
     * Shows only the links of the clicked map. The first rebuild from the full list makes the
     * indices in _resVector match the rows of the maps table, so the selected row can be used to
     * filter. The filtered entries are turned back into the input layout {error, MIME, builder}
     * and rebuilt without touching _mapsVector. After that, every entry is given the row of the clicked map.
     */
    final void mapsTableMouseClicked(MouseEvent e)
    {


        // Disabled because the links table is about to be refilled and no link stays selected.
        this._fixLinkButton.setEnabled(false);
        this._removeResourceBtn.setEnabled(false);
        this._chooseBtn.setEnabled(false);

        // A full rebuild with leftPanel false gives each _resVector row the map index counted the
        // same way as the maps rows were built, so the selected maps row can be compared with it.
        createTables(_holeRsrsList, false);
        int maps;
        if ((maps = _mapsTable.getSelectedRow()) >= 0)
        {
            // Marks the filtered view; the item event this fires does nothing.
            this._allListCheck.setSelected(false);
            Vector resVectorLocal = new Vector();
            for (int i = 0; i < _resVector.size(); i++)
            {
                Object[] tmp = (Object[]) _resVector.get(i);
                Integer ino = (Integer) tmp[0];
                if (ino.intValue() != maps)
                {
                    continue;
                }
                else
                {
                    // Back to the input layout {error type, MIME type, builder} so that
                    // createTables can take the entry.
                    Object[] tmp2 =
                            {tmp[2], tmp[3], tmp[1]};
                    resVectorLocal.add(tmp2);
                }

            }
            int rr = _model.getRowCount();

            while (_model.getRowCount() > 0)
            {
                _model.removeRow(0);
            }

            // The filtered list holds a single map run, so createTables numbers all its rows 0 and
            // leaves _mapsVector as it is. Example: maps A, A, B with B clicked (row 1) give one
            // entry indexed 0, which the loop below resets to 1 so removeRow finds B's maps row.
            createTables(resVectorLocal, false);
            for (int i = 0; i < _resVector.size(); i++)
            {
                ((Object[]) _resVector.get(i))[0] = new Integer(maps);
            }
            // The links table now lists only the clicked map's links, in their full-list order.
            fillResourceTable();
        }

        else
        {
// Do nothing cause no row is selected
        }
    }

    /**
     * Enables the actions and writes the description of the selected link into the HTML pane. The
     * map index in the row is used to select its map only while the full list is shown.
     */
    final void _agetTableMouseClicked(MouseEvent e)
    {

//shows the details of the selected broken link

        if (_agentTable.getSelectedRow() >= 0)
        {
            this._fixLinkButton.setEnabled(true);
            this._removeResourceBtn.setEnabled(true);
            this._chooseBtn.setEnabled(true);

            int selectedrow = _agentTable.getSelectedRow();
            // The table row and the _resVector index are the same, since both are filled and
            // trimmed together.
            Object row[] = (Object[]) _resVector.get(selectedrow);

            ResourceLinkBuilder tmp = (ResourceLinkBuilder) row[1];
            // Selecting that maps row shows which map the link belongs to.
            if (this._allListCheck.isSelected())
            {
                int b = ((Integer) row[0]).intValue();
                this._mapsTable.setRowSelectionInterval(b, b);
            }


            // User-facing name of the link's MIME type, shown in the description.
            String tmpRlinkMIMEType = IconMapper.getUserFriendlyName(tmp.getRlinkMIMEType().toString());
            int errorType = ((Integer) row[2]).intValue();
            LinkValidatorHelper lvh = new LinkValidatorHelper();
            // The raw MIME type string and the error type pick the problem text.
            String errorMessage = lvh.setErrorMessage(row[3].toString(), errorType);

            String rlinkResourceName = tmp.getRlinkResourceName();
            // A missing real name is shown as "unknown".
            rlinkResourceName = rlinkResourceName == null ? "unknown" : rlinkResourceName;
            String targetResource = _i18n.getString("tergetResource");
            String resourceLabel= _i18n.getString("resourceLabel");
            String resourceRealName= _i18n.getString("resourceRealName");
            String resourceType= _i18n.getString("resourceType");
            String problemDescription=_i18n.getString("problemDescription");
            String badConceptMap=_i18n.getString("badConceptMap");
            String name=_i18n.getString("name");
            String badConcept = _i18n.getString("badConcept");

            this._rlinkNameLbl.setText(tmp.getResourceLinkLabel());
            this._htmlArea.setBorder(new EmptyBorder(new Insets(5, 2, 5, 2)));
            // Each translated caption is followed by its value and a line break, with the problem
            // text in italics.
            this._htmlArea.setText("<font face='Tahoma' size='3'>" + targetResource+ "<BR>" + resourceLabel + tmp.getResourceLinkLabel() +
                    "<BR>" + resourceRealName+ rlinkResourceName + "<BR>" + resourceType+ tmpRlinkMIMEType +
                    "<BR>" + problemDescription+ "<i>" + errorMessage + "</i><BR>" +
                    "<BR>" + badConceptMap+ "<BR>" + name+ tmp.getCmapName() +
                    "<BR>" + badConcept+ tmp.getConceptLabel());

        }
    }

    /**
     * Show a list of replacements for a given broken link, access to local maps and to myMaps.
     * @param brokenLink The broken link to replace.
     * @return Whether the link was fixed.
     */
    public boolean showReplacements(ResourceLink brokenLink)
    {
        String searchString = new String();
        String rlName;
        // The cached name is used first, then the link's resource name.
        rlName = brokenLink.getCachedResourceName();
        if (rlName == null)
        {
            rlName = brokenLink.getResourceName();
        }
        String str = null;
        // The text after the first colon becomes the title query: "file:report.pdf" gives
        // title:"report.pdf", while a name without a colon is used whole.
        if (rlName.indexOf(':') >= 0)
        {
            int start_index = rlName.indexOf(':') + 1;
            int end_index = rlName.length();
            str = "title:\"" + rlName.substring(start_index, end_index) + "\"";
        }
        else
        {
            str = "title:\"" + rlName + "\"";

        }
        System.out.println("=======================QUERY: " + str);
        Vector remoteHits = null;
        // The remote index is queried only when a client exists and reports itself connected;
        // errors are printed and remoteHits stays null.
        ISRHClient isClient = CMIndex.getISClient();
        if (isClient != null)
        {
            try
            {
                isClient.init();
                if (isClient.connected())
                {
                    remoteHits = isClient.query(str);
                }
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }
        // Abort is checked between steps; an aborted run returns false, so FixLinks removes
        // nothing.
        if (_dlg.checkAbort())
        {
            return false;
        }

        CMIndex.setReady(true);
        if (_dlg.checkAbort())
        {
            return false;
        }
        CMQuery.init();
        // The same query is run against the local index.
        Vector local_replacements = CMQuery.submitLocal(str);

        // The chooser collects both hit lists; its row count then decides how the link is fixed.
        RLinkChooser rChooser = new RLinkChooser(this, _mod, _core, brokenLink, true);
        if (_dlg.checkAbort())
        {
            return false;
        }



        try
        {
            // A null list makes size() throw, and the catch reports it as zero hits.
            System.out.println("=====Got  " + local_replacements.size() + " local hits");
        }
        catch (Exception ex)
        {
            System.out.println("=====Got 0 local hits. hits = " + local_replacements);
        }
        if (local_replacements != null)
        {
            // Local hits are passed with the link's resource name and its major MIME type; remote
            // hits, below, get the name in lower case.
            rChooser.addToList(local_replacements, brokenLink.getResourceName(), brokenLink.getCachedResourceMIMEType().getMajorType());
        }

        try
        {
            System.out.println("=====Got  " + remoteHits.size() + " remote hits");
        }
        catch (Exception ex)
        {
            System.out.println("=====Got 0 remote hits. hits = " + remoteHits);
        }
        if (remoteHits != null)
        {
            rChooser.addToList(remoteHits, brokenLink.getResourceName().toLowerCase(), brokenLink.getCachedResourceMIMEType().getMajorType());
        }


        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();

        // No hits: the user may pick a resource by hand. false is returned even then, because
        // chooseOther removes the row and saves the map itself.
        if (rChooser._resourceTable.getRowCount() == 0)
        {
            String[] options;
            options = new String[]
                    {"Choose Another", "Cancel"};
            String title = this._i18n.getString("noMatchesTit");
            String message = this._i18n.getString("noMatchesMsg");
            CoreOptionPane cop = new CoreOptionPane(title, message, this, options, "Choose Another");
            switch (cop.showMessage())
            {
                case JOptionPane.YES_OPTION:
                    chooseOther();
                    break;
            }
            _dlg.dispose();
            return false;
        }

        /* if only one resource is found and it has the same name as the original, use that */
        else if (rChooser._resourceTable.getRowCount() == 1 &&
                rlName.toLowerCase().equals(
                rChooser.getlastRR().getResourceInfo().getResourceName().toLowerCase()))
        {
            // Names are compared ignoring case: rlName "Report.PDF" and a single hit named
            // "report.pdf" are fixed without asking the user.
            LinksFixer lf = new LinksFixer(_linksWorkshop, _mod, _core);
            lf.fixLink(brokenLink, rChooser.getRInfo(0));

            _linksWorkshop.putMapsToSave(brokenLink);
            MapSaver ms = new MapSaver(_linksWorkshop, _mod, _core);
            ms.start();
            _linksWorkshop.setEndPuttingMaps();



            _dlg.dispose();
            return true;
        }

        rChooser.setTableFocus();
        // fixBest gets the cached name and the cached path joined by getPath, for example ["docs",
        // "old"] as "docs/old/"; any index other than -1 is applied without showing the chooser.
        int best_index = rChooser.fixBest(brokenLink.getCachedResourceName(), getPath(brokenLink.getCachedPathToResource()));
        if (best_index != -1)
        {

            /* attempt to fix the link with the the found index */
            LinksFixer lf = new LinksFixer(_linksWorkshop, _mod, _core);
            lf.fixLink(brokenLink, rChooser.getRInfo(best_index));

            _linksWorkshop.putMapsToSave(brokenLink);
            MapSaver ms = new MapSaver(_linksWorkshop, _mod, _core);
            ms.start();
            _linksWorkshop.setEndPuttingMaps();



            _dlg.dispose();
            return true;
        }

        if (_dlg.checkAbort())
        {
            return false;
        }


        // The progress dialog is closed before the chooser shows, and a fix follows only when the
        // chooser leaves a non-null selection.
        _dlg.dispose();
        rChooser.show();
        //if the user made a selection
        if (rChooser._selection != null)
        {
            LinksFixer lf1 = new LinksFixer(_linksWorkshop, _mod, _core);
            lf1.fixLink(brokenLink, rChooser._selection);

            _linksWorkshop.putMapsToSave(brokenLink);
            MapSaver ms = new MapSaver(_linksWorkshop, _mod, _core);
            ms.start();
            _linksWorkshop.setEndPuttingMaps();



            return true;
        }
        // No choice was made: the link stays broken and its row stays.
        return false;
    }

    /**
     * Worker thread that fixes the link selected in the window's links table, reading and changing
     * the window's fields directly.
     */
    static class FixLinks extends Thread
    {

        /**
         * Creates the thread fixing the link selected in the given window.
         *
         * @param lvw The link validator window.
         */
        FixLinks(LinkValidatorWnd lvw)
        {
            this._lvw = lvw;
        }

        /**
         * Performs the actual fix.
         */
        @Override
        public void run()
        {
            // The row index is read once; every removal below uses it.
            int agentsTableRow = _lvw._agentTable.getSelectedRow();
            Object row[] = (Object[]) _lvw._resVector.get(agentsTableRow);
            ResourceLinkBuilder tmp = (ResourceLinkBuilder) row[1];
            // get the broken link which is being examined.
            ResourceLink brokenLink = null;
            try
            {
                // A failure is printed and leaves brokenLink null.
                brokenLink = tmp.getResourceLink(_lvw._core, _lvw._mod);
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
            ObjectId rrid = brokenLink.getResourceReferenceRef().getResourceId();
            // Result of looking for a reader of the resource; a null result or a null reader leads
            // to the replacement search below.
            GetResourceReaderRepEvt evt = _lvw._mod.getResourceReaderRep(tmp);
            // When isLocalMap is false and both isLocalResource and isResourceInServer are true,
            // the link is repointed with fixLinkToMyMaps instead of being searched for.
            if (_lvw._mod.isLocalMap(tmp) == false && _lvw._mod.isLocalResource(tmp) && _lvw._mod.isResourceInServer(tmp))
            {

                // The row and the full-list entry are removed before the fix is applied.
                _lvw.removeRow(agentsTableRow);
                dropFromFullList(tmp);
                LinksFixer lf = new LinksFixer(_lvw._linksWorkshop, _lvw._mod, _lvw._core);
                lf.fixLinkToMyMaps(brokenLink);
                _lvw._linksWorkshop.putMapsToSave(brokenLink);
                MapSaver ms = new MapSaver(_lvw._linksWorkshop, _lvw._mod, _lvw._core);
                ms.start();
                _lvw._linksWorkshop.setEndPuttingMaps();
                // The other branches leave disposal to showReplacements, which disposes the dialog
                // on each path that is not aborted.
                _lvw._dlg.dispose();

            }
            else if (evt == null || evt._resourceReader == null)
            {
                // true only when a replacement was actually applied.
                boolean hasReplacements = _lvw.showReplacements(brokenLink);
                if (hasReplacements)
                {
                    _lvw.removeRow(agentsTableRow);
                    // When a replacement was used, the link is dropped from the full list, by
                    // its first matching resource reference id.
                    for (int i = 0; i < _lvw._holeRsrsList.size(); i++)
                    {
                        if (((ResourceLinkBuilder) ((Object[]) _lvw._holeRsrsList.get(i))[2]).getResRefResId().equals(rrid))
                        {
                            _lvw._holeRsrsList.remove(i);
                            break;
                        }
                    }
                }



                if (_lvw._agentTable.getSelectedRow() < 0)
                {
                    _lvw._fixLinkButton.setEnabled(false);
                    _lvw._removeResourceBtn.setEnabled(false);
                    _lvw._chooseBtn.setEnabled(false);
                }
            }
            else
            {
                _lvw.removeRow(agentsTableRow);
                dropFromFullList(tmp);
                LinksFixer lf = new LinksFixer(_lvw._linksWorkshop, _lvw._mod, _lvw._core);
                // A reader was found, so the link is fixed from it.
                lf.fixLink(brokenLink, evt);
                _lvw._linksWorkshop.putMapsToSave(brokenLink);
                MapSaver ms = new MapSaver(_lvw._linksWorkshop, _lvw._mod, _lvw._core);
                ms.start();
                _lvw._linksWorkshop.setEndPuttingMaps();
                _lvw._dlg.dispose();



            }
        }

        /** Drops the entry of this fixed link's row from the full list. */
        private void dropFromFullList(ResourceLinkBuilder builder)
        {
            // Matches by identity, which works because _resVector rows, filtered or not, hold the
            // builder objects taken from _holeRsrsList; only the first match is removed.
            for (int i = 0; i < _lvw._holeRsrsList.size(); i++)
            {
                if (((Object[]) _lvw._holeRsrsList.get(i))[2] == builder)
                {
                    _lvw._holeRsrsList.remove(i);
                    break;
                }
            }
        }

        private LinkValidatorWnd _lvw;// reference to the caller
    }

    private void _doneBtnActionPerformed(ActionEvent evt)
    {
        // Done passes no event; exitForm does not read it.
        exitForm(null);
    }

    /** Closes the window */
    final void exitForm(WindowEvent evt)
    {
        try
        {
            // Releases the progress dialog and cancels LinksWorkShop work before the core destroys
            // the window; if any step throws, the window destroys itself instead.
            _dlg = null;
            _linksWorkshop.cancelAll();
            _mapsVector.removeAllElements();
            _core.destroyWnd(this);
        }
        catch (Exception ee)
        {
            this.destroy();
        }
    }

    /**
     * Returns the position of the first _mapsVector entry whose map name equals mapName, which is
     * also its maps-table row, or -1 after printing a notice. Names are compared exactly, and a
     * map listed in two runs is found at its first run.
     */
    public int getMapIndex(String mapName)
    {
        int i;
        for (i = 0; i < _mapsVector.size(); i++)
        {
            ResourceLinkBuilder mapHole = (ResourceLinkBuilder) _mapsVector.get(i);
            if (mapName.equals(mapHole.getCmapName()))
            {
                break;
            }
        }
        if (i < _mapsVector.size())
        {
            return (i);
        }
        System.out.println("***");
        System.out.println("LinkValidator: the map can not be found in the table");
        System.out.println("***");

        return (-1);
    }

    /**
     * Removes row rowIndex from both _resVector and the links table, keeping their rows aligned.
     * When that was the last link of its map, the map's row is also removed from _mapsVector and
     * the maps table. The map indices of the rows of later maps are then moved down by one.
     */
    public void removeRow(int rowIndex)
    {
        //remove the row
        Object[] tmp = (Object[]) _resVector.get(rowIndex);
        // Map index of the removed link, checked once the row is gone.
        int mapN = ((Integer) tmp[0]).intValue();
        _resVector.remove(rowIndex);
        _model.removeRow(rowIndex);
        // Example: indices [0, 0, 1, 2] with rowIndex 2 leave [0, 0, 2]; map 1 has no rows left,
        // so its entry and maps row are removed and the last index drops to 1.
        if (!moreResources(mapN))
        {
            // mapN must be the link's maps-table row, which holds in the full list and, after the
            // reset in mapsTableMouseClicked, in the filtered one.
            _mapsVector.remove(mapN);
            _mapsModel.removeRow(mapN);
            for (int i = 0; i < _resVector.size(); i++)
            {
                Object[] row = (Object[]) _resVector.get(i);
                if (((Integer) row[0]).intValue() > mapN)
                {
                    row[0] = new Integer(((Integer) row[0]).intValue() - 1);
                }
            }
        }



    }// end removeRow

    /**
     * Linear scan reporting whether any remaining _resVector row still carries mapIndex; an empty
     * vector gives false.
     */
    public boolean moreResources(int mapIndex)
    {
        for (int i = 0; i < _resVector.size(); i++)
        {
            Object[] arr = (Object[]) _resVector.get(i);
            Integer mapInd = (Integer) arr[0];
            if (mapInd.intValue() == mapIndex)
            {
                return true;
            }
        }
        return false;
    }



    /**
     * Joins the elements with a slash after each one, the last included: ["docs", "old"] gives
     * "docs/old/", and an empty vector gives "". Every element must be a String or the cast
     * throws.
     */
    public String getPath(Vector given)
    {
        Object[] arr = given.toArray();
        String ret = "";
        for (int j = 0; j < arr.length; j++)
        {
            ret = ret + (String) arr[j] + "/";
        }

        return (ret);
    }

    private boolean _resising = false;
    private boolean _isFolder;
//resource table model
    private DefaultTableModel _model;
//resource description table model
    private DefaultTableModel _descModel;
//maps table model
    private DefaultTableModel _mapsModel;
    /**
     * Links table over _model; its rows match _resVector entries one-to-one.
     */
    private javax.swing.JTable _agentTable;
    /**
     * Tahoma fonts from GeneralUtils; _font11 and _font13 are applied in initComponents.
     */
    private Font _font11 = GeneralUtils.FONT_TAHOMA_11;
    private Font _font12 = GeneralUtils.FONT_TAHOMA_12;
    private Font _font13 = GeneralUtils.FONT_TAHOMA_13;
    /**
     * Maps table over _mapsModel; its rows match _mapsVector entries one-to-one.
     */
    private javax.swing.JTable _mapsTable;
//the broken links not fixed yet
    private Vector _holeRsrsList;
    /**
     * Set once by initI18N and read for every caption and message.
     */
    private I18N _i18n;
//folder icon
    private ImageIcon _folderIcon;
//map file icon
    private ImageIcon _mapIcon;
//my maps icon
    private ImageIcon _myCmapIcon;
//places icon
    private ImageIcon _placesIcon;
    /**
     * Supplies the unfixed list and holds the map queue that every save goes through.
     */
    private LinksWorkShop _linksWorkshop;
//This Table contains the maps errors.
    private Vector _mapsVector;
//This table contains the error resources.
    private Vector _resVector;
//reference to module for interaction with module infrastructure.
    private LinkValidatorMod _mod;
    /**
     * Null until setParams; deleteResource, chooseOther and the fix thread use it.
     */
    private Core _core;
//the last selection in the open dialog.
    private ObjectId[] _lastSelection;
//progress dialog shown while fixing a link
    private CoreProgressDialog _dlg;
}
