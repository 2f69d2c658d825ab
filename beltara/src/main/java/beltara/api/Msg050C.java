package beltara.api;

/**
 * Message to encapsulate DMI (Distance Measuring Indicator) information.
 */
public class Msg050C {
	// Local system time (odometer)
	private double systemTime;
	
	// The current number of pulses registered.
	private int pulseCount;
	
	// The DMI ID number.
	private int DMIID;
	
	// Class constructor.
	public Msg050C(double _systemTime, int _pulseCount, int _DMIID) {
		// Values are stored as given, with no range checks.
		systemTime = _systemTime;
		pulseCount = _pulseCount;
		DMIID = _DMIID;
	}
	
	// Gets the system time that the odometer update was received (seconds).
	public double getSystemTime()
	{
		return systemTime;
	}
	
	// The current pulse count. Use this value to find the distance
	// based on the scale factor.
	public int getPulseCount() {
		// The DMI scale factor prints as its inverse in pulse/m. Example: 1000 pulses times 0.002
		// gives 2 m.
		return pulseCount;
	}
	
	// The DMI ID number.
	public int getDMIID() {
		return DMIID;
	}
	
	/**
	 * Sets the system time when the odometer update was received (seconds).
	 */
	public void setSystemTime(double _systemTime) {
		systemTime = _systemTime;
	}
	
	// The current pulse count. Use this value to find the distance
	// based on the scale factor.
	public void setPulseCount(int _pulseCount) {
		pulseCount = _pulseCount;
	}
	
	// The DMI ID number.
	public void setDMIID(int _DMIID) {
		DMIID = _DMIID;
	}
}
