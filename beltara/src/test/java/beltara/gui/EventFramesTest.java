package beltara.gui;

import static beltara.gui.TestRig.answer;
import static beltara.gui.TestRig.click;
import static beltara.gui.TestRig.clickLater;
import static beltara.gui.TestRig.field;
import static beltara.gui.TestRig.onEdt;
import static beltara.gui.TestRig.text;
import static beltara.gui.TestRig.type;
import static beltara.gui.TestRig.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.WindowEvent;
import java.net.ServerSocket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JSlider;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import beltara.api.Message;

/**
 * Tools > Zero Velocity Update, Static Heading Event, Static Geo-Pose Event and Manual Heading
 * Event: Activate repeats its event at a device stand-in on 127.0.0.1 until the port closes.
 */
public class EventFramesTest {

    private ServerSocket server;
    private TestRig.Peer peer;

    @BeforeEach
    public void connect() throws Exception {
        TestRig.mainFrame();
        server = TestRig.server();
        peer = TestRig.connectEthernet(server);
        // one byte makes the system ready, which ends the connection check
        peer.socket.getOutputStream().write(0);
        waitFor("the queries sent on system_ready", () -> peer.count(TestRig.CONFIGURATION_QUERY) >= 1);
    }

    @AfterEach
    public void disconnect() throws Exception {
        if (ComPortSettings.portIsOpen()) {
            TestRig.clickDisconnect();
        }
        peer.socket.close();
        server.close();
    }

    @Test
    public void zeroVelocityUpdateRepeatsUntilThePortCloses() throws Exception {
        Object frame = field(TestRig.mainFrame(), "zeroVelocityUpdateFrame");
        type(frame, "jTextFieldHor", "1.5");
        type(frame, "jTextFieldVer", "0.25");
        // 1500 and 250 mm/s, little-endian
        activateAndCloseThePort(frame, new Message(9, 1, new byte[] {(byte) 0xDC, 0x05, (byte) 0xFA, 0x00}));
    }

    @Test
    public void zeroVelocityUpdateChecksItsFields() throws Exception {
        Object frame = field(TestRig.mainFrame(), "zeroVelocityUpdateFrame");
        // a value outside 0..65.535 m/s is refused and the text comes back from the slider
        onEdt(() -> {
            TestRig.<JSlider>field(frame, "jSliderHor").setValue(1000);
            return null;
        });
        type(frame, "jTextFieldHor", "65.536");
        rejected(frame, "Invalid number");
        assertEquals("1.000", text(frame, "jTextFieldHor"));
        assertFalse(whenBothZero(frame, "jSliderHor", "jSliderVer"));
        typedZerosStartNothing(frame, "zeroVelocityUpdateTask", "Hor", "Ver");
    }

    @Test
    public void staticHeadingRepeatsUntilThePortCloses() throws Exception {
        Object frame = field(TestRig.mainFrame(), "staticHeadingFrame");
        type(frame, "jTextFieldHeading", "-90.5");
        type(frame, "jTextFieldZUPTRMS", "0.5");
        type(frame, "jTextFieldHeadingRMS", "2.5");
        // heading -9050 (0.01 deg), ZUPT RMS 500 mm/s, heading RMS 25 (0.1 deg)
        activateAndCloseThePort(frame, new Message(9, 2, new byte[] {(byte) 0xA6, (byte) 0xDC, (byte) 0xF4, 0x01, 25}));
    }

    @Test
    public void staticHeadingChecksItsFields() throws Exception {
        Object frame = field(TestRig.mainFrame(), "staticHeadingFrame");
        type(frame, "jTextFieldHeading", "180.5");
        rejected(frame, "Invalid number");
        type(frame, "jTextFieldHeading", "0");
        type(frame, "jTextFieldHeadingRMS", "25.6");
        rejected(frame, "Invalid number");
        assertFalse(whenBothZero(frame, "jSliderZUPTRMS", "jSliderHeadingRMS"));
        typedZerosStartNothing(frame, "staticHeadingEventTask", "ZUPTRMS", "HeadingRMS");
    }

    @Test
    public void manualHeadingRepeatsUntilThePortCloses() throws Exception {
        Object frame = field(TestRig.mainFrame(), "manualHeadingEventFrame");
        type(frame, "jTextFieldHeading", "45.25");
        type(frame, "jTextFieldHeadingRMS", "1.5");
        click(frame, "jCheckBoxKalmanFilter");
        // heading 4525 and RMS 150 (0.01 deg), used for initialization and the Kalman filter
        activateAndCloseThePort(frame, new Message(9, 5, new byte[] {(byte) 0xAD, 0x11, (byte) 0x96, 0x00, 3}));
        click(frame, "jCheckBoxKalmanFilter");
    }

    @Test
    public void manualHeadingChecksItsFields() throws Exception {
        Object frame = field(TestRig.mainFrame(), "manualHeadingEventFrame");
        click(frame, "jCheckBoxInitialization");
        rejected(frame, "Please select the usage of the heading event");
        click(frame, "jCheckBoxInitialization");
        type(frame, "jTextFieldHeading", "-181");
        rejected(frame, "Invalid number. Heading should be between -180 and 180 degree.");
        type(frame, "jTextFieldHeading", "0");
        type(frame, "jTextFieldHeadingRMS", "10.01");
        rejected(frame, "Invalid number. Heading RMS should be between 0 and 10 degree.");
        typedZerosStartNothing(frame, "headingSendingTask", "HeadingRMS");
    }

    @Test
    public void manualHeadingChecksAFieldThatLosesFocusToAnotherWindow() throws Exception {
        Object frame = field(TestRig.mainFrame(), "manualHeadingEventFrame");
        JTextField heading = field(frame, "jTextFieldHeading");
        type(frame, "jTextFieldHeading", "90.5");
        // the frame is not selected, so it has no focus owner of its own
        onEdt(() -> {
            TestRig.<FocusListener>field(frame, "focusAdapter").focusLost(new FocusEvent(heading, FocusEvent.FOCUS_LOST));
            return null;
        });
        assertEquals(27050, onEdt(TestRig.<JSlider>field(frame, "jSliderHeading")::getValue));
    }

    @Test
    public void staticGeoPoseRepeatsUntilThePortCloses() throws Exception {
        JDialog dialog = openStaticGeoPose();
        type(dialog, "jFormattedTextFieldLatitude", "45.5");
        type(dialog, "jFormattedTextFieldLongitude", "-75.25");
        type(dialog, "jFormattedTextFieldHeight", "100");
        type(dialog, "jTextFieldRoll", "1.5");
        type(dialog, "jTextFieldPitch", "-2.25");
        type(dialog, "jTextFieldHeading", "10");
        type(dialog, "jTextFieldPositionRMS", "2.5");
        type(dialog, "jTextFieldZUPTRMS", "0.5");
        type(dialog, "jTextFieldHeadingRMS", "3.5");
        click(dialog, "jCheckBoxRPValidity");
        click(dialog, "jCheckBoxDisableGNSS");
        ByteBuffer p = ByteBuffer.allocate(32).order(ByteOrder.LITTLE_ENDIAN);
        p.putDouble(45.5).putDouble(-75.25).putFloat(100f);
        // roll, pitch, heading in 0.01 deg, position RMS in cm, ZUPT RMS in mm/s, heading RMS in
        // 0.1 deg, flags: roll and pitch valid, GNSS disabled
        p.putShort((short) 150).putShort((short) -225).putShort((short) 1000).putShort((short) 250).putShort((short) 500);
        p.put((byte) 35).put((byte) 3);
        activateAndCloseThePort(dialog, new Message(9, 3, p.array()));
        click(dialog, "jCheckBoxRPValidity");
        click(dialog, "jCheckBoxDisableGNSS");
        // inactive, so closing needs no confirmation
        close(dialog);
    }

    @Test
    public void closingStaticGeoPoseWhileActiveAsksToDeactivate() throws Exception {
        JDialog dialog = openStaticGeoPose();
        click(dialog, "jToggleButtonActivate");
        assertTrue(onEdt(TestRig.<AbstractButton>field(dialog, "jToggleButtonActivate")::isSelected));

        close(dialog);
        answer("Deactivate the Static Geo-Pose Event?", JOptionPane.NO_OPTION);
        assertTrue(onEdt(dialog::isShowing));
        close(dialog);
        answer("Deactivate the Static Geo-Pose Event?", JOptionPane.YES_OPTION);
        waitFor("the dialog to close", () -> !onEdt(dialog::isShowing));
        assertFalse(onEdt(TestRig.<AbstractButton>field(dialog, "jToggleButtonActivate")::isSelected));
        assertNull(field(dialog, "staticGeoPoseEventTask"));
    }

    @Test
    public void staticGeoPoseChecksItsFields() throws Exception {
        JDialog dialog = openStaticGeoPose();
        type(dialog, "jFormattedTextFieldLatitude", "90.5");
        rejected(dialog, "Invalid number. Please fix it.");
        type(dialog, "jFormattedTextFieldLatitude", "0");
        type(dialog, "jTextFieldPitch", "-90.5");
        rejected(dialog, "Invalid number");
        type(dialog, "jTextFieldPitch", "0");
        type(dialog, "jTextFieldPositionRMS", "655.36");
        rejected(dialog, "Invalid number.");
        // pitch at an end and no RMS disable Activate while roll and pitch are not valid
        type(dialog, "jTextFieldPitch", "90");
        typedZerosStartNothing(dialog, "staticGeoPoseEventTask", "PositionRMS", "ZUPTRMS", "HeadingRMS");
        close(dialog);
    }

    /**
     * Activates, waits for the event to repeat at the device side, then disconnects: the port
     * closing must stop the event and unlock the window, and Activate then finds the port closed.
     */
    private void activateAndCloseThePort(Object frame, Message event) throws Exception {
        byte[] bytes = event.toByteArray();
        AbstractButton toggle = field(frame, "jToggleButtonActivate");
        click(frame, "jToggleButtonActivate");
        waitFor("the event to repeat", () -> peer.count(bytes) >= 2);
        assertEquals("Deactivate", onEdt(toggle::getText));

        TestRig.clickDisconnect();
        waitFor("the window to deactivate", () -> onEdt(() -> !toggle.isSelected() && toggle.getText().equals("Activate")));
        rejected(frame, "Port is closed");
    }

    /** Presses Activate, expects the dialog and that the toggle is off again. */
    private static void rejected(Object frame, String message) throws Exception {
        clickLater(frame, "jToggleButtonActivate");
        assertEquals(message, answer(message, JOptionPane.OK_OPTION));
        AbstractButton toggle = field(frame, "jToggleButtonActivate");
        waitFor("the toggle to be off", () -> onEdt(() -> !toggle.isSelected()));
    }

    /**
     * Types 0 into the fields and presses Activate: the checks move their sliders to 0, which
     * disables Activate, so nothing may start. The sliders are set back to 10 after.
     */
    private static void typedZerosStartNothing(Object frame, String task, String... names) throws Exception {
        for (String name : names) {
            type(frame, "jTextField" + name, "0");
        }
        click(frame, "jToggleButtonActivate");
        assertFalse(onEdt(TestRig.<AbstractButton>field(frame, "jToggleButtonActivate")::isSelected));
        assertNull(field(frame, task));
        onEdt(() -> {
            for (String name : names) {
                TestRig.<JSlider>field(frame, "jSlider" + name).setValue(10);
            }
            return null;
        });
    }

    /** Whether Activate is enabled with both sliders at 0; the sliders are set back after. */
    private static boolean whenBothZero(Object frame, String slider1, String slider2) throws Exception {
        JSlider a = field(frame, slider1);
        JSlider b = field(frame, slider2);
        return onEdt(() -> {
            int oldA = a.getValue();
            int oldB = b.getValue();
            a.setValue(0);
            b.setValue(0);
            boolean enabled = TestRig.<AbstractButton>field(frame, "jToggleButtonActivate").isEnabled();
            a.setValue(oldA);
            b.setValue(oldB);
            return enabled;
        });
    }

    private static JDialog openStaticGeoPose() throws Exception {
        JDialog dialog = field(TestRig.mainFrame(), "staticGeoPoseFrame");
        // modal: the click returns only when the dialog closes
        clickLater(TestRig.mainFrame(), "jMenuItemStaticGeoPoseEvent");
        waitFor("the dialog", () -> onEdt(dialog::isShowing));
        return dialog;
    }

    private static void close(JDialog dialog) {
        onEdt(() -> {
            // a queued event, so a confirmation it opens does not block the test
            dialog.getToolkit().getSystemEventQueue().postEvent(new WindowEvent(dialog, WindowEvent.WINDOW_CLOSING));
            return null;
        });
    }
}
