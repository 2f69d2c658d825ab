package beltara.gui;

import static beltara.gui.TestRig.CONFIGURATION_QUERY;
import static beltara.gui.TestRig.PRODUCT_ID_QUERY;
import static beltara.gui.TestRig.field;
import static beltara.gui.TestRig.onEdt;
import static beltara.gui.TestRig.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingWorker;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import beltara.api.Message;

/**
 * What the windows show when the device answers, opens or drops the connection: a device
 * stand-in on 127.0.0.1 reached through the Connect window.
 */
public class ConnectionEventsTest {

    /**
     * Reads the text of a JLabel field of the main frame, looked up by name, on the event dispatch
     * thread.
     */
    private static String label(String name) {
        return onEdt(() -> TestRig.<JLabel>field(MainFrame.getMainFrame(), name).getText());
    }

    @AfterEach
    void disconnect() throws Exception {
        // Runs even when a test fails part way, so a still-open connection does not carry into the
        // next test.
        TestRig.disconnectIfConnected();
    }

    @Test
    public void identityIsShownFromTheRepliesToTheReadyQueries() throws Exception {
        // The two queries the host is expected to send once the device reports ready; built with
        // Message so that peer.count compares the exact frame bytes.
        byte[] engineQuery = new Message(6, 0x0B, new byte[] {0x02}).toByteArray();
        byte[] firmwareQuery = new Message(6, 0x0B, new byte[] {0x0C}).toByteArray();
        try (ServerSocket server = TestRig.server()) {
            TestRig.Peer peer = TestRig.connectEthernet(server);
            OutputStream toHost = peer.socket.getOutputStream();
            // Waiting for the check query first means the device's reply below answers a question
            // the host has already asked.
            waitFor("the connection check query", () -> peer.count(PRODUCT_ID_QUERY) == 1);
            // the device answers the check with its product ID 0x1234
            toHost.write(new Message(5, 6, new byte[] {0x34, 0x12}).toByteArray());
            // At least two product ID queries: the connection check plus at least one more sent on
            // ready.
            waitFor("the queries sent on system_ready", () -> peer.count(engineQuery) == 1
                    && peer.count(firmwareQuery) == 1 && peer.count(PRODUCT_ID_QUERY) >= 2);
            // The 05/12 reply carries the engine version as ASCII text.
            toHost.write(new Message(5, 0x12, "20190315".getBytes(StandardCharsets.US_ASCII)).toByteArray());
            // 06/0C content 0x0C ("\f"), then the version text
            toHost.write(new Message(6, 0x0C, "\f1.2.3".getBytes(StandardCharsets.US_ASCII)).toByteArray());

            // The firmware reply is written last, so once its label is set the earlier replies
            // have been handled; the product ID bytes 0x34, 0x12 are little-endian 0x1234, which
            // is 4660 in decimal.
            waitFor("the firmware version", () -> label("jLabelFirmwareVersion").equals("Firmware Version: 1.2.3"));
            assertEquals("Product ID: 4660", label("jLabelProductID"));
            assertEquals("Engine Version: 20190315", label("jLabelEngineVersion"));
            TestRig.clickDisconnect();
            peer.socket.close();
        } finally {
            // the engine version also reached Advanced User Configuration: put back its start state
            ConfigureFrame.engineVersion = "";
            // enableExtendContent is private, so it is reached by reflection and invoked with
            // false on the event dispatch thread.
            Method extend = ConfigureFrame.class.getDeclaredMethod("enableExtendContent", boolean.class);
            extend.setAccessible(true);
            onEdt(() -> extend.invoke(field(TestRig.mainFrame(), "configureFrame"), false));
        }
    }

    @Test
    public void deviceClosingTheConnectionShowsPortIsDisconnected() throws Exception {
        try (ServerSocket server = TestRig.server()) {
            // Starts the connection the way the Connect button does and keeps both background
            // workers so the test can wait for them to finish.
            SwingWorker<?, ?>[] tasks = TestRig.clickConnectEthernet(server.getLocalPort());
            // Closing this try block closes the device end of the socket, which is the drop under
            // test.
            try (Socket device = server.accept()) {
                TestRig.Peer peer = new TestRig.Peer(device.getInputStream());
                device.getOutputStream().write(new Message(7, 2, new byte[] {0, 0}).toByteArray());
                // Waiting for the configuration query makes sure the connection was fully up
                // before the device drops it.
                waitFor("the queries sent on system_ready", () -> peer.count(CONFIGURATION_QUERY) == 1);
            }

            // A one-element array lets the lambda store the dialog it finds, since a lambda can
            // only capture effectively final locals.
            JDialog[] dialog = new JDialog[1];
            waitFor("the notice", () -> (dialog[0] = TestRig.messageDialog("Port is disconnected.")) != null);
            onEdt(() -> {
                dialog[0].dispose();
                return null;
            });
            // Both workers must have ended before the toggle text and the port state are checked,
            // or those could still be changing.
            waitFor("both tasks to end", () -> tasks[0].isDone() && tasks[1].isDone());
            AbstractButton toggle = field(TestRig.settings(), "jToggleButtonConnect");
            assertEquals("Connect", onEdt(toggle::getText));
            assertFalse(ComPortSettings.portIsOpen());
        }
    }

    @Test
    public void openingThePortClearsSignalsAndNavigationInfo() throws Exception {
        Object signals = field(TestRig.mainFrame(), "signalPane");
        JPanel antenna1 = field(signals, "jPanelSv1");
        JLabel geoid = field(field(TestRig.mainFrame(), "navInfo"), "jLabelGeoidHeight");
        // Geoid payload: the double 300 in the first 8 bytes, then 12.5 as a float, which
        // Navigation Info shows as 12.500.
        ByteBuffer g = ByteBuffer.allocate(12).order(ByteOrder.LITTLE_ENDIAN).putDouble(300).putFloat(12.5f);
        try (ServerSocket server = TestRig.server()) {
            TestRig.Peer peer = TestRig.connectEthernet(server);
            OutputStream toHost = peer.socket.getOutputStream();
            // Epoch 300 carries one satellite; the empty epoch 301 that follows is what brings
            // epoch 300 onto antenna 1's column, leaving one SvPanel in it.
            toHost.write(DataViewsTest.signalFrame(300, 0, new int[] {0, 3, 40, 30}));
            toHost.write(DataViewsTest.signalFrame(301, 0));
            toHost.write(new Message(5, 0x16, g.array()).toByteArray());
            waitFor("values shown", () -> onEdt(() -> antenna1.getComponentCount() == 1 && geoid.getText().equals("12.500")));
            waitFor("the queries sent on system_ready", () -> peer.count(CONFIGURATION_QUERY) == 1);
            TestRig.clickDisconnect();
            peer.socket.close();

            // Reconnects through the same server; the values must clear before the new device has
            // sent anything, so opening the port is what clears them.
            TestRig.Peer again = TestRig.connectEthernet(server);
            waitFor("the values to clear", () -> onEdt(() -> antenna1.getComponentCount() == 0 && geoid.getText().isEmpty()));
            // This frame is followed by the configuration query, which is awaited so the second
            // connection is fully set up before it is closed.
            again.socket.getOutputStream().write(new Message(7, 2, new byte[] {0, 0}).toByteArray());
            waitFor("the queries sent on system_ready", () -> again.count(CONFIGURATION_QUERY) == 1);
            TestRig.clickDisconnect();
            again.socket.close();
        }
    }
}
