/*
 * Lets the user group neighbouring PF keys into horizontal, vertical or quaternary combined keys,
 * and split them again, by editing the combined-type codes on the main frame's shared KbdPFKey
 * array. There are two ways in: a left-button drag from one key to another, handled by
 * CPFKeyPFKeyMouseListener, or a drag from one of the function buttons below onto a key, handled
 * by CPFKeyFunBtnListener. A right click opens a popup with a Degroup item. Each path sets
 * selectedPFKey and combPFKeytype and then calls processSelectedPFKey, which rewrites the codes on
 * two or four keys and rebuilds the pane from scratch. While a drag is in progress, the handlers
 * update the rectangle fields, and paintComponent draws them as a thick outline over the panel.
 */
package BrivoLor;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.event.MouseInputAdapter;

/**
*  for User create or remove Hor.or Ver.combined key from normal PF keys
*  need selected current keyboard configuration data
*/

public class CombinedPFKey extends JPanel {

    /**
     * Operation codes held in combPFKeytype to pick a branch of processSelectedPFKey. They are
     * separate from the combined-type codes stored on the keys themselves (1/2, 16/32,
     * 48/64/80/96).
     */
    protected static final int CREATE_HORIZONTAL_TYPE = 1;
    protected static final int CREATE_VERTICAL_TYPE = 2;
    protected static final int REMOVE_HORIZONTAL_TYPE = 3;
    protected static final int REMOVE_VERTICAL_TYPE = 4;
    protected static final int CREATE_QUATERNARY_TYPE = 5;
    protected static final int REMOVE_QUATERNARY_TYPE = 6;

    /**
     * Draggable function buttons, one per operation code, laid out in funbtnbox; the quaternary
     * pair is added only for keyboard types 2 and 7.
     */
    protected CombinedPFKeyBtn btnCreateHcpfk = null;
    protected CombinedPFKeyBtn btnCreateVcpfk = null;
    protected CombinedPFKeyBtn btnCreateQcpfk = null;
    protected CombinedPFKeyBtn btnRemoveHcpfk = null;
    protected CombinedPFKeyBtn btnRemoveVcpfk = null;
    protected CombinedPFKeyBtn btnRemoveQcpfk = null;
    protected int btnHorCPFK_X = 0;
    protected int btnHorCPFK_Y = 0;
    protected int btnVerCPFK_X = 0;
    protected int btnVerCPFK_Y = 0;

    /**
     * Drag outline in this panel's coordinates, read by paintComponent through drawThickRect;
     * width and height include 2 * rectThickness of padding.
     */
    protected int rectOrgX = 0;
    protected int rectOrgY = 0;
    protected int rectWidth = 0;
    protected int rectHeight = 0;
    /**
     * Start (X1/Y1, set on press) and current end (X2/Y2, set on drag) of a key-to-key drag, in
     * panel coordinates.
     */
    protected int pfrectX1 = 0;
    protected int pfrectX2 = 0;
    protected int pfrectY1 = 0;
    protected int pfrectY2 = 0;
    /**
     * Last values computed by getOffsetX/getOffsetY; each getter overwrites its field before
     * returning it.
     */
    protected int offsetX = 0;
    protected int offsetY = 0;

    /**
     * Shifts applied to the function-button outline origin: x moves left by 4, and y moves by -23
     * + 18, so 5 pixels up, relative to the cursor.
     */
    protected int orgShiftX = 4;
    protected int orgShiftY = 18;
    protected int btnOrgX = 0;
    protected int btnOrgY = 0;
    protected static final int FRAME_THICKNESS = 4;
    /**
     * Outline stroke count; it is set to FRAME_THICKNESS when a drag starts and to 0 afterwards,
     * which makes drawThickRect draw nothing.
     */
    protected int rectThickness = FRAME_THICKNESS;
    protected int thickness = 0;
    protected int offsetUI = 0;

    protected InputKbdPane inputkbdpane = null;
    protected CombinedPFKey dummyself = null;
    protected PrankConfigMain mainfrm = null;
    private Graphics g = null;

    private int combPFKeytype = 0;
    private boolean dragging = false;
    /**
     * True from a left press on a function button until its release; while set, entering a key
     * makes that key the drop target.
     */
    private boolean btnpressed = false;
    /**
     * True from a left press on a PF key until its release; while set, entering a key records it
     * as releasedBTN.
     */
    private boolean pfbtnpressed = false;
    /**
     * Anchor key of the group to build or split: the left key, the top key, or the left-top key.
     * processSelectedPFKey reaches the partner keys through its rightIndex, bottomIndex and
     * RBIndex.
     */
    protected KbdPFKey selectedPFKey = null;
    /**
     * Keys at the two ends of a key-to-key drag; releasedBTN goes back to null when the cursor
     * leaves a key, so releasing off any key groups nothing.
     */
    protected KbdPFKey pressedBTN = null;
    protected KbdPFKey releasedBTN = null;
    /**
     * Key that was right-clicked; the Degroup action maps it to its group's anchor.
     */
    protected KbdPFKey popupPressedBTN = null;

    /**
     * The main frame's array, indexed by key code, so pfkey[k.getKeyCode()] is k itself; the
     * neighbour fields hold key codes, or -1 where no neighbour exists.
     */
    protected KbdPFKey[] pfkey = null;
    protected Box funbtnbox = null;
    protected Box funbtnbox2 = null;

    protected JLayeredPane pfklayout = null;
    private JPanel mainpane = null;
    protected String pfkeymsg = "";

    /**
     * Right-click menu; only Degroup has a listener here.
     */
    protected JPopupMenu pm = new JPopupMenu();
    protected JMenuItem miDegroup = new JMenuItem("Degroup",KeyEvent.VK_D);
    protected JMenuItem miCancel = new JMenuItem("Cancel",KeyEvent.VK_C);

    /**
     * Binds pfkey only: mainfrm stays null and no listeners or layout are set up, so methods that
     * read mainfrm need the other constructor.
     */
    public CombinedPFKey(PrankConfigMain _mainfrm, int functionType) {
        pfkey = _mainfrm.g_pfkey;
    }




    public CombinedPFKey(PrankConfigMain _mainfrm) {
        mainfrm = _mainfrm;
        dummyself = this;
        pfkey = mainfrm.g_pfkey;
        // Extra vertical space for the text and button area; for example, g_GUIlinuxOffset = 2
        // adds 20 pixels, moving the buttons from y = 310 to y = 330.
        offsetUI = mainfrm.g_GUIlinuxOffset * 10;

        /*
         * for right click event on btnPFKey to degroup combinedPFKey_to_normalPFKey
         * combined type codes: 1/2 horizontal, 16/32 vertical, 48/64/80/96 quaternary
         */

        miDegroup.addActionListener(
            new ActionListener() {
                // Maps the clicked key's combined type to the group anchor and a remove operation.
                // Left or top parts (1, 16, 48) are the anchor themselves; the others step back
                // through leftIndex, topIndex or LTIndex. For a key whose type matches none of
                // these codes, neither field is set here.
                public void actionPerformed(ActionEvent e) {
                    int popupBTNcode = popupPressedBTN.getKeyCode();
                    if(pfkey[popupBTNcode].getCombinedType() == 1){
                        selectedPFKey = popupPressedBTN;
                        combPFKeytype = REMOVE_HORIZONTAL_TYPE;
                    }else
                    if(pfkey[popupBTNcode].getCombinedType() == 2){
                        // Code 2 is the right half of a horizontal pair, so its left neighbour
                        // holds code 1.
                        selectedPFKey = pfkey[pfkey[popupBTNcode].leftIndex];
                        combPFKeytype = REMOVE_HORIZONTAL_TYPE;
                    }else
                    if(pfkey[popupBTNcode].getCombinedType() == 16){
                        selectedPFKey = popupPressedBTN;
                        combPFKeytype = REMOVE_VERTICAL_TYPE;
                    }else
                    if(pfkey[popupBTNcode].getCombinedType() == 32){
                        // Code 32 is the bottom half of a vertical pair, so its top neighbour
                        // holds code 16.
                        selectedPFKey = pfkey[pfkey[popupBTNcode].topIndex];
                        combPFKeytype = REMOVE_VERTICAL_TYPE;
                    }else
                    if(pfkey[popupBTNcode].getCombinedType() == 48){
                        selectedPFKey = popupPressedBTN;
                        combPFKeytype = REMOVE_QUATERNARY_TYPE;
                    }else
                    if(pfkey[popupBTNcode].getCombinedType() == 64){
                        // Code 64 is the right-top key of a quaternary group and code 80 the
                        // bottom-left, so the anchor is one step left or up; code 96, the
                        // bottom-right, reaches it through LTIndex.
                        selectedPFKey = pfkey[pfkey[popupBTNcode].leftIndex];
                        combPFKeytype = REMOVE_QUATERNARY_TYPE;
                    }else
                    if(pfkey[popupBTNcode].getCombinedType() == 80){
                        selectedPFKey = pfkey[pfkey[popupBTNcode].topIndex];
                        combPFKeytype = REMOVE_QUATERNARY_TYPE;
                    }else
                    if(pfkey[popupBTNcode].getCombinedType() == 96){
                        selectedPFKey = pfkey[pfkey[popupBTNcode].LTIndex];
                        combPFKeytype = REMOVE_QUATERNARY_TYPE;
                    }
                    // Clears the target's outline before the rebuild; processSelectedPFKey then
                    // checks the codes of every part and ignores the request if they do not match
                    // the expected group.
                    if(selectedPFKey != null){
                        selectedPFKey.setPaintRect(false);
                        processSelectedPFKey();
                        // Zero thickness stops paintComponent from drawing a leftover outline.
                        rectThickness = 0;
                        repaint();
                    }
                }
            }
        );


        pm.add(miDegroup);
        pm.add(miCancel);



        // One shared listener instance serves every key; it tells keys apart by e.getSource().
        CPFKeyPFKeyMouseListener pfkeymouselis = new CPFKeyPFKeyMouseListener();
        for (int i = 0; i < pfkey.length; i++) {
            pfkey[i].setParent(this);
            // Strips every mouse listener the key already had, so that only this panel's drag and
            // popup handling responds to clicks on keys.
            MouseListener[] tmpmlis = pfkey[i].getListeners(MouseListener.class);
            for (int j = 0; j < tmpmlis.length; j++) {
                pfkey[i].removeMouseListener(tmpmlis[j]);
            }
            pfkey[i].addMouseListener(pfkeymouselis);
            pfkey[i].addMouseMotionListener(pfkeymouselis);
            // Refreshes the key image so it shows its current combined type.
            pfkey[i].updateIcon();

        }

        CPFKeyFunBtnListener cpfkfunbtnlis = new CPFKeyFunBtnListener();
        ImageIcon curIcon = null;
        String imagepath = "/BrivoLor/KeyImage/common/";
        curIcon = new ImageIcon(getClass().getResource(imagepath + "add_h_double.jpg"));
        btnCreateHcpfk = new CombinedPFKeyBtn(curIcon, CREATE_HORIZONTAL_TYPE);
        btnCreateHcpfk.setToolTipText("make horizontal double-key");
        btnCreateHcpfk.setParent(this);
        btnCreateHcpfk.addMouseListener(cpfkfunbtnlis);
        btnCreateHcpfk.addMouseMotionListener(cpfkfunbtnlis);

        curIcon = new ImageIcon(getClass().getResource(imagepath + "add_v_double.jpg"));
        btnCreateVcpfk = new CombinedPFKeyBtn(curIcon, CREATE_VERTICAL_TYPE);
        btnCreateVcpfk.setToolTipText("make vertical double-key");
        btnCreateVcpfk.setParent(this);
        btnCreateVcpfk.addMouseListener(cpfkfunbtnlis);
        btnCreateVcpfk.addMouseMotionListener(cpfkfunbtnlis);

        curIcon = new ImageIcon(getClass().getResource(imagepath + "remove_h_double.jpg"));
        btnRemoveHcpfk = new CombinedPFKeyBtn(curIcon, REMOVE_HORIZONTAL_TYPE);
        btnRemoveHcpfk.setToolTipText("remove horizontal double-key");
        btnRemoveHcpfk.setParent(this);
        btnRemoveHcpfk.addMouseListener(cpfkfunbtnlis);
        btnRemoveHcpfk.addMouseMotionListener(cpfkfunbtnlis);

        curIcon = new ImageIcon(getClass().getResource(imagepath + "remove_v_double.jpg"));
        btnRemoveVcpfk = new CombinedPFKeyBtn(curIcon, REMOVE_VERTICAL_TYPE);
        btnRemoveVcpfk.setToolTipText("remove vertical double-key");
        btnRemoveVcpfk.setParent(this);
        btnRemoveVcpfk.addMouseListener(cpfkfunbtnlis);
        btnRemoveVcpfk.addMouseMotionListener(cpfkfunbtnlis);

        curIcon = new ImageIcon(getClass().getResource(imagepath + "add_q_double.jpg"));
        btnCreateQcpfk = new CombinedPFKeyBtn(curIcon, CREATE_QUATERNARY_TYPE);
        btnCreateQcpfk.setToolTipText("make quaternary double-key");
        btnCreateQcpfk.setParent(this);
        // Quaternary buttons are enabled only when g_configformat is 1, which matches the
        // g_configformat == 0 guard in processSelectedPFKey.
        btnCreateQcpfk.setEnabled(mainfrm.g_configformat == 1);
        btnCreateQcpfk.addMouseListener(cpfkfunbtnlis);
        btnCreateQcpfk.addMouseMotionListener(cpfkfunbtnlis);

        curIcon = new ImageIcon(getClass().getResource(imagepath + "remove_q_double.jpg"));
        btnRemoveQcpfk = new CombinedPFKeyBtn(curIcon, REMOVE_QUATERNARY_TYPE);
        btnRemoveQcpfk.setToolTipText("remove quaternary double-key");
        btnRemoveQcpfk.setParent(this);
        btnRemoveQcpfk.setEnabled(mainfrm.g_configformat == 1);
        btnRemoveQcpfk.addMouseListener(cpfkfunbtnlis);
        btnRemoveQcpfk.addMouseMotionListener(cpfkfunbtnlis);

        // Built once here, before makeWholePane, because every rebuild re-adds this same box after
        // removeAll.
        funbtnbox = new Box(BoxLayout.X_AXIS);
        funbtnbox.add(btnCreateHcpfk);
        funbtnbox.add(Box.createRigidArea(new Dimension(30, 10)));
        funbtnbox.add(btnCreateVcpfk);
        funbtnbox.add(Box.createRigidArea(new Dimension(30, 10)));
        // quaternary keys are only offered for keyboard types 2 and 7
        if(mainfrm.g_kbtype == 2 || mainfrm.g_kbtype == 7) {
            funbtnbox.add(btnCreateQcpfk);
            funbtnbox.add(Box.createRigidArea(new Dimension(30, 10)));
        }
        funbtnbox.add(btnRemoveHcpfk);
        funbtnbox.add(Box.createRigidArea(new Dimension(30, 10)));
        funbtnbox.add(btnRemoveVcpfk);
        funbtnbox.add(Box.createRigidArea(new Dimension(30, 10)));
        if(mainfrm.g_kbtype == 2 || mainfrm.g_kbtype == 7) {
            funbtnbox.add(btnRemoveQcpfk);
            funbtnbox.add(Box.createRigidArea(new Dimension(30, 10)));
        }
        // Absolute positioning: the outline maths assumes children sit at the fixed setBounds
        // positions used in makeWholePane.
        setLayout(null);
        makeWholePane();
    }

    /**
     * Builds a fresh key layout and places it, the help text and funbtnbox by keyboard type;
     * processSelectedPFKey calls it again after each change so the icons and grouping are shown
     * anew.
     */
    private void makeWholePane() {

        pfklayout = new PFKeyLayout(mainfrm).makePFKeyLayout();
        // The x/y origins here must match getOffsetX/getOffsetY, e.g. (40, 10) for types 1 and 7,
        // because drag and overlap coordinates are derived from those getters; other kbtype values
        // leave the bounds unset here.
        if(mainfrm.g_kbtype == 1) {
            pfklayout.setBounds(40, 10, 670, 180);
        }else
        if(mainfrm.g_kbtype == 2) {
            pfklayout.setBounds(120, 20, 670, 180);
        }else
        if(mainfrm.g_kbtype == 3) {
            pfklayout.setBounds(130, 40, 670, 160);
        }else
        if(mainfrm.g_kbtype == 4) {
            pfklayout.setBounds(250, 0, 670, 210);
        }else
        if(mainfrm.g_kbtype == 5) {
            pfklayout.setBounds(250, 0, 670, 210);
        }else
        if(mainfrm.g_kbtype == 6) {
            pfklayout.setBounds(250, 0, 670, 210);
        }else
        if(mainfrm.g_kbtype == 7) {
            pfklayout.setBounds(40, 10, 670, 180);
        }
        add(pfklayout);

        Box textbox = new Box(BoxLayout.X_AXIS);
        Box msgbox = new Box(BoxLayout.Y_AXIS);
        // Types 2 and 7 support four-key groups, so their hint mentions 4 keys, their box starts
        // further left at x = 122, and they get the quaternary help line.
        JLabel msglab0 = (mainfrm.g_kbtype != 2 && mainfrm.g_kbtype != 7 ?
            new JLabel("Drag over 2 Keys and Drop to Group, Right Click a Key to Degroup,") : new JLabel("Drag over 2 or 4 Keys and Drop to Group, Right Click a Key to Degroup,"));
        JLabel msglab1 = new JLabel("or Drag a Function below to above and Drop to Group or Degroup.");
        JLabel msglab2 = new JLabel("Group horizontal doubled key uses the left key content as doubled key initial value.");
        JLabel msglab3 = new JLabel("Group vertical doubled key uses the top key content as doubled key initial value.");
        JLabel msglab4 = new JLabel("Group quaternary key uses the left-top key content as quaternary key initial value.");

        msglab0.setForeground(Color.blue);
        msglab1.setForeground(Color.blue);
        // offsetUI grows the text box and pushes funbtnbox down by the same amount so the two do
        // not overlap.
        textbox.setBounds(110, 220, 670, 90 + offsetUI);
        if(mainfrm.g_kbtype != 2 && mainfrm.g_kbtype != 7){
            funbtnbox.setBounds(190, 310 + offsetUI, 670, 100);
        }else
            funbtnbox.setBounds(122, 310 + offsetUI, 670, 100);
        msgbox.add(msglab0);
        msgbox.add(msglab1);
        msgbox.add(msglab2);
        msgbox.add(msglab3);
        if(mainfrm.g_kbtype == 2 || mainfrm.g_kbtype == 7){
            msgbox.add(msglab4);
        }

        textbox.add(msgbox);
        add(textbox);
        add(funbtnbox);

        // Needed after adding children to a visible container so the new layout shows.
        validate();
        setVisible(true);
    }

    /**
     * Handles presses, drags, releases and hover on the PF keys themselves: a left drag between
     * two keys requests a group, and a right click opens the Degroup popup.
     */
    class CPFKeyPFKeyMouseListener extends MouseInputAdapter implements MouseMotionListener {

        public void mouseMoved(MouseEvent e) {}

        /**
         * Hover is what picks a target: during a function-button drag the entered key becomes
         * selectedPFKey with an outline, and during a key drag it becomes the release key.
         */
        public void mouseEntered(MouseEvent e) {
            CombinedPFKey.this.repaint();
            if (btnpressed) {
                selectedPFKey = (KbdPFKey) e.getSource();
                selectedPFKey.setPaintRect(true);
            }

            if (pfbtnpressed) {
                releasedBTN = (KbdPFKey) e.getSource();
            }
        }

        /**
         * Leaving a key drops it as a target, so a drop over empty space does nothing.
         */
        public void mouseExited(MouseEvent e) {
            if (btnpressed) {
                if(selectedPFKey != null) {
                    selectedPFKey.setPaintRect(false);
                    selectedPFKey = null;
                    CombinedPFKey.this.repaint();
                }
            }

            if (pfbtnpressed) {
                releasedBTN = null;
            }

        }

        /**
         * Left press starts a key drag; the start point is the key's location plus its parent's
         * location plus the event offset, which puts it in panel coordinates.
         */
        public void mousePressed(MouseEvent e) {
            if(e.getButton()==MouseEvent.BUTTON1){
                selectedPFKey = null;
                pfbtnpressed = true;
                pressedBTN = (KbdPFKey) e.getSource();
                rectThickness = FRAME_THICKNESS;
                pfrectX1 = e.getX() + ((JButton) e.getSource()).getLocation().x + ((((JButton) e.getSource()).getParent()).getLocation()).x;
                pfrectY1 = e.getY() + ((JButton) e.getSource()).getLocation().y + ((((JButton) e.getSource()).getParent()).getLocation()).y;
            }else
            if(e.getButton()==MouseEvent.BUTTON3){
                popupPressedBTN = (KbdPFKey) e.getSource();
                // Shows the popup at the click point converted to this panel's coordinates the
                // same way as the drag start point.
                pm.show(CombinedPFKey.this, e.getX() + ((JButton) e.getSource()).getLocation().x + ((((JButton) e.getSource()).getParent()).getLocation()).x,
                e.getY() + ((JButton) e.getSource()).getLocation().y + ((((JButton) e.getSource()).getParent()).getLocation()).y);

            }else{
                return;
            }
        }

        /**
         * Decides from the pressed and released keys which group to build. The lower key code is
         * normally the anchor, and the other key must be its right or bottom neighbour. For
         * example, a drag from key 5 to key 6 with pfkey[5].rightIndex == 6 gives a horizontal
         * pair anchored at 5; dragging 6 to 5 reaches the same result through rightbtn2.
         */
        public void mouseReleased(MouseEvent e) {

            // Right and middle releases are ignored, so the right-click popup path never triggers
            // grouping.
            if(e.getButton() != MouseEvent.BUTTON1){
                return;
            }

            if (pfbtnpressed) {
                int rightbtn1 = 0;
                int rightbtn2 = 0;
                int bottombtn1 = 0;
                int bottombtn2 = 0;
                int RBIbtn1 = 0;
                int LBIbtn1 = 0;
                int RTIbtn1 = 0;
                int LTIbtn1 = 0;
                // The diagonal neighbour indexes are read only from the pressed key; the released
                // key is matched against them.
                if (pressedBTN != null && releasedBTN != null) {
                    int pressedK = pressedBTN.getKeyCode();
                    int releasedK = releasedBTN.getKeyCode();
                    rightbtn1 = pfkey[pressedK].rightIndex;
                    rightbtn2 = pfkey[releasedK].rightIndex;
                    bottombtn1 = pfkey[pressedK].bottomIndex;
                    bottombtn2 = pfkey[releasedK].bottomIndex;
                    RBIbtn1 = pfkey[pressedK].RBIndex;
                    LBIbtn1 = pfkey[pressedK].LBIndex;
                    RTIbtn1 = pfkey[pressedK].RTIndex;
                    LTIbtn1 = pfkey[pressedK].LTIndex;

                    // The pressed key has the lower code, so it is tried as the top or left key
                    // first.
                    if(pressedK < releasedK){
                        selectedPFKey = pressedBTN;
                         // Vertical is tested before horizontal, so a key that is both the bottom
                         // and the right neighbour is grouped vertically.
                         if(bottombtn1 == releasedK) {
                            combPFKeytype = CREATE_VERTICAL_TYPE;
                         }else
                         if(rightbtn1 == releasedK) {
                            combPFKeytype = CREATE_HORIZONTAL_TYPE;
                         }else
                         if(mainfrm.g_kbtype == 2 || mainfrm.g_kbtype == 7){

                             // In the RB and LB cases the released key is the pressed key's
                             // bottom-right or bottom-left diagonal; in the LT and RT cases it is
                             // a top diagonal.
                             if(RBIbtn1 == releasedK) { // the pressed key becomes the left-top key
                                combPFKeytype = CREATE_QUATERNARY_TYPE;
                             }else
                             if(LBIbtn1 == releasedK) { // the pressed key's left key becomes the left-top key
                                selectedPFKey = pfkey[pfkey[pressedK].leftIndex];
                                combPFKeytype = CREATE_QUATERNARY_TYPE;
                             }else
                             if(bottombtn2 == pressedK) { // the released key becomes the top key
                                selectedPFKey = releasedBTN;
                                combPFKeytype = CREATE_VERTICAL_TYPE;
                             }else
                             if(LTIbtn1 == releasedK) { // the released key becomes the left-top key
                                selectedPFKey = releasedBTN;
                                combPFKeytype = CREATE_QUATERNARY_TYPE;
                             }else
                             if(RTIbtn1 == releasedK) { // the released key's left key becomes the left-top key
                                selectedPFKey = pfkey[pfkey[releasedK].leftIndex];
                                combPFKeytype = CREATE_QUATERNARY_TYPE;
                             }
                         }else {
                              // Keyboard types without quaternary support and with no straight
                              // neighbour match produce no group.
                              selectedPFKey = null;
                         }
                    }else { // pressedK >= releasedK
                        // Reverse drag, including a release on the pressed key itself; the
                        // released key is tried as the anchor first.
                        selectedPFKey = releasedBTN;
                        // Uses the released key's neighbours: bottombtn2 == pressedK means the
                        // pressed key lies directly below the released one.
                        if(bottombtn2 == pressedK) {
                            combPFKeytype = CREATE_VERTICAL_TYPE;
                        }else
                        if(rightbtn2 == pressedK) {
                            combPFKeytype = CREATE_HORIZONTAL_TYPE;
                        }else
                        if(mainfrm.g_kbtype == 2 || mainfrm.g_kbtype == 7){
                            if(RTIbtn1 == releasedK) { // the released key's left key becomes the left-top key
                                selectedPFKey = pfkey[pfkey[releasedK].leftIndex];
                                combPFKeytype = CREATE_QUATERNARY_TYPE;
                            }else
                            if(LTIbtn1 == releasedK) { // the released key becomes the left-top key
                                combPFKeytype = CREATE_QUATERNARY_TYPE;
                            }else
                            if(bottombtn1 == releasedK) { // the pressed key becomes the top key
                                selectedPFKey = pressedBTN;
                                combPFKeytype = CREATE_VERTICAL_TYPE;
                            }else
                            if(RBIbtn1 == releasedK) { // the pressed key becomes the left-top key
                                selectedPFKey = pressedBTN;
                                combPFKeytype = CREATE_QUATERNARY_TYPE;
                            }else
                            if(LBIbtn1 == releasedK) { // the pressed key's left key becomes the left-top key
                                selectedPFKey = pfkey[pfkey[pressedK].leftIndex];
                                combPFKeytype = CREATE_QUATERNARY_TYPE;
                            }
                        }else{
                           selectedPFKey = null;
                        }
                    }
                }
                // Applies the group, then hides the outline by zeroing its thickness.
                if (selectedPFKey != null) {
                    selectedPFKey.setPaintRect(false);
                    processSelectedPFKey();
                    rectThickness = 0;
                    repaint();
                }
            }
            // Clears the key-drag state so the next press starts fresh.
            pfbtnpressed = false;
            pressedBTN = null;
            releasedBTN = null;

            // If a function-button drag ends with the release routed here, its target is applied
            // as well.
            if (btnpressed) {
                if (selectedPFKey != null) {
                    selectedPFKey.setPaintRect(false);
                    processSelectedPFKey();
                    repaint();
                }
            }
            rectThickness = 0;
            // Resets the operation so a later call to processSelectedPFKey without a new choice
            // matches no case.
            combPFKeytype = 0;
            CombinedPFKey.this.repaint();
        }

        /**
         * Turns the press point and the current point into a normalised outline. For example, x1 =
         * 100, x2 = 160 and thickness 4 give rectOrgX 100 and rectWidth 68; drawThickRect then
         * draws widths 60 down to 54, so the outer frame spans exactly the dragged 60 pixels.
         */
        public void mouseDragged(MouseEvent e) {
            // The end point adds getOffsetX/getOffsetY, the layout origin set in makeWholePane,
            // where the start point adds the parent's location.
            pfrectX2 = e.getX() + ((JButton)e.getSource()).getLocation().x + getOffsetX();
            pfrectY2 = e.getY() + ((JButton)e.getSource()).getLocation().y + getOffsetY();

            if (pfrectX1 <= pfrectX2) {
                rectOrgX = pfrectX1;
                rectWidth = pfrectX2 - pfrectX1 + 2 * rectThickness;
            } else {
                rectOrgX = pfrectX2;
                rectWidth = pfrectX1 - pfrectX2 + 2 * rectThickness;

            }

            if (pfrectY1 <= pfrectY2) {
                rectOrgY = pfrectY1;
                rectHeight = pfrectY2 - pfrectY1 + 2 * rectThickness;
            } else {
                rectOrgY = pfrectY2;
                rectHeight = pfrectY1 - pfrectY2 + 2 * rectThickness;
            }
            CombinedPFKey.this.repaint();
        }
    }

    /**
     * Applies combPFKeytype to selectedPFKey and its partner keys, then rebuilds the pane. Any
     * failed precondition returns early and skips the rebuild: a missing neighbour (index -1), a
     * partner already grouped, a group whose parts do not carry the expected codes, or a
     * quaternary request while g_configformat is 0.
     */
    protected void processSelectedPFKey() {
        if(selectedPFKey == null){
            return;
        }
        int sKey = selectedPFKey.getKeyCode();
    	switch(combPFKeytype)  {
             case CREATE_HORIZONTAL_TYPE:
                 // rightIndex -1 means the anchor sits on the right edge and has no partner.
                 if(selectedPFKey.rightIndex == -1) {
                    return;
                 }
                 // Both keys must be ungrouped (type 0); otherwise nothing changes and Modified
                 // stays false.
                 if(pfkey[sKey].getCombinedType() == 0 &&
                 pfkey[pfkey[sKey].rightIndex].getCombinedType() == 0){
                     mainfrm.Modified = true;
                     pfkey[sKey].setCombinedType(1);
                     pfkey[sKey].setEnabled(true);
                     pfkey[pfkey[sKey].rightIndex].setCombinedType(2);
                     pfkey[pfkey[sKey].rightIndex].setEnabled(true);
                     // The partner takes the anchor's byte sequence, so the combined key starts
                     // out with the left key's content.
                     pfkey[pfkey[sKey].rightIndex].setDefSeqByteArray(pfkey[sKey].getDefSeqByteArray());
                     pfkey[sKey].updateIcon();
                     pfkey[pfkey[sKey].rightIndex].updateIcon();
                     // Trims long content for the status line. If the text is over 50 characters
                     // and has three spaces at or after index 50, it is cut there and " ..." is
                     // added; for example, an 80-character string with "   " at index 62 becomes
                     // its first 62 characters plus " ...".
                     String tmp = pfkey[sKey].makeContent(true);
                     if (tmp.length() > 50 && tmp.indexOf("   ", 50) != -1) {
                         tmp = tmp.substring(0, tmp.indexOf("   ", 50)) + " ...";
                     }
                     mainfrm.printStatusMsg("Create horizontal double key, content is: " + tmp);
                 }else{
                     return;
                 }
                 break;

             case CREATE_VERTICAL_TYPE:
                 if(selectedPFKey.bottomIndex == -1) {
                    return;
                 }
                 if(pfkey[sKey].getCombinedType() == 0 &&
                 pfkey[pfkey[sKey].bottomIndex].getCombinedType() == 0){
                     mainfrm.Modified = true;
                     pfkey[sKey].setCombinedType(16);
                     pfkey[sKey].setEnabled(true);
                     pfkey[pfkey[sKey].bottomIndex].setCombinedType(32);
                     pfkey[pfkey[sKey].bottomIndex].setEnabled(true);
                     // The bottom key takes the top key's sequence, so the top key sets the
                     // initial value.
                     pfkey[pfkey[sKey].bottomIndex].setDefSeqByteArray(pfkey[sKey].getDefSeqByteArray());
                     pfkey[sKey].updateIcon();
                     pfkey[pfkey[sKey].bottomIndex].updateIcon();
                     String tmp = pfkey[sKey].makeContent(true);
                     if (tmp.length() > 50 && tmp.indexOf("   ", 50) != -1) {
                         tmp = tmp.substring(0, tmp.indexOf("   ", 50)) + " ...";
                     }
                     mainfrm.printStatusMsg("Create vertical double key, content is: " + tmp);
                 }else{
                     return;
                 }
                 break;

             case REMOVE_HORIZONTAL_TYPE:
                 if(selectedPFKey.rightIndex == -1) {
                    return;
                 }
                 // Removal requires the exact pair codes 1 and 2 on the anchor and its right
                 // neighbour; a right-click on a lone key reaches here with other codes and is
                 // ignored.
                 if(pfkey[sKey].getCombinedType() == 1 &&
                 pfkey[pfkey[sKey].rightIndex].getCombinedType() == 2){
                     mainfrm.Modified = true;
                     pfkey[sKey].setCombinedType(0);
                     pfkey[sKey].setEnabled(true);
                     pfkey[pfkey[sKey].rightIndex].setCombinedType(0);
                     pfkey[pfkey[sKey].rightIndex].setEnabled(true);
                     // The partner is set visible again because a grouped partner may have been
                     // hidden by the layout.
                     pfkey[pfkey[sKey].rightIndex].setVisible(true);
                     pfkey[sKey].updateIcon();
                     pfkey[pfkey[sKey].rightIndex].updateIcon();
                     mainfrm.printStatusMsg("remove horizontal double key");
                 }else{
                     return;
                 }
                 break;

             case REMOVE_VERTICAL_TYPE:
                 if(selectedPFKey.bottomIndex == -1) {
                    return;
                 }
                 if(pfkey[sKey].getCombinedType() == 16 &&
                 pfkey[pfkey[sKey].bottomIndex].getCombinedType() == 32){
                     mainfrm.Modified = true;
                     pfkey[sKey].setCombinedType(0);
                     pfkey[sKey].setEnabled(true);
                     pfkey[pfkey[sKey].bottomIndex].setCombinedType(0);
                     pfkey[pfkey[sKey].bottomIndex].setEnabled(true);
                     pfkey[pfkey[sKey].bottomIndex].setVisible(true);
                     pfkey[sKey].updateIcon();
                     pfkey[pfkey[sKey].bottomIndex].updateIcon();
                     mainfrm.printStatusMsg("remove vertical double key");
                 }else{
                     return;
                 }
                 break;

             case CREATE_QUATERNARY_TYPE:
                 // A config format of 0 cannot hold quaternary keys, so both quaternary cases stop
                 // here.
                 if(mainfrm.g_configformat == 0) {
                     return;
                 }
                 // All three partners, right, bottom and bottom-right, must exist before any of
                 // them is touched.
                 if(selectedPFKey.bottomIndex == -1 ||
                 selectedPFKey.rightIndex == -1 ||
                 selectedPFKey.RBIndex == -1){
                     return;
                 }
                 // All four keys must be ungrouped; the codes 48/64/80/96 mark the left-top,
                 // right-top, bottom-left and bottom-right parts.
                 if(pfkey[sKey].getCombinedType() == 0 &&
                 pfkey[pfkey[sKey].rightIndex].getCombinedType() == 0 &&
                 pfkey[pfkey[sKey].bottomIndex].getCombinedType() == 0 &&
                 pfkey[pfkey[sKey].RBIndex].getCombinedType() == 0){
                     mainfrm.Modified = true;
                     pfkey[sKey].setCombinedType(48);
                     pfkey[sKey].setEnabled(true);
                     pfkey[pfkey[sKey].rightIndex].setCombinedType(64);
                     pfkey[pfkey[sKey].rightIndex].setEnabled(true);
                     // All three partners copy the left-top key's sequence.
                     pfkey[pfkey[sKey].rightIndex].setDefSeqByteArray(pfkey[sKey].getDefSeqByteArray());
                     pfkey[pfkey[sKey].bottomIndex].setCombinedType(80);
                     pfkey[pfkey[sKey].bottomIndex].setEnabled(true);
                     pfkey[pfkey[sKey].bottomIndex].setDefSeqByteArray(pfkey[sKey].getDefSeqByteArray());
                     pfkey[pfkey[sKey].RBIndex].setCombinedType(96);
                     pfkey[pfkey[sKey].RBIndex].setEnabled(true);
                     pfkey[pfkey[sKey].RBIndex].setDefSeqByteArray(pfkey[sKey].getDefSeqByteArray());
                     pfkey[sKey].updateIcon();
                     pfkey[pfkey[sKey].rightIndex].updateIcon();
                     pfkey[pfkey[sKey].bottomIndex].updateIcon();
                     pfkey[pfkey[sKey].RBIndex].updateIcon();
                     String tmp = pfkey[sKey].makeContent(true);
                     if (tmp.length() > 50 && tmp.indexOf("   ", 50) != -1) {
                         tmp = tmp.substring(0, tmp.indexOf("   ", 50)) + " ...";
                     }
                     mainfrm.printStatusMsg("Create quaternary key, content is: " + tmp);
                 }else{
                     return;
                 }
                 break;

             case REMOVE_QUATERNARY_TYPE:
                 if(mainfrm.g_configformat == 0) {
                     return;
                 }
                 if(selectedPFKey.bottomIndex == -1 || selectedPFKey.rightIndex == -1 || selectedPFKey.RBIndex == -1) {
                    return;
                 }
                 // Only a complete, correctly coded four-key group is split; all four return to
                 // type 0 and the partners become visible.
                 if(pfkey[sKey].getCombinedType() == 48 &&
                 pfkey[pfkey[sKey].rightIndex].getCombinedType() == 64 &&
                 pfkey[pfkey[sKey].bottomIndex].getCombinedType() == 80 &&
                 pfkey[pfkey[sKey].RBIndex].getCombinedType() == 96){
                     mainfrm.Modified = true;
                     pfkey[sKey].setCombinedType(0);
                     pfkey[sKey].setEnabled(true);
                     pfkey[pfkey[sKey].rightIndex].setCombinedType(0);
                     pfkey[pfkey[sKey].rightIndex].setEnabled(true);
                     pfkey[pfkey[sKey].rightIndex].setVisible(true);
                     pfkey[pfkey[sKey].bottomIndex].setCombinedType(0);
                     pfkey[pfkey[sKey].bottomIndex].setEnabled(true);
                     pfkey[pfkey[sKey].bottomIndex].setVisible(true);
                     pfkey[pfkey[sKey].RBIndex].setCombinedType(0);
                     pfkey[pfkey[sKey].RBIndex].setEnabled(true);
                     pfkey[pfkey[sKey].RBIndex].setVisible(true);
                     pfkey[sKey].updateIcon();
                     pfkey[pfkey[sKey].rightIndex].updateIcon();
                     pfkey[pfkey[sKey].bottomIndex].updateIcon();
                     pfkey[pfkey[sKey].RBIndex].updateIcon();
                     mainfrm.printStatusMsg("remove quaternary double key");
                 }else{
                     return;
                 }
                 break;

        }

        // A successful change, or an operation code matching no case, clears all children and
        // rebuilds, so the new PFKeyLayout draws the updated groups.
        if (isAncestorOf(pfklayout)) {
            removeAll();
        }
        makeWholePane();

    }

    /**
     * Handles drags that start on a function button: the press chooses the operation and outline
     * size, hover over keys (in the key listener) picks the target, and the release applies it.
     */
    class CPFKeyFunBtnListener implements MouseMotionListener, MouseListener {
        public void mouseClicked(MouseEvent e) {
        }

        public void mouseEntered(MouseEvent e) {
            CombinedPFKey.this.repaint();
        }

        public void mouseExited(MouseEvent e) {
        }

        public void mouseMoved(MouseEvent e) {
        }

        /**
         * Moves the fixed-size outline with the cursor, using the same origin formula as
         * mousePressed.
         */
        public void mouseDragged(MouseEvent e) {
            CombinedPFKey.this.repaint();
            rectOrgX = e.getX() + ((JButton) e.getSource()).getLocation().x + funbtnbox.getLocation().x - orgShiftX;
            rectOrgY = e.getY() + ((JButton) e.getSource()).getLocation().y + funbtnbox.getLocation().y - 23 + orgShiftY;
        }

        /**
         * Only a left press starts a function drag; selectedPFKey is cleared so that a stale
         * target is never applied.
         */
        public void mousePressed(MouseEvent e) {
            if(e.getButton() != MouseEvent.BUTTON1){
                return;
            }
            selectedPFKey = null;
            btnpressed = true;
            CombinedPFKey.this.repaint();
            rectThickness = FRAME_THICKNESS;
            if (e.getSource() == btnCreateHcpfk) {
                combPFKeytype = CREATE_HORIZONTAL_TYPE;
                // Outline sizes are multiples of one key cell, 24 wide and 23 high: two cells
                // across for horizontal, two down for vertical, and 2×2 for quaternary.
                rectWidth = 48;
                rectHeight = 23;
            } else if (e.getSource() == btnCreateVcpfk) {
                combPFKeytype = CREATE_VERTICAL_TYPE;
                rectWidth = 24;
                rectHeight = 23 * 2;
            } else if (e.getSource() == btnRemoveHcpfk) {
                combPFKeytype = REMOVE_HORIZONTAL_TYPE;
                rectWidth = 48;
                rectHeight = 23;
            } else if (e.getSource() == btnRemoveVcpfk) {
                combPFKeytype = REMOVE_VERTICAL_TYPE;
                rectWidth = 24;
                rectHeight = 23 * 2;
            } else if(e.getSource() == btnCreateQcpfk) {
                combPFKeytype = CREATE_QUATERNARY_TYPE;
                rectWidth = 48;
                rectHeight = 23 * 2;
            } else if(e.getSource() == btnRemoveQcpfk) {
                combPFKeytype = REMOVE_QUATERNARY_TYPE;
                rectWidth = 48;
                rectHeight = 23 * 2;
            }
            // Places the outline near the cursor in panel coordinates by adding the button's and
            // funbtnbox's locations.
            rectOrgX = e.getX() + ((JButton) e.getSource()).getLocation().x + funbtnbox.getLocation().x - orgShiftX;
            rectOrgY = e.getY() + ((JButton) e.getSource()).getLocation().y + funbtnbox.getLocation().y - 23 + orgShiftY;

        }

        /**
         * Applies whatever key was last entered during the drag; with no target,
         * processSelectedPFKey returns at once.
         */
        public void mouseReleased(MouseEvent e) {

            if(e.getButton() != MouseEvent.BUTTON1){
                return;
            }
            btnpressed = false;
            if (selectedPFKey != null) {
                selectedPFKey.setPaintRect(false);
            }
            processSelectedPFKey();
            // Hides the outline after the drop.
            rectThickness = 0;
            repaint();
        }
    }

    /**
     * Paints the normal panel first, then draws the outline on top.
     */
    public void paintComponent(Graphics _g) {
        super.paintComponent(_g);
        drawThickRect(_g);
    }

    public void drawThickRect(Graphics _g) {
        drawThickRect(_g, rectOrgX, rectOrgY, rectWidth, rectHeight, rectThickness);
    }

    /**
     * Draws thickness nested rectangles, each inset by one pixel. The width and height passed in
     * include 8 pixels of padding, which the first rectangle removes.
     */
    protected static void drawThickRect(Graphics g, int x, int y, int width, int height, int thickness) {
        for (int i = 0; i < thickness; i++)
            g.drawRect(x + i, y + i, width - 8 - 2 * i, height - 8 - 2 * i);
    }

    /**
     * Returns the x origin of the key layout for the current keyboard type, matching
     * makeWholePane's setBounds; for an unlisted type the previous offsetX is returned, 0 at
     * first.
     */
    protected int getOffsetX() {
        if(mainfrm.g_kbtype == 1) {
            offsetX = 40;
        } else if(mainfrm.g_kbtype == 2) {
            offsetX = 120;
        } else if(mainfrm.g_kbtype == 3) {
            offsetX = 130;
        } else if(mainfrm.g_kbtype == 4) {
            offsetX = 250;
        } else if(mainfrm.g_kbtype == 5) {
            offsetX = 250;
        } else if(mainfrm.g_kbtype == 6) {
            offsetX = 250;
        } else if(mainfrm.g_kbtype == 7) {
            offsetX = 40;
        }
        return offsetX;
    }

    /**
     * Same as getOffsetX for the y origin: 10, 20 or 40 for types 1/7, 2 and 3, and 0 for types 4
     * to 6.
     */
    protected int getOffsetY() {
        if(mainfrm.g_kbtype == 1) {
            offsetY = 10;
        } else if(mainfrm.g_kbtype == 2) {
            offsetY = 20;
        } else if(mainfrm.g_kbtype == 3) {
            offsetY = 40;
        } else if(mainfrm.g_kbtype == 4) {
            offsetY = 0;
        } else if(mainfrm.g_kbtype == 5) {
            offsetY = 0;
        } else if(mainfrm.g_kbtype == 6) {
            offsetY = 0;
        } else if(mainfrm.g_kbtype == 7) {
            offsetY = 10;
        }
        return offsetY;
    }

    /**
     * On a click, moves keyboard focus to inputkbdpane when one is set.
     */
    class KbdPaneMouseListener extends MouseAdapter {

        public KbdPaneMouseListener() {
            super();
        }

        public void mouseClicked(MouseEvent evnt) {
            if (inputkbdpane != null) {
                inputkbdpane.requestFocus();
            }
        }
    }

    /**
     * Repaints each enabled key whose 24×23 cell overlaps the current outline, placing keys with
     * the layout location plus the keyboard-type offsets.
     */
    protected void repaintPFKeys() {
        int lox = pfklayout.getLocation().x;
        int loy = pfklayout.getLocation().y;

        // The outline's right and bottom edges, used for the overlap test.
        int btmy = rectOrgY + rectHeight;
        int rigx = rectOrgX + rectWidth;
        int btY = 0;
        int rX = 0;

        // Any NullPointerException inside the loop ends it and is swallowed, so keys later in the
        // array are not repainted.
        try{
            for (int i = 0; i < pfkey.length; i++) {
                if (pfkey[i].getEnabled()) {
                    btY = pfkey[i].getLocation().y + loy + getOffsetY();
                    rX = pfkey[i].getLocation().x + lox + getOffsetX();

                    // Overlap is inclusive: a key whose cell runs from btY to btY + 22 counts when
                    // the outline's top is at most btY + 22 and its bottom at least btY, and the
                    // same holds for x.
                    if (rectOrgY <= btY + 23 - 1 && btmy >= btY && rectOrgX <= rX + 24 - 1 && rigx >= rX) {
                        pfkey[i].paintComponent(pfkey[i].getGraphics());
                    }
                }
            }
        }catch(NullPointerException no){
        }
    }
}
