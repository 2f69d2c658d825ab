/*
 * Lets the user pick a serial port with a baud rate, or an IP address with a TCP port, and turns a
 * Connect click into a running port task plus a DecodeTask. Disconnect and the PortClosedListener
 * both go through closeConnection, which stops both tasks and resets the toggle. Static state ties
 * the frame to the rest of the program: port tasks fetch the listener and the instance, and
 * portIsOpen and writeToPort pick a port by connectionType. The constructor must run before either
 * static getter returns a non-null value.
 */
package beltara.gui;

import com.fazecast.jSerialComm.SerialPort;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import beltara.api.PortClosed;
import beltara.task.DataLoggingTask;
import beltara.task.DecodeTask;
import beltara.task.EthernetManagerTask;
import beltara.task.PortManagerTask;

/**
 * Frame for connecting over a serial port or Ethernet. Connect starts one port task and one
 * DecodeTask; Disconnect cancels both.
 */
public class ComPortSettings extends javax.swing.JInternalFrame {

    /**
     * Runs when a port task reports the port closed. It resets the toggle and cancels the tasks,
     * then tells of a failed open. MainFrame tells of a disconnect.
     */
    private class PortClosedListener implements PropertyChangeListener {

        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            // A task that was already cancelled by Disconnect still reports NORMAL; it must not
            // end the connection made after it.
            if (evt.getSource() != portManagerTask && evt.getSource() != dataLoggingTask) {
                // Reports from tasks that are no longer the current ones end here, so the new
                // connection's toggle and tasks stay untouched.
                return;
            }
            // Closing runs before the dialog, so the tasks are already cancelled and the toggle
            // reset while the modal message is still showing.
            closeConnection();
            // The new value is cast to PortClosed; a NORMAL close only resets the frame, and only
            // FAILED adds a message.
            if (((PortClosed) evt.getNewValue()).getType() == PortClosed.CloseStatus.FAILED) {
                JOptionPane.showMessageDialog(ComPortSettings.this, "Cannot open the port.");
            }
        }

    }

    /**
     * Set by the constructor. EthernetManagerTask reports the address its scan found through it.
     */
    public static ComPortSettings instance;
    /**
     * Static so that port tasks can reach it without a frame reference; each construction replaces
     * it with a listener bound to the newest frame.
     */
    private static PortClosedListener portClosedListener;
    /**
     * Type of the connection made last, null before the first one.
     */
    private static PortManagerTask.PortType connectionType;
    /**
     * These task fields are null when no connection is open. Because closeConnection clears them,
     * a late report from an old task fails the identity check in PortClosedListener.
     */
    private DataLoggingTask dataLoggingTask;
    private PortManagerTask portManagerTask;
    private DecodeTask decodeTask;

    /**
     * Creates no task: MainFrame builds this frame before its own listeners exist.
     */
    public ComPortSettings() {
        // The components must exist before updateComPorts fills the combo box.
        initComponents();
        updateComPorts();

        // The instance and the listener are published only after the form is built, so anything
        // reaching them finds working components.
        instance = this;
        portClosedListener = new PortClosedListener();
    }

    /**
     * Returns null until the first ComPortSettings has been constructed.
     */
    public static PortClosedListener getPortClosedListener() {
        return portClosedListener;
    }

    public static PortManagerTask.PortType getConnectionType() {
        return connectionType;
    }

    public static boolean portIsOpen() {
        // Before the first connect, connectionType is null, so the serial task's state is
        // reported.
        if (connectionType == PortManagerTask.PortType.Ethernet) {
            return PortManagerTask.portIsOpen();
        }
        return DataLoggingTask.portIsOpen();
    }

    /**
     * Writes to whichever port is open. Returns -1 when none is.
     */
    public static int writeToPort(byte[] data) {
        // The same dispatch as portIsOpen: a null or serial type goes to DataLoggingTask.
        if (connectionType == PortManagerTask.PortType.Ethernet) {
            return PortManagerTask.writeToPort(data);
        }
        return DataLoggingTask.writeToPort(data);
    }

    /**
     * Shows the address the dynamic scan found. Called on the port task's thread.
     */
    public void updateIPAddress(String ip) {
        // The text is set on the event dispatch thread, because Swing components may only be
        // changed there and this call comes from a worker thread.
        SwingUtilities.invokeLater(() -> jTextFieldIP.setText(ip));
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    // <editor-fold defaultstate="collapsed" desc="Generated Code">
    private void initComponents() {

        buttonGroupConnection = new javax.swing.ButtonGroup();
        buttonGroupIPType = new javax.swing.ButtonGroup();
        jPanel1 = new javax.swing.JPanel();
        jRadioButtonSerial = new javax.swing.JRadioButton();
        jComboBoxComPort = new javax.swing.JComboBox<>();
        jButtonComRefresh = new javax.swing.JButton();
        jLabelBaud = new javax.swing.JLabel();
        jTextFieldBaud = new javax.swing.JTextField();
        jRadioButtonEthernet = new javax.swing.JRadioButton();
        jRadioButtonStatic = new javax.swing.JRadioButton();
        jRadioButtonDynamic = new javax.swing.JRadioButton();
        jLabelIP = new javax.swing.JLabel();
        jTextFieldIP = new javax.swing.JTextField();
        jLabelTCPPort = new javax.swing.JLabel();
        jTextFieldTCPPort = new javax.swing.JTextField();
        jToggleButtonConnect = new javax.swing.JToggleButton();

        setClosable(true);
        setDefaultCloseOperation(javax.swing.WindowConstants.HIDE_ON_CLOSE);
        setIconifiable(true);
        setResizable(true);
        setTitle("Connect");

        GridBagLayout layout = new GridBagLayout();
        // A single column and row, each with weight 1.0, so the panel takes all of the frame's
        // extra space.
        layout.columnWeights = new double[] {1.0};
        layout.rowWeights = new double[] {1.0};
        getContentPane().setLayout(layout);

        GridBagLayout jPanel1Layout = new GridBagLayout();
        // Extra width is split in the ratio 0.1:0.3:0.1:0.2; for example, 70 spare pixels give 10,
        // 30, 10 and 20.
        jPanel1Layout.columnWeights = new double[] {0.1, 0.3, 0.1, 0.2};
        jPanel1Layout.rowWeights = new double[] {0.2, 0.2, 0.2, 0.2, 0.2};
        jPanel1.setLayout(jPanel1Layout);

        buttonGroupConnection.add(jRadioButtonSerial);
        // Serial is preselected, so a Connect click with no other choice opens the serial port.
        jRadioButtonSerial.setSelected(true);
        jRadioButtonSerial.setText("Serial");
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(10, 10, 5, 5);
        jPanel1.add(jRadioButtonSerial, gridBagConstraints);

        jComboBoxComPort.setMinimumSize(new java.awt.Dimension(120, 20));
        jComboBoxComPort.setPreferredSize(new java.awt.Dimension(120, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        // The combo box spans columns 1 and 2, leaving column 3 for Refresh.
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(10, 5, 5, 5);
        jPanel1.add(jComboBoxComPort, gridBagConstraints);

        jButtonComRefresh.setText("Refresh");
        jButtonComRefresh.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonComRefreshActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(10, 5, 5, 10);
        jPanel1.add(jButtonComRefresh, gridBagConstraints);

        jLabelBaud.setText("Baud Rate");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 30, 5, 5);
        jPanel1.add(jLabelBaud, gridBagConstraints);

        // The baud text is parsed only on Connect, so an edit here takes effect on the next
        // connection.
        jTextFieldBaud.setText("115200");
        jTextFieldBaud.setMinimumSize(new java.awt.Dimension(80, 20));
        jTextFieldBaud.setPreferredSize(new java.awt.Dimension(80, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        jPanel1.add(jTextFieldBaud, gridBagConstraints);

        buttonGroupConnection.add(jRadioButtonEthernet);
        jRadioButtonEthernet.setText("Ethernet");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 10, 5, 5);
        jPanel1.add(jRadioButtonEthernet, gridBagConstraints);

        buttonGroupIPType.add(jRadioButtonStatic);
        // Static is preselected within its own group, which is separate from the Serial/Ethernet
        // group.
        jRadioButtonStatic.setSelected(true);
        jRadioButtonStatic.setText("Static");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        jPanel1.add(jRadioButtonStatic, gridBagConstraints);

        buttonGroupIPType.add(jRadioButtonDynamic);
        jRadioButtonDynamic.setText("Dynamic");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 10);
        jPanel1.add(jRadioButtonDynamic, gridBagConstraints);

        jLabelIP.setText("IP");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 30, 5, 5);
        jPanel1.add(jLabelIP, gridBagConstraints);

        jTextFieldIP.setMinimumSize(new java.awt.Dimension(120, 20));
        jTextFieldIP.setPreferredSize(new java.awt.Dimension(120, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        jPanel1.add(jTextFieldIP, gridBagConstraints);

        jLabelTCPPort.setText("Port");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        jPanel1.add(jLabelTCPPort, gridBagConstraints);

        jTextFieldTCPPort.setMinimumSize(new java.awt.Dimension(60, 20));
        jTextFieldTCPPort.setPreferredSize(new java.awt.Dimension(60, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(5, 5, 5, 10);
        jPanel1.add(jTextFieldTCPPort, gridBagConstraints);

        jToggleButtonConnect.setText("Connect");
        jToggleButtonConnect.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jToggleButtonConnectActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(5, 5, 10, 10);
        jPanel1.add(jToggleButtonConnect, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        getContentPane().add(jPanel1, gridBagConstraints);

        pack();
    }// </editor-fold>

    /**
     * Starts the port task chosen by the radio buttons, then the DecodeTask. The serial task
     * replays nav.dat instead when the system property beltara.mode is not "Release".
     */
    private void initConnection() {
        try {
            if (jRadioButtonEthernet.isSelected()) {
                EthernetManagerTask.IPType type = jRadioButtonDynamic.isSelected()
                        ? EthernetManagerTask.IPType.DYNAMIC : EthernetManagerTask.IPType.STATIC;
                // parseInt runs before the task is built, so an empty or non-numeric port such as
                // "" throws into the catch with portManagerTask unchanged and no task started.
                portManagerTask = new EthernetManagerTask(jTextFieldIP.getText(), Integer.parseInt(jTextFieldTCPPort.getText()), type);
                // The type is set only once construction has succeeded, so a failed parse keeps
                // the previous connection type.
                connectionType = PortManagerTask.PortType.Ethernet;
                portManagerTask.execute();
            } else {
                // getSelectedItem is null when the list is empty, which lands in the catch.
                dataLoggingTask = new DataLoggingTask(jComboBoxComPort.getSelectedItem().toString(),
                        Integer.parseInt(jTextFieldBaud.getText()), System.getProperty("beltara.mode", "Release"));
                // A serial connection is recorded as UART0, which portIsOpen and writeToPort treat
                // as the non-Ethernet case.
                connectionType = PortManagerTask.PortType.UART0;
                dataLoggingTask.execute();
            }
        } catch (Exception e) {
            // Any exception from parsing, from a missing port selection or from building the task
            // shows one message.
            JOptionPane.showMessageDialog(this, "Please choose a port and enter valid numbers.");
            // The click has already selected the toggle; without this reset the button would stay
            // pressed with no connection, and the next click would run closeConnection.
            jToggleButtonConnect.setSelected(false);
            return;
        }
        // The DecodeTask is started only after a port task started, since a failure returns before
        // this point.
        decodeTask = new DecodeTask();
        decodeTask.execute();
        jToggleButtonConnect.setText("Disconnect");
    }

    /**
     * Cancels both tasks. stop() also closes an Ethernet socket, so the task ends even when the
     * device sends nothing.
     */
    private void closeConnection() {
        if (portManagerTask != null) {
            // stop() is used rather than cancel alone, so a blocked Ethernet read is released as
            // well.
            portManagerTask.stop();
            portManagerTask = null;
        }
        if (dataLoggingTask != null) {
            // cancel(false) does not interrupt the worker thread; the task sees the cancellation
            // at its next check.
            dataLoggingTask.cancel(false);
            dataLoggingTask = null;
        }
        if (decodeTask != null) {
            decodeTask.cancel(false);
            decodeTask = null;
        }
        // This reset matters when the listener closes the connection, because then the user has
        // not clicked the toggle.
        jToggleButtonConnect.setSelected(false);
        jToggleButtonConnect.setText("Connect");
    }

    private void updateComPorts() {
        // Removing all items first keeps a refresh from listing ports twice. With no ports found
        // the combo stays empty, and Connect then reaches the catch.
        SerialPort[] serialPorts = SerialPort.getCommPorts();
        jComboBoxComPort.removeAllItems();
        for (SerialPort serialPort : serialPorts) {
            jComboBoxComPort.addItem(serialPort.getSystemPortName());
        }
    }

    private void jButtonComRefreshActionPerformed(java.awt.event.ActionEvent evt) {
        updateComPorts();
    }

    private void jToggleButtonConnectActionPerformed(java.awt.event.ActionEvent evt) {
        // By the time the action fires, the toggle already shows its new state: selected means
        // Connect was pressed.
        if (jToggleButtonConnect.isSelected()) {
            initConnection();
        } else {
            closeConnection();
        }
    }

    // Variables declaration - do not modify
    private javax.swing.ButtonGroup buttonGroupConnection;
    private javax.swing.ButtonGroup buttonGroupIPType;
    private javax.swing.JButton jButtonComRefresh;
    private javax.swing.JComboBox<String> jComboBoxComPort;
    private javax.swing.JLabel jLabelBaud;
    private javax.swing.JLabel jLabelIP;
    private javax.swing.JLabel jLabelTCPPort;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JRadioButton jRadioButtonDynamic;
    private javax.swing.JRadioButton jRadioButtonEthernet;
    private javax.swing.JRadioButton jRadioButtonSerial;
    private javax.swing.JRadioButton jRadioButtonStatic;
    private javax.swing.JTextField jTextFieldBaud;
    private javax.swing.JTextField jTextFieldIP;
    private javax.swing.JTextField jTextFieldTCPPort;
    private javax.swing.JToggleButton jToggleButtonConnect;
    // End of variables declaration
}
