/*
 * Queries and sets the radar output type (Objects or Clusters) over the port from a small internal
 * frame. Three static listeners, replaced by each constructor, feed it: one keeps the latest
 * Msg0701, one shows any output-type message it receives, and one reports the ack for a set. Set
 * and Query both require an open port and a nonzero radar message count in the stored Msg0701.
 * Each then writes an 8-byte payload inside a Message, with subtype 13 for set and 11 for query.
 * Replies come back only through the listeners, not as return values.
 */
package beltara.gui;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

import beltara.api.Ack;
import beltara.api.Message;
import beltara.api.Msg060C_0D_04;
import beltara.api.Msg0701;

public class RadarConfigurationlFrame extends JInternalFrame {
    
    /**
     * Holds the latest Msg0701 seen. Until the first update it is a fresh Msg0701, so the
     * disconnect check uses whatever count a new instance reports.
     */
    private Msg0701 msg0701;
    
    /**
     * Public and static, and reassigned by every constructor; the getters below return these same
     * fields.
     */
    public static RadarConfigurationAckListener radarConfigurationAckListener;
    public static RadarOutputTypeListener radarOutputTypeListener; 
    public static RadarMsgCountListener radarMsgCountListener;
    
    /* Creates new form RadarConfigurationlFrame */
    public RadarConfigurationlFrame() {
        initComponents();
        msg0701 = new Msg0701();
        radarConfigurationAckListener = new RadarConfigurationAckListener();
        radarOutputTypeListener = new RadarOutputTypeListener();
        radarMsgCountListener = new RadarMsgCountListener();
    }
    
    /**
     * Reacts only to acks whose type 6, sub 13, topic 13 and device 4 match the header and first
     * two payload bytes sent by setRadarOutputType. Any status other than ACK or NACK shows
     * nothing.
     */
    public class RadarConfigurationAckListener implements PropertyChangeListener {

        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            Ack newAck = (Ack)evt.getNewValue();
            int typeId = newAck.getTypeId();
            int subId = newAck.getSubId();
            int topic = newAck.getTopic();
            int device = newAck.getDevice();
            
            if(typeId == 6 && subId == 13 && topic == 13 && device == 4) { 
                if(newAck.getStatus() == Ack.Status.ACK) 
                    JOptionPane.showMessageDialog(RadarConfigurationlFrame.this, "Set successfully");               
                if(newAck.getStatus() == Ack.Status.NACK) 
                    JOptionPane.showMessageDialog(RadarConfigurationlFrame.this, "Set failed");
            }
        }
    }
    
    /**
     * Shows a dialog for every output-type message it receives, whether or not a query came from
     * this frame.
     */
    public class RadarOutputTypeListener implements PropertyChangeListener {

        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            Msg060C_0D_04 msg060C_0D = (Msg060C_0D_04)evt.getNewValue();
            String outputType = msg060C_0D.getOutputType();
            JOptionPane.showMessageDialog(RadarConfigurationlFrame.this, "Output Type: " + outputType);
        }
    }
    
    
    /**
     * Only stores the message; setRadarOutputType and queryRadarOutputType read its count later.
     */
    public class RadarMsgCountListener implements PropertyChangeListener {
        
        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            msg0701 = (Msg0701)evt.getNewValue();
        }
    }
    
    
    /**
     * Stops with a dialog if the port is closed or no radar messages have been counted, and only
     * then builds and writes the set message.
     */
    private void setRadarOutputType() {
        // check whether port is open
        if(!ComPortSettings.portIsOpen()) {
            JOptionPane.showMessageDialog(this, "Port is closed");
            return;
        }
        
        // check whether radar module is connected
        int count = msg0701.getRADARMsgCount();
        if(count == 0) {
            JOptionPane.showMessageDialog(this, "Radar is disconnected");
            return;
        }
        
        try {
            // The bytes after index 3 stay zero. The first three bytes are the same ones
            // queryRadarOutputType sends.
            byte[] payload = new byte[8];
            payload[0] = 0x0D;
            payload[1] = 4;
            payload[2] = 1;
            int index = jComboBoxRadar.getSelectedIndex();
            // Combo index 0 (Objects) sends 1 and index 1 (Clusters) sends 2. The default case
            // leaves byte 3 at 0, but the combo model has only these two items.
            switch(index) {
                case 0:
                    payload[3] = 1;
                    break;
                case 1:
                    payload[3] = 2;
                    break;
                default:
                    break;
            }
            Message msg = new Message(6, 13, payload);
            // A negative count means the port failed during the send.
            if(ComPortSettings.writeToPort(msg.toByteArray()) < 0)
                JOptionPane.showMessageDialog(this, "Set failed");
        } catch(Exception e) {
            // Any exception thrown while building or writing the message is reported with the same
            // dialog as a failed write.
            e.printStackTrace();
            JOptionPane.showMessageDialog(this, "Set failed");
        }
    }
    
    /**
     * Runs the same checks as setRadarOutputType, but sends subtype 11 and leaves byte 3 at 0, so
     * the combo selection plays no part. The answer arrives through RadarOutputTypeListener.
     */
    private void queryRadarOutputType() {
        // check whether port is open
        if(!ComPortSettings.portIsOpen()) {
            JOptionPane.showMessageDialog(this, "Port is closed");
            return;
        }
        
        // check whether radar module is connected
        int count = msg0701.getRADARMsgCount();
        if(count == 0) {
            JOptionPane.showMessageDialog(this, "Radar is disconnected");
            return;
        }
        
        try {
            byte[] payload = new byte[8];
            payload[0] = 0x0D;
            payload[1] = 4;
            payload[2] = 1;
            Message msg = new Message(6, 11, payload);
            if(ComPortSettings.writeToPort(msg.toByteArray()) < 0)
                JOptionPane.showMessageDialog(this, "Query failed");
        } catch(Exception e) {
            e.printStackTrace();
            JOptionPane.showMessageDialog(this, "Query failed");
        }
    }
    
    public static RadarConfigurationAckListener getRadarConfigurationAckListener() {
        return radarConfigurationAckListener;
    }
    
    public static RadarOutputTypeListener getRadarOutputTypeListener() {
        return radarOutputTypeListener;
    }
    
    public static RadarMsgCountListener getRadarMsgCountListener() {
        return radarMsgCountListener;
    }

    /**
     * Two-by-two grid: the label and combo box fill row 0 side by side, since their constraints
     * use the default relative gridx, and Query and Set fill row 1.
     */
    private void initComponents() {
        jLabelRadar = new JLabel();
        jComboBoxRadar = new JComboBox<>();
        jButtonQuery = new JButton();
        jButtonSet = new JButton();

        setClosable(true);
        setDefaultCloseOperation(JInternalFrame.HIDE_ON_CLOSE);
        setResizable(true);
        setTitle("Radar Configuration");
        setMinimumSize(new Dimension(364, 144));
        setPreferredSize(new Dimension(380, 180));

        GridBagLayout layout = new GridBagLayout();
        layout.columnWeights = new double[] {1.0, 1.0};
        layout.rowWeights = new double[] {1.0, 1.0};
        getContentPane().setLayout(layout);

        jLabelRadar.setFont(new Font("Tahoma", 0, 12)); 
        jLabelRadar.setText("Output Type");
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.insets = new Insets(20, 15, 20, 15);
        getContentPane().add(jLabelRadar,gridBagConstraints);

        jComboBoxRadar.setFont(new Font("Tahoma", 0, 12));
        jComboBoxRadar.setModel(new DefaultComboBoxModel<String>(new String[] {"Objects", "Clusters"}));
        jComboBoxRadar.setToolTipText("");
        jComboBoxRadar.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jComboBoxRadarActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.insets = new Insets(20, 0, 20, 15);
        getContentPane().add(jComboBoxRadar, gridBagConstraints);

        jButtonQuery.setText("Query");
        jButtonQuery.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jButtonQueryActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new Insets(20, 0, 15, 0);
        getContentPane().add(jButtonQuery, gridBagConstraints);

        jButtonSet.setText("Set");
        jButtonSet.setMinimumSize(new Dimension(63, 23));
        jButtonSet.setPreferredSize(new Dimension(63, 23));
        jButtonSet.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jButtonSetActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new Insets(20, 0, 15, 0);
        getContentPane().add(jButtonSet, gridBagConstraints);

        pack();
    }

    private void jButtonQueryActionPerformed(ActionEvent evt) {
        queryRadarOutputType();
    }

    /**
     * Changing the selection sends nothing; the selection is read only when Set is pressed.
     */
    private void jComboBoxRadarActionPerformed(ActionEvent evt) {
        return;
    }

    private void jButtonSetActionPerformed(ActionEvent evt) {
        setRadarOutputType();  
    }
    
    // Variables declaration - do not modify
    private JButton jButtonQuery;
    private JButton jButtonSet;
    private JComboBox<String> jComboBoxRadar;
    private JLabel jLabelRadar;
    // End of variables declaration
}
