package BrivoLor;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JDialog;
import javax.swing.text.JTextComponent;

/**
    <code>InputKbdDialog</code> is a modal dialog that hosts an
    <code>InputKbdPane</code> for the user to define key sequences.
    The dialog is shown centred on the screen.
 
    @see InputKbdPane
    @see PrankConfigMain
 */
public class InputKbdDialog extends JDialog {

    protected InputKbdPane inputkbdpane = null;

    protected PrankConfigMain mainfrm = null;

    protected Container mainpane = null;

    protected JTextComponent parmsgpane = null;

    protected ProgrammableObject progobj = null;

    protected int moduletype = 0;

    
    /**
     * Constructor
     *
     * @param mainfrm The main <code>JFrame</code> object.
     * @param msgpane  The <code>javax.swing.text.JTextComponent</code> location for keyboard configuration input.
     * @param progobj  The <code>ProgrammableObject</code> which contain the finished input keys.
     * @param title    The title string.
     * @param mtype    The module type.
     */
    public InputKbdDialog(PrankConfigMain mainfrm, JTextComponent msgpane, ProgrammableObject progobj, String title, int mtype) {

        super(mainfrm, title, true); 
        this.mainfrm = mainfrm; 
        this.parmsgpane = msgpane;
        this.progobj = progobj;
        this.moduletype = mtype;

        mainpane = getContentPane();
        inputkbdpane = new InputKbdPane(this.mainfrm, 
                                        this.moduletype, 
                                        this.parmsgpane, 
                                        this.progobj, 
                                        this);
        mainpane.add(inputkbdpane);
        addWindowListener(new InputKbdDialogWindowListener());

        setSize(620, 350);
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        Rectangle frmbounds = getBounds();
        // Centres the dialog using the bounds set just above. For example, on a 1920x1080 screen a
        // 620x350 dialog goes to (650, 365).
        setLocation((screenSize.width  - frmbounds.width) / 2, 
                    (screenSize.height - frmbounds.height) / 2);
        // The dialog is modal, so this call blocks until the user closes it, and the constructor
        // returns only then. It must stay last so that the size and the centred location are
        // already applied when the dialog appears.
        setVisible(true);
    }

    class InputKbdDialogWindowListener extends WindowAdapter {

        public void windowOpened(WindowEvent e) {

            // Focus is requested once the window is open, because a focus request made before the
            // window is showing has no effect.
            inputkbdpane.requestDefaultFocus();
            inputkbdpane.requestFocus();
        }

        public void windowClosing(WindowEvent e) {

            // Closing this dialog also disposes any open virtual-key dialog, so that it does not
            // outlive the dialog that opened it.
            mainfrm.g_inputkbddlg = null;

            if (mainfrm.g_inputVirKeyDlg != null) {

                mainfrm.g_inputVirKeyDlg.dispose();
                mainfrm.g_inputVirKeyDlg = null;
            }
        }
    }
}

/* End of InputKbdDialog */
