package beltara.gui;

import static beltara.gui.TestRig.CONFIGURATION_QUERY;
import static beltara.gui.TestRig.click;
import static beltara.gui.TestRig.field;
import static beltara.gui.TestRig.onEdt;
import static beltara.gui.TestRig.onFx;
import static beltara.gui.TestRig.points;
import static beltara.gui.TestRig.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Path;
import java.util.Arrays;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import beltara.api.Message;

/**
 * IMU Data and DMI Data: the output switch commands they write to the device and the streams
 * they chart, against a device stand-in on 127.0.0.1 (or on a pty pair for the serial port byte).
 */
public class StreamWindowsTest {

    @TempDir
    Path dir;

    /** The 06/0D command that sets the output port of ICD message id. */
    private static byte[] output(int id, int port) {
        // The payload is 6, 1, id, port; the tests expect port 1 for raw IMU data over Ethernet, 2
        // for IMU data over serial and for DMI data, and 0 to turn a stream off.
        return new Message(6, 0x0D, new byte[] {6, 1, (byte) id, (byte) port}).toByteArray();
    }

    /**
     * 50 IMU frames (05/08 raw or 05/17 corrected), enough for one chart point. Frame i carries
     * time i (raw) or 1000 + i (corrected), then the six values i, 2i, ..., 6i.
     */
    private static byte[] imuFrames(int subId) {
        ByteArrayOutputStream frames = new ByteArrayOutputStream();
        for (int i = 1; i <= 50; i++) {
            // Seven doubles make 56 bytes; the corrected frame has two more bytes, left zero.
            ByteBuffer p = ByteBuffer.allocate(subId == 8 ? 56 : 58).order(ByteOrder.LITTLE_ENDIAN);
            for (int k = 0; k <= 6; k++)
                p.putDouble(k > 0 ? k * i : subId == 8 ? i : 1000 + i);
            frames.writeBytes(new Message(5, subId, p.array()).toByteArray());
        }
        return frames.toByteArray();
    }

    private static void close(JInternalFrame window) {
        onEdt(() -> {
            // Closes the window as the user does, which is what clears the charts checked
            // afterwards.
            window.doDefaultCloseAction();
            return null;
        });
    }

    /** The {x, y} points of the first and the last series of both IMU charts. */
    private static String imuPoints(Object controller) {
        // Renders as [[[50.0, 50.0]], [[50.0, 300.0]]] for one point in each series, and as [[],
        // []] when both series are empty.
        return Arrays.deepToString(new Object[] {points(controller, "accelX").toArray(),
                points(controller, "rotRateZ").toArray()});
    }

    @AfterEach
    void disconnect() throws Exception {
        // Keeps a failed test's open connection from breaking the next test.
        TestRig.disconnectIfConnected();
    }

    @Test
    public void imuDataTurnsOnOverEthernetAndChartsRawThenCorrectedData() throws Exception {
        // openWindow closes and reopens the window, so the charts start empty.
        JInternalFrame imu = TestRig.openWindow("jMenuItemIMUChart", "vehicleDynamicsFrame");
        Object controller = onFx(() -> field(imu, "controller"));
        JComboBox<?> stream = field(imu, "jComboBoxIMUdata");
        try (ServerSocket server = TestRig.server()) {
            TestRig.Peer peer = TestRig.connectEthernet(server);
            OutputStream toHost = peer.socket.getOutputStream();
            click(imu, "jButtonTurnOnIMUData");
            waitFor("raw IMU data on, Ethernet port", () -> peer.count(output(8, 1)) == 1);
            toHost.write(imuFrames(8));
            // Only the 50th frame becomes a point: x is its time 50, accelX is 1 × 50 and rotRateZ
            // is 6 × 50 = 300.
            waitFor("the raw point", () -> imuPoints(controller).equals("[[[50.0, 50.0]], [[50.0, 300.0]]]"));

            onEdt(() -> {
                // Changing the selection alone sends the off command for raw data, without a
                // click.
                stream.setSelectedIndex(1);
                return null;
            });
            waitFor("raw IMU data off", () -> peer.count(output(8, 0)) == 1);
            click(imu, "jButtonTurnOnIMUData");
            waitFor("corrected IMU data on", () -> peer.count(output(0x17, 1)) == 1);
            toHost.write(imuFrames(0x17));
            // The time is 1000 + 50 = 1050, and the raw point is gone, so switching streams
            // cleared the series.
            waitFor("only the corrected point", () -> imuPoints(controller).equals("[[[1050.0, 50.0]], [[1050.0, 300.0]]]"));

            onEdt(() -> {
                stream.setSelectedIndex(0);
                return null;
            });
            waitFor("corrected IMU data off", () -> peer.count(output(0x17, 0)) == 1);
            // Seeing the configuration query shows the system_ready step ran on this connection
            // before it is closed.
            waitFor("the queries sent on system_ready", () -> peer.count(CONFIGURATION_QUERY) >= 1);
            TestRig.clickDisconnect();
            peer.socket.close();
        }
        close(imu);
        waitFor("the charts to clear", () -> imuPoints(controller).equals("[[], []]"));
    }

    @Test
    public void imuDataTurnsOnWithTheUartPortOverSerial() throws Exception {
        try (TestRig.SerialDevice device = new TestRig.SerialDevice(dir)) {
            // The serial connection opens after the constructor's Connect click, not during it.
            waitFor("the port to open", ComPortSettings::portIsOpen);
            device.toHost.write(new Message(7, 2, new byte[] {0, 0}).toByteArray());
            // Uses the window as it stands, without openWindow, since only the sent command is
            // checked.
            click(field(TestRig.mainFrame(), "vehicleDynamicsFrame"), "jButtonTurnOnIMUData");
            // The same raw IMU id as over Ethernet, but with port 2.
            waitFor("raw IMU data on, UART0 port", () -> device.peer.count(output(8, 2)) == 1);
            waitFor("the queries sent on system_ready", () -> device.peer.count(CONFIGURATION_QUERY) >= 1);
            // Disconnects before close() shuts the pty pair and socat.
            TestRig.clickDisconnect();
        }
    }

    @Test
    public void dmiDataTurnsOnAndOffAndShowsThePulseCount() throws Exception {
        JInternalFrame dmi = TestRig.openWindow("jMenuItemDMIData", "dmiPulseViewFrame");
        Object controller = onFx(() -> field(dmi, "controller"));
        JLabel pulseCount = field(dmi, "jLabelPulseCount");
        // A press while the port is closed leaves the toggle as it was.
        TestRig.clickLater(dmi, "jToggleButtonSwitchDMI");
        TestRig.answer("Port is closed.", JOptionPane.OK_OPTION);
        try (ServerSocket server = TestRig.server()) {
            TestRig.Peer peer = TestRig.connectEthernet(server);
            click(dmi, "jToggleButtonSwitchDMI");
            waitFor("DMI data on", () -> peer.count(output(0x0C, 2)) == 1);

            // 50 pulse counts (05/0C): time i, count 100 i, DMI 1; the 50th is charted
            ByteArrayOutputStream frames = new ByteArrayOutputStream();
            for (int i = 1; i <= 50; i++) {
                // 13 bytes: a double time, an int count and one byte for the DMI.
                ByteBuffer p = ByteBuffer.allocate(13).order(ByteOrder.LITTLE_ENDIAN);
                p.putDouble(i).putInt(100 * i).put((byte) 1);
                frames.writeBytes(new Message(5, 0x0C, p.array()).toByteArray());
            }
            peer.socket.getOutputStream().write(frames.toByteArray());
            // The label shows the last count, 100 × 50.
            waitFor("the pulse count", () -> onEdt(pulseCount::getText).equals("5000"));
            waitFor("the chart point", () -> Arrays.deepToString(points(controller, "pulseCounts").toArray()).equals("[[50.0, 5000.0]]"));

            // A second press turns the stream off and resets the button text.
            click(dmi, "jToggleButtonSwitchDMI");
            waitFor("DMI data off", () -> peer.count(output(0x0C, 0)) == 1);
            assertEquals("Turn on DMI data", onEdt(() -> TestRig.<AbstractButton>field(dmi, "jToggleButtonSwitchDMI").getText()));
            waitFor("the queries sent on system_ready", () -> peer.count(CONFIGURATION_QUERY) >= 1);
            TestRig.clickDisconnect();
            peer.socket.close();
        }
        close(dmi);
        // Closing the window empties the pulse series.
        waitFor("the chart to clear", () -> points(controller, "pulseCounts").isEmpty());
    }
}
