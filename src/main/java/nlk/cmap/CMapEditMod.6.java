package nlk.cmap;

import core.base.BaseEvt;
import core.base.Core;
import core.base.CoreDialog;
import core.base.Module;
import core.util.EventSynchronizer;
import core.util.SysUtils;
import java.awt.Image;
import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.print.PageFormat;
import java.awt.print.PrinterJob;
import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import nlk.base.GraphicalConceptMap;
import nlk.base.GraphicalEntity;
import nlk.base.GraphicalNode;
import nlk.base.GraphicalResourceGroup;
import nlk.base.MIMEType;
import nlk.base.ResourceInfo;
import nlk.event.cmap.CMapAddResourcesEvt;
import nlk.event.cmap.CMapAddURLEvt;
import nlk.event.cmap.CMapDroppedObjectEvt;
import nlk.event.importResource.AddURLEvt;
import nlk.event.importResource.AddURLRepEvt;
import nlk.util.CMapComponent;
import nlk.util.ComponentToImageFile;
import nlk.util.DragOverListener;
import nlk.util.IconMapper;
import nlk.util.JComponentVista;
import nlk.util.MIMETypeFileInfoMapper;
import nlk.util.SimpleCMapComp;
import nlk.util.resourceChoosers.FileSystemEntry;
import nlk.util.resourceChoosers.FolderEntry;
import nlk.util.resourceChoosers.LinkEntry;
import nlk.util.resourceChoosers.ViewEntry;

/**
 * Base class implementing the Module interface that receives and responds to
 * graphical cmap editing event messages.
 */
public class CMapEditMod implements Module { 

   protected Core _core;
   /**
    * Held as a field so inner and anonymous classes can pass this module as the event source.
    */
   protected Module _thisMod = this;

   // Lower case MIME type strings that are not accepted on drops.
   private java.util.HashSet _excludedMIMETypeStrings = new java.util.HashSet();

   public String _workingDir = null;

	/**
	 * These print settings are static, so they are shared by every instance; by default the map is
	 * scaled onto one page.
	 */
	protected static PageFormat _pageFormat = null;	
	protected static int iPgsWide = 1;
	protected static int iPgsHigh = 1;

	/**
		Runnable that makes a dialog visible, e.g. when posted to the event queue.
	*/
	public class CoreDialogShower implements Runnable {

		public CoreDialogShower(CoreDialog dlg) {
			_dlg = dlg;
		}

		/**
		 * A null dialog is ignored.
		 */
		public void run() {
			if (_dlg != null) {
				_dlg.setVisible(true);
			}
		}
		protected CoreDialog _dlg = null;
	}	// class CoreDialogShower 

	/**
	 * Print the concept map through a PrinterJob, after the user has
	 * confirmed the print dialog.
	 */
	public void printMap(CMapComponent cmp_)
	{
		PrinterJob job = PrinterJob.getPrinterJob();

		SimpleCMapComp smp = new SimpleCMapComp (cmp_.getGraphicalConceptMapRef());
		smp.drawHeadersAndFooters (true);	// draw the headers and footers on the node maps.
		// A new component has zero size, so it is set to its preferred size before the vista
		// scales it to the page grid.
		smp.setSize (smp.getPreferredSize());

		JComponentVista jcv = new JComponentVista(smp, _pageFormat);

		// Scale the component to fit the configured number of pages wide and high.
		jcv.scaleToFit(iPgsWide, iPgsHigh);

		job.setPageable(jcv);

		try {
			if (job.printDialog())	{
				System.out.println ("Print Map");
				job.print();
			}
		} catch (Exception e) {
				e.printStackTrace();
		}

		// Computed data is cleaned up whether the user printed, cancelled or printing failed,
		// since print errors are caught above.
		smp.cleanUpComputedData ();			
	}	// printMap
	
	protected static int mapNum = 1;

	public void handleCMapAddURLEvt(BaseEvt inEvt_) throws Exception {
		CMapAddURLEvt evt = (CMapAddURLEvt) inEvt_;

		// The new resource is tagged with the server and project of the map.
		ResourceInfo resInfo = evt._cmc.getGraphicalConceptMapRef()
									   .getConceptMapRef()
									   .getResourceInfoRef();

		AddURLEvt aue = new AddURLEvt(_thisMod, evt._url, "", "", resInfo.getCachedServerId(),
				resInfo.getCachedProjectId(), evt._cmc.getContainingCoreWnd());    
		// The add request is posted and the call waits for exactly one AddURLRepEvt reply.
		EventSynchronizer isr = new EventSynchronizer(_core, _thisMod);
		isr.addEventToPost(aue);
		isr.addExpectedReplyEvent(new AddURLRepEvt());
		isr.setNrExpectedReplies(1);
		isr.setTimeout(-1);
		isr.go(0L, 17);
		
		AddURLRepEvt repEvt = (AddURLRepEvt) isr.getReplyEvent();

		// An exception carried by the reply is rethrown to the caller of this handler.
		if (repEvt._exception != null) throw repEvt._exception;

		// A reply with neither an exception nor resource info is treated as an error.
		if (repEvt._resourceInfo != null) {
			addResourceLinkToGraphicalEntity(repEvt._resourceInfo, evt._ge, evt._cmc);
		}
		else
			throw new NullPointerException("CMapEditMod::handleCMapAddURLEvt:repEvt._resourceInfo");
	}

	/**
		Thread holding an event; subclasses fire it to the Core.
	*/
	public static class EvtThread extends Thread {
		/**
		 * The event is stored for the run method of an anonymous subclass, which fires it to the
		 * Core.
		 */
		public EvtThread(BaseEvt inEvt_) {
			_evt = inEvt_;
		}
		protected BaseEvt _evt;
	}		// class EvtThread


	public class CMapDragOverListener implements DragOverListener {
		public CMapDragOverListener(Module parent_) {
			_parent = parent_;
		}

		public int getDropAction(DropTargetDragEvent e_) {
            CMapComponent cmc = (CMapComponent) ((DropTarget) e_.getSource()).getComponent();
            // Drops are considered only in edit modes 0 and 4, or in mode 3 when this module's
            // name is in the map's edit-mode module list.
            if ((cmc.getEditMode() == 0) ||
				(cmc.getEditMode() == 4) ||
				((cmc.getEditMode() == 3) &&
					(cmc.getEditModeModuleList().contains(_parent.getName())))
				) {
				// The location is converted to map coordinates before hit-testing for the entity
				// under it.
				Point ptDropMap = cmc.ComponentToMap(e_.getLocation());
				GraphicalEntity ge = cmc.getEntityAt(ptDropMap);
				return (CMapEditMod.this.getDropAction(ge,
                                   e_.getCurrentDataFlavorsAsList(),
                                   e_.getSourceActions()
									)
                       );
			} else
				return 0; // 0 means don't accept drops.
		}
		Module _parent = null;
	}

	/**
		Called by both DragOver and Drop. Returns the drop action that is accepted
		for the given entity and data flavors, or 0 if the drop is not accepted.
		@param g_ The Graphical Entity that has the drop location in its bounds.
		@param dCurF_ A List of DataFlavors representing the DnD drop data types.
		@param nAvailDropActions_ The drop actions offered by the drag source.
	*/
	private int getDropAction(GraphicalEntity g_, List dCurF_, int nAvailDropActions_) {
		// dropping onto nodes, resource groups or the map itself
		if ((g_ instanceof GraphicalNode)
			|| (g_ instanceof GraphicalResourceGroup)
			|| (g_ instanceof GraphicalConceptMap)){

			// The checks run in priority order: folder entries link, then file lists copy, then
			// images copy, then text links, so a drag offering several flavors takes the first
			// that matches.
			if (dCurF_.contains(FolderEntry.FOLDER_ENTRIES_FLAVOR)
					&& (nAvailDropActions_ & DnDConstants.ACTION_LINK) != 0)
				return DnDConstants.ACTION_LINK;

			if (dCurF_.contains(DataFlavor.javaFileListFlavor)
					&& (nAvailDropActions_ & DnDConstants.ACTION_COPY) != 0)
				return DnDConstants.ACTION_COPY;

			if (dCurF_.contains(DataFlavor.imageFlavor)
					&& (nAvailDropActions_ & DnDConstants.ACTION_COPY) != 0)
				return DnDConstants.ACTION_COPY;

			// Text (URL) drops are only accepted on nodes and resource groups, not on the map itself.
			if (!(g_ instanceof GraphicalConceptMap)) {
				for (int i = 0; i < dCurF_.size(); i++) {
					// A substring match also accepts MIME types carrying parameters after
					// text/plain.
					if (((DataFlavor)(dCurF_.get(i))).getMimeType().indexOf("text/plain") > -1
							&& (nAvailDropActions_ & DnDConstants.ACTION_LINK) != 0) {
						return DnDConstants.ACTION_LINK;
					}
				}
			}
		}
		
		return 0;
	}	// getDropAction
	
	/**
		The location where the drop occurs becomes very important here,
		as the drop point determines whether the drop goes into the
		form of a Resource in a Group, or an Icon in free space.
	*/
	public void handleCMapDroppedObjectEvt(BaseEvt inEvt_) throws Exception {

		CMapDroppedObjectEvt evt = (CMapDroppedObjectEvt) inEvt_;

		int nDropAction = 0;
		
		if (evt._bWasHandledAlready)
			return;  // One of the other modules already handled this one.

		Transferable transferable = null;
				
		// The drop point in map coordinates.
		Point pt_ = evt._dtde.getLocation();
		Point ptDropMap = evt._cmc.ComponentToMap(pt_.x, pt_.y);	
		// The accepted action is recomputed with the same rules used during drag-over, so the drop
		// accepts what drag-over offered.
		nDropAction = getDropAction(evt._ge, evt._dtde.getCurrentDataFlavorsAsList(), evt._dtde.getSourceActions());	
		
		if (nDropAction != 0) {
			// The drop is accepted before its transfer data is read.
			evt._dtde.acceptDrop(nDropAction);
			transferable = evt._dtde.getTransferable();	
			
			if (transferable.isDataFlavorSupported(FolderEntry.FOLDER_ENTRIES_FLAVOR)) {

				Vector vt = (Vector) transferable.getTransferData(FolderEntry.FOLDER_ENTRIES_FLAVOR);

			// Filter out the data we can't handle.				
				Vector vtFiltered = new Vector();

				Iterator iterFolderEntries = vt.iterator();
				while (iterFolderEntries.hasNext()) {
					FolderEntry theFolderEntry = (FolderEntry)iterFolderEntries.next();
					
					if (theFolderEntry instanceof ViewEntry)
					{
						ViewEntry theViewEntry = (ViewEntry)theFolderEntry;
						if (!_excludedMIMETypeStrings.contains(theViewEntry.
									getResourceInfo().getResourceMIMETypeRef().
									toString().toLowerCase()))
							// The file represented by the ViewEntry is allowed to be imported
						vtFiltered.addElement ((Object)theViewEntry);					
					}
					else if (theFolderEntry instanceof LinkEntry)
					{
						LinkEntry theLinkEntry = (LinkEntry)theFolderEntry;
						if (!_excludedMIMETypeStrings.contains(theLinkEntry.
									getResourceLink().getCachedResourceMIMEType()))
							// The resource referenced by the link is allowed to be imported.
						vtFiltered.addElement ((Object)theLinkEntry);
					}		
					else if (theFolderEntry instanceof FileSystemEntry)
					{
						FileSystemEntry theFileSystemEntry = (FileSystemEntry)theFolderEntry;

						MIMEType theMime = MIMETypeFileInfoMapper.getMIMEType(theFileSystemEntry.getFileRepresentation());

						if (!_excludedMIMETypeStrings.contains(theMime.toString().toLowerCase())) {
							vtFiltered.addElement ((Object)theFileSystemEntry);
						}
					}				
				}	// filter out the resources we can't handle

				if (vtFiltered.isEmpty()) {
					// When every entry is excluded nothing is posted and the flag stays false, so
					// another module may still take the drop.
					return;  			
				}

				CMapAddResourcesEvt aeEvt = new CMapAddResourcesEvt
					(_thisMod, vtFiltered, evt._ge, evt._cmc, ptDropMap);

				// The event is fired from a new thread so this drop handler returns at once;
				// invokeAndWait then blocks only that thread until the event has been fired on the
				// Swing thread, and calling invokeAndWait from the Swing thread itself would
				// throw.
				new EvtThread(aeEvt) {
					public void run() {
						// Have to post the event on the Swing thread
						try{ SwingUtilities.invokeAndWait(new Runnable() {
								public void run() {
									_core.fireCoreEvent (_evt);
								}
							});
						} catch(java.lang.reflect.InvocationTargetException ite) {
							ite.printStackTrace ();
						} catch (java.lang.InterruptedException ie) {
							ie.printStackTrace ();
						}
					}
				}.start();

				// Marking the drop as handled makes later modules receiving the same drop event
				// return early.
				evt._bWasHandledAlready = true;
			}

			else if (transferable.isDataFlavorSupported(java.awt.datatransfer.DataFlavor.imageFlavor) ||
						transferable.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {

				Vector vtFiles = null;
				java.util.List tmpList = null;
				// When a transfer offers both an image and a file list, the image is used here,
				// although getDropAction tested file lists first.
				if (transferable.isDataFlavorSupported(java.awt.datatransfer.DataFlavor.imageFlavor)) {
					vtFiles = new Vector (1);
					File theFile = null;
					
					// Every dropped image is written to the same file name in the working
					// directory, so a later image drop overwrites the earlier file.
					String filePath = (_workingDir + File.separator + "image.jpg");

					try {
						Image myImage = (Image)transferable.getTransferData(DataFlavor.imageFlavor);
						if (myImage != null) {
							// Convert the image to a label for ComponentToImageFile method
							ImageIcon theIcon = new ImageIcon (myImage);
							JLabel theLabel = new JLabel (theIcon);
							// The label is never laid out, so its bounds are set by hand to the
							// icon size.
							theLabel.setBounds(0, 0, theIcon.getIconWidth(), theIcon.getIconHeight());

							// Save the image to the working directory as a jpg file
							theFile = new File (filePath);
	            	        ComponentToImageFile.save( theLabel, theFile.getPath(), 90);

							MIMEType theMime = MIMETypeFileInfoMapper.getMIMEType(theFile);
							vtFiles.addElement(new FileSystemEntry(theFile, IconMapper.getAssociatedIcon(theMime)));
						}
					} catch (IOException ioe) {
						ioe.printStackTrace();
					} catch (UnsupportedFlavorException ufe) {
						ufe.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				else {
					// Unlike the image branch, transfer errors here propagate to the caller.
					tmpList = (java.util.List)transferable.getTransferData(DataFlavor.javaFileListFlavor);
					vtFiles = new Vector(tmpList.size());
					
					int i;				
					for (i = 0; i < tmpList.size(); i++) {
						File theFile = (File)tmpList.get(i);
						MIMEType theMime = MIMETypeFileInfoMapper.getMIMEType(theFile);
						if (!_excludedMIMETypeStrings.contains(theMime.toString().toLowerCase())) {
							vtFiles.addElement(new FileSystemEntry(theFile,
													  IconMapper.getAssociatedIcon(theMime)));
						}
					}
				}

				if (vtFiles.isEmpty()) {
					return;
				}

				// Bring up the CoreWnd so it's clear onto which map we've dropped the resources.
				evt._cmc.getContainingCoreWnd().toFront();
				CMapAddResourcesEvt aeEvt = new CMapAddResourcesEvt
					(_thisMod, vtFiles, evt._ge, evt._cmc, ptDropMap);

				new EvtThread(aeEvt) {
					public void run() {
						try { 
							// Have to post the event on the Swing thread
							SwingUtilities.invokeLater(new Runnable() {
									public void run() {
										_core.fireCoreEvent (_evt);
								}
							});
						} catch(java.lang.Exception ite) {
							ite.printStackTrace ();
						}
					}
				}.start();
				evt._bWasHandledAlready = true;
			}
			else if (nDropAction == DnDConstants.ACTION_LINK) {
				String strTmp = SysUtils.getURLInTransferable(transferable);
				if (strTmp != null) {	

						// If the URL refers to local files, they are imported like other
						// dropped files; otherwise the URL itself is added.
						List lstTmp = SysUtils.getFilesInURL(strTmp);
						// A non-empty list means the URL names local files, which are filtered and
						// imported like dropped files.
						if (!lstTmp.isEmpty()) {
							Vector vt = null;
                       		vt = new Vector ();
							
							Iterator iterFileList = lstTmp.iterator();
							while (iterFileList.hasNext()) {
								File fileEntry = (File)iterFileList.next();

		                        MIMEType theMime = MIMETypeFileInfoMapper.getMIMEType(fileEntry);

								if (!_excludedMIMETypeStrings.contains(theMime.toString().toLowerCase()))                         
	                            	vt.addElement(new FileSystemEntry(fileEntry, IconMapper.getAssociatedIcon(theMime)));
							}

							// If all files are excluded nothing is posted and the drop stays
							// unhandled.
							if (!vt.isEmpty()) {
								// Bring up the CoreWnd so it's clear onto which map we've dropped the resources.
								evt._cmc.getContainingCoreWnd().toFront();
								CMapAddResourcesEvt aeEvt = new CMapAddResourcesEvt (_thisMod, vt, evt._ge, evt._cmc, ptDropMap);
								
								// Have to post in a thread                            
								new EvtThread(aeEvt) {
									public void run() {
										try { 
											// Have to post the event on the Swing thread
											SwingUtilities.invokeLater(new Runnable() {
												public void run() {
													_core.fireCoreEvent (_evt);
												}
											});
										}
										catch(java.lang.Exception ite) {
											ite.printStackTrace ();
									   }
								   }
								}.start();
								evt._bWasHandledAlready = true;
							}
						}
					else {
						evt._cmc.getContainingCoreWnd().toFront();

						CMapAddURLEvt auEvt = new CMapAddURLEvt(_thisMod, 
							strTmp, 
							evt._ge,
							evt._cmc); 

						new EvtThread(auEvt) {
							public void run() {
								try { 
									// Have to post the event on the Swing thread
									SwingUtilities.invokeLater(new Runnable() {
										public void run() {
											_core.fireCoreEvent (_evt);
										}
									});
								}
								catch(java.lang.Exception ite) {
									ite.printStackTrace ();
								}
							}
						}.start();

						evt._bWasHandledAlready = true;
					}		// not a file, assumed to be a url									
				}	// if (strTmp != null
			}	// Link
			else {
					System.out.println("***>>> DnD Drop not being handled by CMapEditMod.");
			}
		}
	}
}
