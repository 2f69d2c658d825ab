/*
 * Holds a station ID plus latitude, longitude and height, filled through setters that take either
 * raw values or a StationID or Pos object. toString prints the angles to nine decimals and the
 * height to four. equal compares two instances field by field and reports which field differs
 * first.
 */
package norvanex.api;

public class Coords {
    private int stationID;
    private double latitude;
    private double longitude;
    private double height;
    public Coords(){};

    public void setStationID(StationID sti){
        this.stationID = sti.getStationID();
    }

    public void setStationID(int sti){
        this.stationID = sti;
    }
    
    public int getStationID(){
        return this.stationID;
    }

    public void setPos(Pos pos) {
        this.latitude = pos.getLatitude();
        this.longitude = pos.getLongitude();
        this.height = pos.getHeight();
    }

    public void setPos(double lat, double lng, double h){
        this.latitude = lat;
        this.longitude = lng;
        this.height = h;
    }


    public double getLatitude(){
        return this.latitude;
    }

    public double getLongtitude(){
        return this.longitude;
    }

    public double getHeight(){
        return this.height;
    }

    @Override
    public String toString(){
        return "Station ID: " + this.stationID + "\n"
            +  "Latitude: " + String.format("%.9f",this.latitude) + '\n'
            +  "Longitude: " + String.format("%.9f",this.longitude) + '\n'
            +  "Height: " + String.format("%.4f", this.height);
    }

    /**
     * Returns 1 when all fields match, else a code for the first mismatch in this order: 2 for ID,
     * 3 for latitude, 4 for longitude, 5 for height. Angles may differ by up to 1e-6 and height by
     * up to 0.001, so heights 10.0 and 10.0008 count as equal. Each mismatch also prints to
     * standard output.
     */
    public int equal(Coords c){
        if(this.stationID != c.getStationID())
            return 2;

        if(Math.abs(this.latitude - c.getLatitude()) > 1e-6){
            System.out.println("Lat " +  Math.abs(this.latitude - c.getLatitude()));
            return 3;
        }

        if(Math.abs(this.longitude-c.getLongtitude()) > 1e-6){
            System.out.println("Long " +  Math.abs(this.longitude-c.getLongtitude()));
            return 4;
        }
        if(Math.abs(this.height-c.getHeight()) > 0.001){
            System.out.println("Height " + this.height  + " " + c.getHeight());
            return 5;
        }

        return 1;
    }
    
    
    
}
