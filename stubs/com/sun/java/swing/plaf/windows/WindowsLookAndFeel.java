package com.sun.java.swing.plaf.windows;

import javax.swing.UIManager;
import javax.swing.plaf.metal.MetalLookAndFeel;

/**
 * Stand-in for outside code that is not served: the Windows look and feel exists only in a
 * Windows JDK. This one is the Metal look and feel under the Windows name. Mnemonic underlines
 * are hidden while it is the installed look and feel, unless "Button.showMnemonics" is set.
 */
public class WindowsLookAndFeel extends MetalLookAndFeel {
	public String getName() {
		return "Windows";
	}

	public String getID() {
		return "Windows";
	}

	/**
	 * Tells whether mnemonic underlines are hidden: only under this look and feel, and not when
	 * the "Button.showMnemonics" default asks for them.
	 */
	public static boolean isMnemonicHidden() {
		// Unlike the real Windows look and feel, this stub never shows the underlines when Alt is
		// pressed.
		return UIManager.getLookAndFeel() instanceof WindowsLookAndFeel
				&& !UIManager.getBoolean("Button.showMnemonics");
	}
}
