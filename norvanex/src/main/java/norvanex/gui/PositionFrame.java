package norvanex.gui;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import norvanex.api.GPGGA;

/**
 * Frame showing the UTC time, position, height and fix mode of the latest GPGGA sentence.
 */
public class PositionFrame extends javax.swing.JInternalFrame {

    /**
     * Runs on the event dispatch thread. The mode is set last, so a fix quality above 8, which
     * makes getMode throw, still leaves the other values shown.
     */
    private class GPGGAListener implements PropertyChangeListener {

        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            GPGGA gga = (GPGGA) evt.getNewValue();
            jLabelTime.setText(gga.getTime());
            jLabelLatitude.setText(String.format("%.9f", gga.getLatitude()));
            jLabelLongitude.setText(String.format("%.9f", gga.getLongitude()));
            jLabelHeight.setText(String.format("%.4f", gga.getHeight()));
            jLabelMode.setText(gga.getMode());
        }

    }

    /**
     * Read by ComPortSettings when Connect is pressed, so a frame must exist by then.
     */
    static GPGGAListener gpggaListener;

    public PositionFrame() {
        initComponents();
        gpggaListener = new GPGGAListener();
    }

    /**
     * Five rows of a name label and a value label.
     */
    // <editor-fold defaultstate="collapsed" desc="Generated Code">
    private void initComponents() {

        jLabel1 = new javax.swing.JLabel();
        jLabelTime = new javax.swing.JLabel();
        jLabel2 = new javax.swing.JLabel();
        jLabelLatitude = new javax.swing.JLabel();
        jLabel3 = new javax.swing.JLabel();
        jLabelLongitude = new javax.swing.JLabel();
        jLabel4 = new javax.swing.JLabel();
        jLabelHeight = new javax.swing.JLabel();
        jLabel5 = new javax.swing.JLabel();
        jLabelMode = new javax.swing.JLabel();

        setClosable(true);
        setDefaultCloseOperation(javax.swing.WindowConstants.HIDE_ON_CLOSE);
        setIconifiable(true);
        setResizable(true);
        setTitle("Position");
        setPreferredSize(new java.awt.Dimension(320, 200));
        getContentPane().setLayout(new java.awt.GridLayout(5, 2, 10, 0));

        jLabel1.setText("UTC Time");
        getContentPane().add(jLabel1);
        getContentPane().add(jLabelTime);

        jLabel2.setText("Latitude");
        getContentPane().add(jLabel2);
        getContentPane().add(jLabelLatitude);

        jLabel3.setText("Longitude");
        getContentPane().add(jLabel3);
        getContentPane().add(jLabelLongitude);

        jLabel4.setText("Height");
        getContentPane().add(jLabel4);
        getContentPane().add(jLabelHeight);

        jLabel5.setText("Fix Mode");
        getContentPane().add(jLabel5);
        getContentPane().add(jLabelMode);

        pack();
    }// </editor-fold>

    // Variables declaration - do not modify
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel jLabel3;
    private javax.swing.JLabel jLabel4;
    private javax.swing.JLabel jLabel5;
    private javax.swing.JLabel jLabelHeight;
    private javax.swing.JLabel jLabelLatitude;
    private javax.swing.JLabel jLabelLongitude;
    private javax.swing.JLabel jLabelMode;
    private javax.swing.JLabel jLabelTime;
    // End of variables declaration
}
