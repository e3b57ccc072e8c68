package nlk.cmap;
import core.base.Core;
import core.base.Module;
import core.util.I18N;
import java.awt.Point;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.io.File;
import java.util.HashSet;
import java.util.Vector;
import javax.swing.JFileChooser;
import nlk.base.GraphicalEntity;
import nlk.base.ObjectId;
import nlk.event.cmap.CMapReplaceVisibleMapRepEvt;
import nlk.event.cmap.CMapStopTextEditNodeEvt;
import nlk.event.cmap.IgnoreMIMETypeForCMapDroppedObjectEvt;
import nlk.event.cmap.IgnoreMIMETypeForCMapDroppedObjectReplyEvt;
import nlk.util.CMapComponent;
import nlk.util.CMapSettings;
import nlk.util.ComponentToImageFile;

/**
 * Module handling the editing of concept maps: start, stop, clean up and
 * initialization once startup has completed.
 */
public class CMapEditMod implements Module {
   protected Core _core;

   public void addDSInstances() throws Exception {
   }

   public void getFromCore() throws Exception {
   }

   public void initCompleted() {
      // get the AppSettings from Core
      CMapSettings ms = (CMapSettings) _core.getAppSettings();

      // With no settings, the working directory stays null and _pageFormat keeps its previous
      // value.
      if (ms != null) {
         _workingDir = ms.getWorkingDirectory();
         ComponentToImageFile.setVMMControls(new File(_workingDir),
                  1024 * 1024);

         CMapExportDlg.SetWorkingDir(_workingDir);

         // Set the print settings if any
         Integer dpi = (Integer) ms.get(PRINTER_DPI_VALUE);
         if (dpi != null) {
            CMapPrintPreviewDLG.setPrinterDPI(dpi.intValue());
         }

         // Must be a Vector in the layout produced by getVectorFromPageFormat. Without one, a
         // default page format is used.
         Vector pf = (Vector) ms.get(PRINTER_PAGE_FORMAT);

         if (pf == null) {
            _pageFormat = new PageFormat();
         } else {
            _pageFormat = getPageFormatFromVector(pf);
         }
      }

      // start the drag thread
      _dragThread = new MyDragThread();
      Thread th = new Thread(_dragThread, "CMapEditMod-DragThread");
      // A daemon thread, so the drag thread does not keep the JVM running at exit. It is started
      // whether or not settings were found.
      th.setDaemon(true);
      th.setPriority(Thread.NORM_PRIORITY);
      th.start();
   }

   /**
    * Any text edit in progress is stopped before the settings are saved. Termination is never
    * vetoed; a failed post is only logged.
    */
   public boolean okToTerminate() {
      // if in text edit mode, stop it now
      if (_EditMode == 1) {
         // post a CMapStopTextEditNodeEvt
         CMapStopTextEditNodeEvt seNTEvt = new CMapStopTextEditNodeEvt(_thisMod);
         seNTEvt._ge = _currentGe;
         seNTEvt._cmapComp = _currentCMC;

         try {
            _core.postModuleEvt(seNTEvt);
         } catch (Exception e) {
            System.out.println("stack trace in CMapEditMod::okToTerminate");
            e.printStackTrace();
         }
      }

      // Save any application settings
      CMapSettings ms = (CMapSettings) _core.getAppSettings();
      if (ms != null) {
         // Written as an Integer because initCompleted casts this setting back to Integer.
         ms.put(PRINTER_DPI_VALUE,
                  new Integer(CMapPrintPreviewDLG.getPrinterDPI()));
         ms.put(PRINTER_PAGE_FORMAT, getVectorFromPageFormat(_pageFormat));
      }

      return true;
   }

   public void preliminaryCleanup() throws Exception {
   }

   public void finalCleanup() {
   }

   public String getAuthorAddress() {
      return "author@mail.example";
   }

   protected Module _thisMod = this; // ptr. to this Module obj.
   protected CMapComponent _currentCMC = null; // current CMapComponent (view)

   // 0 is basic edit mode, 1 is text edit mode
   protected int _EditMode = 0; // (0-basic edit mode)
   protected Point _lastMousePos = null; // last mouse pos.
   protected Point _lastViewPos = null; // last mouse view pos.
   protected GraphicalEntity _currentGe = null;
   protected int _ctrlPt; // type of ctrl pt.
   protected int _endPt; // 0-start pt, 1-end pt
   protected int _lastCursor = -1; // last cursor set (initially invalid)
   protected ObjectId _actionId = null; // current action id

   protected Point _dXY = null; // current translation offset
   protected ObjectId _LastValidActionId = null;

   protected MyDragThread _dragThread = null;

   /**
    * boolean to control whether or not all resources of selected plain nodes
    * should be visible; default is false.
    */
   protected boolean _bResourceLinksVisible = false;

   // ResourceBundles for Modules internationalization
   protected I18N _i18N;
   protected I18N _eldi18N;
   protected boolean bEnablePaste = false;
   // The following is a collection of the mime types for objects dropped on a
   // cmap which are to be ignored. Notice we store the mime type as a
   // lower-case string.
   private HashSet _excludedMIMETypeStrings = new HashSet();

   //****************** FOR DRAWING **************************************

   public String space = "";
   public JFileChooser fctmp; // filechooser for this editor
   public int conCombos = 0;

   // general app setting like the working directory
   public String _workingDir = null;

   //**************************** Printing related stuff
   // *****************************************
   // id used to store and retrieve the printer resolution in the appsettings
   public static final String PRINTER_DPI_VALUE = "printer.dpi.value";
   // id used to store and retrieve the printer page in the appsettings
   public static final String PRINTER_PAGE_FORMAT = "printer.page.format";

   // The page format to use in printing
   protected static PageFormat _pageFormat = null;

   // returns a PageFormat from a vector
   public PageFormat getPageFormatFromVector(Vector pfvec) {
      // Reads the 7-element record written by getVectorFromPageFormat: index 0 orientation, 1-2
      // paper width and height, 3-6 imageable left, top, width and height. Every element must be a
      // Double; a shorter vector or another element type throws.
      Paper pp = new Paper();

      pp.setSize(((Double) pfvec.elementAt(1)).doubleValue(),// width
               ((Double) pfvec.elementAt(2)).doubleValue());// height

      pp.setImageableArea(((Double) pfvec.elementAt(3)).doubleValue(),// left
               ((Double) pfvec.elementAt(4)).doubleValue(), // top
               ((Double) pfvec.elementAt(5)).doubleValue(), // width
               ((Double) pfvec.elementAt(6)).doubleValue()); // height

      PageFormat pfmat = new PageFormat();
      pfmat.setPaper(pp);

      // Orientation is stored as a Double, so it is cut back to the int constant PageFormat
      // expects.
      pfmat.setOrientation(((Double) pfvec.elementAt(0)).intValue()); // Page
                                                                        // orientation
      // return the PageFormat
      return pfmat;
   }// end method

   // returns a vector from a PageFormat
   public Vector getVectorFromPageFormat(PageFormat pfmat) {

      // A null page format is saved as a default PageFormat. This covers the case where
      // initCompleted found no settings and never set _pageFormat.
      if (pfmat == null)
         pfmat = new PageFormat();
      // This will hold the contents of the PageFormat in a 7-element Vector
      // record
      Vector pfvec = new Vector(7);
      // Get Page format info from pfmat and save them in pfvec[]
      pfvec.add(new Double(pfmat.getOrientation())); // Orientation
      // The element order here must stay in step with the indexes read in getPageFormatFromVector.
      pfvec.add(new Double(((Paper) pfmat.getPaper()).getWidth())); // Paper
                                                                           // width
      pfvec.add(new Double(((Paper) pfmat.getPaper()).getHeight())); // Paper
                                                                           // height
      pfvec.add(new Double(((Paper) pfmat.getPaper()).getImageableX())); // Left
                                                                              // offset
      pfvec.add(new Double(((Paper) pfmat.getPaper()).getImageableY())); // Top
                                                                              // offset
      pfvec.add(new Double(((Paper) pfmat.getPaper()).getImageableWidth())); // Width
                                                                                 // of
      // printable
      // area
      pfvec.add(new Double(((Paper) pfmat.getPaper()).getImageableHeight())); // Height
                                                                                  // of
      // printable
      // area
      // return the vector
      return pfvec;
   }// end method

   // ****************************************************************************************************
   /**
    * Adds the MIME type of a dropped object to the excluded list. The event
    * passed in contains the MIME type in _mimeType.
    */
   public void hndlIngoreMTfCMapDropObjEvt(IgnoreMIMETypeForCMapDroppedObjectEvt icpdoe) {
      // A reply is always sent, whether the type was added or rejected.
      IgnoreMIMETypeForCMapDroppedObjectReplyEvt IgnoreMTfCMapDOReEvt = new IgnoreMIMETypeForCMapDroppedObjectReplyEvt(
               this);
      // Add it to the excluded list
      if (icpdoe._mimeType == null) {
         // A null MIME type adds nothing; the reply carries the exception instead.
         IgnoreMTfCMapDOReEvt._xcp = new NullPointerException("_mimeType");
      } else {
         // Stored lower-case so that differently cased spellings of one MIME type end up as a
         // single entry in the set.
         String sMT = icpdoe._mimeType.toString().toLowerCase();
         _excludedMIMETypeStrings.add(sMT);
      }
      // Send the reply
      icpdoe.reply(IgnoreMTfCMapDOReEvt);
   }// end method

   /**
    * If the replaced map is the one currently being edited, stops the drag
    * thread and resets the edit state.
    */
   public void hndlReplaceVisibleMapRepEvt(CMapReplaceVisibleMapRepEvt rvmre) {

      // Does this have anything to do with us?
      if (rvmre._cmapComp == _currentCMC) {
         // Stop the current drag
         _dragThread.stop();
         // Back to basic edit mode, so okToTerminate will not post a stop-text-edit event for a
         // map that has been replaced.
         _EditMode = 0;
         _currentCMC = null;
         _currentGe = null;
      }
   }// end method
}
