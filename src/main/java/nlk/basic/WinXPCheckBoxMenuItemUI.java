package nlk.basic;

import com.sun.java.swing.plaf.windows.WindowsGraphicsUtils;
import com.sun.java.swing.plaf.windows.WindowsLookAndFeel;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.ButtonModel;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicCheckBoxMenuItemUI;
import javax.swing.plaf.basic.BasicGraphicsUtils;

/**
 * Check-box menu item UI that paints its label like a Windows menu and hides the mnemonic
 * underline when the look and feel says so.
 */
public class WinXPCheckBoxMenuItemUI extends BasicCheckBoxMenuItemUI {
    /**
     Returns an instance of WinXPCheckBoxMenuItemUI
     @param c a component
     @return an instance of WinXPCheckBoxMenuItemUI
     */
    public static ComponentUI createUI(JComponent c) {
        return new WinXPCheckBoxMenuItemUI();
    }

    /**
     Draws the text associated with the given menu item. The text is drawn
     at x, y using the graphics context g. The mnemonic is underlined.
     @param g a graphics context
     @param mi the menu item to paint
     @param textRect the text area
     @param text the string to paint
     */
    protected void paintText(Graphics g, JMenuItem mi, Rectangle textRect,
                             String text) {
        ButtonModel model = mi.getModel();
        if (!model.isEnabled()) { // *** paint the text disabled
            // A disabled item is drawn by the Windows helper, which takes care of the greyed look.
            // The final argument 0 asks for no text shift.
            WindowsGraphicsUtils.paintText(g, mi, textRect, text, 0);
        } else { // *** paint the text normally

            FontMetrics fm = g.getFontMetrics();
            int mnemIndex =  mi.getDisplayedMnemonicIndex();
            // An index of -1 makes drawStringUnderlineCharAt underline nothing.
            if (WindowsLookAndFeel.isMnemonicHidden()) {
                mnemIndex = -1;
            }

            // The caller's colour is restored after drawing, so the Graphics object is left as it
            // was given.
            Color color = g.getColor();       // save original color
            // An armed item, or an open JMenu, uses the selection foreground so the text stays
            // readable on the highlight.
            if (model.isArmed() || (mi instanceof JMenu
                    && model.isSelected())) {
                g.setColor(selectionForeground); // Uses protected field.
            }

            BasicGraphicsUtils.drawStringUnderlineCharAt(g,text, mnemIndex,
                            textRect.x, textRect.y + fm.getAscent());
            g.setColor(color);

        }
    }
}
