/*
 * Holds a status code and, when the two-argument constructor is used, a mount point name; with the
 * one-argument constructor getMountPoint returns null.
 */
package norvanex.api;

public class MTP {
    private int status;
    private String mountPoint;

    public MTP(int s) {
        this.status = s;
        
    }
    public MTP(int s, String mtp) {
        this.mountPoint = mtp;
        this.status = s;
        
    }

    public int getStatus() {
        return status;
    }

    public String getMountPoint() {
        return mountPoint;
    }

    
}
