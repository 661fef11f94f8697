package BrivoLor;

import javax.swing.JLayeredPane;

/**
 * Places the PF keys of the current keyboard type on a grid and tells
 * each key its neighbours (-1 at an edge).
 */
public class PFKeyLayout {
	protected static final int KEY_WIDTH = 24;
	protected static final int KEY_HEIGHT = 23;
	/** columns of the PF key grid by keyboard type 1..7 **/
	protected static final int[] COLUMNS = { 10, 10, 10, 8, 4, 4, 4, 10 };

	protected PrankConfigMain mainfrm = null;

	public PFKeyLayout(PrankConfigMain mainfrm) {
		this.mainfrm = mainfrm;
	}

	/** The number of PF keys of a keyboard type **/
	protected static int keyCount(int kbtype) {
		if (kbtype == 2 || kbtype == 7)
			return 67;
		if (kbtype == 1)
			return 50;
		return 32;
	}

	public JLayeredPane makePFKeyLayout() {
		JLayeredPane pane = new JLayeredPane();
		KbdPFKey[] pfkey = mainfrm.g_pfkey;
		int cols = COLUMNS[mainfrm.g_kbtype];
		for (int i = 0; i < pfkey.length; i++) {
			int row = i / cols;
			int col = i % cols;
			boolean left = col > 0;
			boolean right = col < cols - 1 && i + 1 < pfkey.length;
			boolean top = row > 0;
			boolean bottom = i + cols < pfkey.length;
			int[] coordinate = { col * KEY_WIDTH, row * KEY_HEIGHT,
					top ? i - cols : -1, bottom ? i + cols : -1,
					left ? i - 1 : -1, right ? i + 1 : -1,
					top && left ? i - cols - 1 : -1,
					top && right ? i - cols + 1 : -1,
					bottom && left ? i + cols - 1 : -1,
					bottom && right && i + cols + 1 < pfkey.length ? i + cols + 1 : -1,
					0 };
			pfkey[i].setPFKeyCoordinate(coordinate);
			pane.add(pfkey[i]);
		}
		for (int i = 0; i < pfkey.length; i++)
			pfkey[i].updateIcon();
		return pane;
	}
}
