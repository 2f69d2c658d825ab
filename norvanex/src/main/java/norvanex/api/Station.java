/*
 * Holds a named station with an ID, latitude, longitude and height, all fixed at construction.
 * Unlike Coords it has no setters or comparison, and its constructor takes the name first, then
 * the ID and position.
 */
package norvanex.api;

public class Station {
    private int stationID;
    private double latitude;
    private double longitude;
    private double height;
    private String name;

    public Station(String n, int id, double lat, double lon, double Height) {
        this.name = n;
        this.stationID = id;
        this.latitude = lat;
        this.longitude = lon;
        this.height = Height;
    }

    public String getName(){
        return this.name;
    }
    
    public int getStationID(){
        return this.stationID;
    }

    public double getLatitude(){
        return this.latitude;
    }

    public double getLongitude(){
        return this.longitude;
    }

    public double getHeight(){
        return this.height;
    }
    
}
