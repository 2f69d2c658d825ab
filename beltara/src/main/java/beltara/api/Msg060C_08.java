/*
 * Holds a sensor count and a list of DMI entries that callers fill through the list returned by
 * getDMIList, then joins each entry's text between blank lines.
 */
package beltara.api;

import java.util.ArrayList;
import java.util.List;

public class Msg060C_08 {

	private int content;
	private int numOfSensors;
	private List<DMI> dmiSettings;
	
	public Msg060C_08() {
		dmiSettings = new ArrayList<DMI>();
	}
	
	public Msg060C_08(int _content, int _numOfSensors) {
		content = _content;
		numOfSensors = _numOfSensors;
		dmiSettings = new ArrayList<DMI>();
	}
	
	public void setContent(int _content) {
		this.content = _content;
	}
	
	public void setNumOfSensors(int _numOfSensors) {
		this.numOfSensors = _numOfSensors;
	}
	
	public int getContent() {
		return this.content;
	}
	
	public int getNumOfSensors() {
		return this.numOfSensors;
	}
	
	public List<DMI> getDMIList() {
		return this.dmiSettings;
	}
	
	@Override
	public String toString() {
		String s = "\n";
		
		// Reads only the first numOfSensors entries; the list must hold at least that many or get
		// throws IndexOutOfBoundsException.
		for (int i = 0; i < numOfSensors; i++) {
			DMI d = dmiSettings.get(i);
			s += d.toString();
		}
		
		s += "\n";
		
		return s;
	}
}
