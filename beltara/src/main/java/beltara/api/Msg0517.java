package beltara.api;

public class Msg0517 {

	
	// GPS time of the update request.
	private double gpsTime;
	
	// (Transformed) Acceleration data. Format: (X, Y, Z) in units of m/s^2.
	private double[] acceleration;
	
	// (Transformed) Rotation rate (rate of change of orientation). Format (X, Y, Z)
	// in units of rad/s.
	private double[] rotationRate;
	
	// GPS week number.
	private int gpsWeek;
	
	/**
	 * Initiates the Msg0517 object by initiating the aggregated objects acceleration and rotationRate.
	 */
	public Msg0517() {
		// GPS time and week stay 0. The arrays start as three zeros so the getters are non-null.
		acceleration = new double[3];
		rotationRate = new double[3];
	}
	
	/**
	 * Creates an Msg0517 object with the given data points.
	 * @param _gpsTime
	 * @param _accel
	 * @param _rotate
	 * @param _gpsWeek
	 */
	public Msg0517(double _gpsTime, double[] _accel, double[] _rotate, int _gpsWeek) {
		gpsTime = _gpsTime;
		// Arrays are kept by reference with no length check. The getters return them directly, not
		// copies.
		acceleration = _accel;
		rotationRate = _rotate;
		gpsWeek = _gpsWeek;
	}
	
	// Gets the GPS time of the update request.
	public double getGPSTime() {
		return gpsTime;
	}
	
	// Gets the acceleration data (m/s/s).
	public double[] getAcceleration() {
		return acceleration;
	}
	
	// Gets the rotation rate (rad/s).
	public double[] getRotationRate() {
		return rotationRate;
	}
	
	// Gets the GPS Week number.
	public int getGPSWeek() {
		return gpsWeek;
	}
}
