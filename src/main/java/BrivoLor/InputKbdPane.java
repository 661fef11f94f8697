/*
 * Builds a Swing panel with an on-screen keyboard for recording a key sequence into a working copy
 * of a ProgrammableObject, and writes that copy back when Save is pressed. The constructor chooses
 * a keyboard layout from mainfrm.g_loglayout and places the key components that mainfrm owns. It
 * then points the shared defining keys and the Enter key at this pane's message area and buffer,
 * and adds the control panel below the keyboard. A KbdKeyListener gets the same message area and
 * buffer. Save checks that make and break entries balance, copies the buffer to the active object,
 * and then mirrors the sequence to combined function keys or closes the input dialogs, depending
 * on targetType. Focus changes turn the system keyboard hook on and off through mainfrm.system.
 */
package BrivoLor;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Hashtable;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.JTextComponent;
import javax.swing.undo.UndoManager;

/** 
	InputKbdPane implements the panel for inputting key sequences by using a virtual keyboard.<BR> 
	The virtual key objects are connected with the message pane and the buffer of this panel<BR> 
	by calling updateContainerData.<BR> 
	InputKbdPane has the registered inner key listener <B>KbdKeyListener</B>.<BR> 
	The 'Save' button copies the buffered key sequence to the active ProgrammableObject.<BR> 
 */
public class InputKbdPane extends JPanel implements FocusListener
{
	/** PrankConfigMain object.	*/
	protected PrankConfigMain mainfrm = null;
	/** UndoAction object.	*/
	protected UndoAction undoAction = null;
	/** RedoAction object.	*/
	protected RedoAction redoAction = null;
	/** UndoManager object.	*/
	protected UndoManager undomgr = null;
	/** the hash table for saving Action objects.	*/
	protected Hashtable actions = null;
	/** the display pane of input message.	*/
	protected JTextArea msgpane = null;
	/** the button for clearing all input.	*/
	protected JButton btnClearAll = null;
	/** the button for removing the last input.	*/
	protected JButton btnClearLast = null;
	/** the button for saving current content to the active container.	*/
	protected JButton btnSave = null;
	/** the button for opening the extended key dialog.	*/
	protected JButton btnOpExKey = null;
	/** the toggle button for simulating Virtual Key defining.	*/
	protected JCheckBox jcbOpenVKey = null;
	/** the toggle button for resetting the configuration.	*/
	protected JCheckBox jcbResetConf = null;
	/** ProgrammableObject object for active container.	*/
	protected ProgrammableObject actProgObj = null;
	/** InputKbdPane object for internal use.	*/
	protected InputKbdPane dummyself = null;
	/** the parent object of InputKbdPane.	*/
	protected Object parent = null ;
	/** the buffer for display and update UI content.	*/
	protected ProgObjCls bufProgObj = null;
	/** the text component that displays the saved content.	*/
	protected JTextComponent parentdisp = null;
	/** target object type 1:Updating function key 2,3:Input in a dialog.	*/
	protected int targetType = 0;
	/** the control and display panel.	*/
	protected JPanel controlpane = null;
	/** the status message panel.	*/
	protected JLabel statusmsg = null;
	/** the inner key listener for virtual keyboard.	*/
	protected KbdKeyListener inkeylistener = null;
	/** the inner mouse listener for virtual keyboard.	*/
	protected PrankToolKit.KbdPaneMouseListener mouselistener = null;
	/** Bottom key panel for generating keyboard UI.	*/
	protected JPanel bottomkeypane = null;
	/** Arrow sub panel for generating keyboard UI.	*/
	protected JPanel arrowpane = null;
	/** Bottom line sub panel for generating keyboard UI.	*/
	protected JPanel bottomlinepane = null;
	/** Left sub panel for generating keyboard UI.	*/
	protected JPanel leftsubpane = null;
	/** Middle sub panel for generating keyboard UI.	*/
	protected JPanel middlesubpane = null;
	/** Right sub panel for generating keyboard UI.	*/
	protected JPanel rightsubpane = null;
	/** 1st panel for generating keyboard UI.	*/
	protected JPanel rpane0 = null;
	/** 2nd panel for generating keyboard UI.	*/
	protected JPanel rpane1 = null;
	/** 1st sub panel for 3rd panel for generating keyboard UI.	*/
	protected JPanel rpane21 = null;
	/** 2nd sub panel for 3rd panel for generating keyboard UI.	*/
	protected JPanel rpane22 = null;
	/** 3rd panel for generating keyboard UI.	*/
	protected JPanel rpane2 = null;
	/** 1st sub panel for 4th panel for generating keyboard UI.	*/
	protected JPanel rpane31 = null;
	/** 2nd sub panel for 4th panel for generating keyboard UI.	*/
	protected JPanel rpane32 = null;
	/** 4th panel for generating keyboard UI.	*/
	protected JPanel rpane3 = null;
	/** Default keyboard panel holding the left, middle and right sub panels.	*/
	protected JPanel defpane = null;
	/** Keyboard panel for generating keyboard UI.	*/
	protected JPanel keyboardpane = null;
	/** the toggle button for displaying key make/break.	*/
	protected JCheckBox jcbMakeBreak = null;
	/** keymodify control flag for defining key.	*/
	private boolean keymodify = false;
	/**
		Constructor for InputKbdPane.<BR> 
		@param mainfrm The PrankConfigMain object.
		@param targetType The target object type.
		@param parentdisp The text component that displays the saved content.
		@param actProgObj The ProgrammableObject object.
		@param parent The parent object of InputKbdPane.
	 */
	public InputKbdPane(PrankConfigMain mainfrm,
						int targetType,
						JTextComponent parentdisp,
						ProgrammableObject actProgObj,
						Object parent)
	{
		// Field setup comes first because the layout builders, updateInputKeyProgObj and the
		// listeners below all read mainfrm, msgpane and bufProgObj from these fields.
		this.mainfrm = mainfrm;
		this.parentdisp = parentdisp;
		this.parent = parent;
		undomgr = new UndoManager();
		actions = new Hashtable();
		msgpane = new JTextArea();
		this.targetType = targetType;
		dummyself = this;
		// A single mouse listener instance is created before any panel exists, so the message
		// area, every layout sub panel, the control pane and the pane itself can all share it.
		mouselistener = new PrankToolKit.KbdPaneMouseListener( this );
		msgpane.addMouseListener( mouselistener );

		// With targetType 1, parentdisp is redirected to this pane's own msgpane, so Save shows
		// the stored sequence in the same text area. With 2 or 3, the caller's component is kept.
		// Any other value leaves the component passed in, which was already assigned above.
		switch( this.targetType )
		{
		case 1: // Updating function key
			this.parentdisp = msgpane;
			break;

		case 2: // Input in a dialog
		case 3:
			this.parentdisp = parentdisp;
			break;
		}

		this.actProgObj = actProgObj;
		// Edits go into a separate ProgObjCls built from actProgObj, so the active object does not
		// change until Save copies the buffer back. With no active object there is no buffer, and
		// the content is not preloaded further down.
		if ( this.actProgObj != null )
		{
			this.bufProgObj = new ProgObjCls( this.actProgObj );
		}
		else
		{
			this.bufProgObj = null;
		}

		bottomkeypane = new JPanel();
		arrowpane = new JPanel();
		bottomlinepane = new JPanel();
		leftsubpane = new JPanel();
		rpane0 = new JPanel();
		rpane1 = new JPanel();
		rpane21 = new JPanel();
		rpane22 = new JPanel();
		rpane2 = new JPanel();
		rpane31 = new JPanel();
		rpane32 = new JPanel();
		rpane3 = new JPanel();
		middlesubpane = new JPanel();
		rightsubpane = new JPanel();
		defpane = new JPanel();
		keyboardpane = new JPanel();
		// Every container in the keyboard layout gets the shared mouse listener, so presses on
		// gaps and spacers between keys reach it as well as presses on the keys.
		bottomkeypane.addMouseListener( mouselistener );
		arrowpane.addMouseListener( mouselistener );
		bottomlinepane.addMouseListener( mouselistener );
		leftsubpane.addMouseListener( mouselistener );
		rpane0.addMouseListener( mouselistener );
		rpane1.addMouseListener( mouselistener );
		rpane21.addMouseListener( mouselistener );
		rpane22.addMouseListener( mouselistener );
		rpane2.addMouseListener( mouselistener );
		rpane31.addMouseListener( mouselistener );
		rpane32.addMouseListener( mouselistener );
		rpane3.addMouseListener( mouselistener );
		middlesubpane.addMouseListener( mouselistener );
		rightsubpane.addMouseListener( mouselistener );
		defpane.addMouseListener( mouselistener );
		keyboardpane.addMouseListener( mouselistener );

		setLayout( new BoxLayout( this, BoxLayout.Y_AXIS ) );

		JPanel keypane;

		// Layout codes 0 to 11 pick the keyboard variant. Each builder first adjusts key objects
		// held by mainfrm and then calls makeDefiningKbdPane. Any other code falls back to the US
		// layout.
		switch( mainfrm.g_loglayout )
		{
		case 0:
			keypane = makeUSKeyboardPane( "US" );
			break;

		case 1:
			keypane = makeBRAZILKeyboardPane( "Brazilian" );
			break;

		case 2:
			keypane = makeCanadianKeyboardPane( "Canadian" );
			break;
		case 3:
			keypane = makeDanishKeyboardPane( "Danish" );
			break;
		case 4:
			keypane = makeFinnishKeyboardPane( "Finnish" );
			break;
		case 5:
			keypane = makeFrenchKeyboardPane( "French" );
			break;
		case 6:
			keypane = makeGermanKeyboardPane( "German" );
			break;
		case 7:
			keypane = makeNorwegianKeyboardPane( "Norwegian" );
			break;
		case 8:
			keypane = makeSpanishKeyboardPane( "Spanish" );
			break;
		case 9:
			keypane = makeSwedishKeyboardPane( "Swedish" );
			break;
		case 10:
			keypane = makeTurkishKeyboardPane( "Turkish" );
			break;
		case 11:
			keypane = makeBritishKeyboardPane( "UK" );
			break;

		default:
			keypane = makeUSKeyboardPane( "US" );
			break;
		}

		// This rebinds key objects that mainfrm shares to this pane's msgpane and buffer. Because
		// the objects are shared, the pane constructed most recently is the one they write into.
		updateInputKeyProgObj();

		controlpane = makeControlPane();
		controlpane.addMouseListener( mouselistener );

		// The container uses BoxLayout, which ignores the BorderLayout constraint strings. The
		// keyboard and control pane therefore stack top to bottom in the order they are added.
		add( keypane, BorderLayout.NORTH );
		add( controlpane, BorderLayout.CENTER );

		// The listener is created after bufProgObj is set, so typed keys act on the same buffer
		// and message area as the virtual keys.
		inkeylistener = new KbdKeyListener( this.mainfrm, msgpane, bufProgObj );

		addKeyListener( inkeylistener );
		addMouseListener( mouselistener );
		addFocusListener( this );

		if ( bufProgObj != null )
		{
			// The existing sequence of the active object is shown straight away, so the user edits
			// from its current content rather than from blank.
			msgpane.setText( bufProgObj.getContent() );
		}

		// The buffer is published on the main frame so that code holding only mainfrm can reach
		// the buffer of the pane currently open.
		mainfrm.g_bufProgObj = bufProgObj;

		// Asking for focus at once lets the focus listener hook the keyboard and lets the key
		// listener start receiving keys without a click first.
		requestDefaultFocus();
	}

	// Connect the defining keys and the Enter key with this pane's message pane and buffer
	protected void updateInputKeyProgObj()
	{
		// Null slots in g_defkeylst are skipped. Each present key gets this pane, its message area
		// and its buffer, and kbENTER is bound as well after the loop.
		for( int i = 0; i < mainfrm.g_defkeylst.length; i++ )
		{
			if ( mainfrm.g_defkeylst[i] != null )
			{
				mainfrm.g_defkeylst[i].updateContainerData( this,
															msgpane,
															bufProgObj );
			}
		}
		mainfrm.kbENTER.updateContainerData( this,
											 msgpane,
											 bufProgObj );
	}

	// Generate the control panel
	private JPanel makeControlPane()
	{
		// All three buttons share one raised bevel border. Preferred, minimum and maximum sizes
		// are set to the same value so BoxLayout keeps the 75x20 clear buttons and the 150x20 Save
		// button at a fixed size.
		Border bdr = BorderFactory.createRaisedBevelBorder();
		Dimension dim = new Dimension( 75, 20 );
		btnClearAll = new JButton( "Clear All" );
		btnClearAll.setBorder( bdr );

		btnClearAll.setPreferredSize( dim );
		btnClearAll.setMinimumSize( dim );
		btnClearAll.setMaximumSize( dim );

		btnClearAll.addMouseListener( new MouseAdapter()
		{
			public void mousePressed( MouseEvent me )
			{
				// The handlers are mouse listeners, not action listeners, so only a left-button
				// press triggers them. Activating the button from the keyboard does not.
				if ( me.getButton() != MouseEvent.BUTTON1 )
				{
					return;
				}

				// Clear All empties the buffer and shows a placeholder instead of the empty
				// content. It then asks the main frame to reset its defining keys.
				bufProgObj.clearContent();
				msgpane.setText( "/* empty */" );

				mainfrm.printStatusMsg( "Content of "
										+ bufProgObj.getName()
										+ " is removed" );

				mainfrm.resetDefiningKeys();
			}
		} );

		btnClearLast = new JButton( "Clear Last" );
		btnClearLast.setBorder( bdr );

		btnClearLast.setPreferredSize( dim );
		btnClearLast.setMinimumSize( dim );
		btnClearLast.setMaximumSize( dim );

		btnClearLast.addMouseListener( new MouseAdapter()
		{
			public void mousePressed( MouseEvent me )
			{
				if ( me.getButton() != MouseEvent.BUTTON1 )
				{
					return;
				}

				// Clear Last drops only the final entry and redraws the text from the buffer, so
				// the display matches what remains.
				bufProgObj.removeLastContent();
				msgpane.setText( bufProgObj.getContent() );

				mainfrm.printStatusMsg( "Last input of "
										+ bufProgObj.getName()
										+ " is removed" );
			}
		} );

		dim = new Dimension( 150, 20 );
		btnSave = new JButton( "Save" );
		btnSave.setBorder( bdr );

		btnSave.setPreferredSize( dim );
		btnSave.setMinimumSize( dim );
		btnSave.setMaximumSize( dim );

		btnSave.addMouseListener( new MouseAdapter()
		{
			public void mousePressed( MouseEvent me )
			{
				if ( me.getButton() != MouseEvent.BUTTON1 )
				{
					return;
				}

				// A fresh array is read from the buffer, and this check works only on that array.
				// Nothing is written until the balance test passes.
				short[] bytearray = bufProgObj.getDefSeqByteArray();
				int i;
				int diff = 0;

				// Every key entry flagged with 0x100 must be balanced by one without it
				for( i = 0; i < bytearray.length; i++ )
				{
					// Zero entries are skipped. Only totals are compared: entries with bit 0x100
					// count minus one and all others count plus one. For {0x1E, 0x11E, 0} the
					// total is +1-1 = 0, so the save passes. For {0x1E, 0x1E, 0x11E} the total is
					// +1, so the error is shown. The pairing of particular keys and their order
					// are not checked.
					if ( bytearray[i] != 0 )
					{
						if ( ( bytearray[i] & 0x100 ) > 0 )
						{
							diff--;
						}
						else
						{
							diff++;
						}
					}
				}

				// On an imbalance, the dialog is shown and the handler returns before anything is
				// written, so neither the active object nor any combined key changes.
				if ( diff != 0 )
				{
					JOptionPane.showMessageDialog(
								mainfrm,
								"Incomplete key make/break key pair",
								"Error",
								JOptionPane.ERROR_MESSAGE );
					return;
				}

				// The buffer array is copied into the active object, and the caller's display is
				// then refreshed from the buffer text. For targetType 1 that display is this
				// pane's own msgpane.
				actProgObj.setDefSeqByteArray
						( bufProgObj.getDefSeqByteArray() );

				parentdisp.setText( bufProgObj.getContent() );

				// The main frame is flagged as modified so that it knows the configuration has
				// changed since it was last written.
				mainfrm.Modified = true;

				// For targetType 1, actProgObj is cast to KbdPFKey, so the active object must be a
				// function key here. Combined type 1 also writes rightIndex and 2 writes
				// leftIndex. 16 writes bottomIndex and 32 writes topIndex. 48 writes right, bottom
				// and RB; 64 writes left, LB and bottom. 80 writes top, RT and right; 96 writes
				// LT, top and left. Any other value writes only the active key.
				switch( targetType )
				{
				case 1: // Updating function key, also update the keys it is combined with
					KbdPFKey pfk = (KbdPFKey)actProgObj;

					if  ( pfk.getCombinedType() == 1 )
					{
						mainfrm.g_pfkey[pfk.rightIndex].setDefSeqByteArray
									( bufProgObj.getDefSeqByteArray() );
					}
					else if ( pfk.getCombinedType()
									== 2 )
					{
						mainfrm.g_pfkey[pfk.leftIndex].setDefSeqByteArray
									( bufProgObj.getDefSeqByteArray() );
					}
					else if ( pfk.getCombinedType()
									== 16 )
					{
						mainfrm.g_pfkey[pfk.bottomIndex].setDefSeqByteArray
									( bufProgObj.getDefSeqByteArray() );
					}
					else if ( pfk.getCombinedType()
									== 32 )
					{
						mainfrm.g_pfkey[pfk.topIndex].setDefSeqByteArray
									( bufProgObj.getDefSeqByteArray() );
					}
					else if ( pfk.getCombinedType()
									== 48 )
					{
						mainfrm.g_pfkey[pfk.rightIndex].setDefSeqByteArray
									( bufProgObj.getDefSeqByteArray() );
						mainfrm.g_pfkey[pfk.bottomIndex].setDefSeqByteArray
									( bufProgObj.getDefSeqByteArray() );
						mainfrm.g_pfkey[pfk.RBIndex].setDefSeqByteArray
									( bufProgObj.getDefSeqByteArray() );
					}
					else if ( pfk.getCombinedType()
									== 64 )
					{
						mainfrm.g_pfkey[pfk.leftIndex].setDefSeqByteArray
									( bufProgObj.getDefSeqByteArray() );
						mainfrm.g_pfkey[pfk.LBIndex].setDefSeqByteArray
									( bufProgObj.getDefSeqByteArray() );
						mainfrm.g_pfkey[pfk.bottomIndex].setDefSeqByteArray
									( bufProgObj.getDefSeqByteArray() );
					}
					else if ( pfk.getCombinedType()
									== 80 )
					{
						mainfrm.g_pfkey[pfk.topIndex].setDefSeqByteArray
									( bufProgObj.getDefSeqByteArray() );
						mainfrm.g_pfkey[pfk.RTIndex].setDefSeqByteArray
									( bufProgObj.getDefSeqByteArray() );
						mainfrm.g_pfkey[pfk.rightIndex].setDefSeqByteArray
									( bufProgObj.getDefSeqByteArray() );
					}
					else if ( pfk.getCombinedType()
									== 96 )
					{
						mainfrm.g_pfkey[pfk.LTIndex].setDefSeqByteArray
									( bufProgObj.getDefSeqByteArray() );
						mainfrm.g_pfkey[pfk.topIndex].setDefSeqByteArray
									( bufProgObj.getDefSeqByteArray() );
						mainfrm.g_pfkey[pfk.leftIndex].setDefSeqByteArray
									( bufProgObj.getDefSeqByteArray() );
					}
					break;

				// Dialog targets close every input dialog once the save is done. The status line
				// is still printed afterwards, using the name of the active object.
				case 2: // Input in a dialog
				case 3:
					closeInputKbdDlg();
					break;
				}

				mainfrm.printStatusMsg( "Content of "
										+ actProgObj.getName()
										+ " is saved" );
			}
		} );

		dim = new Dimension( 180, 20 );
		// The checkbox starts from the shared g_showmakebreak flag. The listener writes the flag
		// back and redraws msgpane from the buffer. A ChangeListener on a checkbox also fires on
		// rollover and press changes, so it can run several times per click, each time copying the
		// current selection.
		jcbMakeBreak = new JCheckBox( "Show Make/Break" );
		jcbMakeBreak.setEnabled( true );
		jcbMakeBreak.setSelected( mainfrm.g_showmakebreak );
		jcbMakeBreak.setBorder( BorderFactory.createLoweredBevelBorder() );
		jcbMakeBreak.addChangeListener( new ChangeListener()
		{
			public void stateChanged( ChangeEvent ce )
			{
				mainfrm.g_showmakebreak = jcbMakeBreak.isSelected();

				if ( bufProgObj != null )
				{
					msgpane.setText( bufProgObj.getContent() );
				}
			}
		} );

		// The footer has three rows stacked vertically: Save alone, then Clear Last beside Clear
		// All, then the make/break checkbox.
		JPanel footerpane = new JPanel();
		footerpane.setLayout( new BoxLayout( footerpane, BoxLayout.Y_AXIS ) );
		Box footerbox = new Box( BoxLayout.X_AXIS );
		footerbox.add( btnSave );
		footerpane.add( footerbox );

		footerbox = new Box( BoxLayout.X_AXIS );
		footerbox.add( btnClearLast );
		footerbox.add( btnClearAll );
		footerpane.add( footerbox );

		footerbox = new Box( BoxLayout.X_AXIS );
		footerbox.add( jcbMakeBreak );
		footerpane.add( footerbox );

		footerpane.setBorder( new EmptyBorder( new Insets( 2, 2, 2, 2 ) ) );

		msgpane.setFont( new Font( "Serif", Font.BOLD | Font.ITALIC, 13 ) );
		msgpane.setLineWrap( true );
		msgpane.setWrapStyleWord( true );

		// To Add border to msgpane
		Border br = BorderFactory.createLoweredBevelBorder();

 		msgpane.setBorder( br );
		// The message area is read-only. Its text changes only through setText calls from these
		// handlers and from the listeners and keys that were given msgpane.
		msgpane.setEditable( false );

		JScrollPane msgpaneScroller = new JScrollPane( msgpane );
		msgpaneScroller.setVerticalScrollBarPolicy(
						JScrollPane.VERTICAL_SCROLLBAR_ALWAYS );

		// The 10x60 scroller size mainly fixes the height. The scroller sits in the BorderLayout
		// center, which stretches it to the width left after the 180-wide footer on the east side.
		Dimension sz = new Dimension( 10, 60 );
		msgpaneScroller.setPreferredSize( sz );
		msgpaneScroller.setMaximumSize( sz );
		msgpaneScroller.setMinimumSize( sz );
		msgpaneScroller.setSize( sz );

		sz = new Dimension( 180, 60 );
		footerpane.setPreferredSize( sz );
		footerpane.setMaximumSize( sz );
		footerpane.setMinimumSize( sz );
		footerpane.setSize( sz );

		msgpaneScroller.revalidate();
		msgpaneScroller.repaint();

		footerpane.revalidate();
		footerpane.repaint();

		JPanel msgpane_p = new JPanel();
		msgpane_p.setLayout( new BorderLayout() );
		msgpane_p.setBorder( BorderFactory.createTitledBorder( "Control and Display Panel" ) );
 		msgpane_p.add( msgpaneScroller, BorderLayout.CENTER );
		msgpane_p.add( footerpane, BorderLayout.EAST );

		return msgpane_p;
	}

	/**
	 * Disposes the virtual-key dialog and the extended-key dialog if they are open and clears
	 * their references on mainfrm. It then disposes the parent and clears g_inputkbddlg. It is
	 * reached only for targetType 2 or 3, where parent must be a JDialog; any other parent type
	 * would throw ClassCastException on the cast.
	 */
	protected void closeInputKbdDlg()
	{
		if ( mainfrm.g_inputVirKeyDlg != null )
		{
			mainfrm.g_inputVirKeyDlg.dispose();
			mainfrm.g_inputVirKeyDlg = null;
		}
		if ( mainfrm.g_inputExtKeyDlg != null )
		{
			mainfrm.g_inputExtKeyDlg.dispose();
			mainfrm.g_inputExtKeyDlg = null;
		}

		( (JDialog)parent ).dispose();
		mainfrm.g_inputkbddlg = null;
	}

	private JPanel makeBRAZILKeyboardPane( String title )
	{
		// The Brazilian layout creates toggle keys at both extra positions, 45 beside Left Shift
		// and 56 beside Right Shift, replacing whatever mainfrm.kb held there. Both Shift keys
		// shrink to 39 wide to leave room for them.
		mainfrm.kb[45] = new KbdToggleKey( mainfrm,
											mainfrm.g_imagedir + "kbd_45",
											45,
											null,
											null );
		mainfrm.kb[56] = new KbdToggleKey( mainfrm,
											mainfrm.g_imagedir + "kbd_56",
											56,
											null,
											null );

		mainfrm.kbLEFT_SHIFT.setKeySize( 39, 24 );
		mainfrm.kbRIGHT_SHIFT.setKeySize( 39, 24 );

		return makeDefiningKbdPane( title );
	}

	private JPanel makeCanadianKeyboardPane( String title )
	{
		// This and the other European layouts add only key 45, beside Left Shift. Left Shift
		// narrows to 39 wide to make room, while Right Shift keeps the full 65 width.
		mainfrm.kb[45] = new KbdToggleKey( mainfrm,
											mainfrm.g_imagedir + "kbd_45",
											45,
											null,
											null );

		mainfrm.kbLEFT_SHIFT.setKeySize( 39, 24 );
		mainfrm.kbRIGHT_SHIFT.setKeySize( 65, 24 );

		return makeDefiningKbdPane( title );
	}

	private JPanel makeFrenchKeyboardPane( String title )
	{
		mainfrm.kb[45] = new KbdToggleKey( mainfrm,
											mainfrm.g_imagedir + "kbd_45",
											45,
											null,
											null );

		mainfrm.kbLEFT_SHIFT.setKeySize( 39, 24 );
		mainfrm.kbRIGHT_SHIFT.setKeySize( 65, 24 );

		return makeDefiningKbdPane( title );
	}

	private JPanel makeGermanKeyboardPane( String title )
	{
		mainfrm.kb[45] = new KbdToggleKey( mainfrm,
											mainfrm.g_imagedir + "kbd_45",
											45,
											null,
											null );

		mainfrm.kbLEFT_SHIFT.setKeySize( 39, 24 );
		mainfrm.kbRIGHT_SHIFT.setKeySize( 65, 24 );

		return makeDefiningKbdPane( title );
	}

	private JPanel makeItalianKeyboardPane( String title )
	{
		mainfrm.kb[45] = new KbdToggleKey( mainfrm,
											mainfrm.g_imagedir + "kbd_45",
											45,
											null,
											null );

		// This variant creates key 45 but keeps both Shift keys at 65 wide, unlike the other
		// layouts that add that key.
		mainfrm.kbLEFT_SHIFT.setKeySize( 65, 24 );
		mainfrm.kbRIGHT_SHIFT.setKeySize( 65, 24 );

		return makeDefiningKbdPane( title );
	}

	private JPanel makeSpanishKeyboardPane( String title )
	{
		mainfrm.kb[45] = new KbdToggleKey( mainfrm,
											mainfrm.g_imagedir + "kbd_45",
											45,
											null,
											null );

		mainfrm.kbLEFT_SHIFT.setKeySize( 39, 24 );
		mainfrm.kbRIGHT_SHIFT.setKeySize( 65, 24 );

		return makeDefiningKbdPane( title );
	}

	private JPanel makeTurkishKeyboardPane( String title )
	{
		mainfrm.kb[45] = new KbdToggleKey( mainfrm,
											mainfrm.g_imagedir + "kbd_45",
											45,
											null,
											null );

		mainfrm.kbLEFT_SHIFT.setKeySize( 39, 24 );
		mainfrm.kbRIGHT_SHIFT.setKeySize( 65, 24 );

		return makeDefiningKbdPane( title );
	}

	private JPanel makeFinnishKeyboardPane( String title )
	{
		mainfrm.kb[45] = new KbdToggleKey( mainfrm,
											mainfrm.g_imagedir + "kbd_45",
											45,
											null,
											null );

		mainfrm.kbLEFT_SHIFT.setKeySize( 39, 24 );
		mainfrm.kbRIGHT_SHIFT.setKeySize( 65, 24 );

		return makeDefiningKbdPane( title );
	}

	private JPanel makeNorwegianKeyboardPane( String title )
	{
		mainfrm.kb[45] = new KbdToggleKey( mainfrm,
											mainfrm.g_imagedir + "kbd_45",
											45,
											null,
											null );

		mainfrm.kbLEFT_SHIFT.setKeySize( 39, 24 );
		mainfrm.kbRIGHT_SHIFT.setKeySize( 65, 24 );

		return makeDefiningKbdPane( title );
	}

	private JPanel makeBritishKeyboardPane( String title )
	{
		mainfrm.kb[45] = new KbdToggleKey( mainfrm,
											mainfrm.g_imagedir + "kbd_45",
											45,
											null,
											null );

		mainfrm.kbLEFT_SHIFT.setKeySize( 39, 24 );
		mainfrm.kbRIGHT_SHIFT.setKeySize( 65, 24 );

		return makeDefiningKbdPane( title );
	}

	private JPanel makeDanishKeyboardPane( String title )
	{
		mainfrm.kb[45] = new KbdToggleKey( mainfrm,
											mainfrm.g_imagedir + "kbd_45",
											45,
											null,
											null );

		mainfrm.kbLEFT_SHIFT.setKeySize( 39, 24 );
		mainfrm.kbRIGHT_SHIFT.setKeySize( 65, 24 );

		return makeDefiningKbdPane( title );
	}

	private JPanel makeSwedishKeyboardPane( String title )
	{
		mainfrm.kb[45] = new KbdToggleKey( mainfrm,
											mainfrm.g_imagedir + "kbd_45",
											45,
											null,
											null );

		mainfrm.kbLEFT_SHIFT.setKeySize( 39, 24 );
		mainfrm.kbRIGHT_SHIFT.setKeySize( 65, 24 );

		return makeDefiningKbdPane( title );
	}

	private JPanel makeUSKeyboardPane( String title )
	{
		// The US layout creates no extra key and sets both Shift keys to the full 65 width. Any
		// extra kb slot that is present is still added by makeDefiningKbdPane, which checks only
		// for null.
		mainfrm.kbLEFT_SHIFT.setKeySize( 65, 24 );
		mainfrm.kbRIGHT_SHIFT.setKeySize( 65, 24 );

		return makeDefiningKbdPane( title );
	}

	private JPanel makeDefiningKbdPane( String title )
	{
		// Both button images are loaded from the classpath. The first is the normal image and the
		// second is shown while the button is pressed.
		ImageIcon exticon1 = new ImageIcon( getClass().getResource( "/BrivoLor/KeyImage/common/Extended-1.gif" ) );
		ImageIcon exticon2 = new ImageIcon( getClass().getResource( "/BrivoLor/KeyImage/common/Extended-2.gif" ) );
		Dimension dim0 = new Dimension( 104, 24 );

		btnOpExKey = new JButton();
		btnOpExKey.setIcon( exticon1 );
		btnOpExKey.setPressedIcon( exticon2 );
		btnOpExKey.setPreferredSize( dim0 );

		// Each click toggles the extended-key dialog. The first click creates it, owned by the
		// parent dialog when parent is a JDialog and with no dialog owner otherwise, and gives it
		// the same message area and buffer. The next click disposes it and clears the reference.
		btnOpExKey.addMouseListener( new MouseAdapter()
		{
			public void mouseClicked( MouseEvent me )
			{
				if ( mainfrm.g_inputExtKeyDlg == null )
				{
					if ( parent instanceof JDialog )
					{
						mainfrm.g_inputExtKeyDlg
								= new KbdExtendedKeyDlg( mainfrm,
														 (JDialog)parent,
														 msgpane,
														 bufProgObj );
					}
					else
					{
						mainfrm.g_inputExtKeyDlg
								= new KbdExtendedKeyDlg( mainfrm,
														 msgpane,
														 bufProgObj );
					}
				}
				else
				{
					if ( mainfrm.g_inputExtKeyDlg != null )
					{
						mainfrm.g_inputExtKeyDlg.dispose();
						mainfrm.g_inputExtKeyDlg = null;
					}
				}
			}
		} );

		// The seven boxes are filled as rows. Only indexes 0 to 5 are added to the left sub panel.
		Box[] b = new Box[7];
		int i = 0;

		for( i = 0; i < b.length; i++ )
		{
			b[i] = new Box( BoxLayout.X_AXIS );
		}

		// F-Number key panel
		i = 0;
		b[i].add( mainfrm.kb[110] );
		b[i].add( Box.createRigidArea( new Dimension( 18, 24 ) ) );
		b[i].add( mainfrm.kbF1 );
		b[i].add( mainfrm.kbF2 );
		b[i].add( mainfrm.kbF3 );
		b[i].add( mainfrm.kbF4 );
		b[i].add( Box.createRigidArea( new Dimension( 15, 24 ) ) );
		b[i].add( mainfrm.kbF5 );
		b[i].add( mainfrm.kbF6 );
		b[i].add( mainfrm.kbF7 );
		b[i].add( mainfrm.kbF8 );
		b[i].add( Box.createRigidArea( new Dimension( 15, 24 ) ) );
		b[i].add( mainfrm.kbF9 );
		b[i].add( mainfrm.kbF10 );
		b[i].add( mainfrm.kbF11 );
		b[i].add( mainfrm.kbF12 );
		b[i].add( Box.createHorizontalGlue() );

		// Tilda to Backspace key ( Top line )
		i++;
		b[i].add( mainfrm.kb[1] );
		b[i].add( mainfrm.kb[2] );
		b[i].add( mainfrm.kb[3] );
		b[i].add( mainfrm.kb[4] );
		b[i].add( mainfrm.kb[5] );
		b[i].add( mainfrm.kb[6] );
		b[i].add( mainfrm.kb[7] );
		b[i].add( mainfrm.kb[8] );
		b[i].add( mainfrm.kb[9] );
		b[i].add( mainfrm.kb[10] );
		b[i].add( mainfrm.kb[11] );
		b[i].add( mainfrm.kb[12] );
		b[i].add( mainfrm.kb[13] );
		// Keys 14, 29, 42, 45 and 56 are added only when their kb slot is non-null, so one builder
		// serves layouts with or without those keys.
		if ( mainfrm.kb[14] != null )
		{
			b[i].add( mainfrm.kb[14] );
		}
		b[i].add( mainfrm.kb[15] );
		b[i].add( Box.createHorizontalGlue() );

		// TAB to Enter key ( 2nd line )
		i++;
		b[i].add( mainfrm.kb[16] );
		b[i].add( mainfrm.kb[17] );
		b[i].add( mainfrm.kb[18] );
		b[i].add( mainfrm.kb[19] );
		b[i].add( mainfrm.kb[20] );
		b[i].add( mainfrm.kb[21] );
		b[i].add( mainfrm.kb[22] );
		b[i].add( mainfrm.kb[23] );
		b[i].add( mainfrm.kb[24] );
		b[i].add( mainfrm.kb[25] );
		b[i].add( mainfrm.kb[26] );
		b[i].add( mainfrm.kb[27] );
		b[i].add( mainfrm.kb[28] );
		if ( mainfrm.kb[29] != null )
		{
			b[i].add( mainfrm.kb[29] );
		}
		b[i].add( mainfrm.kbENTER );
		b[i].add( Box.createHorizontalGlue() );

		// Caps Lock to Enter key ( 3rd line )
		i++;
		b[i].add( mainfrm.kb[30] );	// Caps Lock
		b[i].add( mainfrm.kb[31] );
		b[i].add( mainfrm.kb[32] );
		b[i].add( mainfrm.kb[33] );
		b[i].add( mainfrm.kb[34] );
		b[i].add( mainfrm.kb[35] );
		b[i].add( mainfrm.kb[36] );
		b[i].add( mainfrm.kb[37] );
		b[i].add( mainfrm.kb[38] );
		b[i].add( mainfrm.kb[39] );
		b[i].add( mainfrm.kb[40] );
		b[i].add( mainfrm.kb[41] );
		if ( mainfrm.kb[42] != null )
		{
			b[i].add( mainfrm.kb[42] );
		}
		// A second Enter component, kbENTER2, ends the third row, with kbENTER on the row above.
		// Only kbENTER is rebound in updateInputKeyProgObj.
		b[i].add( mainfrm.kbENTER2 );
		b[i].add( Box.createHorizontalGlue() );

		// Left Shift to Right Shift key ( 4th line )
		i++;
		b[i].add( mainfrm.kbLEFT_SHIFT );	// Left Shift
		if ( mainfrm.kb[45] != null )
		{
			b[i].add( mainfrm.kb[45] ); // 102th key
		}
		b[i].add( mainfrm.kb[46] );
		b[i].add( mainfrm.kb[47] );
		b[i].add( mainfrm.kb[48] );
		b[i].add( mainfrm.kb[49] );
		b[i].add( mainfrm.kb[50] );
		b[i].add( mainfrm.kb[51] );
		b[i].add( mainfrm.kb[52] );
		b[i].add( mainfrm.kb[53] );
		b[i].add( mainfrm.kb[54] );
		b[i].add( mainfrm.kb[55] );
		if ( mainfrm.kb[56] != null )
		{
			b[i].add( mainfrm.kb[56] ); // 102th key
		}
		b[i].add( mainfrm.kbRIGHT_SHIFT );
		b[i].add( Box.createHorizontalGlue() );

		// Left Ctrl to Right Ctrl key ( 5th line )
		i++;
		b[i].add( mainfrm.kbLEFT_CTRL );
		b[i].add( mainfrm.kbLEFT_WIN );
		b[i].add( mainfrm.kbLEFT_ALT );
		b[i].add( mainfrm.kb[61] );
		b[i].add( mainfrm.kbRIGHT_ALT );
		b[i].add( mainfrm.kbRIGHT_WIN );
		b[i].add( mainfrm.kb[65] ); // Context menu key
		b[i].add( mainfrm.kbRIGHT_CTRL );
		b[i].add( Box.createHorizontalGlue() );

		leftsubpane.setLayout(
						new BoxLayout( leftsubpane, BoxLayout.Y_AXIS ) );

		// The 6-pixel spacer goes in just before row 1, which separates the F-key row from the
		// main key block.
		for( i = 0; i < 6; i++ )
		{
			if ( i == 1 )
			{
				leftsubpane.add( Box.createRigidArea(
						new Dimension( 26, 6 ) ) );
			}
			leftsubpane.add( b[i] );
		}

		leftsubpane.add( Box.createVerticalGlue() );

		// The left, middle and right sub panels all share the 416x240 maximum size, which limits
		// how far BoxLayout can stretch them.
		leftsubpane.setMaximumSize( new Dimension( 416, 240 ) );

// ---------------------------------------------------------------------------

		for( i = 0; i < b.length; i++ )
		{
			b[i] = new Box( BoxLayout.X_AXIS );
		}

		middlesubpane.setLayout(
						new BoxLayout( middlesubpane, BoxLayout.Y_AXIS ) );

		b[0].add( mainfrm.kb[124] ); // PrtSc
		b[0].add( mainfrm.kb[125] ); // Scroll Lock
		b[0].add( mainfrm.kb[126] ); // Pause/Break
		b[0].add( Box.createHorizontalGlue() );

		b[1].add( mainfrm.kb[75] );	// Insert
		b[1].add( mainfrm.kb[80] );	// Home
		b[1].add( mainfrm.kb[85] );	// Page Up
		b[1].add( Box.createHorizontalGlue() );

		b[2].add( mainfrm.kb[76] ); // Delete
		b[2].add( mainfrm.kb[81] ); // End
		b[2].add( mainfrm.kb[86] ); // Page Down
		b[2].add( Box.createHorizontalGlue() );

		// The Up arrow sits between two 26-wide spacers, placing it above Down in the Left, Down,
		// Right row.
		Box wb = new Box( BoxLayout.X_AXIS );
		wb.add( Box.createRigidArea( new Dimension( 26, 24 ) ) );
		wb.add( mainfrm.kbUP );
		wb.add( Box.createRigidArea( new Dimension( 26, 24 ) ) );
		wb.add( Box.createHorizontalGlue() );

		Box b3 = new Box( BoxLayout.X_AXIS );
		b3.add( mainfrm.kbLEFT );
		b3.add( mainfrm.kbDOWN );
		b3.add( mainfrm.kbRIGHT );
		b3.add( Box.createHorizontalGlue() );

		middlesubpane.add( b[0] );
		// The 6-pixel gap lines up the navigation block with the main keys, and the 24-pixel gap
		// leaves an empty key row above the arrows.
		middlesubpane.add( Box.createRigidArea(
				new Dimension( 26, 6 ) ) );
		middlesubpane.add( b[1] );
		middlesubpane.add( b[2] );
		middlesubpane.add( Box.createRigidArea(
				new Dimension( 26, 24 ) ) );
		middlesubpane.add( wb );
		middlesubpane.add( b3 );

		middlesubpane.add( Box.createVerticalGlue() );

		middlesubpane.setMaximumSize( new Dimension( 416, 240 ) );

// ---------------------------------------------------------------------------
		for( i = 0; i < b.length; i++ )
		{
			b[i] = new Box( BoxLayout.X_AXIS );
		}

		// The extended-key button takes the top row above the numeric pad. It stands in for the
		// row that b[0] holds in the other sections, so b[0] stays empty here.
		rpane0.setLayout( new BoxLayout( rpane0, BoxLayout.X_AXIS ) );

		rpane0.add( btnOpExKey );
		rpane0.add( Box.createHorizontalGlue() );

		b[1].add( mainfrm.kb[90] ); // Num Lock
		b[1].add( mainfrm.kb[95] ); // Num /
		b[1].add( mainfrm.kb[100] ); // Num *
		b[1].add( mainfrm.kb[105] ); // Num -
		b[1].add( Box.createHorizontalGlue() );

		rpane1.setLayout( new BoxLayout( rpane1, BoxLayout.Y_AXIS ) );
		rpane1.add( b[1] );

		b[2].add( mainfrm.kb[91] ); // Pad 7
		b[2].add( mainfrm.kb[96] ); // Pad 8
		b[2].add( mainfrm.kb[101] ); // Pad 9
		b[3].add( mainfrm.kb[92] ); // Pad 4
		b[3].add( mainfrm.kb[97] ); // Pad 5
		b[3].add( mainfrm.kb[102] ); // Pad 6
		// Pad + and Pad Enter each get their own column beside a two-row grid, so each can span
		// the height of two key rows.
		rpane21.setLayout( new BoxLayout( rpane21, BoxLayout.Y_AXIS ) );
		rpane21.add( b[2] );
		rpane21.add( b[3] );
		rpane22.setLayout( new BoxLayout( rpane22, BoxLayout.Y_AXIS ) );
		rpane22.add( mainfrm.kb[106] ); // Pad +
		rpane2.setLayout( new BoxLayout( rpane2, BoxLayout.X_AXIS ) );
		rpane2.add( rpane21 );
		rpane2.add( rpane22 );
		rpane2.add( Box.createHorizontalGlue() );

		b[4].add( mainfrm.kb[93] ); // Pad 1
		b[4].add( mainfrm.kb[98] ); // Pad 2
		b[4].add( mainfrm.kb[103] ); // Pad 3
		b[5].add( mainfrm.kb[99] ); // Pad 0
		b[5].add( mainfrm.kb[104] ); // Pad .
		rpane31.setLayout( new BoxLayout( rpane31, BoxLayout.Y_AXIS ) );
		rpane31.add( b[4] );
		rpane31.add( b[5] );
		rpane32.setLayout( new BoxLayout( rpane32, BoxLayout.Y_AXIS ) );
		rpane32.add( mainfrm.kb[108] ); // Pad Enter
		rpane3.setLayout( new BoxLayout( rpane3, BoxLayout.X_AXIS ) );
		rpane3.add( rpane31 );
		rpane3.add( rpane32 );
		rpane3.add( Box.createHorizontalGlue() );

		rightsubpane.setLayout(
						new BoxLayout( rightsubpane, BoxLayout.Y_AXIS ) );

		rightsubpane.add( rpane0 );

		rightsubpane.add( Box.createRigidArea(
				new Dimension( 26, 6 ) ) );

		rightsubpane.add( rpane1 );
		rightsubpane.add( rpane2 );
		rightsubpane.add( rpane3 );

		rightsubpane.add( Box.createVerticalGlue() );

		rightsubpane.setMaximumSize( new Dimension( 416, 240 ) );

// ---------------------------------------------------------------------------

		defpane.setLayout( new BoxLayout( defpane, BoxLayout.X_AXIS ) );
		defpane.add( leftsubpane );
		defpane.add( Box.createRigidArea(
				new Dimension( 13, 48 ) ) );
		defpane.add( middlesubpane );
		defpane.add( Box.createRigidArea(
				new Dimension( 13, 48 ) ) );
		defpane.add( rightsubpane );
		defpane.add( Box.createHorizontalGlue() );

		// The title comes from the layout builder, so "US" becomes "  US Style Keyboard Simulator
		// Panel".
		TitledBorder tb = BorderFactory.createTitledBorder(
									"  "
									+ title
									+ " Style Keyboard Simulator Panel" );

		keyboardpane.setBorder( tb );
		keyboardpane.setLayout(
						new BoxLayout( keyboardpane, BoxLayout.Y_AXIS ) );
		keyboardpane.add( defpane );

		return keyboardpane;
	}

	// The listener for focus events
	public void focusGained( FocusEvent fe )
	{
		// A white background marks the pane as active while the system keyboard hook is turned on
		// through mainfrm.system.
		msgpane.setBackground( Color.white );

		mainfrm.system.HookKeyboard();
	}

	public void focusLost( FocusEvent fe )
	{
		// Losing focus greys the message area and removes the system keyboard hook, so keys stop
		// reaching this pane.
		msgpane.setBackground( Color.lightGray );

		mainfrm.system.unHookKeyboard();

		// When KbdKeyListener has set the shared menu hot-key flag, the flag is cleared and focus
		// is requested back. The hook then returns through focusGained. Clearing the flag first
		// means the next focus loss does not pull focus back again.
		if ( KbdKeyListener.menuHotKeyFlag == true )
		{
			KbdKeyListener.menuHotKeyFlag = false;
			requestFocus();
		}
	}

	// Getter for msgpane
	protected JTextComponent getMsgPane()
	{
		// This returns the same instance that the defining keys, the key listener and the
		// extended-key dialog write to.
		return msgpane;
	}

	// Getter for bufProgObj
	protected ProgrammableObject getBufProgObj()
	{
		// This returns the working copy, not actProgObj, so callers see edits that have not yet
		// been saved. It is null when the pane was built without an active object.
		return bufProgObj;
	}

	/** Return true so that this pane manages its own focus traversal keys. */
	public boolean isManagingFocus()
	{
		// Returning true keeps Tab and Shift-Tab from moving focus away, so those keys reach the
		// registered key listener like any other key.
		return true;
	}
}
