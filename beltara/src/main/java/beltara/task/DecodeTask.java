/*
 * Turns the raw bytes that MainFrame.getCircularBuffer collects into decoded message objects, and
 * hands each one to GUI and queue listeners as a property change event. DecodeTask is a
 * SwingWorker that drains the queue every 100 ms on its background thread and passes each chunk to
 * its inner DataDecoder. DataDecoder finds frames by two sync bytes, checks their two checksum
 * bytes and picks a decoder from the type id, the sub id and sometimes the first payload bytes.
 * Each decoder reads little-endian fields at fixed offsets from one shared frame buffer, then
 * calls one outer setter, which stores the value as the latest for its property and fires the
 * event. Listeners are registered in the constructor, which also publishes the instance through
 * getInstance until the worker loop ends.
 */
package beltara.task;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.concurrent.LinkedBlockingQueue;

import javax.swing.SwingWorker;

import beltara.api.Ack;
import beltara.api.DMI;
import beltara.api.GSV;
import beltara.api.Msg0501;
import beltara.api.Msg0502;
import beltara.api.Msg0503;
import beltara.api.Msg0504;
import beltara.api.Msg0505;
import beltara.api.Msg0506;
import beltara.api.Msg0508;
import beltara.api.Msg0509;
import beltara.api.Msg050A;
import beltara.api.Msg050B;
import beltara.api.Msg050C;
import beltara.api.Msg050E;
import beltara.api.Msg0510;
import beltara.api.Msg0512;
import beltara.api.Msg0516;
import beltara.api.Msg0517;
import beltara.api.Msg0526;
import beltara.api.Msg060A;
import beltara.api.Msg060C_04;
import beltara.api.Msg060C_05;
import beltara.api.Msg060C_06;
import beltara.api.Msg060C_07;
import beltara.api.Msg060C_08;
import beltara.api.Msg060C_09;
import beltara.api.Msg060C_0C;
import beltara.api.Msg060C_0D_04;
import beltara.api.Msg060C_0D_05;
import beltara.api.Msg060D;
import beltara.api.Msg0701;
import beltara.api.Msg0702;
import beltara.api.NTRIPAck;
import beltara.gui.ConfigureFrame;
import beltara.gui.DMIPulseViewFrame;
import beltara.gui.DiagnosisFrame;
import beltara.gui.ECEFNavInfoFrame;
import beltara.gui.ExternalHeadingFrame;
import beltara.gui.GNSSHeadingFrame;
import beltara.gui.MainFrame;
import beltara.gui.NTripClientFrame;
import beltara.gui.NavigationInfo;
import beltara.gui.PolylineChartFrame;
import beltara.gui.RadarConfigurationlFrame;
import beltara.gui.SatellitesSignal;
import beltara.gui.SkyViewFrame;
import beltara.gui.TrajectoryFrame;
import beltara.messagequeue.AckQueue;

/**
 * Background worker that owns the decoding loop and keeps the latest decoded value of each message
 * kind. Each public constant below is the property name that listeners subscribe to. The private
 * field after it holds the value last published under that name, so the next event can carry it as
 * the old value.
 */
public class DecodeTask extends SwingWorker<Void, Void> {
	
	public static final String PROP_SUB1 = "sub1";
	private Msg0501 sub1;
	
	public static final String PROP_SUB2 = "sub2";
	private Msg0502 sub2;
		
	public static final String ACK = "ack";
	private Ack ack;
	
	public static final String PROP_NTRIPSTATUS = "ntrip_status";
	private Msg0702 msg0702;
	
	public static final String PROP_MSGCOUNTS = "msg_counts";
	private Msg0701 msg0701;
	
	public static final String PROP_NTRIPSETTING = "ntrip_setting";
	private Msg060A msg060A;
	
	public static final String PROP_PRODUCTID = "productID";
	private Msg0506 msg0506;
	
	public static final String PROP_ENGINEVERSION = "engine_version";
	private Msg0512 msg0512;
	
	public static final String PROP_NTRIPACK = "ntrip_setting_ack";
	private NTRIPAck nTRIPAck;
	
	public static final String PROP_INSTALLPARAMETERS = "install_parameters";
	private Msg0504 msg0504;
	
	public static final String PROP_NAVUNCERTAINTY = "nav_uncertainty";
	private Msg0505 msg0505;
	
	public static final String PROP_GEOIDHEIGHT = "geoid_height";
	private Msg0516 msg0516;
	
	public static final String PROP_INTERNALLEVERARM = "internal_leverarm";
	private Msg060C_04 msg060C_04;
	
	public static final String PROP_NAVOUTPUT = "nav_output";
	private Msg060C_05 msg060C_05;
	
	public static final String PROP_CHECKSUMERROR = "checksum_error";
	/**
	 * Last checksum error text passed to reportCheckSumError; starts as null, so the first error
	 * always fires.
	 */
	private String checksumError;
	
	public static final String PROP_VEHICLEDYNAMICS = "vehicle_dynamics";
	private Msg050B msg050B;
	
	public static final String PROP_RAWIMUDATA = "raw_imudata";
	private Msg0508 msg0508;
	
	public static final String PROP_SVVISIBILITY = "sv_visibility";
	private Msg0503 msg0503;
	
	public static final String PROP_RepackagedGSV = "Repackaged_GSV";
	private Msg050A msg050A;
	
	public static final String PROP_CORRECTEDIMUDATA = "corrected_imudata";
	private Msg0517 msg0517;
	
	public static final String PROP_ATNSEPARATION = "atn_separation";
	private Msg060C_07 msg060C_07;
	
	public static final String PROP_DMISETTINGS = "dmi_settings";
	private Msg060C_08 msg060C_08;
	
	public static final String PROP_SOLUTIONSTATUS = "solution_status";
	private Msg0509 msg0509;
	
	public static final String PROP_DMIData = "dmi_data";
	private Msg050C msg050C;
	
	public static final String PROP_NAVCONTROL = "nav_control";
	private Msg060C_09 msg060C_09;
	
	public static final String PROP_ICDPORTS = "icd_ports";
	private Msg060C_06 msg060C_06;
	
	public static final String PROP_TIMESYNC = "time_sync";
	private Msg0510 msg0510;
	
	public static final String PROP_USERCONF = "user_conf";
	private Msg060D msg060D;
	
	public static final String PROP_FIRMWAREVERSION = "firmware_version";
	private Msg060C_0C msg060C_0C;
	
	public static final String PROP_RADAROUTPUTTYPE = "radar_outputtype";
	private Msg060C_0D_04 msg060C_0D_04;
	
	public static final String PROP_EXTERNALHEADING = "external_heading";
	private Msg060C_0D_05 msg060C_0D_05;
	
	public static final String PROP_GNSSHEADING = "gnss_heading";
	private Msg050E msg050E;
	
	public static final String PROP_EXTERNALHEADINGMSG = "external_heading_msg";
	private Msg0526 msg0526;
	
	/**
	 * Set by the constructor and cleared when doInBackground leaves its loop normally, so
	 * getInstance returns null before any construction and after the loop ends; constructing a
	 * second task replaces the first reference.
	 */
	private static DecodeTask instance;
	
	/**
	 * Stateful frame assembler. messageBuffer, index and the two sync flags survive between
	 * messageParser calls, so a frame that is split across two queue chunks is completed on the
	 * next call. The only instance is created and used inside doInBackground.
	 */
	private class DataDecoder {
		
		/**
		 * Holds one frame starting at its first sync byte. messageParser drops any frame whose
		 * declared size exceeds 1000 bytes, so the 2048-byte array is never filled past that.
		 */
		private byte[] messageBuffer;
		/**
		 * Next write position in messageBuffer, which equals the number of bytes of the current
		 * frame collected so far; reset to 0 whenever a frame completes or sync is lost.
		 */
		private int index = 0;
		private boolean sync1Found;
		private boolean sync2Found;
		
		public DataDecoder() {
			messageBuffer = new byte[2048];
			sync1Found = false;
			sync2Found = false;
		}
		
		private double[] convert(float[] q)
		{
			double q0 = q[0]*q[0];
			double q1 = q[1]*q[1];
			double q2 = q[2]*q[2];
			double q3 = q[3]*q[3];
			
			double c31 = 2*(q[1]*q[3] - q[0]*q[2]);
			double c32 = 2*(q[2]*q[3] + q[0]*q[1]);
			double c33 = q0 - q1 - q2 + q3;
			
			double[] res = new double[3];
			
			res[1] = Math.atan(-c31/Math.sqrt(c32*c32 + c33*c33));
            
            if (Math.abs(c31) < 0.999) {
            	
                double c11 = q0 + q1 - q2 - q3;
                double c21 = 2*(q[1]*q[2] + q[0]*q[3]);
                
                res[0] = Math.atan2(c32, c33);
                res[2] = Math.atan2(c21, c11);
            }
            else {
            	res[0] = Double.NaN;
            	res[2] = Double.NaN;
            }
            
            return res;
		}
		
		/**
		 * Payload layout from offset 6: eleven little-endian doubles (88 bytes, offsets 6 to 93),
		 * then three one-byte mode fields at 94, 95 and 96. Each double is rebuilt by OR-ing its
		 * k-th byte into bits 8k to 8k+7 and reinterpreting the 64 bits with
		 * Double.longBitsToDouble. Any exception, such as reading past the array, is printed here
		 * and the frame publishes nothing.
		 */
		private void outputKFMessage() {
			
			Msg0501 sub1 = new Msg0501();
			try {
				double[] data_d = new double[11];
				long data_l;
				
				int j = 6;
				
				for (int i = 0; i < 11; ++i) {
					data_l = 0;
					for (int k = 0; k < 64; k += 8) {
						// The cast to long comes before the mask so the shift can reach bits 32 to
						// 63, and the 0xff mask stops a negative byte from sign-extending over the
						// higher bits. Example: bytes 00 00 00 00 00 00 F0 3F, lowest offset
						// first, give 0x3FF0000000000000, which is 1.0.
						data_l |=  ((long)messageBuffer[j++] & 0xff) << k;
					}
					data_d[i] = Double.longBitsToDouble(data_l);
				}
				
				// The mode bytes are masked to 0..255, so a wire byte 0xFF becomes 255, not -1.
				sub1.setPositionMode(messageBuffer[94] & 0xff);
				sub1.setVelocityMode(messageBuffer[95] & 0xff);
				sub1.setAttitudeMode(messageBuffer[96] & 0xff);
				
				// data_d holds the eleven doubles in wire order, so index 0 is the first double at
				// offset 6 and index 10 is the last one at offset 86.
				sub1.setSystemTime(data_d[0]);
				sub1.setGpsTime(data_d[1]);
				sub1.setLatitude(data_d[2]);
				sub1.setLongitude(data_d[3]);
				sub1.setEllipsoidalHeight(data_d[4]);
				sub1.setVelocityNorth(data_d[5]);
				sub1.setVelocityEast(data_d[6]);
				sub1.setVelocityDown(data_d[7]);
				sub1.setRoll(data_d[8]);
				sub1.setPitch(data_d[9]);
				sub1.setHeading(data_d[10]);
				
				DecodeTask.this.changeSub1(sub1);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		/**
		 * Reads a GPS time double at offsets 14 to 21, an antenna id at 23 and a satellite count
		 * at 24. It then reads one 10-byte record per satellite from offset 25: system byte,
		 * satellite id byte, and two little-endian floats. With 3 satellites, the records take
		 * offsets 25 to 54. All records go into the message's list before a single event fires. A
		 * count too large for the buffer throws, and the exception is printed with no event.
		 */
		private void outputSignal() {
			try {
				Msg0502 msg0502 = new Msg0502();
				int j = 14;

				long data_l = 0;				
				for (int k = 0; k < 64; k += 8) {
					data_l |= ((long)messageBuffer[j++] & 0xff) << k;
				}
				msg0502.setGpsTime(Double.longBitsToDouble(data_l));
				
				msg0502.setAntennaId(messageBuffer[23] & 0xff);
				
				int satellitesNum = messageBuffer[24] & 0xff;
				msg0502.setnSv(satellitesNum);
				j = 25;
				int data;
				
				for (int i = 0; i < satellitesNum; ++i) {
					GSV gsv = new GSV();
					gsv.setSvSystem(messageBuffer[j++] & 0xff);
					gsv.setSatelliteId(messageBuffer[j++] & 0xff);
					
					data = 0;
					// Floats use the same byte order as the doubles, but 32 bits fit in an int, so
					// no long cast is needed; Float.intBitsToFloat then reinterprets the bits.
					for (int k = 0; k < 32; k += 8) {
						data |= (messageBuffer[j++] & 0xff) << k;
					}
					gsv.setL1(Float.intBitsToFloat(data));
					
					data = 0;
					for (int k = 0; k < 32; k += 8) {
						data |= (messageBuffer[j++] & 0xff) << k;
					}
					gsv.setL2(Float.intBitsToFloat(data));
					msg0502.getStoreGsvList().add(gsv);
				}
				
				DecodeTask.this.changeSub2(msg0502);
			} catch(Exception e) {
				e.printStackTrace();
			}
			
		}
		
		/**
		 * Reads the antenna id at 15, a type byte at 16 and a count at 17, then one 5-byte record
		 * per satellite from 18: id byte, elevation byte, 16-bit little-endian azimuth and SNR
		 * byte. Elevation and SNR come out as 0..255 and azimuth as 0..65535. Example: azimuth
		 * bytes 2C 01 give 0x012C = 300.
		 */
		private void outputRepackagedGSV() {
			Msg050A msg050A = new Msg050A();
			try {
			
			msg050A.setAntennaID(messageBuffer[15] & 0xff);
			msg050A.setType(messageBuffer[16] & 0xff);
			
			int satellitesNum = messageBuffer[17] & 0xff;
			int j = 18;
			for (int i = 0; i < satellitesNum; ++i) {
				int data;
				GSV gsv = new GSV();
				gsv.setSatelliteId(messageBuffer[j++] & 0xff);
				gsv.setElevation(messageBuffer[j++] & 0xff);
				data = 0;
				for (int k = 0; k < 16; k += 8) {
					data |= (messageBuffer[j++] & 0xff) << k;
				}
				gsv.setAzimuth(data);
				gsv.setSnr(messageBuffer[j++] & 0xff);
				
				msg050A.getStoreGsvList().add(gsv);
			}
			updateRepackagedGSV(msg050A);
			} catch(Exception e) {
				e.printStackTrace();
			}
			
		}
		
		private void outputNavigationMessage() {
			try {
				int data;
				long data_l;
				int j = 6;

				for (int i = 0; i < 3; ++i) {
					data_l = 0;
					for (int k = 0; k < 64; k += 8) {
						data_l |= ((long)messageBuffer[j++] & 0xff) << k;
					}
				}
				
				data = 0;
				for (int i = 30, j1 = 0; i < 34; ++i, j1 += 8) {
					data |= (messageBuffer[i] & 0xff) << j1;
				}
							
				j = 34;
				for (int i = 4; i < 11; ++i) {
					for (int k = 0; k < (i == 5 ? 4 : 3); ++k) {
						data = 0;
						for (int j1 = 0; j1 < 32; j1 += 8) {
							data |= (messageBuffer[j++] & 0xff) << j1;
						}
					}
						
				}
				int motNap = (messageBuffer[123] & 0xff) << 8 | messageBuffer[122] & 0xff;
			} catch(Exception e){
				e.printStackTrace();
			}
		}
		
		/**
		 * The ack's shape depends only on the payload length. With 2 bytes it carries the
		 * acknowledged type and sub id; 4 bytes add response and topic from offsets 8 and 9; 5
		 * bytes also add a device byte at 10. Any other length publishes no Ack.
		 */
		private void checkAck(int len) {
			int typeId = 0xff & messageBuffer[6];
			int subId = 0xff & messageBuffer[7];
			if (len == 2) {
				DecodeTask.this.setAck(new Ack(typeId, subId));
			} else if (len == 4) {
				int response = 0xff & messageBuffer[8];
				int topic = 0xff & messageBuffer[9];
				DecodeTask.this.setAck(new Ack(typeId, subId, response, topic));
			} else if (len == 5) {
				int response = 0xff & messageBuffer[8];
				int topic = 0xff & messageBuffer[9];
				int device = 0xff & messageBuffer[10];
				DecodeTask.this.setAck(new Ack(typeId, subId, response, topic, device));
			}
		}
		
		/**
		 * Reads fixed-width, NUL-padded text fields, decoded with the platform default charset.
		 * The server name is 30 bytes from offset 7, and the port is the 16-bit little-endian
		 * value at 37 to 38. A 155-byte payload has an extra 16-bit value at 39 to 40, which moves
		 * user, password and mount point to 41, 61 and 81. Any other length reads them from 39, 59
		 * and 79 and passes 0 in its place.
		 */
		private void getNTRIPSetting(int len) {
			
			String server = new String(messageBuffer, 7, 30);
			// Each field is cut at its first NUL. If a field has none, indexOf returns -1 and
			// substring throws; messageParser catches this, and the frame produces no event.
			server = server.substring(0, server.indexOf("\0"));
			int port = (messageBuffer[38]&0xff) << 8 | messageBuffer[37]&0xff;
			String user;
			String password;
			String mountPoint;
			Msg060A msg060A;
			
			// 155 is the payload length that includes the extra two-byte value. The mount point
			// then ends at offset 160, the last payload byte, since 6 + 155 - 1 = 160.
			if (len == 155) {
				int frame = (messageBuffer[40]&0xff) << 8 | messageBuffer[39]&0xff;
				user = new String(messageBuffer, 41, 20);
				user = user.substring(0, user.indexOf("\0"));
				
				password = new String(messageBuffer, 61, 20);
				password = password.substring(0, password.indexOf("\0"));
				
				mountPoint = new String(messageBuffer, 81, 80); 
				mountPoint = mountPoint.substring(0, mountPoint.indexOf("\0"));
				
				msg060A = new Msg060A(server, frame, port, user, password, mountPoint);
				DecodeTask.this.setNTRIPSetting(msg060A);
			} else {
				int frame = 0;
				user = new String(messageBuffer, 39, 20);
				user = user.substring(0, user.indexOf("\0"));
				
				password = new String(messageBuffer, 59, 20);
				password = password.substring(0, password.indexOf("\0"));
				
				mountPoint = new String(messageBuffer, 79, 80);
				mountPoint = mountPoint.substring(0, mountPoint.indexOf("\0"));
				msg060A = new Msg060A(server, frame, port, user, password, mountPoint);
				DecodeTask.this.setNTRIPSetting(msg060A);
			}
			
			
		}
		
		/**
		 * Payloads longer than 2 bytes are read as text split on single spaces, and the third
		 * token is parsed as the byte count. For example, text "a b 512" yields 512. A missing or
		 * non-numeric third token is printed and fires no event. A payload of 2 bytes or fewer is
		 * read as a 16-bit little-endian count from offsets 6 and 7.
		 */
		private void updateNtripStatus(int len) {
			if (len > 2) {
				String msg = new String(messageBuffer, 6, len);
				String[] parts = msg.split(" ");
				int nByte;
				
				try {
					nByte = Integer.parseInt(parts[2]);
					DecodeTask.this.setNtripStatus(new Msg0702(nByte));
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			} else {
				int nByte = (messageBuffer[6] & 0xff) | (messageBuffer[7] & 0xff) << 8;
				DecodeTask.this.setNtripStatus(new Msg0702(nByte));
			}
		}
		
		/**
		 * Six 16-bit little-endian counters lie back to back from offset 6 (12 bytes) in the order
		 * IMU, GNSS, PPS time, LIDAR, RADAR, IMAGE. The running offset j carries from one counter
		 * to the next. Each count ranges over 0..65535; bytes 10 27 give 0x2710 = 10000.
		 */
		private void outputMsgCount() {
			int j;
			int data;
			Msg0701 msg0701 = new Msg0701();
			
			j = 6;
			data = 0;
			for (int i = 0 ;i < 16; i+= 8) {
				data |= (messageBuffer[j++] & 0xff) << i;
			}
			
			msg0701.setIMUMsgCount(data);
			
			data = 0;
			for (int i = 0 ;i < 16; i+= 8) {
				data |= (messageBuffer[j++] & 0xff) << i;
			}
			
			msg0701.setGNSSMsgCount(data);
			
			data = 0;
			for (int i = 0 ;i < 16; i+= 8) {
				data |= (messageBuffer[j++] & 0xff) << i;
			}
			
			msg0701.setPPSTimeMsgCount(data);
			
			data = 0;
			for (int i = 0 ;i < 16; i+= 8) {
				data |= (messageBuffer[j++] & 0xff) << i;
			}
			
			msg0701.setLIDARMsgCount(data);
			
			data = 0;
			for (int i = 0 ;i < 16; i+= 8) {
				data |= (messageBuffer[j++] & 0xff) << i;
			}
			
			msg0701.setRADARMsgCount(data);
			
			data = 0;
			for (int i = 0 ;i < 16; i+= 8) {
				data |= (messageBuffer[j++] & 0xff) << i;
			}
			
			msg0701.setIMAGEMsgCount(data);
			
			DecodeTask.this.setMsgCounts(msg0701);
		}
		
		private void getProductID() {
			// The product id is the 16-bit little-endian value at offsets 6 and 7, high byte
			// second.
			Msg0506 msg0506 = new Msg0506((messageBuffer[7]&0xff) << 8 | messageBuffer[6]&0xff);
			DecodeTask.this.setProductID(msg0506);
		}
		
		/**
		 * The whole payload becomes the version text, including any trailing padding bytes, since
		 * len is the full payload length.
		 */
		private void getEngineVersion(int len) {
			String version = new String(messageBuffer, 6, len);
			Msg0512 msg0512 = new Msg0512(version);
			DecodeTask.this.setEngineVersion(msg0512);
		}
		
		/**
		 * A 3x3 matrix of doubles is read row by row from offset 6 to 77. An antenna count sits at
		 * 78, then each antenna has three lever-arm doubles and one variance double (32 bytes)
		 * from offset 79. With two antennas, the records take offsets 79 to 142. A count of 0
		 * gives empty arrays and still fires an event.
		 */
		private void getInstallParameters() {
			double[][] imuTranMat = new double[3][3];
			double[][] leverArms;
			double[] variances;
			int j = 6;
			long data;
			int antennaNum;
			for (int i = 0; i < 3; ++i) {
				for (int k = 0; k < 3; ++k) {
					data = 0;
					for (int l = 0; l < 64; l += 8) {
						data |= ((long)messageBuffer[j++] & 0xff) << l;
					}
					imuTranMat[i][k] = Double.longBitsToDouble(data);
				}
			}
			
			antennaNum = messageBuffer[78] & 0xff;
			
			leverArms = new double[antennaNum][3];
			variances = new double[antennaNum];
			j = 79;
			for (int i = 0; i < antennaNum; ++i) {
				for (int k = 0; k < 3; ++k) {
					data = 0;
					for (int l = 0; l < 64; l += 8) {
						data |= ((long)messageBuffer[j++] & 0xff) << l;
					}
					leverArms[i][k] = Double.longBitsToDouble(data);
				}
				data = 0;
				for (int l = 0; l < 64; l += 8) {
					data |= ((long)messageBuffer[j++] & 0xff) << l;
				}
				variances[i] = Double.longBitsToDouble(data);
			}
			
			DecodeTask.this.setInstallParameter(new Msg0504(imuTranMat, antennaNum, leverArms, variances));
		}
		
		/**
		 * A GPS time double at offsets 6 to 13 is followed directly by a float at 14 to 17; j
		 * carries over between the two reads.
		 */
		private void getGeoidHeight() {
			long data = 0;
			int j = 6;
			
			for (int i = 0; i < 64; i += 8) {
				data |= ((long)messageBuffer[j++] & 0xff) << i;
			}
			double gpsTime = Double.longBitsToDouble(data);
			
			int data1 = 0;
			for (int i = 0; i < 32; i += 8) {
				data1 |= (messageBuffer[j++] & 0xff) << i;
			}
			float geoidHeight = Float.intBitsToFloat(data1);
			
			DecodeTask.this.updateGeoidHeight(new Msg0516(gpsTime, geoidHeight));
		}
		
		/**
		 * Content byte at 6, validity byte at 7, then three lever-arm doubles at offsets 8 to 31,
		 * passed as separate x, y, z arguments.
		 */
		private void getInternalLeverArm() {
			int content = messageBuffer[6] & 0xff;
			int validity = messageBuffer[7] & 0xff;
			
			long data;
			int j = 8;
			double[] la = new double[3];
			for (int i = 0; i < 3; ++i) {
				data = 0;
				for (int k = 0; k < 64; k += 8) {
					data |= ((long)messageBuffer[j++] & 0xff) << k; 
				}
				la[i] = Double.longBitsToDouble(data);
			}
			
			DecodeTask.this.setInternalLeverArm(new Msg060C_04(content, validity, la[0], la[1], la[2]));
		}
		
		/**
		 * Content byte at 6, three lever-arm doubles at 7 to 30, then two more doubles at 31 to 38
		 * and 39 to 46, and a flag byte at 47. The resets of j to 31 and 39 match where the
		 * previous read stopped. Only a flag byte of exactly 1 becomes true; 0, 2 or any other
		 * value gives false.
		 */
		private void getNavOutput() {
			int content = messageBuffer[6] & 0xff;
			long data;
			int j = 7;
			double[] lever_arm = new double[3];
			
			for (int i = 0; i < 3; ++i) {
				data = 0;
				for (int k = 0; k < 64; k += 8) {
					data |= ((long)messageBuffer[j++] & 0xff) << k;
				}
				lever_arm[i] = Double.longBitsToDouble(data);
			}
			
			
			data = 0;
			j = 31;
			for (int i = 0; i < 64; i += 8) {
				data |= ((long)messageBuffer[j++] & 0xff) << i;
			}
			double output_rate = Double.longBitsToDouble(data);

			data = 0;
			j = 39;
			for (int i = 0; i < 64; i += 8) {
				data |= ((long)messageBuffer[j++] & 0xff) << i;
			}
			double pos_sm = Double.longBitsToDouble(data);
			
			int pos_pin_enabled = messageBuffer[47] & 0xff;
			
			DecodeTask.this.setNavOutput(new Msg060C_05(content, lever_arm, output_rate, pos_sm, pos_pin_enabled == 1 ? true : false));
			
		}
		
		private void getVehicleDynamicsMsg() {
			long data = 0;
			int j = 6;
			
			for (int i = 0; i < 64; i += 8) {
				data |= ((long)messageBuffer[j++] & 0xff) << i;
			}
			
			double systemTime = Double.longBitsToDouble(data);
			
			data = 0;
			for (int i = 0; i < 64; i += 8) {
				data |= ((long)messageBuffer[j++] & 0xff) << i;
			}
			
			double gpsTime = Double.longBitsToDouble(data);
			
			double[] acceleration = new double[3];
			for (int i = 0; i < 3; ++i) {
				data = 0;
				for (int k = 0; k < 64; k += 8) {
					data |= ((long)messageBuffer[j++] & 0xff) << k;
				}
				acceleration[i] = Double.longBitsToDouble(data);
			}
			
			double[] rotationRate = new double[3];
			for (int i = 0; i < 3; ++i) {
				data = 0;
				for (int k = 0; k < 64; k += 8) {
					data |= ((long)messageBuffer[j++] & 0xff) << k;
				}
				rotationRate[i] = Double.longBitsToDouble(data);
			}
			
			int gpsWeek = (messageBuffer[71] & 0xff) << 8 | messageBuffer[70] & 0xff;
			int alignmentMode = messageBuffer[72] & 0xff;
			
			DecodeTask.this.setVehicleDynamics(new Msg050B(systemTime, gpsTime, acceleration, rotationRate, gpsWeek, alignmentMode));

		}
		
		/**
		 * Seven doubles run back to back from offset 6 (56 bytes): system time at 6 to 13,
		 * acceleration at 14 to 37 and rotation rate at 38 to 61.
		 */
		private void getRawIMUData() {
			long data = 0;
			int j = 6;
			for (int i = 0; i < 64; i += 8) {
				data |= ((long)messageBuffer[j++] & 0xff) << i;
			}
			double systemTime = Double.longBitsToDouble(data);
			
			double[] acceleration = new double[3];
			for (int i = 0; i < 3; ++i) {
				data = 0;
				for (int k = 0; k < 64; k += 8) {
					data |= ((long)messageBuffer[j++] & 0xff) << k;
				}
				acceleration[i] = Double.longBitsToDouble(data);
			}
			
			double[] rotationRate = new double[3];
			for (int i = 0; i < 3; ++i) {
				data = 0;
				for (int k = 0; k < 64; k += 8) {
					data |= ((long)messageBuffer[j++] & 0xff) << k;
				}
				rotationRate[i] = Double.longBitsToDouble(data);
			}
			
			DecodeTask.this.setRawIMUData(new Msg0508(systemTime, acceleration, rotationRate)); 
		}
		
		/**
		 * Same layout as getRawIMUData, except the first double is GPS time and a 16-bit
		 * little-endian week number follows at offsets 62 and 63.
		 */
		private void getCorrectedIMUData() {
			long data = 0;
			int j = 6;
			
			for (int i = 0; i < 64; i += 8) {
				data |= ((long)messageBuffer[j++] & 0xff) << i;
			}
			
			double gpsTime = Double.longBitsToDouble(data);
			
			double[] acceleration = new double[3];
			for (int i = 0; i < 3; ++i) {
				data = 0;
				for (int k = 0; k < 64; k += 8) {
					data |= ((long)messageBuffer[j++] & 0xff) << k;
				}
				acceleration[i] = Double.longBitsToDouble(data);
			}
			
			double[] rotationRate = new double[3];
			for (int i = 0; i < 3; ++i) {
				data = 0;
				for (int k = 0; k < 64; k += 8) {
					data |= ((long)messageBuffer[j++] & 0xff) << k;
				}
				rotationRate[i] = Double.longBitsToDouble(data);
			}
			
			int gpsWeek = (messageBuffer[63] & 0xff) << 8 | messageBuffer[62] & 0xff;
			
			DecodeTask.this.setCorrectedIMUData(new Msg0517(gpsTime, acceleration, rotationRate, gpsWeek)); 
		}
		
		/**
		 * Content byte at 6 and a float at offsets 10 to 13. Bytes 7 to 9 are not read.
		 */
		private void getAntennaSeparation() {
			int content = messageBuffer[6] & 0xff;
			int data = 0;
			int j = 10;
			
			for (int i = 0; i < 32; i += 8) {
				data |= (messageBuffer[j++] & 0xff) << i;
			}
			
			float atnSep = Float.intBitsToFloat(data);
			
			
			DecodeTask.this.setAntennaSeparation(new Msg060C_07(content, atnSep));
		}
		
		/**
		 * Content byte at 6, sensor count at 7, then one 41-byte record per sensor from offset 8:
		 * id byte, scale-factor double, three lever-arm doubles and a variance double. With two
		 * sensors, the records take offsets 8 to 89. Each DMI is added to the message's own list
		 * in wire order before the single event fires.
		 */
		private void getDMISettings() {
			
			int content = messageBuffer[6] & 0xff;
			int numOfSensors = messageBuffer[7] & 0xff;
			
			Msg060C_08 msg060C_08 = new Msg060C_08(content, numOfSensors);
			
			long data;
			int j = 8;
			for (int l = 0; l < numOfSensors; ++l) {
				int DMIID = messageBuffer[j++] & 0xff;
				data = 0;
				for (int i = 0; i < 64; i += 8) {
					data |= ((long)messageBuffer[j++] & 0xff) << i; 
				}
				
				double scaleFactor = Double.longBitsToDouble(data);
				double[] leverArm = new double[3];
				for (int i = 0; i < 3; ++i) {
					data = 0;
					for (int k = 0; k < 64; k += 8) {
						data |= ((long)messageBuffer[j++] & 0xff) << k;
					}
					leverArm[i] = Double.longBitsToDouble(data);
				}
				data = 0;
				for (int i = 0; i < 64; i += 8) {
					data |= ((long)messageBuffer[j++] & 0xff) << i;
				}
				double leverArmVariance = Double.longBitsToDouble(data);
				msg060C_08.getDMIList().add(new DMI(DMIID, scaleFactor, leverArm, leverArmVariance));
			}			
			DecodeTask.this.setDMISettings(msg060C_08);
		}
		
		private void getNavUncertainty() {
			double[] data = new double[4];
			int j = 6;
			for (int i = 0; i < 4; ++i) {
				long temp = 0;
				for (int k = 0; k < 64; k += 8) {
					temp |= ((long)messageBuffer[j++] & 0xff) << k;
				}
				data[i] = Double.longBitsToDouble(temp);
			}
			
			DecodeTask.this.setNavUncertainty(new Msg0505(data[0], data[1], data[2], data[3]));
		}
		
		/**
		 * System time double at 6 to 13, 16-bit week at 14 to 15, satellite count at 16,
		 * processing mode at 17, time-of-week double at 18 to 25, then a 3x3 matrix of doubles at
		 * 26 to 97. The matrix is read row by row, and each row is passed as its own array.
		 */
		private void getSolutionStatus() {
			
			long data = 0;
			int j = 6;
			
			for (int i = 0; i < 64; i += 8) {
				data |= ((long)messageBuffer[j++] & 0xff) << i;
			}
			
			double systemTime = Double.longBitsToDouble(data);
			
			int gpsWeekNumber =  (messageBuffer[15] & 0xff) << 8 | messageBuffer[14] & 0xff;
			int numberOfSv = messageBuffer[16] & 0xff;
			int processingMode = messageBuffer[17] & 0xff;
			
			data = 0;
			j = 18;
			for (int i = 0; i < 64; i += 8) {
				data |= ((long)messageBuffer[j++] & 0xff) << i;
			}
			
			double gpsTimeOfWeek = Double.longBitsToDouble(data);
			
			double[][] rms = new double[3][3];
			j = 26;
			for (int i = 0; i < 3; ++ i) {
				for (int k = 0; k < 3; ++k) {
					data = 0;
					for (int l = 0; l < 64; l += 8) {
						data |= ((long)messageBuffer[j++] & 0xff) << l;
					}
					rms[i][k] = Double.longBitsToDouble(data);
				}
			}
			
			DecodeTask.this.setSolutionStatus(
					new Msg0509(systemTime, gpsWeekNumber, numberOfSv, processingMode, gpsTimeOfWeek,
							rms[0], rms[1], rms[2]));
		}
		
		/**
		 * Content byte at 6 and flags byte at 7, then two floats at offsets 8 to 11 and 12 to 15.
		 * The second read restarts j at 12, which is where the first one ended.
		 */
		private void getNavControl() {
			int content = messageBuffer[6] & 0xff;
			int flags = messageBuffer[7] & 0xff;
			int data = 0;
			int j = 8;
			
			for (int i = 0; i < 32; i += 8) {
				data |= (messageBuffer[j++] & 0xff) << i;
			}
			
			float minSpeed = Float.intBitsToFloat(data);
			
			data = 0;
			j = 12;
			for (int i = 0; i < 32; i += 8) {
				data |= (messageBuffer[j++] & 0xff) << i;
			}
			
			float maxDRKTime = Float.intBitsToFloat(data);
			
			
			DecodeTask.this.setNavControl(new Msg060C_09(content, flags, minSpeed, maxDRKTime));
		}
		
		/**
		 * System time double at 6 to 13, a 32-bit pulse count at 14 to 17, and the DMI id at 18.
		 * The count is built in an int, so it covers all 32 bits and reads as negative when the
		 * top bit is set; bytes FF FF FF FF give -1.
		 */
		private void getDMIData() {
			long data = 0;
			int j = 6;
			for (int i = 0; i < 64; i += 8) {
				data |= ((long)messageBuffer[j++] & 0xff) << i;
			}
			
			double systemTime = Double.longBitsToDouble(data);
			
			int pulseCount = 0;
			j = 14;
			for (int i = 0; i < 32; i += 8) {
				pulseCount |= (messageBuffer[j++] & 0xff) << i;
			}
			
			int DMIID = messageBuffer[18] & 0xff;
			
			DecodeTask.this.setDMIData(new Msg050C(systemTime, pulseCount, DMIID));
		}
		
		/**
		 * Two doubles read back to back: system time at offsets 6 to 13 and the bias at 14 to 21.
		 */
		private void getTimeSync() {
			long data = 0;
			int j = 6;
			for (int i = 0; i < 64; i += 8) {
				data |= ((long)messageBuffer[j++] & 0xff) << i;
			}
			double sysTime = Double.longBitsToDouble(data);
			
			long data1 = 0;
			j = 14;
			for (int i = 0; i < 64; i += 8) {
				data1 |= ((long)messageBuffer[j++] & 0xff) << i;
			}
			double biasToGPSTime = Double.longBitsToDouble(data1);
			
			DecodeTask.this.updateTimeSync(new Msg0510(sysTime, biasToGPSTime));
		}
		
		/**
		 * Content byte at 6 and entry count at 7, then two raw bytes per entry copied from offset
		 * 8 unchanged, with no byte-order combining. A count of 3 copies offsets 8 to 13; a count
		 * of 0 yields an empty array.
		 */
		private void getICDPorts() {
			int content = messageBuffer[6] & 0xff;
			int numOfMsg = messageBuffer[7] & 0xff;
			
			// two bytes per message
			byte[] icd_ports = new byte[numOfMsg * 2];
			int j = 8;
			for (int i = 0; i < 2 * numOfMsg; i += 2) {
				icd_ports[i] = messageBuffer[j++];
				icd_ports[i+1] = messageBuffer[j++];
			}
			
			DecodeTask.this.setICDPorts(new Msg060C_06(content, numOfMsg, icd_ports));
		}
		
		/**
		 * Walks the payload with one running offset j, so every optional block moves the blocks
		 * after it. The fixed part is topic, indicators, flags, ICD count and a one-byte minimum
		 * speed, then two 16-bit values (offsets 6 to 14), a 3x3 matrix of doubles (15 to 86) and
		 * three 32-bit offsets (87 to 98). The optional blocks after that follow the answers of
		 * isExtended, getNumOfAtn, getNumOfICD and DMIExists, which are asked of msg060D after its
		 * header fields are set.
		 */
		private void getUserConfiguration(int len) {
			int j = 6;
			Msg060D msg060D = new Msg060D();
			msg060D.setPayloadLength(len);
			msg060D.setTopic(messageBuffer[j++] & 0xff);
			msg060D.setIndicators(messageBuffer[j++] & 0xff);
			msg060D.setFlags(messageBuffer[j++] & 0xff);
			msg060D.setNumOfICD(messageBuffer[j++] & 0xff);
			msg060D.setMinSpeed(messageBuffer[j++] & 0xff);
			// Two 16-bit little-endian values: the low byte is read first and the high byte is
			// ORed in shifted by 8.
			int maxDRKTime = messageBuffer[j++] & 0xff;
			maxDRKTime |= (messageBuffer[j++] & 0xff) << 8;
			int outputRate = messageBuffer[j++] & 0xff;
			outputRate |= (messageBuffer[j++] &0xff) << 8;
			
			double[][] tranMat = new double[3][3];
			
			for (int i = 0; i < 3; ++i) {
				for (int k = 0; k < 3; ++k) {
					long data = 0;
					for (int l = 0; l < 64; l += 8) {
						data |= ((long)messageBuffer[j++] & 0xff) << l;
					}
					tranMat[i][k] = Double.longBitsToDouble(data);
				}
			}
			
			int[] outputPosOffset = new int[3];
			for (int i = 0; i < 3; ++i) {
				for (int k = 0; k < 32; k+= 8) {
					// Each offset is a 32-bit little-endian int. The array starts at zeros, so
					// ORing the four bytes in is enough.
					outputPosOffset[i] |= (messageBuffer[j++] & 0xff) << k; 
				}
			}
			
			if (msg060D.isExtended()) {
				// In extended mode one more byte sits at offset 99. It is passed without the 0xff
				// mask, so wire values above 127 arrive negative.
				msg060D.setSmoothTransitionInterval(messageBuffer[j++]);
			}
			
			int numOfAtn = msg060D.getNumOfAtn();
			// One 12-byte record of three 32-bit ints per antenna; an antenna count of 0 reads
			// nothing and leaves an empty array.
			int[][] GNSSLeverArm = new int[numOfAtn][3];
			for (int i = 0; i < numOfAtn; ++i) {
				for (int k = 0; k < 3; ++k) {
					
					for (int l = 0; l < 32; l += 8) {
						GNSSLeverArm[i][k] |= (messageBuffer[j++] & 0xff) << l;
					}
					
				}
			}
			
			msg060D.setMaxDRKTime(maxDRKTime);
			msg060D.setOutputRate(outputRate);
			msg060D.setTransformationMat(tranMat);
			msg060D.setOutputPosOffset(outputPosOffset);
			msg060D.setGNSSLeverArm(GNSSLeverArm);
			
			if (msg060D.isExtended()) {
				// The two uncertainties are signed 16-bit values: the short cast keeps the low 16
				// bits, so bytes FF FF give -1 and 38 FF give -200.
				short firstUncertainty = (short) (0xff & messageBuffer[j] | (0xff & messageBuffer[j+1]) << 8);
				j += 2;
				short secondUncertainty = (short) (0xff & messageBuffer[j] | (0xff & messageBuffer[j+1]) << 8);
				j += 2;
				
				msg060D.setFirstUncertainty(firstUncertainty);
				msg060D.setSecondUncertainty(secondUncertainty);
			}
			
			int numOfICD = msg060D.getNumOfICD();
			// ICD ports, like in getICDPorts, are copied as raw byte pairs. With a count of 0,
			// setICDPorts is never called.
			if (numOfICD > 0) {
				byte[] ICDPorts = new byte[numOfICD * 2];
				for (int i = 0; i < 2*numOfICD; i += 2) {
					ICDPorts[i] = messageBuffer[j++];
					ICDPorts[i+1] = messageBuffer[j++];
				}
				
				msg060D.setICDPorts(ICDPorts);
			}
			
			// The DMI block is an id byte (passed unmasked), a scale-factor double, three 32-bit
			// lever-arm ints and, in extended mode, a signed 16-bit uncertainty. j is not advanced
			// past that last value because nothing is read after it.
			if (msg060D.DMIExists()) {
				msg060D.setDMIID(messageBuffer[j++]);
				long data = 0;
				for (int i = 0; i < 64; i += 8) {
					data |= ((long)messageBuffer[j++] & 0xff) << i;
				}
				msg060D.setDMIScaleFactor(Double.longBitsToDouble(data));
				int[] DMILeverArm = new int[3];
				for (int i = 0; i < 3; ++i) {
					for (int k = 0; k < 32; k += 8) {
						DMILeverArm[i] |= (messageBuffer[j++] & 0xff) << k;
					}
				}
				msg060D.setDMILeverArm(DMILeverArm);
				
				if (msg060D.isExtended()) {
					short DMILeverArmUncertainty = (short)(messageBuffer[j] & 0xff | ((0xff & messageBuffer[j+1]) << 8));
					msg060D.setDMILeverArmUncertainty(DMILeverArmUncertainty);
				}
			}
			
			DecodeTask.this.setUserConfiguration(msg060D);

		}

		private void getFirmwareVersion(int len) {
			// Skips the first payload byte (the content code at offset 6, which outputMessage
			// checked) and reads the remaining len - 1 bytes as text. A 9-byte payload gives the 8
			// characters at offsets 7 to 14.
			String version = new String(messageBuffer, 7, len-1);
			
			DecodeTask.this.setFirmwareVersion(new Msg060C_0C(version));
		}
	
		private void getRadarOutputType() {
			// The output type value sits at offset 9, after content (6), device (7) and type (8).
			// Values 0, 1 and 2 map to names; any other value keeps the empty string, and an event
			// still fires.
			int outputTypeValue = messageBuffer[9] & 0xff;

			String outputType = new String();
			switch (outputTypeValue){
			case 0:
				outputType = "None";
				break;
			case 1:
				outputType = "Objects";
				break;
			case 2:
				outputType = "Clusters";
				break;
				
			}
			DecodeTask.this.setRadarOutputType(new Msg060C_0D_04(outputType));
		}
		
		private void getExternalHeading() {
			
			// Signed 16-bit heading offset at 8 to 9 through the short cast (bytes 38 FF give
			// -200). The RMS at 10 to 11 stays unsigned, 0..65535. The flags byte at 12 is passed
			// as a raw signed byte.
			short headingOffset = (short) ((messageBuffer[8]&0xff) | (messageBuffer[9]&0xff)<<8);
			int headingRMS = (messageBuffer[10]&0xff) | (messageBuffer[11]&0xff)<<8;
			byte flags = (messageBuffer[12]);			
			
			DecodeTask.this.setExternalHeading(new Msg060C_0D_05(headingOffset,headingRMS,flags));	
		}
		
		/**
		 * GPS milliseconds come from offsets 6 to 9, the week from 10 to 11, and five floats from
		 * 12 to 31 in the order heading, its deviation, baseline length, pitch and pitch
		 * deviation. Milliseconds are turned into seconds and narrowed to float, which keeps about
		 * 24 bits of precision. For example, 345600123 ms gives 345600.123 s, whose nearest float
		 * is 345600.125, so sub-millisecond detail is lost at that size.
		 */
		private void getGNSSHeading() {
			
			long gpsMillis = 0;
			int j = 6;
			for (int i = 0; i < 32; i += 8) {
				// The long accumulator with the 0xffL mask keeps the 32-bit count unsigned, so
				// values of 2^31 or more stay positive instead of wrapping negative.
				gpsMillis |= (0xffl & messageBuffer[j++]) << i;
			}
			
			// Java evaluates operands left to right, so the first j++ reads the low byte at 10 and
			// the second reads the high byte at 11.
			int gpsWeek = (messageBuffer[j++]&0xff) | (messageBuffer[j++]&0xff)<<8;
			
			int data = 0;
			for (int i = 0; i < 32; i += 8)
			{
				data |= ( 0xff & messageBuffer[j++]) << i;
			}
			float heading = Float.intBitsToFloat(data);
			
			data = 0;
			for (int i = 0; i < 32; i += 8)
			{
				data |= ( 0xff & messageBuffer[j++]) << i;				
			}
			float headingStd = Float.intBitsToFloat(data);
			
			data = 0;
			for (int i = 0; i < 32; i += 8)
			{
				data |= ( 0xff & messageBuffer[j++]) << i;				
			}
			float baselineLength = Float.intBitsToFloat(data);
			
			data = 0;
			for (int i = 0; i < 32; i += 8)
			{
				data |= ( 0xff & messageBuffer[j++]) << i;				
			}
			float pitch = Float.intBitsToFloat(data);
			
			data = 0;
			for (int i = 0; i < 32; i += 8)
			{
				data |= ( 0xff & messageBuffer[j++]) << i;				
			}
			float pitchStd = Float.intBitsToFloat(data);
				
			
			DecodeTask.this.setGNSSHeading(new Msg050E((float)(gpsMillis/1000.0),gpsWeek,
					heading,headingStd,baselineLength,pitch,pitchStd));
			
		}
		
		private void getExternalHeadingMessage() {
			long data = 0;
			int j = 6;
			for (int i = 0; i < 64; i += 8) {
				data |= ((long)messageBuffer[j++] & 0xff) << i;
			}
			
			double receivedTime = Double.longBitsToDouble(data);
			
			// Offsets: received time double at 6 to 13, signed 16-bit heading at 14 to 15, source
			// byte at 16. Left-to-right evaluation makes the first j++ the low byte. The source
			// keeps its 0xff mask, so it stays 0..255 inside the short.
			short heading = (short)((messageBuffer[j++]&0xff)|((messageBuffer[j++]&0xff)<<8));
			short source = (short)((messageBuffer[j++]&0xff));
			
			DecodeTask.this.setExternalHeadingMsg(new Msg0526(receivedTime, heading, source));
			
		}
		
		
		/**
		 * Decodes the complete frame that messageParser has placed at the start of messageBuffer.
		 * Header layout: 0 to 1 sync, 2 type id, 3 sub id, 4 to 5 payload length (little-endian),
		 * payload from 6, then checksum bytes A and B. Frames whose type id is not 5, 6 or 7 are
		 * dropped before the checksum is computed. Sub ids or content codes with no case fall
		 * through and publish nothing.
		 */
		private void outputMessage() {
			int typeID = messageBuffer[2] & 0xff;
			
			if (typeID != 5 && typeID != 6 && typeID != 7) return;
			
			int subID = messageBuffer[3] & 0xff;
			// Example: length bytes 1E 00 give a 30-byte payload at offsets 6 to 35, with the
			// checksum bytes at 36 and 37.
			int payloadLength = (messageBuffer[5] & 0xff) << 8 | (messageBuffer[4] & 0xff); 
			
			byte checksumA = 0;
			byte checksumB = 0;
			
			// two running 8-bit sums over the payload
			for (int i = 6; i < 6 + payloadLength; ++i) {
				// A is the running byte sum of the payload and B is the running sum of A, both
				// wrapping modulo 256 in signed bytes. For payload 01 02 03: A goes 1, 3, 6 and B
				// goes 1, 4, 10, so the frame must end in 06 0A. The header bytes are not covered.
				checksumA += messageBuffer[i];
				checksumB += checksumA;
			}
			
			// Both sides are signed bytes, so the wrapped sums compare correctly with the stored
			// bytes, with no masking needed.
			if (checksumA != messageBuffer[payloadLength + 6] || checksumB != messageBuffer[payloadLength + 7]) {
				// The text names the frame's type and sub id in hex, for example "Checksum Error:
				// 0x05 0x01" followed by a newline.
				DecodeTask.this.reportCheckSumError("Checksum Error: " + String.format("0x%02x", typeID)+" " + String.format("0x%02x", subID) + "\n");
				return;
			} else {
				switch(typeID) {
					case 5:
						switch (subID) {
							case 1:
								outputKFMessage();
								break;
							case 2:
								outputSignal();
								break;
							case 4:
								getInstallParameters();
								break;
							case 6:
								getProductID();
								break;
							case 8:
								getRawIMUData();
								break;
							case 9:
								getSolutionStatus();
								break;
							case 12:
								getDMIData();
								break;
							case 18:
								getEngineVersion(payloadLength);
								break; 
							case 22:
								getGeoidHeight();
								break;
							case 23:
								getCorrectedIMUData();
								break;
							case 14:
								getGNSSHeading();
								break;
							case 38:
								getExternalHeadingMessage();
								break;
							case 10:
								outputRepackagedGSV();
								break;
							case 16:
								getTimeSync();
								break;
						}
						break;
						
					case 6:
						switch (subID) {
						
							case 6:
								checkAck(payloadLength);
								break; 
								
							case 10:
								// For sub id 10, the first payload byte picks the action: 3
								// carries the NTRIP settings, 4 and 5 are positive and negative
								// acks, and anything else is ignored.
								int action = messageBuffer[6] & 0xff;
						 	
								switch (action) {
									case 3:
										getNTRIPSetting(payloadLength);
										break;
									case 4:
										DecodeTask.this.setNTRIPAck(new NTRIPAck(true));
										break;
									case 5:
										DecodeTask.this.setNTRIPAck(new NTRIPAck(false));
										break;
									default:
										break;
								}
								break;
							case 12:
								// For sub id 12, the first payload byte is a content code that
								// picks the configuration decoder. Code 13 branches again on the
								// device byte at offset 7, and device 4 also needs type 1 at
								// offset 8.
								int content = messageBuffer[6] & 0xff;
								int device;
								switch (content) {
									case 4:
										getInternalLeverArm();
										break;
										
									case 5:
										getNavOutput();
										break;
									
									case 10:
										getUserConfiguration(payloadLength);
										break;
			
									case 6:
										getICDPorts();
										break;
									
									case 8:
										getDMISettings();
										break;
										
									case 7:
										getAntennaSeparation();
										break;
			
									case 9:
										getNavControl();	
										break;
										
									case 12:
										getFirmwareVersion(payloadLength);
										break;
										
									case 13:
										device = messageBuffer[7]&0xff;
										switch (device) {
											case 4:
												int type = messageBuffer[8] & 0xff;
												switch (type) {
													case 1:
														getRadarOutputType();
														break;
												}
												break;
												
											case 5:
												getExternalHeading();
												break;
										}
										
										break;
							}
							break;
						}
						break; 
						
					case 7:
						switch (subID) {
							// Sub ids 0 and 2 both carry NTRIP status and are decoded the same
							// way.
							case 0:
								updateNtripStatus(payloadLength);
								break;
								
							case 1:
								outputMsgCount();
								break;
								
							case 2:
								updateNtripStatus(payloadLength);
								break;
						}
					break;
				}// end of switch(typeID)
			}// end of checksum correct
		}
	
		/**
		 * Byte-at-a-time state machine. It waits for 175, then needs 32 as the very next byte;
		 * otherwise it restarts, and the mismatching byte is dropped. Every later byte is stored
		 * into the frame. Once six header bytes are in, the frame size is the payload length plus
		 * 8. A frame is decoded only when exactly that many bytes have arrived, so frames may span
		 * calls. The buffer is never cleared, only overwritten.
		 */
		public void messageParser(byte[] readBuffer, int numRead) {
			try {	
				for (int i = 0; i < numRead; ++i) {
					if (!sync1Found) {
						// While hunting for the first sync byte, non-matching bytes are skipped
						// without being stored, and index stays at 0.
						if ((readBuffer[i] & 0xff) == 175) {
							sync1Found = true;
							messageBuffer[index++] = readBuffer[i];
						}
					} else if (!sync2Found) {
						if ((readBuffer[i] & 0xff) == 32) {
							sync2Found = true;
							messageBuffer[index++] = readBuffer[i];
						} else {
							sync1Found = false;
							index = 0;
						}
					} else {						
						messageBuffer[index++] = readBuffer[i];
					} 
					
					if (index >= 6) {	
						// The size is recomputed on every byte after the sixth. Example: length
						// bytes 1E 00 give 30 + 8 = 38, so decoding happens once index reaches 38.
						int length = ((messageBuffer[5] & 0xff) << 8 | messageBuffer[4] & 0xff) + 8;
						// Bytes E8 03 declare a 1000-byte payload, so the size is 1008 and the
						// frame is discarded; 992 is the largest payload accepted. After a reset,
						// the following bytes are searched for a new sync pair.
						if (length > 1000) {
							index = 0;
							sync1Found = false;
							sync2Found = false;
						}
						else if (index == length) {
							// State is reset before decoding, so even a decoder that throws leaves
							// the parser ready for the next frame. messageBuffer still holds this
							// frame during outputMessage because nothing writes to it until the
							// call returns.
							index = 0;
							sync1Found = false;
							sync2Found = false;					
							// A decoder that throws drops only its own frame; the frames after it
							// in this chunk are still parsed.
							try {
								outputMessage();
							} catch(Exception e) {
								e.printStackTrace();
							}
						}
					}
				}
			} catch(Exception e) {
				// Any other exception abandons the rest of this chunk; the sync state is kept for
				// the next call.
				e.printStackTrace();
			}
		}
		
	}

	/**
	 * Publishes the instance for getInstance and registers all listeners. Every registration calls
	 * a static getter on a GUI or queue class, so those getters are evaluated once, here, at
	 * construction.
	 */
	public DecodeTask() {
		instance = this;
		addListeners();
	}
	
	/**
	 * Returns null before the first construction and after doInBackground finishes normally.
	 */
	public static DecodeTask getInstance() {
		return instance;
	}
	
	private void addListeners() {
		// register listeners
		PropertyChangeSupport support = getPropertyChangeSupport(); 
		// Some properties have several listeners: PROP_SUB1 and ACK feed three each, and
		// PROP_ENGINEVERSION and PROP_MSGCOUNTS feed two each. PROP_ICDPORTS and PROP_TIMESYNC get
		// none here, so their events reach only listeners added later through addListener.
		// SwingWorker notifies these listeners on the Event Dispatch Thread, not on the decoding
		// thread.
		support.addPropertyChangeListener(PROP_SUB1, NavigationInfo.getNavChangeListener());
		support.addPropertyChangeListener(PROP_SUB1, ECEFNavInfoFrame.getNavChangeListener());
		support.addPropertyChangeListener(PROP_GEOIDHEIGHT, NavigationInfo.getGeoidHeightListener());
		support.addPropertyChangeListener(PROP_SOLUTIONSTATUS, NavigationInfo.getSolutionStatusListener());
		support.addPropertyChangeListener(PROP_SUB2, SatellitesSignal.getSVChangeListener());
		support.addPropertyChangeListener(PROP_RepackagedGSV, SkyViewFrame.getGSVListListener());
		support.addPropertyChangeListener(PROP_CHECKSUMERROR, DiagnosisFrame.getChecksumErrorListener());
		support.addPropertyChangeListener(PROP_NTRIPSETTING, NTripClientFrame.getNTRIPSettingListener());
		support.addPropertyChangeListener(PROP_NTRIPACK, NTripClientFrame.getNTRIPAckListener());
		support.addPropertyChangeListener(PROP_MSGCOUNTS, MainFrame.getMsgCountsListener());
		support.addPropertyChangeListener(PROP_NTRIPSTATUS, MainFrame.getNTRIPStatusListener());
		support.addPropertyChangeListener(PROP_PRODUCTID, MainFrame.getProductIDListener());
		support.addPropertyChangeListener(PROP_ENGINEVERSION, MainFrame.getEngineVersionListener());
		support.addPropertyChangeListener(PROP_FIRMWAREVERSION, MainFrame.getFirmwareVersionListener());
		support.addPropertyChangeListener(PROP_INSTALLPARAMETERS, ConfigureFrame.getInstallParametersListener());
		support.addPropertyChangeListener(PROP_INTERNALLEVERARM, ConfigureFrame.getInternalLeverArmListener());
		support.addPropertyChangeListener(PROP_NAVOUTPUT, ConfigureFrame.getNavOutputListener());
		support.addPropertyChangeListener(PROP_ATNSEPARATION, ConfigureFrame.getAtnSeparationListener());
		support.addPropertyChangeListener(PROP_DMISETTINGS, ConfigureFrame.getDMISettingsListener());
		support.addPropertyChangeListener(PROP_NAVCONTROL, ConfigureFrame.getNavControlListener());
		support.addPropertyChangeListener(PROP_ENGINEVERSION, ConfigureFrame.getEngineVersionListener());
		support.addPropertyChangeListener(ACK, AckQueue.getConfigurationStatusListener());
		support.addPropertyChangeListener(ACK, RadarConfigurationlFrame.getRadarConfigurationAckListener());
		support.addPropertyChangeListener(ACK, ExternalHeadingFrame.getAckListener());
		support.addPropertyChangeListener(PROP_RADAROUTPUTTYPE, RadarConfigurationlFrame.getRadarOutputTypeListener());
		support.addPropertyChangeListener(PROP_MSGCOUNTS, RadarConfigurationlFrame.getRadarMsgCountListener());
		support.addPropertyChangeListener(PROP_USERCONF, ConfigureFrame.getConfigurationListener());
		support.addPropertyChangeListener(PROP_RAWIMUDATA, PolylineChartFrame.getRawIMUDataListener());
		support.addPropertyChangeListener(PROP_CORRECTEDIMUDATA, PolylineChartFrame.getCorrectedIMUDataListener());
		support.addPropertyChangeListener(PROP_SUB1, TrajectoryFrame.getNavChangeListener());
		support.addPropertyChangeListener(PROP_DMIData,DMIPulseViewFrame.getDMIDataListener());
		support.addPropertyChangeListener(PROP_EXTERNALHEADING, ExternalHeadingFrame.getExternalHeadingListener());
		support.addPropertyChangeListener(PROP_EXTERNALHEADINGMSG, ExternalHeadingFrame.getExternalHeadingMessageListener());
		support.addPropertyChangeListener(PROP_GNSSHEADING, GNSSHeadingFrame.getGNSSHeadingListener());
	}
	
	/**
	 * PropertyChangeSupport keeps duplicate registrations and would notify each one. Removing
	 * first makes repeated calls with the same pair leave exactly one registration.
	 */
	public void addListener(String PROP, PropertyChangeListener listener){
		// make sure listener has not been added before
		getPropertyChangeSupport().removePropertyChangeListener(PROP, listener);
		getPropertyChangeSupport().addPropertyChangeListener(PROP, listener);		
	}
	
	public void removeListener(String PROP, PropertyChangeListener listener){
		getPropertyChangeSupport().removePropertyChangeListener(PROP, listener);		
	}
	
	/**
	 * Runs on the worker thread. One DataDecoder lives for the whole loop, so its sync state
	 * carries across chunks. The priority is set to Thread.MAX_PRIORITY - 4, which is 6, above the
	 * normal priority of 5.
	 */
	@Override
	protected Void doInBackground() throws Exception {

		DataDecoder decoder = new DataDecoder();
		LinkedBlockingQueue<Byte> circularBuffer = MainFrame.getCircularBuffer();
		
		Thread.currentThread().setPriority(Thread.MAX_PRIORITY-4);
		
		// Cancellation is checked once per pass, so a cancel request is seen after the current
		// sleep and chunk are done, unless the thread is interrupted first.
		while (!this.isCancelled()) {
			Thread.sleep(100);
			
			// Caps a chunk at 10240 bytes, and the rest waits for later passes. With 25000 bytes
			// queued and nothing new arriving, the passes take 10240, 10240 and 4520 bytes.
			int bufferSize = Math.min(circularBuffer.size(), 1024 * 10);
			
			byte[] buffer = new byte[bufferSize];
			
			for (int i = 0; i < buffer.length; ++i) {
				// Exactly the sampled number of take calls follow. take blocks whenever the queue
				// is empty, so the chunk is always full before it is parsed.
				buffer[i] = circularBuffer.take();
			}
			// An empty queue gives a zero-length chunk, which is skipped; the loop then sleeps
			// again.
			if (buffer != null && buffer.length != 0) {
				decoder.messageParser(buffer, buffer.length);
			}
		}
		instance = null;
		return null;
	}
	
	
	/**
	 * Every setter below follows the same pattern: keep the previous value, store the new one, and
	 * fire with both. PropertyChangeSupport does not fire when old and new values are equal and
	 * non-null, which for message objects depends on each class's equals.
	 */
	private void changeSub1(Msg0501 s1) {
		Msg0501 oldValue = sub1;
		sub1 = s1;
		firePropertyChange(PROP_SUB1, oldValue, s1);
	}
	
	private void changeSub2(Msg0502 s2) {
		Msg0502 oldValue = sub2;
		sub2 = s2;
		firePropertyChange(PROP_SUB2, oldValue, s2);
	}
	
	/**
	 * All three ACK listeners receive each Ack. Each one receives the same object as the new
	 * value.
	 */
	private void setAck(Ack a) {
		Ack oldValue = ack;
		ack = a;
		firePropertyChange(ACK, oldValue, a);
	}
	
	private void setNtripStatus(Msg0702 newValue) {
		Msg0702 oldValue = msg0702;
		msg0702 = newValue;
		firePropertyChange(PROP_NTRIPSTATUS, oldValue, newValue);
	}
	
	private void setMsgCounts(Msg0701 newValue) {
		Msg0701 oldValue = msg0701;
		msg0701 = newValue;
		firePropertyChange(PROP_MSGCOUNTS, oldValue, newValue);
	}
	
	private void setNTRIPSetting(Msg060A newValue) {
		Msg060A oldValue = msg060A;
		msg060A = newValue;
		firePropertyChange(PROP_NTRIPSETTING, oldValue, newValue);
	}
	
	private void setProductID(Msg0506 newValue) {
		Msg0506 oldValue = msg0506;
		msg0506 = newValue;
		firePropertyChange(PROP_PRODUCTID, oldValue, newValue);
	}
	
	private void setEngineVersion(Msg0512 newValue) {
		Msg0512 oldValue = msg0512;
		msg0512 = newValue;
		firePropertyChange(PROP_ENGINEVERSION, oldValue, newValue);
	}
	
	private void setFirmwareVersion(Msg060C_0C newValue) {
		Msg060C_0C oldValue = msg060C_0C;
		msg060C_0C = newValue;
		firePropertyChange(PROP_FIRMWAREVERSION, oldValue, newValue);
	}
	
	private void setRadarOutputType(Msg060C_0D_04 newValue) {
		Msg060C_0D_04 oldValue = msg060C_0D_04;
		msg060C_0D_04 = newValue;
		firePropertyChange(PROP_RADAROUTPUTTYPE, oldValue, newValue);
	}
	
	private void setNTRIPAck(NTRIPAck newValue) {
		NTRIPAck oldValue = nTRIPAck;
		nTRIPAck = newValue;
		firePropertyChange(PROP_NTRIPACK, oldValue, newValue);
	}
	
	private void setInstallParameter(Msg0504 newValue) {
		Msg0504 oldValue = msg0504;
		msg0504 = newValue;
		firePropertyChange(PROP_INSTALLPARAMETERS, oldValue, newValue);
	}
	
	private void updateGeoidHeight(Msg0516 newValue) {
		Msg0516 oldValue = msg0516;
		msg0516 = newValue;
		firePropertyChange(PROP_GEOIDHEIGHT, oldValue, newValue);
	}
	
	private void setInternalLeverArm(Msg060C_04 newValue) {
		Msg060C_04 oldValue = msg060C_04;
		msg060C_04 = newValue;
		firePropertyChange(PROP_INTERNALLEVERARM, oldValue, newValue);
	}
	
	private void setNavOutput(Msg060C_05 newValue) {
		Msg060C_05 oldValue = msg060C_05;
		msg060C_05 = newValue;
		firePropertyChange(PROP_NAVOUTPUT, oldValue, newValue);
	}
	
	/**
	 * Two consecutive errors for the same type and sub id build equal strings. String equality
	 * then stops PropertyChangeSupport from firing, so only the first of such a run reaches the
	 * DiagnosisFrame listener.
	 */
	private void reportCheckSumError(String newValue) {
		String oldValue = checksumError;
		checksumError = newValue;
		firePropertyChange(PROP_CHECKSUMERROR, oldValue, newValue);
	}
	
	private void setVehicleDynamics(Msg050B newValue) {
		Msg050B oldValue = msg050B;
		msg050B = newValue;
		firePropertyChange(PROP_VEHICLEDYNAMICS, oldValue, newValue);
	}
	
	private void setRawIMUData(Msg0508 newValue) {
		Msg0508 oldValue = msg0508;
		msg0508 = newValue;
		firePropertyChange(PROP_RAWIMUDATA, oldValue, newValue);
	}
	
	private void updateSVVisibility(Msg0503 newValue) {
		Msg0503 oldValue = msg0503;
		msg0503 = newValue;
		firePropertyChange(PROP_SVVISIBILITY, oldValue, newValue);
	}
	
	/**
	 * Fed only by outputRepackagedGSV; SkyViewFrame's listener receives the full satellite list of
	 * one frame at a time.
	 */
	private void updateRepackagedGSV(Msg050A newValue) {
		Msg050A oldValue = msg050A;
		msg050A = newValue;
		firePropertyChange(PROP_RepackagedGSV, oldValue, newValue);
	}
	
	private void setAntennaSeparation(Msg060C_07 newValue) {
		Msg060C_07 oldValue = msg060C_07;
		msg060C_07 = newValue;
		firePropertyChange(PROP_ATNSEPARATION, oldValue, newValue);
	}
	
	private void setCorrectedIMUData(Msg0517 newValue) {
		Msg0517 oldValue = msg0517;
		msg0517 = newValue;
		firePropertyChange(PROP_CORRECTEDIMUDATA, oldValue, newValue);
	}
	
	private void setDMISettings(Msg060C_08 newValue) {
		Msg060C_08 oldValue = msg060C_08;
		msg060C_08 = newValue;
		firePropertyChange(PROP_DMISETTINGS, oldValue, newValue);
	}
	
	private void setNavUncertainty(Msg0505 newValue) {
		Msg0505 oldValue = msg0505;
		msg0505 = newValue;
		firePropertyChange(PROP_NAVUNCERTAINTY, oldValue, newValue);
	}
	
	private void setSolutionStatus(Msg0509 newValue) {
		Msg0509 oldValue = msg0509;
		msg0509 = newValue;
		firePropertyChange(PROP_SOLUTIONSTATUS, oldValue, newValue);
	}
	
	private void setDMIData(Msg050C newValue) {
		Msg050C oldValue = msg050C;
		msg050C = newValue;
		firePropertyChange(PROP_DMIData, oldValue, newValue);
	}
	
	private void setNavControl(Msg060C_09 newValue) {
		Msg060C_09 oldValue = msg060C_09;
		msg060C_09 = newValue;
		firePropertyChange(PROP_NAVCONTROL, oldValue, newValue);
	}
	
	private void setICDPorts(Msg060C_06 newValue) {
		Msg060C_06 oldValue = msg060C_06;
		msg060C_06 = newValue;
		firePropertyChange(PROP_ICDPORTS, oldValue, newValue);
	}
	
	private void updateTimeSync(Msg0510 newValue) {
		Msg0510 oldValue = msg0510;
		msg0510 = newValue;
		firePropertyChange(PROP_TIMESYNC, oldValue, newValue);
	}
	
	/**
	 * Carries the Msg060D built by getUserConfiguration, with every optional block already filled
	 * according to its flags.
	 */
	private void setUserConfiguration(Msg060D newValue) {
		Msg060D oldValue = msg060D;
		msg060D = newValue;
		firePropertyChange(PROP_USERCONF, oldValue, newValue);
	}
	
	private void setExternalHeading(Msg060C_0D_05 newValue) {
		Msg060C_0D_05 oldValue = msg060C_0D_05;
		msg060C_0D_05 = newValue;
		firePropertyChange(PROP_EXTERNALHEADING, oldValue, newValue);
	}
	
	private void setGNSSHeading(Msg050E newValue) {
		Msg050E oldValue = msg050E;
		msg050E = newValue;
		firePropertyChange(PROP_GNSSHEADING, oldValue, newValue);
	}
	
	/**
	 * Fed by getExternalHeadingMessage for type 5, sub id 38. This is separate from
	 * setExternalHeading, which carries the type 6 configuration reply.
	 */
	private void setExternalHeadingMsg(Msg0526 newValue) {
		Msg0526 oldValue = msg0526;
		msg0526 = newValue;
		firePropertyChange(PROP_EXTERNALHEADINGMSG, oldValue, newValue);
		
	}
}
