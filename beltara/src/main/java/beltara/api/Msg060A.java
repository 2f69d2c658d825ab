/*
 * Holds the connection settings for one server (host, port, user, password and mount point) plus a
 * reference frame code. Values come from either constructor or the setters, and are read back
 * through the getters or as a multi-line text summary from toString.
 */
package beltara.api;

public class Msg060A {

	private String server;
	private int port; 
	private String user; 
	private String password; 
	private String mountPoint;
	private int frame;
	
	/**
	 * Leaves frame at its default of 0, which getFrameName reports as WGS84.
	 */
	public Msg060A(String serv, int p, String usr, String pw, String mtp) {
		server = serv;
		port = p;
		user = usr;
		password = pw;
		mountPoint = mtp;
	}
	
	/**
	 * Frame comes before port here, unlike the five-argument constructor, so the two int arguments
	 * are easy to swap by mistake.
	 */
	public Msg060A(String _server, 
			int _frame,
			int _port,
			String _user,
			String _password,
			String _mountPoint) {
		server = _server; 
		port = _port;
		user = _user;
		password = _password;
		mountPoint = _mountPoint;
		frame = _frame;
	}
	
	public Msg060A() {}
	
	public void setServer(String serv) {
		server = serv;
	}
	
	public void setUser(String usr) {
		user = usr;
	}
	
	public void setPort(int p) {
		port = p;
	}
	
	public void setPassword(String pw) {
		password = pw;
	}
	
	public void setMountPoint(String mtp) {
		mountPoint = mtp;
	}
	
	public String getServer() {
		return server;
	}
	
	public String getUser() {
		return user;
	}
	
	public int getPort() {
		return port;
	}
	
	public String getPassword() {
		return password;
	}
	
	public String getMountPoint() {
		return mountPoint;
	}
	
	public int getFrame() {
		return frame;
	}
	
	public void setFrame(int _frame) {
		frame = _frame;
	}
	
	public String getFrameName(int _frame) {
		
		// Any code other than 0 or 1 leaves this empty, so toString then ends with a blank frame
		// name.
		String frameName = "";
		
		switch (_frame) {
			case 0: frameName = "WGS84"; break;
			case 1: frameName = "NAD83"; break;
		}
		
		return frameName;
	}
	
	@Override
	public String toString() {
		// The "no**username" value prints as blank.
		return "Server: " + this.server + "\n" +
				"Port: " + this.port + "\n" +
				"User: " + ("no**username".equals(this.user) ? "" :  this.user) + "\n" +
				"Password: " + this.password + "\n" +
				"Mount Point: " +this.mountPoint+ "\n" +
				"Reference Frame: " +getFrameName(this.frame);
	}
}
