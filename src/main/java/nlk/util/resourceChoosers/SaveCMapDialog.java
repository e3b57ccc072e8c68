/*
 * Shows a modal Save As dialog for a concept map and turns the user's choices into a ResourceInfo
 * for the caller. The constructor takes the navigator, folder list and navigation buttons from a
 * ResourceChooser over the given FolderFetcher, fills the fields from the source ResourceInfo,
 * lays everything out and sends the chooser to the resource's cached server and project. Save runs
 * handleSave, which checks the name and destination folder, asks the fetcher for the folder's
 * contents to spot a same-named resource, then builds the result and hides the dialog. The caller
 * calls showDlg, reads SAVE_SELECTED or CANCEL_SELECTED, and on save takes
 * getResultingResourceInfo.
 */
package nlk.util.resourceChoosers;

import core.base.CoreDialog;
import core.base.CoreWnd;
import core.util.CoreOptionPane;
import core.util.I18N;
import core.util.SysUtils;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FocusTraversalPolicy;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collections;
import java.util.Locale;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import nlk.base.LocaleList;
import nlk.base.ObjectId;
import nlk.base.ResourceInfo;
import nlk.util.FolderFetcher;

/**
 * Dialog for choosing where and under what name to save a concept map.
 */
public class SaveCMapDialog extends CoreDialog {

  ////////////////////////////////////////////////////////////////
  //  constructors
  ////////////////////////////////////////////////////////////////

  public SaveCMapDialog (FolderFetcher fetcher, ResourceInfo ri, String authorName, String authorOrganization, String authorEmail, CoreWnd uidWnd) {

    // The owner window is also used at the end to place the dialog. The localized strings must be
    // loaded here, before any label or button below reads them.
    super(uidWnd, true);
    initI18N();

    System.out.println("SD: Id of the five ri " + ri.getCachedProjectId());
    _resourceInfo = ri;
    _folderFecher = fetcher;
    // The chooser supplies the navigator, the folder list, the three navigation buttons and the
    // current folder that handleSave saves into.
    _rc = new ResourceChooser(fetcher, this);
    // Starting at cancel means that closing the window, or a Save that stops on an error, reports
    // cancel from showDlg.
    _selection = CANCEL_SELECTED;

    _hierarchyViewer = _rc.getViewerComponent();
    _hierarchyViewerPane = new JScrollPane(_hierarchyViewer);
    _hierarchyNav = _rc.getNavigatorComponent();
    _hierarchyNav.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            // Mirrors the check in handleSave, which disables Save for TopEntry types other than
            // MY_CMAPS.
            if (_hierarchyNav.getSelectedItem() instanceof TopEntry
                && ((TopEntry) _hierarchyNav.getSelectedItem()).getType() != TopEntry.MY_CMAPS) {
                //cannot save in these anymore.
                _saveBtn.setEnabled(false);
            } else {
                _saveBtn.setEnabled(true);
            }
        }
    });


    // The author details start from the resource itself. The given defaults are used only when the
    // resource has no author.
    String author = ri.getResourceAuthor();
    String authorOrg = ri.getResourceAuthorOrganization();
    String authorEm = ri.getResourceAuthorEmail();
    Locale locale = ri.getLocale();

    // Fall back to the given author details when the resource has none.
    if (author == null) {
        // All three values are replaced together, so an organization or email stored on an
        // authorless resource is dropped in favour of the given ones.
        author = authorName;
        authorOrg = authorOrganization;
        authorEm = authorEmail;
    }

    // The locale list is static, so it is built by the first dialog only and then shared by every
    // later instance.
    if (_localeList == null) {
      int i;
      Vector _locales = LocaleList.getLocaleList();
      _localeList = new Vector(_locales.size());

      Object selectedItem = null;

      for (i = 0; i < _locales.size(); i++) {
          LocaleListItem item = new LocaleListItem();
          item._locale = (Locale) _locales.elementAt(i);
          item._displayName = item._locale.getDisplayName();
          // Capitalizes the first letter, e.g. "english" becomes "English". String.compareTo is
          // case-sensitive, so without this "english" would sort after "French".
          item._displayName = item._displayName.substring(0, 1).toUpperCase() + item._displayName.substring(1, item._displayName.length());
          _localeList.add(item);
      }
      // Sorts by display name through LocaleListItem.compareTo.
      Collections.sort(_localeList);
    }
    // A JComboBox built from a non-empty Vector selects its first item, so the first locale
    // alphabetically stays selected when the resource's locale is null or not in the list.
    _localeSelector = new JComboBox(_localeList);
    _localeSelector.setEditable(false);

    if (locale != null) {
        LocaleListItem item;
        Object selectedItem = null;
        for (int i = 0; i < _localeList.size(); i++) {
            item = (LocaleListItem) _localeList.elementAt(i);
            if (item._locale.equals(locale)) {
                // Matches with Locale.equals, so language, country and variant must all agree.
                _localeSelector.setSelectedItem(item);
                break;
            }
        }
    }

    ////////////////////////
    // buttons
    ////////////////////////

    _saveBtn = new JButton(_saveBtnTxt);
    // As the root pane's default button, Save is triggered by Enter from any field.
    _saveBtn.setDefaultCapable(true);
    this.getRootPane().setDefaultButton(_saveBtn);
    _cancelBtn = new JButton(_cancelBtnTxt);

    ////////////////////////
    // text fields
    ////////////////////////

    _saveNameFld = new JTextField(_resourceInfo.getResourceName());
    // Selecting the whole initial name lets typing replace it at once.
    _saveNameFld.selectAll();

    _descriptionFld = new JTextField(ri.getResourceDescription());

    // The keyword list is turned into one editable string here, and handleSave turns the field
    // text back into keywords with EditLinkDialog.getKeywords.
    _keywordsFld = new JTextField(EditLinkDialog.getKeywordsStr(ri.getKeywords()));

    _authorFld = new JTextField(author);
    _organizationFld = new JTextField(authorOrg);
    _emailFld = new JTextField(authorEm);

    ///////////////////
    // focus traversal
    ///////////////////

    this.setFocusTraversalPolicy(new MyFocusTraversalPolicy(this, this.getFocusTraversalPolicy()));

    ////////////////////////
    // the scroll pane
    ////////////////////////

    _hierarchyViewer.addListSelectionListener(new ListSelectionListener() {
        public void valueChanged(ListSelectionEvent e) {
            // With nothing selected the entry is null, fails both instanceof tests, and the name
            // field is left alone.
            FolderEntry entry = (FolderEntry) _hierarchyViewer.getSelectedValue();
            if (entry instanceof ViewEntry) {
                ViewEntry ve = (ViewEntry) entry;
                // Only non-directory entries copy their name into the name field, so clicking an
                // existing map offers to save over it, while clicking a folder keeps the typed
                // name.
                if (!ve.isDir(true)) {
                    _saveNameFld.setText(ve.getName());
                }
            } else if (entry instanceof FileSystemEntry) {
                FileSystemEntry fse = (FileSystemEntry) entry;
                // Root and directory entries of the file system are ignored the same way.
                if (!fse._isRoot && !fse.isDir()) {
                    _saveNameFld.setText(fse.getName());
                }
            }
        }
    });

    ////////////////////////
    // buttons
    ////////////////////////

    _parentDir = _rc.getParentDirBtn();
    _myView = _rc.getMyViewBtn();
    _placesView = _rc.getPlacesViewBtn();

    _saveBtn.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            // Save on the event thread.
            new saveRunnable().run();
        }
    });

    _cancelBtn.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            // Sets cancel explicitly because _selection may have been changed since the
            // constructor ran.
            _selection = CANCEL_SELECTED;
            setVisible(false);
        }
    });

    // Layout must come after every component above exists, because layoutNormal adds them all and
    // then packs.
    layoutNormal();

    // Places the dialog 20 pixels right of and below the owner window's top-left corner.
    Point loc = uidWnd.getLocation();
    setLocation(loc.x + 20, loc.y + 20);
    // Runs last, once the listeners are attached, so the navigator and list updates this causes
    // already reach the name field and the Save button.
    _rc.go(ri.getCachedServerId(), ri.getCachedProjectId());
  }

  /**
   * Lets the save logic be handed around as a Runnable. The Save button calls run directly, so
   * handleSave runs synchronously in the listener.
   */
  public class saveRunnable implements Runnable {
      public void run() {
          handleSave();
      }
  }
  /**
   * Validates the input and builds the resulting resource info from this dialog.
   */
  public void handleSave() {

        // Check the name
        String name = _saveNameFld.getText().trim();
        // Each check below ends with a message box and a return, which leaves the dialog open and
        // _selection unchanged so the user can correct the input.
        String errMsg = null;
        // After trim, a name made only of spaces has length 0 and gets the no-name message.
        if (name == null || name.length() <= 0) {
            errMsg = _ErrMsgNoNameEnteredMsgTxt;
        } else if (!EditLinkDialog.isResourceNameValid(name)) {
            errMsg = _ErrMsgNameContainsInvalidChar;
        }
        if (errMsg != null) {
            // The last argument picks the kind of message box in CoreOptionPane.
            CoreOptionPane.showMessage(this, _ErrMsgInvalidName, errMsg, 0);
            return;  //very convenient.
        }

        // Check the destination folder.

        // Make sure the destination folder is a server d folder.
        FolderEntry destEntry = _rc.getCurrentFolder();
        // Both ids must be found for the save to go on. A ViewEntry gives them from its own info,
        // a MY_CMAPS TopEntry from the fetcher's local info, and any other entry leaves them null.
        ObjectId serverId = null;
        ObjectId projectId = null;

        ResourceInfo destFolderRI = null;
        if (destEntry instanceof ViewEntry) {
            destFolderRI = ((ViewEntry) destEntry).getResourceInfo();
            serverId = destFolderRI.getCachedServerId();
            // For a folder view the project id is the folder's own resource id, not the project id
            // cached on the folder.
            projectId = destFolderRI.getResourceId();
        } else if (destEntry instanceof TopEntry) {
            // Only a TopEntry of type MY_CMAPS accepts saves. The navigator listener disables Save
            // for the other types, but this check still guards the case where the list is used
            // instead.
            if (((TopEntry) destEntry).getType() != TopEntry.MY_CMAPS) {
                CoreOptionPane.showMessage(this, _ErrMsgBadFolderTitleTxt, _ErrMsgBadFolderMsgTxt, 1);
                return;  // Very convenient..
            } else {
                try {
                    // If getLocalInfo throws, the trace is printed and the ids stay null, so the
                    // check below reports a bad folder instead of failing.
                    destFolderRI =_folderFecher.getLocalInfo();
                    serverId = destFolderRI.getCachedServerId();
                    projectId = destFolderRI.getCachedProjectId();
                } catch (Exception e) {e.printStackTrace();}
            }
        }

        // If we don't get ids here, then something is seriously messed up
        // so I will completely bail then
        if (serverId == null || projectId == null) {
            CoreOptionPane.showMessage(this, _ErrMsgBadFolder2TitleTxt, _ErrMsgBadFolder2MsgTxt, 1);
            return; // Very convenient
        }

        // SAVED_ONCE is a transient value on the source resource. It counts as already saved only
        // when it is an Integer equal to 0, and a missing value means not yet saved.
        Integer savedOnce = (Integer) _resourceInfo.getTrans("SAVED_ONCE");
        boolean alreadySaved = (savedOnce != null && savedOnce.intValue() == 0);

        try {
            // Reads the destination folder's contents as guest to look for a resource with the
            // same name and MIME type.
            Vector views = _folderFecher.getFolderTOC(serverId, projectId, "guest", "guest", null);
            ResourceInfo foundExisting = null;
            String newMime = _resourceInfo.getResourceMIMETypeRef().toString();
            // A fresh id is given only when the resource has not been saved before and no match is
            // found. A match always clears this flag.
            boolean resetResourceId = !alreadySaved;

            if (views != null) {
                ResourceInfo currRI;
                for (int i = 0; i < views.size(); i++) {
                    currRI = (ResourceInfo) views.elementAt(i);
                    // Name and MIME type are both compared without regard to case, so "Map" and
                    // "map" of the same type are treated as one resource.
                    if ((SysUtils.compareToIgnoreCase(name, currRI.getResourceName())) == 0 &&
                        (SysUtils.compareToIgnoreCase(newMime, currRI.getResourceMIMETypeRef().toString())) == 0) {

                        // The ids are compared as strings. An equal id means the resource is being
                        // saved over itself, so no question is asked and its id is kept.
                        if (_resourceInfo.getResourceId().toString().compareTo(currRI.getResourceId().toString()) == 0) {
                            System.out.println("***>>>SaveDialog: Trying to replace itself.");
                            //cool, we are just saving it into the same directory via the same name.
                            foundExisting = currRI;
                            resetResourceId = false;
                            break;
                       } else {
                            System.out.println("***>>>SaveDialog: Trying to replace an existing Resource.");
                            foundExisting = currRI;
                            String[] options = new String[2];
                            options[0] = _OverWriteYesOptionTxt;
                            options[1] = _OverWriteNoOptionTxt;
                            // A different resource has this name. Option 0 ("Yes") keeps the
                            // existing entry and its id, and any other answer, including closing
                            // the box, returns with the dialog still open.
                            if (CoreOptionPane.showMessage(this,
                                                           _OverWriteTitleTxt,
                                                           _OverWriteMsgTxt,
                                                           options,
                                                           _OverWriteNoOptionTxt) != 0) {
                                //bail cause they don't want to replace it.
                                return; //very convenient.
                            } else {
                                //just continue, with setting the foundExisting... so that we re-saving the existing thing, NOT REPLACING IT...
                                resetResourceId = false;
                                break;
                            }
                        }
                    } //if there was a match of name and mime.
                    // Reached only by entries that did not match, since every match breaks or
                    // returns, so foundExisting is null once the loop runs past the last entry.
                    foundExisting = null;
                } //for each view.
            }  //if the views were found.
            // A match is reused, so saving over an existing entry updates that ResourceInfo from
            // the folder listing instead of building a new one.
            _resultingResourceInfo = foundExisting;

            if (foundExisting == null) {
                // With no match, a new info gets the typed name and description, the source's
                // owner, creator and MIME type, and then the source's id.
                _resultingResourceInfo = new ResourceInfo(
                                           name,
                                           _descriptionFld.getText().trim(),
                                           _resourceInfo.getResourceOwner(),
                                           _resourceInfo.getResourceCreator(),
                                           _resourceInfo.getResourceMIMETypeRef());
                _resultingResourceInfo.setNewResourceId(_resourceInfo.getResourceId());
            } else {
                // On a match only name and description are changed here. The name may differ from
                // the stored one in case only.
                _resultingResourceInfo.setResourceName(name);
                _resultingResourceInfo.setResourceDescription(_descriptionFld.getText().trim());
            }

            // Example: a first save (SAVED_ONCE missing) into a folder without that name gets a
            // new ObjectId. A resave with SAVED_ONCE equal to 0 keeps the source's id.
            if (resetResourceId) {
                _resultingResourceInfo.setNewResourceId(new ObjectId());
                System.out.println("***>>>  Setting New ResourceId to : " + _resultingResourceInfo.getResourceId());
            }
            // Owner and creator always come from the source resource, while author, organization
            // and email always come from the editable fields, even when an existing entry is
            // reused.
            _resultingResourceInfo.setKeywords(EditLinkDialog.getKeywords(_keywordsFld.getText().trim()));
            _resultingResourceInfo.setResourceOwnerInfo(_resourceInfo.getResourceOwner(),
                                                        _resourceInfo.getResourceOwnerEmail(),
                                                        _resourceInfo.getResourceOwnerOrganization());

            _resultingResourceInfo.setResourceCreatorInfo(_resourceInfo.getResourceCreator(),
                                                          _resourceInfo.getResourceCreatorEmail(),
                                                          _resourceInfo.getResourceCreatorOrganization());

            /// always set the _authorFld
            _resultingResourceInfo.setResourceAuthorInfo(_authorFld.getText().trim(),
                                                         _emailFld.getText().trim(),
                                                         _organizationFld.getText().trim());

            // The chosen folder's ids are cached on the result so the caller knows where it goes.
            // The project id is the folder's resource id for a view entry.
            _resultingResourceInfo.cacheProjectId(projectId);
            _resultingResourceInfo.cacheServerId(serverId);
            // Reads the locale from whatever item the combo box shows, which is set in the
            // constructor.
            LocaleListItem item = (LocaleListItem) _localeSelector.getSelectedItem();
            Locale foundLocale = item._locale;
            _resultingResourceInfo.setLocale(foundLocale);


            // The result is complete before the flag is set and the dialog hidden, so showDlg
            // returns SAVE_SELECTED only with a filled result.
            _selection = SAVE_SELECTED;
            this.setVisible(false);
          } catch (Exception ex) {
            // Any exception while reading the folder or building the result is printed, and the
            // dialog stays open with _selection unchanged.
            System.out.println("Printing stack trace in FBHelper::updateViews");
            ex.printStackTrace();
          }

  }  //handleSave

  /**
   * Holds a value only after a save that got through every check. After a cancel it is null or
   * left over from an earlier save.
   */
  public ResourceInfo getResultingResourceInfo() {
    return _resultingResourceInfo;
  }

    /**
     * Returns whatever the Save or Cancel handler left in _selection when it hid the dialog. This
     * depends on setVisible blocking while the dialog is shown.
     */
    public int showDlg() {
        setVisible(true);
        return _selection;
    }

  ////////////////////////////////////////////////////////////////
  //  methods - private
  ////////////////////////////////////////////////////////////////

    private void layoutNormal() {
        this.setTitle(_SaveAsTitleTxt);

        // Column 0 holds the labels and columns 1 and 2 hold the controls. Rows are numbered with
        // gaps (0, 10, 11, 20 ... 100), and since GridBagLayout gives empty rows no height, the
        // gaps only fix the order.
        GridBagLayout gridbag = new GridBagLayout();
        this.getContentPane().setLayout(gridbag);

        // Reusing one constraints object works because GridBagLayout keeps its own copy of the
        // constraints for each added component.
        GridBagConstraints c = new GridBagConstraints();

        // Hierarchy navigator

        JLabel label = new JLabel(_navLblTxt);
        c.anchor = GridBagConstraints.NORTHEAST;
        c.insets = new Insets(13, 13, 0, 5);
        this.add(label, c, 0, 0, 1, 1);

        // The navigator's minimum and preferred sizes match, so it keeps its width when space is
        // short.
        _hierarchyNav.setPreferredSize(new Dimension(250, 24));
        _hierarchyNav.setMinimumSize(new Dimension(250, 24));
        c.insets = new Insets(13, 5, 0, 5);
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.weightx = 0.0;
        c.weighty = 0.0;
        this.add(_hierarchyNav, c, 1, 0, 1, 1);

        JPanel buttonRow = new JPanel();
        buttonRow.add(_parentDir);
        buttonRow.add(_myView);
        buttonRow.add(_placesView);
        c.insets = new Insets(11, 9, 0, 5);
        this.add(buttonRow, c, 2, 0, 3, 1);

        // Hierarchy viewer
        _hierarchyViewerPane.setPreferredSize(new Dimension(350, 150));
        _hierarchyViewerPane.setMinimumSize(new Dimension(200, 150));
        c.insets = new Insets(2, 5, 2, 13);
        c.fill = GridBagConstraints.BOTH;
        c.anchor = GridBagConstraints.NORTHWEST;
        // These large weights give the folder list most of any extra space when the dialog is
        // resized.
        c.weightx = 100.0;
        c.weighty = 100.0;
        this.add(_hierarchyViewerPane, c, 1, 10, 2, 1);

        // Hierarchy viewer label
        label = new JLabel(_hvInfoLblTxt);
        // The 9-point font marks the small hint labels under each control and the author fields.
        Font smallFont = new Font("Dialog", Font.PLAIN, 9);
        label.setFont(smallFont);
        c.insets = new Insets(1, 5, 0, 13);
        c.weightx = 0.0;
        c.fill = GridBagConstraints.NONE;
        this.add(label, c, 1, 11, 2, 1);

        // Labels sit at the top right of their cell, next to the control in columns 1-2.
        GridBagConstraints c2;  // For labels.
        c2 = new GridBagConstraints();
        c2.anchor = GridBagConstraints.NORTHEAST;
        c2.insets = new Insets(5, 13, 0, 5);

        // Name
        label = new JLabel(_saveNameLabelTxt);
        this.add(label, c2, 0, 20, 1, 1);

        // Description
        label = new JLabel(_descriptionLblTxt);
        c2.insets = new Insets(5, 13, 0, 5);
        this.add(label, c2, 0, 30, 1, 1);

        // Keywords
        label = new JLabel(_keywordsLblTxt);
        this.add(label, c2, 0, 40, 1, 1);

        //Locale
        label = new JLabel(_locLblTxt);
        this.add(label, c2, 0, 45, 1, 1);


        ///////////

        GridBagConstraints c3;  // For fields
        c3 = new GridBagConstraints();
        c3.anchor = GridBagConstraints.NORTHWEST;
        c3.insets = new Insets(5, 5, 0, 13);
        // Fields stretch horizontally with weight 1, and each hint label below resets weight and
        // fill so it keeps its own size.
        c3.weightx = 1.0;
        c3.fill = GridBagConstraints.HORIZONTAL;

        // Name
        this.add(_saveNameFld, c3, 1, 20, 2, 1);

        label = new JLabel(_saveNameInfoLblTxt);
        label.setFont(smallFont);
        c3.insets = new Insets(1, 5, 0, 13);
        c3.weightx = 0.0;
        c3.fill = GridBagConstraints.NONE;
        this.add(label, c3, 1, 21, 2, 1);

        // Description
        c3.insets = new Insets(5, 5, 0, 13);
        c3.weightx = 1.0;
        c3.fill = GridBagConstraints.HORIZONTAL;
        this.add(_descriptionFld, c3, 1, 30, 2, 1);
        label = new JLabel(_descriptionInfoLblTxt);
        label.setFont(smallFont);
        c3.insets = new Insets(1, 5, 0, 13);
        c3.weightx = 0.0;
        c3.fill = GridBagConstraints.NONE;
        this.add(label, c3, 1, 31, 2, 1);

        // keywords
        c3.weightx = 1.0;
        c3.fill = GridBagConstraints.HORIZONTAL;
        c3.insets = new Insets(5, 5, 0, 13);
        this.add(_keywordsFld, c3, 1, 40, 2, 1);
        label = new JLabel(_keywordsInfoLblTxt);
        label.setFont(smallFont);
        c3.insets = new Insets(1, 5, 0, 13);
        c3.weightx = 0.0;
        c3.fill = GridBagConstraints.NONE;
        this.add(label, c3, 1, 41, 2, 1);


        //locale
        c3.fill = GridBagConstraints.HORIZONTAL;
        c3.weightx = 1.0;
        c3.insets = new Insets(5, 5, 0, 13);
        this.add(_localeSelector, c3, 1, 45, 2, 1);

        label = new JLabel(_locInfoLblTxt);
        label.setFont(smallFont);
        c3.insets = new Insets(1, 5, 3, 13);
        // After this no row below asks for extra height, so vertical growth goes to the folder
        // list rows.
        c3.weighty = 0.0;
        this.add(label, c3, 1, 46, 2, 1);

        // author row
        c3.weightx = 1.0;
        c3.fill = GridBagConstraints.HORIZONTAL;
        c3.insets = new Insets(5, 13, 0, 13);
        // The separator spans all three columns between the description fields and the author
        // fields.
        this.add(new JSeparator(), c3, 0, 50, 3, 1);

        // Author, organization, email
        c3.anchor = GridBagConstraints.NORTHEAST;
        c3.fill = GridBagConstraints.NONE;
        c3.weightx = 0.0;
        // add sets gridwidth on every call anyway, so each label's width still comes from its
        // argument.
        c3.gridwidth = 1;
        c3.insets = new Insets(5, 13, 0, 5);

        label = new JLabel(_authorLblTxt);
        label.setFont(smallFont);
        this.add(label, c3, 0, 60, 1, 1);

        label = new JLabel(_organizationLblTxt);
        label.setFont(smallFont);
        this.add(label, c3, 0, 70, 1, 1);

        label = new JLabel(_emailLblTxt);
        label.setFont(smallFont);
        this.add(label, c3, 0, 80, 1, 1);

        // Author, organization, email
        c3.anchor = GridBagConstraints.NORTHWEST;
        c3.fill = GridBagConstraints.HORIZONTAL;
        c3.weightx = 1.0;
        c3.insets = new Insets(5, 5, 0, 13);
        _authorFld.setFont(smallFont);
        this.add(_authorFld, c3, 1, 60, 2, 1);

        _organizationFld.setFont(smallFont);
        this.add(_organizationFld, c3, 1, 70, 2, 1);

        _emailFld.setFont(smallFont);
        this.add(_emailFld, c3, 1, 80, 2, 1);


        // button row
        c3.weightx = 1.0;
        c3.fill = GridBagConstraints.HORIZONTAL;
        c3.insets = new Insets(5, 13, 0, 13);
        this.add(new JSeparator(), c3, 0, 90, 3, 1);

        JPanel btnRow = new JPanel();
        btnRow.add(_saveBtn);
        btnRow.add(_cancelBtn);

        c3.weightx = 0.0;
        c3.fill = GridBagConstraints.NONE;
        c3.anchor = GridBagConstraints.SOUTHEAST;
        c3.insets = new Insets(5, 5, 13, 13);  //top, left, bottom, right
        // The Save and Cancel row sits bottom right across all three columns.
        this.add(btnRow, c3, 0, 100, 3, 1);

        // pack sizes the dialog from the preferred sizes set above, e.g. the 350 by 150 folder
        // list.
        this.pack();
    }


    /**
     * Adds the component to the content pane of the dialog using
     * the specified constraints c.
     */
    private void add(Component component,
                     GridBagConstraints c,
                     int gridx,
                     int gridy,
                     int gridwidth,
                     int gridheight) {
        // The helper overwrites the position and span on the shared constraints and leaves anchor,
        // fill, insets and weights as the caller set them.
        c.gridx = gridx;
        c.gridy = gridy;
        c.gridwidth = gridwidth;
        c.gridheight = gridheight;
        this.getContentPane().add(component, c);
    }

    ////////////////////////////////////////////////////////////////
    //  methods - protected
    ////////////////////////////////////////////////////////////////

    protected void initI18N() {

        // The static flag means the bundle is read once per JVM, and every later dialog reuses the
        // strings already stored in the static fields.
        if (_bI18NInited) return;

        _bI18NInited = true;

        // Each string read below replaces the English default in the matching static field.
        I18N i18n = new I18N("nlk.util.resourceChoosers.encodings.SaveCMapDialog");

        _saveBtnTxt = i18n.getString("saveBtn");
        _cancelBtnTxt = i18n.getString("cancelBtn");

        _placesViewIconName = i18n.getString("placesViewIconName");
        _placesViewRolloverIconName = i18n.getString("placesViewRolloverIconName");
        _placesViewPressedIconName = i18n.getString("placesViewPressedIconName");
        _placesViewToolTipTxt = i18n.getString("placesViewToolTip");

        _myViewIconName = i18n.getString("myViewIconName");
        _myViewRolloverIconName = i18n.getString("myViewRolloverIconName");
        _myViewPressedIconName = i18n.getString("myViewPressedIconName");
        _myViewToolTipTxt = i18n.getString("myViewToolTip");

        _parentDirIconName = i18n.getString("parentDirIconName");
        _parentDirRolloverIconName = i18n.getString("parentDirRolloverIconName");
        _parentDirPressedIconName = i18n.getString("parentDirPressedIconName");
        _parentDirToolTipTxt = i18n.getString("parentDirToolTip");

        _ErrMsgInvalidName = i18n.getString("ErrMsgInvalidName");
        _ErrMsgNameStartsWithDot = i18n.getString("ErrMsgNameStartsWithDot");
        // The invalid-character message gets the list of forbidden characters from EditLinkDialog
        // as its parameter.
        _ErrMsgNameContainsInvalidChar =
        i18n.getString("ErrMsgNameContainsInvalidChar", new String[] {EditLinkDialog.getInvalidCharacterStringForDisplay()});

        _ErrMsgNoNameEnteredMsgTxt = i18n.getString("ErrMsgNoNameEnteredMsg");
        _ErrMsgBadFolderTitleTxt = i18n.getString("ErrMsgBadFolderTitle");
        _ErrMsgBadFolderMsgTxt = i18n.getString("ErrMsgBadFolderMsg");
        _ErrMsgBadFolder2TitleTxt = i18n.getString("ErrMsgBadFolder2Title");
        _ErrMsgBadFolder2MsgTxt = i18n.getString("ErrMsgBadFolder2Msg");

        _OverWriteTitleTxt = i18n.getString("OverWriteTitle");
        _OverWriteMsgTxt = i18n.getString("OverWriteMsg");
        _OverWriteYesOptionTxt = i18n.getString("OverWriteYesOption");
        _OverWriteNoOptionTxt = i18n.getString("OverWriteNoOption");

        _SaveAsTitleTxt = i18n.getString("SaveAsTitle");
        _saveNameLabelTxt = i18n.getString("saveNameLabel");
        _saveNameInfoLblTxt = i18n.getString("saveNameInfoLbl");
        _descriptionLblTxt = i18n.getString("descriptionLbl");
        _descriptionInfoLblTxt = i18n.getString("descriptionInfoLbl");
        _keywordsLblTxt = i18n.getString("keywordsLbl");
        _keywordsInfoLblTxt = i18n.getString("keywordsInfoLbl");

        _authorLblTxt = i18n.getString("authorLbl");
        _organizationLblTxt = i18n.getString("organizationLbl");
        _emailLblTxt = i18n.getString("emailLbl");


        _hvInfoLblTxt = i18n.getString("hvInfoLbl");

        _navLblTxt = i18n.getString("navLbl");

        _locLblTxt = i18n.getString("language");
        _locInfoLblTxt = i18n.getString("languageInfo");

    }

    ////////////////////////////////////////////////////////////////
    //  variables
    ////////////////////////////////////////////////////////////////

    // toggles i18n initialization
    private static boolean _bI18NInited = false;

    // constants
    public static int SAVE_SELECTED = 0;
    /**
     * showDlg returns one of these two values, SAVE_SELECTED only after handleSave succeeds.
     */
    public static int CANCEL_SELECTED = 1;

    // strings - buttons
    private static String _saveBtnTxt = "Save";
    /**
     * The static strings hold English defaults until initI18N overwrites them.
     */
    private static String _cancelBtnTxt = "Cancel";

    // strings - button icons and tool tips
    private static String _placesViewIconName = "places.gif";
    private static String _placesViewRolloverIconName = "places_rollover.gif";
    private static String _placesViewPressedIconName = "places_pressed.gif";
    private static String _placesViewToolTipTxt = "Places";

    private static String _myViewIconName = "myview.gif";
    private static String _myViewRolloverIconName = "myview_rollover.gif";
    private static String _myViewPressedIconName = "myview_pressed.gif";
    private static String _myViewToolTipTxt = "My CMaps";

    private static String _parentDirIconName = "parent.gif";
    private static String _parentDirRolloverIconName = "parent_rollover.gif";
    private static String _parentDirPressedIconName = "parent_pressed.gif";
    private static String _parentDirToolTipTxt = "Up";


    // strings - error messages
    private static String _ErrMsgInvalidName = "Invalid Resource Name";
    private static String _ErrMsgNoNameEnteredMsgTxt = "Please enter a name for this resource.";
    private static String _ErrMsgNameStartsWithDot = "A resource name may not begin with a period.";
    private static String _ErrMsgNameContainsInvalidChar = "The resource name contains invalid characters.";
    private static String _ErrMsgBadFolderTitleTxt = "Invalid Folder selected";
    private static String _ErrMsgBadFolderMsgTxt = "You can't save to the general places view.  You must save to a place.";
    private static String _ErrMsgBadFolder2TitleTxt = "Invalid Folder selected";
    private static String _ErrMsgBadFolder2MsgTxt = "Please select a folder or place in which to save this resource.";

    // strings - overwrite
    private static String _OverWriteTitleTxt = "Overwrite Resource";
    private static String _OverWriteMsgTxt = "A Resource with this name already exists in this folder, do you want to overwrite it?";
    private static String _OverWriteYesOptionTxt = "Yes";
    private static String _OverWriteNoOptionTxt = "No";

    // constants - titles
    private static String _SaveAsTitleTxt = "Save As...";

    // strings - labels
    private static String _saveNameLabelTxt = "Name:";
    private static String _saveNameInfoLblTxt = "the name shown in the views";
    private static String _descriptionLblTxt = "Focus Question:";
    private static String _descriptionInfoLblTxt = "what question does this concept map answer?";
    private static String _keywordsLblTxt = "Keywords:";
    private static String _keywordsInfoLblTxt = "separated by commas";

    private static String _authorLblTxt = "Author(s):";
    private static String _organizationLblTxt = "Organization:";
    private static String _emailLblTxt= "Email:";

    private static String _hvInfoLblTxt = "where will this concept map be located?";
    private static String _navLblTxt = "Location:";

    private static String _locLblTxt = "Language:";
    private static String _locInfoLblTxt = "the language of the Cmap";

    /**
     * Provides the navigation components and the current folder, and is sent to the resource's
     * folder at the end of the constructor.
     */
    private ResourceChooser _rc;

    private JComboBox _hierarchyNav;
    private JList _hierarchyViewer;
    private JScrollPane _hierarchyViewerPane;

    private JButton _saveBtn;
    private JButton _cancelBtn;

    private JButton _parentDir;
    private JButton _placesView;
    private JButton _myView;

    private JTextField _saveNameFld;
    private JTextField _descriptionFld;
    private JTextField _keywordsFld;

    private JComboBox _localeSelector;

    private JTextField _authorFld;
    private JTextField _emailFld;
    private JTextField _organizationFld;

    /**
     * The source resource. It is read for defaults and copied into the result, but this dialog
     * never changes it.
     */
    private ResourceInfo _resourceInfo;
    /**
     * Built by handleSave, either new or taken from the folder listing when the name and MIME type
     * match.
     */
    private ResourceInfo _resultingResourceInfo;
    private FolderFetcher _folderFecher;

    /**
     * Starts as CANCEL_SELECTED and is set to SAVE_SELECTED only at the end of a successful
     * handleSave.
     */
    private int _selection;

    private static Vector _localeList = null;    ///so we don't have to keep making it.
    /**
     * Pairs a locale with its capitalized display name. toString feeds the combo box text and
     * compareTo orders the shared list.
     */
    private class LocaleListItem implements Comparable {

        public Locale _locale = null;
        public String _displayName = "";
        public String toString() {return _displayName;}
        /**
         * Compares against o.toString(), which for another item is its display name, so the order
         * is case-sensitive and alphabetical by display name.
         */
        public int compareTo(Object o) {
            return _displayName.compareTo(o.toString());
        }
    }

    /**
     * Gives the name field the initial focus and otherwise delegates to the given policy.
     */
    private static class MyFocusTraversalPolicy extends FocusTraversalPolicy {

        /**
         * The given policy is the dialog's policy before this one replaced it, and every query
         * except the initial component goes to it.
         */
        public MyFocusTraversalPolicy(SaveCMapDialog dialog, FocusTraversalPolicy traversal) {
            _dialog = dialog;
            _policy = traversal;
        }

        private FocusTraversalPolicy _policy = null;
        private final SaveCMapDialog _dialog;
        public Component getComponentAfter(Container aContainer, Component aComponent) {
            return _policy.getComponentAfter(aContainer, aComponent);
        }

        public Component getComponentBefore(Container aContainer, Component aComponent) {
            return _policy.getComponentBefore(aContainer, aComponent);
        }

        public Component getDefaultComponent(Container aContainer) {
            return _policy.getDefaultComponent(aContainer);
        }

        public Component getFirstComponent(Container aContainer) {
            return _policy.getFirstComponent(aContainer);
        }

        /**
         * Always starts focus in the name field when the dialog opens, whatever the wrapped policy
         * would pick.
         */
        public Component getInitialComponent(Window window) {
            return _dialog._saveNameFld;
        }

        public Component getLastComponent(Container aContainer) {
            return _policy.getLastComponent(aContainer);
        }


    }


}
