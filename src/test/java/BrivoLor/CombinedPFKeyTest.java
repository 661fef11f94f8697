/*
 * Drives the Combined PF Key panel on keyboard type 1, which has 50 keys in rows of 10, and in one
 * test on type 2. Each test drags a PF key or a function button onto another key, then reads back
 * the combined types of the keys involved. Types 1 and 2 mark the left and right halves of a
 * horizontal pair, and 16 and 32 the top and bottom of a vertical pair. Types 48, 64, 80 and 96
 * mark the four keys of a quaternary block.
 */
package BrivoLor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.event.MouseEvent;

import org.junit.Test;

/** Grouping and degrouping PF keys on the Combined PF Key panel */
public class CombinedPFKeyTest extends Gui {

	CombinedPFKey panel() throws Exception {
		// The panel is switched in with its button on the event thread and then read from
		// g_configpane, which holds the panel last shown.
		edt(() -> button(m.getContentPane(), "Combined PF Key").doClick());
		return (CombinedPFKey) m.g_configpane;
	}

	/** Presses on one component, moves onto another, releases */
	static void drag(Component from, Component onto) throws Exception {
		edt(() -> {
			// The events go straight to the components rather than through the screen, so the
			// release is sent to the source, where a real drag would end it.
			mouse(from, MouseEvent.MOUSE_PRESSED, 1);
			mouse(onto, MouseEvent.MOUSE_ENTERED, 1);
			mouse(from, MouseEvent.MOUSE_RELEASED, 1);
		});
	}

	int[] types(int... keys) {
		int[] t = new int[keys.length];
		for (int i = 0; i < keys.length; i++)
			t[i] = m.g_pfkey[keys[i]].getCombinedType();
		return t;
	}

	@Test
	public void draggingOverKeysGroupsThem() throws Exception {
		start();
		m.g_pfkey[0].setDefSeqByteArray(seq(31, 31 | 0x100));
		panel();
		drag(m.g_pfkey[0], m.g_pfkey[1]);
		// Keys 0 and 1 sit side by side in row 0, so they pair horizontally, and key 1 takes key
		// 0's sequence.
		assertArrayEquals(new int[] { 1, 2 }, types(0, 1));
		assertArrayEquals(seq(31, 31 | 0x100), m.g_pfkey[1].getDefSeqByteArray());
		assertEquals("Create horizontal double key, content is:    A   ^A", statusText());

		// With 10 columns, key 12 is directly above key 22, so dragging from the lower key still
		// makes 12 the top (16) and 22 the bottom (32).
		drag(m.g_pfkey[22], m.g_pfkey[12]);
		assertArrayEquals(new int[] { 16, 32 }, types(12, 22));

		// a content over 50 characters whose last name runs past the 50th is shown whole
		m.g_pfkey[30].setDefSeqByteArray(seq(125, 125 | 0x100, 125, 125 | 0x100));
		drag(m.g_pfkey[30], m.g_pfkey[31]);
		assertArrayEquals(new int[] { 1, 2 }, types(30, 31));
		assertEquals("Create horizontal double key, content is:    ScrollLock   ^ScrollLock   ScrollLock   ^ScrollLock", statusText());

		// the PF key panel shows the joined key
		edt(() -> button(m.getContentPane(), "PF Key").doClick());
		// 48 is two KEY_WIDTHs of 24: the left half widens over its partner, which is hidden.
		assertEquals(48, m.g_pfkey[0].getWidth());
		assertFalse(m.g_pfkey[1].isVisible());
	}

	@Test
	public void quaternaryKeysNeed67KeysAndFormatV2() throws Exception {
		start();
		CombinedPFKey panel = panel();
		assertFalse("not offered for type 1", panel.isAncestorOf(panel.btnCreateQcpfk));
		m.g_kbtype = 2;
		edt(() -> m.resetConfiguration());
		panel = (CombinedPFKey) m.g_configpane;
		assertTrue(panel.isAncestorOf(panel.btnCreateQcpfk));
		// On type 2, dragging key 11 onto key 0 covers the 2x2 block 0, 1, 10, 11 even though the
		// drag starts at its lower right corner.
		drag(m.g_pfkey[11], m.g_pfkey[0]);
		assertArrayEquals(new int[] { 48, 64, 80, 96 }, types(0, 1, 10, 11));

		// In format 0 the same kind of drag on block 20, 21, 30, 31 changes no type.
		edt(() -> m.setConfigFormat(0));
		drag(m.g_pfkey[20], m.g_pfkey[31]);
		assertArrayEquals(new int[] { 0, 0, 0, 0 }, types(20, 21, 30, 31));
	}

	@Test
	public void functionButtonsAndDegroup() throws Exception {
		start();
		CombinedPFKey panel = panel();
		drag(panel.btnCreateVcpfk, m.g_pfkey[5]);
		assertArrayEquals(new int[] { 16, 32 }, types(5, 15));
		// Dropping the matching remove button on the top key sets both halves back to 0.
		drag(panel.btnRemoveVcpfk, m.g_pfkey[5]);
		assertArrayEquals(new int[] { 0, 0 }, types(5, 15));

		drag(m.g_pfkey[3], m.g_pfkey[4]);
		CombinedPFKey now = (CombinedPFKey) m.g_configpane;
		// Modified is cleared first, so the assert below shows that the degroup itself set it.
		m.Modified = false;
		// A right-button press on the right half opens the popup whose Degroup item is clicked
		// next.
		edt(() -> mouse(m.g_pfkey[4], MouseEvent.MOUSE_PRESSED, 3));
		edt(() -> now.miDegroup.doClick());
		assertArrayEquals(new int[] { 0, 0 }, types(3, 4));
		assertEquals("remove horizontal double key", statusText());
		assertTrue("a degroup is a change to save", m.Modified);

		// a PF key that the combined panel holds ignores clicked()
		edt(() -> m.g_pfkey[7].clicked());
		assertTrue(m.isShowing() && m.g_activePFKey != m.g_pfkey[7]);
	}

	@Test
	public void keysAtAnEdgeOrJoinedAreLeftAsTheyAre() throws Exception {
		start();
		CombinedPFKey panel = panel();
		// Key 9 ends row 0 and key 45 is in the last row of 50 keys, so neither has the neighbour
		// a pair needs.
		drag(panel.btnCreateHcpfk, m.g_pfkey[9]);
		drag(panel.btnCreateVcpfk, m.g_pfkey[45]);
		assertArrayEquals(new int[] { 0, 0 }, types(9, 45));

		// Once 0 and 1 are paired, neither the drag from 0 onto 10 nor the horizontal button
		// dropped on 1 changes any type.
		drag(m.g_pfkey[0], m.g_pfkey[1]);
		drag(m.g_pfkey[0], m.g_pfkey[10]);
		drag(panel.btnCreateHcpfk, m.g_pfkey[1]);
		assertArrayEquals(new int[] { 1, 2, 0 }, types(0, 1, 10));
	}
}
