/*
 * Internal frame that shows navigation, geoid height and solution status values in two titled
 * panels of label rows. Three listeners each cast the event's new value to one message type, then
 * format its fields into the value labels. A fourth listener blanks every value label. The
 * constructor builds the layout first and only then stores the listeners in static fields, which
 * the static getters hand out.
 */
package beltara.gui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

import beltara.api.Msg0501;
import beltara.api.Msg0509;
import beltara.api.Msg0516;
import beltara.utils.DataDecoder;

/**
 * Internal frame showing the navigation solution, the geoid height and the solution status.
 */
public class NavigationInfo extends javax.swing.JInternalFrame {

    /**
     * Latitude, longitude and attitude arrive in radians and are shown in degrees.
     */
    private class NavChangeListener implements PropertyChangeListener {
        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            // The cast expects a Msg0501; an event carrying any other type throws
            // ClassCastException before any label changes.
            Msg0501 nav = (Msg0501)evt.getNewValue();
            jLabelGpsTime.setText(String.format("%.3f", nav.getGpsTime()));
            // Eight decimals after conversion; for example 0.5 rad gives 0.5 × 57.29577951… =
            // "28.64788976".
            jLabelLatitude.setText(String.format("%.8f", Math.toDegrees(nav.getLatitude())));
            jLabelLongitude.setText(String.format("%.8f", Math.toDegrees(nav.getLongitude())));
            jLabelHeight.setText(String.format("%.3f", nav.getEllipsoidalHeight()));
            jLabelVelNorth.setText(String.format("%.3f", nav.getVelocityNorth()));
            jLabelVelEast.setText(String.format("%.3f", nav.getVelocityEast()));
            jLabelVelDown.setText(String.format("%.3f", nav.getVelocityDown()));
            jLabelRoll.setText(String.format("%.3f", Math.toDegrees(nav.getRoll())));
            jLabelPitch.setText(String.format("%.3f", Math.toDegrees(nav.getPitch())));
            jLabelHeading.setText(String.format("%.3f", Math.toDegrees(nav.getHeading())));
            // Position and velocity modes share the PosVelMode table, while the attitude mode uses
            // alignMode.
            jLabelPosMode.setText(modeName(DataDecoder.PosVelMode, nav.getPositionMode()));
            jLabelVelMode.setText(modeName(DataDecoder.PosVelMode, nav.getVelocityMode()));
            jLabelAttMode.setText(modeName(DataDecoder.alignMode, nav.getAttitudeMode()));
        }
    }
    private class GeoidHeightListener implements PropertyChangeListener {
        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            // Only the geoid height label is updated; the rest of the Msg0516 is not shown.
            Msg0516 msg0516 = (Msg0516)evt.getNewValue();
            jLabelGeoidHeight.setText(String.format("%.3f", msg0516.getGeoidHeight()));
        }
    }
    private class SolutionStatusListener implements PropertyChangeListener {
        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            Msg0509 msg0509 = (Msg0509)evt.getNewValue();
            // Concatenating with an empty string prints the integer in plain decimal with no
            // padding.
            jLabelNumSv.setText("" + msg0509.getNumberOfSv());
            jLabelGpsWeek.setText("" + msg0509.getGPSWeekNumber());
            jLabelTimeOfWeek.setText(String.format("%.3f", msg0509.getGPSTimeOfWeek()));
            jLabelProcMode.setText("" + msg0509.getProcessingMode());
            // Each RMS array is shown as three comma-separated values with two decimals.
            jLabelPosRMS.setText(rms(msg0509.getPositionRMS()));
            jLabelVelRMS.setText(rms(msg0509.getVelocityRMS()));
            jLabelAttRMS.setText(rms(msg0509.getAttitudeRMS()));
        }
    }
    /**
     * A newly opened port starts with empty values, as SatellitesSignal starts with empty panels.
     */
    private class PortOpenedListener implements PropertyChangeListener {
        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            // values holds all 21 value labels from both panels, so this clears the status panel
            // as well as the navigation panel.
            for (JLabel value : values)
                value.setText("");
        }
    }

    // constructor
    public NavigationInfo() {
        // The labels must exist before the listeners are published, because the listeners write to
        // them when an event arrives.
        initComponents();
        NavigationInfo.navChangeListener = new NavChangeListener();
        NavigationInfo.geoidHeightListener = new GeoidHeightListener();
        NavigationInfo.solutionStatusListener = new SolutionStatusListener();
        NavigationInfo.portOpenedListener = new PortOpenedListener();
    }

    /**
     * Each constructor overwrites the static fields, so these return the listeners of the most
     * recently built frame, or null before any frame exists.
     */
    public static NavChangeListener getNavChangeListener() {
        return navChangeListener;
    }
    public static GeoidHeightListener getGeoidHeightListener() {
        return geoidHeightListener;
    }
    public static SolutionStatusListener getSolutionStatusListener() {
        return solutionStatusListener;
    }
    public static PortOpenedListener getPortOpenedListener() {
        return portOpenedListener;
    }

    /**
     * Mode names as utils.DataDecoder writes them; an index outside the table is shown as its number.
     */
    private static String modeName(String[] names, int mode) {
        // For example, with a three-name table mode 1 shows names[1], while mode 5 shows the text
        // "5".
        return mode < names.length ? names[mode] : "" + mode;
    }

    /**
     * The array needs at least three elements; a shorter one throws
     * ArrayIndexOutOfBoundsException. For example {0.123, 1.5, 2} gives "0.12, 1.50, 2.00".
     */
    private static String rms(double[] v) {
        return String.format("%.2f, %.2f, %.2f", v[0], v[1], v[2]);
    }

    /**
     * Adds one row to the panel: the name, a white value label and the unit. ECEFNavInfoFrame and
     * GNSSHeadingFrame lay out their values with it too.
     */
    static JLabel addRow(JPanel panel, int row, String name, JLabel value, String unit) {
        // One constraints object serves all three cells of the row. Only gridx and fill change
        // between the adds, and GridBagLayout copies the constraints on each add.
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridy = row;
        // The name keeps the default relative column, so it lands first in the row, aligned to the
        // leading edge.
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new Insets(2, 4, 2, 4);
        panel.add(new JLabel(name), gridBagConstraints);

        value.setBackground(new Color(255, 255, 255));
        // A JLabel is not opaque by default, so without this the white background would not be
        // painted.
        value.setOpaque(true);
        // The fixed preferred width keeps the value columns the same width whatever text a
        // listener writes.
        value.setPreferredSize(new Dimension(110, 14));
        gridBagConstraints.gridx = 1;
        // The value stretches across its column, and fill is reset to NONE so the unit label keeps
        // its natural size.
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        panel.add(value, gridBagConstraints);

        gridBagConstraints.gridx = 2;
        gridBagConstraints.fill = GridBagConstraints.NONE;
        panel.add(new JLabel(unit), gridBagConstraints);
        // Returning the same label lets the caller add the row and record the label in values in
        // one expression.
        return value;
    }

    /**
    * This method is called from within the constructor to initialize the form.
    */
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {
        // Every label is created before any row is added, because addRow styles and places the
        // label object it receives.
        jPanelNav = new JPanel();
        jPanelStatus = new JPanel();
        jLabelGpsTime = new JLabel();
        jLabelLatitude = new JLabel();
        jLabelLongitude = new JLabel();
        jLabelHeight = new JLabel();
        jLabelGeoidHeight = new JLabel();
        jLabelVelNorth = new JLabel();
        jLabelVelEast = new JLabel();
        jLabelVelDown = new JLabel();
        jLabelRoll = new JLabel();
        jLabelPitch = new JLabel();
        jLabelHeading = new JLabel();
        jLabelPosMode = new JLabel();
        jLabelVelMode = new JLabel();
        jLabelAttMode = new JLabel();
        jLabelNumSv = new JLabel();
        jLabelGpsWeek = new JLabel();
        jLabelTimeOfWeek = new JLabel();
        jLabelProcMode = new JLabel();
        jLabelPosRMS = new JLabel();
        jLabelVelRMS = new JLabel();
        jLabelAttRMS = new JLabel();

        setClosable(true);
        // Closing only hides the frame, so its listeners keep updating the values.
        setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
        setResizable(true);
        setTitle("Navigation Info");
        // The content pane stacks the two panels vertically: navigation at gridy 0, status at
        // gridy 1.
        getContentPane().setLayout(new GridBagLayout());

        jPanelNav.setBorder(BorderFactory.createTitledBorder("Navigation"));
        jPanelNav.setLayout(new GridBagLayout());
        // Each row is also added to values, so the port-opened listener can blank it.
        values.add(addRow(jPanelNav, 0, "GPS Time:", jLabelGpsTime, "sec"));
        values.add(addRow(jPanelNav, 1, "Latitude:", jLabelLatitude, "deg"));
        values.add(addRow(jPanelNav, 2, "Longitude:", jLabelLongitude, "deg"));
        values.add(addRow(jPanelNav, 3, "Height:", jLabelHeight, "m"));
        // The geoid height row sits in the navigation panel but is filled by GeoidHeightListener,
        // not by NavChangeListener.
        values.add(addRow(jPanelNav, 4, "Geoid Height:", jLabelGeoidHeight, "m"));
        values.add(addRow(jPanelNav, 5, "Velocity N:", jLabelVelNorth, "m/s"));
        values.add(addRow(jPanelNav, 6, "Velocity E:", jLabelVelEast, "m/s"));
        values.add(addRow(jPanelNav, 7, "Velocity D:", jLabelVelDown, "m/s"));
        values.add(addRow(jPanelNav, 8, "Roll:", jLabelRoll, "deg"));
        values.add(addRow(jPanelNav, 9, "Pitch:", jLabelPitch, "deg"));
        values.add(addRow(jPanelNav, 10, "Heading:", jLabelHeading, "deg"));
        values.add(addRow(jPanelNav, 11, "Position Mode:", jLabelPosMode, ""));
        values.add(addRow(jPanelNav, 12, "Velocity Mode:", jLabelVelMode, ""));
        values.add(addRow(jPanelNav, 13, "Attitude Mode:", jLabelAttMode, ""));
        // A separate constraints object places the two panels; it is reused for the status panel
        // with only gridy changed.
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        getContentPane().add(jPanelNav, gridBagConstraints);

        jPanelStatus.setBorder(BorderFactory.createTitledBorder("Solution Status"));
        jPanelStatus.setLayout(new GridBagLayout());
        // Row numbers restart at 0 because this panel has its own GridBagLayout.
        values.add(addRow(jPanelStatus, 0, "SVs Used:", jLabelNumSv, ""));
        values.add(addRow(jPanelStatus, 1, "GPS Week:", jLabelGpsWeek, ""));
        values.add(addRow(jPanelStatus, 2, "Time of Week:", jLabelTimeOfWeek, "sec"));
        values.add(addRow(jPanelStatus, 3, "Proc. Mode:", jLabelProcMode, ""));
        values.add(addRow(jPanelStatus, 4, "Position RMS:", jLabelPosRMS, "m"));
        values.add(addRow(jPanelStatus, 5, "Velocity RMS:", jLabelVelRMS, "m/s"));
        values.add(addRow(jPanelStatus, 6, "Attitude RMS:", jLabelAttRMS, "deg"));
        gridBagConstraints.gridy = 1;
        getContentPane().add(jPanelStatus, gridBagConstraints);

        // pack sizes the frame to the panels' preferred sizes, including the 110-pixel value
        // columns.
        pack();
    }// </editor-fold>//GEN-END:initComponents

    // Attributes
    private final ArrayList<JLabel> values = new ArrayList<>();
    /**
     * These fields are static and shared, so building a second frame replaces the listeners the
     * getters return.
     */
    private static NavChangeListener navChangeListener;
    private static GeoidHeightListener geoidHeightListener;
    private static SolutionStatusListener solutionStatusListener;
    private static PortOpenedListener portOpenedListener;
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JLabel jLabelAttMode;
    private JLabel jLabelAttRMS;
    private JLabel jLabelGeoidHeight;
    private JLabel jLabelGpsTime;
    private JLabel jLabelGpsWeek;
    private JLabel jLabelHeading;
    private JLabel jLabelHeight;
    private JLabel jLabelLatitude;
    private JLabel jLabelLongitude;
    private JLabel jLabelNumSv;
    private JLabel jLabelPitch;
    private JLabel jLabelPosMode;
    private JLabel jLabelPosRMS;
    private JLabel jLabelProcMode;
    private JLabel jLabelRoll;
    private JLabel jLabelTimeOfWeek;
    private JLabel jLabelVelDown;
    private JLabel jLabelVelEast;
    private JLabel jLabelVelMode;
    private JLabel jLabelVelNorth;
    private JLabel jLabelVelRMS;
    private JPanel jPanelNav;
    private JPanel jPanelStatus;
    // End of variables declaration//GEN-END:variables
}
