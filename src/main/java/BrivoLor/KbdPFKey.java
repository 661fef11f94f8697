/*
 * A Swing button for one programmable PF key in a keyboard layout editor. It holds a sequence of
 * up to 32 short codes that ends at the first zero. In each code the low byte names a key
 * position, and bit 0x100 marks the break half of a make/break pair. updateIcon and clicked pick a
 * GIF and a size for the key from two things: whether the sequence is empty, and how the key is
 * merged with its neighbours (combinedtype). The keys share editing state through fields of the
 * main frame: the active key, an edit buffer, the key array that the neighbour indices point into,
 * and the highlighted partner keys. mousePressed saves or discards the buffer's edits before
 * clicked makes this key the active one.
 */
package BrivoLor;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLayeredPane;
import javax.swing.JOptionPane;
import javax.swing.text.JTextComponent;

/**
 * PF key button class, which is used in PFKeyConfig class
 */
public class KbdPFKey extends JButton implements
		MouseListener,ProgrammableObject {

	// Static constant
	private static final int OFF = 1;

	/**
	 * Used as the trailing number in icon file names: clicked builds the highlighted image with
	 * ON, and updateIcon always builds names with OFF.
	 */
	private static final int ON = 0x2;

	private JTextComponent msgpane = null;

	// Attribute
	private Vector content = new Vector();

	// -- Defining sequence
	private int defseqlimit = 32;

	/**
	 * Each non-zero entry's low byte indexes mainfrm.g_poscodename, and bit 0x100 marks a break.
	 * The first zero entry ends the sequence.
	 */
	private short defseq[] = new short[defseqlimit];

	// -- Miscellaneous fields
	private int keycode = 0;

	/**
	 * Count of leading non-zero entries in defseq. setDefSeqByteArray, clearContent and
	 * removeLastContent keep it in step; resetDefSeq alone does not.
	 */
	private int size = 0;

	private String keyname = "";

	private String imgfile = null;

	private JComponent parent = null;

	/**
	 * Chooses the status text in clicked: "Start to define" when false, "Modify" when true.
	 * resetDefSeq sets it back to false.
	 */
	private boolean saved = false;

	private PrankConfigMain mainfrm = null;

	private int keywidth = 24;

	private int keyheight = 23;

	private int wkeywidth = 32;

	private boolean enabled = true;

	private boolean visibled = true;

	private boolean combined = false;

	private boolean paintrect = false;

	/**
	 * Merge codes: 0 is a single key. 1 is the left of a horizontal pair, drawn double width, and
	 * 2 is its hidden right half. 16 is the top of a vertical pair and 32 its hidden bottom. 48 is
	 * the top-left owner of a 2x2 block; 64, 80 and 96 are its hidden top-right, bottom-left and
	 * bottom-right members.
	 */
	private int combinedtype = 0;

	/**
	 * When mainfrm.g_kbtype is 3, image names and labels use this table's entry at keycode+1 in
	 * place of keycode+1 itself.
	 */
	private int[] ordering_can = PrankConstant.CANPOS_ORDERING_LAYOUT;

	private boolean endright = false;

	private boolean endbottom = false;

	private int axislimit = 0;

	private int axisindex = 0;

	// -- Axis of key
	protected int axisX = 0;

	/**
	 * Pixel origin passed to every setBounds call on this key.
	 */
	protected int axisY = 0;

	// -- Relationship between this key and others
	protected int leftIndex = -1;

	/**
	 * The neighbour fields hold indices into mainfrm.g_pfkey, with -1 meaning no neighbour. Merged
	 * keys use them to find the owner or partners of their group.
	 */
	protected int rightIndex = -1;

	protected int topIndex = -1;

	protected int bottomIndex = -1;

	protected int LTIndex = -1;

	protected int RTIndex = -1;

	protected int LBIndex = -1;

	protected int RBIndex = -1;

	/**
	 * Copies only the image path, code, name, frame, pane and size; the sequence, merge type and
	 * coordinates start fresh. Like every constructor, this one adds the new key to
	 * mainfrm.g_pfkeylst.
	 */
	public KbdPFKey(KbdPFKey key) {
		this(key.imgfile, key.keycode, key.keyname, key.mainfrm,
				key.msgpane, key.keywidth, key.keyheight);
	}

	public KbdPFKey(String imgfile, int keycode, String keyname,
			PrankConfigMain mainfrm) {
		this(imgfile, keycode, keyname, mainfrm, null, 24, 23);
	}

	public KbdPFKey(String imgfile, int keycode, String keyname,
			PrankConfigMain mainfrm, JTextComponent msgpane) {
		this(imgfile, keycode, keyname, mainfrm, msgpane, 24, 23);
	}

	/**
	 * updateIcon(OFF) runs while defseq is still all zero and combinedtype is 0. It therefore
	 * takes the undefined branch, which never reads mainfrm, so a null frame is tolerated here.
	 * The size it uses is the field default, 24x23, before keywidth and keyheight are assigned.
	 */
	public KbdPFKey(String imgfile, int keycode, String keyname,
			PrankConfigMain mainfrm, JTextComponent msgpane,
			int keywidth, int keyheight) {
		super();
		this.setVisible(true);
		this.imgfile = imgfile;
		this.keycode = keycode;
		this.keyname = keyname;
		this.mainfrm = mainfrm;
		this.parent = null;
		this.msgpane = msgpane;
		this.size = 0;
		if (this.mainfrm != null)
			this.mainfrm.g_pfkeylst.add(this);
		updateIcon(OFF);
		this.combinedtype = 0;
		setMargin(new Insets(0, 0, 0, 0));
		this.keywidth = keywidth;
		this.keyheight = keyheight;
		setPFKeySize(new Dimension(this.keywidth, this.keyheight));
		this.addMouseListener(this);
		for (int idx = 0; idx < this.defseq.length; idx++) {
			this.defseq[idx] = 0;
		}
	}

	/**
	 * Expects at least 11 entries: [0] x, [1] y, [2..9] top, bottom, left, right, LT, RT, LB and
	 * RB indices, and [10] equal to 1 for a 32-pixel-wide key. Only bounds change here; the
	 * preferred size and icon wait for updateIcon.
	 */
	protected void setPFKeyCoordinate(int[] coordinate) {
		this.axisX = coordinate[0];
		this.axisY = coordinate[1];
		this.topIndex = coordinate[2];
		this.bottomIndex = coordinate[3];
		this.leftIndex = coordinate[4];
		this.rightIndex = coordinate[5];
		this.LTIndex = coordinate[6];
		this.RTIndex = coordinate[7];
		this.LBIndex = coordinate[8];
		this.RBIndex = coordinate[9];
		if (coordinate[10] == 1) {
			this.setWidthTo32(true);
			this.setBounds(this.axisX, this.axisY, this.keywidth,
					this.keyheight);
		} else {
			this.setWidthTo32(false);
			this.setBounds(this.axisX, this.axisY, this.keywidth,
					this.keyheight);
		}
	}

	protected void setaxis(int axisindex, int axislimit) {
		this.axisindex = axisindex;
		this.axislimit = axislimit;
	}

	protected int getaxisindex() {
		return this.axisindex;
	}

	protected int getaxislimit() {
		return this.axislimit;
	}

	/**
	 * Changes only the stored width; nothing is resized until setBounds or updateIcon uses it.
	 */
	protected void setWidthTo32(boolean widthto32) {
		if (widthto32 == true) {
			this.keywidth = 32;
		} else {
			this.keywidth = 24;
		}
	}

	protected void setEndRight(boolean endright) {
		this.endright = endright;
	}

	protected boolean getEndRight() {
		return this.endright;
	}

	protected void setEndBottom(boolean endbottom) {
		this.endbottom = endbottom;
	}

	protected boolean getEndBottom() {
		return this.endbottom;
	}

	protected void updateIcon() {
		updateIcon(OFF);
	}

	/**
	 * Counts the key as defined if any entry in the whole array is non-zero. Owner types resize
	 * and show the key, while hidden types take the owner's index and hide themselves. Example:
	 * keycode 4, type 0, g_kbtype not 3 gives position 5 and the name "5w-1.gif", which the
	 * padding below turns into imgfile + "05w-1.gif". Any merge code not listed returns with the
	 * icon unchanged.
	 */
	protected void updateIcon(int flag) {
		int index = 0;
		int position = this.keycode + 1;
		String fileprefix = "";
		boolean isDefined = false;
		for (index = 0; index < this.defseq.length; index++) {
			if (this.defseq[index] != 0) {
				isDefined = true;
				break;
			}
		}
		if (isDefined) {
			int buttonNo = OFF;
			if (this.combinedtype == 0) {
				if (this.mainfrm.g_kbtype == 3)
					fileprefix = this.ordering_can[position] + "w-"
							+ buttonNo + ".gif";
				else
					fileprefix = position + "w-" + buttonNo + ".gif";
				this.setPFKeySize(this.keywidth, this.keyheight);
				this.setBounds(this.axisX, this.axisY, this.keywidth,
						this.keyheight);
				this.setVisible(true);
			} else if (this.combinedtype == 1) {
				if (this.mainfrm.g_kbtype == 3)
					fileprefix = this.ordering_can[position] + "w-"
							+ buttonNo + ".gif";
				else
					fileprefix = position + "w-" + buttonNo + ".gif";
				this.setPFKeySize(this.keywidth * 2, this.keyheight);
				this.setBounds(this.axisX, this.axisY, this.keywidth * 2,
						this.keyheight);
				this.setVisible(true);
			} else if (this.combinedtype == 2) {
				position = this.leftIndex + 1;
				if (this.mainfrm.g_kbtype == 3)
					fileprefix = this.ordering_can[position] + "w-"
							+ buttonNo + ".gif";
				else
					fileprefix = position + "w-" + buttonNo + ".gif";
				this.setVisible(false);
			} else if (this.combinedtype == 16) {
				if (this.mainfrm.g_kbtype == 3)
					fileprefix = this.ordering_can[position] + "h-"
							+ buttonNo + ".gif";
				else
					fileprefix = position + "h-" + buttonNo + ".gif";
				this.setPFKeySize(this.keywidth, this.keyheight * 2);
				this.setBounds(this.axisX, this.axisY, this.keywidth,
						this.keyheight * 2);
				this.setVisible(true);
			} else if (this.combinedtype == 32) {
				position = this.topIndex + 1;
				if (this.mainfrm.g_kbtype == 3)
					fileprefix = this.ordering_can[position] + "h-"
							+ buttonNo + ".gif";
				else
					fileprefix = position + "h-" + buttonNo + ".gif";
				this.setVisible(false);
			} else if (this.combinedtype == 48) {
				fileprefix = position + "q-" + buttonNo + ".gif";
				this.setPFKeySize(this.keywidth * 2, this.keyheight * 2);
				this.setBounds(this.axisX, this.axisY, this.keywidth * 2,
						this.keyheight * 2);
				this.setVisible(true);
			} else if (this.combinedtype == 64) {
				position = this.leftIndex + 1;
				fileprefix = position + "q-" + buttonNo + ".gif";
				this.setVisible(false);
			} else if (this.combinedtype == 80) {
				position = this.topIndex + 1;
				fileprefix = position + "q-" + buttonNo + ".gif";
				this.setVisible(false);
			} else if (this.combinedtype == 96) {
				position = this.LTIndex + 1;
				fileprefix = position + "q-" + buttonNo + ".gif";
				this.setVisible(false);
			} else
				return;
			// Pads the label number to two digits, e.g. 7 becomes "07", while 12 stays "12".
			if (this.mainfrm.g_kbtype == 3) {
				if (this.ordering_can[position] < 10)
					fileprefix = imgfile + "0" + fileprefix;
				else
					fileprefix = imgfile + fileprefix;
			} else {
				if (position < 10)
					fileprefix = imgfile + "0" + fileprefix;
				else
					fileprefix = imgfile + fileprefix;
			}
		} else {
			// An empty sequence uses the shared placeholder image for the key's shape: w for
			// single or wide, h for tall, q for 2x2.
			String prefix = "/BrivoLor/KeyImage/common/";
			if (this.combinedtype == 0) {
				this.setVisible(true);
				fileprefix = prefix + "undefined_w.gif";
				this.setPFKeySize(this.keywidth, this.keyheight);
				this.setBounds(this.axisX, this.axisY, this.keywidth,
						this.keyheight);
			} else if (this.combinedtype == 1) {
				this.setVisible(true);
				fileprefix = prefix + "undefined_w.gif";
				this.setPFKeySize(this.keywidth * 2, this.keyheight);
				this.setBounds(this.axisX, this.axisY, this.keywidth * 2,
						this.keyheight);
			} else if (this.combinedtype == 2) {
				fileprefix = prefix + "undefined_w.gif";
				this.setVisible(false);
			} else if (this.combinedtype == 16) {
				this.setVisible(true);
				fileprefix = prefix + "undefined_h.gif";
				this.setPFKeySize(this.keywidth, this.keyheight * 2);
				this.setBounds(this.axisX, this.axisY, this.keywidth,
						this.keyheight * 2);
			} else if (this.combinedtype == 32) {
				fileprefix = prefix + "undefined_h.gif";
				this.setVisible(false);
			} else if (this.combinedtype == 48) {
				this.setVisible(true);
				fileprefix = prefix + "undefined_q.gif";
				this.setPFKeySize(this.keywidth * 2, this.keyheight * 2);
				this.setBounds(this.axisX, this.axisY, this.keywidth * 2,
						this.keyheight * 2);
			} else if (this.combinedtype == 64) {
				fileprefix = prefix + "undefined_q.gif";
				this.setVisible(false);
			} else if (this.combinedtype == 80) {
				fileprefix = prefix + "undefined_q.gif";
				this.setVisible(false);
			} else if (this.combinedtype == 96) {
				fileprefix = prefix + "undefined_q.gif";
				this.setVisible(false);
			} else
				return;
		}
		this.setIcon(new ImageIcon(this.getClass().getResource(fileprefix)));
	}

	protected void setPaintRect(boolean painted) {
		this.paintrect = painted;
	}

	protected boolean getPaintRect() {
		return this.paintrect;
	}

	/**
	 * Only records the code; the caller must call updateIcon to apply the new size, visibility and
	 * image.
	 */
	public void setCombinedType(int combinedtype) {
		this.combinedtype = combinedtype;
	}

	public int getCombinedType() {
		return this.combinedtype;
	}

	/**
	 * Overrides JButton.setEnabled to store the flag only, so Swing's enabled state of the button
	 * does not change; getEnabled reads the stored flag.
	 */
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean getEnabled() {
		return this.enabled;
	}

	/**
	 * Overrides Component.getName to return the key name given at construction.
	 */
	public String getName() {
		return this.keyname;
	}

	public int getKeyCode() {
		return this.keycode;
	}

	public String getImgFileName() {
		return this.imgfile;
	}

	public void setDisplayPane(JTextComponent msgpane) {
		this.msgpane = msgpane;
	}

	public void setParent(JComponent parent) {
		this.parent = parent;
	}

	public void setPFKeySize(int w, int h) {
		setPFKeySize(new Dimension(w, h));
	}

	/**
	 * Overrides setSize to set the preferred, maximum and minimum sizes, so the key's current size
	 * does not change here; setBounds fixes the actual geometry.
	 */
	public void setSize(int w, int h) {
		setPFKeySize(new Dimension(w, h));
	}

	/**
	 * Pinning all three sizes stops a layout manager from stretching or shrinking the key.
	 */
	public void setPFKeySize(Dimension dim) {
		this.setPreferredSize(dim);
		this.setMaximumSize(dim);
		this.setMinimumSize(dim);
	}

	int times = 0;

	public void mouseReleased(MouseEvent me) {
	}

	/**
	 * Runs when the left button presses a key other than the active one. Edits are detected by
	 * comparing rendered content strings, which follow g_showmakebreak; with breaks hidden, a
	 * change to break entries alone does not trigger the prompt.
	 */
	public void mousePressed(MouseEvent me) {
		if (me.getButton() != MouseEvent.BUTTON1)
			return;
		if (mainfrm.g_activePFKey != null) {
			if (mainfrm.g_activePFKey != this) {
				if (!mainfrm.g_activePFKey.getContent().equals(
						mainfrm.g_bufProgObj.getContent())) {
					String msg = mainfrm.g_bufProgObj.getName()
							+ "'s content is changed,\n"
							+ "do you want to save the change?";
					Object[] options = { "Yes", "No" };
					// The dialog returns the index of the chosen option, so "Yes" is 0, which
					// equals YES_OPTION. Closing the dialog returns -1 and is handled like "No".
					int code = JOptionPane.showOptionDialog(null, msg,
							"PF Key Content is Changed", JOptionPane.DEFAULT_OPTION,
							JOptionPane.WARNING_MESSAGE, null, options,
							options[0]);
					if (code == JOptionPane.YES_OPTION) {
						short tempseq[] = mainfrm.g_bufProgObj
								.getDefSeqByteArray();
						// Break entries subtract one and other non-zero entries add one. For
						// example, make A, make B, break B gives +1+1-1 = 1, which is rejected.
						// The early return leaves the active key and defining state as they were.
						int balance = 0;
						for (int idx = 0; idx < tempseq.length; idx++) {
							if (tempseq[idx] != 0 && (tempseq[idx] & 0x100) > 0)
								balance--;
							else if (tempseq[idx] != 0)
								balance++;
						}
						if (balance != 0) {
							msg = "Incomplete key make/break key pair";
							JOptionPane.showMessageDialog(mainfrm, msg, "Error",
									JOptionPane.ERROR_MESSAGE);
							return;
						}
						mainfrm.g_activePFKey.setDefSeqByteArray(tempseq);
						mainfrm.Modified = true;
						KbdPFKey pfkey = mainfrm.g_activePFKey;
						// Every key of a merged group gets the same sequence, so hidden partners
						// show the owner's image. For example, type 48 copies to its right, bottom
						// and right-bottom neighbours. The active key itself gets its new icon
						// later, when clicked calls updateIcon on it.
						if (pfkey.getCombinedType() == 1) {
							KbdPFKey partner = mainfrm.g_pfkey[pfkey.rightIndex];
							partner.setDefSeqByteArray(mainfrm.g_bufProgObj
									.getDefSeqByteArray());
							partner.updateIcon();
						} else if (pfkey.getCombinedType() == 2) {
							KbdPFKey partner = mainfrm.g_pfkey[pfkey.leftIndex];
							partner.setDefSeqByteArray(mainfrm.g_bufProgObj
									.getDefSeqByteArray());
							partner.updateIcon();
						} else if (pfkey.getCombinedType() == 16) {
							KbdPFKey partner = mainfrm.g_pfkey[pfkey.bottomIndex];
							partner.setDefSeqByteArray(mainfrm.g_bufProgObj
									.getDefSeqByteArray());
							partner.updateIcon();
						} else if (pfkey.getCombinedType() == 32) {
							KbdPFKey partner = mainfrm.g_pfkey[pfkey.topIndex];
							partner.setDefSeqByteArray(mainfrm.g_bufProgObj
									.getDefSeqByteArray());
							partner.updateIcon();
						} else if (pfkey.getCombinedType() == 48) {
							mainfrm.g_pfkey[pfkey.rightIndex]
									.setDefSeqByteArray(mainfrm.g_bufProgObj
											.getDefSeqByteArray());
							mainfrm.g_pfkey[pfkey.rightIndex].updateIcon();
							mainfrm.g_pfkey[pfkey.bottomIndex]
									.setDefSeqByteArray(mainfrm.g_bufProgObj
											.getDefSeqByteArray());
							mainfrm.g_pfkey[pfkey.bottomIndex].updateIcon();
							mainfrm.g_pfkey[pfkey.RBIndex].setDefSeqByteArray(mainfrm.g_bufProgObj
									.getDefSeqByteArray());
							mainfrm.g_pfkey[pfkey.RBIndex].updateIcon();
						} else if (pfkey.getCombinedType() == 64) {
							mainfrm.g_pfkey[pfkey.leftIndex].setDefSeqByteArray(mainfrm.g_bufProgObj
									.getDefSeqByteArray());
							mainfrm.g_pfkey[pfkey.leftIndex].updateIcon();
							mainfrm.g_pfkey[pfkey.LBIndex].setDefSeqByteArray(mainfrm.g_bufProgObj
									.getDefSeqByteArray());
							mainfrm.g_pfkey[pfkey.LBIndex].updateIcon();
							mainfrm.g_pfkey[pfkey.bottomIndex]
									.setDefSeqByteArray(mainfrm.g_bufProgObj
											.getDefSeqByteArray());
							mainfrm.g_pfkey[pfkey.bottomIndex].updateIcon();
						} else if (pfkey.getCombinedType() == 80) {
							mainfrm.g_pfkey[pfkey.topIndex].setDefSeqByteArray(mainfrm.g_bufProgObj
									.getDefSeqByteArray());
							mainfrm.g_pfkey[pfkey.topIndex].updateIcon();
							mainfrm.g_pfkey[pfkey.RTIndex].setDefSeqByteArray(mainfrm.g_bufProgObj
									.getDefSeqByteArray());
							mainfrm.g_pfkey[pfkey.RTIndex].updateIcon();
							mainfrm.g_pfkey[pfkey.rightIndex]
									.setDefSeqByteArray(mainfrm.g_bufProgObj
											.getDefSeqByteArray());
							mainfrm.g_pfkey[pfkey.rightIndex].updateIcon();
						} else if (pfkey.getCombinedType() == 96) {
							mainfrm.g_pfkey[pfkey.LTIndex].setDefSeqByteArray(mainfrm.g_bufProgObj
									.getDefSeqByteArray());
							mainfrm.g_pfkey[pfkey.LTIndex].updateIcon();
							mainfrm.g_pfkey[pfkey.topIndex].setDefSeqByteArray(mainfrm.g_bufProgObj
									.getDefSeqByteArray());
							mainfrm.g_pfkey[pfkey.topIndex].updateIcon();
							mainfrm.g_pfkey[pfkey.leftIndex]
									.setDefSeqByteArray(mainfrm.g_bufProgObj
											.getDefSeqByteArray());
							mainfrm.g_pfkey[pfkey.leftIndex].updateIcon();
						}
						mainfrm.printStatusMsg("Content of "
								+ mainfrm.g_bufProgObj.getName() + " is saved");
					} else {
						// "No" discards the edits by reloading the buffer from the active key.
						mainfrm.g_bufProgObj
								.setDefSeqByteArray(mainfrm.g_activePFKey
										.getDefSeqByteArray());
					}
					// mouseClicked also calls clicked afterwards. That second call returns at once
					// because this key is already active.
					clicked();
				}
				mainfrm.resetDefiningKeys();
			}
		}
	}

	public void mouseClicked(MouseEvent me) {
		if (me.getButton() != MouseEvent.BUTTON1)
			return;
		clicked();
	}

	public void mouseEntered(MouseEvent me) {
	}

	public void mouseExited(MouseEvent me) {
	}

	/**
	 * Acts only when the parent was set to a PFKeyConfig. It restores the normal icons of the
	 * previous active key and its highlighted partners, then replaces the input pane with one
	 * bound to this key. It makes this key active, shows its content and status message, and draws
	 * the highlighted (ON) image on it and its partners.
	 */
	public void clicked() {
		KbdPFKey pfkey = null;
		int index = 0;
		int buttonNo = ON;
		String fileprefix = "";
		String combinedfile = "";
		int position = this.keycode + 1;
		int[] combinedkey = { -1, -1, -1 };
		if (!(this.parent instanceof PFKeyConfig))
			return;
		PFKeyConfig parent = (PFKeyConfig) this.parent;
		if (parent.messagepane != null) {
			parent.remove(parent.messagepane);
			parent.messagepane = null;
		}
		// Returning for the already active key keeps repeated clicks from rebuilding the input
		// pane.
		if (mainfrm.g_activePFKey != null) {
			if (mainfrm.g_activePFKey == this)
				return;
			mainfrm.g_activePFKey.updateIcon();
			if (mainfrm.g_combinedPFKey != null) {
				KbdPFKey[] combinedkeys = mainfrm.g_combinedPFKey;
				for (index = 0; index < 3; index++) {
					pfkey = combinedkeys[index];
					if (pfkey != null && pfkey.keycode != -1)
						pfkey.updateIcon();
				}
			}
			if (parent.inputkbdpane != null
					&& parent.isAncestorOf(parent.inputkbdpane))
				parent.remove(parent.inputkbdpane);
			parent.inputkbdpane = new InputKbdPane(mainfrm,
					1, null, this, parent);
			parent.inputkbdpane.setBounds(0, 195, 670, 270);
			parent.add(parent.inputkbdpane);
		} else {
			parent.inputkbdpane = new InputKbdPane(mainfrm,
					1, null, this, parent);
			parent.inputkbdpane.setBounds(0, 195, 670, 270);
			parent.add(parent.inputkbdpane);
		}
		mainfrm.g_activePFKey = this;
		parent.inputkbdpane.requestFocus();
		parent.validate();
		KbdPFKey[] pfkeys = mainfrm.g_pfkey;
		String content = getContent();
		if (content.equals(""))
			parent.inputkbdpane.msgpane.setText("/* Empty */");
		else
			parent.inputkbdpane.msgpane.setText(content);
		String keyname = "";
		// With layout type 3 the label comes from the table, e.g. an entry of 7 gives "PF07".
		if (mainfrm.g_kbtype == 3) {
			String ordername = "";
			if (ordering_can[this.keycode + 1] < 10)
				ordername = "0" + ordering_can[this.keycode + 1];
			else
				ordername = "" + ordering_can[this.keycode + 1];
			keyname = "PF" + ordername;
		} else {
			keyname = this.keyname;
		}
		if (!this.saved)
			mainfrm.printStatusMsg("Start to define " + keyname
					+ "'s defining sequence");
		else
			mainfrm.printStatusMsg("Modify " + keyname
					+ "'s defining sequence");
		if (this.combinedtype == 0) {
			this.setVisible(true);
			if (mainfrm.g_kbtype == 3)
				fileprefix = this.ordering_can[position] + "w-"
						+ buttonNo + ".gif";
			else
				fileprefix = position + "w-" + buttonNo + ".gif";
			this.setPFKeySize(this.keywidth, this.keyheight);
			this.setBounds(this.axisX, this.axisY, this.keywidth,
					this.keyheight);
		} else if (this.combinedtype == 1) {
			this.setVisible(true);
			if (mainfrm.g_kbtype == 3)
				fileprefix = this.ordering_can[position] + "w-"
						+ buttonNo + ".gif";
			else
				fileprefix = position + "w-" + buttonNo + ".gif";
			// combinedkey holds indices into mainfrm.g_pfkey of the keys that also receive the
			// highlighted merged image. These indices are recorded in mainfrm.g_combinedPFKey, so
			// the next click can restore those keys.
			combinedkey[0] = position;
			combinedfile = position + "w-" + buttonNo + ".gif";
			this.setPFKeySize(this.keywidth * 2, this.keyheight);
			this.setBounds(this.axisX, this.axisY, this.keywidth * 2,
					this.keyheight);
		} else if (this.combinedtype == 2) {
			this.setVisible(false);
			position = this.leftIndex + 1;
			if (mainfrm.g_kbtype == 3)
				fileprefix = this.ordering_can[position] + "w-"
						+ buttonNo + ".gif";
			else
				fileprefix = position + "w-" + buttonNo + ".gif";
		} else if (this.combinedtype == 16) {
			this.setVisible(true);
			if (mainfrm.g_kbtype == 3)
				fileprefix = this.ordering_can[position] + "h-"
						+ buttonNo + ".gif";
			else
				fileprefix = position + "h-" + buttonNo + ".gif";
			combinedkey[0] = this.bottomIndex;
			combinedfile = position + "h-" + buttonNo + ".gif";
			this.setPFKeySize(this.keywidth, this.keyheight * 2);
			this.setBounds(this.axisX, this.axisY, this.keywidth,
					this.keyheight * 2);
		} else if (this.combinedtype == 32) {
			this.setVisible(false);
			position = this.topIndex + 1;
			if (mainfrm.g_kbtype == 3)
				fileprefix = this.ordering_can[position] + "h-"
						+ buttonNo + ".gif";
			else
				fileprefix = position + "h-" + buttonNo + ".gif";
		} else if (this.combinedtype == 48) {
			this.setVisible(true);
			fileprefix = position + "q-" + buttonNo + ".gif";
			combinedkey[0] = position;
			combinedkey[1] = this.bottomIndex;
			combinedkey[2] = this.RBIndex;
			combinedfile = position + "q-" + buttonNo + ".gif";
			this.setPFKeySize(this.keywidth * 2, this.keyheight * 2);
			this.setBounds(this.axisX, this.axisY, this.keywidth * 2,
					this.keyheight * 2);
		} else if (this.combinedtype == 64) {
			this.setVisible(false);
			position = this.leftIndex + 1;
			fileprefix = position + "q-" + buttonNo + ".gif";
		} else if (this.combinedtype == 80) {
			this.setVisible(false);
			position = this.topIndex + 1;
			fileprefix = position + "q-" + buttonNo + ".gif";
		} else if (this.combinedtype == 96) {
			this.setVisible(false);
			position = this.LTIndex + 1;
			fileprefix = position + "q-" + buttonNo + ".gif";
		} else
			return;
		if (mainfrm.g_kbtype == 3) {
			if (this.ordering_can[position] < 10)
				fileprefix = imgfile + "0" + fileprefix;
			else
				fileprefix = imgfile + fileprefix;
		} else {
			if (position < 10)
				fileprefix = imgfile + "0" + fileprefix;
			else
				fileprefix = imgfile + fileprefix;
		}
		this.setIcon(new ImageIcon(this.getClass().getResource(fileprefix)));
		if (this.combinedtype != 0) {
			// The merged image name is padded by position, not by the layout table, even when
			// g_kbtype is 3.
			if (position < 10)
				combinedfile = this.imgfile + "0" + combinedfile;
			else
				combinedfile = this.imgfile + combinedfile;
			for (index = 0; index < 3; index++) {
				if (combinedkey[index] != -1)
					mainfrm.g_combinedPFKey[index] = pfkeys[combinedkey[index]];
			}
			for (index = 0; index < 3; index++) {
				if (combinedkey[index] != -1) {
					pfkeys[combinedkey[index]]
							.setIcon(new ImageIcon(this.getClass()
									.getResource(combinedfile)));
				}
			}
		} else
			for (index = 0; index < 3; index++)
				mainfrm.g_combinedPFKey[index] = null;
		mainfrm.validate();
		mainfrm.repaint();
	}

	/**
	 * Leaves size unchanged; use clearContent when the count must also drop to zero.
	 */
	public void resetDefSeq() {
		for (int idx = 0; idx < this.defseq.length; idx++)
			this.defseq[idx] = 0;
		this.saved = false;
	}

	public void clearContent() {
		this.resetDefSeq();
		this.size = 0;
	}

	/**
	 * Removes the last key stroke, trying to keep make/break pairs intact. It walks back over
	 * trailing toggle entries to the last non-toggle entry, then removes that entry and the one
	 * before it, shifting any trailing toggles down by two. Example: [S, a, a^, S^] with S a
	 * toggle stops at a^ (index 2), moves S^ to index 1 and gives [S, S^] with size 2. If only
	 * toggles follow index 0, only the last entry goes; a single entry clears everything.
	 */
	public void removeLastContent() {
		if (this.size == 0)
			mainfrm.printStatusMsg("No content can be removed");
		else {
			int idx = this.size - 1;
			while (idx > 0 && this.isToggleKey(this.defseq[idx]))
				idx--;
			if (idx == 0 && this.size >= 2) {
				this.defseq[this.size - 1] = 0x0000;
				this.size -= 1;
			} else if (idx == 0 && this.size < 2) {
				this.clearContent();
			} else if (idx > 0 && idx < (this.size - 1)) {
				while (idx < this.defseq.length - 1 && this.defseq[idx + 1] != 0) {
					this.defseq[idx - 1] = this.defseq[idx + 1];
					idx += 1;
				}
				idx -= 1;
				while (idx < this.defseq.length) {
					this.defseq[idx] = 0;
					idx += 1;
				}
				this.size -= 2;
			} else if (idx > 0 && idx == (this.size - 1)) {
				this.defseq[idx] = 0;
				this.defseq[idx - 1] = 0;
				this.size -= 2;
			}
		}
	}

	public PrankConfigMain getMainfrm() {
		return this.mainfrm;
	}

	public int getDefSeqLimit() {
		return this.defseqlimit;
	}

	public void addContent(String content, short key) {
	}

	public String getContent() {
		return makeContent();
	}

	public int getContentSize() {
		return this.size;
	}

	/**
	 * Returns the live array rather than a copy, so writes through it change this key.
	 */
	public short[] getDefSeqByteArray() {
		return this.defseq;
	}

	/**
	 * Each counted entry is appended as a space plus its decimal value, e.g. [30, 286] gives " 30
	 * 286".
	 */
	public String getDefSeqString() {
		String temp = "";
		for (int idx = 0; idx < this.getContentSize(); idx++)
			temp = temp + " " + String.valueOf(this.defseq[idx]);
		return temp;
	}

	/**
	 * Copies exactly defseq.length entries, so seq must be at least that long or System.arraycopy
	 * throws. Entries after the first zero are copied but not counted in size.
	 */
	public void setDefSeqByteArray(short[] seq) {
		System.arraycopy(seq, 0, this.defseq, 0, this.defseq.length);
		int size = 0;
		for (size = 0; size < this.defseq.length && this.defseq[size] != 0; size++)
			;
		this.size = size;
	}

	public String makeContent() {
		return makeContent(this.mainfrm.g_showmakebreak);
	}

	/**
	 * Each entry becomes three spaces plus its position name. Breaks get a "^" prefix when
	 * showmakebreak is true and are left out otherwise. Example: 0x11E has low byte 30 and bit
	 * 0x100 set, so it renders as "   ^" plus name 30 or not at all.
	 */
	public String makeContent(boolean showmakebreak) {
		int idx = 0;
		String codename = "";
		StringBuffer buffer = new StringBuffer();
		if (this.defseq[0] == 0) {
			String defseqstr = "/* empty */";
			buffer.append(defseqstr);
			return buffer.toString();
		}
		while (idx < this.defseqlimit && this.defseq[idx] != 0) {
			codename = this.mainfrm.g_poscodename[this.defseq[idx] & 0xff];
			if ((this.defseq[idx] & 0x100) != 0 && showmakebreak)
				buffer.append("   ^" + codename);
			else if ((this.defseq[idx] & 0x100) == 0)
				buffer.append("   " + codename);
			idx++;
		}
		return buffer.toString();
	}

	// Position codes treated as toggle (modifier) keys
	boolean isToggleKey(short seq) {
		// Only the low byte is tested, so the make and break entries of a toggle key both match.
		int keycode = seq & 0xff;
		if (keycode == 44 || keycode == 57 || keycode == 60
				|| keycode == 62 || keycode == 59 || keycode == 63
				|| keycode == 58 || keycode == 64) {
			return true;
		}
		return false;
	}

	protected void paintframe() {
		// Paints at once through getGraphics instead of waiting for Swing's repaint cycle.
		paintComponent(this.getGraphics());
	}

	/**
	 * Only when the parent field is a CombinedPFKey, draws that parent's thick selection rectangle
	 * over this button. The rectangle's origin is given relative to the container holding
	 * pfkey.pfklayout. It is mapped into this button's coordinates by subtracting the button's
	 * location, the location of each JLayeredPane between the button and pfklayout, and
	 * pfklayout's own location. Example: origin x 100, button at 30 directly inside pfklayout at
	 * 10 gives 100-30-10 = 60. Every container in that chain must be a JLayeredPane for the casts
	 * to succeed.
	 */
	public void paintComponent(Graphics g) {
		int x = 0;
		int y = 0;
		super.paintComponent(g);
		CombinedPFKey pfkey = null;
		JLayeredPane pane = null;
		if (this.parent instanceof PFKeyConfig)
			return;
		else if (this.parent instanceof CombinedPFKey) {
			pfkey = (CombinedPFKey) this.parent;
		} else
			return;
		x = pfkey.rectOrgX - this.getLocation().x;
		y = pfkey.rectOrgY - this.getLocation().y;
		pane = (JLayeredPane) this.getParent();
		while (pane != pfkey.pfklayout) {
			x -= pane.getLocation().x;
			y -= pane.getLocation().y;
			pane = (JLayeredPane) pane.getParent();
		}
		x -= pane.getLocation().x;
		y -= pane.getLocation().y;
		CombinedPFKey.drawThickRect(g, x, y, pfkey.rectWidth, pfkey.rectHeight,
				pfkey.rectThickness);
	}
}
