/*
 * Paints a miniature of the whole graphical concept map scaled into this panel, with a blue box
 * marking the part that the containing scroll pane currently shows. Dragging the box moves the
 * scroll pane's viewport, and scrolling, resizing or mouse activity in the main view moves or
 * resizes the box and repaints. The listeners share _sc (panel pixels per map-component pixel),
 * the box fields in panel coordinates, and _movingrect, which a press inside the box sets and a
 * release clears. mapDim2ScaleFactor must run before setTheRectangle, because the box size is
 * multiplied by _sc.
 */
package nlk.navtool;

import core.util.graphics.CoreGraphicsUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JViewport;

import nlk.base.ConceptMap;
import nlk.base.DrawingContext;
import nlk.base.ExtColor;
import nlk.base.GraphicalConceptMap;
import nlk.base.GraphicalEntity;
import nlk.base.GraphicalNode;
import nlk.base.ObjectId;
import nlk.util.CMapComponent;

public class CMapContextView extends JPanel
{
  // class vars
  private static final ExtColor WHITE = new ExtColor(Color.white);
  private static final ExtColor BLACK = new ExtColor(Color.black);
  
  /**
   * Assumed scroll bar thickness in pixels, added or subtracted only when that bar is showing.
   */
  private static final int SCRL_BAR_WIDTH = 20;
  
  // instance vars  
  boolean _drawAll = true;    // when set, the next paint fills the whole map area
  /**
   * Box area plus a 5-pixel margin, rebuilt by updateRepaintRect and used for partial repaints and
   * for the white fill when _drawAll is false.
   */
  private Rectangle _repaintRect = new Rectangle();
  /**
   * True only between a press inside the box and the next release; while set, drags move the box
   * and both scroll bar listeners skip their own box update.
   */
  private boolean _movingrect = false;
  /**
   * Top-left corner of the navigation box in panel pixels.
   */
  int _rectx = 1, _recty = 1;
  /**
   * The offsets hold the distance from the box corner to the press point, so a drag keeps the
   * grabbed spot under the cursor instead of snapping the corner to it.
   */
  private int _rectw = 80, _recth = 80, _rectOffsetx, _rectOffsety;
  double _sc;
  
  CMapComponent _cmc;
  private DrawingContext _drwctx;
  private GraphicalConceptMap _gcmap;
  private ConceptMap _map;
  private ObjectId _gcmapid;
  
  JScrollPane _scrollpane;
  /**
   * Cleared briefly so a repaint erases the box at its old position before it is drawn at the new
   * one.
   */
  private boolean _drawbox;
  CMapContextView _this;
  private int _marge;
  
  //**********************************************************************************************************
  
  private static class MyScrollPaneComponentListener extends ComponentAdapter
  {
    private final CMapContextView owner;

    private MyScrollPaneComponentListener(CMapContextView owner)
    {
      this.owner = owner;
    }
    
    /**
     * Scale is recomputed before the box size because setTheRectangle reads _sc.
     */
    public void componentResized(ComponentEvent ce)
    {
      owner.msg("MyScrollPaneListener.componentResized()");
      owner.mapDim2ScaleFactor();
      owner.setTheRectangle();
      owner._this.repaint();
    }      
    
    public void componentShown(ComponentEvent ce)
    {
      owner.msg("MyScrollPaneListener.componentShown()");
      owner.mapDim2ScaleFactor();
      owner.setTheRectangle();
      owner._this.repaint();
    }
      
  }
  
  //**********************************************************************************************************
  
  private static class MyComponentListener extends ComponentAdapter
  {
    private final CMapContextView owner;

    private MyComponentListener(CMapContextView owner)
    {
      this.owner = owner;
    }

    /**
     * Same recomputation when this panel itself is resized.
     */
    public void componentResized(ComponentEvent ce)
    {
      owner.msg("MyComponentListener.componentResized()");
      owner.mapDim2ScaleFactor();
      owner.setTheRectangle();
      owner._this.repaint();
    }      
    
  }
  
  //**********************************************************************************************************

  private class MyMouseMotionListener implements MouseMotionListener
  {
    public void mouseDragged(MouseEvent me)
    {
      int x = me.getX();
      int y = me.getY();
      
      // Drags that started outside the box are ignored.
      if (_movingrect)
      {
        // hide rect and repaint to clean up
        _drawbox = false;
        updateRepaintRect ();
        _this.repaint(_repaintRect);

        _rectx = x-_rectOffsetx;
        _recty = y-_rectOffsety;

        // Clamp to the panel; the second pair of checks wins when the box is larger than the
        // panel, e.g. panel width 100, box width 120 gives 100-120=-20, reset to 1.
        if (_rectx < 1)
          _rectx = 1;
        if (_recty < 1)
          _recty = 1;
        
        Dimension dim = getSize();
        if ((_rectx+_rectw) > dim.width)
          _rectx = dim.width - _rectw;

        if ((_recty+_recth) > dim.height)
          _recty = dim.height - _recth;
        
        if (_rectx < 1)
          _rectx = 1;
        if (_recty < 1)
          _recty = 1;

        
        JScrollBar hsb = _scrollpane.getHorizontalScrollBar();
        JScrollBar vsb = _scrollpane.getVerticalScrollBar();

        // Keep the box inside the scaled map component size plus any showing scroll bar, e.g.
        // width 1000, bar showing, _sc 0.1, box 30: (1000+20+0.5)*0.1-30=72.05, so _rectx is at
        // most 72.
        _rectx = Math.max(0, Math.min(_rectx, (int)((_cmc.getWidth() + (hsb.isShowing() ? SCRL_BAR_WIDTH : 0) + 0.5)*_sc - _rectw) ));
        _recty = Math.max(0, Math.min(_recty, (int)((_cmc.getHeight() + (vsb.isShowing() ? SCRL_BAR_WIDTH : 0) + 0.5)*_sc - _recth) ));


        // show rect again at new pos and repaint
        _drawbox = true;
        updateRepaintRect ();
        _this.repaint(_repaintRect);

        
        JViewport jvp = _scrollpane.getViewport();
        // Box corner divided by _sc gives the view position in map-component pixels, e.g. _rectx
        // 36 at _sc 0.1 gives 360.
        final Point point = new Point( (int)Math.round((double)_rectx/_sc), (int)Math.round((double)_recty/_sc) );
        
        // A box pinned at 1 maps to view position 1 rather than 1/_sc rounded (10 at _sc 0.1).
        if (_rectx == 1)
          point.x = 1;

        if (_recty == 1)
          point.y = 1;

        
        jvp.setViewPosition(point);
                
        // Repaints the box area once more after the viewport has moved.
        updateRepaintRect ();
        _this.repaint(_repaintRect);
        
      }
    }
    
    public void mouseMoved(MouseEvent me)
    {
    }
  }
  
  //**********************************************************************************************************


  public CMapContextView(CMapComponent cmc)
  {
    _cmc = cmc;
    _gcmap = _cmc.getGraphicalConceptMapRef();
    _gcmapid = _gcmap.getId();
    _map = _gcmap.getConceptMapRef();
    _drwctx = new DrawingContext();
    _drawbox = true;
    _scrollpane = _cmc.getContainingScrollPane();
    _marge = 2;

    // Fails before any listener is attached; _gcmap is already dereferenced above, so only the
    // scroll pane and concept map get these messages.
    if (_scrollpane == null)
      throw new NullPointerException ("scrollpane");

    if (_map == null)
      throw new NullPointerException ("map");
    
    _this = this;
    setBorder(null);
    // _sc must exist before setTheRectangle at the end of the constructor.
    mapDim2ScaleFactor();
    _scrollpane.addComponentListener(new MyScrollPaneComponentListener(this));
    addComponentListener(new MyComponentListener(this));
    // Places the box from each scroll bar's value/maximum fraction times component size times _sc,
    // e.g. value 500, maximum 2000, width 2000, _sc 0.1 gives 0.25*2000*0.1=50, then forces a full
    // repaint.
    addComponentListener( new ComponentAdapter()
    { 
      public void componentResized(ComponentEvent ce)
      {
        msg("Component resized");
        
        JScrollBar hsb = _scrollpane.getHorizontalScrollBar();
        double xm = (double)hsb.getValue()/(double)hsb.getMaximum();
        Dimension d = _cmc.getSize();
        _rectx = (int)Math.round(xm * d.width * _sc);
        
        JScrollBar vsb = _scrollpane.getVerticalScrollBar();
        double ym = (double)vsb.getValue()/(double)vsb.getMaximum();
        _recty = (int)Math.round(ym * d.height * _sc);
        setTheRectangle();
        _drawAll = true;
        _this.repaint();
      } 
    });

    
 
    addMouseListener(new MouseAdapter()
    { 
      public void mouseClicked(MouseEvent me)
      {
      }
      
      // Forwarded to the outer methods that start and end box dragging.
      public void mousePressed(MouseEvent me)
      { 
        _this.mousePressed(me);
      }
      
      public void mouseReleased(MouseEvent me)
      {
        _this.mouseReleased(me);
      }
    });
    
    addMouseMotionListener(new MyMouseMotionListener());

    
    _scrollpane.getHorizontalScrollBar().addAdjustmentListener( new AdjustmentListener()
    {
      public void adjustmentValueChanged(AdjustmentEvent e)
      {
        // Skipped during a box drag, since that drag is what moved the scroll bar; otherwise the
        // box is erased, moved to the bar's fraction and redrawn.
        if (!_movingrect)
        {
          mapDim2ScaleFactor();
          setTheRectangle();
          _drawbox = false;
          updateRepaintRect();
          _this.repaint(_repaintRect);
          
          JScrollBar hsb = _scrollpane.getHorizontalScrollBar();
          float xm = (float)hsb.getValue()/(float)hsb.getMaximum();
          Dimension size = _cmc.getSize();
          _rectx = (int)Math.round(xm*size.width*_sc);

          _drawbox = true;
          updateRepaintRect();
          _this.repaint(_repaintRect);
        }
      }
    });
    
    _scrollpane.getVerticalScrollBar().addAdjustmentListener( new AdjustmentListener()
    {
      public void adjustmentValueChanged(AdjustmentEvent e)
      {
        if (!_movingrect)
        {
          mapDim2ScaleFactor();
          setTheRectangle();
          _drawbox = false;
          updateRepaintRect();
          _this.repaint(_repaintRect);
          
          JScrollBar vsb = _scrollpane.getVerticalScrollBar();
          // The fraction is computed in float and then widened.
          double ym = (double)((float)vsb.getValue()/(float)vsb.getMaximum());

          Dimension size = _cmc.getSize();
          _recty = (int)Math.round(ym*size.height*_sc);
          
          _drawbox = true;
          updateRepaintRect();
          _this.repaint(_repaintRect);          
        }
      }
    });
    
    
    // Drags, clicks and releases in the main view repaint the whole navigator so it follows
    // changes made there.
    Component comp = _scrollpane.getViewport().getView();
    comp.addMouseMotionListener(new MouseMotionListener()
    {
      public void mouseDragged(MouseEvent me)
      {
        msg("Mouse dragged");
        _this.repaint();
      }
      
      public void mouseMoved(MouseEvent me)
      {
      }
    });
    
    comp.addMouseListener(new MouseAdapter()
    { 
      public void mouseClicked(MouseEvent me)
      {
        msg("Mouse clicked");
        _this.repaint();
      }
      
      public void mousePressed(MouseEvent me)
      {
      }
      
      public void mouseReleased(MouseEvent me)
      {
        msg("Mouse released");
        _this.repaint();
      }
    });
    
    // Relies on _sc set by the earlier mapDim2ScaleFactor call.
    setTheRectangle();    // sets _rectw and _recth from scrollpane view size
  }
  
  //**********************************************************************************************************

  private void updateRepaintRect ()
  {
    // The 5-pixel margin covers the box outline; left and top are clamped at 0 while the width and
    // height still grow by 10.
    _repaintRect.x = Math.max(_rectx-5, 0);
    _repaintRect.y = Math.max(_recty-5, 0);

    _repaintRect.width = _rectw + 10;
    _repaintRect.height = _recth + 10;
  }
  
  //**********************************************************************************************************

  public void mapDim2ScaleFactor()
  {
    // _sc is the smaller of the width and height ratios so both fit; each denominator is the
    // larger of component size and scroll pane size plus 1, never zero, e.g. panel 200x150,
    // component 2000x1000, pane 500x400 gives min(0.1, 0.15)=0.1.
    Dimension scpsize = _scrollpane.getSize();
    Dimension sz = _cmc.getSize();
    Dimension pnlsize = getSize();
    
    _sc = Math.min( (double)pnlsize.width/Math.max(sz.width, scpsize.width+1),
                    (double)pnlsize.height/Math.max(sz.height, scpsize.height+1) );

    // Also resizes the viewport's view to the map component's size.
    _scrollpane.getViewport().getView().setSize(sz.width, sz.height);
  }
  
  //**********************************************************************************************************

  final void setTheRectangle()
  {
    // Re-reads the containing scroll pane on each call.
    _scrollpane = _cmc.getContainingScrollPane();
    
    Dimension vpsize = _scrollpane.getSize();
    JScrollBar hsb = _scrollpane.getHorizontalScrollBar();
    JScrollBar vsb = _scrollpane.getVerticalScrollBar();

    // Box size is the pane size minus a showing scroll bar, scaled, at least 4, e.g. pane width
    // 500, vertical bar showing, _sc 0.1 gives 48.
    _rectw = Math.max((int)Math.round( (vpsize.width - (vsb.isShowing() ? SCRL_BAR_WIDTH : 0))*_sc), 4);
    _recth = Math.max((int)Math.round( (vpsize.height - (hsb.isShowing() ? SCRL_BAR_WIDTH : 0))*_sc), 4);
  }
  
  //**********************************************************************************************************

  public void updateMap(Vector rmvec)
  {
    // Recomputes graphical data with this view's drawing context for entities in the vector that
    // are not nodes; nulls and nodes are skipped, and nothing is repainted here.
    GraphicalEntity ge, cpge = null;
    
    Enumeration en = rmvec.elements(); 
    
    while (en.hasMoreElements())
    {
      ge = (GraphicalEntity)en.nextElement(); 
    
      if (ge != null)
        if (!(ge instanceof GraphicalNode))
          ge.computeGraphicalData(_drwctx);
    }
  }

//**********************************************************************************************************

  public void paintComponent(Graphics g)
  {
    // Clears the whole panel before drawing.
    final Dimension size = getSize();
    g.setColor(Color.WHITE);
    g.fillRect(0, 0, size.width, size.height);
    
    // Map size in unscaled units: component size divided by the component's own scale factor.
    final Dimension sz2 = new Dimension((int)(_cmc.getWidth()/_cmc.getScaleFactor()), (int)(_cmc.getHeight()/_cmc.getScaleFactor()));
    
    Graphics2D g2 = (Graphics2D)g;
    g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
    g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
    
    // scale
    
    double dScaleX =  (1.0 * size.width)/ sz2.width;
    // The smaller ratio fits the whole map, e.g. panel 200x150 with map 1000x500 gives 0.2 and
    // 0.3, so ds is 0.2.
    double dScaleY =  (1.0 * size.height)/ sz2.height;
    double ds = 1.0f;
    
    if (dScaleX < dScaleY)
      ds = dScaleX;
    else  
      ds = dScaleY;
    
    // The drawing context carries this scale and simple-drawing mode into drawEntity.
    _drwctx.dScaleFactor = ds;
    _drwctx.bDrawSimple = true;
    
    g2.scale(ds, ds);
    g2.setColor(Color.white);
    
    // A full clear happens once after _drawAll is set, then later paints clear only the repaint
    // area.
    if(!_drawAll)
      g2.fillRect(_repaintRect.x, _repaintRect.y, _repaintRect.width, _repaintRect.height);
    else
    {
      _drawAll = false;
      g2.fillRect(0, 0, sz2.width, sz2.height);
    }
    
    // draw the map at scaled size
    _drwctx.graphics = g2;
    _gcmap.drawEntity(_drwctx);
    
    // draw border of the map area
    g2.setColor(CoreGraphicsUtils.SELECTION_COLOR);   g2.drawRect(0, 0, sz2.width, sz2.height);
    
    // Undoes the scale so the box is drawn in panel pixels, matching the mouse coordinates.
    g2.scale(1.0/ds, 1.0/ds);
    
    g.setColor(Color.blue);
    if(_drawbox)
      g.drawRect(_rectx, _recty, _rectw, _recth);
  }
  
  //**********************************************************************************************************
    
  private boolean InRectangle(int ax, int ay)
  {
    // Inclusive on all edges, so pressing on the outline counts as inside.
    return ((ax >= _rectx) && (ax <= (_rectx+_rectw)) &&
            (ay >= _recty) && (ay <= (_recty+_recth)));
  }
  
  //**********************************************************************************************************
  
  final void mousePressed(MouseEvent me)
  {
    int x = me.getX();
    int y = me.getY();
    
    // Offsets are stored on every press but only used when the press starts a drag.
    _rectOffsetx = x-_rectx;
    _rectOffsety = y-_recty;
    _movingrect = InRectangle(x, y);
  }
  
  //**********************************************************************************************************

  final void mouseReleased(MouseEvent me)
  {
    _movingrect = false;
  }
  
  //**********************************************************************************************************

  protected void dump(String str)
  {
    // Prints sizes, bounds, scroll bar values and box state through msg.
    Rectangle b1 = _cmc.getBounds();
    Rectangle b2 = _gcmap.getBounds(_cmc.getDrawingContext());
    Dimension size = _scrollpane.getSize();
    
    System.out.println("\n");
    msg(str);
    msg("CmapComp  getWidth: " + _cmc.getWidth());
    msg("CmapComp getHeight: " + _cmc.getHeight());
    msg("CMapComponent Size: " + _cmc.getSize());
    msg("CMapComp getBounds: " + b1.x + ", " + b1.y + ", " + b1.width + ", " + b1.height);
    msg("GCMap canvas w/h  : " + _gcmap.getCanvasWidth() + ", " + _gcmap.getCanvasHeight());
    msg("GCMap    getBounds: " + b2.x + ", " + b2.y + ", " + b2.width + ", " + b2.height);
    msg("ScrollPane w/h    : " + size.width + ", " + size.height);
    msg("H.Scrl.Bar value  : " + _scrollpane.getHorizontalScrollBar().getValue());
    msg("H.Scrl.Bar maximum: " + _scrollpane.getHorizontalScrollBar().getMaximum());
    msg("V.Scrl.Bar value  : " + _scrollpane.getVerticalScrollBar().getValue());
    msg("V.Scrl.Bar maximum: " + _scrollpane.getVerticalScrollBar().getMaximum());
    msg("Rect x,y,w,h      : " + _rectx + ", " + _recty + ", " + _rectw + ", " + _recth);
    msg("Rect offsets x,y  : " + _rectOffsetx + ", " + _rectOffsety);
  }
  
  //**********************************************************************************************************

  protected void msg(String s)
  {
    // Prefixes each message with this view's tag.
    CMapNavToolMod.msg("(CCVW) " + s);
  }
  
}
