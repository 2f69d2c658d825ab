/*
 * Holds a navigation configuration and serialises it into a little-endian byte array in one of two
 * layouts. Fields are set one by one through the setters, or copied from another instance, before
 * a serialiser reads them. The indicators value drives the layout: its low two bits give the
 * number of antenna lever arms written, bit 2 adds a DMI block and bit 3 makes the extended layout
 * carry smoothing and uncertainty values instead of zeros. Both serialisers need the arrays
 * present and large enough for those counts and numOfICD.
 */
package beltara.api;

public class Msg060D{

	private int topic;                 
	private int indicators;
	private int flags;   
	private int numOfICD;
	private int minSpeed;            
	private int maxDRKTime;           
	private int outputRate;
	private double[][] transformationMat;
	private int[] outputPosOffset;  //x,y,z: 3
	private int[][] GNSSLeverArm;
	private byte[] ICDPorts;
	private int DMIID;
	private double DMIScaleFactor;
	private int[] DMILeverArm;
	private byte smoothTransitionInterval;
	private short firstUncertainty;
	private short secondUncertainty;
	private short DMILeverArmUncertainty;
	private int payloadLength;
	
	public Msg060D() { }

	/**
	 * Copies every field, including payloadLength; each array is cloned, but clone on a
	 * two-dimensional array copies only the outer array, so the rows of transformationMat and
	 * GNSSLeverArm stay shared with the source. Null arrays stay null.
	 */
	public Msg060D(Msg060D msg060D) {
		topic = msg060D.topic;
		payloadLength = msg060D.getPayloadLength();
		indicators = msg060D.indicators;
		flags = msg060D.flags;
		numOfICD = msg060D.numOfICD;
		minSpeed = msg060D.minSpeed;
		maxDRKTime = msg060D.maxDRKTime;
		outputRate = msg060D.outputRate;
		double[][] _transformationMat = msg060D.getTransformationMat();
		if(_transformationMat!=null)
			transformationMat = _transformationMat.clone();
		int[] _outputPosOffset = msg060D.getOutputPosOffset();
		if(_outputPosOffset!=null)
			outputPosOffset = _outputPosOffset.clone();
		int[][] _GNSSLeverArm = msg060D.getGNSSLeverArm();
		if(_GNSSLeverArm!=null) {
			GNSSLeverArm = _GNSSLeverArm.clone();
		}
		byte[] _ports = msg060D.getICDPorts();
		if(_ports!=null) {
			ICDPorts = _ports.clone();
		}
		DMIID = msg060D.getDMIID();
		DMIScaleFactor = msg060D.getDMIScaleFactor();
		smoothTransitionInterval = msg060D.getSmoothTransitionInterval();
		firstUncertainty = msg060D.getFirstUncertainty();
		secondUncertainty = msg060D.getSecondUncertainty();
		DMILeverArmUncertainty = msg060D.getDMILeverArmUncertainty();
		int[] _DMILeverArm = msg060D.getDMILeverArm();
		if(_DMILeverArm!=null) {
			DMILeverArm = _DMILeverArm.clone();
		}
	}
	
	public int getTopic() {
		return topic;
	}

	public int getIndicators() {
		return indicators;
	}
	
	public int getFlags() {
		return flags;
	}
	
	public int getNumOfICD() {
		return numOfICD;
	}
	
	public int getMinSpeed() {
		return minSpeed;
	}
	
	public int getMaxDRKTime() {
		return maxDRKTime;
	}

	public int getOutputRate() {
		return outputRate;
	}
	
	public double[][] getTransformationMat() {
		return transformationMat;
	}

	public int[] getOutputPosOffset() {
		return outputPosOffset;
	}
	
	public int[][] getGNSSLeverArm() {
		return this.GNSSLeverArm;
	}
	
	public byte[] getICDPorts() {
		return this.ICDPorts;
	}
	
	public int getDMIID() {
		return DMIID;
	}
	
	public double getDMIScaleFactor() {
		return DMIScaleFactor;
	}
	
	public int[] getDMILeverArm() {
		return DMILeverArm;
	}
	
	/**
	 * The low two bits give 0 to 3; for example indicators 0x0E gives 2.
	 */
	public int getNumOfAtn() {
		return indicators & 0x03;
	}
	
	public byte getSmoothTransitionInterval() {
		return smoothTransitionInterval;
	}
	
	public short getFirstUncertainty() {
		return firstUncertainty;
	}
	
	public short getSecondUncertainty() {
		return secondUncertainty;
	}
	
	public short getDMILeverArmUncertainty() {
		return DMILeverArmUncertainty;
	}
	
	public boolean staticPosPinEnabled() {
		// Bit 1 of flags; a flags value of 0x03 makes both this and initFromGNSSVelEnabled true.
		return (((flags & 0x02) > 0) ? true : false);
	}
	
	public boolean initFromGNSSVelEnabled() {
		return (((flags & 0x01) > 0) ? true : false);
	}
	
	public boolean DMIExists() {
		return (((indicators & 0x04) > 0) ? true : false);
	}
	
	public boolean isExtended() {
		return (((indicators & 0x08) >0) ? true : false);
	}
	
	public int getPayloadLength() {
		return payloadLength;
	}
	
	public void setPayloadLength(int _payloadLength) {
		payloadLength = _payloadLength;
	}
	public void setTopic(int _topic) {
		topic = _topic;
	}
	
	public void setIndicators(int _indicators) {
		indicators = _indicators;
	}
	
	public void setFlags(int _flags) {
		flags = _flags;
	}
	
	public void setNumOfICD(int _numOfICD) {
		numOfICD = _numOfICD;
	}
	
	public void setMinSpeed(int _minSpeed) {
		minSpeed = _minSpeed;
	}
	
	public void setMaxDRKTime(int _maxDRKTime) {
		maxDRKTime = _maxDRKTime;
	}
	
	public void setOutputRate(int _outRate) {
		outputRate = _outRate;
	}
	
	public void setTransformationMat(double[][] _tranMat) {
		transformationMat = _tranMat;
	}
	
	public void setOutputPosOffset(int[] _outputPosOffset) {
		outputPosOffset = _outputPosOffset;
	}
	
	public void setGNSSLeverArm(int[][] _GNSSLeverArm) {
		GNSSLeverArm = _GNSSLeverArm;
	}
	
	public void setICDPorts(byte[] _ICDPorts) {
		this.ICDPorts = _ICDPorts;
	}
	
	public void setDMIID(int _DMIID) {
		DMIID = _DMIID;
	}
	
	public void setDMIScaleFactor(double _DMIScaleFactor) {
		DMIScaleFactor = _DMIScaleFactor;
	}
	
	public void setDMILeverArm(int[] _DMILeverArm) {
		DMILeverArm = _DMILeverArm;
	}
	
	public void setSmoothTransitionInterval(byte _smoothTransitionInterval) {
		smoothTransitionInterval = _smoothTransitionInterval;
	}
	
	public void setFirstUncertainty(short _firstUncertainty) {
		firstUncertainty = _firstUncertainty;
	}
	
	public void setSecondUncertainty(short _secondUncertainty) {
		secondUncertainty = _secondUncertainty;
	}
	
	public void setDMILeverArmUncertainty(short _DMILeverArmUncertainty) {
		DMILeverArmUncertainty = _DMILeverArmUncertainty;
	}
	
	/**
	 * Builds the extended layout, writing every multi-byte value least significant byte first and
	 * doubles as their IEEE 754 bit patterns. The payloadLength field is neither read nor updated
	 * here; the length is recomputed from indicators and numOfICD.
	 */
	public byte[] toByteArray() { 
		int MASK_NUMATN = 0x03;
		int MASK_DMIEXIST = 0x04;
		int MASK_EXTENDED = 0x08;
		int numOfAtn = indicators & MASK_NUMATN;
		boolean DMIExists = ((indicators & MASK_DMIEXIST) > 0) ? true : false;
		boolean extended = ((indicators & MASK_EXTENDED) > 0) ? true : false;
		// Without DMI: 9 header bytes, 72 for the matrix, 12 for the offset, 1 smoothing byte and
		// 4 uncertainty bytes make 98; the DMI block adds 1 ID, 8 scale, 12 lever-arm, 2
		// uncertainty and 1 trailing byte for 122. For example indicators 0x0E and numOfICD 3 give
		// 122 + 24 + 6 = 152 bytes.
		int payloadLength = (DMIExists ? 122 : 98) + 12 * numOfAtn + 2 * numOfICD;
		byte[] payload = new byte[payloadLength];
		int k = 0;
		// The casts keep only the low 8 bits, so topic through minSpeed must fit in one byte and
		// maxDRKTime and outputRate in two; higher bits are dropped.
		payload[k++] = (byte)topic;
		payload[k++] = (byte)indicators;
		payload[k++] = (byte)flags;
		payload[k++] = (byte)numOfICD;
		payload[k++] = (byte)minSpeed;
		payload[k++] = (byte)maxDRKTime;
		payload[k++] = (byte)(maxDRKTime>>8);
		payload[k++] = (byte)outputRate;
		payload[k++] = (byte)(outputRate>>8);
		for (int i = 0; i < 3; i++) {
			for (int j = 0; j < 3; j++) {
				// Each of the nine matrix cells, row by row, becomes 8 bytes; transformationMat
				// must be at least 3 by 3.
				long data = Double.doubleToLongBits(transformationMat[i][j]);
					for (int l = 0; l < 64;l += 8) {
						payload[k++] = (byte)(data>>l);
					}
			}
		}
		for (int i = 0; i < 3; i++) {
			for (int j = 0; j < 32; j+=8) {
				// Each offset takes 4 bytes, low byte first: 258 is written as 02 01 00 00.
				payload[k++] = (byte)(outputPosOffset[i]>>j);
			}
		}
		
		//Smooth Transition
		if(extended) {
			payload[k++] = smoothTransitionInterval;
		}
		else {
			// Without the extended bit a zero still fills this slot, so both cases share the same
			// offsets and length.
			payload[k++] = 0;
		}
		
		// Writes numOfAtn rows of three 4-byte values, so GNSSLeverArm needs that many rows; with
		// 0 antennas it is not read at all.
		for (int i = 0; i < numOfAtn; i++) {
			for (int j = 0; j < 3; j++) {
				for (int l = 0; l < 32; l += 8) {
						payload[k++] = (byte)(GNSSLeverArm[i][j]>>l);
				}
			}
		}
		
		//First Uncertainty
		if(extended) {
			payload[k++] = (byte)firstUncertainty;
			payload[k++] = (byte)(firstUncertainty>>8);
		}
		else {
			payload[k++] = 0;
			payload[k++] = 0;
		}
		
		//Second Uncertainty
		if(extended) {
			payload[k++] = (byte)secondUncertainty;
			payload[k++] = (byte)(secondUncertainty>>8);
		}
		else {
			payload[k++] = 0;
			payload[k++] = 0;
		}
		
		// ICDPorts must be non-null and hold at least 2 * numOfICD bytes, which are copied
		// unchanged.
		System.arraycopy(ICDPorts, 0, payload, k, 2 * numOfICD);
		k += numOfICD * 2;
		if (DMIExists) {
			payload[k++] = (byte) DMIID;
			long data = Double.doubleToLongBits(DMIScaleFactor);
			for (int j = 0; j < 64;j += 8) {
				payload[k++] = (byte)(data>>j);
			}
			for (int j = 0; j < 3; j++) {
						for (int l = 0; l < 32; l += 8) {
								payload[k++] = (byte)(DMILeverArm[j]>>l);
						}
			}
			
			if(extended) {
				//DMI Lever Arm Uncertainty
				payload[k++] = (byte)DMILeverArmUncertainty;
				payload[k++] = (byte)(DMILeverArmUncertainty>>8);
				
				// The final byte stays zero and k is not advanced, since this is the last slot of
				// the array.
				payload[k] = 0;
			}
			else {
				// Zeros stand in for the lever-arm uncertainty when not extended, keeping the DMI
				// block at 24 bytes.
				payload[k++] = 0;
				payload[k++] = 0;
				payload[k] = 0;
			}

		}
		return payload;
	}

	// Older layout without the extended (smoothing and uncertainty) fields
	public byte[] toByteArray_before_01948() {
		int MASK_NUMATN = 0x03;
		int MASK_DMIEXIST = 0x04;
		int numOfAtn = indicators & MASK_NUMATN;
		boolean DMIExists = ((indicators & MASK_DMIEXIST) > 0) ? true : false;
		// Same order as toByteArray but without the smoothing byte, the two uncertainty fields and
		// the DMI trailing bytes: 9 + 72 + 12 = 93 fixed bytes, and a DMI block of 1 + 8 + 12 = 21
		// gives 114.
		int payloadLength = (DMIExists ? 114 : 93) + 12 * numOfAtn + 2 * numOfICD;
		byte[] payload = new byte[payloadLength];
		int k = 0;
		payload[k++] = (byte)topic;
		payload[k++] = (byte)indicators;
		payload[k++] = (byte)flags;
		payload[k++] = (byte)numOfICD;
		payload[k++] = (byte)minSpeed;
		payload[k++] = (byte)maxDRKTime;
		payload[k++] = (byte)(maxDRKTime>>8);
		payload[k++] = (byte)outputRate;
		payload[k++] = (byte)(outputRate>>8);
		for (int i = 0; i < 3; i++) {
			for (int j = 0; j < 3; j++) {
				long data = Double.doubleToLongBits(transformationMat[i][j]);
				for (int l = 0; l < 64; l += 8) {
					payload[k++] = (byte)(data>>l);
				}
			}
		}
		for (int i = 0; i < 3; i++) {
			for (int j = 0; j < 32; j+=8) {
				payload[k++] = (byte)(outputPosOffset[i]>>j);
			}
		}
		for (int i = 0; i < numOfAtn; i++) {
			for (int j = 0; j < 3; j++) {
				for (int l = 0; l < 32; l += 8) {
					payload[k++] = (byte)(GNSSLeverArm[i][j]>>l);
				}
			}
		}
		System.arraycopy(ICDPorts, 0, payload, k, 2 * numOfICD);
		k += numOfICD * 2;
		if (DMIExists) {
			payload[k++] = (byte) DMIID;
			long data = Double.doubleToLongBits(DMIScaleFactor);
			for (int j = 0; j < 64; j += 8) {
				payload[k++] = (byte)(data>>j);
			}
			for (int j = 0; j < 3; j++) {
				for (int l = 0; l < 32; l += 8) {
					payload[k++] = (byte)(DMILeverArm[j]>>l);
				}
			}
		}
		return payload;
	}

}
