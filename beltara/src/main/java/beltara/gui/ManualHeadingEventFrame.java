/*
 * Lets a user set a manual heading and its RMS with paired sliders and text fields, and while
 * activated resends a heading message built from them. Each slider holds hundredths of a degree
 * and its change listener rewrites the matching text field, while Enter or focus loss in a field
 * parses the text back into the slider, so the slider holds the stored value. Activate checks the
 * usage flags, the port and both fields, then locks the inputs and starts a repeating send task.
 * Deactivate, reached from the toggle or from the port-closed listener, unlocks the inputs and
 * cancels that task.
 */
package beltara.gui;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JCheckBox;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import beltara.api.Message;
import beltara.api.Msg0905;
import beltara.task.RepeatedlySendingTask;

public class ManualHeadingEventFrame extends JInternalFrame {

    /**
     * Non-null only between a successful activate and the next deactivate, which cancels it and
     * clears it so the next activation starts a fresh task.
     */
    private RepeatedlySendingTask headingSendingTask;
    /**
     * Static, so each new frame replaces it with its own listener, and the getter returns the one
     * from the most recently constructed frame.
     */
    private static PortClosedListener portClosedListener;
    private ChangeListener sliderChangeListener;
    private FocusAdapter focusAdapter;

    private class PortClosedListener implements PropertyChangeListener {

        /**
         * Ignores which property changed and its values; any event delivered here returns this
         * frame to the idle state.
         */
        public void propertyChange(PropertyChangeEvent evt) {
            deactivate();
        }
    }
    /**
     * True only while an Enter-key handler runs its validation; focusLost returns early while it
     * is set, so a focus change during that check does not start a second check of the field.
     */
    private boolean enterPressed = false;
    /**
     * Passed as the repeat period to each RepeatedlySendingTask.
     */
    private final int sendRate = 1000;
    // Variables declaration - do not modify
    private JCheckBox jCheckBoxInitialization;
    private JCheckBox jCheckBoxKalmanFilter;
    private JLabel jLabelHeading;
    private JLabel jLabelHeadingRMS;
    private JSlider jSliderHeading;
    private JSlider jSliderHeadingRMS;
    private JTextField jTextFieldHeading;
    private JTextField jTextFieldHeadingRMS;
    private JToggleButton jToggleButtonActivate;
    // End of variables declaration

    public ManualHeadingEventFrame() {
        initComponents();
        // One listener serves both sliders and tells them apart by event source.
        sliderChangeListener = new ChangeListener() {

            public void stateChanged(ChangeEvent e) {
                int val_headingRMS = jSliderHeadingRMS.getValue();

                // A zero RMS leaves Activate disabled, and activate also checks isEnabled, so a
                // zero RMS is never sent.
                if (val_headingRMS > 0) {
                    jToggleButtonActivate.setEnabled(true);
                } else {
                    jToggleButtonActivate.setEnabled(false);
                }

                JSlider source = (JSlider) e.getSource();
                if (source == jSliderHeading) {
                    // Slider range 0..36000 maps to -180.00..180.00; for example 9050 gives 90.50
                    // - 180 = -89.50, and the initial 18000 gives 0.00.
                    jTextFieldHeading.setText(String.format("%.2f", (double) source.getValue() / 100.0 - 180));
                } else {
                    // RMS slider range 0..1000 maps to 0.00..10.00; for example 250 gives 2.50.
                    jTextFieldHeadingRMS.setText(String.format("%.2f", (double) source.getValue() / 100.0));
                }
            }
        };
        focusAdapter = new FocusAdapter() {

            public void focusLost(FocusEvent e) {
                // activate validates both fields itself, so checking here as well would run the
                // check twice when the user types and then clicks Activate.
                if (e.getOppositeComponent() == jToggleButtonActivate) // don't execute when clicked Activate button
                    return;
                if (enterPressed)
                    return;
                // Focus that goes to another window or frame leaves this frame no focus owner.
                if (getFocusOwner() != null)
                    System.out.println(getFocusOwner().getClass().getName());
                // Only the two text fields register this adapter, so any source other than the
                // heading field is the RMS field.
                if (e.getSource() == jTextFieldHeading) {
                    validateInputHeading();
                } else {
                    validateInputHeadingRMS();
                }
            }
        };
        jSliderHeading.addChangeListener(sliderChangeListener);
        jSliderHeadingRMS.addChangeListener(sliderChangeListener);
        jTextFieldHeading.addFocusListener(focusAdapter);
        jTextFieldHeadingRMS.addFocusListener(focusAdapter);
        portClosedListener = new PortClosedListener();

    }

    private void initComponents() { //GEN-BEGIN:initComponents
        jLabelHeading = new JLabel();
        jLabelHeadingRMS = new JLabel();
        jTextFieldHeading = new JTextField();
        jTextFieldHeadingRMS = new JTextField();
        jSliderHeading = new JSlider();
        jSliderHeadingRMS = new JSlider();
        jCheckBoxInitialization = new JCheckBox();
        jCheckBoxKalmanFilter = new JCheckBox();
        jToggleButtonActivate = new JToggleButton();

        setClosable(true);
        // Closing only hides the frame; the field values, the toggle state and any running send
        // task are kept.
        setDefaultCloseOperation(javax.swing.WindowConstants.HIDE_ON_CLOSE);
        setResizable(true);
        setTitle("Manual Heading Event");
        GridBagLayout layout = new GridBagLayout();
        // Three columns: labels, sliders taking most of the extra width, and text fields.
        layout.columnWeights = new double[]{0.1, 0.7, .2};
        layout.rowWeights = new double[]{1.5, 1.5, 0.5, 0.5};
        getContentPane().setLayout(layout);

        jLabelHeading.setFont(new java.awt.Font("Tahoma", 0, 12));
        jLabelHeading.setText("Heading (deg)");
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(15, 10, 0, 0);
        getContentPane().add(jLabelHeading, gridBagConstraints);

        jLabelHeadingRMS.setFont(new java.awt.Font("Tahoma", 0, 12));
        jLabelHeadingRMS.setText("Heading RMS (deg)");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 10, 0, 0);
        getContentPane().add(jLabelHeadingRMS, gridBagConstraints);

        jTextFieldHeading.setText("0.00");
        jTextFieldHeading.setMinimumSize(new Dimension(70, 20));
        jTextFieldHeading.setPreferredSize(new Dimension(70, 20));
        jTextFieldHeading.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                jTextFieldHeadingActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(15, 5, 0, 10);
        getContentPane().add(jTextFieldHeading, gridBagConstraints);

        jTextFieldHeadingRMS.setText("10.00");
        jTextFieldHeadingRMS.setMinimumSize(new Dimension(70, 20));
        jTextFieldHeadingRMS.setPreferredSize(new Dimension(70, 20));
        jTextFieldHeadingRMS.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                jTextFieldHeadingRMSActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(10, 5, 0, 10);
        getContentPane().add(jTextFieldHeadingRMS, gridBagConstraints);

        // With JSlider's default minimum of 0 and this maximum of 36000, the heading is stored in
        // hundredths of a degree offset by 180; the value 18000 matches the initial 0.00 text.
        jSliderHeading.setMaximum(36000);
        jSliderHeading.setPaintTicks(true);
        jSliderHeading.setValue(18000);
        jSliderHeading.setMinimumSize(new Dimension(200, 26));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(15, 5, 0, 5);
        getContentPane().add(jSliderHeading, gridBagConstraints);

        // Maximum 1000 is 10.00 degrees in hundredths, and the initial value matches the 10.00
        // text.
        jSliderHeadingRMS.setMaximum(1000);
        jSliderHeadingRMS.setPaintTicks(true);
        jSliderHeadingRMS.setValue(1000);
        jSliderHeadingRMS.setMinimumSize(new Dimension(200, 26));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(10, 5, 0, 5);
        getContentPane().add(jSliderHeadingRMS, gridBagConstraints);

        jCheckBoxInitialization.setFont(new java.awt.Font("Tahoma", 0, 12));
        // Preselected, so the usage check in the Activate handler passes by default.
        jCheckBoxInitialization.setSelected(true);
        jCheckBoxInitialization.setText("Use for initialization");
        jCheckBoxInitialization.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                jCheckBoxInitializationActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(10, 10, 0, 0);
        getContentPane().add(jCheckBoxInitialization, gridBagConstraints);

        jCheckBoxKalmanFilter.setFont(new java.awt.Font("Tahoma", 0, 12));
        jCheckBoxKalmanFilter.setText("Use for Kalman filter");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(10, 10, 10, 0);
        getContentPane().add(jCheckBoxKalmanFilter, gridBagConstraints);

        jToggleButtonActivate.setText("Activate");
        jToggleButtonActivate.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                jToggleButtonActivateActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.insets = new Insets(0, 0, 15, 0);
        getContentPane().add(jToggleButtonActivate, gridBagConstraints);

        pack();
    }//GEN-END:initComponents

    /**
     * Returns the listener created by the latest constructor call, or null if no frame has been
     * built yet.
     */
    public static PortClosedListener getPortClosedListener() {
        return portClosedListener;
    }

    /**
     * Parses the text and moves the slider. setValue then fires the change listener, which
     * rewrites the text in %.2f form. The value is rounded to hundredths, so a typed value that
     * the float holds just below it, such as 0.53, is not cut to the hundredth below.
     */
    private boolean validateInputHeading() {
        try {
            // Text that is not a number throws NumberFormatException, and an out-of-range value
            // throws on purpose below, so both reach the same dialog.
            float val = Float.parseFloat(jTextFieldHeading.getText());
            if (val < -180 || val > 180) {
                throw new Exception();
            }
            // Example: 45.5 gives (45.5 + 180) * 100 = 22550. JSlider only fires its listener when
            // the value changes, so text equal in value to the current slider, such as 0 against
            // 18000, is left as typed.
            jSliderHeading.setValue(Math.round((val + 180) * 100));
            return true;
        } catch (Exception e) {
            JOptionPane.showMessageDialog(this, "Invalid number. Heading should be between -180 and 180 degree.");
            // Restores the last accepted value from the slider, so the field never keeps rejected
            // text.
            jTextFieldHeading.setText(String.format("%.2f", (double) jSliderHeading.getValue() / 100.0 - 180));
            return false;
        }
    }

    private boolean validateInputHeadingRMS() {
        try {
            float val = Float.parseFloat(jTextFieldHeadingRMS.getText());
            // The range includes 0, which is accepted here and moves the slider to zero, disabling
            // Activate through the slider listener.
            if (val < 0.0 || val > 10.000) {
                throw new Exception();
            }
            // Example: 2.5 gives round(250.0) = 250.
            jSliderHeadingRMS.setValue(Math.round(val * 100));
            return true;
        } catch (Exception e) {
            JOptionPane.showMessageDialog(this, "Invalid number. Heading RMS should be between 0 and 10 degree.");
            jTextFieldHeadingRMS.setText(String.format("%.2f", (double) jSliderHeadingRMS.getValue() / 100.0));
            return false;
        }
    }

    /**
     * Both checks must pass. If the heading check fails, the RMS field is not checked, and the
     * toggle is unselected so it matches the idle state. The same holds when the RMS check moved
     * the slider to 0, which disabled Activate.
     */
    private void activate() {
        if (validateInputHeading() && validateInputHeadingRMS() && jToggleButtonActivate.isEnabled()) {
            jToggleButtonActivate.setText("Deactivate");
            jSliderHeading.setEnabled(false);
            jSliderHeadingRMS.setEnabled(false);
            jTextFieldHeading.setEditable(false);
            jTextFieldHeadingRMS.setEditable(false);
            jCheckBoxInitialization.setEnabled(false);
            jCheckBoxKalmanFilter.setEnabled(false);

            Msg0905 msg0905 = new Msg0905();
            // The heading goes out as signed hundredths of a degree: slider 22550 gives 4550, i.e.
            // 45.50, and the whole range -18000..18000 fits in a short.
            msg0905.setHeading((short) (jSliderHeading.getValue() - 18000));
            // RMS goes out as hundredths, 0..1000, which also fits in a short.
            msg0905.setHeadingRMS((short) jSliderHeadingRMS.getValue());

            byte flags = 0;
            // Bit 0 comes from the initialization checkbox and bit 1 from the Kalman filter
            // checkbox; both selected gives 3.
            flags |= jCheckBoxInitialization.isSelected() ? 1 : 0;
            flags |= jCheckBoxKalmanFilter.isSelected() ? 2 : 0;

            msg0905.setFlags(flags);
            Message msg = new Message(9, 5, msg0905.toByteArray());
            // The message bytes are built once here, and the inputs were locked above, so what is
            // resent stays fixed until deactivate.
            headingSendingTask = new RepeatedlySendingTask(msg.toByteArray(), sendRate);
            headingSendingTask.execute();
        } else {
            jToggleButtonActivate.setSelected(false);
        }
    }

    private void deactivate() {
        // Needed when reached from the port-closed listener, where the toggle was not clicked and
        // may still be selected.
        jToggleButtonActivate.setSelected(false);
        jToggleButtonActivate.setText("Activate");
        jSliderHeading.setEnabled(true);
        jSliderHeadingRMS.setEnabled(true);
        jTextFieldHeading.setEditable(true);
        jTextFieldHeadingRMS.setEditable(true);
        jCheckBoxInitialization.setEnabled(true);
        jCheckBoxKalmanFilter.setEnabled(true);
        // Null when nothing was sending, for example on a port-closed event while idle.
        if (headingSendingTask != null) {
            headingSendingTask.cancel(false);
            headingSendingTask = null;
        }
    }

    private void jToggleButtonActivateActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jToggleButtonActivateActionPerformed
        // The toggle flips its selected state before this handler runs, so selected means the user
        // asked to start.
        if (jToggleButtonActivate.isSelected()) {
            // At least one usage checkbox must be set, so the flags byte sent is never 0; the
            // click already selected the toggle, so each early return unselects it.
            if (!jCheckBoxInitialization.isSelected() && !jCheckBoxKalmanFilter.isSelected()) {
                JOptionPane.showMessageDialog(this, "Please select the usage of the heading event");
                jToggleButtonActivate.setSelected(false);
                return;
            }
            if (!ComPortSettings.portIsOpen()) {
                JOptionPane.showMessageDialog(this, "Port is closed");
                jToggleButtonActivate.setSelected(false);
                return;
            }
            activate();
        } else {
            deactivate();
        }
    }//GEN-LAST:event_jToggleButtonActivateActionPerformed

    private void jCheckBoxInitializationActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jCheckBoxInitializationActionPerformed
    }//GEN-LAST:event_jCheckBoxInitializationActionPerformed

    private void jTextFieldHeadingActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jTextFieldHeadingActionPerformed
        enterPressed = true;
        validateInputHeading();
        enterPressed = false;
    }//GEN-LAST:event_jTextFieldHeadingActionPerformed

    private void jTextFieldHeadingRMSActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jTextFieldHeadingRMSActionPerformed
        enterPressed = true;
        validateInputHeadingRMS();
        enterPressed = false;
    }//GEN-LAST:event_jTextFieldHeadingRMSActionPerformed
}
