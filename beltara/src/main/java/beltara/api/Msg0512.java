/*
 * Holds one version string, set at construction and replaceable through setEngineVersion.
 */
package beltara.api;

public class Msg0512 {
	private String version;
	
	public Msg0512(String v){
		version = v;
	}
	
	public void setEngineVersion(String v) {
		version = v;
	}
	
	public String getEngineVersion() {
		return version;
	}
	

}
