/*
 * Mutable holder for a satellite report made of two times, receiver and antenna ids, a satellite
 * count and a list of GSV entries, filled through setters after the no-argument constructor zeroes
 * everything.
 */
package beltara.api;

import java.util.ArrayList;

public class Msg0502 {
	private double compTime;
	private double gpsTime;
	private int receiverId;
	private int antennaId;
	private int nSv;
	private ArrayList<GSV> storeGsvList;
	
	public Msg0502(){
		compTime = 0;
		gpsTime = 0;
		receiverId = 0;
		antennaId = 0;
		nSv = 0;
		// The list starts empty and its getter returns the live list, so callers adding GSV
		// entries change this message; nSv is stored separately and nothing here keeps it equal to
		// the list size.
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

	public int getReceiverId() {
		return receiverId;
	}

	public void setReceiverId(int receiverId) {
		this.receiverId = receiverId;
	}

	public int getAntennaId() {
		return antennaId;
	}

	public void setAntennaId(int antennaId) {
		this.antennaId = antennaId;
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
