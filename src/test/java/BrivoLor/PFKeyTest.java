/*
 * Defines PF key sequences through the keyboard simulator, real key events on its pane and the
 * Extended keys dialog. It checks the edit buffer g_bufProgObj, the message pane and the saved
 * keys. A click on a simulator key adds a make and its break, the break being the code with 0x100
 * set. A modifier toggles instead: the first click adds its make and holds it, and the next adds
 * its break. PF01 is the active key at start.
 */
package BrivoLor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Dialog;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import org.junit.Test;

/** PF key definition on the keyboard simulator and the real keyboard, Extended keys */
public class PFKeyTest extends Gui {

	InputKbdPane pane() {
		return ((PFKeyConfig) m.g_configpane).inputkbdpane;
	}

	/**
	 * The buffer the active key is edited in; it reaches the PF key only on Save or on a Yes to
	 * the change prompt.
	 */
	short[] buffer() {
		return m.g_bufProgObj.getDefSeqByteArray();
	}

	@Test
	public void clickingAPFKeyMakesItActive() throws Exception {
		start();
		click(m.g_pfkey[4]);
		// Names count from 1, so index 4 is PF05.
		assertEquals("Start to define PF05's defining sequence", statusText());
		assertTrue(m.g_activePFKey == m.g_pfkey[4]);
		assertEquals("PF05", m.g_bufProgObj.getName());
	}

	@Test
	public void simulatorKeysAddMakesAndBreaks() throws Exception {
		start();
		click(m.kb[31]);
		assertArrayEquals(seq(31, 31 | 0x100), buffer());
		assertEquals("   A", get(() -> pane().msgpane.getText()));
		// With the make/break box on, the message pane shows breaks, marked with ^.
		edt(() -> pane().jcbMakeBreak.doClick());
		assertEquals("   A   ^A", get(() -> pane().msgpane.getText()));

		// another mouse button adds nothing
		edt(() -> {
			// Button-3 presses and releases leave the buffer as it was.
			mouse(m.kb[32], MouseEvent.MOUSE_PRESSED, 3);
			mouse(m.kb[32], MouseEvent.MOUSE_RELEASED, 3);
		});
		assertArrayEquals(seq(31, 31 | 0x100), buffer());
		// the backslash stays in the row of the keys before it
		assertSame(m.kb[28].getParent(), m.kb[29].getParent());
	}

	@Test
	public void modifierKeysToggleAndClearPutThemBack() throws Exception {
		start();
		KbdToggleKey shift = (KbdToggleKey) m.kbLEFT_SHIFT;
		click(shift);
		assertTrue(shift.keydown);
		click(m.kb[31]);
		click(shift);
		assertFalse(shift.keydown);
		// Shift's make goes before A's pair and its break after, in the order the two toggle
		// clicks added them.
		assertArrayEquals(seq(44, 31, 31 | 0x100, 44 | 0x100), buffer());

		// Clear Last takes off the last entry; when that entry is a modifier's break, the modifier
		// shows as held again.
		click(pane().btnClearLast);
		assertArrayEquals(seq(44, 31, 31 | 0x100), buffer());
		assertTrue("the removed release holds the key again", shift.keydown);
		// The next Clear Last removes A's make and break together, leaving Shift's make.
		click(pane().btnClearLast);
		assertArrayEquals(seq(44), buffer());

		click(pane().btnClearAll);
		assertArrayEquals(seq(), buffer());
		assertFalse(shift.keydown);
	}

	@Test
	public void realKeyboardAddsTheSameEntries() throws Exception {
		start();
		InputKbdPane pane = pane();
		// Right Shift on the real keyboard gives 57, where the simulator's left Shift gives 44.
		key(pane, KeyEvent.KEY_PRESSED, KeyEvent.VK_SHIFT, KeyEvent.KEY_LOCATION_RIGHT);
		key(pane, KeyEvent.KEY_PRESSED, KeyEvent.VK_A, KeyEvent.KEY_LOCATION_STANDARD);
		// A repeated press of A, such as auto-repeat sends, adds nothing: A appears once.
		key(pane, KeyEvent.KEY_PRESSED, KeyEvent.VK_A, KeyEvent.KEY_LOCATION_STANDARD);
		key(pane, KeyEvent.KEY_RELEASED, KeyEvent.VK_A, KeyEvent.KEY_LOCATION_STANDARD);
		key(pane, KeyEvent.KEY_RELEASED, KeyEvent.VK_SHIFT, KeyEvent.KEY_LOCATION_RIGHT);
		key(pane, KeyEvent.KEY_PRESSED, KeyEvent.VK_F10, KeyEvent.KEY_LOCATION_STANDARD);
		key(pane, KeyEvent.KEY_RELEASED, KeyEvent.VK_F10, KeyEvent.KEY_LOCATION_STANDARD);
		assertArrayEquals(seq(57, 31, 31 | 0x100, 57 | 0x100, 121, 121 | 0x100), buffer());
		assertTrue(KbdKeyListener.menuHotKeyFlag);
		// As with the simulator, the pane lists makes only while the make/break box is off.
		assertEquals("   R-Shift   A   F10", get(() -> pane.msgpane.getText()));
	}

	@Test
	public void saveStoresBalancedSequencesInTheCombinedKeys() throws Exception {
		start();
		// Keys 4 and 5 form a horizontal pair (types 1 and 2), and Save fills both halves alike.
		m.g_pfkey[4].setCombinedType(1);
		m.g_pfkey[5].setCombinedType(2);
		edt(() -> m.showPanel(0));
		click(m.g_pfkey[4]);
		click(m.kbLEFT_CTRL);
		// Queued with later because the refused Save opens a modal message.
		later(() -> mouse(pane().btnSave, MouseEvent.MOUSE_PRESSED, 1));
		assertEquals("Incomplete key make/break key pair", answer("OK"));
		// A held Ctrl with no break is not saved.
		assertArrayEquals(seq(), m.g_pfkey[4].getDefSeqByteArray());

		click(m.kbLEFT_CTRL);
		click(pane().btnSave);
		assertArrayEquals(seq(58, 58 | 0x100), m.g_pfkey[4].getDefSeqByteArray());
		assertArrayEquals(seq(58, 58 | 0x100), m.g_pfkey[5].getDefSeqByteArray());
		assertEquals("Content of PF05 is saved", statusText());
	}

	@Test
	public void choosingAnotherKeyAsksToSaveTheChange() throws Exception {
		start();
		// kb[2] changes PF01's buffer, so pressing PF02 asks about the change.
		click(m.kb[2]);
		later(() -> mouse(m.g_pfkey[1], MouseEvent.MOUSE_PRESSED, 1));
		assertEquals("PF01's content is changed,\ndo you want to save the change?", answer("Yes"));
		assertArrayEquals(seq(2, 2 | 0x100), m.g_pfkey[0].getDefSeqByteArray());
		assertTrue(m.g_activePFKey == m.g_pfkey[1]);

		click(m.kb[3]);
		later(() -> mouse(m.g_pfkey[2], MouseEvent.MOUSE_PRESSED, 1));
		// No drops PF02's change and still moves on to PF03.
		answer("No");
		assertArrayEquals(seq(), m.g_pfkey[1].getDefSeqByteArray());
		assertTrue(m.g_activePFKey == m.g_pfkey[2]);
	}

	@Test
	public void extendedKeysDialogAddsToTheSequence() throws Exception {
		start();
		InputKbdPane pane = pane();
		edt(() -> mouse(pane.btnOpExKey, MouseEvent.MOUSE_CLICKED, 1));
		Dialog d = dialogWith(KbdDefiningKey.class, k -> k.getPoscode() == 45);
		// Keys the simulator already shows, such as 31, are left out of the dialog.
		assertNull("the panel has the key", find(d, KbdDefiningKey.class, k -> k.getPoscode() == 31));
		click(find(d, KbdDefiningKey.class, k -> k.getPoscode() == 45));
		assertArrayEquals(seq(45, 45 | 0x100), buffer());

		// A second click on the same button closes the dialog and clears g_inputExtKeyDlg.
		edt(() -> mouse(pane.btnOpExKey, MouseEvent.MOUSE_CLICKED, 1));
		assertNull(m.g_inputExtKeyDlg);
		assertFalse(d.isShowing());
	}

	@Test
	public void aLanguageChangeClosesTheExtendedKeysDialog() throws Exception {
		start();
		edt(() -> mouse(pane().btnOpExKey, MouseEvent.MOUSE_CLICKED, 1));
		Dialog old = dialogWith(KbdDefiningKey.class, k -> k.getPoscode() == 56);
		// A language change closes the dialog; the new one is opened for the new layout and adds
		// to the key active then, PF20.
		edt(() -> menuItem("UK").doClick());
		assertFalse(old.isShowing());
		click(m.g_pfkey[19]);
		edt(() -> mouse(pane().btnOpExKey, MouseEvent.MOUSE_CLICKED, 1));
		Dialog d = dialogWith(KbdDefiningKey.class, k -> k.getPoscode() == 56);
		click(find(d, KbdDefiningKey.class, k -> k.getPoscode() == 56));
		assertEquals("PF20", m.g_bufProgObj.getName());
		assertArrayEquals(seq(56, 56 | 0x100), buffer());
	}

	@Test
	public void aFullSequenceRefusesMoreKeys() throws Exception {
		start();
		// Sixteen keys of one make and one break each fill the 32 entries; the 17th click is
		// refused with a status message.
		for (int i = 0; i < 16; i++)
			click(m.kb[31]);
		click(m.kb[32]);
		assertEquals(32, m.g_bufProgObj.getContentSize());
		assertEquals("PF01 16 key defining is full", statusText());
	}

	@Test
	public void addContentLeavesRoomToReleaseHeldKeys() throws Exception {
		start();
		// A buffer with limit 4: after two makes the third is refused, since both held keys still
		// need room for their breaks (2 + 2 = 4).
		ProgObjCls buf = new ProgObjCls(m, 4, "T");
		buf.addContent("", (short) 44);
		buf.addContent("", (short) 31);
		buf.addContent("", (short) 32);
		assertEquals("two held keys need two releases", 2, buf.getContentSize());
		buf.addContent("", (short) (31 | 0x100));
		buf.addContent("", (short) (44 | 0x100));
		assertArrayEquals(new short[] { 44, 31, 31 | 0x100, 44 | 0x100 }, buf.getDefSeqByteArray());

		// a PF key's own removeLastContent shifts every entry after the removed key, however long the sequence
		KbdPFKey pf = m.g_pfkey[0];
		// Twenty-one entries, ten make/break pairs and a trailing held make 44; removeLastContent
		// drops the last pair, 10 and 266, and moves 44 down, leaving 19.
		pf.setDefSeqByteArray(seq(1, 257, 2, 258, 3, 259, 4, 260, 5, 261, 6, 262, 7, 263, 8, 264, 9, 265, 10, 266, 44));
		pf.removeLastContent();
		assertArrayEquals(seq(1, 257, 2, 258, 3, 259, 4, 260, 5, 261, 6, 262, 7, 263, 8, 264, 9, 265, 44), pf.getDefSeqByteArray());
		assertEquals(19, pf.getContentSize());

		// a lone entry: Clear Last empties and lets every modifier up
		((KbdToggleKey) m.kbLEFT_SHIFT).setKeyDown(true);
		ProgObjCls one = new ProgObjCls(m, 32, "T");
		one.addContent("", (short) 44);
		one.removeLastContent();
		assertEquals(0, one.getContentSize());
		assertFalse(((KbdToggleKey) m.kbLEFT_SHIFT).keydown);
	}
}
