/*
 * Plots IMU acceleration and rotation-rate samples in a JavaFX chart embedded in a Swing internal
 * frame. Property-change listeners receive raw (Msg0508) or corrected (Msg0517) messages, but only
 * while the frame is visible and only for the stream picked in the combo box. Every decimation-th
 * message is queued onto the JavaFX thread, where the chart is capped at winSize points per
 * series. The button sends a configuration message that turns on the selected stream. Switching
 * streams clears the chart and turns off the stream selected before.
 */
package beltara.gui;

import java.awt.BorderLayout;
import java.awt.Dimension;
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

import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

import beltara.api.Message;
import beltara.api.Msg0508;
import beltara.api.Msg0517;
import beltara.api.Msg060D_06;
import beltara.gui.javafx.PolylineChartFrameController;
import beltara.task.PortManagerTask;

public class PolylineChartFrame extends JInternalFrame{
    
    /**
     * Hosts the JavaFX scene inside the Swing panel; its scene is only set later, on the JavaFX
     * thread.
     */
    private JFXPanel fxPanel;
    
    /**
     * Stays null until the FXML load finishes on the JavaFX thread, and stays null for good if
     * that load throws. The update methods skip plotting while it is null.
     */
    private PolylineChartFrameController controller; 
    
    /**
     * Maximum number of points kept in each chart series.
     */
    private int winSize;
    /**
     * One message out of every decimation is plotted. It must be positive, because zero makes the
     * % in the update methods throw ArithmeticException.
     */
    private int decimation;
    /**
     * Counts messages since the last plotted one; it is changed on the listener's thread.
     */
    private int count = 0;
    /**
     * Number of points currently on the chart; only code queued with Platform.runLater changes it.
     */
    private int curSize = 0;
    
    /**
     * Static, so each constructor replaces these, and the getters return the listeners bound to
     * the most recently built frame.
     */
    private static RawIMUDataListener rawIMUDataListener;
    private static CorrectedIMUDataListener correctedIMUDataListener;
    
    private InternalFrameAdapter internalFrameAdapter;
    /**
     * Combo index of the stream last switched to (0 raw, 1 corrected); turnOffIMUData relies on
     * it.
     */
    private int selectedIMUData = 0;
    
    /**
     * Defaults to a 50-point window that plots one message in every 50.
     */
    public PolylineChartFrame() {
        initComponents();
        initFXPanel();
        initFrameEventListener();
        
        winSize = 50;
        decimation = 50;
        
        rawIMUDataListener = new RawIMUDataListener();
        correctedIMUDataListener = new CorrectedIMUDataListener();
    }
  
    /**
     * Same as the default constructor, but with a caller-chosen window size and the decimation
     * kept at 50.
     */
    public PolylineChartFrame(int _winSize) {
        initComponents();
        initFXPanel();
        initFrameEventListener();
        winSize = _winSize;
        decimation = 50;
        
        rawIMUDataListener = new RawIMUDataListener();
        correctedIMUDataListener = new CorrectedIMUDataListener();
    }
    
    public PolylineChartFrame(int _winSize, int _decimation) {
        initComponents();
        initFXPanel();
        initFrameEventListener();
        winSize = _winSize;
        decimation = _decimation;
        
        rawIMUDataListener = new RawIMUDataListener();
        correctedIMUDataListener = new CorrectedIMUDataListener();
    }
    
    /**
     * Must run after initComponents, which creates jPanelChart. The BorderLayout replaces the
     * panel's GroupLayout so the JFXPanel fills it, and the scene is built through runLater so it
     * is created on the JavaFX thread.
     */
    private void initFXPanel() {
        jPanelChart.setLayout(new BorderLayout());
        fxPanel = new JFXPanel();
        jPanelChart.add(fxPanel, BorderLayout.CENTER);
        
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                initFXML(fxPanel);
            }
        });
    }
    
    /**
     * The resource path is relative to this class's package. The controller is read only after
     * load() has returned; on an IOException the trace is printed and the chart remains empty.
     */
    private void initFXML(JFXPanel fxPanel) {
        //Load the FXML from a file
        FXMLLoader fxmlLoader;
        try {
            fxmlLoader = new FXMLLoader(getClass().getResource("javafx/PolylineChartFrame.fxml"));
            Pane root = fxmlLoader.load();
            controller = fxmlLoader.getController();
            Scene scene = new Scene(root);
            fxPanel.setScene(scene);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * HIDE_ON_CLOSE keeps the frame for reuse, so clearing on closing makes a reopened frame start
     * with an empty chart.
     */
    private void initFrameEventListener() {
        internalFrameAdapter = new InternalFrameAdapter() {
            @Override
            public void internalFrameClosing(InternalFrameEvent e) {
                clearPoints();
            }
        };
        this.addInternalFrameListener(internalFrameAdapter);
    }
  
    private void clearPoints() {
        // The chart and its point count are cleared later on the JavaFX thread, where points are
        // added; the decimation count is reset at once on the calling thread.
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                controller.clear();
                curSize = 0;
            }
        });
        count = 0;
    }

    public static RawIMUDataListener getRawIMUDataListener() {
        return rawIMUDataListener;
    }
    
    public static CorrectedIMUDataListener getCorrectedIMUDataListener() {
        return correctedIMUDataListener;
    }
    
    /**
     * Because count is reset at each hit, the test fires exactly when count reaches decimation.
     * With decimation 50, the 50th message gives 50 % 50 == 0, so it is plotted and count goes
     * back to 0. The count is reset even when controller is null, so that message is simply
     * dropped.
     */
    private void updateRawIMUData(final Msg0508 msg0508) {
        if(++count % decimation == 0) {
            if(controller != null) {
                Platform.runLater(new Runnable() {
                    @Override
                    public void run() {
                        // Keeps the series at winSize points. With winSize 50 and 50 points
                        // already shown, curSize becomes 51, one point is removed from each
                        // series, curSize goes back to 50, and the new point then makes 50 again.
                        if(++curSize > winSize) {
                            controller.removeAccel();
                            controller.removeRotRate();
                            curSize--;
                        }
                        controller.addAccel(msg0508.getAcceleration(), msg0508.getSystemTime());
                        controller.addRotRate(msg0508.getRotationRate(), msg0508.getSystemTime());
                    }
                }); 
            }
            count = 0;
        }
    }
    
    /**
     * Works like updateRawIMUData and shares count and curSize with it, but it stamps the points
     * with the GPS time instead of the system time.
     */
    private void updateCorrectedIMUData(final Msg0517 msg0517) {
        if(++count % decimation == 0) {
            if(controller != null) {
                Platform.runLater(new Runnable() {
                    @Override
                    public void run() {
                        if(++curSize > winSize) {
                            controller.removeAccel();
                            controller.removeRotRate();
                            curSize--;
                        }
                        controller.addAccel(msg0517.getAcceleration(), msg0517.getGPSTime());
                        controller.addRotRate(msg0517.getRotationRate(), msg0517.getGPSTime());
                    }
                }); 
            }
            count = 0;
        }
    }
    
    /**
     * Raw IMU data listener
     */
    private class RawIMUDataListener implements PropertyChangeListener {

        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            // Index 0 is raw data; the cast expects the event's new value to be a Msg0508.
            if(PolylineChartFrame.this.isVisible() && jComboBoxIMUdata.getSelectedIndex() == 0) {
                Msg0508 msg0508 = (Msg0508)evt.getNewValue();
                updateRawIMUData(msg0508);
            }    
        }
    }
    
    /**
     * Corrected IMU data listener
     */
    private class CorrectedIMUDataListener implements PropertyChangeListener {

        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            // Index 1 is corrected data; the cast expects the event's new value to be a Msg0517.
            if(PolylineChartFrame.this.isVisible() && jComboBoxIMUdata.getSelectedIndex() == 1) {
                Msg0517 msg0517 = (Msg0517)evt.getNewValue();
                updateCorrectedIMUData(msg0517);
            }
        }
    }
    
    /**
     * Builds a Msg060D_06 with a single port setting for the stream id of the current combo index.
     * It wraps that in a Message and writes it. selectedIMUData is left unchanged here.
     */
    private void turnOnIMUData(){
        // check whether port is open
        if(!ComPortSettings.portIsOpen()) {
            JOptionPane.showMessageDialog(this, "Port is closed.");
            return;
        }
        Msg060D_06 configMsg = new Msg060D_06();
        PortManagerTask.PortType connectionType = ComPortSettings.getConnectionType();
        byte ICDMsg, port;
        if(jComboBoxIMUdata.getSelectedIndex() == 0) {
            ICDMsg = 8;
            // Port byte is 1 for an Ethernet connection and 2 for any other type; both branches
            // choose it the same way.
            port  =(byte)(connectionType == PortManagerTask.PortType.Ethernet ? 1 : 2);
        }
        else {
            ICDMsg = 0x17;
            port = (byte)(connectionType == PortManagerTask.PortType.Ethernet ? 1 : 2);
        }
        configMsg.addPortsSettings(ICDMsg, port);
        Message msg = new Message(6,0x0D, configMsg.toByteArray());
        ComPortSettings.writeToPort(msg.toByteArray());
    }
    
    private void turnOffIMUData(){
        // Uses selectedIMUData, the previously selected stream. The combo handler calls this before
        // it updates that field. The stream ids 8 and 0x17 match the ones turnOnIMUData sends for
        // the same index.
        byte[] payload;
        if(selectedIMUData == 0)
            payload = new byte[]{6, 0x01, 8, 0};
        else
            payload = new byte[]{6, 0x01, 0x17, 0};
        // Uses the same 6 / 0x0D header as turnOnIMUData. The port-open check is done by the combo
        // handler before it calls this.
        Message msg =  new Message(6, 0x0D, payload);
        ComPortSettings.writeToPort(msg.toByteArray());
    }
    
    /**
     * Row 0 holds the combo box on the left and the button on the right; the button is anchored
     * EAST with a 200-pixel right inset. Row 1 holds the chart, which fills both directions.
     */
    private void initComponents() {
        jPanelChart = new JPanel();
        jButtonTurnOnIMUData = new JButton();
        jComboBoxIMUdata = new JComboBox<>();
        
        this.setClosable(true);
        this.setDefaultCloseOperation(javax.swing.WindowConstants.HIDE_ON_CLOSE);
        this.setResizable(true);
        this.setDoubleBuffered(true);
        
        this.setPreferredSize(new Dimension(500, 570));
       
        GridBagLayout gridBagLayout = new GridBagLayout();
        gridBagLayout.columnWeights=new double[]{1.0};
        // The row weights 0.1 and 2.0 give almost all extra height to the chart row.
        gridBagLayout.rowWeights=new double[]{0.1,2.0};
        
        getContentPane().setLayout(gridBagLayout);
        
        GroupLayout jPanelChartLayout = new GroupLayout(jPanelChart);
        jPanelChart.setLayout(jPanelChartLayout);
        jPanelChartLayout.setHorizontalGroup(
            jPanelChartLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 0, Short.MAX_VALUE)
        );
        jPanelChartLayout.setVerticalGroup(
            jPanelChartLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 0, Short.MAX_VALUE)
        );
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        getContentPane().add(jPanelChart, gridBagConstraints);
        
        jButtonTurnOnIMUData.setText("Turn on IMU data");
        jButtonTurnOnIMUData.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jButtonTurnOnIMUDataActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(10, 0, 10, 200);
        getContentPane().add(jButtonTurnOnIMUData, gridBagConstraints);
        
        // The item order fixes the indices the listeners and turnOnIMUData/turnOffIMUData test: 0
        // for raw, 1 for corrected.
        jComboBoxIMUdata.setModel(new DefaultComboBoxModel<>(new String[]{"Raw IMU data", "Corrected IMU data"}));
        jComboBoxIMUdata.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jComboBoxIMUdataActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new Insets(10, 15, 10, 0);
        getContentPane().add(jComboBoxIMUdata, gridBagConstraints);
        pack();
    }                      
    
    private void jButtonTurnOnIMUDataActionPerformed(ActionEvent evt) {                                                     
        turnOnIMUData();
    }                                                    

    private void jComboBoxIMUdataActionPerformed(ActionEvent evt) {                                                 
        if(!ComPortSettings.portIsOpen()) {
            JOptionPane.showMessageDialog(this, "Port is closed.");
            // Put the selection back so the combo box keeps matching selectedIMUData, the stream
            // last switched to.
            this.jComboBoxIMUdata.setSelectedIndex(selectedIMUData);
            return;
        }
        // Choosing the index that is already active does nothing beyond storing it again.
        if(this.jComboBoxIMUdata.getSelectedIndex() != selectedIMUData) {
            // Order matters: clear, then turn off the old stream while selectedIMUData still holds
            // its index, then record the new index.
            clearPoints();
            turnOffIMUData();
        }
        selectedIMUData = this.jComboBoxIMUdata.getSelectedIndex();
    }                                                

    // Variables declaration - do not modify                     
    private javax.swing.JButton jButtonTurnOnIMUData;
    private javax.swing.JComboBox<String> jComboBoxIMUdata;
    private javax.swing.JPanel jPanelChart;
    // End of variables declaration 
}
