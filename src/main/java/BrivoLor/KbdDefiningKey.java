package BrivoLor;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.text.JTextComponent;

/**
    <code>KbdDefiningKey</code> extend from <code>JButton</code> 
    but give more function focus on interface for user to
    collect status of keys.
 
    @see        InputKbdPane
 */
public class KbdDefiningKey extends JButton implements MouseListener {

    protected JTextComponent msgpane = null;
    protected ProgrammableObject defpo = null;
    protected short scancode = 0;
    protected short poscode = 0;
    protected String keyname = "";
    protected String upimgfile = null;
    protected String downimgfile = null;
    protected ImageIcon upimg = null;
    protected ImageIcon downimg = null;

    protected InputKbdPane parent = null;
    protected PrankConfigMain mainfrm = null;

    /**
     * Constructor with an up icon file; the up icon is also used as the down icon.
     */
    public KbdDefiningKey(PrankConfigMain mainfrm, 
                          File upFile,
                          int poscode, 
                          JTextComponent msgpane, 
                          ProgrammableObject defpo,
                          int width, 
                          int height,
                          boolean flag_mousehandler) {
        this(mainfrm, 
             upFile,
             null,
             poscode, 
             msgpane, 
             defpo, 
             width, 
             height,
             flag_mousehandler);
    }

    /**
     * Constructor with up and down icon files.
     */
    public KbdDefiningKey(PrankConfigMain mainfrm, 
                          File upFile,
                          File downFile,
                          int poscode, 
                          JTextComponent msgpane, 
                          ProgrammableObject defpo,
                          int width, 
                          int height,
                          boolean flag_mousehandler) {
        super();

        this.mainfrm = mainfrm;
        if (upFile != null) {

            upimgfile = upFile.getPath();

        } else {

           // A relative path, resolved against the working directory.
           upimgfile = "./BrivoLor/KeyImage/common/blank-1.gif";
        }

        upimg   = new ImageIcon(upimgfile);

        if (downFile != null) {

            downimgfile = downFile.getPath();
            downimg = new ImageIcon(downimgfile);

        } else {

            // Without a down file, the pressed icon is the same object as the up icon, so pressing
            // shows no change.
            downimg = upimg;
        }

        init(poscode, msgpane, defpo, width, height, flag_mousehandler);
    }

    /**
     * Constructor.
     *
     * @param mainfrm   The main <code>JFrame</code> object.
     * @param poscode   The position code.
     * @param msgpane   The message <code>javax.swing.JTextComponet</code> of key definition.
     * @param defpo     The <code>ProgrammableObject</code> that keypressing action will add into.
     */
    public KbdDefiningKey(PrankConfigMain mainfrm, 
                          int poscode, 
                          JTextComponent msgpane, 
                          ProgrammableObject defpo) {
        // Default key size is 26x24, with mouse handling on.
        this(mainfrm, "", poscode, msgpane, defpo, 26, 24, true);
    }

    /**
     * Constructor.
     *
     * @param mainfrm   The main <code>JFrame</code> object.
     * @param basename  The <code>String</code> indicates name of icons.
     * @param poscode   The position code.
     * @param msgpane   The message <code>javax.swing.JTextComponet</code> of key definition.
     * @param defpo     The <code>ProgrammableObject</code> that keypressing action will add into.
     */
    public KbdDefiningKey(PrankConfigMain mainfrm, 
                          String basename, 
                          int poscode, 
                          JTextComponent msgpane, 
                          ProgrammableObject defpo) {
        this(mainfrm, basename, poscode, msgpane, defpo, 26, 24, true);
    }

    /**
     * Constructor.
     *
     * @param mainfrm   The main <code>JFrame</code> object.
     * @param basename  The <code>String</code> indicates name of icons.
     * @param poscode   The position code.
     * @param msgpane   The message <code>javax.swing.JTextComponet</code> of key definition.
     * @param defpo     The <code>ProgrammableObject</code> that keypressing action will add into.
     * @param width     Width of key.
     * @param height    Height of key.
     */

    public KbdDefiningKey(PrankConfigMain mainfrm, 
                          String basename, 
                          int poscode, 
                          JTextComponent msgpane, 
                          ProgrammableObject defpo, 
                          int width, 
                          int height) {

        this(mainfrm, basename, poscode, msgpane, defpo, width, height, true);
    }

    /**
     * Constructor.
     *
     * @param mainfrm   The main <code>JFrame</code> object.
     * @param basename  The <code>String</code> indicates name of icons.
     * @param poscode   The position code.
     * @param msgpane   The message <code>javax.swing.JTextComponet</code> of key definition.
     * @param defpo     The <code>ProgrammableObject</code> that keypressing action will add into.
     * @param width     Width of key.
     * @param height    Height of key.
     * @param flag_mousehandler  <code>true</code> for set this key have mouse listening
     *                           on <code>java.awt.event</code> of <code>MouseListener</code>
     */
    public KbdDefiningKey(PrankConfigMain mainfrm, 
                          String basename, 
                          int poscode, 
                          JTextComponent msgpane, 
                          ProgrammableObject defpo, 
                          int width, 
                          int height,
                          boolean flag_mousehandler) {
        
        super();

        this.mainfrm = mainfrm;
        // The icons are class resources looked up relative to this class's package, with -1 as the
        // up image and -2 as the down image. The file fields keep the basename-derived names, not
        // the resolved URLs.
        upimg   = new ImageIcon(this.getClass().getResource(basename  + "-1.gif"));
        downimg = new ImageIcon(this.getClass().getResource(basename  + "-2.gif"));
        upimgfile   = basename + "-1.gif";
        downimgfile = basename + "-2.gif";

        init(poscode, msgpane, defpo, width, height,flag_mousehandler);
    }


    /*
     * initalize variable.
     */
    private void init(int poscode, 
                      JTextComponent msgpane, 
                      ProgrammableObject defpo, 
                      int width, 
                      int height,
                      boolean flag_mousehandler) {

        setIcon(upimg);
        setPressedIcon(downimg);
        this.poscode = (short)poscode;
        // poscode indexes both g_poscodename and g_defkeylst, so it must lie within both arrays. A
        // later key with the same poscode replaces this one in g_defkeylst.
        keyname = mainfrm.g_poscodename[this.poscode];
        setBorderPainted(true);
        this.msgpane = msgpane;
        this.defpo = defpo;
        setPreferredSize(new Dimension(width, height));
        setMargin(new Insets(0,0,0,0));
        // Every constructor ends in init, so each key registers itself in the main frame's table
        // by position code.
        mainfrm.g_defkeylst[this.poscode] = this;

        if (flag_mousehandler) addMouseListener(this);
    }


    /**
     * Walks up the parent chain to the nearest InputKbdPane and returns null if no ancestor is
     * one.
     */
    private InputKbdPane findInputKbdPane(Component comp) {

        while (comp != null) {
            if (comp instanceof InputKbdPane) {
                break;
            }
            comp = comp.getParent();
        }

        return (InputKbdPane)comp;
    }


    /**
     * Set key size.
     *
     * @param keysize  Size in width and height.
     */
    protected void setKeySize(Dimension keysize) {

        setPreferredSize(keysize);
        setMaximumSize(keysize);
        setMinimumSize(keysize);
    }

    /**
     * Set key size.
     *
     * @param width  Width.
     * @param height  Height.
     */
    protected void setKeySize(int width, int height) {

        // setSize applies the size at once, while the preferred, maximum and minimum sizes hold it
        // under a layout manager.
        setSize(width, height);
        setKeySize(new Dimension(width, height));
    }


    /**
     * Set the programmable object.
     */
    protected void setProgrammableData(ProgrammableObject defpo) {

        this.defpo = defpo; 
    }

    /*
     * Set the parent pane, message pane and programmable object.
     */
    protected void updateContainerData(InputKbdPane parent, 
                                       JTextComponent msgpane, 
                                       ProgrammableObject defpo) {
        this.msgpane = msgpane;
        this.defpo = defpo;
        this.parent = parent;
    }

    /**
     * Take the message pane and programmable object from the parent pane.
     */
    protected void updateContainerData(InputKbdPane parent) {

        // parent must be non-null, and the message pane and sequence are taken from it at this
        // moment.
        msgpane = parent.getMsgPane();
        defpo = parent.getBufProgObj();
        this.parent = parent;
    }

    public void mouseClicked(MouseEvent evt) {

        // parent is set only by updateContainerData, which must run before the key receives
        // clicks.
        parent.requestFocus();
    } 

    /**
     * Adds the key-up content.
     */
    public void mouseReleased(MouseEvent evt) {

        if (evt.getButton() != MouseEvent.BUTTON1) {
            return;
        }

        addDefiningKey(256);
    }

    /**
     * Adds the key-down content on a left button press.
     */
    public void mousePressed(MouseEvent evt) {
    
        if (evt.getButton() != MouseEvent.BUTTON1) {
            return;
        }

        // A left press records the key-down here and the release records the key-up, so one click
        // adds two entries.
        addDefiningKey(0);
    }

    public void mouseEntered(MouseEvent evt) {

    }

    public void mouseExited(MouseEvent evt) {

    }

    /*
     * Add basic key content.
     */
    public void addDefiningKey(int type) {

        short keytype = (short)type;

        if (defpo != null) {

            /*
             * checking defining keys amount.
             */
            if (defpo.getContentSize() < defpo.getDefSeqLimit()) {

                // Bit 8 (the value 256) marks a key-up. For example, poscode 30 records 30 on
                // press and 286 on release. The two stay distinct only while poscode is below 256.
                defpo.addContent(keyname, (short)(poscode | keytype));
                msgpane.setText(defpo.getContent());

            } else {

                mainfrm.printStatusMsg(Color.red,defpo.getName() + " 16 key defining is full");
            }

        }

    }

    /**
     * get scancode.
     */
    public short getScancode() { return scancode; }

    /**
     * get position code.
     */
    public short getPoscode() { return poscode; }

    /**
     * get up icon..
     */
    public ImageIcon getUpIcon() { return upimg; }

    /**
     * get down icon.
     */
    public ImageIcon getDownIcon() { return downimg; }

    /**
     * get up icon file name.
     */
    public String getUpIconFile() { return upimgfile; }

    /**
     * get down icon file name.
     */
    public String getDownIconFile() { return downimgfile; }

    /**
     * set up/down icon.
     */
    public void setImageIcon(String basename) {

        setUpImageIcon(basename + "-1.gif");
        setDownImageIcon(basename + "-2.gif");
    }

    /**
     * set up icon.
     */
    public void setUpImageIcon(String filename) {

        upimgfile = filename;
        // This loads from a file path, unlike the basename constructor, which loads through class
        // resources.
        upimg = new ImageIcon(filename) ;
        setIcon(upimg);
    }

    /**
     * set down icon.
     */
    public void setDownImageIcon(String filename) {

        downimgfile = filename;
        downimg = new ImageIcon(filename);
        setPressedIcon(downimg);
    }

    /**
     * Return this key name.
     */
    public String getKeyName() { return keyname; }

    /**
     * Reset; does nothing here.
     */
    public void reset() { }
}

/* End of KbdDefiningKey.java */
