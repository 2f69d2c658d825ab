/*
 * Checks that export writes the raw byte stream received over a local Ethernet connection into the
 * chosen file, bytes that form no message included. Export is started before the connection
 * exists; the device side then writes two messages with noise between them. Export is stopped and
 * the port disconnected only after the file has caught up and the system-ready queries have gone
 * out.
 */
package beltara.gui;

import static beltara.gui.TestRig.CONFIGURATION_QUERY;
import static beltara.gui.TestRig.field;
import static beltara.gui.TestRig.onEdt;
import static beltara.gui.TestRig.waitFor;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.AbstractButton;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import beltara.api.Message;

/**
 * Tools > Export while the port task receives from a device stand-in on 127.0.0.1.
 */
public class ExportFrameTest {

    @TempDir
    Path dir;

    @Test
    public void exportCopiesExactlyTheReceivedBytes() throws Exception {
        ExportFrame export = field(TestRig.mainFrame(), "exportFrame");
        AbstractButton startStop = field(export, "jToggleButtonExport");
        // Folder, name and the start click happen in one EDT task, so export starts with both
        // fields already set.
        onEdt(() -> {
            TestRig.<JTextComponent>field(export, "jTextFieldFolder").setText(dir.toString());
            TestRig.<JTextComponent>field(export, "jTextFieldFileName").setText("raw.dat");
            startStop.doClick();
            return null;
        });
        Path file = dir.resolve("raw.dat");

        ByteArrayOutputStream sent = new ByteArrayOutputStream();
        try (ServerSocket server = TestRig.server()) {
            TestRig.Peer peer = TestRig.connectEthernet(server);
            OutputStream toHost = peer.socket.getOutputStream();
            byte[] frame = new Message(7, 2, new byte[] {5, 0}).toByteArray();
            // Bytes that form no message; the export must copy them too, so the file holds more
            // than the parsed messages.
            byte[] noise = {0x00, (byte) 0xAF, 0x11, (byte) 0xFF, 0x20};
            for (byte[] chunk : new byte[][] {frame, noise, frame}) {
                toHost.write(chunk);
                sent.write(chunk);
            }
            // Compares sizes only; the content check comes after the port is closed.
            waitFor("the export file to hold all bytes", () -> file.toFile().length() == sent.size());
            // Lets the queries sent on system_ready go out before the disconnect closes the port.
            waitFor("the queries sent on system_ready", () -> peer.count(CONFIGURATION_QUERY) >= 1);
            onEdt(() -> {
                // A second click on the toggle stops the export before the port goes away.
                startStop.doClick();
                return null;
            });
            TestRig.clickDisconnect();
            peer.socket.close();
        }
        assertArrayEquals(sent.toByteArray(), Files.readAllBytes(file));
        // The export folder becomes the first entry of the user log.
        assertEquals(dir.toString(), MainFrame.getUsrLog().get(0));
    }
}
