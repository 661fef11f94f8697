package BrivoLor;

import java.awt.Color;
import java.util.Vector;

/**
 * A key definition sequence. Each entry holds the key code in its low 8 bits, with 0x100 set for a
 * release. A zero entry ends the sequence, and g_size counts the entries before it.
 */
public class ProgObjCls implements ProgrammableObject {
	protected short[] g_DefSeq = null;
	protected Vector g_Content = null;
	protected int g_DefSeqLimit = 32;

	protected int g_size = 0;

	protected String g_Name = "";

	protected PrankConfigMain mainfrm = null;
	static int c = 0;

	public ProgObjCls(ProgrammableObject in_prgobj) {
		mainfrm = in_prgobj.getMainfrm();
		g_DefSeqLimit = in_prgobj.getDefSeqLimit();
		g_DefSeq = new short[g_DefSeqLimit];
		g_Name = in_prgobj.getName();

		g_size = 0;
		short[] buf = in_prgobj.getDefSeqByteArray();
		// The source array must hold at least g_DefSeqLimit entries.
		for (int i = 0; i < g_DefSeqLimit; i++) {
			g_DefSeq[i] = buf[i];
		}

		// size is the number of entries before the first zero
		int i = 0;
		for (i = 0; i < g_DefSeq.length; i++) {
			if (g_DefSeq[i] == 0)
				break;
		}
		// Example: {0x2c, 0x12c, 0, ...} gives a size of 2.
		g_size = i;

	} //end ProgObjCls

	public ProgObjCls(PrankConfigMain in_mainfrm, int defseqlimit, String name) {
		mainfrm = in_mainfrm;
		g_DefSeqLimit = defseqlimit;
		g_DefSeq = new short[g_DefSeqLimit];
		g_Name = name;

	}

	/************** start data getter and setter  *********************/
	public PrankConfigMain getMainfrm() {
		return mainfrm;
	}

	public String getName() {
		return g_Name;
	}

	public void clearContent() {
		resetDefSeq();
		g_size = 0;
	}

	public void resetDefSeq() {

		for (int i = 0; i < g_DefSeq.length; i++) {
			g_DefSeq[i] = 0;
		}

	}

	/** Remove last content **/
	public void removeLastContent() {
		if (g_size == 0) {
			mainfrm.printStatusMsg("No content can be removed");
			return;
		} else {
			int i = 0;
			if (g_size < 2) {
				g_size = 0;
				resetDefSeq();
				mainfrm.resetDefiningKeys();
				return;
			}
			// The mask 0x1FF keeps the code and release bit. Last 0x11E after 0x1E means a press
			// and its release, and both are removed together.
			if ((g_DefSeq[g_size - 1] & 0x0001FF) == ((g_DefSeq[g_size - 2] | 0x000100))) { //the last one releases the key pressed just before it
				g_DefSeq[g_size - 1] = 0;
				g_DefSeq[g_size - 2] = 0;
			} else {
				short di = (short) ((g_DefSeq[g_size - 1]) & (0x0000FF)); //get key code
				if ((g_DefSeq[g_size - 1] & (0x00000100)) == 0x0) {//press event
					mainfrm.setDefiningKeyStats(di, true);
				} else {
					mainfrm.setDefiningKeyStats(di, false);
				}
				g_DefSeq[g_size - 1] = 0;
			}

			int j = 0;
			// Shift the non-zero entries forward so the zero terminator follows the last kept
			// entry.
			for (i = 0; i < g_DefSeq.length; i++) {
				if (g_DefSeq[i] != 0) {
					g_DefSeq[j] = g_DefSeq[i];
					j++;
				}
			}
			for (i = j; i < g_DefSeq.length; i++) { //the rest of array set as zero if any
				g_DefSeq[i] = 0;
			}
			g_size = j;
		}
	}

	public void addContent(String s, short scancode) {
		// check the sequence limit
		int cntpressbreak = 0;

		//count keys still held down
		for (int i = 0; i < g_size; i++) {
			// Held keys are presses minus releases. Example: press A, press B, release B leaves 1.
			if ((g_DefSeq[i] & (0x00000100)) == 0x00000000) {//press event
				cntpressbreak++;
			} else {
				cntpressbreak--;
			}
		}

		// print warning msg to user if combination key is bigger than 5 
		if (cntpressbreak > 5){
			mainfrm.printStatusMsg(new Color(0xE3,0x72,0x00), getName() + " Depress over 6 keys at the same time may cause PF-Key output error! (For USB Keyboard)");
		}
		//above was for USB keyboard check

		//leave room for releasing every held key
		if (g_size + cntpressbreak + 1 > g_DefSeqLimit) {
			if ((scancode & (0x00000100)) == 0x0) {
				mainfrm.printStatusMsg(Color.red, getName() + " 16 key defining is full");
				return;
			}
		}

		if (isToggleKey(scancode)) {
			if (g_size + 1 > g_DefSeqLimit) {
				mainfrm.printStatusMsg(Color.red, getName() + " 16 key defining is full");
				return;
			}
			g_DefSeq[g_size++] = scancode;
		} else {
			if (g_size + 1 > g_DefSeqLimit) {
				mainfrm.printStatusMsg(Color.red, getName() + " 16 key defining is full");
				return;
			}
			g_DefSeq[g_size++] = scancode;
		}
	}

	public void setDefSeqByteArray(short buf[]) {
		// buf must hold at least g_DefSeq.length entries. The size is recounted up to the first
		// zero.
		System.arraycopy(buf, 0, g_DefSeq, 0, g_DefSeq.length);
		// size is the number of entries before the first zero
		int i = 0;
		for (i = 0; i < g_DefSeq.length; i++) {
			if (g_DefSeq[i] == 0)
				break;
		}
		g_size = i;

	} //end setDefSeqByteArray

	public String getContent() {
		return makeContent();
	}

	public short[] getDefSeqByteArray() {
		// This is the live array, so writes by the caller change the sequence without updating
		// g_size.
		return g_DefSeq;
	}

	public int getContentSize() {
		return g_size;
	}

	public void incSize() {
		// Only the count moves; the caller must have written the entry.
		g_size++;
	}

	public int getDefSeqLimit() {
		return g_DefSeqLimit;
	}

	/*********** end data getter and setter *************************/

	public String makeContent() {
		return makeContent(mainfrm.g_showmakebreak);
	}

	/** Builds the display text of the sequence; release events are shown with '^' when showmakebreak is set **/
	public String makeContent(boolean showmakebreak) {
		int i = 0;
		StringBuffer sb = new StringBuffer();

		if (g_DefSeq[0] == 0) {
			sb.append("/* empty */");
			return sb.toString();
		} else {
			while (i < g_DefSeqLimit) {
				if (g_DefSeq[i] == 0x0000) {
					break;
				}
				// The low byte indexes g_poscodename, so that table needs an entry for every code
				// stored.
				String keyname = mainfrm.g_poscodename[(g_DefSeq[i] & (0x000000FF))];

				// Release entries are omitted entirely unless showmakebreak is set.
				if (((g_DefSeq[i] & (0x00000100)) != 0x00000000) && (showmakebreak)) {
					sb.append("   ^" + keyname);
				} else if ((g_DefSeq[i] & (0x00000100)) == 0x00000000) {
					sb.append("   " + keyname);
				}
				i++;
			}
		}
		return sb.toString();
	}

	/** Decides whether the key code belongs to a toggle key. **/
	boolean isToggleKey(short keycode) {
		// Only the low byte is checked, so a press and its release classify alike.
		short rc = (short) (keycode & 0x0000FF);
		if ((rc == 0x2c) || (rc == 0x39) || (rc == 0x3c) || (rc == 0x3e) || (rc == 0x3b) || (rc == 0x3f) || (rc == 0x3a) || (rc == 0x40)) {
			return true;
		} else {
			return false;
		}
	}

} //end ProgObjCls..
