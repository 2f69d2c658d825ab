/*
 * Holds a content code, a flag word, a minimum speed and a maximum dead-reckoning time; the
 * constructor or setters fill them, getters return them, and toString turns them into labelled
 * lines.
 */
package beltara.api;

public class Msg060C_09 {
	private int content;
	private int flags;
	private float minSpeed;
	private float maxDRKTime;
	
	/**
	 * Each argument is stored as given with no range check, so a negative speed or time is kept
	 * and printed unchanged.
	 */
	public Msg060C_09(int _content, int _flags, float _minSpeed, float _maxDRKTime) {
		content = _content;
		flags = _flags;
		minSpeed = _minSpeed;
		maxDRKTime = _maxDRKTime;
	}
	
	public int getContent() {
		return content;
	}
	
	public int getFlags() {
		return flags;
	}
	
	public float getMinSpeed() {
		return minSpeed;
	}
	
	public float getMaxDRKTime() {
		return maxDRKTime;
	}
	
	public void setContent(int _content) {
		content = _content;
	}
	
	public void setFlags(int _flags) {
		flags = _flags;
	}
	
	public void setMinSpeed(float _minSpeed) {
		minSpeed = _minSpeed;
	}
	
	public void setMaxDRKTime(float _maxDRKTime) {
		maxDRKTime = _maxDRKTime;
	}
	
	@Override
	public String toString() {
		// Only bit 0 of flags is reported. Other bits are ignored. Speed and time print as raw
		// float values.
		return "\nHeading initialization from GNSS velocity enabled: " + ((flags & 0x01) > 0 ? "yes" : "no") + "\n" +
				"Minimum speed (m/s): " + minSpeed + "\n" +
				"Maximum dead-reckoning time (s): " + maxDRKTime + "\n";
	}
}
