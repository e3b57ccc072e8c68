/*
 * Provides a Swing side panel for comparing the concept map in focus with a chosen target map,
 * showing the results in a table and optionally saving them as text. The select button stores a
 * target ResourceInfo chosen through OpenDialog. The compare button runs startCompare, which turns
 * the checkbox states into vectors of integer codes and hands them to CompareMod.compareMaps.
 * Results come back through setStatistics, which keeps the CompareStatistic vector and fills
 * ResultsTable with one row per statistic. Selecting rows then asks CompareMod to select the
 * matching source entities in the focused map, so table row indices must stay aligned with the
 * statistics vector. The WordNet online and offline callbacks turn the keyword, synonym and
 * hypernym options on and off.
 */
package nlk.compare.gui;

import core.base.Core;
import core.util.CoreOptionPane;
import core.util.I18N;
import core.util.SysUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.DefaultListSelectionModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

import nlk.base.Entity;
import nlk.base.ResourceInfo;
import nlk.cmap.CMapWnd;
import nlk.cmapSidePanel.CMapSidePanelButton;
import nlk.compare.CompareMod;
import nlk.compare.CompareStatistic;
import nlk.exception.ItemNotFoundXcp;
import nlk.util.FolderFetcher;
import nlk.util.resourceChoosers.OpenDialog;
import nlk.util.resourceChoosers.ViewEntry;

import us.ihmc.wordnet.client.WNClient;
import us.ihmc.wordnet.client.WNCommListener;

public class ComparePanel extends JPanel implements WNCommListener
{
  public static final String COMPARE_BUTTON_TYPE = "CompareButtonType";
  /**
   * Null until setParentSidePanelButton is called, so getParentCMapSidePanelButton returns null
   * before that.
   */
  private CMapSidePanelButton _parentSidePanelButton = null;

  private Hashtable _panelComponents = new Hashtable();

  private Vector _componentsRequestingUnread = new Vector();
  private CompareMod _compareMod = null;
  private CMapWnd _cmapWnd = null;
  I18N _i18n = null;
  /**
   * Shared by every sub-panel and also used by ResultsTable as its grid colour, so the horizontal
   * grid lines blend into the background.
   */
  private Color _backgroundColor = new Color(225, 231, 237);
  Core _core = null;

  /** null = no current target cmap selected */
  private ResourceInfo _targetCmapResInfo = null;

  /**
   * These checkboxes are only read when startCompare builds its inclusion and match-method code
   * lists.
   */
  JCheckBox cbPropositions;
  JCheckBox cbConnections;
  JCheckBox cbLinkingPhrases;
  JCheckBox cbConcepts;
  JCheckBox cbExact;
  JCheckBox cbSubstring;
  JCheckBox cbSynonym;
  JCheckBox cbKeyword;
  JCheckBox cbHypernym;
  JButton btSaveResultsAsText;
  JTextField tfSelectedTarget;
  /**
   * Row i of this table always shows element i of _compareStatistics, and valueChanged relies on
   * that pairing to find a row's entities.
   */
  ResultsTable _jlStats;

  /**
   * Null until the first setStatistics call; while it is null, saveResults returns without writing
   * anything.
   */
  private Vector _compareStatistics = null;
  private WNClient _wnClient = null;

  /**
   * Inside the anonymous listeners, this refers to the listener itself, so this alias is how they
   * reach the enclosing panel.
   */
  ComparePanel thisComparePanel = this;

  /**
   * Constructor
   */
  public ComparePanel(Core core, CompareMod compareMod, CMapWnd cmapWnd)
  {
    _core = core;

    // The two collaborators are checked at construction, so a missing one fails here rather than
    // later inside a button handler.
    if (null == compareMod)
    {
      throw new NullPointerException ("compareMod");
    }

    if (null == cmapWnd)
    {
      throw new NullPointerException ("cmapWnd");
    }

    _compareMod = compareMod;
    _cmapWnd = cmapWnd;

    // Must be created before initComponents, because every label, tooltip and button text is
    // looked up in this bundle.
    _i18n = new I18N("nlk.compare.encodings.CompareMod");

    // Initialize all components
    initComponents();
  }


  /**
   * Keeps a reference to the given vector rather than a copy, then rebuilds the table from each
   * statistic's string in vector order. For example, three statistics give three rows at indices 0
   * to 2. A null argument fails at size() before the table is touched. Enables saving once results
   * exist.
   */
  public void setStatistics(Vector statistics)
  {
    _compareStatistics = statistics;

    // update gui
    Vector statsAsStrings = new Vector();
    for (int i = 0; i < _compareStatistics.size(); i++)
    {
      statsAsStrings.add( ((CompareStatistic)_compareStatistics.elementAt(i)).get_statisticString() );
    }
    _jlStats.setListData(statsAsStrings);
    btSaveResultsAsText.setEnabled(true);
  }


  //=-=---------------------------------------------------------------------------
  public CMapWnd getComparePanelCMapWnd() {
    return _cmapWnd;
  }

  /**
   * Returns the CMapSidePanelButton that hosts this ComparePanel.
   */
  public CMapSidePanelButton getParentCMapSidePanelButton() {
    return _parentSidePanelButton;
  }

  public void setComparePanelIconAsUnread()
  {
  }

  public void setComparePanelIconAsRead()
  {
  }
  //=-=---------------------------------------------------------------------------

  /**
   * Sets the parent CMapSidePanelButton for this ComparePanel instance, passed in as a parameter.
   * An NPE is thrown if null is passed in for the button.
   */
  public void setParentSidePanelButton(CMapSidePanelButton parentSidePanelButton) {
    // A null button is rejected with a NullPointerException that carries the parameter name, and
    // the previous parent is kept.
    if (null == parentSidePanelButton) {
      throw new NullPointerException ("parentSidePanelButton");
    }
    _parentSidePanelButton = parentSidePanelButton;
  }

  /** Initialize the form components and lay out the dialog. */
  private void initComponents() {

    JPanel mainPanel;
    // set the layout and it's background color
    setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
    setBackground(_backgroundColor);
    // Used as the minimum width of every row panel so the vertically stacked layout cannot shrink
    // the panel below 280 pixels.
    int minimumWidth = 280;
    setMinimumSize(new Dimension(minimumWidth, 330));
    mainPanel = new JPanel();
    mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.Y_AXIS));
    mainPanel.setBackground(_backgroundColor);

    //BEGIN TOP AREA
    JPanel topLeftCornerSpacer = new JPanel();
    // BoxLayout has no gap setting, so 1x10 spacer panels like this one create the vertical gaps
    // between sections.
    topLeftCornerSpacer.setMaximumSize(new Dimension(1, 10));
    topLeftCornerSpacer.setMinimumSize(new Dimension(1, 10));
    mainPanel.add(topLeftCornerSpacer);

    tfSelectedTarget = new JTextField(_i18n.getString("noTargetCmap"));
    // Disabled because it only displays the target name; the select handler and startCompare are
    // the only code that sets its text.
    tfSelectedTarget.setEnabled(false);
    tfSelectedTarget.setMaximumSize(new Dimension(500, 20));
    tfSelectedTarget.setMinimumSize(new Dimension(minimumWidth, 20));
    mainPanel.add(tfSelectedTarget);
    // THIS IS THE LONG ROW WITH THE SELECT CMAP AND COMPARE BUTTONS
    JPanel subPanelButtons = new JPanel();
    subPanelButtons.setMaximumSize(new Dimension(500, 30));
    subPanelButtons.setMinimumSize(new Dimension(minimumWidth, 30));
    subPanelButtons.setLayout(new BorderLayout());
    subPanelButtons.setBackground(_backgroundColor);
    JPanel subPanelButtonsSub = new JPanel();
    subPanelButtons.setLayout(new BorderLayout());
    subPanelButtonsSub.setBackground(_backgroundColor);
    // Placed at EAST so the pair of buttons sits against the right edge of the full-width row.
    subPanelButtons.add(subPanelButtonsSub, BorderLayout.EAST);
    JButton selectButton = new JButton(_i18n.getString("selectCmap"));
    selectButton.setBackground(_backgroundColor);
    // subPanelButtonsSub keeps the JPanel default FlowLayout, so the BorderLayout constraint
    // strings have no effect and the buttons appear left to right in the order they are added.
    subPanelButtonsSub.add(selectButton, BorderLayout.CENTER);
    JButton compareButton = new JButton(_i18n.getString("compareCmaps"));
    compareButton.setBackground(_backgroundColor);
    subPanelButtonsSub.add(compareButton, BorderLayout.EAST);

    mainPanel.add(subPanelButtons);

    JPanel topLeftCornerSpacer2 = new JPanel();
    topLeftCornerSpacer2.setMaximumSize(new Dimension(1, 10));
    topLeftCornerSpacer2.setMinimumSize(new Dimension(1, 10));
    mainPanel.add(topLeftCornerSpacer2);

    //END TOP AREA

    //BEGIN MIDDLE AREA
    //THIS IS THE outple of check boxes at the top of the lower half of this panel
    JPanel middleAreaPanel = new JPanel();
    middleAreaPanel.setBackground(_backgroundColor);
    // The titled border groups the comparison checkboxes and the "using" label under one caption.
    middleAreaPanel.setBorder(BorderFactory.createTitledBorder(_i18n.getString("cmapOptions")));
    middleAreaPanel.setLayout(new BoxLayout(middleAreaPanel, BoxLayout.X_AXIS));
    middleAreaPanel.setMaximumSize(new Dimension(500, 185));
    middleAreaPanel.setMinimumSize(new Dimension(minimumWidth, 185));
    mainPanel.add(middleAreaPanel);

    //THIS IS THE outple of CBs below the selection text "Compare"
    JPanel compareCBPanel = new JPanel();
    compareCBPanel.setBackground(_backgroundColor);
    compareCBPanel.setLayout(new BoxLayout(compareCBPanel, BoxLayout.Y_AXIS));

    // These checkboxes will take up the left-most column in the middle of the dialog
    cbPropositions = new JCheckBox(_i18n.getString("propositions"));
    cbPropositions.setBackground(_backgroundColor);
    cbPropositions.setToolTipText(_i18n.getString("propositionsTip"));
    // By default propositions and concepts are compared, while connections and linking phrases are
    // not.
    cbPropositions.setSelected(true);
    compareCBPanel.add(cbPropositions);

    cbConnections = new JCheckBox(_i18n.getString("connections"));
    cbConnections.setBackground(_backgroundColor);
    cbConnections.setToolTipText(_i18n.getString("connectionsTip"));
    compareCBPanel.add(cbConnections);

    cbLinkingPhrases = new JCheckBox(_i18n.getString("linkPhrases"));
    cbLinkingPhrases.setBackground(_backgroundColor);
    cbLinkingPhrases.setToolTipText(_i18n.getString("linkPhrasesTip"));
    compareCBPanel.add(cbLinkingPhrases);

    cbConcepts = new JCheckBox(_i18n.getString("concepts"));
    cbConcepts.setBackground(_backgroundColor);
    cbConcepts.setToolTipText(_i18n.getString("conceptsTip"));
    cbConcepts.setSelected(true);
    compareCBPanel.add(cbConcepts);

    middleAreaPanel.add(compareCBPanel);

    //THIS IS THE outple of top line "Using" middle column on middle part of dialog
    JPanel usingPanel = new JPanel();
    usingPanel.setBackground(_backgroundColor);
    usingPanel.setLayout(new BoxLayout(usingPanel, BoxLayout.Y_AXIS));

    JLabel usingLabel = new JLabel(_i18n.getString("using"));
    usingPanel.add(usingLabel);
    JPanel usingSpacer = new JPanel();
    usingSpacer.setMinimumSize(new Dimension(1, 10));
    usingSpacer.setMaximumSize(new Dimension(1, 10));
    usingPanel.add(usingSpacer);

    middleAreaPanel.add(usingPanel);

    //THIS IS THE COMPARE BY checkboxes outple
    //these checkboxes will take up the middle column in the middle of the dialog
    JPanel compareByCBPanel = new JPanel();
    compareByCBPanel.setBackground(_backgroundColor);
    compareByCBPanel.setLayout(new BoxLayout(compareByCBPanel, BoxLayout.Y_AXIS));

    cbExact = new JCheckBox(_i18n.getString("exact"));
    cbExact.setBackground(_backgroundColor);
    cbExact.setToolTipText(_i18n.getString("exactTip"));
    cbExact.setSelected(true);
    compareByCBPanel.add(cbExact);

    cbSubstring = new JCheckBox(_i18n.getString("substring"));
    cbSubstring.setBackground(_backgroundColor);
    cbSubstring.setToolTipText(_i18n.getString("substringTip"));
    cbSubstring.setSelected(true);
    compareByCBPanel.add(cbSubstring);

    cbKeyword = new JCheckBox(_i18n.getString("keyword"));
    cbKeyword.setBackground(_backgroundColor);
    cbKeyword.setToolTipText(_i18n.getString("keywordTip"));
    cbKeyword.setSelected(true);
    // Keyword, synonym and hypernym start disabled and are only enabled when
    // announceWnServerOnline is called.
    cbKeyword.setEnabled(false);
    compareByCBPanel.add(cbKeyword);

    cbSynonym = new JCheckBox(_i18n.getString("synonym"));
    cbSynonym.setBackground(_backgroundColor);
    cbSynonym.setToolTipText(_i18n.getString("synonymTip"));
    cbSynonym.setSelected(true);
    cbSynonym.setEnabled(false);
    compareByCBPanel.add(cbSynonym);
    cbHypernym = new JCheckBox(_i18n.getString("hypernym"));
    cbHypernym.setBackground(_backgroundColor);
    cbHypernym.setToolTipText(_i18n.getString("hypernymTip"));
    // Unlike keyword and synonym, hypernym starts unselected.
    cbHypernym.setSelected(false);
    cbHypernym.setEnabled(false);
    compareByCBPanel.add(cbHypernym);
    middleAreaPanel.add(compareByCBPanel);
    //BEGIN MIDDLE LOWER DIALOG MATCH WORD BY MATCH PERCENTATE
    JPanel wordMatchPanel = new JPanel(new BorderLayout());
    JLabel jLabel6 = new JLabel(_i18n.getString("wordMatch"), SwingConstants.LEFT);
    wordMatchPanel.setBackground(_backgroundColor);
    wordMatchPanel.setMaximumSize(new Dimension(500, 20));
    wordMatchPanel.setMinimumSize(new Dimension(minimumWidth, 20));
    wordMatchPanel.add(jLabel6, BorderLayout.WEST);
    mainPanel.add(wordMatchPanel);

    JPanel slideBarPanel = new JPanel();
    slideBarPanel.setBackground(_backgroundColor);
    slideBarPanel.setMaximumSize(new Dimension(500, 60));
    slideBarPanel.setMinimumSize(new Dimension(minimumWidth, 60));
    //HERE THE SLIDE BAR FOR PERCENTATE MATCH WORD MIDDLE...taken 60 percentate as starting percentage
    JSlider jsMatchWord = new JSlider(JSlider.HORIZONTAL, 0, 100, 60);
    jsMatchWord.setMinorTickSpacing(5);
    jsMatchWord.setMajorTickSpacing(25);
    // With snapping and a minor spacing of 5, a released value is always a multiple of 5; a drag
    // ending at 62 snaps to 60.
    jsMatchWord.setSnapToTicks(true);
    jsMatchWord.setBackground(_backgroundColor);
    jsMatchWord.setMaximumSize(new Dimension(500, 60));
    jsMatchWord.setMinimumSize(new Dimension(minimumWidth, 60));
    jsMatchWord.setPaintLabels(true);
    jsMatchWord.setPaintTicks(true);
    // JSlider label tables map Integer positions to components, so only 0, 25, 50, 75 and 100 get
    // text labels.
    Hashtable labelTable = new Hashtable();
    labelTable.put(new Integer(0), new JLabel("0%"));
    labelTable.put(new Integer(25), new JLabel("25%"));
    labelTable.put(new Integer(50), new JLabel("50%"));
    labelTable.put(new Integer(75), new JLabel("75%"));
    labelTable.put(new Integer(100), new JLabel("100%"));
    jsMatchWord.setLabelTable(labelTable);


    jsMatchWord.addChangeListener(new ChangeListener() {
      public void stateChanged(ChangeEvent e) {
        JSlider source = (JSlider)e.getSource();
        // Only the final value after a drag reaches CompareMod, so it receives one update per drag
        // rather than one for each intermediate position.
        if (!source.getValueIsAdjusting()) {
          int value = source.getValue();
          _compareMod.setWordMatchPct(value);
        }
      }
    });
    slideBarPanel.add(jsMatchWord);

    mainPanel.add(slideBarPanel);
    //END MIDDLE LOWER DIALOG MATCH WORD BY MATCH PERCENTATE

    //BEGIN MIDDLE LOWER DIALOG WORDNET CONNECTION INFO
    JPanel wordNetPanel = new JPanel();
    JLabel jLabel7 = new JLabel(_i18n.getString("onlineOnly"), SwingConstants.LEFT);

    wordNetPanel.setBackground(_backgroundColor);
    wordNetPanel.setMaximumSize(new Dimension(500, 40));
    wordNetPanel.setMinimumSize(new Dimension(minimumWidth, 40));
    wordNetPanel.add(jLabel7);
    // A 10-point plain font marks this line as a secondary note beneath the slider.
    jLabel7.setFont(jLabel7.getFont().deriveFont(Font.PLAIN, 10));
    mainPanel.add(wordNetPanel);

    JPanel topLeftCornerSpacer3 = new JPanel();
    topLeftCornerSpacer3.setMaximumSize(new Dimension(1, 10));
    topLeftCornerSpacer3.setMinimumSize(new Dimension(1, 10));
    mainPanel.add(topLeftCornerSpacer3);

    //END MIDDLE LOWER DIALOG WORDNET CONNECTION INFO

    //END MIDDLE PART OF DIALOG
    _jlStats = new ResultsTable(this);

    _jlStats.setBackground(_backgroundColor);
    _jlStats.setShowVerticalLines(false);

    JPanel mJLPanel = new JPanel();
    mJLPanel.setLayout(new BoxLayout(mJLPanel, BoxLayout.Y_AXIS));

    mJLPanel.setBackground(_backgroundColor);
    mainPanel.add(mJLPanel);

    JScrollPane jScrollPane2 = new JScrollPane(_jlStats);
    // Without horizontal scrolling the table keeps the viewport width, which is the width
    // ResultsRowJTextArea divides by when it works out how many lines a row needs.
    jScrollPane2.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
    jScrollPane2.setBackground(_backgroundColor);
    mJLPanel.add(jScrollPane2);

    //BEGIN LOWER CORNER OF DIALOG THINGS

    JPanel jPanel1 = new JPanel();
    jPanel1.setLayout(new BorderLayout());
    jPanel1.setBackground(_backgroundColor);
    jPanel1.setMaximumSize(new Dimension(500, 20));
    jPanel1.setMinimumSize(new Dimension(minimumWidth, 20));
    JLabel jLabel5 = new JLabel(_i18n.getString("selectResults"), SwingConstants.LEFT);
    // Same small plain font as the online-only note.
    jLabel5.setFont(jLabel5.getFont().deriveFont(Font.PLAIN, 10));
    jPanel1.add(jLabel5, BorderLayout.WEST);

    mainPanel.add(jPanel1);

    JPanel topLeftCornerSpacer4 = new JPanel();
    topLeftCornerSpacer4.setMaximumSize(new Dimension(1, 10));
    topLeftCornerSpacer4.setMinimumSize(new Dimension(1, 10));
    mainPanel.add(topLeftCornerSpacer4);

    // All comparison work goes through startCompare, which may first open the target chooser.
    compareButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        startCompare();
      }
    });

// Handler for the select button.
    selectButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        // The chooser opens at the current target if one is set, otherwise at the focused map's
        // own resource, so there is always a non-null starting point.
        ResourceInfo initialSelection = _targetCmapResInfo;
        if (initialSelection == null)
        {
          initialSelection = _cmapWnd.getCMapComponentInFocus().getGraphicalConceptMapRef().getConceptMapRef().getResourceInfoRef();
        }

        _targetCmapResInfo = thisComparePanel.selectTargetCmap( initialSelection );
        if (_targetCmapResInfo != null)
        {
          // Shows the file name without its extension, for example "biology.cmap" becomes
          // "biology".
          tfSelectedTarget.setText(_targetCmapResInfo.getFilename().substring(0, _targetCmapResInfo.getFilename().lastIndexOf('.')));
        }
        else
        {
          // A null result from the chooser clears any earlier target and restores the placeholder
          // text.
          tfSelectedTarget.setText(_i18n.getString("noTargetCmap"));
        }

      }
    });
//Begin Bottom part of this first block "Lower Part of Top Panel
    JPanel bottomButtonPanel = new JPanel();
    bottomButtonPanel.setBackground(_backgroundColor);
    bottomButtonPanel.setLayout(new BorderLayout());
    bottomButtonPanel.setMaximumSize(new Dimension(500, 20));
    bottomButtonPanel.setMinimumSize(new Dimension(minimumWidth, 20));
    JButton resetButton = new JButton(_i18n.getString("reset"));
    resetButton.setBackground(_backgroundColor);
    bottomButtonPanel.add(resetButton, BorderLayout.WEST);
    // Reset only clears the displayed results and notifies CompareMod; the selected target and the
    // checkbox states are kept.
    resetButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        reset();
      }
    });

    // The button starts enabled. Clicking it before any results still opens the save chooser, and
    // saveResults then returns without writing because _compareStatistics is null.
    btSaveResultsAsText = new JButton(_i18n.getString("saveResults"));
    bottomButtonPanel.add(btSaveResultsAsText, BorderLayout.EAST);
    btSaveResultsAsText.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        try {
          saveResults();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    });

    mainPanel.add(bottomButtonPanel);
    add(mainPanel);
    //END BOTTOM CORNER OF DIALOG THINGS
    this.validate();

    // Register with the WordNet client in the background
    new WordnetRegistrationThread(this, "ComparePanel-WordnetRegistration").start();
  }

  // reset remove all of the results info from compare.
  public void reset()
  {
    // Clearing the selection first produces an empty-selection event, which valueChanged ignores,
    // so no map selection is posted while the rows are removed.
    _jlStats.clearSelection();
    _jlStats.setListData(new Vector());
    _compareMod.reset(this);
    btSaveResultsAsText.setEnabled(false);
  }

  public void saveResults()
      throws IOException
  {
    // prompt for save file location
    File saveTarget = getSaveDirectory();
    if (saveTarget == null || _compareStatistics == null)
    {
      return;
    }

    FileWriter fw = null;
    try
    {
      // FileWriter overwrites any existing file at this path and uses the platform default
      // encoding.
      fw = new FileWriter(saveTarget);
      Enumeration saveStats = _compareStatistics.elements();
      // Every run of five spaces is removed, which strips the indent blocks that
      // ResultsTableModel.setValueAt turns into margin; "          x" is written as "x". Each
      // statistic is followed by a single "\n" on every platform.
      while (saveStats.hasMoreElements())
      {
        // remove the whitespace.
        fw.write((((CompareStatistic)saveStats.nextElement()).get_statisticString().replaceAll("     ", "")));
        fw.write("\n");
      }
      // On success the writer is closed here; on any exception the catch block shows the exception
      // text and closes it if it was opened.
      fw.close();
    }
    catch (Exception e)
    {
      CoreOptionPane.showMessage(this, _i18n.getString("saveResults"), e.toString(), JOptionPane.ERROR_MESSAGE);
      if (fw != null)
      {
        fw.close();
      }
    }
  }

  /**
   * Remembers the last chosen file for the lifetime of this panel, so the next chooser opens in
   * that file's folder.
   */
  private File lastSaveLoc = null;

  public File getSaveDirectory()
  {
    SysUtils.HandlePossibleJFileChooserBug();
    //************************************************************
    //Need to take the settings from the map that is being
    //exported and use them for the JFileChooser.
    //************************************************************
    JFileChooser jfChooser = new ResultsFileChooser(this);

    jfChooser.setFileFilter(new ResultsFileFilter(this));
    //Default folder
    if (lastSaveLoc != null)
    {
      jfChooser.setCurrentDirectory(lastSaveLoc.getParentFile());
    }
    // Both files and folders can be picked in the chooser.
    jfChooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES); //select files and folders
    Dimension prefD = jfChooser.getPreferredSize();
    Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
    // Places the chooser near the upper-left third of the screen. For a 1920x1080 screen and a
    // 600x400 chooser, x = 640 - 200 + 80 = 520 and y = 360 - 133 + 80 = 307 with integer
    // division.
    int x = (dim.width / 3) - (prefD.width / 3) + 80;
    int y = (dim.height / 3) - (prefD.height / 3) + 80;
    jfChooser.setLocation(x, y);
    jfChooser.setVisible(true);
    jfChooser.setDialogTitle(_i18n.getString("Export_Folder_Window_Title"));
    jfChooser.setName(_i18n.getString("Export_Folder_Window_Title"));
    // showSaveDialog is modal, so this call blocks until the user approves or cancels.
    int gotResponse = jfChooser.showSaveDialog(jfChooser.getParent());
    //Need to do all sorts of checks on this.

    if (gotResponse == JFileChooser.APPROVE_OPTION)
    {
      lastSaveLoc = jfChooser.getSelectedFile();

    }
    else if (gotResponse == JFileChooser.CANCEL_OPTION) //cancelled
    {
      return null;
    }

    // A name with no dot gets ".txt" appended, so "results" becomes "results.txt", while
    // "my.results" is left as it is.
    if (lastSaveLoc.getName().indexOf('.') == -1)
    {
      lastSaveLoc = new File(lastSaveLoc.getAbsolutePath()+".txt");
    }

    return lastSaveLoc;
  }

  /**
   * A single-column table whose cell values are ResultsRowJTextArea components instead of strings;
   * row selection drives entity selection in the focused map.
   */
  public static class ResultsTable extends JTable
  {
    public ResultsTable(ComparePanel comparePanel)
    {
      super(new ResultsTableModel(comparePanel));
      comparePanelRef = comparePanel;
      setShowVerticalLines(false);
      setShowHorizontalLines(true);
      setGridColor(comparePanel._backgroundColor);
      setFont(getFont().deriveFont(Font.PLAIN, 11));
      getTableHeader().setReorderingAllowed(false);
    }

    /**
     * Returns a new ResultsCellRenderer for every lookup whatever the column class, so all cells
     * are drawn by the text-area renderer.
     */
    public TableCellRenderer getDefaultRenderer(Class columnClass)
    {
      return new ResultsCellRenderer(comparePanelRef);
    }

    /**
     * Expects a vector of Strings. Rows are rebuilt by calling setValueAt at indices 0, 1, 2 and
     * so on on an emptied model, so each call appends a row, and one change event is fired only
     * after all rows exist.
     */
    public void setListData(Vector data)
    {
      ResultsTableModel rtm = (ResultsTableModel)getModel();
      rtm.clear(false);  // without the postChangeEvent=false, when we execute the
      //   last rtm.fireTableDataChanged(), it sends one more change event
      //   effectively clearing out all selection.

      int currentRow = 0;
      for (Enumeration valueEnum = data.elements(); valueEnum.hasMoreElements();)
      {
        String compStatStr = (String)valueEnum.nextElement();
        rtm.setValueAt(compStatStr, currentRow, 0);
        currentRow++;
      }
      rtm.fireTableDataChanged();
    }

    /**
     * Ignores events that are still adjusting, empty selections and a missing CompareMod.
     * Otherwise it clears the map selection once and then posts the source entities of each
     * selected row.
     */
    public void valueChanged(ListSelectionEvent e)
    {

      super.valueChanged(e);
      if (e.getValueIsAdjusting())
      {
        // do nothing while the selection is still adjusting
      }
      else if (e.getSource() instanceof DefaultListSelectionModel && ((DefaultListSelectionModel)e.getSource()).isSelectionEmpty())
      {
        // do nothing
      }
      else if (comparePanelRef._compareMod == null)
      {
        // do nothing
      }
      else
      {
        comparePanelRef._compareMod.postDeselectAllEntities();

        // for each selected result select its source entities in the focused map
        int[] selectedIndices = comparePanelRef._jlStats.getSelectedRows();
        for (int i = 0; i < selectedIndices.length; i++)
        {
          Vector thisLiningPropositionSourceEntities = ((CompareStatistic)comparePanelRef._compareStatistics.elementAt(selectedIndices[i])).get_srcCmapEntities();
          Vector srcEntitiesForPostSelectEvent = new Vector();
          for (int j = 0; j < thisLiningPropositionSourceEntities.size(); j++)
          {
            Entity thisEnt = (Entity)thisLiningPropositionSourceEntities.elementAt(j);
            try
            {
              // Looks up the entity's graphical representation in the focused map's graphical
              // concept map. If the entity has none there, ItemNotFoundXcp is printed and the
              // remaining entities are still selected.
              srcEntitiesForPostSelectEvent.add(thisEnt.getGraphicalRepRef(comparePanelRef._cmapWnd.getCMapComponentInFocus().getGraphicalConceptMapRef().getId()));
            }
            catch (ItemNotFoundXcp itemNotFound)
            {
              itemNotFound.printStackTrace();
            }
          }

          // One select event is posted per selected row, so selecting several rows produces
          // several events after the single deselect-all.
          comparePanelRef._compareMod.postSelectVectorOfEntities(srcEntitiesForPostSelectEvent);
        }
      }
    }

    private ComparePanel comparePanelRef;
  }

  /**
   * A word-wrapping text area used both as the stored cell value and as the rendered component; it
   * sizes its preferred height from the measured text width.
   */
  public static class ResultsRowJTextArea extends JTextArea
  {
    /**
     * -1 means not measured yet. The width is measured once and then cached, so text changed after
     * the first getPreferredSize call is not measured again.
     */
    double textWidth;
    double lastWordWidth;
    public ResultsRowJTextArea(ComparePanel comparePanel)
    {
      this(comparePanel, "");
    }
    public ResultsRowJTextArea(ComparePanel comparePanel, String txt)
    {
      super(txt);
      comparePanelRef = comparePanel;
      textWidth = -1;
      lastWordWidth = -1;
      setLineWrap(true);
      setWrapStyleWord(true);
      setEnabled(true);
      setBackground(Color.WHITE);
      setOpaque(true);
      // Reads the table's font through the panel, so the panel's _jlStats must already be set when
      // any row is created.
      setFont(comparePanelRef._jlStats.getFont());
    }
    /**
     * Each wrapped line is given 18 pixels, and 25 pixels of the table width are set aside for the
     * vertical scrollbar.
     */
    static final int _rowHeight = 18;
    static final int _vScrollerWidth = 25;
    public Dimension getPreferredSize()
    {
      // getSize returns a fresh Dimension, so changing its fields here does not affect the table.
      Dimension prefDimension = comparePanelRef._jlStats.getSize();
      prefDimension.width -= _vScrollerWidth;

      prefDimension.height = _rowHeight;

      String theDamnText = getText();

      double thisTextWidth = 0;

      if (textWidth < 0 && theDamnText.length() > 0)
      {
        textWidth = getFontMetrics( getFont() ).stringWidth(theDamnText);
      }
      thisTextWidth = textWidth;

      // Number of lines is the text width divided by the usable width, rounded up. A 500-pixel
      // text in a 300-pixel table gives 500/275, about 1.82, so 2 lines and a height of 36. Empty
      // text or a table narrower than 25 pixels gives a coefficient of 0 or less, which keeps the
      // single 18-pixel row.
      long heightCoefficient = Math.round(Math.ceil(thisTextWidth / prefDimension.width));
      if (heightCoefficient > 0)
      {
        prefDimension.height = (int)heightCoefficient *  _rowHeight;
      }
      return prefDimension;
    }
    private ComparePanel comparePanelRef;
  }

  /**
   * Opens OpenDialog at initialSelection's cached server and project, so initialSelection must be
   * non-null. Returns the chosen ResourceInfo, or null when showDlg returns 0.
   */
  private ResourceInfo selectTargetCmap(ResourceInfo initialSelection)
  {
    ResourceInfo selStr = null;

    new ViewEntry(initialSelection);
    OpenDialog openDlg = new OpenDialog(new FolderFetcher(_core, _compareMod), 3, true, _cmapWnd);

    openDlg.getResourceChooser().go(initialSelection.getCachedServerId(), initialSelection.getCachedProjectId());

    openDlg.centerOnCoreWnd();
    // A result of 0 leaves selStr null, which both callers treat as no target chosen.
    if (openDlg.showDlg() == 0)
    {
    }
    else
    {
      // get the selection from the chooser
      ResourceInfo resInfo = openDlg.getSelectedItem();
      openDlg.getResourceChooser().getCurrentFolder();
      selStr = resInfo;
    }
    return selStr;
  }

  /**
   * The source is always the map currently in focus. With no target set, the chooser opens at the
   * source and the compare stops quietly if nothing is picked.
   */
  private void startCompare()
  {
    ResourceInfo sourceCmapResInfo = _cmapWnd.getCMapComponentInFocus().getGraphicalConceptMapRef().getConceptMapRef().getResourceInfoRef();
    if (_targetCmapResInfo == null)
    {
      _targetCmapResInfo = selectTargetCmap( sourceCmapResInfo );
      if (_targetCmapResInfo == null)
      {
        System.out.println("Still no target cmap selected for compare.");
        // TODO: warn the person or silently do nothing??
        return;
      }
      else
      {
        tfSelectedTarget.setText(_targetCmapResInfo.getFilename().substring(0, _targetCmapResInfo.getFilename().lastIndexOf('.')));
      }
    }

    // Targets are compared by id, so choosing the focused map itself brings up a warning, clears
    // the target and resets the text field instead of comparing.
    if (_targetCmapResInfo.getId().equals(sourceCmapResInfo.getId()))
    {
      CoreOptionPane.showMessage(_cmapWnd, _i18n.getString("noTargetCmap"), _i18n.getString("targetSameAsSourceCmap"), JOptionPane.WARNING_MESSAGE);
      _targetCmapResInfo = null;
      tfSelectedTarget.setText(_i18n.getString("noTargetCmap"));
      return;
    }

    // Each selected content checkbox adds its code in a fixed order; with the default selections
    // this vector holds 10 and 40.
    Vector inclusions = new Vector();
    if (cbPropositions.isSelected())
    {
      inclusions.add(new Integer(10));
    }
    if (cbConnections.isSelected())
    {
      inclusions.add(new Integer(20));
    }
    if (cbLinkingPhrases.isSelected())
    {
      inclusions.add(new Integer(30));
    }
    if (cbConcepts.isSelected())
    {
      inclusions.add(new Integer(40));
    }

    Vector matchMethods = new Vector();
    if (cbExact.isSelected())
    {
      matchMethods.add(new Integer(10));
    }
    // Code 15 is added whatever the checkboxes say, so matchMethods is never empty. With the
    // default selections and WordNet offline it holds 10, 15, 20, 30 and 50.
    matchMethods.add(new Integer(15));
    if (cbKeyword.isSelected())
    {
      matchMethods.add(new Integer(20));
    }
    if (cbSynonym.isSelected())
    {
      matchMethods.add(new Integer(30));
    }
    if (cbHypernym.isSelected())
    {
      matchMethods.add(new Integer(40));
    }
    if (cbSubstring.isSelected())
    {
      matchMethods.add(new Integer(50));
    }

    setComparePanelIconAsRead();
    // move this
    _compareMod.compareMaps(_cmapWnd, _targetCmapResInfo, inclusions, matchMethods);
  }

  private void hideCompareSidePanel()
  {
    _parentSidePanelButton.collapseParentSidePanel();
  }

  /**
   * Enables the three WordNet-dependent checkboxes and restores their normal tooltips. A null
   * serverUrl is logged as an empty string.
   */
  public void announceWnServerOnline(String serverUrl)
  {
    System.out.println("ComparePanel: WORDNET SERVER ONLINE " + (serverUrl != null ? serverUrl : ""));
    // enable the WordNet-based options
    cbKeyword.setEnabled(true);
    cbKeyword.setToolTipText(_i18n.getString("keywordTip"));
    cbSynonym.setEnabled(true);
    cbSynonym.setToolTipText(_i18n.getString("synonymTip"));
    cbHypernym.setEnabled(true);
    cbHypernym.setToolTipText(_i18n.getString("hypernymTip"));
  }

  /**
   * Disables the three WordNet-dependent checkboxes and replaces their tooltips with the
   * not-available text; their selected state is left unchanged.
   */
  public void announceWnServerOffline(String serverUrl)
  {
    System.out.println("ComparePanel: WORDNET SERVER OFFLINE " + (serverUrl != null ? serverUrl : ""));
    // disable the options
    cbKeyword.setEnabled(false);
    cbKeyword.setToolTipText(_i18n.getString("optionNotAvailable"));
    cbSynonym.setEnabled(false);
    cbSynonym.setToolTipText(_i18n.getString("optionNotAvailable"));
    cbHypernym.setEnabled(false);
    cbHypernym.setToolTipText(_i18n.getString("optionNotAvailable"));
  }

  //============================================================================
  // Inner Class
  //============================================================================
  private static class ResultsTableModel  extends AbstractTableModel
  {

    /**
     * Keeps the panel so it can read the localized header and pass the panel on to each new row
     * component.
     */
    public ResultsTableModel(ComparePanel comparePanel)
    {
      super();
      comparePanelRef = comparePanel;
      singleColumnRowData = new Vector();
    }
    public int getColumnCount()
    {
      // The table always has exactly one column, so columnIndex is ignored everywhere in this
      // model.
      return 1;
    }

    public int getRowCount()
    {
      return singleColumnRowData.size();
    }

    public String getColumnName(int column)
    {
      // The same localized header is returned for any column index.
      return comparePanelRef._i18n.getString("results");
    }

    public Object getValueAt(int rowIndex, int columnIndex)
    {
      return singleColumnRowData.elementAt(rowIndex);
    }

    public Class getColumnClass(int column)
    {
      // Reports the row component class, although ResultsTable returns the same renderer for any
      // class.
      return ResultsRowJTextArea.class;
    }

    public boolean isCellEditable(int rowIndex, int columnIndex)
    {
      return false;
    }

    /**
     * Accepts either a String or a JTextArea, with null treated as an empty string. Each leading
     * block of five spaces adds 10 pixels of left margin, and a trailing " *" is dropped, so "
     * apple *" becomes "apple" with a left margin of 22. A row index at or beyond the current size
     * appends instead of replacing. No change event is fired here; callers must fire one.
     */
    public void setValueAt(Object aValue, int rowIndex, int columnIndex)
    {
      Object valueToUse = aValue;
      if (aValue == null)
      {
        valueToUse = "";
      }

      if (!(valueToUse instanceof JTextArea))
      {
        String strValue = (String)valueToUse;
        int marginTop = 2;
        int marginLeft = 2;
        // each leading block of five spaces becomes extra left margin
        while (strValue.startsWith("     "))
        {
          marginLeft += 10;
          strValue = strValue.substring(5);
        }
        // drop the trailing " *" marker
        if (strValue.endsWith(" *"))
        {
          strValue = strValue.substring(0, strValue.length()-2);
        }

        aValue = new ResultsRowJTextArea(comparePanelRef, strValue);
        ((ResultsRowJTextArea)aValue).setMargin(new Insets(marginTop, marginLeft, marginTop, marginTop));
      } else {
        // Any JTextArea other than a ResultsRowJTextArea fails this cast with a
        // ClassCastException.
        aValue = (ResultsRowJTextArea)valueToUse;
      }
      if (singleColumnRowData.size() <= rowIndex)
      {
        singleColumnRowData.add(aValue);
      }
      else
      {
        singleColumnRowData.setElementAt(aValue, rowIndex);
      }
    }

    /**
     * Passing false lets a caller such as setListData refill the rows and fire a single change
     * event afterwards.
     */
    public void clear(boolean postChangeEvent)
    {
      singleColumnRowData.clear();
      if (postChangeEvent)
      {
        fireTableDataChanged();
      }
    }

    /**
     * Holds the ResultsRowJTextArea components themselves, not the statistic strings, and is
     * indexed by row.
     */
    private Vector singleColumnRowData;
    private ComparePanel comparePanelRef;

  } // end inner class ResultsTableModel


  /**
   * Hands back the cell's own text area as the renderer component instead of configuring a shared
   * label.
   */
  private static class ResultsCellRenderer extends DefaultTableCellRenderer
  {

    private ResultsCellRenderer(ComparePanel thisCompPanel)
    {
      super();
      this.thisCompPanel = thisCompPanel;
    }
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
    {
      // Every value in ResultsTableModel is a ResultsRowJTextArea, so this cast holds for any cell
      // of this table.
      final ResultsRowJTextArea rrjta = (ResultsRowJTextArea)value;
      if (isSelected)
      {
        rrjta.setForeground(table.getSelectionForeground());
        rrjta.setBackground(table.getSelectionBackground());
      }
      else
      {
        rrjta.setForeground(table.getForeground());
        rrjta.setBackground(Color.WHITE);
      }
      // presentially all this does is force the previously determined row heights to take.

      int rowHeight = rrjta.getHeight();
      // A component that has never been sized reports height 0, so its preferred height, based on
      // wrapped text width, is used instead.
      if (rowHeight <= 0)
      {
        rowHeight = rrjta.getPreferredSize().height;
      }
      // Setting a row height makes the table resize and repaint, so it is only done when the
      // height actually differs, which avoids repeating that work on every paint.
      if (table.getRowHeight(row) != rowHeight)
      {
        table.setRowHeight(row, rowHeight);
      }

      return rrjta;
    }
    private ComparePanel thisCompPanel;

  } // end inner class ResultsCellRenderer

}
