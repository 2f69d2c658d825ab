/*
 * Holds an output type string, set at construction and replaceable later.
 */
package beltara.api;

public class Msg060C_0D_04 {
	private String outputType;
	
	public Msg060C_0D_04(String mode) {
		outputType = mode;
	}
	
	public void setOutputType(String mode) {
		outputType = mode;
	}
	
	public String getOutputType() {
		return outputType;
	}
}
