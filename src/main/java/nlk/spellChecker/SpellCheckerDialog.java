/*
 * Shows a word the spell checker did not find, the text it came from and a list of suggestions,
 * and passes each user choice (ignore, replace, add to dictionary, close, switch dictionary) to a
 * SpellCheckHelper; spelling options are read from and written back to a SpellCheckerMod. The
 * caller drives the dialog through setWordNotFound, setSuggestions, setDictionaries and
 * setSelectedDictionary, and the buttons call back into the helper. Two flags, _settingText and
 * _reportDictioChange, are raised while those setters change widgets, so the listeners do not
 * mistake the setters' own updates for user input. Typing in the word field switches to a
 * manual-replace mode, and Undo goes back to the last word set.
 */
package nlk.spellChecker;

import core.util.I18N;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Vector;
import java.util.regex.Pattern;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * The buttons move between two modes: find mode, set by setWordNotFound, and edit mode, set by
 * fieldTextEdited. The Ignore and Undo buttons share one grid cell and only one of them is visible
 * at a time.
 */
public class SpellCheckerDialog extends JDialog {

    /**
     * Each constructor hands its owner, if it has one, to JDialog and then runs the same init.
     */
    public SpellCheckerDialog(SpellCheckerMod theSpChkMod,
                                    SpellCheckHelper theSpCheckHelper,
                                    Frame theOwner) {
        super(theOwner);
        init(theSpChkMod, theSpCheckHelper);
    }
    public SpellCheckerDialog(SpellCheckerMod theSpChkMod,
                                    SpellCheckHelper theSpCheckHelper,
                                    Dialog theOwner) {
        super(theOwner);
        init(theSpChkMod, theSpCheckHelper);
    }

    public SpellCheckerDialog(SpellCheckerMod theSpChkMod,
                                    SpellCheckHelper theSpCheckHelper) {
        init(theSpChkMod, theSpCheckHelper);
    }


    /**
     * The collaborators are stored before any listener exists, so every callback that reaches
     * _spCheckHelper or _spChkMod finds them set.
     */
    private void init(SpellCheckerMod theSpChkMod,
                                    SpellCheckHelper theSpCheckHelper) {
        _spChkMod = theSpChkMod;
        _spCheckHelper = theSpCheckHelper;

        // Must run before addEventListeners, which attaches listeners to the components built here
        // and would meet null fields otherwise.
        initComponents();
        addEventListeners();

        setResizable(true);

        // This is the base title; resetTitle later adds the dictionary language in brackets.
        setTitle(_i18n.getString("SpChkDlg_Title"));
    }


    //
    // Panel listeners
    //
    protected void ignoreOnceSelected() {
        log("ignoreOnceSelected");
        _spCheckHelper.ignore();
    }

    protected void ignoreAllSelected() {
        log("ignoreAllSelected");
        _spCheckHelper.ignoreAll();
    }

    /**
     * A selected suggestion wins and is sent with reusePunc true; with no selection the typed text
     * is sent with reusePunc false. Example: with "the" selected, replace("the", true) is called;
     * after an edit clears the selection, the field text goes with false.
     */
    protected void replaceSelected() {
        log("replaceSelected");
        boolean reusePunc = _suggestionsList.getSelectedIndex() >= 0;

        String theReplace;
        if (reusePunc)
            theReplace = (String)_suggestionsList.getSelectedValue();
        else
            theReplace = _wordTextField.getText();
        
        _spCheckHelper.replace(theReplace, reusePunc);
    }

    /**
     * Uses the same rule as replaceSelected to choose the replacement and the reusePunc flag, then
     * asks the helper to replace every occurrence.
     */
    protected void replaceAllSelected() {
        log("replaceAllSelected");
        boolean reusePunc = _suggestionsList.getSelectedIndex() >= 0;

        String theReplace;
        if (reusePunc)
            theReplace = (String)_suggestionsList.getSelectedValue();
        else
            theReplace = _wordTextField.getText();

        _spCheckHelper.replaceAll(theReplace, reusePunc);
    }

    protected void addToDicSelected() {
        log("addToDicSelected");
        _spCheckHelper.addToDictio();
    }

    /**
     * The helper is told before the dialog hides. The dialog is only made invisible, not disposed,
     * so it can be shown again.
     */
    protected void closeSelected() {
        log("closeSelected");
        _spCheckHelper.close();
        this.setVisible(false);
    }


    /**
     * The panel starts with the current options, and they are written back only when the user
     * presses OK; Cancel or closing the box leaves them as they were.
     */
    protected void optionsSelected() {
        log("optionsSelected");
        SpellingOptionsPanel optPanel = new SpellingOptionsPanel();
        optPanel.setOptions(_spChkMod.getSpellingOptions());
        JOptionPane jop = new JOptionPane();
        if (jop.showConfirmDialog(this, optPanel,
                                    _i18n.getString("SpOptsDlg_Title"),
                                    JOptionPane.OK_CANCEL_OPTION,
                                    JOptionPane.PLAIN_MESSAGE, null)
                                    == JOptionPane.OK_OPTION) {
            _spChkMod.setSpellingOptions(optPanel.getOptions());
        }
    }


    //
    // Field edited listener
    //
    protected void fieldTextEdited() {
        // setWordNotFound raises _settingText around its own setText, so filling the field from
        // code does not switch the dialog into edit mode.
        if (_settingText) return;

        // In edit mode the word is a user-typed replacement, so ignoring it or adding it to the
        // dictionary makes no sense.
        _btnIgnore.setEnabled(false);
        _btnIgnoreAll.setEnabled(false);
        _btnAddToDic.setEnabled(false);

        _btnReplace.setEnabled(true);
        _btnReplaceAll.setEnabled(true);
        _btnUndo.setVisible(true);
        _btnIgnore.setVisible(false);

        // Clearing and disabling the list makes replaceSelected and replaceAllSelected take the
        // typed text instead of a suggestion.
        _suggestionsList.getSelectionModel().clearSelection();
        _suggestionsList.setEnabled(false);
    }


    // 
    // Undo button
    //
    protected void undoSelected() {
        // Reapplies the word and context saved by the last setWordNotFound call, which restores
        // the field, the find-mode buttons and the list.
        setWordNotFound(_wordNotFound, _originalText);
    }



    // 
    // Change dictionary
    //
    protected void changeDictionary() {
        // Returns at once while setDictionaries or setSelectedDictionary fill or select the combo,
        // because those model changes also fire the combo's action listener.
        if (! _reportDictioChange) return;
        // The cast requires every combo entry to be a DictionaryInfo, as setDictionaries should
        // supply.
        DictionaryInfo theDicInf = (DictionaryInfo)_langComboBox.getSelectedItem();

        _spCheckHelper.changeDictionary(theDicInf);

        resetTitle(theDicInf.getLocale());
    }


    //
    // Suggestions list selection changed
    //
    protected void suggestionListSelectionChanged() {
        // A negative index means nothing is selected, so the replace buttons have no suggestion to
        // use.
        if (_suggestionsList.getSelectedIndex() < 0){
            _btnReplace.setEnabled(false);
            _btnReplaceAll.setEnabled(false);
        }else{
            _btnReplace.setEnabled(true);
            _btnReplaceAll.setEnabled(true);
        }
    }


    //
    // Setting utility methods
    //
    protected void setWordNotFound(String notFoundWord, String theOrigText) {
        // These two values are kept so undoSelected can restore this state later.
        _wordNotFound = notFoundWord;
        _originalText = theOrigText;

        // setText fires remove and insert events on the document; the flag makes fieldTextEdited
        // ignore them.
        _settingText = true;
        _wordTextField.setText(_wordNotFound);
        _settingText = false;

        _btnReplace.setEnabled(false);
        _btnReplaceAll.setEnabled(false);

        _btnIgnore.setEnabled(true);
        _btnIgnoreAll.setEnabled(true);
        _btnAddToDic.setEnabled(true);

        _btnUndo.setVisible(false);
        _btnIgnore.setVisible(true);

        _suggestionsList.setEnabled(true);

        showOriginalText(notFoundWord, theOrigText);
    }

    // Shows the whole text as HTML with the word not found in bold
    private void showOriginalText(String notFoundWord, String theOrigText) {
        // Pattern.quote makes regex characters in the word match literally. Group 2 takes the run
        // of non-letters after the word and keeps it outside the bold. Example: the word "teh" in
        // "teh, cat" gives "<b>teh</b>, cat". Only the start of the word is anchored by \b, so
        // every match is bolded.
        String origTextHtml = theOrigText.replaceAll("(\\b"+Pattern.quote(notFoundWord)+")([^\\p{Alpha}]*)","<b>$1</b>$2");
        // HTML rendering collapses raw newlines, so each one becomes a break tag to keep the line
        // layout.
        origTextHtml = origTextHtml.replaceAll("\\n","<br>");

        origTextHtml = "<HTML>"+origTextHtml+"</HTML>";

        _txtOriginalText.setText(origTextHtml);
    }
        

    /**
     * Replaces the whole list with the vector's elements in their order; an empty vector leaves
     * the list empty.
     */
    protected void setSuggestions(java.util.Vector theSuggs) {
        DefaultListModel theListModel =
            (DefaultListModel)_suggestionsList.getModel();

        theListModel.clear();

        Enumeration theEnum = theSuggs.elements();
        while (theEnum.hasMoreElements()) {
            theListModel.addElement(theEnum.nextElement());
        }
    }
    
    
    //
    // Dictionary list
    //
    
    protected void setDictionaries(java.util.Vector theDictios) {
        // Adding the first element to an empty DefaultComboBoxModel selects it and fires an event,
        // so reporting is switched off until filling is done.
        _reportDictioChange = false;

        DefaultComboBoxModel theComboModel =
            (DefaultComboBoxModel)_langComboBox.getModel();

        theComboModel.removeAllElements();

        Enumeration theEnum = theDictios.elements();
        while (theEnum.hasMoreElements()) {
            theComboModel.addElement(theEnum.nextElement());
        }

        _reportDictioChange = true;
    }
    
    
    /**
     * Selects a dictionary from code without sending the change back to the helper, then shows its
     * language in the title.
     */
    protected void setSelectedDictionary(DictionaryInfo theDictio) {
        _reportDictioChange = false;

        DefaultComboBoxModel theComboModel =
            (DefaultComboBoxModel)_langComboBox.getModel();

        theComboModel.setSelectedItem(theDictio);

        resetTitle(theDictio.getLocale());

        _reportDictioChange = true;
    }

    private void resetTitle(Locale theLoc) {
        // The language name is given in its own language and its first letter is upper-cased.
        // Example: a French locale gives "français", shown as "Français". An empty name skips that
        // step and leaves "()" in the title.
        String dicLang = theLoc.getDisplayLanguage(theLoc);
        if (dicLang.length() > 0)
            dicLang = dicLang.substring(0,1).toUpperCase() +
                                                dicLang.substring(1);
        setTitle(_i18n.getString("SpChkDlg_Title") + " (" + dicLang + ")");
    }

    


    //
    // UI components
    //
    
    private void initComponents() {
        //////////////////////
        // Components setup
        //////////////////////
        
        initI18N();
        
        //////// Labels
        _lblOrigTextLabel = 
                            new JLabel(_i18n.getString("SpChkDlg_Lbl_OriginalText"));
        _lblOrigTextLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        
        _lblNotInDictio =
                            new JLabel(_i18n.getString("SpChkDlg_Lbl_NotInDictio"));
        _lblNotInDictio.setHorizontalAlignment(SwingConstants.RIGHT);
        
        _lblSuggestions = 
                            new JLabel(_i18n.getString("SpChkDlg_Lbl_Suggestions"));
        _lblSuggestions.setHorizontalAlignment(SwingConstants.RIGHT);
        
        _lblLanguage = 
                            new JLabel(_i18n.getString("SpChkDlg_Lbl_Language"));
        _lblLanguage.setHorizontalAlignment(SwingConstants.RIGHT);
        
        
        
        
        //////// Text Boxes
        
        _txtOriginalText = new JTextPane();

        // Needed so the markup built by showOriginalText is rendered rather than shown as text.
        _txtOriginalText.setContentType("text/html");
        _txtOriginalText.setEditable(false);
        
        _txtOriginalText.setAutoscrolls(true);
        _origTextScrollPane = new JScrollPane(_txtOriginalText);
        // The preferred size fixes what pack gives this pane at first; the weights below share out
        // any extra space later.
        _origTextScrollPane.setPreferredSize(new Dimension(200,80));
        
        _wordTextField = new JTextField();
        
        
        
        
        //////// Combo boxes
        
        _langComboBox = new JComboBox();
        _langComboBox.setEditable(false);
        _langComboBox.setModel(new DefaultComboBoxModel());
        
        // Suggestions' list
        _suggestionsList = new JList();
        _suggestionsList.setModel(new DefaultListModel());
        _suggestionsList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        _suggsScrollPane = new JScrollPane(_suggestionsList);
        _suggsScrollPane.setPreferredSize(new Dimension(200,80));
        
        
        
        
        //////// Push buttons
        _btnIgnore = new JButton(_i18n.getString("SpChkDlg_Btn_IgnoreOnce"));
        _btnIgnoreAll = 
                            new JButton(_i18n.getString("SpChkDlg_Btn_IgnoreAll"));
        _btnReplace = new JButton(_i18n.getString("SpChkDlg_Btn_Replace"));
        _btnReplaceAll = 
                        new JButton(_i18n.getString("SpChkDlg_Btn_ReplaceAll"));
        _btnUndo = new JButton(_i18n.getString("SpChkDlg_Btn_Undo"));
        // Hidden at first because Undo and Ignore share the same cell, and the dialog starts in
        // find mode.
        _btnUndo.setVisible(false);
        
        _btnAddToDic = new JButton(_i18n.getString("SpChkDlg_Btn_AddToDict"));
        
        _btnOptions = new JButton(_i18n.getString("SpChkDlg_Btn_Options"));
        _btnClose = new JButton(_i18n.getString("SpChkDlg_Btn_Close"));

        
        
        //////// Assemble

        JPanel mainPanel = new JPanel(new GridBagLayout()); 


        // On the left: labels

        //////// Labels
        GridBagConstraints gbc = new GridBagConstraints();
        // Column 0 holds the labels, columns 1–2 the text widgets and column 3 the buttons. The
        // label rows 0, 4, 5 and 8 match the rows of the widgets beside them.
        gbc.anchor = gbc.NORTHWEST;
        gbc.fill = gbc.HORIZONTAL;
        gbc.gridx = 0;
        gbc.weightx = gbc.weighty = 0;
        int y = 0;

        // align the top 3 labels with the field next to them
        gbc.gridy = y;
        mainPanel.add(_lblOrigTextLabel, gbc);
        // Skipping three rows puts the next label at row 4, beside the word field; row 3 holds no
        // component, so it takes no height.
        y += 3;
        gbc.insets.top = 10;

        gbc.gridy = ++y;
        mainPanel.add(_lblNotInDictio, gbc);
        gbc.insets.top = 10;

        gbc.gridheight = 3;
        gbc.gridy = ++y;
        mainPanel.add(_lblSuggestions, gbc);
        gbc.gridheight = 1;

        y += 3;
        gbc.gridy = y;
        mainPanel.add(_lblLanguage, gbc);


        // In the center: text boxes
        GridBagConstraints gbcTB = new GridBagConstraints();
        gbcTB.anchor = gbcTB.NORTHWEST;
        gbcTB.fill = gbcTB.BOTH;

        gbcTB.gridwidth = 2;
        gbcTB.gridx = 1;
        gbcTB.weightx = 1;

        gbcTB.insets.left = 11; // horiz gap after labels
        gbcTB.insets.right = 0;
        gbcTB.gridy = 0;
        gbcTB.gridheight = 3;
        // Extra height is split 0.75 to 0.25 between the text pane and the suggestion list; the
        // 0.25 set further down replaces the 1 set just before it.
        gbcTB.weighty = 0.75;
        mainPanel.add(_origTextScrollPane, gbcTB);

        gbcTB.gridy += 3;
        gbcTB.weighty = 0;
        gbcTB.fill = gbcTB.HORIZONTAL;
        gbcTB.gridheight = 1;
        gbcTB.insets.top = 10; // match top 3 labels
        gbcTB.gridy ++;
        mainPanel.add(_wordTextField, gbcTB);

        gbcTB.gridy ++;
        gbcTB.weightx = 1;
        gbcTB.weighty = 1;
        gbcTB.weighty = 0.25;
        gbcTB.fill = gbcTB.BOTH;
        gbcTB.gridheight = 3;
        gbcTB.insets.top = 10; 
        mainPanel.add(_suggsScrollPane, gbcTB);
        gbcTB.gridheight = 1;

        gbcTB.gridy += 3;
        gbcTB.weightx = gbcTB.weighty = 0;
        gbcTB.fill = gbcTB.HORIZONTAL;
        mainPanel.add(_langComboBox, gbcTB);


        // On the right: buttons

        GridBagConstraints gbcButtons = new GridBagConstraints();
        
        gbcButtons.anchor = gbcButtons.NORTHWEST;
        gbcButtons.fill = gbcButtons.HORIZONTAL;

        gbcButtons.weightx = gbcButtons.weighty = 0;

        gbcButtons.gridx = 3;
        gbcButtons.gridy = 0;
        gbcButtons.insets.left = 11; // horiz gap after text
        // Ignore and Undo are added to the same cell (3,0) on purpose; visibility chooses which
        // one shows.
        mainPanel.add(_btnIgnore, gbcButtons);
        mainPanel.add(_btnUndo, gbcButtons);

        gbcButtons.insets.top = 8;
        gbcButtons.gridy++;
        mainPanel.add(_btnIgnoreAll, gbcButtons);

        gbcButtons.insets.top = 8;
        gbcButtons.gridy++;
        mainPanel.add(_btnAddToDic, gbcButtons);

        gbcButtons.insets.top = 10; // extra gap
        // Row 2 plus three gives row 5, so Replace sits at the top of the suggestion list and
        // Replace All at row 6.
        gbcButtons.gridy += 3;
        mainPanel.add(_btnReplace, gbcButtons);

        gbcButtons.insets.top = 8;
        gbcButtons.gridy++;
        mainPanel.add(_btnReplaceAll, gbcButtons);

        GridBagConstraints gbcFooterButts = new GridBagConstraints();
        gbcFooterButts.insets.left = 11; // horiz gap after text
        
        
        ////////// Bottom Line buttons: Options, Close

        gbcFooterButts.gridy = 8;
        gbcFooterButts.gridx = 3;
        gbcFooterButts.insets.top = 10;
        gbcFooterButts.anchor = gbcFooterButts.EAST;
        gbcFooterButts.fill = gbcFooterButts.HORIZONTAL;
        mainPanel.add(_btnOptions, gbcFooterButts);
        
        gbcFooterButts.fill = gbcFooterButts.HORIZONTAL;
        gbcFooterButts.gridy++; // 9
        gbcFooterButts.insets.top = 20; // Add a vertical gap
        gbcFooterButts.insets.left = 11; // horiz gap after text
        gbcFooterButts.gridx = 3;
        mainPanel.add(_btnClose, gbcFooterButts);

        
        getContentPane().setLayout(new GridBagLayout());
        gbc = new GridBagConstraints();
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.weighty = gbc.weightx = 1;
        gbc.gridx = gbc.gridy = 0;
        // A 13-pixel margin surrounds the whole panel, which grows with the dialog because its
        // weights are 1.
        gbc.insets.top = gbc.insets.left = 13;
        gbc.insets.bottom = gbc.insets.right = 13;
        getContentPane().add(mainPanel, gbc);

        // Sizes the dialog from the preferred sizes set above.
        pack();
        
    }
    
    
    private void addEventListeners() {
        
        _suggestionsList.addListSelectionListener(
                                                new ListSelectionListener() {
                public void valueChanged(ListSelectionEvent lse) {
                    suggestionListSelectionChanged();
                }
        });

        _suggestionsList.addMouseListener(
                                            new MouseAdapter() {
                                                public void mouseClicked(MouseEvent e) {
                                                    // The first click of a double-click has already
                                                    // selected the item. The suggestion is then sent
                                                    // with reusePunc true, as the Replace button does
                                                    // when a suggestion is selected.
                                                    if (e.getClickCount() == 2) {
                                                        String selVal =
                                                            (String)
                                                            _suggestionsList.getSelectedValue();

                                                        log("selected suggestion: " + selVal);
                                                        if (selVal != null)
                                                            _spCheckHelper.replace(selVal,true);
                                                    }
                                                }
                                            });
        


        // Any change to the field text, including each keystroke, goes to fieldTextEdited, which
        // ignores changes made from code.
        _wordTextField.getDocument().addDocumentListener(
            new DocumentListener() {
                public void changedUpdate(DocumentEvent e) { 
                    fieldTextEdited();
                }
                public void insertUpdate(DocumentEvent e) { 
                    fieldTextEdited();
                }
                public void removeUpdate(DocumentEvent e) { 
                    fieldTextEdited();
                }
                
            });
        
        
        _btnIgnore.addActionListener(
                                        new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                ignoreOnceSelected();
            }
        });
        
        
        _btnIgnoreAll.addActionListener(
                                            new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                ignoreAllSelected();
            }
        });
        
        
        _btnReplace.addActionListener(
                                        new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                replaceSelected();
            }
        });
        
        
        _btnReplaceAll.addActionListener(
                                            new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                replaceAllSelected();
            }
        });
        
        
        _btnAddToDic.addActionListener(
                                        new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                addToDicSelected();
            }
        });
        
        
        _btnClose.addActionListener(
                                        new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                closeSelected();
            }
        });



        _btnOptions.addActionListener(
                                        new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                optionsSelected();
            }
        });


        _btnUndo.addActionListener(
                                new java.awt.event.ActionListener() {
                                    public void actionPerformed(java.awt.event.ActionEvent evt) {
                                        undoSelected();
                                    }
                                }
                                    );

        // JComboBox also fires this for selections and model changes made from code, which is why
        // changeDictionary checks _reportDictioChange.
        _langComboBox.addActionListener(
                                        new ActionListener() {
                                            public void actionPerformed(ActionEvent evt) {
                                                SpellCheckerDialog.this.changeDictionary();
                                            }
                                        });
    }




    private void initI18N() {
        // Every visible string in the dialog is looked up in this bundle by key.
        _i18n = new I18N("nlk.spellChecker.encodings.SpellCheckerMod");
    }
    
    
    final void log(String theMsg) {
        // Prints to standard output with a fixed prefix.
        System.out.println("[SpellCheckerPanel] "+theMsg );
    }


    //
    // Data members
    //

    private JLabel _lblOrigTextLabel;
    private JLabel _lblNotInDictio;
    private JLabel _lblSuggestions;
    private JLabel _lblLanguage;
    private JTextPane _txtOriginalText;
    private JTextField _wordTextField;
    /**
     * Package-private, unlike the other widgets, so classes in the same package can reach the list
     * directly.
     */
    JList _suggestionsList;
    private JComboBox _langComboBox;

    private JScrollPane _suggsScrollPane;
    private JScrollPane _origTextScrollPane;

    //
    // Button components
    //
    private JButton _btnUndo;
    private JButton _btnIgnore;
    private JButton _btnIgnoreAll;
    private JButton _btnReplace;
    private JButton _btnReplaceAll;
    private JButton _btnAddToDic;
    private JButton _btnClose;
    private JButton _btnOptions;

    //
    // State data
    //
    private String _wordNotFound;
    /**
     * The word and its context from the last setWordNotFound call; Undo reads both, so they must
     * be set before Undo can work.
     */
    private String _originalText;

    private SpellCheckerMod _spChkMod = null;
    /**
     * Package-private, so the listener classes and the rest of the package can reach the helper.
     */
    SpellCheckHelper _spCheckHelper = null;

    /**
     * While false, combo selection events do not reach the helper; it is true except inside
     * setDictionaries and setSelectedDictionary.
     */
    boolean _reportDictioChange = true;

    /**
     * True only while setWordNotFound fills the word field from code.
     */
    boolean _settingText = false;


    private I18N _i18n = null;
}
