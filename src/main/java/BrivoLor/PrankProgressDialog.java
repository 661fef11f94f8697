/*
 * Runs one device job (query, profile upload, profile download or firmware update) on a worker
 * thread while a non-modal dialog shows its progress. A public starter method records the job and
 * its data in static fields, marks status BUSY and starts a thread on this object. run() then
 * dispatches on that job: it queries the device through PrankSystem with its own retry loop, reads
 * the version bytes, updates settings on the PrankConfigMain window when one is given, and
 * performs the transfer. Every path ends by restoring the retry count, re-enabling the mouse and
 * setting status to DONE, which callers can poll through getStatus.
 */
package BrivoLor;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileOutputStream;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingConstants;

/**
 * The dialog is its own Runnable: each starter method hands this object to a new Thread, so run()
 * executes off the Swing event thread.
 */
public class PrankProgressDialog extends JDialog implements Runnable
{

	/**
	 * Top label showing the current phase; stays null until initComponents runs.
	 */
	private JLabel title;
	/**
	 * Progress bar, with range 0 to 100 once initComponents runs; its painted string carries the
	 * step or status text.
	 */
	private JProgressBar jpb;
    /**
     * Device link used for queries, transfers, retry settings and the mouse and keyboard control
     * around each job.
     */
    private PrankSystem system;
    /**
     * May be null when the two-argument constructor is used; every use in run() is guarded, and
     * upload then writes the profile to a file instead.
     */
    private PrankConfigMain main;
	/**
	 * Equals Integer.MIN_VALUE, a sentinel that differs from every job and status code below and
	 * marks "nothing selected".
	 */
	private final static int UnDef = 0x80000000;

	public PrankProgressDialog(PrankConfigMain main, PrankSystem sys, String Title)
	{
		// The false flag makes the dialog non-modal, so showing it does not block run() from
		// updating it.
		super(main,"IBM Modular Device Progress Dialog",false);
        system = sys;
        this.main =main;
		// titleMsg is static, so the most recently constructed dialog's title is the one any
		// instance shows when it builds its components.
		titleMsg = Title;
	}

	public PrankProgressDialog(PrankSystem sys, String Title)
	{
		// With no main window, run() skips all window updates and final message boxes.
		this(null, sys, Title);
	}


	/**
	 * Builds the label and bar and sizes and centres the dialog; run() calls it just before
	 * showing, so setTitle, setStatus and setProgress need it to have run first.
	 */
	private void initComponents()
	{
		title = new JLabel();
		jpb = new JProgressBar();
		jpb.setPreferredSize(new Dimension(180,20));
		JPanel Panel = new JPanel();
		Panel.setLayout(new BoxLayout(Panel,BoxLayout.Y_AXIS));

		Panel.add(Box.createVerticalGlue());
		Panel.add(Box.createRigidArea(new Dimension(5,5)));
		Panel.add(jpb);
		Panel.add(Box.createVerticalGlue());
		this.setLocation(300,200);
		// The size must be set before the centring below, which reads it back through getBounds.
		this.setSize(400,200);
		title.setText(titleMsg);
		title.setHorizontalAlignment(SwingConstants.CENTER);
		this.getContentPane().add(title,BorderLayout.NORTH);
		this.getContentPane().add(Panel,BorderLayout.CENTER);
		jpb.setMinimum(0);
		jpb.setMaximum(100);
		jpb.setStringPainted(true);
        // Centres on screen: on a 1920x1080 screen the 400x200 dialog lands at (760, 440),
        // replacing the earlier fixed location.
        Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
   	    Rectangle r = this.getBounds();
        this.setLocation( (d.width - r.width)/2,(d.height - r.height)/2 );
	}

	/**
	 * The event argument is ignored, so run() and the starter methods call this with null.
	 */
	public void closeDialog(WindowEvent e) 
	{
		setVisible(false);
		dispose();
	}

	/**
	 * Static, so one job selection is shared by all instances; run() resets it to UnDef when it
	 * finishes.
	 */
	private static int operation=UnDef;
	/**
	 * UnDef before any job, BUSY from start until run() ends, then DONE; being static, a busy job
	 * in any instance blocks new starts in all of them.
	 */
	private static int status=UnDef;
	private Thread thread=null;
	private static final int QUERY = 1;
	private static final int UPLOAD = 2;
	private static final int DOWNLOAD = 3;
	private static final int CODEUPDATE = 4;
	private static final int TRANSSPEED = 220;
	public static final int BUSY = 1;
	public static final int DONE = 2;
	private static final int FAIL = -1;
	private static final int PRANK_NOT_FOUND = -3;
	private static final int PRANK_COMMUNICATION_ERROR = -2;
	/**
	 * Output file for an upload when there is no main window; null falls back to PRANK.PROFILE in
	 * the working directory.
	 */
	private static String    ProFileName = null;

    private static String titleMsg=null;
	/**
	 * Profile bytes passed to download(), sent by run() and then set back to null.
	 */
	private static byte[] DownloadBuffer = null;
	/**
	 * Firmware image passed to codeUpdateFirmware(); run() reads its header to pick a device type
	 * and clears it after the update.
	 */
	private static byte[] UpdateCode = null;
    


    /**
     * Overrides JDialog.setTitle but changes the label text, not the window caption; a null title
     * leaves the label unchanged.
     */
    public void setTitle(String Title)
    {
        if ( Title != null)
			{
				title.setText(Title);
			}
    }

    /**
     * Sets the text painted on the bar; null is ignored.
     */
    public void setStatus(String Status)
    {
        if ( Status != null)
			{
				jpb.setString(Status);
			}

    }

    /**
     * The bar's model keeps the value within the 0 to 100 range set in initComponents.
     */
    public void setProgress(int Progress)
    {
        jpb.setValue(Progress);

    }

	public void run()
	{
		// Retry keeps the caller's retry count so it can be restored at the end; each loop below
		// forces the device retry to 1, so these loops alone decide how many attempts are made.
		int Retry = 0;
		String Mesg = "No supported device was found.";
		// Picks the final message box style: 1 is plain, 2 is a warning, 3 is an error.
		int mflag = 1;
		int product_id = 0, MSRtype = 1, KB49 = 0;
		boolean g_32kv3=false;
		Object []options = {"Ok","Cancel"};
		// A thread started without a job selected just closes the dialog and returns.
		if ( operation == UnDef )
		{
			closeDialog(null);
			return;
		}

		// Remove the leftover Kernel directory
		try
		{

			// The path is relative to the working directory and only files one level deep are
			// removed. Delete results go unchecked and exceptions are swallowed, so leftovers
			// never stop the job.
			File tobedeleted = new File("Kernel");
			if ( tobedeleted.exists() )
			{
				File files[] = tobedeleted.listFiles();
				for ( int i = 0 ; i < files.length ; i++ )
				{
					files[i].delete();
				}
				tobedeleted.delete();
			}
			
		}
		catch ( Exception err)
		{}

		delay(300);
        
		// Only the query asks for confirmation first; anything but Ok (index 0), including closing
		// the prompt, ends with status DONE before the device is touched.
		if ( operation == QUERY )
		{
			delay(1500);
			if ( (JOptionPane.showOptionDialog(main,"Start Device Communications.\nPlease do not use the Device or Pointer \nafter Communications Starts","Query/Download/Upload",JOptionPane.DEFAULT_OPTION,JOptionPane.INFORMATION_MESSAGE,null,options,options[0]) != 0))
			{
				status = DONE;
				closeDialog(null);
				return;
			}
			initComponents();
			this.setVisible(true);
			delay(250);
			// Mouse input is disabled and the keyboard unhooked while communicating; each exit
			// from here on calls enableMouse.
			system.disableMouse();
			system.unHookKeyboard();
			Retry = system.getRetry();
			byte [] version = null;
			system.setRetry(1);
			int KbdType = 0;

			title.setText("Query Phase, Please Wait....");
			for ( int i = 0 ; i < Retry ; i++ )
			{
				jpb.setString("Query IBM Modular Device.." + (i+1));
				jpb.setValue(20);
				// The returned code carries a flag in bit 0x10 and the device type in the low four
				// bits; for example 0x14 gives config format 1 and type 4.
				KbdType = system.queryDevice();

				// bit 0x10 marks the V3 configuration format
				int configformat = 0;
				if ( (KbdType & 0x10) != 0 ) {
					configformat = 1;
					KbdType = (KbdType & 0x0F);
				}

				// A valid reply has 36 bytes: firmware major and minor at 0 and 1, config major
				// and minor at 2 and 3, and a 32-byte configuration name from index 4.
				version = system.version();
				product_id =  system.getpid();

				if ( main != null && version != null && version.length == 36)
				{

					// Firmware 3.27 or later passes, as does any type isKeelung rejects. For
					// example 3.26 on type 2 sets g_fwCheck false, while 3.26 on type 4 sets it
					// true.
					if ( version[0] > 3 )
						main.g_fwCheck = true;
					else if (version[0] == 3 && version[1] > 26 )
						main.g_fwCheck = true;
					else
						{
							if ( !isKeelung(KbdType) )
								{main.g_fwCheck = true;}
							else
								{main.g_fwCheck = false;}
						}

				}


				if ( version!=null && KbdType != 0 && version.length == 36)
				{
					// Name length is the index of the first zero byte in the name area, or 32 if
					// none; the bytes "ABC" then 0 give 3.
					int namelen = 32;
					for ( int lm=0 ; lm<32 ; lm++ )
					{
						if ( version[lm+4] == (byte) 0x00 )
						{
							namelen = lm;
							break;
						}
					}
					if ( configformat == 0 && KbdType == 0 )
						KbdType = 3;

					if ( KbdType == 0 )
						Mesg = "No supported device was found.";
					else if ( KbdType == 1 )
						Mesg = "ANPOS II Keyboard";
					else if ( KbdType == 2 )
						Mesg = "67-Key Keyboard";
					else if ( KbdType == 3 )
						Mesg = "CANPOS II Keyboard";
					else if ( KbdType == 4 )
						Mesg = "Touch Display I/O Module";
					else if ( KbdType == 5 )
						Mesg = "Touch Display I/O Module";
					else if ( KbdType == 6 )
						Mesg = "Touch Display I/O Module PLU";
					else if ( KbdType == 7 )
						Mesg = "67-Key/LCD Keyboard";
					
					String fwmajor = null,fwversion= null;
					// Both parts are zero-padded to two digits, so version bytes 3 and 5 become
					// "03.05" and 3 and 27 become "03.27".
					if ( version[0] < 10  )
						fwmajor = '0' + Byte.toString(version[0]) + ".";
					else
						fwmajor = Byte.toString(version[0]) + ".";

					if ( version[1] < 10 )
						fwversion = fwmajor + "0" + Byte.toString(version[1]);
					else
						fwversion = fwmajor + Byte.toString(version[1]);


					// The config version has no separator: bytes 1 and 2 become "0102".
					String cfgmajor = "",cfgversion = "";
					if ( version[2] < 10 )
						cfgmajor = '0' + Byte.toString(version[2]);
					else
						cfgmajor = Byte.toString(version[2]);



					if ( version[3] < 10 )
						cfgversion = cfgmajor + "0" + Byte.toString(version[3]);
					else
						cfgversion = cfgmajor + Byte.toString(version[3]);
					// A name area made entirely of 0xFF bytes is treated as no configuration
					// stored on the device.
					boolean noconfig = true;
					for ( int q = 0 ; q<32; q++)
					{
						if ( version[q+4] != (byte) 0xFF )
						{
							noconfig = false;
							break;
						}
					}

					// The first matching case wins: a missing config warns first, then a firmware
					// and format mismatch, and only new-format or non-isKeelung devices show the
					// name.
					if ( noconfig )//Configuration file doesn't exist.
					{
						Mesg = Mesg + "\n" + "Application Firmware V" + fwversion + "\n" + "Configuration File doesn't exist in Device" + "\n" + "Please Write Configuration to Device";
						mflag = 2;
					}
					else if(main != null && main.g_fwCheck == false && configformat == 1)
					{
						Mesg = Mesg + "\n" + "Application Firmware V" + fwversion + "\n" + "Configuration File V" + cfgversion  + "\n" + "Firmware Version and Configuration Format not Match"  + "\n" + "Please update firmware to new version(>=3.27)";
						mflag = 2;
					}
					else if ( configformat == 0 && isKeelung(KbdType) )
					{
						Mesg = Mesg + "\n" + "Application Firmware V" + fwversion + "\n" + "Configuration File V" + cfgversion;
					}
					else
					{
						Mesg = Mesg + "\n" + "Application Firmware V" + fwversion + "\n" + "Configuration File V" + cfgversion  + "\n" + "Configuration Name: "+(new String(version,4,namelen));
					}
					// A readable version reply enables the transfer buttons and marks the window
					// as connected, even if a later attempt is still needed.
					if ( main != null )
					{
						main.btnDownloadKbd.setEnabled(true);
						main.btnUploadKbd.setEnabled(true);
						main.g_isconnection = true;
						main.updateMenuBar();
					}
				}
				// The query stops at the first attempt that gives a known type and a 36-byte
				// version; otherwise the last attempt's values remain.
				if ( KbdType >= 1 && KbdType <= 7 && version != null && version.length == 36 )
				{
					jpb.setString("IBM Modular Device Found");
					jpb.setValue(90);
					delay(600);
					break;
				}


			}

			// The product id decides the MSR type and the KB49 flag. The trailing else-if pairs
			// with the outer KbdType == 2 test, because the inner chain already ends in its own
			// else.
			if ( main != null )
			{
				if(KbdType == 2)
					if(product_id == 17921 || product_id == 18177 || product_id == 18433)
					{
						// For type 2 outside the listed ids, the window's current MSR type is
						// kept, except that 0 becomes 1.
						MSRtype = 0;
					}
					else  if(main.g_msrtype == 0)
						MSRtype = 1;
					else
						MSRtype = main.g_msrtype;
				else if(KbdType == 4 || KbdType == 5 || KbdType == 6)
				{
					if(product_id == 18032 || product_id == 18288 || product_id == 18544 ||
					   product_id == 18033 || product_id == 18289 || product_id == 18545 ||
					   product_id == 18034 || product_id == 18290 || product_id == 18546)
						KB49 = 1;
					else
						KB49 = 0;
					if(product_id == 18033 || product_id == 18289 || product_id == 18545 || product_id == 18035 || product_id == 18291 || product_id == 18547)
						MSRtype = 1;
					else if(product_id == 18034 || product_id == 18290 || product_id == 18546 || product_id == 18036 || product_id == 18292 || product_id == 18548)
						MSRtype = 2;
					else if(product_id == 18064 || product_id == 18320 || product_id == 18576)
						MSRtype = 0;
					else
						MSRtype = 1;

					// Only type 5 sets the v3 flag; types 4 and 6 clear it.
					if(KbdType == 5)
						g_32kv3 = true;
					else
						g_32kv3 = false;
				}

				if ( KbdType >= 1 && KbdType <= 7 )
				{
					int answer = 0;
					// Confirmation is needed only when the v3 flag changes or there are unsaved
					// edits; otherwise answer stays 0 and the new settings apply at once.
					if ( main.g_32kv3 != g_32kv3 || main.Modified )
					{
						answer = JOptionPane.showOptionDialog(null,"New Device Configuration detected. \nConfiguration settings now in utility memory will be lost.","Change Device Type",JOptionPane.DEFAULT_OPTION,JOptionPane.WARNING_MESSAGE,null,options,options[0]);
						if ( answer == 0 )
						{
							main.infile = null;
						}
					}
					if ( answer == 0 )
					{
						// cases fall through on purpose
						switch(KbdType)
						{
  						case 5:
  							KbdType = 4;
  						case 4:
  						case 6:
  							main.g_32kPad = KB49;
  							main.g_32kv3 = g_32kv3;
  						case 7:
  							main.setConfigFormat(1);
  						case 2:
  							main.g_msrtype = MSRtype;
  							main.g_msrtrackenable = 0;
  						case 1:
  						case 3:
  							main.g_kbtype = KbdType;
  							break;
  						default:
  							break;
						}
						main.Modified = false;
						main.resetConfiguration();
					}
				}
				else
					main.resetFrame();
			}
		}
		else if ( operation == UPLOAD )
		{
			// Upload starts without a confirmation prompt.
			initComponents();
			this.setVisible(true);
			delay(250);
			system.disableMouse();
			system.unHookKeyboard();
			Retry = system.getRetry();
			byte [] version = null;
			system.setRetry(1);
			int KbdType = 0;
			// Each attempt overwrites this from the flag bit: 1 when 0x10 is set, else 0.
			int configformat = 1;

			title.setText("Query Phase, Please Wait....");
			for ( int i = 0 ; i < Retry ; i++ )
			{
				jpb.setString("Query IBM Modular Device.." + (i+1));
				jpb.setValue(10);
				KbdType = system.queryDevice();

				if ( (KbdType & 0x10) != 0 )
				{
					configformat = 1;
					KbdType = (KbdType & 0x0F);
				}
				else
				{
					configformat = 0;
				}

				version = system.version();

				if ( main != null && version != null && version.length == 36)
				{
					if ( version[0] > 3 )
						main.g_fwCheck = true;
					else if (version[0] == 3 && version[1] > 26 )
						main.g_fwCheck = true;
					else
					{
						if ( !isKeelung(KbdType) )
							{main.g_fwCheck = true;}
						else
							{main.g_fwCheck = false;}
					}
					
					// For the old format the config version is stored zero-padded, so bytes 1 and
					// 2 give "0102".
					if (configformat == 0)//if configformat is old
					{
						String cfgmajor = Byte.toString(version[2]);
						String cfgminor = Byte.toString(version[3]);
						if(cfgmajor.length() == 1)
							cfgmajor = "0" + cfgmajor;
						if(cfgminor.length() == 1)
							cfgminor = "0" + cfgminor;

						main.g_cfgver = cfgmajor+cfgminor;
					}
				}


				
				if ( KbdType == 0 )
					Mesg = "No supported device was found.";
				else if ( KbdType == 1 )
					Mesg = "ANPOS II Keyboard";
				else if ( KbdType == 2 )
					Mesg = "67-Key Keyboard";
				else if ( KbdType == 3 )
					Mesg = "CANPOS II Keyboard";
				else if ( KbdType == 4 )
					Mesg = "Touch Display I/O Module";
				else if ( KbdType == 5 )
					Mesg = "Touch Display I/O Module";
				else if ( KbdType == 6 )
					Mesg = "Touch Display I/O Module PLU";
				else if ( KbdType == 7 )
					Mesg = "67-Key/LCD Keyboard";
				jpb.setString(Mesg);
				delay(600);
				// This break accepts type 0 and any non-empty version, so the checks below decide
				// whether the query really succeeded.
				if ( KbdType >= 0 && KbdType <= 7 && version != null && version.length != 0 )
				{
					break;
				}
				
			}
			// These checks run in order: firmware too old for the new format, then an old-format
			// reply from types 4 to 7, then an unknown type or a version reply that is not 36
			// bytes.
			if(main != null && main.g_fwCheck == false && configformat == 1)
			{
				closeDialog(null);
				system.setRetry(Retry);
				delay(500);
				system.enableMouse();
				JOptionPane.showMessageDialog(null,"Firmware Version and Configuration Format not Match\nPlease update firmware to new version(>=3.27)\nor write configuration to keyboard(select config format V1)","Warning",JOptionPane.WARNING_MESSAGE);
				status = DONE;
				closeDialog(null);
				return;
			}
			else if(configformat == 0 && (isCrystal(KbdType) || KbdType == 7))
			{
				closeDialog(null);
				system.setRetry(Retry);
				delay(500);
				system.enableMouse();
				JOptionPane.showMessageDialog(null,"Configuration File doesn't exist in Device\nPlease Write Configuration to Device","Alert",JOptionPane.ERROR_MESSAGE);
				status = DONE;
				closeDialog(null);
				return;
			}
			else if ( KbdType < 0 || KbdType > 7 || version == null || version.length != 36 )
			{
				closeDialog(null);
				system.setRetry(Retry);
				system.enableMouse();
				JOptionPane.showMessageDialog(null,"Upload Failed, Query IBM Modular Device Error !","Alert",JOptionPane.ERROR_MESSAGE);
				status = DONE;
				closeDialog(null);
				return;
			}

			jpb.setValue(10);
			jpb.setString("Reset...");
			delay(250);
			byte [] result = null;
			for ( int i = 0 ; i < Retry ; i++ )
			{


				jpb.setValue(20);
				title.setText("Upload Phase");
				jpb.setString("IBM Modular Device upload Profile to Host..." + (i+1));
				// A fresh ProgressDisplayThread is given the bar on each attempt.
				ProgressDisplayThread pdt = new ProgressDisplayThread(main,system,jpb);
				pdt.start();

				// The requested size follows the reported format: V1 size for the old format, V2
				// otherwise.
				if ( configformat == 0 )
 					result = system.uploadProfile(PrankConfigMain.PROFILE_V1_SIZE);
				else
 					result = system.uploadProfile(PrankConfigMain.PROFILE_V2_SIZE);

				// An empty result means the attempt failed; the bar drops back to 10 and the loop
				// tries again.
				if ( result.length != 0)
				{
					jpb.setValue(100);
					jpb.setString("upload Complete");
					break;
				}
				jpb.setValue(10);
				jpb.setString("Retry ....");
			}
			if ( result.length == 0)
			{
				closeDialog(null);
				system.setRetry(Retry);
				system.enableMouse();
				JOptionPane.showMessageDialog(null,"Upload Failed, Please Try Again !","Alert",JOptionPane.ERROR_MESSAGE);
				status = DONE;
				return;
			}
			if ( main != null )
			{
				// If setProfile rejects the data, Mesg is left empty, so no final message box
				// appears.
				if ( main.setProfile(result) )
					Mesg = "Upload Complete !!";
				else
					Mesg = "";
			}
			else
			{
				// Without a window, the raw bytes are written to a file; a write error is shown,
				// but the job still ends normally.
				String pfile = null;
				if ( ProFileName != null)
					pfile = ProFileName;
				else
					pfile = "PRANK.PROFILE";
				try(FileOutputStream outfile = new FileOutputStream(pfile)){
					outfile.write(result);
					outfile.flush();
				} catch(Exception e) {
					e.printStackTrace();
					JOptionPane.showMessageDialog(null,"Upload Failed, Can't write " + pfile + " !","Alert",JOptionPane.ERROR_MESSAGE);
				}
			}

			system.enableMouse();

			// The v3 flag follows the uploaded device: true only for type 5.
			if(main != null && KbdType == 5)
				main.g_32kv3 = true;
			else if(main != null)
				main.g_32kv3 = false;

			// The window's device type changes only when it differs; with unsaved edits the user
			// must choose Ok first.
			if ( main != null && KbdType >= 1 && KbdType <= 7 )
			{
				if ( KbdType != main.g_kbtype )
				{
					int answer = 0;
					if ( main.Modified )
					{
						answer = JOptionPane.showOptionDialog(null,"New Device Type detected. \nConfiguration settings now in utility memory will be lost.","Change Device Type",JOptionPane.DEFAULT_OPTION,JOptionPane.WARNING_MESSAGE,null,options,options[0]);
					}
					if ( answer == 0 )
					{
						// cases fall through on purpose
						switch(KbdType)
						{
  						case 5:
  							KbdType = 4;
  						case 4:
  						case 6:
  						case 7:
							main.setConfigFormat(1);
  						case 1:
  						case 2:
  						case 3:
							main.g_kbtype = KbdType;
							break;
  						default:
  							break;
						}
						main.Modified = false;
					}
				}
			}
		}
		else if(operation == DOWNLOAD)
		{
			initComponents();
			this.setVisible(true);
			delay(250);
			system.disableMouse();
			system.unHookKeyboard();
			Retry = system.getRetry();
			byte [] version = null;
			system.setRetry(1);
			int KbdType = 0;
			int rc = 0;

			title.setText("Query Phase, Please Wait....");
			for ( int i = 0 ; i < Retry ; i++ )
			{
				jpb.setString("Query IBM Modular Device.." + (i+1));
				jpb.setValue(10);
				KbdType = system.queryDevice();

				if ( (KbdType & 0x10) != 0 )
				{
					KbdType = (KbdType & 0x0F);
				}

				jpb.setValue(90);
				version = system.version();

				if ( main != null && version != null && version.length == 36)
				{
					if ( version[0] > 3 )
						main.g_fwCheck = true;
					else if (version[0] == 3 && version[1] > 26 )
						main.g_fwCheck = true;
					else
					{
						if ( !isKeelung(KbdType) )
							{main.g_fwCheck = true;}
						else
							{main.g_fwCheck = false;}
					}
				}
				// old firmware cannot take a V3 configuration
				if(main != null && main.g_fwCheck == false && main.g_configformat == 1)
				{
					closeDialog(null);
					system.setRetry(Retry);
					delay(500);
					system.enableMouse();
					JOptionPane.showMessageDialog(null,"Firmware Version and Configuration Format not Match\nPlease update firmware to new version(>=3.27)\nor write configuration to keyboard(select config format V1)","Warning",JOptionPane.WARNING_MESSAGE);
					status = DONE;
					closeDialog(null);
					return;
				}

				// Type 5 is folded into 4 before comparing, matching how the query and upload
				// store it in g_kbtype.
				if(KbdType == 5)
					KbdType = 4;

				// The device must be the type the window's profile was built for; any other known
				// type aborts the download.
				if(main != null && KbdType >= 1 && KbdType <= 7 && KbdType != main.g_kbtype)
				{
					closeDialog(null);
					system.setRetry(Retry);
					delay(500);
					system.enableMouse();
					JOptionPane.showMessageDialog(null,"Device type not match !!","Alert",JOptionPane.ERROR_MESSAGE);
					status = DONE;
					closeDialog(null);
					return;
				}

				if ( KbdType == 0 )
					Mesg = "No supported device was found.";
				else if ( KbdType == 1 )
					Mesg = "ANPOS II Keyboard";
				else if ( KbdType == 2 )
					Mesg = "67-Key Keyboard";
				else if ( KbdType == 3 )
					Mesg = "CANPOS II Keyboard";
				else if ( KbdType == 4 )
					Mesg = "Touch Display I/O Module";
				else if ( KbdType == 5 )
					Mesg = "Touch Display I/O Module";
				else if ( KbdType == 6 )
					Mesg = "Touch Display I/O Module PLU";
				else if ( KbdType == 7 )
					Mesg = "67-Key/LCD Keyboard";
				jpb.setString(Mesg);
				delay(600);

				if ( KbdType >= 1 && KbdType <= 7 )
				{
					break;
				}
				
			}
			if ( KbdType < 1 || KbdType > 7 )
			{
				closeDialog(null);
				system.setRetry(Retry);
				delay(500);
				system.enableMouse();
				JOptionPane.showMessageDialog(null,"Download Failed, Query IBM Modular Device Error !","Alert",JOptionPane.ERROR_MESSAGE);
				status = DONE;
				closeDialog(null);
				return;
			}



			jpb.setValue(10);
			jpb.setString("Reset...");
			title.setText("Download Phase");
			delay(600);

			for ( int i = 0 ; i < Retry ; i++ )
			{
				jpb.setValue(20);
				jpb.setString("Download current Profile into IBM Modular Device ");
				ProgressDisplayThread pdt = new ProgressDisplayThread(main,system,jpb);
				pdt.start();
				// download() must have supplied a non-null buffer; a negative return means the
				// attempt failed, and after the last failure Mesg still reads "Download Failed
				// !!".
				rc = system.downloadProfile ( DownloadBuffer,DownloadBuffer.length );

				if ( rc >= 0 )
				{
					jpb.setValue(100);
					jpb.setString("Download Complete");
					Mesg = "Download Complete !!";
					break;
				}
				jpb.setValue(10);
				jpb.setString("Retry ...." + (i+1) );
				Mesg = "Download Failed !!";
			}
			DownloadBuffer = null;


		}

		else if(operation == CODEUPDATE)
		{
			// The firmware update queries only the device type; version bytes are read later, and
			// only for types 4 and 5.
			initComponents();
			this.setVisible(true);
			delay(250);
			system.disableMouse();
			system.unHookKeyboard();
			Retry = system.getRetry();
			system.setRetry(1);
			int KbdType = 0;
			int rc = 0;

			title.setText("Query Phase, Please Wait....");
			for ( int i = 0 ; i < Retry ; i++ )
			{
				jpb.setString("Query IBM Modular Device.." + (i+1));
				jpb.setValue(10);
				KbdType = system.queryDevice();

				if ( (KbdType & 0x10) != 0 )
				{
					KbdType = (KbdType & 0x0F);
				}

				jpb.setValue(90);

				if ( KbdType == 0 )
					Mesg = "No supported device was found.";
				else if ( KbdType == 1 )
					Mesg = "ANPOS II Keyboard";
				else if ( KbdType == 2 )
					Mesg = "67-Key Keyboard";
				else if ( KbdType == 3 )
					Mesg = "CANPOS II Keyboard";
				else if ( KbdType == 4 )
					Mesg = "Touch Display I/O Module";
				else if ( KbdType == 5 )
					Mesg = "Touch Display I/O Module";
				else if ( KbdType == 6 )
					Mesg = "Touch Display I/O Module PLU";
				else if ( KbdType == 7 )
					Mesg = "67-Key/LCD Keyboard";
				jpb.setString(Mesg);
				delay(600);

				if ( KbdType >= 1 && KbdType <= 7 )
				{
					break;
				}
				
			}
			if ( KbdType < 1 || KbdType > 7 )
			{
				closeDialog(null);
				system.setRetry(Retry);
				delay(500);
				system.enableMouse();
				JOptionPane.showMessageDialog(null,"Firmware update Failed, Query IBM Modular Device Error !","Alert",JOptionPane.ERROR_MESSAGE);
				status = DONE;
				closeDialog(null);
				return;
			}



			jpb.setValue(10);
			jpb.setString("Reset...");
			title.setText("Firmware update Phase , Please Wait....");
			delay(600);

			// the device type is taken from the firmware image header
			int iDeviceType = 0;
			boolean bForceFW = false;
 			if ( UpdateCode[0] == 0x34 ) 
 			{
				if ( UpdateCode[2] == 0x30 )
				{
					if ( UpdateCode[3] == 0x31 || UpdateCode[3] == 0x36 )
					    iDeviceType = 2;
					else if ( UpdateCode[3] == 0x32 )
						iDeviceType = 7;
					else if ( UpdateCode[3] == 0x34 )
						iDeviceType = 1;
					else if ( UpdateCode[3] == 0x39 )
						iDeviceType = 3;
					else
						iDeviceType = 0;
				}
				else if ( UpdateCode[2] == 0x37 )
				{
					if ( UpdateCode[5] == 0x33 )
						iDeviceType = 5;
					else if ( UpdateCode[5] == 0x34 )
						iDeviceType = 4;
				}
 				else if ( UpdateCode[2] == 0x39 && UpdateCode[3] == 0x30 )
 					iDeviceType = 6;
 			}
 			else
 				iDeviceType = 0;

			// Mismatched types pass only between 4 and 6, in either direction; && binds tighter
			// than ||, so the test reads as two pairs.
			if ( iDeviceType != KbdType )
			{
				if(iDeviceType == 6 && KbdType == 4 || iDeviceType == 4 && KbdType == 6)
				{
					bForceFW= true;
				}
				else
				bForceFW= false;
			}
			else
			{
				// A matching type 4 needs firmware major 4 and a type 5 needs major 3. An
				// unreadable version leaves bForceFW false, and matching types other than 4 and 5
				// always pass.
				if(iDeviceType == 4 || iDeviceType == 5)
				{
					byte [] version = system.version();
					if ( version != null && version.length == 36)
					{
						if ( iDeviceType == 4 && version[0] == 4 )
						{
							bForceFW = true;
						} 
						else if ( iDeviceType == 5 && version[0] == 3 )
						{
							bForceFW = true;
						}
						else
							bForceFW = false;
					}
				}
				else
					bForceFW= true;
			}
					    
			if ( bForceFW == false )
			{
				closeDialog(null);
				system.setRetry(Retry);
				delay(500);
				system.enableMouse();
				JOptionPane.showMessageDialog(null,"Firmware update Failed, Device not match !","Alert",JOptionPane.ERROR_MESSAGE);
				status = DONE;
				closeDialog(null);
				return;
			}

			for ( int i = 0 ; i < Retry ; i++ )
			{
				jpb.setValue(20);
				jpb.setString("Update Firmware of IBM Modular Device ");
				ProgressDisplayThread pdt = new ProgressDisplayThread(main,system,jpb);
				pdt.start();
				rc = system.codeUpdateFirmware ( UpdateCode,UpdateCode.length );

				if ( rc >= 0 )
				{
					jpb.setValue(100);
					jpb.setString("Update Complete");
					Mesg = "Update Complete !!";
					break;
				}
				jpb.setValue(10);
				jpb.setString("Retry ...." + (i+1) );
				// A return of -4 is reported as no ACK, other negatives as a general failure; the
				// last attempt's message is the one shown.
				if(rc == -4)
				{
					jpb.setString("No ACK Response!");
					Mesg = "No ACK Response!";
				}
				else
					Mesg = "Firmware update Failed !!";
			}
			UpdateCode = null;
		}
		// Common end for every job that did not return early. Resetting operation to UnDef makes a
		// later stray run() exit at once, and the message box appears only with a window and a
		// non-empty message.
		closeDialog(null);
		system.setRetry(Retry);
		status = DONE;
		operation = UnDef;
		delay(500);
		system.enableMouse();
		if ( main != null )
		{
			main.validate();
			main.repaint();
		}
		if ((main != null) && (Mesg.length() != 0))
		{
			if (mflag == 1 )
				JOptionPane.showMessageDialog(main,Mesg);
			if (mflag == 2 )
				JOptionPane.showMessageDialog(main,Mesg,"Warning",JOptionPane.WARNING_MESSAGE);
			if (mflag == 3 )
				JOptionPane.showMessageDialog(main,Mesg,"Alert",JOptionPane.ERROR_MESSAGE);
		}


	}

	/**
	 * If a job is already BUSY, this dialog is closed and nothing starts. The job is recorded
	 * before the thread starts, so run() sees it.
	 */
	public void query()
	{
		if ( status == BUSY )
		{
			closeDialog(null);
			return ;
		}
		operation = QUERY;
		thread = new Thread(this);
		status = BUSY;
		thread.start();
	}

	public void upload()
	{
		if ( status == BUSY )
		{
			closeDialog(null);
			return ;
		}
		operation = UPLOAD;
		thread = new Thread(this);
		status = BUSY;
		thread.start();
	}

	/**
	 * The file name is used only when there is no main window; being static, it stays in force for
	 * later uploads.
	 */
	public void upload(String ptrFileName)
	{
		if ( status == BUSY )
		{
			closeDialog(null);
			return ;
		}
		operation = UPLOAD;
		ProFileName = ptrFileName;
		thread = new Thread(this);
		status = BUSY;
		thread.start();
	}

	/**
	 * The buffer is kept by reference in a static field until run() sends it.
	 */
	public void download(byte [] Buffer)
	{
		if ( status == BUSY )
		{
			closeDialog(null);
			return ;
		}
		operation = DOWNLOAD;
		DownloadBuffer = Buffer;
		thread = new Thread(this);
		status = BUSY;
		thread.start();
	}


	/**
	 * The image header is read up to index 5, and the whole array is sent with its length.
	 */
	public void codeUpdateFirmware(byte [] Code)
	{
		if ( status == BUSY )
		{
			closeDialog(null);
			return ;
		}
		operation = CODEUPDATE;
		UpdateCode = Code;
		thread = new Thread(this);
		status = BUSY;
		thread.start();
	}

	/**
	 * Types 1 to 3 are Keelung in this code: older firmware may pass with them, and old-format
	 * configs show no name.
	 */
	public boolean isKeelung(int type) {
		switch (type){
		case 1:
		case 2:
		case 3:
			return true;
		default: return false;
		}
	}
	/**
	 * Types 4 to 6; in upload, an old-format reply from these types means no configuration is
	 * stored.
	 */
	public boolean isCrystal(int type) {
		switch (type){
		case 4:
		case 5:
		case 6:
			return true;
		default: return false;
		}
	}
	/**
	 * Returns UnDef before any job, BUSY while one runs, and DONE afterwards.
	 */
	public int getStatus()
	{
		return status;
	}

	/**
	 * Interruption is ignored, so a pause can end early without notice.
	 */
	private void delay (int msec)
	{
		try
			{
				Thread.sleep(msec);
			}
		catch ( Exception err )
			{}
	}


}
