/*
 * Tests the advanced and the basic configuration frames over one loopback connection shared by all
 * tests, with the test acting as the device: it counts the frames the application writes, replies
 * with 06/0C and 06/06 frames, and answers the dialogs that follow. connect opens the link and
 * loads an internal lever-arm, settings and a separation, so the tests start from a known
 * configuration. Because the frames and the connection outlive each test, tests count frames
 * relative to what was sent before their own click and set back the cells, fields or curConf they
 * change. The local helpers build the payloads: settings for 06/0C 0A, separation, query, and le
 * for little-endian buffers.
 */
package beltara.gui;

import static beltara.gui.TestRig.CONFIGURATION_QUERY;
import static beltara.gui.TestRig.answer;
import static beltara.gui.TestRig.click;
import static beltara.gui.TestRig.clickLater;
import static beltara.gui.TestRig.field;
import static beltara.gui.TestRig.onEdt;
import static beltara.gui.TestRig.send;
import static beltara.gui.TestRig.text;
import static beltara.gui.TestRig.type;
import static beltara.gui.TestRig.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.net.ServerSocket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import beltara.api.Message;
import beltara.api.Msg060D;

/**
 * System > Advanced User Configuration and System > Basic User Configuration against a device
 * stand-in on 127.0.0.1 that answers their queries, settings and resets.
 */
public class ConfigurationFramesTest {

    /**
     * 06/0B query with content byte 7, the one that asks for the antenna separation.
     */
    private static final byte[] SEPARATION_QUERY = query(7);
    private static final byte[] RESTORE = new Message(6, 0x0E, new byte[] {0x0A}).toByteArray();
    /**
     * Four bytes counted anywhere in the device-side traffic; the field-check test expects their
     * count unchanged when every send is rejected.
     */
    private static final byte[] SETTING_PREFIX = {(byte) 0xAF, 0x20, 6, 0x0D};
    /** The IMU x axis points back, y left and z down. */
    private static final double[][] BACK_LEFT_DOWN = {{-1, 0, 0}, {0, -1, 0}, {0, 0, 1}};
    /** x back, y right, z up: the internal lever-arm along x turns as with BACK_LEFT_DOWN. */
    private static final double[][] BACK_RIGHT_UP = {{-1, 0, 0}, {0, 1, 0}, {0, 0, -1}};
    /**
     * Dialog text shown when a 06/0D save is acknowledged with status 1.
     */
    private static final String FINISHED = "Configuration finished.\nFor this to take effect, restart the system. (power off and power on)";

    private static ServerSocket server;
    private static TestRig.Peer peer;
    /**
     * The frames are reached only through TestRig.field, so they are held as Object.
     */
    private static Object configure;
    private static Object easy;
    /** Pairs of message ID and port mask, Ethernet and internal log for every listed message. */
    private static byte[] outputs;

    @BeforeAll
    public static void connect() throws Exception {
        configure = field(TestRig.mainFrame(), "configureFrame");
        easy = field(TestRig.mainFrame(), "easyConfigurationFrame");
        JTable messages = field(configure, "jTablePortSelection");
        // Each row label begins with the decimal message ID up to the first space; a label without
        // a space, or an ID above 127, makes this throw and the whole class fails before any test.
        outputs = onEdt(() -> {
            byte[] pairs = new byte[2 * messages.getRowCount()];
            for (int i = 0; i < messages.getRowCount(); i++) {
                String label = (String) messages.getValueAt(i, 0);
                pairs[2 * i] = Byte.parseByte(label.substring(0, label.indexOf(' ')));
                pairs[2 * i + 1] = (byte) 0x81;
            }
            return pairs;
        });

        server = TestRig.server();
        peer = TestRig.connectEthernet(server);
        // One byte is enough: as the first data received it raises system_ready, which sends the
        // three queries waited for below.
        peer.socket.getOutputStream().write(0);
        // system_ready: the internal lever-arm, the settings and the separation are loaded
        // without a dialog
        waitFor("the queries sent on system_ready", () -> peer.count(query(4)) >= 1
                && peer.count(CONFIGURATION_QUERY) >= 1 && peer.count(SEPARATION_QUERY) >= 1);
        // 26-byte 06/0C reply, 1 + 1 + 24 bytes: topic 4, a byte 1 and the internal lever-arm
        // (0.25, 0, 0) as doubles; the housing-mark values in the tab test depend on it.
        send(peer, 6, 0x0C, le(26).put((byte) 4).put((byte) 1).putDouble(0.25).putDouble(0).putDouble(0).array());
        // Minimum speed 4 with the matrix BACK_LEFT_DOWN; the housing-mark numbers in the tab test
        // assume this matrix.
        send(peer, 6, 0x0C, settings(4, BACK_LEFT_DOWN).toByteArray());
        send(peer, 6, 0x0C, separation(1.5f));
        waitFor("the settings", () -> onEdt(() -> separationShown(configure) == 1.5f));
    }

    @AfterAll
    public static void disconnect() throws Exception {
        // Disconnect ends the port task before the device side closes its socket and the listening
        // server.
        TestRig.clickDisconnect();
        peer.socket.close();
        server.close();
    }

    @Test
    public void retrieveShowsTheSettingsAndSendWritesThemBack() throws Exception {
        // Counts are taken before the click, since connect and other tests have already sent these
        // queries.
        int settingsQueries = peer.count(CONFIGURATION_QUERY);
        int separationQueries = peer.count(SEPARATION_QUERY);
        clickLater(configure, "jButtonRetrieve");
        answer("Retrieve all configurations from the system?", JOptionPane.YES_OPTION);
        waitFor("the queries", () -> peer.count(CONFIGURATION_QUERY) > settingsQueries
                && peer.count(SEPARATION_QUERY) > separationQueries);
        // Minimum speed 7 with BACK_RIGHT_UP, so both the speed field and the basic frame's combo
        // boxes change from what connect loaded.
        Msg060D settings = settings(7, BACK_RIGHT_UP);
        send(peer, 6, 0x0C, settings.toByteArray());
        send(peer, 6, 0x0C, separation(2.0f));
        answer("Retrieve completed.", JOptionPane.OK_OPTION);
        assertEquals("7", text(configure, "jFormattedTextFieldMinSpeed"));
        // the separation reply fills the field without a dialog
        waitFor("the separation", () -> onEdt(() -> separationShown(configure) == 2.0f));
        // the basic configuration shows the same orientation
        assertEquals("Back", selected(easy, "jComboBoxSensorX"));
        assertEquals("Right", selected(easy, "jComboBoxSensorY"));
        assertEquals("Up", selected(easy, "jComboBoxSensorZ"));

        type(configure, "jFormattedTextFieldMinSpeed", "9");
        clickLater(configure, "jButtonSend");
        answer("Save the configurations into the system?", JOptionPane.YES_OPTION);
        // The expected frame is the retrieved settings with only the speed changed to 9, wrapped
        // as 06/0D; because the speed also shifts an offset and a lever-arm, these bytes differ
        // from every other settings frame in the class, so an exact count of 1 holds.
        settings.setMinSpeed(9);
        byte[] expected = new Message(6, 0x0D, settings.toByteArray()).toByteArray();
        waitFor("the settings written back", () -> peer.count(expected) == 1);
        // 06/06 ack whose payload names 06/0D with status 1, which brings up the FINISHED dialog.
        send(peer, 6, 6, new byte[] {6, 0x0D, 1, 0x0A});
        answer(FINISHED, JOptionPane.OK_OPTION);
        assertEquals(9, ConfigureFrame.curConf.getMinSpeed());
    }

    @Test
    public void resetToDefaultRestoresAndReloadsSilently() throws Exception {
        int restores = peer.count(RESTORE);
        clickLater(configure, "jButtonRestore");
        answer("Reset configurations to factory settings?", JOptionPane.YES_OPTION);
        waitFor("the reset", () -> peer.count(RESTORE) > restores);
        // Read before the ack, so the reload query that the ack starts counts above it.
        int settingsQueries = peer.count(CONFIGURATION_QUERY);
        send(peer, 6, 6, new byte[] {6, 0x0E, 1, 0x0A});
        answer("Restore is finished.", JOptionPane.OK_OPTION);

        waitFor("the settings query", () -> peer.count(CONFIGURATION_QUERY) > settingsQueries);
        // Speed 11 must reach the field without any dialog, which the empty list of option panes
        // at the end confirms.
        send(peer, 6, 0x0C, settings(11, BACK_LEFT_DOWN).toByteArray());
        waitFor("the settings", () -> text(configure, "jFormattedTextFieldMinSpeed").equals("11"));
        assertTrue(onEdt(TestRig::optionPanes).isEmpty());
    }

    @Test
    public void eachTabQuerySendsItsRequestAndShowsTheReply() throws Exception {
        String imu = "IMU frame to user body frame transformation matrix:\n"
                + "-1.000000000000 0.000000000000 0.000000000000\n0.000000000000 -1.000000000000 0.000000000000\n"
                + "0.000000000000 0.000000000000 1.000000000000\n"
                + "GNSS antenna lever-arms (m) from center of IMU in user body frame:\n"
                + "1.0000 0.2500 -0.5000\n-1.0000 0.2500 -0.5000\n"
                + "GNSS antenna lever-arms (m) from IMU housing mark in user body frame:\n"
                + "1.2500 0.2500 -0.5000\n-0.7500 0.2500 -0.5000\n";
        // 137 bytes: nine matrix doubles (72), an antenna count of 2, and two antennas of four
        // doubles each (64).
        ByteBuffer install = le(137);
        for (double[] row : BACK_LEFT_DOWN) {
            for (double d : row) {
                install.putDouble(d);
            }
        }
        install.put((byte) 2).putDouble(1).putDouble(0.25).putDouble(-0.5).putDouble(1e-4);
        install.putDouble(-1).putDouble(0.25).putDouble(-0.5).putDouble(4e-4);
        // The housing-mark values subtract the internal lever-arm (0.25, 0, 0) turned by the
        // current IMU matrix.
        Object[][] cases = {
            {"jButtonQueryNavOutput", 5, reply(6, 0x0C, le(42).put((byte) 5).putDouble(0.5).putDouble(0.25).putDouble(-1)
                .putDouble(0.01).putDouble(2).put((byte) 1)),
                "\nOutput offset (from center of IMU) X: 0.5 Y: 0.25 Z: -1.0"
                + "\nOutput offset (from IMU housing mark) X: 0.75 Y: 0.25 Z: -1.0"
                + "\nOutput rate (Hz): 100\nStatic position pinning enabled: yes\n"},
            {"jToggleButtonQueryNavControl", 9, reply(6, 0x0C, le(10).put((byte) 9).put((byte) 1).putFloat(2.5f).putFloat(30)),
                "\nHeading initialization from GNSS velocity enabled: yes\nMinimum speed (m/s): 2.5\n"
                + "Maximum dead-reckoning time (s): 30.0\n"},
            {"jButtonQueryIMUMtrx", 3, reply(5, 4, install), imu},
            {"jButtonQueryLeverArm", 3, reply(5, 4, install), imu},
            {"jButtonQueryAtnSeparation", 7, reply(6, 0x0C, le(8).put(separation(1.25f))), "Separation (m): 1.2500"},
            // one DMI: 0.25 m per pulse, lever-arm (0.5, 0.25, -1), variance 4e-4
            {"jButtonQueryDMISettings", 8, reply(6, 0x0C, le(43).put((byte) 8).put((byte) 1).put((byte) 1).putDouble(0.25)
                .putDouble(0.5).putDouble(0.25).putDouble(-1).putDouble(4e-4)),
                "\nEnabled: true\nScale factor (pulse/m): 4.0\nLever arm (m) from center of IMU: 0.5 0.25 -1.0\n"
                + "Lever arm (m) from IMU housing mark: 0.75 0.25 -1.0\n\n"},
        };
        // Each case holds a button, its query content byte, the raw reply frame and the full
        // dialog text; the nav output and DMI offsets of 0.5 become 0.75 at the housing mark by
        // the same subtraction, and 0.25 m per pulse shows as 1 / 0.25 = 4.0 pulse/m.
        for (Object[] c : cases) {
            byte[] query = query((int) c[1]);
            // Counted before each click, since the matrix and lever-arm buttons both send query 3.
            int sent = peer.count(query);
            click(configure, (String) c[0]);
            waitFor("the query of " + c[0], () -> peer.count(query) > sent);
            peer.socket.getOutputStream().write((byte[]) c[2]);
            String expected = (String) c[3];
            // The dialog is found by the first line of the stripped text, because several expected
            // texts begin with a newline; the whole returned text must then match, with the button
            // name as the failure message.
            assertEquals(expected, answer(expected.strip().lines().findFirst().get(), JOptionPane.OK_OPTION), (String) c[0]);
        }
    }

    @Test
    public void setSeparationSendsTheValue() throws Exception {
        type(configure, "jFormattedTextFieldBaseLen", "1.75");
        // The 06/0D setting carries the same eight bytes that the 06/0C report does.
        byte[] expected = new Message(6, 0x0D, separation(1.75f)).toByteArray();
        int sent = peer.count(expected);
        click(configure, "jButtonSetAtnSep");
        waitFor("the separation", () -> peer.count(expected) > sent);
        // Setting the separation in the advanced frame also updates the basic frame's field.
        assertEquals(1.75f, onEdt(() -> separationShown(easy)));
    }

    @Test
    public void sendAndSetSeparationCheckTheirFields() throws Exception {
        // Baseline for the check at the end, which needs this count unchanged.
        int settings = peer.count(SETTING_PREFIX);
        JTable leverArms = field(configure, "jTableAtn");
        // A comma as the decimal mark is not accepted as a number in the lever-arm table.
        edit(leverArms, 0, 1, "1,5");
        sendRejected("Invalid inputs in GNSS antenna lever-arms. Please enter valid numbers.");
        // Each bad edit is cancelled before the next, so every send fails on the value just
        // entered and the earlier cells keep their values.
        cancelEdit(leverArms);
        JTable matrix = field(configure, "jTableIMU");
        edit(matrix, 0, 0, "one");
        sendRejected("Invalid inputs in IMU matrix. Please enter valid numbers.");
        cancelEdit(matrix);
        JFormattedTextField minSpeed = field(configure, "jFormattedTextFieldMinSpeed");
        // Kept so the speed can be set back, since later tests read this field.
        Object speed = onEdt(minSpeed::getValue);
        type(configure, "jFormattedTextFieldMinSpeed", "-1");
        sendRejected("Invalid input. Please fix it.");
        onEdt(() -> {
            minSpeed.setValue(speed);
            return null;
        });
        // a separation that is not a number is not sent either
        type(configure, "jFormattedTextFieldBaseLen", "m1.5");
        // Set separation raises no confirmation, only the error dialog.
        clickLater(configure, "jButtonSetAtnSep");
        answer("Invalid input. Please fix it.", JOptionPane.OK_OPTION);

        // a query written after them reaches the device after anything they had written
        int queries = peer.count(query(5));
        click(configure, "jButtonQueryNavOutput");
        waitFor("the query", () -> peer.count(query(5)) > queries);
        // An equal count shows that none of the rejected actions wrote anything containing
        // SETTING_PREFIX.
        assertEquals(settings, peer.count(SETTING_PREFIX));
    }

    @Test
    public void navOutputAndDmiRepliesShowBeforeAnyConfiguration() throws Exception {
        // With curConf null, the dialogs for unasked nav output and DMI replies must leave out the
        // housing-mark lines.
        Msg060D configuration = ConfigureFrame.curConf;
        ConfigureFrame.curConf = null;
        try {
            send(peer, 6, 0x0C, le(42).put((byte) 5).putDouble(0.75).putDouble(0.5).putDouble(-1)
                .putDouble(0.01).putDouble(2).put((byte) 0).array());
            assertFalse(answer("Output offset (from center of IMU) X: 0.75 Y: 0.5 Z: -1.0", JOptionPane.OK_OPTION)
                .contains("housing mark"));
            send(peer, 6, 0x0C, le(43).put((byte) 8).put((byte) 1).put((byte) 1).putDouble(0.5)
                .putDouble(0.75).putDouble(0.5).putDouble(-1).putDouble(4e-4).array());
            assertFalse(answer("Lever arm (m) from center of IMU: 0.75 0.5 -1.0", JOptionPane.OK_OPTION)
                .contains("housing mark"));
        } finally {
            // Restored in finally so later tests keep the configuration even if an answer fails.
            ConfigureFrame.curConf = configuration;
        }
    }

    @Test
    public void aCellEditStartsFromTheCellValue() throws Exception {
        // Run for both frames, since each has its own lever-arm table.
        for (Object owner : new Object[] {configure, easy}) {
            JTable leverArms = field(owner, "jTableAtn");
            Object edited = onEdt(() -> leverArms.getValueAt(0, 1));
            // Cell values are objects whose value field holds the number, read by reflection.
            double next = field(onEdt(() -> leverArms.getValueAt(1, 3)), "value");
            edit(leverArms, 0, 1, "7.5");
            onEdt(leverArms.getCellEditor()::stopCellEditing);
            // the next cell, opened and closed untouched, keeps its value
            onEdt(() -> leverArms.editCellAt(1, 3) && leverArms.getCellEditor().stopCellEditing());
            assertEquals(next, (double) field(onEdt(() -> leverArms.getValueAt(1, 3)), "value"));
            onEdt(() -> {
                // Puts the first cell's original object back for the other tests.
                leverArms.setValueAt(edited, 0, 1);
                return null;
            });
        }
    }

    @Test
    public void basicConfigurationOffersOnlyRightHandedAxes() throws Exception {
        // With x set to Up, Up and Down are left out of the y choices, which leaves four.
        List<String> y = onEdt(() -> {
            TestRig.<JComboBox<String>>field(easy, "jComboBoxSensorX").setSelectedItem("Up");
            JComboBox<String> box = field(easy, "jComboBoxSensorY");
            List<String> items = new ArrayList<>();
            for (int i = 0; i < box.getItemCount(); i++) {
                items.add(box.getItemAt(i));
            }
            box.setSelectedItem("Right");
            return items;
        });
        assertEquals(List.of("Front", "Back", "Right", "Left"), y);
        // In front, right, down axes, as the matrices here use them, Up is (0, 0, -1) and Right is
        // (0, 1, 0); their cross product (1, 0, 0) is Front, the one z that makes a right-handed
        // set.
        assertEquals("Front", selected(easy, "jComboBoxSensorZ"));
        assertEquals(1, (int) onEdt(() -> TestRig.<JComboBox<?>>field(easy, "jComboBoxSensorZ").getItemCount()));
        // With all three axes fixed, the next page is enabled.
        assertTrue(onEdt(() -> TestRig.<Component>field(easy, "jButtonNext1").isEnabled()));
    }

    @Test
    public void basicConfigurationChecksTheLeverArms() throws Exception {
        JTable leverArms = field(easy, "jTableAtn");
        // Two decimal points make the cell invalid.
        edit(leverArms, 1, 2, "0.5.1");
        clickLater(easy, "jButtonNext2");
        answer("Invalid inputs in GNSS antenna lever-arms. Please enter valid numbers.", JOptionPane.OK_OPTION);
        // the cell stays in edit for the user to mend
        assertTrue(onEdt(leverArms::isEditing));
        // Cancelled so the table is not left editing a bad value for later tests.
        cancelEdit(leverArms);
    }

    @Test
    public void basicConfigurationSavesToTheReceiver() throws Exception {
        JTable leverArms = field(easy, "jTableAtn");
        onEdt(() -> {
            // Back and Left leave Down for z, matching BACK_LEFT_DOWN: (-1, 0, 0) × (0, -1, 0) =
            // (0, 0, 1).
            TestRig.<JComboBox<?>>field(easy, "jComboBoxSensorX").setSelectedItem("Back");
            TestRig.<JComboBox<?>>field(easy, "jComboBoxSensorY").setSelectedItem("Left");
            TestRig.<JComboBox<?>>field(easy, "jComboBoxOutputRate").setSelectedItem("10");
            return null;
        });
        String[][] typed = {{"0.5", "-0.25", "1"}, {"-0.5", "-0.25", "1"}};
        for (int r = 0; r < 2; r++) {
            for (int k = 0; k < 3; k++) {
                edit(leverArms, r, k + 1, typed[r][k]);
                // Each cell is committed before the next one is opened.
                onEdt(leverArms.getCellEditor()::stopCellEditing);
            }
        }
        type(easy, "jFormattedTextFieldBaseLen", "2.5");
        // the last settings with the chosen matrix, lever-arms in 0.1 mm from the housing mark,
        // and 10 Hz sent as 10.1 Hz
        Msg060D settings = new Msg060D(ConfigureFrame.curConf);
        settings.setFlags(settings.getFlags() | 4);
        settings.setTransformationMat(BACK_LEFT_DOWN);
        settings.setGNSSLeverArm(new int[][] {{5000, -2500, 10000}, {-5000, -2500, 10000}});
        settings.setOutputRate(101);
        byte[] expected = new Message(6, 0x0D, settings.toByteArray()).toByteArray();
        byte[] separation = new Message(6, 0x0D, separation(2.5f)).toByteArray();

        clickLater(easy, "jButtonSave");
        answer("Save the configurations into the system?", JOptionPane.YES_OPTION);
        // The settings frame must go out exactly once, while the separation frame may repeat.
        waitFor("the settings and the separation", () -> peer.count(expected) == 1 && peer.count(separation) >= 1);
        send(peer, 6, 6, new byte[] {6, 0x0D, 1, 0x0A});
        answer(FINISHED, JOptionPane.OK_OPTION);
        // the advanced configuration takes the saved settings
        assertEquals(101, ConfigureFrame.curConf.getOutputRate());
        assertEquals(2.5f, onEdt(() -> separationShown(configure)));

        // A second save writes the same bytes, hence a count of 2, and an ack with status 2 brings
        // up the failure dialog.
        clickLater(easy, "jButtonSave");
        answer("Save the configurations into the system?", JOptionPane.YES_OPTION);
        waitFor("the settings again", () -> peer.count(expected) == 2);
        send(peer, 6, 6, new byte[] {6, 0x0D, 2, 0x0A});
        answer("Configuration failed.", JOptionPane.OK_OPTION);
    }

    /**
     * 06/0C 0A settings with the given minimum speed, which also shifts an offset and a lever-arm,
     * and IMU matrix: two antennas, the extended fields, heading initialization and position
     * pinning on, 100 Hz, no DMI.
     */
    private static Msg060D settings(int minSpeed, double[][] matrix) {
        Msg060D s = new Msg060D();
        s.setTopic(0x0A);
        s.setIndicators(2 | 8);
        s.setFlags(3);
        s.setMinSpeed(minSpeed);
        s.setMaxDRKTime(90);
        s.setOutputRate(1052);
        s.setTransformationMat(matrix);
        s.setOutputPosOffset(new int[] {1000, -2000, 3000 + minSpeed});
        s.setSmoothTransitionInterval((byte) 5);
        s.setGNSSLeverArm(new int[][] {{10000, 2500, -5000 + minSpeed}, {-10000, 2500, -5000}});
        s.setFirstUncertainty((short) 2);
        s.setSecondUncertainty((short) 3);
        // The count is the number of ID and mask pairs read from the table in connect.
        s.setNumOfICD(outputs.length / 2);
        s.setICDPorts(outputs);
        return s;
    }

    private static byte[] query(int content) {
        // 06/0B query whose single payload byte names the content asked for.
        return new Message(6, 0x0B, new byte[] {(byte) content}).toByteArray();
    }

    /** Antenna separation, as set (06/0D) and as reported (06/0C). */
    private static byte[] separation(float metres) {
        // Four leading bytes, then the float in little-endian order; the same 8 bytes serve both
        // as the setting and as the report.
        return le(8).put(new byte[] {7, 0, 1, 0}).putFloat(metres).array();
    }

    private static ByteBuffer le(int size) {
        // array() returns the whole backing array, so callers must fill exactly size bytes: fewer
        // leave trailing zeros and more throw BufferOverflowException.
        return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
    }

    private static byte[] reply(int cls, int id, ByteBuffer payload) {
        // Takes the full backing array whatever the buffer position, so the payload is the buffer
        // as allocated.
        return new Message(cls, id, payload.array()).toByteArray();
    }

    /**
     * The send is confirmed first and the fields are checked after, so yes is answered before the
     * error dialog is expected.
     */
    private void sendRejected(String message) throws Exception {
        clickLater(configure, "jButtonSend");
        answer("Save the configurations into the system?", JOptionPane.YES_OPTION);
        answer(message, JOptionPane.OK_OPTION);
    }

    private static void edit(JTable table, int row, int column, String text) {
        onEdt(() -> {
            // The text is left in the editor uncommitted; callers stop or cancel the edit.
            table.editCellAt(row, column);
            ((JTextComponent) table.getEditorComponent()).setText(text);
            return null;
        });
    }

    private static void cancelEdit(JTable table) {
        onEdt(() -> {
            table.getCellEditor().cancelCellEditing();
            return null;
        });
    }

    private static float separationShown(Object owner) throws Exception {
        // Throws if the field holds no value; exact float comparisons work here because 1.5, 2.0,
        // 1.75 and 2.5 are exact in binary.
        return ((Number) TestRig.<JFormattedTextField>field(owner, "jFormattedTextFieldBaseLen").getValue()).floatValue();
    }

    private static Object selected(Object owner, String combo) {
        return onEdt(() -> TestRig.<JComboBox<?>>field(owner, combo).getSelectedItem());
    }
}
