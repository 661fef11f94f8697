/*
 * Builds the main window and holds the whole configuration that the panels edit, along with the
 * simulator keys and the PF keys of the current keyboard type. Panel toggles, menus and buttons
 * all go to actionPerformed, which swaps the central panel, changes the language, opens or saves
 * files, or hands device work to PrankSystem. getProfile packs the configuration into a fixed-size
 * byte profile and setProfile checks and unpacks one; saving, opening and Download all pass
 * through them. After a change that affects the shown panel, rebuildPanel makes it anew on the
 * event thread.
 */
package BrivoLor;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;

/**
 * The main window of the IBM Modular Keyboard Configuration Utility and the
 * holder of the configuration that the panels edit.
 */
public class PrankConfigMain extends JFrame implements ActionListener
{
	/**
	 * Profile size by format: g_configformat 1 uses PROFILE_V2_SIZE, any other value the smaller
	 * size.
	 */
	protected static final int PROFILE_V1_SIZE = 2796;
	protected static final int PROFILE_V2_SIZE = 3056;
	private static final String TITLE = "IBM Modular Keyboard Configuration Utility";
	/**
	 * Button texts and action commands of the panels; showPanel's index is the position in this
	 * array.
	 */
	private static final String[] PANELS = { "PF Key", "Combined PF Key", "Keylock", "MSR", "Config File Format" };
	/** the simulator layouts of InputKbdPane, by g_loglayout **/
	private static final String[] LANGUAGES = { "US", "Brazilian", "Canadian", "Danish", "Finnish", "French",
			"German", "Norwegian", "Spanish", "Swedish", "Turkish", "UK" };
	/** the device language g_phylayout of each simulator layout **/
	private static final int[] PHYLAYOUT = { 1, 3, 8, 9, 12, 2, 4, 13, 5, 10, 11, 7 };
	/** names of the position codes: the first code, then a name a code; _ is a code without a key **/
	private static final String[] POSCODE_NAMES = {
		"1 ` 1 2 3 4 5 6 7 8 9 0 - = Yen Backspace Tab Q W E R T Y U I O P [ ] \\ CapsLock A S D F G H J K L ; ' #"
				+ " Enter L-Shift < Z X C V B N M , . / Ro R-Shift L-Ctrl L-Win L-Alt Space R-Alt R-Win R-Ctrl Menu",
		"75 Insert Delete _ _ Left Home End _ Up Down PgUp PgDn _ _ Right NumLock Pad7 Pad4 Pad1 _ Pad/ Pad8 Pad5 Pad2"
				+ " Pad0 Pad* Pad9 Pad6 Pad3 Pad. Pad- Pad+ Pad, PadEnter _ Esc _ F1 F2 F3 F4 F5 F6 F7 F8 F9 F10 F11 F12"
				+ " PrtSc ScrollLock Pause" };
	/** the position codes the simulator panel has no key for: they are in the extended keys dialog **/
	private static final int[] EXTENDED_KEYS = { 14, 42, 45, 56, 107 };
	/** the modifier keys, held down by one click and let up by the next **/
	private static final int[] TOGGLE_KEYS = { 44, 57, 58, 59, 60, 62, 63, 64 };
	/** position code, width and height of the simulator keys that are not 26 x 24 **/
	private static final int[][] KEY_SIZES = { { 15, 52, 24 }, { 16, 39, 24 }, { 30, 45, 24 }, { 43, 39, 24 },
			{ 58, 39, 24 }, { 61, 156, 24 }, { 64, 39, 24 }, { 99, 52, 24 }, { 106, 26, 48 }, { 108, 26, 48 } };

	// the configuration, all saved in the profile
	protected int g_kbtype = 1;
	/**
	 * Written to profile byte 35, which setProfile accepts only when it matches the format the
	 * profile's size implies.
	 */
	protected int g_configformat = 1;
	/**
	 * Four decimal digits, stored as two pairs in bytes 0 and 1: "0400" gives 4 and 0, and
	 * setProfile turns them back into "0400".
	 */
	protected String g_cfgver = "0400";
	protected String g_componentID = "IBM Keyboard Configuration";
	protected int g_ledset = 3;
	protected int g_67em50key = 0;
	protected int g_32kPad = 0;
	protected boolean g_32kv3 = false;
	protected int g_kltype = 0;
	protected int g_kblock = 1;
	protected int g_msrtype = 1;
	protected int g_msrtrackenable = 0;
	protected int g_msrtrans = 0;
	protected int g_msrlayout = 0;
	protected int g_phylayout = 0;
	/**
	 * Index into LANGUAGES and the language menu items, so it must stay within 0..11.
	 */
	protected int g_loglayout = 0;
	/**
	 * MSR translation tables, stored one low byte per entry right after the settings.
	 */
	protected char[] g_msrIsoTrans1 = new char[64];
	protected char[] g_msrIsoTrans2 = new char[16];
	protected char[] g_msrJuccTrans1 = new char[96];
	protected char[] g_msrJuccTrans2 = new char[16];
	protected KbdPFKey[] g_pfkey = null;
	protected KeyLock[] g_keylock = new KeyLock[4];
	protected MSRTrack[] g_msrtrack = new MSRTrack[3];

	// the state of the utility
	protected PrankSystem system = null;
	/**
	 * Set by a language change, cleared by setProfile and setFile.
	 */
	protected boolean Modified = false;
	protected File infile = null;
	protected boolean g_fwCheck = true;
	protected boolean g_isconnection = false;
	protected int g_GUIlinuxOffset = 0;
	protected boolean g_showmakebreak = false;
	protected Vector g_pfkeylst = new Vector();
	protected KbdPFKey[] g_combinedPFKey = new KbdPFKey[3];
	protected KbdPFKey g_activePFKey = null;
	protected ProgObjCls g_bufProgObj = null;
	protected KeyLock g_activePosition = null;
	protected MSRTrack g_activeTrack = null;
	protected InputKbdDialog g_inputkbddlg = null;
	protected JDialog g_inputVirKeyDlg = null;
	/**
	 * Cleared both by the dialog's own window listener and by makeDefiningKeys.
	 */
	protected KbdExtendedKeyDlg g_inputExtKeyDlg = null;
	protected JButton btnQueryKbd = null;
	protected JButton btnUploadKbd = null;
	protected JButton btnDownloadKbd = null;

	// the keyboard simulator's keys
	protected String[] g_poscodename = new String[256];
	/**
	 * Emptied by makeDefiningKeys; resetDefiningKeys and setDefiningKeyStats index it by position
	 * code.
	 */
	protected KbdDefiningKey[] g_defkeylst = new KbdDefiningKey[256];
	protected String g_imagedir = "/BrivoLor/KeyImage/kbd/";
	/**
	 * Simulator keys by position code, null where a code has no name or its key is in the extended
	 * keys dialog.
	 */
	protected KbdDefiningKey[] kb = null;
	protected KbdDefiningKey kbF1, kbF2, kbF3, kbF4, kbF5, kbF6, kbF7, kbF8, kbF9, kbF10, kbF11, kbF12;
	protected KbdDefiningKey kbENTER, kbENTER2, kbUP, kbDOWN, kbLEFT, kbRIGHT;
	protected KbdDefiningKey kbLEFT_SHIFT, kbRIGHT_SHIFT, kbLEFT_CTRL, kbRIGHT_CTRL;
	protected KbdDefiningKey kbLEFT_ALT, kbRIGHT_ALT, kbLEFT_WIN, kbRIGHT_WIN;

	protected JLabel g_statusline = new JLabel(" ");
	protected JMenuItem g_miFirmware = null;
	private JRadioButtonMenuItem[] g_milanguage = new JRadioButtonMenuItem[LANGUAGES.length];
	protected JPanel g_configpane = null;
	private int g_panelindex = 0;

	public PrankConfigMain()
	{
		super(TITLE);
		system = new PrankSystem(this);
		if (system.queryIsLinux())
			g_GUIlinuxOffset = 1;

		// Each string gives its first code, then one name per following code: in the second string
		// Insert is 75, Delete 76, the two _ skip 77 and 78, and Left is 79.
		for (int i = 0; i < POSCODE_NAMES.length; i++)
		{
			String[] names = POSCODE_NAMES[i].split(" ");
			int code = Integer.parseInt(names[0]);
			for (int j = 1; j < names.length; j++, code++)
				if (!names[j].equals("_"))
					g_poscodename[code] = names[j];
		}

		// The keylocks and tracks must exist before setMSRdefaultValue calls the tracks, and the
		// names must be set before makeDefiningKeys, which makes keys only for named codes.
		for (int i = 0; i < g_keylock.length; i++)
			g_keylock[i] = new KeyLock(this, "Position-" + i, new short[32]);
		// a track sends no header and ends with Enter by default
		short[] enter = new short[32];
		// 43 is Enter: its make, then its break, 43 | 0x100.
		enter[0] = 43;
		enter[1] = 43 | 0x100;
		// All three tracks get the same enter array as their trailer default.
		g_msrtrack[0] = new MSRTrack(this, "Track-1", new short[32], enter, 1);
		g_msrtrack[1] = new MSRTrack(this, "Track-2", new short[32], enter, 2);
		g_msrtrack[2] = new MSRTrack(this, "Track-3", new short[32], enter, 3);
		setMSRdefaultValue();
		makeDefiningKeys();
		makePFKeys();

		JMenuBar menubar = new JMenuBar();
		JMenu menu = new JMenu("File");
		addMenuItem(menu, "Open");
		addMenuItem(menu, "Save");
		addMenuItem(menu, "Save As");
		menu.addSeparator();
		addMenuItem(menu, "Exit");
		menubar.add(menu);
		menu = new JMenu("Device");
		g_miFirmware = addMenuItem(menu, "Firmware Update");
		menubar.add(menu);
		menu = new JMenu("Language");
		ButtonGroup group = new ButtonGroup();
		for (int i = 0; i < LANGUAGES.length; i++)
		{
			g_milanguage[i] = new JRadioButtonMenuItem(LANGUAGES[i]);
			g_milanguage[i].addActionListener(this);
			group.add(g_milanguage[i]);
			menu.add(g_milanguage[i]);
		}
		menubar.add(menu);
		setJMenuBar(menubar);

		JPanel selector = new JPanel(new FlowLayout(FlowLayout.LEFT));
		group = new ButtonGroup();
		for (int i = 0; i < PANELS.length; i++)
		{
			// Each button's text is its action command, matched against PANELS in actionPerformed;
			// the first starts selected to agree with showPanel(0).
			JToggleButton button = new JToggleButton(PANELS[i], i == 0);
			button.addActionListener(this);
			group.add(button);
			selector.add(button);
		}
		getContentPane().add(selector, BorderLayout.NORTH);

		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.CENTER));
		btnQueryKbd = addButton(buttons, "Query");
		btnUploadKbd = addButton(buttons, "Upload");
		btnDownloadKbd = addButton(buttons, "Download");
		JPanel bottom = new JPanel(new BorderLayout());
		bottom.add(buttons, BorderLayout.NORTH);
		g_statusline.setBorder(BorderFactory.createLoweredBevelBorder());
		bottom.add(g_statusline, BorderLayout.SOUTH);
		getContentPane().add(bottom, BorderLayout.SOUTH);

		resetFrame();
		showPanel(0);
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		setSize(780, 700);
		setVisible(true);
	}

	private JMenuItem addMenuItem(JMenu menu, String name)
	{
		JMenuItem item = new JMenuItem(name);
		item.addActionListener(this);
		menu.add(item);
		return item;
	}

	private JButton addButton(JPanel pane, String name)
	{
		JButton button = new JButton(name);
		button.addActionListener(this);
		pane.add(button);
		return button;
	}

	public void actionPerformed(ActionEvent e)
	{
		String cmd = e.getActionCommand();
		// Commands are the menu and button texts, so the names in PANELS, LANGUAGES and the fixed
		// commands must all differ; panel names are checked first.
		int panel = Arrays.asList(PANELS).indexOf(cmd);
		int language = Arrays.asList(LANGUAGES).indexOf(cmd);
		if (panel >= 0)
			showPanel(panel);
		else if (language >= 0)
			setLanguage(language);
		else if (cmd.equals("Query"))
			system.query();
		else if (cmd.equals("Upload"))
			system.upload(null);
		else if (cmd.equals("Download"))
			system.download(getProfile());
		else if (cmd.equals("Open"))
			openFile();
		else if (cmd.equals("Save"))
			saveFile(infile);
		else if (cmd.equals("Save As"))
			saveFile(null);
		else if (cmd.equals("Firmware Update"))
			updateFirmware();
		else if (cmd.equals("Exit"))
			System.exit(0);
	}

	/** Shows the configuration panel of the index, made anew **/
	protected void showPanel(int index)
	{
		JPanel panel;
		switch (index)
		{
		case 0:
			// A new panel is built on every call, so it shows the configuration as it is now.
			panel = new PFKeyConfig(this, 0);
			break;
		case 1:
			panel = new CombinedPFKey(this);
			break;
		case 2:
			panel = new KeyLockConfig(this);
			break;
		case 3:
			panel = new MSRTrackConfig(this);
			break;
		default:
			panel = new ConfigurationFileConfig(this);
			break;
		}
		// The old panel is removed so only one sits in the centre; validate and repaint then lay
		// out and draw the new one in the frame already on screen.
		if (g_configpane != null)
			getContentPane().remove(g_configpane);
		g_panelindex = index;
		g_configpane = panel;
		getContentPane().add(panel, BorderLayout.CENTER);
		validate();
		repaint();
	}

	/** Makes the shown panel anew for the changed configuration, on the event thread **/
	private void rebuildPanel()
	{
		// invokeAndWait cannot be called from the event thread itself, so in that case the panel
		// is shown directly.
		if (SwingUtilities.isEventDispatchThread())
		{
			showPanel(g_panelindex);
			return;
		}
		try
		{
			// Blocks the caller until the panel is rebuilt; a failure is only printed.
			SwingUtilities.invokeAndWait(new Runnable()
			{
				public void run()
				{
					showPanel(g_panelindex);
				}
			});
		}
		catch (Exception err)
		{
			err.printStackTrace();
		}
	}

	public void printStatusMsg(String msg)
	{
		printStatusMsg(Color.black, msg);
	}

	public void printStatusMsg(Color color, String msg)
	{
		g_statusline.setForeground(color);
		// Empty text becomes a space so the status line keeps its height.
		g_statusline.setText(msg.length() == 0 ? " " : msg);
	}

	/** Makes the keys of the keyboard simulator anew **/
	protected void makeDefiningKeys()
	{
		// an open extended keys dialog holds keys of the old list: it is closed
		if (g_inputExtKeyDlg != null)
		{
			g_inputExtKeyDlg.dispose();
			g_inputExtKeyDlg = null;
		}
		kb = new KbdDefiningKey[256];
		g_defkeylst = new KbdDefiningKey[256];
		// Toggle keys are made first, so the loop below finds them non-null and only sizes them.
		for (int i = 0; i < TOGGLE_KEYS.length; i++)
			kb[TOGGLE_KEYS[i]] = new KbdToggleKey(this, g_imagedir + "kbd_" + TOGGLE_KEYS[i], TOGGLE_KEYS[i], null, null);
		for (int i = 1; i < g_poscodename.length; i++)
		{
			// A named code outside EXTENDED_KEYS gets a plain key; binarySearch needs
			// EXTENDED_KEYS kept in ascending order.
			if (g_poscodename[i] != null && kb[i] == null && Arrays.binarySearch(EXTENDED_KEYS, i) < 0)
				kb[i] = new KbdDefiningKey(this, g_imagedir + "kbd_" + i, i, null, null);
			if (kb[i] != null)
				kb[i].setKeySize(26, 24);
		}
		// Overrides the 26 x 24 default; every code listed here must already have a key in kb.
		for (int i = 0; i < KEY_SIZES.length; i++)
			kb[KEY_SIZES[i][0]].setKeySize(KEY_SIZES[i][1], KEY_SIZES[i][2]);

		kbF1 = kb[112]; kbF2 = kb[113]; kbF3 = kb[114]; kbF4 = kb[115];
		kbF5 = kb[116]; kbF6 = kb[117]; kbF7 = kb[118]; kbF8 = kb[119];
		kbF9 = kb[120]; kbF10 = kb[121]; kbF11 = kb[122]; kbF12 = kb[123];
		kbLEFT_SHIFT = kb[44]; kbRIGHT_SHIFT = kb[57]; kbLEFT_CTRL = kb[58]; kbRIGHT_CTRL = kb[64];
		kbLEFT_WIN = kb[59]; kbRIGHT_WIN = kb[63]; kbLEFT_ALT = kb[60]; kbRIGHT_ALT = kb[62];
		kbLEFT = kb[79]; kbUP = kb[83]; kbDOWN = kb[84]; kbRIGHT = kb[89];
		// the big Enter key's lower half sends Enter too
		kbENTER = kb[43];
		// A second key with the same code 43, so either half adds the same make and break.
		kbENTER2 = new KbdDefiningKey(this, g_imagedir + "kbd_43", 43, null, null);
		kbENTER2.setKeySize(33, 24);
	}

	/** Makes the PF keys of the keyboard type anew, all undefined **/
	protected void makePFKeys()
	{
		// The old PF keys are dropped, so the list, the active key and the combined keys are
		// cleared with them.
		g_pfkeylst.clear();
		// 67 keys for types 2 and 7, 50 for type 1 and 32 for any other, named from PF01 upward.
		g_pfkey = new KbdPFKey[PFKeyLayout.keyCount(g_kbtype)];
		for (int i = 0; i < g_pfkey.length; i++)
			g_pfkey[i] = new KbdPFKey("/BrivoLor/KeyImage/common/PF", i, String.format("PF%02d", i + 1), this);
		g_activePFKey = null;
		g_combinedPFKey = new KbdPFKey[3];
	}

	/** Lets every modifier key of the simulator up **/
	protected void resetDefiningKeys()
	{
		for (int i = 0; i < g_defkeylst.length; i++)
			if (g_defkeylst[i] != null)
				g_defkeylst[i].reset();
	}

	/** Lets a modifier key up (up = true) or holds it down **/
	protected void setDefiningKeyStats(short poscode, boolean up)
	{
		// Only a toggle key is changed: up = true calls setKeyDown(false), and a plain or missing
		// key is ignored.
		if (g_defkeylst[poscode] instanceof KbdToggleKey)
			((KbdToggleKey) g_defkeylst[poscode]).setKeyDown(!up);
	}

	protected void setConfigFormat(int format)
	{
		g_configformat = format;
		rebuildPanel();
	}

	/** The default MSR track headers and trailers and translation tables **/
	protected void setMSRdefaultValue()
	{
		for (int i = 0; i < g_msrtrack.length; i++)
		{
			g_msrtrack[i].setPrefixDefaultValue();
			g_msrtrack[i].setPostfixDefaultValue();
		}
		// Each table maps entry i to a base character plus i: ISO table 1 uses 0x20, so entry 33
		// is 0x41, and both second tables use 0x30.
		for (int i = 0; i < 64; i++)
			g_msrIsoTrans1[i] = (char) (0x20 + i);
		for (int i = 0; i < 96; i++)
			g_msrJuccTrans1[i] = (char) (0x20 + i);
		for (int i = 0; i < 16; i++)
		{
			g_msrIsoTrans2[i] = (char) (0x30 + i);
			g_msrJuccTrans2[i] = (char) (0x30 + i);
		}
	}

	/** The defaults for g_kbtype: its PF keys made anew, default keylock and MSR **/
	protected void resetConfiguration()
	{
		// g_kbtype and the other settings are kept; only the PF keys, keylock sequences and MSR
		// defaults change.
		makePFKeys();
		for (int i = 0; i < g_keylock.length; i++)
			g_keylock[i].setPrefixDefaultValue();
		setMSRdefaultValue();
		rebuildPanel();
	}

	/** No device: the connection state is cleared **/
	protected void resetFrame()
	{
		g_isconnection = false;
		// Query stays enabled; Upload, Download and Firmware Update wait for a connection.
		btnUploadKbd.setEnabled(false);
		btnDownloadKbd.setEnabled(false);
		updateMenuBar();
	}

	protected void updateMenuBar()
	{
		g_miFirmware.setEnabled(g_isconnection);
		g_milanguage[g_loglayout].setSelected(true);
	}

	private void setLanguage(int language)
	{
		g_loglayout = language;
		// PHYLAYOUT is indexed like LANGUAGES: French, index 5, gives 2.
		g_phylayout = PHYLAYOUT[language];
		Modified = true;
		makeDefiningKeys();
		showPanel(g_panelindex);
		printStatusMsg("Keyboard language is " + LANGUAGES[language]);
	}

	/** The profile: the bytes of Download, Save and Save As **/
	protected byte[] getProfile()
	{
		// Layout: bytes 0..1 version, 2..33 component ID, 34..47 settings, 48..239 translation
		// tables, then for each PF key a combined type byte and 32 sequence bytes, then four
		// keylock sequences and three track header and trailer pairs.
		byte[] buf = new byte[g_configformat == 1 ? PROFILE_V2_SIZE : PROFILE_V1_SIZE];
		// two bytes, one from each two-character half of g_cfgver, as the upload code sets it
		buf[0] = Byte.parseByte(g_cfgver.substring(0, 2));
		buf[1] = Byte.parseByte(g_cfgver.substring(2));
		byte[] name = g_componentID.getBytes();
		// Bytes after the ID stay 0, which ends the name for setProfile; an ID of 32 bytes or more
		// fills the field with no terminator.
		System.arraycopy(name, 0, buf, 2, Math.min(name.length, 32));
		int[] settings = { g_kbtype, g_configformat, g_ledset, g_67em50key, g_32kPad, g_32kv3 ? 1 : 0, g_kltype,
				g_kblock, g_msrtype, g_msrtrackenable, g_msrtrans, g_msrlayout, g_phylayout, g_loglayout };
		// settings[i] goes to byte 34 + i, so g_kbtype is byte 34 and g_loglayout byte 47; each
		// value keeps only its low 8 bits.
		for (int i = 0; i < settings.length; i++)
			buf[34 + i] = (byte) settings[i];
		// p moves past each table in turn: 48 + 64 + 16 + 96 + 16 = 240 at the first PF key.
		int p = putChars(buf, 48, g_msrIsoTrans1);
		p = putChars(buf, p, g_msrIsoTrans2);
		p = putChars(buf, p, g_msrJuccTrans1);
		p = putChars(buf, p, g_msrJuccTrans2);
		for (int i = 0; i < g_pfkey.length; i++)
		{
			buf[p++] = (byte) g_pfkey[i].getCombinedType();
			p = putSeq(buf, p, g_pfkey[i].getDefSeqByteArray());
		}
		for (int i = 0; i < g_keylock.length; i++)
			p = putSeq(buf, p, g_keylock[i].getPrefix().getDefSeqByteArray());
		for (int i = 0; i < g_msrtrack.length; i++)
		{
			p = putSeq(buf, p, g_msrtrack[i].getPrefix().getDefSeqByteArray());
			p = putSeq(buf, p, g_msrtrack[i].getPostfix().getDefSeqByteArray());
		}
		return buf;
	}

	/** Takes a profile into the configuration; false with a message when the bytes are not a profile **/
	protected boolean setProfile(byte[] buf)
	{
		// The size alone decides the format, and byte 35 must then agree with it.
		int format = buf.length == PROFILE_V2_SIZE ? 1 : 0;
		// The keyboard type must be 1..7, as PFKeyLayout's COLUMNS is indexed by it, and the
		// language byte must index the language menu items used in updateMenuBar.
		if ((format == 0 && buf.length != PROFILE_V1_SIZE) || buf[34] < 1 || buf[34] > 7 || buf[35] != format
				|| buf[47] < 0 || buf[47] >= LANGUAGES.length)
		{
			JOptionPane.showMessageDialog(this, "The data is not a configuration profile.", "Alert",
					JOptionPane.ERROR_MESSAGE);
			return false;
		}
		g_cfgver = String.format("%02d%02d", buf[0], buf[1]);
		int len = 0;
		// The ID ends at the first zero byte or after 32 bytes and is decoded with the default
		// charset.
		while (len < 32 && buf[2 + len] != 0)
			len++;
		g_componentID = new String(buf, 2, len);
		g_kbtype = buf[34];
		g_configformat = format;
		g_ledset = buf[36];
		g_67em50key = buf[37];
		g_32kPad = buf[38];
		g_32kv3 = buf[39] == 1;
		g_kltype = buf[40];
		g_kblock = buf[41];
		g_msrtype = buf[42];
		g_msrtrackenable = buf[43];
		g_msrtrans = buf[44];
		g_msrlayout = buf[45];
		g_phylayout = buf[46];
		g_loglayout = buf[47];
		int p = getChars(buf, 48, g_msrIsoTrans1);
		p = getChars(buf, p, g_msrIsoTrans2);
		p = getChars(buf, p, g_msrJuccTrans1);
		p = getChars(buf, p, g_msrJuccTrans2);
		// The PF keys are made anew only now, so their count follows the keyboard type just read.
		makePFKeys();
		// Each PF key takes 33 bytes: p++ reads the combined type and the loop step skips its
		// 32-byte sequence.
		for (int i = 0; i < g_pfkey.length; i++, p += 32)
		{
			g_pfkey[i].setCombinedType(buf[p++]);
			g_pfkey[i].setDefSeqByteArray(getSeq(buf, p));
		}
		for (int i = 0; i < g_keylock.length; i++, p += 32)
			g_keylock[i].getPrefix().setDefSeqByteArray(getSeq(buf, p));
		for (int i = 0; i < g_msrtrack.length; i++, p += 64)
		{
			g_msrtrack[i].getPrefix().setDefSeqByteArray(getSeq(buf, p));
			g_msrtrack[i].getPostfix().setDefSeqByteArray(getSeq(buf, p + 32));
		}
		makeDefiningKeys();
		// A freshly loaded configuration counts as unmodified; the menu and the shown panel are
		// then brought in line with it.
		Modified = false;
		updateMenuBar();
		rebuildPanel();
		return true;
	}

	/**
	 * Stores the low 8 bits of each char and returns the position just after the table.
	 */
	private static int putChars(byte[] buf, int p, char[] table)
	{
		for (int i = 0; i < table.length; i++)
			buf[p + i] = (byte) table[i];
		return p + table.length;
	}

	private static int getChars(byte[] buf, int p, char[] table)
	{
		for (int i = 0; i < table.length; i++)
			table[i] = (char) (buf[p + i] & 0xFF);
		return p + table.length;
	}

	/** A sequence in 32 bytes: the position code, with 0x80 for the release **/
	private static int putSeq(byte[] buf, int p, short[] seq)
	{
		// Keeps 7 bits of the code and moves the release flag 0x100 to 0x80, so Q's break 0x111 is
		// stored as 0x91; a code must stay below 128 to come back unchanged.
		for (int i = 0; i < 32; i++)
			buf[p + i] = (byte) ((seq[i] & 0x7F) | ((seq[i] & 0x100) != 0 ? 0x80 : 0));
		return p + 32;
	}

	private static short[] getSeq(byte[] buf, int p)
	{
		// Reverses putSeq: 0x91 becomes 0x11 | 0x100 = 0x111.
		short[] seq = new short[32];
		for (int i = 0; i < 32; i++)
			seq[i] = (short) ((buf[p + i] & 0x7F) | ((buf[p + i] & 0x80) != 0 ? 0x100 : 0));
		return seq;
	}

	private File chooseFile(boolean save)
	{
		// Starts in the folder of the last opened or saved file, else the working directory;
		// returns null unless the dialog is approved.
		JFileChooser chooser = new JFileChooser(infile != null ? infile.getParentFile() : new File("."));
		int rc = save ? chooser.showSaveDialog(this) : chooser.showOpenDialog(this);
		return rc == JFileChooser.APPROVE_OPTION ? chooser.getSelectedFile() : null;
	}

	private void openFile()
	{
		File file = chooseFile(false);
		if (file == null)
			return;
		try
		{
			// setProfile shows its own message for bytes that are not a profile; the file and
			// title are taken only on success.
			if (setProfile(Files.readAllBytes(file.toPath())))
			{
				setFile(file);
				printStatusMsg("Configuration file " + file.getName() + " is opened");
			}
		}
		catch (IOException err)
		{
			fileError(file, err);
		}
	}

	/** Writes the configuration to the file; asks for one where there is none **/
	private void saveFile(File file)
	{
		// Save passes infile, which stays null until a file is opened or saved, so the first Save
		// asks for a file just like Save As.
		if (file == null)
			file = chooseFile(true);
		if (file == null)
			return;
		try
		{
			Files.write(file.toPath(), getProfile());
			setFile(file);
			printStatusMsg("Configuration is saved to " + file.getName());
		}
		catch (IOException err)
		{
			fileError(file, err);
		}
	}

	private void setFile(File file)
	{
		infile = file;
		Modified = false;
		setTitle(TITLE + " - " + file.getName());
	}

	private void updateFirmware()
	{
		File file = chooseFile(false);
		if (file == null)
			return;
		try
		{
			system.codeUpdate(Files.readAllBytes(file.toPath()));
		}
		catch (IOException err)
		{
			fileError(file, err);
		}
	}

	private void fileError(File file, IOException err)
	{
		JOptionPane.showMessageDialog(this, "Can't use " + file + ": " + err, "Alert", JOptionPane.ERROR_MESSAGE);
	}
}
