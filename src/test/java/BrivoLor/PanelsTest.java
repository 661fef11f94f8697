/*
 * Opens each configuration panel by clicking its named button, then drives its controls with
 * clicks, mouse presses and text edits, and checks the shared state fields and the status line
 * they change. panel returns whatever pane is installed after that click, cast to the caller's
 * type. press sends a single mouse event to a button inside that pane. Each test calls start
 * first, and where a control opens a dialog the action goes through later so the test can then
 * work the dialog.
 */
package BrivoLor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.event.MouseEvent;

import javax.swing.JTextField;

import org.junit.Test;

/** The Keylock, MSR, MSR translation and config file format panels */
public class PanelsTest extends Gui {

	<T> T panel(String name) throws Exception {
		// The cast is unchecked, so a wrong type argument fails only where the caller assigns or
		// uses the result as that type.
		edt(() -> button(m.getContentPane(), name).doClick());
		@SuppressWarnings("unchecked")
		T t = (T) m.g_configpane;
		return t;
	}

	void press(String text) throws Exception {
		// Sends a lone MOUSE_PRESSED with click count 1 and no release; the keylock type and MSR
		// layout controls act on it, while the MSR reader buttons do not.
		edt(() -> mouse(button(m.g_configpane, text), MouseEvent.MOUSE_PRESSED, 1));
	}

	@Test
	public void keylockPositionsEditDefaultAndType() throws Exception {
		start();
		KeyLockConfig kc = panel("Keylock");
		// Selecting position index 1 makes it the active position, which the prefix editor below
		// works on.
		edt(() -> m.g_keylock[1].doClick());
		assertTrue(m.g_activePosition == m.g_keylock[1]);
		// The edit button opens a dialog, so later is used; the test finds the dialog, clicks key
		// 31 and Save, and waits for it to close before reading the prefix.
		later(() -> kc.btnPreEdit.doClick());
		InputKbdPane pane = find(dialogWith(InputKbdPane.class, x -> true), InputKbdPane.class, x -> true);
		click(m.kb[31]);
		click(pane.btnSave);
		waitFor(() -> !pane.isShowing());
		// Key 31 yields the content "   A", and the text area shows the stored prefix.
		assertEquals("   A", m.g_keylock[1].getPrefix().getContent());
		assertEquals("   A", get(() -> kc.prefixJTA.getText()));
		edt(() -> kc.btnPreDefault.doClick());
		assertEquals("/* empty */", m.g_keylock[1].getPrefix().getContent());

		// With the starting type, index 2 is disabled; the 4-Position press sets type 1 and
		// enables index 3, and kblock stays 0 until its checkbox is clicked.
		assertFalse(m.g_keylock[2].isEnabled());
		press("4-Position");
		assertEquals(1, m.g_kltype);
		assertEquals(0, m.g_kblock);
		assertTrue(m.g_keylock[3].isEnabled());
		edt(() -> kc.jcbKBlock.doClick());
		assertEquals(1, m.g_kblock);
		// a type chosen from the keyboard takes effect too
		edt(() -> button(kc, "2-Position").doClick());
		assertEquals(0, m.g_kltype);
		assertFalse(m.g_keylock[3].isEnabled());

		// Format 0 keeps position 1 showing but hides indices 2 and 3.
		edt(() -> m.setConfigFormat(0));
		assertTrue(m.g_keylock[1].isShowing());
		assertFalse(m.g_keylock[2].isVisible() || m.g_keylock[3].isVisible());
	}

	@Test
	public void msrReaderTracksSetAndMapping() throws Exception {
		start();
		panel("MSR");
		// the reader applied is the one selected, from the keyboard or the mouse
		edt(() -> button(m.g_configpane, "JIS-II").doClick());
		// JIS-II gives type 2 and disables track index 2; None gives type 0 and disables track
		// index 0.
		assertEquals(2, m.g_msrtype);
		assertFalse(m.g_msrtrack[2].isEnabled());
		click(button(m.g_configpane, "None"));
		assertEquals(0, m.g_msrtype);
		assertFalse(m.g_msrtrack[0].isEnabled());
		press("ISO");
		assertEquals("a press dragged off selects nothing", 0, m.g_msrtype);
		click(button(m.g_configpane, "ISO"));
		assertEquals(1, m.g_msrtype);
		assertTrue(m.g_msrtrack[2].isEnabled());
		edt(() -> button(m.g_configpane, "Track-2 Enabled").doClick());
		assertEquals(2, m.g_msrtrackenable);

		edt(() -> button(m.g_configpane, "T1 Off").doClick());
		edt(() -> button(m.g_configpane, "Set").doClick());
		assertEquals("MSR Track enable/disable setting", statusText());

		MSRTrackConfig mc = (MSRTrackConfig) m.g_configpane;
		// The postfix is cleared first, so the default button must refill the text area with "
		// Enter".
		m.g_msrtrack[0].getPostfix().clearContent();
		edt(() -> mc.btnPostDefault.doClick());
		assertEquals("   Enter", get(() -> mc.postfixJTA.getText()));

		// German is chosen from the menu and the panel is reopened so that a German layout entry
		// exists; pressing it sets layout 4 and turns the planted 'z' in entry 0 into a space.
		edt(() -> menuItem("German").doClick());
		panel("MSR");
		m.g_msrIsoTrans1[0] = 'z';
		press("Current Device Language (German)");
		assertEquals(4, m.g_msrlayout);
		assertEquals(' ', m.g_msrIsoTrans1[0]);
		press("Default (US)");
		assertEquals(0, m.g_msrlayout);
	}

	@Test
	public void translationApplyValidatesAndDefaultRestores() throws Exception {
		start();
		MSRTranslationConfig tc = this.<MSRTrackConfig>panel("MSR").MSRTranspanel;
		// Each row pairs an input with the reason its error status must contain, and every
		// rejected apply leaves entry 3 at '#'.
		String[][] bad = { { "AB", "Data length must be 1" }, { "+", "Forbid using HW Ctrl Characters" },
				{ "%", "Forbid using SS/ES" } };
		for (String[] b : bad) {
			edt(() -> {
				tc.MSRISOT1Text[3].setText(b[0]);
				tc.btnApply.doClick();
			});
			// The status doubles as the failure message, so a mismatch shows the actual text.
			assertTrue(statusText(), statusText().startsWith("Char-ID 03 Data Format Error ( " + b[1]));
			assertEquals('#', m.g_msrIsoTrans1[3]);
		}
		edt(() -> {
			tc.MSRISOT1Text[3].setText("x");
			tc.btnApply.doClick();
		});
		assertEquals('x', m.g_msrIsoTrans1[3]);
		assertEquals("Track Translation Data is modified", statusText());
		edt(() -> tc.btnDefault.doClick());
		assertEquals('#', m.g_msrIsoTrans1[3]);
	}

	@Test
	public void translationRulesDependOnTheTrack() throws Exception {
		start();
		MSRTranslationConfig tc = this.<MSRTrackConfig>panel("MSR").MSRTranspanel;
		// parseDataStr returns 0 for accepted input and a nonzero code otherwise, judged against
		// the rules of the active track.
		assertEquals(1, tc.parseDataStr(""));
		assertEquals(2, tc.parseDataStr("\u00e9"));
		assertEquals(4, tc.parseDataStr("@"));
		assertEquals(0, tc.parseDataStr("A"));
		// On track index 1 '@' passes, while ':' gives 4 and '?' gives 6; on index 2 '_' gives 4.
		m.g_activeTrack = m.g_msrtrack[1];
		assertEquals("Track-2 allows what Track-1 forbids", 0, tc.parseDataStr("@"));
		assertEquals(4, tc.parseDataStr(":"));
		assertEquals(6, tc.parseDataStr("?"));
		m.g_activeTrack = m.g_msrtrack[2];
		assertEquals(4, tc.parseDataStr("_"));
	}

	@Test
	public void configFileFormatAppliesValidSettings() throws Exception {
		start();
		panel("Config File Format");
		// The two fields have no names, so they are found by their initial text.
		JTextField version = find(m.g_configpane, JTextField.class, f -> f.getText().equals("0400"));
		JTextField name = find(m.g_configpane, JTextField.class, f -> f.getText().equals("IBM Keyboard Configuration"));
		// Each row holds version, name and the exact expected status: a non-digit version, an
		// empty name and a 33-character name.
		String[][] bad = { { "12a4", "x", "Configuration Data Format Error (Config File Version should be 0000-9999)" },
				{ "0501", "", "Configuration Name Error (Configuration Name length can't empty" },
				{ "0501", "123456789012345678901234567890123", "Configuration Name Error (Configuration Name length over maximum 32" } };
		for (String[] b : bad) {
			edt(() -> {
				version.setText(b[0]);
				name.setText(b[1]);
				mouse(button(m.g_configpane, "Apply"), MouseEvent.MOUSE_CLICKED, 1);
			});
			assertEquals(b[2], statusText());
			assertEquals("0400", m.g_cfgver);
		}
		edt(() -> {
			name.setText("Till 3");
			// The press only selects the Version 1 format; nothing is stored until Apply is
			// clicked.
			mouse(button(m.g_configpane, "Version 1 ( Keylock Header/Trailer )"), MouseEvent.MOUSE_PRESSED, 1);
		});
		// another format asks first
		later(() -> mouse(button(m.g_configpane, "Apply"), MouseEvent.MOUSE_CLICKED, 1));
		// answer presses the given dialog button and returns the dialog message; Cancel leaves
		// format 1 in place.
		assertEquals("Open configuration file will be overwritten.", answer("Cancel"));
		assertEquals(1, m.g_configformat);
		later(() -> mouse(button(m.g_configpane, "Apply"), MouseEvent.MOUSE_CLICKED, 1));
		// Ok stores version 0501, the new name and format 0, and marks the configuration modified.
		answer("Ok");
		assertEquals("0501", m.g_cfgver);
		assertEquals("Till 3", m.g_componentID);
		assertEquals(0, m.g_configformat);
		assertTrue(m.Modified);
		assertFalse("the panel is made anew for V1", name.isShowing());
	}
}
