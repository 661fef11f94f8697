/*
 * Turns real key presses and releases into entries of the current defining sequence. getPoscode
 * maps a KeyEvent to a position code by checking the F-key range, the numpad Enter, the digit and
 * letter rows and then the POSCODES table. keyPressed and keyReleased share the set of held codes,
 * so each press adds one make and only a recorded press gets its break. Each entry is appended to
 * the buffer object, and the pane then shows the whole buffer text again.
 */
package BrivoLor;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.HashSet;

import javax.swing.text.JTextComponent;

/**
    <code>KbdKeyListener</code> takes the real keyboard into the defining
    sequence: a key press adds the key's position code, its release the
    code + 0x100.
 */
public class KbdKeyListener extends KeyAdapter {

    /** set when Alt or F10 took the focus away to the menu bar */
    static boolean menuHotKeyFlag = false;

    /** virtual key code and position code pairs */
    private static final int[][] POSCODES = {
        { KeyEvent.VK_BACK_QUOTE, 1 }, { KeyEvent.VK_MINUS, 12 }, { KeyEvent.VK_EQUALS, 13 },
        { KeyEvent.VK_BACK_SPACE, 15 }, { KeyEvent.VK_TAB, 16 }, { KeyEvent.VK_OPEN_BRACKET, 27 },
        { KeyEvent.VK_CLOSE_BRACKET, 28 }, { KeyEvent.VK_BACK_SLASH, 29 }, { KeyEvent.VK_CAPS_LOCK, 30 },
        { KeyEvent.VK_SEMICOLON, 40 }, { KeyEvent.VK_QUOTE, 41 }, { KeyEvent.VK_ENTER, 43 },
        { KeyEvent.VK_SHIFT, 44 }, { KeyEvent.VK_LESS, 45 }, { KeyEvent.VK_COMMA, 53 },
        { KeyEvent.VK_PERIOD, 54 }, { KeyEvent.VK_SLASH, 55 }, { KeyEvent.VK_CONTROL, 58 },
        { KeyEvent.VK_WINDOWS, 59 }, { KeyEvent.VK_ALT, 60 }, { KeyEvent.VK_SPACE, 61 },
        { KeyEvent.VK_ALT_GRAPH, 62 }, { KeyEvent.VK_CONTEXT_MENU, 65 }, { KeyEvent.VK_INSERT, 75 },
        { KeyEvent.VK_DELETE, 76 }, { KeyEvent.VK_LEFT, 79 }, { KeyEvent.VK_HOME, 80 },
        { KeyEvent.VK_END, 81 }, { KeyEvent.VK_UP, 83 }, { KeyEvent.VK_DOWN, 84 },
        { KeyEvent.VK_PAGE_UP, 85 }, { KeyEvent.VK_PAGE_DOWN, 86 }, { KeyEvent.VK_RIGHT, 89 },
        { KeyEvent.VK_NUM_LOCK, 90 }, { KeyEvent.VK_NUMPAD7, 91 }, { KeyEvent.VK_NUMPAD4, 92 },
        { KeyEvent.VK_NUMPAD1, 93 }, { KeyEvent.VK_DIVIDE, 95 }, { KeyEvent.VK_NUMPAD8, 96 },
        { KeyEvent.VK_NUMPAD5, 97 }, { KeyEvent.VK_NUMPAD2, 98 }, { KeyEvent.VK_NUMPAD0, 99 },
        { KeyEvent.VK_MULTIPLY, 100 }, { KeyEvent.VK_NUMPAD9, 101 }, { KeyEvent.VK_NUMPAD6, 102 },
        { KeyEvent.VK_NUMPAD3, 103 }, { KeyEvent.VK_DECIMAL, 104 }, { KeyEvent.VK_SUBTRACT, 105 },
        { KeyEvent.VK_ADD, 106 }, { KeyEvent.VK_ESCAPE, 110 }, { KeyEvent.VK_PRINTSCREEN, 124 },
        { KeyEvent.VK_SCROLL_LOCK, 125 }, { KeyEvent.VK_PAUSE, 126 } };

    /** letters and digits in the order of their position codes */
    private static final String KEYROWS = "1234567890QWERTYUIOPASDFGHJKLZXCVBNM";
    /**
     * The first position code of each KEYROWS row and that row's length: digits take 2..11, Q to P
     * take 17..26, A to L take 31..39 and Z to M take 46..52.
     */
    private static final int[] KEYROW_START = { 2, 17, 31, 46 };
    private static final int[] KEYROW_LENGTH = { 10, 10, 9, 7 };

    protected PrankConfigMain mainfrm = null;
    protected JTextComponent msgpane = null;
    protected ProgObjCls bufProgObj = null;
    /**
     * Position codes now held down; a release with no recorded press adds nothing.
     */
    private HashSet<Integer> keysdown = new HashSet<Integer>();

    public KbdKeyListener(PrankConfigMain mainfrm, JTextComponent msgpane, ProgObjCls buf) {

        this.mainfrm = mainfrm;
        this.msgpane = msgpane;
        this.bufProgObj = buf;
    }

    public void keyPressed(KeyEvent evt) {

        int code = getPoscode(evt);
        // The flag is static, so every listener shares it; the key still goes into the sequence
        // below.
        if (evt.getKeyCode() == KeyEvent.VK_ALT || evt.getKeyCode() == KeyEvent.VK_F10) {
            menuHotKeyFlag = true;
        }
        // a held key repeats its press: only the first one is a make
        if (code != 0 && keysdown.add(code)) {
            addKey((short) code);
        }
        evt.consume();
    }

    public void keyReleased(KeyEvent evt) {

        int code = getPoscode(evt);
        if (code != 0 && keysdown.remove(code)) {
            addKey((short) (code | 0x100));
        }
        evt.consume();
    }

    private void addKey(short code) {

        if (bufProgObj == null) {
            return;
        }
        // The low byte picks the name, so a make and its break share one name: Q's break 0x111 &
        // 0xFF is 17, Q.
        bufProgObj.addContent(mainfrm.g_poscodename[code & 0xFF], code);
        msgpane.setText(bufProgObj.getContent());
    }

    /**
     * The position code of a key event, 0 for a key the keyboard lacks.
     */
    protected static int getPoscode(KeyEvent evt) {

        int vk = evt.getKeyCode();
        boolean right = evt.getKeyLocation() == KeyEvent.KEY_LOCATION_RIGHT;
        // F1 to F12 have consecutive virtual key codes, so F5 gives 112 + 4 = 116.
        if (vk >= KeyEvent.VK_F1 && vk <= KeyEvent.VK_F12) {
            return 112 + vk - KeyEvent.VK_F1;
        }
        // Numpad Enter has the same virtual key code as the main Enter; only its location tells
        // them apart.
        if (vk == KeyEvent.VK_ENTER && evt.getKeyLocation() == KeyEvent.KEY_LOCATION_NUMPAD) {
            return 108;
        }
        // Digit and letter virtual key codes equal their upper-case ASCII characters, so the code
        // is looked up in KEYROWS directly. Example: Q is index 10, past the 10 digits, so row 1
        // gives 17 + 0 = 17.
        int pos = KEYROWS.indexOf(vk);
        if (vk < 128 && pos >= 0) {
            for (int row = 0; ; row++) {
                if (pos < KEYROW_LENGTH[row]) {
                    return KEYROW_START[row] + pos;
                }
                pos -= KEYROW_LENGTH[row];
            }
        }
        for (int i = 0; i < POSCODES.length; i++) {
            if (POSCODES[i][0] == vk) {
                // The table holds the left-hand codes; when the event reports the right location,
                // 44 becomes 57, 58 becomes 64, 59 becomes 63 and 60 becomes 62.
                int code = POSCODES[i][1];
                // the right Shift, Ctrl, Win and Alt
                if (right && code == 44) return 57;
                if (right && code == 58) return 64;
                if (right && code == 59) return 63;
                if (right && code == 60) return 62;
                return code;
            }
        }
        // 0 means the keyboard has no such key, and both handlers then skip the event.
        return 0;
    }
}

/* End of KbdKeyListener.java */
