/*
 * Connects to a device over TCP and exposes the socket's streams through the open, close, read and
 * write methods that PortManagerTask defines. With a STATIC address it connects to the given IP.
 * With DYNAMIC it scans the local subnet of this machine's first matching site-local address and
 * reports the address it found to the port settings window. openPort must succeed before read or
 * write, since it sets up the streams they use.
 */
package beltara.task;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.util.Enumeration;

import beltara.gui.ComPortSettings;

public class EthernetManagerTask extends PortManagerTask {

    private final String IP;
    private final int port;

    public static enum IPType {
        STATIC,
        DYNAMIC
    };

    private IPType type;

    private Socket socket;

    /**
     * Connect attempts for a static address, each with a 5 second timeout, so openPort can block
     * for about 75 seconds.
     */
    private final int maxOpenTrial = 15;

    private InputStream ethernetInputStream;
    private OutputStream ethernetOutputStream;

    public EthernetManagerTask(String _IP, int _port, IPType _type) {
        IP = _IP;
        port = _port;
        portType = PortType.Ethernet;
        type = _type;

    }

    /**
     * Returns the first site-local address, such as a 10.x or 192.168.x IPv4 address, on an
     * interface whose name has at least two characters and starts with "e". It returns an empty
     * string when nothing matches or the lookup throws.
     */
    private String getDefaultInterfaceAddress() {
        try {
            Enumeration<NetworkInterface> netifs
                    = NetworkInterface.getNetworkInterfaces();
            while (netifs.hasMoreElements()) {
                NetworkInterface networkInterface = netifs.nextElement();
                Enumeration<InetAddress> inAddrs = networkInterface.getInetAddresses();
                String nameOfInterface = networkInterface.getName();

                if (nameOfInterface.length() < 2) {
                    continue;
                }
                if (!nameOfInterface.substring(0, 1).equals("e")) {
                    continue;
                }
                while (inAddrs.hasMoreElements()) {
                    InetAddress curAddr = inAddrs.nextElement();
                    if (!curAddr.isSiteLocalAddress()) {
                        continue;
                    }
                    return curAddr.getHostAddress();
                }
            }
            return "";
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Passes the result of getDefaultInterfaceAddress through, including the empty string.
     */
    private String getEthAddress() {
        String curAddress = "";
        try {
            curAddress = getDefaultInterfaceAddress();
            if (curAddress.equals("")) {
                return curAddress;
            }
            return curAddress;
        } catch (Exception e) {
            System.out.println(e.toString());
        }

        return curAddress;
    }

    @Override
    protected boolean openPort() {
        try {
            // An empty IP fails at once, even in DYNAMIC mode where the IP is not otherwise used.
            if (IP.equals("")) {
                return false;
            }
            String curEthAddress = getEthAddress();

            int lastDot = 0;

            String curPrefix = "";
            String ipAddress = "";

            if (!curEthAddress.equals("")) {
                lastDot = curEthAddress.lastIndexOf('.');
                curPrefix = curEthAddress.substring(0, lastDot);
            }
            if (type == IPType.DYNAMIC) { // dynamic ip address: scan the local subnet
                InetSocketAddress socketAddress = new InetSocketAddress(0);
                // Tries hosts 1 to 255 on the prefix in order, skipping this machine's own host
                // number, and stops at the first connection. Each host gets up to five attempts
                // with a 20 ms timeout.
                for (int i = 1; i <= 255; i++) {
                    if (socket != null) {
                        socket.close();
                    }
                    socket = new Socket();
                    String last = Integer.toString(i);
                    // If no local address was found, lastDot is 0, so this call is substring(1,
                    // 0), which throws; the outer catch turns that into false.
                    if (last.equals(curEthAddress.substring(lastDot + 1, curEthAddress.length()))) {
                        continue;
                    }
                    ipAddress = curPrefix + "." + last;

                    socketAddress = new InetSocketAddress(ipAddress, port);

                    int trial = 0;
                    int maxTrial = 5;
                    while (!socket.isConnected() && trial++ < maxTrial) {
                        try {
                            socket.connect(socketAddress, 20);
                        } catch (Exception e) {

                        }
                    }
                    if (socket.isConnected()) {
                        break;
                    }
                    // Reaching host 255 without a connection means the scan found nothing.
                    if (i == 255) {
                        return false;
                    }
                }
                String hostString = socketAddress.getHostString();
                // getHostString returns the address string the socket address was built from, for
                // example 192.168.1.12.
                ComPortSettings.instance.updateIPAddress(hostString);
            } else if (type == IPType.STATIC) {
                if (socket != null) {
                    socket.close();
                }
                socket = new Socket();
                InetSocketAddress socketAddress = new InetSocketAddress(IP, port);
                int trial = 0;
                while (!socket.isConnected() && trial++ < maxOpenTrial) {
                    try {
                        socket.connect(socketAddress, 5000);
                    } catch (Exception e) {
                        // a failed connect closes the socket, so the next attempt needs a new one
                        socket = new Socket();
                    }

                }
                if (!socket.isConnected()) {
                    return false;
                }
            }
            // Keep-alive lets the system probe an idle peer. Both streams are cached here for the
            // read and write methods.
            socket.setKeepAlive(true);
            ethernetInputStream = socket.getInputStream();
            ethernetOutputStream = socket.getOutputStream();

            return true;
        } catch (Exception e) {
            return false;
        }

    }

    @Override
    protected void closePort() {

        // Exceptions from close are swallowed. After a normal close the socket is null, so isOpen
        // returns false.
        try {
            if (socket != null) {
                socket.close();
            }
            socket = null;
        } catch (Exception e) {

        }
    }

    @Override
    protected boolean isOpen() {
        return (socket != null) && (!socket.isClosed()) && (socket.isConnected());
    }

    @Override
    protected int write(byte[] data) {
        if (data == null) {
            return 0;
        }
        try {
            ethernetOutputStream.write(data);

            return data.length;
        } catch (Exception e) {
            return -1;
        }
    }

    @Override
    protected int write(byte[] data, int len) {
        if (data == null) {
            return 0;
        }
        try {
            ethernetOutputStream.write(data, 0, len);
            return len;
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Returns what the stream read gives: it blocks until data arrives and returns -1 at end of
     * stream. It also returns -1 on an IOException, so callers cannot tell those two cases apart.
     */
    @Override
    protected int read(byte[] data) {
        if (data == null) {
            return 0;
        }
        try {
            return ethernetInputStream.read(data);
        } catch (IOException e) {
            return -1;
        }
    }

    @Override
    protected int read(byte[] data, int len) {
        if (data == null) {
            return 0;
        }
        try {
            return ethernetInputStream.read(data, 0, len);
        } catch (IOException e) {
            return -1;
        }
    }

    @Override
    protected void initTask() {
        // Raises the calling thread to the highest priority, as the serial logging task does, and
        // does nothing else.
        Thread.currentThread().setPriority(Thread.MAX_PRIORITY);

    }

    @Override
    protected void closeTask() {

    }

}
