/*
 * Exercises the device operations, both from the main frame's buttons and through PrankSystem
 * directly. The device is picked per test with device(n), and its memory is the file device.bin in
 * the temporary directory. With type 0 no device is found; a download writes the profile into
 * device.bin, and an upload reads it back. Each GUI operation is answered through its message
 * dialogs, then waited on until the progress dialog's status leaves BUSY.
 */
package BrivoLor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/** Query, Upload, Download, Firmware Update and PrankSystem without a window, against the stand-in device */
public class DeviceTest extends Gui {

	@Test
	public void queryFindsTheDeviceAndSwitchesToItsType() throws Exception {
		// Type 2 answers as a 67-key keyboard, so the query switches the frame from the default
		// type 1 to 67 PF keys.
		device(2);
		start();
		String msg = query();
		assertTrue(msg, msg.startsWith("67-Key Keyboard\nApplication Firmware V03.30"));
		assertTrue(msg, msg.contains("Configuration File doesn't exist in Device"));
		assertEquals(2, m.g_kbtype);
		assertEquals(67, m.g_pfkey.length);
		assertTrue(m.btnUploadKbd.isEnabled() && m.btnDownloadKbd.isEnabled() && m.g_miFirmware.isEnabled());
		// Read on the event thread, where the query replaces the panel.
		assertTrue(get(() -> m.g_configpane) instanceof PFKeyConfig);
	}

	@Test
	public void queryWithoutDeviceResetsTheFrame() throws Exception {
		device(0);
		start();
		assertEquals("No supported device was found.", query());
		assertFalse(m.g_isconnection || m.btnUploadKbd.isEnabled() || m.btnDownloadKbd.isEnabled());
	}

	@Test
	public void downloadThenUploadBringsTheConfigurationBack() throws Exception {
		start();
		query();
		m.g_componentID = "Shop Front";
		// A 4-character version shows up in the next query as V0712.
		m.g_cfgver = "0712";
		m.g_pfkey[3].setDefSeqByteArray(seq(31, 31 | 0x100));
		m.g_msrtype = 2;
		// The expected bytes are taken before the download, which must write exactly these bytes
		// into device.bin.
		byte[] downloaded = m.getProfile();
		edt(() -> m.btnDownloadKbd.doClick());
		assertEquals("Download Complete !!", finish());
		assertArrayEquals(downloaded, Files.readAllBytes(new File(dir, "device.bin").toPath()));

		String msg = query();
		assertTrue(msg, msg.endsWith("Configuration File V0712\nConfiguration Name: Shop Front"));

		// the utility's configuration changes, the upload brings the device's back
		m.g_pfkey[3].setDefSeqByteArray(seq(32, 32 | 0x100));
		m.g_componentID = "Other";
		m.g_msrtype = 1;
		edt(() -> m.btnUploadKbd.doClick());
		assertEquals("Upload Complete !!", finish());
		// Every changed field comes back from the device's copy, not just the PF key.
		assertEquals("Shop Front", m.g_componentID);
		assertEquals(2, m.g_msrtype);
		assertArrayEquals(seq(31, 31 | 0x100), m.g_pfkey[3].getDefSeqByteArray());
	}

	@Test
	public void downloadToAnotherDeviceTypeIsRefused() throws Exception {
		start();
		query();
		// The frame still holds type 1 from the query while the device now reports 3, so the
		// download writes nothing.
		device(3);
		edt(() -> m.btnDownloadKbd.doClick());
		assertEquals("Device type not match !!", finish());
		assertFalse(new File(dir, "device.bin").exists());
	}

	@Test
	public void aFailedUploadLeavesAVersionThatDownloadWrites() throws Exception {
		device(2);
		start();
		query();
		edt(() -> m.btnUploadKbd.doClick());
		assertEquals("Upload Failed, Please Try Again !", finish());
		// the upload code took the 0xFF version bytes of the empty device
		assertEquals("-1-1", m.g_cfgver);
		// The download writes that version back, as -1 and -1 in the first two bytes of the stored
		// profile.
		edt(() -> m.btnDownloadKbd.doClick());
		assertEquals("Download Complete !!", finish());
		byte[] stored = Files.readAllBytes(new File(dir, "device.bin").toPath());
		assertArrayEquals(new byte[] { -1, -1 }, java.util.Arrays.copyOf(stored, 2));
	}

	@Test
	public void downloadToADeviceThatWentAwayFails() throws Exception {
		start();
		query();
		// The device goes away after the query, so the download fails at its own query step and
		// creates no file.
		device(0);
		edt(() -> m.btnDownloadKbd.doClick());
		assertEquals("Download Failed, Query IBM Modular Device Error !", finish());
		assertFalse(new File(dir, "device.bin").exists());
	}

	@Test
	public void firmwareUpdateChecksTheImageHeader() throws Exception {
		start();
		query();
		File image = new File(dir, "fw.bin");
		// the header names an ANPOS II keyboard, the device's type
		Files.write(image.toPath(), new byte[] { 0x34, 0x30, 0x30, 0x34, 0x30, 0x30, 1, 2, 3 });
		later(() -> m.g_miFirmware.doClick());
		choose(image);
		assertEquals("Update Complete !!", finish());

		// a 67-key keyboard image
		Files.write(image.toPath(), new byte[] { 0x34, 0x30, 0x30, 0x31, 0x30, 0x30, 1, 2, 3 });
		later(() -> m.g_miFirmware.doClick());
		choose(image);
		assertEquals("Firmware update Failed, Device not match !", answer("OK"));
	}

	@Test
	public void prankSystemWorksWithoutAWindow() throws Exception {
		start();
		m.g_configformat = 1;
		byte[] profile = m.getProfile();
		Files.write(new File(dir, "device.bin").toPath(), profile);
		// A PrankSystem made without arguments works on the device directly and returns the query
		// code at once, here 1 | 0x10.
		assertEquals(1 | 0x10, new PrankSystem().query());

		File out = new File(dir, "upload.profile");
		// With (null, true) the work runs in the progress dialog's thread with no owner frame, so
		// the test polls the dialog's static fields and the output file.
		new PrankSystem(null, true).upload(out.getPath());
		waitFor(() -> status() == PrankProgressDialog.DONE && out.length() == profile.length);
		// the dialog's thread ends after the status
		waitFor(() -> progress("operation") == 0x80000000);
		assertArrayEquals(profile, Files.readAllBytes(out.toPath()));

		// query and download through the dialog without a window
		new PrankSystem(null, true).query();
		// This query opens its starting message, which must be answered before its thread goes on.
		answer("Ok");
		waitFor(() -> progress("operation") == 0x80000000);
		File stored = new File(dir, "device.bin");
		stored.delete();
		new PrankSystem(null, true).download(profile);
		waitFor(() -> progress("operation") == 0x80000000 && stored.length() == profile.length);

		// and without the dialog
		stored.delete();
		// Without the dialog the download is done when the call returns, so the file is read at
		// once.
		new PrankSystem().download(profile);
		assertArrayEquals(profile, Files.readAllBytes(stored.toPath()));
		device(0);
		assertEquals("the device took no firmware", -1, new PrankSystem().codeUpdate(new byte[] { 0x34, 0x30, 0x30, 0x34 }));
	}

	@Test
	public void profileKeepsEveryValueThePanelsEdit() throws Exception {
		start();
		// Each pass builds a type-2 configuration, sets every field the panels edit, and checks
		// that setProfile on a reset frame gives back byte-identical output.
		for (int format = 0; format <= 1; format++) {
			m.g_kbtype = 2;
			m.makePFKeys();
			m.g_pfkey[0].setCombinedType(1);
			m.g_pfkey[1].setCombinedType(2);
			m.g_pfkey[66].setDefSeqByteArray(seq(44, 31, 31 | 0x100, 44 | 0x100));
			m.g_keylock[2].getPrefix().setDefSeqByteArray(seq(110, 110 | 0x100));
			m.g_msrtrack[1].getPostfix().setDefSeqByteArray(seq(16, 16 | 0x100));
			m.g_msrIsoTrans1[3] = 'x';
			m.g_msrJuccTrans2[15] = '#';
			m.g_cfgver = "1234";
			m.g_componentID = "Name of 32 characters, no more!!";
			m.g_configformat = format;
			m.g_ledset = 5;
			m.g_67em50key = 1;
			m.g_32kPad = 1;
			m.g_32kv3 = true;
			m.g_kltype = 1;
			m.g_kblock = 0;
			m.g_msrtype = 2;
			m.g_msrtrackenable = 9;
			m.g_msrtrans = 1;
			m.g_msrlayout = 4;
			m.g_phylayout = 4;
			m.g_loglayout = 6;
			byte[] profile = m.getProfile();
			// Format 1 profiles are 3056 bytes and format 0 profiles 2796.
			assertEquals(format == 1 ? 3056 : 2796, profile.length);

			edt(() -> m.resetConfiguration());
			// Type 1 is set before loading, so the 67 keys can only come from the profile.
			m.g_kbtype = 1;
			assertTrue(get(() -> m.setProfile(profile)));
			assertArrayEquals(profile, m.getProfile());
			assertEquals(67, m.g_pfkey.length);
			assertEquals(2, m.g_pfkey[1].getCombinedType());
			// getContent names the two keys pressed; their breaks do not appear in it.
			assertEquals("   L-Shift   A", m.g_pfkey[66].getContent());
			assertEquals(format, m.g_configformat);
			// A name of exactly 32 characters comes back whole.
			assertEquals("Name of 32 characters, no more!!", m.g_componentID);
		}
	}
}
