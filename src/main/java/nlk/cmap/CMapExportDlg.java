/*
 * Lets the user pick an image format and a destination file for the current concept map, then
 * writes the image on a background thread. The image-type filters are built once from numbered
 * I18N keys and cached in a static array. Each filter carries an ImageExporter that holds its own
 * options and does the rendering. showDialog configures and shows the chooser, and
 * approveSelection vets the chosen name while the chooser is still open. showDialog then stores
 * the final file name and exporter in instance fields and starts ImageSaverThread, which reads
 * them. The thread writes to a temporary file, moves it into place, and reports the outcome.
 */
package nlk.cmap;

import core.base.CoreWnd;
import core.util.CoreOptionPane;
import core.util.CoreProgressDialog;
import core.util.I18N;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.filechooser.FileFilter;

import nlk.base.GraphicalConceptMap;
import nlk.util.CMapComponent;
import nlk.util.JFileChooserPlus;
import nlk.util.SimpleCMapComp;
import nlk.util.WholeNumberField;
import nlk.util.resourceChoosers.EditLinkDialog;

import org.freehep.util.UserProperties;
import org.freehep.util.export.ExportFileType;

public class

CMapExportDlg
extends JFileChooserPlus
{
	/**
	 * Stores the map component and its containing window for later dialogs. It also creates the
	 * shared static I18N bundle on first use, which every instance and inner class reads
	 * afterwards.
	 */
	public CMapExportDlg(CMapComponent cmc)
	{
			addPropertyChangeListener(this);
			if (_i18N == null) _i18N = new I18N("nlk.cmap.encodings.CMapEditMod");
			_cmc = cmc;
			_cwnd = _cmc.getContainingCoreWnd();
	}
	
		
	/**
	 * Runs when the user confirms in the chooser, and may reject the choice so the chooser stays
	 * open. It first normalizes the extension, then asks before overwriting, then checks the
	 * folder and name. Only a YES result reaches super.approveSelection.
	 */
	public void approveSelection()
	{
			I18N i18n = new I18N("nlk.util.resourceChoosers.encodings.SaveCMapDialog");
			ImageFilter ff = (ImageFilter)getFileFilter();
			String sDefExt = ff.getDefaultExt();

			// A name the current filter rejects gets the filter's default extension appended. A
			// trailing dot is dropped first, so with the PNG filter "map." becomes "map.png"
			// rather than "map..png".
			if (   ! ff.accept(getSelectedFile())) {
					String sTmp = getSelectedFile().getAbsolutePath().trim();
					if (sTmp.endsWith(".")) sTmp = sTmp.substring(0,sTmp.length() - 1);
					setSelectedFile(new File(sTmp + "." + sDefExt));
			}

			// Starts at YES so that a new file, which needs no overwrite prompt, can still pass
			// the final check.
			int nModalResult = JOptionPane.YES_OPTION;
			if (getSelectedFile().exists()) {
					nModalResult = CoreOptionPane.showConfirmDialog(	_cwnd.getDialogParentFrame(), i18n.getString("OverWriteMsg"));
					if (nModalResult != JOptionPane.YES_OPTION) return;
			}

			// Make sure the path to the file exists and the filename is valid
			if (! getSelectedFile().getParentFile().exists() || ! EditLinkDialog.isResourceNameValid(getSelectedFile().getName())) {
					String sBadChars = EditLinkDialog.getInvalidCharacterStringForDisplay();
					String[] msgArgs = {sBadChars};
					CoreOptionPane.showMessageDialog(_cwnd.getDialogParentFrame(),
							i18n.getString("ErrMsgNameContainsInvalidChar",msgArgs),
							i18n.getString("ErrMsgInvalidName"),
							JOptionPane.ERROR_MESSAGE);
					// Forcing CANCEL here blocks approval even after the user agreed to overwrite.
					nModalResult = JOptionPane.CANCEL_OPTION;
			}

			if (nModalResult == JOptionPane.YES_OPTION) {
					super.approveSelection();
			}
	}


	/**
	 * Shows the export chooser with the filter whose default extension matches the extension
	 * argument preselected, ignoring case. It returns -1 when the user cancels and -2 when an
	 * existing destination can't be deleted. Otherwise it returns 0 once the saver thread has
	 * started; exceptions and OutOfMemoryError are only printed and also yield 0.
	 */
	public int showDialog(String extension) {
			try {
					_cmc.getGraphicalConceptMapRef().getConceptMapRef().getResourceInfoRef().getResourceName();

					JButton button = new JButton(_i18N.getString("Export_Options_Button_Text"));
					// The Options button always acts on the filter selected at click time, so each
					// format shows its own option panel.
					button.addActionListener( (new ActionListener() { public void actionPerformed(ActionEvent e) {
								 ImageFilter filter = (ImageFilter)getFileFilter();
								 filter.getOptions().showOptionPanel((Component)e.getSource());
							 }}));
					JPanel accessory = new JPanel(new FlowLayout(FlowLayout.RIGHT)); accessory.add(button);
					JPanel buttonPanel = new JPanel(new BorderLayout());	buttonPanel.add(accessory, BorderLayout.SOUTH);
					setAccessory(buttonPanel);

					// The last export folder is kept in a static field, so it carries across
					// instances for the life of the JVM.
					if (_lastSaveDirectory != null)
							setCurrentDirectory(_lastSaveDirectory);

					setDialogTitle(_i18N.getString("Export_To_Image_Dialog_Title"));
					setFileSelectionMode(JFileChooser.FILES_ONLY);
					setAcceptAllFileFilterUsed(false);
					setMultiSelectionEnabled(false);
					// The window title becomes the suggested file name once characters the
					// resource-name rules reject are cleaned out.
					String sSelected = EditLinkDialog.cleanupInvalidResourceName(_cwnd.getTitle());
					setSelectedFile (new File(sSelected));

					// Entry 0 of the cached array is only the fallback default, and the same
					// filter also appears later in the array. The loop therefore starts at 1,
					// which adds each filter to the chooser once.
					FileFilter[] ff = getImgFilters();
					FileFilter	 defaultFF = ff[0];
					for (int idx = 1; idx < ff.length; idx++) {
							addChoosableFileFilter(ff[idx]);
							if ( ((ImageFilter)ff[idx]).getDefaultExt().equalsIgnoreCase(extension)) {
									defaultFF = ff[idx];
							}
					}
					setFileFilter(defaultFF);

					// Blocks until the chooser closes; approveSelection has already run its checks
					// by then.
					int nModalResult = showSaveDialog(_cwnd.getContentPane());
					if (nModalResult != JFileChooser.APPROVE_OPTION) {
							System.out.println("  Export Canceled.");
							_cwnd.toFront();
							return -1;
					}
					_lastSaveDirectory = getSelectedFile().getParentFile();

					_FileName = getSelectedFile().getAbsolutePath();
					ImageFilter	imgFltr = (ImageFilter)getFileFilter();

					System.out.println("***>>> Exporting: Chose to export to: " + _FileName);
					System.out.println("***>>> Exporting:         FileFilter: " + getFileFilter().getDescription());

					// This check repeats the extension fix from approveSelection on the stored
					// path. A name with no extension at all also gets the default appended.
					if (getExtension(_FileName) == null || (! imgFltr.accept(getSelectedFile()))) {
							String extn =	imgFltr.getDefaultExt();
							_FileName += "." + extn;
					}
					File f = new File(_FileName);
					// The user already confirmed overwrite in approveSelection, so the old file is
					// removed here. A SecurityException leaves isDeleted true, and export goes
					// ahead.
					if (f.exists()) {
							boolean isDeleted = true;
							try {	isDeleted = f.delete(); }
							catch(SecurityException e) { }
							if (isDeleted == false) {
									System.out.println("Unable to delete destination file: " + _FileName);
									return -2;
							}
					}

					// The exporter and _FileName must be set before the thread starts, because
					// ImageSaverThread reads only these fields.
					_imgExportOptions = imgFltr.getOptions();

					Thread imageSaverThread = new Thread(new ImageSaverThread(), "CMapEditMod-ImageSaver");
					imageSaverThread.start();
		} catch (Exception e) { e.printStackTrace();	}
		catch (OutOfMemoryError e) { e.printStackTrace(); }

		return 0;
	}
	/**
	 * Shared, lazily created bundle; every inner exporter and the saver thread read their strings
	 * from it.
	 */
	protected static I18N _i18N = null;
	/**
	 * Cache built by the first getImgFilters call and reused by every later dialog.
	 */
	protected static FileFilter[] imgFltrs = null;
	protected static File	_lastSaveDirectory = null;
	/**
	 * Default extensions found in this list get the built-in exporters. Any other extension is
	 * looked up among the export library's file types.
	 */
	protected static final String ValidExtentionsForDefaultImgOptions = "jpg png bmp";

	/**
	 * Builds the filter list from I18N keys: a filter count, then for filter n a description, an
	 * extension count and numbered extensions. The first extension listed becomes the default. A
	 * filter is kept only if its extension count is above zero.
	 */
	protected FileFilter[] getImgFilters()
	{
			if (imgFltrs != null) return imgFltrs;

			// All export file types known to the export library
			Object[] oExportFileTypes = ExportFileType.getExportFileTypes().toArray();

			Vector vfltrs = new Vector(11);
			int idx = 1;
			int iCnt;
			ImageFilter fltr, jpgFltr = null;
			ImageFilter FilterToUseForCaption = null;

				// An unresolved key comes back as text starting with "MISSING I18N KEY=", which is
				// how absent entries are detected here. A missing count skips the whole loop.
				String sTmp = _i18N.getString("Export_To_Image_Num_Filters");
				if (! sTmp.startsWith("MISSING I18N KEY=") ) {
					try { iCnt = Integer.parseInt(sTmp); }
					catch (Exception e) {	System.out.println("***>>> Invalid value for number of Filters in encodings file.");	iCnt = 0; }
			for (idx = 1; idx <= iCnt; idx++) {
					sTmp = _i18N.getString("Export_Image_Filter_" + idx + "_Description");
					if (sTmp.startsWith("MISSING I18N KEY=") ) continue;

					fltr = new ImageFilter();
					fltr.setDescription(" " + sTmp);

					int iExtCount = 0;
					sTmp = _i18N.getString("Export_Image_Filter_" + idx + "_Num_exts");
					if (sTmp.startsWith("MISSING I18N KEY=") == false)
					try { iExtCount = Integer.parseInt(sTmp); }
					catch (Exception e) {	System.out.println("***>>> Invalid value for number of Exts for filter '" + idx + "' in encodings file.");					 }

					for (int idExt = 1; idExt <= iExtCount; idExt++) {
							sTmp = null;
							try { sTmp = _i18N.getString("Export_Image_Filter_" + idx + "_ext_" + idExt); }
							catch (Exception ee) { }
							if (sTmp.startsWith("MISSING I18N KEY=")	) {
									System.out.println("*****>>> IGNORE PREVIOUS I18N Warning!!!");
									continue;
							}
							boolean bDefExt = false;
							// The first extension listed becomes the default, which drives file
							// naming and exporter choice.
							if (idExt == 1) bDefExt = true;
							fltr.addExt(sTmp, bDefExt	);
					}
					if (iExtCount > 0) {
							vfltrs.add(fltr);

							// Lower-casing the default extension makes the list check and the
							// export-library match independent of how the key was written.
							String sTheExt = fltr.getDefaultExt().toLowerCase();
							// see if this one of the default types?
							if (-1 == ValidExtentionsForDefaultImgOptions.indexOf(sTheExt)) {
									boolean bFoundIt = false;
									// The first export-library type that lists the extension,
									// ignoring case, supplies the options and rendering. If none
									// lists it, the filter falls back to a DefaultImageExporter.
									for (int idxEft = 0; bFoundIt == false && idxEft < oExportFileTypes.length; idxEft++) {
											String[] extensions = ((ExportFileType)oExportFileTypes[idxEft]).getExtensions();

											for (int idxExt = 0; bFoundIt == false && idxExt < extensions.length; idxExt++) {
													if (extensions[idxExt].equalsIgnoreCase(sTheExt)) {
															bFoundIt = true;
															fltr.setOptions(new ExportFileTypeImageExporter(((ExportFileType)oExportFileTypes[idxEft])));
													}
											}
									}
									if (bFoundIt == false) {
											int idxPos = fltr.getDescription().indexOf("(") - 1;
											if (idxPos < 0) idxPos = fltr.getDescription().length() - 1;
											fltr.setOptions(new DefaultImageExporter(fltr.getDescription().substring(0,idxPos)));
									}
							}
							else {
									// The exporter title is the description up to the space before
									// "(". For example, " JPEG image (.jpg)" has "(" at 12, so the
									// cut at 11 gives " JPEG image".
									int idxPos = fltr.getDescription().indexOf("(") - 1;
									if (idxPos < 0) idxPos = fltr.getDescription().length() - 1;

									// The jpg filter gets the quality-aware exporter and becomes
									// entry 0, so the chooser defaults to it.
									if (sTheExt.equals("jpg")	) {
											fltr.setOptions(new JPGImageExporter(fltr.getDescription().substring(0,idxPos)));
											FilterToUseForCaption = fltr;
									}
									else fltr.setOptions(new DefaultImageExporter(fltr.getDescription().substring(0,idxPos)));

							}

					}
			}
			}
			// The array is always sized one more than the real filter count, with entry 0 as the
			// default. This keeps the loop in showDialog, which starts at 1, working in both
			// branches.
			if (vfltrs.size() <= 0) {



					// No filters configured - fall back to a single JPEG filter.
					jpgFltr = new ImageFilter();
					jpgFltr.setDescription("JPEG image (.jpg, .jpeg)");
					jpgFltr.addExt("jpg", true);
					jpgFltr.addExt("jpeg", false);
					jpgFltr.setOptions(new JPGImageExporter(

							"JPEG image"));
					imgFltrs = new FileFilter[2];
					imgFltrs[0] = jpgFltr;
					imgFltrs[1] = jpgFltr;
			}
			else {
					imgFltrs = new FileFilter[vfltrs.size() + 1];
					// Without a jpg filter, the first configured filter becomes the default.
					if (FilterToUseForCaption == null) FilterToUseForCaption = (ImageFilter)vfltrs.elementAt(0);
					imgFltrs[0] = FilterToUseForCaption;
					for (idx = 0; idx < vfltrs.size(); idx++) {
							imgFltrs[idx + 1] = (FileFilter)vfltrs.elementAt(idx);
					}
			}
			return imgFltrs;
	}

	public static String getExtension(File f) {	return getExtension(f.getName());	}
	/**
	 * Returns the lower-cased text after the last dot, or null when the dot is first or last. For
	 * example, "Map.PNG" gives "png", while ".hidden" and "map." give null.
	 */
	public static String getExtension(String s) {
			String ext = null;
			int i = s.lastIndexOf('.');
			if (i > 0 &&  i < s.length() - 1)  	ext = s.substring(i+1).toLowerCase();
			return ext;
	}

	/**
	 * Chooser filter that also carries the exporter used for files of its type.
	 */
	public class
	ImageFilter
	extends FileFilter
	{
			protected String	_description;
			protected Vector	_exts;
			protected String	_defExt;
			protected ImageExporter	_options;

			public ImageFilter() { _description = ""; _exts = new Vector(2); _defExt = null;	_options = null; }
			public boolean accept(File f) {
					// Directories pass so the user can browse into folders. A file with no
					// extension never matches.
					if (f.isDirectory())	return true;
					String s = getExtension(f);
					Enumeration e = _exts.elements();
					while ( (s != null) && (e.hasMoreElements())) {
							String sTmp = (String)e.nextElement();
							if (	sTmp.equalsIgnoreCase(s) ) return true;
					}
					return false;
			}
			public String getDescription() {	return _description; }
			public void setDescription(String s) { _description = s; }
			public void addExt(String s, boolean isDefault) {
					if (s != null) {
							_exts.add(s);
							// The first extension added becomes the default even when isDefault is
							// false, so getDefaultExt is non-null once any extension exists.
							if (isDefault || _defExt == null) { _defExt = s; }
					}
			}
			public String getDefaultExt() { return _defExt; }
			public void setOptions(ImageExporter io) { _options = io; }
			public ImageExporter getOptions() { return _options;  }
	}
	/**
	 * Adapts an export-library file type: options live in UserProperties, and the library's own
	 * option panel edits them.
	 */
	public class
	ExportFileTypeImageExporter
	implements ImageExporter
	{
			public ExportFileTypeImageExporter(ExportFileType eft) { _eft = eft; _props = new UserProperties(); }

			protected ExportFileType _eft = null;
			protected UserProperties _props = null;
			public boolean bHasOptionPanel() { return _eft.hasOptionPanel();	}
			public void setProperties(UserProperties props) {	_props = props;	}
			/**
			 * Changes made on the panel reach the properties only when the user presses OK.
			 */
			public void showOptionPanel(Component parent ) {

					JPanel origPanel = _eft.createOptionPanel(_props);
					int iResult = JOptionPane.showConfirmDialog(parent, origPanel,
									_i18N.getString("Export_Image_Options_Title_Text") +
									_eft.getDescription(), JOptionPane.OK_CANCEL_OPTION, JOptionPane.DEFAULT_OPTION);
					if (iResult == JOptionPane.OK_OPTION) {
							_eft.applyChangedOptions(origPanel, _props);
					}
			}
			/**
			 * Renders through a SimpleCMapComp with headers and footers. It polls every 10 ms for
			 * about a second until all images are rasterized, then exports whether or not they are
			 * ready. It returns true only if the library export completed without an IOException,
			 * OutOfMemoryError or NullPointerException.
			 */
			public boolean exportToFile(File f, CMapComponent cmc ) {
					boolean bResult = false;

					SimpleCMapComp scmc = new SimpleCMapComp(cmc.getGraphicalConceptMapRef());
					scmc.drawHeadersAndFooters(true);
					int idx = 1;
					while (scmc.areAllImagesRasterized() == false) {
							try { Thread.sleep(10L); } catch (InterruptedException ie) {	}

							if (idx++ > 100) break;
					}

					System.out.println("***>>> Exporting file :" + f.getName());
					System.out.println("***>>>    images ready = " + (scmc.areAllImagesRasterized() ? "TRUE" : "FALSE")	);

					try {
					try {
							_eft.exportToFile(f, scmc, scmc, _props, null);
							bResult = true;
					} catch	(IOException ioe) {		ioe.printStackTrace();
					}
					catch (OutOfMemoryError e) {						e.printStackTrace();			}
					} catch (NullPointerException npe) {						npe.printStackTrace();			}

					// Computed data is released whether or not the export succeeded.
					scmc.cleanUpComputedData();

					return bResult;
			}
			/**
			 * Places the map in a visible, undecorated 1x1 frame while the component-based export
			 * runs, then disposes the frame and clears the component.
			 */
			public boolean exportToFile(File f, GraphicalConceptMap gcm	) {
					// Host the map in a tiny undecorated frame while exporting
					CMapComponent cmc = new CMapComponent(gcm);
					JFrame frame = new JFrame();
					frame.getContentPane().add(cmc);
					frame.setUndecorated(true);
					frame.setBounds(0, 0, 1, 1);
					frame.setVisible(true);
					boolean bResult = exportToFile(f, cmc);
					frame.setVisible(false);
					frame.dispose();
					cmc.clearOutEveryThing();
					return bResult;
			}
	}// END ExportFileTypeImageExporter

	/**
	 * Exporter for formats drawn by SimpleCMapComp itself; it has a scale option entered as
	 * percent or DPI.
	 */
	public class
	DefaultImageExporter
	implements ImageExporter
	{
			public DefaultImageExporter(String sDesc) { _sDescription = sDesc; }
			/**
			 * JPEG quality in percent; only JPGImageExporter offers a field to change it.
			 */
			protected int _iQuality = 90;
			/**
			 * Scale in percent, where 100 corresponds to 72 DPI.
			 */
			protected int _iScale = 300;
			protected String _sDescription = "";

			public boolean bHasOptionPanel() { return true;	}
			public void setScale(int iScale) {	_iScale = iScale;	}

			protected WholeNumberField jtScale = null;
			protected WholeNumberField jtDPI = null;
			/**
			 * Set while one field's listener updates the other field, so the second listener
			 * doesn't write back and loop.
			 */
			protected boolean bIgnoreChange = false;

			/**
			 * Two linked fields show the same scale as percent and as DPI, using dpi =
			 * scale/100*72 rounded. For example, 300% shows as 216 DPI, since 216.5 truncates to
			 * 216, and typing 150 DPI gives 150/72*100+0.5 = 208.8, so 208%.
			 */
			public void showOptionPanel(Component parent) {
					jtScale = new WholeNumberField(300, 4);
					jtScale.setHorizontalAlignment(SwingConstants.RIGHT);
					// The value is set before the listener is attached, so the listener, which
					// writes to jtDPI, doesn't run before jtDPI is created below.
					jtScale.setValue(_iScale);
					jtScale.getDocument().addDocumentListener(
						(new DocumentListener() {
							 public void changedUpdate(DocumentEvent de) {
								 if (bIgnoreChange	== false	)	{
										 bIgnoreChange = true;
										 _iScale = jtScale.getValue();
										 System.out.println("Changed DPI to - " + ( (int)((double)_iScale / 100.0 * 72.0 + 0.5))	);
										 jtDPI.setValue( (int)((double)_iScale / 100.0 * 72.0 + 0.5));
										 bIgnoreChange = false;
								 }
							 }
							 public void insertUpdate(DocumentEvent de) {
								 if (bIgnoreChange	== false	)	{
										 bIgnoreChange = true;
										 _iScale = jtScale.getValue();
										 System.out.println("Changed DPI to - " + ( (int)((double)_iScale / 100.0 * 72.0 + 0.5))	);
										 jtDPI.setValue( (int)((double)_iScale / 100.0 * 72.0 + 0.5));
										 bIgnoreChange = false;
								 }
							 }
							 public void removeUpdate(DocumentEvent de) {
								 if (bIgnoreChange	== false	)	{
										 bIgnoreChange = true;
										 _iScale = jtScale.getValue();
										 System.out.println("Changed DPI to - " + ( (int)((double)_iScale / 100.0 * 72.0 + 0.5))	);
										 jtDPI.setValue( (int)((double)_iScale / 100.0 * 72.0 + 0.5));
										 bIgnoreChange = false;
								 }
							 }
					}));

					jtDPI = new WholeNumberField(72, 4);
					jtDPI.setHorizontalAlignment(SwingConstants.RIGHT);
					// jtDPI's value is also set before its listener is attached, so opening the
					// panel doesn't recompute the scale.
					jtDPI.setValue( (int)((double)_iScale / 100.0 * 72.0 + 0.5));
					jtDPI.getDocument().addDocumentListener(
						(new DocumentListener() {
							 public void changedUpdate(DocumentEvent de) {
								 if (bIgnoreChange	== false	)	{
										 bIgnoreChange = true;
										 int iDPI = jtDPI.getValue();
										 _iScale = (int)((double)iDPI / 72.0 * 100.0 + 0.5);
										 jtScale.setValue(_iScale);
										 bIgnoreChange = false;
								 }
							 }
							 public void insertUpdate(DocumentEvent de) {
								 if (bIgnoreChange	== false	)	{
										 bIgnoreChange = true;
										 int iDPI = jtDPI.getValue();
										 _iScale = (int)((double)iDPI / 72.0 * 100.0 + 0.5);
										 jtScale.setValue(_iScale);
										 bIgnoreChange = false;
								 }
							 }
							 public void removeUpdate(DocumentEvent de) {
								 if (bIgnoreChange	== false	)	{
										 bIgnoreChange = true;
										 int iDPI = jtDPI.getValue();
										 _iScale = (int)((double)iDPI / 72.0 * 100.0 + 0.5);
										 jtScale.setValue(_iScale);
										 bIgnoreChange = false;
								 }
							 }
					}));

					JPanel scaleFld = new JPanel(new FlowLayout(FlowLayout.RIGHT));
					scaleFld.add(jtScale); scaleFld.add(new JLabel("%  "));
					scaleFld.add(jtDPI); scaleFld.add(new JLabel("DPI"));
					JPanel aPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
					aPanel.add(new JLabel(_i18N.getString("Export_Image_Scale_Text")));
					aPanel.add(scaleFld);
					int iResult = JOptionPane.showConfirmDialog(parent, aPanel, _i18N.getString("Export_Image_Options_Title_Text") + _sDescription, JOptionPane.OK_CANCEL_OPTION, JOptionPane.DEFAULT_OPTION);
					// OK re-reads the scale field so the final value is whatever the field holds.
					if (iResult == JOptionPane.OK_OPTION) {
							_iScale = jtScale.getValue();
					}
			}

			public boolean exportToFile(File f, CMapComponent cmc ) {	return exportToFile(f, cmc.getGraphicalConceptMapRef()); }

			/**
			 * Writes the map at the set quality and at scale/100 as a factor; for example 300
			 * becomes 3.0. Any exception is printed and reported as false.
			 */
			public boolean exportToFile(File f, GraphicalConceptMap gcm ) {
					boolean bResult = true;
					try {
							SimpleCMapComp.exportMapToImageFile(gcm, f.getPath(), _iQuality, (double)_iScale/100.0, true);
					} catch (Exception e)	{ e.printStackTrace(); bResult = false; }
					return bResult;
			}
	}// END DefaultImageExporter
	/**
	 * Like DefaultImageExporter, but its option panel also edits JPEG quality.
	 */
	public class
	JPGImageExporter
	extends DefaultImageExporter
	{
			public JPGImageExporter(String sDesc) {
					super(sDesc);
					_iScale = 300;

			}
			public void setQuality(int iQuality) {	_iQuality = iQuality;	}
			/**
			 * Builds the same linked percent and DPI fields as the parent, plus a quality field
			 * that only updates _iQuality when OK is pressed.
			 */
			public void showOptionPanel(Component parent) {
					// jpg has two options - quality AND scale

					jtScale = new WholeNumberField(300, 4);
					jtScale.setHorizontalAlignment(SwingConstants.RIGHT);
					jtScale.setValue(_iScale);
					jtScale.getDocument().addDocumentListener(
						(new DocumentListener() {
							 public void changedUpdate(DocumentEvent de) {
								 if (bIgnoreChange	== false	)	{
										 bIgnoreChange = true;
										 _iScale = jtScale.getValue();
										 System.out.println("Changed DPI to - " + ( (int)((double)_iScale / 100.0 * 72.0 + 0.5))	);
										 jtDPI.setValue( (int)((double)_iScale / 100.0 * 72.0 + 0.5));
										 bIgnoreChange = false;
								 }
							 }
							 public void insertUpdate(DocumentEvent de) {
								 if (bIgnoreChange	== false	)	{
										 bIgnoreChange = true;
										 _iScale = jtScale.getValue();
										 System.out.println("Changed DPI to - " + ( (int)((double)_iScale / 100.0 * 72.0 + 0.5))	);
										 jtDPI.setValue( (int)((double)_iScale / 100.0 * 72.0 + 0.5));
										 bIgnoreChange = false;
								 }
							 }
							 public void removeUpdate(DocumentEvent de) {
								 if (bIgnoreChange	== false	)	{
										 bIgnoreChange = true;
										 _iScale = jtScale.getValue();
										 System.out.println("Changed DPI to - " + ( (int)((double)_iScale / 100.0 * 72.0 + 0.5))	);
										 jtDPI.setValue( (int)((double)_iScale / 100.0 * 72.0 + 0.5));
										 bIgnoreChange = false;
								 }
							 }
					}));

					jtDPI = new WholeNumberField(72, 4);
					jtDPI.setHorizontalAlignment(SwingConstants.RIGHT);
					jtDPI.setValue( (int)((double)_iScale / 100.0 * 72.0 + 0.5));
					jtDPI.getDocument().addDocumentListener(
						(new DocumentListener() {
							 public void changedUpdate(DocumentEvent de) {
								 if (bIgnoreChange	== false	)	{
										 bIgnoreChange = true;
										 int iDPI = jtDPI.getValue();
										 _iScale = (int)((double)iDPI / 72.0 * 100.0 + 0.5);
										 jtScale.setValue(_iScale);
										 bIgnoreChange = false;
								 }
							 }
							 public void insertUpdate(DocumentEvent de) {
								 if (bIgnoreChange	== false	)	{
										 bIgnoreChange = true;
										 int iDPI = jtDPI.getValue();
										 _iScale = (int)((double)iDPI / 72.0 * 100.0 + 0.5);
										 jtScale.setValue(_iScale);
										 bIgnoreChange = false;
								 }
							 }
							 public void removeUpdate(DocumentEvent de) {
								 if (bIgnoreChange	== false	)	{
										 bIgnoreChange = true;
										 int iDPI = jtDPI.getValue();
										 _iScale = (int)((double)iDPI / 72.0 * 100.0 + 0.5);
										 jtScale.setValue(_iScale);
										 bIgnoreChange = false;
								 }
							 }
					}));

					JPanel scaleFld = new JPanel(new FlowLayout(FlowLayout.RIGHT));
					scaleFld.add(jtScale); scaleFld.add(new JLabel("%  "));
					scaleFld.add(jtDPI); scaleFld.add(new JLabel("DPI"));

					JLabel lScale = new JLabel(_i18N.getString("Export_Image_Scale_Text"));
					lScale.setHorizontalAlignment(SwingConstants.RIGHT);
					JPanel aPanel1 = new JPanel(new FlowLayout(FlowLayout.CENTER));	aPanel1.add(lScale); aPanel1.add(scaleFld);


					WholeNumberField qualityFld = new WholeNumberField(100, 4);
					qualityFld.setHorizontalAlignment(SwingConstants.RIGHT);
					qualityFld.setValue(_iQuality);
					JPanel fldPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT)); fldPanel.add(qualityFld); fldPanel.add(new JLabel("%"));

					JLabel lQuality = new JLabel(_i18N.getString("Export_Image_Quality_Text"));
					lQuality.setHorizontalAlignment(SwingConstants.RIGHT);
					JPanel aPanel2 = new JPanel(new FlowLayout(FlowLayout.CENTER));	aPanel2.add(lQuality); aPanel2.add(fldPanel);

					// Both labels get the wider label's width so the two rows line up in the
					// vertical box.
					Dimension dLabel = lScale.getPreferredSize();
					Dimension d2Label = lQuality.getPreferredSize();
					if (dLabel.width > d2Label.width) {
							d2Label.width = dLabel.width;
							lQuality.setPreferredSize(d2Label);
							lQuality.setMinimumSize(new Dimension(d2Label));
					}
					else {
							dLabel.width = d2Label.width;
							lScale.setPreferredSize(dLabel);
							lScale.setMinimumSize(new Dimension(dLabel));
					}
					Box aPanel = Box.createVerticalBox();
					aPanel.add(aPanel1); aPanel.add(aPanel2);
					int iResult = JOptionPane.showConfirmDialog(
							parent, aPanel, _i18N.getString("Export_Image_Options_Title_Text") + _sDescription, JOptionPane.OK_CANCEL_OPTION, JOptionPane.DEFAULT_OPTION);
					if (iResult == JOptionPane.OK_OPTION) {
							_iScale = jtScale.getValue();
							_iQuality = qualityFld.getValue();
					}
			} // END showOptionPanel
	}

	/**
	 * Runs the export off the event thread behind a cancellable progress dialog, then shows a
	 * success or error message.
	 */
	public class
	ImageSaverThread
	implements Runnable
	{
			public void run() {
					CoreProgressDialog pd = new CoreProgressDialog(
									  _i18N.getString("Export_To_Image_ProgressDlg_Title"),
										_FileName, null,
										1,
										_cwnd,
										true);
					// Cancel is bound to this saver thread, the one calling currentThread here.
					pd.addCancelActionListener(new MyCancelActionListener(Thread.currentThread()));
					pd.showDialog(1, true);

					int iTmpFileIdx = 0;
					File finalDestFile = new File(_FileName);
					// Temp files go to the SetWorkingDir folder, or to this destination's
					// directory when none is set.
					String sWorkingDir = _workingDir;
					if (sWorkingDir == null) sWorkingDir = finalDestFile.getParent();
					File tmpDestFile = null;
					// Tries tmp0_name, tmp1_name and so on until a name is free, so an existing
					// file is never overwritten mid-export.
					do {
							tmpDestFile = new File(sWorkingDir, "tmp" + iTmpFileIdx++ + "_" +	finalDestFile.getName());
					}
					while (tmpDestFile.exists() == true	);

					boolean bExportFailed = false;
					// Rendering goes to the temporary file; the destination is only replaced by
					// the move below.
					if (_imgExportOptions.exportToFile(tmpDestFile, _cmc) == false)
							bExportFailed = true;

					try {
							// REPLACE_EXISTING lets the move succeed even if a file reappeared at
							// the destination after showDialog deleted it.
							Files.move(tmpDestFile.toPath(), finalDestFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
					} catch (IOException xcp) {
							bExportFailed = true;
							tmpDestFile.delete();
					}
					pd.dispose();

					String sTitle = "";
					if (_cwnd != null ) sTitle = _cwnd.getTitle();
					// The extension in the message is everything after the last dot of the final
					// name, which showDialog made sure has an extension.
					String sExt = _FileName.substring(_FileName.lastIndexOf(".") + 1);
					String[] sParms = new String[] { sTitle, sExt };
					if (bExportFailed == false)
							CoreOptionPane.showMessage(
										_cwnd,
										_i18N.getString("Export_To_Image_Dialog_Title"),
										_i18N.getString("exportDone", sParms),
										2);
					else
						CoreOptionPane.showMessage(
										_cwnd,
										_i18N.getString("Export_Error_Dialog_Title"),
										_i18N.getString("Export_Error_Dialog_Msg", sParms),
										1);
			}
	} //END ImageSaverThread
	/**
	 * Folder for temporary export files; null means the destination's own folder.
	 */
	protected static String _workingDir = null;
	/**
	 * Static, so it affects every later export from any instance.
	 */
	public static void SetWorkingDir(String dir) {
			_workingDir = dir;

	}
	/**
	 * Cancel handler: it stops the thread passed in and discards the shared temporary
	 * SimpleCMapComp state, if any.
	 */
	public class	MyCancelActionListener
			implements	ActionListener {
			public MyCancelActionListener(Thread t) {	_t= t; }
			protected Thread _t = null;


			public void actionPerformed(ActionEvent aevt) {
					if (_t != null) _t.stop();
					if (SimpleCMapComp._tempScmc != null) {
							SimpleCMapComp._tempScmc.cleanUpComputedData();
							SimpleCMapComp._tempScmc = null;
					}
			}
	}
	/**
	 * Shared contract for format handlers: whether they have options, how to edit them, and how to
	 * write a map from a component or from a bare map.
	 */
	public static	interface ImageExporter
	{
			public boolean bHasOptionPanel();
			public void showOptionPanel(Component parent);
			public boolean exportToFile(File f, CMapComponent cmc);
			public boolean exportToFile(File f, GraphicalConceptMap gcm);
	}
	protected CMapComponent _cmc = null;
	protected CoreWnd _cwnd = null;
	/**
	 * Final destination path with extension, set by showDialog and read by ImageSaverThread.
	 */
	protected String	_FileName = null;
	/**
	 * Exporter of the filter chosen at approval; it carries the options the user set for this
	 * export.
	 */
	protected ImageExporter	_imgExportOptions = null;
}
