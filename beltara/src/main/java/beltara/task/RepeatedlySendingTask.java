package beltara.task;

import javax.swing.SwingWorker;

import beltara.gui.ComPortSettings;

/**
 * Writes the same bytes to the open port every period milliseconds until the task is cancelled.
 */
public class RepeatedlySendingTask extends SwingWorker<Void, Void> {

    private final byte[] data;
    private final int period;

    public RepeatedlySendingTask(byte[] data, int period) {
        this.data = data;
        this.period = period;
    }

    @Override
    protected Void doInBackground() throws Exception {
        // The first write goes out at once. A cancel during the sleep ends the loop with no
        // further write.
        while (!isCancelled()) {
            ComPortSettings.writeToPort(data);
            Thread.sleep(period);
        }
        return null;
    }

}
