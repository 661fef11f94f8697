/*
 * Builds a fixed-size Swing panel for editing the configuration file format, the version string,
 * the configuration name, the 50-key emulation choice, the keypad choice and three power-on LED
 * flags. The constructor copies the main form's global fields into local working fields and builds
 * each sub-panel. It enables or greys controls according to the keyboard type and the current
 * format. Mouse listeners on the two format radio buttons reset the dependent controls when the
 * format is switched, and change listeners keep the LED flags in step with their checkboxes.
 * Nothing returns to the main form until Apply is clicked; Apply validates the input and then
 * writes every working field back.
 */
package BrivoLor;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class ConfigurationFileConfig extends JPanel implements ItemListener
{
	/**
	 * Each pair of radio buttons shares a ButtonGroup, so at most one of a pair is selected; Apply
	 * reads the pair to set the matching working field.
	 */
	JRadioButton selWithKeypad = null;
	JRadioButton selWithoutKeypad = null;
	JRadioButton selEmulateYes = null;
	JRadioButton selEmulateNo = null;
	JRadioButton selV2Format = null;
	JRadioButton selV1Format = null;

	private JTextField VersionVal = null;
	private JTextField ComponentID = null;
	private JButton btnApply = null;
	private JButton btnDefValue = null;

	/**
	 * Working copies of the main form's globals, filled once in the constructor and written back
	 * only by Apply; configformat is 1 for Version 2 and 0 for Version 1.
	 */
	private int kb_type = 0;
	private boolean isKeelung = false;
	private boolean isCrystal = false;
	private int kb_emulate50Key = 0;
	private int configformat = 1;
	private int kp_32key_pad = 0;

	private JCheckBox jcbLedWait = null;
	private JCheckBox jcbLedOffline = null;
	private JCheckBox jcbLedMsg = null;
	/**
	 * 0/1 flags unpacked from the main form's LED bit set and kept current by the checkbox change
	 * listeners; Apply packs them back into one number.
	 */
	private int LedWait = 0;
	private int LedOffline = 0;
	private int LedMsg = 0;

	private String configversion = "0400";
	private String configID = "IBM Keyboard Configuration";

	private PrankConfigMain mainfrm = null;

	private JPanel hintPanel = null;
	private JPanel editPanel = null;
	private JPanel formatPanel = null;
	private JPanel emulatePanel = null;
	private JPanel emulateRow = null;
	private JPanel keypadPanel = null;
	private JPanel buttonPanel = null;
	private JPanel posPanel = null;
	private JPanel versionRow = null;
	private JPanel nameRow = null;
	private JLabel nameLabel = null;
	private JLabel maxCharsLabel = null;

	public ConfigurationFileConfig(PrankConfigMain parentform)
	{
		mainfrm = parentform;
		kb_type = mainfrm.g_kbtype;
		configformat = mainfrm.g_configformat;
		configversion = mainfrm.g_cfgver;
		configID = mainfrm.g_componentID;
		kp_32key_pad = mainfrm.g_32kPad;
		kb_emulate50Key = mainfrm.g_67em50key;
		// kb_type values 1 to 3 set isKeelung and 4 to 6 set isCrystal; any other value, such as
		// 7, sets neither.
		isKeelung = ((kb_type == 1) || (kb_type == 2) || (kb_type == 3));
		isCrystal = ((kb_type == 4) || (kb_type == 5) || (kb_type == 6));

		// Bit 0 of g_ledset is the wait LED, bit 1 the offline LED and bit 2 the message LED; for
		// example, 5 (binary 101) gives LedWait 1, LedOffline 0 and LedMsg 1.
		if ((mainfrm.g_ledset & 1) == 1) LedWait = 1;
		else LedWait = 0;
		if ((mainfrm.g_ledset & 2) == 2) LedOffline = 1;
		else LedOffline = 0;
		if ((mainfrm.g_ledset & 4) == 4) LedMsg = 1;
		else LedMsg = 0;		

		// The outer panel is pinned to 680x460 by giving it equal preferred, maximum and minimum
		// sizes, so BoxLayout cannot stretch it; the glue added at the end centres it vertically.
		JPanel p = new JPanel();
		p.setPreferredSize(new Dimension(680, 460));
		p.setMaximumSize(new Dimension(680, 460));
		p.setMinimumSize(new Dimension(680, 460));
		p.setLayout(new BoxLayout(p, BoxLayout.Y_AXIS));
		Border emptyBorder = null;
		p.setBorder(BorderFactory.createTitledBorder(emptyBorder, "Config File Format Configuration Panel"));

		hintPanel = new JPanel();
		hintPanel.setPreferredSize(new Dimension(640, 20));
		hintPanel.setMaximumSize(new Dimension(640, 20));
		hintPanel.setMinimumSize(new Dimension(640, 20));
		hintPanel.setLayout(new GridLayout(1,1));
		JPanel hintRow = new JPanel();
		hintRow.setLayout(new FlowLayout(FlowLayout.CENTER));
		hintRow.add(new JLabel("To set the Config File Format. Press Apply to let setting take effect", SwingConstants.CENTER));
		hintPanel.add(hintRow);

		editPanel = new JPanel();
		editPanel.setPreferredSize(new Dimension(640, 100));
		editPanel.setMaximumSize(new Dimension(640, 100));
		editPanel.setMinimumSize(new Dimension(640, 100));
		editPanel.setLayout(new GridLayout(2,1));
		editPanel.setBorder(BorderFactory.createTitledBorder(emptyBorder, "Configuration Data Edit Panel"));
		VersionVal = new JTextField();
		VersionVal.setColumns(4);
		VersionVal.setText(configversion);
		ComponentID = new JTextField();
		ComponentID.setColumns(24);
		ComponentID.setText(configID);
		// The name field is editable only in Version 2 format, and in Version 1 format its row is
		// hidden and its labels are greyed.
		ComponentID.setEnabled(configformat==1);

		versionRow = new JPanel();
		versionRow.setLayout(new FlowLayout(FlowLayout.LEFT));
		versionRow.add(new JLabel("Configuration Version ", SwingConstants.CENTER));
		versionRow.add(VersionVal);
		versionRow.add(new JLabel(" (0000-9999)", SwingConstants.CENTER));

		nameRow = new JPanel();
		nameRow.setLayout(new FlowLayout(FlowLayout.LEFT));
		nameLabel = new JLabel("Configuration Name  ", SwingConstants.CENTER);
		if (configformat == 0) nameLabel.setForeground(Color.lightGray);
		maxCharsLabel = new JLabel("(Max. 32 Chars)", SwingConstants.CENTER);
		if (configformat == 0) maxCharsLabel.setForeground(Color.lightGray);
		nameRow.add(nameLabel);
		nameRow.add(ComponentID);
		nameRow.add(maxCharsLabel);
		editPanel.add(versionRow);
		editPanel.add(nameRow);
		if (configformat==0) 
			nameRow.setVisible(false);
		else
			nameRow.setVisible(true);

		formatPanel = new JPanel();
		formatPanel.setPreferredSize(new Dimension(640, 70));
		formatPanel.setMaximumSize(new Dimension(640, 70));
		formatPanel.setMinimumSize(new Dimension(640, 70));
		formatPanel.setLayout(new GridLayout(1, 2));
		formatPanel.setBorder(BorderFactory.createTitledBorder(emptyBorder, "Configuration Format Selection"));
		// The code expects configformat to be 0 or 1. In Version 2 the Version 1 button stays
		// enabled only for the isKeelung types, so other keyboard types cannot be switched back by
		// clicking.
		if (configformat == 1)
		{
			selV2Format = new JRadioButton("Version 2 ( Keylock Content,Quad-Key)", true);
			selV1Format = new JRadioButton("Version 1 ( Keylock Header/Trailer )");
			selV1Format.setEnabled(isKeelung);
		}
		else if (configformat == 0)
		{
			selV2Format = new JRadioButton("Version 2 ( Keylock Content,Quad-Key)");
			selV1Format = new JRadioButton("Version 1 ( Keylock Header/Trailer )", true);
		}
		ButtonGroup formatGroup = new ButtonGroup();
		formatGroup.add(selV2Format);
		formatGroup.add(selV1Format);
		formatPanel.add(selV1Format);
		formatPanel.add(selV2Format);

		emulatePanel = new JPanel();
		emulatePanel.setPreferredSize(new Dimension(315, 70));
		emulatePanel.setMaximumSize(new Dimension(315, 70));
		emulatePanel.setMinimumSize(new Dimension(315, 70));
		emulatePanel.setLayout(new GridLayout(1, 2));
		TitledBorder tb1 = BorderFactory.createTitledBorder(null, "Emulate 50-Key Selection (for 67-Key Only)");
		// The emulation title is drawn black only when kb_type is 2 or 7 and the format is Version
		// 2, which matches the condition under which the YES/NO buttons are enabled below.
		if (((kb_type == 2) || (kb_type == 7)) && (configformat == 1))
			tb1.setTitleColor(Color.black);
		else
			tb1.setTitleColor(Color.gray); 
		emulatePanel.setBorder(tb1);
		if (kb_emulate50Key == 1)
		{
			selEmulateYes = new JRadioButton("YES", true);
			selEmulateNo = new JRadioButton("NO");
		}
		else if (kb_emulate50Key == 0)
		{
			selEmulateYes = new JRadioButton("YES");
			selEmulateNo = new JRadioButton("NO", true);
		};
		if ((kb_type == 2) || (kb_type == 7)) 
		{
			selEmulateYes.setEnabled(configformat==1);
			selEmulateNo.setEnabled(configformat==1);
		}
		else
		{
			selEmulateYes.setEnabled(false);
			selEmulateNo.setEnabled(false);
		};
		ButtonGroup emulateGroup = new ButtonGroup();
		emulateGroup.add(selEmulateYes);
		emulateGroup.add(selEmulateNo);
		emulatePanel.add(selEmulateYes);
		emulatePanel.add(selEmulateNo);

		emulateRow = new JPanel();
		emulateRow.setLayout(new BoxLayout(emulateRow, BoxLayout.X_AXIS));
		 
		keypadPanel = new JPanel();
		keypadPanel.setPreferredSize(new Dimension(315, 70));
		keypadPanel.setMaximumSize(new Dimension(315, 70));
		keypadPanel.setMinimumSize(new Dimension(315, 70));
		keypadPanel.setLayout(new GridLayout(1, 2));
		TitledBorder tb3 = BorderFactory.createTitledBorder(null, "Keypad Selection (for Touch Display I/O Module Only)");
		if (isCrystal) 
			tb3.setTitleColor(Color.black);
		else 
			tb3.setTitleColor(Color.gray); 
		keypadPanel.setBorder(tb3);
		// kp_32key_pad 0 means with keypad and 1 means without; this inverted encoding is kept
		// again in Apply.
		if (kp_32key_pad == 0)
		{
			selWithKeypad = new JRadioButton("With Keypad", true);
			selWithoutKeypad = new JRadioButton("Without Keypad");
		}
		else if (kp_32key_pad == 1)
		{
			selWithKeypad = new JRadioButton("With Keypad");
			selWithoutKeypad = new JRadioButton("Without Keypad", true);
		};
		ButtonGroup keypadGroup = new ButtonGroup();
		keypadGroup.add(selWithKeypad);
		keypadGroup.add(selWithoutKeypad);
		keypadPanel.add(selWithKeypad);
		keypadPanel.add(selWithoutKeypad);
		selWithKeypad.setEnabled(isCrystal);
		// "Without Keypad" is enabled only for kb_type 4 and 5, while "With Keypad" is enabled for
		// all three isCrystal types, 4 to 6.
		selWithoutKeypad.setEnabled((kb_type == 4) || (kb_type == 5));

		emulateRow.add(keypadPanel);
		emulateRow.add(Box.createRigidArea(new Dimension(10, 10)));
		emulateRow.add(emulatePanel);

		buttonPanel = new JPanel();
		buttonPanel.setPreferredSize(new Dimension(180, 30));
		buttonPanel.setMaximumSize(new Dimension(180, 30));
		buttonPanel.setMinimumSize(new Dimension(180, 30));
		buttonPanel.setLayout(new GridLayout(1, 2));
		btnApply = new JButton("Apply");
		btnApply.setPreferredSize(new Dimension(80, 30));
		btnApply.setMaximumSize(new Dimension(80, 30));
		btnApply.setMinimumSize(new Dimension(80, 30));
		Border raisedBorder = BorderFactory.createRaisedBevelBorder();
		btnApply.setBorder(raisedBorder);

		btnDefValue = new JButton("Default");
		btnDefValue.setPreferredSize(new Dimension(80, 30));
		btnDefValue.setMaximumSize(new Dimension(80, 30));
		btnDefValue.setMinimumSize(new Dimension(80, 30));
		Border raisedBorder2 = BorderFactory.createRaisedBevelBorder();
		btnDefValue.setBorder(raisedBorder2);
		buttonPanel.add(btnApply);
		buttonPanel.add(btnDefValue);

		posPanel = new JPanel();
		posPanel.setPreferredSize(new Dimension(640, 70));
		posPanel.setMaximumSize(new Dimension(640, 70));
		posPanel.setMinimumSize(new Dimension(640, 70));
		posPanel.setLayout(new GridLayout(1, 2));
		TitledBorder tb2 = BorderFactory.createTitledBorder(null, "POS Indicators Configuration (for Keyboard Power On)");
		// POS LED controls are active only in Version 2 format on types that are not isCrystal; in
		// every other case the title is grey and the checkboxes are disabled.
		if ((configformat==0) || isCrystal) tb2.setTitleColor(Color.gray);
		posPanel.setBorder(tb2);
		jcbLedWait = new JCheckBox ("Wait LED-ON");
		jcbLedWait.setSelected(LedWait==1);
		jcbLedWait.setEnabled((configformat==1) && (!(isCrystal)));
		// In Version 1 format the wait LED box is shown checked whatever g_ledset holds. The
		// change listener is attached only after this line, so LedWait still keeps the value
		// unpacked from g_ledset.
		if ((configformat==0)) jcbLedWait.setSelected(true);
		jcbLedWait.setBorder(BorderFactory.createLoweredBevelBorder());
		jcbLedWait.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e)
			{
				// With Version 2 format and an isCrystal type, any change forces the box back off.
				// The inner setSelected call fires this listener once more, and it then leaves the
				// flag at 0.
				if ((configformat == 1) && (isCrystal)) jcbLedWait.setSelected(false);
				if (jcbLedWait.isSelected()) LedWait = 1;
				else LedWait = 0;
			}
		});

		jcbLedOffline = new JCheckBox ("Offline LED-ON");
		jcbLedOffline.setSelected(LedOffline==1);
		jcbLedOffline.setEnabled((configformat==1) && (!(isCrystal)));
		if ((configformat==0)) jcbLedOffline.setSelected(true);
		jcbLedOffline.setBorder(BorderFactory.createLoweredBevelBorder());
		jcbLedOffline.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e)
			{
				if ((configformat == 1) && (isCrystal)) jcbLedOffline.setSelected(false);
				if (jcbLedOffline.isSelected()) LedOffline = 1;
				else LedOffline = 0;
			}
		});

		jcbLedMsg = new JCheckBox ("Message LED-ON");
		jcbLedMsg.setSelected(LedMsg==1);
		jcbLedMsg.setEnabled((configformat==1) && (!(isCrystal)));
		jcbLedMsg.setBorder(BorderFactory.createLoweredBevelBorder());
		jcbLedMsg.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e)
			{
				if ((configformat == 1) && (isCrystal)) jcbLedMsg.setSelected(false);
				if (jcbLedMsg.isSelected()) LedMsg = 1;
				else LedMsg = 0;
			}
		});

		posPanel.add(jcbLedWait);
		posPanel.add(jcbLedOffline);
		posPanel.add(jcbLedMsg);

		// A radio button's selection changes on mouse release, so in mousePressed isSelected still
		// shows the state before the click. The reset runs only when the user moves from Version 1
		// to Version 2, not when Version 2 is clicked again.
		selV2Format.addMouseListener(new MouseAdapter() {  
			public void mousePressed(MouseEvent e) {
				if (!selV2Format.isSelected()) 
				{
					ComponentID.setEnabled(true);
					nameRow.setVisible(true);
					selEmulateYes.setEnabled((kb_type == 2) || (kb_type == 7));
					selEmulateNo.setEnabled((kb_type == 2) || (kb_type == 7));
					// Switching to Version 2 resets the emulation choice to NO, the keypad choice
					// to "With Keypad" and all three LEDs to off. The LED changes pass through the
					// change listeners, so the working LED flags become 0.
					selEmulateNo.setSelected(true);
					selWithKeypad.setEnabled(isCrystal);
					selWithoutKeypad.setEnabled((kb_type == 4) || (kb_type == 5));
					selWithKeypad.setSelected(true);
					jcbLedWait.setSelected(false);
					jcbLedOffline.setSelected(false);
					jcbLedMsg.setSelected(false);
					jcbLedWait.setEnabled(!(isCrystal));
					jcbLedOffline.setEnabled(!(isCrystal));
					jcbLedMsg.setEnabled(!(isCrystal));
					nameLabel.setForeground(Color.black);
					maxCharsLabel.setForeground(Color.black);
					// g_kblock is written to the main form at once on the format switch, not on
					// Apply, and it stays changed even if Apply is later cancelled or rejected.
					mainfrm.g_kblock = 1;
					Border emptyBorder = null;
					if ((kb_type == 2) || (kb_type == 7)) 
					{
						TitledBorder tb1 = BorderFactory.createTitledBorder(emptyBorder, "Emulate 50-Key Selection (for 67-Key Only)");
						tb1.setTitleColor(Color.black);
						emulatePanel.setBorder(tb1);
					};
					if (isCrystal) 
					{
						TitledBorder tb3 = BorderFactory.createTitledBorder(emptyBorder, "Keypad Selection (for Touch Display I/O Module Only)");
						tb3.setTitleColor(Color.black);
						keypadPanel.setBorder(tb3);
					};
					TitledBorder tb2 = BorderFactory.createTitledBorder(emptyBorder, "POS Indicators Configuration (for Keyboard Power On)");
					tb2.setTitleColor(Color.black);
					posPanel.setBorder(tb2);
				};
				return; 
			}
		});  

		selV1Format.addMouseListener(new MouseAdapter() {  
			public void mousePressed(MouseEvent e) {  				
				// For isCrystal types and kb_type 7 the Version 1 reset is skipped, so the Version
				// 2 controls keep their current state.
				if ((isCrystal) || (kb_type == 7)) return;
				if (!selV1Format.isSelected() ) 
				{
					ComponentID.setEnabled(false);
					nameRow.setVisible(false);
					selEmulateYes.setEnabled(false);
					selEmulateNo.setEnabled(false);
					// Switching to Version 1 locks the controls into fixed values: emulation YES,
					// "With Keypad", and the wait and offline LEDs on with the message LED off,
					// all of them disabled.
					selEmulateYes.setSelected(true);
					selWithKeypad.setEnabled(false);
					selWithoutKeypad.setEnabled(false);
					selWithKeypad.setSelected(true);
					selV1Format.setSelected(true);
					jcbLedWait.setSelected(true);
					jcbLedOffline.setSelected(true);
					jcbLedMsg.setSelected(false);
					jcbLedWait.setEnabled(false);
					jcbLedOffline.setEnabled(false);
					jcbLedMsg.setEnabled(false);
					nameLabel.setForeground(Color.lightGray);
					maxCharsLabel.setForeground(Color.lightGray);
					mainfrm.g_kblock = 0;
					Border emptyBorder = null;
					TitledBorder tb1 = BorderFactory.createTitledBorder(emptyBorder, "Emulate 50-Key Selection (for 67-Key Only)");
					tb1.setTitleColor(Color.gray);
					emulatePanel.setBorder(tb1);
					TitledBorder tb3 = BorderFactory.createTitledBorder(emptyBorder, "Keypad Selection (for Touch Display I/O Module Only)");
					tb3.setTitleColor(Color.gray);
					keypadPanel.setBorder(tb3);
					TitledBorder tb2 = BorderFactory.createTitledBorder(emptyBorder, "POS Indicators Configuration (for Keyboard Power On)");
					tb2.setTitleColor(Color.gray);
					posPanel.setBorder(tb2);
				};
				return; 
			}
		});  

		btnApply.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) 
			{
				// The version is validated first, so a bad version string reports an error without
				// showing the overwrite dialog.
				configversion = VersionVal.getText();
				if (!parseDataStr(configversion))
				{
					mainfrm.printStatusMsg(Color.red, "Configuration Data Format Error (Config File Version should be 0000-9999)");
					return;
				};
				// A confirmation is asked only when the selected format differs from the main
				// form's current one. Any answer other than index 0 ("Ok"), including closing the
				// dialog, which returns -1, abandons Apply.
				if (mainfrm.g_configformat != (selV2Format.isSelected() ? 1 : 0))
				{
					Object[] options = {"Ok", "Cancel"};
					int n = JOptionPane.showOptionDialog(null, "Open configuration file will be overwritten.", "New Configuration File", JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE, null, options, options[0]);
					if (n != 0) return;
				};
				mainfrm.printStatusMsg("");
				// The name must be 1 to 32 characters long. The check reads the field even when
				// the name row is hidden in Version 1 format.
				if (ComponentID.getText().length() > 32)
				{
					mainfrm.printStatusMsg(Color.red, "Configuration Name Error (Configuration Name length over maximum 32");
					return;
				};
				if (ComponentID.getText().length() < 1)
				{
					mainfrm.printStatusMsg(Color.red, "Configuration Name Error (Configuration Name length can't empty");
					return;
				};
				configID = ComponentID.getText();	
				// If neither button of a pair is selected, its working field keeps its previous
				// value.
				if (selEmulateYes.isSelected()) kb_emulate50Key = 1;
				if (selEmulateNo.isSelected()) kb_emulate50Key = 0;		
				if (selWithKeypad.isSelected()) kp_32key_pad = 0;
				if (selWithoutKeypad.isSelected()) kp_32key_pad = 1;				
				if (selV2Format.isSelected()) configformat = 1;
				if (selV1Format.isSelected()) configformat = 0;

				mainfrm.g_cfgver = configversion;
				mainfrm.g_componentID = configID;
				mainfrm.g_67em50key = kb_emulate50Key;
				// The main form's infile reference is cleared only when the keypad setting
				// actually changes, and this is tested before g_32kPad is overwritten on the next
				// line.
				if (mainfrm.g_32kPad != kp_32key_pad)
				   mainfrm.infile = null;
				mainfrm.g_32kPad = kp_32key_pad;
				// The three flags are packed back into the bit layout read in the constructor; for
				// example, wait and offline on with message off gives 1 + 2 + 0 = 3.
				mainfrm.g_ledset = LedWait + (LedOffline * 2) + (LedMsg * 4);
				mainfrm.printStatusMsg("Configuration Data is modified");
				// setConfigFormat is called last, after every other main-form field has been
				// written, and then the main form is marked modified.
				mainfrm.setConfigFormat(configformat);
				mainfrm.Modified = true;
				return;
			}
		});

		btnDefValue.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) 
			{
				// Only the widgets are reset here, and the main form keeps its values until Apply.
				// Programmatic selection fires no mouse events, so the format-switch listeners do
				// not run and the name row visibility and enabled states stay as they were.
				setDefault();
				mainfrm.printStatusMsg(Color.red, "Press 'Apply' to let default setting take effect");
				updateUI();
			}
		});

		p.add(Box.createRigidArea(new Dimension(5, 8)));
		p.add(formatPanel);
		p.add(Box.createRigidArea(new Dimension(5, 8)));
		p.add(editPanel);
		p.add(Box.createRigidArea(new Dimension(5, 8)));
		p.add(emulateRow);
		p.add(Box.createRigidArea(new Dimension(5, 8)));
		p.add(posPanel);
		p.add(Box.createRigidArea(new Dimension(5, 8)));
		p.add(hintPanel);
		p.add(Box.createRigidArea(new Dimension(5, 10)));
		p.add(buttonPanel);
	    setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
	    add(Box.createVerticalGlue());
	    add(p);
	    add(Box.createVerticalGlue());
	}

	public void itemStateChanged(ItemEvent e)
	{

	}

	/**
	 * Selects the default choices (emulation YES, "With Keypad", Version 2, wait and offline LEDs
	 * on, message LED off) and restores the default version and name text. Checkbox changes still
	 * pass through the change listeners and update the LED flags.
	 */
	public void setDefault()
	{
		selEmulateYes.setSelected(true);
		selWithKeypad.setSelected(true);
		selV2Format.setSelected(true);
		jcbLedWait.setSelected(true);
		jcbLedOffline.setSelected(true);
		jcbLedMsg.setSelected(false);
		VersionVal.setText("0400");
		ComponentID.setText("IBM Keyboard Configuration");
	}

	/**
	 * Accepts only strings of exactly four characters, each an ASCII digit 0-9; for example,
	 * "0400" passes, while "400" fails on length and "04a0" fails on the third character.
	 */
	public boolean parseDataStr(String sData)
	{
		int len = sData.length();
		if (len != 4) return false;

		char ch;
		for (int i = 0; i < len; ++i) 
		{
			ch = sData.charAt(i);
			//If ch is not a digit, return false.
			if (ch < '0' || ch > '9') return false;
		}
		return true;
	}
}
