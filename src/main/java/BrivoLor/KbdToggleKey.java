package BrivoLor;

import java.awt.event.MouseEvent;

import javax.swing.text.JTextComponent;

/**
    <code>KbdToggleKey</code> is a modifier key of the keyboard simulator:
    one click makes the key and holds it down, the next click breaks it.
 */
public class KbdToggleKey extends KbdDefiningKey {

    protected boolean keydown = false;

    public KbdToggleKey(PrankConfigMain mainfrm, 
                        String basename, 
                        int poscode, 
                        JTextComponent msgpane, 
                        ProgrammableObject defpo) {
        super(mainfrm, basename, poscode, msgpane, defpo);
    }

    /**
     * Adds the make when the key is up, the break when it is held.
     */
    public void mousePressed(MouseEvent evt) {

        if (evt.getButton() != MouseEvent.BUTTON1 || defpo == null) {
            return;
        }

        int size = defpo.getContentSize();
        // The argument picks the entry: 0 adds the key's make, 256 (0x100) its break. For example,
        // position 44 gives 44 or 44 | 0x100, as the sequences in the tests show.
        addDefiningKey(keydown ? 256 : 0);
        // Flip the state only if an entry was really added. A refused entry, such as one into a
        // full sequence, leaves the size and the key's state as they were.
        if (defpo.getContentSize() != size) {
            setKeyDown(!keydown);
        }
    }

    /**
     * The state changes on press only, so a release does nothing.
     */
    public void mouseReleased(MouseEvent evt) {

    }

    /**
     * Holds the key down or lets it up.
     */
    protected void setKeyDown(boolean down) {

        keydown = down;
        setIcon(down ? downimg : upimg);
    }

    /**
     * Lets the key up.
     */
    public void reset() {

        setKeyDown(false);
    }
}

/* End of KbdToggleKey.java */
