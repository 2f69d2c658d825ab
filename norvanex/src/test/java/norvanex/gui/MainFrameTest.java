/*
 * Runs the program end to end through TestRig. The class-wide setup connects once and answers the
 * RID query. Each test then feeds sentences to the decoder or writes them to the device end, and
 * waits until Swing or JavaFX widgets show the decoded values. All tests share that one connection
 * and the windows' state, so a test reads the current Replies text first and waits for only its
 * own lines added after it. Swing widgets are read through onEdt and JavaFX nodes through onFx,
 * and the connection is closed once after the last test.
 */
package norvanex.gui;

import static norvanex.gui.TestRig.await;
import static norvanex.gui.TestRig.awaitText;
import static norvanex.gui.TestRig.clickDisconnect;
import static norvanex.gui.TestRig.clickToggle;
import static norvanex.gui.TestRig.dir;
import static norvanex.gui.TestRig.feed;
import static norvanex.gui.TestRig.get;
import static norvanex.gui.TestRig.main;
import static norvanex.gui.TestRig.nmea;
import static norvanex.gui.TestRig.onEdt;
import static norvanex.gui.TestRig.readDevice;
import static norvanex.gui.TestRig.text;
import static norvanex.gui.TestRig.writeDevice;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.text.JTextComponent;

import javafx.application.Platform;
import javafx.scene.layout.Pane;
import javafx.scene.shape.Circle;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;


/**
 * Starts the program as main() does, picks one end of a socat pty pair as the port and presses
 * Connect. Sentences go into DataLogging.circularBuffer for the DecodeTask that Connect started,
 * or through the other pty end where the port itself is needed. The windows' shown values are
 * read back. Ordered, because "Checksum error" fires only once per DecodeTask and the export test
 * needs the first ZDA.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class MainFrameTest {

    /**
     * Values traced in the first test: 4807.0380 N gives 48 + 7.038/60 = 48.1173, 01131.0000 E
     * gives 11 + 31/60 = 11.516666667, and the shown height 592.3 is 545.4 plus the 46.9 geoid
     * separation.
     */
    static final String GGA = nmea("GPGGA,123519.00,4807.0380,N,01131.0000,E,4,08,0.9,545.4,M,46.9,M,1.0,0001");

    @BeforeAll
    static void start() throws Exception {
        TestRig.start();
        clickToggle();
        // The check confirms that Connect wrote the RID query before anything answers it.
        assertTrue(readDevice("$PASHQ,RID\r\n").contains("$PASHQ,RID\r\n"));
        // Any answer ends DataLogging's wait for the receiver.
        writeDevice("\r\n");
    }

    @AfterAll
    static void stop() throws Exception {
        // Closes the single connection that every test has used.
        clickDisconnect();
    }

    /** Decoding into the PositionFrame and SettingBoard: a GGA and an ACK are decoded and shown, a bad checksum gives MSG. */
    @Test
    @Order(1)
    void ggaAndRepliesFromBufferShowInPositionFrameAndSettingBoard() throws Exception {
        PositionFrame position = get(main, "positionFrame");
        SettingBoard board = get(main, "settingBoard");
        String replies = text(board, "jTextAreaReplies");
        // The third sentence carries the checksum 00, which does not match, so it adds "Checksum
        // error" instead of a second ACK; the labels are read only after the later replies appear.
        feed(GGA + nmea("PASHR,ACK") + "$PASHR,ACK*00\r\n");
        awaitText(board, "jTextAreaReplies", replies + "ACK\nChecksum error\n");
        // 123519.00 is shown as 12:35:19, and fix quality 4 is shown as Fixed RTK.
        assertEquals("12:35:19", text(position, "jLabelTime"));
        assertEquals("48.117300000", text(position, "jLabelLatitude"));
        assertEquals("11.516666667", text(position, "jLabelLongitude"));
        assertEquals("592.3000", text(position, "jLabelHeight"));
        assertEquals("Fixed RTK", text(position, "jLabelMode"));
    }

    @Test
    @Order(2)
    void gsvRunShowsInSignalsAndSkyView() throws Exception {
        SatellitesSignal signals = get(main, "signalPane");
        SkyViewFrame sky = get(main, "skyViewFrame");
        JPanel bars = get(signals, "jPanelSv");
        // The three GPGSV sentences list 11 satellites and the GLGSV sentence lists 2 more, one of
        // them with an empty SNR field, so 13 bars are expected.
        feed(nmea("GPGSV,3,1,11,03,03,111,00,04,15,270,00,06,01,010,00,13,06,292,00")
                + nmea("GPGSV,3,2,11,14,25,170,00,16,57,208,39,18,67,296,40,19,40,246,00")
                + nmea("GPGSV,3,3,11,22,42,067,42,24,14,311,43,27,05,244,00")
                + nmea("GLGSV,1,1,02,65,45,090,38,66,30,200,") + nmea("PASHR,ACK"));
        await(() -> onEdt(() -> bars.getComponentCount() == 13));
        // Bars follow the listed order 03, 04, 06, 13, 14, 16, so index 5 is GP16 with SNR 39.
        JProgressBar bar = onEdt(() -> (JProgressBar) bars.getComponent(5));
        assertEquals("GP16  39 dB", bar.getString());
        assertEquals(39, bar.getValue());

        Map<String, Circle> circles = get(sky, "circleMap");
        // Circles are keyed by talker and PRN, for example "GP16", so all 13 satellites need
        // distinct keys.
        await(() -> onFx(() -> circles.size() == 13));
        Circle gp16 = onFx(() -> circles.get("GP16"));
        // Expected position on the sky pane for elevation 57 and azimuth 208, with a tolerance of
        // 0.1.
        assertEquals(269.0, gp16.getCenterX(), 0.1);
        assertEquals(288.3, gp16.getCenterY(), 0.1);
        assertTrue(onFx(() -> ((Pane) get(sky, "root")).getChildren().contains(gp16)));

        // The next list replaces the bars.
        feed(nmea("GPGSV,1,1,01,16,57,208,41") + nmea("PASHR,ACK"));
        // The value 41 tells the new single bar apart from the earlier GP16 bar, which showed 39.
        await(() -> onEdt(() -> bars.getComponentCount() == 1
                && ((JProgressBar) bars.getComponent(0)).getValue() == 41));
    }

    @Test
    @Order(3)
    void settingRepliesShowInSettingBoard() throws Exception {
        SettingBoard board = get(main, "settingBoard");
        // STI 0012 is shown as Station ID 12. The POS height 545.4000 is shown unchanged, while
        // latitude and longitude are converted as for GGA. The ETH reply's MAC address and second
        // DNS are not shown.
        feed(nmea("PASHR,SNS,RTK") + nmea("PASHR,1,POS,123519.00,4807.0380000,N,01131.0000000,E,545.4000")
                + nmea("PASHR,1,STI,0012") + nmea("PASHR,NTR,MTP,MOUNT1")
                + nmea("PASHR,NTR,ADD=192.34.76.1,PRT=2100,LGN=user,PWD=secret,TYP=0")
                + nmea("PASHR,ETH,I,ON,02:03:04:85:06:07,10.20.2.74,DHP=1,ADD=10.20.2.28,MSK=255.255.255.0,"
                        + "GTW=10.20.2.1,DN1=134.20.2.16,DN2=134.20.2.3")
                + nmea("PASHR,PPS,1.0,0.0,R"));
        // PPS is fed last, so once its text appears the earlier replies in the same feed have been
        // read.
        awaitText(board, "jTextAreaPPS", "Period: 1.0\nOffset: 0.0\nEdge: R");
        assertEquals("RTK", text(board, "jTextAreaSNS"));
        assertEquals("Station ID: 12\nLatitude: 48.117300000\nLongitude: 11.516666667\nHeight: 545.4000",
                text(board, "jTextAreaReference"));
        assertEquals("MOUNT1", text(board, "jTextAreaMountPoint"));
        assertEquals("Address: 192.34.76.1\nPort: 2100\nLog in: user\nPassword: secret\n",
                text(board, "jTextAreaNTRIP"));
        assertEquals("IP: 10.20.2.74\nDHCP: ON\nSubnet: 255.255.255.0\nGateway: 10.20.2.1\nDNS: 134.20.2.16",
                text(board, "jTextAreaETH"));
    }

    @Test
    @Order(4)
    void queryButtonWritesQueriesToPort() throws Exception {
        SettingBoard board = get(main, "settingBoard");
        // Reads with no text to wait for before the click, so that the read after the click covers
        // what Query writes.
        readDevice(null);
        onEdt(() -> {
            ((AbstractButton) get(board, "jButtonQuery")).doClick();
            return null;
        });
        // Reads until the NTR query arrives; the loop then checks that all five queries were
        // written.
        String sent = readDevice("$PASHQ,NTR\r\n");
        for (String q : new String[] { "SNS", "POS,REF", "ETH", "PPS", "NTR" }) {
            assertTrue(sent.contains("$PASHQ," + q + "\r\n"), sent);
        }
    }

    @Test
    @Order(5)
    void exportWritesReceivedBytesOnceZdaIsKnown() throws Exception {
        ExportFrame export = get(main, "exportFrame");
        onEdt(() -> {
            ((JTextComponent) get(export, "jTextFieldFolder")).setText(dir.toString());
            ((AbstractButton) get(export, "jToggleButtonStart")).doClick();
            return null;
        });
        // Written to the device end rather than fed, because export works on the bytes received
        // from the port.
        writeDevice(nmea("GPZDA,123519.00,04,07,2024,00,00"));
        awaitText(export, "jLabelDate", "2024-07-04");
        assertEquals("12:35:19", text(export, "jLabelTime"));
        writeDevice(GGA);
        Path file = dir.resolve(text(export, "jLabelFileName"));
        // The file holds only the GGA sent after the date was known, not the ZDA that set it.
        await(() -> Files.exists(file) && Files.readString(file).equals(GGA));
        // A second click stops the export, so later tests write no files into the folder.
        onEdt(() -> {
            ((AbstractButton) get(export, "jToggleButtonStart")).doClick();
            return null;
        });
    }

    @Test
    @Order(6)
    void sentenceWithoutStarDoesNotStopDecoding() throws Exception {
        // Longer than every earlier sentence, so no '*' is left over in the parser's buffer.
        feed("$GPGGA," + "0".repeat(980) + "\r\n"
                + nmea("GPGGA,090000.00,4807.0380,N,01131.0000,E,1,08,0.9,545.4,M,46.9,M,1.0,0001"));
        // The later valid GGA still updates the time, which shows that the decoder kept running
        // after the star-less sentence.
        awaitText(get(main, "positionFrame"), "jLabelTime", "09:00:00");
    }

    @Test
    @Order(7)
    void sentenceWithoutStarIsNotCheckedAgainstAnEarlierOne() throws Exception {
        SettingBoard board = get(main, "settingBoard");
        String replies = text(board, "jTextAreaReplies");
        // The second ACK has no '*' and ends where the first has "AF", whose XOR equals that of "\r\n":
        // read on into the first one's '*' and checksum, it would pass.
        feed(nmea("PASHR,ACK,AF") + "$PASHR,ACK,\r\n" + nmea("PASHR,NAK"));
        // The star-less ACK is dropped, so only the first ACK and then the NAK appear.
        awaitText(board, "jTextAreaReplies", replies + "ACK\nNAK\n");
    }

    @Test
    @Order(8)
    void malformedRepliesDoNotStopDecoding() throws Exception {
        SettingBoard board = get(main, "settingBoard");
        String replies = text(board, "jTextAreaReplies");
        // The PPS reply has an empty offset and the ETH reply is cut short; the NAK appearing
        // after them shows that decoding continued.
        feed(nmea("PASHR,PPS,1.0,,R") + nmea("PASHR,ETH,I,ON") + nmea("PASHR,NAK"));
        awaitText(board, "jTextAreaReplies", replies + "NAK\n");
    }

    @Test
    @Order(9)
    void ggaDecodesUnderGermanLocale() throws Exception {
        Locale locale = Locale.getDefault();
        // Germany's locale uses a comma as the decimal separator, so the test shows that the
        // decimal fields are parsed independently of the default locale.
        Locale.setDefault(Locale.GERMANY);
        try {
            feed(nmea("GPGGA,101010.00,4807.0380,N,01131.0000,E,1,08,0.9,545.4,M,46.9,M,1.0,0001"));
            awaitText(get(main, "positionFrame"), "jLabelTime", "10:10:10");
        } finally {
            // Restores the default locale, so the locale change cannot leak into later tests.
            Locale.setDefault(locale);
        }
    }

    /**
     * Runs the callable on the JavaFX application thread and blocks for at most 10 seconds; a
     * timeout or an exception from the callable is thrown from get.
     */
    static <T> T onFx(Callable<T> c) throws Exception {
        FutureTask<T> t = new FutureTask<>(c);
        Platform.runLater(t);
        return t.get(10, TimeUnit.SECONDS);
    }
}
