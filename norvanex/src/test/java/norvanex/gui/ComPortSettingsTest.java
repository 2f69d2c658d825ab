package norvanex.gui;

import static norvanex.gui.TestRig.await;
import static norvanex.gui.TestRig.awaitText;
import static norvanex.gui.TestRig.clickDisconnect;
import static norvanex.gui.TestRig.clickToggle;
import static norvanex.gui.TestRig.closePtyPair;
import static norvanex.gui.TestRig.comPort;
import static norvanex.gui.TestRig.dir;
import static norvanex.gui.TestRig.feed;
import static norvanex.gui.TestRig.get;
import static norvanex.gui.TestRig.main;
import static norvanex.gui.TestRig.nmea;
import static norvanex.gui.TestRig.onEdt;
import static norvanex.gui.TestRig.openPtyPair;
import static norvanex.gui.TestRig.readDevice;
import static norvanex.gui.TestRig.readDeviceUntil;
import static norvanex.gui.TestRig.text;
import static norvanex.gui.TestRig.writeDevice;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingWorker;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import norvanex.task.DataLogging;
import norvanex.task.DecodeTask;

/**
 * The Connect window's jobs over the socat pty pair: what Connect writes to the port, the MB2
 * check on the RID answer, Disconnect, the no-answer wait and a port that vanishes. Each test
 * connects and leaves the program disconnected. Ordered so that the RID answer, not an earlier
 * MB2, releases the setup burst.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ComPortSettingsTest {

    static final String RID = "$PASHQ,RID\r\n";

    @BeforeAll
    static void start() throws Exception {
        TestRig.start();
    }

    @Test
    @Order(1)
    void otherReceiverShowsCannotIdentifyAndStopsDecoding() throws Exception {
        clickToggle();
        DecodeTask decode = get(comPort, "decodeTask");
        readDevice(RID);
        writeDevice(nmea("PASHR,RID,XYZ"));
        closeDialog("Cannot identify GNSS receiver.");
        await(() -> decode.isCancelled() && onEdt(() -> get(comPort, "mtpCheck") == null));
        clickDisconnect();
        await(decode::isDone);
    }

    @Test
    @Order(2)
    void mb2AnswerReleasesSetupBurstAndMtpCheckRepeats() throws Exception {
        SettingBoard board = get(main, "settingBoard");
        String replies = text(board, "jTextAreaReplies");
        readDevice(null);
        clickToggle();
        String sent = readDevice(RID);
        writeDevice(nmea("PASHR,RID,MB2"));
        await(() -> "MB2".equals(ComPortSettings.receiver));
        // The answer to the MTP poll is the next chunk read, which sends the burst.
        writeDevice(nmea("PASHR,NTR,MTP,OFF"));
        sent += readDevice("$PASHQ,PPS\r\n");
        assertTrue(sent.contains("$PASHQ,SNS\r\n$PASHS,ATM,RNX,A,ON\r\n$PASHS,ATM,NAV,A,ON\r\n$PASHS,ATM,ATR,A,ON\r\n"
                + "$PASHQ,POS,REF\r\n$PASHS,NME,GGA,A,ON,1\r\n$PASHS,NME,GSV,A,ON,1\r\n$PASHS,NME,ZDA,A,ON,1\r\n"
                + "$PASHQ,ETH\r\n$PASHQ,PPS\r\n"), sent);
        writeDevice(nmea("PASHR,NAK"));
        awaitText(board, "jTextAreaReplies", replies + "NAK\n");
        // The MTP poll at Connect, and MTPCheck's repeat 5 s later.
        String before = sent;
        sent += readDeviceUntil(s -> (before + s).split("NTR,MTP", -1).length > 2);
        assertEquals(3, sent.split("NTR,MTP", -1).length, sent);
        clickDisconnect();
    }

    @Test
    @Order(3)
    void disconnectClosesPortAndResetsToggle() throws Exception {
        clickToggle();
        readDevice(RID);
        writeDevice("\r\n");
        clickDisconnect();
        assertFalse(DataLogging.portIsOpen());
        assertFalse(ComPortSettings.isConnected());
        assertEquals("Connect", onEdt(() -> ((AbstractButton) get(comPort, "jToggleButtonConnect")).getText()));

        // The cancelled decoder takes no data, and the next connection drops what it left in the
        // buffer: the Replies board shows the new device's replies alone.
        SettingBoard board = get(main, "settingBoard");
        String replies = text(board, "jTextAreaReplies");
        feed(nmea("PASHR,NAK"));
        Thread.sleep(1000);
        assertFalse(DataLogging.circularBuffer.isEmpty());
        clickToggle();
        readDevice(RID);
        writeDevice(nmea("PASHR,ACK") + nmea("PASHR,ACK"));
        awaitText(board, "jTextAreaReplies", replies + "ACK\nACK\n");
        clickDisconnect();
    }

    /** Five and a half seconds of silence; then the port must be free for the next Connect. */
    @Test
    @Order(4)
    void silentDeviceShowsCannotOpenThePortAndFreesIt() throws Exception {
        clickToggle();
        DecodeTask decode = get(comPort, "decodeTask");
        SwingWorker<?, ?> mtpCheck = get(comPort, "mtpCheck");
        assertTrue(readDevice(RID).contains(RID));
        closeDialog("Cannot open the port.");
        assertFalse(DataLogging.portIsOpen());
        assertFalse(onEdt(() -> ((AbstractButton) get(comPort, "jToggleButtonConnect")).isSelected()));
        endErrorClose(decode, mtpCheck);

        clickToggle();
        assertTrue(readDevice(RID).contains(RID));
        writeDevice("\r\n");
        clickDisconnect();
    }

    @Test
    @Order(5)
    void vanishedPortShowsPortIsDisconnected() throws Exception {
        clickToggle();
        DecodeTask decode = get(comPort, "decodeTask");
        SwingWorker<?, ?> mtpCheck = get(comPort, "mtpCheck");
        readDevice(RID);
        writeDevice("\r\n");
        closePtyPair();
        closeDialog("Port is disconnected.");
        await(() -> !DataLogging.portIsOpen());
        assertEquals("Connect", onEdt(() -> ((AbstractButton) get(comPort, "jToggleButtonConnect")).getText()));
        endErrorClose(decode, mtpCheck);

        // Connect to the port that is gone says so, instead of showing Disconnect with nothing behind it.
        clickToggle();
        decode = get(comPort, "decodeTask");
        mtpCheck = get(comPort, "mtpCheck");
        closeDialog("Cannot open the port.");
        endErrorClose(decode, mtpCheck);
        openPtyPair();
    }

    /** An export file that cannot be made ends the connection and frees the port. */
    @Test
    @Order(6)
    void exportToMissingFolderClosesThePort() throws Exception {
        ExportFrame export = get(main, "exportFrame");
        AbstractButton start = get(export, "jToggleButtonStart");
        onEdt(() -> {
            ((JTextComponent) get(export, "jTextFieldFolder")).setText(dir.resolve("missing").toString());
            start.doClick();
            return null;
        });
        clickToggle();
        DecodeTask decode = get(comPort, "decodeTask");
        SwingWorker<?, ?> mtpCheck = get(comPort, "mtpCheck");
        readDevice(RID);
        writeDevice("\r\n");
        await(() -> !DataLogging.portIsOpen());
        endErrorClose(decode, mtpCheck);
        assertEquals("Connect", onEdt(() -> ((AbstractButton) get(comPort, "jToggleButtonConnect")).getText()));
        onEdt(() -> {
            start.doClick();
            return null;
        });
    }

    /**
     * Waits until the Connect window has handled the error close, which cancels the MTP check, and
     * for the cancelled DecodeTask to end.
     */
    private static void endErrorClose(DecodeTask decode, SwingWorker<?, ?> mtpCheck) throws Exception {
        await(() -> onEdt(() -> get(comPort, "dataLogging") == null));
        assertTrue(mtpCheck.isCancelled());
        await(decode::isDone);
    }

    private static JDialog findDialog(String message) throws Exception {
        return onEdt(() -> {
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && w.isShowing()
                        && ((JDialog) w).getContentPane().getComponent(0) instanceof JOptionPane) {
                    if (message.equals(((JOptionPane) ((JDialog) w).getContentPane().getComponent(0)).getMessage())) {
                        return (JDialog) w;
                    }
                }
            }
            return null;
        });
    }

    /** Waits for the message dialog with this text and closes it. */
    private static void closeDialog(String message) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        JDialog dialog;
        while ((dialog = findDialog(message)) == null) {
            assertTrue(System.currentTimeMillis() < end, "no dialog " + message);
            Thread.sleep(50);
        }
        JDialog d = dialog;
        onEdt(() -> {
            d.dispose();
            return null;
        });
    }
}
