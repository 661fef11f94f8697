/*
 * A radio button for one keylock position that owns the position's sequence buffer, made with size
 * 32 and named from the title. Selecting it makes it the active position and shows its sequence in
 * the parent panel's text area.
 */
package BrivoLor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JRadioButton;

/** A keylock position and its content **/
class KeyLock extends JRadioButton
{
	protected ProgObjCls Prefix=null;

	protected PrankConfigMain mainfrm=null;
	protected KeyLockConfig parent=null;
	private short[] prefixDefault;

	KeyLock(PrankConfigMain pfrm,String title,short[] prefix)
	{
		super(title);
		mainfrm=pfrm;
		Prefix=new ProgObjCls(mainfrm,32,"KeyLock "+title);
		prefixDefault=prefix;

		this.setActionCommand(title);
		this.addActionListener(new ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent arg0)
				{
					// parent must be set through setParent before the button is clicked, because
					// this listener reads it.
					mainfrm.g_activePosition=KeyLock.this;
					parent.prefixJTA.setText(Prefix.getContent());
				}
			}
		);
	}

	protected void setParent(KeyLockConfig ptr)
	{
		parent=ptr;
	}

	protected ProgObjCls getPrefix()
	{
		return Prefix;
	}

	protected void setPrefixDefaultValue()
	{
		Prefix.setDefSeqByteArray(prefixDefault);
	}
}
