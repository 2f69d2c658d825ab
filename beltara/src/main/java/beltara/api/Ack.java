package beltara.api;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The Ack (acknowledge) class holds the information contained in an Ack packet.
 */
public class Ack 
{
	
	/**
	 * The status describes if an ACK message was received or if a NACK message was received.  
	 * NONE means the status has not been set yet.
	 */
	public enum Status {
		/**
		 * Constructors map the raw status int to Status.values()[n], so the order here is the wire
		 * mapping: 0 is NONE, 1 is ACK, 2 is NACK. Reordering changes decoding, and any other int
		 * throws ArrayIndexOutOfBoundsException.
		 */
		NONE, ACK, NACK
	}
	
	// The typeID of the packet that the ack is for
	private int typeId;
	
	// The subID of the packet that the ack is for
	private int subId;
	
	// The time that the packet was received
	private Date time;
	
	// The status of the packet
	private Status status;
	
	// The id for the topic that the packet configures
	private int topic;
	
	// The id for the device that the packet configures
	private int device;
	
	/**
	 * The constructor that is used when a simple Ack packet is received.
	 * @param _typeId The TypeID of the packet that the Ack is for.
	 * @param _subId The SubID of TypeID of the packet that the Ack is for.
	 */
	public Ack(int _typeId, int _subId)
	{
		typeId = _typeId;
		subId = _subId;
		// The time is taken when the object is built, not from the packet.
		time = new Date();
		status = Status.ACK;
		// Device stays at its default of 0.
		topic = -1; // Device doesn't configure a topic in this case
	}
	
	/**
	 * The constructor that is used when the most common form of a Ack packet is received.
	 * @param _typeId The TypeID of the packet that the Ack is for.
	 * @param _subId The SubID of TypeID of the packet that the Ack is for.
	 * @param _status The status of the packet (ACK/NACK).
	 */
	public Ack(int _typeId, int _subId, int _status)
	{
		typeId = _typeId;
		subId = _subId;
		time = new Date();
		// Topic and device are not set here, so both stay 0 rather than -1.
		status = Status.values()[_status]; // Looks up the value for the status from the enum based on the _status int
	}
	
	/**
	 * The constructor that is used when Ack is for a packet that configures a topic.
	 * @param _typeId The TypeID of the packet that the Ack is for.
	 * @param _subId The SubID of TypeID of the packet that the Ack is for.
	 * @param _status The status of the packet (ACK/NACK).
	 * @param _topic The topic that was configured.
	 */
	public Ack(int _typeId, int _subId, int _status, int _topic)
	{
		typeId = _typeId;
		subId = _subId;
		time = new Date();
		status = Status.values()[_status]; // Looks up the value for the status from the enum based on the _status int
		topic = _topic;
	}
	
	/**
	 * The constructor that is used when Ack is for a packet that configures a device.
	 * @param _typeId The TypeID of the packet that the Ack is for.
	 * @param _subId The SubID of TypeID of the packet that the Ack is for.
	 * @param _status The status of the packet (ACK/NACK).
	 * @param _topic The topic that was configured.
	 * @param _device The device that was configured.
	 */
	public Ack(int _typeId, int _subId, int _status, int _topic, int _device)
	{
		typeId = _typeId;
		subId = _subId;
		time = new Date();
		status = Status.values()[_status]; // Looks up the value for the status from the enum based on the _status int
		topic = _topic;
		// This is the only constructor that sets device.
		device = _device;
	}
	
	/**
	 * Gets the typeId of the packet that the Ack is for.
	 * @return The typeId of the packet that the Ack is for.
	 */
	public int getTypeId()
	{
		return typeId;
	}
	
	/**
	 * Gets the subId of the packet that the Ack is for.
	 * @return The subId of the packet that the Ack is for.
	 */
	public int getSubId()
	{
		return subId;
	}
	
	/**
	 * Gets the local time that the Ack packet was received.
	 * @return The local time that the Ack packet was received in hours:minutes:seconds.
	 */
	public String getTime() {
		// A new formatter on each call keeps SimpleDateFormat state unshared between callers. It
		// uses the default time zone and drops the date, so acks on different days can print the
		// same time.
		DateFormat dateFormat = new SimpleDateFormat("HH:mm:ss");
		return dateFormat.format(time);
	}
	
	/**
	 * Gets the status in an Ack packet.
	 * @return The status of an Ack packet.
	 */
	public Status getStatus()
	{
		return status;
	}
	
	/**
	 * Gets the topic configured.
	 * @return The topic configured.
	 */
	public int getTopic() {
		return topic;
	}

	/**
	 * Gets the device configured.
	 * @return The device configured.
	 */
	public int getDevice() {
		return device;
	}


}
