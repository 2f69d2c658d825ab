/*
 * Drives the shared MainFrame without a device. One DecodeTask, started for the whole class, reads
 * the bytes that each test puts straight into MainFrame's circular buffer. The test then polls the
 * target window's private labels on the EDT until the decoded value appears, and asserts on it.
 * Private fields are reached by reflection through TestRig. Every read of Swing state goes through
 * onEdt or waitFor, so it happens on the event thread. A default uncaught-exception handler
 * records errors from any thread for the whole class, and the window test fails if any were
 * recorded.
 */
package beltara.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.AbstractButton;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import javafx.embed.swing.JFXPanel;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import beltara.api.Message;
import beltara.task.DecodeTask;

/**
 * Uses the MainFrame built as main() builds it, runs a DecodeTask as the Connect window does, puts frames into
 * MainFrame's circular buffer and reads the windows' shown values back on the EDT.
 */
class MainFrameWindowsTest {

    /**
     * Shared by all tests; TestRig.mainFrame builds it once per JVM, so other test classes see the
     * same instance.
     */
    private static MainFrame frame;
    private static DecodeTask decodeTask;
    /**
     * Filled by the default handler set in startDecoding; copy-on-write because the handler may
     * add from any thread while a test reads the list.
     */
    private static final List<Throwable> uncaught = new CopyOnWriteArrayList<>();
    /**
     * Kept so that stopDecoding can put back whatever handler was installed before this class ran.
     */
    private static Thread.UncaughtExceptionHandler oldHandler;

    @BeforeAll
    static void startDecoding() throws Exception {
        oldHandler = Thread.getDefaultUncaughtExceptionHandler();
        // Installed before the frame is built, so exceptions thrown while windows load are
        // recorded too.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> uncaught.add(e));
        frame = TestRig.mainFrame();
        // Created and started on the event thread; the returned task is kept so that it can be
        // cancelled after the last test.
        decodeTask = onEdt(() -> {
            DecodeTask task = new DecodeTask();
            task.execute();
            return task;
        });
    }

    @AfterAll
    static void stopDecoding() throws Exception {
        // cancel(true) interrupts the worker, and waiting for isDone makes sure it has stopped
        // before the old handler is restored.
        decodeTask.cancel(true);
        waitFor(decodeTask::isDone);
        Thread.setDefaultUncaughtExceptionHandler(oldHandler);
    }

    @Test
    void navigationSolutionShowsInNavigationInfoAndEcef() throws Exception {
        // 91 bytes: eleven doubles (88) and three mode bytes, all little-endian.
        ByteBuffer p = ByteBuffer.allocate(91).order(ByteOrder.LITTLE_ENDIAN);
        // system time, GPS time, latitude 0.5 rad, longitude 0.3 rad, height 100 m, vN, vE, vD, roll,
        // pitch, heading; then position mode RTK_FIXED, velocity mode RTK_FIXED, attitude FINE.
        for (double d : new double[] {1, 2, 0.5, 0.3, 100, 0, 0, 0, 0, 0, 0})
            p.putDouble(d);
        p.put((byte) 6).put((byte) 6).put((byte) 2);
        // Class 5, id 1; the whole frame goes into the circular buffer byte by byte for the
        // DecodeTask to read.
        put(new Message(5, 1, p.array()).toByteArray());

        Object nav = field(frame, "navInfo");
        // The label starts empty, so non-empty text means the frame has been decoded and shown.
        waitFor(() -> !label(nav, "jLabelLatitude").isEmpty());
        // 0.5 rad is 0.5 × 180 / π ≈ 28.6479 degrees, checked within 5e-5.
        assertEquals(28.6479, Double.parseDouble(label(nav, "jLabelLatitude")), 5e-5);
        assertEquals("RTK_FIXED", label(nav, "jLabelPosMode"));
        assertEquals("FINE", label(nav, "jLabelAttMode"));

        Object ecef = field(frame, "ecefNavInfoFrame");
        waitFor(() -> !label(ecef, "jLabelX").isEmpty());
        // The same latitude, longitude and height as Earth-centred X, Y and Z, each checked within
        // 1e-3.
        assertEquals(5351547.432, Double.parseDouble(label(ecef, "jLabelX")), 1e-3);
        assertEquals(1655427.612, Double.parseDouble(label(ecef, "jLabelY")), 1e-3);
        assertEquals(3039758.849, Double.parseDouble(label(ecef, "jLabelZ")), 1e-3);
    }

    @Test
    void geoidHeightAndSolutionStatusReachNavigationInfo() throws Exception {
        // 12 bytes: a double (1000) and then the geoid height as a float.
        ByteBuffer g = ByteBuffer.allocate(12).order(ByteOrder.LITTLE_ENDIAN);
        g.putDouble(1000).putFloat(-32.5f);
        put(new Message(5, 0x16, g.array()).toByteArray());

        // 92 bytes: double 8 + short 2 + two bytes + double 8 = 20, then nine doubles = 72; the
        // short is the week and the first single byte is the count read from jLabelNumSv.
        ByteBuffer s = ByteBuffer.allocate(92).order(ByteOrder.LITTLE_ENDIAN);
        s.putDouble(1000).putShort((short) 2345).put((byte) 17).put((byte) 3).putDouble(345600);
        for (int i = 0; i < 9; i++)
            s.putDouble(0.5);
        put(new Message(5, 0x09, s.array()).toByteArray());

        Object nav = field(frame, "navInfo");
        // Both frames must be decoded before either assertion, so the wait checks one label filled
        // by each frame.
        waitFor(() -> !label(nav, "jLabelGeoidHeight").isEmpty() && !label(nav, "jLabelGpsWeek").isEmpty());
        assertEquals(-32.5, Double.parseDouble(label(nav, "jLabelGeoidHeight")), 1e-3);
        assertEquals("2345", label(nav, "jLabelGpsWeek"));
        assertEquals("17", label(nav, "jLabelNumSv"));
    }

    @Test
    void gnssHeadingShowsInGnssHeadingFrame() throws Exception {
        // 26 bytes: an int and a short (6), then five floats (20).
        ByteBuffer p = ByteBuffer.allocate(26).order(ByteOrder.LITTLE_ENDIAN);
        // 345600500 ms, week 2345, heading, heading std, baseline, pitch, pitch std
        p.putInt(345600500).putShort((short) 2345);
        p.putFloat(123.45f).putFloat(0.25f).putFloat(1.5f).putFloat(-2.75f).putFloat(0.5f);
        put(new Message(5, 0x0E, p.array()).toByteArray());

        Object heading = field(frame, "gNSSHeadingFrame");
        waitFor(() -> !label(heading, "jLabelHeading").isEmpty());
        // Heading and pitch read back with two decimals and baseline with three, so the expected
        // strings also fix each label's format.
        assertEquals("123.45", label(heading, "jLabelHeading"));
        assertEquals("2345", label(heading, "jLabelGpsWeek"));
        assertEquals("-2.75", label(heading, "jLabelPitch"));
        assertEquals("1.500", label(heading, "jLabelBaseline"));
    }

    @Test
    void wrongChecksumAddsLineToDiagnosisFrame() throws Exception {
        byte[] bytes = new Message(5, 0x0C, new byte[] {1, 2, 3}).toByteArray();
        // Flipping the lowest bit of the final byte spoils the frame while its class and id stay
        // readable; the diagnosis line names them as 0x05 0x0c.
        bytes[bytes.length - 1] ^= 1;
        put(bytes);

        JTextArea log = (JTextArea) field(field(frame, "diagnosisFrame"), "jTextArea1");
        // Matched with its newline, because the area may already hold lines from earlier frames.
        waitFor(() -> log.getText().contains("Checksum Error: 0x05 0x0c\n"));
    }

    @Test
    void aboutOpensAndCloses() throws Exception {
        java.awt.Dialog about = (java.awt.Dialog) field(frame, "about");
        // The dialog is modal, so the click is queued rather than waited for.
        SwingUtilities.invokeLater(((AbstractButton) field(frame, "jMenuItemAbout"))::doClick);
        waitFor(about::isShowing);
        // Unlike the opening click, this one can run inside onEdt, because closing the dialog does
        // not block.
        onEdt(() -> {
            ((AbstractButton) field(about, "jButtonClose")).doClick();
            return null;
        });
        waitFor(() -> !about.isVisible());
    }

    /**
     * The main window with its status lights and menus, the windows that need the images
     * and FXML views, and the output-message table read from user_icd_msg.txt.
     */
    @Test
    void mainFrameOpensItsWindowsAndListsTheOutputMessages() throws Exception {
        assertEquals(4, (int) onEdt(() -> frame.getJMenuBar().getMenuCount()));
        for (String light : new String[] {"jLabelIMUStatus", "jLabelGNSSStatus", "jLabelPPSStatus",
                "jLabelNTRIPStatus", "jLabelLidarStatus", "jLabelRadarStatus", "jLabelImageStatus"}) {
            JLabel l = (JLabel) field(frame, light);
            // An ImageIcon whose image failed to load reports a width of -1, so a positive width
            // shows that each status image was found.
            assertTrue(onEdt(() -> l.isShowing() && l.getIcon().getIconWidth() > 0), light);
        }

        // Each pair is a menu item field and the window field it should show.
        String[][] items = {{"jMenuItemEasyConf", "easyConfigurationFrame"}, {"jMenuItemUserCfg", "configureFrame"},
                {"jMenuItemNTClient", "nTripClientFrame"}, {"jMenuItemIMUChart", "vehicleDynamicsFrame"},
                {"jMenuItemDMIData", "dmiPulseViewFrame"}, {"jMenuItemTrajectory", "trajectoryFrame"},
                {"jMenuItemSkyView", "skyViewFrame"}};
        for (String[] item : items) {
            JInternalFrame window = (JInternalFrame) field(frame, item[1]);
            onEdt(() -> {
                ((AbstractButton) field(frame, item[0])).doClick();
                return null;
            });
            assertTrue(onEdt(window::isShowing), item[1]);
            // A JavaFX window shows its FXML view once the scene is set.
            JFXPanel fx = onEdt(() -> fxPanel(window));
            // fxPanel returns null for a plain Swing window, which ends the wait at once.
            waitFor(() -> fx == null || fx.getScene() != null);
        }
        // Any exception from building the windows or loading their FXML, on any thread, fails here
        // with its text.
        assertTrue(uncaught.isEmpty(), uncaught.toString());

        List<String> rows = new ArrayList<>();
        // Every line of the resource must contain a comma, or substring(0, -1) throws; the text
        // before the first comma is what the table's first column should show, in file order.
        try (Scanner s = new Scanner(MainFrame.class.getResourceAsStream("/resources/user_icd_msg.txt"))) {
            while (s.hasNextLine()) {
                String line = s.nextLine();
                rows.add(line.substring(0, line.indexOf(',')));
            }
        }
        assertFalse(rows.isEmpty());
        JTable table = (JTable) field(field(frame, "configureFrame"), "jTablePortSelection");
        List<Object> shown = onEdt(() -> {
            List<Object> l = new ArrayList<>();
            for (int i = 0; i < table.getRowCount(); i++)
                l.add(table.getValueAt(i, 0));
            return l;
        });
        // List equality means the same rows, in the same order, with no extras.
        assertEquals(rows, shown);
    }

    /**
     * Feeds the bytes one at a time from the test thread; nothing here waits for the decoder.
     */
    private static void put(byte[] bytes) throws InterruptedException {
        for (byte b : bytes)
            MainFrame.getCircularBuffer().put(b);
    }

    private static <T> T onEdt(Callable<T> c) {
        return TestRig.onEdt(c);
    }

    /**
     * Through TestRig.waitFor, this evaluates the condition on the EDT every 20 ms and fails after
     * 15 s; an exception inside it surfaces as IllegalStateException.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        TestRig.waitFor("the window", () -> onEdt(condition));
    }

    private static Object field(Object owner, String name) throws Exception {
        return TestRig.field(owner, name);
    }

    private static String label(Object owner, String name) throws Exception {
        return ((JLabel) field(owner, name)).getText();
    }

    /**
     * Depth-first search that returns the first JFXPanel among the container's descendants, or
     * null when there is none.
     */
    private static JFXPanel fxPanel(Container c) {
        for (Component k : c.getComponents()) {
            if (k instanceof JFXPanel)
                return (JFXPanel) k;
            if (k instanceof Container && fxPanel((Container) k) != null)
                return fxPanel((Container) k);
        }
        return null;
    }
}
