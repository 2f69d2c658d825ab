/*
 * Holds a lever arm, an output interval, a smoothing interval and a pinning flag, and renders them
 * as text where the interval is turned into a rate in Hz.
 */
package beltara.api;

public class Msg060C_05 {
	
	private int content;
	private double[] lever_arm;
	private double nav_out;
	private double pos_sm;
	private boolean pos_pin_enabled;
	
	public Msg060C_05(int _content, double[] _lever_arm, double _output_rate, double _pos_sm, boolean _pos_pin_enabled) {
		this.content = _content; 
		// Keeps the caller's array itself, so later changes to it show through the getters and
		// toString.
		this.lever_arm = _lever_arm;
		this.nav_out = _output_rate;
		this.pos_sm = _pos_sm;
		this.pos_pin_enabled = _pos_pin_enabled;
	}
	
	public Msg060C_05(int _content, double _x, double _y, double _z, double _output_rate, double _pos_sm, boolean _pos_pin_enabled) {
		this.content = _content;
		this.lever_arm = new double[] {_x, _y, _z};
		this.nav_out = _output_rate;
		this.pos_sm = _pos_sm;
		this.pos_pin_enabled = _pos_pin_enabled;
	}
	
	
	public int getContent() {
		return this.content;
	}
	
	public double[] getLeverArm() {
		return this.lever_arm;
	}
	
	/**
	 * X, Y and Z come from indices 0, 1 and 2, so the array must have at least three elements.
	 */
	public double getX() {
		return this.lever_arm[0];
	}
	
	public double getY() {
		return this.lever_arm[1];
	}
	
	public double getZ() {
		return this.lever_arm[2];
	}
	
	
	public double getOutputRate() {
		return this.nav_out;
	}
	
	public double getPositionSmoothingInterval() {
		return this.pos_sm;
	}
	
	public boolean isPosPinEnabled() {
		return this.pos_pin_enabled;
	}

	
	/**
	 * Snaps down to the listed step at or below the rate. For example, 100 gives 100, 40 gives 25
	 * and 3 gives 1.
	 */
	private int convertOutputRate(double rate) {
		// A NaN rate fails every comparison and falls through to 1.
		if (rate >= 100.0) {
			return 100;
		} else if (rate >= 50.0) {
			return 50;
		} else if (rate >= 25.0) {
			return 25;
		} else if (rate >= 20.0) {
			return 20;
		} else if (rate >= 10.0) {
			return 10;
		} else if (rate >= 5.0) {
			return 5;
		} else {
			return 1;
		}
	}
	
	
	@Override
	public String toString() {
		// The stored interval is inverted before snapping: 0.02 gives 50.0 and prints 50, while 0
		// gives positive infinity and prints 100.
		return "\nlever-arm (from center of IMU) X: " + lever_arm[0] + " Y: " + lever_arm[1] + " Z: " + lever_arm[2] + "\n" +
				"Static position pinning enabled: " + (this.pos_pin_enabled ? "yes" : "no") + "\n" +
				"Output rate (Hz): " + convertOutputRate(1/this.nav_out) + "\n";
	}

}
