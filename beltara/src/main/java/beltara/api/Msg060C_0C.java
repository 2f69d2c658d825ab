/*
 * Holds a firmware version string, replaceable through its setter.
 */
package beltara.api;

public class Msg060C_0C {
	private String version;
	
	public Msg060C_0C(String v) {
		version = v;
	}
	
	public void setFirmwareVersion(String v) {
		version = v;
	}
	
	public String getFirmwareVersion() {
		return version;
	}
	
}
