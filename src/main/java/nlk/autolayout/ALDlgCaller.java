package nlk.autolayout;

import edu.uwf.ds.graph.AutolayoutParameters;

import javax.swing.ImageIcon;
import javax.swing.JFrame;

/**
 * What the Autolayout dialog asks of the module that opened it.
 */
public interface ALDlgCaller {
	/** The icons of the four line shapes (straight, polyline, Bezier, spline); entries may be null. */
	ImageIcon[] getLineShapeIcons();

	/** The frame the dialog belongs to, or null. */
	JFrame getParentFrame();

	/** Lays the map out with p and shows it (Try). */
	void TryNewLayout(AutolayoutParameters p);

	/** Puts back the layout the map had when the dialog opened (Cancel). */
	void RestoreOrigLayout();

	/** Keeps the layout last tried (OK). */
	void okayed();
}
