/*
 * Lets the user set horizontal and vertical velocity standard deviations and, while the toggle is
 * on, keeps sending them to the device through a RepeatedlySendingTask. Each value lives in its
 * slider as an integer count of thousandths of a metre per second, 0 to 65535. A text field beside
 * each slider shows the same value with three decimals. Slider changes rewrite the text, and Enter
 * or focus loss in a field parses the text and moves the slider. Activating validates both fields,
 * locks the inputs, packs both values into four bytes and starts the task. Deactivating, from the
 * toggle or from PortClosedListener, unlocks the inputs and cancels it.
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

public class ZeroVelocityUpdateFrame extends javax.swing.JInternalFrame {
    
    /**
     * Other code obtains it through getPortClosedListener. Any event it receives, whatever its
     * value, stops sending and resets the toggle.
     */
    private class PortClosedListener implements PropertyChangeListener
    {
        public void propertyChange(PropertyChangeEvent evt) {    
            ZeroVelocityUpdateFrame.this.deactivate();
        }            
    }
    
    /**
     * True only while an Enter handler validates a field, so a focus loss fired during that
     * validation does not validate the field a second time.
     */
    private boolean enterPressed = false;
    
    private ChangeListener sliderChangeListener;
    private FocusAdapter focusAdapter;
    private RepeatedlySendingTask zeroVelocityUpdateTask;
    
    /**
     * Static, so each new frame replaces it and the getter returns the listener of the frame built
     * last.
     */
    private static PortClosedListener portClosedListener;
    
    /**
     * Passed to every sending task as its repeat setting; it is the same for every activation.
     */
    private final int sendRate = 300;
    
    /**
     * Creates new form ZeroVelocityUpdateFrame
     */
    public ZeroVelocityUpdateFrame() {
        initComponents();
        
        // Shared by both sliders. The toggle is disabled when both values are 0, and only the text
        // beside the slider that changed is rewritten, e.g. 1005 shows as 1.005. Validation
        // setting a slider comes back through here when the value changes, so valid text is
        // reformatted, e.g. 2 becomes 2.000.
        sliderChangeListener = new ChangeListener() {
            public void stateChanged(ChangeEvent e) {                
                int val_hor = jSliderHor.getValue();
                int val_ver = jSliderVer.getValue();    
                if((val_hor <= 0) && (val_ver <= 0))
                    jToggleButtonActivate.setEnabled(false);
                else
                    jToggleButtonActivate.setEnabled(true);
                JSlider source = (JSlider)e.getSource();
                if(source == jSliderHor)
                    jTextFieldHor.setText(String.format("%.3f", (double)source.getValue() / 1000));
                else
                    jTextFieldVer.setText(String.format("%.3f", (double)source.getValue() / 1000));
            }
        };    
        // A focus move to the toggle is skipped because activate validates both fields itself,
        // which avoids two dialogs for one bad value. Any source other than the horizontal field
        // is handled as the vertical field.
        focusAdapter = new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) {
                if(e.getOppositeComponent() == jToggleButtonActivate)
                    return;
                if(enterPressed)
                    return;
                if(e.getSource() == jTextFieldHor)
                    validateInputHor();
                else
                    validateInputVer();
            }            
        };
        jSliderHor.addChangeListener(sliderChangeListener);
        jSliderVer.addChangeListener(sliderChangeListener);
        jTextFieldHor.addFocusListener(focusAdapter);
        jTextFieldVer.addFocusListener(focusAdapter);
        
        portClosedListener = new PortClosedListener();
    }
    
    /**
     * Accepts 0 to 65.535 m/s, so the slider value stays within 0..65535, which fits the 16-bit
     * field sent later. Scaling rounds to thousandths, e.g. 1.005 becomes 1005 and 0.0125 becomes
     * 13. Bad or out-of-range text shows a dialog and the text is restored from the slider.
     */
    private boolean validateInputHor()
    {
        try
        {
            double val = Double.parseDouble(jTextFieldHor.getText());
            if((val < 0) || (val > 65.535))
                throw new Exception();
            jSliderHor.setValue((int)Math.round(val * 1000));
            return true;            
        } catch(Exception e)
        {
            JOptionPane.showMessageDialog(ZeroVelocityUpdateFrame.this, "Invalid number");            
            jTextFieldHor.setText(String.format("%.3f", (double)jSliderHor.getValue() / 1000));
            return false;
        }        
    }
    
    /**
     * Same rules as validateInputHor, applied to the vertical field and slider.
     */
    private boolean validateInputVer()
    {
        try
        {
            double val = Double.parseDouble(jTextFieldVer.getText());
            if((val < 0) || (val > 65.535))
                throw new Exception();
            jSliderVer.setValue((int)Math.round(val * 1000));
            return true;            
        } catch(Exception e)
        {
            JOptionPane.showMessageDialog(ZeroVelocityUpdateFrame.this, "Invalid number");            
            jTextFieldVer.setText(String.format("%.3f", (double)jSliderVer.getValue() / 1000));
            return false;
        }        
    }
    
    /**
     * @return the portClosedListener
     */
    public static PortClosedListener getPortClosedListener() {
        return portClosedListener;
    }
    
    /**
     * Both fields are validated first, and a failure unselects the toggle, as does validation
     * that moved both sliders to 0 and so disabled it. The inputs are locked while sending so the
     * displayed values match the bytes being sent.
     */
    private void activate()
    {
        // Evaluated in order with short-circuiting, so a bad horizontal value stops before the
        // vertical field is checked. The last test catches input that validated to 0 on both
        // sliders, which disabled the toggle.
        if(!validateInputHor() || !validateInputVer() || !jToggleButtonActivate.isEnabled()){
            jToggleButtonActivate.setSelected(false);
            return;
        }
        jToggleButtonActivate.setText("Deactivate");
        jSliderHor.setEnabled(false);
        jSliderVer.setEnabled(false);
        jTextFieldHor.setEditable(false);
        jTextFieldVer.setEditable(false);
        
        // Each value is sent as an unsigned 16-bit little-endian number, low byte first. For
        // example, 1005 is 0x03ED, giving ED 03, and 65535 gives FF FF.
        int stdDevHor = jSliderHor.getValue();
        int stdDevVer = jSliderVer.getValue();
        byte payload[] = new byte[4];
        payload[0] = (byte)(stdDevHor & 0x00FF);
        payload[1] = (byte)((stdDevHor >> 8) & 0x00FF);
        payload[2] = (byte)(stdDevVer & 0x00FF);
        payload[3] = (byte)((stdDevVer >> 8) & 0x00FF);

        // The message is built once, so the task resends the same bytes until deactivate. New
        // values need a deactivate and a new activate, and the locked inputs keep the display
        // equal to what is being sent.
        Message msg = new Message(9, 1, payload);
        
        zeroVelocityUpdateTask = new RepeatedlySendingTask(msg.toByteArray(), sendRate);
        zeroVelocityUpdateTask.execute();
    }
    
    /**
     * Works whether or not sending is active. The toggle is unselected here because callers such
     * as PortClosedListener do not go through the button.
     */
    private void deactivate()
    {
        jToggleButtonActivate.setSelected(false);
        jToggleButtonActivate.setText("Activate");
        jSliderHor.setEnabled(true);
        jSliderVer.setEnabled(true);
        jTextFieldHor.setEditable(true);
        jTextFieldVer.setEditable(true);
        if(zeroVelocityUpdateTask != null)
        {
            // Clearing the field after cancel lets the next activate start a fresh task and makes
            // a repeated deactivate skip the cancel.
            zeroVelocityUpdateTask.cancel(false);
            zeroVelocityUpdateTask = null;
        }
    }
    
    /**
     * This method is called from within the constructor to initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is always
     * regenerated by the Form Editor.
     */
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jPanel1 = new javax.swing.JPanel();
        jSliderHor = new javax.swing.JSlider();
        jLabel1 = new javax.swing.JLabel();
        jLabel2 = new javax.swing.JLabel();
        jSliderVer = new javax.swing.JSlider();
        jToggleButtonActivate = new javax.swing.JToggleButton();
        jTextFieldHor = new javax.swing.JTextField();
        jTextFieldVer = new javax.swing.JTextField();

        setClosable(true);
        setDefaultCloseOperation(javax.swing.WindowConstants.HIDE_ON_CLOSE);
        setResizable(true);
        setTitle("Zero Velocity Update");
        setPreferredSize(new java.awt.Dimension(400, 230));
        java.awt.GridBagLayout layout = new java.awt.GridBagLayout();
        layout.columnWeights = new double[]{1.0};
        layout.rowWeights = new double[]{1.0};
        getContentPane().setLayout(layout);

        jPanel1.setBorder(javax.swing.BorderFactory.createTitledBorder("Standard Deviation (m/s)"));
        java.awt.GridBagLayout jPanel1Layout = new java.awt.GridBagLayout();
        jPanel1Layout.columnWeights = new double[]{0.1, 0.9, 0.1};
        jPanel1Layout.rowWeights = new double[]{0.4, 0.4, 0.1};
        jPanel1.setLayout(jPanel1Layout);

        // 65535 is the largest value two bytes can carry, so the slider maximum and the 65.535
        // text limit agree.
        jSliderHor.setMaximum(65535);
        jSliderHor.setPaintTicks(true);
        // 10 thousandths is 0.010, matching the field's initial 0.01 text. The two are set
        // separately, so a change to one has to be mirrored in the other.
        jSliderHor.setValue(10);
        jSliderHor.setMinimumSize(new java.awt.Dimension(200, 31));
        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new java.awt.Insets(10, 5, 0, 0);
        jPanel1.add(jSliderHor, gridBagConstraints);

        jLabel1.setText("Horizontal:");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new java.awt.Insets(10, 10, 10, 0);
        jPanel1.add(jLabel1, gridBagConstraints);

        jLabel2.setText("Vertical:");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new java.awt.Insets(10, 10, 10, 0);
        jPanel1.add(jLabel2, gridBagConstraints);

        jSliderVer.setMaximum(65535);
        jSliderVer.setPaintTicks(true);
        jSliderVer.setValue(10);
        jSliderVer.setMinimumSize(new java.awt.Dimension(200, 31));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new java.awt.Insets(10, 5, 0, 0);
        jPanel1.add(jSliderVer, gridBagConstraints);

        jToggleButtonActivate.setText("Activate");
        jToggleButtonActivate.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jToggleButtonActivateActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.insets = new java.awt.Insets(10, 0, 10, 0);
        jPanel1.add(jToggleButtonActivate, gridBagConstraints);

        jTextFieldHor.setText("0.01");
        jTextFieldHor.setMinimumSize(new java.awt.Dimension(50, 20));
        jTextFieldHor.setPreferredSize(new java.awt.Dimension(50, 20));
        jTextFieldHor.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jTextFieldHorActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new java.awt.Insets(10, 10, 8, 10);
        jPanel1.add(jTextFieldHor, gridBagConstraints);

        jTextFieldVer.setText("0.01");
        jTextFieldVer.setMinimumSize(new java.awt.Dimension(50, 20));
        jTextFieldVer.setPreferredSize(new java.awt.Dimension(50, 20));
        jTextFieldVer.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jTextFieldVerActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new java.awt.Insets(10, 10, 8, 10);
        jPanel1.add(jTextFieldVer, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.insets = new java.awt.Insets(10, 10, 10, 10);
        getContentPane().add(jPanel1, gridBagConstraints);

        pack();
    }// </editor-fold>//GEN-END:initComponents

    /**
     * The click has already flipped the selection by the time this runs, so selected means the
     * user asked to activate. A closed port undoes the selection without locking the inputs or
     * sending anything.
     */
    private void jToggleButtonActivateActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jToggleButtonActivateActionPerformed
        if(this.jToggleButtonActivate.isSelected())
        {
            if(!ComPortSettings.portIsOpen())
            {
                JOptionPane.showMessageDialog(ZeroVelocityUpdateFrame.this, "Port is closed");
                jToggleButtonActivate.setSelected(false);
                return;
            }
            activate();
        } else {
            deactivate();
        }
    }//GEN-LAST:event_jToggleButtonActivateActionPerformed

    /**
     * Sets enterPressed around the validation so the focus listener ignores focus losses it
     * triggers. The validation returns normally even on bad input, so the flag is always reset.
     */
    private void jTextFieldVerActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jTextFieldVerActionPerformed
        enterPressed = true;
        validateInputVer();
        enterPressed = false;
    }//GEN-LAST:event_jTextFieldVerActionPerformed

    /**
     * Same as the vertical handler, for the horizontal field.
     */
    private void jTextFieldHorActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jTextFieldHorActionPerformed
        enterPressed = true;
        validateInputHor();
        enterPressed = false;
    }//GEN-LAST:event_jTextFieldHorActionPerformed


    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JSlider jSliderHor;
    private javax.swing.JSlider jSliderVer;
    private javax.swing.JTextField jTextFieldHor;
    private javax.swing.JTextField jTextFieldVer;
    private javax.swing.JToggleButton jToggleButtonActivate;
    // End of variables declaration//GEN-END:variables
}
