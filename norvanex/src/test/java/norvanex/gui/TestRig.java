package norvanex.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fazecast.jSerialComm.SerialPort;

import java.awt.Frame;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import norvanex.task.DataLogging;
import norvanex.task.DecodeTask;

/**
 * Test side of the norvanex tests: one MainFrame per JVM, started as main() starts it, one end of a
 * socat pty pair picked as its port and the other end open as the device, and reflection on the
 * windows' private fields. The pty pair and its temp dir go at JVM exit.
 */
final class TestRig {

    static Path dir;
    static Process socat;
    static SerialPort device;
    static MainFrame main;
    static ComPortSettings comPort;

    private TestRig() {
    }

    static synchronized void start() throws Exception {
        if (main != null) {
            return;
        }
        dir = Files.createTempDirectory("norvanex");
        openPtyPair();
        Runtime.getRuntime().addShutdownHook(new Thread(TestRig::stop));

        MainFrame.main(new String[0]);
        await(() -> onEdt(() -> {
            for (Frame f : Frame.getFrames()) {
                if (f instanceof MainFrame && f.isShowing()) {
                    main = (MainFrame) f;
                }
            }
            return main != null;
        }));
        comPort = get(main, "comPortSettings");
        onEdt(() -> {
            // The first item added to the empty list is selected, which sets the port.
            ((JComboBox<String>) get(comPort, "jComboBoxComPort")).addItem(dir.resolve("prog").toString());
            return null;
        });
    }

    /** Starts the pty pair and opens the device end. The program's end is always dir/prog. */
    static void openPtyPair() throws Exception {
        socat = new ProcessBuilder("socat", "pty,raw,echo=0,link=" + dir.resolve("prog"),
                "pty,raw,echo=0,link=" + dir.resolve("dev")).start();
        await(() -> Files.exists(dir.resolve("prog")) && Files.exists(dir.resolve("dev")));
        device = SerialPort.getCommPort(dir.resolve("dev").toString());
        assertTrue(device.openPort());
    }

    /** Ends the pty pair, as when the cable is pulled; socat removes both links. */
    static void closePtyPair() throws Exception {
        device.closePort();
        socat.destroy();
        socat.waitFor(10, TimeUnit.SECONDS);
    }

    private static void stop() {
        try {
            closePtyPair();
        } catch (Exception e) {
            // the JVM is ending anyway
        }
        for (File f : dir.toFile().listFiles()) {
            f.delete();
        }
        dir.toFile().delete();
    }

    /** Presses the Connect/Disconnect toggle. */
    static void clickToggle() throws Exception {
        onEdt(() -> {
            ((AbstractButton) get(comPort, "jToggleButtonConnect")).doClick();
            return null;
        });
    }

    /**
     * Presses Disconnect and waits until the Connect window has handled the port closing, so that
     * the next Connect is not undone by it, and until the DecodeTask is done.
     */
    static void clickDisconnect() throws Exception {
        DecodeTask decode = get(comPort, "decodeTask");
        DataLogging logging = get(comPort, "dataLogging");
        CountDownLatch closed = new CountDownLatch(1);
        // Added after the Connect window's listener, so it runs after it.
        logging.getPropertyChangeSupport().addPropertyChangeListener(DataLogging.PROP_PORTCLOSED,
                e -> closed.countDown());
        clickToggle();
        assertTrue(closed.await(10, TimeUnit.SECONDS));
        await(() -> !DataLogging.portIsOpen());
        if (decode != null) {
            await(decode::isDone);
        }
    }

    static String nmea(String body) {
        int ck = 0;
        for (char c : body.toCharArray()) {
            ck ^= c;
        }
        return String.format("$%s*%02X\r\n", body, ck);
    }

    /** Puts the text into DataLogging.circularBuffer, as if it had arrived at the port. */
    static void feed(String s) {
        for (byte b : s.getBytes()) {
            DataLogging.circularBuffer.add(b);
        }
    }

    static void writeDevice(String s) {
        device.writeBytes(s.getBytes(), s.length());
    }

    /** Reads what the program wrote to the port until it holds the given text, or drains it for null. */
    static String readDevice(String until) throws Exception {
        return readDeviceUntil(until == null ? null : s -> s.contains(until));
    }

    /** Reads what the program wrote to the port until done holds for it, or drains it for null. */
    static String readDeviceUntil(Predicate<String> done) throws Exception {
        StringBuilder sb = new StringBuilder();
        long end = System.currentTimeMillis() + (done == null ? 300 : 12000);
        while (System.currentTimeMillis() < end && (done == null || !done.test(sb.toString()))) {
            byte[] b = new byte[device.bytesAvailable()];
            if (b.length > 0) {
                sb.append(new String(b, 0, device.readBytes(b, b.length)));
            }
            Thread.sleep(50);
        }
        return sb.toString();
    }

    @SuppressWarnings("unchecked")
    static <T> T get(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(o);
    }

    static String text(Object frame, String name) throws Exception {
        return onEdt(() -> {
            Object c = get(frame, name);
            return c instanceof JLabel ? ((JLabel) c).getText() : ((JTextComponent) c).getText();
        });
    }

    static void awaitText(Object frame, String name, String expected) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!expected.equals(text(frame, name)) && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertEquals(expected, text(frame, name));
    }

    static void await(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!done.call()) {
            assertTrue(System.currentTimeMillis() < end, "timed out");
            Thread.sleep(50);
        }
    }

    static <T> T onEdt(Callable<T> c) throws Exception {
        FutureTask<T> t = new FutureTask<>(c);
        SwingUtilities.invokeLater(t);
        return t.get(10, TimeUnit.SECONDS);
    }
}
