package beltara.gui;

import static org.junit.jupiter.api.Assertions.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.UIManager;
import javax.swing.text.JTextComponent;

import javafx.application.Platform;
import javafx.scene.chart.XYChart;

import beltara.api.Message;

/**
 * Test side of the connection tests: one MainFrame per JVM, built as main() builds it, a peer
 * that stands in for the device, and reflection on the windows' private fields.
 */
public final class TestRig {

    private static MainFrame mainFrame;

    /**
     * The query the initial connection check repeats, and the full-configuration query sent on
     * system_ready.
     */
    public static final byte[] PRODUCT_ID_QUERY = new Message(6, 0x0B, new byte[] {0x01}).toByteArray();
    public static final byte[] CONFIGURATION_QUERY = new Message(6, 0x0B, new byte[] {0x0A}).toByteArray();

    private TestRig() {
    }

    public static synchronized MainFrame mainFrame() throws Exception {
        if (mainFrame == null) {
            UIManager.setLookAndFeel("javax.swing.plaf.metal.MetalLookAndFeel");
            SwingUtilities.invokeAndWait(() -> {
                mainFrame = new MainFrame();
                mainFrame.setVisible(true);
            });
        }
        return mainFrame;
    }

    public static ComPortSettings settings() throws Exception {
        return field(mainFrame(), "comPortSettings");
    }

    @SuppressWarnings("unchecked")
    public static <T> T field(Object owner, String name) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(owner);
    }

    /** Runs c on the event thread and returns its result; a failure is rethrown unchecked. */
    public static <T> T onEdt(Callable<T> c) {
        AtomicReference<T> result = new AtomicReference<>();
        AtomicReference<Exception> error = new AtomicReference<>();
        try {
            SwingUtilities.invokeAndWait(() -> {
                try {
                    result.set(c.call());
                } catch (Exception e) {
                    error.set(e);
                }
            });
        } catch (Exception e) {
            error.set(e);
        }
        if (error.get() != null) {
            throw new IllegalStateException(error.get());
        }
        return result.get();
    }

    public static void waitFor(String what, BooleanSupplier condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }

    public static ServerSocket server() throws Exception {
        ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        server.setSoTimeout(15000);
        return server;
    }

    /**
     * Chooses Ethernet, static IP, 127.0.0.1 and the port in the Connect window and presses
     * Connect. Returns the port task and the DecodeTask the click started.
     */
    public static SwingWorker<?, ?>[] clickConnectEthernet(int port) throws Exception {
        ComPortSettings s = settings();
        return onEdt(() -> {
            TestRig.<AbstractButton>field(s, "jRadioButtonEthernet").doClick();
            TestRig.<AbstractButton>field(s, "jRadioButtonStatic").doClick();
            TestRig.<JTextComponent>field(s, "jTextFieldIP").setText("127.0.0.1");
            TestRig.<JTextComponent>field(s, "jTextFieldTCPPort").setText(Integer.toString(port));
            TestRig.<AbstractButton>field(s, "jToggleButtonConnect").doClick();
            return new SwingWorker<?, ?>[] {field(s, "portManagerTask"), field(s, "decodeTask")};
        });
    }

    /** Presses Disconnect and waits until the port task and the DecodeTask are done. */
    public static void clickDisconnect() throws Exception {
        ComPortSettings s = settings();
        SwingWorker<?, ?>[] tasks = onEdt(() -> {
            SwingWorker<?, ?>[] running = {field(s, "portManagerTask"), field(s, "dataLoggingTask"), field(s, "decodeTask")};
            TestRig.<AbstractButton>field(s, "jToggleButtonConnect").doClick();
            return running;
        });
        for (SwingWorker<?, ?> task : tasks) {
            waitFor("the tasks to be done", () -> task == null || task.isDone());
        }
    }

    /** Connects over Ethernet and returns the accepted device side. */
    public static Peer connectEthernet(ServerSocket server) throws Exception {
        clickConnectEthernet(server.getLocalPort());
        Socket socket = server.accept();
        Peer peer = new Peer(socket.getInputStream());
        peer.socket = socket;
        return peer;
    }

    /** The file name of the icon a MainFrame status label shows, e.g. "green.png". */
    public static String iconName(String label) {
        String url = onEdt(() -> ((ImageIcon) TestRig.<JLabel>field(mainFrame, label).getIcon()).getDescription());
        return url.substring(url.lastIndexOf('/') + 1);
    }

    /** Collects everything the program writes to the device side. */
    public static class Peer {

        private final ByteArrayOutputStream received = new ByteArrayOutputStream();
        private volatile boolean eof;
        public Socket socket;

        public Peer(InputStream in) {
            Thread t = new Thread(() -> {
                byte[] b = new byte[1024];
                try {
                    int n;
                    while ((n = in.read(b)) >= 0) {
                        synchronized (received) {
                            received.write(b, 0, n);
                        }
                    }
                } catch (Exception e) {
                    // the pty went away
                }
                eof = true;
            });
            t.setDaemon(true);
            t.start();
        }

        public boolean isEof() {
            return eof;
        }

        public int count(byte[] pattern) {
            byte[] data;
            synchronized (received) {
                data = received.toByteArray();
            }
            int count = 0;
            for (int i = 0; i + pattern.length <= data.length; i++) {
                int j = 0;
                while (j < pattern.length && data[i + j] == pattern[j]) {
                    j++;
                }
                if (j == pattern.length) {
                    count++;
                }
            }
            return count;
        }
    }

    /** Runs c on the JavaFX thread and returns its result; a failure is rethrown unchecked. */
    public static <T> T onFx(Callable<T> c) {
        FutureTask<T> task = new FutureTask<>(c);
        Platform.runLater(task);
        try {
            return task.get(15, TimeUnit.SECONDS);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The {x, y} points of a chart series held in a controller field, read on the JavaFX thread. */
    public static List<double[]> points(Object controller, String series) {
        return onFx(() -> {
            List<double[]> l = new ArrayList<>();
            for (XYChart.Data<?, ?> d : TestRig.<XYChart.Series<?, ?>>field(controller, series).getData()) {
                l.add(new double[] {((Number) d.getXValue()).doubleValue(), ((Number) d.getYValue()).doubleValue()});
            }
            return l;
        });
    }

    /**
     * Shows a MainFrame window through its menu item, after closing it as the user does so that
     * it starts empty, and returns the window.
     */
    public static JInternalFrame openWindow(String menuItem, String window) throws Exception {
        JInternalFrame w = field(mainFrame(), window);
        AbstractButton item = field(mainFrame, menuItem);
        return onEdt(() -> {
            if (!w.isVisible()) {
                item.doClick();
            }
            w.doDefaultCloseAction();
            item.doClick();
            return w;
        });
    }

    /** The showing message dialog with this message, or null. */
    public static JDialog messageDialog(String message) {
        return onEdt(() -> {
            for (JOptionPane p : optionPanes()) {
                if (message.equals(p.getMessage())) {
                    return (JDialog) SwingUtilities.getWindowAncestor(p);
                }
            }
            return null;
        });
    }

    /** Presses Disconnect if a test left the connection open, so that a failure stays in its test. */
    public static void disconnectIfConnected() throws Exception {
        AbstractButton toggle = field(settings(), "jToggleButtonConnect");
        if (onEdt(toggle::isSelected)) {
            clickDisconnect();
        }
    }

    /** Writes one frame to the program, as the device does. */
    public static void send(Peer peer, int cls, int id, byte[] payload) throws Exception {
        peer.socket.getOutputStream().write(new Message(cls, id, payload).toByteArray());
    }

    /** Clicks the button held in the owner's field on the event thread. */
    public static void click(Object owner, String button) {
        onEdt(() -> {
            TestRig.<AbstractButton>field(owner, button).doClick();
            return null;
        });
    }

    /** Queues the click, for a button that opens a modal dialog. */
    public static void clickLater(Object owner, String button) throws Exception {
        AbstractButton b = field(owner, button);
        SwingUtilities.invokeLater(b::doClick);
    }

    /**
     * Waits for a shown message or confirm dialog whose text contains part, answers it with
     * value (JOptionPane.YES_OPTION, NO_OPTION or OK_OPTION) and returns its whole text.
     */
    public static String answer(String part, int value) throws Exception {
        JOptionPane[] pane = new JOptionPane[1];
        waitFor("a dialog with \"" + part + "\"", () -> onEdt(() -> {
            for (JOptionPane p : optionPanes()) {
                if (dialogText(p).contains(part)) {
                    pane[0] = p;
                    return true;
                }
            }
            return false;
        }));
        return onEdt(() -> {
            String text = dialogText(pane[0]);
            pane[0].setValue(value);
            return text;
        });
    }

    /** The option panes shown now; call on the event thread. */
    public static List<JOptionPane> optionPanes() {
        List<JOptionPane> panes = new ArrayList<>();
        for (Window w : Window.getWindows()) {
            if (w instanceof JDialog && w.isShowing()) {
                Container c = ((JDialog) w).getContentPane();
                if (c.getComponentCount() > 0 && c.getComponent(0) instanceof JOptionPane) {
                    panes.add((JOptionPane) c.getComponent(0));
                }
            }
        }
        return panes;
    }

    /** A text message, or the labels and table cells of a panel message, one per line. */
    private static String dialogText(JOptionPane pane) {
        Object message = pane.getMessage();
        if (!(message instanceof Container)) {
            return String.valueOf(message);
        }
        StringBuilder text = new StringBuilder();
        for (Component c : ((Container) message).getComponents()) {
            if (c instanceof JLabel) {
                text.append(((JLabel) c).getText()).append('\n');
            } else if (c instanceof JTable) {
                JTable t = (JTable) c;
                for (int r = 0; r < t.getRowCount(); r++) {
                    for (int k = 0; k < t.getColumnCount(); k++) {
                        text.append(t.getValueAt(r, k)).append(k + 1 < t.getColumnCount() ? " " : "\n");
                    }
                }
            }
        }
        return text.toString();
    }

    /** Types into the text field held in the owner's field, on the event thread. */
    public static void type(Object owner, String name, String text) {
        onEdt(() -> {
            TestRig.<JTextComponent>field(owner, name).setText(text);
            return null;
        });
    }

    /** The text of the text field held in the owner's field. */
    public static String text(Object owner, String name) {
        return onEdt(() -> TestRig.<JTextComponent>field(owner, name).getText());
    }

    /**
     * The device end of a socat pty pair in dir; the constructor connects the program to the
     * other end through the Connect window's serial choice, by full path.
     */
    public static class SerialDevice implements AutoCloseable {

        private final Process socat;
        private final FileInputStream fromHost;
        public final FileOutputStream toHost;
        public final Peer peer;

        public SerialDevice(Path dir) throws Exception {
            Path host = dir.resolve("host");
            Path device = dir.resolve("device");
            socat = new ProcessBuilder("socat", "pty,raw,echo=0,link=" + host, "pty,raw,echo=0,link=" + device).start();
            waitFor("the pty pair", () -> Files.exists(host) && Files.exists(device));
            fromHost = new FileInputStream(device.toFile());
            toHost = new FileOutputStream(device.toFile());
            peer = new Peer(fromHost);
            ComPortSettings s = settings();
            onEdt(() -> {
                TestRig.<AbstractButton>field(s, "jRadioButtonSerial").doClick();
                JComboBox<String> ports = field(s, "jComboBoxComPort");
                ports.addItem(host.toString());
                ports.setSelectedItem(host.toString());
                TestRig.<JTextComponent>field(s, "jTextFieldBaud").setText("115200");
                TestRig.<AbstractButton>field(s, "jToggleButtonConnect").doClick();
                return null;
            });
        }

        @Override
        public void close() throws Exception {
            fromHost.close();
            toHost.close();
            socat.destroy();
            socat.waitFor();
        }
    }
}
