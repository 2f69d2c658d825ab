package beltara.gui;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

import beltara.api.Msg0501;

/**
 * Internal frame showing the navigation position as Earth-centred, Earth-fixed X, Y and Z.
 */
public class ECEFNavInfoFrame extends javax.swing.JInternalFrame {

    /**
     * WGS84 ellipsoid semi-major axis in metres and first eccentricity squared, as in
     * TrajectoryFrame.
     */
    private final double WGS84_A = 6378137.0;
    private final double WGS84_E2 = 0.00669437999014;

    /**
     * Latitude and longitude arrive in radians and the ellipsoidal height in metres. N is the
     * prime-vertical radius; at latitude 0, longitude 0 and height 0 the point is (6378137, 0, 0).
     */
    private class NavChangeListener implements PropertyChangeListener {
        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            Msg0501 nav = (Msg0501)evt.getNewValue();
            double lat = nav.getLatitude();
            double lng = nav.getLongitude();
            double alt = nav.getEllipsoidalHeight();
            double sinLat = Math.sin(lat);
            double n = WGS84_A / Math.sqrt(1.0 - WGS84_E2 * sinLat * sinLat);
            jLabelX.setText(String.format("%.3f", (n + alt) * Math.cos(lat) * Math.cos(lng)));
            jLabelY.setText(String.format("%.3f", (n + alt) * Math.cos(lat) * Math.sin(lng)));
            jLabelZ.setText(String.format("%.3f", (n * (1.0 - WGS84_E2) + alt) * sinLat));
        }
    }

    // constructor
    public ECEFNavInfoFrame() {
        initComponents();
        ECEFNavInfoFrame.navChangeListener = new NavChangeListener();
    }

    /**
     * Returns the listener of the most recently built frame, or null before any frame exists.
     */
    public static NavChangeListener getNavChangeListener() {
        return navChangeListener;
    }

    /**
    * This method is called from within the constructor to initialize the form.
    */
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {
        jPanel1 = new JPanel();
        jLabelX = new JLabel();
        jLabelY = new JLabel();
        jLabelZ = new JLabel();

        setClosable(true);
        // Closing only hides the frame, so its listener keeps updating the values.
        setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
        setResizable(true);
        setTitle("ECEF Nav Info");
        getContentPane().setLayout(new GridBagLayout());

        jPanel1.setBorder(BorderFactory.createTitledBorder("Position"));
        jPanel1.setLayout(new GridBagLayout());
        NavigationInfo.addRow(jPanel1, 0, "X:", jLabelX, "m");
        NavigationInfo.addRow(jPanel1, 1, "Y:", jLabelY, "m");
        NavigationInfo.addRow(jPanel1, 2, "Z:", jLabelZ, "m");
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        getContentPane().add(jPanel1, gridBagConstraints);

        pack();
    }// </editor-fold>//GEN-END:initComponents

    // Attributes
    private static NavChangeListener navChangeListener;
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JLabel jLabelX;
    private JLabel jLabelY;
    private JLabel jLabelZ;
    private JPanel jPanel1;
    // End of variables declaration//GEN-END:variables
}
