/*
 * Every five seconds until cancelled, sends "$PASHQ,NTR,MTP" while DataLogging's port is open;
 * DecodeTask's NTR MTP case parses the reply.
 */
package norvanex.task;

import javax.swing.SwingWorker;

public class MTPCheck extends SwingWorker<Void, Void> {
    @Override
    protected Void doInBackground() throws Exception {
        while(!isCancelled()){
            if(DataLogging.portIsOpen()){
                String q = "$PASHQ,NTR,MTP\r\n";
                DataLogging.writeToPort(q.getBytes(), q.length());
            }
            Thread.sleep(5000);
        }
        return null;
    }
}
