package beltara.task;

import static beltara.gui.TestRig.CONFIGURATION_QUERY;
import static beltara.gui.TestRig.waitFor;

import java.net.ServerSocket;

import org.junit.jupiter.api.Test;

import beltara.api.Message;
import beltara.gui.TestRig;

/**
 * RepeatedlySendingTask writing through the port the Connect window opened to a device stand-in.
 */
public class RepeatedlySendingTaskTest {

    @Test
    public void repeatsUntilCancelled() throws Exception {
        TestRig.mainFrame();
        try (ServerSocket server = TestRig.server()) {
            TestRig.Peer peer = TestRig.connectEthernet(server);
            // one byte makes the system ready, which ends the connection check
            peer.socket.getOutputStream().write(0);
            waitFor("the queries sent on system_ready", () -> peer.count(CONFIGURATION_QUERY) >= 1);

            byte[] zeroVelocity = new Message(9, 1, new byte[] {0x10, 0, 0x20, 0}).toByteArray();
            RepeatedlySendingTask task = new RepeatedlySendingTask(zeroVelocity, 50);
            task.execute();
            waitFor("three sends", () -> peer.count(zeroVelocity) >= 3);
            task.cancel(false);
            waitFor("the task to end", task::isDone);

            TestRig.clickDisconnect();
            peer.socket.close();
        }
    }
}
