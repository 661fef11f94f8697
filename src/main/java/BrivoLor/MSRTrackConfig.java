/*
 * Builds the magnetic-stripe reader settings panel. It covers the reader type (None, ISO, JIS-II),
 * the active track whose header and trailer are shown and edited, per-track enable boxes, the
 * translation mode, language mapping, and a Set row that sends a track byte through PrankSystem.
 * Most settings live in fields of the shared PrankConfigMain (g_msrtype, g_msrtrackenable,
 * g_activeTrack, g_msrtrans, g_msrlayout), which the listeners read and write directly. The
 * constructor derives the t1–t3 flags from g_msrtrackenable and builds every control with its
 * listener. Only at the end does it click the reader and translation buttons that match the stored
 * values, because the reader listeners use the tab pane created late. trackSetting turns the flags
 * back into g_msrtrackenable whenever a box or the reader type changes.
 */
package BrivoLor;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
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
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The panel stacks three rows vertically: the main configuration panel, the language-mapping box,
 * and the device track-setting row with its Set button.
 */
public class MSRTrackConfig extends JPanel implements ItemListener
{	/* final variable definition */
	/**
	 * Loops use this bound and code indexes trackJRB[0] to trackJRB[2] directly, so the shared
	 * track array must hold at least three buttons.
	 */
	protected final int TRACK_NO_LIMIT=3;
	protected final int DEF_SEQ_LIMIT=32;

	/* private object definition */
	protected JTabbedPane		tabbedpane	=null;

	protected JButton			btnOK		=null;
	protected JButton			btnCancel	=null;

	protected JButton			btnPreEdit	=null;
	protected JButton			btnPreDefault=null;

	protected JButton			btnPostEdit	=null;
	protected JButton			btnPostDefault=null;

	protected JButton			btnSet		=null;

	/* checkbox object definition */
	protected JCheckBox			jcbStopChar		=null;
	protected JCheckBox			jcbLRCchar		=null;
	protected JCheckBox			jcbShowImm		=null;
	protected JCheckBox			jcbTrkEnable	=null;
	protected JCheckBox			jcbPreEnable	=null;
	protected JCheckBox			jcbPostEnable	=null;
	protected JCheckBox			jcbShowUpcodes	=null;

	protected JPanel mainpane=null;
	protected JPanel funcpane=null;
	/**
	 * Anonymous listeners cannot use this to reach the panel, so they repaint through this
	 * reference instead.
	 */
	protected MSRTrackConfig dummyself =null;
	protected PrankConfigMain mainfrm=null;
	protected PrankSystem system=null;

	/**
	 * This is the same array held by mainfrm, not a copy made here, so selecting or resetting a
	 * track here changes the objects mainfrm sees.
	 */
	private MSRTrack[] trackJRB=null;
	protected JTextArea prefixJTA=null;
	protected JTextArea postfixJTA=null;
	private MSRTrack activeTrack=null;	// indicate current track;

	private InputKbdDialog inkbdfrm=null;

	/* declaring checkbox */
	private JCheckBox jcbT1Enable=null;
	private JCheckBox jcbT2Enable=null;
	private JCheckBox jcbT3Enable=null;

	private JRadioButton selTransUseDef=null;	//User-define track translation
	private JRadioButton selTransDefault=null;	//Use Default track translation

	/**
	 * The byte built by the Set button: bit 1 is T1 on, 2 is T2 on, 4 is T3 on (ISO only), 8 is
	 * JIS-II and 16 is Boot mode. The largest sum, 31, fits a byte.
	 */
	private byte trackconf=0;

	private JRadioButton selBootMod=null;
	private JRadioButton selLegacyMod=null;

	private JRadioButton selMap=null;
	private JRadioButton selNoMap=null;

	private JRadioButton selJucc=null;
	private JRadioButton selIso=null;
	private JRadioButton selNone=null;

	private JRadioButton selT1On=null;
	private JRadioButton selT1Off=null;

	private JRadioButton selT2On=null;
	private JRadioButton selT2Off=null;

	private JRadioButton selT3On=null;
	private JRadioButton selT3Off=null;

	/**
	 * Extra height in pixels added to several fixed-size panels, five per unit of
	 * g_GUIlinuxOffset.
	 */
	private int offsetUI=0;

	protected MSRTranslationConfig MSRTranspanel=null;

	/* flags */
	private int t1=0;
	/**
	 * t1, t2 and t3 hold 1 when the matching enable box is unchecked and 0 when it is checked.
	 * trackSetting packs them into g_msrtrackenable, so a set bit there marks a track whose box is
	 * off.
	 */
	private int t2=0;
	private int t3=0;

	/* constructor */
	public MSRTrackConfig(PrankConfigMain frm)
	{
		super();
		this.mainfrm=frm;
		// Used only by the Set button to send trackconf to the device.
		system=new PrankSystem(this.mainfrm);

		dummyself=this;
		offsetUI=this.mainfrm.g_GUIlinuxOffset*5;

		MSRTranspanel=new MSRTranslationConfig(this.mainfrm);

		Border etched=null;
		Dimension vdim=new Dimension(80,28);

		// Track buttons come from mainfrm rather than being created here, so their prefix and
		// postfix contents survive across panels.
		trackJRB=this.mainfrm.g_msrtrack;

		// initialize flags
		if(this.mainfrm.g_msrtype==1) {
			// Track 1 uses bit 1 for reader type 1 and bit 8 for any other type, while tracks 2
			// and 3 always use bits 2 and 4. Example: type 1 with g_msrtrackenable 5 gives t1=1,
			// t2=0, t3=1.
			if((this.mainfrm.g_msrtrackenable&1)==1)
				t1=1;
			else
				t1=0;
		}
		else {
			if((this.mainfrm.g_msrtrackenable&8)==8)
				t1=1;
			else
				t1=0;
		}

		if((this.mainfrm.g_msrtrackenable&2)==2)
			t2=1;
		else
			t2=0;

		if((this.mainfrm.g_msrtrackenable&4)==4)
			t3=1;
		else
			t3=0;

		for(int i=0;i<trackJRB.length;i++) {
			// Every element of the array, not just the first three, is told this panel is its
			// parent.
			trackJRB[i].setParent(this);
		}

		Border inset=BorderFactory.createLoweredBevelBorder();
		Border raise=BorderFactory.createRaisedBevelBorder();

		/*** Create ButtonGroup for holding three tracks ***/
		ButtonGroup bgt=new ButtonGroup();

		/*** Configuring tracks ***/
		for(int i=0;i<TRACK_NO_LIMIT;i++) {
			// Grouping makes the three track buttons mutually exclusive, so exactly one track's
			// header and trailer are edited at a time.
			bgt.add(trackJRB[i]);
		}

		/*** Adding ItemListener to each JRadioButton **/
		trackJRB[0].addItemListener(new ItemListener() {
			// The event's state is not checked, so this runs on deselection as well as selection.
			// It refreshes the translation panel only when g_configformat is 1.
			public void itemStateChanged(ItemEvent e)
			{
				mainfrm.g_activeTrack=trackJRB[0];
				if(mainfrm.g_configformat==1)
					MSRTranspanel.Refresh();
				dummyself.repaint();
			}
		});

		trackJRB[1].addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e)
			{
				mainfrm.g_activeTrack=trackJRB[1];
				if(mainfrm.g_configformat==1)
					MSRTranspanel.Refresh();
				dummyself.repaint();
			}
		});

		trackJRB[2].addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e)
			{
				mainfrm.g_activeTrack=trackJRB[2];
				if(mainfrm.g_configformat==1)
					MSRTranspanel.Refresh();
				dummyself.repaint();
			}
		});

		// The active track must be set before the header and trailer text areas are filled further
		// down, since they read its prefix and postfix.
		mainfrm.g_activeTrack=trackJRB[0];
		mainfrm.g_activeTrack.setSelected(true);

		// Tracks 1 and 2 are available for any reader type above 0, and track 3 only for type 1
		// (ISO).
		trackJRB[0].setEnabled(mainfrm.g_msrtype>=1);
		trackJRB[1].setEnabled(mainfrm.g_msrtype>=1);
		trackJRB[2].setEnabled(mainfrm.g_msrtype==1);

		/* Configuring general - StopCharCheckEnable/LRCCheck/ShowImmediate */
		jcbStopChar=new JCheckBox("Stop Characters Check Enabled");
		jcbStopChar.setEnabled(false);
		jcbLRCchar=new JCheckBox("LRC Char Check Enabled");
		jcbLRCchar.setEnabled(false);
		jcbShowImm=new JCheckBox("Show Immeidately");
		jcbShowImm.setEnabled(false);

		/* Configuring Track enable */
		jcbT1Enable=new JCheckBox("Track-1 Enabled");
		jcbT1Enable.setEnabled(mainfrm.g_msrtype!=0);
		// A box starts checked only when its flag is 0. With no reader (type 0) every box starts
		// unchecked.
		jcbT1Enable.setSelected((mainfrm.g_msrtype!=0)?(t1==0):false);
		jcbT1Enable.setBorder(BorderFactory.createLoweredBevelBorder());
		jcbT1Enable.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
        		// ChangeListener also fires when code calls setSelected, so the reader listeners
        		// below update the flags and the mask just by checking or unchecking these boxes.
        		if(jcbT1Enable.isSelected())
        		{
        			t1=0;
        		}
        		else
        		{
        			t1=1;
        		}
        		trackSetting();
        	}
		});

		jcbT2Enable=new JCheckBox("Track-2 Enabled");
		jcbT2Enable.setEnabled(mainfrm.g_msrtype!=0);
		jcbT2Enable.setSelected((mainfrm.g_msrtype!=0)?(t2==0):false);
		jcbT2Enable.setBorder(BorderFactory.createLoweredBevelBorder());
		jcbT2Enable.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
        		if(jcbT2Enable.isSelected())
        		{
        			t2=0;
        		}
        		else
        		{
        			t2=1;
        		}
        		trackSetting();
        	}
		});


		jcbT3Enable=new JCheckBox("Track-3 Enabled");
		// Track 3 can be enabled only for ISO, matching trackJRB[2] above.
		jcbT3Enable.setEnabled(mainfrm.g_msrtype==1);
		jcbT3Enable.setSelected((mainfrm.g_msrtype==1)?(t3==0):false);
		jcbT3Enable.setBorder(BorderFactory.createLoweredBevelBorder());
		jcbT3Enable.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
        		if(jcbT3Enable.isSelected())
        		{
        			t3=0;
        		}
        		else
        		{
        			t3=1;
        		}
        		trackSetting();
        	}
		});


		jcbPreEnable=new JCheckBox("Header Enabled");
		jcbPreEnable.setEnabled(false);

		jcbPostEnable=new JCheckBox("Terminator Enabled");
		jcbPostEnable.setEnabled(false);

		jcbShowUpcodes=new JCheckBox("Show Upcodes");
		jcbShowUpcodes.setEnabled(false);

		/* Configuring Edit button */
		btnPreEdit=new JButton("Edit");
		btnPreEdit.setEnabled(mainfrm.g_msrtype!=0);
		btnPreEdit.setBorder(raise);
		btnPreEdit.setPreferredSize(vdim);
		btnPreEdit.setMaximumSize(vdim);
		btnPreEdit.setMinimumSize(vdim);
		btnPreEdit.addActionListener(new ActionListener() {
			// The dialog receives both the visible text area and the active track's prefix object,
			// so it edits whichever track is selected at the moment of the click.
			public void actionPerformed(ActionEvent e)
			{   inkbdfrm=new InputKbdDialog(mainfrm,prefixJTA,mainfrm.g_activeTrack.trackPrefix,
				"MSR "+mainfrm.g_activeTrack.getText()+" Header Defining Panel",2);
			}//End of callback Function for action Event
		});

		btnPostEdit=new JButton("Edit");
		btnPostEdit.setEnabled(mainfrm.g_msrtype!=0);
		btnPostEdit.setBorder(raise);
		btnPostEdit.setPreferredSize(vdim);
		btnPostEdit.setMaximumSize(vdim);
		btnPostEdit.setMinimumSize(vdim);
		btnPostEdit.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{   inkbdfrm=new InputKbdDialog(mainfrm,postfixJTA,mainfrm.g_activeTrack.trackPostfix,
				"MSR "+mainfrm.g_activeTrack.getText()+" Trailer Defining Panel",2);
			}//End of callback Function for action Event
		});


		/* Configuring Default button */
		btnPreDefault=new JButton("Default");
		btnPreDefault.setEnabled(mainfrm.g_msrtype!=0);
		btnPreDefault.setBorder(raise);
		btnPreDefault.setPreferredSize(vdim);
		btnPreDefault.setMaximumSize(vdim);
		btnPreDefault.setMinimumSize(vdim);
		btnPreDefault.addActionListener(new ActionListener() {
			// Resets the active track's prefix, then copies the new content into the read-only
			// text area so the display matches the track.
			public void actionPerformed(ActionEvent e)
			{   mainfrm.g_activeTrack.setPrefixDefaultValue();
				prefixJTA.setText(mainfrm.g_activeTrack.trackPrefix.getContent());
			}//End of callback Function for action Event
		});

		btnPostDefault=new JButton("Default");
		btnPostDefault.setEnabled(mainfrm.g_msrtype!=0);
		btnPostDefault.setBorder(raise);
		btnPostDefault.setPreferredSize(vdim);
		btnPostDefault.setMaximumSize(vdim);
		btnPostDefault.setMinimumSize(vdim);
		btnPostDefault.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{   mainfrm.g_activeTrack.setPostfixDefaultValue();
				postfixJTA.setText(mainfrm.g_activeTrack.trackPostfix.getContent());
			}//End of callback Function for action Event
		});

		btnSet=new JButton("Set");
		btnSet.setBorder(raise);
		btnSet.setPreferredSize(vdim);
		btnSet.setMaximumSize(vdim);
		btnSet.setMinimumSize(vdim);
		btnSet.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				// Cleared on each press so bits from an earlier press never carry over.
				trackconf=0;

				if((selT1On.isSelected()))
					trackconf+=1;
				if((selT2On.isSelected()))
					trackconf+=2;
				// With JIS-II selected, T3 On adds nothing, because JIS-II has no track 3.
				if((selT3On.isSelected())) {
					if(selJucc.isSelected())
						trackconf+=0;
					else
						trackconf+=4;
				}

				// Example: T1 On, T2 On, T3 On, JIS-II and Boot give 1+2+0+8+16 = 27. ISO with all
				// tracks on and Legacy gives 7. Unlike g_msrtrackenable, a set bit here means the
				// track is on.
				if(selJucc.isSelected())
					trackconf+=8;

				if(selBootMod.isSelected())
					trackconf+=16;

		    	// The byte comes only from the Set row's radio buttons, not from the enable boxes
		    	// above.
		    	system.setMSRTrack(trackconf);
		    	mainfrm.printStatusMsg("MSR Track enable/disable setting");
			}//End of callback Function for action Event
		});

		/* Configuring Select Button for track translation */
		selTransDefault=new JRadioButton("Use Default");
		// The default translation is offered only when g_phylayout is 0 and a reader is present.
		// It starts selected only if it is enabled and g_msrtrans is 0.
		selTransDefault.setEnabled(	(mainfrm.g_phylayout==0) &&
									(mainfrm.g_msrtype!=0)
								 );
		selTransDefault.setSelected(selTransDefault.isEnabled()?(mainfrm.g_msrtrans==0):false);
		selTransDefault.addItemListener(new ItemListener()
		{public void itemStateChanged(ItemEvent e)
		{	mainfrm.g_msrtrans=0;	//default
			dummyself.repaint();
		}});

		selTransUseDef=new JRadioButton("User Defined");
		selTransUseDef.setEnabled(mainfrm.g_msrtype!=0);
		selTransUseDef.setSelected(mainfrm.g_msrtrans==1);
		selTransUseDef.addItemListener(new ItemListener()
		{public void itemStateChanged(ItemEvent e)
		{	mainfrm.g_msrtrans=1;	//userdefine
			dummyself.repaint();
		}});

		ButtonGroup bgts=new ButtonGroup();
		bgts.add(selTransDefault);
		bgts.add(selTransUseDef);

		/* Create decipher panel */
		Dimension Paneldim=new Dimension(150,105+offsetUI);
		JPanel trackPanel=new JPanel();
		trackPanel.setLayout(new BoxLayout(trackPanel,BoxLayout.Y_AXIS));
		// Setting preferred, maximum and minimum to the same size keeps BoxLayout from stretching
		// or shrinking the panel.
		trackPanel.setPreferredSize(Paneldim);
		trackPanel.setMaximumSize(Paneldim);
		trackPanel.setMinimumSize(Paneldim);
		trackPanel.setBorder(BorderFactory.createTitledBorder("Track Selection"));

		for(int i=0;i<TRACK_NO_LIMIT;i++) {
			trackPanel.add(trackJRB[i]);
		}

		/* Create Track Enable panel */
		Paneldim=new Dimension(150,95+offsetUI);
		JPanel jtenablePanel=new JPanel();
		jtenablePanel.setLayout(new BoxLayout(jtenablePanel,BoxLayout.Y_AXIS));
		jtenablePanel.setPreferredSize(Paneldim);
		jtenablePanel.setMaximumSize(Paneldim);
		jtenablePanel.setMinimumSize(Paneldim);
		jtenablePanel.setBorder(BorderFactory.createTitledBorder("Track Enable"));
		jtenablePanel.add(jcbT1Enable);
		jtenablePanel.add(jcbT2Enable);
		jtenablePanel.add(jcbT3Enable);


		/* Create common option panel */
		Paneldim=new Dimension(150,70);
		JPanel commPanel=new JPanel();
		commPanel.setLayout(new BoxLayout(commPanel,BoxLayout.Y_AXIS));
		commPanel.setPreferredSize(Paneldim);
		commPanel.setMaximumSize(Paneldim);
		commPanel.setMinimumSize(Paneldim);
		commPanel.setBorder(BorderFactory.createTitledBorder("Common Option"));

		/* Create Track domain data translation panel */
		Paneldim=new Dimension(150,80+offsetUI);
		JPanel tdtranPanel=new JPanel();
		tdtranPanel.setLayout(new BoxLayout(tdtranPanel,BoxLayout.Y_AXIS));
		tdtranPanel.setPreferredSize(Paneldim);
		tdtranPanel.setMaximumSize(Paneldim);
		tdtranPanel.setMinimumSize(Paneldim);
		tdtranPanel.setBorder(BorderFactory.createTitledBorder("Track Translation"));
		tdtranPanel.add(selTransDefault);
		tdtranPanel.add(selTransUseDef);


		/* Configure prefixTextArea */
		Dimension vtdim=new Dimension(280,100);
		JScrollPane pscp=null;
		prefixJTA=new JTextArea();
		prefixJTA.setPreferredSize(vtdim);
		prefixJTA.setMaximumSize(vtdim);
		prefixJTA.setMinimumSize(vtdim);
		prefixJTA.setFont(new Font("Serif",Font.BOLD|Font.ITALIC,14));
		prefixJTA.setLineWrap(true);
		prefixJTA.setWrapStyleWord(true);
		prefixJTA.setBorder(inset);
		// Users cannot type here; the text changes only through the Edit dialog or the Default
		// button.
		prefixJTA.setEditable(false);
		prefixJTA.setBackground(Color.lightGray);
		// Relies on g_activeTrack having been set to the first track above.
		prefixJTA.setText(mainfrm.g_activeTrack.getPrefix().getContent());

		postfixJTA=new JTextArea();
		postfixJTA.setPreferredSize(vtdim);
		postfixJTA.setMaximumSize(vtdim);
		postfixJTA.setMinimumSize(vtdim);
		postfixJTA.setFont(new Font("Serif",Font.BOLD|Font.ITALIC,14));
		postfixJTA.setLineWrap(true);
		postfixJTA.setWrapStyleWord(true);
		postfixJTA.setBorder(inset);
		postfixJTA.setEditable(false);
		postfixJTA.setBackground(Color.lightGray);
		postfixJTA.setText(mainfrm.g_activeTrack.getPostfix().getContent());

		/* Put in JScrollPane */

		JPanel tT=new JPanel();
		tT.setLayout(new BoxLayout(tT,BoxLayout.X_AXIS));

		pscp=new JScrollPane(prefixJTA);
		tT.add(Box.createRigidArea(new Dimension(5,5)));
		tT.add(pscp);
		tT.add(Box.createRigidArea(new Dimension(5,5)));

		// Glue above and below centres the Edit and Default buttons vertically beside the text
		// area.
		Box vbA=new Box(BoxLayout.Y_AXIS);
		vbA.add(Box.createVerticalGlue());
		vbA.add(btnPreEdit);
		vbA.add(Box.createRigidArea(new Dimension(5,5)));
		vbA.add(btnPreDefault);
		vbA.add(Box.createVerticalGlue());
		tT.add(vbA);
		tT.add(Box.createRigidArea(new Dimension(5,5)));

		JPanel bT=new JPanel();
		bT.setLayout(new BoxLayout(bT,BoxLayout.X_AXIS));

		JScrollPane pscpb=new JScrollPane(postfixJTA);
		bT.add(Box.createRigidArea(new Dimension(5,5)));
		bT.add(pscpb);
		bT.add(Box.createRigidArea(new Dimension(5,5)));

		Box buttonPanela=new Box(BoxLayout.Y_AXIS);
		buttonPanela.add(Box.createVerticalGlue());
		buttonPanela.add(btnPostEdit);
		buttonPanela.add(Box.createRigidArea(new Dimension(5,5)));
		buttonPanela.add(btnPostDefault);
		buttonPanela.add(Box.createVerticalGlue());
		bT.add(buttonPanela);
		bT.add(Box.createRigidArea(new Dimension(5,5)));

		/* create reader selection panel */
		Paneldim=new Dimension(150,105+offsetUI);
		JPanel readerPanel=new JPanel();
		readerPanel.setPreferredSize(Paneldim);
		readerPanel.setMaximumSize(Paneldim);
		readerPanel.setMinimumSize(Paneldim);
		readerPanel.setLayout(new BoxLayout(readerPanel,BoxLayout.Y_AXIS));
		readerPanel.setBorder(BorderFactory.createTitledBorder("Reader Selection"));

		selNone=new JRadioButton("None");
		// Which reader choices can be picked depends on g_kbtype values 4, 5 and 6, as tested here
		// and below.
		selNone.setEnabled((mainfrm.g_kbtype!=4)&&(mainfrm.g_kbtype!=5));
		selNone.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e)
			{	if(!selNone.isEnabled()) return;
				if(mainfrm.g_msrtype==0) {
					return ;
				}
				else {
					for(int i=0;i<TRACK_NO_LIMIT;i++) {
						trackJRB[i].setPrefixDefaultValue();
						trackJRB[i].setPostfixDefaultValue();
					}

					btnPreEdit.setEnabled(false);
					btnPreDefault.setEnabled(false);
					btnPostEdit.setEnabled(false);
					btnPostDefault.setEnabled(false);
					trackJRB[0].setEnabled(false);
					trackJRB[1].setEnabled(false);
					trackJRB[2].setEnabled(false);
					jcbT1Enable.setEnabled(false);
					jcbT2Enable.setEnabled(false);
					jcbT3Enable.setEnabled(false);
					// Unchecking the boxes fires their change listeners, which set each flag to 1
					// and call trackSetting.
					jcbT1Enable.setSelected(false);
					jcbT2Enable.setSelected(false);
					jcbT3Enable.setSelected(false);
					selTransDefault.setEnabled(false);
					selTransUseDef.setEnabled(false);
					MSRTranspanel.btnApply.setEnabled(false);
					MSRTranspanel.btnDefault.setEnabled(false);
					// The type is changed before trackSetting, so the mask ends at 15 (all four
					// bits).
					mainfrm.g_msrtype=0;
					trackSetting();
					// Clearing infile and setting Modified apply to every reader-type change made
					// through these listeners.
					mainfrm.infile=null;
					// tabbedpane is created late in the constructor; this listener is safe only
					// because the first programmatic click comes after that.
					tabbedpane.setEnabled(false);
					mainfrm.Modified=true;
					(dummyself).repaint();
				}
			}
		});

		selIso=new JRadioButton("ISO");
		selIso.setEnabled((mainfrm.g_kbtype!=6));
		selIso.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e)
			{	if(!selIso.isEnabled()) return;
				if(mainfrm.g_msrtype==1) {
					return ;
				}
				else {
					tabbedpane.setEnabled(true);

					btnPreEdit.setEnabled(true);
					btnPreDefault.setEnabled(true);
					btnPostEdit.setEnabled(true);
					btnPostDefault.setEnabled(true);
					trackJRB[0].setEnabled(true);
					trackJRB[1].setEnabled(true);
					trackJRB[2].setEnabled(true);
					jcbT1Enable.setEnabled(true);
					jcbT2Enable.setEnabled(true);
					jcbT3Enable.setEnabled(true);
					// Checking the boxes sets t1 to t3 to 0 through their listeners, so
					// trackSetting below writes a mask of 0 for ISO.
					jcbT1Enable.setSelected(true);
					jcbT2Enable.setSelected(true);
					jcbT3Enable.setSelected(true);
					t3=0;
					for(int i=0;i<TRACK_NO_LIMIT;i++) {
						trackJRB[i].setPrefixDefaultValue();
						trackJRB[i].setPostfixDefaultValue();
					}

					// Makes the first track the active one through its own listener, so the header
					// and trailer areas point at track 1 again.
					trackJRB[0].doClick();
					// Default translation stays tied to g_phylayout being 0, as at construction.
					selTransDefault.setEnabled(mainfrm.g_phylayout==0);
					selTransUseDef.setEnabled(true);
					MSRTranspanel.btnApply.setEnabled(true);
					MSRTranspanel.btnDefault.setEnabled(true);
					// The type is set before trackSetting so track 1 is packed into bit 1.
					mainfrm.g_msrtype=1;
					trackSetting();
					mainfrm.infile=null;

					if(mainfrm.g_configformat==1)
						MSRTranspanel.Refresh();
					mainfrm.Modified=true;

					(dummyself).repaint();
				}
			}
		});

		selJucc=new JRadioButton("JIS-II");
		selJucc.setEnabled((mainfrm.g_kbtype!=4)&&(mainfrm.g_kbtype!=6));
		selJucc.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e)
			{	if(!selJucc.isEnabled()) return;
				if(mainfrm.g_msrtype==2) {
					return ;
				}
				else {
					tabbedpane.setEnabled(true);

					btnPreEdit.setEnabled(true);
					btnPreDefault.setEnabled(true);
					btnPostEdit.setEnabled(true);
					btnPostDefault.setEnabled(true);
					trackJRB[0].setEnabled(true);
					trackJRB[1].setEnabled(true);
					trackJRB[2].setEnabled(false);
					jcbT1Enable.setEnabled(true);
					jcbT2Enable.setEnabled(true);
					jcbT3Enable.setEnabled(false);
					jcbT1Enable.setSelected(true);
					jcbT2Enable.setSelected(true);
					jcbT3Enable.setSelected(false);
					// With t1 and t2 at 0 and t3 at 1, trackSetting for type 2 gives 0*8+0*2+1*4 =
					// 4.
					t3=1;
					for(int i=0;i<TRACK_NO_LIMIT;i++) {
						trackJRB[i].setPrefixDefaultValue();
						trackJRB[i].setPostfixDefaultValue();
					}

					trackJRB[0].doClick();
					selTransDefault.setEnabled(mainfrm.g_phylayout==0);
					selTransUseDef.setEnabled(true);
					MSRTranspanel.btnApply.setEnabled(true);
					MSRTranspanel.btnDefault.setEnabled(true);
					mainfrm.g_msrtype=2;
					trackSetting();
					mainfrm.infile=null;

					if(mainfrm.g_configformat==1)
						MSRTranspanel.Refresh();
					mainfrm.Modified=true;
					(dummyself).repaint();
				}
			}
		});
		
		readerPanel.add(selNone);
		readerPanel.add(selIso);
		readerPanel.add(selJucc);
		
		// One group for the three reader buttons, so only one reader type is selected.
		ButtonGroup bgr=new ButtonGroup();
		bgr.add(selNone);
		bgr.add(selJucc);
		bgr.add(selIso);
		// create header and trailer edit panel

		JPanel tprefixPanela=new JPanel();
		tprefixPanela.setLayout(new BoxLayout(tprefixPanela,BoxLayout.X_AXIS));
		tprefixPanela.setBorder(BorderFactory.createTitledBorder(etched,"Header and Trailer Setup Panel"));
		tprefixPanela.setMaximumSize(new Dimension(630,300));
		jcbPreEnable.setAlignmentX(JComponent.LEFT_ALIGNMENT);
		tT.setAlignmentX(JComponent.LEFT_ALIGNMENT);
		jcbPostEnable.setAlignmentX(JComponent.LEFT_ALIGNMENT);
		bT.setAlignmentX(JComponent.LEFT_ALIGNMENT);
		jcbShowUpcodes.setAlignmentX(JComponent.LEFT_ALIGNMENT);

		JPanel pspane=new JPanel();
		pspane.setLayout(new BoxLayout(pspane,BoxLayout.Y_AXIS));
		pspane.add(tT);
		pspane.add(Box.createRigidArea(new Dimension(5,5)));
		pspane.add(bT);
		pspane.add(Box.createRigidArea(new Dimension(5,5)));
		tprefixPanela.add(Box.createRigidArea(new Dimension(10,10)));
		tprefixPanela.add(pspane);
		tprefixPanela.add(Box.createRigidArea(new Dimension(10,10)));
		/* create control/option panel */
		JPanel ops=new JPanel();
		ops.setLayout(new BoxLayout(ops,BoxLayout.Y_AXIS));

		ops.add(Box.createVerticalGlue());
		ops.add(readerPanel);
		ops.add(trackPanel);
		// The enable and translation panels appear only when g_configformat is 1. Otherwise the
		// flags and g_msrtrackenable are cleared to 0 and the tab pane is not shown.
		if(mainfrm.g_configformat==1) {
			ops.add(jtenablePanel);
			ops.add(tdtranPanel);
		}
		else {
			t1=0;
			t2=0;
			t3=0;
			mainfrm.g_msrtrackenable=0;
		}
		ops.add(Box.createVerticalGlue());

		tprefixPanela.setAlignmentX(Component.CENTER_ALIGNMENT);

		JPanel tP=new JPanel();
		tP.setLayout(new BoxLayout(tP,BoxLayout.Y_AXIS));
		tP.add(tprefixPanela);

		/* create tabbedPane ,the first pane */
		tabbedpane=new JTabbedPane();
		tabbedpane.add("Track Header and Trailer",tP);
		tabbedpane.add("Track Translation Configure(User Defined)",MSRTranspanel);

		// With no reader, the header and translation tabs start disabled, matching what the None
		// listener does.
		if(mainfrm.g_msrtype==0)
			tabbedpane.setEnabled(false);

		JPanel mainpane=new JPanel();
		mainpane.setLayout(new BoxLayout(mainpane,BoxLayout.X_AXIS));

		mainpane.add(Box.createRigidArea(new Dimension(10,10)));
		mainpane.add(ops);
		mainpane.add(Box.createRigidArea(new Dimension(10,10)));
		// Without format 1 the header and trailer panel is added directly, and the tab pane is
		// never added to the layout.
		if(mainfrm.g_configformat==1)
			mainpane.add(tabbedpane);
		else {
			mainpane.add(tP);
		}
		mainpane.add(Box.createRigidArea(new Dimension(10,10)));
		// create mapping option box

		JPanel etch2pane=new JPanel();
		etch2pane.setPreferredSize(new Dimension(330,90));
		etch2pane.setMaximumSize(new Dimension(330,90));
		etch2pane.setMinimumSize(new Dimension(330,90));
		etch2pane.setLayout(new BoxLayout(etch2pane,BoxLayout.Y_AXIS));
		etch2pane.setBorder(BorderFactory.createTitledBorder("Mapping MSR data to device language setting"));
		// show phylayout
		String language="";
		// Any layout code not listed, including 0, is shown as US.
		switch(mainfrm.g_phylayout) {
			case 1	:	language="US"; break;
			case 2	:	language="French"; break;
			case 3	:	language="Brazil"; break;
			case 4	:	language="German"; break;
			case 5	:	language="Spanish"; break;
			case 6	:	language="Italian"; break;
			case 7	:	language="UK"; break;
			case 8	:	language="Canadian"; break;
			case 9	:	language="Danish"; break;
			case 10	:	language="Swedish"; break;
			case 11	:	language="Turkish"; break;
			case 12	:	language="Finnish"; break;
			case 13	:	language="Norwegian"; break;
			default	:	language="US"; break;
		}

		selMap=new JRadioButton("Current Device Language ("+language+")");
		// Mapping counts as on whenever g_msrlayout is non-zero.
		selMap.setSelected(mainfrm.g_msrlayout!=0);
		// This is a mouse listener, not an item listener, so it runs on a mouse press only;
		// choosing the button by keyboard does not update g_msrlayout.
		selMap.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e)
			{
				// Copies the device layout into the MSR layout, then has mainfrm reset its MSR
				// defaults for that layout.
				mainfrm.g_msrlayout=mainfrm.g_phylayout;
				mainfrm.setMSRdefaultValue();
			}
		});

		selNoMap=new JRadioButton("Default (US)");
		selNoMap.setSelected(mainfrm.g_msrlayout==0);
		selNoMap.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e)
			{
				// Zero stands for the US default mapping, matching the switch above.
				mainfrm.g_msrlayout=0;
			}
		});

		etch2pane.add(Box.createRigidArea(new Dimension(5,5)));
		etch2pane.add(selMap);
		etch2pane.add(selNoMap);
		ButtonGroup bgss=new ButtonGroup();
		bgss.add(this.selMap);
		bgss.add(this.selNoMap);

		JPanel etchpane=new JPanel();
		etchpane.setLayout(new BoxLayout(etchpane,BoxLayout.Y_AXIS));
		etchpane.setBorder(BorderFactory.createTitledBorder(etched,"The MSR Configuration Panel"));

		etchpane.add(Box.createVerticalGlue());
		etchpane.add(mainpane);
		
		etchpane.add(Box.createVerticalGlue());

		// Fixed 670 by 90 size for the mapping row.
		Dimension dim=new Dimension(670,90);
		JPanel buttonPanel2=new JPanel();
		buttonPanel2.setLayout(new BoxLayout(buttonPanel2,BoxLayout.X_AXIS));
		buttonPanel2.setPreferredSize(dim);
		buttonPanel2.setMaximumSize(dim);
		buttonPanel2.setMinimumSize(dim);

		buttonPanel2.add(etch2pane);

		/* create track setting panel, sent to the device by Set */
		selT1On=new JRadioButton("T1 On",true);
		selT1Off=new JRadioButton("T1 Off");
		selT2On=new JRadioButton("T2 On",true);
		selT2Off=new JRadioButton("T2 Off");
		selT3On=new JRadioButton("T3 On",true);
		selT3Off=new JRadioButton("T3 Off");
		selBootMod=new JRadioButton("Boot");
		selLegacyMod=new JRadioButton("Legacy",true);
		// Each row pairs an On choice with its Off choice; a separate ButtonGroup per pair keeps
		// the pairs independent.
		JRadioButton[][] setpairs={{selT1On,selT1Off},{selT2On,selT2Off},{selT3On,selT3Off},{selBootMod,selLegacyMod}};
		// The grid fills row by row: the first loop adds the top row (T1 On, T2 On, T3 On, Boot)
		// and the second loop the bottom row (the Off choices and Legacy).
		JPanel setPanel=new JPanel(new GridLayout(2,setpairs.length));
		setPanel.setBorder(BorderFactory.createTitledBorder("Device Track Setting"));
		for(int i=0;i<setpairs.length;i++) {
			ButtonGroup bgset=new ButtonGroup();
			bgset.add(setpairs[i][0]);
			bgset.add(setpairs[i][1]);
			setPanel.add(setpairs[i][0]);
		}
		for(int i=0;i<setpairs.length;i++)
			setPanel.add(setpairs[i][1]);
		JPanel setRow=new JPanel();
		setRow.add(setPanel);
		setRow.add(btnSet);
		buttonPanel2.add(Box.createVerticalGlue());

		funcpane=new JPanel();
		funcpane.setLayout(new FlowLayout());
		// add component to MSRTrack panel
		setLayout(new BoxLayout(this,BoxLayout.Y_AXIS));
		// The three rows are added top to bottom in the order the panel shows them.
		add(etchpane);
		add(buttonPanel2);
		add(setRow);

		/*** Apply the initial reader type ***/
		if(mainfrm.g_msrtype==0) {
			// These clicks come last because the reader listeners use tabbedpane and many controls
			// built above. A click on a disabled button does nothing, and a listener whose type
			// already matches g_msrtype returns early, so usually only the radio selection
			// changes.
			selNone.doClick();
		} else if(mainfrm.g_msrtype==1) {
			selIso.doClick();
		} else if(mainfrm.g_msrtype==2) {
			selJucc.doClick();
		} else {
			// Any other stored type is treated as ISO; the ISO listener runs in full and sets
			// g_msrtype to 1.
			selIso.doClick();
		}

		// Selects the translation mode stored in g_msrtrans. If the default option is disabled,
		// its click has no effect.
		if(mainfrm.g_msrtrans==1)
			selTransUseDef.doClick();
		else
			selTransDefault.doClick();
	}

	/**
	 * Packs the flags into g_msrtrackenable by reader type. Type 1 gives t1+t2*2+t3*4, so t1=0,
	 * t2=1, t3=0 gives 2. Type 2 moves track 1 to bit 8, so t1=1, t2=0, t3=1 gives 12. Any other
	 * type gives 15.
	 */
	private void trackSetting()
	{	if(mainfrm.g_msrtype==1)
    		mainfrm.g_msrtrackenable=t1+t2*2+t3*4;	// trk1|trk2|trk3;
    else if(mainfrm.g_msrtype==2)
    		mainfrm.g_msrtrackenable=t1*8+t2*2+t3*4;
    else
    	mainfrm.g_msrtrackenable=(1+2+4+8);
	}

	/**
	 * Acts only on SELECTED events. A track source refreshes the translation panel when
	 * g_configformat is 1. A reader source sets the track-3 controls and g_msrtype, resets every
	 * header and trailer, reselects the first track and recomputes the mask.
	 */
	public void itemStateChanged(ItemEvent e)
	{	if(e.getStateChange()==ItemEvent.SELECTED) {
			if(		(e.getSource()==trackJRB[0])||
					(e.getSource()==trackJRB[1])||
					(e.getSource()==trackJRB[2])) {
				if(mainfrm.g_configformat==1)
						MSRTranspanel.Refresh();
			}

			if(e.getSource()==selJucc) {
				 trackJRB[2].setEnabled(false);
				 jcbT3Enable.setEnabled(false);
				 mainfrm.g_msrtype=1;
				 for(int i=0;i<TRACK_NO_LIMIT;i++) {
					 	trackJRB[i].setPrefixDefaultValue();
					 	trackJRB[i].setPostfixDefaultValue();
				 }
				 // setSelected changes the selection without a click, so the first track becomes
				 // selected without going through doClick.
				 trackJRB[0].setSelected(true);
				 trackSetting();
			}
			else if(e.getSource()==selIso) {
				trackJRB[2].setEnabled(true);
				jcbT3Enable.setEnabled(true);
				jcbT3Enable.setSelected(true);
				mainfrm.g_msrtype=2;
				for(int i=0;i<TRACK_NO_LIMIT;i++) {
					 	trackJRB[i].setPrefixDefaultValue();
					 	trackJRB[i].setPostfixDefaultValue();
				}
				trackJRB[0].setSelected(true);
				trackSetting();
				}
			else if(e.getSource()==selNone) {
				trackJRB[0].setEnabled(false);
				trackJRB[1].setEnabled(false);
				trackJRB[2].setEnabled(false);
				jcbT1Enable.setEnabled(false);
				jcbT1Enable.setSelected(false);
				jcbT2Enable.setEnabled(false);
				jcbT2Enable.setSelected(false);
				jcbT3Enable.setEnabled(false);
				jcbT3Enable.setSelected(false);
				mainfrm.g_msrtype=0;
				for(int i=0;i<TRACK_NO_LIMIT;i++) {
					 	trackJRB[i].setPrefixDefaultValue();
					 	trackJRB[i].setPostfixDefaultValue();
				}
				trackJRB[0].setSelected(true);
				trackSetting();
			}
			repaint();
		}
	}
	/**
	 * A thread that waits 100 ms, then asks the keyboard-input dialog's pane for focus.
	 */
	class FocusThread extends Thread
	{public void run()
	{	try
		{	sleep(100);
			// Any exception, including an interrupt or a dialog not yet created, is caught and
			// ignored.
			inkbdfrm.inputkbdpane.requestFocus();
		}catch(Exception e){}
	}
	}
}
