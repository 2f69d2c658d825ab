/*
 * Builds the application's main window: a desktop pane that holds internal frames, a menu bar
 * whose items toggle those frames or open dialogs, and a status bar with device identity labels, a
 * task progress bar and subsystem indicator icons. Nested listener classes turn incoming property
 * change events into status bar updates, and one-shot Swing timers return each indicator to grey
 * after a quiet period. The listeners, the navigation frame, the user log and the frame itself sit
 * in static fields behind static getters and stay null until the constructor runs, while the byte
 * queue exists from class load. A port-open event starts a repeated query, and a system-ready
 * event cancels it and writes three version queries to the port. The user log is read from
 * user.log at start-up and written back when the window closes.
 */
package beltara.gui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.ListIterator;
import java.util.concurrent.LinkedBlockingQueue;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.UIManager;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

import beltara.api.Message;
import beltara.api.Msg0506;
import beltara.api.Msg0512;
import beltara.api.Msg060C_0C;
import beltara.api.Msg0701;
import beltara.api.Msg0702;
import beltara.api.PortClosed;
import beltara.task.RepeatedlySendingTask;

/**
 * The class represents the main frame of the application. The main frame contains a desktop pane
 * where other sub frames can reside, and a status bar indicating the communication subsystems
 * status.
 * 
 */
public class MainFrame extends javax.swing.JFrame {

    /**
     * For changing of ComPortClosed status in model. Shows a message when the port is reported
     * disconnected.
     */
    private class PortClosedListener implements PropertyChangeListener {

        /**
         * The event's new value must be a PortClosed, or the cast fails. Only the DISCONNECTED
         * status raises the dialog, and every other close status passes without any visible
         * effect.
         */
        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            PortClosed pc = (PortClosed) evt.getNewValue();
            if (pc.getType() == PortClosed.CloseStatus.DISCONNECTED) {
                // showMessageDialog is modal, so the calling thread waits here until the user
                // dismisses the box.
                JOptionPane.showMessageDialog(MainFrame.this, "Port is disconnected.");
            }
        }
    }

    /**
     * For processing the Msg0701 message. This listener lights the status subsystem LED when Msg0701 is received.
     */
    private class MsgCountsListener implements PropertyChangeListener {

        /**
         * One non-repeating timer per subsystem indicator. Each timer's action puts the grey icon
         * back on its own label only, so a subsystem that goes quiet greys its own indicator and
         * leaves the other five alone.
         */
        javax.swing.Timer IMUStatusTimer;
        javax.swing.Timer GNSSStatusTimer;
        javax.swing.Timer PPSStatusTimer;
        javax.swing.Timer LIDARStatusTimer;
        javax.swing.Timer RADARStatusTimer;
        javax.swing.Timer IMAGEStatusTimer;

        public MsgCountsListener() {
            // With repeats off the timer fires once after the 4500 ms initial delay, so the 10 ms
            // period passed here never comes into play. The resource path starts with '/', so it
            // is resolved from the classpath root, and the inner class finds the same image that
            // MainFrame itself uses.
            IMUStatusTimer = new javax.swing.Timer(10, e -> jLabelIMUStatus.setIcon(new javax.swing.ImageIcon(getClass().getResource("/resources/grey.png"))));
            IMUStatusTimer.setInitialDelay(4500);
            IMUStatusTimer.setRepeats(false);

            GNSSStatusTimer = new javax.swing.Timer(10, e -> jLabelGNSSStatus.setIcon(new javax.swing.ImageIcon(getClass().getResource("/resources/grey.png"))));
            GNSSStatusTimer.setInitialDelay(4500);
            GNSSStatusTimer.setRepeats(false);

            PPSStatusTimer = new javax.swing.Timer(10, e -> jLabelPPSStatus.setIcon(new javax.swing.ImageIcon(getClass().getResource("/resources/grey.png"))));
            PPSStatusTimer.setInitialDelay(4500);
            PPSStatusTimer.setRepeats(false);

            LIDARStatusTimer = new javax.swing.Timer(10, e -> jLabelLidarStatus.setIcon(new javax.swing.ImageIcon(getClass().getResource("/resources/grey.png"))));
            LIDARStatusTimer.setInitialDelay(4500);
            LIDARStatusTimer.setRepeats(false);

            RADARStatusTimer = new javax.swing.Timer(10, e -> jLabelRadarStatus.setIcon(new javax.swing.ImageIcon(getClass().getResource("/resources/grey.png"))));
            RADARStatusTimer.setInitialDelay(4500);
            RADARStatusTimer.setRepeats(false);

            IMAGEStatusTimer = new javax.swing.Timer(10, e -> jLabelImageStatus.setIcon(new javax.swing.ImageIcon(getClass().getResource("/resources/grey.png"))));
            IMAGEStatusTimer.setInitialDelay(4500);
            IMAGEStatusTimer.setRepeats(false);
        }

        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            // The new value must be a Msg0701. Each count is checked on its own, and a count of
            // zero or less leaves that label unchanged, so the label stays green only until its
            // timer runs out. Example: a message with IMU 5 and GNSS 0 at t = 0 s lights IMU and
            // schedules its grey at 4.5 s. A second message with IMU 2 at t = 3 s pushes that to
            // 7.5 s, while GNSS keeps whatever icon it already had.
            Msg0701 msg0701 = (Msg0701) evt.getNewValue();

            if (msg0701.getIMUMsgCount() > 0) {
                jLabelIMUStatus.setIcon(new javax.swing.ImageIcon(getClass().getResource("/resources/green.png")));
                // restart() drops a pending reset, so the grey reset is timed from the latest
                // positive count.
                IMUStatusTimer.restart();
            }
            if (msg0701.getGNSSMsgCount() > 0) {
                jLabelGNSSStatus.setIcon(new javax.swing.ImageIcon(getClass().getResource("/resources/green.png")));
                GNSSStatusTimer.restart();
            }

            // PPS is driven by getPPSTimeMsgCount, but its green icon and timer restart follow the
            // same pattern as the other five indicators.
            if (msg0701.getPPSTimeMsgCount() > 0) {
                jLabelPPSStatus.setIcon(new javax.swing.ImageIcon(getClass().getResource("/resources/green.png")));
                PPSStatusTimer.restart();
            }

            if (msg0701.getLIDARMsgCount() > 0) {
                jLabelLidarStatus.setIcon(new javax.swing.ImageIcon(getClass().getResource("/resources/green.png")));
                LIDARStatusTimer.restart();
            }

            if (msg0701.getRADARMsgCount() > 0) {
                jLabelRadarStatus.setIcon(new javax.swing.ImageIcon(getClass().getResource("/resources/green.png")));
                RADARStatusTimer.restart();
            }

            if (msg0701.getIMAGEMsgCount() > 0) {
                jLabelImageStatus.setIcon(new javax.swing.ImageIcon(getClass().getResource("/resources/green.png")));
                IMAGEStatusTimer.restart();
            }
        }
    }

    /**
     * For processing the Msg0702 message. This listener lights the status subsystem LED when Msg0702 is received.
     */
    private class NTRIPStatusListener implements PropertyChangeListener {

        /**
         * The single one-shot timer that greys the NTRIP label. Its 1500 ms delay is a third of
         * the 4500 ms used for the subsystem indicators, so this icon falls back to grey three
         * times sooner after the last positive status.
         */
        javax.swing.Timer NTRIPStatusTimer;

        public NTRIPStatusListener() {
            NTRIPStatusTimer = new javax.swing.Timer(10, e -> jLabelNTRIPStatus.setIcon(new javax.swing.ImageIcon(getClass().getResource("/resources/grey.png"))));
            NTRIPStatusTimer.setInitialDelay(1500);
            NTRIPStatusTimer.setRepeats(false);
        }

        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            Msg0702 msg0702 = (Msg0702) evt.getNewValue();
            // Any positive status lights the label. Zero or a negative value does nothing and
            // leaves the timer to grey it. Example: status 1 at t = 0 s and again at t = 1 s keeps
            // the label green until 2.5 s.
            int status = msg0702.getStatus();
            if (status > 0) {
                jLabelNTRIPStatus.setIcon(new javax.swing.ImageIcon(getClass().getResource("/resources/green.png")));
                // As with the subsystem timers, restart() pushes a pending reset back.
                NTRIPStatusTimer.restart();
            }
        }
    }

    /**
     * For processing the Msg0506 message and show the message in status bar.
     */
    private class ProductIDListener implements PropertyChangeListener {

        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            // The text is rebuilt from the fixed prefix on every message, so the label shows only
            // the latest product ID, never an accumulation. The new value must be a Msg0506.
            Msg0506 msg0506 = (Msg0506) evt.getNewValue();
            jLabelProductID.setText("Product ID: " + msg0506.getProductID());
        }
    }

    /**
     * For processing the Msg0512 message and show the message in status bar.
     */
    private class EngineVersionListener implements PropertyChangeListener {

        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            // As with the product ID, each Msg0512 replaces the whole label text with the prefix
            // and the newest engine version.
            Msg0512 msg0512 = (Msg0512) evt.getNewValue();
            jLabelEngineVersion.setText("Engine Version: " + msg0512.getEngineVersion());
        }
    }

    /**
     * For processing the Msg060C_0C message and show the message in status bar.
     */
    private class FirmwareVersionListener implements PropertyChangeListener {

        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            // Each Msg060C_0C replaces the firmware label text with the prefix and the latest
            // version.
            Msg060C_0C msg060C_0C = (Msg060C_0C) evt.getNewValue();
            jLabelFirmwareVersion.setText("Firmware Version: " + msg060C_0C.getFirmwareVersion());
        }
    }

    /**
     * For processing of file uploading progress status. The status will show in MainFrame
     * object's status bar.
     */
    private class FileUploadProgressListener implements PropertyChangeListener {

        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            // Events with any other property name are ignored, so this listener can sit on a
            // source that fires several properties. For "progress" the new value is unboxed from
            // Integer, so the source must send an Integer under that name.
            if ("progress".equals(evt.getPropertyName())) {
                int progress = (Integer) evt.getNewValue();
                setTaskProgress("File Upload", progress);
            }
        }

    }

    /**
     * For processing of decode progress status. The status will show in MainFrame object's status
     * bar.
     */
    private class DecodeProgressListener implements PropertyChangeListener {

        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            // This is the same filter as the upload listener. Both listeners drive the one task
            // label and bar, so whichever reports last decides the task name and value shown.
            if ("progress".equals(evt.getPropertyName())) {
                int progress = (Integer) evt.getNewValue();
                setTaskProgress("Decode", progress);
            }
        }

    }

    /**
     * For starting the initial connection check as soon as the port is opened.
     */
    private class PortOpenedListener implements PropertyChangeListener {

        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            // Every port-open event starts a fresh check. createInitialConnectionCheck cancels the
            // earlier task first, so repeated opens still leave at most one task in the field.
            createInitialConnectionCheck();
        }

    }

    /**
     * For stopping the initial connection check as soon as the system is ready to communicate,
     * then querying engine version, product id and platform version.
     */
    private class SystemReadyListener implements PropertyChangeListener {

        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            // Cancelling first also sets the task field back to null, so the next port-open starts
            // a new check from scratch. The three queries then go out one after another in this
            // order, each as a separate write through ComPortSettings.writeToPort.
            closeInitialConnectCheck();
            queryEngineVersion();
            queryProductID();
            queryPlatformVersion();
        }

    }

    /**
     * Holds the latest repeated-query task. It is null before the first port-open and after each
     * cancel, and only createInitialConnectionCheck and closeInitialConnectCheck write it.
     */
    private RepeatedlySendingTask initialConnectionCheckTask;
    /**
     * Capacity of the shared queue, counted in elements: up to 1,000,000 boxed Byte values.
     */
    private final static int BUFFER_SIZE = 1000000;
    /**
     * Static and created at class load, so getCircularBuffer hands every caller the same queue
     * even before any MainFrame exists. LinkedBlockingQueue enforces the BUFFER_SIZE bound: put
     * blocks and offer returns false while the queue is full.
     */
    private static LinkedBlockingQueue<Byte> circularBuffer = new LinkedBlockingQueue<>(BUFFER_SIZE);

    /**
     * Creates new form MainFrame
     */
    public MainFrame() {
        // initComponents must come first, because every step below uses the labels, menu items,
        // desktop pane or progress bar that it creates.
        initComponents();

        // Fills curDir for getCurrentDir. loadUsrLog below does not use it: it opens user.log
        // relative to the working directory.
        setCurrentDir();

        setIcon();

        // Creates and fills the static usrLog list. This must happen before the window can close,
        // since saveUsrLog iterates that list.
        loadUsrLog();

        // Keeps each menu item's check mark in step with its internal frame. The toggle handlers
        // set the mark, and this adapter clears it when the user closes a frame. The source is
        // compared by identity with the fields at event time. A frame with no branch here keeps
        // its mark after closing. The dialogs (decode, upload, static geo-pose, about) never get a
        // mark and are not registered with this adapter.
        internalFrameAdapter = new InternalFrameAdapter() {
            @Override
            public void internalFrameClosing(InternalFrameEvent e) {
                Object o = e.getSource();

                if (o == comPortSettings) {
                    jMenuItemConnect.setIcon(null);
                } else if (o == navInfo) {
                    jMenuItemNavInfo.setIcon(null);
                } else if (o == signalPane) {
                    jMenuItemSvSig.setIcon(null);
                } else if (o == exportFrame) {
                    jMenuItemExport.setIcon(null);
                } else if (o == nTripClientFrame) {
                    jMenuItemNTClient.setIcon(null);
                } else if (o == configureFrame) {
                    jMenuItemUserCfg.setIcon(null);
                } else if (o == vehicleDynamicsFrame) {
                    jMenuItemIMUChart.setIcon(null);
                } else if (o == zeroVelocityUpdateFrame) {
                    jMenuItemZeroVelocityUpdate.setIcon(null);
                } else if (o == trajectoryFrame) {
                    jMenuItemTrajectory.setIcon(null);
                } else if (o == staticHeadingFrame) {
                    jMenuItemStaticHeadingEvent.setIcon(null);
                } else if (o == diagnosisFrame) {
                    jMenuItemDiagnosis.setIcon(null);
                } else if (o == skyViewFrame) {
                    jMenuItemSkyView.setIcon(null);
                } else if (o == staticGeoPoseFrame) {
                    jMenuItemStaticGeoPoseEvent.setIcon(null);
                } else if (o == dmiPulseViewFrame) {
                    jMenuItemDMIData.setIcon(null);
                } else if (o == ecefNavInfoFrame) {
                    jMenuItemECEF.setIcon(null);
                } else if (o == easyConfigurationFrame) {
                    jMenuItemEasyConf.setIcon(null);
                } else if (o == radarConfigurationlFrame) {
                    jMenuItemRadarConfiguration.setIcon(null);
                } else if (o == manualHeadingEventFrame) {
                    jMenuItemManualHeadingEvent.setIcon(null);
                } else if (o == externalHeadingFrame) {
                    jMenuItemExternalHeading.setIcon(null);
                } else if (o == gNSSHeadingFrame) {
                    jMenuItemGNSSHeading.setIcon(null);
                }
            }

        };

        // A new BorderLayout panel takes over from the GroupLayout content pane built in
        // initComponents. The desktop gets all spare space in the centre, and the status bar sits
        // along the bottom edge.
        contentPane = new JPanel(new BorderLayout(0, 0));
        contentPane.add(jDesktopPane, BorderLayout.CENTER);
        contentPane.add(jPanelStatusbar, BorderLayout.PAGE_END);

        // Each internal frame below follows the same steps: create it, add it to the desktop,
        // place it, drop its frame icon and register the shared adapter so that closing clears its
        // menu mark. navInfo keeps the desktop origin as its location and is shown near the end of
        // the constructor.
        navInfo = new NavigationInfo();
        jDesktopPane.add(navInfo);
        navInfo.setFrameIcon(null);
        navInfo.addInternalFrameListener(internalFrameAdapter);

        // Shown at once at (612, 0). This matches the check mark that initComponents puts on the
        // SV Signal item.
        signalPane = new SatellitesSignal();
        signalPane.setVisible(true);
        jDesktopPane.add(signalPane);
        signalPane.setLocation(612, 0);
        signalPane.setFrameIcon(null);
        signalPane.addInternalFrameListener(internalFrameAdapter);

        // Its menu item also starts with a check mark, and it is made visible together with
        // navInfo further down.
        comPortSettings = new ComPortSettings();
        jDesktopPane.add(comPortSettings);
        comPortSettings.setLocation(266, 0);
        comPortSettings.setFrameIcon(null);
        comPortSettings.addInternalFrameListener(internalFrameAdapter);

        // Receives this frame and true, and is never added to the desktop or given the adapter.
        // Its menu handler only positions and shows it, so its menu item never gets a mark.
        decodeFrame = new DecodeFrame(this, true);

        exportFrame = new ExportFrame();
        jDesktopPane.add(exportFrame);
        exportFrame.setLocation(306, 40);
        exportFrame.setFrameIcon(null);
        exportFrame.addInternalFrameListener(internalFrameAdapter);

        configureFrame = new ConfigureFrame();
        jDesktopPane.add(configureFrame);
        configureFrame.setLocation(326, 20);
        configureFrame.setFrameIcon(null);
        configureFrame.addInternalFrameListener(internalFrameAdapter);

        diagnosisFrame = new DiagnosisFrame();
        jDesktopPane.add(diagnosisFrame);
        diagnosisFrame.setFrameIcon(null);
        diagnosisFrame.setLocation(346, 80);
        diagnosisFrame.addInternalFrameListener(internalFrameAdapter);

        nTripClientFrame = new NTripClientFrame();
        jDesktopPane.add(nTripClientFrame);
        nTripClientFrame.setLocation(366, 100);
        nTripClientFrame.setFrameIcon(null);
        nTripClientFrame.addInternalFrameListener(internalFrameAdapter);

        // The title is set after construction, so this instance reads "IMU Data" in its title bar,
        // matching the menu item that toggles it.
        vehicleDynamicsFrame = new PolylineChartFrame();
        jDesktopPane.add(vehicleDynamicsFrame);
        vehicleDynamicsFrame.setLocation(386, 20);
        vehicleDynamicsFrame.setFrameIcon(null);
        vehicleDynamicsFrame.setTitle("IMU Data");
        vehicleDynamicsFrame.addInternalFrameListener(internalFrameAdapter);

        // Placed at the same (386, 20) as the IMU chart, so when both are open they lie on top of
        // one another.
        skyViewFrame = new SkyViewFrame();
        jDesktopPane.add(skyViewFrame);
        skyViewFrame.setLocation(386, 20);
        skyViewFrame.setFrameIcon(null);
        skyViewFrame.addInternalFrameListener(internalFrameAdapter);

        zeroVelocityUpdateFrame = new ZeroVelocityUpdateFrame();
        jDesktopPane.add(zeroVelocityUpdateFrame);
        zeroVelocityUpdateFrame.setLocation(406, 40);
        zeroVelocityUpdateFrame.setFrameIcon(null);
        zeroVelocityUpdateFrame.addInternalFrameListener(internalFrameAdapter);

        trajectoryFrame = new TrajectoryFrame();
        jDesktopPane.add(trajectoryFrame);
        trajectoryFrame.setLocation(386, 60);
        trajectoryFrame.setFrameIcon(null);
        trajectoryFrame.addInternalFrameListener(internalFrameAdapter);

        staticHeadingFrame = new StaticHeadingFrame();
        jDesktopPane.add(staticHeadingFrame);
        staticHeadingFrame.setLocation(366, 40);
        staticHeadingFrame.setFrameIcon(null);
        staticHeadingFrame.addInternalFrameListener(internalFrameAdapter);

        dmiPulseViewFrame = new DMIPulseViewFrame();
        jDesktopPane.add(dmiPulseViewFrame);
        dmiPulseViewFrame.setLocation(346, 20);
        dmiPulseViewFrame.setFrameIcon(null);
        dmiPulseViewFrame.addInternalFrameListener(internalFrameAdapter);

        // Placed at (266, 166), below the Connect frame's position at (266, 0).
        ecefNavInfoFrame = new ECEFNavInfoFrame();
        jDesktopPane.add(ecefNavInfoFrame);
        ecefNavInfoFrame.setLocation(266, 166);
        ecefNavInfoFrame.setFrameIcon(null);
        ecefNavInfoFrame.addInternalFrameListener(internalFrameAdapter);
        
        easyConfigurationFrame = new EasyConfigurationFrame();
        jDesktopPane.add(easyConfigurationFrame);
        easyConfigurationFrame.setLocation(266, 0);
        easyConfigurationFrame.setFrameIcon(null);
        easyConfigurationFrame.addInternalFrameListener(internalFrameAdapter);

        // Like decodeFrame, the upload and static geo-pose objects receive this frame and true and
        // stay off the desktop, so closing them touches no menu mark.
        uploadFirmware = new UploadFrame(this, true);

        staticGeoPoseFrame = new StaticGeoPoseFrame(this, true);
        
        radarConfigurationlFrame = new RadarConfigurationlFrame();
        jDesktopPane.add(radarConfigurationlFrame);
        radarConfigurationlFrame.setLocation(366, 40);
        radarConfigurationlFrame.setFrameIcon(null);
        radarConfigurationlFrame.addInternalFrameListener(internalFrameAdapter);

        manualHeadingEventFrame = new ManualHeadingEventFrame();
        jDesktopPane.add(manualHeadingEventFrame);
        manualHeadingEventFrame.setLocation(306, 20);
        manualHeadingEventFrame.setFrameIcon(null);
        manualHeadingEventFrame.addInternalFrameListener(internalFrameAdapter);

        externalHeadingFrame = new ExternalHeadingFrame();
        jDesktopPane.add(externalHeadingFrame);
        externalHeadingFrame.setLocation(306, 40);
        externalHeadingFrame.setFrameIcon(null);
        externalHeadingFrame.addInternalFrameListener(internalFrameAdapter);

        gNSSHeadingFrame = new GNSSHeadingFrame();
        jDesktopPane.add(gNSSHeadingFrame);
        gNSSHeadingFrame.setLocation(286, 20);
        gNSSHeadingFrame.setFrameIcon(null);
        gNSSHeadingFrame.addInternalFrameListener(internalFrameAdapter);

        about = new AboutFrame(this, true);

        // The panel is installed only after every internal frame is on the desktop. From here on,
        // the GroupLayout content pane set up in initComponents is no longer part of the window.
        setContentPane(contentPane);

        // Together with signalPane above, these are the three frames shown at start-up. They match
        // the three menu items that initComponents starts with a check mark: Connect, Navigation
        // Info and SV Signal.
        jDesktopPane.setVisible(true);
        navInfo.setVisible(true);
        comPortSettings.setVisible(true);

        // The listeners go into static fields served by the static getters, and those getters
        // return null before this point. Event sources must therefore register after the frame is
        // built. MsgCountsListener and NTRIPStatusListener create their timers in their
        // constructors here.
        portClosedListener = new PortClosedListener();
        msgCountsListener = new MsgCountsListener();
        nTRIPStatusListener = new NTRIPStatusListener();
        productIDListener = new ProductIDListener();
        engineVersionListener = new EngineVersionListener();
        fileUploadProgressListener = new FileUploadProgressListener();
        decodeProgressListener = new DecodeProgressListener();
        systemReadyListener = new SystemReadyListener();
        firmwareVersionListener = new FirmwareVersionListener();
        portOpenedListener = new PortOpenedListener();

        // Created here rather than in initComponents. It must exist before customizeStatusbar adds
        // it and before any progress listener calls setTaskProgress.
        jLabelTask = new JLabel();
        // The 200 x 14 maximum caps the bar's width in the LINE_AXIS BoxLayout of the status bar,
        // which would otherwise stretch it up to its maximum size.
        jProgressBarTask.setMaximumSize(new Dimension(200, 14));
        jProgressBarTask.setPreferredSize(new Dimension(200, 14));

        customizeToolbar();

        // customizeStatusbar hides the progress bar, so it stays out of view until the first
        // setTaskProgress call.
        customizeStatusbar();

        // The bar's default range is already 0 to 100. With this range, a progress value of 42
        // fills 42 percent of the bar and reads as "42%".
        jProgressBarTask.setValue(0);
        setTaskMaxProgress(100);
        setTaskMinProgress(0);

        // Publishes this instance through getMainFrame. Before this line that getter returns null,
        // and a later MainFrame would replace it.
        main = this;

        try {
            // If the image can't be loaded, the trace is printed and check stays null. The toggle
            // handlers then set a null icon in both states, so no mark appears.
            check = new javax.swing.ImageIcon(getClass().getResource("/resources/check.png"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // JFrame passes windowClosing to its listeners before it applies EXIT_ON_CLOSE. The NTRIP
        // client frame is therefore disposed and the log saved before the process exits.
        this.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                nTripClientFrame.dispose();

                saveUsrLog();
            }
        });
    }

    private void createInitialConnectionCheck() {
        Message query = new Message(0x06, 0x0B, new byte[]{0x01});
        // Sends the same bytes as queryProductID, and the task keeps resending them with a period
        // argument of 5000 until SystemReadyListener cancels it. A task still running from an
        // earlier port-open is cancelled first, as the field holds only the latest one.
        closeInitialConnectCheck();
        initialConnectionCheckTask = new RepeatedlySendingTask(query.toByteArray(), 5000);
        initialConnectionCheckTask.execute();
    }

    private void closeInitialConnectCheck() {
        // Can be called at any time. With no task it does nothing, and after cancelling it clears
        // the field, so a second call has no effect.
        if (initialConnectionCheckTask != null) {
            initialConnectionCheckTask.cancel(false);
            initialConnectionCheckTask = null;
        }
    }

    private void customizeToolbar() {

    }

    /**
     * Builds the status bar from left to right in its LINE_AXIS BoxLayout. First come the identity
     * labels, then horizontal glue that takes all spare width and pushes everything after it to
     * the right edge. Next are the task label and bar, a short vertical separator and the
     * subsystem indicators. The rigid areas are fixed gaps of 10 to 30 pixels that don't shrink
     * when the window narrows.
     */
    private void customizeStatusbar() {
        jPanelStatusbar.add(Box.createRigidArea(new Dimension(10, 0)));
        jPanelStatusbar.add(jLabelProductID);
        jPanelStatusbar.add(Box.createRigidArea(new Dimension(10, 0)));
        jPanelStatusbar.add(jLabelEngineVersion);
        jPanelStatusbar.add(Box.createRigidArea(new Dimension(10, 0)));
        jPanelStatusbar.add(jLabelFirmwareVersion);

        jPanelStatusbar.add(Box.createHorizontalGlue());

        jPanelStatusbar.add(jLabelTask);
        jLabelTask.setVisible(true);
        jPanelStatusbar.add(Box.createRigidArea(new Dimension(10, 0)));
        jPanelStatusbar.add(jProgressBarTask);
        // Hidden until setTaskProgress shows it. The task label is visible from the start but
        // shows empty text until the first progress event.
        jProgressBarTask.setVisible(false);

        jPanelStatusbar.add(Box.createRigidArea(new Dimension(20, 0)));
        JSeparator sep = new JSeparator(JSeparator.VERTICAL);
        // The 3 x 15 maximum keeps the vertical separator from stretching to the full height of
        // the bar, because BoxLayout grows components up to their maximum size.
        sep.setMaximumSize(new Dimension(3, 15));
        jPanelStatusbar.add(sep);
        jPanelStatusbar.add(Box.createRigidArea(new Dimension(17, 0)));

        // The indicators then follow in a fixed order: IMU, GNSS, PPS, NTRIP, LIDAR, RADAR and
        // IMAGE, each preceded by a 10 pixel gap.
        jPanelStatusbar.add(jLabelStatus);

        jPanelStatusbar.add(Box.createRigidArea(new Dimension(10, 0)));
        jPanelStatusbar.add(jLabelIMUStatus);
        jPanelStatusbar.add(Box.createRigidArea(new Dimension(10, 0)));
        jPanelStatusbar.add(jLabelGNSSStatus);
        jPanelStatusbar.add(Box.createRigidArea(new Dimension(10, 0)));
        jPanelStatusbar.add(jLabelPPSStatus);
        jPanelStatusbar.add(Box.createRigidArea(new Dimension(10, 0)));
        jPanelStatusbar.add(jLabelNTRIPStatus);
        jPanelStatusbar.add(Box.createRigidArea(new Dimension(10, 0)));
        jPanelStatusbar.add(jLabelLidarStatus);
        jPanelStatusbar.add(Box.createRigidArea(new Dimension(10, 0)));
        jPanelStatusbar.add(jLabelRadarStatus);
        jPanelStatusbar.add(Box.createRigidArea(new Dimension(10, 0)));
        jPanelStatusbar.add(jLabelImageStatus);
        jPanelStatusbar.add(Box.createRigidArea(new Dimension(30, 0)));

    }

    /**
     * Shows the name of the task whose progress is on the bar. It is created in the constructor,
     * not in initComponents, so it is null until then.
     */
    private javax.swing.JLabel jLabelTask;

    /**
     * Returns the most recently constructed MainFrame, or null if none has been built yet.
     */
    public static MainFrame getMainFrame() {
        return main;
    }

    /**
     * Sets the maximum of the bar's model. A later progress value above it is clamped by the model
     * and drawn as a full bar.
     */
    public void setTaskMaxProgress(int max) {
        jProgressBarTask.setMaximum(max);
    }

    public void setTaskMinProgress(int min) {
        jProgressBarTask.setMinimum(min);
    }

    /**
     * Shows both widgets and overwrites the task name and value on every call, so callers can send
     * repeated updates without first calling closeTaskProgress.
     */
    public void setTaskProgress(String taskName, int progress) {
        jLabelTask.setVisible(true);
        jProgressBarTask.setVisible(true);
        jLabelTask.setText(taskName);
        // The bar's model clamps the value to its range, but the text below uses the raw number.
        // With the range 0 to 100, 42 draws a 42 percent bar labelled "42%", while 120 draws a
        // full bar labelled "120%".
        jProgressBarTask.setValue(progress);
        jProgressBarTask.setString("" + progress + "%");
        // These calls make the bar redraw its new value and text, and let the status bar lay out
        // again now that the task label may have changed width.
        jProgressBarTask.repaint();
        jProgressBarTask.revalidate();
    }

    /**
     * Hides the label and bar and resets the value to 0. The label text is kept, and the next
     * setTaskProgress call shows both widgets again.
     */
    public void closeTaskProgress() {
        jLabelTask.setVisible(false);
        jProgressBarTask.setValue(0);
        jProgressBarTask.setVisible(false);
    }

    /**
     * Stores in curDir the directory of the running jar or class folder. toURI().getPath() decodes
     * escapes, so a path containing "%20" gets a real space. If the first statement throws, for
     * example on a null code source, curDir keeps the empty string it starts with.
     */
    private void setCurrentDir() {
        try {
            curDir = MainFrame.class.getProtectionDomain().getCodeSource().getLocation().toURI().getPath();

            // Worked example: "/opt/pe/beltara.jar" becomes "/opt/pe/", and a class directory
            // "/opt/pe/classes/" stays "/opt/pe/classes/". The URI path always uses '/', but
            // File.separator is appended, so on Windows "/C:/pe/x.jar" becomes "/C:/pe\". If this
            // line throws, curDir keeps the unstripped path assigned just above.
            curDir = curDir.substring(0, curDir.lastIndexOf('/')) + File.separator;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns "" before setCurrentDir has succeeded. Otherwise the path ends with File.separator,
     * so a file name can be appended directly.
     */
    public static String getCurrentDir() {
        return curDir;
    }

    /**
     * Loads the window icon from the classpath. If the resource is missing, ImageIO.read throws,
     * the trace is printed and the frame keeps the default icon.
     */
    private void setIcon() {

        try {
            this.setIconImage(javax.imageio.ImageIO.read(getClass().getResource("/resources/poly.png")));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Starts a fresh list, then appends each line of user.log without its line terminator. A
     * missing file leaves the list empty with no message. Any other read error prints a trace and
     * keeps the lines read so far.
     */
    private void loadUsrLog() {
        usrLog = new ArrayList<>();

        try (BufferedReader br = new BufferedReader(new FileReader("user.log"))) {
            String line;
            while ((line = br.readLine()) != null) {
                usrLog.add(line);
            }
        } catch (FileNotFoundException e) {

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the live list, not a copy, so entries that callers add are exactly what saveUsrLog
     * writes when the window closes. It is null before the constructor's loadUsrLog call.
     */
    public static ArrayList getUsrLog() {
        return usrLog;
    }

    /**
     * Truncates user.log in the working directory and rewrites it with one entry per line, each
     * followed by the platform line separator. An empty list therefore leaves an empty file. Any
     * failure only prints a trace.
     */
    private void saveUsrLog() {
        try {
            FileWriter fw = new FileWriter("user.log");
            ListIterator<String> itr = usrLog.listIterator();
            while (itr.hasNext()) {
                fw.write(itr.next());
                fw.write(System.getProperty("line.separator"));
            }
            fw.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes one query, built from 0x06, 0x0B and the payload byte 0x01, directly to the port and
     * sends it once. The initial connection check sends these same bytes again and again.
     */
    private void queryProductID() {
        Message query = new Message(0x06, 0x0B, new byte[]{0x01});
        ComPortSettings.writeToPort(query.toByteArray());
    }

    /**
     * Differs from queryProductID only in its payload byte, 0x02, and it is likewise written once
     * to the port.
     */
    private void queryEngineVersion() {
        Message query = new Message(0x06, 0x0B, new byte[]{0x02});
        ComPortSettings.writeToPort(query.toByteArray());
    }

    // Host message querying H/W and S/W version.
    private void queryPlatformVersion() {
        // Uses the payload byte 0x0C. Like the other two queries, it is sent once for each
        // system-ready event.
        Message query = new Message(0x06, 0x0B, new byte[]{0x0C});
        ComPortSettings.writeToPort(query.toByteArray());
    }

    /**
     * Returns the shared queue itself, so producers and consumers in other classes all work on one
     * instance.
     */
    public static LinkedBlockingQueue<Byte> getCircularBuffer() {
        return circularBuffer;
    }

    /**
     * Static getter for the navigation frame. It returns null until a MainFrame has been
     * constructed.
     */
    public static NavigationInfo getNavigationInfoFrame() {
        return navInfo;
    }

    /**
     * This getter and the listener getters after it return the instances the constructor stored,
     * or null if they are called earlier. Repeated calls return the same object.
     */
    public static PortClosedListener getPortClosedListener() {
        return portClosedListener;
    }

    public static MsgCountsListener getMsgCountsListener() {
        return msgCountsListener;
    }

    public static NTRIPStatusListener getNTRIPStatusListener() {
        return nTRIPStatusListener;
    }

    public static ProductIDListener getProductIDListener() {
        return productIDListener;
    }

    public static EngineVersionListener getEngineVersionListener() {
        return engineVersionListener;
    }

    public static FirmwareVersionListener getFirmwareVersionListener() {
        return firmwareVersionListener;
    }

    public static FileUploadProgressListener getFileUploadProgressListener() {
        return fileUploadProgressListener;
    }

    public static DecodeProgressListener getDecodeProgressListener() {
        return decodeProgressListener;
    }

    public static SystemReadyListener getSystemReadyListener() {
        return systemReadyListener;
    }

    public static PortOpenedListener getPortOpenedListener() {
        return portOpenedListener;
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">                          
    private void initComponents() {

        jDesktopPane = new javax.swing.JDesktopPane();
        jToolBar = new javax.swing.JToolBar();
        jLabelIMUStatus = new javax.swing.JLabel();
        jLabelNTRIPStatus = new javax.swing.JLabel();
        jLabelGNSSStatus = new javax.swing.JLabel();
        jLabelPPSStatus = new javax.swing.JLabel();
        jLabelStatus = new javax.swing.JLabel();
        jPanelStatusbar = new javax.swing.JPanel();
        jLabelProductID = new javax.swing.JLabel();
        jLabelEngineVersion = new javax.swing.JLabel();
        jProgressBarTask = new javax.swing.JProgressBar();
        jLabelChecksumStatus = new javax.swing.JLabel();
        jLabelFirmwareVersion = new javax.swing.JLabel();
        jLabelLidarStatus = new javax.swing.JLabel();
        jLabelRadarStatus = new javax.swing.JLabel();
        jLabelImageStatus = new javax.swing.JLabel();
        jMenuBar = new javax.swing.JMenuBar();
        jMenu1 = new javax.swing.JMenu();
        jMenuItemConnect = new javax.swing.JMenuItem();
        jMenuItemEasyConf = new javax.swing.JMenuItem();
        jMenuItemUserCfg = new javax.swing.JMenuItem();
        jMenuItemNTClient = new javax.swing.JMenuItem();
        jMenuItemFWUpdate = new javax.swing.JMenuItem();
        jMenu2 = new javax.swing.JMenu();
        jMenuItemNavInfo = new javax.swing.JMenuItem();
        jMenuItemECEF = new javax.swing.JMenuItem();
        jMenuItemSvSig = new javax.swing.JMenuItem();
        jMenuItemGNSSHeading = new javax.swing.JMenuItem();
        jMenuItemIMUChart = new javax.swing.JMenuItem();
        jMenuItemDMIData = new javax.swing.JMenuItem();
        jMenuItemSkyView = new javax.swing.JMenuItem();
        jMenuItemTrajectory = new javax.swing.JMenuItem();
        jMenuItemDiagnosis = new javax.swing.JMenuItem();
        jMenu4 = new javax.swing.JMenu();
        jMenuItemExport = new javax.swing.JMenuItem();
        jMenuItemDecode = new javax.swing.JMenuItem();
        jMenuItemZeroVelocityUpdate = new javax.swing.JMenuItem();
        jMenuItemStaticHeadingEvent = new javax.swing.JMenuItem();
        jMenuItemStaticGeoPoseEvent = new javax.swing.JMenuItem();
        jMenuItemManualHeadingEvent = new javax.swing.JMenuItem();
        jMenuItemExternalHeading = new javax.swing.JMenuItem();
        jSeparator1 = new javax.swing.JPopupMenu.Separator();
        jMenuItemRadarConfiguration = new javax.swing.JMenuItem();
        jMenu3 = new javax.swing.JMenu();
        jMenuItemAbout = new javax.swing.JMenuItem();

        // Mid-grey backdrop behind the internal frames.
        jDesktopPane.setBackground(new java.awt.Color(153, 153, 153));

        javax.swing.GroupLayout jDesktopPaneLayout = new javax.swing.GroupLayout(jDesktopPane);
        jDesktopPane.setLayout(jDesktopPaneLayout);
        // The desktop's GroupLayout holds only one flexible gap in each direction. It contributes
        // a preferred height of 628 and no width, and places no children.
        jDesktopPaneLayout.setHorizontalGroup(
                jDesktopPaneLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addGap(0, 0, Short.MAX_VALUE)
        );
        jDesktopPaneLayout.setVerticalGroup(
                jDesktopPaneLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addGap(0, 628, Short.MAX_VALUE)
        );

        jToolBar.setBorder(javax.swing.BorderFactory.createBevelBorder(javax.swing.border.BevelBorder.RAISED, null, new java.awt.Color(240, 240, 240), null, null));
        jToolBar.setFloatable(false);
        jToolBar.setRollover(true);
        jToolBar.setPreferredSize(new java.awt.Dimension(2, 32));

        // Each indicator starts with the grey icon, the same image the listeners' timers restore.
        // The LEFT text position puts the caption to the left of the icon.
        jLabelIMUStatus.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        jLabelIMUStatus.setIcon(new javax.swing.ImageIcon(getClass().getResource("/resources/grey.png"))); // NOI18N
        jLabelIMUStatus.setText("IMU");
        jLabelIMUStatus.setHorizontalTextPosition(javax.swing.SwingConstants.LEFT);

        jLabelNTRIPStatus.setIcon(new javax.swing.ImageIcon(getClass().getResource("/resources/grey.png"))); // NOI18N
        jLabelNTRIPStatus.setText("NTRIP");
        jLabelNTRIPStatus.setHorizontalTextPosition(javax.swing.SwingConstants.LEFT);

        jLabelGNSSStatus.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        jLabelGNSSStatus.setIcon(new javax.swing.ImageIcon(getClass().getResource("/resources/grey.png"))); // NOI18N
        jLabelGNSSStatus.setText("GNSS");
        jLabelGNSSStatus.setHorizontalTextPosition(javax.swing.SwingConstants.LEFT);

        jLabelPPSStatus.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        jLabelPPSStatus.setIcon(new javax.swing.ImageIcon(getClass().getResource("/resources/grey.png"))); // NOI18N
        jLabelPPSStatus.setText("PPS");
        jLabelPPSStatus.setHorizontalTextPosition(javax.swing.SwingConstants.LEFT);

        jLabelStatus.setText("Subsystems:");

        jPanelStatusbar.setPreferredSize(new java.awt.Dimension(100, 24));
        jPanelStatusbar.setLayout(new javax.swing.BoxLayout(jPanelStatusbar, javax.swing.BoxLayout.LINE_AXIS));

        jLabelProductID.setText("Product ID:");

        jLabelEngineVersion.setText("Engine Version:");

        jProgressBarTask.setForeground(new java.awt.Color(255, 153, 0));
        jProgressBarTask.setMaximumSize(new java.awt.Dimension(200, 14));
        jProgressBarTask.setPreferredSize(new java.awt.Dimension(200, 14));
        // String painting must be on for the percentage text set in setTaskProgress to appear on
        // the bar.
        jProgressBarTask.setStringPainted(true);

        jLabelChecksumStatus.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        jLabelChecksumStatus.setIcon(new javax.swing.ImageIcon(getClass().getResource("/resources/grey.png"))); // NOI18N
        jLabelChecksumStatus.setText("Checksum Error");
        jLabelChecksumStatus.setHorizontalTextPosition(javax.swing.SwingConstants.LEFT);

        jLabelFirmwareVersion.setText("Firmware Version:");

        jLabelLidarStatus.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        jLabelLidarStatus.setIcon(new javax.swing.ImageIcon(getClass().getResource("/resources/grey.png"))); // NOI18N
        jLabelLidarStatus.setText("LIDAR");
        jLabelLidarStatus.setHorizontalTextPosition(javax.swing.SwingConstants.LEFT);

        jLabelRadarStatus.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        jLabelRadarStatus.setIcon(new javax.swing.ImageIcon(getClass().getResource("/resources/grey.png"))); // NOI18N
        jLabelRadarStatus.setText("RADAR");
        jLabelRadarStatus.setHorizontalTextPosition(javax.swing.SwingConstants.LEFT);

        jLabelImageStatus.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        jLabelImageStatus.setIcon(new javax.swing.ImageIcon(getClass().getResource("/resources/grey.png"))); // NOI18N
        jLabelImageStatus.setText("IMAGE");
        jLabelImageStatus.setHorizontalTextPosition(javax.swing.SwingConstants.LEFT);

        // EXIT_ON_CLOSE ends the process only after the window listener added in the constructor
        // has run.
        setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
        setTitle("BeltaRa");
        setBackground(new java.awt.Color(0, 0, 0));
        // Bounds at the origin make the frame open at the top-left of the screen. The 800 x 600
        // minimum limits how small the user can make it.
        setBounds(new java.awt.Rectangle(0, 0, 0, 0));
        setMinimumSize(new java.awt.Dimension(800, 600));
        setPreferredSize(new java.awt.Dimension(1100, 660));
        setSize(new java.awt.Dimension(1200, 960));

        jMenu1.setText("System");

        // The Connect, Navigation Info and SV Signal items start with the check mark because the
        // constructor shows their frames. Every other item starts without one.
        jMenuItemConnect.setIcon(new javax.swing.ImageIcon(getClass().getResource("/resources/check.png"))); // NOI18N
        jMenuItemConnect.setText("Connect");
        jMenuItemConnect.setToolTipText("");
        jMenuItemConnect.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemConnectActionPerformed(evt);
            }
        });
        jMenu1.add(jMenuItemConnect);

        jMenuItemEasyConf.setText("Basic User Configuration");
        jMenuItemEasyConf.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemEasyConfActionPerformed(evt);
            }
        });
        jMenu1.add(jMenuItemEasyConf);

        jMenuItemUserCfg.setText("Advanced User Configuration");
        jMenuItemUserCfg.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemUserCfgActionPerformed(evt);
            }
        });
        jMenu1.add(jMenuItemUserCfg);

        jMenuItemNTClient.setText("NTRIP Client");
        jMenuItemNTClient.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemNTClientActionPerformed(evt);
            }
        });
        jMenu1.add(jMenuItemNTClient);

        jMenuItemFWUpdate.setText("Firmware Update");
        jMenuItemFWUpdate.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemFWUpdateActionPerformed(evt);
            }
        });
        jMenu1.add(jMenuItemFWUpdate);

        jMenuBar.add(jMenu1);

        jMenu2.setText("View");

        jMenuItemNavInfo.setIcon(new javax.swing.ImageIcon(getClass().getResource("/resources/check.png"))); // NOI18N
        jMenuItemNavInfo.setText("Navigation Info");
        jMenuItemNavInfo.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemNavInfoActionPerformed(evt);
            }
        });
        jMenu2.add(jMenuItemNavInfo);

        jMenuItemECEF.setText("ECEF Nav Info");
        jMenuItemECEF.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemECEFActionPerformed(evt);
            }
        });
        jMenu2.add(jMenuItemECEF);

        jMenuItemSvSig.setIcon(new javax.swing.ImageIcon(getClass().getResource("/resources/check.png"))); // NOI18N
        jMenuItemSvSig.setText("SV Signal");
        jMenuItemSvSig.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemSvSigActionPerformed(evt);
            }
        });
        jMenu2.add(jMenuItemSvSig);

        jMenuItemGNSSHeading.setText("GNSS Heading");
        jMenuItemGNSSHeading.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemGNSSHeadingActionPerformed(evt);
            }
        });
        jMenu2.add(jMenuItemGNSSHeading);

        jMenuItemIMUChart.setText("IMU Data");
        jMenuItemIMUChart.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemIMUChartActionPerformed(evt);
            }
        });
        jMenu2.add(jMenuItemIMUChart);

        jMenuItemDMIData.setText("DMI Data");
        jMenuItemDMIData.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemDMIDataActionPerformed(evt);
            }
        });
        jMenu2.add(jMenuItemDMIData);

        jMenuItemSkyView.setText("Sky View");
        jMenuItemSkyView.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemSkyViewActionPerformed(evt);
            }
        });
        jMenu2.add(jMenuItemSkyView);

        jMenuItemTrajectory.setText("Trajectory");
        jMenuItemTrajectory.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemTrajectoryActionPerformed(evt);
            }
        });
        jMenu2.add(jMenuItemTrajectory);

        jMenuItemDiagnosis.setText("Diagnosis");
        jMenuItemDiagnosis.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemDiagnosisActionPerformed(evt);
            }
        });
        jMenu2.add(jMenuItemDiagnosis);

        jMenuBar.add(jMenu2);

        jMenu4.setText("Tools");

        jMenuItemExport.setText("Export");
        jMenuItemExport.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemExportActionPerformed(evt);
            }
        });
        jMenu4.add(jMenuItemExport);

        jMenuItemDecode.setText("Decode");
        jMenuItemDecode.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemDecodeActionPerformed(evt);
            }
        });
        jMenu4.add(jMenuItemDecode);

        jMenuItemZeroVelocityUpdate.setText("Zero Velocity Update");
        jMenuItemZeroVelocityUpdate.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemZeroVelocityUpdateActionPerformed(evt);
            }
        });
        jMenu4.add(jMenuItemZeroVelocityUpdate);

        jMenuItemStaticHeadingEvent.setText("Static Heading Event");
        jMenuItemStaticHeadingEvent.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemStaticHeadingEventActionPerformed(evt);
            }
        });
        jMenu4.add(jMenuItemStaticHeadingEvent);

        jMenuItemStaticGeoPoseEvent.setText("Static Geo-Pose Event");
        jMenuItemStaticGeoPoseEvent.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemStaticGeoPoseEventActionPerformed(evt);
            }
        });
        jMenu4.add(jMenuItemStaticGeoPoseEvent);

        jMenuItemManualHeadingEvent.setText("Manual Heading Event");
        jMenuItemManualHeadingEvent.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemManualHeadingEventActionPerformed(evt);
            }
        });
        jMenu4.add(jMenuItemManualHeadingEvent);

        jMenuItemExternalHeading.setText("External Heading");
        jMenuItemExternalHeading.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemExternalHeadingActionPerformed(evt);
            }
        });
        jMenu4.add(jMenuItemExternalHeading);
        jMenu4.add(jSeparator1);

        jMenuItemRadarConfiguration.setText("Radar Configuration");
        jMenuItemRadarConfiguration.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemRadarConfigurationActionPerformed(evt);
            }
        });
        jMenu4.add(jMenuItemRadarConfiguration);

        jMenuBar.add(jMenu4);

        jMenu3.setText("Help");

        jMenuItemAbout.setText("About");
        jMenuItemAbout.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemAboutActionPerformed(evt);
            }
        });
        jMenu3.add(jMenuItemAbout);

        jMenuBar.add(jMenu3);

        // The menu bar is set on the frame itself, so it survives the later replacement of the
        // content pane.
        setJMenuBar(jMenuBar);

        // The constructor replaces this content pane, so this layout lasts only until then.
        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addGap(0, 1200, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
                layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addGap(0, 679, Short.MAX_VALUE)
        );

        // pack() sets the frame to its preferred size, which was set explicitly above. The window
        // therefore opens at 1100 x 660, not at the 1200 x 960 passed to setSize.
        pack();
    }// </editor-fold>                        

    /**
     * Opens or closes internal frame ComPortSettings.
     *
     * @param evt the menu action event.
     */
    private void jMenuItemConnectActionPerformed(java.awt.event.ActionEvent evt) {                                                 
        // Flips the visibility and then reads it back to choose the icon, so the mark always
        // follows the frame's real state after the click. Closing the frame with its own button
        // goes through the constructor's adapter instead.
        comPortSettings.setVisible(!comPortSettings.isVisible());
        jMenuItemConnect.setIcon(comPortSettings.isVisible() ? check : null);
    }

    /**
     * Shows the DecodeFrame dialog.
     *
     * @param evt the menu action event.
     */
    private void jMenuItemDecodeActionPerformed(java.awt.event.ActionEvent evt) {                                                
        // The dialog is centred over the main window each time before it is shown, and its menu
        // item gets no mark.
        decodeFrame.setLocationRelativeTo(this);
        decodeFrame.setVisible(true);
    }

    /**
     * Opens or closes internal frame ExportFrame.
     *
     * @param evt the menu action event.
     */
    private void jMenuItemExportActionPerformed(java.awt.event.ActionEvent evt) {                                                
        // Uses the same flip-then-mark pattern as the Connect item, for the export frame.
        exportFrame.setVisible(!exportFrame.isVisible());
        jMenuItemExport.setIcon(exportFrame.isVisible() ? check : null);
    }

    /**
     * Opens or closes internal frame ConfigureFrame.
     *
     * @param evt the menu action event.
     */
    private void jMenuItemUserCfgActionPerformed(java.awt.event.ActionEvent evt) {                                                 
        configureFrame.setVisible(!configureFrame.isVisible());
        jMenuItemUserCfg.setIcon(configureFrame.isVisible() ? check : null);
    }

    /**
     * Opens or closes internal frame NTripClientFrame.
     *
     * @param evt the menu action event.
     */
    private void jMenuItemNTClientActionPerformed(java.awt.event.ActionEvent evt) {                                                 
        // Uses the same toggle pattern. Hiding this frame through the menu keeps the object alive,
        // unlike closing the main window, which disposes it.
        nTripClientFrame.setVisible(!nTripClientFrame.isVisible());
        jMenuItemNTClient.setIcon(nTripClientFrame.isVisible() ? check : null);
    }

    /**
     * Shows the AboutFrame dialog.
     *
     * @param evt the menu action event.
     */
    private void jMenuItemAboutActionPerformed(java.awt.event.ActionEvent evt) {                                               
        // Re-centred over the main window on every open, in case the main window has moved since
        // the last time.
        about.setLocationRelativeTo(this);

        about.setVisible(true);
    }

    /**
     * Opens or closes internal frame SatellitesSignal.
     *
     * @param evt the menu action event.
     */
    private void jMenuItemSvSigActionPerformed(java.awt.event.ActionEvent evt) {                                               
        signalPane.setVisible(!signalPane.isVisible());
        jMenuItemSvSig.setIcon(signalPane.isVisible() ? check : null);
    }

    /**
     * Opens or closes internal frame NavigationInfo.
     *
     * @param evt the menu action event.
     */
    private void jMenuItemNavInfoActionPerformed(java.awt.event.ActionEvent evt) {                                                 
        navInfo.setVisible(!navInfo.isVisible());
        jMenuItemNavInfo.setIcon(navInfo.isVisible() ? check : null);
    }

    /**
     * Shows the UploadFrame dialog.
     *
     * @param evt the menu action event.
     */
    private void jMenuItemFWUpdateActionPerformed(java.awt.event.ActionEvent evt) {                                                  
        // The upload dialog is positioned relative to the main window on each open, and its menu
        // item takes no mark.
        uploadFirmware.setLocationRelativeTo(this);
        uploadFirmware.setVisible(true);
    }

    /**
     * Opens or closes internal frame PolylineChartFrame.
     *
     * @param evt the menu action event.
     */
    private void jMenuItemIMUChartActionPerformed(java.awt.event.ActionEvent evt) {                                                  
        vehicleDynamicsFrame.setVisible(!vehicleDynamicsFrame.isVisible());
        jMenuItemIMUChart.setIcon(vehicleDynamicsFrame.isVisible() ? check : null);
    }

    /**
     * The handlers from here on follow the same flip-then-mark toggle, each tied to one internal
     * frame and one menu item.
     */
    private void jMenuItemSkyViewActionPerformed(java.awt.event.ActionEvent evt) {                                                 
        skyViewFrame.setVisible(!skyViewFrame.isVisible());
        jMenuItemSkyView.setIcon(skyViewFrame.isVisible() ? check : null);
    }

    private void jMenuItemZeroVelocityUpdateActionPerformed(java.awt.event.ActionEvent evt) {                                                        
        zeroVelocityUpdateFrame.setVisible(!zeroVelocityUpdateFrame.isVisible());
        jMenuItemZeroVelocityUpdate.setIcon(zeroVelocityUpdateFrame.isVisible() ? check : null);
    }

    private void jMenuItemTrajectoryActionPerformed(java.awt.event.ActionEvent evt) {                                                    
        trajectoryFrame.setVisible(!trajectoryFrame.isVisible());
        jMenuItemTrajectory.setIcon(trajectoryFrame.isVisible() ? check : null);
    }

    private void jMenuItemStaticHeadingEventActionPerformed(java.awt.event.ActionEvent evt) {                                                            
        staticHeadingFrame.setVisible(!staticHeadingFrame.isVisible());
        jMenuItemStaticHeadingEvent.setIcon(staticHeadingFrame.isVisible() ? check : null);
    }

    private void jMenuItemDiagnosisActionPerformed(java.awt.event.ActionEvent evt) {                                                   
        diagnosisFrame.setVisible(!diagnosisFrame.isVisible());
        jMenuItemDiagnosis.setIcon(diagnosisFrame.isVisible() ? check : null);
    }

    /**
     * Unlike its neighbours in the Tools menu, this event window is one of the dialogs: it is
     * centred and shown, and its menu item never gets a mark.
     */
    private void jMenuItemStaticGeoPoseEventActionPerformed(java.awt.event.ActionEvent evt) {                                                            
        staticGeoPoseFrame.setLocationRelativeTo(this);
        staticGeoPoseFrame.setVisible(true);
    }

    private void jMenuItemDMIDataActionPerformed(java.awt.event.ActionEvent evt) {                                                 
        dmiPulseViewFrame.setVisible(!dmiPulseViewFrame.isVisible());
        jMenuItemDMIData.setIcon(dmiPulseViewFrame.isVisible() ? check : null);
    }

    private void jMenuItemECEFActionPerformed(java.awt.event.ActionEvent evt) {                                              
        ecefNavInfoFrame.setVisible(!ecefNavInfoFrame.isVisible());
        jMenuItemECEF.setIcon(ecefNavInfoFrame.isVisible() ? check : null);
    }

    private void jMenuItemEasyConfActionPerformed(java.awt.event.ActionEvent evt) {                                                  
        easyConfigurationFrame.setVisible(!easyConfigurationFrame.isVisible());
        jMenuItemEasyConf.setIcon(easyConfigurationFrame.isVisible() ? check : null);
    }

    private void jMenuItemRadarConfigurationActionPerformed(java.awt.event.ActionEvent evt) {                                                            
        radarConfigurationlFrame.setVisible(!radarConfigurationlFrame.isVisible());
        jMenuItemRadarConfiguration.setIcon(radarConfigurationlFrame.isVisible() ? check : null);
    }

    private void jMenuItemManualHeadingEventActionPerformed(java.awt.event.ActionEvent evt) {                                                            
        manualHeadingEventFrame.setVisible(!manualHeadingEventFrame.isVisible());
        jMenuItemManualHeadingEvent.setIcon(manualHeadingEventFrame.isVisible() ? check : null);
    }

    private void jMenuItemExternalHeadingActionPerformed(java.awt.event.ActionEvent evt) {                                                         
        externalHeadingFrame.setVisible(!externalHeadingFrame.isVisible());
        jMenuItemExternalHeading.setIcon(externalHeadingFrame.isVisible() ? check : null);
    }

    private void jMenuItemGNSSHeadingActionPerformed(java.awt.event.ActionEvent evt) {                                                     
        gNSSHeadingFrame.setVisible(!gNSSHeadingFrame.isVisible());
        jMenuItemGNSSHeading.setIcon(gNSSHeadingFrame.isVisible() ? check : null);
    }

    /**
     * @param args the command line arguments
     */
    public static void main(String args[]) {
        try {
            // The look and feel is set before any Swing component is created, so every window uses
            // it from the start. Any os.name containing "win" gets the system look and feel, and
            // all others get Metal.
            String os = System.getProperty("os.name").toLowerCase();
            if (os.contains("win")) {
                UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
            } else {
                UIManager.setLookAndFeel("javax.swing.plaf.metal.MetalLookAndFeel");
            }
        } catch (Exception e) {
            // If setting it fails, the trace is printed and Swing keeps its default look and feel.
            e.printStackTrace();
        }

        /* Create and display the form */
        java.awt.EventQueue.invokeLater(new Runnable() {
            public void run() {
                // The frame is built and shown on the event dispatch thread via invokeLater, so
                // the whole constructor runs there.
                new MainFrame().setVisible(true);
            }
        });
    }

    /**
     * Installed by the constructor as the window's content pane, holding the desktop and the
     * status bar.
     */
    private JPanel contentPane;
    private ComPortSettings comPortSettings;
    /**
     * Static so that getNavigationInfoFrame can return it without an instance.
     */
    private static NavigationInfo navInfo;
    private SatellitesSignal signalPane;
    private DecodeFrame decodeFrame;
    private ExportFrame exportFrame;
    private ConfigureFrame configureFrame;
    private DiagnosisFrame diagnosisFrame;
    private NTripClientFrame nTripClientFrame;
    private UploadFrame uploadFirmware;
    private AboutFrame about;
    private PolylineChartFrame vehicleDynamicsFrame;
    private SkyViewFrame skyViewFrame;
    private ZeroVelocityUpdateFrame zeroVelocityUpdateFrame;
    private TrajectoryFrame trajectoryFrame;
    private StaticHeadingFrame staticHeadingFrame;
    private StaticGeoPoseFrame staticGeoPoseFrame;
    private DMIPulseViewFrame dmiPulseViewFrame;
    private ECEFNavInfoFrame ecefNavInfoFrame;  
    private EasyConfigurationFrame easyConfigurationFrame;
    private RadarConfigurationlFrame radarConfigurationlFrame;
    private ManualHeadingEventFrame manualHeadingEventFrame;
    private ExternalHeadingFrame externalHeadingFrame;
    private GNSSHeadingFrame gNSSHeadingFrame;
    /**
     * Stays empty until setCurrentDir succeeds.
     */
    private static String curDir = "";
    /**
     * These listener fields are static and written once per constructor call, so a later MainFrame
     * replaces the instances the getters return.
     */
    private static PortClosedListener portClosedListener;
    private static MsgCountsListener msgCountsListener;
    private static NTRIPStatusListener nTRIPStatusListener;
    private static ProductIDListener productIDListener;
    private static EngineVersionListener engineVersionListener;
    private static FirmwareVersionListener firmwareVersionListener;
    private static FileUploadProgressListener fileUploadProgressListener;
    private static DecodeProgressListener decodeProgressListener;
    private static SystemReadyListener systemReadyListener;
    private static PortOpenedListener portOpenedListener;
    /**
     * Null until loadUsrLog runs in the constructor. After that it holds one entry per line of
     * user.log.
     */
    private static ArrayList<String> usrLog;

    /**
     * Set at the end of the constructor, and each new MainFrame replaces it.
     */
    private static MainFrame main;

    /**
     * Check-mark icon shared by all toggle handlers. It is null if loading failed.
     */
    private javax.swing.ImageIcon check;

    /**
     * One instance shared by every internal frame registered in the constructor.
     */
    private InternalFrameAdapter internalFrameAdapter;

    private javax.swing.JDesktopPane jDesktopPane;
    private javax.swing.JLabel jLabelChecksumStatus;
    private javax.swing.JLabel jLabelEngineVersion;
    private javax.swing.JLabel jLabelFirmwareVersion;
    private javax.swing.JLabel jLabelGNSSStatus;
    private javax.swing.JLabel jLabelIMUStatus;
    private javax.swing.JLabel jLabelImageStatus;
    private javax.swing.JLabel jLabelLidarStatus;
    private javax.swing.JLabel jLabelNTRIPStatus;
    private javax.swing.JLabel jLabelPPSStatus;
    private javax.swing.JLabel jLabelProductID;
    private javax.swing.JLabel jLabelRadarStatus;
    private javax.swing.JLabel jLabelStatus;
    private javax.swing.JMenu jMenu1;
    private javax.swing.JMenu jMenu2;
    private javax.swing.JMenu jMenu3;
    private javax.swing.JMenu jMenu4;
    private javax.swing.JMenuBar jMenuBar;
    private javax.swing.JMenuItem jMenuItemAbout;
    private javax.swing.JMenuItem jMenuItemConnect;
    private javax.swing.JMenuItem jMenuItemDMIData;
    private javax.swing.JMenuItem jMenuItemDecode;
    private javax.swing.JMenuItem jMenuItemDiagnosis;
    private javax.swing.JMenuItem jMenuItemECEF;
    private javax.swing.JMenuItem jMenuItemEasyConf;
    private javax.swing.JMenuItem jMenuItemExport;
    private javax.swing.JMenuItem jMenuItemExternalHeading;
    private javax.swing.JMenuItem jMenuItemFWUpdate;
    private javax.swing.JMenuItem jMenuItemGNSSHeading;
    private javax.swing.JMenuItem jMenuItemIMUChart;
    private javax.swing.JMenuItem jMenuItemManualHeadingEvent;
    private javax.swing.JMenuItem jMenuItemNTClient;
    private javax.swing.JMenuItem jMenuItemNavInfo;
    private javax.swing.JMenuItem jMenuItemRadarConfiguration;
    private javax.swing.JMenuItem jMenuItemSkyView;
    private javax.swing.JMenuItem jMenuItemStaticGeoPoseEvent;
    private javax.swing.JMenuItem jMenuItemStaticHeadingEvent;
    private javax.swing.JMenuItem jMenuItemSvSig;
    private javax.swing.JMenuItem jMenuItemTrajectory;
    private javax.swing.JMenuItem jMenuItemUserCfg;
    private javax.swing.JMenuItem jMenuItemZeroVelocityUpdate;
    private javax.swing.JPanel jPanelStatusbar;
    /**
     * Shared by the upload and decode progress listeners. It is hidden until setTaskProgress shows
     * it.
     */
    private javax.swing.JProgressBar jProgressBarTask;
    private javax.swing.JPopupMenu.Separator jSeparator1;
    private javax.swing.JToolBar jToolBar;

    // End of variables declaration                   
}
