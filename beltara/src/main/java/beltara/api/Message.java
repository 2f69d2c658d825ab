package beltara.api;

import java.util.Arrays;

// A framed message: two sync bytes, type and subtype ids, a little-endian length,
// the payload and a two byte checksum.
public class Message 
{
	/**
	 * Every frame starts with these two fixed bytes.
	 */
	private byte sync1 = (byte) 0xAF; // hex value = AF dec value = -81
	private byte sync2 = (byte) 0x20; // hex value = 20 dec value = 32	
	private byte typeId;
	private byte subId;
	private int dataLength;
	private byte[] msg;
	
	/**
	 * Creates a message with the given Type and SubID from the given String.
	 * @param tId The type identifier to set for the message.
	 * @param sId The subtype identifier to set for the message.
	 * @param m The String to turn into a message.
	 */
	public Message(int tId, int sId, String m)
	{
		typeId = (byte) tId;
		subId = (byte) sId;
		// getBytes uses the platform default charset, so non-ASCII text may encode to different
		// bytes and lengths.
		msg = m.getBytes();
		dataLength = msg.length;
	}
	
	/**
	 * Creates a message with the given Type and SubID from the given byte array.
	 * @param tId The type identifier to set for the message.
	 * @param sId The subtype identifier to set for the message.
	 * @param m The byte array to turn into a message.
	 */
	public Message(int tId, int sId, byte[] m)
	{
		typeId = (byte) tId;
		subId = (byte) sId;
		msg = m;
		dataLength = m.length;
	}
	
	/**
	 * Creates a message from the first len bytes of the given byte array.
	 * @param tId The type identifier to set for the message.
	 * @param sId The subtype identifier to set for the message.
	 * @param m The byte array to turn into a message.
	 * @param len The length of the byte array that will be added to the message.
	 */
	public Message(int tId, int sId, byte[] m, int len)
	{
		typeId = (byte) tId;
		subId = (byte) sId;
		// copyOf pads with zero bytes when len exceeds m.length and truncates when it is shorter.
		msg = Arrays.copyOf(m, len);
		dataLength = len;
	}
	
	/**
	 * This method takes the message and translates it into a byte array for writing to the socket.
	 * @return A byte array representation of the message. 
	 */
	public byte[] toByteArray()
	{
		byte[] ba = null;
		
		// Header is 6 bytes, checksum is 2 bytes
		ba = new byte[8 + dataLength];
		ba[0] = sync1;
		ba[1] = sync2;
		ba[2] = typeId;
		ba[3] = subId;
		// The length is 16 bits, low byte first. Example: 300 gives 0x2C then 0x01. Payloads over
		// 65535 bytes lose the high bits.
		ba[4] = (byte) (dataLength & 0xff);
		ba[5] = (byte) ((dataLength >> 8) & 0xff);
	
		// DataLength is the length of a specific message (in bytes)
		System.arraycopy(msg, 0, ba, 6, dataLength);

		// Calc checksums
		byte ck_A = 0;
		byte ck_B = 0;

		// The checksum covers only the payload, not the header. Byte sums wrap modulo 256, and
		// ck_B accumulates each running ck_A.
		for (byte b : msg) 
		{
			ck_A += b;
			ck_B += ck_A;
		}

		ba[dataLength + 6] = ck_A;
		ba[dataLength + 7] = ck_B;
		
		return ba;
	}
}
