package beltara.gui;

import static beltara.gui.TestRig.answer;
import static beltara.gui.TestRig.click;
import static beltara.gui.TestRig.clickLater;
import static beltara.gui.TestRig.field;
import static beltara.gui.TestRig.onEdt;
import static beltara.gui.TestRig.send;
import static beltara.gui.TestRig.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.net.ServerSocket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.Collection;
import java.util.Map;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import beltara.api.Message;

/**
 * System > NTRIP Client against a device stand-in on 127.0.0.1 that answers its query and its
 * caster setting.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
public class NTripClientFrameTest {

    /**
     * A 06/0A frame with marker 1: what the window sends to ask for the caster setting.
     */
    private static final byte[] QUERY = new Message(6, 0x0A, new byte[] {1}).toByteArray();

    private static ServerSocket server;
    private static TestRig.Peer peer;
    /**
     * The window object, reached by reflection and used as the owner for every field lookup.
     */
    private static Object ntrip;

    @BeforeAll
    public static void connect() throws Exception {
        ntrip = field(TestRig.mainFrame(), "nTripClientFrame");
        // Other test classes made the system ready without answering the query it sends; each
        // such query still waits in the window's queue for its reply.
        Collection<?> waiting = field(ntrip, "NTRIPQueries");
        // Read on the EDT, since the queue belongs to the window.
        int unanswered = onEdt(waiting::size);

        server = TestRig.server();
        peer = TestRig.connectEthernet(server);
        peer.socket.getOutputStream().write(0);
        waitFor("the query sent on system_ready", () -> peer.count(QUERY) >= 1);
        // Sends unanswered + 1 replies: one for each older query and one for the query just seen;
        // with 2 waiting, three replies go out.
        for (int i = 0; i <= unanswered; i++) {
            // Reply marker 3 carrying the values the first test expects; the stored user
            // no**username should show as an empty field.
            send(peer, 6, 0x0A, setting(3, "caster.local", 2102, 1, "no**username", "secret", "MOUNT_A"));
        }
        // An empty queue means every reply has been matched, so the form holds this setting before
        // any test runs.
        waitFor("every query answered", () -> onEdt(waiting::isEmpty));
    }

    @AfterAll
    public static void disconnect() throws Exception {
        // Disconnect waits for the program's tasks to finish before the test side closes its
        // sockets.
        TestRig.clickDisconnect();
        peer.socket.close();
        server.close();
    }

    /** First, before the other tests change the form. */
    @Test
    @Order(1)
    public void formFillsWhenTheSystemIsReady() throws Exception {
        assertEquals("caster.local", text("jTextFieldServer"));
        assertEquals("2102", text("jTextFieldPort"));
        assertEquals("", text("jTextFieldUser"));
        assertEquals("secret", text("jPasswordFieldNTrip"));
        assertEquals("MOUNT_A", text("jTextFieldStream"));
        // Index 1 is the frame value sent in the reply.
        assertEquals(1, (int) onEdt(TestRig.<JComboBox<?>>field(ntrip, "jComboBoxFrame")::getSelectedIndex));
    }

    @Test
    public void queryShowsTheCasterSetting() throws Exception {
        // connect or earlier tests have already sent queries, so the wait looks for the count to
        // rise above this number rather than reach a fixed one.
        int sent = peer.count(QUERY);
        click(ntrip, "jButtonQuery");
        waitFor("the query", () -> peer.count(QUERY) > sent);
        send(peer, 6, 0x0A, setting(3, "other.caster", 2101, 0, "bob", "pw", "MOUNT_B"));
        // Frame 0 in the reply shows as WGS84; answer reads the whole dialog text and then presses
        // OK.
        assertEquals("Server: other.caster\nPort: 2101\nUser: bob\nPassword: pw\nMount Point: MOUNT_B\n"
                + "Reference Frame: WGS84", answer("Server: other.caster", JOptionPane.OK_OPTION));
    }

    @Test
    public void setSendsTheCasterAndShowsTheReply() throws Exception {
        fill("caster.local", "2101", "", "pw", "MOUNT_C");
        onEdt(() -> {
            TestRig.<JComboBox<?>>field(ntrip, "jComboBoxFrame").setSelectedIndex(0);
            return null;
        });
        // an empty user name goes out as "no**username"
        byte[] expected = new Message(6, 0x0A, setting(2, "caster.local", 2101, 0, "no**username", "pw", "MOUNT_C")).toByteArray();
        // A plain click is enough here, because a valid form sends without showing a dialog first.
        click(ntrip, "jButtonSet");
        // Exactly one match, since no earlier frame carried MOUNT_C.
        waitFor("the setting", () -> peer.count(expected) == 1);
        // Set records the sent setting under its mount point.
        assertTrue(onEdt(() -> TestRig.<Map<?, ?>>field(ntrip, "settings").containsKey("MOUNT_C")));

        // A one-byte reply of 4 brings up the finished dialog, and 5 the failed one.
        send(peer, 6, 0x0A, new byte[] {4});
        answer("Configuration finished.", JOptionPane.OK_OPTION);
        send(peer, 6, 0x0A, new byte[] {5});
        answer("Configuration failed.", JOptionPane.OK_OPTION);
    }

    @Test
    public void setChecksTheFields() throws Exception {
        fill("caster.local", "2101", "user", "pw", "");
        // Queued, because each rejected field opens a modal dialog that would block onEdt.
        clickLater(ntrip, "jButtonSet");
        answer("Please set a mount point.", JOptionPane.OK_OPTION);
        fill("caster.local", "2101", "a user", "pw", "MOUNT_D");
        clickLater(ntrip, "jButtonSet");
        answer("User name cannot contain spaces.", JOptionPane.OK_OPTION);
        // The port holds a letter O in place of a zero.
        fill("caster.local", "21O1", "user", "pw", "MOUNT_D");
        clickLater(ntrip, "jButtonSet");
        answer("Port number invalid.", JOptionPane.OK_OPTION);

        // Enter in a field longer than its limit turns it red
        JTextField server = field(ntrip, "jTextFieldServer");
        assertEquals(Color.red, onEdt(() -> {
            // 31 characters, one more than the 30 bytes the server field takes in the setting
            // payload.
            server.setText("x".repeat(31));
            server.postActionEvent();
            Color c = server.getForeground();
            // Puts back a valid server and fires Enter again before returning the colour read in
            // between, so later tests get a usable form.
            server.setText("caster.local");
            server.postActionEvent();
            return c;
        }));
    }

    /**
     * Payload of 06/0A: marker (1 query, 2 setting, 3 reply), server 30, port, frame, user 20,
     * password 20, mount point 80.
     */
    private static byte[] setting(int marker, String server, int port, int frame, String user, String password, String mount) {
        // 1 + 30 + 2 + 2 + 20 + 20 + 80 = 155 bytes.
        ByteBuffer b = ByteBuffer.allocate(155).order(ByteOrder.LITTLE_ENDIAN);
        // copyOf pads each string with zero bytes to its field width, or cuts it when it is
        // longer; getBytes uses the platform charset.
        b.put((byte) marker).put(Arrays.copyOf(server.getBytes(), 30)).putShort((short) port).putShort((short) frame);
        b.put(Arrays.copyOf(user.getBytes(), 20)).put(Arrays.copyOf(password.getBytes(), 20)).put(Arrays.copyOf(mount.getBytes(), 80));
        return b.array();
    }

    private static void fill(String server, String port, String user, String password, String mount) {
        // All five fields are set within one EDT call, so no other event runs between them.
        onEdt(() -> {
            TestRig.<JTextComponent>field(ntrip, "jTextFieldServer").setText(server);
            TestRig.<JTextComponent>field(ntrip, "jTextFieldPort").setText(port);
            TestRig.<JTextComponent>field(ntrip, "jTextFieldUser").setText(user);
            TestRig.<JTextComponent>field(ntrip, "jPasswordFieldNTrip").setText(password);
            TestRig.<JTextComponent>field(ntrip, "jTextFieldStream").setText(mount);
            return null;
        });
    }

    private static String text(String name) {
        return onEdt(() -> TestRig.<JTextComponent>field(ntrip, name).getText());
    }
}
