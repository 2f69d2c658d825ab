/*
 * Shows live external heading input and lets the user read and write the device's external heading
 * offset, RMS and usage flags over the serial port. Outgoing query and set messages go through
 * ComPortSettings. Incoming replies arrive as property-change events on the four listener classes,
 * which outside code reaches through static getters. Each query that is actually sent adds a tag
 * to pendingQueries, and each heading-settings reply takes the oldest tag to decide whether it
 * fills the controls or opens a dialog. Angles travel in hundredths of a degree, and the offset
 * slider holds them shifted by 18000 so that its position is never negative.
 */
package beltara.gui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayDeque;
import java.util.Queue;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.WindowConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import beltara.api.Ack;
import beltara.api.Message;
import beltara.api.Msg0526;
import beltara.api.Msg060C_0D_05;
import beltara.api.Msg060D_0D;

public class ExternalHeadingFrame extends JInternalFrame {
    /**
     * Sends the startup query when the ready event arrives; the event's values are not read.
     */
    private class SystemReadyListener implements PropertyChangeListener {
        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            // Queued, only when sent, so the reply to this startup query updates the controls
            // instead of opening a dialog.
            if(queryExternalHeading())
                pendingQueries.add("Retrieve");
        }
    }
    /**
     * Reports the outcome of a set command in a dialog; acks for any other command return early
     * with no effect.
     */
    private class AckListener implements PropertyChangeListener {
        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            Ack ack = (Ack)evt.getNewValue();
            
            // These four values match what setExternalHeading sends: message type 6 and sub id 13,
            // with topic 13 and external heading message 5 in the payload.
            if((ack.getTypeId() != 6) || (ack.getSubId() != 13) ||
                    (ack.getTopic() != 13) || (ack.getDevice() != 5))
                return;
            
            String msg;
            
            // Any status other than ACK is reported as a failure.
            if(ack.getStatus() == Ack.Status.ACK)
                msg = "Successfully set the external heading offset and RMS.";
            else
                msg = "Failed to set the external heading offset and RMS.";
            
            JOptionPane.showMessageDialog(ExternalHeadingFrame.this, msg);
        }
    }
    /**
     * Handles a heading-settings reply, using the oldest pending request tag to choose between
     * filling the controls and showing a dialog.
     */
    private class ExternalHeadingListener implements PropertyChangeListener {
        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            Msg060C_0D_05 msg060C_0D_05 = (Msg060C_0D_05)evt.getNewValue();
            
            // Each reply consumes one tag, so replies must come in the same order as the queries
            // that were sent, and every reply needs a queued tag.
            if(pendingQueries.poll().equals("Retrieve")) {
                short    headingOffset = msg060C_0D_05.getHeadingOffset();
                int        headingRMS = msg060C_0D_05.getHeadingRMS();
                byte        flags = msg060C_0D_05.getFlags();

                // A reply with an RMS of zero or less leaves all four controls untouched.
                if(headingRMS > 0) {
                    // Slider positions are offset hundredths plus 18000, so a reply offset of
                    // -1250 (-12.50 deg) puts the slider at 16750. When the value changes,
                    // sliderChangeListener rewrites the matching text field.
                    jSliderHeadingOffset.setValue(headingOffset + 18000);
                    jSliderHeadingRMS.setValue(headingRMS);
                    // Bit 0 of flags selects use for initialization and bit 1 selects use in the
                    // Kalman filter; setExternalHeading builds the same bits.
                    jCheckBoxInitialization.setSelected((flags & 1) > 0);
                    jCheckBoxKalmanFilter.setSelected((flags & 2) > 0);
                }
            } else {
                String msg = "";

                // Values arrive in hundredths of a degree, so 1250 prints as 12.50.
                msg += "Heading offset(deg): " + 
                    String.format("%.2f", msg060C_0D_05.getHeadingOffset() / 100.0) + "\n";
                msg += "Heading RMS (deg): " +  
                    String.format("%.2f", msg060C_0D_05.getHeadingRMS() / 100.0) + "\n";

                boolean init = (msg060C_0D_05.getFlags() & 1) > 0;
                boolean kalm = (msg060C_0D_05.getFlags() & 2) > 0;    

                // The four branches cover every combination of the two flag bits.
                if(init && kalm)
                    msg += "External heading is used for initialization and Kalman filter\n\n";
                else if(init)
                    msg += "External heading is used for initialization\n\n";
                else if(kalm)
                    msg += "External heading is used for Kalman filter\n\n";
                else
                    msg += "External heading is off\n\n";

                JOptionPane.showMessageDialog(ExternalHeadingFrame.this, msg);
            }
        }
    }
    /**
     * Refreshes the Input row with each incoming external heading sample.
     */
    private class ExternalHeadingMessageListener implements PropertyChangeListener {
        /**
         * Indexed by the sample's source field; index 0 is the only entry.
         */
        private String[] sources = {"HEHDT"};
        
        private void updateExternalHeading(Msg0526 msg0526) {            
            // The received time is shown with four decimals. The heading is converted from
            // hundredths, so 9050 shows as 90.50.
            jLabelTime.setText(String.format("%.4f", msg0526.getReceivedTime()));
            jLabelHeading.setText(String.format("%.2f", msg0526.getHeading() * 0.01));
            jLabelSource.setText(sources[msg0526.getSource()]);
        }

        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            Msg0526 msg0526 = (Msg0526)evt.getNewValue();
            updateExternalHeading(msg0526);
        }
    }
    
    /**
     * These are static, so each new frame replaces them. The getters return the listeners of the
     * most recently constructed frame, or null before any frame exists.
     */
    private static AckListener ackListener;
    private static ExternalHeadingListener externalHeadingListener;
    private static SystemReadyListener systemReadyListener;
    private static ExternalHeadingMessageListener externalHeadingMessageListener;
    
    private ChangeListener sliderChangeListener;
    private FocusAdapter focusAdapter;
    /**
     * Set while an Enter press in a text field is being validated. An error dialog takes focus
     * from the field, and this flag keeps that focus loss from validating again and showing a
     * second warning.
     */
    private boolean enterPressed = false;
    // Pending requests ("Retrieve" or "Query"), matched in order to incoming heading settings
    private Queue<String> pendingQueries;    
    
    /** Creates new form ExternalHeadingFrame */
    public ExternalHeadingFrame() {
        // initComponents must run first, because the sliders, text fields and button used by the
        // listeners below are created there.
        initComponents();
        pendingQueries = new ArrayDeque<>();
        ackListener = new AckListener();
        externalHeadingListener = new ExternalHeadingListener();
        systemReadyListener = new SystemReadyListener();
        externalHeadingMessageListener = new ExternalHeadingMessageListener();
        
        // Both sliders share this listener. It keeps Set enabled only while the RMS is above zero,
        // and it copies the moved slider's value into its text field in degrees.
        sliderChangeListener = new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                // The RMS slider is read whichever slider moved, so moving the offset slider also
                // refreshes the button state.
                int rmsValue = jSliderHeadingRMS.getValue();
                
                if(rmsValue > 0)
                    jButtonSet.setEnabled(true);
                else
                    jButtonSet.setEnabled(false);
                
                JSlider source = (JSlider)e.getSource();

                // Offset text is slider/100 - 180, so 16750 shows -12.50. RMS text is slider/100,
                // so 250 shows 2.50.
                if(source == jSliderHeadingOffset)
                    jTextFieldHeadingOffset.setText(
                            String.format("%.2f", source.getValue() / 100.0 - 180.0));
                else
                    jTextFieldHeadingRMS.setText(
                            String.format("%.2f", source.getValue() / 100.0));
            }
        };
        
        // Validates a text field when it loses focus, so a typed value reaches its slider without
        // pressing Enter.
        focusAdapter = new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) {
                // Moving focus to Set skips the check here because setExternalHeading validates
                // both fields itself; checking in both places could show the same warning twice.
                if(e.getOppositeComponent() == jButtonSet)
                    return;
                    
                if(enterPressed)
                    return;
                
                if(e.getSource() == jTextFieldHeadingOffset)
                    validateInputHeadingOffset();
                else
                    validateInputHeadingRMS();
            }
        };
        
        // The listeners are attached only after initComponents has set the starting slider
        // positions, so those positions never passed through this listener. The text fields are
        // given matching defaults directly instead.
        jSliderHeadingOffset.addChangeListener(sliderChangeListener);
        jSliderHeadingRMS.addChangeListener(sliderChangeListener);
        jTextFieldHeadingOffset.addFocusListener(focusAdapter);
        jTextFieldHeadingRMS.addFocusListener(focusAdapter);
    }
    
    /**
     * Each getter returns the listener created by the last constructor call; all four are null
     * until a frame has been constructed.
     */
    public static AckListener getAckListener() {
        return ackListener;
    }
    public static ExternalHeadingListener getExternalHeadingListener() {
        return externalHeadingListener;
    }
    public static ExternalHeadingMessageListener getExternalHeadingMessageListener() {
        return externalHeadingMessageListener;
    }
    public static SystemReadyListener getSystemReadyListener() {
        return systemReadyListener;
    }

    /**
     * Parses the offset field as degrees and, on success, moves the slider to (deg + 180) * 100,
     * truncated. For example, 12.345 gives 19234, and the slider listener then shows 12.34.
     * Unparsable or out-of-range text shows a warning and restores the field from the slider. The
     * return value tells whether the input was accepted.
     */
    private boolean validateInputHeadingOffset() {
        float val;
        
        try {
            val = Float.parseFloat(jTextFieldHeadingOffset.getText());
            
            // An out-of-range value is thrown so that it takes the same warning-and-restore path
            // as a parse failure.
            if(val < -180 || val > 180)
                throw new Exception();
                
            jSliderHeadingOffset.setValue((int)((val + 180) * 100));
            
            return true;
        } catch(Exception e) {
            JOptionPane.showMessageDialog(ExternalHeadingFrame.this, 
                    "Invalid number. Heading offset should be between -180 and 180 degree.");
            jTextFieldHeadingOffset.setText(
                    String.format("%.2f", jSliderHeadingOffset.getValue() / 100.0 - 180.0));
            
            return false;
        }
    }
    /**
     * Follows the same pattern for RMS. Accepted values run from 0 to 10 degrees and are stored as
     * hundredths, so 2.5 puts the slider at 250.
     */
    private boolean validateInputHeadingRMS() {
        float val;
        
        try {
            val = Float.parseFloat(jTextFieldHeadingRMS.getText());
            
            if(val < 0 || val > 10)
                throw new Exception();
                
            // An input of 0 is accepted but moves the slider to 0, which disables Set through the
            // slider listener.
            jSliderHeadingRMS.setValue((int)(val * 100));
            
            return true;
        } catch(Exception e) {
            JOptionPane.showMessageDialog(ExternalHeadingFrame.this, 
                    "Invalid number. Heading RMS should be between 0 and 10 degree.");
            jTextFieldHeadingRMS.setText(
                    String.format("%.2f", jSliderHeadingRMS.getValue() / 100.0));
            
            return false;
        }
    }
    
    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {
        // Builds the Input row (time, heading and source readouts) above the Settings panel
        // (sliders, text fields, check boxes, Query and Set).
        jPanel2 = new JPanel();
        jLabel3 = new JLabel();
        jLabelTime = new JLabel();
        jLabel5 = new JLabel();
        jLabelHeading = new JLabel();
        jLabelSource = new JLabel();
        jLabel7 = new JLabel();
        jLabel9 = new JLabel();
        jLabel10 = new JLabel();
        jPanel1 = new JPanel();
        jLabel2 = new JLabel();
        jLabel1 = new JLabel();
        jCheckBoxInitialization = new JCheckBox();
        jCheckBoxKalmanFilter = new JCheckBox();
        jButtonQuery = new JButton();
        jButtonSet = new JButton();
        jSliderHeadingOffset = new JSlider();
        jSliderHeadingRMS = new JSlider();
        jTextFieldHeadingOffset = new JTextField();
        jTextFieldHeadingRMS = new JTextField();

        setClosable(true);
        // Closing hides the frame instead of disposing it, so its controls, queue and listeners
        // remain.
        setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
        setResizable(true);
        setTitle("External Heading Settings");
        GridBagLayout layout = new GridBagLayout();
        layout.columnWeights = new double[] {1.0};
        // The Input panel gets a fifth of the spare height, and Settings gets the rest.
        layout.rowWeights = new double[] {0.2, 0.8};
        getContentPane().setLayout(layout);

        jPanel2.setBorder(BorderFactory.createTitledBorder("Input"));
        GridBagLayout jPanel2Layout = new GridBagLayout();
        jPanel2Layout.columnWeights = new double[] {0.1, 0.2, 0.1, 0.1, 0.2, 0.1, 0.1, 1.1};
        jPanel2Layout.rowWeights = new double[] {1.0};
        jPanel2.setLayout(jPanel2Layout);

        jLabel3.setFont(new Font("Tahoma", 0, 12));
        jLabel3.setText("Time:");
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new Insets(5, 10, 5, 0);
        jPanel2.add(jLabel3, gridBagConstraints);

        jLabelTime.setBackground(new Color(255, 255, 255));
        jLabelTime.setMaximumSize(new Dimension(60, 14));
        jLabelTime.setMinimumSize(new Dimension(70, 14));
        jLabelTime.setOpaque(true);
        jLabelTime.setPreferredSize(new Dimension(70, 14));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new Insets(5, 5, 5, 0);
        jPanel2.add(jLabelTime, gridBagConstraints);

        jLabel5.setFont(new Font("Tahoma", 0, 12));
        jLabel5.setText("Heading:");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new Insets(5, 0, 5, 0);
        jPanel2.add(jLabel5, gridBagConstraints);

        jLabelHeading.setBackground(new Color(255, 255, 255));
        jLabelHeading.setMinimumSize(new Dimension(60, 14));
        jLabelHeading.setOpaque(true);
        jLabelHeading.setPreferredSize(new Dimension(60, 14));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new Insets(5, 5, 5, 0);
        jPanel2.add(jLabelHeading, gridBagConstraints);

        jLabelSource.setBackground(new Color(255, 255, 255));
        jLabelSource.setMinimumSize(new Dimension(60, 14));
        jLabelSource.setOpaque(true);
        jLabelSource.setPreferredSize(new Dimension(60, 14));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 6;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new Insets(5, 15, 5, 10);
        jPanel2.add(jLabelSource, gridBagConstraints);

        // jLabel7 has no text. Its column carries the largest weight, so it absorbs the spare
        // width and keeps the readouts packed to the left.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 7;
        gridBagConstraints.gridy = 0;
        jPanel2.add(jLabel7, gridBagConstraints);

        jLabel9.setText("sec");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new Insets(0, 0, 0, 5);
        jPanel2.add(jLabel9, gridBagConstraints);

        jLabel10.setText("deg");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 5;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new Insets(0, 0, 0, 5);
        jPanel2.add(jLabel10, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        getContentPane().add(jPanel2, gridBagConstraints);

        jPanel1.setBorder(BorderFactory.createTitledBorder("Settings"));
        GridBagLayout jPanel1Layout = new GridBagLayout();
        jPanel1Layout.columnWeights = new double[] {0.1, 0.4, 0.4, 0.1};
        jPanel1Layout.rowWeights = new double[] {0.3, 0.3, 0.1, 0.1, 0.1};
        jPanel1.setLayout(jPanel1Layout);

        jLabel2.setFont(new Font("Tahoma", 0, 12));
        jLabel2.setText("Heading RMS (deg)");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new Insets(5, 10, 0, 0);
        jPanel1.add(jLabel2, gridBagConstraints);

        jLabel1.setFont(new Font("Tahoma", 0, 12));
        jLabel1.setText("Heading Offset (deg)");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new Insets(5, 10, 0, 0);
        jPanel1.add(jLabel1, gridBagConstraints);

        jCheckBoxInitialization.setFont(new Font("Tahoma", 0, 12));
        jCheckBoxInitialization.setText("Use NMEA HEHDT for initialization");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 4;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new Insets(10, 10, 0, 0);
        jPanel1.add(jCheckBoxInitialization, gridBagConstraints);

        jCheckBoxKalmanFilter.setFont(new Font("Tahoma", 0, 12));
        jCheckBoxKalmanFilter.setText("Use NMEA HEHDT for Kalman filter");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.gridwidth = 4;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new Insets(10, 10, 0, 0);
        jPanel1.add(jCheckBoxKalmanFilter, gridBagConstraints);

        jButtonQuery.setText("Query");
        jButtonQuery.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonQueryActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.insets = new Insets(15, 0, 15, 0);
        jPanel1.add(jButtonQuery, gridBagConstraints);

        jButtonSet.setText("Set");
        jButtonSet.setMaximumSize(new Dimension(63, 23));
        jButtonSet.setMinimumSize(new Dimension(63, 23));
        jButtonSet.setPreferredSize(new Dimension(63, 23));
        jButtonSet.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonSetActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.insets = new Insets(15, 0, 15, 0);
        jPanel1.add(jButtonSet, gridBagConstraints);

        // The range 0 to 36000 covers -180 to +180 degrees in hundredths. The start value 18000 is
        // 0 degrees, matching the text field default of 0.00.
        jSliderHeadingOffset.setMaximum(36000);
        jSliderHeadingOffset.setPaintTicks(true);
        jSliderHeadingOffset.setValue(18000);
        jSliderHeadingOffset.setMinimumSize(new Dimension(200, 31));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(5, 10, 0, 10);
        jPanel1.add(jSliderHeadingOffset, gridBagConstraints);

        // The range 0 to 1000 covers 0 to 10 degrees RMS. Starting at 1000 matches the default
        // text of 10.00.
        jSliderHeadingRMS.setMaximum(1000);
        jSliderHeadingRMS.setPaintTicks(true);
        jSliderHeadingRMS.setValue(1000);
        jSliderHeadingRMS.setMinimumSize(new Dimension(200, 31));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(10, 10, 0, 10);
        jPanel1.add(jSliderHeadingRMS, gridBagConstraints);

        jTextFieldHeadingOffset.setText("0.00");
        jTextFieldHeadingOffset.setMinimumSize(new Dimension(70, 20));
        jTextFieldHeadingOffset.setPreferredSize(new Dimension(70, 20));
        jTextFieldHeadingOffset.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jTextFieldHeadingOffsetActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(5, 0, 0, 10);
        jPanel1.add(jTextFieldHeadingOffset, gridBagConstraints);

        jTextFieldHeadingRMS.setText("10.00");
        jTextFieldHeadingRMS.setMinimumSize(new Dimension(70, 20));
        jTextFieldHeadingRMS.setPreferredSize(new Dimension(70, 20));
        jTextFieldHeadingRMS.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jTextFieldHeadingRMSActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(10, 0, 0, 10);
        jPanel1.add(jTextFieldHeadingRMS, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        getContentPane().add(jPanel1, gridBagConstraints);

        pack();
    }

    /**
     * @return true if the query was sent
     */
    private boolean queryExternalHeading() {
        // Returns false without sending when the port is closed, so callers never queue a tag for
        // a query that was not written.
        if(!ComPortSettings.portIsOpen()) {
            JOptionPane.showMessageDialog(this, "Port is closed");
            
            return false;
        }
        
        // The query carries only topic 13 and external heading message 5, and it is sent as type
        // 6, sub id 11.
        byte[] payload = new byte[2];
        
        payload[0] = 13;     // Topic
        payload[1] = 5;        // External heading msg
        
        Message msg = new Message(6, 11, payload);

        ComPortSettings.writeToPort(msg.toByteArray());        
        return true;
    }
    private void setExternalHeading() {
        if(!ComPortSettings.portIsOpen()) {
            JOptionPane.showMessageDialog(this, "Port is closed");
            
            return;
        }
        
        // Both fields are validated again here because a move of focus to Set skips focus-loss
        // validation. The || stops at the first failure, so at most one warning appears.
        if(!validateInputHeadingOffset() || !validateInputHeadingRMS())
            return;
        
        Msg060D_0D    msg060D_0D = new Msg060D_0D();
        
        msg060D_0D.setTopic((byte)13);
        msg060D_0D.setExternalHeadingMsg((byte)5);
        // Slider positions are converted back to signed hundredths, so 16750 becomes -1250 (-12.50
        // degrees). The RMS slider already holds hundredths, at most 1000, so its value fits in a
        // short.
        msg060D_0D.setHeadingOffset((short)(jSliderHeadingOffset.getValue() - 18000));
        msg060D_0D.setHeadingRMS((short)jSliderHeadingRMS.getValue());
        
        byte flags = 0;
        
        // These are the same bits 0 and 1 that ExternalHeadingListener decodes.
        flags |= (jCheckBoxInitialization.isSelected()) ? 0x01 : 0x00;
        flags |= (jCheckBoxKalmanFilter.isSelected())   ? 0x02 : 0x00;
        
        msg060D_0D.setFlags(flags);

        // AckListener reacts only to acks that carry this type, sub id, topic and message value.
        Message msg = new Message(6, 13, msg060D_0D.toByteArray());

        ComPortSettings.writeToPort(msg.toByteArray());
    }
    
    private void jButtonQueryActionPerformed(ActionEvent evt) {
        // Queued, only when sent, so the matching reply is shown in a dialog instead of
        // overwriting the controls.
        if(queryExternalHeading())
            pendingQueries.add("Query");
    }

    /**
     * Set is enabled only while the RMS slider is above zero, as kept by sliderChangeListener.
     */
    private void jButtonSetActionPerformed(ActionEvent evt) {
        setExternalHeading();
    }

    /**
     * Enter validates the field immediately. The flag is cleared only after validation returns,
     * which includes after any modal warning has been closed.
     */
    private void jTextFieldHeadingRMSActionPerformed(ActionEvent evt) {
        enterPressed = true;
        validateInputHeadingRMS();        
        enterPressed = false;
    }

    /**
     * Does the same for the offset field as jTextFieldHeadingRMSActionPerformed does for RMS.
     */
    private void jTextFieldHeadingOffsetActionPerformed(ActionEvent evt) {
        enterPressed = true;
        validateInputHeadingOffset();        
        enterPressed = false;
    }


    // Variables declaration
    private JButton jButtonQuery;
    private JButton jButtonSet;
    private JCheckBox jCheckBoxInitialization;
    private JCheckBox jCheckBoxKalmanFilter;
    private JLabel jLabel1;
    private JLabel jLabel10;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JLabel jLabel5;
    private JLabel jLabel7;
    private JLabel jLabel9;
    /**
     * These readouts are written only by ExternalHeadingMessageListener.
     */
    private JLabel jLabelHeading;
    private JLabel jLabelSource;
    private JLabel jLabelTime;
    private JPanel jPanel1;
    private JPanel jPanel2;
    /**
     * Both sliders hold hundredths of a degree, and the offset slider is shifted by 18000.
     */
    private JSlider jSliderHeadingOffset;
    private JSlider jSliderHeadingRMS;
    private JTextField jTextFieldHeadingOffset;
    private JTextField jTextFieldHeadingRMS;
    // End of variables declaration
}
