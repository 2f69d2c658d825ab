/*
 * Same shape as Msg0502 without an antenna id: two times, a receiver number, a satellite count and
 * a GSV list, set field by field after construction.
 */
package beltara.api;

import java.util.ArrayList;

public class Msg0503 {
	private double compTime;
	private double gpsTime;
	private int receiverNum;
	private int nSv;
	private ArrayList<GSV> storeGsvList;
	
	public Msg0503(){
		compTime = 0;
		gpsTime = 0;
		receiverNum = 0;
		nSv = 0;
		// The list starts empty, and the getter hands it out directly, so entries added through it
		// land in this message.
		storeGsvList = new ArrayList<GSV>();
	}
	
	public double getCompTime() {
		return compTime;
	}

	public void setCompTime(double compTime) {
		this.compTime = compTime;
	}

	public double getGpsTime() {
		return gpsTime;
	}

	public void setGpsTime(double gpsTime) {
		this.gpsTime = gpsTime;
	}

	public int getReceiverNumber() {
		return receiverNum;
	}

	public void setReceiverNumber(int _receiverNum) {
		receiverNum = _receiverNum;
	}

	public int getnSv() {
		return nSv;
	}

	public void setnSv(int nSv) {
		this.nSv = nSv;
	}

	public ArrayList<GSV> getStoreGsvList() {
		return storeGsvList;
	}

	public void setStoreGsvList(ArrayList<GSV> storeGsvList) {
		this.storeGsvList = storeGsvList;
	}
}
