package beltara.gui;

import static beltara.gui.TestRig.CONFIGURATION_QUERY;
import static beltara.gui.TestRig.PRODUCT_ID_QUERY;
import static beltara.gui.TestRig.field;
import static beltara.gui.TestRig.iconName;
import static beltara.gui.TestRig.onEdt;
import static beltara.gui.TestRig.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.SwingWorker;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import beltara.api.Message;
import beltara.task.PortManagerTask;

/**
 * The Connect window as MainFrame builds it, against a device stand-in on 127.0.0.1 or on a pty
 * pair.
 */
public class ComPortSettingsTest {

    /**
     * JUnit gives each test a fresh temporary folder; the export folder and the SerialDevice of a
     * test are made inside it.
     */
    @TempDir
    Path dir;

    /** 07/01 message counts with the given IMU and GNSS counts. */
    private static byte[] msgCounts(int imu, int gnss) {
        // Twelve-byte payload with the IMU count in byte 0 and the GNSS count in byte 2; only the
        // low byte of each count is kept, so a count of 256 would go out as 0.
        return new Message(7, 1, new byte[] {(byte) imu, 0, (byte) gnss, 0, 0, 0, 0, 0, 0, 0, 0, 0}).toByteArray();
    }

    /** The Export window, set to a file name that is that of a folder, so the port task cannot open it. */
    private ExportFrame exportToAFolder() throws Exception {
        ExportFrame export = field(TestRig.mainFrame(), "exportFrame");
        // A directory named raw.dat makes the export path a folder, and opening a FileOutputStream
        // on a folder throws, which is what ends the connection in the export tests.
        Files.createDirectory(dir.resolve("raw.dat"));
        TestRig.type(export, "jTextFieldFolder", dir.toString());
        TestRig.type(export, "jTextFieldFileName", "raw.dat");
        return export;
    }

    @Test
    public void ethernetConnectsReceivesWritesAndDisconnectsFromSilentDevice() throws Exception {
        TestRig.mainFrame();
        try (ServerSocket server = TestRig.server()) {
            TestRig.Peer peer = TestRig.connectEthernet(server);
            // the connection check that PORT_OPENED starts writes its query to the device
            waitFor("the connection check query", () -> peer.count(PRODUCT_ID_QUERY) >= 1);
            assertTrue(ComPortSettings.portIsOpen());
            assertEquals(PortManagerTask.PortType.Ethernet, ComPortSettings.getConnectionType());

            // Any received data raises system_ready, and an IMU count of 1 lights the IMU LED.
            peer.socket.getOutputStream().write(msgCounts(1, 0));
            waitFor("the IMU LED to light", () -> iconName("jLabelIMUStatus").equals("green.png"));
            waitFor("the queries sent on system_ready", () -> peer.count(CONFIGURATION_QUERY) >= 1);

            // the device stays silent and connected: Disconnect must still end the task
            TestRig.clickDisconnect();
            // The peer reading end of stream shows the application really closed its socket, not
            // only that its loop stopped.
            waitFor("the device side to see the socket closed", peer::isEof);
            assertFalse(ComPortSettings.portIsOpen());
            peer.socket.close();
        }
    }

    @Test
    public void serialConnectsReceivesWritesAndDisconnects() throws Exception {
        TestRig.mainFrame();
        try (TestRig.SerialDevice device = new TestRig.SerialDevice(dir)) {
            waitFor("the connection check query", () -> device.peer.count(PRODUCT_ID_QUERY) >= 1);
            assertTrue(ComPortSettings.portIsOpen());

            // Same frame with the counts swapped, 0 IMU and 1 GNSS, so the other LED is checked.
            device.toHost.write(msgCounts(0, 1));
            waitFor("the GNSS LED to light", () -> iconName("jLabelGNSSStatus").equals("green.png"));
            waitFor("the queries sent on system_ready", () -> device.peer.count(CONFIGURATION_QUERY) >= 1);

            TestRig.clickDisconnect();
            waitFor("the serial port to close", () -> !ComPortSettings.portIsOpen());
        }
    }

    @Test
    public void exportFileThatCannotBeOpenedEndsTheSerialConnectionAndTheNextOneIsReady() throws Exception {
        ExportFrame export = exportToAFolder();
        AbstractButton toggle = field(TestRig.settings(), "jToggleButtonConnect");
        try (TestRig.SerialDevice device = new TestRig.SerialDevice(dir)) {
            waitFor("the connection check query", () -> device.peer.count(PRODUCT_ID_QUERY) >= 1);
            device.toHost.write(msgCounts(0, 1));
            waitFor("the queries sent on system_ready", () -> device.peer.count(CONFIGURATION_QUERY) >= 1);
            // Export is switched on only after system_ready, so the next data frame is the first
            // one copied to the folder path and fails there.
            TestRig.click(export, "jToggleButtonExport");
            device.toHost.write(msgCounts(0, 1));
            // The toggle is read on the EDT; both the released toggle and the closed port must
            // hold, since the failure ends the whole connection, not only the copy.
            waitFor("the connection to end", () -> !onEdt(toggle::isSelected) && !ComPortSettings.portIsOpen());
        }
        // Turns exporting back off before the next connection, which would otherwise hit the same
        // folder path with its first data.
        TestRig.click(export, "jToggleButtonExport");
        // A second SerialDevice in its own subfolder shows that a new connection opens and reaches
        // system_ready after the failed one.
        try (TestRig.SerialDevice device = new TestRig.SerialDevice(Files.createDirectory(dir.resolve("next")))) {
            waitFor("the connection check query", () -> device.peer.count(PRODUCT_ID_QUERY) >= 1);
            device.toHost.write(msgCounts(0, 1));
            waitFor("the queries sent on system_ready", () -> device.peer.count(CONFIGURATION_QUERY) >= 1);
            TestRig.clickDisconnect();
        }
    }

    @Test
    public void exportFileThatCannotBeOpenedEndsTheEthernetConnection() throws Exception {
        ExportFrame export = exportToAFolder();
        AbstractButton toggle = field(TestRig.settings(), "jToggleButtonConnect");
        try (ServerSocket server = TestRig.server()) {
            TestRig.Peer peer = TestRig.connectEthernet(server);
            peer.socket.getOutputStream().write(msgCounts(1, 0));
            waitFor("the queries sent on system_ready", () -> peer.count(CONFIGURATION_QUERY) >= 1);
            TestRig.click(export, "jToggleButtonExport");
            peer.socket.getOutputStream().write(msgCounts(1, 0));
            waitFor("the device side to see the socket closed", peer::isEof);
            waitFor("the connection to end", () -> !onEdt(toggle::isSelected) && !ComPortSettings.portIsOpen());
            peer.socket.close();
        }
        // Export off again so later tests do not copy into the folder path.
        TestRig.click(export, "jToggleButtonExport");
    }

    @Test
    public void closedPortShowsCannotOpenThePort() throws Exception {
        TestRig.mainFrame();
        int port;
        try (ServerSocket server = TestRig.server()) {
            // Binding a server socket and closing it at once yields a port number with nothing
            // listening, so every connect attempt is refused.
            port = server.getLocalPort();
        }
        // The click returns the two tasks it starts, kept so the test can check that both end.
        SwingWorker<?, ?>[] tasks = TestRig.clickConnectEthernet(port);

        // One-element array so the lambda can hand the found dialog back out.
        JDialog[] dialog = new JDialog[1];
        waitFor("the dialog", () -> (dialog[0] = TestRig.messageDialog("Cannot open the port.")) != null);
        // while the dialog is up, the toggle is already reset and both tasks are ended
        AbstractButton toggle = field(TestRig.settings(), "jToggleButtonConnect");
        assertFalse(onEdt(toggle::isSelected));
        assertEquals("Connect", onEdt(toggle::getText));
        waitFor("both tasks to end", () -> tasks[0].isDone() && tasks[1].isDone());
        // The dialog is disposed on the EDT so it does not stay open into the next test.
        onEdt(() -> {
            dialog[0].dispose();
            return null;
        });
    }
}
