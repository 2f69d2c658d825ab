/*
 * Holds a message count and the port bytes exactly as passed in, without copying them; PORT_TYPE
 * lists three port names by index 0 to 2.
 */
package beltara.api;

public class Msg060C_06 {
	private int content;
	private int numOfMsg;
	private byte[] icd_ports;

	public static final String[] PORT_TYPE =  {"None", "UART0", "Ethernet"};
	
	public Msg060C_06(int _content, int _numOfMsg, byte[] _icd_ports) {
		content = _content;
		numOfMsg = _numOfMsg;
		icd_ports = _icd_ports;
	}
	
	public int getContent() {
		return this.content;
	}
	
	public int getNumberOfMessage() {
		return this.numOfMsg;
	}
	
	public byte[] getICDPorts() {
		return this.icd_ports;
	}
	
}
