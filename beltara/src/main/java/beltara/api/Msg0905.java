/*
 * Holds a heading, its RMS value and a flag byte, set by the constructor or setters, and packs
 * them into a fixed five-byte little-endian payload on demand.
 */
package beltara.api;

public class Msg0905 {
    private short heading;
    private short headingRMS;
    private byte flags;
    /**
     * Two shorts plus one flag byte make the 5-byte payload.
     */
    public final short msgLength = 5;

    /**
     * Leaves all three fields zero until the setters fill them, so toByteArray then yields five
     * zero bytes.
     */
    public Msg0905() {}

    public Msg0905(short _heading, short _headingRMS, byte _flags) {
        heading = _heading;
        headingRMS = _headingRMS;
        flags = _flags;
    }

    public void setHeading(short _heading) {
        this.heading = _heading;
    }

    public void setHeadingRMS(short _headingRMS) {
        this.headingRMS = _headingRMS;
    }

    public void setFlags(byte _flags) {
        this.flags = _flags;
    }

    public short getHeading() { return heading; }

    public short getHeadingRMS() { return headingRMS; }

    public byte getFlags() { return flags; }

    /**
     * Little-endian, low byte first: heading 0x1234, RMS 0x0056 and flags 0x01 yield 34 12 56 00
     * 01.
     */
    public byte[] toByteArray() {
        byte[] payload = new byte[msgLength];
        payload[0] = (byte) heading;
        // The shift sign-extends negative values, but the byte cast keeps only bits 8 to 15, so -2
        // (0xFFFE) encodes as FE FF.
        payload[1] = (byte) (heading >> 8);
        payload[2] = (byte) headingRMS;
        payload[3] = (byte) (headingRMS >> 8);
        payload[4] = flags;

        return payload;
    }
}
