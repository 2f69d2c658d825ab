/*
 * Holds a content code and a separation in metres, both changeable after construction.
 */
package beltara.api;

public class Msg060C_07 {
	
	private int content;
	private float separation;
	
	public Msg060C_07(int _content, float _separation) {
		content = _content;
		separation = _separation;
	}
	
	public void setContent(int _content) {
		content = _content;
	}
	
	public void setSeparation(float _separation) {
		separation = _separation;
	}
	
	public int getContent() {
		return content;
	}
	
	public float getSeparation() {
		return separation;
	}
	
	@Override
	public String toString() {
		// Rounds to four decimals, so 1.23456 prints as 1.2346, using the default locale's decimal
		// separator.
		return "Separation (m): " + String.format("%.4f", this.separation);
	}
}
