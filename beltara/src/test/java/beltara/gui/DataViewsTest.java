/*
 * Starts one DecodeTask for the whole class and feeds it device frames by putting their bytes
 * straight into MainFrame's circular buffer, so the decoding path and the views run without a
 * connection. Each test writes its frames with put, then polls the views with waitFor, reading
 * Swing state on the event dispatch thread and JavaFX state on the FX thread. The helpers build
 * little-endian payloads for signal and navigation frames; signalFrame is also used by
 * ConnectionEventsTest. The frame and the task are static and shared, so a test that adds a
 * listener to the task removes it again before ending.
 */
package beltara.gui;

import static beltara.gui.TestRig.field;
import static beltara.gui.TestRig.iconName;
import static beltara.gui.TestRig.onEdt;
import static beltara.gui.TestRig.onFx;
import static beltara.gui.TestRig.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.beans.PropertyChangeListener;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.AbstractButton;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

import javafx.event.Event;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Pane;
import javafx.scene.paint.Color;
import javafx.scene.shape.Circle;
import javafx.scene.text.Text;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import beltara.api.Message;
import beltara.api.Msg050A;
import beltara.task.DecodeTask;

/**
 * The views that show received data, fed by a DecodeTask run as the Connect window runs it, with
 * the device's frames put into MainFrame's circular buffer.
 */
public class DataViewsTest {

    /**
     * The shared main frame whose views every test inspects.
     */
    private static MainFrame frame;
    /**
     * The single decoder for all tests, started once before them and cancelled once after them.
     */
    private static DecodeTask decodeTask;

    @BeforeAll
    static void startDecoding() throws Exception {
        frame = TestRig.mainFrame();
        // Created and executed on the event dispatch thread, as the Connect window runs it.
        decodeTask = onEdt(() -> {
            DecodeTask task = new DecodeTask();
            task.execute();
            return task;
        });
    }

    @AfterAll
    static void stopDecoding() throws Exception {
        // Cancelling with interruption allowed, then waiting until it is done, keeps the decoder
        // from running on after this class.
        decodeTask.cancel(true);
        waitFor("the DecodeTask to end", decodeTask::isDone);
    }

    /** A 05/02 frame: GPS time, antenna, then {system, id, L1 dB, L2 dB} per satellite. */
    static byte[] signalFrame(double gpsTime, int antenna, int[]... sats) {
        // 19 header bytes plus 10 per satellite: a byte each for system and id, then two 4-byte
        // floats, so one satellite gives a 29-byte payload.
        ByteBuffer p = ByteBuffer.allocate(19 + 10 * sats.length).order(ByteOrder.LITTLE_ENDIAN);
        // Absolute puts leave the position at 0, so it is moved to 19 for the relative
        // per-satellite puts; bytes 0 to 7 and 16 stay zero.
        p.putDouble(8, gpsTime).put(17, (byte) antenna).put(18, (byte) sats.length).position(19);
        for (int[] s : sats)
            p.put((byte) s[0]).put((byte) s[1]).putFloat(s[2]).putFloat(s[3]);
        return new Message(5, 2, p.array()).toByteArray();
    }

    /** A 05/01 frame at the given latitude and longitude (rad). */
    private static byte[] navFrame(double lat, double lon) {
        // Eleven doubles fill 88 of the 91 bytes, leaving the last 3 zero; latitude and longitude
        // are the third and fourth, at offsets 16 and 24.
        ByteBuffer p = ByteBuffer.allocate(91).order(ByteOrder.LITTLE_ENDIAN);
        for (double d : new double[] {1, 2, lat, lon, 100, 0, 0, 0, 0, 0, 0})
            p.putDouble(d);
        return new Message(5, 1, p.array()).toByteArray();
    }

    /**
     * Each byte goes in with its own put call, in order, so several frames reach the decoder back
     * to back as one byte stream.
     */
    private static void put(byte[]... frames) throws InterruptedException {
        for (byte[] f : frames)
            for (byte b : f)
                MainFrame.getCircularBuffer().put(b);
    }

    @Test
    void messageCountsAndNtripStatusLightTheirLeds() throws Exception {
        // counts IMU, GNSS, PPS, LIDAR, RADAR, IMAGE = 0, 0, 1, 0, 2, 0
        put(new Message(7, 1, new byte[] {0, 0, 0, 0, 1, 0, 0, 0, 2, 0, 0, 0}).toByteArray());
        // Waiting on one LED is enough, since all six counts come from the same frame; a count of
        // 2 lights RADAR, while counts of 0 leave LIDAR and IMAGE grey.
        waitFor("the PPS LED", () -> iconName("jLabelPPSStatus").equals("green.png"));
        assertEquals("green.png", iconName("jLabelRadarStatus"));
        assertEquals("grey.png", iconName("jLabelLidarStatus"));
        assertEquals("grey.png", iconName("jLabelImageStatus"));

        // binary NTRIP status: lit, then grey again 1.5 s later
        put(new Message(7, 2, new byte[] {5, 0}).toByteArray());
        waitFor("the NTRIP LED to light", () -> iconName("jLabelNTRIPStatus").equals("green.png"));
        waitFor("the NTRIP LED to go grey", () -> iconName("jLabelNTRIPStatus").equals("grey.png"));
        // text NTRIP status, the byte count being the third word
        put(new Message(7, 0, "NTRIP received 1234 bytes".getBytes(StandardCharsets.US_ASCII)).toByteArray());
        waitFor("the NTRIP LED to light again", () -> iconName("jLabelNTRIPStatus").equals("green.png"));
    }

    @Test
    void signalsShowEachAntennasPreviousEpoch() throws Exception {
        // Each antenna gets epoch 100 with one satellite and then an empty epoch 101, which is
        // what brings epoch 100 onto its column.
        put(signalFrame(100, 0, new int[] {0, 5, 45, 30}), signalFrame(100, 1, new int[] {2, 11, 40, 35}),
                signalFrame(101, 0), signalFrame(101, 1));
        Object signals = field(frame, "signalPane");
        JPanel antenna1 = field(signals, "jPanelSv1");
        JPanel antenna2 = field(signals, "jPanelSv2");
        waitFor("both columns", () -> onEdt(() -> shown(antenna1).equals("[5 45 dB 30 dB]")
                && shown(antenna2).equals("[11 40 dB 35 dB]")));
    }

    /** Satellite id and the two C/N0 bar texts of each SvPanel in a column. */
    private static String shown(JPanel column) throws Exception {
        // Each entry reads as id, L1 text, L2 text, for example "5 45 dB 30 dB".
        List<String> l = new ArrayList<>();
        for (Component sv : column.getComponents())
            l.add(TestRig.<JLabel>field(sv, "jLabelSatId").getText() + " "
                    + TestRig.<JProgressBar>field(sv, "jProgressBarSnr").getString() + " "
                    + TestRig.<JProgressBar>field(sv, "jProgressBarSnrL2").getString());
        return l.toString();
    }

    @Test
    void skyViewPlacesSatellitesAndShowsDetailsOnDoubleClick() throws Exception {
        // 05/0A from antenna 0, GPS: satellite 7 at elevation 45, azimuth 90; 9 at the zenith
        ByteBuffer p = ByteBuffer.allocate(22).order(ByteOrder.LITTLE_ENDIAN);
        // The first 10 bytes stay zero; byte 11 is the satellite count, followed by 5 bytes per
        // satellite: id, elevation, a 2-byte azimuth and one more byte.
        p.position(10);
        p.put((byte) 0).put((byte) 2).put((byte) 7).put((byte) 45).putShort((short) 90).put((byte) 40);
        p.put((byte) 9).put((byte) 90).putShort((short) 0).put((byte) 45);
        put(new Message(5, 0x0A, p.array()).toByteArray());

        Object sky = field(frame, "skyViewFrame");
        Map<String, Circle> circles = field(sky, "circleMap");
        // Satellite 9 at the zenith lands at (300, 230); satellite 7 at elevation 45 and azimuth
        // 90 lies on the same row, 90 units to the right.
        waitFor("both dots placed", () -> onFx(() -> at(circles.get("GPS7")) + at(circles.get("GPS9")))
                .equals("(390.0, 230.0)(300.0, 230.0)"));
        Pane root = field(sky, "root");
        Circle gps7 = onFx(() -> circles.get("GPS7"));
        assertEquals(Color.GREEN, onFx(gps7::getFill));
        assertTrue(onFx(() -> root.getChildren().contains(gps7)));

        Text detail = onFx(() -> TestRig.<Map<String, Text>>field(sky, "detailMap").get("GPS7"));
        // A double click adds the satellite's detail text to the pane, and the single click after
        // it removes the text.
        onFx(() -> click(gps7, 2));
        assertTrue(onFx(() -> root.getChildren().contains(detail)));
        assertEquals("azimuth = 90 elevation = 45", onFx(detail::getText));
        onFx(() -> click(gps7, 1));
        assertFalse(onFx(() -> root.getChildren().contains(detail)));
    }

    @Test
    void eachSkyViewFramePostsItsWholeSatelliteList() throws Exception {
        // A copy-on-write list, because the listener appends from whichever thread fires the event
        // while the test thread reads the list.
        List<Integer> sizes = new CopyOnWriteArrayList<>();
        PropertyChangeListener listener = e -> sizes.add(((Msg050A) e.getNewValue()).getStoreGsvList().size());
        decodeTask.addListener(DecodeTask.PROP_RepackagedGSV, listener);
        // 05/0A from antenna 0, GPS: no satellites, then satellites 3 and 4
        ByteBuffer none = ByteBuffer.allocate(12).position(10).put((byte) 0).put((byte) 0);
        ByteBuffer two = ByteBuffer.allocate(22).order(ByteOrder.LITTLE_ENDIAN).position(10);
        two.put((byte) 0).put((byte) 2).put((byte) 3).put((byte) 30).putShort((short) 10).put((byte) 40);
        two.put((byte) 4).put((byte) 60).putShort((short) 200).put((byte) 45);
        put(new Message(5, 0x0A, none.array()).toByteArray(), new Message(5, 0x0A, two.array()).toByteArray());
        // [0, 2] means the empty frame also posts an event, and each frame posts its whole list at
        // once.
        waitFor("one event per frame", () -> sizes.equals(List.of(0, 2)));
        // Removed so the listener does not stay on the shared task.
        decodeTask.removeListener(DecodeTask.PROP_RepackagedGSV, listener);
    }

    private static String at(Circle c) {
        // Returns an empty string for a circle not yet created, so waitFor keeps polling instead
        // of throwing.
        return c == null ? "" : "(" + c.getCenterX() + ", " + c.getCenterY() + ")";
    }

    private static Void click(Circle c, int count) {
        // Click count as given, with stillSincePress set to true as the last of the boolean flags;
        // the Void return lets it run through onFx.
        Event.fireEvent(c, new MouseEvent(MouseEvent.MOUSE_CLICKED, 0, 0, 0, 0, MouseButton.PRIMARY, count,
                false, false, false, false, false, false, false, false, false, true, null));
        return null;
    }

    @Test
    void trajectoryPlotsFixesWhileOpenAndCloseClears() throws Exception {
        JInternalFrame trajectory = TestRig.openWindow("jMenuItemTrajectory", "trajectoryFrame");
        Object controller = onFx(() -> field(trajectory, "controller"));
        Object nav = field(frame, "navInfo");
        // The first fix becomes the origin (0, 0); the second is 1e-6 rad further north.
        put(navFrame(0.5, 0.3), navFrame(0.5 + 1e-6, 0.3));
        waitFor("two points", () -> TestRig.points(controller, "trajectory").size() == 2);
        List<double[]> points = TestRig.points(controller, "trajectory");
        assertEquals(0, points.get(0)[0], 1e-9);
        assertEquals(0, points.get(0)[1], 1e-9);
        // 1e-6 rad north at latitude 0.5 rad is about 6.35 m
        assertEquals(0, points.get(1)[0], 1e-6);
        assertEquals(6.3502, points.get(1)[1], 1e-3);

        // Closing the window must empty the chart.
        onEdt(() -> {
            trajectory.doDefaultCloseAction();
            return null;
        });
        waitFor("the chart to clear", () -> TestRig.points(controller, "trajectory").isEmpty());
        // a fix while closed is not plotted and does not become the origin
        put(navFrame(0.6, 0.3));
        // 0.6 rad is about 34.377 degrees, so this confirms the decoder handled the fix while the
        // window was closed.
        waitFor("the fix to reach Navigation Info", () -> latitude(nav).startsWith("34.377"));
        onEdt(() -> {
            // Reopens the trajectory window through its menu item.
            TestRig.<AbstractButton>field(frame, "jMenuItemTrajectory").doClick();
            return null;
        });
        put(navFrame(0.7, 0.3));
        waitFor("the next fix", () -> latitude(nav).startsWith("40.107"));
        // A single point at the origin shows the 0.7 rad fix, not the 0.6 one, became the new
        // origin.
        assertEquals("[[0.0, 0.0]]", Arrays.deepToString(TestRig.points(controller, "trajectory").toArray()));
        onEdt(() -> {
            trajectory.doDefaultCloseAction();
            return null;
        });
    }

    private static String latitude(Object nav) {
        return onEdt(() -> TestRig.<JLabel>field(nav, "jLabelLatitude").getText());
    }

    @Test
    void externalHeadingMessageIsShown() throws Exception {
        // 11 bytes: the time as a double, the heading as a 2-byte value -4500, shown as -45.00,
        // then a source byte 0, shown as HEHDT.
        ByteBuffer p = ByteBuffer.allocate(11).order(ByteOrder.LITTLE_ENDIAN);
        p.putDouble(1234.56789).putShort((short) -4500).put((byte) 0);
        put(new Message(5, 0x26, p.array()).toByteArray());

        Object external = field(frame, "externalHeadingFrame");
        JLabel heading = field(external, "jLabelHeading");
        waitFor("the heading", () -> onEdt(heading::getText).equals("-45.00"));
        // 1234.56789 is shown rounded to four decimals.
        assertEquals("1234.5679", onEdt(() -> TestRig.<JLabel>field(external, "jLabelTime").getText()));
        assertEquals("HEHDT", onEdt(() -> TestRig.<JLabel>field(external, "jLabelSource").getText()));
    }
}
