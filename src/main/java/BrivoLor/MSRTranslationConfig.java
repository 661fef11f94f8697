/*
 * Edits four character translation tables held on the main frame: two ISO tables of 64 and 16
 * entries and two JUCC tables of 96 and 16 entries. The constructor copies each table into a local
 * char array, gives every entry a text field, disables fixed IDs and lays each table out as a
 * titled grid. Which grid is visible depends on g_msrtype, where 1 or less selects ISO, and on the
 * active track's text, and Refresh chooses it again. Apply validates the enabled fields of the
 * table picked by the active track with parseDataStr and writes the fields back to the main frame
 * only when none fail. Default overwrites that table with sequential codes.
 */
package BrivoLor;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

public class MSRTranslationConfig extends JPanel implements ItemListener
{
	/**
	 * One text field per translation entry; the array index is the character ID shown in the label
	 * beside it.
	 */
	protected JTextField [] MSRISOT1Text=null;
	protected JTextField [] MSRISOT2Text=null;
	protected JTextField [] MSRJUCCT1Text=null;
	protected JTextField [] MSRJUCCT2Text=null;
	/**
	 * Working copies of the main frame's tables, filled by the constructor and by Default; Apply
	 * writes to the main frame from the text fields and leaves these copies unchanged.
	 */
	protected char [] isomsr1=new char[64];
	protected char [] isomsr2=new char[16];
	protected char [] isomsr3=new char[64];
	protected char [] juccmsr1=new char[96];
	protected char [] juccmsr2=new char[16];

	protected JButton btnApply=null;
	protected JButton btnDefault=null;
	protected PrankConfigMain mainfrm=null;
	/**
	 * Outer container that Refresh replaces; it holds one table panel, vertical glue and the
	 * button row.
	 */
	private JPanel mainpane=new JPanel();
	private JPanel isot1=new JPanel();
	private JPanel isot2=new JPanel();
	private JPanel isot3=new JPanel();
	private JPanel jucct1=new JPanel();
	private JPanel jucct2=new JPanel();
	private JPanel btnPane=new JPanel();
	/**
	 * Scroll wrapper for the 96-entry grid; the other grids are added to the outer panel directly.
	 */
	private JScrollPane jucct1sc=null;

	public MSRTranslationConfig(PrankConfigMain mfrm)
	{
		mainfrm=mfrm;

		MSRISOT1Text=new JTextField[64];
		MSRISOT2Text=new JTextField[16];
		MSRJUCCT1Text=new JTextField[96];
		MSRJUCCT2Text=new JTextField[16];

		int i;
		// Each loop creates the fields and copies the main frame table, so each main frame array
		// must have at least as many entries as the loop bound or indexing throws.
		for (i=0;i<64;i++)
		{
			MSRISOT1Text[i]=new JTextField();
			isomsr1[i]=mainfrm.g_msrIsoTrans1[i];
		}

		for (i=0;i<16;i++)
		{
			MSRISOT2Text[i]=new JTextField();
			isomsr2[i]=mainfrm.g_msrIsoTrans2[i];
		}
		for (i=0;i<96;i++)
		{
			MSRJUCCT1Text[i]=new JTextField();
			juccmsr1[i]=mainfrm.g_msrJuccTrans1[i];
		}
		for (i=0;i<16;i++)
		{
			MSRJUCCT2Text[i]=new JTextField();
			juccmsr2[i]=mainfrm.g_msrJuccTrans2[i];
		}



		mainpane.setPreferredSize(new Dimension(400,390));
		mainpane.setLayout(new BoxLayout(mainpane,BoxLayout.Y_AXIS));


		// Each cell panel pairs a two-digit ID label with its field; GridLayout(8,8) places the 64
		// cells row by row.
		JPanel tempdisp[]=new JPanel [64];
		for(i=0;i<64;i++)
			tempdisp[i]=new JPanel();

		isot1.setLayout(new GridLayout(8,8));
		isot1.setBorder(BorderFactory.createTitledBorder(null, "Track-1/Track-3(6Bit) Configuration Panel"));


		for (i=0;i<64;i++)
		{

			tempdisp[i].add(new JLabel(IntToString(i), JLabel.CENTER));
			MSRISOT1Text[i].setColumns(2);
			MSRISOT1Text[i].setText(Character.toString(isomsr1[i]));
			// These IDs are shown but cannot be edited; Apply leaves them out of validation but
			// still writes their text back.
			if(i==1 || i==2 || i==5 || i==6 || i==7 || i==10 || i==11 || i==12|| i==26 || i==27|| i==28 || i==29   || i==30 || i==31  || i==32  || i==63)
			{
				MSRISOT1Text[i].setEnabled(false);
			}
			tempdisp[i].add(MSRISOT1Text[i]);
			isot1.add(tempdisp[i]);
		}

		JPanel tempdisp1[]=new JPanel[16];
		for(i=0;i<16;i++)
			tempdisp1[i]=new JPanel();

		isot2.setPreferredSize(new Dimension(500,120));
		isot2.setMaximumSize(new Dimension(500,120));
		isot2.setLayout(new GridLayout(2,8));
		isot2.setBorder(BorderFactory.createTitledBorder(null, "Track-2/Track-3(4Bit) Configuration Panel"));

		for (i=0;i<16;i++)
		{

			tempdisp1[i].add(new JLabel(IntToString(i), JLabel.CENTER));
			MSRISOT2Text[i].setColumns(2);
			MSRISOT2Text[i].setText(Character.toString(isomsr2[i]));
			if(i==10 || i==11 || i==12 || i==14 || i==15)
			{
				MSRISOT2Text[i].setEnabled(false);
			}
			tempdisp1[i].add(MSRISOT2Text[i]);
			isot2.add(tempdisp1[i]);
		}

		JPanel tempdisp2[]=new JPanel[96];
		for(i=0;i<96;i++)
			tempdisp2[i]=new JPanel();

		jucct1.setLayout(new GridLayout(12,8));
		jucct1.setBorder(BorderFactory.createTitledBorder(null, "Track-1 Configuration Panel"));


		for (i=0;i<96;i++)
		{

			tempdisp2[i].add(new JLabel(IntToString(i), JLabel.CENTER));
			MSRJUCCT1Text[i].setColumns(2);
			// ID 95 shows the word Del instead of its table character, and it is disabled; both
			// Apply loops stop at 94, so it is never validated or written.
			if(i==95)
			{
				MSRJUCCT1Text[i].setText("Del");
			}
			else
			{
				MSRJUCCT1Text[i].setText(Character.toString(juccmsr1[i]));
			}
			if(i==1 || i==2 || i==5 || i==6 || i==7 || i==10 || i==11 || i==12|| i==26 || i==27|| i==28 || i==29   || i==30 || i==31  || i==32  || i==63||i==95)
			{
				MSRJUCCT1Text[i].setEnabled(false);
			}
			tempdisp2[i].add(MSRJUCCT1Text[i]);
			jucct1.add(tempdisp2[i]);
		}

		jucct1sc=new JScrollPane(jucct1);
		jucct1sc.setPreferredSize(new Dimension(350,350));



		JPanel tempdisp3[]=new JPanel[16];
		for(i=0;i<16;i++)
			tempdisp3[i]=new JPanel();

		jucct2.setPreferredSize(new Dimension(500,120));
		jucct2.setMaximumSize(new Dimension(500,120));
		jucct2.setLayout(new GridLayout(2,8));
		jucct2.setBorder(BorderFactory.createTitledBorder(null, "Track-2 Configuration Panel"));

		for (i=0;i<16;i++)
		{

			tempdisp3[i].add(new JLabel(IntToString(i), JLabel.CENTER));
			MSRJUCCT2Text[i].setColumns(2);
			MSRJUCCT2Text[i].setText(Character.toString(juccmsr2[i]));
			if(i==10 || i==11 || i==12 || i==14 || i==15)
			{
				MSRJUCCT2Text[i].setEnabled(false);
			}
			tempdisp3[i].add(MSRJUCCT2Text[i]);
			jucct2.add(tempdisp3[i]);
		}

		// Glue on both sides centres the two buttons, with a 50-pixel gap between them.
		btnPane.setLayout(new BoxLayout(btnPane,BoxLayout.X_AXIS));

		btnDefault=new JButton("Default");
		btnDefault.setPreferredSize(new Dimension(80,25));
		btnDefault.setMaximumSize(new Dimension(80,25));
		btnDefault.setMinimumSize(new Dimension(80,25));
		btnDefault.addActionListener(new ActionListener()
			{
				@Override
				public void  actionPerformed(ActionEvent arg0)
				{

					int i=0;

					String activetk=mainfrm.g_activeTrack.getText();

					// A g_msrtype of 1 or less resets an ISO table; any higher value resets a JUCC
					// table. The active track's text then picks the 64- or 96-entry table or the
					// matching 16-entry one.
					if(mainfrm.g_msrtype<=1)
					{

						if(activetk=="Track-1"||activetk=="Track-3")
						{
							for(i=0;i<64;i++)
							{

								// Sequential defaults: entry i gets code 0x20+i, so entry 3 gets
								// 0x23. The 16-entry tables start from 0x30 instead.
								mainfrm.g_msrIsoTrans1[i]=(char)(0x20+i);
								isomsr1[i]=mainfrm.g_msrIsoTrans1[i];
								MSRISOT1Text[i].setText(Character.toString(isomsr1[i]));

							}

						}
						else
						{
							for(i=0;i<16;i++)
							{

								mainfrm.g_msrIsoTrans2[i]=(char)(0x30+i);
								isomsr2[i]=mainfrm.g_msrIsoTrans2[i];
								MSRISOT2Text[i].setText(Character.toString(isomsr2[i]));

							}
						}
					}

					else
					{



						if(activetk=="Track-1")
						{
							for(i=0;i<96;i++)
							{

								mainfrm.g_msrJuccTrans1[i]=(char)(0x20+i);
								juccmsr1[i]=mainfrm.g_msrJuccTrans1[i];
								MSRJUCCT1Text[i].setText(i==95 ? "Del" : Character.toString(juccmsr1[i]));

							}
						}
						else
						{
							for(i=0;i<16;i++)
							{

								mainfrm.g_msrJuccTrans2[i]=(char)(0x30+i);
								juccmsr2[i]=mainfrm.g_msrJuccTrans2[i];
								MSRJUCCT2Text[i].setText(Character.toString(juccmsr2[i]));

							}
						}
					}

					mainfrm.printStatusMsg("Track Translation Data is reset");
				}

			}
		);

		btnApply=new JButton("Apply");
		btnApply.setPreferredSize(new Dimension(80,25));
		btnApply.setMaximumSize(new Dimension(80,25));
		btnApply.setMinimumSize(new Dimension(80,25));
		btnApply.addActionListener(new ActionListener()
		{
			@Override
			public void  actionPerformed(ActionEvent arg0)
			{
				// a holds the parseDataStr result, and i outlives the loop so the error message
				// can name the failing ID. On success i ends at the loop bound and is not used.
				int a=0,i;
				String activetk=mainfrm.g_activeTrack.getText();

				if(mainfrm.g_msrtype<=1)
				{
					if(activetk=="Track-1"||activetk=="Track-3")
					{
						for(i=0;i<64;i++)
						{
							if(i!=1&&i!=2&&i!=5&&i!=6&&i!=7&&i!=10&&i!=11&&i!=12&&i!=26&&i!=27&&i!=28&&i!=29&&i!=30&&i!=31&&i!=32&&i!=63)
							{
								// The loop stops at the first invalid entry. No entry is written,
								// because write-back happens only when a stays 0.
								a=parseDataStr(MSRISOT1Text[i].getText());

								if(a!=0)
									break;
							}
						}
					}
					else
					{
						for(i=0;i<16;i++)
						{

							if(i!=10&&i!=11&&i!=12&&i!=14&&i!=15)
							{
								a=parseDataStr(MSRISOT2Text[i].getText());
								if(a!=0)
									break;
							}
						}
					}
				}
				else
				{
					if(activetk=="Track-1")
					{
						// The bound of 95 keeps the Del cell at ID 95 out of validation; the
						// write-back loop uses the same bound.
						for(i=0;i<95;i++)
						{
							if(i!=1&&i!=2&&i!=5&&i!=6&&i!=7&&i!=10&&i!=11&&i!=12&&i!=26&&i!=27&&i!=28&&i!=29&&i!=30&&i!=31&&i!=32&&i!=63)
							{
								a=parseDataStr(MSRJUCCT1Text[i].getText());
								if(a!=0)
									break;

							}
						}
					}
					else
					{
						for(i=0;i<16;i++)
						{

							if(i!=10&&i!=11&&i!=12&&i!=14&&i!=15)
							{
								a=parseDataStr(MSRJUCCT2Text[i].getText());
								if(a!=0)
									break;
							}
						}
					}
				}



				// Error codes map to messages: 1 for wrong length, 2 for out of range, 4 for a
				// hardware control character (the list shown depends on the track) and 6 for an
				// SS/ES character. Any other value gets the generic message.
				if(a!=0)
				{
					if(a==1)
						mainfrm.printStatusMsg(Color.red,"Char-ID "+IntToString(i)+" Data Format Error ( Data length must be 1 ) ");

					else if(a==2)
						mainfrm.printStatusMsg(Color.red,"Char-ID "+IntToString(i)+" Data Format Error ( ASCII Character:  032-127  ) ");
					else if(a==3)
						mainfrm.printStatusMsg(Color.red,"Char-ID "+IntToString(i)+" Data Format Error ( ASCII Value: 000-255  ) ");

					else if(a==4)
						if(mainfrm.g_activeTrack.getText()=="Track-2")
						{
							mainfrm.printStatusMsg(Color.red,"Char-ID "+IntToString(i)+" Data Format Error ( Forbid using HW Ctrl Characters:  < > :  ) ");
						}
						else
						{
							mainfrm.printStatusMsg(Color.red,"Char-ID "+IntToString(i)+" Data Format Error ( Forbid using HW Ctrl Characters:  ! \" & ' * + , ; : < = > _ @  ) ");
						}
					else if(a==6)
							mainfrm.printStatusMsg(Color.red,"Char-ID "+IntToString(i)+" Data Format Error ( Forbid using SS/ES:  % ; : ?  ) ");
						else
							mainfrm.printStatusMsg(Color.red,"Char-ID "+IntToString(i)+" Data Format Error");
				}
				else
				{
					if(mainfrm.g_msrtype<=1)
					{
						if(activetk=="Track-1"||activetk=="Track-3")
						{
							for(i=0;i<64;i++)
							{
								// Text of length 1 is stored as that character; longer text is
								// read as a decimal code, so "65" stores char code 65. Enabled
								// fields pass validation only with length 1, so the numeric branch
								// can be reached only by disabled fields.
								if(MSRISOT1Text[i].getText().length()==1)
								{
									mainfrm.g_msrIsoTrans1[i]=MSRISOT1Text[i].getText().charAt(0);
								}
								else
								{
									mainfrm.g_msrIsoTrans1[i]=(char)Integer.parseInt(MSRISOT1Text[i].getText());
								}
							}

						}
						else
						{
							for(i=0;i<16;i++)
							{
								if(MSRISOT2Text[i].getText().length()==1)
								{
									mainfrm.g_msrIsoTrans2[i]=MSRISOT2Text[i].getText().charAt(0);
								}
								else
								{
									mainfrm.g_msrIsoTrans2[i]=(char)Integer.parseInt(MSRISOT2Text[i].getText());
								}
							}
						}
					}


					else
					{

						if(activetk=="Track-1")
						{
							for(i=0;i<95;i++)
							{
								if(MSRJUCCT1Text[i].getText().length()==1)
								{
									mainfrm.g_msrJuccTrans1[i]=MSRJUCCT1Text[i].getText().charAt(0);
								}
								else
								{
									mainfrm.g_msrJuccTrans1[i]=(char)Integer.parseInt(MSRJUCCT1Text[i].getText());
								}
							}

						}
						else
						{
							for(i=0;i<16;i++)
							{
								if(MSRJUCCT2Text[i].getText().length()==1)
								{
									mainfrm.g_msrJuccTrans2[i]=MSRJUCCT2Text[i].getText().charAt(0);
								}
								else
								{
									mainfrm.g_msrJuccTrans2[i]=(char)Integer.parseInt(MSRJUCCT2Text[i].getText());
								}
							}

						}
					}

				mainfrm.printStatusMsg("Track Translation Data is modified");
				}
			}
		});



		btnPane.add(Box.createHorizontalGlue());
		btnPane.add(btnDefault);
		btnPane.add(Box.createRigidArea(new Dimension(50,40)));
		btnPane.add(btnApply);
		btnPane.add(Box.createHorizontalGlue());


		// The first view is fixed here from g_msrtype; later changes of type or track show up only
		// after Refresh runs.
		if(mainfrm.g_msrtype<=1)
		{
				mainpane.add(isot1);
		}
		else
		{
				mainpane.add(jucct1sc);
		}


		mainpane.add(Box.createVerticalGlue());
		mainpane.add(btnPane);



		setLayout(new BoxLayout(this,BoxLayout.Y_AXIS));
		add(mainpane);

	}

	/**
	 * Rebuilds the outer panel and reattaches one table panel plus the button row; the grids and
	 * fields are reused, so typed text survives. In ISO mode Track-2 shows the 16-entry grid and
	 * any other track text shows the 64-entry grid. In JUCC mode Track-1 shows the scrolled
	 * 96-entry grid and anything else shows the 16-entry grid.
	 */
	public void Refresh()
	{
		this.remove(mainpane);


		if(mainpane.isAncestorOf(isot1))
				mainpane.remove(isot1);
		if(mainpane.isAncestorOf(isot2))
				mainpane.remove(isot2);
		if(mainpane.isAncestorOf(jucct1sc))
				mainpane.remove(jucct1sc);
		if(mainpane.isAncestorOf(jucct2))
				mainpane.remove(jucct2);

		mainpane.remove(btnPane);
		// The old panel was emptied above, so its former children can be added to this new one.
		mainpane=new JPanel();

		mainpane.setPreferredSize(new Dimension(400,390));
		mainpane.setLayout(new BoxLayout(mainpane,BoxLayout.Y_AXIS));

		String activetk=mainfrm.g_activeTrack.getText();

		if(mainfrm.g_msrtype<=1)
		{
			if(activetk=="Track-1")
				mainpane.add(isot1);

			else if(activetk=="Track-2")
				mainpane.add(isot2);

			else
				mainpane.add(isot1);
		}
		else
		{
			if(activetk=="Track-1")
				mainpane.add(jucct1sc);
			else
				mainpane.add(jucct2);
		}


		mainpane.add(Box.createVerticalGlue());
		mainpane.add(btnPane);

		this.add(mainpane);

	}

	public void itemStateChanged(ItemEvent e)
	{

	}

	/**
	 * Returns 0 only for text of exactly one character, from space to 0x7F, that passes both
	 * checks. Otherwise it returns 1 for wrong length, 2 for out of range, 4 for a barred control
	 * character or 6 for an SS/ES character. The control check runs first: ':' on Track-1 gives 4
	 * rather than 6, '%' gives 6 on any track, and "AB" gives 1.
	 */
	public int parseDataStr(String topara)
	{
		int retval=0;
		char topnum=' ';

		if(topara.length()==1)
		{
			topnum=topara.charAt(0);
			if(topnum>=' ' && topnum<=0x7F)
			{
				if(checkCtrlChar(topnum))
				{
					if(checkSSES(topnum))
					{
						retval=0;
					}
					else
					{
						retval=6;
					}

				}
				else
				{
					retval=4;
				}

			}
			else
			{
				retval=2;
			}
		}
		else
		{
			retval=1;
		}

		return retval;


	}

	/**
	 * Returns false for characters barred on the active track: fourteen punctuation marks on
	 * Track-1 and Track-3, only '<', '>' and ':' on Track-2, and none for any other track text.
	 */
	public boolean checkCtrlChar(char test)
	{
		boolean retval=true;

		if(mainfrm.g_activeTrack.getText()=="Track-1" || mainfrm.g_activeTrack.getText()=="Track-3")
		{
			if(test=='!'||test=='\"'||test=='&'||test=='\''||test=='*'||test=='+'||test==','
			||test==':'||test==';'||test=='<'||test=='='||test=='>'||test=='@'||test=='_')
				retval=false;
		}
		else if((mainfrm.g_activeTrack.getText()=="Track-2") )
		{
			if (test=='<'||test=='>'||test==':')
				retval=false;
		}
		else
		 {
			 retval=true;
		 }

		return retval;
	}

	/**
	 * Returns false for '%', ':', ';' and '?' whatever the track.
	 */
	public boolean checkSSES(char test)
	{
		boolean retval=true;

		if((test=='%')||((test==':')||(test==';')||test=='?'))
			retval=false;


		return retval;
	}

	/**
	 * Pads to two digits for grid labels and messages: 7 gives "07" and 42 gives "42"; values of
	 * 100 or more come back unpadded.
	 */
	public String IntToString(int tpin)
	{

		String retval="";

		if(tpin<10)
			retval="0"+Integer.toString(tpin);
		else
			retval=Integer.toString(tpin);

		return retval;
	}

	/**
	 * Pads to three digits: 7 gives "007", 42 gives "042" and 200 gives "200".
	 */
	public String ASCIIToString(int tpin)
	{

		String retval="";


		if(tpin<10)
					retval="00"+Integer.toString(tpin);
		else if(tpin<100)
					retval="0"+Integer.toString(tpin);
				else
					retval=Integer.toString(tpin);



		return retval;
	}

}
