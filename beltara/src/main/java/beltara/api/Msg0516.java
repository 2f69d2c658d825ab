package beltara.api;

/*
 * Geoid Height packet. It holds the GPS time (in seconds) of when the Geoid Height estimate was 
 * made and the Geoid Height that was obtained.  
 */

public class Msg0516 {

	// The GPS time (in seconds) when the geoid height estimate was obtained
	private double gpsTime;
	
	// The estimated Geoid Height
	private float geoidHeight;
	
	/**
	 * There are no setters. gpsTime is a double while geoidHeight is only a float.
	 */
	public Msg0516(double _gpsTime, float _geoidHeight) 
	{
		gpsTime = _gpsTime;
		geoidHeight = _geoidHeight;
	}
	
	/**
	 * Gets the GPS time when the geoid height estimate was obtained
	 * @return the gpsTime
	 */
	public double getGPSTime() {
		return gpsTime;
	}

	/**
	 * Gets the estimated Geoid Height
	 * @return the geoidHeight
	 */
	public float getGeoidHeight() {
		return geoidHeight;
	}
	
}
