/*
 * Runs the File menu's Open, Save and Save As against files in the per-test temporary directory.
 * It answers the file chooser and message dialogs as a user would. It then compares what is
 * written or read with getProfile and with the frame's fields.
 */
package BrivoLor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/** Open, Save and Save As of the File menu */
public class ConfigFileTest extends Gui {

	void menu(String item) {
		// Queued with invokeLater because the item opens a modal chooser; waiting for it here
		// would block the test before choose can answer.
		later(() -> menuItem(item).doClick());
	}

	@Test
	public void saveAsAndSaveWriteTheConfiguration() throws Exception {
		start();
		File file = new File(dir, "shop.cfg");
		m.g_componentID = "Shop";
		m.Modified = true;
		menu("Save As");
		choose(file);
		// An empty task on the event thread lets the save finish before the file is read.
		edt(() -> {});
		assertArrayEquals(m.getProfile(), Files.readAllBytes(file.toPath()));
		assertEquals(file, m.infile);
		assertTrue(m.getTitle().endsWith(" - shop.cfg"));
		assertFalse(m.Modified);

		m.g_componentID = "Shop 2";
		menu("Save");
		// Bytes 2 to 7 of the profile hold the start of the component ID, so this waits until Save
		// has rewritten the named file without asking for a name.
		waitFor(() -> new String(readFile(file), 2, 6).equals("Shop 2"));

		// a change that clears infile: Save asks for a name
		m.infile = null;
		menu("Save");
		choose(new File(dir, "other.cfg"));
		// 3056 bytes is the format-1 profile length that DeviceTest also asserts.
		waitFor(() -> new File(dir, "other.cfg").length() == 3056);
	}

	@Test
	public void openReadsTheFileIntoEveryPanel() throws Exception {
		start();
		File file = new File(dir, "shop.cfg");
		m.g_kbtype = 3;
		m.makePFKeys();
		m.g_pfkey[2].setCombinedType(16);
		m.g_keylock[1].getPrefix().setDefSeqByteArray(seq(61, 61 | 0x100));
		m.g_loglayout = 11;
		Files.write(file.toPath(), m.getProfile());

		edt(() -> m.resetConfiguration());
		// The type and layout are changed after the reset, so only the Open can bring back 3 and
		// 11.
		m.g_kbtype = 1;
		m.g_loglayout = 0;
		menu("Open");
		choose(file);
		edt(() -> {});
		assertEquals(3, m.g_kbtype);
		assertEquals(16, m.g_pfkey[2].getCombinedType());
		assertEquals("   Space", m.g_keylock[1].getPrefix().getContent());
		assertEquals(11, m.g_loglayout);
		assertTrue(menuItem("UK").isSelected());
		assertEquals(file, m.infile);
	}

	@Test
	public void aFileThatIsNotAProfileIsRefused() throws Exception {
		start();
		File file = new File(dir, "notes.txt");
		Files.write(file.toPath(), "not a profile".getBytes());
		m.g_componentID = "Mine";
		menu("Open");
		choose(file);
		assertEquals("The data is not a configuration profile.", answer("OK"));
		assertEquals("Mine", m.g_componentID);
		assertEquals(null, m.infile);
	}

	static byte[] readFile(File f) {
		try {
			return Files.readAllBytes(f.toPath());
		} catch (Exception e) {
			// Eight zero bytes let waitFor keep polling while the file is missing or unreadable,
			// instead of throwing.
			return new byte[8];
		}
	}
}
