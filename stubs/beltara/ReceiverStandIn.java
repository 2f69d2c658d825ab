// STAND-IN for the GNSS/INS receiver that beltara talks to. The receiver is a device and is not
// rebuilt; this small program only lets beltara's own code run here.
//
// It listens on TCP 127.0.0.1:<port> and, if a path is given, also serves the device end of a pty
// pair (read and written as a file). Frames are AF 20 type sub lenLE payload ckA ckB, the checksum
// being two running sums over the payload. It streams, with values that change over time, 05/01
// navigation, 05/02 signals of both antennas, 05/0A sky view satellites, 05/09 solution status,
// 05/16 geoid height, 05/0E GNSS heading, 05/26 external heading, 07/01 message counts and 07/00
// NTRIP status; 05/08 raw IMU, 05/17 corrected IMU and 05/0C DMI data only while turned on by
// 06/0D [06 n id port ...] (port 0 turns off). It answers the 06/0B queries, keeps every 06/0D
// setting and the 06/0A NTRIP setting and returns them on the next query, acks settings with
// 06/06, brings the start values back on 06/0E, writes firmware upload blocks 06/10 [indexLE4
// bytes] to a file and prints each event message (09/01, 09/02, 09/03, 09/05) on one line.
//
// Run: java stubs/beltara/ReceiverStandIn.java [port 5017] [upload file firmware-upload.bin] [pty]
import java.io.*;
import java.net.*;
import java.nio.*;
import java.util.Arrays;
import java.util.concurrent.locks.LockSupport;

public class ReceiverStandIn {
    static final long T0 = System.nanoTime();
    static final double[] INTERNAL_LEVER_ARM = {0.0123, -0.0045, 0.0310};
    static final int[][] SATS = {{0, 3}, {0, 7}, {0, 12}, {0, 25}, {1, 4}, {1, 15}, {2, 11}, {2, 30},
            {3, 193}, {4, 21}, {4, 33}, {5, 131}};
    static volatile byte[] conf, sep, extHeading, ntrip;
    static volatile int radarType;
    static volatile boolean rawImuOn, correctedImuOn, dmiOn;
    static String uploadFile;
    static int blockSize;

    public static void main(String[] a) throws Exception {
        int port = a.length > 0 ? Integer.parseInt(a[0]) : 5017;
        uploadFile = a.length > 1 ? a[1] : "firmware-upload.bin";
        reset();
        if (a.length > 2) {
            String dev = a[2];
            new Thread(() -> {
                while (true) {
                    try (InputStream in = new FileInputStream(dev); OutputStream out = new FileOutputStream(dev)) {
                        System.out.println("serving " + dev);
                        serve(in, out);
                    } catch (IOException e) {
                        LockSupport.parkNanos(1_000_000_000L);
                    }
                }
            }).start();
        }
        try (ServerSocket ss = new ServerSocket(port, 5, InetAddress.getByName("127.0.0.1"))) {
            System.out.println("receiver stand-in listening on 127.0.0.1:" + port);
            while (true) {
                Socket s = ss.accept();
                System.out.println("client " + s.getRemoteSocketAddress());
                new Thread(() -> {
                    try (s) {
                        serve(s.getInputStream(), s.getOutputStream());
                    } catch (IOException e) {
                        System.out.println("client gone");
                    }
                }).start();
            }
        }
    }

    /** Start values; also what 06/0E brings back. */
    static void reset() {
        ByteBuffer c = le(152).put((byte) 0x0A).put((byte) (2 | 4 | 8)).put((byte) 1).put((byte) 3)
                .put((byte) 5).putShort((short) 60).putShort((short) 1000); // 5 m/s, 60 s, 100.0 Hz
        for (double d : new double[]{1, 0, 0, 0, 1, 0, 0, 0, 1}) c.putDouble(d);
        c.putInt(0).putInt(0).putInt(0).put((byte) 2); // output offset (0.1 mm), smoothing 2 s
        for (int v : new int[]{5000, -4000, -12000, 5000, 6000, -12000}) c.putInt(v);
        c.putShort((short) 2).putShort((short) 2).put(new byte[]{1, (byte) 0x81, 2, (byte) 0x81, 9, (byte) 0x80});
        c.put((byte) 1).putDouble(512.0).putInt(-10000).putInt(8000).putInt(3000).putShort((short) 5).put((byte) 0);
        conf = c.array();
        sep = le(8).put(new byte[]{7, 0, 1, 0}).putFloat(1.0f).array();
        extHeading = le(7).put((byte) 0x0D).put((byte) 5).putShort((short) 0).putShort((short) 100).put((byte) 1).array();
        radarType = 1;
        byte[] n = new byte[155];
        n[0] = 3;
        putText(n, 1, "127.0.0.1");
        n[31] = (byte) 2101;
        n[32] = (byte) (2101 >> 8);
        putText(n, 35, "no**username");
        putText(n, 75, "STANDIN");
        ntrip = n;
    }

    static void serve(InputStream is, OutputStream out) throws IOException {
        Thread streamer = new Thread(() -> stream(out));
        streamer.start();
        try {
            DataInputStream in = new DataInputStream(new BufferedInputStream(is));
            for (int prev = 0, b; ; prev = b) {
                b = in.readUnsignedByte();
                if (prev != 0xAF || b != 0x20) continue;
                int type = in.readUnsignedByte(), sub = in.readUnsignedByte();
                byte[] p = new byte[in.readUnsignedByte() | in.readUnsignedByte() << 8];
                in.readFully(p);
                byte[] f = frame(type, sub, p);
                byte ckA = in.readByte(), ckB = in.readByte();
                if (ckA == f[f.length - 2] && ckB == f[f.length - 1]) handle(type, sub, p, out);
                b = 0;
            }
        } finally {
            streamer.interrupt();
        }
    }

    static void handle(int type, int sub, byte[] p, OutputStream out) throws IOException {
        if (type == 9) {
            event(sub, le(p), p);
            return;
        }
        if (type != 6) return;
        int id = p[0] & 0xff;
        switch (sub) {
            case 0x0B -> query(id, p, out);
            case 0x0D -> {
                if (id == 0x0A) conf = p.clone();
                if (id == 0x07) sep = p.clone();
                for (int i = 2; id == 0x06 && i + 1 < p.length; i += 2) {
                    if (p[i] == 0x08) rawImuOn = p[i + 1] != 0;
                    if (p[i] == 0x17) correctedImuOn = p[i + 1] != 0;
                    if (p[i] == 0x0C) dmiOn = p[i + 1] != 0;
                }
                if (id == 0x0D && p[1] == 4) radarType = p[3];
                if (id == 0x0D && p[1] == 5) extHeading = p.clone();
                send(out, 6, 6, id == 0x0D ? new byte[]{6, 0x0D, 1, 0x0D, p[1]} : new byte[]{6, 0x0D, 1, p[0]});
            }
            case 0x0E -> {
                reset();
                send(out, 6, 6, new byte[]{6, 0x0E, 1, p[0]});
            }
            case 0x0A -> {
                if (id != 1 && id != 2) return;
                if (id == 2) ntrip = Arrays.copyOf(p, 155);
                byte[] r = ntrip.clone();
                r[0] = 3;
                send(out, 6, 0x0A, r);
                if (id == 2) send(out, 6, 0x0A, new byte[]{4});
            }
            case 0x10 -> {
                int index = le(p).getInt(0);
                synchronized (ReceiverStandIn.class) {
                    try (RandomAccessFile f = new RandomAccessFile(uploadFile, "rw")) {
                        if (index == 0) {
                            f.setLength(0);
                            blockSize = p.length - 4;
                            System.out.println("firmware upload into " + uploadFile);
                        }
                        f.seek((long) index * blockSize);
                        f.write(p, 4, p.length - 4);
                    }
                }
                send(out, 6, 6, new byte[]{6, 0x10, 1, 0});
            }
            default -> { }
        }
    }

    static void query(int id, byte[] p, OutputStream out) throws IOException {
        Conf c = new Conf(conf);
        switch (id) {
            case 0x01 -> send(out, 5, 0x06, le(2).putShort((short) 1520).array());
            case 0x02 -> send(out, 5, 0x12, "20190315".getBytes());
            case 0x0C -> send(out, 6, 0x0C, ("\f" + "1.9.48").getBytes());
            case 0x03 -> {
                ByteBuffer b = le(73 + 32 * c.ant.length);
                for (double[] row : c.m) for (double d : row) b.putDouble(d);
                b.put((byte) c.ant.length);
                for (int i = 0; i < c.ant.length; i++) {
                    for (double d : c.centre(c.ant[i], 1 << 2)) b.putDouble(d);
                    b.putDouble(Math.pow(c.unc[i] / 100.0, 2));
                }
                send(out, 5, 0x04, b.array());
            }
            case 0x04 -> {
                ByteBuffer b = le(26).put((byte) 4).put((byte) 1);
                for (double d : INTERNAL_LEVER_ARM) b.putDouble(d);
                send(out, 6, 0x0C, b.array());
            }
            case 0x05 -> {
                ByteBuffer b = le(42).put((byte) 5);
                for (double d : c.centre(c.offset, 1 << 3)) b.putDouble(d);
                b.putDouble(10.0 / c.rate).putDouble(c.smooth).put((byte) ((c.flags & 2) > 0 ? 1 : 0));
                send(out, 6, 0x0C, b.array());
            }
            case 0x07 -> send(out, 6, 0x0C, sep);
            case 0x08 -> {
                int n = (c.indicators & 4) > 0 ? 1 : 0;
                ByteBuffer b = le(2 + 41 * n).put((byte) 8).put((byte) n);
                if (n > 0) {
                    b.put((byte) c.dmiId).putDouble(1.0 / c.dmiScale);
                    for (double d : c.centre(c.dmiLeverArm, 1 << 4)) b.putDouble(d);
                    b.putDouble(Math.pow(c.dmiUnc / 100.0, 2));
                }
                send(out, 6, 0x0C, b.array());
            }
            case 0x09 -> send(out, 6, 0x0C, le(10).put((byte) 9).put((byte) (c.flags & 1))
                    .putFloat(c.minSpeed).putFloat(c.maxDR).array());
            case 0x0A -> send(out, 6, 0x0C, conf);
            case 0x0D -> {
                if (p[1] == 5) send(out, 6, 0x0C, extHeading);
                if (p[1] == 4) send(out, 6, 0x0C, new byte[]{0x0D, 4, 1, (byte) radarType});
            }
            default -> { }
        }
    }

    /** The user configuration in the layout DecodeTask's 06/0C 0A decoder reads. */
    static class Conf {
        int indicators, flags, minSpeed, maxDR, rate, smooth, dmiId;
        double[][] m = new double[3][3];
        int[] offset = new int[3], dmiLeverArm = new int[3];
        int[][] ant;
        short[] unc = new short[2];
        short dmiUnc;
        double dmiScale;

        Conf(byte[] p) {
            ByteBuffer b = le(p).position(1);
            indicators = b.get() & 0xff;
            flags = b.get() & 0xff;
            int icd = b.get() & 0xff;
            minSpeed = b.get() & 0xff;
            maxDR = b.getShort() & 0xffff;
            rate = b.getShort() & 0xffff;
            for (double[] row : m) for (int k = 0; k < 3; k++) row[k] = b.getDouble();
            for (int k = 0; k < 3; k++) offset[k] = b.getInt();
            boolean extended = (indicators & 8) > 0;
            if (extended) smooth = b.get();
            ant = new int[indicators & 3][3];
            for (int[] la : ant) for (int k = 0; k < 3; k++) la[k] = b.getInt();
            if (extended) {
                unc[0] = b.getShort();
                unc[1] = b.getShort();
            }
            b.position(b.position() + 2 * icd);
            if ((indicators & 4) > 0) {
                dmiId = b.get();
                dmiScale = b.getDouble();
                for (int k = 0; k < 3; k++) dmiLeverArm[k] = b.getInt();
                if (extended) dmiUnc = b.getShort();
            }
        }

        /** Metres from the IMU centre; a set flag bit means the value was given from the housing mark. */
        double[] centre(int[] v, int flagBit) {
            double[] r = new double[3];
            for (int i = 0; i < 3; i++) {
                r[i] = v[i] / 10000.0;
                for (int j = 0; (flags & flagBit) > 0 && j < 3; j++) r[i] += INTERNAL_LEVER_ARM[j] * m[i][j];
            }
            return r;
        }
    }

    static void event(int sub, ByteBuffer b, byte[] p) {
        String s = switch (sub) {
            case 1 -> String.format("09/01 zero velocity update: horizontal RMS %.3f m/s, vertical RMS %.3f m/s",
                    (b.getShort(0) & 0xffff) / 1000.0, (b.getShort(2) & 0xffff) / 1000.0);
            case 2 -> String.format("09/02 static heading: heading %.2f deg, ZUPT RMS %.3f m/s, heading RMS %.1f deg",
                    b.getShort(0) / 100.0, (b.getShort(2) & 0xffff) / 1000.0, (p[4] & 0xff) / 10.0);
            case 3 -> String.format("09/03 static geo-pose: lat %.8f deg, lon %.8f deg, height %.3f m, roll %.2f,"
                    + " pitch %.2f, heading %.2f deg, position RMS %.2f m, ZUPT RMS %.3f m/s, heading RMS %.1f deg,"
                    + " roll/pitch valid %b, GNSS disabled %b", b.getDouble(0), b.getDouble(8), b.getFloat(16),
                    b.getShort(20) / 100.0, b.getShort(22) / 100.0, b.getShort(24) / 100.0,
                    (b.getShort(26) & 0xffff) / 100.0, (b.getShort(28) & 0xffff) / 1000.0, (p[30] & 0xff) / 10.0,
                    (p[31] & 1) > 0, (p[31] & 2) > 0);
            case 5 -> String.format("09/05 manual heading: heading %.2f deg, RMS %.2f deg, for initialization %b,"
                    + " for Kalman filter %b", b.getShort(0) / 100.0, b.getShort(2) / 100.0, (p[4] & 1) > 0, (p[4] & 2) > 0);
            default -> null;
        };
        if (s != null) System.out.println(s);
    }

    /** 100 Hz: IMU and DMI while turned on; the other streams once a second. Ends when the link fails. */
    static void stream(OutputStream out) {
        long next = System.nanoTime();
        try {
            for (long n = 0; !Thread.currentThread().isInterrupted(); n++) {
                double t = (System.nanoTime() - T0) / 1e9;
                long gps = System.currentTimeMillis() - 315964800000L + 18000;
                short week = (short) (gps / 604800000L);
                double tow = gps % 604800000L / 1000.0;
                double[] acc = {0.2 * Math.sin(t), 0.2 * Math.cos(t), -9.81 + 0.05 * Math.sin(3 * t)};
                double[] rot = {0.01 * Math.sin(2 * t), 0.01 * Math.cos(2 * t), 2 * Math.PI / 120};
                if (rawImuOn) send(out, 5, 0x08, putAll(le(56).putDouble(t), acc, rot).array());
                if (correctedImuOn) send(out, 5, 0x17, putAll(le(58).putDouble(tow), acc, rot).putShort(week).array());
                if (dmiOn) send(out, 5, 0x0C, le(13).putDouble(t).putInt((int) (t * 5 * 512)).put((byte) 1).array());
                if (n % 100 == 0) slowStreams(out, t, week, tow, gps % 604800000L);
                next = Math.max(next + 10_000_000L, System.nanoTime());
                LockSupport.parkNanos(next - System.nanoTime());
            }
        } catch (IOException e) {
            // link closed
        }
    }

    static void slowStreams(OutputStream out, double t, short week, double tow, long towMs) throws IOException {
        // A 30 m circle every 120 s at 45 N 7 E; lat/lon and angles in radians.
        double w = 2 * Math.PI / 120, ang = w * t, north = 30 * Math.sin(ang), east = 30 * (1 - Math.cos(ang));
        double lat = Math.toRadians(45) + north / 6378137.0, lon = Math.toRadians(7) + east / (6378137.0 * Math.cos(lat));
        double vn = 30 * w * Math.cos(ang), ve = 30 * w * Math.sin(ang), heading = Math.atan2(ve, vn);
        send(out, 5, 0x01, putAll(le(91), new double[]{t, tow, lat, lon, 250 + 0.5 * Math.sin(t / 10), vn, ve,
                0.02 * Math.sin(t / 5), 0.02 * Math.sin(t / 7), 0.01 * Math.cos(t / 9), heading}).put(new byte[]{6, 6, 2}).array());
        for (int antenna = 0; antenna < 2; antenna++) {
            ByteBuffer b = le(19 + 10 * SATS.length).putDouble(t).putDouble(tow).put((byte) 0).put((byte) antenna)
                    .put((byte) SATS.length);
            for (int[] s : SATS) b.put((byte) s[0]).put((byte) s[1]).putFloat((float) (44 + 5 * Math.sin(t / 20 + s[1]) - 2 * antenna))
                    .putFloat((float) (38 + 5 * Math.cos(t / 25 + s[1]) - 2 * antenna));
            send(out, 5, 0x02, b.array());
        }
        for (int type = 0; type < 6; type++) {
            ByteBuffer b = le(12 + 5 * SATS.length).putDouble(t).put((byte) 0).put((byte) 0).put((byte) type).put((byte) 0);
            int count = 0;
            for (int[] s : SATS) {
                if (s[0] != type) continue;
                count++;
                b.put((byte) s[1]).put((byte) (15 + (s[1] * 37 + (int) (t / 60)) % 70)).putShort((short) ((s[1] * 97 + t / 10) % 360))
                        .put((byte) (44 + 5 * Math.sin(t / 20 + s[1])));
            }
            send(out, 5, 0x0A, Arrays.copyOf(b.put(11, (byte) count).array(), 12 + 5 * count));
        }
        ByteBuffer st = le(92).putDouble(t).putShort(week)
                .put((byte) (SATS.length - (int) (t / 10) % 3)).put((byte) 6).putDouble(tow);
        for (int i = 0; i < 9; i++) st.putDouble((i < 3 ? 0.02 : i < 6 ? 0.01 : 0.05) * (1 + 0.2 * Math.sin(t / 10 + i)));
        send(out, 5, 0x09, st.array());
        send(out, 5, 0x16, le(12).putDouble(tow).putFloat((float) (47.3 + 0.001 * Math.sin(t / 30))).array());
        float sepM = le(sep).getFloat(4);
        send(out, 5, 0x0E, le(26).putInt((int) towMs).putShort(week).putFloat((float) ((Math.toDegrees(heading) + 360) % 360))
                .putFloat(0.15f).putFloat(sepM).putFloat((float) (0.3 * Math.sin(t / 9))).putFloat(0.3f).array());
        send(out, 5, 0x26, le(11).putDouble(t).putShort((short) (Math.toDegrees(heading) * 100)).put((byte) 0).array());
        int j = (int) (t % 3);
        send(out, 7, 0x01, le(12).putShort((short) (100 + j)).putShort((short) (20 + j))
                .putShort((short) 1).putShort((short) (10 + j)).putShort((short) (15 + j)).putShort((short) (5 + j)).array());
        send(out, 7, 0x00, le(2).putShort((short) (400 + 37 * j)).array());
    }

    static ByteBuffer putAll(ByteBuffer b, double[]... vs) {
        for (double[] v : vs) for (double d : v) b.putDouble(d);
        return b;
    }

    static void putText(byte[] p, int at, String s) {
        System.arraycopy(s.getBytes(), 0, p, at, s.length());
    }

    static ByteBuffer le(int n) {
        return ByteBuffer.allocate(n).order(ByteOrder.LITTLE_ENDIAN);
    }

    static ByteBuffer le(byte[] p) {
        return ByteBuffer.wrap(p).order(ByteOrder.LITTLE_ENDIAN);
    }

    static byte[] frame(int type, int sub, byte[] p) {
        byte[] f = new byte[p.length + 8];
        f[0] = (byte) 0xAF;
        f[1] = 0x20;
        f[2] = (byte) type;
        f[3] = (byte) sub;
        f[4] = (byte) p.length;
        f[5] = (byte) (p.length >> 8);
        System.arraycopy(p, 0, f, 6, p.length);
        for (int i = 0; i < p.length; i++) {
            f[p.length + 6] += p[i];
            f[p.length + 7] += f[p.length + 6];
        }
        return f;
    }

    static void send(OutputStream out, int type, int sub, byte[] p) throws IOException {
        synchronized (out) {
            out.write(frame(type, sub, p));
            out.flush();
        }
    }
}
