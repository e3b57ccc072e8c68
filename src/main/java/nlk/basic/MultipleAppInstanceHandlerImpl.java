/*
 * Warns the user about a second running copy with a dialog over the startup frame, taking its text
 * from a resource bundle, and returns false.
 */
package nlk.basic;

import javax.swing.JOptionPane;

import core.util.CoreOptionPane;
import core.util.CoreStarter;
import core.util.I18N;
import core.util.MultipleAppInstanceHandler;

public class MultipleAppInstanceHandlerImpl implements MultipleAppInstanceHandler {

    public boolean checkIfMultipleInstancesShouldBeAllowed() {
        // Both dialog strings are looked up by key in this bundle.
        I18N i18n = new I18N("nlk.basic.encodings.MultipleInstancesDialog");
        CoreOptionPane.showMessageDialog(
                CoreStarter.getStartupFrame(),
                i18n.getString("Multiple_Instances_Dialog_Message"),
                i18n.getString("Multiple_Instances_Dialog_Title"),
                JOptionPane.WARNING_MESSAGE);
        System.out.println("***** Multiple copies *****");
        // The answer is false in every case, after the dialog and console line.
        return false;
    }
}
