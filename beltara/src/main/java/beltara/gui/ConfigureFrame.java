/*
 * Builds the advanced configuration frame: it reads the system's user configuration over the port
 * held by ComPortSettings, shows it in tabs, and writes an edited configuration back. Query
 * buttons and SystemReadyListener write request messages. Replies arrive as PropertyChangeEvents
 * whose new value is a decoded message object, and the inner listener classes either show them in
 * dialogs or copy them into the form. The last received or acknowledged configuration is kept in
 * the static curConf, and the internal lever arm in inLArm; together they let the three origin
 * combos show lever arms from the IMU center or from the housing mark. Sending gathers the tabs
 * into a new Msg060D, serializes it by engine version and registers an AckQueue callback that
 * reports the outcome and mirrors state to EasyConfigurationFrame.
 */
package beltara.gui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Scanner;
import java.util.function.Function;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultCellEditor;
import javax.swing.InputVerifier;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;
import javax.swing.text.DefaultFormatterFactory;

import beltara.api.Ack;
import beltara.api.DMI;
import beltara.api.Message;
import beltara.api.Msg0504;
import beltara.api.Msg0512;
import beltara.api.Msg060C_04;
import beltara.api.Msg060C_05;
import beltara.api.Msg060C_06;
import beltara.api.Msg060C_07;
import beltara.api.Msg060C_08;
import beltara.api.Msg060C_09;
import beltara.api.Msg060D;
import beltara.messagequeue.AckQueue;
import beltara.task.PortManagerTask;

/**
 * The frame keeps some of its state in static fields: engineVersion, curConf, the listeners and
 * instance. Other classes can read these through the fields and the static getters without holding
 * a frame reference. Each construction replaces them, so the most recently built frame is the one
 * they refer to.
 */
public class ConfigureFrame extends JInternalFrame {

  /**
   * Handles a Msg0504 reply by building a read-only summary panel and showing it in a modal
   * dialog. No form field or table is changed by this reply.
   */
  private class InstallParametersListener implements PropertyChangeListener {

    public void propertyChange(final PropertyChangeEvent evt) {
      final Msg0504 msg0504 = (Msg0504) evt.getNewValue();
      showDialog(msg0504.getIMUTransformationMatrix(), msg0504.getLeverArms(), msg0504
          .getVariances());
    }

    /**
     * Expects mat to be 3x3 and each row of vecs to hold at least three values. variances must
     * hold at least two entries when the extended lines are shown. Each housing-mark lever arm is
     * the antenna vector minus M·inLArm, where element i of that product is matrix row i dotted
     * with inLArm. For example, with M the identity, inLArm (0.1, 0, 0) and an antenna at (1.2,
     * 0.3, 0), the second table shows 1.2000 0.3000 0.0000 and the third shows 1.1000 0.3000
     * 0.0000.
     */
    private void showDialog(final double[][] mat, final double[][] vecs,
        final double[] variances) {
      final String mat_s[][] = new String[3][3];
      for (int i = 0; i < 3; i++) {
        for (int j = 0; j < 3; j++) {
          // Matrix elements get twelve decimals, the same fixed-point precision the IMU tab
          // renders, so both views show the same digits.
          mat_s[i][j] = String.format("%.12f", mat[i][j]);
        }
      }
      // vecs_s has as many rows as antenna vectors were received; only the first three components
      // of each row are formatted.
      final String vecs_s[][] = new String[vecs.length][3];
      for (int i = 0; i < vecs.length; i++) {
        for (int j = 0; j < 3; j++) {
          vecs_s[i][j] = String.format("%.4f", vecs[i][j]);
        }
      }
      final String vecs_h[][] = new String[vecs.length][3];
      // transformedLA starts at zero through Java's array default, so the loop below can
      // accumulate the row-by-vector products directly. It uses inLArm as last set by
      // InternalLeverArmListener, and zeros if none was received.
      double[] transformedLA = new double[3];
      for (int i = 0; i < 3; i++) {
        for (int j = 0; j < 3; j++) {
          transformedLA[i] += inLArm[j] * mat[i][j];
        }
      }
      for (int i = 0; i < vecs.length; i++) {
        for (int j = 0; j < 3; j++) {
          // Component j of the product is subtracted from component j of every antenna, so all
          // antennas are shifted by the same vector.
          vecs_h[i][j] = String.format("%.4f", vecs[i][j] - transformedLA[j]);
        }
      }
      final JPanel dialog = new JPanel();
      dialog.setMinimumSize(new Dimension(380, 290));
      dialog.setPreferredSize(new Dimension(380, 290));
      final BoxLayout layout = new BoxLayout(dialog, BoxLayout.Y_AXIS);
      dialog.setLayout(layout);
      // Column names are empty and the header is removed, so each table shows only the number grid
      // under its label.
      final JTable imu = new JTable(mat_s, new String[]{"", "", ""});
      imu.setRowHeight(20);
      imu.setTableHeader(null);
      final JTable atn = new JTable(vecs_s, new String[]{"", "", ""});
      atn.setRowHeight(20);
      atn.setTableHeader(null);
      final JTable atn2 = new JTable(vecs_h, new String[]{"", "", ""});
      atn2.setRowHeight(20);
      atn2.setTableHeader(null);
      dialog.add(Box.createRigidArea(new Dimension(30, 10)));
      dialog.add(new JLabel("IMU frame to user body frame transformation matrix:"));
      dialog.add(Box.createRigidArea(new Dimension(30, 10)));
      dialog.add(imu);
      dialog.add(Box.createRigidArea(new Dimension(30, 10)));
      dialog.add(new JLabel(
          "GNSS antenna lever-arms (m) from center of IMU in user body frame:"));
      dialog.add(Box.createRigidArea(new Dimension(30, 10)));
      dialog.add(atn);
      // The housing-mark table is added only after a non-zero internal lever arm has been
      // received. With a zero lever arm it would repeat the center-of-IMU table exactly, because
      // transformedLA would be zero.
      if (inLArm[0] != 0 || inLArm[1] != 0 || inLArm[2] != 0) {
        dialog.add(Box.createRigidArea(new Dimension(30, 10)));
        dialog.add(
            new JLabel("GNSS antenna lever-arms (m) from IMU housing mark in user " +
                "body frame:"));
        dialog.add(Box.createRigidArea(new Dimension(30, 10)));
        dialog.add(atn2);
      }
      dialog.add(Box.createRigidArea(new Dimension(30, 10)));
      // engineVersion is compared as a string, so this is a lexicographic test against the fixed
      // threshold. An empty engineVersion, which is its value before any Msg0512 arrives, sorts
      // below the threshold and hides the uncertainty lines.
      if (engineVersion.compareTo("20180831") >= 0) {
        dialog.add(
            new JLabel("First antenna lever-arm uncertainty (cm): " +
                (int) (100 * Math.sqrt(variances[0]))));
        dialog.add(
            new JLabel("Second antenna lever-arm uncertainty (cm): " +
                (int) (100 * Math.sqrt(variances[1]))));
        dialog.add(Box.createRigidArea(new Dimension(30, 10)));
      }
      // showMessageDialog blocks until the user closes it and uses the panel as the whole message
      // body, with the panel's fixed 380x290 size.
      JOptionPane.showMessageDialog(ConfigureFrame.this, dialog);
    }
  }

  /**
   * Receives the internal lever arm reply (Msg060C_04) and is the only code that fills inLArm.
   * Every housing-mark conversion in the frame depends on the values stored here.
   */
  private class InternalLeverArmListener implements PropertyChangeListener {
    /**
     * Keeps the three read-only text fields and inLArm in step. The text is plain string
     * concatenation of the double, so 0.1 shows as "0.1" with no fixed decimals.
     */
    private void setLeverArm(final double x, final double y, final double z) {
      jTextFieldILAX.setText("" + x);
      jTextFieldILAY.setText("" + y);
      jTextFieldILAZ.setText("" + z);
      inLArm[0] = x;
      inLArm[1] = y;
      inLArm[2] = z;
    }

    public void propertyChange(final PropertyChangeEvent evt) {
      final Msg060C_04 msg060C_04 = (Msg060C_04) evt.getNewValue();
      // An invalid reply changes nothing. inLArm keeps its earlier values (zeros at start), the
      // text stays N/A and the origin combos stay as they were, which is disabled until the first
      // valid reply. While disabled, the user cannot pick the housing-mark origin, whose
      // conversion would need the lever arm.
      if (msg060C_04.isValid()) {
        setLeverArm(msg060C_04.getX(), msg060C_04.getY(), msg060C_04.getZ());
        // All three origin combos are enabled together, since the output offset, GNSS and DMI
        // lever arms all convert with the same inLArm.
        jComboBoxLeverArmOrigin.setEnabled(true);
        jComboBoxLeverArmOrigin2.setEnabled(true);
        jComboBoxLeverArmOrigin3.setEnabled(true);
      }
    }
  }

  /**
   * Shows a Msg060C_05 reply as a text dialog. The Nav Output fields are not updated from this
   * reply.
   */
  private class NavOutputListener implements PropertyChangeListener {

    public void propertyChange(final PropertyChangeEvent evt) {
      final Msg060C_05 msg060C_05 = (Msg060C_05) evt.getNewValue();
      String dialog = "";
      // The reply's lever arm is printed as received, relative to the IMU center. The housing-mark
      // variant below subtracts transformedLA from it component by component.
      double[] lever_arm = msg060C_05.getLeverArm();
      double[] transformedLA = new double[3];
      // Before any configuration is retrieved, the IMU matrix is unknown.
      double[][] imuMatrix = curConf == null ? new double[3][3] : curConf.getTransformationMat();
      // transformedLA is the internal lever arm multiplied by the IMU matrix, computed the same
      // way as in the install dialog. With a zero matrix before any configuration it stays zero;
      // the string below leaves out the housing-mark line in that case anyway.
      for (int i = 0; i < 3; i++) {
        for (int j = 0; j < 3; j++) {
          transformedLA[i] += inLArm[j] * imuMatrix[i][j];
        }
      }
      // The housing-mark line is appended only when an internal lever arm and the IMU matrix are
      // known, using the same subtraction as the install dialog.
      dialog = dialog + "\nOutput offset (from center of IMU) X: " + lever_arm[0] +
          " Y: " + lever_arm[1] + " Z: " + lever_arm[2] + (curConf == null || inLArm[0] == 0 &&
          inLArm[1] == 0 && inLArm[2] == 0 ? "" : "\nOutput offset (from" +
          " IMU housing mark) X: " + (lever_arm[0] - transformedLA[0]) + " " +
          "Y: " +
          (lever_arm[1] - transformedLA[1]) + " Z: " +
          (lever_arm[2] - transformedLA[2])) + "\nOutput rate (Hz): " +
          convertOutputRate(1.0 / msg060C_05.getOutputRate());
      // The smoothing interval line follows the same version threshold as the other extended
      // fields. An unknown (empty) version sorts low and omits it.
      if (engineVersion.compareTo("20180831") >= 0) {
        dialog = dialog + "\nSmooth transition interval (second): " +
            msg060C_05.getPositionSmoothingInterval();
      }
      dialog = dialog + "\nStatic position pinning enabled: " + (msg060C_05
          .isPosPinEnabled() ? "yes" : "no") + "\n";
      JOptionPane.showMessageDialog(ConfigureFrame.this, dialog);
    }
  }

  /**
   * Shows the Msg060C_09 reply through its toString text. The Nav Control fields themselves are
   * not updated by this listener.
   */
  private class NavControlListener implements PropertyChangeListener {

    public void propertyChange(final PropertyChangeEvent evt) {
      final Msg060C_09 msg060C_09 = (Msg060C_09) evt.getNewValue();
      JOptionPane.showMessageDialog(ConfigureFrame.this, msg060C_09.toString());
    }
  }

  /**
   * Routes antenna separation replies either silently into the form or into a dialog, depending on
   * a one-shot flag.
   */
  private class AtnSeparationListener implements PropertyChangeListener {

    public void propertyChange(final PropertyChangeEvent evt) {
      final Msg060C_07 msg060C_07 = (Msg060C_07) evt.getNewValue();
      // silentAtnSepRetrieve is consumed by the first reply after SystemReadyListener or the
      // Retrieve button sets it. That reply is written into the separation field and mirrored to
      // EasyConfigurationFrame without a dialog. Later replies, such as one from the Query button,
      // only show a dialog and do not write the field.
      if (silentAtnSepRetrieve) {
        silentAtnSepRetrieve = false;
        updateAntennaSeparation(msg060C_07);
        EasyConfigurationFrame.getInstance().updateAtnSeparation(msg060C_07);
        return;
      }
      JOptionPane.showMessageDialog(ConfigureFrame.this, msg060C_07.toString());
    }
  }

  /**
   * Shows the DMI settings reply as text. The DMI tab itself is filled from the full configuration
   * in updateDMISetting, not from this reply.
   */
  private class DMISettingsListener implements PropertyChangeListener {

    public void propertyChange(final PropertyChangeEvent evt) {
      final Msg060C_08 msg060C_08 = (Msg060C_08) evt.getNewValue();
      // A reply reporting zero sensors gets a short notice instead of an empty list.
      if (msg060C_08.getNumOfSensors() == 0) {
        JOptionPane.showMessageDialog(ConfigureFrame.this, "No setting.");
      } else {
        String dialog = "\n";
        double[] transformedLA = new double[3];
        // Before any configuration is retrieved, the IMU matrix is unknown.
        double[][] imuMatrix = curConf == null ? new double[3][3] : curConf.getTransformationMat();
        for (int i = 0; i < 3; i++) {
          for (int j = 0; j < 3; j++) {
            transformedLA[i] += inLArm[j] * imuMatrix[i][j];
          }
        }
        List<DMI> DMIList = msg060C_08.getDMIList();
        // Only the first getNumOfSensors entries of the list are printed, so the list must hold at
        // least that many DMI objects.
        for (int i = 0; i < msg060C_08.getNumOfSensors(); i++) {
          final DMI d = DMIList.get(i);
          // The dialog reports a DMI as enabled when its ID is above zero, the same test
          // updateDMISetting applies to the checkbox.
          dialog = dialog + "Enabled: " + (d.getDMIID() > 0) + "\n";
          dialog = dialog + "Scale factor (pulse/m): " +
              1.0 / d.getScaleFactor() + "\n";
          final double[] la = d.getLeverArm();
          dialog = dialog + "Lever arm (m) from center of IMU: " + la[0] + " " +
              la[1] + " " + la[2] + "\n";
          // The housing-mark line needs both a received configuration, for the matrix, and a
          // non-zero internal lever arm. This matches the condition used by the other dialogs.
          if (curConf != null && (inLArm[0] != 0 || inLArm[1] != 0 || inLArm[2] != 0)) {
            dialog = dialog + "Lever arm (m) from IMU housing mark: " +
                (la[0] - transformedLA[0]) + " " + (la[1] - transformedLA[1]) + " " +
                (la[2] - transformedLA[2]) + "\n";
          }
          // Uncertainty in cm is computed like the install dialog: 100 times the square root of
          // the variance, truncated.
          if (engineVersion.compareTo("20180831") >= 0) {
            dialog = dialog + "Lever arm uncertainty (cm): " +
                (int) (100 * Math.sqrt(d.getLeverArmVariance()));
          }
        }
        dialog += "\n";
        JOptionPane.showMessageDialog(ConfigureFrame.this, dialog);
      }
    }
  }

  /**
   * Runs when the system reports ready, and fills the frame in the background with no dialogs.
   */
  private class SystemReadyListener implements PropertyChangeListener {

    public void propertyChange(final PropertyChangeEvent evt) {
      // Requests go out in this order: internal lever arm, whole configuration, antenna
      // separation. queryInternalLeverArm does not check whether the port is open, so it writes
      // without a dialog. The other two show "Port is closed" if it is not.
      queryInternalLeverArm();
      retrieveAll();
      queryAntennaSeparation();
      // Both one-shot flags are set here, so the configuration and separation replies triggered
      // above fill the form silently. The flags must be true by the time ConfigurationListener and
      // AtnSeparationListener handle those replies.
      silentRetrieve = true;
      silentAtnSepRetrieve = true;
    }
  }

  /**
   * Handles the full configuration reply (Msg060D). It fills every tab and forwards the
   * configuration to EasyConfigurationFrame.
   */
  private class ConfigurationListener implements PropertyChangeListener {

    public void propertyChange(final PropertyChangeEvent evt) {
      final Msg060D msg060D = (Msg060D) evt.getNewValue();
      // curConf is assigned before updateConfiguration because updateOutputOffset,
      // updateGNSSLeverArm and updateDMILeverArms read the flags and matrix from curConf, not from
      // the argument. While curConf is null those methods return early and leave their fields as
      // they were.
      curConf = msg060D;
      updateConfiguration(msg060D);
      // EasyConfigurationFrame gets the internal lever arm text, which is "N/A" until a valid
      // Msg060C_04 arrives. It also gets the configuration together with inLArm.
      EasyConfigurationFrame.getInstance().checkInLeverArm(jTextFieldILAX.getText());
      EasyConfigurationFrame.getInstance().updateConfiguration(msg060D, inLArm);
      // silentRetrieve starts true and is set again by SystemReadyListener and restoreCallBack, so
      // those retrieves finish quietly. The Retrieve button does not set it, so a user-started
      // retrieve normally ends with the completion notice.
      if (silentRetrieve) {
        silentRetrieve = false;
        return;
      }
      JOptionPane.showMessageDialog(ConfigureFrame.this, "Retrieve completed.");
    }
  }

  /**
   * Stores the engine version string from Msg0512. The dialogs and sendConfiguration read it to
   * decide on the extended fields and the serializer.
   */
  private class EngineVersionListener implements PropertyChangeListener {

    public void propertyChange(final PropertyChangeEvent evt) {
      engineVersion = ((Msg0512) evt.getNewValue()).getEngineVersion();
      // Extended fields are only ever switched on here. A later reply with a lower version leaves
      // them enabled, and without any Msg0512 they keep the N/A set by the constructor.
      if (engineVersion.compareTo("20180831") >= 0) {
        enableExtendContent(true);
      }
    }
  }

  /**
   * A double value with its display style: 0 fixed point,
   * 1 scientific notation with 'e', 2 scientific notation with 'E'.
   */
  private class SctfDouble {
    /**
     * value is the number that is sent, multiplied and converted; notation only changes how the
     * renderer prints it.
     */
    public double value;
    /**
     * Set from the typed text by SelectAllCellEditor. The update methods and table initializers
     * always write 0, so values loaded from the system show in fixed point.
     */
    public int notation;

    public SctfDouble(final double _value, final int _notation) {
      value = _value;
      notation = _notation;
    }
  }

  /**
   * Renders SctfDouble table cells. Fixed-point cells use precision decimals; cells typed in
   * scientific notation use precision_sc digits after the point, with the same letter case the
   * user typed.
   */
  private class PreciseDoubleRender extends DefaultTableCellRenderer {
    private int precision;
    private int precision_sc; // Significant digits
    private final int default_prec_sc = 6; // The number of significant digits
    // displayed by default to scientific notation

    public PreciseDoubleRender() {
      precision = 3;
    }

    /**
     * Used with 12 for the IMU matrix and 4 for the antenna lever arms. Scientific cells then get
     * the default six digits after the point.
     */
    public PreciseDoubleRender(final int _precision) {
      precision = _precision;
      precision_sc = default_prec_sc;
    }

    public PreciseDoubleRender(final int _precision, final int _precision_sc) {
      precision = _precision;
      precision_sc = _precision_sc;
    }

    public void setValue(final Object value) {
      final SctfDouble sctfd = (SctfDouble) value;
      // A null cell renders as an empty string before any field of it is read, which avoids a
      // NullPointerException on the field access below.
      if (sctfd == null) {
        setText("");
        return;
      }
      String format = "";
      // With precision 4 and precision_sc 6, 0.0012 entered as 1.2e-3 renders 1.200000e-03, and
      // entered as 0.0012 renders 0.0012. A notation outside 0 to 2 leaves the format empty, which
      // String.format turns into an empty cell.
      switch (sctfd.notation) {
        case 0: // Fixed point number
          format = "%." + precision + "f";
          break;
        case 1: // Scientific notation, Trailing decimal zeros
          format = "%." + precision_sc + "e";
          break;
        case 2: // Scientific notation, Trailing decimal zeros
          format = "%." + precision_sc + "E";
          break;
      }
      setText(String.format(format, sctfd.value));
    }
  }

  /**
   * Table editor that loads the cell value and selects the whole cell text when editing starts,
   * and stores each edit as an SctfDouble.
   */
  private class SelectAllCellEditor extends DefaultCellEditor {

    /**
     * A plain JTextField editor is enough because this class parses and validates the text itself
     * instead of relying on a formatter.
     */
    public SelectAllCellEditor() {
      super(new JTextField());
    }

    public Component getTableCellEditorComponent(final JTable table,
        final Object value, final boolean isSelected, final int row,
        final int column) {
      // The editor text is Double.toString of the raw value, not the rendered string, so editing
      // shows full precision, for example 0.70710678 rather than 0.707106780000. The cast assumes
      // every edited cell already holds an SctfDouble, which initIMUTable and initGNSSAtnTable
      // arrange before the tables are shown.
      final JTextField ec = (JTextField) editorComponent;
      ec.setText(Double.toString(((SctfDouble) value).value));
      // Selecting the whole text lets the first keystroke replace the old number instead of
      // appending to it.
      if (isSelected) {
        ec.selectAll();
      }
      return editorComponent;
    }

    public Object getCellEditorValue() {
      final JTextField tf = (JTextField) getComponent();
      final String input = tf.getText();
      SctfDouble v = null;
      try {
        final double value = Double.parseDouble(input);
        // The notation comes from the typed text. Any lowercase e gives 1, otherwise an uppercase
        // E gives 2, else 0. So typing 1e-3 keeps scientific display after the edit, while typing
        // 0.001 shows fixed point.
        final int notation = (input.contains("e")) ? 1 : ((input.contains("E")) ? 2 : 0);
        v = new SctfDouble(value, notation);
      } catch (NumberFormatException e) {}
      // Returns null for text that does not parse. stopCellEditing refuses such text before
      // committing, so a normal commit never reaches the model with null.
      return v;
    }

    public boolean stopCellEditing() {
      final JTextField tf = (JTextField) getComponent();
      final String input = tf.getText();
      try {
        // The foreground goes back to black before parsing, so an entry that has been corrected
        // loses the red left by an earlier rejection.
        tf.setForeground(Color.BLACK);
        Double.parseDouble(input);
        return super.stopCellEditing();
      } catch (NumberFormatException e) {
        tf.setForeground(Color.red);
        // Returning false keeps the editor open with red text. checkFields treats this as invalid
        // table input and cancels the send.
        return false;
      }
    }
  }

  /**
   * Verifier for JFormattedTextField that keeps focus in the field and colours it red while its
   * committed number lies outside the closed range min to max.
   */
  private class FormattedInputRangeVerifier extends InputVerifier
      implements ActionListener {
    private double min;
    private double max;

    public FormattedInputRangeVerifier() {
      // The default range is the int range widened to double. It rejects text that does not parse
      // and values beyond about plus or minus 2.1e9.
      min = Integer.MIN_VALUE;
      max = Integer.MAX_VALUE;
    }

    public FormattedInputRangeVerifier(final double _min, final double _max) {
      min = _min;
      max = _max;
    }

    /**
     * Swing calls this when focus tries to leave the field. Returning false keeps the focus there
     * until the entry verifies, and the colour shows the state meanwhile.
     */
    public boolean shouldYieldFocus(JComponent input) {
      final boolean ok = verify(input);
      if (ok) {
        input.setForeground(Color.black);
      } else {
        input.setForeground(Color.red);
      }
      return ok;
    }

    public boolean verify(final JComponent input) {
      final JFormattedTextField jftf = (JFormattedTextField) input;
      try {
        // Verifying also commits: commitEdit moves the text into the field's value. A
        // ParseException, a non-Number value or a null value all fall to the catch and fail. With
        // the range 0 to 255, 300 fails and 12 passes.
        jftf.commitEdit();
        final double value = ((Number) jftf.getValue()).doubleValue();
        return value >= min && value <= max;
      } catch (final Exception e) {
        return false;
      }
    }

    public void actionPerformed(final ActionEvent e) {
      final JTextField src = (JTextField) e.getSource();
      shouldYieldFocus(src);
    }
  }

  /**
   * Formatter that remembers, from the last text it parsed, whether the user wrote scientific
   * notation, and formats later values the same way.
   */
  private class PreciseDoubleFormatter
      extends JFormattedTextField.AbstractFormatter {
    private int precision;
    private int precision_sc; // Significant digits
    /**
     * The last string produced. A null value returns it again, so the field keeps showing its
     * previous text; it starts as null.
     */
    private String validText;
    private boolean keepE;
    /**
     * containE is written by stringToValue and read by valueToString, so each field needs its own
     * formatter instance. A value set from code is printed in whatever notation the field's last
     * typed text chose.
     */
    private int containE;
    private final int default_prec_sc = 6; // The number of significant digits
    // displayed by default to scientific notation

    public PreciseDoubleFormatter(final int _precision) {
      // precision_sc falls back to six digits after the point, and keepE is true, so typed
      // scientific entries stay scientific.
      precision = _precision;
      precision_sc = default_prec_sc;
      keepE = true;
    }

    public PreciseDoubleFormatter(final int _precision, final int _precision_sc) {
      precision = _precision;
      precision_sc = _precision_sc;
      keepE = true;
    }

    public PreciseDoubleFormatter(final int _precision, final boolean _keepE) {
      precision = _precision;
      precision_sc = default_prec_sc;
      keepE = _keepE;
    }

    public PreciseDoubleFormatter(final int _precision, final int _precision_sc,
        final boolean _keepE) {
      precision = _precision;
      precision_sc = _precision_sc;
      keepE = _keepE;
    }

    /**
     * Parses with Double.parseDouble, which accepts fixed and scientific forms such as 12.5,
     * 1.25e1 and 1.25E1, and records the form that was used.
     */
    @Override
    public Object stringToValue(final String text) throws ParseException {
      final double d;
      try {
        d = Double.parseDouble(text);
      } catch (NumberFormatException e) {
        // Throwing ParseException tells JFormattedTextField the text is invalid. commitEdit then
        // fails and the previous value is kept, which checkFields reports to the user.
        throw new ParseException(text, 0);
      }
      // With keepE false every entry is treated as fixed point. With it true, a lowercase e takes
      // precedence over an uppercase E, the same order as SelectAllCellEditor.
      if (keepE && text.contains("e")) {
        containE = 1;
      } else if (keepE && text.contains("E")) {
        containE = 2;
      } else {
        containE = 0;
      } // fixed point value
      return d;
    }

    /**
     * Turns the field's value back into text using the notation recorded by the most recent
     * stringToValue call.
     */
    @Override
    public String valueToString(final Object value) throws ParseException {
      if (value != null) {
        // The unboxing cast expects the field value to be a Double, such as the 0.0 defaults and
        // the doubles written by the update methods.
        final double d = (double) value;
        String format = "";
        switch (containE) {
          case 0: // Fixed point number
            format = "%." + precision + "f";
            break;
          case 1: // Scientific notation, Trailing decimal zeros
            format = "%." + precision_sc + "e";
            break;
          case 2: // Scientific notation, Trailing decimal zeros
            format = "%." + precision_sc + "E";
            break;
        }
        // With precision 4, typing 2.5E-3 stores 0.0025 and redisplays it as 2.500000E-03, while
        // typing 1.25 redisplays as 1.2500.
        validText = String.format(format, d);
      }
      return validText;
    }
  }

  /**
   * One JCheckBox is reused for every Boolean cell of the port table, and each call resets its
   * state. It is drawn disabled wherever the model forbids editing, which shows the Internal
   * column as locked while an external port is on.
   */
  private class PortsRenderer extends JCheckBox implements TableCellRenderer {
    public Component getTableCellRendererComponent(final JTable table,
        final Object value, final boolean isSelected, final boolean hasFocus,
        final int row, final int column) {
      setSelected((boolean) value);
      if (!table.isCellEditable(row, column)) {
        setEnabled(false);
      } else {
        setEnabled(true);
      }
      return this;
    }
  }

  /**
   * Engine version from the last Msg0512, empty until one arrives; it is public static so other
   * classes can read it. It is compared as a string against a fixed threshold to choose the
   * extended fields and the Msg060D serializer.
   */
  public static String engineVersion = "";
  /**
   * Internal lever arm x, y, z from the last valid Msg060C_04. All zeros means none was received,
   * and the dialogs then leave out their housing-mark lines.
   */
  private double[] inLArm = new double[3];
  /**
   * Configuration last received through ConfigurationListener or acknowledged after a send; it is
   * null before either. Code that converts between origins reads the matrix and flag bits from it,
   * and skips the conversion or uses zeros while it is null.
   */
  public static Msg060D curConf;
  /**
   * Message built by the most recent sendConfiguration. It becomes curConf only when the
   * acknowledgement arrives as ACK.
   */
  private Msg060D confSent;
  /**
   * One-shot flag. While true, the next configuration reply fills the form without the "Retrieve
   * completed." notice. It starts true, so the first reply after opening is silent.
   */
  private boolean silentRetrieve = true;
  /**
   * One-shot flag for antenna separation replies. While true, the next reply goes into the field
   * and to EasyConfigurationFrame instead of a dialog.
   */
  private boolean silentAtnSepRetrieve = true;
  /**
   * Listener instances live in static fields so the static getters can return them. They are inner
   * objects bound to the frame that created them, so their dialogs and updates target that frame.
   */
  private static InstallParametersListener installParametersListener;
  private static InternalLeverArmListener internalLeverArmListener;
  private static NavOutputListener navOutputListener;
  private static AtnSeparationListener atnSeparationListener;
  private static DMISettingsListener dMISettingsListener;
  private static NavControlListener navControlListener;
  private static SystemReadyListener systemReadyListener;
  private static ConfigurationListener configurationListener;
  private static EngineVersionListener engineVersionListener;
  /**
   * Parallel lists, one entry per port-table row. icd_msgs holds the label and icd_ports four
   * booleans in column order Ethernet, UART0, UART1, Internal. The table model reads and writes
   * these lists directly.
   */
  private List<String> icd_msgs = new ArrayList<>();
  private List<List<Boolean>> icd_ports = new ArrayList<>();
  /**
   * The most recently constructed frame, returned by getInstance.
   */
  private static ConfigureFrame instance;
  /**
   * Registered with AckQueue after each send; it receives the status of the reply and reports it
   * in a dialog.
   */
  private Function<Ack, Void> sendConfCallback = ack -> {
    String msg = "";
    switch (ack.getStatus()) {
      case ACK:
        // The sent message becomes curConf only on ACK, so later origin-combo switches convert
        // from what the system accepted. On NACK, curConf keeps the last retrieved configuration
        // and EasyConfigurationFrame is not updated.
        curConf = confSent;
        EasyConfigurationFrame.getInstance().updateConfiguration(curConf, inLArm);
        msg = "Configuration finished.\nFor this to take effect, " +
            "restart the system. " +
            "(power off and power on)";
        break;

      case NACK:
        msg = "Configuration failed.";
        break;
    }
    JOptionPane.showMessageDialog(ConfigureFrame.this, msg);
    return null;
  };
  /**
   * Registered with AckQueue after a factory restore request.
   */
  private Function<Ack, Void> restoreCallBack = ack -> {
    String msg = "";
    switch (ack.getStatus()) {
      case ACK:
        msg = "Restore is finished.";
        // After a successful restore the configuration is read back. silentRetrieve is set so that
        // reply fills the form without a second notice on top of "Restore is finished."
        retrieveAll();
        silentRetrieve = true;
        break;
      case NACK:
        msg = "Failed to restore configurations to factory settings";
        break;
    }
    JOptionPane.showMessageDialog(ConfigureFrame.this, msg);
    return null;
  };

  /**
   * Creates new form ConfigureFrame
   */
  public ConfigureFrame() {
    // initComponents must run first, because every later step configures widgets it creates. The
    // precision setters that follow replace the DecimalFormat formatters installed there with
    // PreciseDoubleFormatter instances.
    initComponents();
    // The resource must be loaded before initPortSelectionTable, because the new model's
    // getColumnCount reads icd_ports.get(0) as soon as setModel asks for columns.
    loadMessageIDandPort();
    // The IMU and antenna initializers put SctfDouble values into every numeric cell. The renderer
    // and editor cast to that type.
    initPortSelectionTable();
    initIMUTable();
    initGNSSAtnTable();
    initListeners();
    // The internal lever arm shows N/A until InternalLeverArmListener receives a valid value.
    setLeverArmNA();
    setNavOutputPrecision();
    setNavOutputRangeVerifier();
    setNavControlRangeVerifier();
    setDMISettingPrecision();
    setDMISettingRangeVerifier();
    // Extended fields start disabled with N/A text, and only EngineVersionListener enables them.
    enableExtendContent(false);
    // The origin combos stay disabled until a valid internal lever arm is received, so no
    // conversion runs with an unknown lever arm.
    jComboBoxLeverArmOrigin.setEnabled(false);
    jComboBoxLeverArmOrigin2.setEnabled(false);
    jComboBoxLeverArmOrigin3.setEnabled(false);
    // instance is set only after every setup step. Each new frame replaces the previous one here
    // and in the static listener fields.
    instance = this;
  }

  /**
   * Returns null until the first frame's constructor has finished.
   */
  public static ConfigureFrame getInstance() {
    return instance;
  }

  /**
   * Each resource line is "label,portmask". The label must start with a numeric subID followed by
   * a space, because other methods cut the ID at the first space. The delimiter is comma or CRLF,
   * so lines must end in CRLF for the mask to parse; the last line may end in CRLF or not.
   */
  private void loadMessageIDandPort() {
    final Scanner scn =
        new Scanner(getClass().getResourceAsStream("/resources/user_icd_msg.txt"));
    scn.useDelimiter(",|\\r\\n");
    while (scn.hasNext()) {
      final String message = scn.next();
      // nextInt reads the port mask after the comma. Bits 1, 2, 4 and 128 become the four column
      // booleans, so a mask of 129 gives [true, false, false, true] (Ethernet and Internal). Any
      // other bit, such as 16, has no column and is dropped.
      final int port = scn.nextInt();
      icd_msgs.add(message);
      final List<Boolean> ports = new ArrayList<Boolean>();
      Collections.addAll(ports, new Boolean[]{(port & 1) > 0, (port & 2) > 0, (port &
          4) > 0, (port & 128) > 0});
      // The table takes its column count from icd_ports.get(0), so the resource needs at least one
      // line; an empty resource leaves the list empty and that get fails.
      icd_ports.add(ports);
    }
    scn.close();
  }

  /**
   * Looks up subID among curConf's (id, mask) byte pairs and tests the bit for the current
   * connection: 1 for Ethernet, 2 otherwise. For example, with pairs [5, 3] on a serial link,
   * subID 5 gives 3 & 2 = 2, so true. It returns false when curConf is null or no pair carries the
   * id.
   */
  public boolean isMessageOutput(final byte subID) {
    if (curConf == null) {
      return false;
    }
    final byte[] ports = curConf.getICDPorts();
    final byte connectionType = ComPortSettings.getConnectionType() ==
        PortManagerTask.PortType.Ethernet ? (byte) 1 : (byte) 2;
    // Only the first pair with a matching id counts; the loop returns as soon as it finds one.
    for (int i = 0; i < ports.length; i += 2) {
      if (ports[i] == subID) {
        return (connectionType & ports[i + 1]) > 0;
      }
    }
    return false;
  }

  /**
   * Creates one instance of each listener for this frame and stores it in the static fields behind
   * the public getters.
   */
  private void initListeners() {
    installParametersListener = new InstallParametersListener();
    internalLeverArmListener = new InternalLeverArmListener();
    navOutputListener = new NavOutputListener();
    atnSeparationListener = new AtnSeparationListener();
    dMISettingsListener = new DMISettingsListener();
    navControlListener = new NavControlListener();
    systemReadyListener = new SystemReadyListener();
    configurationListener = new ConfigurationListener();
    engineVersionListener = new EngineVersionListener();
  }

  /**
   * Replaces the placeholder model from initComponents with one backed by icd_msgs and icd_ports.
   * Checkbox edits therefore write straight into those lists, and sendConfiguration reads them
   * back through the same model.
   */
  private void initPortSelectionTable() {
    final DefaultTableCellRenderer headerRenderer = new DefaultTableCellRenderer();
    headerRenderer.setHorizontalAlignment(JTextField.LEFT);
    headerRenderer.setBackground(Color.LIGHT_GRAY);
    jTablePortSelection.getTableHeader().setDefaultRenderer(headerRenderer);
    final AbstractTableModel model = new AbstractTableModel() {
      @Override
      public String getColumnName(final int col) {
        switch (col) {
          case 0:
            return "Messages SubID";
          case 1:
            return "Ethernet";
          case 2:
            return "UART0";
          case 3:
            return "UART1";
          case 4:
            return "Internal";
        }
        return "";
      }

      @Override
      public Class<?> getColumnClass(final int col) {
        switch (col) {
          case 0:
            return String.class;
          default:
            return Boolean.class;
        }
      }

      @Override
      public int getRowCount() {
        return icd_msgs.size();
      }

      @Override
      public int getColumnCount() {
        // Four port columns from the first row's list, plus the label column, gives five columns.
        return icd_ports.get(0).size() + 1;
      }

      @Override
      public Object getValueAt(final int row, final int column) {
        if (column == 0) {
          return icd_msgs.get(row);
        } else {
          return icd_ports.get(row).get(column - 1);
        }
      }

      @Override
      public boolean isCellEditable(final int row, final int col) {
        if (col == 0) {
          return false;
        } else if (col == icd_ports.get(0).size()) {
          boolean hasTrue = false;
          final Iterator<Boolean> iterator = icd_ports.get(row).iterator();
          for (int i = 0; i < icd_ports.get(row).size() - 1; i++) {
            hasTrue = iterator.next() || hasTrue;
          }
          if (!hasTrue) {
            return true;
          } else {
            return false;
          }
        }
        return true;
      }

      @Override
      public void setValueAt(final Object value, final int row, final int col) {
        if (col == 0) {
          icd_msgs.set(row, (String) value);
        } else {
          // Column k is stored at list index k minus 1 in place. fireTableCellUpdated then runs
          // the listener below, which enforces the Internal rule.
          icd_ports.get(row).set(col - 1, (boolean) value);
        }
        fireTableCellUpdated(row, col);
      }
    };
    model.addTableModelListener(new TableModelListener() {
      public void tableChanged(final TableModelEvent e) {
        final int column = e.getColumn();
        final int row = e.getFirstRow();
        // Changes to the Internal column are ignored. This also ends the recursion when the
        // listener itself sets that column just below.
        if (column == model.getColumnCount() - 1) {
          return;
        }
        // Turning any external port on forces Internal on. Together with isCellEditable, an
        // external port cannot be on through this path without Internal also being on.
        if ((boolean) model.getValueAt(row, column)) {
          model.setValueAt(true, row, model.getColumnCount() - 1);
        } else if (!(boolean) model.getValueAt(row, column)) {
          // Turning a port off checks the three external ports, since getColumnCount minus 2 is 3.
          // When none is left on, the Internal box is redrawn as editable, and its value stays on
          // until the user clears it.
          boolean hasTrue = false;
          for (int i = 0; i < model.getColumnCount() - 2; i++) {
            hasTrue = hasTrue || icd_ports.get(row).get(i);
          }
          if (!hasTrue) {
            final PortsRenderer renderer =
                (PortsRenderer) jTablePortSelection.getCellRenderer(row, model
                    .getColumnCount() - 1);
            renderer.setEnabled(true);
            jTablePortSelection.revalidate();
            jTablePortSelection.repaint();
          }
        }
      }
    });
    jTablePortSelection.setModel(model);
    final TableColumnModel columnModel = jTablePortSelection.getColumnModel();
    columnModel.getColumn(0).setPreferredWidth(150);
    // Column 0 gets room for the message label; the four checkbox columns are kept narrow.
    for (int i = 1; i < model.getColumnCount(); i++) {
      columnModel.getColumn(i).setPreferredWidth(10);
    }
    final PortsRenderer renderer = new PortsRenderer();
    renderer.setHorizontalAlignment(JCheckBox.CENTER);
    renderer.setBackground(Color.WHITE);
    // The renderer is registered by column class, which getColumnClass reports as Boolean for
    // every port column.
    jTablePortSelection.setDefaultRenderer(Boolean.class, renderer);
  }

  /**
   * Fills the 3x3 model with the identity as SctfDouble values, so every cell holds the type the
   * renderer and editor cast to. They are registered under Double.class because the model from
   * initComponents reports that column class, and JTable picks renderers by column class, not by
   * value class.
   */
  private void initIMUTable() {
    final DefaultTableModel model = (DefaultTableModel) jTableIMU.getModel();
    for (int i = 0; i < 3; i++) {
      for (int j = 0; j < 3; j++) {
        model.setValueAt(new SctfDouble(i == j ? 1 : 0, 0), i, j);
      }
    }
    // Twelve decimals in fixed point; cells typed in scientific notation show six digits after the
    // point.
    final PreciseDoubleRender preciseDoubleRender = new PreciseDoubleRender(12);
    preciseDoubleRender.setHorizontalAlignment(JLabel.RIGHT);
    jTableIMU.setDefaultRenderer(Double.class, preciseDoubleRender);
    jTableIMU.setDefaultEditor(Double.class, new SelectAllCellEditor());
  }

  /**
   * Row i is antenna i + 1. Column 0 holds the label, and columns 1 to 3 hold the x, y, z lever
   * arm, starting at zero.
   */
  private void initGNSSAtnTable() {
    final DefaultTableModel model = (DefaultTableModel) jTableAtn.getModel();
    for (int i = 0; i < 2; i++) {
      model.setValueAt("Antenna " + (i + 1) + " (m)", i, 0);
      for (int j = 1; j < 4; j++) {
        model.setValueAt(new SctfDouble(0, 0), i, j);
      }
    }
    final DefaultTableCellRenderer grayRender = new DefaultTableCellRenderer();
    grayRender.setBackground(new Color(240, 240, 240));
    grayRender.setHorizontalAlignment(JLabel.RIGHT);
    // The label column is grey and right-aligned. It uses a plain renderer because it holds
    // Strings and cannot be edited.
    jTableAtn.getColumn(jTableAtn.getColumnName(0)).setCellRenderer(grayRender);
    final PreciseDoubleRender preciseDoubleRender1 = new PreciseDoubleRender(4);
    preciseDoubleRender1.setHorizontalAlignment(JLabel.RIGHT);
    jTableAtn.setDefaultRenderer(Double.class, preciseDoubleRender1);
    jTableAtn.setDefaultEditor(Double.class, new SelectAllCellEditor());
  }

  /**
   * Disabling also overwrites the four fields with N/A. Enabling leaves their text as it is, so
   * they show N/A until a configuration with extended content sets values.
   */
  private void enableExtendContent(final boolean avail) {
    if (!avail) {
      jFormattedTextFieldSmoothTransitionInterval.setText("N/A");
      jFormattedTextFieldFirstUncertainty.setText("N/A");
      jFormattedTextFieldSecondUncertainty.setText("N/A");
      jFormattedTextFieldDMILeverArmUncertainty.setText("N/A");
    }
    jFormattedTextFieldFirstUncertainty.setEnabled(avail);
    jFormattedTextFieldSecondUncertainty.setEnabled(avail);
    jFormattedTextFieldSmoothTransitionInterval.setEnabled(avail);
    jFormattedTextFieldDMILeverArmUncertainty.setEnabled(avail);
  }

  /**
   * Three separate formatter instances are needed because each keeps its own notation state;
   * sharing one would let typing 1e-3 into X change how Y is shown.
   */
  private void setNavOutputPrecision() {
    final PreciseDoubleFormatter pdf4_outx = new PreciseDoubleFormatter(4);
    final PreciseDoubleFormatter pdf4_outy = new PreciseDoubleFormatter(4);
    final PreciseDoubleFormatter pdf4_outz = new PreciseDoubleFormatter(4);
    jFormattedTextFieldX.setFormatterFactory(new DefaultFormatterFactory(pdf4_outx));
    jFormattedTextFieldY.setFormatterFactory(new DefaultFormatterFactory(pdf4_outy));
    jFormattedTextFieldZ.setFormatterFactory(new DefaultFormatterFactory(pdf4_outz));
  }

  private void setNavOutputRangeVerifier() {
    // One verifier can serve all three fields because it keeps no per-field state. Its default
    // range accepts any number within the int range.
    final FormattedInputRangeVerifier all = new FormattedInputRangeVerifier();
    jFormattedTextFieldX.setInputVerifier(all);
    jFormattedTextFieldY.setInputVerifier(all);
    jFormattedTextFieldZ.setInputVerifier(all);
  }

  private void setNavControlRangeVerifier() {
    // Minimum speed is limited to 0 through 255 and maximum dead-reckoning time to 0 through
    // 65535. A value outside turns the field red and holds focus there.
    final FormattedInputRangeVerifier minSpeedRange = new FormattedInputRangeVerifier(0.0,
        255.0);
    final FormattedInputRangeVerifier maxDRKTimeRange = new FormattedInputRangeVerifier(0.0,
        65535.0);
    jFormattedTextFieldMinSpeed.setInputVerifier(minSpeedRange);
    jFormattedTextFieldMaxDRKTime.setInputVerifier(maxDRKTimeRange);
  }

  private void setDMISettingPrecision() {
    // The scale factor is shown in fixed point with nine decimals and the lever arms with four.
    // Each field again gets its own formatter because of the per-instance notation state.
    final PreciseDoubleFormatter pdf9_sf = new PreciseDoubleFormatter(9);
    final PreciseDoubleFormatter pdf4_x = new PreciseDoubleFormatter(4);
    final PreciseDoubleFormatter pdf4_y = new PreciseDoubleFormatter(4);
    final PreciseDoubleFormatter pdf4_z = new PreciseDoubleFormatter(4);
    jFormattedTextFieldScaleFactor.setFormatterFactory(new DefaultFormatterFactory
        (pdf9_sf));
    jFormattedTextFieldDMILAX.setFormatterFactory(new DefaultFormatterFactory(pdf4_x));
    jFormattedTextFieldDMILAY.setFormatterFactory(new DefaultFormatterFactory(pdf4_y));
    jFormattedTextFieldDMILAZ.setFormatterFactory(new DefaultFormatterFactory(pdf4_z));
  }

  private void setDMISettingRangeVerifier() {
    // One shared default-range verifier for the DMI fields, as for the output offset.
    final FormattedInputRangeVerifier all = new FormattedInputRangeVerifier();
    jFormattedTextFieldScaleFactor.setInputVerifier(all);
    jFormattedTextFieldDMILAX.setInputVerifier(all);
    jFormattedTextFieldDMILAY.setInputVerifier(all);
    jFormattedTextFieldDMILAZ.setInputVerifier(all);
  }

  private String getPortName(final int portBit) {
    switch (portBit) {
      case 1:
        return "Ethernet";
      case 2:
        return "UART0";
      case 4:
        return "UART1";
      case 16:
        return "CANBUS";
      case 128:
        return "Internal";
    }
    return "None";
  }

  /**
   * Maps a port column name to its mask bit; Ethernet, UART0, UART1 and Internal use the same bits
   * read from the resource in loadMessageIDandPort. Any other name, including the label column,
   * gives 0, so it adds nothing to a mask.
   */
  private int getPort(final String port) {
    if (port.equals("Ethernet")) {
      return 1;
    }
    if (port.equals("UART0")) {
      return 2;
    }
    if (port.equals("UART1")) {
      return 4;
    }
    if (port.equals("CANBUS")) {
      return 0x10;
    }
    if (port.equals("Internal")) {
      return 128;
    }
    return 0;
  }

  /**
   * N/A marks the internal lever arm as not yet received. ConfigurationListener passes this text
   * to EasyConfigurationFrame.checkInLeverArm.
   */
  private void setLeverArmNA() {
    jTextFieldILAX.setText("N/A");
    jTextFieldILAY.setText("N/A");
    jTextFieldILAZ.setText("N/A");
  }

  /**
   * Rounds a rate in Hz and maps it to the index of the highest combo entry not above it, in the
   * order 100, 50, 25, 20, 10, 5, 1. For example, 73 gives index 1 (50), 4.6 rounds to 5 and gives
   * 5, and 4.4 rounds to 4 and gives 6 (1 Hz).
   */
  private int outputRateIndex(final double _rate) {
    final int rate = (int) Math.round(_rate);
    if (rate >= 100) {
      return 0;
    }
    if (rate >= 50) {
      return 1;
    }
    if (rate >= 25) {
      return 2;
    }
    if (rate >= 20) {
      return 3;
    }
    if (rate >= 10) {
      return 4;
    }
    if (rate >= 5) {
      return 5;
    }
    return 6;
  }

  /**
   * Uses the same thresholds as outputRateIndex but returns the rate itself, so dialog text and
   * combo selection agree. For example, 105 gives 100 and 20.2 gives 20.
   */
  private int convertOutputRate(final double _rate) {
    final int rate = (int) Math.round(_rate);
    if (rate >= 100) {
      return 100;
    }
    if (rate >= 50) {
      return 50;
    }
    if (rate >= 25) {
      return 25;
    }
    if (rate >= 20) {
      return 20;
    }
    if (rate >= 10) {
      return 10;
    }
    if (rate >= 5) {
      return 5;
    }
    return 1;
  }

  private void updateNavOutput(final Msg060C_05 msg060C_05) {
    jFormattedTextFieldX.setValue(msg060C_05.getX());
    jFormattedTextFieldY.setValue(msg060C_05.getY());
    jFormattedTextFieldZ.setValue(msg060C_05.getZ());
    jComboBoxOutputRate.setSelectedIndex(outputRateIndex(1.0 / msg060C_05
        .getOutputRate()));
    jCheckBoxEnableSPP.setSelected(msg060C_05.isPosPinEnabled());
    jComboBoxLeverArmOrigin.setSelectedIndex(0);
  }

  private void updateNavOutput(final Msg060D msg060D) {
    // The offset goes through updateOutputOffset, so it is shown relative to the origin the combo
    // currently selects.
    updateOutputOffset(msg060D.getOutputPosOffset());
    // The stored rate is ten times the adjusted Hz value written by sendConfiguration. A stored
    // 1052 reads as 105.2, rounds to 105 and selects 100; 102 reads as 10.2 and selects 10; 51
    // selects 5; 10 selects 1.
    jComboBoxOutputRate.setSelectedIndex(
        outputRateIndex(msg060D.getOutputRate() / 10.0));
    jCheckBoxEnableSPP.setSelected(msg060D.staticPosPinEnabled());
    // The smoothing interval is written only for extended configurations; otherwise the field
    // keeps its text, which is N/A while extended fields are off.
    if (msg060D.isExtended()) {
      jFormattedTextFieldSmoothTransitionInterval.setValue(
          msg060D.getSmoothTransitionInterval());
    }
  }

  /**
   * Stored offsets are integers in units of 1/10000 m. Flag bit 3 records whether they were stored
   * relative to the housing mark, which sendConfiguration sets when jComboBoxLeverArmOrigin is on
   * index 1. When the combo agrees with the flag, the value is shown as stored. With the combo on
   * housing mark over a center value, M·inLArm is subtracted; with the combo on center over a
   * housing value, it is added.
   */
  private void updateOutputOffset(final int[] offset) {
    // Without a configuration there is neither a matrix nor a flag, so the fields are left
    // unchanged.
    if (curConf == null) {
      return;
    }
    final double[] transformedLA = new double[3];
    final double[][] imuMatrix = curConf.getTransformationMat();
    for (int i = 0; i < 3; i++) {
      for (int j = 0; j < 3; j++) {
        transformedLA[i] += inLArm[j] * imuMatrix[i][j];
      }
    }
    final int mask = 1 << 3;
    final int flags = curConf.getFlags();
    if ((jComboBoxLeverArmOrigin.getSelectedIndex() != 0 && (flags & mask) > 0) ||
        (jComboBoxLeverArmOrigin.getSelectedIndex() == 0 && (flags & mask) == 0)) {
      jFormattedTextFieldX.setValue(offset[0] / 10000.0);
      jFormattedTextFieldY.setValue(offset[1] / 10000.0);
      jFormattedTextFieldZ.setValue(offset[2] / 10000.0);
    } else if (jComboBoxLeverArmOrigin.getSelectedIndex() != 0 && (flags & mask) == 0) {
      // Example: with M the identity, inLArm (0.1, 0.2, 0) and a stored X of 12000 relative to the
      // center, X shows 1.2 with the center origin and 1.1 with the housing-mark origin.
      jFormattedTextFieldX.setValue(offset[0] / 10000.0 - transformedLA[0]);
      jFormattedTextFieldY.setValue(offset[1] / 10000.0 - transformedLA[1]);
      jFormattedTextFieldZ.setValue(offset[2] / 10000.0 - transformedLA[2]);
    } else {
      // The reverse case: a stored 11000 relative to the housing mark shows 1.2 when the combo
      // selects the IMU center, with the same M and inLArm.
      jFormattedTextFieldX.setValue(offset[0] / 10000.0 + transformedLA[0]);
      jFormattedTextFieldY.setValue(offset[1] / 10000.0 + transformedLA[1]);
      jFormattedTextFieldZ.setValue(offset[2] / 10000.0 + transformedLA[2]);
    }
  }

  private void updateNavControl(final Msg060C_09 msg060C_09) {
    jCheckBoxEnableHI.setSelected((msg060C_09.getFlags() & 1) > 0);
    jFormattedTextFieldMinSpeed.setValue(msg060C_09.getMinSpeed());
    jFormattedTextFieldMaxDRKTime.setValue(msg060C_09.getMaxDRKTime());
  }

  private void updateNavControl(final Msg060D msg060D) {
    jCheckBoxEnableHI.setSelected(msg060D.initFromGNSSVelEnabled());
    jFormattedTextFieldMinSpeed.setValue(msg060D.getMinSpeed());
    jFormattedTextFieldMaxDRKTime.setValue(msg060D.getMaxDRKTime());
  }

  /**
   * Writes the received matrix in fixed-point notation, which discards any scientific display a
   * cell had. No origin conversion applies to the matrix itself.
   */
  private void updateIMUMatrix(final double[][] houToVehMat) {
    final DefaultTableModel imuModel = (DefaultTableModel) jTableIMU.getModel();
    for (int i = 0; i < 3; i++) {
      for (int j = 0; j < 3; j++) {
        imuModel.setValueAt(new SctfDouble(houToVehMat[i][j], 0), i, j);
      }
    }
  }

  private void updateGNSSLeverArm(final double[][] vlas) {
    final DefaultTableModel laModel = (DefaultTableModel) jTableAtn.getModel();
    for (int i = 0; i < vlas.length; i++) {
      for (int j = 0; j < 3; j++) {
        laModel.setValueAt(new SctfDouble(vlas[i][j], 0), i, j + 1);
      }
    }
  }

  /**
   * Uses the same origin logic as updateOutputOffset, but with flag bit 2 and
   * jComboBoxLeverArmOrigin2. Each antenna row has component j of M·inLArm subtracted or added in
   * column j + 1.
   */
  private void updateGNSSLeverArm(final int[][] vlas) {
    if (curConf == null) {
      return;
    }
    final DefaultTableModel laModel = (DefaultTableModel) jTableAtn.getModel();
    final double[] transformedLA = new double[3];
    final double[][] imuMatrix = curConf.getTransformationMat();
    for (int i = 0; i < 3; i++) {
      for (int j = 0; j < 3; j++) {
        transformedLA[i] += inLArm[j] * imuMatrix[i][j];
      }
    }
    final int mask = 1 << 2;
    final int flags = curConf.getFlags();
    if ((jComboBoxLeverArmOrigin2.getSelectedIndex() != 0 && (flags & mask) > 0) ||
        (jComboBoxLeverArmOrigin2.getSelectedIndex() == 0 && (flags & mask) == 0)) {
      for (int i = 0; i < vlas.length; i++) {
        for (int j = 0; j < 3; j++) {
          // The stored integers are in 1/10000 m, so a stored 6100 shows as 0.6100 m with the
          // four-decimal renderer.
          laModel.setValueAt(new SctfDouble(vlas[i][j] / 10000.0, 0), i, j + 1);
        }
      }
    } else if (jComboBoxLeverArmOrigin2.getSelectedIndex() != 0 && (flags & mask) == 0) {
      for (int i = 0; i < vlas.length; i++) {
        for (int j = 0; j < 3; j++) {
          laModel.setValueAt(new SctfDouble(vlas[i][j] / 10000.0 -
              transformedLA[j], 0), i, j + 1);
        }
      }
    } else {
      for (int i = 0; i < vlas.length; i++) {
        for (int j = 0; j < 3; j++) {
          laModel.setValueAt(new SctfDouble(vlas[i][j] / 10000.0 +
              transformedLA[j], 0), i, j + 1);
        }
      }
    }
  }

  private void updateGNSSTab(final Msg060D msg060D) {
    // The lever arms are converted with the current origin combo. The uncertainty fields are
    // written only when the configuration reports extended content.
    updateGNSSLeverArm(msg060D.getGNSSLeverArm());
    if (msg060D.isExtended()) {
      jFormattedTextFieldFirstUncertainty.setValue(msg060D.getFirstUncertainty());
      jFormattedTextFieldSecondUncertainty.setValue(msg060D.getSecondUncertainty());
    }
  }

  /**
   * Uses the same origin logic with flag bit 4 and jComboBoxLeverArmOrigin3. The lever arm comes
   * from msg060D, but the matrix and flag come from curConf. ConfigurationListener sets curConf to
   * this same message first, and the combo handler passes curConf, so both refer to one
   * configuration.
   */
  private void updateDMILeverArms(final Msg060D msg060D) {
    // Nothing is written when the configuration reports no DMI, or when no configuration is known.
    if (!msg060D.DMIExists()) {
      return;
    }
    if (curConf == null) {
      return;
    }
    final int[] leverArm = msg060D.getDMILeverArm();
    final double[] transformedLA = new double[3];
    final double[][] imuMatrix = curConf.getTransformationMat();
    for (int i = 0; i < 3; i++) {
      for (int j = 0; j < 3; j++) {
        transformedLA[i] += inLArm[j] * imuMatrix[i][j];
      }
    }
    final int mask = 1 << 4;
    final int flags = curConf.getFlags();
    if ((jComboBoxLeverArmOrigin3.getSelectedIndex() != 0 && (flags & mask) > 0) ||
        (jComboBoxLeverArmOrigin3.getSelectedIndex() == 0 && (flags & mask) == 0)) {
      jFormattedTextFieldDMILAX.setValue(leverArm[0] / 10000.0);
      jFormattedTextFieldDMILAY.setValue(leverArm[1] / 10000.0);
      jFormattedTextFieldDMILAZ.setValue(leverArm[2] / 10000.0);
    } else if (jComboBoxLeverArmOrigin3.getSelectedIndex() != 0 && (flags & mask) == 0) {
      jFormattedTextFieldDMILAX.setValue(leverArm[0] / 10000.0 - transformedLA[0]);
      jFormattedTextFieldDMILAY.setValue(leverArm[1] / 10000.0 - transformedLA[1]);
      jFormattedTextFieldDMILAZ.setValue(leverArm[2] / 10000.0 - transformedLA[2]);
    } else {
      jFormattedTextFieldDMILAX.setValue(leverArm[0] / 10000.0 + transformedLA[0]);
      jFormattedTextFieldDMILAY.setValue(leverArm[1] / 10000.0 + transformedLA[1]);
      jFormattedTextFieldDMILAZ.setValue(leverArm[2] / 10000.0 + transformedLA[2]);
    }
  }

  private void updateDMISetting(final Msg060C_08 msg060C_08) {
    final List<DMI> DMISettings = msg060C_08.getDMIList();
    if (DMISettings.isEmpty()) {
      jCheckBoxDMIEnabled.setSelected(false);
      jFormattedTextFieldScaleFactor.setValue(0.0);
      jFormattedTextFieldDMILAX.setValue(0.0);
      jFormattedTextFieldDMILAY.setValue(0.0);
      jFormattedTextFieldDMILAZ.setValue(0.0);
      jComboBoxLeverArmOrigin3.setSelectedIndex(0);
      return;
    }
    final DMI d = DMISettings.get(0);
    jCheckBoxDMIEnabled.setSelected(d.getDMIID() > 0);
    jFormattedTextFieldScaleFactor.setValue(1.0 / d.getScaleFactor());
    final double[] leverArm = d.getLeverArm();
    jFormattedTextFieldDMILAX.setValue(leverArm[0]);
    jFormattedTextFieldDMILAY.setValue(leverArm[1]);
    jFormattedTextFieldDMILAZ.setValue(leverArm[2]);
    jComboBoxLeverArmOrigin3.setSelectedIndex(0);
  }

  private void updateDMISetting(final Msg060D msg060D) {
    if (!msg060D.DMIExists()) {
      // Without a DMI, the tab is reset to a disabled sensor with zero scale factor and lever arm,
      // and the origin combo returns to the IMU center.
      jCheckBoxDMIEnabled.setSelected(false);
      jFormattedTextFieldScaleFactor.setValue(0.0);
      jFormattedTextFieldDMILAX.setValue(0.0);
      jFormattedTextFieldDMILAY.setValue(0.0);
      jFormattedTextFieldDMILAZ.setValue(0.0);
      jComboBoxLeverArmOrigin3.setSelectedIndex(0);
      if (msg060D.isExtended()) {
        jFormattedTextFieldDMILeverArmUncertainty.setValue(0);
      }
      return;
    }
    // The checkbox shows a DMI ID above zero as enabled. sendConfiguration writes 1 when the box
    // is checked.
    jCheckBoxDMIEnabled.setSelected(msg060D.getDMIID() > 0);
    jFormattedTextFieldScaleFactor.setValue(msg060D.getDMIScaleFactor());
    // updateDMILeverArms converts with the combo's current selection. The reset to index 0 that
    // follows fires the combo's action listener, whose handler recomputes the fields from curConf
    // for the IMU-center origin.
    updateDMILeverArms(msg060D);
    jComboBoxLeverArmOrigin3.setSelectedIndex(0);
    if (msg060D.isExtended()) {
      jFormattedTextFieldDMILeverArmUncertainty.setValue(
          msg060D.getDMILeverArmUncertainty());
    }
  }

  private void updateICDPorts(final Msg060C_06 msg060C_06) {
    final DefaultTableModel model = (DefaultTableModel) jTablePortSelection.getModel();
    final byte[] ports = msg060C_06.getICDPorts();
    if (ports == null) {
      return;
    }
    for (int i = 0, j = 0; i < model.getRowCount() && j < ports.length; j += 2) {
      final String msg = (String) model.getValueAt(i, 0);
      final int subID = Integer.valueOf(msg.substring(0, msg.indexOf(' ')));
      if (ports[j] == subID) {
        boolean hasTrue = false;
        for (int k = 1; k < model.getColumnCount(); k++) {
          hasTrue = hasTrue || (ports[j + 1] & getPort(model.getColumnName(k))) > 0;
          model.setValueAt((ports[j + 1] & getPort(model.getColumnName(k))) > 0, i, k);
        }
        model.setValueAt(hasTrue, i, model.getColumnCount() - 1);
        i++;
      }
    }
  }

  /**
   * Applies curConf-style (id, mask) byte pairs to the port table. Table rows and pairs must come
   * in the same order: j advances by one pair each step, but i advances only on a match. Pairs for
   * ids not in the table are skipped. A table row with no pair stops the matching for that row and
   * every later row.
   */
  private void updateICDPorts(final Msg060D msg060D) {
    final AbstractTableModel model = (AbstractTableModel) jTablePortSelection.getModel();
    final byte[] ports = msg060D.getICDPorts();
    // A configuration without ICD data leaves the table as it is.
    if (ports == null) {
      return;
    }
    for (int i = 0, j = 0; i < model.getRowCount() && j < ports.length; j += 2) {
      final String msg = (String) model.getValueAt(i, 0);
      // The id is parsed from the label up to its first space, the same cut sendConfiguration uses
      // when building the pairs.
      final int subID = Integer.valueOf(msg.substring(0, msg.indexOf(' ')));
      if (ports[j] == subID) {
        boolean hasTrue = false;
        for (int k = 1; k < model.getColumnCount(); k++) {
          // Each column's bit comes from getPort of its name. A mask byte of 0x81 turns on
          // Ethernet and Internal; the byte widens to a negative int but keeps those low bits, so
          // the & tests still work.
          hasTrue = hasTrue || (ports[j + 1] & getPort(model.getColumnName(k))) > 0;
          model.setValueAt((ports[j + 1] & getPort(model.getColumnName(k))) > 0, i, k);
        }
        // Internal is then set to whether any of the four bits matched, so a row that uses any
        // port ends with Internal on.
        model.setValueAt(hasTrue, i, model.getColumnCount() - 1);
        i++;
      }
    }
  }

  private void updateAntennaSeparation(final Msg060C_07 msg060C_07) {
    // The separation from the reply goes straight into the field's value; the field's
    // DecimalFormat shows four decimals.
    jFormattedTextFieldBaseLen.setValue(msg060C_07.getSeparation());
  }

  /**
   * Public overload that takes the separation as a float and writes the same field.
   */
  public void updateAntennaSeparation(final float baselen) {
    jFormattedTextFieldBaseLen.setValue(baselen);
  }

  /**
   * Expects curConf to already refer to msg060D, as ConfigurationListener arranges. The offset and
   * lever-arm steps read flags and the matrix from curConf rather than from the argument.
   */
  public void updateConfiguration(final Msg060D msg060D) {
    updateNavOutput(msg060D);
    updateNavControl(msg060D);
    updateIMUMatrix(msg060D.getTransformationMat());
    updateGNSSTab(msg060D);
    // Ports are filled before the DMI tab. Only the DMI step resets an origin combo.
    updateICDPorts(msg060D);
    updateDMISetting(msg060D);
  }

  /**
   * The static getters return the listener of the most recently constructed frame, or null before
   * any frame is built.
   */
  public static InstallParametersListener getInstallParametersListener() {
    return installParametersListener;
  }

  public static InternalLeverArmListener getInternalLeverArmListener() {
    return internalLeverArmListener;
  }

  public static NavOutputListener getNavOutputListener() {
    return navOutputListener;
  }

  public static AtnSeparationListener getAtnSeparationListener() {
    return atnSeparationListener;
  }

  public static DMISettingsListener getDMISettingsListener() {
    return dMISettingsListener;
  }

  public static NavControlListener getNavControlListener() {
    return navControlListener;
  }

  public static SystemReadyListener getSystemReadyListener() {
    return systemReadyListener;
  }

  public static EngineVersionListener getEngineVersionListener() {
    return engineVersionListener;
  }

  public static ConfigurationListener getConfigurationListener() {
    return configurationListener;
  }

  private String generateOutputLog() {
    final String cr = System.getProperty("line.separator");
    String output = "#NAV_OUTPUT" + cr;
    double X = 0, Y = 0, Z = 0;
    if (jComboBoxLeverArmOrigin.getSelectedIndex() == 0) {
      X = ((Number) jFormattedTextFieldX.getValue()).doubleValue();
      Y = ((Number) jFormattedTextFieldY.getValue()).doubleValue();
      Z = ((Number) jFormattedTextFieldZ.getValue()).doubleValue();
    } else if (jComboBoxLeverArmOrigin.getSelectedIndex() == 1) {
      for (int i = 0; i < 3; i++) {
        double val = 0;
        for (int j = 0; j < 3; j++) {
          val += ((SctfDouble) jTableIMU.getValueAt(i, j)).value * inLArm[j];
        }
        if (i == 0) {
          X = val + ((Number) jFormattedTextFieldX.getValue()).doubleValue();
        }
        if (i == 1) {
          Y = val + ((Number) jFormattedTextFieldY.getValue()).doubleValue();
        }
        if (i == 2) {
          Z = val + ((Number) jFormattedTextFieldZ.getValue()).doubleValue();
        }
      }
    }
    output += X + " " + Y + " " + Z + "\t# lever-arm" + cr;
    output += "0.001\t# Output rate (seconds)" + cr;
    output += "0.0\t# Position smoothing interval (seconds); no effect if zero" + cr;
    output += jCheckBoxEnableSPP.isSelected() + "\t# Enable static position pinning" +
        cr;
    final DefaultTableModel model = (DefaultTableModel) jTablePortSelection.getModel();
    output += model.getRowCount() + "\t# Number of User ICD message to config" + cr;
    for (int i = 0; i < model.getRowCount(); i++) {
      String id = (String) model.getValueAt(i, 0);
      id = id.substring(0, id.indexOf(' '));
      output += id + " " + getPort((String) model.getValueAt(i, 1)) + "\t#" + cr;
    }
    return output;
  }

  private String generateControlLog() {
    final String cr = System.getProperty("line.separator");
    String control = "#NAV_CONTROL" + cr;
    control += jCheckBoxEnableHI.isSelected() + " " +
        jFormattedTextFieldMinSpeed.getText() + "\t# Initial heading from GNSS " +
        "velocity and minimum speed" + cr;
    control += jFormattedTextFieldMaxDRKTime.getText() + "\t# Maximum dead-reckoning" +
        " time" + cr;
    return control;
  }

  private String generateInstallLog() {
    final String cr = System.getProperty("line.separator");
    String parameter = "#INSTALL" + cr;
    final DefaultTableModel modelIMU = (DefaultTableModel) jTableIMU.getModel();
    for (int i = 0; i < 3; i++) {
      for (int j = 0; j < 3; j++) {
        parameter += ((SctfDouble) modelIMU.getValueAt(i, j)).value + " ";
      }
    }
    parameter += "\t# IMU transformation" + cr;
    parameter += "2\t# Number of GNSS antennas" + cr;
    final DefaultTableModel modelAtn = (DefaultTableModel) jTableAtn.getModel();
    if (jComboBoxLeverArmOrigin2.getSelectedIndex() == 1) {
      for (int i = 0; i < 3; i++) {
        double val = 0;
        for (int j = 0; j < 3; j++) {
          val += ((SctfDouble) modelIMU.getValueAt(i, j)).value * inLArm[j];
        }
        parameter += val + ((SctfDouble) modelAtn.getValueAt(0, i + 1)).value + " ";
      }
      parameter += "1.0e-4\t# Primary GNSS antenna lever-arm and variance" + cr;
      for (int i = 0; i < 3; i++) {
        double val = 0;
        for (int j = 0; j < 3; j++) {
          val += ((SctfDouble) modelIMU.getValueAt(i, j)).value * inLArm[j];
        }
        parameter += val + ((SctfDouble) modelAtn.getValueAt(1, i + 1)).value + " ";
      }
      parameter += "1.0e-4\t# Secondary GNSS antenna lever-arm and variance" + cr;
    } else if (jComboBoxLeverArmOrigin2.getSelectedIndex() == 0) {
      for (int i = 0; i < 3; i++) {
        parameter += ((SctfDouble) modelAtn.getValueAt(0, i + 1)).value + " ";
      }
      parameter += "1.0e-4\t# Primary GNSS antenna lever-arm and variance" + cr;
      for (int i = 0; i < 3; i++) {
        parameter += ((SctfDouble) modelAtn.getValueAt(1, i + 1)).value + " ";
      }
      parameter += "1.0e-4\t# Secondary GNSS antenna lever-arm and variance" + cr;
    }
    parameter += (jCheckBoxDMIEnabled.isSelected() ? "1" : "0") + "\t# DMI ID (0:Invalid, 1:FL, 2:FR, 4:RL, 8:RR)" + cr;
    parameter += jFormattedTextFieldScaleFactor.getValue() + "\t# DMI scale factor (m/pulse)" + cr;
    if (jComboBoxLeverArmOrigin3.getSelectedIndex() == 0) {
      parameter += jFormattedTextFieldDMILAX.getValue() + " " + jFormattedTextFieldDMILAY.getValue() + " " + jFormattedTextFieldDMILAZ.getValue() + " 1.0e-4\t# DMI lever-arm" + cr;
    } else {
      for (int i = 0; i < 3; i++) {
        double val = 0;
        for (int j = 0; j < 3; j++) {
          val += ((SctfDouble) modelIMU.getValueAt(i, j)).value * inLArm[j];
        }
        if (i == 0) {
          parameter += val + ((Number) jFormattedTextFieldDMILAX.getValue()).
              doubleValue() + " ";
        }
        if (i == 1) {
          parameter += val + ((Number) jFormattedTextFieldDMILAY.getValue()).
              doubleValue() + " ";
        }
        if (i == 2) {
          parameter += val + ((Number) jFormattedTextFieldDMILAZ.getValue()).
              doubleValue() + " ";
        }
      }
      parameter += "1.0e-4\t# DMI lever-arm" + cr;
    }
    return parameter;
  }

  /**
   * Sends the separation as an 8-byte payload with the float's bits in bytes 4 to 7. The port is
   * checked first, and any exception during building or writing ends in a single "Invalid input"
   * notice.
   */
  private void setAntennaSeparation() {
    if (!ComPortSettings.portIsOpen()) {
      JOptionPane.showMessageDialog(this, "Port is closed");
      return;
    }
    try {
      final byte[] payload = new byte[8];
      // Byte 0 is the same 0x07 that queryAntennaSeparation sends as its payload. Byte 3 stays
      // zero from array initialization.
      payload[0] = 0x07;
      payload[1] = 0x00;
      payload[2] = 0x01;
      // commitEdit throws on unparseable text, which skips the send and tells the user.
      jFormattedTextFieldBaseLen.commitEdit();
      final float atnSeparation = ((Number) jFormattedTextFieldBaseLen.getValue())
          .floatValue();
      // The int bits of the float go out lowest byte first, so bits 0x3F1C0000 become bytes 00 00
      // 1C 3F.
      final int bits = Float.floatToIntBits(atnSeparation);
      payload[4] = (byte) (bits & 0xff);
      payload[5] = (byte) ((bits >> 8) & 0xff);
      payload[6] = (byte) ((bits >> 16) & 0xff);
      payload[7] = (byte) ((bits >> 24) & 0xff);
      // The message uses the same header pair as the configuration written by sendConfiguration.
      Message msg = new Message((byte) 0x06, (byte) 0x0d, payload);
      ComPortSettings.writeToPort(msg.toByteArray());
    } catch (Exception e) {
      JOptionPane.showMessageDialog(this, "Invalid input. Please fix it.");
    }
  }

  private void queryIMUMatrix() {
    if (!ComPortSettings.portIsOpen()) {
      JOptionPane.showMessageDialog(this, "Port is closed");
      return;
    }
    // Each query writes a one-byte payload under the shared header 0x06, 0x0b. Replies come back
    // through the matching listener rather than as a return value.
    final byte[] payload = {3};
    final Message msg = new Message((byte) 0x06, (byte) 0x0b, payload);
    ComPortSettings.writeToPort(msg.toByteArray());
  }

  private void queryGNSSLeverArm() {
    if (!ComPortSettings.portIsOpen()) {
      JOptionPane.showMessageDialog(this, "Port is closed");
      return;
    }
    final byte[] payload = {3};
    final Message msg = new Message((byte) 0x06, (byte) 0x0b, payload);
    ComPortSettings.writeToPort(msg.toByteArray());
  }

  private void queryOutputPosition() {
    if (!ComPortSettings.portIsOpen()) {
      JOptionPane.showMessageDialog(this, "Port is closed");
      return;
    }
    // Payload 5 requests the output settings; the reply is shown by NavOutputListener.
    final byte[] payload = {5};
    final Message msg = new Message((byte) 0x06, (byte) 0x0b, payload);
    ComPortSettings.writeToPort(msg.toByteArray());
  }

  private void queryAntennaSeparation() {
    if (!ComPortSettings.portIsOpen()) {
      JOptionPane.showMessageDialog(this, "Port is closed");
      return;
    }
    // Payload 0x07 requests the separation. Whether the reply lands in a dialog or in the field
    // depends on silentAtnSepRetrieve.
    final Message msg = new Message((byte) 0x06, (byte) 0x0b,
        new byte[]{(byte) 0x07});
    ComPortSettings.writeToPort(msg.toByteArray());
  }

  private void queryDMISettings() {
    if (!ComPortSettings.portIsOpen()) {
      JOptionPane.showMessageDialog(this, "Port is closed");
      return;
    }
    final Message msg = new Message((byte) 0x06, (byte) 0x0b,
        new byte[]{(byte) 0x08});
    ComPortSettings.writeToPort(msg.toByteArray());
  }

  private void queryNavControl() {
    if (!ComPortSettings.portIsOpen()) {
      JOptionPane.showMessageDialog(this, "Port is closed");
      return;
    }
    final Message msg = new Message((byte) 0x06, (byte) 0x0b,
        new byte[]{(byte) 0x09});
    ComPortSettings.writeToPort(msg.toByteArray());
  }

  private void queryICDPort() {
    if (!ComPortSettings.portIsOpen()) {
      JOptionPane.showMessageDialog(this, "Port is closed");
      return;
    }
    final Message msg = new Message((byte) 0x06, (byte) 0x0b,
        new byte[]{(byte) 0x06});
    ComPortSettings.writeToPort(msg.toByteArray());
  }

  /**
   * Unlike the other senders, this method does not test portIsOpen, so it never shows the
   * closed-port dialog. SystemReadyListener calls it before retrieveAll.
   */
  private void queryInternalLeverArm() {
    final Message query = new Message((byte) 0x06, (byte) 0x0b,
        new byte[]{(byte) 0x04});
    ComPortSettings.writeToPort(query.toByteArray());
  }

  /**
   * Requests the full configuration; the reply is handled by ConfigurationListener. Callers that
   * want no notice set silentRetrieve after calling.
   */
  private void retrieveAll() {
    if (!ComPortSettings.portIsOpen()) {
      JOptionPane.showMessageDialog(this, "Port is closed");
      return;
    }
    final Message msg = new Message((byte) 0x06, (byte) 0x0b,
        new byte[]{(byte) 0x0a});
    ComPortSettings.writeToPort(msg.toByteArray());
  }

  private boolean checkFields() {
    // stopCellEditing commits a pending table edit into the model, which sendConfiguration reads.
    // SelectAllCellEditor returns false for text that does not parse, and the send stops here with
    // a specific message.
    if (jTableAtn.isEditing()) {
      if (!jTableAtn.getCellEditor().stopCellEditing()) {
        JOptionPane.showMessageDialog(this, "Invalid inputs in GNSS antenna lever" +
            "-arms. Please enter valid numbers.");
        return false;
      }
    }
    if (jTableIMU.isEditing()) {
      if (!jTableIMU.getCellEditor().stopCellEditing()) {
        JOptionPane.showMessageDialog(this, "Invalid inputs in IMU matrix. Please enter valid numbers.");
        return false;
      }
    }
    try {
      // commitEdit moves each field's text into its value and throws ParseException on text its
      // formatter rejects. The remaining fields are then skipped, and the user gets a single
      // notice.
      jFormattedTextFieldDMILAX.commitEdit();
      jFormattedTextFieldDMILAY.commitEdit();
      jFormattedTextFieldDMILAZ.commitEdit();
      jFormattedTextFieldScaleFactor.commitEdit();
      jFormattedTextFieldX.commitEdit();
      jFormattedTextFieldY.commitEdit();
      jFormattedTextFieldZ.commitEdit();
      jFormattedTextFieldMinSpeed.commitEdit();
      jFormattedTextFieldMaxDRKTime.commitEdit();
      // intValue truncates toward zero, so any entry above -1 passes the negative check below; the
      // verifiers' ranges are not rechecked here.
      final int minSpeed = ((Number) jFormattedTextFieldMinSpeed.getValue())
          .intValue();
      final int maxDRKTime = ((Number) jFormattedTextFieldMaxDRKTime.getValue())
          .intValue();
      if (minSpeed < 0 || maxDRKTime < 0) {
        throw new Exception();
      }
    } catch (final Exception e) {
      JOptionPane.showMessageDialog(this, "Invalid input. Please fix it.");
      return false;
    }
    return true;
  }

  private void sendConfiguration() {
    // Builds a fresh Msg060D from the form. It relies on checkFields having committed the fields
    // and table edits, since it reads values, not text.
    final Msg060D msg060D = new Msg060D();
    int indicators = 0;
    int flags = 0;
    final DefaultTableModel modelAtn = (DefaultTableModel) jTableAtn.getModel();
    final DefaultTableModel modelIMU = (DefaultTableModel) jTableIMU.getModel();
    final AbstractTableModel modelPorts =
        (AbstractTableModel) jTablePortSelection.getModel();
    final int numOfAtn = modelAtn.getRowCount();
    final int numOfICD = modelPorts.getRowCount();
    // Indicator bits: the antenna count sits in the low bits (2 from the two-row table), bit 2 is
    // set when DMI is enabled, and bit 3 is set unconditionally. With DMI enabled this gives 2 | 4
    // | 8 = 14, and without it 10.
    indicators |= numOfAtn;
    indicators |= jCheckBoxDMIEnabled.isSelected() ? 1 << 2 : 0;
    indicators |= 1 << 3;
    // Flag bits 0 and 1 carry the two checkboxes. Bits 2, 3 and 4 record which origin the GNSS
    // lever arms, the output offset and the DMI lever arm were entered against. The update methods
    // read back these same bits.
    flags |= jCheckBoxEnableHI.isSelected() ? 1 : 0;
    flags |= jCheckBoxEnableSPP.isSelected() ? 1 << 1 : 0;
    flags |= jComboBoxLeverArmOrigin2.getSelectedIndex() == 1 ? 1 << 2 : 0;
    flags |= jComboBoxLeverArmOrigin.getSelectedIndex() == 1 ? 1 << 3 : 0;
    flags |= jComboBoxLeverArmOrigin3.getSelectedIndex() == 1 ? 1 << 4 : 0;
    final int minSpeed = ((Number) jFormattedTextFieldMinSpeed.getValue()).intValue();
    final int maxDRKTime = ((Number) jFormattedTextFieldMaxDRKTime.getValue())
        .intValue();
    double outRate;
    final int outIndex = jComboBoxOutputRate.getSelectedIndex();
    // The combo rate r is raised slightly by shortening its period: 1/(1/r − d), with d 0.0005 s
    // for 100 to 20 Hz, 0.002 s for 10 Hz, 0.005 s for 5 Hz and none for 1 Hz. For 100 Hz that is
    // 1/0.0095 = 105.26, stored as 1052, and updateNavOutput maps it back to 100.
    if (outIndex < 4) {
      outRate = 1 / ((1 / Double.valueOf((String) jComboBoxOutputRate
          .getSelectedItem())) - 0.0005);
    } else if (outIndex == 4) {
      outRate = 1 / ((1 / Double.valueOf((String) jComboBoxOutputRate
          .getSelectedItem())) - 0.002);
    } else if (outIndex == 5) {
      outRate = 1 / ((1 / Double.valueOf((String) jComboBoxOutputRate
          .getSelectedItem())) - 0.005);
    } else {
      outRate = 1 / ((1 / Double.valueOf((String) jComboBoxOutputRate
          .getSelectedItem())));
    }
    final double[][] tranMat = new double[3][3];
    for (int i = 0; i < 3; i++) {
      for (int j = 0; j < 3; j++) {
        // Only the numbers are copied; the display notation of the cells is not sent.
        tranMat[i][j] = ((SctfDouble) modelIMU.getValueAt(i, j)).value;
      }
    }
    final int[] outputPosOffset = new int[3];
    // Metres become integers in 1/10000 m with rounding, so 1.23456 becomes 12346, the scale the
    // update methods divide by.
    outputPosOffset[0] = (int) Math.round(((Number) jFormattedTextFieldX.getValue())
        .doubleValue() * 10000);
    outputPosOffset[1] = (int) Math.round(((Number) jFormattedTextFieldY.getValue())
        .doubleValue() * 10000);
    outputPosOffset[2] = (int) Math.round(((Number) jFormattedTextFieldZ.getValue())
        .doubleValue() * 10000);
    // Antenna lever arms are sent in the origin the user typed them in; flag bit 2 tells the
    // reader which origin that was.
    final int[][] GNSSLeverArm = new int[numOfAtn][3];
    for (int i = 0; i < numOfAtn; i++) {
      for (int j = 0; j < 3; j++) {
        GNSSLeverArm[i][j] = (int) Math.round(((SctfDouble) modelAtn.getValueAt(i,
            j + 1)).value * 10000);
      }
    }
    // Each table row becomes an (id, mask) pair in row order. The mask ORs together the bit of
    // every checked port column via getPort, so id 5 with Ethernet and Internal checked gives the
    // pair 5, 0x81.
    final byte[] ports = new byte[2 * numOfICD];
    for (int i = 0, j = 0; i < numOfICD; i++, j += 2) {
      String id = (String) modelPorts.getValueAt(i, 0);
      id = id.substring(0, id.indexOf(' '));
      // The array starts at zero, so += stores the id. The label text up to the first space is
      // parsed and truncated to a byte.
      ports[j] += Integer.valueOf(id).byteValue();
      for (int k = 1; k < modelPorts.getColumnCount(); k++) {
        ports[j + 1] |= ((Boolean) modelPorts.getValueAt(i, k)) ?
            getPort(modelPorts.getColumnName(k)) : 0;
      }
    }
    byte smoothTransitionInterval = 0;
    short firstUncertainty = 0, secondUncertainty = 0;
    // Extended values are read when the engine version is unknown (empty) or sorts at or after the
    // threshold; otherwise they stay zero. byteValue and shortValue keep only the low 8 or 16
    // bits, so an interval of 300 is sent as 44.
    if (engineVersion.equals("") || engineVersion.compareTo("20180831") >= 0) {
      smoothTransitionInterval = ((Number) jFormattedTextFieldSmoothTransitionInterval
          .getValue()).byteValue();
      firstUncertainty = ((Number) jFormattedTextFieldFirstUncertainty.getValue())
          .shortValue();
      secondUncertainty = ((Number) jFormattedTextFieldSecondUncertainty.getValue())
          .shortValue();
    }
    msg060D.setTopic(0x0a);
    msg060D.setIndicators(indicators);
    msg060D.setFlags(flags);
    msg060D.setNumOfICD(numOfICD);
    msg060D.setMinSpeed(minSpeed);
    msg060D.setMaxDRKTime(maxDRKTime);
    // The rate field is ten times the adjusted Hz value, truncated, for example 1052 for 100 Hz
    // and 10 for 1 Hz.
    msg060D.setOutputRate((int) (outRate * 10));
    msg060D.setTransformationMat(tranMat);
    msg060D.setOutputPosOffset(outputPosOffset);
    msg060D.setGNSSLeverArm(GNSSLeverArm);
    msg060D.setICDPorts(ports);
    msg060D.setSmoothTransitionInterval(smoothTransitionInterval);
    msg060D.setFirstUncertainty(firstUncertainty);
    msg060D.setSecondUncertainty(secondUncertainty);
    // The DMI fields are filled only when indicator bit 2 is set, which happens exactly when the
    // DMI box is checked, so DMIID is 1 in this branch.
    if ((indicators & (1 << 2)) > 0) {
      final int DMIID = jCheckBoxDMIEnabled.isSelected() ? 1 : 0;
      final double DMIScaleFactor = ((Number) jFormattedTextFieldScaleFactor.getValue())
          .doubleValue();
      final int[] DMILeverArm = new int[3];
      DMILeverArm[0] =
          (int) Math.round(((Number) jFormattedTextFieldDMILAX.getValue())
              .doubleValue() * 10000);
      DMILeverArm[1] =
          (int) Math.round(((Number) jFormattedTextFieldDMILAY.getValue())
              .doubleValue() * 10000);
      DMILeverArm[2] =
          (int) Math.round(((Number) jFormattedTextFieldDMILAZ.getValue())
              .doubleValue() * 10000);
      final short DMILeverArmUncertainty =
          ((Number) jFormattedTextFieldDMILeverArmUncertainty.getValue()).shortValue();
      msg060D.setDMIID(DMIID);
      msg060D.setDMIScaleFactor(DMIScaleFactor);
      msg060D.setDMILeverArm(DMILeverArm);
      msg060D.setDMILeverArmUncertainty(DMILeverArmUncertainty);
    }
    // A known engine version below the threshold selects the other Msg060D serializer. An unknown
    // version uses toByteArray, the same choice as the extended-value read above.
    if ((!engineVersion.equals("")) && engineVersion.compareTo("20180831") < 0) {
      final Message msg = new Message((byte) 0x06, (byte) 0x0d,
          msg060D.toByteArray_before_01948());
      ComPortSettings.writeToPort(msg.toByteArray());
    } else {
      final Message msg = new Message((byte) 0x06, (byte) 0x0d,
          msg060D.toByteArray());
      ComPortSettings.writeToPort(msg.toByteArray());
    }
    // The message is kept so sendConfCallback can make it curConf when the ACK arrives.
    confSent = msg060D;
  }

  private void restore() {
    // Uses the same payload byte 0x0a as retrieveAll but the header 0x06, 0x0e. Its
    // acknowledgement is handled by restoreCallBack.
    final Message msg = new Message((byte) 0x06, (byte) 0x0e,
        new byte[]{(byte) 0x0a});
    ComPortSettings.writeToPort(msg.toByteArray());
  }

  /**
   * This method is called from within the constructor to initialize the form.
   */
  private void initComponents() {
    jComboBoxPorts = new javax.swing.JComboBox<>();
    buttonGroup1 = new javax.swing.ButtonGroup();
    buttonGroup2 = new javax.swing.ButtonGroup();
    jLabel11 = new javax.swing.JLabel();
    jComboBoxILA = new javax.swing.JComboBox<>();
    jRadioButton1 = new javax.swing.JRadioButton();
    jRadioButton2 = new javax.swing.JRadioButton();
    jRadioButton3 = new javax.swing.JRadioButton();
    jRadioButton4 = new javax.swing.JRadioButton();
    jTabbedPane1 = new javax.swing.JTabbedPane();
    jPanel1 = new javax.swing.JPanel();
    jCheckBoxEnableSPP = new javax.swing.JCheckBox();
    jScrollPane3 = new javax.swing.JScrollPane();
    jTablePortSelection = new javax.swing.JTable();
    jPanel5 = new javax.swing.JPanel();
    jLabel2 = new javax.swing.JLabel();
    jLabel1 = new javax.swing.JLabel();
    jLabel3 = new javax.swing.JLabel();
    jFormattedTextFieldX = new javax.swing.JFormattedTextField();
    jFormattedTextFieldY = new javax.swing.JFormattedTextField();
    jFormattedTextFieldZ = new javax.swing.JFormattedTextField();
    jComboBoxLeverArmOrigin = new javax.swing.JComboBox<>();
    jButtonQueryNavOutput = new javax.swing.JButton();
    jSeparator1 = new javax.swing.JSeparator();
    jLabel20 = new javax.swing.JLabel();
    jComboBoxOutputRate = new javax.swing.JComboBox<>();
    jFormattedTextFieldSmoothTransitionInterval =
        new javax.swing.JFormattedTextField();
    jLabel21 = new javax.swing.JLabel();
    jPanel2 = new javax.swing.JPanel();
    jLabel8 = new javax.swing.JLabel();
    jPanel4 = new javax.swing.JPanel();
    jCheckBoxEnableHI = new javax.swing.JCheckBox();
    jLabel7 = new javax.swing.JLabel();
    jFormattedTextFieldMinSpeed = new javax.swing.JFormattedTextField();
    jFormattedTextFieldMaxDRKTime = new javax.swing.JFormattedTextField();
    jToggleButtonQueryNavControl = new javax.swing.JToggleButton();
    jPanel3 = new javax.swing.JPanel();
    jPanel11 = new javax.swing.JPanel();
    jScrollPane1 = new javax.swing.JScrollPane();
    jTableIMU = new javax.swing.JTable();
    jButtonQueryIMUMtrx = new javax.swing.JButton();
    jLabel9 = new javax.swing.JLabel();
    jLabel12 = new javax.swing.JLabel();
    jPanel9 = new javax.swing.JPanel();
    jPanel7 = new javax.swing.JPanel();
    jScrollPane2 = new javax.swing.JScrollPane();
    jTableAtn = new javax.swing.JTable();
    jComboBoxLeverArmOrigin2 = new javax.swing.JComboBox<>();
    jButtonQueryLeverArm = new javax.swing.JButton();
    jLabel22 = new javax.swing.JLabel();
    jLabel23 = new javax.swing.JLabel();
    jFormattedTextFieldFirstUncertainty = new javax.swing.JFormattedTextField();
    jFormattedTextFieldSecondUncertainty = new javax.swing.JFormattedTextField();
    jPanel6 = new javax.swing.JPanel();
    jFormattedTextFieldBaseLen = new javax.swing.JFormattedTextField();
    jButtonSetAtnSep = new javax.swing.JButton();
    jLabel4 = new javax.swing.JLabel();
    jButtonQueryAtnSeparation = new javax.swing.JButton();
    jLabel13 = new javax.swing.JLabel();
    jPanel10 = new javax.swing.JPanel();
    jCheckBoxDMIEnabled = new javax.swing.JCheckBox();
    jLabel14 = new javax.swing.JLabel();
    jLabel15 = new javax.swing.JLabel();
    jComboBoxLeverArmOrigin3 = new javax.swing.JComboBox<>();
    jLabel16 = new javax.swing.JLabel();
    jFormattedTextFieldScaleFactor = new javax.swing.JFormattedTextField();
    jPanel12 = new javax.swing.JPanel();
    jLabel17 = new javax.swing.JLabel();
    jLabel18 = new javax.swing.JLabel();
    jLabel19 = new javax.swing.JLabel();
    jFormattedTextFieldDMILAX = new javax.swing.JFormattedTextField();
    jFormattedTextFieldDMILAY = new javax.swing.JFormattedTextField();
    jFormattedTextFieldDMILAZ = new javax.swing.JFormattedTextField();
    jButtonQueryDMISettings = new javax.swing.JButton();
    jFormattedTextFieldDMILeverArmUncertainty = new javax.swing.JFormattedTextField();
    jLabel24 = new javax.swing.JLabel();
    jButtonSend = new javax.swing.JButton();
    jPanel8 = new javax.swing.JPanel();
    jLabel5 = new javax.swing.JLabel();
    jLabel6 = new javax.swing.JLabel();
    jLabel10 = new javax.swing.JLabel();
    jTextFieldILAX = new javax.swing.JTextField();
    jTextFieldILAY = new javax.swing.JTextField();
    jTextFieldILAZ = new javax.swing.JTextField();
    jButtonRetrieve = new javax.swing.JButton();
    jButtonRestore = new javax.swing.JButton();

    jComboBoxPorts.setModel(new javax.swing.DefaultComboBoxModel<>(new String[]{
        "None", "UART0", "UART1", "Ethernet", "CANBUS", "Internal Log"}));

    jLabel11.setText("Internal lever-arm");

    jComboBoxILA.addActionListener(
        new java.awt.event.ActionListener() {
          public void actionPerformed(java.awt.event.ActionEvent evt) {
            jComboBoxILAActionPerformed(evt);
          }
        });

    buttonGroup1.add(jRadioButton1);
    jRadioButton1.setText("from the IMU center");

    buttonGroup1.add(jRadioButton2);
    jRadioButton2.setText("from IMU housing mark ");

    buttonGroup2.add(jRadioButton3);
    jRadioButton3.setText("from center of IMU");

    buttonGroup2.add(jRadioButton4);
    jRadioButton4.setText("from IMU housing mark");

    setClosable(true);
    // Closing hides the frame instead of disposing it, so the instance, its listeners and the
    // values entered so far survive a reopen.
    setDefaultCloseOperation(javax.swing.WindowConstants.HIDE_ON_CLOSE);
    setResizable(true);
    setTitle("Advanced User Configuration");
    setPreferredSize(new java.awt.Dimension(475, 550));
    // The content pane has one column and three rows: row 0 is the internal lever arm panel, row 1
    // the tabs and row 2 the action buttons. The weights give the tabs most of the extra height.
    java.awt.GridBagLayout layout = new java.awt.GridBagLayout();
    layout.columnWeights = new double[]{1.0};
    layout.rowWeights = new double[]{0.2, 0.6, 0.1};
    getContentPane().setLayout(layout);

    java.awt.GridBagLayout jPanel1Layout = new java.awt.GridBagLayout();
    jPanel1Layout.columnWeights = new double[]{1.0};
    jPanel1Layout.rowWeights = new double[]{0.1, 0.1, 0.1, 0.1, 0.1, 0.1, 0.6};
    jPanel1.setLayout(jPanel1Layout);

    jCheckBoxEnableSPP.setText("Enable static position pinning");
    jCheckBoxEnableSPP.addActionListener(
        new java.awt.event.ActionListener() {
          public void actionPerformed(java.awt.event.ActionEvent evt) {
            jCheckBoxEnableSPPActionPerformed(evt);
          }
        });
    java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 3;
    gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_START;
    gridBagConstraints.insets = new java.awt.Insets(3, 20, 3, 0);
    jPanel1.add(jCheckBoxEnableSPP, gridBagConstraints);

    jScrollPane3.setMinimumSize(new java.awt.Dimension(23, 82));
    jScrollPane3.setPreferredSize(new java.awt.Dimension(452, 82));

    // Placeholder model. initPortSelectionTable replaces it with the model backed by icd_msgs and
    // icd_ports, and sets the column widths again for the new columns.
    jTablePortSelection.setModel(new javax.swing.table.DefaultTableModel(
        new Object[][]{},
        new String[]{"Message SubID", "Ethernet", "UART0", "UART1", "Internal"}) {
      Class[] types = new Class[]{
          String.class, Boolean.class, Boolean.class, Boolean.class, Boolean.class
      };
      boolean[] canEdit = new boolean[]{
          false, true, true, true, true
      };

      public Class getColumnClass(int columnIndex) {
        return types[columnIndex];
      }

      public boolean isCellEditable(int rowIndex, int columnIndex) {
        return canEdit[columnIndex];
      }
    });
    jTablePortSelection.setColumnSelectionAllowed(false);
    jTablePortSelection.setFillsViewportHeight(true);
    jTablePortSelection.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
    jTablePortSelection.getTableHeader().setReorderingAllowed(false);
    jScrollPane3.setViewportView(jTablePortSelection);
    if (jTablePortSelection.getColumnModel().getColumnCount() > 0) {
      jTablePortSelection.getColumnModel().getColumn(0).setPreferredWidth(150);
      jTablePortSelection.getColumnModel().getColumn(1).setPreferredWidth(10);
      jTablePortSelection.getColumnModel().getColumn(2).setPreferredWidth(10);
      jTablePortSelection.getColumnModel().getColumn(3).setPreferredWidth(10);
      jTablePortSelection.getColumnModel().getColumn(4).setPreferredWidth(10);
    }

    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 6;
    gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
    gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTH;
    gridBagConstraints.insets = new java.awt.Insets(10, 15, 10, 15);
    jPanel1.add(jScrollPane3, gridBagConstraints);

    jPanel5.setBorder(javax.swing.BorderFactory.createTitledBorder(
        "<html><body>Output position offset (m) in <b>user" +
            " body frame</b></body" +
            "></html" +
            ">"));
    jPanel5.setMinimumSize(new java.awt.Dimension(162, 100));
    jPanel5.setPreferredSize(new java.awt.Dimension(162, 100));
    java.awt.GridBagLayout jPanel5Layout = new java.awt.GridBagLayout();
    jPanel5Layout.columnWeights = new double[]{0.1, 0.3, 0.1, 0.3, 0.1, 0.3};
    jPanel5Layout.rowWeights = new double[]{0.1, 0.1};
    jPanel5.setLayout(jPanel5Layout);

    jLabel2.setText("Y =");
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 2;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
    gridBagConstraints.insets = new java.awt.Insets(0, 5, 0, 0);
    jPanel5.add(jLabel2, gridBagConstraints);

    jLabel1.setText("X =");
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
    gridBagConstraints.insets = new java.awt.Insets(0, 10, 0, 0);
    jPanel5.add(jLabel1, gridBagConstraints);

    jLabel3.setText("Z =");
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 4;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
    gridBagConstraints.insets = new java.awt.Insets(0, 5, 0, 0);
    jPanel5.add(jLabel3, gridBagConstraints);

    // These DecimalFormat formatters are replaced by PreciseDoubleFormatter in
    // setNavOutputPrecision, which the constructor calls after this method.
    jFormattedTextFieldX.setFormatterFactory(
        new javax.swing.text.DefaultFormatterFactory(
            new javax.swing.text.NumberFormatter(
                new java.text.DecimalFormat("#,##0.####"))));
    jFormattedTextFieldX.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
    jFormattedTextFieldX.setMaximumSize(new java.awt.Dimension(2147483647, 20));
    jFormattedTextFieldX.setMinimumSize(new java.awt.Dimension(50, 20));
    jFormattedTextFieldX.setPreferredSize(new java.awt.Dimension(50, 20));
    // The 0.0 default gives the Double value that the Number casts in checkFields and
    // sendConfiguration need before any retrieve.
    jFormattedTextFieldX.setValue(0.0);
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
    gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
    gridBagConstraints.insets = new java.awt.Insets(0, 5, 0, 5);
    jPanel5.add(jFormattedTextFieldX, gridBagConstraints);

    jFormattedTextFieldY.setFormatterFactory(
        new javax.swing.text.DefaultFormatterFactory(
            new javax.swing.text.NumberFormatter(
                new java.text.DecimalFormat("#,##0.####"))));
    jFormattedTextFieldY.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
    jFormattedTextFieldY.setMinimumSize(new java.awt.Dimension(50, 20));
    jFormattedTextFieldY.setPreferredSize(new java.awt.Dimension(50, 20));
    jFormattedTextFieldY.setValue(0.0);
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 3;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
    gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_START;
    gridBagConstraints.insets = new java.awt.Insets(0, 5, 0, 5);
    jPanel5.add(jFormattedTextFieldY, gridBagConstraints);

    jFormattedTextFieldZ.setFormatterFactory(
        new javax.swing.text.DefaultFormatterFactory(
            new javax.swing.text.NumberFormatter(
                new java.text.DecimalFormat("#,##0.####"))));
    jFormattedTextFieldZ.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
    jFormattedTextFieldZ.setMinimumSize(new java.awt.Dimension(50, 20));
    jFormattedTextFieldZ.setPreferredSize(new java.awt.Dimension(50, 20));
    jFormattedTextFieldZ.setValue(0.0);
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 5;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
    gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
    gridBagConstraints.insets = new java.awt.Insets(0, 5, 0, 10);
    jPanel5.add(jFormattedTextFieldZ, gridBagConstraints);

    // Index 0 is the IMU center and index 1 the housing mark. sendConfiguration turns the index
    // into flag bit 3, and updateOutputOffset compares it with that bit.
    jComboBoxLeverArmOrigin.setModel(new javax.swing.DefaultComboBoxModel<>(
        new String[]{"From center of IMU",
            "From IMU housing mark"}));
    jComboBoxLeverArmOrigin.addActionListener(
        new java.awt.event.ActionListener() {
          public void actionPerformed(java.awt.event.ActionEvent evt) {
            jComboBoxLeverArmOriginActionPerformed(evt);
          }
        });
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.gridwidth = 6;
    gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
    gridBagConstraints.insets = new java.awt.Insets(5, 10, 0, 0);
    jPanel5.add(jComboBoxLeverArmOrigin, gridBagConstraints);

    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
    gridBagConstraints.insets = new java.awt.Insets(10, 10, 10, 10);
    jPanel1.add(jPanel5, gridBagConstraints);

    jButtonQueryNavOutput.setText("Query");
    jButtonQueryNavOutput.addActionListener(
        new java.awt.event.ActionListener() {
          public void actionPerformed(java.awt.event.ActionEvent evt) {
            jButtonQueryNavOutputActionPerformed(evt);
          }
        });
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 4;
    gridBagConstraints.insets = new java.awt.Insets(5, 0, 5, 0);
    jPanel1.add(jButtonQueryNavOutput, gridBagConstraints);

    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 5;
    gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
    gridBagConstraints.insets = new java.awt.Insets(0, 15, 0, 15);
    jPanel1.add(jSeparator1, gridBagConstraints);

    jLabel20.setText("Max output rate (Hz):");
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_START;
    gridBagConstraints.insets = new java.awt.Insets(0, 25, 3, 0);
    jPanel1.add(jLabel20, gridBagConstraints);

    // The item order must match outputRateIndex and the index ranges in sendConfiguration, and the
    // items must parse as numbers, because the selected item is parsed when sending.
    jComboBoxOutputRate.setModel(new javax.swing.DefaultComboBoxModel<>(
        new String[]{"100", "50", "25", "20", "10", "5", "1"}));
    jComboBoxOutputRate.setMinimumSize(new java.awt.Dimension(70, 20));
    jComboBoxOutputRate.setPreferredSize(new java.awt.Dimension(70, 20));
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_START;
    gridBagConstraints.insets = new java.awt.Insets(0, 150, 3, 0);
    jPanel1.add(jComboBoxOutputRate, gridBagConstraints);

    // Integer formatter for the smoothing interval. The constructor replaces the 0.0 text with N/A
    // until extended content is known to be supported.
    jFormattedTextFieldSmoothTransitionInterval.setFormatterFactory(
        new javax.swing.text.DefaultFormatterFactory(
            new javax.swing.text.NumberFormatter(
                java.text.NumberFormat.getIntegerInstance())));
    jFormattedTextFieldSmoothTransitionInterval.setHorizontalAlignment(
        javax.swing.JTextField.RIGHT);
    jFormattedTextFieldSmoothTransitionInterval.setMinimumSize(
        new java.awt.Dimension(70, 20));
    jFormattedTextFieldSmoothTransitionInterval.setPreferredSize(
        new java.awt.Dimension(70, 20));
    jFormattedTextFieldSmoothTransitionInterval.setValue(0.0);
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 2;
    gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_START;
    gridBagConstraints.insets = new java.awt.Insets(8, 280, 3, 0);
    jPanel1.add(jFormattedTextFieldSmoothTransitionInterval, gridBagConstraints);

    jLabel21.setText("Smooth transition interval to RTK_FIXED (second)");
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 2;
    gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_START;
    gridBagConstraints.insets = new java.awt.Insets(8, 25, 3, 0);
    jPanel1.add(jLabel21, gridBagConstraints);

    jTabbedPane1.addTab("Nav Output", jPanel1);

    java.awt.GridBagLayout jPanel2Layout = new java.awt.GridBagLayout();
    jPanel2Layout.columnWeights = new double[]{0.5, 0.5};
    jPanel2Layout.rowWeights = new double[]{0.3, 0.1, 0.6};
    jPanel2.setLayout(jPanel2Layout);

    jLabel8.setText("Maximum dead-reckoning time (s):");
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
    gridBagConstraints.insets = new java.awt.Insets(30, 40, 10, 0);
    jPanel2.add(jLabel8, gridBagConstraints);

    jPanel4.setBorder(javax.swing.BorderFactory.createLineBorder(
        javax.swing.UIManager.getDefaults().getColor("scrollbar")));
    java.awt.GridBagLayout jPanel4Layout = new java.awt.GridBagLayout();
    jPanel4Layout.columnWeights = new double[]{0.5, 0.5};
    jPanel4Layout.rowWeights = new double[]{0.5, 0.5};
    jPanel4.setLayout(jPanel4Layout);

    // Heading initialization starts checked, and is replaced by the system's setting on the first
    // retrieve.
    jCheckBoxEnableHI.setSelected(true);
    jCheckBoxEnableHI.setText("Enable heading initialization from GNSS velocity");
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.gridwidth = 2;
    gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
    gridBagConstraints.insets = new java.awt.Insets(10, 15, 0, 15);
    jPanel4.add(jCheckBoxEnableHI, gridBagConstraints);

    jLabel7.setText("Minumum speed (m/s)");
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
    gridBagConstraints.insets = new java.awt.Insets(10, 15, 20, 15);
    jPanel4.add(jLabel7, gridBagConstraints);

    jFormattedTextFieldMinSpeed.setFormatterFactory(
        new javax.swing.text.DefaultFormatterFactory(
            new javax.swing.text.NumberFormatter(
                java.text.NumberFormat.getIntegerInstance())));
    jFormattedTextFieldMinSpeed.setMinimumSize(new java.awt.Dimension(70, 20));
    jFormattedTextFieldMinSpeed.setPreferredSize(new java.awt.Dimension(70, 20));
    // Defaults 4 and 60 stand until a configuration is retrieved. The integer formatter shows them
    // without decimals.
    jFormattedTextFieldMinSpeed.setValue(4.0);
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.insets = new java.awt.Insets(10, 40, 20, 15);
    jPanel4.add(jFormattedTextFieldMinSpeed, gridBagConstraints);

    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.gridwidth = 2;
    gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
    gridBagConstraints.anchor = java.awt.GridBagConstraints.SOUTHWEST;
    gridBagConstraints.insets = new java.awt.Insets(15, 25, 0, 25);
    jPanel2.add(jPanel4, gridBagConstraints);

    jFormattedTextFieldMaxDRKTime.setFormatterFactory(
        new javax.swing.text.DefaultFormatterFactory(
            new javax.swing.text.NumberFormatter(
                java.text.NumberFormat.getIntegerInstance())));
    jFormattedTextFieldMaxDRKTime.setMinimumSize(new java.awt.Dimension(70, 20));
    jFormattedTextFieldMaxDRKTime.setPreferredSize(new java.awt.Dimension(70, 20));
    jFormattedTextFieldMaxDRKTime.setValue(60.0);
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTH;
    gridBagConstraints.insets = new java.awt.Insets(30, 0, 10, 40);
    jPanel2.add(jFormattedTextFieldMaxDRKTime, gridBagConstraints);

    // A toggle button used only for its action: each click sends the query, whatever its pressed
    // state.
    jToggleButtonQueryNavControl.setText("Query");
    jToggleButtonQueryNavControl.addActionListener(
        new java.awt.event.ActionListener() {
          public void actionPerformed(java.awt.event.ActionEvent evt) {
            jToggleButtonQueryNavControlActionPerformed(evt);
          }
        });
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 2;
    gridBagConstraints.gridwidth = 2;
    gridBagConstraints.anchor = java.awt.GridBagConstraints.PAGE_START;
    gridBagConstraints.insets = new java.awt.Insets(0, 0, 10, 0);
    jPanel2.add(jToggleButtonQueryNavControl, gridBagConstraints);

    jTabbedPane1.addTab("Nav Control", jPanel2);

    java.awt.GridBagLayout jPanel3Layout = new java.awt.GridBagLayout();
    jPanel3Layout.columnWeights = new double[]{1.0};
    jPanel3Layout.rowWeights = new double[]{1.0};
    jPanel3.setLayout(jPanel3Layout);

    java.awt.GridBagLayout jPanel11Layout = new java.awt.GridBagLayout();
    jPanel11Layout.columnWeights = new double[]{1.0};
    jPanel11Layout.rowWeights = new double[]{0.1, 0.2, 0.1, 1.2};
    jPanel11.setLayout(jPanel11Layout);

    jScrollPane1.setMinimumSize(new java.awt.Dimension(23, 77));
    jScrollPane1.setOpaque(false);
    jScrollPane1.setPreferredSize(new java.awt.Dimension(0, 77));

    // Nine null cells that report Double as their column class. initIMUTable fills them with
    // SctfDouble and registers a renderer and an editor for Double.class.
    jTableIMU.setModel(new javax.swing.table.DefaultTableModel(
        new Object[][]{
            {null, null, null},
            {null, null, null},
            {null, null, null}
        },
        new String[]{"", "", ""}
    ) {
      Class[] types = new Class[]{
          java.lang.Double.class, java.lang.Double.class, java.lang.Double.class
      };

      public Class getColumnClass(int columnIndex) {
        return types[columnIndex];
      }
    });
    jTableIMU.setCellSelectionEnabled(true);
    jTableIMU.setFillsViewportHeight(true);
    jTableIMU.setOpaque(false);
    jTableIMU.setRowHeight(25);
    jTableIMU.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
    // Without a header, the table shows only the three matrix rows.
    jTableIMU.setTableHeader(null);
    jScrollPane1.setViewportView(jTableIMU);
    if (jTableIMU.getColumnModel().getColumnCount() > 0) {
      jTableIMU.getColumnModel().getColumn(0).setResizable(false);
      jTableIMU.getColumnModel().getColumn(0).setPreferredWidth(50);
      jTableIMU.getColumnModel().getColumn(1).setResizable(false);
      jTableIMU.getColumnModel().getColumn(1).setPreferredWidth(50);
      jTableIMU.getColumnModel().getColumn(2).setResizable(false);
      jTableIMU.getColumnModel().getColumn(2).setPreferredWidth(50);
    }

    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
    gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTH;
    gridBagConstraints.insets = new java.awt.Insets(0, 5, 10, 5);
    jPanel11.add(jScrollPane1, gridBagConstraints);

    jButtonQueryIMUMtrx.setText("Query IMU matrix");
    jButtonQueryIMUMtrx.addActionListener(
        new java.awt.event.ActionListener() {
          public void actionPerformed(java.awt.event.ActionEvent evt) {
            jButtonQueryIMUMtrxActionPerformed(evt);
          }
        });
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 2;
    gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTH;
    gridBagConstraints.insets = new java.awt.Insets(0, 0, 10, 0);
    jPanel11.add(jButtonQueryIMUMtrx, gridBagConstraints);

    jLabel9.setText(
        "<html><body><b>IMU frame</b> to <b>user body" +
            " frame</b> transformation matrix");
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
    gridBagConstraints.insets = new java.awt.Insets(10, 5, 0, 15);
    jPanel11.add(jLabel9, gridBagConstraints);

    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 3;
    jPanel11.add(jLabel12, gridBagConstraints);

    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
    jPanel3.add(jPanel11, gridBagConstraints);

    jTabbedPane1.addTab("IMU", jPanel3);

    java.awt.GridBagLayout jPanel9Layout = new java.awt.GridBagLayout();
    jPanel9Layout.columnWeights = new double[]{1.0};
    jPanel9Layout.rowWeights = new double[]{0.6, 0.4, 3.0};
    jPanel9.setLayout(jPanel9Layout);

    jPanel7.setBorder(javax.swing.BorderFactory.createTitledBorder(
        "<html><body>GNSS antenna lever-arm in <b>user" +
            " body frame</b></body" +
            "></html" +
            ">"));
    java.awt.GridBagLayout jPanel7Layout = new java.awt.GridBagLayout();
    jPanel7Layout.columnWeights = new double[]{0.2, 0.8};
    jPanel7Layout.rowWeights = new double[]{0.1, 0.8, 0.1, 0.1, 0.1};
    jPanel7.setLayout(jPanel7Layout);

    jScrollPane2.setMinimumSize(new java.awt.Dimension(23, 52));
    jScrollPane2.setPreferredSize(new java.awt.Dimension(452, 52));

    // Column 0 holds the antenna label and cannot be edited; columns 1 to 3 report Double, so they
    // get the SctfDouble renderer and editor.
    jTableAtn.setModel(new javax.swing.table.DefaultTableModel(
        new Object[][]{
            {null, null, null, null},
            {null, null, null, null}
        },
        new String[]{"", "", "", ""}
    ) {
      Class[] types = new Class[]{
          java.lang.String.class, java.lang.Double.class, java.lang.Double.class,
          java.lang.Double.class
      };
      boolean[] canEdit = new boolean[]{
          false, true, true, true
      };

      public Class getColumnClass(int columnIndex) {
        return types[columnIndex];
      }

      public boolean isCellEditable(int rowIndex, int columnIndex) {
        return canEdit[columnIndex];
      }
    });
    jTableAtn.setCellSelectionEnabled(true);
    jTableAtn.setFillsViewportHeight(true);
    jTableAtn.setRowHeight(25);
    jTableAtn.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
    jTableAtn.setTableHeader(null);
    jScrollPane2.setViewportView(jTableAtn);
    if (jTableAtn.getColumnModel().getColumnCount() > 0) {
      jTableAtn.getColumnModel().getColumn(0).setResizable(false);
      jTableAtn.getColumnModel().getColumn(0).setPreferredWidth(5);
      jTableAtn.getColumnModel().getColumn(1).setResizable(false);
      jTableAtn.getColumnModel().getColumn(1).setPreferredWidth(50);
      jTableAtn.getColumnModel().getColumn(2).setResizable(false);
      jTableAtn.getColumnModel().getColumn(2).setPreferredWidth(50);
      jTableAtn.getColumnModel().getColumn(3).setResizable(false);
      jTableAtn.getColumnModel().getColumn(3).setPreferredWidth(50);
    }

    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.gridwidth = 2;
    gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
    gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTH;
    gridBagConstraints.insets = new java.awt.Insets(0, 5, 10, 5);
    jPanel7.add(jScrollPane2, gridBagConstraints);

    // Same two origins as the output-offset combo; its index becomes flag bit 2 when sending and
    // selects the conversion in updateGNSSLeverArm.
    jComboBoxLeverArmOrigin2.setModel(new javax.swing.DefaultComboBoxModel<>(
        new String[]{"From center of IMU",
            "From IMU housing mark"}));
    jComboBoxLeverArmOrigin2.addActionListener(
        new java.awt.event.ActionListener() {
          public void actionPerformed(java.awt.event.ActionEvent evt) {
            jComboBoxLeverArmOrigin2ActionPerformed(evt);
          }
        });
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.gridwidth = 2;
    gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_START;
    gridBagConstraints.insets = new java.awt.Insets(10, 10, 10, 0);
    jPanel7.add(jComboBoxLeverArmOrigin2, gridBagConstraints);

    jButtonQueryLeverArm.setText("Query lever-arm");
    jButtonQueryLeverArm.addActionListener(
        new java.awt.event.ActionListener() {
          public void actionPerformed(java.awt.event.ActionEvent evt) {
            jButtonQueryLeverArmActionPerformed(evt);
          }
        });
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 4;
    gridBagConstraints.gridwidth = 2;
    gridBagConstraints.insets = new java.awt.Insets(10, 0, 10, 0);
    jPanel7.add(jButtonQueryLeverArm, gridBagConstraints);

    jLabel22.setText("First GNSS antenna lever-arm uncertainty (cm)");
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 2;
    gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_START;
    gridBagConstraints.insets = new java.awt.Insets(10, 10, 5, 0);
    jPanel7.add(jLabel22, gridBagConstraints);

    jLabel23.setText("Second GNSS antenna lever-arm uncertainty (cm)");
    jLabel23.setMinimumSize(new java.awt.Dimension(259, 28));
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 3;
    gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_START;
    gridBagConstraints.insets = new java.awt.Insets(5, 10, 10, 0);
    jPanel7.add(jLabel23, gridBagConstraints);

    jFormattedTextFieldFirstUncertainty.setFormatterFactory(
        new javax.swing.text.DefaultFormatterFactory(
            new javax.swing.text.NumberFormatter(
                java.text.NumberFormat.getIntegerInstance())));
    jFormattedTextFieldFirstUncertainty.setHorizontalAlignment(
        javax.swing.JTextField.RIGHT);
    jFormattedTextFieldFirstUncertainty.setMinimumSize(
        new java.awt.Dimension(70, 20));
    jFormattedTextFieldFirstUncertainty.setPreferredSize(
        new java.awt.Dimension(70, 20));
    jFormattedTextFieldFirstUncertainty.setValue(0);
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 2;
    gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_START;
    gridBagConstraints.insets = new java.awt.Insets(10, 0, 5, 0);
    jPanel7.add(jFormattedTextFieldFirstUncertainty, gridBagConstraints);

    jFormattedTextFieldSecondUncertainty.setFormatterFactory(
        new javax.swing.text.DefaultFormatterFactory(
            new javax.swing.text.NumberFormatter(
                java.text.NumberFormat.getIntegerInstance())));
    jFormattedTextFieldSecondUncertainty.setHorizontalAlignment(
        javax.swing.JTextField.RIGHT);
    jFormattedTextFieldSecondUncertainty.setMinimumSize(
        new java.awt.Dimension(70, 20));
    jFormattedTextFieldSecondUncertainty.setPreferredSize(
        new java.awt.Dimension(70, 20));
    jFormattedTextFieldSecondUncertainty.setValue(0);
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 3;
    gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_START;
    gridBagConstraints.insets = new java.awt.Insets(5, 0, 10, 0);
    jPanel7.add(jFormattedTextFieldSecondUncertainty, gridBagConstraints);

    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.gridwidth = 2;
    gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
    gridBagConstraints.insets = new java.awt.Insets(10, 5, 10, 5);
    jPanel9.add(jPanel7, gridBagConstraints);

    jPanel6.setBorder(javax.swing.BorderFactory.createTitledBorder(
        "GNSS Antenna Separation"));
    java.awt.GridBagLayout jPanel6Layout = new java.awt.GridBagLayout();
    jPanel6Layout.columnWeights = new double[]{1.0};
    jPanel6Layout.rowWeights = new double[]{1.0};
    jPanel6.setLayout(jPanel6Layout);

    // Four decimals. 0.6096 is the starting value until a separation reply arrives or the user
    // enters one.
    jFormattedTextFieldBaseLen.setFormatterFactory(
        new javax.swing.text.DefaultFormatterFactory(
            new javax.swing.text.NumberFormatter(
                new java.text.DecimalFormat("#,##0.0000"))));
    jFormattedTextFieldBaseLen.setMinimumSize(new java.awt.Dimension(70, 20));
    jFormattedTextFieldBaseLen.setPreferredSize(new java.awt.Dimension(70, 20));
    jFormattedTextFieldBaseLen.setValue(0.6096);
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
    gridBagConstraints.insets = new java.awt.Insets(10, 5, 10, 0);
    jPanel6.add(jFormattedTextFieldBaseLen, gridBagConstraints);

    jButtonSetAtnSep.setText("Set Separation");
    jButtonSetAtnSep.addActionListener(
        new java.awt.event.ActionListener() {
          public void actionPerformed(java.awt.event.ActionEvent evt) {
            jButtonSetAtnSepActionPerformed(evt);
          }
        });
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
    gridBagConstraints.insets = new java.awt.Insets(10, 100, 10, 0);
    jPanel6.add(jButtonSetAtnSep, gridBagConstraints);

    jLabel4.setText("m");
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
    gridBagConstraints.insets = new java.awt.Insets(0, 80, 0, 0);
    jPanel6.add(jLabel4, gridBagConstraints);

    jButtonQueryAtnSeparation.setText("Query");
    jButtonQueryAtnSeparation.addActionListener(
        new java.awt.event.ActionListener() {
          public void actionPerformed(java.awt.event.ActionEvent evt) {
            jButtonQueryAtnSeparationActionPerformed(evt);
          }
        });
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.insets = new java.awt.Insets(0, 0, 0, 15);
    jPanel6.add(jButtonQueryAtnSeparation, gridBagConstraints);

    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.gridwidth = 2;
    gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
    gridBagConstraints.insets = new java.awt.Insets(0, 5, 10, 5);
    jPanel9.add(jPanel6, gridBagConstraints);

    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 2;
    gridBagConstraints.gridwidth = 2;
    jPanel9.add(jLabel13, gridBagConstraints);

    jTabbedPane1.addTab("GNSS", jPanel9);

    java.awt.GridBagLayout jPanel10Layout = new java.awt.GridBagLayout();
    jPanel10Layout.columnWeights = new double[]{1.0};
    jPanel10Layout.rowWeights = new double[]{0.1, 0.1, 0.1, 0.1, 0.1, 0.1, 1.2};
    jPanel10.setLayout(jPanel10Layout);

    jCheckBoxDMIEnabled.setText("Enable DMI");
    jCheckBoxDMIEnabled.addActionListener(
        new java.awt.event.ActionListener() {
          public void actionPerformed(java.awt.event.ActionEvent evt) {
            jCheckBoxDMIEnabledActionPerformed(evt);
          }
        });
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_START;
    gridBagConstraints.insets = new java.awt.Insets(10, 15, 0, 0);
    jPanel10.add(jCheckBoxDMIEnabled, gridBagConstraints);

    jLabel14.setText("Scale factor (pulse/m)");
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_START;
    gridBagConstraints.insets = new java.awt.Insets(10, 15, 0, 0);
    jPanel10.add(jLabel14, gridBagConstraints);

    jLabel15.setText("DMI Lever Arm (m)");
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 2;
    gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_START;
    gridBagConstraints.insets = new java.awt.Insets(10, 15, 0, 0);
    jPanel10.add(jLabel15, gridBagConstraints);

    // Same two origins; its index becomes flag bit 4 when sending and selects the conversion in
    // updateDMILeverArms.
    jComboBoxLeverArmOrigin3.setModel(new javax.swing.DefaultComboBoxModel<>(
        new String[]{"From center of IMU",
            "From IMU housing mark"}));
    jComboBoxLeverArmOrigin3.addActionListener(
        new java.awt.event.ActionListener() {
          public void actionPerformed(java.awt.event.ActionEvent evt) {
            jComboBoxLeverArmOrigin3ActionPerformed(evt);
          }
        });
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 2;
    gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_START;
    gridBagConstraints.insets = new java.awt.Insets(10, 120, 0, 0);
    jPanel10.add(jComboBoxLeverArmOrigin3, gridBagConstraints);

    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 6;
    jPanel10.add(jLabel16, gridBagConstraints);

    // This formatter on the scale factor, like those on the DMI lever arms below, is replaced in
    // setDMISettingPrecision.
    jFormattedTextFieldScaleFactor.setFormatterFactory(
        new javax.swing.text.DefaultFormatterFactory(
            new javax.swing.text.NumberFormatter(
                new java.text.DecimalFormat(""))));
    jFormattedTextFieldScaleFactor.setHorizontalAlignment(
        javax.swing.JTextField.RIGHT);
    jFormattedTextFieldScaleFactor.setMinimumSize(new java.awt.Dimension(80, 20));
    jFormattedTextFieldScaleFactor.setPreferredSize(new java.awt.Dimension(120, 20));
    jFormattedTextFieldScaleFactor.setValue(0.0);
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_START;
    gridBagConstraints.insets = new java.awt.Insets(10, 140, 0, 0);
    jPanel10.add(jFormattedTextFieldScaleFactor, gridBagConstraints);

    java.awt.GridBagLayout jPanel12Layout = new java.awt.GridBagLayout();
    jPanel12Layout.columnWeights = new double[]{0.1, 0.3, 0.1, 0.3, 0.1, 0.3};
    jPanel12Layout.rowWeights = new double[]{1.0};
    jPanel12.setLayout(jPanel12Layout);

    jLabel17.setText("X = ");
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_START;
    gridBagConstraints.insets = new java.awt.Insets(0, 15, 0, 0);
    jPanel12.add(jLabel17, gridBagConstraints);

    jLabel18.setText("Y = ");
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 2;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_START;
    gridBagConstraints.insets = new java.awt.Insets(0, 10, 0, 0);
    jPanel12.add(jLabel18, gridBagConstraints);

    jLabel19.setText("Z = ");
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 4;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_START;
    gridBagConstraints.insets = new java.awt.Insets(0, 10, 0, 0);
    jPanel12.add(jLabel19, gridBagConstraints);

    jFormattedTextFieldDMILAX.setFormatterFactory(
        new javax.swing.text.DefaultFormatterFactory(
            new javax.swing.text.NumberFormatter(
                new java.text.DecimalFormat(""))));
    jFormattedTextFieldDMILAX.setHorizontalAlignment(
        javax.swing.JTextField.RIGHT);
    jFormattedTextFieldDMILAX.setMinimumSize(new java.awt.Dimension(80, 20));
    jFormattedTextFieldDMILAX.setPreferredSize(new java.awt.Dimension(80, 20));
    jFormattedTextFieldDMILAX.setValue(0.0);
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
    gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_START;
    gridBagConstraints.insets = new java.awt.Insets(0, 5, 0, 5);
    jPanel12.add(jFormattedTextFieldDMILAX, gridBagConstraints);

    jFormattedTextFieldDMILAY.setFormatterFactory(
        new javax.swing.text.DefaultFormatterFactory(
            new javax.swing.text.NumberFormatter(
                new java.text.DecimalFormat(""))));
    jFormattedTextFieldDMILAY.setHorizontalAlignment(
        javax.swing.JTextField.RIGHT);
    jFormattedTextFieldDMILAY.setMinimumSize(new java.awt.Dimension(80, 20));
    jFormattedTextFieldDMILAY.setPreferredSize(new java.awt.Dimension(80, 20));
    jFormattedTextFieldDMILAY.setValue(0.0);
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 3;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
    gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_START;
    gridBagConstraints.insets = new java.awt.Insets(0, 5, 0, 5);
    jPanel12.add(jFormattedTextFieldDMILAY, gridBagConstraints);

    jFormattedTextFieldDMILAZ.setFormatterFactory(
        new javax.swing.text.DefaultFormatterFactory(
            new javax.swing.text.NumberFormatter(
                new java.text.DecimalFormat(""))));
    jFormattedTextFieldDMILAZ.setHorizontalAlignment(
        javax.swing.JTextField.RIGHT);
    jFormattedTextFieldDMILAZ.setMinimumSize(new java.awt.Dimension(80, 20));
    jFormattedTextFieldDMILAZ.setPreferredSize(new java.awt.Dimension(80, 20));
    jFormattedTextFieldDMILAZ.setValue(0.0);
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 5;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
    gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_START;
    gridBagConstraints.insets = new java.awt.Insets(0, 5, 0, 15);
    jPanel12.add(jFormattedTextFieldDMILAZ, gridBagConstraints);

    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 3;
    gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
    gridBagConstraints.insets = new java.awt.Insets(10, 0, 0, 0);
    jPanel10.add(jPanel12, gridBagConstraints);

    jButtonQueryDMISettings.setText("Query DMI Settings");
    jButtonQueryDMISettings.addActionListener(
        new java.awt.event.ActionListener() {
          public void actionPerformed(java.awt.event.ActionEvent evt) {
            jButtonQueryDMISettingsActionPerformed(evt);
          }
        });
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 5;
    gridBagConstraints.insets = new java.awt.Insets(10, 0, 10, 0);
    jPanel10.add(jButtonQueryDMISettings, gridBagConstraints);

    jFormattedTextFieldDMILeverArmUncertainty.setFormatterFactory(
        new javax.swing.text.DefaultFormatterFactory(
            new javax.swing.text.NumberFormatter(
                java.text.NumberFormat.getIntegerInstance())));
    jFormattedTextFieldDMILeverArmUncertainty.setHorizontalAlignment(
        javax.swing.JTextField.RIGHT);
    jFormattedTextFieldDMILeverArmUncertainty.setMinimumSize(
        new java.awt.Dimension(70, 20));
    jFormattedTextFieldDMILeverArmUncertainty.setPreferredSize(
        new java.awt.Dimension(70, 20));
    // Integer formatter with a 0 default. The constructor shows N/A instead until extended content
    // is enabled.
    jFormattedTextFieldDMILeverArmUncertainty.setValue(0);
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 4;
    gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_START;
    gridBagConstraints.insets = new java.awt.Insets(10, 165, 0, 0);
    jPanel10.add(jFormattedTextFieldDMILeverArmUncertainty, gridBagConstraints);

    jLabel24.setText("Lever-arm Uncertainty (cm)");
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 4;
    gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_START;
    gridBagConstraints.insets = new java.awt.Insets(10, 15, 0, 0);
    jPanel10.add(jLabel24, gridBagConstraints);

    jTabbedPane1.addTab("DMI", jPanel10);

    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
    getContentPane().add(jTabbedPane1, gridBagConstraints);

    jButtonSend.setText("Send to System");
    jButtonSend.addActionListener(
        new java.awt.event.ActionListener() {
          public void actionPerformed(java.awt.event.ActionEvent evt) {
            jButtonSendActionPerformed(evt);
          }
        });
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 2;
    gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
    gridBagConstraints.insets = new java.awt.Insets(15, 0, 10, 20);
    getContentPane().add(jButtonSend, gridBagConstraints);

    jPanel8.setBorder(javax.swing.BorderFactory.createTitledBorder(
        "IMU to housing mark l" +
            "ever-arm (m)"));
    jPanel8.setMinimumSize(new java.awt.Dimension(180, 50));
    java.awt.GridBagLayout jPanel8Layout = new java.awt.GridBagLayout();
    jPanel8Layout.columnWeights = new double[]{0.1, 0.1, 0.1, 0.1, 0.1, 0.1};
    jPanel8Layout.rowWeights = new double[]{1.0};
    jPanel8.setLayout(jPanel8Layout);

    jLabel5.setText("X =");
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 3);
    jPanel8.add(jLabel5, gridBagConstraints);

    jLabel6.setText("Y =");
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 2;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.insets = new java.awt.Insets(5, 3, 5, 3);
    jPanel8.add(jLabel6, gridBagConstraints);

    jLabel10.setText("Z =");
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 4;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.insets = new java.awt.Insets(5, 3, 5, 3);
    jPanel8.add(jLabel10, gridBagConstraints);

    // Read-only and without a border, so they read as labels. Only InternalLeverArmListener writes
    // them, and setLeverArmNA sets them to N/A.
    jTextFieldILAX.setEditable(false);
    jTextFieldILAX.setBackground(new java.awt.Color(255, 255, 255));
    jTextFieldILAX.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
    jTextFieldILAX.setBorder(null);
    jTextFieldILAX.setMinimumSize(new java.awt.Dimension(50, 20));
    jTextFieldILAX.setPreferredSize(new java.awt.Dimension(50, 20));
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
    gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_START;
    gridBagConstraints.insets = new java.awt.Insets(5, 0, 5, 0);
    jPanel8.add(jTextFieldILAX, gridBagConstraints);

    jTextFieldILAY.setEditable(false);
    jTextFieldILAY.setBackground(new java.awt.Color(255, 255, 255));
    jTextFieldILAY.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
    jTextFieldILAY.setBorder(null);
    jTextFieldILAY.setMinimumSize(new java.awt.Dimension(50, 20));
    jTextFieldILAY.setPreferredSize(new java.awt.Dimension(50, 20));
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 3;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
    gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_START;
    gridBagConstraints.insets = new java.awt.Insets(5, 0, 5, 0);
    jPanel8.add(jTextFieldILAY, gridBagConstraints);

    jTextFieldILAZ.setEditable(false);
    jTextFieldILAZ.setBackground(new java.awt.Color(255, 255, 255));
    jTextFieldILAZ.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
    jTextFieldILAZ.setBorder(null);
    jTextFieldILAZ.setMinimumSize(new java.awt.Dimension(50, 20));
    jTextFieldILAZ.setPreferredSize(new java.awt.Dimension(50, 20));
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 5;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
    gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_START;
    gridBagConstraints.insets = new java.awt.Insets(5, 0, 5, 5);
    jPanel8.add(jTextFieldILAZ, gridBagConstraints);

    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
    gridBagConstraints.insets = new java.awt.Insets(10, 10, 10, 10);
    getContentPane().add(jPanel8, gridBagConstraints);

    jButtonRetrieve.setText("Retrieve System Settings");
    jButtonRetrieve.addActionListener(
        new java.awt.event.ActionListener() {
          public void actionPerformed(java.awt.event.ActionEvent evt) {
            jButtonRetrieveActionPerformed(evt);
          }
        });
    // The three action buttons share grid cell (0, 2) and are kept apart only by their anchors and
    // right insets.
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 2;
    gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
    gridBagConstraints.insets = new java.awt.Insets(15, 0, 10, 150);
    getContentPane().add(jButtonRetrieve, gridBagConstraints);

    jButtonRestore.setText("Reset to Default");
    jButtonRestore.addActionListener(
        new java.awt.event.ActionListener() {
          public void actionPerformed(java.awt.event.ActionEvent evt) {
            jButtonRestoreActionPerformed(evt);
          }
        });
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 2;
    gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_END;
    gridBagConstraints.insets = new java.awt.Insets(15, 10, 10, 330);
    getContentPane().add(jButtonRestore, gridBagConstraints);

    // pack sizes the frame from the preferred sizes set above.
    pack();
  }

  /**
   * Runs in this order: port check, confirmation, checkFields, then building and writing the
   * message, then registering sendConfCallback. The callback reports the result and, on ACK,
   * updates curConf.
   */
  private void jButtonSendActionPerformed(final java.awt.event.ActionEvent evt) {
    if (!ComPortSettings.portIsOpen()) {
      JOptionPane.showMessageDialog(this, "Port is closed");
      return;
    }
    final int res = JOptionPane.showConfirmDialog(this, "Save the configurations " +
        "into the system?", null, JOptionPane.YES_NO_OPTION);
    if (res == JOptionPane.YES_OPTION) {
      if (!checkFields()) {
        return;
      }
      sendConfiguration();
      AckQueue.addCallback(sendConfCallback);
    }
  }

  private void jComboBoxILAActionPerformed(final java.awt.event.ActionEvent evt) {

  }

  /**
   * setAntennaSeparation sends the value, or reports a closed port or bad input. Afterwards, the
   * field's current value is passed to EasyConfigurationFrame.
   */
  private void jButtonSetAtnSepActionPerformed(final java.awt.event.ActionEvent evt) {
    setAntennaSeparation();
    EasyConfigurationFrame.getInstance().updateAtnSeparation(
        ((Number) jFormattedTextFieldBaseLen.getValue()).floatValue());
  }

  private void jButtonQueryIMUMtrxActionPerformed(final java.awt.event.ActionEvent evt) {
    queryIMUMatrix();
  }

  private void jButtonQueryNavOutputActionPerformed(final java.awt.event.ActionEvent evt) {
    queryOutputPosition();
  }

  private void jButtonQueryAtnSeparationActionPerformed(final java.awt.event.ActionEvent evt) {
    queryAntennaSeparation();
  }

  private void jButtonQueryLeverArmActionPerformed(final java.awt.event.ActionEvent evt) {
    queryGNSSLeverArm();
  }

  private void jButtonQueryDMISettingsActionPerformed(final java.awt.event.ActionEvent evt) {
    queryDMISettings();
  }

  private void jToggleButtonQueryNavControlActionPerformed(final java.awt.event.ActionEvent evt) {
    queryNavControl();
  }

  /**
   * The separation reply is made silent so it fills the field. silentRetrieve is not set here, so
   * the configuration reply normally ends with the completion notice.
   */
  private void jButtonRetrieveActionPerformed(final java.awt.event.ActionEvent evt) {
    if (!ComPortSettings.portIsOpen()) {
      JOptionPane.showMessageDialog(this, "Port is closed");
      return;
    }
    final int res = JOptionPane.showConfirmDialog(this, "Retrieve all " +
        "configurations from the system?", null, JOptionPane.YES_NO_OPTION);
    if (res == JOptionPane.YES_OPTION) {
      retrieveAll();
      queryAntennaSeparation();
      silentAtnSepRetrieve = true;
    }
  }

  /**
   * The restore request is sent only after confirmation. restoreCallBack then re-reads the
   * configuration on ACK.
   */
  private void jButtonRestoreActionPerformed(final java.awt.event.ActionEvent evt) {
    if (!ComPortSettings.portIsOpen()) {
      JOptionPane.showMessageDialog(this, "Port is closed");
      return;
    }
    final int res = JOptionPane.showConfirmDialog(this, "Reset configurations " +
        "to factory settings? This will overwrite the\n system's current user " +
        "configuration" +
        "with the factory one.", null,
        JOptionPane.YES_NO_OPTION);
    if (res == JOptionPane.YES_OPTION) {
      restore();
      AckQueue.addCallback(restoreCallBack);
    }
  }

  /**
   * The origin combo handlers convert nothing until a configuration is received; the combos start
   * disabled until a valid internal lever arm is received.
   */
  private void jComboBoxLeverArmOrigin2ActionPerformed(final java.awt.event.ActionEvent evt) {
    if (curConf != null) {
      // The values are recomputed from curConf's stored lever arms. Antenna values typed into the
      // table but not yet sent are therefore replaced when the origin changes.
      updateGNSSLeverArm(curConf.getGNSSLeverArm());
    }
  }

  private void jComboBoxLeverArmOriginActionPerformed(final java.awt.event.ActionEvent evt) {
    if (curConf != null) {
      // Typed but unsent offset values are likewise overwritten, with curConf's stored offset
      // expressed in the newly chosen origin.
      updateOutputOffset(curConf.getOutputPosOffset());
    }
  }

  private void jComboBoxLeverArmOrigin3ActionPerformed(final java.awt.event.ActionEvent evt) {
    if (curConf != null) {
      // Passing curConf keeps the lever arm, the matrix and the flag from one configuration.
      updateDMILeverArms(curConf);
    }
  }

  private void jCheckBoxDMIEnabledActionPerformed(final java.awt.event.ActionEvent evt) {

  }

  private void jCheckBoxEnableSPPActionPerformed(final java.awt.event.ActionEvent evt) {

  }

  private javax.swing.ButtonGroup buttonGroup1;
  private javax.swing.ButtonGroup buttonGroup2;
  private javax.swing.JButton jButtonQueryAtnSeparation;
  private javax.swing.JButton jButtonQueryDMISettings;
  private javax.swing.JButton jButtonQueryIMUMtrx;
  private javax.swing.JButton jButtonQueryLeverArm;
  private javax.swing.JButton jButtonQueryNavOutput;
  private javax.swing.JButton jButtonRestore;
  private javax.swing.JButton jButtonRetrieve;
  private javax.swing.JButton jButtonSend;
  private javax.swing.JButton jButtonSetAtnSep;
  private javax.swing.JCheckBox jCheckBoxDMIEnabled;
  private javax.swing.JCheckBox jCheckBoxEnableHI;
  private javax.swing.JCheckBox jCheckBoxEnableSPP;
  private javax.swing.JComboBox<String> jComboBoxILA;
  /**
   * Origin for the output offset: index 1 means housing mark and feeds flag bit 3. It is enabled
   * by InternalLeverArmListener.
   */
  private javax.swing.JComboBox<String> jComboBoxLeverArmOrigin;
  /**
   * Origin for the GNSS antenna lever arms: index 1 feeds flag bit 2.
   */
  private javax.swing.JComboBox<String> jComboBoxLeverArmOrigin2;
  /**
   * Origin for the DMI lever arm: index 1 feeds flag bit 4. updateDMISetting resets it to index 0.
   */
  private javax.swing.JComboBox<String> jComboBoxLeverArmOrigin3;
  /**
   * The selected index drives both the rate sent and the adjustment chosen in sendConfiguration.
   */
  private javax.swing.JComboBox<String> jComboBoxOutputRate;
  private javax.swing.JComboBox<String> jComboBoxPorts;
  private javax.swing.JFormattedTextField jFormattedTextFieldBaseLen;
  private javax.swing.JFormattedTextField jFormattedTextFieldDMILAX;
  private javax.swing.JFormattedTextField jFormattedTextFieldDMILAY;
  private javax.swing.JFormattedTextField jFormattedTextFieldDMILAZ;
  private javax.swing.JFormattedTextField jFormattedTextFieldDMILeverArmUncertainty;
  private javax.swing.JFormattedTextField jFormattedTextFieldFirstUncertainty;
  private javax.swing.JFormattedTextField jFormattedTextFieldMaxDRKTime;
  private javax.swing.JFormattedTextField jFormattedTextFieldMinSpeed;
  private javax.swing.JFormattedTextField jFormattedTextFieldScaleFactor;
  private javax.swing.JFormattedTextField jFormattedTextFieldSecondUncertainty;
  private javax.swing.JFormattedTextField jFormattedTextFieldSmoothTransitionInterval;
  private javax.swing.JFormattedTextField jFormattedTextFieldX;
  private javax.swing.JFormattedTextField jFormattedTextFieldY;
  private javax.swing.JFormattedTextField jFormattedTextFieldZ;
  private javax.swing.JLabel jLabel1;
  private javax.swing.JLabel jLabel10;
  private javax.swing.JLabel jLabel11;
  private javax.swing.JLabel jLabel12;
  private javax.swing.JLabel jLabel13;
  private javax.swing.JLabel jLabel14;
  private javax.swing.JLabel jLabel15;
  private javax.swing.JLabel jLabel16;
  private javax.swing.JLabel jLabel17;
  private javax.swing.JLabel jLabel18;
  private javax.swing.JLabel jLabel19;
  private javax.swing.JLabel jLabel2;
  private javax.swing.JLabel jLabel20;
  private javax.swing.JLabel jLabel21;
  private javax.swing.JLabel jLabel22;
  private javax.swing.JLabel jLabel23;
  private javax.swing.JLabel jLabel24;
  private javax.swing.JLabel jLabel3;
  private javax.swing.JLabel jLabel4;
  private javax.swing.JLabel jLabel5;
  private javax.swing.JLabel jLabel6;
  private javax.swing.JLabel jLabel7;
  private javax.swing.JLabel jLabel8;
  private javax.swing.JLabel jLabel9;
  private javax.swing.JPanel jPanel1;
  private javax.swing.JPanel jPanel10;
  private javax.swing.JPanel jPanel11;
  private javax.swing.JPanel jPanel12;
  private javax.swing.JPanel jPanel2;
  private javax.swing.JPanel jPanel3;
  private javax.swing.JPanel jPanel4;
  private javax.swing.JPanel jPanel5;
  private javax.swing.JPanel jPanel6;
  private javax.swing.JPanel jPanel7;
  private javax.swing.JPanel jPanel8;
  private javax.swing.JPanel jPanel9;
  private javax.swing.JRadioButton jRadioButton1;
  private javax.swing.JRadioButton jRadioButton2;
  private javax.swing.JRadioButton jRadioButton3;
  private javax.swing.JRadioButton jRadioButton4;
  private javax.swing.JScrollPane jScrollPane1;
  private javax.swing.JScrollPane jScrollPane2;
  private javax.swing.JScrollPane jScrollPane3;
  private javax.swing.JSeparator jSeparator1;
  private javax.swing.JTabbedPane jTabbedPane1;
  private javax.swing.JTable jTableAtn;
  private javax.swing.JTable jTableIMU;
  private javax.swing.JTable jTablePortSelection;
  /**
   * Display of inLArm; its text is also what ConfigurationListener passes to
   * EasyConfigurationFrame.checkInLeverArm.
   */
  private javax.swing.JTextField jTextFieldILAX;
  private javax.swing.JTextField jTextFieldILAY;
  private javax.swing.JTextField jTextFieldILAZ;
  private javax.swing.JToggleButton jToggleButtonQueryNavControl;
}
