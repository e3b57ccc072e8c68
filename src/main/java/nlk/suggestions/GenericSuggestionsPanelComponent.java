package nlk.suggestions;

import core.base.Module;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import nlk.base.ObjectId;
import nlk.event.suggestions.SuggestionAddedEvt;
import nlk.event.suggestions.SuggestionRemovedEvt;
import nlk.event.suggestions.SuggestionVectorAddedEvt;
import nlk.event.suggestions.SuggestionVectorRemovedEvt;
import nlk.event.suggestionsPanelComponent.SuggestionsPanelComponentEvt;
import nlk.event.suggestionsPanelComponent.SuggestionsPanelComponentInfoReqEvt;
import nlk.event.suggestionsPanelComponent.SuggestionsPanelComponentMaximizedEvt;
import nlk.event.suggestionsPanelComponent.SuggestionsPanelComponentMinimizedEvt;
import nlk.event.suggestionsPanelComponent.SuggestionsPanelComponentOnOffEvt;
import nlk.event.suggestionsPanelComponent.SuggestionsPanelComponentRefreshEvt;

/** 
 * The GenericSuggestionsPanelComponent is a Container responsible for holding 
 * and handling suggestions.
 *
 */
public abstract class GenericSuggestionsPanelComponent extends JPanel
{
  /* DEFINE COLOURS */  
  /** The colour used by the minimize, refresh, info buttons... */
  protected Color _borderColor = new Color(225, 231, 237); 
  /** The colour of the suggestions and main panel's background */
  protected Color _backgroundColor = Color.white;
  
  /** The table where suggestions are stored */
  protected Hashtable _suggestions = new Hashtable();
  /** The icon to use for new/unread suggestions */
  protected ImageIcon _unreadIcon;
  /** The icon to use after a new/unread suggestion has been read*/
  protected ImageIcon _readIcon;
  /** The module that owns this suggestion component */
  protected Module _ownerMod;
  /** The suggestions panel that holds this component */
  protected SuggestionsPanel _parentSuggestionsPanel;
  /** The title displayed on this suggestion component */
  protected String _title;
  /** The type of suggestion component (string) */
  protected String _type;
  /** The toolTip to use for the On button when ON */
  protected String _onOffBtnOnTooltip; 
  /** The toolTip to use for the On button when OFF */
  protected String _onOffBtnOffTooltip; 
  /** The order of the suggestions panel component, for arranging them in the suggestions panel */
  protected int _order;
  
  /** The minimize button */
  protected JButton _minimizeButton;
  /** The info button */
  protected JButton _infoButton;
  /** The refresh button */
  protected JButton _refreshButton;
  /** The on off button */
  protected JButton _onOffButton;
  /** The title label */
  protected JLabel _titleLabel;
  /** The scroll pane where suggestions are displayed */
  protected JScrollPane _listScroll;
  /** This suggestion component's main panel */
  protected JPanel _mainPanel;
  /** JList model */
  protected DefaultListModel _listModel;

  /** Whether this component is expanded or minimized */
  protected boolean _isExpanded = true;
  /** Whether this component displays new suggestions as unread or read */
  protected boolean _displaysUnread = true;
  /** Whether suggestions in this component are draggable and droppable or not  */
  protected boolean _dragAndDroppable = false;
  /** Whether this component is to be on or off */
  protected boolean _isSuggestionsPanelComponentOn = false;
  /** Boolean for running a Refresh rotating icon thread */
  private boolean _runRefreshThread = false;
  /** The thread that switches the refresh icon */
  private SwitchRefreshIconThread _refreshIconThread = null;
  
  
  /**
   * GenericSuggestionsPanelComponent Constructor
   *
   * @param ownerMod the module that owns this
   *        SuggestionsPanel Component object.
   * @param title the title to display on this SuggestionsPanel Component
   * @param type the type of SuggestionsPanel Component object to create.
   * @param parent the SuggestionsPanel object that will hold this 
   *        SuggestionsPanel Component object.
   * @param unreadIcon the icon to use for new/unread suggestions.
   * @param readIcon the icon to use for read suggestions.
   * @param order the arrangement order of the SuggestionsPanel Component
   *        object inside its parent SuggestionsPanel (the zOrder)
   *
   * @throws NullPointerException if ownerMod, title, type or parent is null.
   */
  public GenericSuggestionsPanelComponent(Module ownerMod, String title,
                                          String type, SuggestionsPanel parent,
                                          ImageIcon unreadIcon, 
                                          ImageIcon readIcon,
                                          int order)
  {
    super();
  
    if(ownerMod == null)
      throw new NullPointerException("ownerMod");
  
    if(title == null)
      throw new NullPointerException("title");
  
    if(type == null)
      throw new NullPointerException("type");
  
    if(parent == null)
      throw new NullPointerException("parent");
  
    // Initialize vars
    _ownerMod = ownerMod;
    _type = type;
    _title = title;
    _order = order;
    _parentSuggestionsPanel = parent;
    _readIcon = readIcon;
    _unreadIcon = unreadIcon;
    
    // Runs last, after every field has been set: createTitlePanel reads _title, and
    // createSuggestionsScrollPane is a subclass method called from here. That subclass method runs
    // before the subclass constructor body, so it must not rely on subclass fields set there.
    initComponents();
  }

  /**
   * Unlike the other abstract methods, this one is public.
   */
  public abstract Suggestion[] getSuggestionsAndTheirPosition();
  
  /**
   * Creates and configures this suggestion panel's scroller to be used 
   * when creating the mainPanel, scroll pane, etc...;
   *
   * @return the configured scroller that will be added to this components main
   *         panel.
   */
  protected abstract JScrollPane createSuggestionsScrollPane();
  
  /**
   * Adds the passed suggestions to the list of suggestions displayed in 
   * this component.
   *
   * @param sugg the suggestion object you want to add
   */
  protected abstract void addSuggestionToComponent(Suggestion sugg);
  
  /**
   * Adds the passed suggestions to the list of suggestions displayed in 
   * this component.
   *
   * @param sugg the suggestion object you want to add
   * @param order the order to place it in
   */
  protected abstract void addSuggestionToComponent(Suggestion sugg, int order);

  /**
   * Adds a Vector of suggestions to the list of suggestions displayed in this
   * component.
   *
   * @param suggestionsVct the vector of suggestions to add to the list of
   *        suggestions.
   */
  protected abstract void addVectorOfSuggestionsToComponent(
      Vector suggestionsVct);

  /**
   * Removes the passed suggestions from the list of suggestions displayed in 
   * this component.
   *
   * @param sugg the suggestion object you want to remove
   */
  protected abstract void removeSuggestionFromComponent(Suggestion sugg);

  /**
   * Removes a Vector of suggestions from the list of suggestions displayed in
   * this component.
   *
   * @param suggestionsVct the vector of suggestions to remove
   */
  protected abstract void removeVectorOfSuggestionsFromComponent(
      Vector suggestionsVct);
  
  protected abstract void setVectorOfSuggestionsToComponent(Vector sv);  
  
  protected abstract void deselectAllSuggestions(); 
  
  protected abstract void updateSuggestionsScrollPaneView();
  
  //ADDING SUGGESTIONS__________________________________________________________
  /**
   * Adds a suggestion to the list of suggestions displayed in this component.
   * The suggestions table is updated and SuggestionAddedEvt is posted.
   *
   * @param id the id of the suggestion to add
   * @param title the title of the suggestion to add
   * @param description the description of the suggestion to add
   */
  public void addSuggestionToList(String id, String title, String description)
  {
    // -1 means no explicit order and picks the single-argument add in addSuggestionAndPostEvt; any
    // other value, including other negatives, goes to the ordered add.
    addSuggestionAndPostEvt(new Suggestion(this, id, title, description), 
                            true, -1);
  }
        
  /**
   * Adds a suggestion to the list of suggestions displayed in this component.
   * The suggestions table is updated and SuggestionAddedEvt is posted.
   *
   * @param id the id of the suggestion to add
   * @param title the title of the suggestion to add
   * @param description the description of the suggestion to add
   * @param order the order to place the suggestion in
   */
  public void addSuggestionToList(String id, String title, 
                                  String description, int order)
  {
    addSuggestionAndPostEvt(new Suggestion(this, id, title, description), 
                            true, order);
  }
  
  /**
   * Adds a suggestion to the list of suggestions displayed in this component.
   * The suggestions table is updated and SuggestionAddedEvt is posted.
   *
   * @param id the id of the suggestion to add
   * @param title the title of the suggestion to add
   * @param description the description of the suggestion to add
   * @param unreadIcon the icon set to use for added suggestion
   * @param readIcon the icon set to use for added suggestion
   */
  public void addSuggestionToList(String id, String title, String description,
                                  ImageIcon unreadIcon, ImageIcon readIcon)
  {
    addSuggestionAndPostEvt(new Suggestion(this, id, title, description, 
                            unreadIcon, readIcon), true, -1);
  }

  /**
   * Adds a suggestion to the list of suggestions displayed in this component.
   * The suggestions table is updated and SuggestionAddedEvt is posted.
   *
   * @param id the id of the suggestion to add
   * @param title the title of the suggestion to add
   * @param description the description of the suggestion to add
   * @param unreadIcon the icon set to use for added suggestion
   * @param readIcon the icon set to use for added suggestion
   * @param order the order to place the suggestion in
   */
  public void addSuggestionToList(String id, String title, String description,
                                  ImageIcon unreadIcon, ImageIcon readIcon,
                                  int order)
  {
    addSuggestionAndPostEvt(new Suggestion(this, id, title, description, 
                            unreadIcon, readIcon), true, order);
  }

  /**
   * Adds a suggestion to the list of suggestions displayed in this component.
   * The suggestions table is updated and SuggestionAddedEvt is posted.
   *
   * @param sugg the suggestion object you want to add
   *
   * @throws NullPointerException if sugg is null.
   */
  public void addSuggestionToList(Suggestion sugg)
  {
    addSuggestionAndPostEvt(sugg, true, -1);
  }        
  
  /**
   * Adds a suggestion to the list of suggestions displayed in this component.
   * The suggestions table is updated and SuggestionAddedEvt is posted.
   *
   * @param sugg the suggestion object you want to add
   *
   * @throws NullPointerException if sugg is null.
   */
  public void addSuggestionToList(Suggestion sugg, int position)
  {
    // Passing -1 as position is the same as calling the one-argument form.
    addSuggestionAndPostEvt(sugg, true, position);
  }      
  
  /**
   * Adds a Vector of suggestions to the list of suggestions displayed in this
   * component. This is more efficient than adding the suggestions separately 
   * because it prevents flickering/redrawing, instead all suggestions are
   * added at once. SuggestionVectorAddedEvt is posted whether or not there 
   * are any suggestions on the vector.
   *
   * @param suggestionsVct the vector of suggestions to add to the list of 
   *        suggestions.
   *
   * @throws NullPointerException if suggestionsVct is null.
   */
  public void addVectorOfSuggestionsToList(Vector suggestionsVct)
  {
    // The component is updated before the table. Each suggestion is stored under its id, so one
    // with an id already in the table replaces the earlier entry there. The event is posted even
    // when the vector is empty.
    addVectorOfSuggestionsToComponent(suggestionsVct);
  
    // Add the suggestions to the suggestions table
    Enumeration suggEnum = suggestionsVct.elements();
    
    Suggestion tmpSugg;
    while(suggEnum.hasMoreElements())
    {
      tmpSugg = (Suggestion) suggEnum.nextElement();
      _suggestions.put(tmpSugg.getSuggestionId(), tmpSugg);
    }
    
    // Post a Vector Added Event
    SuggestionVectorAddedEvt evt = new SuggestionVectorAddedEvt(
                          _parentSuggestionsPanel.getSuggestionsModRef(),
                          _parentSuggestionsPanel.getSuggestionsPanelCMapWnd(),
                          suggestionsVct);
    
    // A failure to post is only printed; the suggestions stay added to the view and the table.
    try
    {
      _parentSuggestionsPanel.getSuggestionsModRef().getCoreRef().
        postModuleEvtToModule(_ownerMod, evt);
    }
    
    catch(Exception exc)
    {
      System.out.println("GenericSuggestionsPanelComponent :: Exception " +
                         "while posting SuggestionVectorAddedEvt");
    }
  }
  
  /**
   * Replaces the whole set in the view, then rebuilds the table from the vector. No event is
   * posted, unlike the add and remove methods.
   */
  public void setSuggestionsList(Vector suggestionsVct)
  {
    setVectorOfSuggestionsToComponent(suggestionsVct);
  
    // Add the suggestions to the suggestions table
    Enumeration suggEnum = suggestionsVct.elements();
    // The table is cleared after the component has been given the new vector, so the old entries
    // are gone even if the vector is empty.
    _suggestions.clear();
    
    Suggestion tmpSugg;
    while(suggEnum.hasMoreElements())
    {
      tmpSugg = (Suggestion) suggEnum.nextElement();
      _suggestions.put(tmpSugg.getSuggestionId(), tmpSugg);
    }
  }
  
  //REMOVING SUGGESTIONS________________________________________________________
  
  /**
   * Removes all suggestions from the suggestions list and from the tables. 
   * (SuggestionVectorRemovedEvt is posted).
   */
  public void removeAllSuggestionsFromList()
  {
    // Snapshots the table into a vector before clearing it, so the removal call and the posted
    // event still get every suggestion that was there.
    Vector allSuggVct = new Vector();
    
    Enumeration suggEnum = _suggestions.elements();
    while(suggEnum.hasMoreElements())
      allSuggVct.add((Suggestion) suggEnum.nextElement());
    
    removeVectorOfSuggestionsFromComponent(allSuggVct);
    _suggestions.clear();
    
    // Post a Vector Removed Event
    SuggestionVectorRemovedEvt evt = new SuggestionVectorRemovedEvt(
                           _parentSuggestionsPanel.getSuggestionsModRef(),
                           _parentSuggestionsPanel.getSuggestionsPanelCMapWnd(),
                           allSuggVct);
    
    try
    {
      _parentSuggestionsPanel.getSuggestionsModRef().getCoreRef().
        postModuleEvtToModule(_ownerMod, evt);
    }
    
    catch(Exception exc)
    {
      System.out.println("GenericSuggestionsPanelComponent :: Exception while " +
                         "posting SuggestionVectorRemovedEvt");
    }
  }
  
  /**
   * Removes a suggestion from the tables and from the list of suggestions 
   * displayed in this component. SuggestionRemovedEvt is posted.
   *
   * @param suggOid the id of the suggestion to remove
   *
   * @throws NullPointerException if suggOid is null or no suggestion has
   *         this id.
   */
  public void removeSuggestionFromList(ObjectId suggOid)
  {
    // A missing id makes the get return null, and the removal then throws NullPointerException, as
    // the doc says.
    removeSuggestionAndPostEvt((Suggestion)_suggestions.get(suggOid), true);
  }  
  
  /**
   * Removes a suggestion from the tables and from the list of suggestions
   * displayed in this component. SuggestionRemovedEvt is posted.
   *
   * @param sugg the suggestion to remove
   *
   * @throws NullPointerException if sugg is null.
   */
  public void removeSuggestionFromList(Suggestion sugg)
  {
    removeSuggestionAndPostEvt(sugg, true);
  }

  /**
   * Removes a Vector of suggestions from the list of suggestions displayed in
   * this component. SuggestionVectorRemovedEvt is posted, even if the vector
   * is empty.
   *
   * @param suggestionsVct the vector of suggestions to remove.
   */
  public void removeVectorOfSuggestionsFromList(Vector suggestionsVct)
  {
    // Only the component is updated here; the suggestions stay in _suggestions, unlike
    // removeAllSuggestionsFromList and the single removal.
    removeVectorOfSuggestionsFromComponent(suggestionsVct);
    
    // Post a Vector Removed Event
    SuggestionVectorRemovedEvt evt = new SuggestionVectorRemovedEvt(
                           _parentSuggestionsPanel.getSuggestionsModRef(),
                           _parentSuggestionsPanel.getSuggestionsPanelCMapWnd(), 
                           suggestionsVct);
    
    try
    {
      _parentSuggestionsPanel.getSuggestionsModRef().getCoreRef().
        postModuleEvtToModule(_ownerMod, evt);
    }
    
    catch(Exception exc)
    {
      System.out.println("GenericSuggestionsPanelComponent :: Exception while " +
                         "posting SuggestionVectorRemovedEvt");
    }
  }
  
  /**
   * Retrieves the title that we gave when creating this component.
   * @return the title of this component
   */
  public String getSuggestionsPanelComponentTitle()
  { return _title; }
  
  /**
   * Retrieves the type of this component that we gave when creating it.
   * @return the type (String) of this suggestion component
   */
  public String getSuggestionsPanelComponentType()
  { return _type; }  
    
  /**
   * Returns the zOrder that was set when you created this suggestion panel
   * component object. This number is used to determine the arrangement of 
   * suggestion panel components within the parent suggestions panel. It is up
   * to the container panel (SuggestionsPanel) to decide how to use this 
   * number.
   *
   * @return the zOrder or order for this SuggestionsPanelComponent. 
   */
  public int getSuggestionsPanelComponentOrder()
  { return _order; }
  
  /**
   * Retrieves a reference to the parent suggestions panel of this component.
   * @return a reference to this components parent suggestion panel
   */
  public SuggestionsPanel getParentSuggestionsPanel()
  { return _parentSuggestionsPanel; }
  
  /**
   * Tells you whether this component is expanded or not
   * @return true if expanded, false otherwise
   */
  public boolean isSuggestionsPanelComponentExpanded()
  { return _isExpanded; }
  
  /**
   * Tells you whether this suggestions panel component is on or not.
   * By default the button is off.
   *
   * @return true if this component's on/off button is on, false otherwise
   */
  public boolean isSuggestionsPanelComponentOn()
  { return _isSuggestionsPanelComponentOn; }
  
  /**
   * Sets this components on off button to on if true, off otherwise.
   * @param selected true to set the button on, false otherwise.
   */
  public void setSuggestionsPanelComponentOn(boolean selected)
  { 
    // Calls onOffAction only when the state differs, so setting the current value again neither
    // posts an event nor changes the icon.
    if (_isSuggestionsPanelComponentOn != selected) 
      onOffAction();    
  }
  
  /**
   * Retrieves the module that owns this suggestion panel component.
   * @return the suggestion panel component's owner module object reference
   */
  public Module getSuggestionsPanelComponentOwnerModule()
  { return _ownerMod; }
  
  /**
   * Retrieves the unread icon that this suggestions panel component is using.
   * @return the icon this suggestion component is using as its unread icon.
   */
  public ImageIcon getSuggestionsPanelComponentUnreadIcon()
  { return _unreadIcon; }   
  
  /**
   * Retrieves the read icon that this suggestions panel component is using.
   * @return the icon this suggestion component is using as its read icon
   */
  public ImageIcon getSuggestionsPanelComponentReadIcon()
  { return _readIcon; }   

  /**
   * Lets you change the icon this suggestions panel component will use as an
   * unread icon.
   *
   * @param newUnreadIcon the new icon you wish the suggestion panel component
   *        to use as its unread icon
   */
  public void setSuggestionsPanelComponentUnreadIcon(ImageIcon newUnreadIcon)
  { 
    _unreadIcon = newUnreadIcon;
    updateSuggestionsScrollPaneView();
  }   
  
  /**
   * Lets you change the icon this suggestions panel component will use as a
   * read icon.
   *
   * @param newReadIcon the new icon you wish the suggestion panel component
   *        to use as its read icon
   */
  public void setSuggestionsPanelComponentReadIcon(ImageIcon newReadIcon)
  { 
    _readIcon = newReadIcon;
    updateSuggestionsScrollPaneView();
  }   
  
  /**
   * Sets the title of this suggestions panel component to the passed new title.
   * @param newTitle the new title to use for this suggestions panel component
   *
   * @throws NullPointerException if newTitle is null.
   */
   public void setSuggestionsPanelComponentTitle(String newTitle)
   {
     if(newTitle == null)
       throw new NullPointerException("newTitle");
     
     _title = newTitle;
     _titleLabel.setText(_title);
   }
  
  /**
   * If you set this to true, the default behaviour of all suggestions instances
   * in this component will be to display themselves as unread.
   * 
   * @param displaysUnread true if you wish the suggestion components in this 
   *        instance to be displayed as unread. If you set this to
   *        false, basic icons will be used.
   */
  public void setDisplaysNewAsUnread(boolean displaysUnread)
  { _displaysUnread = displaysUnread; }
  
  /**
   * Tells you whether this component is set to display new suggestions as 
   * unread or read. (just retrieves boolean set with 
   * setDisplaysNewAsUnread())
   *
   * @return true if new added suggestions will dispay as unread, false 
   *         otherwise
   */
  public boolean displaysUnreadSuggestions()
  { return _displaysUnread; }
  
  /**
   * Lets you set whether suggestions in this component are draggable and 
   * droppable.
   *
   * @param isDragAndDroppable set to true if you want the suggestions
   *        displayed in this component to be dragged and dropped. 
   */
  public void setSuggestionsDragAndDroppable(boolean isDragAndDroppable)
  { _dragAndDroppable = isDragAndDroppable; }
  
  /**
   * Note: this table should never be modified outside of the suggestion
   * methods of this component (it should never use put(key, value)...)
   *
   * @return the table of suggestions
   */
  public Hashtable getSuggestionsPanelComponentSuggestions()
  {
    // The live table is returned, not a copy, so changes made by a caller also change this
    // component's table.
    return _suggestions;
  }

  /**
   * Stops the refresh icon switching thread
   */
  public void stopSwitchRefreshIconThread()
  {
    // Only clears the flag; the thread sees it on its next loop check and then puts back the still
    // icon.
    _runRefreshThread = false;
  }
  
  /**
   * Starts a refresh icon switching thread for this suggestions panel
   * component instance
   */
  public void startSwitchRefreshIconThread()
  {
    // Starts the spinner without posting a refresh event; does nothing if it is already spinning.
    refreshAction(false);
  }
  
  public void setRefreshButtonToolTip(String toolTip)
  {
    _refreshButton.setToolTipText(toolTip);
  }
  
  public void setOnOffButtonOnToolTip(String toolTip)
  {
    _onOffBtnOnTooltip = toolTip;
    // Changes the tooltip shown now even when the button is off, and it stays until the next
    // toggle resets it from the stored values.
    _onOffButton.setToolTipText(toolTip);
  }
  
  public void setOnOffButtonOffToolTip(String toolTip)
  {
    _onOffBtnOffTooltip = toolTip;
    _onOffButton.setToolTipText(toolTip);
  }
  
  public void addAdditionalComponents(Component comp, 
                                      GridBagConstraints constraints)
  {
    // Added to this component's own GridBagLayout, so constraints must avoid rows 0 and 1, which
    // hold the title and the main panel.
    add(comp, constraints);
  }

  //______________Init GUI code____________________________
  protected void initMinimizeButton()
  {
    ImageIcon minIcon = new ImageIcon(
              loadClass("nlk.suggestions.GenericSuggestionsPanelComponent")
                                                 .getResource(
                                                        "images/MinimizeSugg.gif"));
                  
    _minimizeButton = new JButton(minIcon);
    // The button is sized to its icon and drawn with no border or filled area, so only the image
    // shows.
    _minimizeButton.setPreferredSize(new Dimension(minIcon.getIconWidth(), 
                                                     minIcon.getIconHeight()));
    _minimizeButton.setBackground(_borderColor);
    _minimizeButton.setFocusPainted(false);
    _minimizeButton.setBorder(null);
    _minimizeButton.setContentAreaFilled(false);

    _minimizeButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent event)
      { minimizeAction(); }
    });
  }
  
  protected void initInfoButton()
  {
    ImageIcon normalIcon = new ImageIcon(
        loadClass("nlk.suggestions.GenericSuggestionsPanelComponent").getResource(
                                "images/InfoSugg_Normal.gif"));
    
    _infoButton = new JButton(normalIcon);
    
    _infoButton.setRolloverIcon(new ImageIcon(
        loadClass("nlk.suggestions.GenericSuggestionsPanelComponent").getResource(
                                "images/InfoSugg_RollOver.gif")));
    
    _infoButton.setPreferredSize(new Dimension(normalIcon.getIconWidth(),
                                               normalIcon.getIconHeight()));
    
    _infoButton.setBorder(null);
    _infoButton.setBackground(_borderColor);
    _infoButton.setFocusPainted(false);
    _infoButton.setContentAreaFilled(false);
    
    _infoButton.addActionListener(new ActionListener()
      { public void actionPerformed(ActionEvent event)
      { infoAction(); } });
    
    // Hidden by default; the button still exists and is added to the util panel, so a subclass can
    // make it visible.
    _infoButton.setVisible(false);
  }
  
  protected void initRefreshButton()
  {
    ImageIcon refreshNormalIcon = new ImageIcon(
                     loadClass("nlk.suggestions.GenericSuggestionsPanelComponent")
                                                     .getResource(
                                                    "images/RefreshSugg1.gif"));
    
    _refreshButton = new JButton(refreshNormalIcon);
    
    _refreshButton.setRolloverIcon(new ImageIcon(
                     loadClass("nlk.suggestions.GenericSuggestionsPanelComponent")
                                                     .getResource(
                                 "images/RefreshSugg1_RollOver.gif")));
    
    
    _refreshButton.setPreferredSize(
                     new Dimension(refreshNormalIcon.getIconWidth(), 
                                   refreshNormalIcon.getIconHeight()));   
    
    _refreshButton.setBackground(_borderColor);
    _refreshButton.setBorder(null);
    _refreshButton.setFocusPainted(false);
    _refreshButton.setContentAreaFilled(false);
    
    _refreshButton.addActionListener(new ActionListener()
      { public void actionPerformed(ActionEvent event)
      { refreshAction(true); } });
  }
  
  protected void initOnOffButton()
  {
    // The component starts off, matching _isSuggestionsPanelComponentOn's false default, so the
    // icon starts as the off image.
    ImageIcon onOffIcon = new ImageIcon(loadClass("nlk.suggestions.GenericSuggestionsPanelComponent")
                                                  .getResource(
                                                         "images/OffSugg.gif"));
    
    _onOffButton = new JButton(onOffIcon);
    
    _onOffButton.setPreferredSize(new Dimension(onOffIcon.getIconWidth(),
                                                onOffIcon.getIconHeight()));
    
    _onOffButton.setBackground(_borderColor);
    _onOffButton.setFocusPainted(false);
    _onOffButton.setBorder(null);
    _onOffButton.setContentAreaFilled(false);
    
    _onOffButton.addActionListener(new ActionListener()
      { public void actionPerformed(ActionEvent event)
      { onOffAction(); } });
  }
  
  protected JPanel initUtilButtons()
  {
    // Zero gaps, so the buttons sit edge to edge in the order refresh, on/off, info.
    JPanel utilButtonsPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
    
    // Init info button (not visible by default)
    initInfoButton();
    // Init refresh button
    initRefreshButton();
    // Init on off button
    initOnOffButton();
    
    // Add them to the panel
    utilButtonsPanel.add(_refreshButton);
    utilButtonsPanel.add(_onOffButton);
    utilButtonsPanel.add(_infoButton);   
    
    return utilButtonsPanel;
  }
  
  protected void initTitleLabel()
  {
    _titleLabel = new JLabel(_title);
    _titleLabel.setBackground(_borderColor);
    _titleLabel.setBorder( null);    
  }
  
  protected JPanel createTitlePanel()
  {   
    initMinimizeButton();
    
    JPanel utilPanel = initUtilButtons();
    
    initTitleLabel();
    
    // Define title panel 
    //(keep a 3 pixel gap between components)
    JPanel titlePanel = new JPanel(new BorderLayout(3, 0));
    titlePanel.setBackground(_borderColor);
    // A line in the background colour, which is white by default, so the title bar is set apart
    // from the list below.
    titlePanel.setBorder(BorderFactory.createLineBorder(_backgroundColor));
    
    titlePanel.add(_minimizeButton, BorderLayout.WEST);
    titlePanel.add(_titleLabel, BorderLayout.CENTER);
    titlePanel.add(utilPanel, BorderLayout.EAST);
    
    return titlePanel;
  }
  
  protected void createMainPanel()
  {
    _listScroll = createSuggestionsScrollPane();
    
    _mainPanel = new JPanel(new BorderLayout(0,0));
    _mainPanel.setBorder(null);
    
    _mainPanel.add(_listScroll, BorderLayout.CENTER);
  }
  
  /**
   * Two rows in a GridBagLayout: the title at gridy 0 with weighty 0 so it keeps its preferred
   * height, and the main panel at gridy 1 with weighty 1 so it takes all spare height. Both fill
   * horizontally with weightx 1. The constraints object is reused, so only the fields that differ
   * are changed for row 1.
   */
  private void initComponents()
  {
    setLayout(new GridBagLayout());
    
    JPanel titlePanel = createTitlePanel();
    GridBagConstraints constraints = new GridBagConstraints();
    constraints.fill = GridBagConstraints.BOTH;
    constraints.anchor = GridBagConstraints.NORTH;
    constraints.weightx = 1.0; constraints.weighty = 0.0;
    constraints.gridx = 0; constraints.gridy = 0;
    add(titlePanel, constraints);
    
    createMainPanel();
    constraints.weighty = 1.0;
    constraints.gridy = 1;
    add(_mainPanel, constraints);
  }
  
  //______________AUXILLIARY BUTTON METHODS_________________________
  private void addSuggestionAndPostEvt(Suggestion sugg, boolean postEvt, int order)
  {
    // Add the suggestion to the scrollpane and model (-1 means no explicit order)
    if(order == -1)
      addSuggestionToComponent(sugg);
    else
      addSuggestionToComponent(sugg, order);
    
    // Add the suggestions to the suggestions table
    _suggestions.put(sugg.getSuggestionId(), sugg);
    
    // Post SuggestionAdded event
    if(postEvt)
    {
      SuggestionAddedEvt evt = new SuggestionAddedEvt(
                         _parentSuggestionsPanel.getSuggestionsModRef(),
                         _parentSuggestionsPanel.getSuggestionsPanelCMapWnd(),
                         sugg);
      
      try
      {
        _parentSuggestionsPanel.getSuggestionsModRef().getCoreRef().
          postModuleEvtToModule(_ownerMod, evt);
      }
      
      catch(Exception exc)
      {
        System.out.println("GenericSuggestionsPanelComponent :: Exception " +
                           "while posting SuggestionAddedEvt");
      }
    }
  }
  
  /**
   * View first, then the table entry under the suggestion's id, then the event if postEvt is true.
   * A null sugg throws on getSuggestionId after the component call.
   */
  private void removeSuggestionAndPostEvt(Suggestion sugg, boolean postEvt)
  {
    // Remove the suggestions from the scrollpane and model
    removeSuggestionFromComponent(sugg);
  
    // Remove the suggestions from the suggestions table
    _suggestions.remove(sugg.getSuggestionId());
    
    // Post the SuggestionRemoved event
    if(postEvt)
    {
      SuggestionRemovedEvt evt = new SuggestionRemovedEvt(
                         _parentSuggestionsPanel.getSuggestionsModRef(),
                         _parentSuggestionsPanel.getSuggestionsPanelCMapWnd(),
                         sugg);
      
      try
      {
        _parentSuggestionsPanel.getSuggestionsModRef().getCoreRef().
          postModuleEvtToModule(_ownerMod, evt);
      }
      
      catch(Exception exc)
      {
        System.out.println("GenericSuggestionsPanelComponent :: Exception " +
                           "while posting SuggestionRemovedEvt");
      }
    }
  }
  
  //_____________BUTTON METHODS____________________________________
  
  private void minimizeAction()
  {
    // Toggles between expanded and minimized and posts the matching event to the owner module.
    // Expanded removes _mainPanel from this component; minimized puts it back at gridy 1 with the
    // same constraints initComponents used, so the layout matches the first build.
    SuggestionsPanelComponentEvt evt = null;
  
    // If the component is expanded
    if(_isExpanded)
    {
      // Let the suggestions panel redistribute the component space
      remove(_mainPanel);
      // The parent is told to redistribute space only after _mainPanel is removed, so it sees the
      // component in its new size. The boolean passed is true when minimizing and false when
      // expanding.
      _parentSuggestionsPanel.distributeComponentPanelSpace(_type, true);
      
      // Set new button image (a nice icon to indicate that component is minimized)
      _minimizeButton.setIcon(new ImageIcon(
          loadClass("nlk.suggestions.GenericSuggestionsPanelComponent").getResource(
                                    "images/MaximizeSugg.gif")));
      
      _isExpanded = false;
      evt = new SuggestionsPanelComponentMinimizedEvt(
                           _parentSuggestionsPanel.getSuggestionsModRef(), this, 
                           _parentSuggestionsPanel.getSuggestionsPanelCMapWnd());
    }
    
    // If the component is not expanded (hence it is minimized)
    else
    {
      // Expand the component
      GridBagConstraints constraints = new GridBagConstraints();
      constraints.fill = GridBagConstraints.BOTH;
      constraints.anchor = GridBagConstraints.NORTH;
      constraints.weightx = 1.0; constraints.weighty = 1.0;
      // gridy 1 and weighty 1.0 must match the row in initComponents, or the expanded list would
      // not take the spare height below the title.
      constraints.gridx = 0; constraints.gridy = 1;
      add(_mainPanel, constraints);
      
      // Let the suggestions panel redistribute the component space
      _parentSuggestionsPanel.distributeComponentPanelSpace(_type, false);
      
      // Set new button image (the image that will minimize for us) 
       _minimizeButton.setIcon(new ImageIcon(
           loadClass("nlk.suggestions.GenericSuggestionsPanelComponent").getResource(
                                    "images/MinimizeSugg.gif")));
       
      _isExpanded = true;
      evt = new SuggestionsPanelComponentMaximizedEvt(
                        _parentSuggestionsPanel.getSuggestionsModRef(), this, 
                        _parentSuggestionsPanel.getSuggestionsPanelCMapWnd());
    }
  
    // One post for both branches; evt is always set by one of them. Any failure in posting is only
    // printed, and the expand or minimize already done is kept.
    try
    {
      _parentSuggestionsPanel.getSuggestionsModRef().getCoreRef().
        postModuleEvtToModule(_ownerMod, evt);
    }
    
    catch(Exception exc)
    {
      System.out.println("GenericSuggestionsPanelComponent :: Exception while "+
                         "trying to post SuggestionsPanelComponentMinimized or" +
                         " Maximized Evt");
    }
  }  
  
  private void infoAction()
  {
    SuggestionsPanelComponentInfoReqEvt evt = 
      new SuggestionsPanelComponentInfoReqEvt(
                              _parentSuggestionsPanel.getSuggestionsModRef(), 
                              _parentSuggestionsPanel.getSuggestionsPanelCMapWnd(), this);
    
    try
    {
      _parentSuggestionsPanel.getSuggestionsModRef().getCoreRef().
        postModuleEvtToModule(_ownerMod, evt);
    }
    
    catch(Exception exc)
    {
      System.out.println("GenericSuggestionsPanelComponent :: Exception while " +
                         "trying to post SuggestionsPanelComponentInfoReqEvt");
    }
  }  
  
  /**
   * Starts the spinning refresh icon only if none is already running, so repeated clicks while it
   * spins neither start a second thread nor post a second refresh event. Constructing
   * SwitchRefreshIconThread sets _runRefreshThread to true and starts it at once. With
   * setToPostEvt false, as from startSwitchRefreshIconThread, the icon spins but no
   * SuggestionsPanelComponentRefreshEvt is posted.
   */
  protected void refreshAction(boolean setToPostEvt)
  {
    if(!_runRefreshThread)
    {
      _refreshIconThread = new SwitchRefreshIconThread(this);                                           
  
      if(setToPostEvt)
      {
        SuggestionsPanelComponentRefreshEvt evt = 
                 new SuggestionsPanelComponentRefreshEvt(
                                _parentSuggestionsPanel.getSuggestionsModRef(),
                                this, // the suggestions panel component
                                _parentSuggestionsPanel.getSuggestionsPanelCMapWnd());
 
        try
        {
          _parentSuggestionsPanel.getSuggestionsModRef().getCoreRef().
            postModuleEvtToModule(_ownerMod, evt);
        }
    
        catch(Exception exc)
        {
          System.out.println("GenericSuggestionsPanelComponent :: Exception while "+
                             "trying to post SuggestionsPanelComponentRefreshEvt");
        }
      }
    }
  }  
  
  /**
   * Flips the on/off state, swaps icon and tooltip to match, then always posts
   * SuggestionsPanelComponentOnOffEvt with the new state. The state is changed before the event is
   * built, so the event carries the value after the toggle.
   */
  protected void onOffAction()
  {
    // Toggle between on and off
    if(_isSuggestionsPanelComponentOn)
    {
      // Set Icon
      _isSuggestionsPanelComponentOn = false;
      
      _onOffButton.setIcon(
              new ImageIcon(
                    loadClass("nlk.suggestions.GenericSuggestionsPanelComponent").getResource("images/OffSugg.gif")));
      
      // If no off tooltip was set, this is null and the button shows no tooltip.
      _onOffButton.setToolTipText(_onOffBtnOffTooltip);
    }
    
    else
    {
      _isSuggestionsPanelComponentOn = true;
      
      _onOffButton.setIcon(
              new ImageIcon(
                    loadClass("nlk.suggestions.GenericSuggestionsPanelComponent").getResource(
                                        "images/OnSugg.gif")));
      
      _onOffButton.setToolTipText(_onOffBtnOnTooltip);
    }
    
    SuggestionsPanelComponentOnOffEvt evt = 
      new SuggestionsPanelComponentOnOffEvt(
                              _parentSuggestionsPanel.getSuggestionsModRef(), 
                              _parentSuggestionsPanel.getSuggestionsPanelCMapWnd(), 
                              this,_isSuggestionsPanelComponentOn);
    
    try
    {
      _parentSuggestionsPanel.getSuggestionsModRef().getCoreRef().
        postModuleEvtToModule(_ownerMod, evt);
    }
    
    catch(Exception exc)
    {
      System.out.println("GenericSuggestionsPanelComponent :: Exception while " +
                         "posting SuggestionsPanelComponentOnOffEvt");
    }
  }   
  
  /**
   * Turns a missing class into a NoClassDefFoundError, which is unchecked, so callers need no try.
   * The resources are looked up through this class, so image paths are relative to its package.
   */
  static Class loadClass(String className){
    try{ return Class.forName(className);
    }catch(ClassNotFoundException exc ){
      throw new NoClassDefFoundError(exc.getMessage());
    }
  }
    
  //THREAD FOR REFRESH ICON SWITCHING_______________________________________
  private static class SwitchRefreshIconThread extends Thread
  {
    /**
     * Holds the component whose refresh button it animates and whose _runRefreshThread flag it
     * watches. The class is static, so this is the only link to the component.
     */
    private final GenericSuggestionsPanelComponent outer;
    
    public SwitchRefreshIconThread(GenericSuggestionsPanelComponent outer)
    {
      this.outer = outer;
      // getName() here still returns the default name Thread gave, so the new name wraps it, such
      // as "SwitchRefreshIconThread-[Thread-3]".
      setName("SwitchRefreshIconThread-[" + getName() + "]");
      // The flag is set here, on the caller's thread and before start(), so that by the time
      // refreshAction returns a second call already sees it true and does nothing. Setting it
      // inside run() instead would leave a window in which two threads could start.
      outer._runRefreshThread = true;
      start(); // start right away
    }
    
    /**
     * Runs off the Swing event thread and changes the refresh button's icons from here. The
     * rollover icon is removed while spinning, or hovering would show the still rollover image
     * over the animation.
     */
    public void run()
    {
      // Disable refresh rollover
      outer._refreshButton.setRolloverIcon(null);
      
      // Loops until stopSwitchRefreshIconThread clears the flag. The flag is a plain field read on
      // another thread, so the stop may be seen late; one pass takes about 500 ms, 250 ms per
      // icon, so the icon always stops on a whole pass.
      while(outer._runRefreshThread)
      {
        try
        {
          outer._refreshButton.setIcon(new ImageIcon(
                                 loadClass("nlk.suggestions.GenericSuggestionsPanelComponent").getResource(
                                                  "images/RefreshSugg2.gif")));
          
          // An interrupt or any other exception in this pass is only printed; the loop goes on as
          // long as the flag stays true, so interrupting the thread does not stop it.
          Thread.sleep(250);
          
          outer._refreshButton.setIcon(new ImageIcon(
                                  loadClass("nlk.suggestions.GenericSuggestionsPanelComponent").getResource(
                                                   "images/RefreshSugg1.gif")));
          
          Thread.sleep(250);
        }
        
        catch(Exception exc)
        {
          System.out.println("GenericSuggestionsPanelComponent :: " + 
                             "Exception while setting SwitchIconThread to sleep");
        }
      }
      
      // rollover old icon again
      outer._refreshButton.setRolloverIcon(new ImageIcon(
          loadClass("nlk.suggestions.GenericSuggestionsPanelComponent").getResource(
                                "images/RefreshSugg1_RollOver.gif")));
      outer._refreshButton.setIcon(new ImageIcon(
          loadClass("nlk.suggestions.GenericSuggestionsPanelComponent").getResource(
                              "images/RefreshSugg1.gif")));
    }
  }

} // End class GenericSuggestionsPanelComponent
