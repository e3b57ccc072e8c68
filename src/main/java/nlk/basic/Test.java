/*
 * Opens an empty 400x300 frame with a BorderLayout content pane as a manual test, printing a
 * marker line to standard output around each setup step.
 */
package nlk.basic;

import java.awt.BorderLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.WindowConstants;

import nlk.base.MIMEType;

public class Test {
    public static void main(String args[]) {
        System.out.println("--> Test program started.");

        // Create a JFrame object
        final JFrame frame = new JFrame();
        System.out.println("--> JFrame created.");

        final String fileName = "file:/d:/media/video/dog.mpeg";
        final MIMEType mimeType = new MIMEType("video", "mpeg");

        System.out.println("--> About to set content pane.");
        frame.getContentPane().setLayout(new BorderLayout());
        System.out.println("--> Viewer created and added to frame.");

        // The frame is disposed on close, but the listener's windowClosing runs first, so both log
        // lines print before disposal.
        frame.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        frame.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent evt) {

                System.out.println("--> Window closed.");
                System.out.println("--> Exiting.");

            }
        });

        // Set the size of the frame
        frame.setSize(400, 300);

        // Set visible to TRUE to make the GUI visible
        frame.setVisible(true);
        // Lays out the contents again now that the frame is showing.
        System.out.println("--> About to validate JFrame");
        frame.validate();

    }

}
