/*
 * Builds and shows a non-modal dialog with a simulator key for each position code that has a name
 * but no key in the main frame's kb array. Each key is tied to the same text pane and sequence
 * buffer as the simulator, so clicks here extend the sequence being defined. Closing the window
 * clears the main frame's reference to the dialog.
 */
package BrivoLor;

import java.awt.FlowLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

/**
    <code>KbdExtendedKeyDlg</code> is a non-modal dialog with the keys
    that the keyboard simulator panel lacks; they add to the same
    defining sequence as the panel's keys.
 */
public class KbdExtendedKeyDlg extends JDialog {

    public KbdExtendedKeyDlg(final PrankConfigMain mainfrm, JDialog owner, JTextComponent msgpane, ProgObjCls buf) {

        super(owner, "Extended Keys", false);
        init(mainfrm, msgpane, buf);
    }

    public KbdExtendedKeyDlg(final PrankConfigMain mainfrm, JTextComponent msgpane, ProgObjCls buf) {

        super(mainfrm, "Extended Keys", false);
        init(mainfrm, msgpane, buf);
    }

    private void init(final PrankConfigMain mainfrm, JTextComponent msgpane, ProgObjCls buf) {

        // The simulator pane that contains msgpane; every key made below is given it.
        InputKbdPane pane = (InputKbdPane) SwingUtilities.getAncestorOfClass(InputKbdPane.class, msgpane);
        getContentPane().setLayout(new FlowLayout(FlowLayout.LEFT));

        for (int i = 1; i < mainfrm.g_poscodename.length; i++) {

            // Both tests are needed: a code without a name has no key at all, and a code that
            // already has a key in kb is on the simulator itself.
            if (mainfrm.g_poscodename[i] != null && mainfrm.kb[i] == null) {

                KbdDefiningKey key = new KbdDefiningKey(mainfrm, mainfrm.g_imagedir + "kbd_" + i, i, msgpane, buf);
                key.updateContainerData(pane, msgpane, buf);
                getContentPane().add(new JLabel(mainfrm.g_poscodename[i]));
                getContentPane().add(key);
            }
        }

        addWindowListener(new WindowAdapter() {

            public void windowClosing(WindowEvent e) {

                mainfrm.g_inputExtKeyDlg = null;
            }
        });

        pack();
        setLocationRelativeTo(mainfrm);
        setVisible(true);
    }
}

/* End of KbdExtendedKeyDlg.java */
