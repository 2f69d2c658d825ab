/*
 * Mutable holder of six per-source message counts (IMU, GNSS, PPS time, LIDAR, RADAR, image). Each
 * count is a plain int read and written through its own getter and setter, with no checks or
 * dependencies between counts.
 */
package beltara.api;

public class Msg0701 {
    private int imuMsgCount;
    private int gnssMsgCount;
    private int ppsTimeMsgCount;
    private int lidarMsgCount;
    private int radarMsgCount;
    private int imageMsgCount;

    /**
     * Every count starts at zero, the int default, until the setters fill it.
     */
    public Msg0701() {}

    /**
     * All six parameters are int, so two swapped arguments still compile. The order is IMU, GNSS,
     * PPS time, LIDAR, RADAR, image.
     */
    public Msg0701(int imuc, int gnssc, int ppstimec, int lidarc, int radarc, int imagec) {
        imuMsgCount = imuc;
        gnssMsgCount = gnssc;
        ppsTimeMsgCount = ppstimec;
        lidarMsgCount = lidarc;
        radarMsgCount = radarc;
        imageMsgCount = imagec;
    }

    public int getIMUMsgCount() {
        return imuMsgCount;
    }

    public int getGNSSMsgCount() {
        return gnssMsgCount;
    }

    public int getPPSTimeMsgCount() {
        return ppsTimeMsgCount;
    }

    public int getLIDARMsgCount() {
        return lidarMsgCount;
    }

    public int getRADARMsgCount() {
        return radarMsgCount;
    }

    public int getIMAGEMsgCount() {
        return imageMsgCount;
    }

    public void setIMUMsgCount(int imuc) {
        imuMsgCount = imuc;
    }

    public void setGNSSMsgCount(int gnssc) {
        gnssMsgCount = gnssc;
    }

    public void setPPSTimeMsgCount(int ppstimec) {
        ppsTimeMsgCount = ppstimec;
    }

    public void setLIDARMsgCount(int lidarc) {
        lidarMsgCount = lidarc;
    }

    public void setRADARMsgCount(int radarc) {
        radarMsgCount = radarc;
    }

    public void setIMAGEMsgCount(int imagec) {
        imageMsgCount = imagec;
    }
}
