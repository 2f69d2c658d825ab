/*
 * Lets the user pick a heading, a ZUPT RMS and a heading RMS, each through a slider paired with a
 * text field. While the toggle button is selected, it repeatedly sends them over the port as one
 * five-byte message. Each slider holds its value as an integer and is the source of truth: typed
 * text is parsed and checked, written into the slider, and the shared change listener then
 * rewrites the text from the slider. Activation validates all three fields, locks the controls,
 * packs the slider values and starts a RepeatedlySendingTask. Deactivation, also reached through
 * the port-closed listener, unlocks the controls and cancels the task.
 */
package beltara.gui;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JOptionPane;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import beltara.api.Message;
import beltara.task.RepeatedlySendingTask;

public class StaticHeadingFrame extends javax.swing.JInternalFrame {

    /**
     * Shared by all three sliders; it tells them apart by the event source.
     */
    private ChangeListener sliderChangeListener;

    /**
     * Shared by all three text fields; it validates whichever field lost focus.
     */
    private FocusAdapter focusAdapter;

    /**
     * Calls deactivate for any property change, whatever the event's name or values, so each event
     * it receives stops sending and unlocks the controls.
     */
    private class PortClosedListener implements PropertyChangeListener {

        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            deactivate();
        }

    }

    /**
     * True only while an Enter-triggered validation runs, so the focus listener does not check the
     * same field a second time when focus moves away, for example to the error dialog.
     */
    private boolean enterPressed = false;
    /**
     * Null whenever nothing is being sent; activate sets it and deactivate clears it.
     */
    private RepeatedlySendingTask staticHeadingEventTask;
    /**
     * Static, so each constructor call replaces it, and the getter returns the listener of the
     * most recently created frame.
     */
    private static PortClosedListener portClosedListener;

    /**
     * Passed unchanged to RepeatedlySendingTask as its rate.
     */
    private final int sendRate = 300;

    public StaticHeadingFrame() {
        initComponents();

        sliderChangeListener = new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                     
                  
                int val_angle = jSliderHeading.getValue();
                int val_zupt = jSliderZUPTRMS.getValue();
                int val_headingRMS = jSliderHeadingRMS.getValue();
                
                // The button stays disabled while both RMS sliders are at 0; one nonzero RMS is
                // enough to enable it, and activate checks this enabled state.
                if(val_zupt <= 0 && val_headingRMS <= 0){
                  jToggleButtonActivate.setEnabled(false);
                }else{
                     jToggleButtonActivate.setEnabled(true);
                }
                
                JSlider source = (JSlider) e.getSource();

                // Each branch reverses its slider's scaling: heading 22550 gives 22550 / 100 - 180
                // = 45.50, ZUPT 10 gives 0.010, heading RMS 100 gives 10.0. Any source that is not
                // one of the first two is taken as the heading RMS slider.
                if (source == jSliderHeading) {
                    jTextFieldHeading.setText(String.format("%.2f", source.getValue() / 100.0 - 180));
                } else if (source == jSliderZUPTRMS){
                    jTextFieldZUPTRMS.setText(String.format("%.3f", source.getValue() / 1000.0));
                }else{
                     jTextFieldHeadingRMS.setText(String.format("%.1f", source.getValue() / 10.0));
                }
            }
        };

        focusAdapter = new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) {
                // Moving focus to the toggle needs no check here, because activate validates all
                // three fields itself.
                if (e.getOppositeComponent() == jToggleButtonActivate) {
                    return;
                }
                if (enterPressed) {
                    return;
                }

                if (e.getSource() == jTextFieldHeading) {
                    validateInputHeading();
                }else if(e.getSource() == jTextFieldZUPTRMS){
                    validateInputZUPTRMS();
                } else {
                    validateInputHeadingRMS();
                }

            }
        };
        // Attached only after initComponents, so the starting setValue calls made there fire no
        // listener.
        jSliderHeading.addChangeListener(sliderChangeListener);
        jSliderHeadingRMS.addChangeListener(sliderChangeListener);
        jSliderZUPTRMS.addChangeListener(sliderChangeListener);
        jTextFieldHeading.addFocusListener(focusAdapter);
        jTextFieldHeadingRMS.addFocusListener(focusAdapter);
        jTextFieldZUPTRMS.addFocusListener(focusAdapter);
        portClosedListener = new PortClosedListener();
    }

    /**
     * Returns true and moves the slider for a value in -180..180. Unparsable or out-of-range text
     * lands in the same catch, which shows a dialog and restores the text from the unchanged
     * slider. For 45.5 the slider becomes (45.5 + 180) * 100 = 22550, and the change listener then
     * shows 45.50.
     */
    private boolean validateInputHeading() {
        try {
            float val = Float.parseFloat(jTextFieldHeading.getText());

            if (val < -180 || val > 180) {
                throw new Exception();
            } else {
                // Rounded to two decimals, so the text shown afterwards can differ slightly from
                // what was typed.
                jSliderHeading.setValue(Math.round((val + 180) * 100));
                return true;
            }
        } catch (Exception e) {
            JOptionPane.showMessageDialog(this, "Invalid number");
            jTextFieldHeading.setText(String.format("%.2f", jSliderHeading.getValue() / 100.0 - 180));
            return false;
        }

    }
    /**
     * Accepts 0..65.535, the slider's 0..65535 in thousandths; 0.0125 rounds to 13 and is shown
     * back as 0.013. Failure is handled as in validateInputHeading.
     */
    private boolean validateInputZUPTRMS() {
        try {
            double val = Double.parseDouble(jTextFieldZUPTRMS.getText());

            if (val < 0 || val > 65.535) {
                throw new Exception();
            } else {
                jSliderZUPTRMS.setValue((int) Math.round(val * 1000));
                return true;
            }
        } catch (Exception e) {
            JOptionPane.showMessageDialog(this, "Invalid number");
            jTextFieldZUPTRMS.setText(String.format("%.3f", jSliderZUPTRMS.getValue() / 1000.0));
            return false;
        }

    }

    /**
     * Accepts 0..25.5, the slider's 0..255 in tenths. The cast truncates instead of rounding, so
     * 2.57 becomes 25 and is shown back as 2.5.
     */
    private boolean validateInputHeadingRMS() {
        try {
            float val = Float.parseFloat(jTextFieldHeadingRMS.getText());

            if (val < 0 || val > 25.5) {
                throw new Exception();
            } else {
                jSliderHeadingRMS.setValue((int) (val * 10));
                return true;
            }
        } catch (Exception e) {
            JOptionPane.showMessageDialog(this, "Invalid number");
            jTextFieldHeadingRMS.setText(String.format("%.1f", jSliderHeadingRMS.getValue() / 10.0));
            return false;
        }

    }

    /**
     * Returns null until the first frame has been constructed.
     */
    public static PortClosedListener getPortClosedListener() {
        return portClosedListener;
    }

    private void activate() {
        // Validation stops at the first bad field, so at most one dialog is shown. The toggle is
        // unselected so it does not show as active when nothing is sent, also when validation
        // moved both RMS sliders to 0, which disabled it.
        if(!validateInputHeading() || !validateInputHeadingRMS() || !validateInputZUPTRMS()
                || !jToggleButtonActivate.isEnabled()){
            jToggleButtonActivate.setSelected(false);
        }else {
            jToggleButtonActivate.setText("Deactivate");

            jSliderHeading.setEnabled(false);
            jSliderHeadingRMS.setEnabled(false);
            jSliderZUPTRMS.setEnabled(false);
            jTextFieldHeading.setEditable(false);
           
            jTextFieldHeadingRMS.setEditable(false);
            jTextFieldZUPTRMS.setEditable(false);
            // Little-endian layout: bytes 0-1 hold the heading as a signed short in hundredths of
            // a degree, bytes 2-3 the ZUPT RMS in thousandths, and byte 4 the heading RMS in
            // tenths.
            byte[] payload = new byte[5];
            // Subtracting 18000 removes the slider offset: 45.50 degrees is slider 22550, so
            // heading is 4550 = 0x11C6, giving byte 0xC6 then 0x11; -180 degrees gives -18000,
            // stored in two's complement.
            short heading = (short) (jSliderHeading.getValue() - 18000);
            payload[0] = (byte) (heading & 255);
            payload[1] = (byte) ((heading >> 8) & 255);
            
            // The slider's 0..65535 range fits exactly into two unsigned bytes; the default 10 is
            // sent as 0x0A, 0x00.
            int ZUPTRMS = jSliderZUPTRMS.getValue();
            payload[2] = (byte) (ZUPTRMS & 255);
            payload[3] = (byte) ((ZUPTRMS >> 8) & 255);        
            
            int headingRMS = jSliderHeadingRMS.getValue();
            // 0..255 fits in one byte; values above 127 read as negative in a Java byte but keep
            // the same bits.
            payload[4] = (byte) headingRMS;
            Message msg = new Message(0x9, 0x02, payload);
            // The message bytes are built once here; the controls locked above keep the shown
            // values matching them until deactivate.
            staticHeadingEventTask = new RepeatedlySendingTask(msg.toByteArray(), sendRate);
            staticHeadingEventTask.execute();

        }
    }

    /**
     * Also reached from the port-closed listener, so it clears the toggle selection itself instead
     * of relying on a click. With no task running, it only resets the controls.
     */
    private void deactivate() {
        jToggleButtonActivate.setSelected(false);
        jToggleButtonActivate.setText("Activate");
        jSliderHeading.setEnabled(true);   
         jSliderHeadingRMS.setEnabled(true);
        jSliderZUPTRMS.setEnabled(true);
        jTextFieldHeading.setEditable(true);
        jTextFieldZUPTRMS.setEditable(true);
        jTextFieldHeadingRMS.setEditable(true);

        // Clearing the reference lets a later activate start a fresh task and makes a repeated
        // deactivate skip the cancel.
        if (staticHeadingEventTask != null) {
            staticHeadingEventTask.cancel(false);

            staticHeadingEventTask = null;
        }
    }

    /**
     * Builds the widgets in a GridBagLayout of three columns and four rows, with the middle column
     * taking most of the extra width. It sets each slider's range and starting value, which fix
     * the encodings that activate relies on.
     */
    private void initComponents() {

        jLabel1 = new javax.swing.JLabel();
        jLabel2 = new javax.swing.JLabel();
        jLabel3 = new javax.swing.JLabel();
        jSliderHeading = new javax.swing.JSlider();
        jSliderZUPTRMS = new javax.swing.JSlider();
        jSliderHeadingRMS = new javax.swing.JSlider();

        jToggleButtonActivate = new javax.swing.JToggleButton();
        jTextFieldHeading = new javax.swing.JTextField();
        jTextFieldZUPTRMS = new javax.swing.JTextField();
        jTextFieldHeadingRMS = new javax.swing.JTextField();


        setClosable(true);
        // Closing only hides the frame, so the same instance and its state remain for reuse.
        setDefaultCloseOperation(javax.swing.WindowConstants.HIDE_ON_CLOSE);
        setResizable(true);
        setTitle("Static Heading Event");
        java.awt.GridBagLayout layout = new java.awt.GridBagLayout();
        layout.columnWeights = new double[]{0.1, 0.8, 0.1};
        layout.rowWeights = new double[]{0.1, 0.1, 0.1, 0.1};
        getContentPane().setLayout(layout);

        jLabel1.setText("Heading (deg)");
        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new java.awt.Insets(10, 10, 5, 0);
        getContentPane().add(jLabel1, gridBagConstraints);

        jLabel2.setText("ZUPT RMS (m/s)");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new java.awt.Insets(5, 10, 5, 0);
        getContentPane().add(jLabel2, gridBagConstraints);

        jLabel3.setText("Heading RMS (deg)");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new java.awt.Insets(5, 10, 5, 0);
        getContentPane().add(jLabel3, gridBagConstraints);


        // 0..36000 in hundredths of a degree covers -180..180; 18000 is a heading of 0.
        jSliderHeading.setMaximum(36000);
        jSliderHeading.setPaintTicks(true);
        jSliderHeading.setValue(18000);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.insets = new java.awt.Insets(10, 10, 5, 10);
        getContentPane().add(jSliderHeading, gridBagConstraints);

        // Thousandths of m/s, covering 0..65.535; the start value 10 is 0.010.
        jSliderZUPTRMS.setMaximum(65535);
        jSliderZUPTRMS.setPaintTicks(true);
        jSliderZUPTRMS.setValue(10);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new java.awt.Insets(5, 10, 5, 10);
        getContentPane().add(jSliderZUPTRMS, gridBagConstraints);
        

        // Tenths of a degree, covering 0..25.5; the start value 100 is 10.0.
        jSliderHeadingRMS.setMaximum(255);
        jSliderHeadingRMS.setPaintTicks(true);
        jSliderHeadingRMS.setToolTipText("");
        jSliderHeadingRMS.setValue(100);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.insets = new java.awt.Insets(5, 10, 5, 10);
        getContentPane().add(jSliderHeadingRMS, gridBagConstraints);

        jToggleButtonActivate.setText("Activate");
        jToggleButtonActivate.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jToggleButtonActivateActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        // Spans all three columns of the last row.
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.insets = new java.awt.Insets(10, 0, 10, 0);
        getContentPane().add(jToggleButtonActivate, gridBagConstraints);

        // Set by hand to match the starting slider values, since no change listener exists yet to
        // do it.
        jTextFieldHeading.setText("0.00");
        jTextFieldHeading.setMinimumSize(new java.awt.Dimension(50, 20));
        jTextFieldHeading.setPreferredSize(new java.awt.Dimension(50, 20));
        jTextFieldHeading.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jTextFieldHeadingActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.insets = new java.awt.Insets(10, 0, 5, 10);
        getContentPane().add(jTextFieldHeading, gridBagConstraints);

        jTextFieldZUPTRMS.setText("0.010");
        jTextFieldZUPTRMS.setMinimumSize(new java.awt.Dimension(50, 20));
        jTextFieldZUPTRMS.setPreferredSize(new java.awt.Dimension(50, 20));
        jTextFieldZUPTRMS.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jTextFieldZUPTRMSActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new java.awt.Insets(5, 0, 5, 10);
        getContentPane().add(jTextFieldZUPTRMS, gridBagConstraints);
        
        jTextFieldHeadingRMS.setText("10.0");
        jTextFieldHeadingRMS.setMinimumSize(new java.awt.Dimension(50, 20));
        jTextFieldHeadingRMS.setPreferredSize(new java.awt.Dimension(50, 20));
        jTextFieldHeadingRMS.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jTextFieldHeadingRMSActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.insets = new java.awt.Insets(5, 0, 5, 10);
        getContentPane().add(jTextFieldHeadingRMS, gridBagConstraints);

        pack();
    }

    /**
     * Swing has already flipped the selection when this runs, so a selected button means the user
     * asks to start. With the port closed, the selection is undone and nothing is sent.
     */
    private void jToggleButtonActivateActionPerformed(java.awt.event.ActionEvent evt) {
        if (jToggleButtonActivate.isSelected()) {
            if (!ComPortSettings.portIsOpen()) {
                JOptionPane.showMessageDialog(this, "Port is closed");
                jToggleButtonActivate.setSelected(false);
            } else {
                activate();
            }
        } else {
            deactivate();
        }
    }

    private void jTextFieldHeadingActionPerformed(java.awt.event.ActionEvent evt) {
        // Enter validates at once; the flag keeps the focus listener from repeating the check
        // while it runs.
        enterPressed = true;
        validateInputHeading();
        enterPressed = false;

    }

    private void jTextFieldZUPTRMSActionPerformed(java.awt.event.ActionEvent evt) {
         enterPressed = true;
        validateInputZUPTRMS();
        enterPressed = false;

    }
    
    private void jTextFieldHeadingRMSActionPerformed(java.awt.event.ActionEvent evt) {    
        enterPressed = true;
        validateInputHeadingRMS();
        enterPressed = false;
    }


    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel jLabel3;
    private javax.swing.JSlider jSliderHeading;
    private javax.swing.JSlider jSliderZUPTRMS;
    private javax.swing.JSlider jSliderHeadingRMS;

    private javax.swing.JToggleButton jToggleButtonActivate;
    private javax.swing.JTextField jTextFieldHeading;
    private javax.swing.JTextField jTextFieldZUPTRMS;
    private javax.swing.JTextField jTextFieldHeadingRMS;

}
