package nlk.cmap;
import core.base.Core;
import core.base.CoreDialog;
import core.base.CoreWnd;
import core.base.Module;
import core.util.I18N;

import java.awt.BorderLayout;
import java.awt.Point;
import java.awt.event.ActionListener;
import java.awt.print.PageFormat;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextArea;
import javax.swing.JViewport;
import javax.swing.border.EmptyBorder;
import nlk.base.Connection;
import nlk.base.ExtPoint;
import nlk.base.GraphicalConcept;
import nlk.base.GraphicalConnection;
import nlk.base.GraphicalLinkingPhrase;
import nlk.base.GraphicalNode;
import nlk.base.GraphicalResourceLink;
import nlk.base.LinkingPhrase;
import nlk.base.Node;
import nlk.base.ObjectId;
import nlk.base.ResourceLink;
import nlk.base.StyleSheet;
import nlk.event.cmap.CMapAddConnectionEvt;
import nlk.event.cmap.CMapAddLinkingPhraseEvt;
import nlk.event.cmap.CMapEvt;
import nlk.event.cmap.CMapModifyEntityCtrlPtEvt;
import nlk.event.cmap.CMapModifyEntityRelativeLocationEvt;
import nlk.event.cmap.CMapUpdateDragSelectEvt;
import nlk.event.cmap.CMapUpdateLassoSelectEvt;
import nlk.event.cmap.CMapUpdateNewConnectionEvt;
import nlk.util.CMapComponent;
import nlk.util.GeneralUtils;

/**
 * Editing module for concept maps. It builds new linking phrases and connections, gives them style
 * sheets derived from the map, and posts an add event for each through the core.
 */
public class CMapEditMod implements Module {
  public static StyleSheet defaultStyleSheet = new StyleSheet();
  protected Core _core;

  protected Module _thisMod = this;
  protected Point _lastMousePos = null;
  protected Point _lastViewPos = null;

  protected I18N _i18N;
  /**
   * Creates a linking phrase at pt and posts a CMapAddLinkingPhraseEvt. The phrase is returned
   * even if placing or posting it failed, since both failures are only printed.
   */
  public GraphicalLinkingPhrase createGraphicalLinkingPhrase(CMapComponent cmapComp, String sLabel, Point pt, ObjectId actionId) {
    LinkingPhrase lp = new LinkingPhrase(sLabel);
    GraphicalLinkingPhrase glp = new GraphicalLinkingPhrase(lp);

    StyleSheet ss = new StyleSheet();
    StyleSheet sscmapLatest = null;
    StyleSheet sscmapDefaultNamed = null;
    // Either sheet stays null if the map lookup throws. A null latest sheet falls back to the
    // shared defaultStyleSheet.
    try {
      sscmapLatest = cmapComp.getGraphicalConceptMapRef().getLatestChangesStyleSheet(); // get the latest changes sheet
      sscmapDefaultNamed = cmapComp.getGraphicalConceptMapRef().getDefaultNamedStyleSheet(); // get the default named sheet
    }
    catch (Exception ee) {}
    if (sscmapLatest == null) sscmapLatest = defaultStyleSheet;
    String swCur;
    StyleSheet ssHandler;
    Object vValue;
    Enumeration allKeys = sscmapLatest.getAllKeysStartingWith("nlk.base.GraphicalLinkingPhrase.");
    while (allKeys.hasMoreElements()) {
      swCur = (String)allKeys.nextElement();
      ssHandler = sscmapLatest.getStyleSheetContainingKey(swCur); // the sheet that actually holds the key
      if (ssHandler == sscmapLatest) { // only copy keys set explicitly in this sheet
        vValue = sscmapLatest.get(swCur);
        if (vValue != null) { ss.put(swCur, vValue); }
      }
      // The new sheet takes the latest sheet's parent. This runs once per matching key, so if no
      // key matches, ss gets no parent here.
      ss.setParent(sscmapLatest.getParent());
    }

    // Keys that the default named sheet defines are dropped from the copy, and that sheet becomes
    // the parent. For those keys ss then holds no value of its own.
    if (sscmapDefaultNamed != null) {
      allKeys = sscmapDefaultNamed.getAllKeysStartingWith("nlk.base.GraphicalLinkingPhrase.");
      while (allKeys.hasMoreElements()) {
        swCur = (String)allKeys.nextElement();
        ss.remove(swCur);
      }
      ss.setParent(sscmapDefaultNamed);
    }

    glp.setStyleSheet(ss);

    // keep the phrase inside the map's top-left edge
    try {
      java.awt.Rectangle rCircleEntity = glp.getBounds(cmapComp.getDrawingContext());
      double dfHalfWidth = 1.0 * rCircleEntity.width / 2.0;
      double dfHalfHeight = 1.0 * rCircleEntity.height / 2.0;
      // x and y are taken as the centre. If the phrase would reach past the left or top edge, its
      // centre moves to half its size so that edge sits at 0. For example, width 40 at pt.x 15
      // gives x 20; with integer division, width 41 also gives 20.
      glp.setX((pt.x - dfHalfWidth < 0) ? rCircleEntity.width / 2 : pt.x);
      glp.setY((pt.y - dfHalfHeight < 0) ? rCircleEntity.height / 2 : pt.y);
    }
    catch (Exception e) {
      System.out.println("stack trace in CMapEditMod::hndlCMapMouseEvt");
      e.printStackTrace();
    }


    // The event is still posted when the bounds step threw, and then the position may not have
    // been set from pt.
    CMapAddLinkingPhraseEvt clpe = new CMapAddLinkingPhraseEvt(_thisMod);
    clpe._actionId = actionId;
    clpe._ge = glp;
    clpe._cmapComp = cmapComp;
    try {
      _core.postModuleEvt(clpe);
    }
    catch (Exception e) {
      System.out.println("stack trace in CMapEditMod::hndlCMapMouseEvt");
      e.printStackTrace();
    }

    return (glp);
  }

  /**
   * Both shorter overloads pass no attribute source; this one also uses connection point position
   * 0 on both nodes.
   */
  public GraphicalConnection createGraphicalConnection(CMapComponent cmapComp, GraphicalNode gnFirst, GraphicalNode gnSecond, ObjectId actionId) {
    return (createGraphicalConnection(cmapComp, null, gnFirst, 0, gnSecond, 0, actionId));
  }

  public GraphicalConnection createGraphicalConnection(CMapComponent cmapComp, GraphicalNode gnFirst, int iFirstPointPos, GraphicalNode gnSecond, int iSecondPointPos, ObjectId actionId) {
    return (createGraphicalConnection(cmapComp, null, gnFirst, iFirstPointPos, gnSecond, iSecondPointPos, actionId));
  }

  /**
   * Builds a connection between two nodes and posts a CMapAddConnectionEvt. It returns null if it
   * fails before the connection object exists, for example with a null node. A later failure
   * returns the partly set up connection without posting it.
   */
  public GraphicalConnection createGraphicalConnection(CMapComponent cmapComp, GraphicalConnection attrSrc, GraphicalNode gnFirst, int iFirstPointPos, GraphicalNode gnSecond, int iSecondPointPos, ObjectId actionId) {
    Node nFirst = null;
    Node nSecond = null;
    GraphicalConnection gc = null;
    try {
      nFirst = gnFirst.getNodeRef();
      nSecond = gnSecond.getNodeRef();
      Connection c = new Connection(nFirst, nSecond);
      gc = new GraphicalConnection(c);
      StyleSheet ss = new StyleSheet();

      // With no attribute source, the style is derived from the map sheets the same way as for
      // linking phrases, but using the connection keys.
      if (attrSrc == null) {
        StyleSheet sscmapLatest = null;
        StyleSheet sscmapDefaultNamed = null;
        try {
          sscmapLatest = cmapComp.getGraphicalConceptMapRef().getLatestChangesStyleSheet(); // get the latest changes sheet
          sscmapDefaultNamed = cmapComp.getGraphicalConceptMapRef().getDefaultNamedStyleSheet(); // get the default named sheet
        }
        catch (Exception ee) {}
        if (sscmapLatest == null) sscmapLatest = defaultStyleSheet;
        String swCur;
        StyleSheet ssHandler;
        Object vValue;
        Enumeration allKeys = sscmapLatest.getAllKeysStartingWith("nlk.base.GraphicalConnection.");
        while (allKeys.hasMoreElements()) {
          swCur = (String)allKeys.nextElement();
          ssHandler = sscmapLatest.getStyleSheetContainingKey(swCur); // the sheet that actually holds the key
          if (ssHandler == sscmapLatest) { // only copy keys set explicitly in this sheet
            vValue = sscmapLatest.get(swCur);
            if (vValue != null) { ss.put(swCur, vValue); }
          }
          ss.setParent(sscmapLatest.getParent());
        }

        if (sscmapDefaultNamed != null) {
          allKeys = sscmapDefaultNamed.getAllKeysStartingWith("nlk.base.GraphicalConnection.");
          while (allKeys.hasMoreElements()) {
            swCur = (String)allKeys.nextElement();
            ss.remove(swCur);
          }
          ss.setParent(sscmapDefaultNamed);
        }
      }
      else {
        // With an attribute source, its style sheet is copied and each control point is wrapped in
        // a new ExtPoint, so the new connection holds its own point objects.
        ss = (StyleSheet)attrSrc.getStyleSheet().copyForGUICutCopyPaste(null);

        // copy over each control point
        Enumeration eCtrlPts = attrSrc.getControlPointRefs();
        while (eCtrlPts.hasMoreElements()) {
          gc.addControlPointRef(new ExtPoint((Point)eCtrlPts.nextElement()));
        }
      }

      // All fields are set before the add event is posted.
      gc.setStyleSheet(ss);
      gc.setFirstGraphicalNodeRef(gnFirst);
      gc.setFirstNodeConnectionPointPos(iFirstPointPos);
      gc.setSecondGraphicalNodeRef(gnSecond);
      gc.setSecondNodeConnectionPointPos(iSecondPointPos);

      CMapAddConnectionEvt acev = new CMapAddConnectionEvt(_thisMod);
      acev._actionId = actionId;
      acev._ge = gc;
      acev._cmapComp = cmapComp;
      try {
        _core.postModuleEvt(acev);
      }
      catch (Exception e) {
        System.out.println("stack trace in CMapEditMod::hndlCMapMouseEvt");
        e.printStackTrace();
      }
    }
    catch (Exception e) {
      System.out.println("stack trace in CMapEditMod::hndlCMapMouseEvt");
      e.printStackTrace();
    }

    return (gc);
  }

  protected static PageFormat _pageFormat = null;
  protected static int iPgsWide = 1;
  protected static int iPgsHigh = 1;
  protected boolean _bLassoSelect = false;

  /**
   * Thread that opens a resource through the owning module.
   */
  public static class OpenResourceThread extends Thread {
    GraphicalResourceLink _grl;
    ResourceLink _rl;
    ObjectId _pSvrId;
    ObjectId _pPrjId;
    CoreWnd _parent;
    private final CMapEditMod _editMod;

    public OpenResourceThread(CMapEditMod editMod, ResourceLink rl, ObjectId pSvrId, ObjectId pPrjId, CoreWnd parent) {
      _editMod = editMod;
      _grl = null;
      _rl = rl;
      _pSvrId = pSvrId;
      _pPrjId = pPrjId;
      _parent = parent;
    }

    /**
     * _rl is read from grl, so grl must not be null here. The other constructor leaves _grl null.
     */
    public OpenResourceThread(CMapEditMod editMod, GraphicalResourceLink grl, ObjectId pSvrId, ObjectId pPrjId, CoreWnd parent) {
      _editMod = editMod;
      _grl = grl;
      _rl = _grl.getResourceLinkRef();
      _pSvrId = pSvrId;
      _pPrjId = pPrjId;
      _parent = parent;
    }

    public void run() {
      _editMod.openResource(_grl, _rl, _pSvrId, _pPrjId, _parent);
    }
  }

  /**
   * Scrolls the view while dragging and reposts the current drag event with the scroll offset.
   */
  private Boolean _bDragThreadLock = new Boolean(true);
  /**
   * Polling loop that never ends. start arms it and stop disarms it. All three methods lock
   * _bDragThreadLock, so the event, offset and viewport change together.
   */
  public class MyDragThread implements Runnable {
    public void start(CMapEvt me, Point dxy) {
      synchronized (_bDragThreadLock) {
        _me = me;
        _dxy = dxy;
        if ((_me._cmapComp != null) && (_me._cmapComp.getContainingScrollPane() != null))
          _jvp = _me._cmapComp.getContainingScrollPane().getViewport();

        _bStop = false;
      }
    }

    public void stop() {
      synchronized (_bDragThreadLock) {
        _bStop = true;
        _dxy = null;
        _me = null;
        _jvp = null;
      }
    }

    public void run() {
      // While idle it checks every 100 ms. While a drag is active it scrolls and reposts every 10
      // ms.
      long lSleepTime = 100;
      while (true) {
        try { Thread.sleep(lSleepTime); }
        catch (Exception e) {}

        synchronized (_bDragThreadLock) {
          if (_bStop) {
            lSleepTime = 100;
          }
          else {
            lSleepTime = 10;
            try {
              if ((_jvp != null)) {
                // Scrolls by _dxy, clamped at 0 only on the top and left. _lastMousePos moves by
                // the amount actually scrolled, so a clamped step shifts it less. For example,
                // view x 5 with dx -10 scrolls to 0 and moves the mouse position by -5. Both
                // _lastMousePos and _lastViewPos must be set here, since a null one throws and is
                // only printed.
                Point pNewScrollPos = _jvp.getViewPosition();
                pNewScrollPos.x += _dxy.x;
                pNewScrollPos.y += _dxy.y;
                if (pNewScrollPos.x < 0) pNewScrollPos.x = 0;
                if (pNewScrollPos.y < 0) pNewScrollPos.y = 0;
                _jvp.setViewPosition(pNewScrollPos);
                _lastMousePos.x += (pNewScrollPos.x - _lastViewPos.x);
                _lastMousePos.y += (pNewScrollPos.y - _lastViewPos.y);
                _lastViewPos = pNewScrollPos;
              }

              if (_me != null) {
                // The step is converted from component to map coordinates. Most events add it to
                // their position, so the target moves further on each tick. The relative location
                // event instead receives the single step as its offset.
                Point ptScroll = _me._cmapComp.ComponentToMap(_dxy);
                if (_me instanceof CMapModifyEntityCtrlPtEvt) {
                  ((CMapModifyEntityCtrlPtEvt)_me)._x += ptScroll.x;
                  ((CMapModifyEntityCtrlPtEvt)_me)._y += ptScroll.y;
                }
                else if (_me instanceof CMapUpdateNewConnectionEvt) {
                  ((CMapUpdateNewConnectionEvt)_me)._pt.x += ptScroll.x;
                  ((CMapUpdateNewConnectionEvt)_me)._pt.y += ptScroll.y;
                }
                else if (_me instanceof CMapUpdateDragSelectEvt) {
                  ((CMapUpdateDragSelectEvt)_me)._x += ptScroll.x;
                  ((CMapUpdateDragSelectEvt)_me)._y += ptScroll.y;
                }
                else if (_me instanceof CMapUpdateLassoSelectEvt) {
                  ((CMapUpdateLassoSelectEvt)_me)._x += ptScroll.x;
                  ((CMapUpdateLassoSelectEvt)_me)._y += ptScroll.y;
                }
                else if (_me instanceof CMapModifyEntityRelativeLocationEvt) {
                  ((CMapModifyEntityRelativeLocationEvt)_me)._x = ptScroll.x;
                  ((CMapModifyEntityRelativeLocationEvt)_me)._y = ptScroll.y;
                }

                // The same event object is changed in place and reposted on every tick.
                _core.postModuleEvt(_me);
              }
            }
            catch (Exception e) {
              System.out.println("stack trace in MyDragThread::run()");
              e.printStackTrace();
            }
          }
        }
      }
    }

    protected Point _dxy = null;
    protected CMapEvt _me = null;
    protected boolean _bStop = true;
    protected JViewport _jvp = null;
  }

  /**
   * Dialog for merging concepts and linking phrases. If the selection holds none of either, it
   * works on every entity in the map.
   */
  public static class MergeDLG extends CoreDialog implements ActionListener {
    public Vector _vEvents = new Vector(5);

    protected CMapComponent _cmc = null;
    protected JCheckBox jcbConcepts = null;
    protected JCheckBox jcbLinkingPhrases = null;
    protected JCheckBox jcbDuplicateLabel = null;
    protected JTextArea jtaInfo = null;
    protected JButton btnOk = null;

    protected JLabel jlConceptStar = null;
    protected JLabel jlLinkingPhraseStar = null;
    protected JLabel jlNoDuplicateStar = null;

    protected Vector vConcepts = new Vector(5);
    protected Vector vLinkingPhrases = new Vector(5);

    protected Hashtable htDuplicateConcepts = new Hashtable(11);
    protected Hashtable htDuplicateLinkingPhrases = new Hashtable(11);

    protected boolean _bDuplicates = false;
    private final CMapEditMod _editMod;

    public MergeDLG(CMapEditMod editMod, CoreWnd parent, CMapComponent cmc) {
      super(parent, editMod._i18N.getString("Merge_Dialog_Title"), true);
      _editMod = editMod;
      _cmc = cmc;
      initDialog();
    }

    protected void initDialog() {
      java.awt.Font ft = GeneralUtils.FONT_TAHOMA_11;
      JLabel jl = new JLabel(_editMod._i18N.getString("Merge_Dialog_Text"));
      jl.setFont(ft);
      jtaInfo = new JTextArea(2, 20);
      jtaInfo.setBackground(null);
      jtaInfo.setEditable(false);
      jtaInfo.setWrapStyleWord(true);
      jtaInfo.setLineWrap(true);
      jtaInfo.setFont(ft);
      jlConceptStar = new JLabel("   ");
      jlLinkingPhraseStar = new JLabel("   ");
      jlNoDuplicateStar = new JLabel("   ");

      jcbConcepts = new JCheckBox(_editMod._i18N.getString("Merge_Dialog_Concepts"));
      jcbConcepts.setFont(ft);
      jcbConcepts.addActionListener(this);
      jcbLinkingPhrases = new JCheckBox(_editMod._i18N.getString("Merge_Dialog_LinkingPhrases"));
      jcbLinkingPhrases.setFont(ft);
      jcbLinkingPhrases.addActionListener(this);
      jcbDuplicateLabel = new JCheckBox(_editMod._i18N.getString("Merge_Dialog_Duplicate_Labels"));
      jcbDuplicateLabel.setFont(ft);
      jcbDuplicateLabel.addActionListener(this);

      btnOk = new JButton(_editMod._i18N.getString("Merge_Dialog_Ok_Btn_Text"));
      btnOk.setFont(ft);
      btnOk.setActionCommand("OK");
      btnOk.addActionListener(this);
      JButton btnCancel = new JButton(_editMod._i18N.getString("Merge_Dialog_Cancel_Btn_Text"));
      btnCancel.setFont(ft);
      btnCancel.setActionCommand("CANCEL");
      btnCancel.addActionListener(this);

      // collect the selected nodes, or all nodes if none is selected, and look for duplicated labels
      _bDuplicates = getNodesToProcess(_cmc.getSelectedGraphicalEntitys());
      if ((vConcepts.size() < 1) && (vLinkingPhrases.size() < 1))
        _bDuplicates = getNodesToProcess(_cmc.getAllGraphicalEntitys());

      // with at most one concept or linking phrase, disable the checkbox
      if (vConcepts.size() > 1) { jcbConcepts.setSelected(true); }
      else {
        jcbConcepts.setSelected(false);
        jcbConcepts.setEnabled(false);
      }
      if (vLinkingPhrases.size() > 1) { jcbLinkingPhrases.setSelected(true); }
      else {
        jcbLinkingPhrases.setSelected(false);
        jcbLinkingPhrases.setEnabled(false);
      }

      jcbDuplicateLabel.setSelected(true);

      JPanel jp = new JPanel(new BorderLayout());
      jp.setBorder(new EmptyBorder(13, 13, 13, 13));
      getContentPane().setLayout(new BorderLayout());
      getContentPane().add(jp);

      jp.add(jl, BorderLayout.NORTH);
      Box b = Box.createVerticalBox();
      b.setBorder(new EmptyBorder(0, 10, 20, 0));
      b.add(Box.createVerticalStrut(10));
      Box b1 = Box.createHorizontalBox();
      b1.add(Box.createHorizontalStrut(5));
      b1.add(jcbConcepts);
      b1.add(jlConceptStar);
      b1.add(Box.createHorizontalGlue());
      b.add(b1);
      b.add(Box.createVerticalStrut(5));
      b1 = Box.createHorizontalBox();
      b1.add(Box.createHorizontalStrut(5));
      b1.add(jcbLinkingPhrases);
      b1.add(jlLinkingPhraseStar);
      b1.add(Box.createHorizontalGlue());
      b.add(b1);
      b.add(Box.createVerticalStrut(10));
      b.add(new JSeparator(JSeparator.HORIZONTAL));
      b.add(Box.createVerticalStrut(10));
      b1 = Box.createHorizontalBox();
      b1.add(Box.createHorizontalStrut(5));
      b1.add(jcbDuplicateLabel);
      b1.add(jlNoDuplicateStar);
      b1.add(Box.createHorizontalGlue());
      b.add(b1);
      b.add(Box.createVerticalStrut(10));
      b1 = Box.createHorizontalBox();
      b1.add(Box.createHorizontalStrut(5));
      b1.add(jtaInfo);
      b1.add(Box.createHorizontalStrut(5));
      b.add(b1);
      jp.add(b, BorderLayout.CENTER);
      b1 = Box.createHorizontalBox();
      b1.add(Box.createHorizontalGlue());
      b1.add(btnOk);
      b1.add(Box.createHorizontalStrut(11));
      b1.add(btnCancel);
      b1.add(Box.createHorizontalGlue());
      jp.add(b1, BorderLayout.SOUTH);
      pack();
      setResizable(false);
      updateInfoArea();
      centerOnCoreWnd();
    }

    /**
     * Fills in vConcepts and vLinkingPhrases and groups them by label; returns whether any label is duplicated.
     */
    protected boolean getNodesToProcess(Enumeration edeTrans) {
      // Earlier results are cleared first, so a second call replaces the first call's results
      // rather than adding to them.
      vConcepts.removeAllElements();
      vLinkingPhrases.removeAllElements();
      htDuplicateConcepts.clear();
      htDuplicateLinkingPhrases.clear();
      boolean bDuplicates = false;
      Object oCur = null;

      // move any concepts or linking phrases among the given entities into vectors
      Vector vCur = null;
      Hashtable ht = null;
      String sKey = null;
      while (edeTrans.hasMoreElements()) {
        oCur = edeTrans.nextElement();
        if (oCur instanceof GraphicalConcept) {
          vConcepts.add(oCur);
          // Concept labels are matched ignoring case and surrounding spaces, so "Cat " and "cat"
          // count as duplicates.
          sKey = ((GraphicalNode)oCur).getNodeLabel().toLowerCase().trim();
          ht = htDuplicateConcepts;
          if (ht.containsKey(sKey)) {
            ((Vector)ht.get(sKey)).add(oCur);
            // A second entity under any key is enough to report duplicates.
            bDuplicates = true;
          }
          else {
            vCur = new Vector(5);
            ht.put(sKey, vCur);
            vCur.add(oCur);
          }
        }
        else if (oCur instanceof GraphicalLinkingPhrase) {
          vLinkingPhrases.add(oCur);
          // Linking phrase labels are matched exactly, including case and spaces.
          sKey = ((GraphicalNode)oCur).getNodeLabel();
          ht = htDuplicateLinkingPhrases;
          if (ht.containsKey(sKey)) {
            ((Vector)ht.get(sKey)).add(oCur);
            bDuplicates = true;
          }
          else {
            vCur = new Vector(5);
            ht.put(sKey, vCur);
            vCur.add(oCur);
          }
        }
      }
      return (bDuplicates);
    }
  }
}
