/*
 * Lets a user set a fixed position, attitude and accuracy figures. On Activate it packs them into
 * a 32-byte payload, wraps that in a Message and hands the bytes to a RepeatedlySendingTask, which
 * keeps sending until Deactivate, a confirmed window close or a port-closed event stops it. Each
 * attitude and RMS value is kept twice: as a scaled integer in a slider, which is what gets sent,
 * and as text beside it. One shared change listener copies slider to text, and the validateInput
 * methods copy text back to the slider on Enter or on focus loss. Latitude, longitude and height
 * are formatted fields, range-checked by a verifier and again in activate. activate locks every
 * input and deactivate unlocks them, so the values cannot change while a task is sending.
 */
package beltara.gui;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.DecimalFormat;

import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JOptionPane;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import beltara.api.Message;
import beltara.task.RepeatedlySendingTask;

/**
 * Dialog for configuring and sending the Static Geo-Pose Event.
 */
public class StaticGeoPoseFrame extends JDialog {


    /**
     * Checks that a formatted field's committed number lies in the inclusive range min..max. While
     * it does not, the text is painted red and focus is held in the field. As an ActionListener it
     * runs the same check when Enter is pressed, which only recolours the text, since focus is not
     * moving.
     */
    private class FormattedInputRangeVerifier extends InputVerifier implements ActionListener {

        private double min;
        private double max;

        /**
         * With no bounds given, the range is the int range, so any number that parses and fits
         * inside it passes.
         */
        public FormattedInputRangeVerifier() {
            this.min = Integer.MIN_VALUE;
            this.max = Integer.MAX_VALUE;
        }

        public FormattedInputRangeVerifier(double _min, double _max) {
            this.min = _min;
            this.max = _max;
        }

        /**
         * Returning false keeps focus in the field, so the user cannot tab away from a red entry.
         * The colour goes back to black as soon as a check passes.
         */
        @Override
        public boolean shouldYieldFocus(JComponent input) {
            boolean ok = verify(input);
            if (ok) {
                input.setForeground(Color.black);
            } else {
                input.setForeground(Color.red);
            }
            return ok;
        }

        @Override
        public boolean verify(JComponent input) {
            // In this dialog the verifier is only attached to JFormattedTextField instances, so
            // the cast holds.
            JFormattedTextField jftf = (JFormattedTextField) input;
            try {
                // commitEdit throws a ParseException for text the formatter cannot read, and the
                // cast below fails if the value is not a Number. Both cases land in the catch and
                // count as out of range. The bounds are inclusive: for latitude, 90 passes and
                // 90.0001 fails.
                jftf.commitEdit();
                double value = ((java.lang.Number) jftf.getValue()).doubleValue();
                return (value>=min && value<=max);
            } catch (Exception e) {
                return false;
            }
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // The return value of shouldYieldFocus is ignored here, because pressing Enter does
            // not move focus; only the colour changes.
            JTextField src = (JTextField)e.getSource();
            shouldYieldFocus(src);
        }
    }

    /**
     * This is an inner, non-static class, so each instance calls deactivate on the dialog that
     * created it, whatever the event carries.
     */
    private class PortClosedListener implements PropertyChangeListener {
        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            deactivate();
        }
    }

    private WindowAdapter closeListener;
    private ChangeListener sliderChangeListener;
    /**
     * Non-null only while a send is running: activate sets it, and deactivate cancels and clears
     * it.
     */
    private RepeatedlySendingTask staticGeoPoseEventTask;
    /**
     * Static, so it holds the listener of the most recently constructed dialog. Each constructor
     * run replaces it, and getPortClosedListener hands out that latest one.
     */
    private static PortClosedListener portClosedListener;
    /**
     * Raised only while an Enter-driven validation runs. The focus listener then skips the same
     * field if focus moves while that validation shows its dialog.
     */
    private boolean enterPressed = false;
    /**
     * Passed unchanged as the second argument to every RepeatedlySendingTask; nothing in the
     * dialog changes it.
     */
    private int sendRate = 300;
    
    /**
     * Creates new Static Geo-Pose Event dialog
     */
    public StaticGeoPoseFrame(java.awt.Frame parent, boolean modal) {
        super(parent, modal);
        // initComponents must run first, because every listener attached below goes onto a
        // component it creates.
        initComponents();

        // These bounds match the checks in activate: latitude ±90, longitude ±180, height -200 to
        // 20000. Each verifier instance serves its field as both ActionListener and InputVerifier.
        FormattedInputRangeVerifier rangeVerifier180 = new FormattedInputRangeVerifier(-180d, 180d);
        FormattedInputRangeVerifier rangeVerifier90 = new FormattedInputRangeVerifier(-90d, 90d);
        FormattedInputRangeVerifier rangeVerifierHeight = new FormattedInputRangeVerifier(-200d, 20000d);
        jFormattedTextFieldHeight.addActionListener (rangeVerifierHeight);
        jFormattedTextFieldLatitude.addActionListener(rangeVerifier90);
        jFormattedTextFieldLongitude.addActionListener(rangeVerifier180);
        jFormattedTextFieldHeight.setInputVerifier(rangeVerifierHeight);
        jFormattedTextFieldLatitude.setInputVerifier(rangeVerifier90);
        jFormattedTextFieldLongitude.setInputVerifier(rangeVerifier180);

        // Validates a slider's text field when it loses focus. On success the parsed value goes
        // into the slider; on error the text is restored from the slider.
        FocusAdapter focusAdapter = new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) {
                // Focus moving to Activate is skipped because activate runs all six validators
                // itself; validating here as well would show the error dialog twice.
                if(e.getOppositeComponent() == jToggleButtonActivate)
                    return;
                // The Enter handler is already validating this field. Without this check, focus
                // leaving the field while that handler's error dialog is up would start a second
                // validation and a second dialog.
                if (enterPressed){
                    return;
                }
                // The validators catch their own errors, so this catch only guards the listener
                // itself.
                try{
                    if (e.getSource() == jTextFieldRoll) {
                        validateInputRoll();
                    } else if (e.getSource() == jTextFieldPitch) {
                        validateInputPitch();
                    } else if (e.getSource() == jTextFieldHeading) {
                        validateInputHeading();
                    } else if (e.getSource() == jTextFieldPositionRMS) {
                        validateInputPositionRMS();
                    } else if (e.getSource() == jTextFieldZUPTRMS) {
                        validateInputZUPTRMS();
                    } else if (e.getSource() == jTextFieldHeadingRMS) {
                        validateInputHeadingRMS();
                    }
                }catch (Exception ex){}
            }
        };
        jTextFieldRoll.addFocusListener(focusAdapter);
        jTextFieldPitch.addFocusListener(focusAdapter);
        jTextFieldHeading.addFocusListener(focusAdapter);
        jTextFieldPositionRMS.addFocusListener(focusAdapter);
        jTextFieldZUPTRMS.addFocusListener(focusAdapter);
        jTextFieldHeadingRMS.addFocusListener(focusAdapter);

        // Shared by all six sliders and the roll and pitch validity box. It re-evaluates whether
        // Activate may be enabled, then refreshes the text of whichever slider fired.
        sliderChangeListener = new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                // null for the roll and pitch validity box, which has no text to update
                JSlider source = e.getSource() instanceof JSlider ? (JSlider)e.getSource() : null;
                // All four values are read fresh on every event, whichever control fired, so the
                // enable rule always sees the current state.
                int val_pitch = jSliderPitch.getValue();
                int val_positionRMS = jSliderPositionRMS.getValue();
                int val_ZUPTRMS = jSliderZUPTRMS.getValue();
                int val_headingRMS = jSliderHeadingRMS.getValue();

                // enable activate button when pitch is not at either end, any RMS is non-zero,
                // or roll and pitch validity is selected
                if(!((val_pitch > 0 && val_pitch < 18000) || val_positionRMS>0 || val_ZUPTRMS > 0 || val_headingRMS > 0) &&
                        !jCheckBoxRPValidity.isSelected())
                {
                    // For example, pitch slider at 0 (-90 deg), all three RMS sliders at 0 and the
                    // box cleared makes every term false, so Activate is greyed out. Moving ZUPT
                    // RMS to 10 enables it again.
                    jToggleButtonActivate.setEnabled(false);
                }else{
                    jToggleButtonActivate.setEnabled(true);
                }

                // update values on text field
                if(source == jSliderHeading)
                    jTextFieldHeading.setText(String.format("%.2f", source.getValue()/100. - 180.));
                else if(source == jSliderPitch)
                    jTextFieldPitch.setText(String.format("%.2f", source.getValue()/100. - 90.));
                else if(source == jSliderRoll)
                    jTextFieldRoll.setText(String.format("%.2f", source.getValue()/100. - 180.));
                else if(source == jSliderPositionRMS)
                    jTextFieldPositionRMS.setText(String.format("%.2f", source.getValue()/100.));
                else if(source == jSliderZUPTRMS)
                    jTextFieldZUPTRMS.setText(String.format("%.3f", source.getValue()/1000.));
                else if(source == jSliderHeadingRMS)
                    jTextFieldHeadingRMS.setText(String.format("%.1f", source.getValue()/10.));
            }
        };
        // Sliders also fire when a validateInput method changes their value, so typed values feed
        // the enable rule and the text is reformatted. Typing 12.3456 for roll sets the slider to
        // 19235, and the field then reads 12.35.
        jSliderRoll.addChangeListener(sliderChangeListener);
        jSliderPitch.addChangeListener(sliderChangeListener);
        jSliderHeading.addChangeListener(sliderChangeListener);
        jSliderPositionRMS.addChangeListener(sliderChangeListener);
        jSliderZUPTRMS.addChangeListener(sliderChangeListener);
        jSliderHeadingRMS.addChangeListener(sliderChangeListener);
        // Roll and pitch validity is part of the same enable rule, so ticking it runs the rule too.
        jCheckBoxRPValidity.addChangeListener(sliderChangeListener);

        // The default close operation is DO_NOTHING_ON_CLOSE, so this handler alone decides
        // whether the window closes.
        closeListener = new WindowAdapter(){
        	@Override
        	public void windowClosing(WindowEvent e){
        		closeOperation();
        	}
        };
        addWindowListener(closeListener);

        // Replaces the static listener on every construction, so only the latest dialog reacts
        // through getPortClosedListener.
        portClosedListener = new PortClosedListener();
    }

    /**
     * Returns null until a dialog has been constructed; after that, it returns the listener bound
     * to the latest dialog.
     */
    public static PortClosedListener getPortClosedListener(){
        return portClosedListener;
    }
    
    /**
     * Closes at once when nothing is being sent. Otherwise it asks first, and on Yes stops sending
     * before disposing. Answering No, or closing the question, leaves the dialog open and the task
     * running.
     */
    private void closeOperation(){
		if (!jToggleButtonActivate.isSelected()){
			dispose();
		}else{
			int res = JOptionPane.showConfirmDialog(StaticGeoPoseFrame.this,
					"Deactivate the Static Geo-Pose Event?", null, JOptionPane.YES_NO_OPTION);
			if(res == JOptionPane.YES_OPTION){
				deactivate();
				dispose();
			}
		}
    }

    /**
     * Parses the heading text, accepts -180..180 inclusive and stores it on the slider. On a parse
     * error or an out-of-range value it shows a message and rewrites the text from the slider, so
     * text and slider agree again. Returns whether the text was accepted.
     */
    private boolean validateInputHeading(){
        try{
            // Empty or non-numeric text throws NumberFormatException, which is handled the same
            // way as an out-of-range value.
            float val = Float.parseFloat(jTextFieldHeading.getText());
            if(val < -180 || val > 180)
                throw new Exception();
            // The +180 offset maps -180..180 onto the slider's 0..36000. The value is rounded, so
            // finer input than 0.01 is dropped.
            jSliderHeading.setValue(Math.round((val + 180)*100));
            return true;
        } catch (Exception e) {
            JOptionPane.showMessageDialog(StaticGeoPoseFrame.this, "Invalid number");
            jTextFieldHeading.setText(String.format("%.2f", jSliderHeading.getValue()/100. - 180.));
            return false;
        }
    }

    /**
     * Same scheme as heading: -180..180 maps onto slider 0..36000 through (val + 180) * 100,
     * rounded. For example, -45.5 gives 13450.
     */
    private boolean validateInputRoll(){
        try{
            float val = Float.parseFloat(jTextFieldRoll.getText());
            if(val < -180 || val > 180)
                throw new Exception();
            jSliderRoll.setValue(Math.round((val + 180)*100));
            return true;
        } catch (Exception e) {
            JOptionPane.showMessageDialog(StaticGeoPoseFrame.this, "Invalid number");
            jTextFieldRoll.setText(String.format("%.2f", jSliderRoll.getValue()/100. - 180.));
            return false;
        }
    }

    /**
     * Pitch maps -90..90 onto slider 0..18000 through (val + 90) * 100. For example, 30 gives
     * 12000 and -90 gives 0, an end value that does not count toward enabling Activate.
     */
    private boolean validateInputPitch(){
        try{
            float val = Float.parseFloat(jTextFieldPitch.getText());
            if(val < -90 || val > 90)
                throw new Exception();
            jSliderPitch.setValue(Math.round((val + 90)*100));
            return true;
        } catch (Exception e) {
            JOptionPane.showMessageDialog(StaticGeoPoseFrame.this, "Invalid number");
            jTextFieldPitch.setText(String.format("%.2f", jSliderPitch.getValue()/100. - 90.));
            return false;
        }
    }

    /**
     * Metres with 0.01 resolution. 655.35 times 100 is 65535, the slider's maximum and the largest
     * unsigned 16-bit value the payload can hold. For example, 1.234 rounds to 123.
     */
    private boolean validateInputPositionRMS(){
        try{
            double val = Double.parseDouble(jTextFieldPositionRMS.getText());
            if(val < 0 || val > 655.35)
                throw new Exception();
            jSliderPositionRMS.setValue((int)Math.round(val*100));
            return true;
        } catch (Exception e) {
            JOptionPane.showMessageDialog(StaticGeoPoseFrame.this, "Invalid number.");
            jTextFieldPositionRMS.setText(String.format("%.2f", jSliderPositionRMS.getValue()/100.));
            return false;
        }
    }

    /**
     * Metres per second with 0.001 resolution. 65.535 times 1000 is 65535, again the slider
     * maximum. For example, 0.25 becomes 250.
     */
    private boolean validateInputZUPTRMS(){
        try{
            double val = Double.parseDouble(jTextFieldZUPTRMS.getText());
            if(val < 0 || val > 65.535)
                throw new Exception();
            jSliderZUPTRMS.setValue((int) Math.round(val * 1000.));
            return true;
        } catch (Exception e) {
            JOptionPane.showMessageDialog(StaticGeoPoseFrame.this, "Invalid number.");
            jTextFieldZUPTRMS.setText(String.format("%.3f", jSliderZUPTRMS.getValue()/1000.));
            return false;
        }
    }

    /**
     * Degrees with 0.1 resolution; 25.5 gives 255, so the value fits the single payload byte. The
     * product is truncated, not rounded, so 10.07 becomes 100.
     */
    private boolean validateInputHeadingRMS(){
        try{
            float val = Float.parseFloat(jTextFieldHeadingRMS.getText());
            if(val < 0 || val > 25.5)
                throw new Exception();
            jSliderHeadingRMS.setValue((int)(val*10.f));
            return true;
        } catch (Exception e) {
            JOptionPane.showMessageDialog(StaticGeoPoseFrame.this, "Invalid number.");
            jTextFieldHeadingRMS.setText(String.format("%.1f", jSliderHeadingRMS.getValue()/10.));
            return false;
        }
    }

    /**
     * Validates every input, locks the controls and starts the repeated send. On any failure it
     * unselects Activate and returns before anything is locked or sent, leaving the dialog
     * inactive.
     */
    private void activate(){
        // check LLH range:
        try{
            // commitEdit throws when text cannot be parsed, so the values read below are the
            // latest typed ones. The fields are committed in latitude, longitude, height order,
            // and the first failure stops the rest.
            jFormattedTextFieldLatitude.commitEdit();
            jFormattedTextFieldLongitude.commitEdit();
            jFormattedTextFieldHeight.commitEdit();
        } catch (Exception e) {
            JOptionPane.showMessageDialog(StaticGeoPoseFrame.this, "Invalid number. Please fix it.");
            jToggleButtonActivate.setSelected(false);
            return;
        }

        // The range check is repeated here so activate does not depend on the verifiers having
        // run.
        double lat = ((Number) jFormattedTextFieldLatitude.getValue()).doubleValue();
        double lng = ((Number) jFormattedTextFieldLongitude.getValue()).doubleValue();
        // Height is narrowed to float because the payload holds it in four bytes.
        float height = ((Number) jFormattedTextFieldHeight.getValue()).floatValue();
        if(lat < -90 || lat > 90 || lng < -180 || lng > 180 || height < -200 || height > 20000){
            JOptionPane.showMessageDialog(StaticGeoPoseFrame.this, "Invalid number. Please fix it.");
            jToggleButtonActivate.setSelected(false);
            return;
        }

        // check R P H input range, and that the values they set left Activate enabled
        if(!validateInputHeading() || !validateInputHeadingRMS() || !validateInputPitch() ||
                !validateInputPositionRMS() || !validateInputRoll() || !validateInputZUPTRMS() ||
                !jToggleButtonActivate.isEnabled()){
            // The validators run left to right and stop at the first false, so at most one error
            // dialog appears. Each one that passes also pushes its text into its slider, which
            // reruns the enable rule before isEnabled is read.
            jToggleButtonActivate.setSelected(false);
            return;
        }

        // The task is about to start, so every input is locked; deactivate reverses exactly this
        // list.
        jToggleButtonActivate.setText("Deactivate");
        jSliderHeading.setEnabled(false);
        jSliderRoll.setEnabled(false);
        jSliderPitch.setEnabled(false);
        jTextFieldHeading.setEditable(false);
        jTextFieldRoll.setEditable(false);
        jTextFieldPitch.setEditable(false);
        jFormattedTextFieldHeight.setEditable(false);
        jFormattedTextFieldLatitude.setEditable(false);
        jFormattedTextFieldLongitude.setEditable(false);
        jSliderPositionRMS.setEnabled(false);
        jSliderZUPTRMS.setEnabled(false);
        jSliderHeadingRMS.setEnabled(false);
        jTextFieldPositionRMS.setEditable(false);
        jTextFieldZUPTRMS.setEditable(false);
        jTextFieldHeadingRMS.setEditable(false);
        jCheckBoxRPValidity.setEnabled(false);
        jCheckBoxDisableGNSS.setEnabled(false);


        // payload fields are written little-endian
        byte[] payload = new byte[32];
        // Layout: bytes 0-7 latitude and 8-15 longitude as doubles, 16-19 height as a float, 20-25
        // roll, pitch and heading as signed 16-bit centidegrees, 26-27 position RMS, 28-29 ZUPT
        // RMS, 30 heading RMS, 31 flag bits.
        long data;
        int latPos = 0;
        data = Double.doubleToLongBits(lat);
        // Shifting by k = 0, 8, ..., 56 takes the lowest byte first. For 1.0, whose bits are
        // 0x3FF0000000000000, bytes 0-5 are 0x00, byte 6 is 0xF0 and byte 7 is 0x3F.
        for(int k=0; k<64; k+=8) {
            payload[latPos++] = (byte) ((data >> k) & 0xFF);
        }

        int lngPos = 8;
        data = Double.doubleToLongBits(lng);
        for(int k=0; k<64; k+=8) {
            payload[lngPos++] = (byte) ((data >> k) & 0xFF);
        }

        // Same scheme with four bytes, taken from the float's bit pattern.
        int heightBits = Float.floatToIntBits(height);
        int heightPos = 16;
        for(int k=0; k<32; k+=8)
            payload[heightPos++] = (byte)((heightBits >> k) & 0xFF);

        // Subtracting 18000 turns the slider offset back into signed centidegrees, -18000..18000,
        // which fits a short. For example, slider 20550 gives 2550 = 0x09F6, written as 0xF6 then
        // 0x09.
        short roll = (short)(jSliderRoll.getValue() - 18000);
        payload[20] = (byte)(roll & 0xFF);
        payload[21] = (byte)((roll >> 8) & 0xFF);

        // The pitch offset is 9000 because its slider spans 0..18000; slider 12000 gives 3000.
        short pitch = (short)(jSliderPitch.getValue() - 9000);
        payload[22] = (byte)(pitch & 0xFF);
        payload[23] = (byte)((pitch >> 8) & 0xFF);

        // Negative values rely on two's complement: slider 0 gives -18000 = 0xB9B0, written as
        // 0xB0 then 0xB9.
        short heading = (short)(jSliderHeading.getValue() - 18000);
        payload[24] = (byte)(heading & 0xFF);
        payload[25] = (byte)((heading >> 8) & 0xFF);

        // RMS values are written as their raw slider integers, unsigned 0..65535; only the low two
        // bytes of the int are stored.
        int positionRMS = (jSliderPositionRMS.getValue());
        payload[26] = (byte)(positionRMS & 0xFF);
        payload[27] = (byte)((positionRMS >> 8) & 0xFF);

        int ZUPTRMS = jSliderZUPTRMS.getValue();
        payload[28] = (byte)(ZUPTRMS & 0xFF);
        payload[29] = (byte)((ZUPTRMS >> 8) & 0xFF);

        // The slider maximum is 255, so the value fits one byte. Values above 127 become negative
        // Java bytes but keep the same bit pattern.
        payload[30] = (byte)jSliderHeadingRMS.getValue();

        // Bit 0 carries roll and pitch validity and bit 1 carries disable GNSS; with both ticked
        // the byte is 3.
        payload[31] = (byte)( (jCheckBoxRPValidity.isSelected()?1:0) |
                                    (jCheckBoxDisableGNSS.isSelected()?2:0) );

        // The Message is built once, so the task repeats the same bytes until it is cancelled.
        // Sending different values needs a new activate.
        Message msg = new Message(9, 3, payload);
        // staticGeoPoseEventTask is kept so deactivate can cancel it.
        staticGeoPoseEventTask = new RepeatedlySendingTask(msg.toByteArray(), sendRate);
        staticGeoPoseEventTask.execute();
    }

    /**
     * Unlocks every input that activate locked and stops the sending task. It also resets the
     * toggle's label and selection, because it is reached from the port-closed listener and the
     * close prompt as well as from the button.
     */
    private void deactivate(){
        jToggleButtonActivate.setText("Activate");
        jToggleButtonActivate.setSelected(false);
        jSliderHeading.setEnabled(true);
        jSliderRoll.setEnabled(true);
        jSliderPitch.setEnabled(true);
        jTextFieldHeading.setEditable(true);
        jTextFieldRoll.setEditable(true);
        jTextFieldPitch.setEditable(true);
        jFormattedTextFieldHeight.setEditable(true);
        jFormattedTextFieldLatitude.setEditable(true);
        jFormattedTextFieldLongitude.setEditable(true);
        jSliderHeadingRMS.setEnabled(true);
        jSliderPositionRMS.setEnabled(true);
        jSliderZUPTRMS.setEnabled(true);
        jTextFieldPositionRMS.setEditable(true);
        jTextFieldZUPTRMS.setEditable(true);
        jTextFieldHeadingRMS.setEditable(true);
        jCheckBoxRPValidity.setEnabled(true);
        jCheckBoxDisableGNSS.setEnabled(true);
        // The null check means a second call, or a call after a failed activate, touches no task.
        // Clearing the field lets a later activate start afresh.
        if(staticGeoPoseEventTask != null) {
            staticGeoPoseEventTask.cancel(false);
            staticGeoPoseEventTask = null;
        }
    }

    /**
     * This method is called from within the constructor to initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is always
     * regenerated by the Form Editor.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jCheckBoxDisableGNSS = new javax.swing.JCheckBox();
        jPanel1 = new javax.swing.JPanel();
        jLabel1 = new javax.swing.JLabel();
        jLabel2 = new javax.swing.JLabel();
        jLabel3 = new javax.swing.JLabel();
        jFormattedTextFieldHeight = new javax.swing.JFormattedTextField();
        jFormattedTextFieldLatitude = new javax.swing.JFormattedTextField();
        jFormattedTextFieldLongitude = new javax.swing.JFormattedTextField();
        jLabel7 = new javax.swing.JLabel();
        jSliderPositionRMS = new javax.swing.JSlider();
        jTextFieldPositionRMS = new javax.swing.JTextField();
        jPanel2 = new javax.swing.JPanel();
        jPanel3 = new javax.swing.JPanel();
        jCheckBoxRPValidity = new javax.swing.JCheckBox();
        jLabel4 = new javax.swing.JLabel();
        jLabel5 = new javax.swing.JLabel();
        jSliderRoll = new javax.swing.JSlider();
        jSliderPitch = new javax.swing.JSlider();
        jTextFieldRoll = new javax.swing.JTextField();
        jTextFieldPitch = new javax.swing.JTextField();
        jSliderHeading = new javax.swing.JSlider();
        jSliderHeadingRMS = new javax.swing.JSlider();
        jLabel6 = new javax.swing.JLabel();
        jTextFieldHeading = new javax.swing.JTextField();
        jLabel9 = new javax.swing.JLabel();
        jTextFieldHeadingRMS = new javax.swing.JTextField();
        jSeparator1 = new javax.swing.JSeparator();
        jLabel8 = new javax.swing.JLabel();
        jSliderZUPTRMS = new javax.swing.JSlider();
        jTextFieldZUPTRMS = new javax.swing.JTextField();
        jToggleButtonActivate = new javax.swing.JToggleButton();

        // DO_NOTHING_ON_CLOSE passes every close request to the windowClosing listener registered
        // in the constructor.
        setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
        setTitle("Static Geo-Pose Event");

        // Content pane rows are: 0 position panel, 1 ZUPT RMS row, 2 attitude panel, 3 disable
        // GNSS box, 4 Activate button. Spare space goes mostly to the attitude panel (0.5) and the
        // position panel (0.3).
        java.awt.GridBagLayout layout = new java.awt.GridBagLayout();
        layout.columnWeights = new double[] {0.1, 0.4, 0.2};
        layout.rowWeights = new double[] {0.3, 0.1, 0.5, 0.1, 0.1};
        getContentPane().setLayout(layout);

        jCheckBoxDisableGNSS.setText("Disable GNSS measurement");
        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new java.awt.Insets(10, 15, 0, 0);
        getContentPane().add(jCheckBoxDisableGNSS, gridBagConstraints);

        jPanel1.setBorder(javax.swing.BorderFactory.createTitledBorder("Position"));
        java.awt.GridBagLayout jPanel1Layout = new java.awt.GridBagLayout();
        jPanel1Layout.columnWeights = new double[] {0.1, 0.8, 0.1};
        jPanel1Layout.rowWeights = new double[] {0.1, 0.1, 0.1, 0.1};
        jPanel1.setLayout(jPanel1Layout);

        jLabel1.setText("Latitude (deg)");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new java.awt.Insets(15, 15, 0, 10);
        jPanel1.add(jLabel1, gridBagConstraints);

        jLabel2.setText("Longitude (deg)");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new java.awt.Insets(10, 15, 0, 10);
        jPanel1.add(jLabel2, gridBagConstraints);

        jLabel3.setText("Ellipsoidal Height (m)");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new java.awt.Insets(10, 15, 0, 10);
        jPanel1.add(jLabel3, gridBagConstraints);

        // Height uses the default NumberFormatter. Latitude and longitude use a pattern that keeps
        // up to nine fraction digits and groups thousands, so 1234.5 displays as 1,234.5.
        jFormattedTextFieldHeight.setFormatterFactory(new javax.swing.text.DefaultFormatterFactory(new javax.swing.text.NumberFormatter()));
        jFormattedTextFieldHeight.setMinimumSize(new java.awt.Dimension(150, 20));
        jFormattedTextFieldHeight.setPreferredSize(new java.awt.Dimension(150, 20));
        jFormattedTextFieldHeight.setValue(0.0);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new java.awt.Insets(10, 10, 0, 50);
        jPanel1.add(jFormattedTextFieldHeight, gridBagConstraints);

        jFormattedTextFieldLatitude.setFormatterFactory(new javax.swing.text.DefaultFormatterFactory(new javax.swing.text.NumberFormatter(new DecimalFormat("#,##0.#########"))));
        jFormattedTextFieldLatitude.setMinimumSize(new java.awt.Dimension(150, 20));
        jFormattedTextFieldLatitude.setPreferredSize(new java.awt.Dimension(150, 20));
        jFormattedTextFieldLatitude.setValue(0.0);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new java.awt.Insets(15, 10, 0, 50);
        jPanel1.add(jFormattedTextFieldLatitude, gridBagConstraints);

        jFormattedTextFieldLongitude.setFormatterFactory(new javax.swing.text.DefaultFormatterFactory(new javax.swing.text.NumberFormatter(new DecimalFormat("#,##0.#########"))));
        jFormattedTextFieldLongitude.setMinimumSize(new java.awt.Dimension(150, 20));
        jFormattedTextFieldLongitude.setPreferredSize(new java.awt.Dimension(150, 20));
        jFormattedTextFieldLongitude.setValue(0.0);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new java.awt.Insets(10, 10, 0, 50);
        jPanel1.add(jFormattedTextFieldLongitude, gridBagConstraints);

        jLabel7.setText("Position RMS (m)");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new java.awt.Insets(10, 15, 10, 10);
        jPanel1.add(jLabel7, gridBagConstraints);

        // Slider values are set here, before the constructor attaches its listeners, so the
        // matching text below has to be set by hand: 0 here pairs with 0.00.
        jSliderPositionRMS.setMaximum(65535);
        jSliderPositionRMS.setPaintTicks(true);
        jSliderPositionRMS.setValue(0);
        jSliderPositionRMS.setMinimumSize(new java.awt.Dimension(150, 31));
        jSliderPositionRMS.setPreferredSize(new java.awt.Dimension(150, 31));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new java.awt.Insets(10, 0, 10, 10);
        jPanel1.add(jSliderPositionRMS, gridBagConstraints);

        jTextFieldPositionRMS.setText("0.00");
        jTextFieldPositionRMS.setToolTipText("");
        jTextFieldPositionRMS.setMinimumSize(new java.awt.Dimension(70, 20));
        jTextFieldPositionRMS.setPreferredSize(new java.awt.Dimension(70, 20));
        jTextFieldPositionRMS.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jTextFieldPositionRMSActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.insets = new java.awt.Insets(10, 0, 10, 10);
        jPanel1.add(jTextFieldPositionRMS, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.insets = new java.awt.Insets(10, 10, 0, 10);
        getContentPane().add(jPanel1, gridBagConstraints);

        jPanel2.setBorder(javax.swing.BorderFactory.createTitledBorder("Attitude"));
        java.awt.GridBagLayout jPanel2Layout = new java.awt.GridBagLayout();
        jPanel2Layout.columnWeights = new double[] {1.0};
        jPanel2Layout.rowWeights = new double[] {1.0};
        jPanel2.setLayout(jPanel2Layout);

        java.awt.GridBagLayout jPanel3Layout = new java.awt.GridBagLayout();
        jPanel3Layout.columnWeights = new double[] {0.1, 0.8, 0.1};
        jPanel3Layout.rowWeights = new double[] {0.1, 0.1, 0.1, 0.1, 0.1, 0.1};
        jPanel3.setLayout(jPanel3Layout);

        jCheckBoxRPValidity.setText("Roll and pitch validity");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new java.awt.Insets(10, 15, 0, 0);
        jPanel3.add(jCheckBoxRPValidity, gridBagConstraints);

        jLabel4.setText("Roll (deg)");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new java.awt.Insets(15, 15, 0, 10);
        jPanel3.add(jLabel4, gridBagConstraints);

        jLabel5.setText("Pitch (deg)");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new java.awt.Insets(10, 15, 10, 10);
        jPanel3.add(jLabel5, gridBagConstraints);

        // Roll centre 18000 is 0 degrees, matching the 0.00 text; the slider covers -180..180 in
        // hundredths.
        jSliderRoll.setMaximum(36000);
        jSliderRoll.setPaintTicks(true);
        jSliderRoll.setValue(18000);
        jSliderRoll.setMinimumSize(new java.awt.Dimension(150, 31));
        jSliderRoll.setPreferredSize(new java.awt.Dimension(150, 31));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new java.awt.Insets(10, 0, 0, 10);
        jPanel3.add(jSliderRoll, gridBagConstraints);

        // Pitch centre 9000 is 0 degrees. Being strictly inside 0..18000, it enables Activate on
        // its own.
        jSliderPitch.setMaximum(18000);
        jSliderPitch.setPaintTicks(true);
        jSliderPitch.setValue(9000);
        jSliderPitch.setMinimumSize(new java.awt.Dimension(150, 31));
        jSliderPitch.setPreferredSize(new java.awt.Dimension(150, 31));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new java.awt.Insets(10, 0, 10, 10);
        jPanel3.add(jSliderPitch, gridBagConstraints);

        jTextFieldRoll.setText("0.00");
        jTextFieldRoll.setToolTipText("");
        jTextFieldRoll.setMinimumSize(new java.awt.Dimension(70, 20));
        jTextFieldRoll.setPreferredSize(new java.awt.Dimension(70, 20));
        jTextFieldRoll.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jTextFieldRollActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new java.awt.Insets(10, 0, 0, 10);
        jPanel3.add(jTextFieldRoll, gridBagConstraints);

        jTextFieldPitch.setText("0.00");
        jTextFieldPitch.setMinimumSize(new java.awt.Dimension(70, 20));
        jTextFieldPitch.setPreferredSize(new java.awt.Dimension(70, 20));
        jTextFieldPitch.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jTextFieldPitchActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.insets = new java.awt.Insets(10, 0, 10, 10);
        jPanel3.add(jTextFieldPitch, gridBagConstraints);

        jSliderHeading.setMaximum(36000);
        jSliderHeading.setPaintTicks(true);
        jSliderHeading.setValue(18000);
        jSliderHeading.setMinimumSize(new java.awt.Dimension(150, 31));
        jSliderHeading.setPreferredSize(new java.awt.Dimension(150, 31));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new java.awt.Insets(10, 0, 0, 10);
        jPanel3.add(jSliderHeading, gridBagConstraints);

        // Heading RMS 100 is 10.0 degrees, matching the initial text.
        jSliderHeadingRMS.setMaximum(255);
        jSliderHeadingRMS.setPaintTicks(true);
        jSliderHeadingRMS.setValue(100);
        jSliderHeadingRMS.setMinimumSize(new java.awt.Dimension(150, 31));
        jSliderHeadingRMS.setPreferredSize(new java.awt.Dimension(150, 31));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new java.awt.Insets(10, 0, 10, 10);
        jPanel3.add(jSliderHeadingRMS, gridBagConstraints);

        jLabel6.setText("Heading (deg)");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new java.awt.Insets(10, 15, 0, 10);
        jPanel3.add(jLabel6, gridBagConstraints);

        jTextFieldHeading.setText("0.00");
        jTextFieldHeading.setMinimumSize(new java.awt.Dimension(70, 20));
        jTextFieldHeading.setPreferredSize(new java.awt.Dimension(70, 20));
        jTextFieldHeading.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jTextFieldHeadingActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.insets = new java.awt.Insets(10, 0, 0, 10);
        jPanel3.add(jTextFieldHeading, gridBagConstraints);

        jLabel9.setText("Heading RMS (deg)");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new java.awt.Insets(10, 15, 10, 10);
        jPanel3.add(jLabel9, gridBagConstraints);

        jTextFieldHeadingRMS.setText("10.0");
        jTextFieldHeadingRMS.setMinimumSize(new java.awt.Dimension(70, 20));
        jTextFieldHeadingRMS.setPreferredSize(new java.awt.Dimension(70, 20));
        jTextFieldHeadingRMS.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jTextFieldHeadingRMSActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.insets = new java.awt.Insets(10, 0, 10, 10);
        jPanel3.add(jTextFieldHeadingRMS, gridBagConstraints);

        jSeparator1.setForeground(new java.awt.Color(204, 204, 204));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        jPanel3.add(jSeparator1, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        jPanel2.add(jPanel3, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.insets = new java.awt.Insets(0, 10, 0, 10);
        getContentPane().add(jPanel2, gridBagConstraints);

        jLabel8.setText("ZUPT RMS (m/s)");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new java.awt.Insets(10, 25, 10, 10);
        getContentPane().add(jLabel8, gridBagConstraints);

        // ZUPT RMS 10 is 0.010 m/s, matching the text. Being non-zero, it keeps Activate enabled
        // even if pitch is moved to an end.
        jSliderZUPTRMS.setMaximum(65535);
        jSliderZUPTRMS.setPaintTicks(true);
        jSliderZUPTRMS.setValue(10);
        jSliderZUPTRMS.setMinimumSize(new java.awt.Dimension(150, 31));
        jSliderZUPTRMS.setPreferredSize(new java.awt.Dimension(150, 31));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new java.awt.Insets(10, 0, 10, 10);
        getContentPane().add(jSliderZUPTRMS, gridBagConstraints);

        jTextFieldZUPTRMS.setText("0.010");
        jTextFieldZUPTRMS.setMinimumSize(new java.awt.Dimension(70, 20));
        jTextFieldZUPTRMS.setPreferredSize(new java.awt.Dimension(70, 20));
        jTextFieldZUPTRMS.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jTextFieldZUPTRMSActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new java.awt.Insets(10, 0, 10, 25);
        getContentPane().add(jTextFieldZUPTRMS, gridBagConstraints);

        // A toggle button flips its selection before the action fires, so the handler reads the
        // new state.
        jToggleButtonActivate.setText("Activate");
        jToggleButtonActivate.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jToggleButtonActivateActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.insets = new java.awt.Insets(10, 0, 15, 0);
        getContentPane().add(jToggleButtonActivate, gridBagConstraints);

        pack();
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Enter validates the field with enterPressed raised, so the focus listener does not repeat
     * the work. The flag is always lowered again, because the validators catch their own errors.
     */
    private void jTextFieldPositionRMSActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jTextFieldPositionRMSActionPerformed
        enterPressed = true;
        validateInputPositionRMS();
        enterPressed = false;
    }//GEN-LAST:event_jTextFieldPositionRMSActionPerformed

    /**
     * Same Enter handling for roll.
     */
    private void jTextFieldRollActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jTextFieldRollActionPerformed
        enterPressed = true;
        validateInputRoll();
        enterPressed = false;
    }//GEN-LAST:event_jTextFieldRollActionPerformed

    /**
     * Same Enter handling for pitch.
     */
    private void jTextFieldPitchActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jTextFieldPitchActionPerformed
        enterPressed = true;
        validateInputPitch();
        enterPressed = false;
    }//GEN-LAST:event_jTextFieldPitchActionPerformed

    /**
     * Same Enter handling for heading.
     */
    private void jTextFieldHeadingActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jTextFieldHeadingActionPerformed
        enterPressed = true;
        validateInputHeading();
        enterPressed = false;
    }//GEN-LAST:event_jTextFieldHeadingActionPerformed

    /**
     * Same Enter handling for heading RMS.
     */
    private void jTextFieldHeadingRMSActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jTextFieldHeadingRMSActionPerformed
        enterPressed = true;
        validateInputHeadingRMS();
        enterPressed = false;
    }//GEN-LAST:event_jTextFieldHeadingRMSActionPerformed

    /**
     * Same Enter handling for ZUPT RMS.
     */
    private void jTextFieldZUPTRMSActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jTextFieldZUPTRMSActionPerformed
        enterPressed = true;
        validateInputZUPTRMS();
        enterPressed = false;
    }//GEN-LAST:event_jTextFieldZUPTRMSActionPerformed

    /**
     * Selected means Activate was just pressed: sending only starts when the port is open,
     * otherwise the selection is undone. Unselected means Deactivate was pressed.
     */
    private void jToggleButtonActivateActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jToggleButtonActivateActionPerformed
        if(jToggleButtonActivate.isSelected()){
            // The port state is checked on every press, so a port closed since the dialog opened
            // is caught here.
            if(!ComPortSettings.portIsOpen()) {
                JOptionPane.showMessageDialog(StaticGeoPoseFrame.this, "Port is closed");
                jToggleButtonActivate.setSelected(false);
                return;
            }
            activate();
        }else {
            deactivate();
        }
    }//GEN-LAST:event_jToggleButtonActivateActionPerformed

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JCheckBox jCheckBoxDisableGNSS;
    /**
     * Sets bit 0 of payload byte 31 and is also part of the Activate enable rule.
     */
    private javax.swing.JCheckBox jCheckBoxRPValidity;
    private javax.swing.JFormattedTextField jFormattedTextFieldHeight;
    private javax.swing.JFormattedTextField jFormattedTextFieldLatitude;
    private javax.swing.JFormattedTextField jFormattedTextFieldLongitude;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel jLabel3;
    private javax.swing.JLabel jLabel4;
    private javax.swing.JLabel jLabel5;
    private javax.swing.JLabel jLabel6;
    private javax.swing.JLabel jLabel7;
    private javax.swing.JLabel jLabel8;
    private javax.swing.JLabel jLabel9;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel jPanel2;
    private javax.swing.JPanel jPanel3;
    private javax.swing.JSeparator jSeparator1;
    /**
     * Slider values are the payload's scaled integers: heading and roll hold (deg + 180) * 100,
     * pitch (deg + 90) * 100, heading RMS deg * 10, position RMS m * 100, ZUPT RMS m/s * 1000.
     */
    private javax.swing.JSlider jSliderHeading;
    private javax.swing.JSlider jSliderHeadingRMS;
    private javax.swing.JSlider jSliderPitch;
    private javax.swing.JSlider jSliderPositionRMS;
    private javax.swing.JSlider jSliderRoll;
    private javax.swing.JSlider jSliderZUPTRMS;
    /**
     * activate never reads these text fields directly; it only uses them through the validators
     * that copy them into the sliders.
     */
    private javax.swing.JTextField jTextFieldHeading;
    private javax.swing.JTextField jTextFieldHeadingRMS;
    private javax.swing.JTextField jTextFieldPitch;
    private javax.swing.JTextField jTextFieldPositionRMS;
    private javax.swing.JTextField jTextFieldRoll;
    private javax.swing.JTextField jTextFieldZUPTRMS;
    /**
     * Selected while a send is running; closeOperation reads it to decide whether to ask before
     * closing.
     */
    private javax.swing.JToggleButton jToggleButtonActivate;
    // End of variables declaration//GEN-END:variables
}
