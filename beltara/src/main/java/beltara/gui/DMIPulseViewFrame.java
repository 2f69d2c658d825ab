/*
 * Shows a live chart of pulse counts inside a Swing internal frame, and lets the user switch the
 * device's pulse stream on or off over the serial port. Property-change events that carry a
 * Msg050C update the pulse-count label on each event while the frame is visible. Every
 * decimation-th event is also passed to the JavaFX controller as a (system time, pulse count)
 * point, and the chart keeps a sliding window of at most winSize points. The controller comes from
 * an FXML load queued with Platform.runLater, so every chart update is queued on that same JavaFX
 * thread after it. Each constructor replaces the static listener that getDMIDataListener hands
 * out.
 */
package beltara.gui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;

import javafx.application.Platform;
import javafx.embed.swing.JFXPanel;
import javafx.fxml.FXMLLoader;
import javafx.scene.Scene;
import javafx.scene.layout.Pane;

import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

import beltara.api.Message;
import beltara.api.Msg050C;
import beltara.api.Msg060D_06;
import beltara.gui.javafx.DMIPulseViewFrameController;

public class DMIPulseViewFrame extends JInternalFrame {
    JFXPanel fxPanel;
    private DMIPulseViewFrameController controller;
    
    /**
     * Expects each event's new value to be a Msg050C; events that arrive while the frame is hidden
     * are ignored entirely.
     */
    private class DMIDataListener implements PropertyChangeListener {
        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            if (isVisible()) {
                // With decimation 50, count runs 1..50, the 50th event passes 50 % 50 == 0, is
                // plotted, and count resets to 0, so only events 50, 100, 150... reach the chart;
                // a decimation of 0 would make the modulo throw ArithmeticException.
                if (++count%decimation == 0) {
                    Msg050C msg050C = (Msg050C) evt.getNewValue();
                    updateDMIDataView(msg050C);
                    count = 0;
                }
                // Unlike the chart, the label is refreshed on every visible event, decimated or
                // not.
                jLabelPulseCount.setText(""+((Msg050C) evt.getNewValue()).getPulseCount());
            }
        }
    }
   
    private final int defaultWinSize = 50;        // default chart size if pulse data count exceeds
    private final int defaultDecimation = 50;     // default decimation for drawing
    /**
     * Largest number of points the chart keeps before the oldest is dropped.
     */
    private int winSize;
    private int curSize = 0;
    private int decimation;
    private int count = 0;
    /**
     * Static and shared by all instances: each constructor overwrites it, so getDMIDataListener
     * returns the listener of the most recently built frame.
     */
    public static DMIDataListener dmiDataListener;
    private InternalFrameAdapter internalFrameAdapter;
    
    public DMIPulseViewFrame() {
        initComponents();
        
        // Must follow initComponents, which creates jPanelFX.
        initFXPanel(jPanelFX);
        
        // This constructor uses the default window and decimation, both 50.
        winSize = defaultWinSize;
        decimation = defaultDecimation;
        dmiDataListener = new DMIDataListener();
        
        initFrameEventListener();
    }
    
    public DMIPulseViewFrame(int _winSize) {
        initComponents();
        
        initFXPanel(jPanelFX);
        
        winSize = _winSize;
        decimation = defaultDecimation;
        dmiDataListener = new DMIDataListener();
        
        initFrameEventListener();
    }
    
    public DMIPulseViewFrame(int _winSize, int _decimation) {
        initComponents();
        
        initFXPanel(jPanelFX);
        
        winSize = _winSize;
        decimation = _decimation;
        dmiDataListener = new DMIDataListener();
        
        initFrameEventListener();
    }
    
    private void initFXPanel(JPanel panel) {
        // initialize JavaFX panel
        fxPanel = new JFXPanel();
        panel.setLayout(new BorderLayout());
        panel.add(fxPanel, BorderLayout.CENTER);
        
        // The FXML scene is built on the JavaFX application thread; controller stays null until
        // this queued task has run.
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                initFXML(fxPanel);
            }
        });
    }
    
    private void initFXML(JFXPanel panel) {
        try {
            // The path is resolved relative to this class's package; on IOException the trace is
            // printed, no scene is set and controller remains null.
            FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("javafx/DMIPulseViewFrame.fxml"));
            Pane root = fxmlLoader.load();
            controller = fxmlLoader.<DMIPulseViewFrameController>getController();
            Scene scene = new Scene(root);

            panel.setScene(scene);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * The frame hides rather than disposes on close, so clearing here gives an empty chart when it
     * is shown again; the listener stays registered but skips events while the frame is hidden.
     */
    private void initFrameEventListener() {
        internalFrameAdapter = new InternalFrameAdapter() {
            @Override
            public void internalFrameClosing(InternalFrameEvent e) {
                clearPoints();
            }
        };

        addInternalFrameListener(internalFrameAdapter);
    }
    
    public static DMIDataListener getDMIDataListener() {
        return dmiDataListener;
    }
    
    private void updateDMIDataView(final Msg050C msg050C) {
        // curSize counts points on the chart. Once it passes winSize, the oldest point is removed
        // before the new one is added. With winSize 50, the 51st point drops the first and the
        // count returns to 50. It is changed on the JavaFX thread alone.
        
        // plot input data
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                if (++curSize > winSize) {
                    controller.remove();
                    --curSize;
                }
                
                controller.add(msg050C.getSystemTime(), msg050C.getPulseCount());
            }
        });
    }
    
    // clear all points on screen
    private void clearPoints() {
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                controller.clear();
                curSize = 0;
            }
        });
    }
    
    /**
     * Builds one port setting that pairs the 0x0C message code with port value 0x02 to enable or
     * 0x00 to disable, wraps it in a Message with the values 6 and 13 as given, and writes the
     * bytes straight to the open port.
     */
    private void switchDMIPulse(boolean turnon) {
        Msg060D_06 configMsg = new Msg060D_06();

        // enable DMI input to the port
        byte ICDMsg = 0x0C;
        byte port;
        
        if (turnon) {
            // ENABLE
            port = (byte) 0x02;
        } else {
            // DISABLE
            port = (byte) 0x00;
        }
        
        configMsg.addPortsSettings(ICDMsg, port);
        Message msg = new Message(6, 13, configMsg.toByteArray());
        ComPortSettings.writeToPort(msg.toByteArray());
    }
    
    private void initComponents() {
        jPanelFX = new JPanel();
        jToggleButtonSwitchDMI = new JToggleButton();
        jLabel1 = new JLabel();
        jLabelPulseCount = new JLabel();

        setClosable(true);
        setDefaultCloseOperation(javax.swing.WindowConstants.HIDE_ON_CLOSE);
        setResizable(true);
        setTitle("DMI Data");
        setPreferredSize(new Dimension(500, 500));
        // One column; row 0 holds the toggle and the count labels, row 1 the chart, and the
        // weights 0.1 against 2 give nearly all spare height to the chart.
        GridBagLayout layout = new GridBagLayout();
        layout.columnWeights = new double[] {1};
        layout.rowWeights = new double[] {0.1, 2};
        getContentPane().setLayout(layout);

        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        // The chart spans the three cells used by the toggle and the two labels in the row above.
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(0, 10, 10, 10);
        getContentPane().add(jPanelFX, gridBagConstraints);

        jToggleButtonSwitchDMI.setText("Turn on DMI data");
        jToggleButtonSwitchDMI.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jToggleButtonSwitchDMIActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new Insets(10, 10, 10, 0);
        getContentPane().add(jToggleButtonSwitchDMI, gridBagConstraints);

        jLabel1.setFont(new Font("Tahoma", 1, 12));
        jLabel1.setText("Pulse Count: ");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.LINE_END;
        getContentPane().add(jLabel1, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new Insets(0, 10, 0, 50);
        getContentPane().add(jLabelPulseCount, gridBagConstraints);

        pack();
    }
    
    /**
     * Swing has already flipped the selection when this runs, so the new state decides whether the
     * stream is enabled or disabled.
     */
    private void jToggleButtonSwitchDMIActionPerformed(ActionEvent evt) {
        if (!ComPortSettings.portIsOpen()) {
            JOptionPane.showMessageDialog(this, "Port is closed.");
            // Put the toggle back so it keeps matching its text and the stream's state.
            jToggleButtonSwitchDMI.setSelected(!jToggleButtonSwitchDMI.isSelected());
            return;
        }
        
        if (jToggleButtonSwitchDMI.isSelected()) {
            jToggleButtonSwitchDMI.setText("Turn off DMI data");
            switchDMIPulse(true);
        } else {
            jToggleButtonSwitchDMI.setText("Turn on DMI data");
            switchDMIPulse(false);
        }
    }
    
    private JPanel jPanelFX;
    private JToggleButton jToggleButtonSwitchDMI;
    private JLabel jLabel1;
    private JLabel jLabelPulseCount;
}
