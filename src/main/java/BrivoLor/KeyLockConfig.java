/*
 * Builds the keylock configuration panel on top of state shared with the main frame: the four
 * KeyLock position buttons in g_keylock, the active position, and the g_configformat, g_kbtype,
 * g_kltype and g_kblock settings. g_configformat decides which parts are shown: with 0 the type
 * selector and function panel are hidden and positions 2 and 3 stay invisible. The Edit button
 * opens a modal InputKbdDialog bound to the active position's Prefix and to the read-only
 * prefixJTA area, and Default restores that prefix. Choosing 2-Position or 4-Position writes
 * g_kltype and g_kblock, resets every position's prefix and enables the matching positions and
 * checkbox.
 */
package BrivoLor;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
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
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
    <code>KeyLockConfig</code> provides interface to
    configure card reader with keylock functionality.

    <p>
      Each keylock position has its own content, which is
    edited through an <code>InputKbdDialog</code>.
 */
public class KeyLockConfig extends JPanel implements ItemListener {

    /**
     * Number of keylock positions the loops walk; g_keylock must hold at least this many entries
     * or the loops and the index-2 and index-3 calls throw.
     */
    protected final int POSITION_NO_LIMIT = 4;
    protected final int DEF_SEQ_LIMIT = 32;

    protected JButton btnOK = null;
    protected JButton btnCancel = null;
    protected JButton btnPreEdit = null;
    protected JButton btnPreDefault = null;
    protected JButton btnPostEdit = null;
    protected JButton btnPostDefault = null;
    protected JButton btnSet = null;

    protected JCheckBox jcbKBlock = null;

    protected JPanel mainpane = null;
    protected JPanel funcpane = null;

    private KeyLock[] positionJRB = null;

    protected KeyLockConfig dummyself = null;
    protected PrankConfigMain mainfrm = null;

    private KeyLock keylockconf = null;

    protected JTextArea prefixJTA = null;

    /**
     * Extra height in pixels added to the type and position panels, five times g_GUIlinuxOffset;
     * for example, an offset of 2 gives 10, so the type panel becomes 90 high.
     */
    private int offsetUI = 0;


    private JRadioButton selDefault = null;
    private JRadioButton selUserdef = null;
    private JRadioButton sel2Position = null;
    private JRadioButton sel4Position = null;

    private InputKbdDialog inkbdfrm = null;

    /**
     * Constructor.
     *
     * @param mainframe  Main frame used to manipulate <code>BrivoLor</code>.
     */
    public KeyLockConfig(PrankConfigMain mainframe) {

        super();

        this.mainfrm = mainframe;
        dummyself = this;

        Border blackline = null;

        Dimension btndim = new Dimension(80, 28);

        /*
         * Set up radio buttons for the positions.
         */
        positionJRB = mainfrm.g_keylock;

        // Links each KeyLock back to this panel before any of them is added to a radio group or to
        // the layout.
        for (int i = 0; i < positionJRB.length; i++) {

            positionJRB[i].setParent(this);
        }

        /*
         * default to position-0.
         */
        mainfrm.g_activePosition = positionJRB[0];
        // Position 0 starts selected, so prefixJTA below first shows position 0's prefix.
        mainfrm.g_activePosition.setSelected(true);

        // The third and fourth positions are only shown in configuration format 1; in format 0
        // just two positions are visible.
        positionJRB[2].setVisible(mainfrm.g_configformat == 1);
        positionJRB[3].setVisible(mainfrm.g_configformat == 1);

        ButtonGroup radiogroup = new ButtonGroup();

        // A single ButtonGroup keeps only one position selected at a time.
        for (int i = 0; i < POSITION_NO_LIMIT; i++) {

            radiogroup.add(positionJRB[i]);
        }

        offsetUI = mainfrm.g_GUIlinuxOffset * 5;


        Border lowerBevelBorder = BorderFactory.createLoweredBevelBorder();
        Border raiseBevelBorder = BorderFactory.createRaisedBevelBorder();

        /*
         * pre-interface configuration.
         */
        btnPreEdit = new JButton("Edit");
        // Edit and Default are disabled when g_kbtype is 6.
        btnPreEdit.setEnabled(mainfrm.g_kbtype != 6);
        btnPreEdit.setBorder(raiseBevelBorder);
        btnPreEdit.setPreferredSize(btndim);
        btnPreEdit.setMaximumSize(btndim);
        btnPreEdit.setMinimumSize(btndim);
        btnPreEdit.addActionListener( new ActionListener() {

            public void actionPerformed(ActionEvent e) {

                // Both branches build the same dialog with module type 3; they differ only in the
                // title. The dialog is modal and shows itself in its constructor, so this call
                // returns only after it is closed.
                if (mainfrm.g_configformat == 0) {
                
                    inkbdfrm = new InputKbdDialog(mainfrm, 
                                                  prefixJTA, 
                                                  mainfrm.g_activePosition.Prefix, 
                                                  "KeyLock " + mainfrm.g_activePosition.getText() + " Defining Panel",
                                                  3);

                } else {

                    inkbdfrm = new InputKbdDialog(mainfrm, 
                                                  prefixJTA, 
                                                  mainfrm.g_activePosition.Prefix, 
                                                  "KeyLock " + mainfrm.g_activePosition.getText() + " Content Defining Panel",
                                                  3);
                }
            }
        });

        btnPreDefault = new JButton("Default");
        btnPreDefault.setEnabled(mainfrm.g_kbtype != 6);
        btnPreDefault.setBorder(raiseBevelBorder);
        btnPreDefault.setPreferredSize(btndim);
        btnPreDefault.setMaximumSize(btndim);
        btnPreDefault.setMinimumSize(btndim);
        btnPreDefault.addActionListener( new ActionListener() {

            public void actionPerformed(ActionEvent e) {

                // The text area is not tied to the Prefix object, so after restoring defaults its
                // content must be copied back in by hand.
                mainfrm.g_activePosition.setPrefixDefaultValue();
                prefixJTA.setText(mainfrm.g_activePosition.Prefix.getContent());
            }
        });

        Dimension dimPre = new Dimension(280, 100);

        // Read-only; its text changes only through the key-definition dialog, which receives this
        // area, or through the Default button.
        prefixJTA = new JTextArea();
        prefixJTA.setPreferredSize(dimPre);
        prefixJTA.setMaximumSize(dimPre);
        prefixJTA.setMinimumSize(dimPre);
        prefixJTA.setFont(new Font("Serif", Font.BOLD | Font.ITALIC, 14));
        prefixJTA.setLineWrap(true);
        prefixJTA.setWrapStyleWord(true);
        prefixJTA.setBorder(lowerBevelBorder);
        prefixJTA.setEditable(false);
        prefixJTA.setBackground(Color.lightGray);
        prefixJTA.setText(mainfrm.g_activePosition.getPrefix().getContent());
        
        JPanel preEditpane = new JPanel();
        preEditpane.setLayout(new BoxLayout(preEditpane, BoxLayout.X_AXIS));

        JScrollPane jsp = new JScrollPane(prefixJTA);

        preEditpane.add(Box.createRigidArea(new Dimension(5, 5)));
        preEditpane.add(jsp);
        preEditpane.add(Box.createRigidArea(new Dimension(5, 5)));

        Box globalbtnbox = new Box(BoxLayout.Y_AXIS);

        globalbtnbox.add(Box.createVerticalGlue());
        globalbtnbox.add(btnPreEdit);
        globalbtnbox.add(Box.createRigidArea(new Dimension(5, 5)));
        globalbtnbox.add(btnPreDefault);
        globalbtnbox.add(Box.createVerticalGlue());

        preEditpane.add(globalbtnbox);
        preEditpane.add(Box.createRigidArea(new Dimension(5, 5)));

        /* 
         * Since the option for normal configuration is to 
         * set header and trailer, there is an additional
         * notation for content configuration.
         */

        JPanel setupPanel = new JPanel();
        setupPanel.setLayout(new BoxLayout(setupPanel, BoxLayout.X_AXIS));

        if (mainfrm.g_configformat == 0) {

            setupPanel.setBorder(BorderFactory.createTitledBorder("Header and Trailer Setup Panel"));


        } else {

            setupPanel.setBorder(BorderFactory.createTitledBorder("Content Setup Panel"));
        }

        setupPanel.setMaximumSize(new Dimension(630, 200));

        JPanel preAndSuf = new JPanel();

        preAndSuf.setLayout(new BoxLayout(preAndSuf, BoxLayout.Y_AXIS));

        preAndSuf.add(preEditpane);
        preAndSuf.add(Box.createRigidArea(new Dimension(10, 5)));

        setupPanel.add(Box.createRigidArea(new Dimension(15, 10)));
        setupPanel.add(preAndSuf);
        setupPanel.add(Box.createRigidArea(new Dimension(10, 10)));

        /*
         * functional configuration user interface.
         */

        JPanel keytypePanel = new JPanel();
        keytypePanel.setPreferredSize(new Dimension(150, 80 + offsetUI));
        keytypePanel.setMaximumSize(new Dimension(150, 80 + offsetUI));
        keytypePanel.setMinimumSize(new Dimension(150, 80 + offsetUI));
        keytypePanel.setLayout(new BoxLayout(keytypePanel, BoxLayout.Y_AXIS));
        keytypePanel.setBorder(BorderFactory.createTitledBorder("Keylock Type Selection"));

        sel2Position = new JRadioButton("2-Position");
        // 2-Position is selectable only in configuration format 1 and when g_kbtype is not 6.
        sel2Position.setEnabled((mainfrm.g_configformat == 1) &&
                                (mainfrm.g_kbtype != 6));
        sel2Position.addMouseListener(new MouseAdapter() {

            // Runs on mouse press, before the click selects the button, so the isSelected check
            // skips the reset when 2-Position is already chosen.
            public void mousePressed(MouseEvent evt) {

                if (!sel2Position.isEnabled()) {

                    return;
                }

                if (sel2Position.isSelected()) {

                    return;
                }

                if (mainfrm.g_configformat == 0) {

                    return;
                }

                // Two-position type: g_kltype 0 and g_kblock 1, matching the checkbox being
                // cleared and disabled below.
                mainfrm.g_kltype = 0;
                mainfrm.g_kblock = 1;

                positionJRB[0].setEnabled(mainfrm.g_kbtype != 6);
                positionJRB[1].setEnabled(mainfrm.g_kbtype != 6);

                positionJRB[2].setEnabled(false);
                positionJRB[3].setEnabled(false);

                jcbKBlock.setSelected(false);
                jcbKBlock.setEnabled(false);

                // Changing the type resets every position's prefix, including the two that become
                // disabled.
                for (int i = 0; i < POSITION_NO_LIMIT; i++) {

                    positionJRB[i].setPrefixDefaultValue();
                }

                // Clicks position 0 so it becomes the selected position in its group after the
                // type change.
                positionJRB[0].doClick();
                sel2Position.setSelected(true);
            }
        });
        sel2Position.addItemListener(this);

        sel4Position = new JRadioButton("4-Position");
        // 4-Position is additionally unavailable when g_kbtype is 4.
        sel4Position.setEnabled((mainfrm.g_configformat == 1) &&
                (mainfrm.g_kbtype != 4) && 
                (mainfrm.g_kbtype != 6));

        sel4Position.addMouseListener(new MouseAdapter() {

            public void mousePressed(MouseEvent evt) {

                if (!sel4Position.isEnabled()) {

                    return;
                }

                if (sel4Position.isSelected()) {

                    return;
                }

                if (mainfrm.g_configformat == 0) {

                    return;
                }

                // Four-position type: g_kltype 1 and g_kblock 0; checking jcbKBlock below also
                // fires its change listener, which writes the same 0.
                mainfrm.g_kltype = 1;
                mainfrm.g_kblock = 0;

                positionJRB[0].setEnabled(mainfrm.g_kbtype != 6);
                positionJRB[1].setEnabled(mainfrm.g_kbtype != 6);

                positionJRB[2].setEnabled(true);
                positionJRB[3].setEnabled(true);

                jcbKBlock.setSelected(true);
                jcbKBlock.setEnabled(true);


                for (int i = 0; i < POSITION_NO_LIMIT; i++) {

                    positionJRB[i].setPrefixDefaultValue();
                }

                positionJRB[0].doClick();
                sel4Position.setSelected(true);
            }
        });
        sel4Position.addItemListener(this);
                    

        // Makes the two type buttons mutually exclusive, so selecting one fires a DESELECTED item
        // event on the other, which itemStateChanged ignores.
        ButtonGroup kltypes = new ButtonGroup();

        kltypes.add(sel2Position);
        kltypes.add(sel4Position);
        keytypePanel.add(sel2Position);
        keytypePanel.add(sel4Position);

        // The type selector only applies to configuration format 1.
        if (mainfrm.g_configformat == 0) {

            keytypePanel.setVisible(false);

        } else {

            keytypePanel.setVisible(true);
        }

        jcbKBlock = new JCheckBox("Disable Keyboard & MSR in Position-0");
        // The checkbox starts enabled only for the four-position type, and starts checked when
        // g_kblock is 0.
        jcbKBlock.setEnabled(mainfrm.g_kltype == 1);
        jcbKBlock.setSelected(mainfrm.g_kblock == 0);
        jcbKBlock.addChangeListener(new ChangeListener() {

           // A ChangeListener also fires on rollover and press changes, so g_kblock is re-derived
           // from the check state each time: checked gives 0 and unchecked gives 1.
           public void stateChanged(ChangeEvent evt) {

                if (jcbKBlock.isSelected()) {

                    mainfrm.g_kblock = 0;

                } else {

                    mainfrm.g_kblock = 1;
                }
           } 
        });

        Dimension dimdef = null;
        // In format 0 only two positions are visible, so the panel is shorter; format 1 uses 135
        // plus offsetUI, for example 145 with an offset of 2.
        if (mainfrm.g_configformat == 0) {

            dimdef = new Dimension(150, 90);

        } else {

            dimdef = new Dimension(150, 135 + offsetUI);
        }
            

        /* 
         * Position selection panel.
         */
        JPanel defTypePanel = new JPanel();
        defTypePanel.setLayout(new BoxLayout(defTypePanel, BoxLayout.Y_AXIS));
        defTypePanel.setPreferredSize(dimdef);
        defTypePanel.setMaximumSize(dimdef);
        defTypePanel.setMinimumSize(dimdef);

        if (mainfrm.g_configformat == 0) {

            defTypePanel.setBorder(BorderFactory.createTitledBorder(blackline, 
                                                                    "Header/Trailer Selection"));
                                                                    
        } else {

            defTypePanel.setBorder(BorderFactory.createTitledBorder(blackline, 
                                                                    "Position Selection"));
        }
        
        for (int i = 0; i < POSITION_NO_LIMIT; i++) {

            defTypePanel.add(positionJRB[i]);
        }

        Box typebox = new Box(BoxLayout.Y_AXIS);
 
        typebox.add(keytypePanel);
        typebox.add(defTypePanel);
        
        setupPanel.setAlignmentX(JPanel.CENTER_ALIGNMENT);


        /*
         * the configuration panel
         */
        JPanel keylockpane = new JPanel();
        keylockpane.setLayout(new BoxLayout(keylockpane, BoxLayout.X_AXIS));
        keylockpane.setBorder(BorderFactory.createTitledBorder("The Keylock Configuration Panel"));
        keylockpane.add(Box.createRigidArea(new Dimension(10, 10)));
        keylockpane.add(typebox);
        keylockpane.add(Box.createRigidArea(new Dimension(10, 10)));
        keylockpane.add(setupPanel);
        keylockpane.add(Box.createRigidArea(new Dimension(10, 10)));
        keylockpane.add(Box.createVerticalGlue());
 
        Dimension opdim = new Dimension(670, 90);

        JPanel Operationpane = new JPanel();
        Operationpane.setLayout(new BoxLayout(Operationpane, BoxLayout.X_AXIS));
        Operationpane.setBorder(BorderFactory.createTitledBorder("The Keylock Position Function Setting Panel"));
        Operationpane.setPreferredSize(opdim);
        Operationpane.setMaximumSize(opdim);
        Operationpane.setMinimumSize(opdim);
        Operationpane.add(jcbKBlock);
        Operationpane.add(Box.createVerticalGlue());

        funcpane = new JPanel();
        funcpane.setLayout(new FlowLayout());

        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        add(keylockpane);

        // The keyboard-blocking function panel exists only in configuration format 1.
        if (mainfrm.g_configformat == 1) {

            add(Operationpane);
        }

        // Restores the saved type. doClick goes through the item listener, but a disabled radio
        // button ignores it, so the enable states are also set directly here.
        if (mainfrm.g_kltype == 0) {

            sel2Position.doClick();
            positionJRB[0].setEnabled(mainfrm.g_kbtype != 6);
            positionJRB[1].setEnabled(mainfrm.g_kbtype != 6);

            positionJRB[2].setEnabled(false);
            positionJRB[3].setEnabled(false);
            jcbKBlock.setEnabled(false);

        } else {

            sel4Position.doClick();
            positionJRB[0].setEnabled(mainfrm.g_kbtype != 6);
            positionJRB[1].setEnabled(mainfrm.g_kbtype != 6);

            // In format 0 the 4-position branch still keeps positions 2 and 3 and the checkbox
            // disabled.
            positionJRB[2].setEnabled(mainfrm.g_configformat == 1);
            positionJRB[3].setEnabled(mainfrm.g_configformat == 1);

            jcbKBlock.setEnabled(mainfrm.g_configformat == 1);
        }
    }

    /**
     * Item state change.
     */
    public void itemStateChanged(ItemEvent evt) {

        // Format 0 has no type selection, so item events change nothing.
        if (mainfrm.g_configformat == 0) {

            return;
        }

        // Only selections are handled; the deselection that the button group fires for the other
        // type button is ignored.
        if (evt.getStateChange() == ItemEvent.SELECTED) {

            if (evt.getSource() == sel2Position) {

                // Mirrors the enable states set in the mouse handlers and constructor, but does
                // not reset prefixes or click position 0.
                positionJRB[0].setEnabled(mainfrm.g_kbtype != 6);
                positionJRB[1].setEnabled(mainfrm.g_kbtype != 6);
                positionJRB[2].setEnabled(false);
                positionJRB[3].setEnabled(false);
                jcbKBlock.setEnabled(false);
                mainfrm.g_kltype = 0;
            }

            if (evt.getSource() == sel4Position) {

                positionJRB[0].setEnabled(mainfrm.g_kbtype != 6);
                positionJRB[1].setEnabled(mainfrm.g_kbtype != 6);
                positionJRB[2].setEnabled(mainfrm.g_configformat == 1);
                positionJRB[3].setEnabled(mainfrm.g_configformat == 1);
                jcbKBlock.setEnabled(mainfrm.g_configformat == 1);
                // This is the only path here that sets g_kltype to 1 without also touching
                // g_kblock.
                mainfrm.g_kltype = 1;
            }

            if (evt.getSource() == jcbKBlock) {

                if (jcbKBlock.isSelected()) {

                    mainfrm.g_kblock = 0;

                } else {

                    mainfrm.g_kblock = 1;
                }
            }
        }
    }
}

/* End of KeyLockConfig.java */
