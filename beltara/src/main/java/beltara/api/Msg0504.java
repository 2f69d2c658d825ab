package beltara.api;

public class Msg0504 {
	
	
	// 3x3 IMU to vehicle frame transformation matrix.
	private double[][] IMUTranMat; 
	
	// Number of antennas in the lever arms array.
	private int antennaNum;
	
	// Antenna lever arms to the IMU (m).
	private double[][] leverArms;
	
	// Variance's in the lever arms (m^2 x, y, and z).
	private double[] variances;

	/**
	 * Creates a Msg0504 object with the given arguments.
	 * @param _IMUTranMat
	 * @param _antennaNum
	 * @param _leverArms
	 * @param _variances
	 */
	public Msg0504(double[][] _IMUTranMat, int _antennaNum, double[][] _leverArms, double[] _variances) {
		// Arrays are stored by reference without length checks. antennaNum bounds the per-antenna
		// getters and toString.
		IMUTranMat = _IMUTranMat;
		antennaNum = _antennaNum;
		leverArms = _leverArms;
		variances = _variances;
	}
	
	/**
	 * Gets the IMU transformation matrix.
	 * @returns array 2-D array based representation of the IMU transformation matrix.
	 */
	public double[][] getIMUTransformationMatrix() {
		return IMUTranMat;
	}
	
	/**
	 * Returns the element at the given row and column from the transformation matrix.
	 * @param row The row number (start of 0)
	 * @param col The col number (start of 0)
	 * @returns The value as a double at the given row and column, null if the position is not valid.
	 */
	public Double getIMUTransformationMatrixEntry(final int row, final int col) {
		// Only the upper bound is checked. A negative row or col throws, and a null matrix throws
		// NullPointerException. The result is boxed so that null can mean out of range.
		if(row < 3 && col < 3)
		{
			return IMUTranMat[row][col];
		}
		return null;
	}
	
	/**
	 * Gets the number of antennas in the lever arms and variance arrays.
	 * @returns antennaNum The number of antennas in the lever arms and variance arrays.
	 */
	public int getAntennaNumber() {
		return antennaNum;
	}
	
	/**
	 * Gets the lever arms.
	 * @return ret The lever arms 2D array.
	 */
	public double[][] getLeverArms()
	{
		return leverArms;
	}
	
	/**
	 * Gets a lever arm from the leverArms array
	 * @param index
	 * @return lever arm at the given antenna index.
	 */
	public double[] getLeverArm(final int index)
	{
		// The check is against antennaNum, not the array length. A negative index throws.
		if(index < antennaNum)
		{
			return leverArms[index];
		}
		return null;
	}
	
	// Gets the variances
	public double[] getVariances()
	{
		return variances;
	}
	
	// Gets a variance from the variances array
	public Double getVariance(final int index)
	{
		// Variances are indexed by antenna number, with the same bound and negative-index rule as
		// getLeverArm.
		if(index < antennaNum)
		{
			return variances[index];
		}
		return null;
	}
	
	@Override
	public String toString()
	{
		String mat = "IMU to vehicle transformation matrix: \n";
		// A null matrix is skipped. Otherwise it must be at least 3x3.
		if(IMUTranMat != null) {
			for(int i = 0; i < 3; ++i)
			{
				for(int j = 0; j < 3; ++j)
				{
					mat += IMUTranMat[i][j] +  " ";
				}
				mat += '\n'; // New line
			}	
		}
			
		String arms = "Total level arms in vehicle frame: \n";
		if(leverArms != null) {
			// Prints antennaNum rows. Each row must hold at least three values.
			for(int i = 0; i < antennaNum; ++i)
			{
				for(int j = 0; j < 3; ++j)
				{
					arms += leverArms[i][j] + " ";
				}
				arms += '\n'; // New line
			}
		}
		return mat + arms;
	}

}
