/*
 * Holds one satellite's view data: a type string, an ID, elevation, azimuth and signal-to-noise
 * ratio, the last four as ints. An instance is either built whole by the five-argument constructor
 * or filled field by field after the no-argument one. Type has no setter, so in the second case it
 * stays null.
 */
package norvanex.api;

public class GSV {
    private String type;
    private int id;
    private int elevation;
    private int azimuth;
    private int snr;

    public GSV(){ }
    public GSV(String _type, int _id, int _elevation, int _azimuth, int _snr){
        this.type = _type;
        this.id = _id;
        this.elevation = _elevation;
        this.azimuth = _azimuth;
        this.snr = _snr;
    }

    public void setID(int _id){
        this.id = _id;
    }

    public void setElevation(int _elevation){
        this.elevation = _elevation;
    }

    public void setAzimuth(int _azimuth){
        this.azimuth = _azimuth;
    }

    public void setSNR(int _snr){
        this.snr = _snr;
    }

    public int getID(){
        return this.id;
    }

    public String getType(){
        return this.type;
    }

    public int getElevation(){
        return this.elevation;
    }

    public int getAzimuth(){
        return this.azimuth;
    }

    public int getSNR(){
        return this.snr;
    }
}
