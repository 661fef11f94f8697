/*
 * A radio button for one track that owns a header and a trailer ProgObjCls, each built with
 * argument 32 and named from the title. Clicking it makes it the main frame's g_activeTrack and
 * copies both contents into the parent MSRTrackConfig's prefix and postfix text areas, so
 * setParent must run before the first click. The default sequences are only stored here and are
 * pushed into the header or trailer when a set-default method is called.
 */
package BrivoLor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JRadioButton;
import javax.swing.JTextArea;

class MSRTrack extends JRadioButton
{
	protected ProgObjCls trackPrefix=null;
	protected ProgObjCls trackPostfix=null;

	protected PrankConfigMain mainfrm=null;
	protected MSRTrackConfig parent=null;
	private MSRTrack dummyself=null;
	private JTextArea jta_prefix=null;
	private JTextArea jta_postfix=null;
	private int tknum=0;
	private short[] prefixDefault;
	private short[] postfixDefault;

	MSRTrack(PrankConfigMain pfrm,String title,short[] prefix,short[] postfix,int num)
	{

		super(title);

		// Inside the anonymous listener below, this would refer to the listener, so the button
		// itself is kept here for assignment to g_activeTrack.
		dummyself=this;
		mainfrm=pfrm;


		trackPrefix=new ProgObjCls(mainfrm,32,title+" Header");
		trackPostfix=new ProgObjCls(mainfrm,32,title+" Trailer");


		prefixDefault=prefix;
		postfixDefault=postfix;

		tknum=num;

		this.setActionCommand(title);
		this.addActionListener(new ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent arg0)
				{
					mainfrm.g_activeTrack=dummyself;

					parent.prefixJTA.setText(trackPrefix.getContent());
					parent.postfixJTA.setText(trackPostfix.getContent());
				}
			}
		);

	}

	protected void setParent(MSRTrackConfig ptr)
	{
		parent=ptr;
	}

	protected int getTrackNumber()
	{
		return tknum;
	}

	protected ProgObjCls getPrefix()
	{
		return trackPrefix;
	}

	protected ProgObjCls getPostfix()
	{
		return trackPostfix;
	}

	protected void setDefaultValue(short[] prefix,short[] postfix)
	{
		prefixDefault=prefix;
		postfixDefault=postfix;
	}

	protected void setPrefixDefaultValue()
	{
		// Applies whichever array the constructor or setDefaultValue stored last.
		trackPrefix.setDefSeqByteArray(prefixDefault);
	}

	protected void setPostfixDefaultValue()
	{
		trackPostfix.setDefSeqByteArray(postfixDefault);
	}

	protected void clrPrefixValue()
	{
		trackPrefix.clearContent();
	}

	protected void clrPostfixValue()
	{
		trackPostfix.clearContent();
	}

}
