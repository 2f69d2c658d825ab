/*
 * Opens the serial port named at construction, sends the receiver-ID query, waits for the first
 * reply bytes, then reads the port in a loop on the SwingWorker thread until cancelled. Each chunk
 * read is appended byte by byte to the static circularBuffer, which DecodeTask drains. While the
 * static exporting flag is set, each chunk is also written to an export file, and a new file is
 * started when the day in ExportFrame.zda differs from the stored start day. The static serialPort
 * is shared with writeToPort, portIsOpen and queryReceiver, so other tasks can send commands over
 * the same connection. Failures before reading fire PORT_CLOSED with code 1, a negative byte count
 * fires code 2, and leaving the read loop fires code 0 and closes the port.
 */
package norvanex.task;

import com.fazecast.jSerialComm.SerialPort;
import com.fazecast.jSerialComm.SerialPortInvalidPortException;

import java.io.FileOutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.SwingWorker;

import norvanex.api.GPZDA;
import norvanex.api.MB2;
import norvanex.api.PortClosed;
import norvanex.api.Receiver;
import norvanex.gui.ComPortSettings;
import norvanex.gui.ExportFrame;

public class DataLogging extends SwingWorker<Void, Void>{

    private String port;
    private int baudRate;
    /**
     * Static so the static write helpers and other tasks reach the port that the latest
     * doInBackground run obtained; each run replaces it.
     */
    private static SerialPort serialPort;
    /**
     * doInBackground reads this once per chunk: the export file is opened when it is true and
     * closed when it turns false.
     */
    private static AtomicBoolean exporting = new AtomicBoolean(false);

    private final DateFormat dateFormat = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
    private boolean setupPending = true;
    /**
     * startDate takes the first non-null ExportFrame.zda seen after a chunk arrives, and later the
     * date at which the current export file was started; dateChanged compares against it.
     */
    private boolean firstZDA = true;
    private GPZDA startDate;
    /**
     * Set true the first time an export file is rolled over to a new day; nothing in this class
     * sets it back to false.
     */
    public static boolean dateChange = false;

    /**
     * Counts 500 ms waits for the receiver's first bytes; more than 10 waits, about 5.5 s, make
     * doInBackground give up.
     */
    private int count;
    
    public static final String PROP_PORTCLOSED = "PORT_CLOSED";
    private PortClosed portClosed;
    
    private static final int BUFFER_SIZE = 1000000;
    /**
     * Bounded at one million bytes: put blocks this reader while DecodeTask is that far behind, so
     * bytes are delayed rather than dropped.
     */
    public static LinkedBlockingDeque<Byte> circularBuffer = new LinkedBlockingDeque<>(BUFFER_SIZE);
    
    public DataLogging(String port, int baudRate){
        this.port = port;
        this.baudRate = baudRate;
        circularBuffer.clear(); //bytes that an earlier connection left are not this connection's
    }
    
    public LinkedBlockingDeque<Byte> getCircularBuffer(){
        return circularBuffer;
    }
    
    public static boolean isExporting(){
        return exporting.get();
    }
    
    public static void setExporting(boolean exp){
        exporting.set(exp);
    }
    
    public static synchronized boolean portIsOpen(){
        return serialPort != null && serialPort.isOpen();
    }
    
    /**
     * Synchronized with portIsOpen and the other overload so the null and open checks see the same
     * port the write uses; returns -1 for a missing or closed port, otherwise the count from
     * writeBytes.
     */
    public static synchronized int writeToPort(byte[] data){
        if(serialPort == null || !serialPort.isOpen())
            return -1;
        return serialPort.writeBytes(data, data.length);
    }
    
    public static synchronized int writeToPort(byte[] data, int len){
        if(serialPort == null || !serialPort.isOpen())
            return -1;
        return serialPort.writeBytes(data, len);
    }
    
    /**
     * The reply to this query is parsed by DecodeTask's RID case.
     */
    public static void queryReceiver(){
        String query = "$PASHQ,RID\r\n";
        byte[] data = query.getBytes(); 
        serialPort.writeBytes(data, data.length);
    }
    
    /**
     * Compares year, month and day as strings, so any difference in their text counts as a new
     * day.
     */
    private boolean dateChanged(GPZDA startDate, GPZDA curDate){
        String startYear  = startDate.getcurrentYear();
        String startMon = startDate.getcurrentMonth();
        String startDay = startDate.getcurrentDay();
        String curYear = curDate.getcurrentYear();
        String curMon = curDate.getcurrentMonth();
        String curDay = curDate.getcurrentDay();
        return !startYear.equals(curYear) || !startMon.equals(curMon)
                || !startDay.equals(curDay);
    }
    
    private void SendCmd(byte[] cmd){
        serialPort.writeBytes(cmd, cmd.length); 
    } 
    
    @Override
    protected Void doInBackground() throws Exception {
        FileOutputStream fos = null;
        try{
            serialPort = SerialPort.getCommPort(this.port);
        }catch(SerialPortInvalidPortException e){ //no port chosen, or it is gone
            issuePortClosed(new PortClosed(1));
            return null;
        }
        serialPort.setBaudRate(this.baudRate);
        if(serialPort.isOpen())
            serialPort.closePort();

        // openPort is retried at once with no pause; trial is checked after each failure, counting
        // 0 to 4, so the fifth failed attempt gives up.
        int maxTrial = 3;
        int trial = 0;
        while(!serialPort.openPort()){ //try to open the port several time, if trials fail, return
            if(trial++ > maxTrial){     
                issuePortClosed(new PortClosed(1));
                return null;
            }
        }

        // The query makes the receiver answer, so the wait below sees bytes once a receiver is
        // connected.
        queryReceiver();

        while (serialPort.bytesAvailable() == 0) {
            Thread.sleep(500);
            count ++;
            if(count > 10){
                serialPort.closePort();
                issuePortClosed(new PortClosed(1));
                return null;
            }
        }
        
        try{
            while(!isCancelled()){
                // A negative count is taken as a lost port: code 2 is fired, and cancel(false)
                // makes the while condition fail on its next check, after which the finally block
                // runs.
                int size = serialPort.bytesAvailable();
                if(size <0){
                    issuePortClosed(new PortClosed(2));
                    cancel(false);
                }
            
                if(size > 0){
                    byte[] buffer = new byte[serialPort.bytesAvailable()];
                
                    serialPort.readBytes(buffer, buffer.length); 
                
                    // The MB2 setup commands go out once, on the first chunk read, because setupPending is
                    // cleared afterwards.
                    if(ComPortSettings.receiver!=null && setupPending && ComPortSettings.receiver.equals("MB2")){
                        Receiver rec = new MB2(ComPortSettings.receiver);
                        SendCmd(rec.getSOLMode());
                        SendCmd(rec.enableGnssObs());
                        SendCmd(rec.getCoords());
                        SendCmd(rec.enableGGA());
                        SendCmd(rec.enableGSV());
                        SendCmd(rec.enableZDA());
                        SendCmd(rec.getETH());
                        SendCmd(rec.getPPSMode());
                        setupPending = false;
                    }
                
                    if(ExportFrame.zda!=null && firstZDA){
                        startDate = ExportFrame.zda;
                        firstZDA = false;
                    }
                
                    // The path comes from ExportFrame when the file is opened. Bytes reach the
                    // file only once a ZDA date is known; when its day differs from startDate, the
                    // file is closed, ExportFrame.exportFileName gets a name from the current
                    // time, and a new file is opened under the new path.
                    if(exporting.get()){
                        GPZDA curDate = ExportFrame.zda;
                        if(fos == null){
                            fos = new FileOutputStream(ExportFrame.getExportFilePath());
                        }
                        if(curDate!=null){
                            if(dateChanged(startDate, curDate)){
                                if(!dateChange) dateChange = true;
                                fos.close();
                                ExportFrame.exportFileName.set(dateFormat.format(new Date()));
                                fos = new FileOutputStream(ExportFrame.getExportFilePath());
                                startDate = curDate;
                            }
                            fos.write(buffer);
                        }
                    }else{
                        if(fos != null){
                            fos.close();
                            fos = null;
                        }
                    }
                
                    // Bytes go to the tail in read order and DecodeTask takes from the head, so
                    // the stream order is kept.
                    for(byte b:buffer){
                        circularBuffer.put(b);
                    }
                
                }
            }
        }finally{
            // Runs after cancellation or an exception in the loop: the export file is closed, code
            // 0 is fired, then the port is closed.
            if(fos != null){
                fos.close();
                fos = null;
            }
        
            issuePortClosed(new PortClosed(0));
            serialPort.closePort();
        }
        return null;
    }
    
    /**
     * SwingWorker delivers the event to listeners on the event dispatch thread; as with any bound
     * property, no event is sent when old and new are equal and non-null.
     */
    private void issuePortClosed(PortClosed newValue){
        PortClosed oldValue = portClosed;
        portClosed = newValue;
        firePropertyChange(PROP_PORTCLOSED, oldValue, newValue);
    }

}
