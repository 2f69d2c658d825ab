package beltara.gui;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

import beltara.api.Msg050E;

/**
 * Internal frame showing the GNSS (dual antenna) heading, pitch and baseline length.
 */
public class GNSSHeadingFrame extends javax.swing.JInternalFrame {

    /**
     * Shows the dual-antenna heading. Units are taken as degrees for the angles and metres for
     * the baseline.
     */
    private class GNSSHeadingListener implements PropertyChangeListener {
        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            Msg050E msg050E = (Msg050E)evt.getNewValue();
            jLabelGpsWeek.setText("" + msg050E.getGPSWeek());
            jLabelGpsSecond.setText(String.format("%.3f", msg050E.getGPSSecond()));
            jLabelHeading.setText(String.format("%.2f", msg050E.getHeading()));
            jLabelHeadingStd.setText(String.format("%.2f", msg050E.getHeadingStd()));
            jLabelPitch.setText(String.format("%.2f", msg050E.getPitch()));
            jLabelPitchStd.setText(String.format("%.2f", msg050E.getPitchStd()));
            jLabelBaseline.setText(String.format("%.3f", msg050E.getBaselineLength()));
        }
    }

    // constructor
    public GNSSHeadingFrame() {
        initComponents();
        GNSSHeadingFrame.gnssHeadingListener = new GNSSHeadingListener();
    }

    /**
     * Returns the listener of the most recently built frame, or null before any frame exists.
     */
    public static GNSSHeadingListener getGNSSHeadingListener() {
        return gnssHeadingListener;
    }

    /**
    * This method is called from within the constructor to initialize the form.
    */
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {
        jPanel1 = new JPanel();
        jLabelGpsWeek = new JLabel();
        jLabelGpsSecond = new JLabel();
        jLabelHeading = new JLabel();
        jLabelHeadingStd = new JLabel();
        jLabelPitch = new JLabel();
        jLabelPitchStd = new JLabel();
        jLabelBaseline = new JLabel();

        setClosable(true);
        // Closing only hides the frame, so its listener keeps updating the values.
        setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
        setResizable(true);
        setTitle("GNSS Heading");
        getContentPane().setLayout(new GridBagLayout());

        jPanel1.setBorder(BorderFactory.createTitledBorder("Heading"));
        jPanel1.setLayout(new GridBagLayout());
        NavigationInfo.addRow(jPanel1, 0, "GPS Week:", jLabelGpsWeek, "");
        NavigationInfo.addRow(jPanel1, 1, "GPS Second:", jLabelGpsSecond, "sec");
        NavigationInfo.addRow(jPanel1, 2, "Heading:", jLabelHeading, "deg");
        NavigationInfo.addRow(jPanel1, 3, "Heading Std:", jLabelHeadingStd, "deg");
        NavigationInfo.addRow(jPanel1, 4, "Pitch:", jLabelPitch, "deg");
        NavigationInfo.addRow(jPanel1, 5, "Pitch Std:", jLabelPitchStd, "deg");
        NavigationInfo.addRow(jPanel1, 6, "Baseline Length:", jLabelBaseline, "m");
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        getContentPane().add(jPanel1, gridBagConstraints);

        pack();
    }// </editor-fold>//GEN-END:initComponents

    // Attributes
    private static GNSSHeadingListener gnssHeadingListener;
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JLabel jLabelBaseline;
    private JLabel jLabelGpsSecond;
    private JLabel jLabelGpsWeek;
    private JLabel jLabelHeading;
    private JLabel jLabelHeadingStd;
    private JLabel jLabelPitch;
    private JLabel jLabelPitchStd;
    private JPanel jPanel1;
    // End of variables declaration//GEN-END:variables
}
