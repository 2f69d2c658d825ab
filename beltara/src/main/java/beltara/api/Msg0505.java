package beltara.api;

public class Msg0505 {
	
	// System time of the process.
	private double systemTime;
	
	// Position RMS (Root Means Square) (meters).
	private double positionRMS;
	
	// Velocity RMS (Root Means Square) (m/s).
	private double velocityRMS;
	
	// Attitude RMS (Root Means Square) (deg).
	private double attitudeRMS;
	
	/**
	 * Initializes the Msg0505 object with the given values.
	 * @param _systemTime
	 * @param _positionRMS
	 * @param _velocityRMS
	 * @param _attitudeRMS
	 */
	public Msg0505(double _systemTime, double _positionRMS, double _velocityRMS, double _attitudeRMS) {
		// There are no setters, so values are fixed at construction. Each value is a single
		// scalar, unlike the per-axis arrays in Msg0509.
		systemTime = _systemTime;
		positionRMS = _positionRMS;
		velocityRMS = _velocityRMS;
		attitudeRMS = _attitudeRMS;
	}
	
	// Gets the system time of the process.
	public double getSystemTime() {
		return systemTime;
	}
	
	// Gets the position RMS.
	public double getPositionRMS() {
		return positionRMS;
	}
	
	// Gets the Velocity RMS
	public double getVelocityRMS() {
		return velocityRMS;
	}
	
	// Gets the attitude RMS.
	public double getAttitudeRMS() {
		return attitudeRMS;
	}

}
