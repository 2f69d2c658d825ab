package beltara.api;

import java.util.ArrayList;

public class Msg050A 
{
	private double compTime;
	private int receiverNum;
	private int antennaID;
	private int type;
	private int nSv;
	private ArrayList<GSV> storeGsvList;
	
	/**
	 * Every field is zero and the list starts empty, never null.
	 */
	public Msg050A() 
	{
		compTime = 0;
		receiverNum = 0;
		type = 0;
		antennaID = 0;
		nSv = 0;
		storeGsvList = new ArrayList<GSV>();
	}

	
	/**
	 * Gets the computer time.
	 * @return time The computer time.
	 */
	public double getCompTime() {
		return compTime;
	}
	

	/**
	 * Sets the computer time.
	 * @param compTime The computer time.
	 */
	public void setCompTime(double compTime) {
		this.compTime = compTime;
	}
	
	/**
	 * Gets the reciever number.
	 * @return receiverNum The reciever number.
	 */
	public int getReceiverNumber() {
		return receiverNum;
	}

	/**
	 * Sets the reciever number.
	 * @param _receiverNum
	 */
	public void setReceiverNumber(int _receiverNum) {
		receiverNum = _receiverNum;
	}
	
	/**
	 * Gets the message type.
	 * @return type The message type.
	 */
	public int getType() {
		return type;
	}
	
	/**
	 * Sets the message type.
	 * @param _type message type
	 */
	public void setType(int _type) {
		type = _type;
	}
	
	/**
	 * Gets the antenna ID.
	 * @return antennaID
	 */
	public int getAntennaID() {
		return antennaID;
	}
	
	/**
	 * Sets the antennaID.
	 * @param _antennaID antenna ID
	 */
	public void setAntennaID(int _antennaID) {
		antennaID = _antennaID;
	}
	
	/**
	 * Gets the number of satellites being used.
	 * @return nSv
	 */
	public int getnSv() {
		return nSv;
	}
	
	/**
	 * Sets the number of satellites being used.
	 * @param nSv number of satellites
	 */
	public void setnSv(int nSv) {
		// nSv is independent of storeGsvList.size(). Nothing keeps the two equal.
		this.nSv = nSv;
	}
	
	/**
	 * Gets the Satellite array.
	 * @return storeGsvList The satellite array list.
	 */
	public ArrayList<GSV> getStoreGsvList() {
		return storeGsvList;
	}
	
	/**
	 * Sets the satellite array list
	 */
	public void setStoreGsvList(ArrayList<GSV> storeGsvList) {
		// The list is stored by reference, and null is accepted.
		this.storeGsvList = storeGsvList;
	}

}
