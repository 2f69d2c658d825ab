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

import java.awt.Window;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingWorker;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import beltara.api.Message;
import beltara.task.PortManagerTask;

/**
 * The Connect window as MainFrame builds it, against a device stand-in on 127.0.0.1 or on a pty
 * pair.
 */
public class ComPortSettingsTest {

    @TempDir
    Path dir;

    /** 07/01 message counts with the given IMU and GNSS counts. */
    private static byte[] msgCounts(int imu, int gnss) {
        return new Message(7, 1, new byte[] {(byte) imu, 0, (byte) gnss, 0, 0, 0, 0, 0, 0, 0, 0, 0}).toByteArray();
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

            peer.socket.getOutputStream().write(msgCounts(1, 0));
            waitFor("the IMU LED to light", () -> iconName("jLabelIMUStatus").equals("green.png"));
            waitFor("the queries sent on system_ready", () -> peer.count(CONFIGURATION_QUERY) >= 1);

            // the device stays silent and connected: Disconnect must still end the task
            TestRig.clickDisconnect();
            waitFor("the device side to see the socket closed", peer::isEof);
            assertFalse(ComPortSettings.portIsOpen());
            peer.socket.close();
        }
    }

    @Test
    public void serialConnectsReceivesWritesAndDisconnects() throws Exception {
        TestRig.mainFrame();
        Path host = dir.resolve("host");
        Path device = dir.resolve("device");
        Process socat = new ProcessBuilder("socat", "pty,raw,echo=0,link=" + host, "pty,raw,echo=0,link=" + device).start();
        try {
            waitFor("the pty pair", () -> Files.exists(host) && Files.exists(device));
            try (FileInputStream fromHost = new FileInputStream(device.toFile());
                    FileOutputStream toHost = new FileOutputStream(device.toFile())) {
                TestRig.Peer peer = new TestRig.Peer(fromHost);
                ComPortSettings s = TestRig.settings();
                onEdt(() -> {
                    TestRig.<AbstractButton>field(s, "jRadioButtonSerial").doClick();
                    JComboBox<String> ports = field(s, "jComboBoxComPort");
                    ports.addItem(host.toString());
                    ports.setSelectedItem(host.toString());
                    TestRig.<JTextComponent>field(s, "jTextFieldBaud").setText("115200");
                    TestRig.<AbstractButton>field(s, "jToggleButtonConnect").doClick();
                    return null;
                });
                waitFor("the connection check query", () -> peer.count(PRODUCT_ID_QUERY) >= 1);
                assertTrue(ComPortSettings.portIsOpen());

                toHost.write(msgCounts(0, 1));
                waitFor("the GNSS LED to light", () -> iconName("jLabelGNSSStatus").equals("green.png"));
                waitFor("the queries sent on system_ready", () -> peer.count(CONFIGURATION_QUERY) >= 1);

                TestRig.clickDisconnect();
                waitFor("the serial port to close", () -> !ComPortSettings.portIsOpen());
            }
        } finally {
            socat.destroy();
            socat.waitFor();
        }
    }

    @Test
    public void closedPortShowsCannotOpenThePort() throws Exception {
        TestRig.mainFrame();
        int port;
        try (ServerSocket server = TestRig.server()) {
            port = server.getLocalPort();
        }
        SwingWorker<?, ?>[] tasks = TestRig.clickConnectEthernet(port);

        JDialog[] dialog = new JDialog[1];
        waitFor("the dialog", () -> (dialog[0] = findMessageDialog("Cannot open the port.")) != null);
        // while the dialog is up, the toggle is already reset and both tasks are ended
        AbstractButton toggle = field(TestRig.settings(), "jToggleButtonConnect");
        assertFalse(onEdt(toggle::isSelected));
        assertEquals("Connect", onEdt(toggle::getText));
        waitFor("both tasks to end", () -> tasks[0].isDone() && tasks[1].isDone());
        onEdt(() -> {
            dialog[0].dispose();
            return null;
        });
    }

    private static JDialog findMessageDialog(String message) {
        return onEdt(() -> {
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && w.isShowing()) {
                    JDialog d = (JDialog) w;
                    if (d.getContentPane().getComponentCount() > 0
                            && d.getContentPane().getComponent(0) instanceof JOptionPane
                            && message.equals(((JOptionPane) d.getContentPane().getComponent(0)).getMessage())) {
                        return d;
                    }
                }
            }
            return null;
        });
    }
}
