/*
 * A plain mutable holder for one navigation solution, filled field by field through setters and
 * read back through getters. The ECEF frame receives an instance as a property change's new value
 * and reads its latitude, longitude and height. No setter checks units or ranges, and instances
 * share no state.
 */
package beltara.api;

/**
 * Holds the navigation solution: times, position (latitude and longitude in radians, ellipsoidal
 * height in m), velocity N/E/D (m/s), attitude (radians) and the position, velocity and attitude
 * modes. equals is not overridden, so every new solution is reported.
 */
public class Msg0501 {
	private double systemTime;
	private double gpsTime;
	/**
	 * Angles are stored in radians, so 1.0 here is about 57.3 degrees; code that shows degrees
	 * must multiply by 180/π.
	 */
	private double latitude;
	private double longitude;
	private double ellipsoidalHeight;
	private double velocityNorth;
	private double velocityEast;
	private double velocityDown;
	private double roll;
	private double pitch;
	private double heading;
	/**
	 * The three modes are kept as raw ints with no range check or naming here, so producer and
	 * readers must agree on what each value means.
	 */
	private int positionMode;
	private int velocityMode;
	private int attitudeMode;
	
	/**
	 * Java already zeroes these fields, so the assignments only make the all-zero start explicit.
	 * A fresh instance reads latitude 0, longitude 0 and height 0, which the ECEF frame shows as X
	 * 6378137.000, Y 0.000, Z 0.000.
	 */
	public Msg0501(){
		systemTime = 0;
		gpsTime = 0;
		latitude = 0;
		longitude = 0;
		ellipsoidalHeight = 0;
		velocityNorth = 0;
		velocityEast = 0;
		velocityDown = 0;
		roll = 0;
		pitch = 0;
		heading = 0;
		positionMode = 0;
		velocityMode = 0;
		attitudeMode = 0;
	}
	
	public void setSystemTime(double systemTime) {
		this.systemTime = systemTime;
	}

	public double getGpsTime() {
		return gpsTime;
	}

	public void setGpsTime(double gpsTime) {
		this.gpsTime = gpsTime;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public double getEllipsoidalHeight() {
		return ellipsoidalHeight;
	}

	public void setEllipsoidalHeight(double ellipsoidalHeight) {
		this.ellipsoidalHeight = ellipsoidalHeight;
	}

	public double getVelocityNorth() {
		return velocityNorth;
	}

	public void setVelocityNorth(double velocityNorth) {
		this.velocityNorth = velocityNorth;
	}

	public double getVelocityEast() {
		return velocityEast;
	}

	public void setVelocityEast(double velocityEast) {
		this.velocityEast = velocityEast;
	}

	public double getVelocityDown() {
		return velocityDown;
	}

	public void setVelocityDown(double velocityDown) {
		this.velocityDown = velocityDown;
	}

	public double getRoll() {
		return roll;
	}

	public void setRoll(double roll) {
		this.roll = roll;
	}

	public double getPitch() {
		return pitch;
	}

	public void setPitch(double pitch) {
		this.pitch = pitch;
	}

	public double getHeading() {
		return heading;
	}

	public void setHeading(double heading) {
		this.heading = heading;
	}

	public int getPositionMode() {
		return positionMode;
	}

	public void setPositionMode(int positionMode) {
		this.positionMode = positionMode;
	}

	public int getVelocityMode() {
		return velocityMode;
	}

	public void setVelocityMode(int velocityMode) {
		this.velocityMode = velocityMode;
	}

	public int getAttitudeMode() {
		return attitudeMode;
	}

	public void setAttitudeMode(int attitudeMode) {
		this.attitudeMode = attitudeMode;
	}
}
