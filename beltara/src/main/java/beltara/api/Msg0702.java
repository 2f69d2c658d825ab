/*
 * Immutable wrapper around a single int NTRIP status, fixed at construction.
 */
package beltara.api;

public class Msg0702 {
    private int ntripStatus;

    public Msg0702(int status) {
        ntripStatus = status;
    }

    public int getStatus() {
        return ntripStatus;
    }
}
