package beltara.utils;

import java.io.FileInputStream;
import java.io.FileWriter;

/**
 * Class to parse and decode messages stored in a binary file.
 */
public class DataDecoder {
    /**
     * These controls if the data is to be output in roll pitch or quaternion
     */
    private boolean toConvert = true;
    /**
     * These controls if the DMI data is to be decoded and output
     */
    private boolean outputDMI = false;
    /**
     * Output files where we are going to save the data
     */
    private FileWriter out1, out2, out13, out16, outKML, out12, out20, out27;
    /**
     * Decimation factor for the measurements sent to the KML.
     */
    private int decimation;
    /**
     * Number of measurements processed
     */
    private int count = 0;
    /**
     * Input file and buffer for the message parser
     */
    private FileInputStream in;
    /**
     * Read only by initParser. It must be at least 1000, because frames up to that size are
     * accepted. A smaller buffer makes parseData throw and return -1. messageParser ignores it and
     * uses its own 2048 bytes.
     */
    private int MAX_BUFFER_SIZE = 2048;
    private byte[] messageBuffer;

    /**
     * Parser state kept between calls to parseData
     */
    private int index = 0;
    /**
     * sync1Found is set after 0xAF and sync2Found after the 0x20 that follows. Any other byte
     * after 0xAF clears both and restarts the search at the next byte.
     */
    private boolean sync1Found = false;
    private boolean sync2Found = false;
/**
 * Decide whether the output format is roll, pitch and heading or quaternion
 * @param cv true: convert to roll, pitch and heading; false: leave as quaternion
 */

public void setConversion(boolean cv)
{
    // Must be set before initParser, which picks the nav file header from it.
    toConvert = cv;
}
    /**
     * Decide whether the DMI data is decoded and written to its own file.
     *
     * @param outdmi if the dmi is to be decoded and output as well.
     */
    public void setOutputDMI(boolean outdmi) {
        // Must be set before initParser. The DMI file is only created there, and enabling DMI
        // later makes each DMI message fail without output.
        outputDMI = outdmi;
    }

    /**
     * Choose how many messages to skip when generating the KML file. For example, if 100 is chosen,
     * then while every message is output to the text files, only every 100th message is output to the KML.
     *
     * @param dec value of the decimation factor
     */
    public void setDecimation(int dec) {
        decimation = dec;
    }
    /**
     * Maximum size for the message parser
     *
     * @param maxSize in bytes
     */
    public void setMaxBufferSize(int maxSize) {
        // Takes effect at the next initParser, which allocates messageBuffer.
        MAX_BUFFER_SIZE = maxSize;
    }
    /**
     * Converts a quaternion into Euler angles (roll, pitch, and heading)
     *
     * @param q quaternion (q0, q1, q2, q3).
     * @return phi: roll, theta: pitch, and psi: heading
     */
    private double[] convert(float[] q) {
        // Square of the quaternion entries
        double q0 = q[0] * q[0];
        double q1 = q[1] * q[1];
        double q2 = q[2] * q[2];
        double q3 = q[3] * q[3];

        // Some of the entries from the DCM
        double c31 = 2.0f * (q[1] * q[3] - q[0] * q[2]);
        double c32 = 2.0f * (q[2] * q[3] + q[0] * q[1]);
        double c33 = (q0 - q1 - q2 + q3);

        // res holds roll, pitch, heading in radians, in that order; callers multiply by 180/PI.
        // The products above are computed in float, so the angles carry float precision.
        double[] res = new double[3];
        // Pitch uses atan over the root of the other two terms, not asin. That keeps it within
        // plus or minus 90 degrees, and a quaternion scaled away from unit length gives the same
        // angle.
        res[1] = Math.atan(-c31 / Math.sqrt(c32 * c32 + c33 * c33));

        // For a unit quaternion c31 is minus the sine of pitch, so 0.999 is about 87.4 degrees.
        // Beyond that roll and heading are set to NaN. They then print as "NaN" in the nav file
        // and in the KML values and icon heading.
        if (Math.abs(c31) < 0.999) {
            double c11 = (q0 + q1 - q2 - q3);
            double c21 = 2.0f * (q[1] * q[2] + q[0] * q[3]);
            res[0] = Math.atan2(c32, c33);
            res[2] = Math.atan2(c21, c11);
        } else {
            res[0] = Double.NaN;
            res[2] = Double.NaN;
        }

        return res;
    }

    private static final String[] KFVars =
            { "Computer time (s), ", "GPS time (s), ", "Latitude (deg), ", "Longitude (deg), ", "Altitude (m), ",
                    "Vel N (m/s), ", "Vel E (m/s), ", "Vel D (m/s), ", "Roll (deg), ", "Pitch (deg), ",
                    "Heading (deg), ", "Pos Mode, ", "Vel Mode, ", "Att Mode" };
    private static final String[] signalVars =
            {"GPS time, ", "Receiver ID, ", "Antenna ID, ", "SV system, ", "SVID, ", "L1 (C/N0), ", "L2 (C/N0)"};
    private static final String[] navigationVars1 =
            {"GPS week, ", "Time of week (s), ", "Align mode, ", "Latitude (deg), ", "Longitude (deg), ", "Altitude (m), ", "Vel N (m/s), ", "Vel E (m/s), ", "Vel D (m/s), ", "Roll (deg), ",
                    "Pitch (deg), ", "Heading (deg), ", "Accel X (m/s^2), ", "Accel Y (m/s^2), ", "Accel Z (m/s^2), ", "Rot rate X (deg/s), ", "Rot rate Y (deg/s), ", "Rot rate Z (deg/s), ",
                    "Pos RMS N (m), ", "Pos RMS E (m), ", "Pos RMS D (m), ", "Vel RMS N (m/s), ", "Vel RMS E (m/s), ", "Vel RMS D (m/s), ", "Att RMS N (deg), ",
                    "Att RMS E (deg), ", "Att RMS D (deg)"};

    private static final String[] navigationVars2 =
            {"GPS week, ", "Time of week (s), ", "Align mode, ", "Latitude (deg), ", "Longitude (deg), ", "Altitude (m), ", "Vel N (m/s), ", "Vel E (m/s), ", "Vel D (m/s), ", "Att q0, ",
                    "Att q1, ", "Att q2, ", "Att q3, ", "Accel X (m/s^2), ", "Accel Y (m/s^2), ", "Accel Z (m/s^2), ", "Rot rate X (deg/s), ", "Rot rate Y (deg/s), ", "Rot rate Z (deg/s), ",
                    "Pos RMS N (m), ", "Pos RMS E (m), ", "Pos RMS D (m), ", "Vel RMS N (m/s), ", "Vel RMS E (m/s), ", "Vel RMS D (m/s), ", "Att RMS N (deg), ",
                    "Att RMS E (deg), ", "Att RMS D (deg)"};

    private static final String[] timeSync =
            { "System computer time, ", "Bias with respect to GPS time" };

    private static final String[] dmiVars =
            { "System time (s), ", "Pulse Count" };

    private static final String[] gnssLeverArmCalibration =
            { "Computer time (s), ", "Lever arm X in body frame (m), ", "Lever arm Y in body frame (m), ", "Lever arm Z in body frame (m), ",
                    "Variance X (m^2), ", "Variance Y (m^2), ", "Variance Z (m^2), ", "Antenna indicator" };
    private static final String[] TiltAndHorizontalSpeed =
            {"GPS time of week(s), ", "Pitch (deg), ", "Roll (deg), ", "Pitch RMS (deg), ", "Roll RMS (deg), ", "Horizontal speed over ground (m/s), ", "Alignment status"};

    /*
     * Names of the alignment and position/velocity modes
     */
    public static final String[] alignMode = {"INVALID", "COARSE", "FINE"};
    public static final String[] PosVelMode = {"INVALID", "DEAD_REKON", "STAND_ALONE", "PPP", "CODE_DIFF", "RTK_FLOAT", "RTK_FIXED", "USER_AIDING"};

    /**
     * Write the message content for Kalman Filter messages
     * @param message the message content
     */
    private void outputKFMessage(byte[] message) {
        try {
            // Writes computer time and GPS time
            int offset = 6;
            // Computer time and GPS time are two doubles at bytes 6..21.
            for (int i = 0; i < 2; i++) {
                long data = 0;
                // Bytes are little-endian, least significant first. The & 0xFF stops sign
                // extension of bytes above 0x7F. The cast to long must come before the shift,
                // because an int shift by 32 or more wraps (a shift by 32 acts as a shift by 0).
                // The same pattern builds every double here and, without the cast, every float.
                for (int k = 0; k < 64; k += 8)
                    data = data | ((long) (message[offset++] & 0xFF) << k);
                out1.write(String.format("%.6f", Double.longBitsToDouble(data)) + ",");
            }

            // Writes latitude and longitude in degrees
            offset = 22;
            // Latitude and longitude arrive in radians here, unlike the navigation message, whose
            // values at bytes 14..29 are written unconverted.
            for (int i = 0; i < 2; i++) {
                long data = 0;
                for (int k = 0; k < 64; k += 8)
                    data = data | ((long) (message[offset++] & 0xFF) << k);
                out1.write(String.format("%.12f", Double.longBitsToDouble(data) * 180 / Math.PI) + ",");
            }

            // Writes altitude, velocities, and attitude angles.
            offset = 38;
            // Seven doubles at bytes 38..93: altitude, velocity N, E, D, then roll, pitch,
            // heading. i > 3 selects the three angles for conversion to degrees.
            for (int i = 0; i < 7; i++) {
                long data = 0;
                for (int k = 0; k < 64; k += 8)
                    data = data | ((long) (message[offset++] & 0xFF) << k);

                if (i > 3)
                    out1.write(String.format("%.4f", Double.longBitsToDouble(data) * 180 / Math.PI) + ",");
                else
                    out1.write(String.format("%.4f", Double.longBitsToDouble(data)) + ",");
            }
            // Bytes 94 and 95 index PosVelMode (0..7) and byte 96 indexes alignMode (0..2). A
            // larger value throws; the catch prints the trace and the row is left without its
            // newline, so the next row continues on the same line.
            out1.write(PosVelMode[message[94] & 0xFF] + ",");
            out1.write(PosVelMode[message[95] & 0xFF] + ",");
            out1.write(alignMode[message[96] & 0xFF]);
            out1.write("\n");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * The time for this message is the double at bytes 14..21; bytes 6..13 are not read.
     */
    private void outputSignal(byte[] message)
    {
        try {
            long dataL = 0;
            int m = 14;
            for (int k = 0; k < 64; k+=8)
                dataL = dataL|((long) (message[m++] & 0xFF) << k);
            // Byte 24 is the satellite count. Each satellite takes 10 bytes from byte 25: system,
            // SV id, then L1 and L2 as floats. Three satellites end at byte 54, and a count of
            // zero writes no row.
            int satellitesNum = message[24] & 0xFF;
            int offset = 25;
            for (int i = 0; i < satellitesNum; i++)
            {
                // Time, receiver id and antenna id are repeated on each satellite row. The time
                // uses the default double text, not a fixed number of decimals.
                out2.write(Double.longBitsToDouble(dataL) + ",");
                out2.write((message[22] & 0xFF) + ",");//receiver id
                out2.write((message[23] & 0xFF )+ ",");//antenna id
                out2.write((message[offset++] & 0xFF )+ ",");//SV system
                out2.write((message[offset++] & 0xFF )+ ",");//SVID
                int data = 0;
                for (int j = 0; j < 32; j += 8)
                    data |= (message[offset++] & 0xFF) << j;
                out2.write(Float.intBitsToFloat(data) + ",");//L1

                data = 0;
                for (int j = 0; j <32; j += 8)
                    data |= (message[offset++] & 0xFF ) << j;
                out2.write(Float.intBitsToFloat(data) + " ");//L2
                out2.write("\n");
                }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Write the message content for Navigation messages
     * @param message the message content
     */
    private void outputNavigationMessage(byte[] message) {
        // The GPS week is an unsigned 16-bit value stored at bytes 122-123, after the RMS block,
        // though it is written first.
        try {
            // GPS week
            int gpsWeek = ((int) message[123] & 255) << 8;
            gpsWeek = gpsWeek | ((int) message[122] & 255);
            out13.write(gpsWeek + ",");

            // Time of the week
            long data_l = 0;
            int offset = 6;
            for (int k = 0; k < 64; k += 8)
                data_l = data_l | ((long) (message[offset++] & 0xFF) << k);
            out13.write(String.format("%.6f", Double.longBitsToDouble(data_l)) + ",");

            // Align, Latitude, Longitude, Altitude
            out13.write(alignMode[((int) message[124]) & 255] + ",");
            // Latitude and longitude are doubles at bytes 14..21 and 22..29. Altitude follows as a
            // float at 30..33.
            offset = 14;
            for (int i = 0; i < 2; i++) {
                data_l = 0;
                for (int k = 0; k < 64; k += 8)
                    data_l = data_l | ((long) (message[offset++] & 0xFF) << k);
                out13.write(String.format("%.9f", Double.longBitsToDouble(data_l)) + ",");
            }
            int data = 0;
            for (int i = 30, s = 0; i < 34; i++, s += 8)
                data = data | (message[i] & 0xFF) << s;
            out13.write(String.format("%.4f", Float.intBitsToFloat(data)) + ",");

            // Velocities N,E,D
            offset = 34;
            for (int n = 0; n < 3; n++) {
                data = 0;
                for (int k = 0; k < 32; k += 8)
                    data = data | (message[offset++] & 0xFF) << k;
                out13.write(String.format("%.4f", Float.intBitsToFloat(data)) + ",");
            }
            // Quaternion
            float q[] = new float[4];
            offset = 46;
            for (int n = 0; n < 4; n++) {
                data = 0;
                for (int k = 0; k < 32; k += 8)
                    data = data | (message[offset++] & 0xFF) << k;
                q[n] = Float.intBitsToFloat(data);
            }
            // The column count depends on toConvert: three angles or four quaternion terms. The
            // header was chosen from toConvert when initParser ran, so a later setConversion call
            // misaligns the columns.
            if (toConvert) {
                // If converting quaternion to Euler
                double[] res;
                res = convert(q);
                // Roll,Pitch,Heading
                for (int n = 0; n < 3; n++) {
                    out13.write(String.format("%.4f", res[n] * 180 / Math.PI) + ",");
                }
            } else {
                for (int n = 0; n < 4; n++) {
                    out13.write(String.format("%.6e", q[n]) + ",");
                }
            }
            // Acceleration and rates
            offset = 62;
            // Six floats at bytes 62..85: acceleration X, Y, Z, then rotation rate X, Y, Z.
            for (int n = 0; n < 6; n++) {
                data = 0;
                for (int k = 0; k < 32; k += 8)
                    data = data | (message[offset++] & 0xFF) << k;
                out13.write(String.format("%.6f", Float.intBitsToFloat(data)) + ",");
            }
            // Position, velocity and attitude RMS
            offset = 86;
            // Nine floats at bytes 86..121: position, velocity and attitude RMS, each N, E, D.
            for (int n = 0; n < 9; n++) {
                data = 0;
                for (int k = 0; k < 32; k += 8)
                    data = data | (message[offset++] & 0xFF) << k;
                out13.write(String.format("%.4f", Float.intBitsToFloat(data)) + ",");
            }
            out13.write("\n");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Time is a double at bytes 6..13 and the pulse count a signed 32-bit value at 14..17. Any
     * exception only prints its trace. That includes a null out12 when setOutputDMI(true) is
     * called after initParser.
     */
    private void outputDMIData(byte[] message)
    {
        try {
            // DMIData time
            long data_l = 0;
            int offset = 6;
            for (int i = 0; i < 64; i += 8)
                data_l = data_l | ((long) (message[offset++] & 0xFF) << i);
            out12.write(String.format("%.6f", Double.longBitsToDouble(data_l)) + ",");
            // Number of pulse

            int data = 0;
            offset=14;
            for (int i = 0; i < 32; i += 8)
                data = data | (message[offset++] & 0xFF) << i;
            out12.write("" + data);
            out12.write("\n");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Write the message content for Time Synchronization messages.
     *
     * @param message the message content
     */

    private void outputTimeSyncMessage(byte[] message) {
        // Two doubles at bytes 6..13 and 14..21. The second column has no trailing comma.
        try {
            long data = 0;
            int offset = 6;
            for (int i = 0; i < 64; i += 8)
                data = data | ((long) (message[offset++] & 0xFF) << i);
            out16.write(String.format("%.6f", Double.longBitsToDouble(data)) + ",");

            long data1 = 0;
            int offset1 = 14;
            for (int i = 0; i < 64; i += 8)
                data1 = data1 | ((long) (message[offset1++] & 0xFF) << i);
            out16.write(String.format("%.6f", Double.longBitsToDouble(data1)) + "");
            out16.write("\n");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    /**
     * Layout: time double at 6, three lever-arm doubles at 14..37, three variance doubles at
     * 38..61, indicator byte at 62. The indicator is written as a signed byte, so values above 127
     * appear negative.
     */
    private void outputGNSSLeverArmCalibration(byte[] message)
    {

        try {
            long data = 0;
            int offset = 6;
            for (int i = 0; i < 64; i += 8 )
                data = data | ((long) (message[offset++] & 0xFF) << i);
            out20.write(String.format("%.6f", Double.longBitsToDouble(data)) + ",");

            for(int i = 0; i<3 ; i++)
            {
                 data = 0;
                for(int k = 0; k < 64 ; k +=8)
                    data = data | ((long) (message[offset++] & 0xFF) << k);
                out20.write(String.format("%.4f", Double.longBitsToDouble(data)) + ",");

            }
            for(int j = 0; j < 3 ; j++)
            {
                data =0;
                for(int k = 0; k < 64; k+=8)
                    data = data |((long) (message[offset++] & 0xFF) <<k);
                out20.write(String.format("%.6f", Double.longBitsToDouble(data)) + ",");

            }

            out20.write("" + message[offset]);
            out20.write("\n");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }
    /**
     * Time double at 6..13, then five floats at 14..33. The alignment byte at 34 is written
     * signed, as with the lever-arm indicator.
     */
    private void outputTiltAndHorizontalSpeedMessage(byte[] message) {
        try {

            long data = 0;
            for (int i = 6, s = 0; i < 14; i++, s += 8)
            {
                data = data | ((long) (message[i] & 0xFF) << s );
            }
            out27.write(String.format("%.6f", Double.longBitsToDouble(data)) + ",");//GPS Time of week

            int data_i = 0;
            for(int i = 14, s = 0; i < 18 ; i++, s+=8)
                data_i |= (message[i]&0xFF) <<s;
            out27.write(String.format("%.4f", Float.intBitsToFloat(data_i)) + ",");// Pitch

            data_i = 0;
            for(int i = 18, s = 0; i < 22 ; i++, s+=8)
                data_i |= (message[i]&0xFF) <<s;
            out27.write(String.format("%.4f", Float.intBitsToFloat(data_i)) + ",");// Roll

            data_i = 0;
            for(int i = 22, s = 0; i < 26 ; i++, s+=8)
                data_i |= (message[i]&0xFF) <<s;
            out27.write(String.format("%.4f", Float.intBitsToFloat(data_i)) + ",");// PRMS
            data_i = 0;
            for(int i = 26, s = 0; i < 30 ; i++, s+=8)
                data_i |= (message[i]&0xFF) <<s;
            out27.write(String.format("%.4f", Float.intBitsToFloat(data_i)) + ",");// RRMS
            data_i = 0;
            for(int i = 30, s = 0; i < 34 ; i++, s+=8)
                data_i |= (message[i]&0xFF) <<s;
            out27.write(String.format("%.4f", Float.intBitsToFloat(data_i)) + ",");// horizontal speed
            out27.write(""+ message[34]);// align status

            out27.write("\n");
        }

        catch (Exception e)
        {
            e.printStackTrace();
        }
    }


    /**
     * Written once by initParser. Placemarks refer to the "track" style through styleUrl.
     */
    private void generateKMLHeaders() {
        try {
            outKML.write("<?xml version = \"1.0\" encoding = \"UTF-8\"?>\n" +
                    "<kml xmlns=\"http://www.opengis.net/kml/2.2\"\n" +
                    "     xmlns:gx = \"http://www.google.com/kml/ext/2.2\" > \n" +
                    "<Document>\n" +
                    "   <name>Compact Realtime Solution</name>\n" +
                    "   <snippet>AINS solution created by Example Navigation Inc.</snippet>\n" +
                    "      <Style id=\"circ\">\n" +
                    "         <IconStyle>\n" +
                    "            <color>fff5005a</color>\n" +
                    "            <colorMode>normal</colorMode>\n" +
                    "            <scale> 0.40</scale>\n" +
                    "            <Icon>\n" +
                    "               <href>http://maps.google.com/mapfiles/kml/shapes/placemark_circle.png</href>\n" +
                    "            </Icon>\n" +
                    "         </IconStyle>\n" +
                    "         <LabelStyle>\n" +
                    "            <color>fff5005a</color>\n" +
                    "            <scale>7.000000e-01</scale>\n" +
                    "         </LabelStyle>\n" +
                    "      </Style>\n" +
                    "      <Style id=\"track\">\n" +
                    "         <IconStyle>\n" +
                    "            <color>fff5005a</color>\n" +
                    "            <colorMode>normal</colorMode>\n" +
                    "            <scale> 0.40</scale>\n" +
                    "            <Icon>\n" +
                    "               <href>http://maps.google.com/mapfiles/kml/shapes/track.png</href>\n" +
                    "            </Icon>\n" +
                    "         </IconStyle>\n" +
                    "         <LabelStyle>\n" +
                    "            <color>fff5005a</color>\n" +
                    "            <scale>7.000000e-01</scale>\n" +
                    "         </LabelStyle>\n" +
                    "      </Style>\n");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Must follow the last placemark; closeParser writes it before closing the file.
     */
    private void generateKMLEnding() {
        try {
            outKML.write("</Document>\n</kml>");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Week, time, position, velocity and quaternion use the same offsets as
     * outputNavigationMessage. Attitude here is always converted to angles, whatever toConvert is.
     */
    private void generateKMLData(byte[] message) {
        try {
            outKML.write("   <Placemark>\n" +
                    "      <ExtendedData>\n");
            // GPS week
            int gpsWeek = ((int) message[123] & 255) << 8;
            gpsWeek = gpsWeek | ((int) message[122] & 255);
            outKML.write("         <Data name=\"Week\">\n" +
                    "         <value>" + gpsWeek + "</value>\n" +
                    "         </Data>\n");

            // Time of the week
            long data_l = 0;
            int offset = 6;
            for (int k = 0; k < 64; k += 8)
                data_l = data_l | ((long) (message[offset++] & 0xFF) << k);
            outKML.write("         <Data name=\"GPS Time\">\n" +
                    "         <value>" + String.format("%.3f", Double.longBitsToDouble(data_l)) + "</value>\n" +
                    "         </Data>\n");

            // Latitude, Longitude, Altitude
            data_l = 0;
            offset = 14;
            for (int k = 0; k < 64; k += 8)
                data_l = data_l | ((long) (message[offset++] & 0xFF) << k);
            String latitude = String.format("%.9f", Double.longBitsToDouble(data_l));
            outKML.write("         <Data name=\"Latitude (deg)\">\n" +
                    "         <value>" + latitude + "</value>\n" +
                    "         </Data>\n");
            data_l = 0;
            offset = 22;
            for (int k = 0; k < 64; k += 8)
                data_l = data_l | ((long) (message[offset++] & 0xFF) << k);
            String longitude = String.format("%.9f", Double.longBitsToDouble(data_l));
            outKML.write("         <Data name=\"Longitude (deg)\">\n" +
                    "         <value>" + longitude + "</value>\n" +
                    "         </Data>\n");

            int data = 0;
            for (int i = 30, s = 0; i < 34; i++, s += 8)
                data = data | (message[i] & 0xFF) << s;
            String height = String.format("%.3f", Float.intBitsToFloat(data));
            outKML.write("         <Data name=\"Height (m)\">\n" +
                    "         <value>" + height + "</value>\n" +
                    "         </Data>\n");

            // Velocities
            outKML.write("         <Data name=\"Vel NED (m/s)\">\n" +
                    "         <value>");
            offset = 34;
            for (int n = 0; n < 3; n++) {
                data = 0;
                for (int k = 0; k < 32; k += 8)
                    data = data | (message[offset++] & 0xFF) << k;
                outKML.write(String.format("%.3f", Float.intBitsToFloat(data)) + " ");
            }
            outKML.write("</value>\n" +
                    "         </Data>\n");

            // Quaternion
            float q[] = new float[4];
            offset = 46;
            for (int n = 0; n < 4; n++) {
                data = 0;
                for (int k = 0; k < 32; k += 8)
                    data = data | (message[offset++] & 0xFF) << k;
                q[n] = Float.intBitsToFloat(data);
            }
            // Roll, Pitch, Heading
            outKML.write("         <Data name=\"Roll, Pitch, Heading (deg)\">\n" +
                    "         <value>");
            double[] res;
            // res is used again for the icon heading. The coordinates element takes longitude
            // first, then latitude and height, as KML requires.
            res = convert(q);
            for (int n = 0; n < 3; n++) {
                outKML.write(String.format("%.3f", res[n] * 180 / Math.PI) + " ");
            }
            outKML.write("</value>\n" +
                    "         </Data>\n");

            // Position RMS
            outKML.write("         <Data name=\"Pos RMS NED (m)\">\n" +
                    "         <value>");
            offset = 86;
            for (int n = 0; n < 3; n++) {
                data = 0;
                for (int k = 0; k < 32; k += 8)
                    data = data | (message[offset++] & 0xFF) << k;
                outKML.write(String.format("%.3f", Float.intBitsToFloat(data)) + " ");
            }
            outKML.write("</value>\n" +
                    "         </Data>\n");

            // Velocity RMS
            outKML.write("         <Data name=\"Vel RMS NED (m/s)\">\n" +
                    "         <value>");
            offset = 98;
            for (int n = 0; n < 3; n++) {
                data = 0;
                for (int k = 0; k < 32; k += 8)
                    data = data | (message[offset++] & 0xFF) << k;
                outKML.write(String.format("%.3f", Float.intBitsToFloat(data)) + " ");
            }
            outKML.write("</value>\n" +
                    "         </Data>\n");

            // Attitude RMS
            outKML.write("         <Data name=\"Att RMS NED (deg)\">\n" +
                    "         <value>");
            offset = 110;
            for (int n = 0; n < 3; n++) {
                data = 0;
                for (int k = 0; k < 32; k += 8)
                    data = data | (message[offset++] & 0xFF) << k;
                outKML.write(String.format("%.3f", Float.intBitsToFloat(data)) + " ");
            }
            outKML.write("</value>\n" +
                    "         </Data>\n" +
                    "      </ExtendedData>\n");

            // Style
            outKML.write("      <styleUrl>#track</styleUrl>\n" +
                    "      <Style> <IconStyle>  <heading>" + String.format("%.3f", res[2] * 180 / Math.PI) + "</heading> </IconStyle>  </Style>\n");

            // Point
            outKML.write("      <Point>\n" +
                    "         <coordinates>" + longitude + "," + latitude + "," + height + "</coordinates>\n" +
                    "      </Point>\n");

            outKML.write("   </Placemark>\n");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Check if the complete message has been received and it is the correct message ID. If so, parse the
     * message content.
     *
     * @param message message content
     */
    private void outputMessage(byte[] message) {
        // Check if message id is correct
        if ((message[2] & 0xFF) != 5)
            return;
        // Compute the two running-sum checksums over the payload and compare with the ones in the message
        int len = ((((message[5]) & 0xFF) << 8) | ((message[4]) & 0xFF));
        // Both checksums are kept in bytes, so they wrap modulo 256. B adds every new value of A,
        // which makes it depend on byte order as well as content. The two bytes right after the
        // payload must match, otherwise the frame is dropped without any output. Frames whose byte
        // 2 is not 5 are also dropped.
        byte checksumA = 0, checksumB = 0;
        for (int i = 6; i < 6 + len; i++) {
            checksumA += message[i];
            checksumB += checksumA;
        }
        if ((checksumA != message[len + 6]) || (checksumB != message[len + 7]))
            return;

        // Choose function to be called depending on message type (ICD id)
        switch (message[3] & 0xFF) {
            // Byte 3 selects the decoder. Other types pass the checks and are ignored.
            case 1:
                // Call KF message decoder
                outputKFMessage(message);
                break;

            case 2:
                outputSignal(message);
                break;
            case 12:
                // Call DMI decoder
                if (outputDMI)
                    outputDMIData(message);
                break;

            case 13:
                // Call Navigation message decoder
                outputNavigationMessage(message);
                // count only increases for navigation messages, so the decimation applies to them
                // alone.
                count++;
                // decimation must be positive before the first navigation message. At zero the
                // modulo throws ArithmeticException; outputMessage does not catch it, so
                // messageParser returns 4 and parseData returns -1. With 100, placemarks come from
                // navigation messages 100, 200 and so on.
                if (count % decimation == 0)
                    generateKMLData(message);
                break;

            case 16:
                // Call Time sync decoder
                outputTimeSyncMessage(message);
                break;
            case 20:
                // Call GNSS Lever Arm Calibration
                outputGNSSLeverArmCalibration(message);
                break;
            case 27:
                // Call Tilt angle and horizontal speed
                outputTiltAndHorizontalSpeedMessage(message);
                break;
        }
    }

    /**
     * Create the output files and allocates space for the input buffer.
     *
     * @param filePath   path of the input Raw data file
     * @param folderPath path of the output folder
     * @param filename   name of the files containing the decoded data. The content can be:
     *                   filename_kf.txt //Kalman Filter solution
     *                   filename_signal.txt //Satellite signal strengths
     *                   filename_nav.txt //Navigation solution
     *                   filename_dmi.txt //DMI data (need to enable it by calling setOutputDMI)
     *                   filename_timeSync.txt //Clock information
     *                   filename_gnssleverarmcalibration.txt //GNSS lever arm calibration
     *                   filename_tiltandhorizontalspeed.txt //Tilt angles and horizontal speed
     *                   filename.kml //Navigation solution in Google Earth format
     * @return 0 if everything is fine.
     *         -1 if error opening the input file.
     *         -2 if error creating the output files.
     */
    public int initParser(String filePath, String folderPath, String filename) {
        // initParser reads MAX_BUFFER_SIZE, outputDMI and toConvert. Setter calls made after it do
        // not change the buffer, the DMI file or the nav header.
        try {
            in = new FileInputStream(filePath);
        } catch (Exception e) {
            return -1;
        }
        messageBuffer = new byte[MAX_BUFFER_SIZE];
        try {
            // Paths are joined by plain concatenation, so folderPath needs its trailing separator:
            // "out/" and "run" give "out/run_kf.txt".
            out1 = new FileWriter(folderPath + filename + "_kf.txt");
            out2 = new FileWriter(folderPath + filename + "_signal.txt");
            out13 = new FileWriter(folderPath + filename + "_nav.txt");
            out16 = new FileWriter(folderPath + filename + "_timeSync.txt");
            outKML = new FileWriter(folderPath + filename + ".kml");
            out20 = new FileWriter(folderPath + filename +"_gnssleverarmcalibration.txt");
            out27 = new FileWriter(folderPath + filename +"_tiltandhorizontalspeed.txt");
            // out12 stays null unless DMI output was enabled before this call.
            if (outputDMI)
                out12 = new FileWriter(folderPath + filename + "_dmi.txt");
            // Write header to files
            for (String v : KFVars)
                out1.write(v);
            out1.write("\n");

            for (String v : signalVars)
                out2.write(v);
            out2.write("\n");

            if (toConvert) {
                for (String v : navigationVars1)
                    out13.write(v);
            } else {
                for (String v : navigationVars2)
                    out13.write(v);
            }

            out13.write("\n");

            if (outputDMI)
            {
                for (String v: dmiVars)
                    out12.write(v);
                out12.write("\n");
            }
            for (String v : timeSync)
                out16.write(v);
            out16.write("\n");
            for(String v : gnssLeverArmCalibration)
                out20.write(v);
            out20.write("\n");
            for(String v : TiltAndHorizontalSpeed)
                out27.write(v);
            out27.write("\n");
            generateKMLHeaders();
        } catch (Exception e) {
            // Error opening the output files
            return -2;
        }

        return 0;
    }

    /**
     * Extract and decode all the messages from the input file.
     *
     * @param filePath   path of the input Raw data file
     * @param folderPath path of the output folder
     * @param filename   name of the files containing the decoded data (see initParser).
     * @return 1 if end of file reached.
     * 2 if error opening the input file.
     * 3 if error creating the output files.
     * 4 if error reading from the input file.
     */
    public int messageParser(String filePath, String folderPath, String filename) {
        // Opens, reads to the end and closes in a single call. Scanner state is local, separate
        // from the fields parseData uses, so a partial frame left by parseData is not continued
        // here.
        int res = initParser(filePath, folderPath, filename);
        if (res == -1) {
            return 2;
        }
        if (res == -2) {
            closeParser();
            return 3;
        }
        int _index = 0;
        byte[] _messageBuffer = new byte[2048];
        boolean _sync1Found = false;
        boolean _sync2Found = false;
        byte[] buffer = new byte[1024];
        try {
            int num;
            // FileInputStream.read returns -1 at end of file, which ends the loop.
            while ((num = in.read(buffer)) > 0) {
                for (int i = 0; i < num; i++) {
                    if (!_sync1Found) {
                        if ((buffer[i] & 0xFF) == 0xAF) {
                            _sync1Found = true;
                            _messageBuffer[_index++] = buffer[i];
                        }
                    } else {
                        if (!_sync2Found) {
                            if ((buffer[i] & 0xFF) == 0x20) {
                                _sync2Found = true;
                                _messageBuffer[_index++] = buffer[i];
                            } else {
                                _sync1Found = false;
                                _index = 0;
                            }
                        } else {
                            _messageBuffer[_index++] = buffer[i];
                        }
                    }
                    if (_index >= 6) {
                        // Frame layout: two sync bytes 0xAF 0x20, an id byte, a type byte, a
                        // 16-bit little-endian payload length at bytes 4-5, the payload from byte
                        // 6, then two checksum bytes. The total is therefore payload plus 8, so a
                        // 120-byte payload makes a 128-byte frame. A total over 1000 drops the
                        // frame, and scanning for 0xAF resumes at the next byte.
                        int len = ((((_messageBuffer[5]) & 0xFF) << 8) | ((_messageBuffer[4]) & 0xFF)) + 8;
                        if (len > 1000) {
                            _index = 0;
                            _sync1Found = false;
                            _sync2Found = false;
                        } else {
                            if (_index == len) {
                                _index = 0;
                                _sync1Found = false;
                                _sync2Found = false;
                                outputMessage(_messageBuffer);
                            }
                        }
                    }
                }
            }
            // A failure to close is reported as 4, the same code as a read error or a zero
            // decimation.
            if (closeParser() < 0)
                throw new Exception();
            res = 1;
        } catch (Exception e) {
            //Error reading from the input file.
            e.printStackTrace();
            closeParser();
            return 4;
        }
        return res;
    }

    /**
     * Read new Raw data from the input file and parse and decode the messages it contains.
     *
     * @param length number of bytes to be parsed and decoded.
     * @return -1 an exception occured
     * 0 end of stream reached
     * positive number: bytes read correctly.
     */
    public int parseData(int length) {
            // initParser must run first. The scanner state lives in fields, so a frame split
            // across two calls is completed on the next one. Files are not closed here; call
            // closeParser. A length of 0 reads nothing and also returns 0, like end of stream.
            int num;
            try {
                byte[] buffer = new byte[length];
                num = in.read(buffer);
                for (int i = 0; i < num; i++) {
                    if (!sync1Found) {
                        if ((buffer[i] & 0xFF) == 0xAF) {
                            sync1Found = true;
                            messageBuffer[index++] = buffer[i];
                        }
                    } else {
                        if (!sync2Found) {
                            if ((buffer[i] & 0xFF) == 0x20) {
                                sync2Found = true;
                                messageBuffer[index++] = buffer[i];
                            } else {
                                sync1Found = false;
                                index = 0;
                            }
                        } else {
                            messageBuffer[index++] = buffer[i];
                        }
                    }
                    if (index >= 6) {
                        int len = ((((messageBuffer[5]) & 0xFF) << 8) | ((messageBuffer[4]) & 0xFF)) + 8;
                        if (len > 1000) {
                            index = 0;
                            sync1Found = false;
                            sync2Found = false;
                        } else {
                            if (index == len) {
                                index = 0;
                                sync1Found = false;
                                sync2Found = false;
                                outputMessage(messageBuffer);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                return -1;
            }

            // read returns -1 at end of stream, which is reported as 0.
            if (num == -1)
                return 0;
            else
                return num;
    }

    /**
     * Close all the files used for the parser
     *
     * @return -1 error closing the files, 0 else.
     */
    public int closeParser() {
        try {
            // The KML ending goes first so the document element is closed before the writer is. A
            // second call fails on the closed writer and only prints the trace.
            generateKMLEnding();
            if (in != null)
                in.close();
            if (out1 != null)
                out1.close();
            if (out2 != null)
                out2.close();
            if (out13 != null) {
                out13.close();
            }
            if (outKML != null) {
                outKML.close();
            }
            if (out12 != null)
                out12.close();
            if (out16 != null)
                out16.close();
            if (out20 != null)
                out20.close();
            if (out27 != null)
                out27.close();
            return 0;

        } catch (Exception e) {
            return -1;
        }
    }
}
