/*
 * Holds a date-and-time record: a numeric UTC time plus day, month, year and zone-offset hours and
 * minutes, with the string fields kept exactly as passed in and never parsed or checked.
 */
package norvanex.api;

public class GPZDA {
    /**
     * Kept as a raw number; unlike GPGGA, this class offers no hh:mm:ss formatting of it.
     */
    private double UTCTime;
    private String currentDay;
    private String currentMonth;
    private String currentYear;
    private String offsetHour;
    private String offsetMin;

    public GPZDA(double t, String day, String mon, String year, String offHour, String offMin) {
        this.UTCTime = t;
        this.currentDay = day;
        this.currentMonth = mon;
        this.currentYear = year;
        this.offsetHour = offHour;
        this.offsetMin = offMin;
    }

    public double getUTCTime() {
        return UTCTime;
    }

    public String getcurrentDay() {
        return currentDay;
    }

    public String getcurrentMonth() {
        return currentMonth;
    }

    public String getcurrentYear() {
        return currentYear;
    }

    public String getoffsetHour() {
        return offsetHour;
    }

    public String getoffsetMin() {
        return offsetMin;
    }

    
}
