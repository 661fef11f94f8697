/*
 * Builds the panel for configuring the PF keys. It takes the key array shared through the main
 * frame and makes this panel the parent of each key. It lays out the key layer at a position
 * chosen by keyboard type, and places an input pane for the selected key below it. The selected
 * key becomes the main frame's active key and gets an icon chosen by its combined type. With a
 * null layout, every child needs explicit bounds to appear.
 */
package BrivoLor;

import java.awt.Dimension;
import java.awt.event.MouseListener;
import java.util.Hashtable;

import javax.swing.ImageIcon;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.undo.UndoManager;

public class PFKeyConfig extends JPanel {
	protected static final int MAX_KEY_ROW_WIDTH = 416;
	protected static final int KEY_PANE_HEIGHT = 240;
	protected static final int MAX_NO_DEF_KEYS = 32;
	protected PrankConfigMain mainfrm = null;
	protected UndoAction undoAction = null;
	protected RedoAction redoAction = null;
	protected UndoManager undomgr = new UndoManager();
	protected Hashtable actions = new Hashtable();
	protected KbdPFKey pfkey[] = null;
	protected InputKbdPane inputkbdpane = null;
	protected JPanel messagepane = null;
	protected byte seqbuf[] = new byte[MAX_NO_DEF_KEYS];
	protected static final int MAX_MSLEN = 128;

	protected static Dimension KEY_DIMENSION = new Dimension(26, 24);

	public PFKeyConfig(PrankConfigMain in_mainfrm, int selkeyindex) {
		mainfrm = in_mainfrm;
		pfkey = mainfrm.g_pfkey;

		/** to set pfkey's parent **/
		for (int j = 0; j < pfkey.length; j++) {
			pfkey[j].setParent(this);
			/** to remove Default MouseListener **/
			MouseListener[] temp = pfkey[j].getListeners(MouseListener.class);
			for (int i = 0; i < temp.length; i++)
				pfkey[j].removeMouseListener(temp[i]);

			pfkey[j].addMouseListener(pfkey[j]);
			pfkey[j].updateIcon();
		}

		PFKeyLayout pflayout = new PFKeyLayout(mainfrm);

		JLayeredPane pfkeylayer = pflayout.makePFKeyLayout();

		// Types 1 to 7 each get fixed bounds; any other type leaves the layer's bounds unset.
		if (mainfrm.g_kbtype == 1) {
			pfkeylayer.setBounds(40, 10, 670, 180);
		}

		else if (mainfrm.g_kbtype == 2) {
			pfkeylayer.setBounds(120, 20, 660, 175);
		}

		else if (mainfrm.g_kbtype == 3) {
			pfkeylayer.setBounds(130, 40, 640, 150);
		}

		else if (mainfrm.g_kbtype == 4) {
			pfkeylayer.setBounds(250, 0, 670, 195);
		}

		else if (mainfrm.g_kbtype == 5) {
			pfkeylayer.setBounds(250, 0, 670, 195);
		}

		else if (mainfrm.g_kbtype == 6) {
			pfkeylayer.setBounds(250, 0, 670, 195);
		}

		else if (mainfrm.g_kbtype == 7) {
			pfkeylayer.setBounds(40, 10, 670, 180);
		}

		if (inputkbdpane == null) {
			inputkbdpane = new InputKbdPane(mainfrm, 1, null, mainfrm.g_pfkey[selkeyindex], this);
			add(inputkbdpane);
			mainfrm.g_activePFKey = mainfrm.g_pfkey[selkeyindex];
			// The index is zero-based and the image number one-based with two digits: index 8
			// gives "PF09", index 9 gives "PF10".
			String pfname = "/BrivoLor/KeyImage/common/PF" + (selkeyindex < 9 ? "0" : "") + (selkeyindex + 1);
			// Types 0 and 1 share the "w-2" image and type 16 uses "h-2"; other types keep the
			// icon set by updateIcon in the loop above.
			if (mainfrm.g_pfkey[selkeyindex].getCombinedType() == 0) {
				mainfrm.g_pfkey[selkeyindex].setIcon(new ImageIcon(getClass().getResource(pfname + "w-2.gif")));
			} else if (mainfrm.g_pfkey[selkeyindex].getCombinedType() == 1) {
				mainfrm.g_pfkey[selkeyindex].setIcon(new ImageIcon(getClass().getResource(pfname + "w-2.gif")));
			}

			else if (mainfrm.g_pfkey[selkeyindex].getCombinedType() == 16) {
				mainfrm.g_pfkey[selkeyindex].setIcon(new ImageIcon(getClass().getResource(pfname + "h-2.gif")));
			}
		}

		// Starts at y 195, just under the tallest key-layer bounds above (0 + 195).
		inputkbdpane.setBounds(0, 195, 670, 270);
		setLayout(null);
		add(pfkeylayer);
		add(inputkbdpane);
		requestFocus();
		validate();

		addMouseListener(new PrankToolKit.KbdPaneMouseListener(inputkbdpane));
	}

}
