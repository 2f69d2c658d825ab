/*
 * Tests the External Heading and Radar Configuration windows against one connection opened once
 * for the whole class. Setup answers every settings query still waiting in the heading window's
 * queue, the one sent on system_ready included, so replies in later tests meet only the queries
 * those tests send. The load test runs first by order annotation. The other tests compare against
 * counts of outgoing bytes, which keep growing across the class, and then answer with hand-built
 * replies whose results show in message boxes.
 */
package beltara.gui;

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

import java.net.ServerSocket;
import java.util.Collection;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JSlider;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import beltara.api.Message;
import beltara.api.Msg0701;

/**
 * Tools > External Heading and Tools > Radar Configuration against a device stand-in on
 * 127.0.0.1 that answers their queries and settings.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
public class ExternalHeadingAndRadarTest {

    /**
     * The exact bytes of the heading settings query; tests count how often they appear on the
     * device side.
     */
    private static final byte[] HEADING_QUERY = new Message(6, 0x0B, new byte[] {0x0D, 5}).toByteArray();

    /**
     * Static, because the connection and both windows are shared by all tests in the class.
     */
    private static ServerSocket server;
    private static TestRig.Peer peer;
    private static Object heading;
    private static Object radar;

    @BeforeAll
    public static void connect() throws Exception {
        heading = field(TestRig.mainFrame(), "externalHeadingFrame");
        radar = field(TestRig.mainFrame(), "radarConfigurationlFrame");
        // Other test classes made the system ready without answering the settings query it
        // sends; each such query still waits in the window's queue for its reply.
        Collection<?> waiting = field(heading, "pendingQueries");
        // Read before connecting, while the port is closed and no new query can join the queue.
        int unanswered = onEdt(waiting::size);
        // A Query while the port is closed sends nothing, so it waits for no reply.
        clickLater(heading, "jButtonQuery");
        // Clears the message box the closed-port Query opens.
        answer("Port is closed", JOptionPane.OK_OPTION);

        server = TestRig.server();
        peer = TestRig.connectEthernet(server);
        // message counts with one radar message: the system gets ready and a radar is present
        send(peer, 7, 1, counts(1));
        waitFor("the settings query sent on system_ready", () -> peer.count(HEADING_QUERY) >= 1);
        // offset -45.00 deg, RMS 2.50 deg, used for initialization and the Kalman filter
        for (int i = 0; i <= unanswered; i++) {
            // Runs unanswered + 1 times: one reply for each query already waiting, and one for the
            // query sent on system_ready.
            send(peer, 6, 0x0C, new byte[] {0x0D, 5, (byte) 0x6C, (byte) 0xEE, (byte) 0xFA, 0, 3});
        }
        // Only an empty queue shows every reply has been matched to a query.
        waitFor("every query answered", () -> onEdt(waiting::isEmpty));
    }

    @AfterAll
    public static void disconnect() throws Exception {
        TestRig.clickDisconnect();
        peer.socket.close();
        server.close();
    }

    /** First, before Set changes the controls. */
    @Test
    @Order(1)
    public void settingsLoadWhenTheSystemIsReady() throws Exception {
        // The slider holds hundredths of a degree shifted by 18000: -4500 + 18000 = 13500.
        assertEquals(13500, (int) onEdt(TestRig.<JSlider>field(heading, "jSliderHeadingOffset")::getValue));
        // 250 is the RMS byte from the setup reply, in hundredths of a degree, so 2.50 deg.
        assertEquals(250, (int) onEdt(TestRig.<JSlider>field(heading, "jSliderHeadingRMS")::getValue));
        assertEquals("-45.00", text(heading, "jTextFieldHeadingOffset"));
        assertTrue(onEdt(TestRig.<AbstractButton>field(heading, "jCheckBoxInitialization")::isSelected));
        assertTrue(onEdt(TestRig.<AbstractButton>field(heading, "jCheckBoxKalmanFilter")::isSelected));
    }

    @Test
    public void queryShowsTheHeadingSettings() throws Exception {
        // Counted first because earlier queries of the same bytes are already in the total.
        int sent = peer.count(HEADING_QUERY);
        click(heading, "jButtonQuery");
        waitFor("the query", () -> peer.count(HEADING_QUERY) > sent);
        // offset 12.50 deg, RMS 1.00 deg, used for initialization only
        send(peer, 6, 0x0C, new byte[] {0x0D, 5, (byte) 0xE2, 0x04, 100, 0, 1});
        assertEquals("Heading offset(deg): 12.50\nHeading RMS (deg): 1.00\n"
                + "External heading is used for initialization\n\n",
                answer("Heading offset(deg)", JOptionPane.OK_OPTION));
    }

    @Test
    public void setSendsOffsetRmsAndUsageAndShowsTheAck() throws Exception {
        // With RMS 1.25 the setting carries 125 in its RMS byte, while the query reply above
        // carried 100.
        type(heading, "jTextFieldHeadingOffset", "12.5");
        type(heading, "jTextFieldHeadingRMS", "1.25");
        onEdt(() -> {
            TestRig.<AbstractButton>field(heading, "jCheckBoxInitialization").setSelected(true);
            TestRig.<AbstractButton>field(heading, "jCheckBoxKalmanFilter").setSelected(false);
            return null;
        });
        // offset 1250 and RMS 125 in 0.01 deg, flags: initialization
        byte[] setting = new Message(6, 0x0D, new byte[] {0x0D, 5, (byte) 0xE2, 0x04, 125, 0, 1}).toByteArray();
        click(heading, "jButtonSet");
        // Exactly 1, so the test fails if any other setting with these bytes was sent earlier.
        waitFor("the setting", () -> peer.count(setting) == 1);
        // A third byte of 1 in the acknowledgement gives the success message.
        send(peer, 6, 6, new byte[] {6, 0x0D, 1, 0x0D, 5});
        answer("Successfully set the external heading offset and RMS.", JOptionPane.OK_OPTION);

        click(heading, "jButtonSet");
        waitFor("the setting again", () -> peer.count(setting) == 2);
        // The same acknowledgement with 2 in that byte gives the failure message.
        send(peer, 6, 6, new byte[] {6, 0x0D, 2, 0x0D, 5});
        answer("Failed to set the external heading offset and RMS.", JOptionPane.OK_OPTION);
    }

    @Test
    public void setChecksOffsetAndRms() throws Exception {
        // Just above 180, the top of the allowed offset range.
        type(heading, "jTextFieldHeadingOffset", "180.01");
        clickLater(heading, "jButtonSet");
        answer("Invalid number. Heading offset should be between -180 and 180 degree.", JOptionPane.OK_OPTION);
        type(heading, "jTextFieldHeadingOffset", "0");
        type(heading, "jTextFieldHeadingRMS", "10.01");
        clickLater(heading, "jButtonSet");
        answer("Invalid number. Heading RMS should be between 0 and 10 degree.", JOptionPane.OK_OPTION);

        JSlider rms = field(heading, "jSliderHeadingRMS");
        AbstractButton set = field(heading, "jButtonSet");
        // The RMS slider at 0 disables Set; the old value is put back inside the same EDT task.
        assertFalse(onEdt(() -> {
            int old = rms.getValue();
            rms.setValue(0);
            boolean enabled = set.isEnabled();
            rms.setValue(old);
            return enabled;
        }));
    }

    @Test
    public void radarQueryShowsTheOutputType() throws Exception {
        // The query for the radar output type.
        byte[] query = new Message(6, 0x0B, new byte[] {0x0D, 4, 1, 0, 0, 0, 0, 0}).toByteArray();
        click(radar, "jButtonQuery");
        waitFor("the query", () -> peer.count(query) >= 1);
        // A reply value of 2 is shown as Clusters.
        send(peer, 6, 0x0C, new byte[] {0x0D, 4, 1, 2});
        answer("Output Type: Clusters", JOptionPane.OK_OPTION);
    }

    @Test
    public void radarSetSendsTheOutputTypeAndShowsTheAck() throws Exception {
        onEdt(() -> {
            // Index 1 of the combo box is sent as value 2 in the setting below.
            TestRig.<JComboBox<?>>field(radar, "jComboBoxRadar").setSelectedIndex(1);
            return null;
        });
        byte[] setting = new Message(6, 0x0D, new byte[] {0x0D, 4, 1, 2, 0, 0, 0, 0}).toByteArray();
        click(radar, "jButtonSet");
        waitFor("the setting", () -> peer.count(setting) == 1);
        send(peer, 6, 6, new byte[] {6, 0x0D, 1, 0x0D, 4});
        answer("Set successfully", JOptionPane.OK_OPTION);

        click(radar, "jButtonSet");
        waitFor("the setting again", () -> peer.count(setting) == 2);
        send(peer, 6, 6, new byte[] {6, 0x0D, 2, 0x0D, 4});
        answer("Set failed", JOptionPane.OK_OPTION);
    }

    @Test
    public void radarNeedsRadarMessages() throws Exception {
        send(peer, 7, 1, counts(0));
        // Waits for the radar window's own copy of the counts, not for the bytes on the wire.
        waitFor("no radar messages", () -> onEdt(() -> TestRig.<Msg0701>field(radar, "msg0701").getRADARMsgCount() == 0));
        clickLater(radar, "jButtonQuery");
        // With a radar count of 0 the Query is refused before anything is sent.
        answer("Radar is disconnected", JOptionPane.OK_OPTION);

        // Puts the radar count back to 1, since tests after this one expect a radar to be present.
        send(peer, 7, 1, counts(1));
        waitFor("radar messages", () -> onEdt(() -> TestRig.<Msg0701>field(radar, "msg0701").getRADARMsgCount() == 1));
    }

    /** 07/01 message counts: one IMU message and the given radar count. */
    private static byte[] counts(int radarCount) {
        // Twelve bytes; only the first byte and byte 8 are set, and byte 8 holds the radar count.
        return new byte[] {1, 0, 0, 0, 0, 0, 0, 0, (byte) radarCount, 0, 0, 0};
    }
}
