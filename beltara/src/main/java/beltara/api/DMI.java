package beltara.api;

/**
 * Class holding all of the Distance Measuring Indicator (DMI) context information.
 */
public class DMI {
	
	// The distance measuring indicator's ID.
	private int DMIID;
	
	// The DMI scale factor.
	private double scaleFactor;
	
	// The DMI lever arm in meters from the center of the IMU in the vehicle frame.
	private double[] leverArm;
	
	// The DMI lever arm variance (m^2).
	private double leverArmVariance;
	
	/**
	 * Creates an empty DMI object. 
	 */
	public DMI() {
		// The lever arm starts as three zeros so toString can read indexes 0 to 2 before a lever
		// arm is set.
		leverArm = new double[3];
	}
	
	/**
	 * Creates the DMI object with the given DMI properties.
	 * @param _ID
	 * @param _scaleFactor
	 * @param _leverArm
	 * @param _leverArmVariance
	 */
	public DMI(int _ID, double _scaleFactor, double[] _leverArm, double _leverArmVariance) {
		DMIID = _ID;
		scaleFactor = _scaleFactor;
		// The array is kept by reference, so later changes made by the caller show through.
		// toString needs at least three entries.
		leverArm = _leverArm;
		leverArmVariance = _leverArmVariance;
	}
	
	// --------------------------------------------------------------------------------
	// Setters
	// --------------------------------------------------------------------------------
	
	public void setDMIID(int _DMIID) {
		DMIID = _DMIID;
	}
	
	public void setScaleFactor(double _scaleFactor) {
		scaleFactor = _scaleFactor;
	}
	
	public void setLeverArm(double[] _leverArm) {
		leverArm = _leverArm;
	}
	
	public void setLeverArmVariance(double _leverArmVariance) {
		leverArmVariance = _leverArmVariance;
	}
	
	// --------------------------------------------------------------------------------
	// Getters
	// --------------------------------------------------------------------------------
	
	public int getDMIID() {
		return DMIID;
	}
	
	public double getScaleFactor() {
		return scaleFactor;
	}
	
	public double[] getLeverArm() {
		return leverArm;
	}
	
	public double getLeverArmVariance() {
		return leverArmVariance;
	}
	
	@Override
	public String toString() {
		String s = "";
		
		// The DMI counts as enabled when its ID is positive.
		boolean DMIEnabled = DMIID > 0;
		s += "Enabled: " + DMIEnabled + "\n";
		
		// The scale factor is printed as its inverse
		double scaleFactorPPM = (1/scaleFactor); 
		
		s += "Scale factor (pulse/m): " + scaleFactorPPM + "\n";
		
		// Print the lever arm values
		s += "Lever arm (m) from center of IMU: " + leverArm[0] + " " + leverArm[1] + " " + leverArm[2] + "\n";
		
		return s;
	}

}
