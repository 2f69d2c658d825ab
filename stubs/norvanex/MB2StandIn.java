/*
 * Stand-in for the MB2 GNSS receiver. The receiver is a device and is not rebuilt here; this small
 * program only lets norvanex run without one.
 *
 * It reads and writes the device end of a pty pair as a file (first argument, default
 * ttyS90-device; norvanex opens the other end, ttyS90). It prints each CRLF command it receives on
 * one line and answers:
 *   $PASHQ,RID      -> $PASHR,RID,MB2
 *   $PASHS,...      -> $PASHR,ACK ($PASHS,NME,<msg>,<port>,<ON|OFF>,... also sets that output)
 *   $PASHQ,SNS      -> $PASHR,SNS,<mode>
 *   $PASHQ,POS,REF  -> $PASHR,1,POS,<utc>,<lat>,N,<lon>,E,<height> (the reference position)
 *   $PASHQ,ETH      -> $PASHR,ETH,... (network settings)
 *   $PASHQ,PPS      -> $PASHR,PPS,<period>,<offset>,<edge>
 *   $PASHQ,NTR      -> $PASHR,NTR,ADD=...,PRT=...,LGN=...,PWD=... (NTRIP caster settings)
 *   $PASHQ,NTR,MTP  -> $PASHR,NTR,MTP,OFF (no NTRIP connection)
 * Each second it sends the NMEA outputs set ON: a GSV run of GPS then GLONASS satellites, then
 * $GPGGA, then $GPZDA. The position circles the reference position, the satellites move across the
 * sky with their SNRs, and the times come from the UTC clock.
 *
 * Run: java MB2StandIn.java [device-end-path]
 */

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MB2StandIn {

    private static final double LAT = 48.1173, LON = 11.516667, ALT = 545.4, SEP = 46.9;
    private static final int[] GP = {2, 5, 7, 9, 13, 16, 20, 27};
    private static final int[] GL = {65, 66, 72, 73, 80, 81};
    private static final long T0 = System.currentTimeMillis();
    /** NMEA output state by message name (GGA, GSV, ZDA): the ON/OFF field of the last NME setting. */
    private static final Map<String, String> nme = new ConcurrentHashMap<>();
    private static OutputStream out;

    public static void main(String[] args) throws Exception {
        String path = args.length > 0 ? args[0] : "ttyS90-device";
        InputStream in = new FileInputStream(path);
        out = new FileOutputStream(path);
        Thread stream = new Thread(MB2StandIn::stream);
        stream.setDaemon(true);
        stream.start();
        StringBuilder line = new StringBuilder();
        byte[] buf = new byte[1024];
        for (int n; (n = in.read(buf)) > 0;) {
            for (int i = 0; i < n; i++) {
                if (buf[i] != '\n') {
                    line.append((char) buf[i]);
                } else {
                    String cmd = line.toString().trim();
                    line.setLength(0);
                    if (!cmd.isEmpty())
                        answer(cmd);
                }
            }
        }
    }

    private static void answer(String cmd) throws Exception {
        System.out.println(cmd);
        String[] f = cmd.split(",");
        if (f[0].equals("$PASHS")) {
            if (f.length > 4 && f[1].equals("NME"))
                nme.put(f[2], f[4]);
            send("PASHR,ACK");
            return;
        }
        switch (cmd) {
            case "$PASHQ,RID" -> send("PASHR,RID,MB2");
            case "$PASHQ,SNS" -> send("PASHR,SNS,STANDALONE");
            case "$PASHQ,POS,REF" -> send("PASHR,1,POS," + hms(ZonedDateTime.now(ZoneOffset.UTC)) + ","
                    + latLon(LAT, LON) + "," + fmt("%.4f", ALT));
            case "$PASHQ,ETH" -> send("PASHR,ETH,I,ON,02:00:00:00:00:01,192.0.2.20,DHP=0,ADD=192.0.2.20,"
                    + "MSK=255.255.255.0,GTW=192.0.2.1,DN1=192.0.2.1,DN2=192.0.2.2");
            case "$PASHQ,PPS" -> send("PASHR,PPS,1.0,0.0,R");
            case "$PASHQ,NTR" -> send("PASHR,NTR,ADD=192.0.2.30,PRT=2101,LGN=user,PWD=secret");
            case "$PASHQ,NTR,MTP" -> send("PASHR,NTR,MTP,OFF");
            default -> { }
        }
    }

    /** Sends each body as $body*hh CRLF, hh being the XOR of the body's bytes, all in one write. */
    private static synchronized void send(String... bodies) throws Exception {
        StringBuilder b = new StringBuilder();
        for (String body : bodies) {
            int ck = 0;
            for (char c : body.toCharArray())
                ck ^= c;
            b.append('$').append(body).append('*').append(fmt("%02X", ck)).append("\r\n");
        }
        out.write(b.toString().getBytes(StandardCharsets.US_ASCII));
        out.flush();
    }

    private static void stream() {
        try {
            while (true) {
                Thread.sleep(1000 - System.currentTimeMillis() % 1000);
                ZonedDateTime now = ZonedDateTime.now(ZoneOffset.UTC);
                double t = (System.currentTimeMillis() - T0) / 1000.0;
                List<String> s = new ArrayList<>();
                if ("ON".equals(nme.get("GSV"))) {
                    gsv(s, "GP", GP, t);
                    gsv(s, "GL", GL, t);
                }
                if ("ON".equals(nme.get("GGA"))) {
                    // A 30 m circle around the reference position every 5 minutes.
                    double a = 2 * Math.PI * t / 300;
                    double lat = LAT + 30 * Math.cos(a) / 111320;
                    double lon = LON + 30 * Math.sin(a) / (111320 * Math.cos(Math.toRadians(LAT)));
                    s.add("GPGGA," + hms(now) + "," + latLon(lat, lon) + ",1," + (GP.length + GL.length)
                            + ",0.9," + fmt("%.3f", ALT + 2 * Math.sin(a)) + ",M," + SEP + ",M,,");
                }
                if ("ON".equals(nme.get("ZDA")))
                    s.add("GPZDA," + hms(now) + fmt(",%02d,%02d,%04d,00,00",
                            now.getDayOfMonth(), now.getMonthValue(), now.getYear()));
                if (!s.isEmpty())
                    send(s.toArray(new String[0]));
            }
        } catch (Exception e) {
            e.printStackTrace();
            System.exit(1);
        }
    }

    /** One GSV run, four satellites a sentence; elevation, azimuth and SNR drift with t. */
    private static void gsv(List<String> s, String talker, int[] prns, double t) {
        int n = (prns.length + 3) / 4;
        for (int i = 0; i < n; i++) {
            StringBuilder b = new StringBuilder(fmt("%sGSV,%d,%d,%02d", talker, n, i + 1, prns.length));
            for (int k = 4 * i; k < Math.min(prns.length, 4 * i + 4); k++) {
                int prn = prns[k];
                long el = Math.round(10 + 35 * (1 + Math.sin(2 * Math.PI * t / 600 + prn)));
                long az = Math.round(prn * 37 + t / 10) % 360;
                long snr = Math.round(25 + el / 4.0 + 3 * Math.sin(t / 7 + prn));
                b.append(fmt(",%02d,%02d,%03d,%02d", prn, el, az, snr));
            }
            s.add(b.toString());
        }
    }

    private static String hms(ZonedDateTime t) {
        return fmt("%02d%02d%02d.%02d", t.getHour(), t.getMinute(), t.getSecond(), t.getNano() / 10_000_000);
    }

    /** ddmm.mmmmmmm,N|S,dddmm.mmmmmmm,E|W */
    private static String latLon(double lat, double lon) {
        return ddmm(Math.abs(lat), "%02d") + (lat < 0 ? ",S," : ",N,")
                + ddmm(Math.abs(lon), "%03d") + (lon < 0 ? ",W" : ",E");
    }

    private static String ddmm(double deg, String dd) {
        int d = (int) deg;
        return fmt(dd, d) + fmt("%010.7f", (deg - d) * 60);
    }

    private static String fmt(String f, Object... v) {
        return String.format(Locale.ROOT, f, v);
    }
}
