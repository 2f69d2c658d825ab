/*
 * Shows receiver settings and command replies in read-only text areas, and sends a batch of
 * setting queries when Query is pressed. Queries go out through DataLogging. Their replies come
 * back as DecodeTask property changes, and the two listeners route these by property name. Replies
 * only ever grow by appended lines, while each setting area is replaced whole on each new value.
 * The position and station ID arrive as separate events but are merged through one shared Coords.
 */
package norvanex.gui;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import norvanex.api.Ack;
import norvanex.api.Coords;
import norvanex.api.ETH;
import norvanex.api.MB2;
import norvanex.api.NTRIPSetting;
import norvanex.api.PPS;
import norvanex.api.Pos;
import norvanex.api.Receiver;
import norvanex.api.SNSMode;
import norvanex.api.StationID;
import norvanex.task.DataLogging;
import norvanex.task.DecodeTask;

/**
 * Board of the receiver's settings and of its replies to commands. Both listeners get every
 * DecodeTask property, so each picks its own by name and ignores the rest.
 */
public class SettingBoard extends javax.swing.JInternalFrame {

    /**
     * Adds a line per ACK or NAK reply and per status message.
     */
    private class RspListener implements PropertyChangeListener {

        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            // Only the two names below are handled; position, GSV and all other properties match
            // no case and are skipped.
            switch (evt.getPropertyName()) {
                case DecodeTask.PROP_ACK:
                    // DecodeTask builds Ack(true) for a "$PASHR,ACK" reply and Ack(false) for NAK,
                    // so each reply adds exactly one line.
                    jTextAreaReplies.append(((Ack) evt.getNewValue()).isOK() ? "ACK\n" : "NAK\n");
                    break;
                case DecodeTask.PROP_MSG:
                    // PROP_MSG carries status text such as "Checksum error", one event per failed
                    // sentence, so this area keeps growing.
                    jTextAreaReplies.append(evt.getNewValue() + "\n");
                    break;
            }
        }

    }

    /**
     * Shows each setting the receiver reports. POS and STI fill the same Coords.
     */
    private class DataListener implements PropertyChangeListener {

        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            // There is no default case, so any property not listed leaves every area unchanged.
            switch (evt.getPropertyName()) {
                case DecodeTask.PROP_SNSMODE:
                    jTextAreaSNS.setText(((SNSMode) evt.getNewValue()).getMode());
                    break;
                case DecodeTask.PROP_POS:
                    // coords is kept across events, so after POS and then STI, or the other way
                    // round, the text is rebuilt from both latest values.
                    coords.setPos((Pos) evt.getNewValue());
                    jTextAreaReference.setText(coords.toString());
                    break;
                case DecodeTask.PROP_STI:
                    coords.setStationID((StationID) evt.getNewValue());
                    jTextAreaReference.setText(coords.toString());
                    break;
                case DecodeTask.PROP_MTP:
                    // DecodeTask starts with "OFF" and fires nothing when the reply repeats the
                    // same mount point, so this area only changes on a new value.
                    jTextAreaMountPoint.setText((String) evt.getNewValue());
                    break;
                case DecodeTask.PROP_NTRIPSETTING:
                    jTextAreaNTRIP.setText(((NTRIPSetting) evt.getNewValue()).toString());
                    break;
                case DecodeTask.PROP_ETH:
                    ETH eth = (ETH) evt.getNewValue();
                    // DHCP is shown as ON or OFF from isDHCPON, and the other values are shown as
                    // ETH returns them.
                    jTextAreaETH.setText("IP: " + eth.getIPAdress() + "\nDHCP: " + (eth.isDHCPON() ? "ON" : "OFF")
                            + "\nSubnet: " + eth.getSubnet() + "\nGateway: " + eth.getGateway()
                            + "\nDNS: " + eth.getDNSServer());
                    break;
                case DecodeTask.PROP_PPS:
                    PPS pps = (PPS) evt.getNewValue();
                    // The edge is the first character of the reply's edge field, as DecodeTask
                    // parses it.
                    jTextAreaPPS.setText("Period: " + pps.getPeriod() + "\nOffset: " + pps.getOffset()
                            + "\nEdge: " + pps.getEdge());
                    break;
            }
        }

    }

    /**
     * Read by ComPortSettings when Connect is pressed, so a frame must exist by then.
     */
    static RspListener rspListener;
    static DataListener dataListener;
    /**
     * Holds the latest reference position and station ID. Only DataListener changes it.
     */
    private final Coords coords = new Coords();

    /**
     * A second board would overwrite both static listeners with ones bound to its own text areas.
     */
    public SettingBoard() {
        initComponents();
        rspListener = new RspListener();
        dataListener = new DataListener();
    }

    /**
     * Three columns of titled read-only text areas, with Query below them.
     */
    // <editor-fold defaultstate="collapsed" desc="Generated Code">
    private void initComponents() {

        jPanel1 = new javax.swing.JPanel();
        jScrollPane1 = new javax.swing.JScrollPane();
        jTextAreaReplies = new javax.swing.JTextArea();
        jTextAreaSNS = new javax.swing.JTextArea();
        jTextAreaReference = new javax.swing.JTextArea();
        jTextAreaMountPoint = new javax.swing.JTextArea();
        jTextAreaNTRIP = new javax.swing.JTextArea();
        jTextAreaETH = new javax.swing.JTextArea();
        jTextAreaPPS = new javax.swing.JTextArea();
        jButtonQuery = new javax.swing.JButton();

        setClosable(true);
        setDefaultCloseOperation(javax.swing.WindowConstants.HIDE_ON_CLOSE);
        setIconifiable(true);
        setResizable(true);
        setTitle("Settings");
        setPreferredSize(new java.awt.Dimension(620, 400));

        // Zero rows with three columns lets rows grow as needed: the seven areas fill three rows,
        // and the last row holds only PPS.
        jPanel1.setLayout(new java.awt.GridLayout(0, 3, 4, 4));

        // No area can be edited, so listener updates are the only way their text changes.
        jTextAreaReplies.setEditable(false);
        // Only Replies sits in a scroll pane, because it is the only area that grows; the others
        // are replaced whole.
        jScrollPane1.setViewportView(jTextAreaReplies);
        jScrollPane1.setBorder(javax.swing.BorderFactory.createTitledBorder("Replies"));
        jPanel1.add(jScrollPane1);

        jTextAreaSNS.setEditable(false);
        jTextAreaSNS.setBorder(javax.swing.BorderFactory.createTitledBorder("SNS Mode"));
        jPanel1.add(jTextAreaSNS);

        jTextAreaReference.setEditable(false);
        jTextAreaReference.setBorder(javax.swing.BorderFactory.createTitledBorder("Reference Position"));
        jPanel1.add(jTextAreaReference);

        jTextAreaMountPoint.setEditable(false);
        jTextAreaMountPoint.setBorder(javax.swing.BorderFactory.createTitledBorder("Mount Point"));
        jPanel1.add(jTextAreaMountPoint);

        jTextAreaNTRIP.setEditable(false);
        jTextAreaNTRIP.setBorder(javax.swing.BorderFactory.createTitledBorder("NTRIP Settings"));
        jPanel1.add(jTextAreaNTRIP);

        jTextAreaETH.setEditable(false);
        jTextAreaETH.setBorder(javax.swing.BorderFactory.createTitledBorder("Ethernet"));
        jPanel1.add(jTextAreaETH);

        jTextAreaPPS.setEditable(false);
        jTextAreaPPS.setBorder(javax.swing.BorderFactory.createTitledBorder("PPS"));
        jPanel1.add(jTextAreaPPS);

        getContentPane().add(jPanel1, java.awt.BorderLayout.CENTER);

        jButtonQuery.setText("Query");
        jButtonQuery.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonQueryActionPerformed(evt);
            }
        });
        // PAGE_END keeps the button below the grid, whatever size the frame is resized to.
        getContentPane().add(jButtonQuery, java.awt.BorderLayout.PAGE_END);

        pack();
    }// </editor-fold>

    /**
     * Sends the MB2 queries for SNS mode, reference position, Ethernet and PPS, then the NTRIP
     * settings query, which has no builder. Does nothing while the port is closed.
     */
    private void jButtonQueryActionPerformed(java.awt.event.ActionEvent evt) {
        // While the port is closed, a press sends nothing and shows nothing.
        if (DataLogging.portIsOpen()) {
            // Each query's bytes come from this builder. Replies may arrive in any order, because
            // the listeners dispatch by property name, not by send order.
            Receiver rec = new MB2(ComPortSettings.receiver);
            DataLogging.writeToPort(rec.getSOLMode());
            DataLogging.writeToPort(rec.getCoords());
            DataLogging.writeToPort(rec.getETH());
            DataLogging.writeToPort(rec.getPPSMode());
            // This ASCII sentence ends in CR LF. Its reply starts with "ADD=" after NTR, which
            // DecodeTask reparses and publishes as PROP_NTRIPSETTING.
            DataLogging.writeToPort("$PASHQ,NTR\r\n".getBytes());
        }
    }

    // Variables declaration - do not modify
    private javax.swing.JButton jButtonQuery;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JTextArea jTextAreaETH;
    private javax.swing.JTextArea jTextAreaMountPoint;
    private javax.swing.JTextArea jTextAreaNTRIP;
    private javax.swing.JTextArea jTextAreaPPS;
    private javax.swing.JTextArea jTextAreaReference;
    /**
     * The only area that is appended to rather than replaced.
     */
    private javax.swing.JTextArea jTextAreaReplies;
    private javax.swing.JTextArea jTextAreaSNS;
    // End of variables declaration
}
