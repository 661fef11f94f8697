/*
 * Binds Java to the native library "pkbdutil", which carries out the device work: query, profile
 * upload and download, firmware update, keyboard hooking and device mode switches. The static
 * block loads the library once, before any native method can run. The wrapper methods query,
 * upload, codeUpdate and download either run the operation through a PrankProgressDialog when GUI
 * mode is on, or call the native method directly. GUI and retry are static, so each constructor
 * call resets them for every instance.
 */
package BrivoLor;

import java.io.File;

public class PrankSystem {
	static boolean GUI = true;
	protected PrankConfigMain mainfrm = null;

	public native int queryDevice();

	public native void closeDevice();

	public native void VerboseMode(int onoff);

	public native void DebugMode(int onoff);

	public native byte[] uploadProfile(int size);

	public native int downloadProfile(byte[] buf, int size);

	public native int codeUpdateFirmware(byte[] buf, int size);

	public native byte[] version();

	public native byte[] deviceid();

	public native int getpid();

	public native int catchOS();

	public native int getReadTimeout();

	public native void setReadTimeout(int timeout);

	public native int getRetry();

	public native void setRetry(int timeout);

	public native void disableMouse();

	public native void enableMouse();

	public native int getProgress();

	/** keyboard hooking **/
	public native void HookKeyboard();

	public native void unHookKeyboard();

	public native void clearHookBuffer();

	public native short[] getScanCode();

	public native boolean queryIsLinux();

	/** Check MSR Status **/
	public native boolean getMSRData(byte[] msrData);

	public native boolean setToLegacy();

	public native boolean setToStandard();

	public native boolean setMSRTrack(byte track);

	public native void resetDevice();

	/**
	 * Each constructor overwrites this with the native getRetry value.
	 */
	static int retry = 1;
	static {
		// also search the current directory for the native library
		System.setProperty("java.library.path", System.getProperty("java.library.path") + File.pathSeparator + ".");
		try {
			System.loadLibrary("pkbdutil");
		} catch (UnsatisfiedLinkError e) {
			// the path is read once at the start: load the current directory's copy by name
			System.load(new File(System.mapLibraryName("pkbdutil")).getAbsolutePath());
		}

	}

	/**
	 * GUI mode is off only when there is no main frame and isgui is false. For example,
	 * PrankSystem() turns it off, while PrankSystem(null, true) keeps it on.
	 */
	public PrankSystem(PrankConfigMain in_mainfrm, boolean isgui) {
		if (in_mainfrm == null && isgui == false)
			GUI = false;
		else
			GUI = true;
		mainfrm = in_mainfrm;
		retry = getRetry();
	}

	public PrankSystem() {
		this(null, false);
	}

	public PrankSystem(PrankConfigMain in_mainfrm) {
		this(in_mainfrm, true);
	}

	/**
	 * In GUI mode the dialog does the work and 0 is returned whatever the outcome; only the direct
	 * path returns the native result.
	 */
	public int query() {
		if (GUI) {
			PrankProgressDialog d = null;
			if (mainfrm != null)
				d = new PrankProgressDialog(mainfrm, this, "Query IBM Modular Device....");
			else
				d = new PrankProgressDialog(this, "Query IBM Modular Device....");
			d.query();
		} else
			return queryDevice();
		return 0;
	}

	public byte[] upload(String location) {
		if (GUI) {
			PrankProgressDialog d = null;
			if (mainfrm != null)
				d = new PrankProgressDialog(mainfrm, this, "Upload profile from IBM Modular Device....");
			else
				d = new PrankProgressDialog(this, "Upload profile from IBM Modular Device....");
			// The location is passed on only when there is no main frame. This method returns null
			// in every case, so any data reaches the caller through the dialog.
			if (mainfrm == null && location != null)
				d.upload(location);
			else
				d.upload();
		}
		return null;
	}

	public int codeUpdate(byte[] data) {
		if (GUI) {
			PrankProgressDialog d = null;
			if (mainfrm != null)
				d = new PrankProgressDialog(mainfrm, this, "Update Code to IBM Modular Device....");
			else
				d = new PrankProgressDialog(this, "Update Code to IBM Modular Device....");
			d.codeUpdateFirmware(data);
		} else
			return codeUpdateFirmware(data, data.length);
		return 0;
	}

	public int download(byte[] data) {
		if (GUI) {
			PrankProgressDialog d = null;
			if (mainfrm != null)
				d = new PrankProgressDialog(mainfrm, this, "Download Profile to Keyboard....");
			else
				d = new PrankProgressDialog(this, "Download Profile to Keyboard....");
			d.download(data);
		} else
			return downloadProfile(data, data.length);
		return 0;
	}

	/**
	 * Starting the program only creates the main frame; the device work goes through instances of
	 * this class.
	 */
	public static void main(String args[]) {
		new PrankConfigMain();
	}
}
