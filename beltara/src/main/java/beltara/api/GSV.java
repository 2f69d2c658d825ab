/*
 * Mutable holder for one satellite's values: an id, elevation, SNR, azimuth, a combined system and
 * type code, and two float values, each read and written through its own getter and setter.
 */
package beltara.api;

/**
 * Class for holding satellite information.
 */
public class GSV {
	
	/**
	 * Every field starts at zero, so reading an instance before its setters run gives zero rather
	 * than failing.
	 */
	private int satelliteId = 0;
	private int elevation = 0;
	private int snr = 0;
	private int azimuth = 0;
	private int svSystem = 0; //provides the satellite system and the satellite type 
	private float l1 = 0;
	private float l2 = 0;
	
	public int getSatelliteId() {
		return satelliteId;
	}
	public void setSatelliteId(int satelliteId) {
		this.satelliteId = satelliteId;
	}
	
	public int getElevation() {
		return elevation;
	}
	public void setElevation(int elevation) {
		this.elevation = elevation;
	}
	
	public int getSnr() {
		return snr;
	}
	public void setSnr(int snr) {
		this.snr = snr;
	}
	
	public int getAzimuth() {
		return azimuth;
	}
	public void setAzimuth(int azimuth) {
		this.azimuth = azimuth;
	}
	
	public int getSvSystem() {
		return svSystem;
	}
	public void setSvSystem(int svSystem) {
		this.svSystem = svSystem;
	}
	public float getL1() {
		return l1;
	}
	public void setL1(float l1) {
		this.l1 = l1;
	}
	public float getL2() {
		return l2;
	}
	public void setL2(float l2) {
		this.l2 = l2;
	}
}
