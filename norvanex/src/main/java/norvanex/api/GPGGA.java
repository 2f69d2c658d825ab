/*
 * Holds one position fix: time, latitude, longitude, height and a fix-quality index, and turns the
 * index and the time into readable text.
 */
package norvanex.api;

public class GPGGA {
    private double latitude;
    private double longitude;
    private double height;
    private int mode;
    private double time;
    public static final String[] ggaModes = {"Invalid", "GPS fix", "DGPS fix", "PPS fix", 
            "Fixed RTK", "Float RTK", "Dead Reckoning", "Manual", "Simulation"};
    

    public GPGGA(double t, double lat, double lng, double h, int m) {
        this.time = t;
        this.latitude = lat;
        this.longitude = lng;
        this.height = h;
        this.mode = m;
    }

    public double getLatitude(){
        return this.latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public double  getHeight() {
        return height;
    }

    public String getMode() {
        // Indexes ggaModes directly, so mode must be 0 to 8; any other value throws
        // ArrayIndexOutOfBoundsException.
        return ggaModes[mode];
    }

    /**
     * Reads the time as hhmmss digits: 123456.78 gives seconds 56, then 1234.5678 gives minutes
     * 34, then 12.345678 gives hours 12, printed as 12:34:56 with the fraction dropped.
     */
    public String getTime() {
        double t = time;
        int sec = (int) (t % 100);
        t /= 100;
        int min = (int) (t  % 100);
        t /= 100;
        int hr = (int) t; 
        return String.format("%02d",hr) + ":" + String.format("%02d",min) + ":" + String.format("%02d",sec);
    }
}
