/*
 * Drives the Decode dialog end to end through TestRig: each test opens the modal dialog from the
 * main frame menu, picks or types a recorded file, presses Decode and answers the message box that
 * follows. Setup takes a copy of the user log kept by MainFrame, and teardown closes the dialog
 * and puts that copy back, so a folder a decode stores there does not carry over into other tests.
 * Output files are expected next to the input, named from the input file name with its .dat suffix
 * removed.
 */
package beltara.gui;

import static beltara.gui.TestRig.answer;
import static beltara.gui.TestRig.click;
import static beltara.gui.TestRig.clickLater;
import static beltara.gui.TestRig.field;
import static beltara.gui.TestRig.onEdt;
import static beltara.gui.TestRig.type;
import static beltara.gui.TestRig.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import beltara.api.Message;

/**
 * Tools > Decode: a recorded file, chosen with Browse or typed, is decoded into its own folder.
 */
public class DecodeFrameTest {

    /**
     * JUnit makes a new empty folder for each test, so output files from one decode never meet
     * another test's.
     */
    @TempDir
    Path dir;

    /**
     * The dialog instance the main frame owns; it is reused, not rebuilt, across tests.
     */
    private JDialog decode;
    /**
     * Copy of the user log before the test, restored in close().
     */
    private List<String> usrLog;

    @BeforeEach
    public void open() throws Exception {
        // Read before the menu click, since the click blocks until the modal dialog closes.
        decode = field(TestRig.mainFrame(), "decodeFrame");
        usrLog = new ArrayList<>(MainFrame.getUsrLog());
        // modal: the click returns only when the dialog closes
        clickLater(TestRig.mainFrame(), "jMenuItemDecode");
        waitFor("the dialog", () -> onEdt(decode::isShowing));
    }

    @AfterEach
    public void close() throws Exception {
        onEdt(() -> {
            // Dispatched directly on the EDT, so the dialog's own close handling runs before this
            // call returns.
            decode.dispatchEvent(new WindowEvent(decode, WindowEvent.WINDOW_CLOSING));
            return null;
        });
        waitFor("the dialog to close", () -> !onEdt(decode::isShowing));
        // Clear then add back, because the log is a list MainFrame keeps, not one this test owns.
        MainFrame.getUsrLog().clear();
        MainFrame.getUsrLog().addAll(usrLog);
    }

    @Test
    public void decodesTheChosenFileIntoItsFolder() throws Exception {
        // 11 doubles of 8 bytes each take 88 bytes, and the three bytes put after them make 91.
        ByteBuffer kf = ByteBuffer.allocate(91).order(ByteOrder.LITTLE_ENDIAN);
        for (double d : new double[] {12.5, 345678.25, 0.5, -1.0, 100.25, 1.5, -2.5, 0.125, 0.0, Math.PI / 2, Math.PI}) {
            kf.putDouble(d);
        }
        // The three trailing bytes fill the buffer exactly, so array() returns all 91 bytes with
        // nothing unused.
        kf.put((byte) 6).put((byte) 2).put((byte) 2);
        // The .dat suffix is what the output names drop: run.log.dat gives run.log_kf.txt and
        // run.log.kml.
        Path file = Files.write(dir.resolve("run.log.dat"), new Message(5, 1, kf.array()).toByteArray());

        browse(file);
        click(decode, "jButtonDecode");
        assertEquals("Decode finished. Files are stored at\n" + dir, answer("Decode finished.", JOptionPane.OK_OPTION));
        // Two lines in the text output for a payload that holds one set of values.
        List<String> rows = Files.readAllLines(dir.resolve("run.log_kf.txt"));
        assertEquals(2, rows.size());
        // The first two doubles put above come back printed with six decimals, in the order they
        // were written.
        assertTrue(rows.get(1).startsWith("12.500000,345678.250000,"), rows.get(1));
        assertTrue(Files.exists(dir.resolve("run.log.kml")));
        // after the dialog, the folder is remembered for the next decode and Decode can be
        // pressed again
        waitForDecodeEnabled();
        // Index 2 of the user log holds the folder the decode stored its files in.
        assertEquals(dir.toString(), MainFrame.getUsrLog().get(2));
    }

    @Test
    public void decodesATypedPathWithoutBrowse() throws Exception {
        // An all-zero payload of the same 91-byte length still decodes and writes a _kf.txt file.
        Path file = Files.write(dir.resolve("typed.dat"), new Message(5, 1, new byte[91]).toByteArray());
        type(decode, "jTextFieldFilePath", file.toString());
        click(decode, "jButtonDecode");
        // A typed path ends with the same message and folder as a browsed one.
        assertEquals("Decode finished. Files are stored at\n" + dir, answer("\n", JOptionPane.OK_OPTION));
        assertTrue(Files.exists(dir.resolve("typed_kf.txt")));
        waitForDecodeEnabled();
    }

    @Test
    public void fileGoneBeforeDecodeIsReported() throws Exception {
        // Empty content is enough, since the file is deleted before Decode reads it.
        Path file = Files.write(dir.resolve("gone.dat"), new byte[0]);
        browse(file);
        // Deleted after Browse, so the path field still holds a path that no longer exists.
        Files.delete(file);
        click(decode, "jButtonDecode");
        // The message gives the full path of the missing file on its second line.
        assertEquals("File doesn't exist.\n" + file, answer("File doesn't exist.", JOptionPane.OK_OPTION));
        waitForDecodeEnabled();
    }

    /** The status dialog is shown first; Decode is enabled again once it closes. */
    private void waitForDecodeEnabled() throws Exception {
        // Looked up by field name, the same way the click helpers find their components.
        AbstractButton button = field(decode, "jButtonDecode");
        waitFor("Decode enabled", () -> onEdt(button::isEnabled));
    }

    /** Presses Browse and picks the file in the file chooser. */
    private void browse(Path file) throws Exception {
        clickLater(decode, "jButtonBrowse");
        // One-element array so the lambda below can hand the chooser it finds back to this method.
        JFileChooser[] chooser = new JFileChooser[1];
        waitFor("the file chooser", () -> onEdt(() -> {
            for (Window w : Window.getWindows()) {
                // Scans every showing dialog, because the chooser opens in a window of its own and
                // no field points at it.
                if (w.isShowing() && w instanceof JDialog) {
                    for (Component c : ((JDialog) w).getContentPane().getComponents()) {
                        if (c instanceof JFileChooser) {
                            chooser[0] = (JFileChooser) c;
                            return true;
                        }
                    }
                }
            }
            return false;
        }));
        onEdt(() -> {
            // approveSelection acts like the chooser's approve button, which closes the chooser
            // and lets the Browse handler read the selected file.
            chooser[0].setSelectedFile(file.toFile());
            chooser[0].approveSelection();
            return null;
        });
    }
}
