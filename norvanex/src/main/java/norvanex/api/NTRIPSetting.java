/*
 * Holds NTRIP caster connection settings: address, port, user name and password, all fixed at
 * construction with no setters. The port is an int, so any text input must be parsed before an
 * instance is built.
 */
package norvanex.api;

public class NTRIPSetting {
    private String addr;
    private int port;
    private String user;
    private String password;

    public NTRIPSetting(String a, int p, String u, String pw){
        this.addr = a;
        this.port = p;
        this.user = u;
        this.password = pw;
    }

    public int getPort() {
        return port;
    }

    public String getAddress() {
        return addr;
    }

    public String getUser() {
        return user;
    }

    public String getPassword() {
        return password;
    }

    /**
     * Builds one line per field, each ending in a newline, the last one included.
     */
    @Override
    public String toString(){
        return "Address: " + this.addr
                + '\n' + "Port: " + this.port + '\n'
                + "Log in: " + this.user + '\n'
                + "Password: " + this.password + '\n';
    }
}
