package beltara.task;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingWorker;

import beltara.api.Ack;
import beltara.api.Message;
import beltara.gui.ComPortSettings;
import beltara.gui.MainFrame;

/**
 * Sends a file to the receiver block by block.
 *
 * Wire format: each block goes out as one Message frame of type 0x06, sub-ID 0x10, whose payload
 * is the block index (4 bytes, little-endian, counting from 0) followed by the block's bytes.
 * Every block is blockSize bytes long except the last, which holds what is left of the file. The
 * receiver answers each block with an ack frame 06/06, payload [06 10 status 00], status 1 = ACK,
 * 2 = NACK. The next block is sent only after the ACK of the one before; a NACK, or no ack within
 * ACK_TIMEOUT ms, ends the upload. Nothing else is sent before the first block or after the last.
 */
public class FileUploadTask extends SwingWorker<Void, Void> {

    public enum FileType { FIRWARE }

    private static final int TYPE_ID = 0x06;
    private static final int SUB_ID = 0x10;
    private static final long ACK_TIMEOUT = 5000;
    public static final String PROP_STATUSMSG = "STATUS_MSG";
    private String statusMsg;

    private FileType fileType;
    private String fileName;
    private String filePath;
    private int blockSize;

    // Acks arrive on the EDT; the queue hands them to the worker thread.
    private final LinkedBlockingQueue<Ack> acks = new LinkedBlockingQueue<>();
    private final AckListener ackListener = new AckListener();

    private class AckListener implements PropertyChangeListener {
        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            Ack ack = (Ack) evt.getNewValue();
            if (ack.getTypeId() == TYPE_ID && ack.getSubId() == SUB_ID)
                acks.add(ack);
        }
    }

    public FileUploadTask(FileType type) {
        addListeners();
        fileType = type;
    }

    public void setFileName(String name) {
        fileName = name;
    }

    public void setFilePath(String path) {
        filePath = path;
    }

    public void setBlockSize(int size) {
        blockSize = size;
    }

    /**
     * Register property change listeners
     */
    private void addListeners() {
        this.addPropertyChangeListener(MainFrame.getFileUploadProgressListener()); // update progress bar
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
        if (!ComPortSettings.portIsOpen()) {
            setStatusMsg("Port is closed.");
            return null;
        }
        File file = new File(filePath);
        if (!file.isFile() || !file.canRead() || file.length() == 0) {
            setStatusMsg("Selected file isn't a firmware file.");
            return null;
        }
        long fileSize = file.length();
        long bytesAcked = 0;
        int index = 0;
        setProgress(0);
        DecodeTask decodeTask = DecodeTask.getInstance();
        decodeTask.addListener(DecodeTask.ACK, ackListener);
        try (InputStream in = new FileInputStream(file)) {
            byte[] block;
            while (!isCancelled() && (block = in.readNBytes(blockSize)).length > 0) {
                byte[] payload = ByteBuffer.allocate(4 + block.length).order(ByteOrder.LITTLE_ENDIAN)
                        .putInt(index++).put(block).array();
                acks.clear();
                ComPortSettings.writeToPort(new Message(TYPE_ID, SUB_ID, payload).toByteArray());
                Ack ack = null;
                // Polls in short steps so a cancel is seen while waiting.
                long deadline = System.currentTimeMillis() + ACK_TIMEOUT;
                while (ack == null && !isCancelled() && System.currentTimeMillis() < deadline)
                    ack = acks.poll(100, TimeUnit.MILLISECONDS);
                if (isCancelled())
                    return null;
                if (ack == null) {
                    setStatusMsg("Firmware update failed: no answer from the receiver.");
                    return null;
                }
                if (ack.getStatus() != Ack.Status.ACK) {
                    setStatusMsg("Firmware update failed: the receiver answered NACK.");
                    return null;
                }
                bytesAcked += block.length;
                setProgress((int) (bytesAcked * 100 / fileSize));
            }
        } finally {
            decodeTask.removeListener(DecodeTask.ACK, ackListener);
        }
        if (!isCancelled())
            setStatusMsg("Firmware update finished.\nPlease restart the system. (power off and power on)");
        return null;
    }

    private void setStatusMsg(String newValue) {
        String oldValue = statusMsg;
        statusMsg = newValue;
        firePropertyChange(PROP_STATUSMSG, oldValue, newValue);
    }

}
