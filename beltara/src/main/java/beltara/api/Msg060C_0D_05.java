/*
 * Holds a heading offset, a heading RMS value and a flag byte, fixed at construction and exposed
 * only through getters.
 */
package beltara.api;

public class Msg060C_0D_05 {
	private short headingOffset;
	private int headingRMS;
	private byte flags;
	
	public Msg060C_0D_05(short _headingOffset, int _headingRMS, byte _flags) {
		headingOffset = _headingOffset;
		headingRMS = _headingRMS;
		flags = _flags;
	}
	
	public short getHeadingOffset() {
		return headingOffset;
	}
	
	public int getHeadingRMS() {
		return headingRMS;
	}
	
	public byte getFlags() {
		return flags;
	}
}
