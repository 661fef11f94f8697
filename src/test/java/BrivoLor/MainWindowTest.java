/*
 * Starts the program as a user does and checks the main frame. It covers which device buttons are
 * enabled before any query, the File and Language menu items, and the five panel buttons with the
 * panel each shows. It also checks what a Language menu change does to the simulator and the
 * layouts.
 */
package BrivoLor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.swing.border.TitledBorder;

import org.junit.Test;

/** The start of the program, its panels and the Language menu */
public class MainWindowTest extends Gui {

	@Test
	public void startsWithItsPanelsButtonsAndMenus() throws Exception {
		start();
		assertTrue(m.isShowing());
		assertTrue(m.btnQueryKbd.isEnabled());
		// Upload, Download and Firmware Update stay disabled until a query finds a device.
		assertFalse(m.btnUploadKbd.isEnabled() || m.btnDownloadKbd.isEnabled() || m.g_miFirmware.isEnabled());
		for (String item : new String[] { "Open", "Save", "Save As", "Exit", "Firmware Update", "UK" })
			assertNotNull(item, menuItem(item));
		String[] panels = { "PF Key", "Combined PF Key", "Keylock", "MSR", "Config File Format" };
		Class<?>[] types = { PFKeyConfig.class, CombinedPFKey.class, KeyLockConfig.class, MSRTrackConfig.class,
				ConfigurationFileConfig.class };
		for (int i = 0; i < panels.length; i++) {
			String name = panels[i];
			edt(() -> button(m.getContentPane(), name).doClick());
			// After each click g_configpane must hold the new panel and be on screen.
			assertTrue(name, types[i].isInstance(m.g_configpane) && m.g_configpane.isShowing());
		}
	}

	@Test
	public void languageSwitchesTheSimulatorAndTheDeviceLanguage() throws Exception {
		start();
		edt(() -> menuItem("German").doClick());
		InputKbdPane pane = ((PFKeyConfig) m.g_configpane).inputkbdpane;
		assertEquals("  German Style Keyboard Simulator Panel", ((TitledBorder) pane.keyboardpane.getBorder()).getTitle());
		// German sets logical layout 6 and physical layout 4, and the simulator gains kb[45], the
		// extra 102nd key.
		assertEquals(6, m.g_loglayout);
		assertEquals(4, m.g_phylayout);
		assertNotNull("the 102nd key", m.kb[45]);
		edt(() -> button(m.getContentPane(), "MSR").doClick());
		assertNotNull(button(m.g_configpane, "Current Device Language (German)"));

		edt(() -> menuItem("US").doClick());
		// Back on US, physical layout 1 has no kb[45].
		assertEquals(1, m.g_phylayout);
		assertNull(m.kb[45]);
	}
}
