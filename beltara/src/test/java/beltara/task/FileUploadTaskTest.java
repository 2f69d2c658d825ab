/*
 * Runs a firmware upload end to end through the GUI against a local socket that plays the device.
 * upload connects through the Connect window, starts ackBlocks on its own thread, sets the file
 * path in UploadFrame by reflection, presses Upload, and waits for the result dialog, which
 * closeMessageDialog reads and closes. ackBlocks parses each incoming frame, records the payload
 * of every block frame in the shared blocks list, and acks it with the status the test picked.
 * Each test then checks the dialog text and the recorded blocks.
 */
package beltara.task;

import static beltara.gui.TestRig.field;
import static beltara.gui.TestRig.onEdt;
import static beltara.gui.TestRig.waitFor;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import beltara.api.Message;
import beltara.gui.ComPortSettings;
import beltara.gui.TestRig;
import beltara.gui.UploadFrame;

/**
 * System > Firmware Update's Upload button, over the port the Connect window opened to a device
 * stand-in on 127.0.0.1 that answers each block with the given ack status.
 */
public class FileUploadTaskTest {

    @TempDir
    Path dir;

    /**
     * Payloads of block frames in arrival order. The device thread adds to it under its own lock,
     * and the test reads it after upload returns.
     */
    private final List<byte[]> blocks = new ArrayList<>();

    @Test
    public void fileArrivesWholeAndInOrder() throws Exception {
        // 1116 bytes split into two full 508-byte blocks and one of 100, so the last block is
        // short. The fixed seed keeps the content the same on every run.
        byte[] data = new byte[508 * 2 + 100];
        new Random(1).nextBytes(data);
        Path file = Files.write(dir.resolve("fw.bin"), data);

        assertEquals("Firmware update finished.\nPlease restart the system. (power off and power on)", upload(file, 1));
        ByteArrayOutputStream joined = new ByteArrayOutputStream();
        for (int i = 0; i < blocks.size(); i++) {
            // Each payload starts with the block index as a 4-byte little-endian int counting from
            // 0. The rest is file data, which is appended so the whole can be compared with the
            // file.
            assertEquals(i, ByteBuffer.wrap(blocks.get(i)).order(ByteOrder.LITTLE_ENDIAN).getInt());
            joined.write(blocks.get(i), 4, blocks.get(i).length - 4);
        }
        assertEquals(3, blocks.size());
        assertArrayEquals(data, joined.toByteArray());
        // the progress listener the task registers put the upload in the status bar
        assertEquals("File Upload", onEdt(() -> TestRig.<JLabel>field(TestRig.mainFrame(), "jLabelTask").getText()));
    }

    @Test
    public void nackEndsTheUpload() throws Exception {
        // Status 2 answers the first block, so the task must stop there and send no second block.
        Path file = Files.write(dir.resolve("fw.bin"), new byte[508 * 2]);
        assertEquals("Firmware update failed: the receiver answered NACK.", upload(file, 2));
        assertEquals(1, blocks.size());
    }

    @Test
    public void directoryIsNoFirmwareFile() throws Exception {
        assertEquals("Selected file isn't a firmware file.", upload(dir, 1));
        assertEquals(0, blocks.size());
    }

    /**
     * Connects, chooses path in UploadFrame as Browse does, presses Upload, and returns the status
     * the dialog shows. The device side keeps each block's payload and acks it with status.
     */
    private String upload(Path path, int status) throws Exception {
        UploadFrame uploadFrame = field(TestRig.mainFrame(), "uploadFirmware");
        try (ServerSocket server = TestRig.server()) {
            TestRig.clickConnectEthernet(server.getLocalPort());
            Socket socket = server.accept();
            // The device needs its own thread because its frame loop blocks while the EDT drives
            // the upload.
            Thread device = new Thread(() -> ackBlocks(socket, status));
            device.start();
            waitFor("the port to open", ComPortSettings::portIsOpen);

            // Sets the private filePath field and the text field together, as Browse would, then
            // clicks Upload on the EDT.
            onEdt(() -> {
                Field filePath = UploadFrame.class.getDeclaredField("filePath");
                filePath.setAccessible(true);
                filePath.set(uploadFrame, path.toString());
                TestRig.<JTextComponent>field(uploadFrame, "jTextFieldFilePath").setText(path.toString());
                TestRig.<AbstractButton>field(uploadFrame, "jButtonUpload").doClick();
                return null;
            });
            String[] shown = new String[1];
            waitFor("the status dialog", () -> (shown[0] = closeMessageDialog()) != null);

            // Disconnecting and closing the socket makes the device's next read throw, which ends
            // ackBlocks. join waits at most 5 seconds for that.
            TestRig.clickDisconnect();
            socket.close();
            device.join(5000);
            return shown[0];
        }
    }

    private void ackBlocks(Socket socket, int status) {
        try {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            while (true) {
                // Skips bytes until 0xAF and then 0x20 arrive in order.
                if (in.readUnsignedByte() != 0xAF || in.readUnsignedByte() != 0x20) {
                    continue;
                }
                int type = in.readUnsignedByte();
                int sub = in.readUnsignedByte();
                // The length is 16 bits, low byte first. The two bytes after the payload are read
                // and ignored.
                byte[] payload = new byte[in.readUnsignedByte() | in.readUnsignedByte() << 8];
                in.readFully(payload);
                in.readFully(new byte[2]);
                // Only type 6, sub 0x10 frames count as blocks and get an ack; other frames are
                // read and dropped.
                if (type == 6 && sub == 0x10) {
                    synchronized (blocks) {
                        blocks.add(payload);
                    }
                    socket.getOutputStream().write(new Message(6, 6, new byte[] {6, 0x10, (byte) status, 0}).toByteArray());
                }
            }
        } catch (IOException e) {
            // the program closed the socket
        }
    }

    /** Closes a shown message dialog and returns its text, or returns null when none is shown. */
    private static String closeMessageDialog() {
        return onEdt(() -> {
            for (Window w : Window.getWindows()) {
                // Each call closes the first showing dialog whose content is a JOptionPane.
                // Returning null lets waitFor keep polling.
                if (w instanceof JDialog && w.isShowing() && ((JDialog) w).getContentPane().getComponentCount() > 0
                        && ((JDialog) w).getContentPane().getComponent(0) instanceof JOptionPane) {
                    w.dispose();
                    return (String) ((JOptionPane) ((JDialog) w).getContentPane().getComponent(0)).getMessage();
                }
            }
            return null;
        });
    }
}
