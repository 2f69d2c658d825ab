/*
 * Holds external heading settings and packs them into a fixed 7-byte payload: topic, message byte,
 * heading offset and RMS as two-byte values, then flags.
 */
package beltara.api;

public class Msg060D_0D {
	private byte topic;
	private byte externalHeadingMsg;
	private short headingOffset;
	private short headingRMS;
	private byte flags;
	/**
	 * Matches the seven slots written in toByteArray, so the payload size never depends on field
	 * values.
	 */
	private final short msgLength = 7;
	
	public Msg060D_0D() { }
	
	public Msg060D_0D(byte _topic, byte _externalHeadingMsg, short _headingOffset, short _headingRMS, byte _flags) {
		topic = _topic;
		externalHeadingMsg = _externalHeadingMsg;
		headingOffset = _headingOffset;
		headingRMS = _headingRMS;
		flags = _flags;
	}
	
	public void setTopic(byte _topic) {
		this.topic = _topic;
	}
	
	public void setExternalHeadingMsg(byte _externalHeadingMsg) {
		this.externalHeadingMsg = _externalHeadingMsg;
	}
	
	public void setHeadingOffset(short _headingOffset) {
		this.headingOffset = _headingOffset;
	}
	
	public void setHeadingRMS(short _headingRMS) {
		this.headingRMS = _headingRMS;
	}
	
	public void setFlags(byte _flags) {
		this.flags = _flags;
	}
	
	public byte getTopic() {
		return this.topic;
	}
	
	public byte getExternalHeadingMsg() {
		return this.externalHeadingMsg;
	}
	
	public short getHeadingOffset() {
		return this.headingOffset;
	}
	
	public short getHeadingRMS() {
		return this.headingRMS;
	}
	
	public byte getFlags() {
		return this.flags;
	}
	
	public byte[] toByteArray() {
		byte[] payload = new byte[msgLength];
		
		payload[0] = topic;
		payload[1] = externalHeadingMsg;
		// Shorts go low byte first: an offset of 0x0102 becomes 02 then 01.
		payload[2] = (byte)headingOffset;
		payload[3] = (byte)(headingOffset >> 8);
		payload[4] = (byte)headingRMS;
		payload[5] = (byte)(headingRMS >> 8);
		payload[6] = flags;
		
		return payload;
	}
}
