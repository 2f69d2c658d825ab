package beltara.api;

public class Msg050E {
	/**
	 * Dual antenna heading information: GPS time, heading, baseline length and pitch
	 * with their standard deviations.
	 */
	
	private float gpsSecond;
	/**
	 * Every field is float except the week.
	 */
	private int gpsWeek;
	private float heading;
	private float headingStd;
	private float baselineLength;
	private float pitch;
	private float pitchStd;
	
	/**
	 * Every field stays 0.
	 */
	public Msg050E()
	{
		
	}
	
	/**
	 * Constructs a Msg050E object with the given values.
	 * 
	 * @param _gpsSecond
	 * @param _gpsWeek
	 * @param _heading
	 * @param _headingStd
	 * @param _baselineLength
	 * @param _pitch
	 * @param _pitchStd
	 */
	public Msg050E (float _gpsSecond, int _gpsWeek, float _heading, float _headingStd, 
			float _baselineLength, float _pitch, float _pitchStd)
	{
		// Example: gpsSecond is a float, so near 604800 s its step is 0.0625 s, and finer
		// time-of-week detail is lost.
		gpsSecond = _gpsSecond;
		gpsWeek = _gpsWeek;
		heading = _heading;
		headingStd = _headingStd;
		baselineLength = _baselineLength;
		pitch = _pitch;
		pitchStd = _pitchStd;
	}
	
	/**
	 * Sets the gpsSecond.
	 * 
	 * @param _gpsSecond
	 */
	public void setGPSSecond(float _gpsSecond) {
		gpsSecond = _gpsSecond;
	}
	
	/**
	 * Sets the gpsWeek.
	 * 
	 * @param _gpsWeek
	 */
	public void setGPSWeek(int _gpsWeek) {
		gpsWeek = _gpsWeek;
	}
	
	/**
	 * Sets the heading.
	 * 
	 * @param _heading
	 */
	public void setHeading(float _heading) {
		heading = _heading;
	}
	
	/**
	 * Sets the headingStd.
	 * 
	 * @param _headingStd
	 */
	public void setHeadingStd(float _headingStd) {
		headingStd = _headingStd;
	}
	
	/**
	 * Sets the baselineLength.
	 * 
	 * @param _baselineLength
	 */
	public void setBaselineLength(float _baselineLength) {
		baselineLength = _baselineLength;
	}
	
	/**
	 * Sets the pitch.
	 * 
	 * @param _pitch
	 */
	public void setPitch(float _pitch) {
		pitch = _pitch;
	}
	
	/**
	 * Sets the pitchStd.
	 * 
	 * @param _pitchStd
	 */
	public void setPitchStd(float _pitchStd) {
		pitchStd = _pitchStd;
	}
	
	/**
	 * Gets the gpsSecond.
	 * 
	 * @return the gpsSecond
	 */
	public float getGPSSecond() {
		return gpsSecond;
	}
	
	/**
	 * Gets the gpsWeek.
	 * 
	 * @return the gpsWeek
	 */
	public int getGPSWeek() {
		return gpsWeek;
	}
	
	/**
	 * Gets the heading.
	 * 
	 * @return the heading
	 */
	public float getHeading() {
		return heading;
	}
	
	/**
	 * Gets the headingStd.
	 * 
	 * @return the headingStd
	 */
	public float getHeadingStd() {
		return headingStd;
	}
	
	
	/**
	 * Gets the baseline.
	 * 
	 * @return the baselineLength
	 */
	public float getBaselineLength() {
		return baselineLength;
	}
	
	/**
	 * Gets the pitch.
	 * 
	 * @return the pitch
	 */
	public float getPitch() {
		return pitch;
	}
	
	/**
	 * Gets the pitchStd.
	 * 
	 * @return the pitchStd
	 */
	public float getPitchStd() {
		return pitchStd;
	}
	
	
}
