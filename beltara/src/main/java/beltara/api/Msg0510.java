/*
 * Immutable pair of a system time and its bias to GPS time, both fixed at construction.
 */
package beltara.api;

public class Msg0510 {
	
	private double sysTime;
	private double biasToGPSTime; // Local system bias to GPS time
	
	public Msg0510(double _sysTime, double _biasToGPSTime){
		sysTime = _sysTime;
		biasToGPSTime = _biasToGPSTime;
	}
	
	public double getSysTime(){
		return sysTime;
	}
	
	public double getBiasToGPSTime(){
		return biasToGPSTime;
	}

}
