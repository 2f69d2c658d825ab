package beltara.task;

import java.io.FileOutputStream;
import java.util.Date;
import java.util.concurrent.LinkedBlockingQueue;

import javax.swing.SwingWorker;

import beltara.api.PortClosed;
import beltara.gui.ExportFrame;
import beltara.gui.MainFrame;

/**
 * Base of the tasks that read a port through the hooks a subclass implements. doInBackground runs
 * the loop of DataLoggingTask and fires the same "PORT_OPENED", "PORT_CLOSED" and "system_ready"
 * events to the listeners DataLoggingTask.addListeners registers.
 *
 * @see DataLoggingTask DataLoggingTask
 */
public abstract class PortManagerTask extends SwingWorker<Void, Void> {

    /**
     * Ethernet, or UART0 for the serial port.
     */
    public enum PortType {
        Ethernet,
        UART0
    }

    protected PortType portType;

    private PortClosed portClosed;
    private Date portOpened;
    private boolean isSysReady = false;

    /**
     * Set by each constructor, so the static port methods use the most recently built task.
     */
    private static PortManagerTask instance;

    public PortManagerTask() {
        DataLoggingTask.addListeners(getPropertyChangeSupport());
        instance = this;
    }

    protected abstract boolean openPort();

    protected abstract void closePort();

    protected abstract boolean isOpen();

    protected abstract int write(byte[] data);

    protected abstract int write(byte[] data, int len);

    protected abstract int read(byte[] data);

    protected abstract int read(byte[] data, int len);

    protected abstract void initTask();

    protected abstract void closeTask();

    public static synchronized boolean portIsOpen() {
        return (instance != null) && instance.isOpen();
    }

    /**
     * Returns -1 when no port is open, otherwise the result of write.
     */
    public static synchronized int writeToPort(byte[] data) {
        if ((instance != null) && instance.isOpen()) {
            return instance.write(data);
        } else {
            return -1;
        }
    }

    /**
     * Cancels the task and closes the port, so a read that waits on a silent device returns and
     * the loop ends.
     */
    public void stop() {
        cancel(false);
        closePort();
    }

    @Override
    protected Void doInBackground() throws Exception {
        initTask();
        FileOutputStream fos = null;
        LinkedBlockingQueue<Byte> circularBuffer = MainFrame.getCircularBuffer();
        if (isOpen()) {
            closePort();
        }
        // Tried five times, as in DataLoggingTask.
        int maxTrial = 3;
        int trial = 0;
        while (!openPort()) {
            if (trial++ > maxTrial) {
                issuePortClosed(new PortClosed(PortClosed.CloseStatus.FAILED));
                closeTask();
                return null;
            }
        }
        issuePortOpened();
        byte[] buffer = new byte[4096];
        try {
            while (!isCancelled()) {
                // read waits for data. A negative count means the device is gone, unless stop()
                // closed the port.
                int numRead = read(buffer);
                if (numRead < 0 && !isCancelled()) {
                    issuePortClosed(new PortClosed(PortClosed.CloseStatus.DISCONNECTED));
                    this.cancel(false);
                }
                if (numRead > 0 && !isSysReady) {
                    issueSystemReady(true);
                }
                if (numRead > 0) {
                    // copy the raw data to the export file while exporting
                    if (DataLoggingTask.isExporting()) {
                        if (fos == null) {
                            fos = new FileOutputStream(ExportFrame.getExportFilePath());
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
            }
        } finally {
            if (fos != null) {
                fos.close();
            }
            issuePortClosed(new PortClosed(PortClosed.CloseStatus.NORMAL));
            closePort();
            closeTask();
        }
        return null;
    }

    private void issuePortClosed(PortClosed newValue) {
        PortClosed oldValue = portClosed;
        portClosed = newValue;
        firePropertyChange(DataLoggingTask.PROP_PORTCLOSED, oldValue, newValue);
    }

    private void issuePortOpened() {
        Date oldValue = portOpened;
        portOpened = new Date();
        firePropertyChange(DataLoggingTask.PROP_PORTOPENED, oldValue, portOpened);
    }

    private void issueSystemReady(boolean newValue) {
        boolean oldValue = isSysReady;
        isSysReady = newValue;
        firePropertyChange(DataLoggingTask.PROP_SYSTEMREADY, oldValue, newValue);
    }

}
