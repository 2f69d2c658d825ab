/*
 * Reports how a port closed as one of three CloseStatus values. The no-argument constructor
 * records NORMAL.
 */
package beltara.api;

public class PortClosed {
    public enum CloseStatus {
        NORMAL,
        FAILED,
        DISCONNECTED
    }

    private CloseStatus status;

    public PortClosed(CloseStatus _status) {
        this.status = _status;
    }

    public PortClosed() {
        this.status = CloseStatus.NORMAL;
    }

    public CloseStatus getType() { return this.status; }
}
