/*
 * Provides a Swing internal frame where the user picks a serial port and connects to a GNSS
 * receiver. Connecting starts three background tasks in order: DataLogging, given the port and
 * baud rate, then DecodeTask, whose property events are wired to listeners on other frames, then
 * MTPCheck; disconnecting cancels all three. Two inner listeners react to task events: one cancels
 * decoding when the reported receiver is not MB2, the other resets the toggle and cancels every
 * task when logging reports the port closed. Port, baud rate, connected flag, a shared lock and
 * the last constructed frame are static, so other classes read them through static getters.
 */
package norvanex.gui;

import com.fazecast.jSerialComm.SerialPort;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.swing.JOptionPane;

import norvanex.api.PortClosed;
import norvanex.task.DataLogging;
import norvanex.task.DecodeTask;
import norvanex.task.MTPCheck;

public class ComPortSettings extends javax.swing.JInternalFrame {

    /**
     * Holds the last receiver type reported by DecodeTask; it is public and static so any class
     * can read it, and it stays null until the first report.
     */
    public static String receiver;
    private DecodeTask decodeTask;
    private DataLogging dataLogging;

    /**
     * Handles the receiver-identity event from DecodeTask. Any type other than MB2 shows a warning
     * and cancels decoding and the MTP check; logging, the toggle and the connected flag are left
     * as they are.
     */
    private class RidListener implements PropertyChangeListener {

        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            // The new value is cast to String; a null value would throw on the equals call that
            // follows.
            receiver = (String) evt.getNewValue();
            if (!receiver.equals("MB2")) {
                JOptionPane.showMessageDialog(ComPortSettings.this, "Cannot identify GNSS receiver.");
                if (decodeTask != null) {
                    // Passing false asks the task to stop without interrupting its running thread.
                    decodeTask.cancel(false);
                    decodeTask = null;
                }
                if (mtpCheck != null) {
                    mtpCheck.cancel(false);
                    mtpCheck = null;
                }

            }
        }

    }

    /**
     * Runs when the logging task reports the port closed. It resets the toggle and the connected
     * flag first, then shows a message by reason code, with other codes silent. Then it cancels
     * decoding, logging and the MTP check.
     */
    private class PortClosedListener implements PropertyChangeListener {

        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            // setSelected does not fire the toggle's ActionListener, so this reset does not run
            // the disconnect branch of the toggle handler a second time.
            jToggleButtonConnect.setSelected(false);
            jToggleButtonConnect.setText("Connect");
            connected = false;

            if (((PortClosed) evt.getNewValue()).getType() == 1) {
                JOptionPane.showMessageDialog(ComPortSettings.this, "Cannot open the port.");
            }
            if (((PortClosed) evt.getNewValue()).getType() == 2) {
                JOptionPane.showMessageDialog(ComPortSettings.this, "Port is disconnected.");
            }

            if (decodeTask != null) {
                decodeTask.cancel(false);
            }
            if (dataLogging != null) {
                dataLogging.cancel(false);
            }
            if (mtpCheck != null) {
                mtpCheck.cancel(false);
            }
            // Clearing the references lets the toggle handler and RidListener skip tasks already
            // cancelled here, and a later connect builds fresh ones.
            decodeTask = null;
            dataLogging = null;
            mtpCheck = null;

        }

    }

    
    /**
     * Defaults to the same value the baud field displays; only jTextFieldBaudActionPerformed
     * reassigns it.
     */
    private static int baudRate = 115200;
    /**
     * Static, so isConnected reports whatever state the most recent frame set; it becomes true
     * only at the end of initConnection.
     */
    private static boolean connected;
    /**
     * Set only by the combo box's action handler; initConnection passes it to DataLogging as it
     * stands, so it is null if no selection has ever been made.
     */
    private static String port;
    private MTPCheck mtpCheck;
    /**
     * Shared lock handed out through getLock; this class itself never acquires it.
     */
    private static Lock lock = new ReentrantLock();
    /**
     * Most recently constructed frame, assigned in the constructor and returned by getInstance.
     */
    private static ComPortSettings instance;
    private RidListener ridListener;
    /**
     * Static but reassigned by each constructor call, so the getter and initConnection always use
     * the newest frame's listener.
     */
    private static PortClosedListener portClosedListener;

    
    /**
     * Records this frame as the static instance and resets the static connected flag, so building
     * a second frame reports disconnected even while the first frame's tasks run.
     */
    public ComPortSettings() {
        initComponents();

        instance = this;
        connected = false;
        this.ridListener = new RidListener();
        this.portClosedListener = new PortClosedListener();
    }

    public static Lock getLock() {
        return lock;
    }
    
    public static String getPort() {
        return port;
    }

    public static int getBaudRate() {
        return baudRate;
    }

    public static boolean isConnected() {
        return connected;
    }

    public static ComPortSettings getInstance() {
        return instance;
    }

    public static PortClosedListener getPortClosedListener() {
        return portClosedListener;
    }

  
    /**
     * Builds the frame: a panel on a GridBag grid holds the port combo and Refresh in row 0, and
     * the baud label, baud field and Connect toggle in row 1, each widget wired to its handler
     * below.
     */
    private void initComponents() {

        jPanel8 = new javax.swing.JPanel();
        jComboBoxComPort = new javax.swing.JComboBox<>();
        jButtonComRefresh = new javax.swing.JButton();
        jLabel4 = new javax.swing.JLabel();
        jTextFieldBaud = new javax.swing.JTextField();
        jToggleButtonConnect = new javax.swing.JToggleButton();

        setClosable(true);
        // Hiding rather than disposing keeps this frame, its fields and any started tasks in place
        // when the user closes it.
        setDefaultCloseOperation(javax.swing.WindowConstants.HIDE_ON_CLOSE);
        setIconifiable(true);
        setResizable(true);
        setTitle("Com Port Settings");
        setMinimumSize(new java.awt.Dimension(260, 106));
        setPreferredSize(new java.awt.Dimension(500, 180));

        GridBagLayout layout = new GridBagLayout();
        layout.columnWeights = new double[] { 1.0 };
        layout.rowWeights = new double[] { 1.0 };
        getContentPane().setLayout(layout);

        GridBagLayout jPanel8Layout = new GridBagLayout();
        // Extra width is shared among the three columns in the ratio 0.1 to 0.3 to 0.2.
        jPanel8Layout.columnWeights = new double[] { 0.1, 0.3, 0.2 };
        jPanel8Layout.rowWeights = new double[] { 0.5, 0.5 };
        jPanel8.setLayout(jPanel8Layout);

        jComboBoxComPort.setMaximumSize(new java.awt.Dimension(250, 32767));
        jComboBoxComPort.setMinimumSize(new java.awt.Dimension(180, 20));
        jComboBoxComPort.setPreferredSize(new java.awt.Dimension(180, 20));
        jComboBoxComPort.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jComboBoxComPortActionPerformed(evt);
            }
        });
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        // Spans columns 0 and 1, so the combo sits over both the label and the baud field.
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(20, 40, 0, 20);
        jPanel8.add(jComboBoxComPort, gridBagConstraints);

        jButtonComRefresh.setText("Refresh");
        jButtonComRefresh.setMaximumSize(new java.awt.Dimension(150, 23));
        jButtonComRefresh.setMinimumSize(new java.awt.Dimension(100, 23));
        jButtonComRefresh.setPreferredSize(new java.awt.Dimension(100, 23));
        jButtonComRefresh.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonComRefreshActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(20, 20, 0, 40);
        jPanel8.add(jButtonComRefresh, gridBagConstraints);

        jLabel4.setText("Baud Rate");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(20, 40, 20, 0);
        jPanel8.add(jLabel4, gridBagConstraints);

        // Not editable, so the text stays 115200 and any parse in jTextFieldBaudActionPerformed
        // yields that same default.
        jTextFieldBaud.setEditable(false);
        jTextFieldBaud.setText("115200");
        jTextFieldBaud.setMaximumSize(new java.awt.Dimension(150, 2147483647));
        jTextFieldBaud.setMinimumSize(new java.awt.Dimension(100, 20));
        jTextFieldBaud.setPreferredSize(new java.awt.Dimension(100, 20));
        jTextFieldBaud.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jTextFieldBaudActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(20, 10, 20, 20);
        jPanel8.add(jTextFieldBaud, gridBagConstraints);

        jToggleButtonConnect.setText("Connect");
        jToggleButtonConnect.setMaximumSize(new java.awt.Dimension(150, 23));
        jToggleButtonConnect.setMinimumSize(new java.awt.Dimension(100, 23));
        jToggleButtonConnect.setPreferredSize(new java.awt.Dimension(100, 23));
        jToggleButtonConnect.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jToggleButtonConnectActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(20, 20, 20, 40);
        jPanel8.add(jToggleButtonConnect, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        getContentPane().add(jPanel8, gridBagConstraints);

        // pack sizes the frame from the preferred sizes set above, 500 by 180 for the frame
        // itself.
        pack();
    }

    /**
     * Starts logging, then decoding, then the MTP check. The decode listeners are attached before
     * decodeTask.execute so events fired as soon as it runs reach them.
     */
    private void initConnection() {
        dataLogging = new DataLogging(port, baudRate);
        dataLogging.execute();

        decodeTask = new DecodeTask();
        // These two SettingBoard listeners are added without a property name, so they receive
        // every property change the task fires.
        decodeTask.addPropertyChangeListener(SettingBoard.rspListener);
        decodeTask.addPropertyChangeListener(SettingBoard.dataListener);

        // Registered on the task's own PropertyChangeSupport by property name, so each listener
        // hears only its property, for example GSV for the satellite and sky-view frames.
        decodeTask.getPropertyChangeSupport().addPropertyChangeListener(DecodeTask.PROP_GSV, SatellitesSignal.gsvListener);
        decodeTask.getPropertyChangeSupport().addPropertyChangeListener(DecodeTask.PROP_GSV, SkyViewFrame.gsvlistListener);
        decodeTask.getPropertyChangeSupport().addPropertyChangeListener(DecodeTask.PROP_GPGGA, PositionFrame.gpggaListener);
        decodeTask.getPropertyChangeSupport().addPropertyChangeListener(DecodeTask.PROP_GPZDA, ExportFrame.gpzdaListener);
        decodeTask.getPropertyChangeSupport().addPropertyChangeListener(DecodeTask.PROP_RID, ridListener);

        // Only the port-closed event is taken from logging; it drives PortClosedListener's reset
        // and cancellation.
        dataLogging.getPropertyChangeSupport().addPropertyChangeListener(DataLogging.PROP_PORTCLOSED, portClosedListener);

        decodeTask.execute();
        mtpCheck = new MTPCheck();
        mtpCheck.execute();
        // Set only after all three tasks have been started; the button text now offers the
        // opposite action.
        connected = true;
        jToggleButtonConnect.setText("Disconnect");

    }

    /**
     * Replaces the combo entries with the system names of the ports jSerialComm currently lists;
     * if none are found the box is left empty.
     */
    private void updateComPorts() {
        SerialPort[] serialPortArr = SerialPort.getCommPorts();
        jComboBoxComPort.removeAllItems();
        for (int i = 0; i < serialPortArr.length; i++) {
            SerialPort serialPort = serialPortArr[i];
            jComboBoxComPort.addItem(serialPort.getSystemPortName());

        }

    }

    /**
     * getSelectedItem returns null when nothing is selected, and port then becomes null.
     */
    private void jComboBoxComPortActionPerformed(java.awt.event.ActionEvent evt) {
        port = (String) jComboBoxComPort.getSelectedItem();

    }

    private void jButtonComRefreshActionPerformed(java.awt.event.ActionEvent evt) {
        updateComPorts();

    }

    /**
     * A parse failure, such as for the text abc, leaves baudRate unchanged and shows a warning.
     */
    private void jTextFieldBaudActionPerformed(java.awt.event.ActionEvent evt) {
        try {
            baudRate = Integer.parseInt(jTextFieldBaud.getText());
        } catch (Exception e) {
            JOptionPane.showMessageDialog(this, "Please enter valid Baud Rate.");
        }
    }

    /**
     * The toggle's state after the click picks the branch: selected connects, while deselected
     * cancels logging, decoding and the MTP check.
     */
    private void jToggleButtonConnectActionPerformed(java.awt.event.ActionEvent evt) {
        if (jToggleButtonConnect.isSelected()) {
            initConnection();

        } else {
            // Each task is cancelled with false and then dropped, so the next Connect click starts
            // new instances.
            if (dataLogging != null) {
                dataLogging.cancel(false);
                dataLogging = null;
            }
            if (decodeTask != null) {
                decodeTask.cancel(false);
                decodeTask = null;
            }
            if (mtpCheck != null) {
                mtpCheck.cancel(false);
                mtpCheck = null;
            }

            connected = false;
            jToggleButtonConnect.setText("Connect");

        }

    }

   
    /**
     * These widgets are created in initComponents, and every handler above assumes they are
     * already non-null.
     */
    private javax.swing.JButton jButtonComRefresh;
    private javax.swing.JComboBox<String> jComboBoxComPort;
    private javax.swing.JLabel jLabel4;
    private javax.swing.JPanel jPanel8;
    private javax.swing.JTextField jTextFieldBaud;
    private javax.swing.JToggleButton jToggleButtonConnect;

}
