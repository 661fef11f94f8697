package BrivoLor;

import javax.swing.ImageIcon;
import javax.swing.JButton;

/** A function button of CombinedPFKey, dragged onto a PF key to group or degroup it **/
public class CombinedPFKeyBtn extends JButton {
	protected CombinedPFKey parent = null;

	public CombinedPFKeyBtn(ImageIcon icon, int type) {
		super(icon);
	}

	public void setParent(CombinedPFKey parent) {
		this.parent = parent;
	}
}
