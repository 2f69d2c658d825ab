/*
 * Carries one read-only point with three double coordinates, a content code and a validity code;
 * isValid treats only a validity of exactly 1 as valid, so 0, 2 or any other value reads as
 * invalid.
 */
package beltara.api;

public class Msg060C_04 {
	private int content;
	private int validity;
	private double x;
	private double y;
	private double z;
	
	public Msg060C_04(int _content, int _validity, double _x, double _y, double _z) {
		content = _content;
		validity = _validity;
		x = _x;
		y = _y;
		z = _z;
	}
	
	public int getContent() {
		return this.content;
	}
	
	public int getValidity() {
		return this.validity;
	}
	
	public boolean isValid() {
		return this.validity == 1;
	}
	
	public double getX() {
		return this.x;
	}
	
	public double getY() {
		return this.y;
	}
	
	public double getZ() {
		return this.z;
	}
}
