package beltara.api;

/**
 * Class for storing solution status information: time, satellites used, processing
 * mode and position, velocity and attitude RMS values.
 */
public class Msg0509 {
	
	// Current system time.
	private double systemTime;
	
	// GPS week
	private int gpsWeekNumber;
	
	// Number Of SV's Used In Solution.
	private int numberOfSv;
	
	// Position/velocity calculation mode (value encoded).
	private int processingMode;
	
	// GPS time of week.
	private double gpsTimeOfWeek;
	
	// Position RMS values (meters)
	private double[] positionRMS;
	
	// Velocity RMS values (m/s)
	private double[] velocityRMS;
	
	// Attitude RMS values (deg)
	private double[] attitudeRMS;
	
	
	/**
	 * The argument order differs from the field assignment order. gpsTimeOfWeek is the fifth
	 * argument.
	 */
	public Msg0509(double _systemTime, int _gpsWeekNumber, int _numberOfSv, int _processingMode, 
			double _gpsTimeOfWeek, double[] _positionRMS, double[] _velocityRMS, double[] _attitudeRMS) {
		systemTime = _systemTime;
		gpsTimeOfWeek = _gpsTimeOfWeek;
		gpsWeekNumber = _gpsWeekNumber;
		numberOfSv = _numberOfSv;
		processingMode = _processingMode;
		positionRMS = _positionRMS;
		velocityRMS = _velocityRMS;
		attitudeRMS = _attitudeRMS;
	}
	
	/**
	 * Scalars stay 0. The RMS arrays start as three zeros, so the getters are non-null.
	 */
	public Msg0509(){
		positionRMS = new double[3];
		velocityRMS = new double[3];
		attitudeRMS = new double[3];
	}
	
	/**
	 * GPS week, time of week, SV count and processing mode stay 0 here.
	 */
	public Msg0509(double _systemTime, double[] _positionRMS, double[] _velocityRMS, double[] _attitudeRMS)
	{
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
	public double[] getPositionRMS() {
		// All the RMS getters return the internal arrays, not copies.
		return positionRMS;
	}
		
	// Gets the Velocity RMS
	public double[] getVelocityRMS() {
		return velocityRMS;
	}
		
	// Gets the attitude RMS.
	public double[] getAttitudeRMS() {
		return attitudeRMS;
	}
	
	public int getNumberOfSv() {
		return numberOfSv;
	}
	
	public int getGPSWeekNumber() {
		return gpsWeekNumber;
	}
	
	public double getGPSTimeOfWeek() {
		return gpsTimeOfWeek;
	}
	
	public int getProcessingMode() {
		return processingMode;
	}
}
