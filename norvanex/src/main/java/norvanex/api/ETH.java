/*
 * Holds Ethernet settings as strings; the constructor takes the DHCP mode second and the subnet
 * third, which differs from the field order.
 */
package norvanex.api;

public class ETH {
    private String IPAdress;
    private String subnet;
    private String DHCPMode;
    private String gateway;
    private String DNSServer;

    public ETH(String ipAdress, String dhcpMode, String _subnet, String _gateway, String _DNSServer) {
        this.IPAdress = ipAdress;
        this.DHCPMode = dhcpMode;
        this.gateway = _gateway;
        this.DNSServer = _DNSServer;
        this.subnet = _subnet;
    }

    public String getIPAdress() {
        return IPAdress;
    }

    /**
     * True only when the mode string is exactly "1", so "0" or "ON" read as off; a null mode
     * throws NullPointerException.
     */
    public boolean isDHCPON() {
        return DHCPMode.equals("1");
    }

    public String getDHCPMode() {
        return DHCPMode;
    }

    public String getSubnet() {
        return subnet;
    }

    public String getGateway() {
        return gateway;
    }

    public String getDNSServer() {
        return DNSServer;
    }

    
}
