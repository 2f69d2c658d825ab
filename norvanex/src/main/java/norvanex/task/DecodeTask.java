/*
 * Turns the byte stream that DataLogging puts in its static circularBuffer into decoded receiver
 * messages and announces each one as a bound property of this SwingWorker. doInBackground moves
 * queued bytes in batches into one MessageParser, which keeps its place across batches and cuts
 * the stream into sentences from '$' to '\n'. It checks each sentence's checksum and passes
 * accepted ones to a parser for $PASHR replies, $GPGGA, $GPZDA or any header ending in GSV. Each
 * parser builds a value object and hands it to a setter that fires a PROP_* event carrying the
 * previous value. GSV lines are gathered in currentList and published as one list only when a
 * sentence of another kind arrives.
 */
package norvanex.task;

import java.util.Locale;
import java.util.NoSuchElementException;
import java.util.Scanner;

import javax.swing.SwingWorker;

import norvanex.api.Ack;
import norvanex.api.ETH;
import norvanex.api.GPGGA;
import norvanex.api.GPZDA;
import norvanex.api.GSV;
import norvanex.api.GSVList;
import norvanex.api.NTRIPSetting;
import norvanex.api.PPS;
import norvanex.api.Pos;
import norvanex.api.SNSMode;
import norvanex.api.StationID;

public class DecodeTask extends SwingWorker<Void, Void> {
    
    
    public static final String PROP_MSG = "MSG";
    private String msg;
    
    public static final String PROP_ACK = "ACK";
    private Ack ack;
    
    public static final String PROP_SNSMODE = "SNSMODE";
    private SNSMode sNSMode;
    
    public static final String PROP_POS = "POS";
    private Pos pos;
    
    public static final String PROP_STI = "STI";
    private StationID sti;
    
    public static final String PROP_MTP = "MTP";
    /**
     * Starts at "OFF", so the first MTP event reports "OFF" as its old value.
     */
    private String mtp = "OFF";
    
    public static final String PROP_NTRIPSETTING = "NTRIP_SETTING";
    private NTRIPSetting nTRIPSetting;
    
    public static final String PROP_GPGGA = "GPGGA";
    private GPGGA gpgga;
    
    public static final String PROP_GPZDA = "GPZDA";
    private GPZDA gpzda;
    
    public static final String PROP_GSV = "GSV";
    private GSVList gsvList;
    
    public static final String PROP_RID = "RID";
    private String receiver;
    
    public static final String PROP_ETH = "ETH";
    /**
     * Public and static, so other code can read the last decoded ETH reply without listening for
     * PROP_ETH.
     */
    public static ETH eth;
    
    public static final String PROP_PPS = "PPS";
    private PPS ppsStatus;
    
    /**
     * GSV satellites gathered since the last non-GSV sentence; null after each publish until the
     * next GSV line creates a new list.
     */
    public GSVList currentList;
    
    /**
     * msgBuffer, index and start persist between parse calls, so a sentence split across two
     * batches is joined.
     */
    private class MessageParser{
        private byte[] msgBuffer = new byte[1024];
        private int index;
        private boolean start = false;
        
        /**
         * Maps '0'-'9' to 0-9 and 'A'-'F' to 10-15; for example '4','F' gives 4*16+15 = 79.
         */
        private int hexToInt(byte a, byte b){
            return (a < 'A' ? a - '0' : a - 'A' + 10) * 16 +
                        (b < 'A' ? b - '0' : b - 'A' + 10);
        }
        
        /**
         * XORs every byte after '$' up to the '*' and compares the result with the two hex digits
         * that follow it.
         * The scan stays within the len bytes of this sentence. Without a '*' before its last two
         * bytes the sentence fails the check.
         */
        private boolean validateChecksum(int len){
            // Example: for "$A*41\r\n" len is 7, the loop XORs only 'A' (0x41) and stops on '*' at
            // j = 2, and hexToInt('4','1') gives 0x41, so the check passes. The j < len-3 bound
            // keeps j+2 inside the sentence.
            byte ck_cal = 0;
            int j = 1;
            for(; j<len-3 && msgBuffer[j] != '*';j++)
                ck_cal = (byte)(ck_cal ^ msgBuffer[j]);
            int ck = hexToInt(msgBuffer[j+1], msgBuffer[j+2]);
            if(msgBuffer[j] != '*' || ck_cal != ck){
                setMsg("Checksum error");
                return false;
            }
            return true;
        }
        
        /**
         * Reads the fields after the message type: time, latitude, N/S, longitude, E/W, then
         * height. A non-numeric latitude, longitude or height is skipped and left 0; a missing
         * field throws, and parseMsg drops the sentence.
         */
        private Pos getPos(Scanner sc){
            sc.next(); //utc time
            double lat = 0, lng = 0, h = 0;
            if(sc.hasNextDouble())
                lat = sc.nextDouble();
            else
                sc.next();
            String ns = sc.next();     
            if(sc.hasNextDouble())
                lng = sc.nextDouble();
            else
                sc.next();
            String ew = sc.next();
            // Latitude and longitude arrive as degrees and minutes run together; for example
            // 4807.038 gives 48 + 7.038/60 = 48.1173 degrees. South and west become negative, and
            // adding 0 turns a -0.0 latitude into 0.0.
            lat = (int)(lat/100) + lat%100/60;
            lat = (ns.equals("N")) ? lat : -lat+0;
            lng = (int)(lng/100) + lng%100/60;
            lng = (ew.equals("W")) ? -lng : lng;
            if(sc.hasNextDouble())
                h = sc.nextDouble(); //altitude
            else
                sc.next();
            return new Pos(lat, lng, h);
        }
        
        /**
         * Splits on '=' as well as ',' and '*', so a field such as ADD=value yields key and value
         * as two tokens. The keys are skipped unchecked, so the order ADD, PRT, USR, PWD is
         * required; a non-numeric port throws.
         */
        private NTRIPSetting getNTRIPSetting(String msg){
            Scanner sc = new Scanner(msg);
            sc.useDelimiter(",|=|\\*");
            sc.next(); // $PASHR
            sc.next();//NTR
            sc.next();//ADD
            String addr = sc.next();
            sc.next();//PRT
            int port = sc.nextInt();
            sc.next();//USR
            String user = sc.next();
            sc.next();//PWD
            String password = sc.next();
            
            return new NTRIPSetting(addr, port, user, password);
        }
        
        /**
         * After the header, a numeric second field is a count followed by the type, and only count
         * 1 with POS or STI is decoded. Any other second field is itself the type, dispatched in
         * the NumberFormatException branch; types not listed are ignored.
         */
        private void parseResponse(String message){
            Scanner sc = new Scanner(message);
            sc.useDelimiter(",|\\*");
            // Locale.ROOT makes nextDouble read '.' as the decimal point whatever the default
            // locale.
            sc.useLocale(Locale.ROOT);
            sc.next();//header
            String type = sc.next();
            try{
                int num = Integer.parseInt(type);
                type = sc.next();
                
                if(num == 1){
                    switch(type){
                        case "POS":
                            setPos(getPos(sc));
                            break;
                        case "STI":
                            // A station field that is not an integer still fires an event, with
                            // StationID 31.
                            if(sc.hasNextInt())
                                setStationID(new StationID(sc.nextInt()));
                            else 
                                setStationID(new StationID(31));
                            break;
                    }
                }else if(num == 2){
                    switch(type){

                    }
                }
            }catch(NumberFormatException e){
                switch(type){
                    case "ACK":
                        setAck(new Ack(true));
                        break;
                    case "NAK":
                        setAck(new Ack(false));
                        break;
                    case "SNS":
                        setSNSMode(new SNSMode(sc.next()));
                        break;
                    case "RID":
                        setReceiver(sc.next());
                        break;
                    case "PPS":
                        // Period and offset must parse as numbers, and the edge is the first
                        // character of the next field; a field that fails throws, and the reply is
                        // dropped.
                        double period = sc.nextDouble();
                        double offset = sc.nextDouble();
                        char edge = sc.next().charAt(0);
                        setPPSStatus(new PPS(period, offset, edge));
                        break;
                    case "NTR":
                        // With only ',' and '*' as delimiters the NTR detail stays whole, for
                        // example ADD=value, so the default case matches it by its ADD prefix and
                        // re-parses the whole message with getNTRIPSetting. OK and Fail are
                        // accepted and ignored.
                        type = sc.next();
                        switch(type){
                            case "MTP":
                                setMTP(sc.next());
                                break;
                            case "OK":
                                break;
                            case "Fail":
                                break;
                            default:
                                if(type.indexOf("ADD")==0)  //query NTRIP details
                                    setNTRIPSetting(getNTRIPSetting(message));
                                break;
                        }
                        break;
                    case "ETH":
                        // Skips three fields, takes the IP field as it is, then keeps only the
                        // part after '=' of the DHCP, subnet, gateway and DNS fields, skipping one
                        // field between DHCP and subnet. A field without '=' throws
                        // ArrayIndexOutOfBoundsException, which parseMsg catches as an
                        // IndexOutOfBoundsException.
                        for(int i = 0;i<3;i++)
                            sc.next();
                        String IPAdress = sc.next();
                        String DHCPMode = sc.next();
                        DHCPMode = DHCPMode.split("=")[1];
                        sc.next();
                        String subnet = sc.next();
                        subnet = subnet.split("=")[1];
                        String gateway = sc.next();
                        gateway = gateway.split("=")[1];
                        String dns = sc.next();
                        dns = dns.split("=")[1];
                        
                        setETH(new ETH( IPAdress, DHCPMode, subnet, gateway, dns));
                        
                        break;
                }
            }
        }
        
        /**
         * Field order: time, latitude, N/S, longitude, E/W, fix mode, two skipped fields,
         * altitude, a skipped field, then undulation. Non-numeric values are skipped and left 0,
         * so an empty mode gives 0.
         */
        private void parseGPGGA(String message){
            Scanner sc = new Scanner(message);
            sc.useDelimiter(",|\\*");
            sc.useLocale(Locale.ROOT);
            sc.next(); // $GPGGA
            double time = 0, lat = 0, lng = 0, h = 0;
            if(sc.hasNextDouble())
                time = sc.nextDouble();
            else
                sc.next();
            
            if(sc.hasNextDouble())
                lat = sc.nextDouble();
            else
                sc.next();
            String ns = sc.next();     
            if(sc.hasNextDouble())
                lng = sc.nextDouble();
            else
                sc.next();
            String ew = sc.next();
            lat = (int)(lat/100) + lat%100/60;
            lat = (ns.equals("N")) ? lat : -lat;
            lng = (int)(lng/100) + lng%100/60;
            lng = (ew.equals("W")) ? -lng : lng;
            int mode = 0;
            if(sc.hasNextInt()){
                mode = sc.nextInt();    //mode
            }
            else 
                sc.next();
            sc.next(); 
            sc.next(); 
            if(sc.hasNextDouble())
                h = sc.nextDouble(); //altitude
            else 
                sc.next();
            sc.next(); 
            // The height passed on is altitude plus undulation; if one of them is empty only the
            // other counts.
            if(sc.hasNextDouble())
                h += sc.nextDouble(); //undulation
            else 
                sc.next();
            setGPGGA(new GPGGA(time, lat, lng, h, mode));
        }
        
        /**
         * Only the time is read as a number; day, month, year and both offset fields are kept as
         * the field text.
         */
        private void parseGPZDA(String message){
            Scanner sc = new Scanner(message);
            sc.useDelimiter(",|\\*");
            sc.useLocale(Locale.ROOT);
            sc.next(); // $GPZDA
            double UTCTime = 0;
            if(sc.hasNextDouble())
                UTCTime = sc.nextDouble();
            else
                sc.next();   
            String currentDay = sc.next();
            String currentMonth = sc.next();
            String currentYear = sc.next();
            String offsetHour = sc.next();
            String offsetMin = sc.next();
            setGPZDA(new GPZDA(UTCTime, currentDay, currentMonth, currentYear, offsetHour, offsetMin));
        }
        
        /**
         * Header characters 1-2 give the talker prefix, for example "GP" from $GPGSV. Line count,
         * line index and satellites in view must be integers, otherwise the line is ignored. Each
         * line carries four satellites except the last, which carries the rest: with 3 lines and
         * 10 satellites the last has 10 - 4*2 = 2.
         */
        private void parseGSV(String message){
            if(currentList == null){
                currentList = new GSVList();
            }
            Scanner sc = new Scanner(message);
            sc.useDelimiter(",|\\*");
            String type = sc.next().substring(1, 3); //$GPGSV
            int lineNum = 0;
            if(sc.hasNextInt())
                lineNum = sc.nextInt(); //line of GSV message
            else return;
            int lineID = 0;
            if(sc.hasNextInt())
                lineID = sc.nextInt(); //index of current message
            else return;
            int totalSatNum = 0;
            if(sc.hasNextInt())
                totalSatNum = sc.nextInt(); //num of satellites in view
            else return;
            int satNum;
            if(lineID == lineNum) //last message, num of satellites
                satNum = totalSatNum - 4*(lineNum - 1);
            else
                satNum = 4;
            
            for(int i = 0;i < satNum;i++){
                // Each satellite has four fields, ID, elevation, azimuth and SNR; a non-integer
                // field is skipped and its value stays 0.
                GSV gsv = new GSV(type, 0, 0, 0, 0);
                if(sc.hasNextInt())
                    gsv.setID(sc.nextInt());
                else 
                    sc.next(); //sv prn number
                if(sc.hasNextInt())
                    gsv.setElevation(sc.nextInt());
                else sc.next(); //elevation for degress 
                if(sc.hasNextInt())
                    gsv.setAzimuth(sc.nextInt());
                else sc.next(); //azimuth
                if(sc.hasNextInt())
                    gsv.setSNR(sc.nextInt());
                else sc.next(); //SNR
                currentList.addGSV(gsv);
            }
        }
        
        /**
         * Publishes the gathered list and clears currentList, so the next GSV line starts a new
         * list and the published object is not added to again.
         */
        private void updateGSVList(){
            if(currentList != null){
                changeGSVList(currentList);
                currentList = null;
            }
        }
        
        /**
         * Sentences shorter than 6 bytes or with another header are dropped without a checksum
         * test; accepted headers must pass validateChecksum.
         */
        private void parseMsg(int len){
            if(len<6) return;
            String message = new String(msgBuffer, 0, len);
            String header = message.substring(0, 6);
            if(!header.equals("$PASHR") && !header.equals("$GPGGA") && 
                            !header.endsWith("GSV") && !header.equals("$GPZDA"))
                return;
            else{
                if(!validateChecksum(len)) return;
            }
            
            // An accepted non-GSV sentence first publishes the GSV lines gathered so far, so a
            // full set of GSV lines reaches listeners when the next sentence of another kind
            // arrives.
            if(!header.endsWith("GSV"))
                updateGSVList();
            
            // A missing, empty or non-numeric field makes the Scanner throw. The sentence is then
            // dropped and decoding goes on with the next one.
            try{
                if(header.equals("$PASHR")){
                    parseResponse(message);
                }else if(header.equals("$GPGGA")){
                    parseGPGGA(message);
                }else if(header.equals("$GPZDA")){
                    parseGPZDA(message);
                }else if(header.endsWith("GSV")){
                    parseGSV(message);
                }
            }catch(NoSuchElementException | IndexOutOfBoundsException e){
            }
        }
        
        /**
         * Bytes before a '$' are dropped. The five bytes after '$' must be 'A' to 'Z', or the
         * sentence is abandoned and the next '$' is awaited.
         */
        public void parse(byte[] buffer){
            for(byte b: buffer){
                if(!start){
                    if(b=='$'){
                        start = true; 
                        msgBuffer[index++] = b;
                    }
                }
                else{
                    if(b=='\n'){
                        // The '\n' is stored too, so the length passed to parseMsg counts it.
                        msgBuffer[index++] = b;
                        start = false;
                        parseMsg(index);
                        index = 0;
                    }
                    else{
                        if(index>0 && index < 6 && (b<'A' || b>'Z')){
                            start=false; index = 0;
                            continue;
                        }
                        msgBuffer[index++] = b;
                        // Resetting once index passes 1000 keeps every write, the '\n' included,
                        // inside the 1024-byte msgBuffer.
                        if(index>1000 || b>'~'){
                            start = false; index = 0;
                        }
                    }    
                }  
            }
        }
        
    }
    
    @Override
    protected Void doInBackground() throws Exception {
        MessageParser parser = new MessageParser();
        // Polls DataLogging.circularBuffer every 500 ms while it is empty. A cancelled task stops
        // waiting and takes no data; the next connection's DataLogging drops what is left.
        while(!isCancelled()){
            while(DataLogging.circularBuffer.isEmpty() && !isCancelled())
                Thread.sleep(500);
            if(isCancelled())
                break;
            
            // The size is read once; bytes added while this batch is taken wait for the next
            // round.
            byte[] data = new byte[DataLogging.circularBuffer.size()];
            for(int i=0;i<data.length;i++)
                data[i] = DataLogging.circularBuffer.take();
            
            parser.parse(data);
        }
        return null;
    }
    
    
    /**
     * Each setter below stores the new value and fires its PROP_* event with the previous one.
     * SwingWorker delivers the events on the event dispatch thread and sends none when old and new
     * are equal and non-null.
     */
    private void setMsg(String newValue){
        String oldValue = msg;
        msg = newValue;
        firePropertyChange(PROP_MSG, oldValue, newValue);
    }
    
    private void setAck(Ack newValue){
        Ack oldValue = ack;
        ack = newValue;
        firePropertyChange(PROP_ACK, oldValue, newValue);
    }
    
    private void setSNSMode(SNSMode newValue){
        SNSMode oldValue = sNSMode;
        sNSMode = newValue;
        firePropertyChange(PROP_SNSMODE, oldValue, newValue);
    }
    
    private void setPos(Pos newValue){
        Pos oldValue = pos;
        pos = newValue;
        firePropertyChange(PROP_POS, oldValue, newValue);
    }
    
    private void setStationID(StationID newValue){
        StationID oldValue = sti;
        sti = newValue;
        firePropertyChange(PROP_STI, oldValue, newValue);
    }
    
    private void setETH(ETH newValue){
        ETH oldValue = eth;
        eth = newValue;
        firePropertyChange(PROP_ETH, oldValue, newValue);
    }
    
    private void setMTP(String newValue){
        String oldValue = mtp;
        mtp = newValue;
        firePropertyChange(PROP_MTP, oldValue, newValue);
    }
    
    private void setGPGGA(GPGGA newValue){
        GPGGA oldValue = gpgga;
        gpgga = newValue;
        firePropertyChange(PROP_GPGGA, oldValue, newValue);
    }
    
    private void setGPZDA(GPZDA newValue){
        GPZDA oldValue = gpzda;
        gpzda = newValue;
        firePropertyChange(PROP_GPZDA, oldValue, newValue);
    }
    
    private void setNTRIPSetting(NTRIPSetting newValue){
        NTRIPSetting oldValue = nTRIPSetting;
        nTRIPSetting = newValue;
        firePropertyChange(PROP_NTRIPSETTING, oldValue, newValue);
    }
    
    private void setReceiver(String newValue){
        String oldValue = receiver;
        receiver = newValue;
        firePropertyChange(PROP_RID, oldValue, newValue);
    }
    
    private void changeGSVList(GSVList newValue){
        GSVList oldValue = gsvList;
        gsvList = newValue;
        firePropertyChange(PROP_GSV, oldValue, newValue);
    }
    
    private void setPPSStatus(PPS newValue){
        PPS oldValue = ppsStatus;
        ppsStatus = newValue;
        firePropertyChange(PROP_PPS, oldValue, newValue);
    }
}
