/*
 * Mutable record of a received time plus a heading and a source, the latter two held as shorts.
 */
package beltara.api;

/**
 * Compass Heading Information.
 */

public class Msg0526 {
	
	private double receivedTime;
	private short heading;
	private short source;
	
	/**
	 * Leaves all three fields at zero until the setters run.
	 */
	public Msg0526() {
	}
	
	public Msg0526(double _receivedTime, short _heading, short _source) {
		receivedTime = _receivedTime;
		heading = _heading;
		source = _source;
	}
	
	public double getReceivedTime() {
		return receivedTime;
	}
	
	public short getHeading() {
		return heading;
	}
	
	public short getSource() {
		return source;
	}
	
	public void setReceivedTime(double _receivedTime) {
		receivedTime = _receivedTime;
	}
	
	public void setHeading(short _heading) {
		heading = _heading;
	}
	
	public void setSource(short _source) {
		source = _source;
	}

}
