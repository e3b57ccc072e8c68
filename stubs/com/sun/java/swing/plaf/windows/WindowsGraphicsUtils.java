package com.sun.java.swing.plaf.windows;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.AbstractButton;
import javax.swing.JMenuItem;
import javax.swing.UIManager;
import javax.swing.plaf.basic.BasicGraphicsUtils;

/**
 * Stand-in for outside code that is not served: the Windows look-and-feel text painter exists
 * only in a Windows JDK. This one draws a button's text, greyed when the button is disabled,
 * with the mnemonic underlined unless {@link WindowsLookAndFeel#isMnemonicHidden()} says no.
 */
public class WindowsGraphicsUtils {
	/**
	 * Paints the text of a button (menu item) in the given rectangle.
	 * @param g the graphics context
	 * @param b the button whose text is drawn
	 * @param textRect the area of the text
	 * @param text the text
	 * @param textShiftOffset shift, in pixels, to the right and down
	 */
	public static void paintText(Graphics g, AbstractButton b, Rectangle textRect, String text,
			int textShiftOffset) {
		if (text == null || text.length() == 0)
			return;
		FontMetrics fm = g.getFontMetrics();
		int mnemIndex = b.getDisplayedMnemonicIndex();
		if (WindowsLookAndFeel.isMnemonicHidden())
			mnemIndex = -1;
		int x = textRect.x + textShiftOffset;
		int y = textRect.y + fm.getAscent() + textShiftOffset;
		Color old = g.getColor();
		if (b.getModel().isEnabled()) {
			g.setColor(b.getForeground());
			BasicGraphicsUtils.drawStringUnderlineCharAt(g, text, mnemIndex, x, y);
		} else {
			Color shadow = UIManager.getColor("Button.shadow");
			Color hilite = UIManager.getColor("Button.highlight");
			Color disabled = UIManager.getColor(b instanceof JMenuItem
					? "MenuItem.disabledForeground" : "Button.disabledForeground");
			if (disabled == null)
				disabled = (shadow != null) ? shadow : Color.GRAY;
			if (!(b instanceof JMenuItem) || hilite == null) {
				g.setColor(disabled);
				BasicGraphicsUtils.drawStringUnderlineCharAt(g, text, mnemIndex, x, y);
			} else {
				// Etched look: a light copy one pixel down and right, the grey text on top.
				g.setColor(hilite);
				BasicGraphicsUtils.drawStringUnderlineCharAt(g, text, mnemIndex, x + 1, y + 1);
				g.setColor(disabled);
				BasicGraphicsUtils.drawStringUnderlineCharAt(g, text, mnemIndex, x, y);
			}
		}
		g.setColor(old);
	}
}
