/*
 * Mutable bundle of NTRIP connection settings: server, port, user, password, mount point and an
 * int frame value. Both constructors set the same five fields. Only the six-argument constructor
 * also sets frame; otherwise frame stays 0 until setFrame is called.
 */
package beltara.api;

public class NTRIPSetting {
    private String server;
    private int port;
    private int frame;
    private String user;
    private String password;
    private String mountPoint;

    public NTRIPSetting(String _server, int _port, String _user, String _password, String _mountPoint) {
        this.server = _server;
        this.port = _port;
        this.user = _user;
        this.password = _password;
        this.mountPoint = _mountPoint;
    }

    /**
     * Frame comes before port here, unlike the field order. Both are int, so passing them in the
     * wrong order compiles but swaps the values.
     */
    public NTRIPSetting(String _server, int _frame, int _port, String _user, String _password, String _mountPoint) {
        this.server = _server;
        this.port = _port;
        this.user = _user;
        this.password = _password;
        this.mountPoint = _mountPoint;

        this.frame = _frame;
    }

    public void setServer(String _server) {
        this.server = _server;
    }

    public void setPort(int _port) {
        this.port = _port;
    }

    public void setUser(String _user) {
        this.user = _user;
    }

    public void setPassword(String _password) {
        this.password = _password;
    }

    public void setMountPoint(String _mountPoint) {
        this.mountPoint = _mountPoint;
    }

    public String getServer() {
        return this.server;
    }

    public int getPort() {
        return this.port;
    }

    public String getUser() {
        return this.user;
    }

    /**
     * Returns the password exactly as stored, with no masking or encoding.
     */
    public String getPassword() {
        return this.password;
    }

    public String getMountPoint() {
        return this.mountPoint;
    }

    public int getFrame() { return this.frame; }

    public void setFrame(int _frame) {
        this.frame = _frame;
    }
}
