package BrivoLor;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

public class PrankToolKit {

	/** Gives the keyboard simulator pane the focus when the user clicks on it **/
	public static class KbdPaneMouseListener extends MouseAdapter {
		protected InputKbdPane inputkbdpane = null;

		public KbdPaneMouseListener(InputKbdPane pane) {
			inputkbdpane = pane;
		}

		public void mouseClicked(MouseEvent evnt) {
			if (inputkbdpane != null) {
				inputkbdpane.requestFocus();
			}
		}
	}
}
