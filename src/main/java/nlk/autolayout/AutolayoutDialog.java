package nlk.autolayout;

import edu.uwf.ds.graph.AutolayoutParameters;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;

/**
 * The modal Autolayout dialog: the method tabs (hierarchical, force-directed), whole map or
 * selection only, the line shape, and Try (lay out and show), Cancel (put the old layout back)
 * and OK (keep the layout, laying out first if the values were not tried). The caller's
 * callbacks run off the Swing thread, since they wait for the map to be changed.
 */
public class AutolayoutDialog extends JDialog {
	public static final Font DLG_FONT = new Font("Dialog", Font.PLAIN, 12);
	public static final Insets ZERO_INSETS = new Insets(0, 0, 0, 0);
	public static final Border NO_BORDER = BorderFactory.createEmptyBorder(0, 0, 0, 0);

	protected ALDlgCaller _caller;
	protected LayoutMethodPanel _methodPanel;
	protected LayoutSelOnlyPanel _selOnlyPanel;
	protected LineShapePanel _lineShapePanel;
	protected JButton _tryBtn, _okBtn, _cancelBtn;
	protected AutolayoutParameters _params = new AutolayoutParameters();
	/** The values last tried, or null when nothing was tried yet. */
	protected String _tried = null;

	public static String intl(String key) {
		return AutolayoutMod.intl(key);
	}

	public AutolayoutDialog(ALDlgCaller caller) {
		super(caller.getParentFrame(), intl("Autolayout"), true);
		_caller = caller;
		// Closing goes through the window listener instead, so it can be ignored while a callback
		// runs.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		_methodPanel = new LayoutMethodPanel();
		_selOnlyPanel = new LayoutSelOnlyPanel();
		_lineShapePanel = new LineShapePanel(caller);

		JPanel left = new JPanel(new BorderLayout());
		left.add(_methodPanel, BorderLayout.CENTER);
		left.add(_selOnlyPanel, BorderLayout.SOUTH);
		JPanel main = new JPanel(new BorderLayout(12, 0));
		main.setBorder(BorderFactory.createEmptyBorder(12, 12, 6, 12));
		main.add(left, BorderLayout.CENTER);
		main.add(_lineShapePanel, BorderLayout.EAST);

		_tryBtn = button("Try");
		_cancelBtn = button("Cancel");
		_okBtn = button("OK");
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(_tryBtn);
		buttons.add(_cancelBtn);
		buttons.add(_okBtn);
		// Enter presses OK.
		getRootPane().setDefaultButton(_okBtn);

		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(main, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				// Cancel is disabled while a callback runs; closing then is ignored, so no restore
				// starts in the middle of a layout.
				if (_cancelBtn.isEnabled())
					cancel();
			}
		});
		pack();
		setLocationRelativeTo(getOwner());
	}

	private JButton button(final String key) {
		JButton b = new JButton(intl(key));
		b.setFont(DLG_FONT);
		b.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Any key other than Try and OK means Cancel.
				if (key.equals("Try"))
					tryLayout();
				else if (key.equals("OK"))
					ok();
				else
					cancel();
			}
		});
		return b;
	}

	public void setDialogValuesFromParams(AutolayoutParameters p) {
		if (p == null)
			return;
		// Kept so that getParamsFromDialog carries _verbose and the selection-only flags on; null
		// keeps the previous values.
		_params = p;
		_methodPanel.setPanelFromParams(p);
		_selOnlyPanel.setPanelFromParams(p);
		_lineShapePanel.setPanelFromParams(p);
	}

	/** The parameters the dialog shows, checked. */
	public AutolayoutParameters getParamsFromDialog() {
		// Starts from fresh parameters, so _params is never changed. Only _verbose and the
		// selection-only flags come from _params; the panels fill the rest, each working on the
		// previous panel's result.
		AutolayoutParameters p = new AutolayoutParameters();
		p._verbose = _params._verbose;
		p._applyToSelOnlyEnabled = _params._applyToSelOnlyEnabled;
		p._applyToSelOnly = _params._applyToSelOnly;
		p = _methodPanel.updateParamsFromPanel(p);
		p = _selOnlyPanel.updateParamsFromPanel(p);
		p = _lineShapePanel.updateParamsFromPanel(p);
		// Validation may adjust values; the checked set is what gets laid out and compared with
		// _tried.
		p.validateParams();
		return p;
	}

	/** The values that make one layout differ from another. */
	protected static String valuesOf(AutolayoutParameters p) {
		// _verbose and _applyToSelOnlyEnabled are not part of it. Changing only those does not
		// count as different from the last try.
		return p._hierarchicalMethod + " " + p._horizHierarchy + " " + p._lpLayering + " " + p._maxNodesPerLevel + " "
			+ p._minSpacingX + " " + p._minSpacingY + " " + p._forceSpacingParam + " " + p._lineShape + " "
			+ p._selOnTop + " " + p._applyToSelOnly;
	}

	protected void tryLayout() {
		final AutolayoutParameters p = getParamsFromDialog();
		runOffSwing(new Runnable() {
			public void run() {
				_caller.TryNewLayout(p);
				// Set only after TryNewLayout returns normally; if it throws, runOffSwing catches
				// the exception and _tried stays as it was.
				_tried = valuesOf(p);
			}
		}, false);
	}

	protected void ok() {
		final AutolayoutParameters p = getParamsFromDialog();
		runOffSwing(new Runnable() {
			public void run() {
				// Try followed by OK with unchanged values lays the map out once; otherwise OK
				// lays out first, then keeps the result.
				if (!valuesOf(p).equals(_tried))
					_caller.TryNewLayout(p);
				_caller.okayed();
			}
		}, true);
	}

	protected void cancel() {
		runOffSwing(new Runnable() {
			public void run() {
				// With nothing tried the map was never changed, so there is nothing to restore.
				if (_tried != null)
					_caller.RestoreOrigLayout();
			}
		}, true);
	}

	/** Runs r on a new thread with the buttons disabled, then closes the dialog if asked. */
	private void runOffSwing(final Runnable r, final boolean close) {
		// Disabled before the thread starts, so a second click cannot start another callback
		// meanwhile.
		setButtonsEnabled(false);
		Thread t = new Thread("AutolayoutDialog") {
			public void run() {
				try {
					r.run();
				} catch (Exception xcp) {
					// An Exception is printed and the buttons are still re-enabled.
					xcp.printStackTrace();
				}
				// Component changes go back on the Swing thread; the dialog is disposed after
				// re-enabling when close was asked.
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						setButtonsEnabled(true);
						if (close)
							dispose();
					}
				});
			}
		};
		t.start();
	}

	private void setButtonsEnabled(boolean b) {
		_tryBtn.setEnabled(b);
		_okBtn.setEnabled(b);
		_cancelBtn.setEnabled(b);
	}
}
