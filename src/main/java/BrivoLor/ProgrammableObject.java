package BrivoLor;

/**
 * An object whose key defining sequence is edited on the keyboard simulator:
 * a PF key, a keylock position, an MSR track header or trailer.
 */
public interface ProgrammableObject {

	public PrankConfigMain getMainfrm();

	public String getName();

	public int getDefSeqLimit();

	public short[] getDefSeqByteArray();

	public void setDefSeqByteArray(short buf[]);

	public int getContentSize();

	public void addContent(String s, short scancode);

	public String getContent();
}
