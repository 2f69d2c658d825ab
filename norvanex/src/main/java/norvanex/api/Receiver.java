/*
 * Serves as the base for receiver models: stores a type name and declares one method per request,
 * each returning the raw bytes to send for that request, as MB2 does.
 */
package norvanex.api;

public abstract class Receiver {

    private String type;

    public Receiver(String type) {
        this.type = type;

    }

    public String getType() {
        return this.type;
    }

    public abstract byte[] getSOLMode();

    public abstract byte[] enableGnssObs(); //rnx

    public abstract byte[] getCoords(); //pos

    public abstract byte[] enableGGA();

    public abstract byte[] enableGSV();

    public abstract byte[] enableZDA();

    public abstract byte[] getETH();

    public abstract byte[] getPPSMode();

    
}
