/*
 * Runs as a background SwingWorker that feeds raw bytes into the main frame's shared queue, either
 * from a serial port or, outside "Release" mode, by replaying the file nav.dat. Constructing a
 * task registers a fixed set of GUI listeners and makes it the instance that getInstance returns
 * until its run ends. In serial mode it opens the port, fires PORT_OPENED, fires system_ready on
 * the first data, and fires PORT_CLOSED on failure and at the end. While the static exporting flag
 * is set, each chunk read is also copied to the export file.
 */
package beltara.task;

import com.fazecast.jSerialComm.SerialPort;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Date;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.SwingWorker;

import beltara.api.PortClosed;
import beltara.gui.ComPortSettings;
import beltara.gui.ConfigureFrame;
import beltara.gui.ExportFrame;
import beltara.gui.ExternalHeadingFrame;
import beltara.gui.MainFrame;
import beltara.gui.ManualHeadingEventFrame;
import beltara.gui.NTripClientFrame;
import beltara.gui.NavigationInfo;
import beltara.gui.SatellitesSignal;
import beltara.gui.StaticGeoPoseFrame;
import beltara.gui.StaticHeadingFrame;
import beltara.gui.ZeroVelocityUpdateFrame;

/**
 * Task wraps a SerialPort object and reads data from COM port. When port open
 * is detected, property "PORT_OPENED" is toggled and its property change
 * listeners are notified; When port close is detected, property "PORT_CLOSED"
 * is toggled and its property change listeners are notified;
 *
 * @see PortClosed PortClosed
 */
public class DataLoggingTask extends SwingWorker<Void, Void> {

    private String port;
    private int baudRate;
    private String mode; // "Release" reads the serial port, any other mode replays nav.dat
    /**
     * Static, so one flag covers whichever task is running. It is atomic because it is set through
     * setExporting and read on the worker thread for every chunk.
     */
    private static AtomicBoolean exporting = new AtomicBoolean(false);

    public static final String PROP_PORTCLOSED = "PORT_CLOSED";
    private PortClosed portClosed;

    public static final String PROP_PORTOPENED = "PORT_OPENED";
    private Date portOpened;

    public static final String PROP_SYSTEMREADY = "system_ready";
    /**
     * Static and reset in the serial loop's finally block, so the next opened port fires
     * system_ready again.
     */
    private static boolean isSysReady = false;

    /**
     * Shared by every instance and by the static write methods; each serial run replaces it with
     * the port it opens.
     */
    private static SerialPort serialPort;

    private static DataLoggingTask instance;

    public DataLoggingTask(String p, int br) {
        port = p;
        baudRate = br;
        mode = "Release";
        // Each new task gets its own listener registrations and becomes the static instance,
        // replacing any earlier one.
        addListeners(getPropertyChangeSupport());
        instance = this;
    }

    public DataLoggingTask(String p, int br, String m) {
        port = p;
        baudRate = br;
        mode = m;
        addListeners(getPropertyChangeSupport());
        instance = this;
    }

    public static DataLoggingTask getInstance() {
        return instance;
    }

    /**
     * Register property change listeners
     */
    static void addListeners(PropertyChangeSupport support) {
        support.addPropertyChangeListener(PROP_PORTOPENED, SatellitesSignal.getPortOpenedListener());
        support.addPropertyChangeListener(PROP_PORTOPENED, NavigationInfo.getPortOpenedListener());
        support.addPropertyChangeListener(PROP_PORTOPENED, MainFrame.getPortOpenedListener());

        support.addPropertyChangeListener(PROP_PORTCLOSED, MainFrame.getPortClosedListener());
        support.addPropertyChangeListener(PROP_PORTCLOSED, ComPortSettings.getPortClosedListener());
        support.addPropertyChangeListener(PROP_PORTCLOSED, ZeroVelocityUpdateFrame.getPortClosedListener());
        support.addPropertyChangeListener(PROP_PORTCLOSED, StaticHeadingFrame.getPortClosedListener());
        support.addPropertyChangeListener(PROP_PORTCLOSED, StaticGeoPoseFrame.getPortClosedListener());
        support.addPropertyChangeListener(PROP_PORTCLOSED, ManualHeadingEventFrame.getPortClosedListener());

        support.addPropertyChangeListener(PROP_SYSTEMREADY, NTripClientFrame.getSystemReadyListener());
        support.addPropertyChangeListener(PROP_SYSTEMREADY, ConfigureFrame.getSystemReadyListener());
        support.addPropertyChangeListener(PROP_SYSTEMREADY, MainFrame.getSystemReadyListener());
        support.addPropertyChangeListener(PROP_SYSTEMREADY, ExternalHeadingFrame.getSystemReadyListener());
    }

    public void addListener(String PROP, PropertyChangeListener listener) {
        // Removing first keeps a listener from being registered twice; PropertyChangeSupport
        // otherwise stores duplicates and calls each one separately.
        getPropertyChangeSupport().removePropertyChangeListener(PROP, listener);
        getPropertyChangeSupport().addPropertyChangeListener(PROP, listener);
    }

    public void removeListener(String PROP, PropertyChangeListener listener) {
        getPropertyChangeSupport().removePropertyChangeListener(PROP, listener);
    }

    public static boolean isExporting() {
        return exporting.get();
    }

    public static void setExporting(boolean exp) {
        exporting.set(exp);
    }

    /**
     * Synchronized on the class, the same lock that both writeToPort methods hold.
     */
    public static synchronized boolean portIsOpen() {
        return (serialPort != null) && serialPort.isOpen();
    }

    /**
     * Returns -1 when no port is open; otherwise it returns the count that writeBytes reports for
     * the whole array.
     */
    public static synchronized int writeToPort(byte[] data) {
        if ((serialPort != null) && serialPort.isOpen()) {
            return serialPort.writeBytes(data, data.length);
        } else {
            return -1;
        }
    }

    public static synchronized int writeToPort(byte[] data, int len) {
        if ((serialPort != null) && serialPort.isOpen()) {
            return serialPort.writeBytes(data, len);
        } else {
            return -1;
        }
    }

    @Override
    protected Void doInBackground() throws Exception {
        Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
        FileOutputStream fos = null;
        // Bytes go into this queue one at a time with put, which waits for space if the queue is
        // bounded and full, so a slow consumer slows reading.
        LinkedBlockingQueue<Byte> circularBuffer = MainFrame.getCircularBuffer();
        if (!mode.equals("Release")) {
            // Replay reads nav.dat from the working directory in chunks of up to 127 bytes, with a
            // 10 ms pause before each, until end of file (read returns -1) or cancellation.
            FileInputStream fis = new FileInputStream("nav.dat");
            try {
                while (!isCancelled()) {
                    Thread.sleep(10);
                    byte[] buffer = new byte[127];
                    int numRead = fis.read(buffer);
                    if (numRead <= 0) {
                        break;
                    }
                    if (exporting.get()) {
                        // The export file is opened on the first chunk after exporting turns on
                        // and closed as soon as it turns off. Opening it again later truncates it,
                        // because FileOutputStream overwrites by default.
                        if (fos == null) {
                            File expFile = new File(ExportFrame.getExportFilePath());
                            fos = new FileOutputStream(expFile);
                        }
                        fos.write(buffer, 0, numRead);
                    } else {
                        if (fos != null) {
                            fos.close();
                            fos = null;
                        }
                    }
                    for (int i = 0; i < numRead; i++) {
                        circularBuffer.put(buffer[i]);
                    }
                }
            } finally {
                if (fos != null) {
                    fos.close();
                    fos = null;
                }
                fis.close();
            }
            // Clears the static instance so getInstance reports no running task.
            instance = null;
            return null;
        }

        // Open Port
        serialPort = SerialPort.getCommPort(port);
        serialPort.setBaudRate(baudRate);
        // A port object that is already open is closed first, so openPort starts from a closed
        // state.
        if (serialPort.isOpen()) {
            serialPort.closePort();
        }
        int maxTrial = 3;
        int trial = 0;
        // Allows up to five openPort attempts in a row with no delay. Failures see trial values 0
        // to 3, which pass; the fifth sees 4 > 3 and reports FAILED without firing PORT_OPENED.
        while (!serialPort.openPort()) {
            if (trial++ > maxTrial) {
                issuePortClosed(new PortClosed(PortClosed.CloseStatus.FAILED));
                return null;
            }
        }
        // Issue Port Opened Property Change
        issuePortOpened();
        // Logging Data
        try {
            while (!isCancelled()) {
                int n_avail = serialPort.bytesAvailable();
                // A negative count is treated as a lost device, and PORT_CLOSED fires with
                // DISCONNECTED. cancel(false) makes isCancelled() true, so the loop ends at its
                // next test after this pass.
                if (n_avail < 0) {
                    issuePortClosed(new PortClosed(PortClosed.CloseStatus.DISCONNECTED));
                    this.cancel(false);
                }
                // system_ready fires once, on the first bytes after opening. isSysReady is reset
                // when the loop ends, also when it ends on an error.
                if (n_avail > 0 && !isSysReady) {
                    issueSystemReady(true);
                }
                if (n_avail > 0) {
                    // The buffer is sized to exactly the bytes available, so one read takes all of
                    // them.
                    byte[] buffer = new byte[n_avail];
                    serialPort.readBytes(buffer, buffer.length);
                    // copy the raw data to the export file while exporting
                    if (exporting.get()) {
                        if (fos == null) {
                            fos = new FileOutputStream(ExportFrame.getExportFilePath());
                        }
                        fos.write(buffer);
                    } else {
                        if (fos != null) {
                            fos.close();
                            fos = null;
                        }
                    }
                    for (byte b : buffer) {
                        circularBuffer.put(b);
                    }
                }
                // put current executing thread into sleep for 1 millisecond.
                Thread.sleep(1);
            }
        } finally {
            // Runs on cancellation and also on an exception from reading, writing, sleep or put.
            // It closes the export file, fires PORT_CLOSED with NORMAL, closes the port and resets
            // the static state for the next task.
            if (fos != null) {
                fos.close();
                fos = null;
            }
            issuePortClosed(new PortClosed(PortClosed.CloseStatus.NORMAL));
            serialPort.closePort();
            instance = null;
            isSysReady = false;
        }
        return null;
    }

    /**
     * Stores the new value before firing, so the next event reports it as the old value.
     */
    private void issuePortClosed(PortClosed newValue) {
        PortClosed oldValue = portClosed;
        portClosed = newValue;
        firePropertyChange(PROP_PORTCLOSED, oldValue, newValue);
    }

    private void issuePortOpened() {
        Date oldValue = portOpened;
        portOpened = new Date();
        firePropertyChange(PROP_PORTOPENED, oldValue, portOpened);
    }

    private void issueSystemReady(boolean newValue) {
        boolean oldValue = isSysReady;
        isSysReady = newValue;
        firePropertyChange(PROP_SYSTEMREADY, oldValue, newValue);
    }

}
