package norvanex.api;

/**
 * Latitude and longitude in decimal degrees and height as received. Values are fixed at
 * construction.
 */
public class Pos {
    private double latitude;
    private double longitude;
    private double height;

    public Pos(double lat, double lng, double h) {
        this.latitude = lat;
        this.longitude = lng;
        this.height = h;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getHeight() {
        return height;
    }
}
