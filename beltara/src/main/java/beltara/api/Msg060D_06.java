/*
 * Collects message ID and port pairs and packs them as a content byte 0x06, a pair count and the
 * pairs in insertion order; two pairs give six bytes.
 */
package beltara.api;

import java.util.ArrayList;
import java.util.List;

public class Msg060D_06 {
	private byte content;
	private byte numOfMsg;
	private List<Byte> ports;
	
	public Msg060D_06() {
		content = 0x06;
		ports = new ArrayList<Byte>();
	}
	
	public void addPortsSettings(byte msgID, byte port) {
		ports.add(msgID);
		ports.add(port);
	}
	
	public byte[] toByteArray() {
		
		// The count is cast to byte, so a 128th pair makes it negative and the array allocation
		// throws.
		numOfMsg = (byte) (ports.size() / 2);
		
		byte[] data = new byte[2 + 2 * numOfMsg];
		
		data[0] = content;
		data[1] = numOfMsg;

		for (int i = 0, j = 2; i < ports.size(); i += 2, j+= 2) {
			data[j] = ports.get(i);
			data[j + 1] = ports.get(i + 1);
		}
		
		return data;
	}
}
