/*
 * Builds a log in memory from noise and four framed messages, one with a corrupted last byte,
 * writes it to a temp file, and runs DataDecoder over it in 50-byte reads. It then checks the
 * navigation text file, the signal text file and the KML the decoder writes under the run prefix.
 * Together these show that the corrupted frame is dropped and that frames split across reads are
 * still decoded.
 */
package beltara.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import beltara.api.Message;

/**
 * Decodes a recorded log offline, the way DecodeFileTask drives DataDecoder.
 */
public class DataDecoderTest {

    @TempDir
    Path dir;

    @Test
    public void decodesNavigationAndSignalFramesAndDropsBadChecksum() throws Exception {
        // 91 bytes: eleven doubles (88 bytes) and three one-byte fields, which the expected row
        // shows as RTK_FIXED, STAND_ALONE and FINE.
        ByteBuffer kf = ByteBuffer.allocate(91).order(ByteOrder.LITTLE_ENDIAN);
        double[] values = {12.5, 345678.25, 0.5, -1.0, 100.25, 1.5, -2.5, 0.125, 0.0, Math.PI / 2, Math.PI};
        for (double v : values) {
            kf.putDouble(v);
        }
        kf.put((byte) 6).put((byte) 2).put((byte) 2);

        // 39 bytes: two doubles and three bytes make 19, then two 10-byte entries, each with
        // system, SVID and two C/N0 floats.
        ByteBuffer sig = ByteBuffer.allocate(39).order(ByteOrder.LITTLE_ENDIAN);
        sig.putDouble(1.0).putDouble(345678.5).put((byte) 3).put((byte) 1).put((byte) 2);
        sig.put((byte) 0).put((byte) 7).putFloat(45.5f).putFloat(40.0f);
        sig.put((byte) 1).put((byte) 12).putFloat(38.0f).putFloat(0.0f);

        // navigation (05/0D): time, lat, lon, alt, vel, quaternion, accel and rates, RMS 1..9, week, align
        ByteBuffer nav = ByteBuffer.allocate(119).order(ByteOrder.LITTLE_ENDIAN);
        // The position jumps leave bytes 8..39 zero apart from the lat, lon and alt fields, and
        // 44..79 zero. The nine RMS floats fill 80..115, the week short 116..117 and the last byte
        // 118, for 119 bytes in all.
        nav.putDouble(345678.0).putDouble(45.0).putDouble(7.0).putFloat(100f).position(40).putFloat(1f).position(80);
        for (int i = 1; i <= 9; i++) {
            nav.putFloat(i);
        }
        nav.putShort((short) 2300).put((byte) 2);

        byte[] bad = new Message(5, 1, kf.array()).toByteArray();
        // Flipping the low bit of the final byte spoils the frame's check, so this second copy of
        // kf must not add a row.
        bad[bad.length - 1] ^= 1;

        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // The lone 0xAF followed by 0x00 is not a frame start, so the parser has to skip it and
        // resync on the first real frame.
        log.write(new byte[] {0x11, (byte) 0xAF, 0x00}); // noise before the first frame
        log.write(new Message(5, 1, kf.array()).toByteArray());
        log.write(bad);
        log.write(new Message(5, 2, sig.array()).toByteArray());
        log.write(new Message(5, 13, nav.array()).toByteArray());
        Path input = dir.resolve("log.dat");
        Files.write(input, log.toByteArray());

        DataDecoder decoder = new DataDecoder();
        decoder.setDecimation(1);
        decoder.setMaxBufferSize(2048);
        assertEquals(0, decoder.initParser(input.toString(), dir.toString() + "/", "run"));
        // small reads, so frames are split across calls
        while (decoder.parseData(50) > 0) {
        }
        assertEquals(0, decoder.closeParser());

        List<String> kfRows = Files.readAllLines(dir.resolve("run_kf.txt"));
        assertEquals(2, kfRows.size());
        // Fields 3 and 4 and the last two angles come out in degrees: 0.5 rad gives
        // 28.647889756541 and PI/2 gives 90.0000.
        assertEquals("12.500000,345678.250000,28.647889756541,-57.295779513082,100.2500,1.5000,-2.5000,0.1250,"
                + "0.0000,90.0000,180.0000,RTK_FIXED,STAND_ALONE,FINE", kfRows.get(1));

        List<String> signalRows = Files.readAllLines(dir.resolve("run_signal.txt"));
        assertEquals(List.of("GPS time, Receiver ID, Antenna ID, SV system, SVID, L1 (C/N0), L2 (C/N0)",
                "345678.5,3,1,0,7,45.5,40.0 ", "345678.5,3,1,1,12,38.0,0.0 "), signalRows);

        String kml = Files.readString(dir.resolve("run.kml"));
        assertTrue(kml.contains("Pos RMS NED (m)\">\n         <value>1.000 2.000 3.000 <"), kml);
        assertTrue(kml.contains("Vel RMS NED (m/s)\">\n         <value>4.000 5.000 6.000 <"), kml);
        assertTrue(kml.contains("Att RMS NED (deg)\">\n         <value>7.000 8.000 9.000 <"), kml);
    }
}
