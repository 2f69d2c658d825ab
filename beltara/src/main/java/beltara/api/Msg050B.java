package beltara.api;

/**
 * Class to hold inertial data information including acceleration and rotation rate
 * information. 
 */
public class Msg050B {
	
	
	// Current system time (seconds).
	private double systemTime;
	
	// GPS time of update request (GPS seconds).
	private double gpsTime;
	
	// (Transformed) Acceleration data. Format: (X, Y, Z) in units of m/s^2.
	private double[] acceleration;
		
	// (Transformed) Rotation rate (rate of change of orientation). Format (X, Y, Z)
	// in units of rad/s.
	private double[] rotationRate;
		
	// GPS week number.
	private int gpsWeek;
	
	// Alignment mode (value encoded).
	private int alignmentMode;
	
	/**
	 * Creates a Msg050B object and initializes the aggregated object arrays.
	 */
	public Msg050B() {
		// Times, GPS week and alignment mode stay 0. The arrays start as three zeros so the
		// getters are non-null.
		acceleration = new double[3];
		rotationRate = new double[3];
	}
	
	/**
	 * Creates a Msg050B object with the given data points.
	 */
	public Msg050B(double _sysTime, double _gpsTime, double[] _accel, double[] _rotate, int _gpsWeek, int _alignMode) {
		systemTime = _sysTime;
		gpsTime = _gpsTime;
		// Arrays are kept by reference with no length check.
		acceleration = _accel;
		rotationRate = _rotate;
		gpsWeek = _gpsWeek;
		alignmentMode = _alignMode;
	}
	
	/**
	 * Creates a Msg050B object with the given data points.
	 */
	public Msg050B(double _sysTime, double _gpsTime, double _accelX, double _accelY, double _accelZ
			, double _rotateX, double _rotateY, double _rotateZ, int _gpsWeek, int _alignMode) {
		systemTime = _sysTime;
		gpsTime = _gpsTime;
		// Fresh arrays are built in X, Y, Z order.
		acceleration = new double[] {_accelX, _accelY, _accelZ};
		rotationRate = new double[] {_rotateX, _rotateY, _rotateZ};
		gpsWeek = _gpsWeek;
		alignmentMode = _alignMode;
	}
	
	// Gets the system time (seconds).
	public double getSystemTime() {
		return systemTime;
	}
	
	// Gets the GPS time (GPS seconds).
	public double getGPSTime() {
		return gpsTime;
	}
	
	// Gets the acceleration data.
	public double[] getAcceleration() {
		// This returns the internal array, so writes to it change this object.
		return acceleration;
	}
	
	// Gets the rotation rate.
	public double[] getRotationRate() {
		return rotationRate;
	}
	
	// Gets the GPS Week count.
	public int getGPSWeek() {
		return gpsWeek;
	}
	
	// Gets the alignment mode (value encoded).
	public int getAlignmentMode() {
		return alignmentMode;
	}
	
	// Sets the system time (seconds).
	public void setSystemTime(double _sysTime) {
		systemTime = _sysTime;
	}
	
	// Sets the GPS time (GPS seconds).
	public void setGPSTime(double _gpsTime) {
		gpsTime = _gpsTime;
	}
	
	// Sets the acceleration data.
	public void setAcceleration(double[] _accel) {
		// Any array is accepted, including null or a wrong length.
		acceleration = _accel;
	}
	
	// Sets the acceleration data.
	public void setAcceleration(double _accelX, double _accelY, double _accelZ) {
		// This replaces the array. Arrays returned earlier keep the old values.
		acceleration = new double[] {_accelX, _accelY, _accelZ};
	}
	
	// Sets the rotation rate.
	public void setRotationRate(double[] _rotate) {
		rotationRate = _rotate;
	}
	
	// Sets the rotation rate.
	public void setRotationRate(double _rotateX, double _rotateY, double _rotateZ) {
		// This replaces the array. Arrays returned earlier keep the old values.
		rotationRate = new double[] {_rotateX, _rotateY, _rotateZ};
	}
	
	// Sets the GPS Week count.
	public void setGPSWeek(int _gpsWeek) {
		gpsWeek = _gpsWeek;
	}
	
	// Sets the alignment mode (value encoded).
	public void setAlignmentMode(int _alignMode) {
		alignmentMode = _alignMode;
	}

}
