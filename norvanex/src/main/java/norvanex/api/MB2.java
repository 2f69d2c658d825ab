/*
 * Implements Receiver for the MB2 type. Each override builds a fixed ASCII command string, ends
 * every command with CR LF, and returns its bytes for a caller to send. The get methods return
 * PASHQ commands and the enable methods return PASHS commands.
 */
package norvanex.api;

public class MB2 extends Receiver{
    public MB2(String type) {
        super(type);
    }

    @Override
    public byte[] getSOLMode() {
        String query = "$PASHQ,SNS\r\n";
        // getBytes uses the platform default charset; these commands are plain ASCII, so they
        // encode to the same bytes under common charsets.
        byte[] data = query.getBytes();
        return data;
    }

    @Override
    public byte[] enableGnssObs() {
        // Concatenates three commands into one buffer, so a single write sends all of them; each
        // keeps its own CR LF terminator so they stay separable.
        String query = "$PASHS,ATM,RNX,A,ON\r\n";
        query += "$PASHS,ATM,NAV,A,ON\r\n";
        query += "$PASHS,ATM,ATR,A,ON\r\n";

        byte[] data = query.getBytes();
        return data;
    }

    @Override
    public byte[] getCoords() {
        String settings = "$PASHQ,POS,REF\r\n";
        
        byte[] data = settings.getBytes();
        return data;


    }

    @Override
    public byte[] enableGGA() {
        String settings = "$PASHS,NME,GGA,A,ON,1\r\n";
        byte[] data = settings.getBytes();
        return data;
    }

    @Override
    public byte[] enableGSV() {
        String settings = "$PASHS,NME,GSV,A,ON,1\r\n";
        byte[] data = settings.getBytes();
        return data;
    }

    @Override
    public byte[] enableZDA() {
        String settings = "$PASHS,NME,ZDA,A,ON,1\r\n";
        byte[] data = settings.getBytes();
        return data;
    }

    @Override
    public byte[] getETH() {
        String query = "$PASHQ,ETH\r\n";
        byte[] data = query.getBytes();
        return data;
    }

    @Override
    public byte[] getPPSMode() {
   
        String settings = "$PASHQ,PPS\r\n";
        byte[] data = settings.getBytes();
        return data;
    }


    
}
