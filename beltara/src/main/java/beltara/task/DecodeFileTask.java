/*
 * Decodes a recorded data file in the background through a DataDecoder, reporting percentage
 * progress and a final status message as property changes. The setters pass options to the decoder
 * or size limits to the task. They must be called before execute, because doInBackground reads
 * them once when it starts. The main frame's decode listener is registered for all properties, so
 * it receives progress, state and status_msg events alike.
 */
package beltara.task;

import java.beans.PropertyChangeListener;
import java.io.File;

import javax.swing.SwingWorker;

import beltara.gui.MainFrame;
import beltara.utils.DataDecoder;

public class DecodeFileTask extends SwingWorker<Void, Void> {

    private DataDecoder decoder;
    /**
     * Passed to parseData on every call; each call's return value is added to the running byte
     * total.
     */
    private int MAX_READ_SIZE = 1024;
    private int MAX_MSG_BUF_SIZE = 2048;
    private long fileSize;
    private long totalBytesRead = 0;
    public static final String PROP_STATUSMSG = "status_msg";
    private String statusMsg;

    private String filePath;
    private String folderPath;
    private String filename;

    public DecodeFileTask(String _filePath, String _folderPath, String _filename) {
        addListeners();
        decoder = new DataDecoder();
        filePath = _filePath;
        folderPath = _folderPath;
        filename = _filename;
    }

    public void setMaxReadSize(int maxReadSize) {
        MAX_READ_SIZE = maxReadSize;
    }

    public void setMaxMsgBufSize(int maxMsgBufSize) {
        MAX_MSG_BUF_SIZE = maxMsgBufSize;
    }

    public void setDecimation(int decimation) {
        decoder.setDecimation(decimation);
    }

    public void setConversion(boolean toConvert) {
        decoder.setConversion(toConvert);
    }
    
    public void setOutputDMI(boolean outdmi) {
        decoder.setOutputDMI(outdmi);
    }

    /**
     * Register property change listeners
     */
    private void addListeners() {
        this.addPropertyChangeListener(MainFrame.getDecodeProgressListener()); // update progress bar
    }

    public void addListener(String PROP, PropertyChangeListener listener) {
        getPropertyChangeSupport().removePropertyChangeListener(PROP, listener);
        getPropertyChangeSupport().addPropertyChangeListener(PROP, listener);
    }

    public void removeListener(String PROP, PropertyChangeListener listener) {
        getPropertyChangeSupport().removePropertyChangeListener(PROP, listener);
    }

    @Override
    protected Void doInBackground() throws Exception {
        // Applied here rather than in the setter, so only the last value set before execute takes
        // effect.
        decoder.setMaxBufferSize(MAX_MSG_BUF_SIZE);

        int res = decoder.initParser(filePath, folderPath, filename);
        // A -1 from initParser ends the task with a status message and no progress updates.
        if (res == -1) {
            setStatusMsg("File doesn't exist.");
            return null;
        }
        File input = new File(filePath);
        fileSize = input.length(); // file size (in bytes)
        setProgress(0);
        int bytesRead = -1;
        while (!isCancelled() && (bytesRead = decoder.parseData(MAX_READ_SIZE)) > 0) {
            totalBytesRead += bytesRead;
            // Progress is the share of the file's length consumed so far, truncated to an integer:
            // 1024 of 4096 bytes gives 25.
            setProgress((int) (totalBytesRead * 100.0 / fileSize)); // update progressbar percent
        }
        // Only a zero return means the whole file was parsed; a cancelled run or a negative return
        // leaves no status message.
        if (bytesRead == 0) {
            setStatusMsg("Decode finished."); // decode finished normally
        }

        decoder.closeParser();

        return null;
    }

    private void setStatusMsg(String newValue) {
        String oldValue = statusMsg;
        statusMsg = newValue;
        firePropertyChange(PROP_STATUSMSG, oldValue, newValue);
    }

}
