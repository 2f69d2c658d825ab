/*
 * Runs a three-step wizard in a CardLayout: first the sensor axes against the vehicle frame, then
 * the two GNSS antenna lever arms and the antenna separation, then the output rate and a table of
 * output ports for each message. The constructor reads the message list from a resource, builds
 * the port table model over icd_msgs and icd_ports, fills the static orientation maps and seeds
 * the antenna table. updateConfiguration pushes a received Msg060D back into the controls. Save
 * turns the controls into a copy of ConfigureFrame.curConf and writes it through ComPortSettings,
 * then sends the separation. It then registers sendConfCallback on AckQueue, and that callback
 * hands sentConf to ConfigureFrame once the ack arrives.
 */
package beltara.gui;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Image;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.function.Function;

import javax.imageio.ImageIO;
import javax.swing.DefaultCellEditor;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;

import beltara.api.Ack;
import beltara.api.Message;
import beltara.api.Msg060C_07;
import beltara.api.Msg060D;
import beltara.messagequeue.AckQueue;

/**
 * One instance is kept in the static instance field. Other frames reach it through getInstance to
 * feed it the current receiver configuration, the separation and the lever-arm validity.
 */
public class EasyConfigurationFrame extends javax.swing.JInternalFrame {
    /**
     * This is the content pane's own CardLayout, cast in the constructor. Cards are added as
     * card2, card3, card4, and that order is the order goNext and goBack walk through.
     */
    private CardLayout layout;
    
    /**
     * Holds a number plus the notation it was typed in: notation is 0 for fixed, 1 for 'e', and 2
     * for 'E'.
     */
    private class SctfDouble{
        public double value;
        public int notation;
        /**
         * value is the parsed number and notation only picks the display format. Two instances
         * with the same value can therefore render differently.
         */
        public SctfDouble(double _value, int _notation){
            this.value = _value;
            this.notation = _notation;
        }
    }


    /**
     * The cell renderer with precise number
     */
    private class PreciseDoubleRender extends DefaultTableCellRenderer {
        /**
         * precision is the digit count for fixed notation and precision_sc the count for the 'e'
         * and 'E' forms. The no-argument constructor assigns only precision.
         */
        private int precision, precision_sc;
        /**
         * Used as the scientific digit count by the one-argument constructor, which is the one
         * initGNSSAtnTable calls.
         */
        private final int default_prec_sc = 6;
        public PreciseDoubleRender() {
            super();
            this.precision = 3;
        }
        /**
         * With 4, as initGNSSAtnTable passes, a fixed value of 0.5 shows as "0.5000" and an 'e'
         * value of 1500 shows as "1.500000e+03".
         */
        public PreciseDoubleRender(int _precision) {
            super();
            this.precision = _precision;
            this.precision_sc = default_prec_sc;
        }
        public PreciseDoubleRender(int _precision, int _precision_sc) {
            super();
            this.precision = _precision;
            this.precision_sc = _precision_sc;
        }
        @Override
        public void setValue(Object value) {
            // The cast throws ClassCastException for any non-null cell value that is not a
            // SctfDouble. The antenna table cells are filled with SctfDouble by initGNSSAtnTable,
            // updateGNSSLeverArms and the editor below.
            SctfDouble sctfd = (SctfDouble)value;
            if(sctfd == null){
                setText("");
                return;
            }
            // A notation outside 0 to 2 leaves the format empty. String.format then returns "" and
            // the cell shows blank.
            String format = "";
            switch (sctfd.notation){
                case 0: format = "%."+precision+"f"; break;
                case 1: format = "%."+precision_sc+"e"; break;
                case 2: format = "%."+precision_sc+"E"; break;
            }
            
            // String.format uses the default locale, so the decimal separator follows the platform
            // locale.
            setText(String.format(format, sctfd.value));
        }
    }
    
    /**
     * A cell editor that loads the cell value and selects all when edit
     */
    private class SelectAllCellEditor extends DefaultCellEditor {

        /**
         * Field initializers run after super(new JTextField()) returns, so getComponent here
         * already yields that text field.
         */
        JTextField tf = (JTextField) this.getComponent();

        public SelectAllCellEditor() {
            super(new JTextField());
        }

        @Override
        public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
            JTextField ec = (JTextField) this.editorComponent;
            // The editor shows the raw double from Double.toString, not the rendered text. A value
            // of 15000000 therefore edits as "1.5E7", and committing it unchanged stores notation
            // 2.
            ec.setText(Double.toString(((SctfDouble) value).value));
            // Selecting everything only for a selected cell means typing into it replaces the
            // whole number.
            if (isSelected) {
                ec.selectAll();
            }
            return editorComponent;
        }

        @Override
        public Object getCellEditorValue() {
            JTextField tf = (JTextField) this.getComponent();
            String input = tf.getText();
            SctfDouble v = null;
            try {
                double value = Double.parseDouble(input);
                // 'e' is tested before 'E'. "1e3" gives notation 1, "1E3" gives 2 and "2.5" gives
                // 0, and the value is 1000.0 in both scientific cases.
                int notation = input.contains("e")?1:input.contains("E")?2:0;
                v = new SctfDouble(value, notation);
            } catch (NumberFormatException e) {
                // A null return means unparsable text. stopCellEditing refuses such text, so a
                // normal commit never stores null.
                v = null;
            }
            return v;
        }

        @Override
        public boolean stopCellEditing() {
            JTextField tf = (JTextField) this.getComponent();
            String input = tf.getText();
            try {
                // The colour is reset first, so a field turned red by an earlier bad entry goes
                // back to black once the text parses.
                tf.setForeground(Color.BLACK);
                Double.parseDouble(input);
                return super.stopCellEditing();
            } catch (NumberFormatException e) {
                // Returning false keeps the editor open. checkFields depends on that to block the
                // Next button.
                tf.setForeground(Color.red);
                return false;
            }
        }
    }

    /**
     * One JCheckBox instance paints every Boolean cell. Its enabled state is recomputed on each
     * paint from the model's isCellEditable, so the last column greys out while any other port in
     * the row is checked.
     */
    private class PortsRenderer extends JCheckBox implements TableCellRenderer {

        @Override
        public Component getTableCellRendererComponent(
                JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {

            // Unboxing needs a non-null Boolean. The port model returns entries of icd_ports,
            // which loadMessageIDandPort always fills with true or false.
            setSelected((Boolean) value);
            if (!table.isCellEditable(row, column)) {
                setEnabled(false);
            } else {
                setEnabled(true);
            }

            return this;
        }
    }
    
    //IMU HOUSING MAPS
    private static final Map<String, String> axis_map = new HashMap<>();
    /**
     * The key is the X choice, a space, then the Y choice, and the value is the only Z that
     * completes the frame. There are 24 entries, six X choices times four perpendicular Y choices,
     * and each gives Z = X × Y with Front, Right and Down as the positive axes, for example "Front
     * Right" → "Down". These static maps are filled per instance in initIMUSelectionPart, and each
     * later construction re-puts the same pairs.
     */
    private static final Map<String, String> orientation_map = new HashMap<>();
    
    /**
     * +1 for Front, Right and Down and -1 for their opposites. Together with the row map this
     * fixes which single entry of a matrix column is nonzero and its sign.
     */
    private static final Map<String, Double> matrix_sign_map = new HashMap<>();
    /**
     * Front and Back use row 0, Right and Left row 1, Down and Up row 2. updateIMUSelections
     * inverts this with index 2*row plus 0 for +1 or 1 for -1. Up, for example, is row 2 with sign
     * -1, giving index 5, which is "Up" in the combo order.
     */
    private static final Map<String, Integer> matrix_row_map = new HashMap<>();
    /**
     * Holds the last accepted X direction. It starts as "" so the first real selection always
     * differs, and the Y handler builds its orientation key from it.
     */
    private String x = "";

    //ICD, PORTS
    private List<String> icd_msgs = new ArrayList<>();
    /**
     * Holds one list per message, four booleans in column order Ethernet, UART0, UART1, Internal.
     * The port table model reads and writes these lists directly, so they hold the table's state.
     */
    private List<List<Boolean>> icd_ports = new ArrayList<>();
    
    /**
     * Set at the end of the constructor. getInstance returns null before any frame exists and the
     * most recent frame afterwards.
     */
    static private EasyConfigurationFrame instance;
    /**
     * Written at the end of save(). The ack callback reads it, and the Save handler calls save()
     * before it registers that callback.
     */
    private Msg060D sentConf;

    //When sending the configuration to the receiver, whether the IMU mark to
    //antenna offset is available
    private boolean intLAValid = false;
    
    //Callback for the ack of the sent configuration
    private Function<Ack, Void> sendConfCallback = ack -> {
        // Runs once an Ack is handed to the callback. Only ACK copies sentConf into
        // ConfigureFrame, both into its static curConf and into its controls. Any status other
        // than ACK or NACK leaves msg empty and shows an empty dialog.
        String msg = "";
        switch (ack.getStatus()) {
            case ACK:
                msg = "Configuration finished.\nFor this to take effect, restart the system. (power off and power on)";
                ConfigureFrame.curConf = sentConf;
                ConfigureFrame.getInstance().updateConfiguration(sentConf);
                break;
            case NACK:
                msg = "Configuration failed.";
                break;
        }
        // A lambda has no this of its own, so this is the frame and the dialog is centred on it.
        JOptionPane.showMessageDialog(this, msg);
        // Function needs a return value, and Void allows only null.
        return null;
    };
    
    
    
    
    public EasyConfigurationFrame() {
        initComponents();
        layout = (CardLayout)getContentPane().getLayout();
        
        // loadMessageIDandPort must run before initPortSelectionTable, because the new model's
        // getColumnCount reads icd_ports.get(0) as soon as it is set on the table.
        this.loadMessageIDandPort();
        this.initPortSelectionTable();
        this.initIMUSelectionPart();
        this.initGNSSAtnTable();
        
        // Next on the first card stays off until the Y handler runs. That handler also fills Z, so
        // generateIMUMatrix later finds all three combos set.
        jButtonNext1.setEnabled(false);
        
        instance = this;
    }
    
    public static EasyConfigurationFrame getInstance() {
        return instance;
    }
    
    /**
     * Maps a rate in Hz to an index into the rate combo's list 100, 50, 25, 20, 10, 5, 1, using
     * strict greater-than. getOutputRate stores rates slightly above nominal, so a round trip
     * lands on the same index: 50 → 51.28 → stored 512 → 51.2 → index 1. A rate of exactly 50.0
     * would give index 2.
     */
    private int outputRateIndex(double rate) {
        if (rate > 100) {
            return 0;
        } else if (rate > 50) {
            return 1;
        } else if (rate > 25) {
            return 2;
        } else if (rate > 20) {
            return 3;
        } else if (rate > 10) {
            return 4;
        } else if (rate > 5) {
            return 5;
        } else {
            return 6;
        }
    }
    
    /**
     * Turns a port column name into its bit in the mask byte, matching the name exactly and
     * case-sensitively. Any other name, including the label column's, gives 0 and adds no bit.
     * "CANBUS" has a bit here but the port table has no such column.
     */
    private int getPort(String port) {
        if (port.equals("Ethernet")) {
            return 0x0001;
        } else if (port.equals("UART0")) {
            return 0x0002;
        } else if (port.equals("UART1")) {
            return 0x0004;
        } else if (port.equals("CANBUS")) {
            return 0x0010;
        } else if (port.equals("Internal")) {
            return 0x0080;
        } else {
            return 0x0000;
        }
    }
    
    /*Set check boxes of ports for each ICD*/
    private void updateICDPorts(final Msg060D msg060D) {
        // The ports array holds pairs of message ID and port mask. Rows and pairs are walked
        // together, and the row index only moves on when the pair's ID matches the current row.
        // Both sequences must therefore be in the same order, and pairs for IDs with no row are
        // skipped. For rows 1 and 3 with pairs (1,0x03),(2,0x01),(3,0x80), row 1 gets Ethernet and
        // UART0, pair 2 is skipped and row 3 gets Internal.
        final AbstractTableModel model = (AbstractTableModel)jTablePortSelection.getModel();
        
        byte[] ports = msg060D.getICDPorts();
        if (ports == null) {
            return;
        }

        //Compare between the message ID in receiver configuration and the ICD message
        for(int i = 0, j = 0; i<model.getRowCount() && j<ports.length; j+=2) {
            String msg = (String)model.getValueAt(i, 0);
            // The row label must start with a decimal ID followed by a space. "12 Something" gives
            // 12, and a label with no space makes substring throw.
            int subID = Integer.valueOf(msg.substring(0, msg.indexOf(' ')));
            //set check boxes
            if (ports[j] == subID) {
                // hasTrue is OR'd over every port column, including the last. It records whether
                // the message goes to any port at all.
                boolean hasTrue = false;
                for (int k = 1; k<model.getColumnCount(); k++) {
                    hasTrue |= (ports[j+1] & getPort(model.getColumnName(k))) > 0;
                    model.setValueAt((ports[j+1] & getPort(model.getColumnName(k))) > 0, i, k);
                }
                // Whatever the mask said for the last column, it ends up checked whenever any bit
                // matched. A mask of 0x02 therefore shows UART0 and Internal both checked.
                model.setValueAt(hasTrue, i, model.getColumnCount()-1);
                i++;
            }
        }
    }
    
    /**
     * Stored arms are integers in units of 1/10000 m, the inverse of getGNSSAtnLeverArms. If flag
     * bit 2, which save() sets, is clear and no valid housing-mark arm exists, all cells become 0.
     * If the bit is clear but inLArm is valid, inLArm is rotated by the transformation matrix and
     * subtracted from each antenna arm. If the bit is set, the stored arms are shown as they are.
     */
    private void updateGNSSLeverArms(final Msg060D msg060D, double[] inLArm) {
        int flags = msg060D.getFlags();
        int[][] vlas = msg060D.getGNSSLeverArm();//in IMU coordination
        DefaultTableModel laModel = (DefaultTableModel)jTableAtn.getModel();
        
        // 1 << 2 is the mask 4, the same bit that save() ORs into the flags.
        if (((flags & (1 << 2)) == 0) && !intLAValid) {
            for(int i = 0; i<vlas.length; i++){
                for(int j = 0; j<3; j++){
                    laModel.setValueAt(new SctfDouble(0.0, 0), i, j+1);
                }
            }
            return;
        } 
        
        // Stays all zeros when the flag bit is set, so the subtraction below leaves the stored
        // values unchanged.
        double[] transformedLA = new double[3];
        if ((flags & (1 << 2)) == 0) {//transform to user body frame
            double[][] imuMatrix = msg060D.getTransformationMat();
            for (int i = 0; i<3; i++) {
                for (int j = 0; j<3; j++) {
                    // Computes the matrix times inLArm: entry i is row i of the matrix dotted with
                    // inLArm. With the identity matrix and inLArm {0.1, 0, 0} the result is {0.1,
                    // 0, 0}.
                    transformedLA[i] += inLArm[j] * imuMatrix[i][j];
                }
            }
        }
        
        for(int i = 0; i<vlas.length; i++){
            for(int j = 0; j<3; j++){
                // With bit 2 set, a stored {12000, 0, -5000} shows as 1.2, 0.0, -0.5. With bit 2
                // clear and the inLArm example above, it shows 1.1, 0.0, -0.5.
                laModel.setValueAt(new SctfDouble(vlas[i][j]/10000.0-transformedLA[j], 0), i, j+1);
            }
        }
    }
    
    /**
     * Inverts generateIMUMatrix column by column, reading the first nonzero entry's row and sign.
     * The X, Y, Z order matters: setting X runs the X handler, which rebuilds the Y items, and
     * setting Y runs the Y handler, which leaves Z a one-item list. The Z selection is made last,
     * from that list.
     */
    private void updateIMUSelections(final Msg060D msg060D) {
        //set IMU coordinate system
        double[][] imuMatrix = msg060D.getTransformationMat();
        
        // Leaves the combos untouched when the matrix is missing or its first row is not three
        // wide.
        if (imuMatrix == null || imuMatrix.length != 3 || imuMatrix[0].length != 3) {
            return;
        } 
        
        //order in combobox
        String[] dirs = {"Front", "Back", "Right", "Left", "Down", "Up"};

        //find the nonzero entry of each column
        for (int i = 0; i<3; i++) {
            int j = 0;
            for(; j<3; j++) {
                if (imuMatrix[j][i] != 0.0) {
                    break;
                }
            }
            
            // Any nonzero value other than exactly 1.0 counts as the negative direction. A column
            // (0, -1, 0) gives j = 1 and index 3, which is "Left".
            int selectedIndex = 2*j + ((imuMatrix[j][i] == 1.0) ? 0 : 1);
            
            if (i == 0) {
                jComboBoxSensorX.setSelectedItem(dirs[selectedIndex]);
            }
            if (i == 1) {
                jComboBoxSensorY.setSelectedItem(dirs[selectedIndex]);
            }
            if (i == 2) {
                jComboBoxSensorZ.setSelectedItem(dirs[selectedIndex]);
            }
        }
    }
    
    /**
     * Lever arms are updated after the axes, and the stored rate is divided by 10 because save()
     * stores ten times the rate. inLArm only matters when the message's flag bit 2 is clear and
     * checkInLeverArm has marked it valid.
     */
    public void updateConfiguration(final Msg060D msg060D, double[] inLArm) {
        //set IMU coordinate system
        updateIMUSelections(msg060D);
        
        //set GNSS antenna lever-arm
        updateGNSSLeverArms(msg060D, inLArm);
        
        //set output rate
        jComboBoxOutputRate.setSelectedIndex(outputRateIndex(msg060D.getOutputRate()/10.0));
        
        //set output messages
        updateICDPorts(msg060D);
    }
    
    /*If the Marker to IMU position is valid*/
    public void checkInLeverArm(String leverArmX) {
        // "N/A" disables Next on the lever-arm card and appends a
        // warning to its label. Any other value lets updateGNSSLeverArms apply the housing-mark
        // lever arm.
        if (leverArmX.equals("N/A")) {
            // The label's current text is wrapped in a new html body, so the instruction stays on
            // the first line with the warning below it.
            jLabelEnterGNSSLA.setText("<html><body>" + jLabelEnterGNSSLA.getText()
               + "<br><font size=\"2\" color=\"rgb(218,58,24)\">IMU to housing mark lever arms are invalid. Please use Advanced User Configuration<br>to set GNSS antenna lever-arms from center of IMU.</font></body></html>");
            jButtonNext2.setEnabled(false);
            intLAValid = false;
        } else {
            intLAValid = true;
        }
    }
    
    public void updateAtnSeparation(final Msg060C_07 msg060C_07) {
        // The formatter shows four decimals with grouping in the default locale, so 1234.5
        // displays as "1,234.5000".
        jFormattedTextFieldBaseLen.setValue(msg060C_07.getSeparation());
    }
    public void updateAtnSeparation(float baselen) {
        jFormattedTextFieldBaseLen.setValue(baselen);
    }
    
    /**
     *  Read ICD messages and corresponding port sets
     */
    private void loadMessageIDandPort() {

        // Each record is a message label, a comma and an integer port mask. The delimiter only
        // splits on comma or CRLF, so records must end in \r\n. With bare \n the next token joins
        // two records and nextInt throws. A missing resource gives a null stream, which the
        // Scanner constructor rejects.
        Scanner scn = new Scanner(this.getClass().getResourceAsStream("/resources/user_icd_msg.txt"));

        scn.useDelimiter(",|\\r\\n");
        
        DefaultTableModel model = (DefaultTableModel)jTablePortSelection.getModel();
        
        while (scn.hasNext()) {
            String message = scn.next();
            int port = scn.nextInt();
            icd_msgs.add(message);
            List<Boolean> ports = new ArrayList<>();
            // Bits 0x01, 0x02, 0x04 and 0x80 fill the Ethernet, UART0, UART1 and Internal flags.
            // Other bits are dropped. A mask of 131 (0x83) gives true, true, false, true.
            Collections.addAll(ports, (port & 0x01) > 0, (port & 0x02) > 0, (port & 0x04) > 0, (port & 0x80) > 0);
            icd_ports.add(ports);
        }
        // Closing the scanner also closes the resource stream.
        scn.close();
    }

    /**
     * Initialize the table configuration
     */
    private void initPortSelectionTable() {
        
        /*Customize the header*/
        DefaultTableCellRenderer headerRenderer = new DefaultTableCellRenderer();
        // Replaces the header's default renderer, so every header cell is left-aligned on light
        // grey.
        headerRenderer.setHorizontalAlignment(SwingConstants.LEFT);
        headerRenderer.setBackground(Color.LIGHT_GRAY);
        JTableHeader jtHeader = jTablePortSelection.getTableHeader();
        jtHeader.setDefaultRenderer(headerRenderer);
        
        // Replaces the generated DefaultTableModel with one backed directly by icd_msgs and
        // icd_ports. The row count is the message count and the column count is one label column
        // plus the first message's flag count. At least one message must therefore be loaded.
        final AbstractTableModel model = new AbstractTableModel() {
            @Override
            public String getColumnName(int col) {
                // These names must match the strings in getPort. updateICDPorts and
                // getPortsSelected map columns to mask bits through them.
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
                    default:
                        return "";
                }
            }
            @Override
            public Class<?> getColumnClass(int col) {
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
                // With four flags per message this gives five columns: the label plus Ethernet,
                // UART0, UART1 and Internal.
                return icd_ports.get(0).size()+1;
            }
            @Override
            public Object getValueAt(int row, int column) {
                if (column == 0) {
                    return icd_msgs.get(row);
                } else {
                    return icd_ports.get(row).get(column-1);
                }
            }
            @Override
            public boolean isCellEditable(int row, int col) {
                
                //If ICD, not editable
                if (col == 0) {
                    return false;
                }
                
                //If The check box is the last in a line, won't editable when other check boxes are true
                if (col == icd_ports.get(0).size()) {
                    boolean hasTrue = false;
                    Iterator<Boolean> iterator = icd_ports.get(row).iterator();
                    // Reads only the first size-1 flags through the iterator, skipping the last
                    // column's own value.
                    for(int i = 0; i < icd_ports.get(row).size()-1; i++){
                        hasTrue = iterator.next() || hasTrue;
                    }
                    if (!hasTrue) {
                        return true;
                    } else {
                        return false;
                    }
                }
                
                // Every other port column stays editable.
                return true;
                
            }
            @Override
            public void setValueAt(Object value, int row, int col) {
                if (col == 0) {
                    icd_msgs.set(row, (String)value);
                } else{
                    icd_ports.get(row).set(col-1, (Boolean)value);
                }
                
                // The event carries this row and column, and the listener below reacts to it.
                fireTableCellUpdated(row, col);
            }
        };
        
        model.addTableModelListener(new TableModelListener() {
            @Override
            public void tableChanged(TableModelEvent e) {
                // Handles one cell at a time. Changes to the last column itself are ignored here,
                // so setting it below fires the listener once more without recursing further.
                int column = e.getColumn();
                int row = e.getFirstRow();

                if (column != model.getColumnCount()-1) {
                    // Checking any other port forces the last column on. Unchecking leaves it on,
                    // but once no other port remains checked it becomes editable again.
                    if ((Boolean)model.getValueAt(row, column)) {
                        //a checked port also checks the last check box
                        model.setValueAt(true, row, model.getColumnCount()-1);
                    } else {
                        boolean hasTrue = false;
                        // Counts up to columnCount-2, so with five columns it reads flags 0 to 2:
                        // Ethernet, UART0 and UART1.
                        for (int i = 0; i < model.getColumnCount()-2; i++) {
                            hasTrue = hasTrue || icd_ports.get(row).get(i);
                        }
                        if (!hasTrue) {
                            PortsRenderer renderer = (PortsRenderer)jTablePortSelection.getCellRenderer(row, model.getColumnCount()-1);
                            renderer.setEnabled(true);
                            jTablePortSelection.revalidate();
                            jTablePortSelection.repaint();
                        }
                    }
                }
            }
        });
        

        // setModel is called after the listener is attached, so the listener hears every change
        // made through the model. setModel also rebuilds the columns, so the widths below have to
        // come after it.
        jTablePortSelection.setModel(model);

        //Table column size
        TableColumnModel columnModel = jTablePortSelection.getColumnModel();
        // The label column gets a preferred width of 150 and each port column 10, leaving most of
        // the width to the message names.
        columnModel.getColumn(0).setPreferredWidth(150);
        for (int i = 1; i < model.getColumnCount(); i++) {
            columnModel.getColumn(i).setPreferredWidth(10);
        }
                
        // Center the check box        
        PortsRenderer renderer = new PortsRenderer();
        renderer.setHorizontalAlignment(SwingConstants.CENTER);
        renderer.setBackground(Color.WHITE);
        // Applies to columns 1 to 4, which getColumnClass reports as Boolean.
        jTablePortSelection.setDefaultRenderer(Boolean.class, renderer);
        
    }

    /**
     * Y and Z have no items until the X handler fills them, and they stay disabled until then.
     * axis_map pairs each direction with its opposite; the X handler uses it to drop that opposite
     * from the Y choices.
     */
    private void initIMUSelectionPart() {
        //x will always be chosen first, so disable y, z first
        jComboBoxSensorY.setEnabled(false);
        jComboBoxSensorZ.setEnabled(false);
        
        axis_map.put("Up", "Down");
        axis_map.put("Down", "Up");
        axis_map.put("Front", "Back");
        axis_map.put("Back", "Front");
        axis_map.put("Left" ,"Right");
        axis_map.put("Right", "Left");

        // Every entry follows Z = X × Y. For example, Right × Down = Front and Back × Left = Down.
        orientation_map.put("Front Right", "Down");
        orientation_map.put("Right Down", "Front");
        orientation_map.put("Down Front", "Right");
        orientation_map.put("Front Left", "Up");
        orientation_map.put("Left Up", "Front");
        orientation_map.put("Up Front", "Left");
        orientation_map.put("Front Down", "Left");
        orientation_map.put("Down Left", "Front");
        orientation_map.put("Left Front", "Down");
        orientation_map.put("Front Up", "Right");
        orientation_map.put("Up Right", "Front");
        orientation_map.put("Right Front", "Up");
        orientation_map.put("Back Left", "Down");
        orientation_map.put("Left Down", "Back");
        orientation_map.put("Down Back", "Left");
        orientation_map.put("Back Right", "Up");
        orientation_map.put("Right Up", "Back");
        orientation_map.put("Up Back", "Right");
        orientation_map.put("Back Up", "Left");
        orientation_map.put("Up Left", "Back");
        orientation_map.put("Left Back", "Up");
        orientation_map.put("Back Down", "Right");
        orientation_map.put("Down Right", "Back");
        orientation_map.put("Right Back", "Down");

        // The positive directions match the ones orientation_map treats as positive axes, so each
        // generated matrix is a proper rotation.
        matrix_sign_map.put("Front", 1.0);
        matrix_sign_map.put("Back", -1.0);
        matrix_sign_map.put("Right", 1.0);
        matrix_sign_map.put("Left", -1.0);
        matrix_sign_map.put("Up", -1.0);
        matrix_sign_map.put("Down", 1.0);

        matrix_row_map.put("Front", 0);
        matrix_row_map.put("Back", 0);
        matrix_row_map.put("Right", 1);
        matrix_row_map.put("Left", 1);
        matrix_row_map.put("Up", 2);
        matrix_row_map.put("Down", 2);
    }

    /**
     * Seeds two rows, each with a label and three zeros in fixed notation. The renderer and editor
     * below are registered for Double.class and apply because the generated model reports columns
     * 1 to 3 as Double, even though the cells hold SctfDouble.
     */
    private void initGNSSAtnTable() {
        DefaultTableModel model = (DefaultTableModel)jTableAtn.getModel();
        //Label
        for(int i = 0; i<2; i++){
            model.setValueAt("Antenna "+(i+1)+" (m)", i, 0);
            for(int j = 1; j<4; j++){
                model.setValueAt(new SctfDouble(0.0, 0), i, j);
            }
        }
        DefaultTableCellRenderer grayRender = new DefaultTableCellRenderer();
        grayRender.setBackground(new Color(240, 240, 240));
        grayRender.setHorizontalAlignment(SwingConstants.RIGHT);
        // All four column names are "", so this lookup by identifier finds the first match, column
        // 0.
        jTableAtn.getColumn(jTableAtn.getColumnName(0)).setCellRenderer(grayRender);

        PreciseDoubleRender preciseDoubleRender1 = new PreciseDoubleRender(4);
        preciseDoubleRender1.setHorizontalAlignment(SwingConstants.RIGHT);
        jTableAtn.setDefaultRenderer(Double.class, preciseDoubleRender1);
        jTableAtn.setDefaultEditor(Double.class, new SelectAllCellEditor());
    }
    
    /**
     * On each resize the image is read again and scaled to a square with the label's height. A
     * height of 0 makes getScaledInstance throw IllegalArgumentException, which the catch prints.
     */
    private void initWindowEvents() {
        addComponentListener(new ComponentAdapter(){
            @Override
            public void componentResized(ComponentEvent ev){
                try{
                    BufferedImage img = ImageIO.read(getClass().getResource("/resources/image/antenna_measure_1.png"));
                    Image scaledImg = img.getScaledInstance(jLabelAtnMeasure.getHeight(), 
                        jLabelAtnMeasure.getHeight(), Image.SCALE_SMOOTH);
                    jLabelAtnMeasure.setIcon(new ImageIcon(scaledImg));
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        });
        
    }
    
    /**
     * The payload is 8 bytes: three fixed leading bytes, byte 3 left at 0, and the separation's
     * IEEE-754 float bits in bytes 4 to 7, low byte first. For 1.5f, whose bits are 0x3FC00000,
     * bytes 4 to 7 are 00 00 C0 3F.
     */
    private void sendAntennaSeparation(){
        try{
            byte[] payload = new byte[8];
            payload[0] = 0x07;
            payload[1] = 0x00;//baselen
            payload[2] = 0x01;
            
            // Commits text typed but not yet accepted. If it does not parse, the ParseException
            // lands in the catch and nothing is sent.
            jFormattedTextFieldBaseLen.commitEdit();
            float atnSeparation = ((Number)jFormattedTextFieldBaseLen.getValue()).floatValue();
            int bits = Float.floatToIntBits(atnSeparation);
            payload[4] = (byte)(bits&0xff);
            payload[5] = (byte)((bits>>8)&0xff);
            payload[6] = (byte)((bits>>16)&0xff);
            payload[7] = (byte)((bits>>24)&0xff);
            
            // The same two header numbers as the configuration message that save() sends.
            Message msg = new Message(6, 13, payload);
            ComPortSettings.writeToPort(msg.toByteArray());
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * This method is called from within the constructor to initialize the form. WARNING: Do NOT modify
     * this code. The content of this method is always regenerated by the Form Editor.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jPanelIMUMatrix = new javax.swing.JPanel();
        jButtonNext1 = new javax.swing.JButton();
        jLabel1 = new javax.swing.JLabel();
        jComboBoxSensorX = new javax.swing.JComboBox<>();
        jComboBoxSensorY = new javax.swing.JComboBox<>();
        jComboBoxSensorZ = new javax.swing.JComboBox<>();
        jLabel4 = new javax.swing.JLabel();
        jLabel5 = new javax.swing.JLabel();
        jLabel6 = new javax.swing.JLabel();
        jLabelVehicleFrame = new javax.swing.JLabel();
        jLabel8 = new javax.swing.JLabel();
        jLabel11 = new javax.swing.JLabel();
        jLabelSensorFrame = new javax.swing.JLabel();
        jPanelGNSSLeverArm = new javax.swing.JPanel();
        jButtonNext2 = new javax.swing.JButton();
        jLabel2 = new javax.swing.JLabel();
        jButtonBack1 = new javax.swing.JButton();
        jLabelEnterGNSSLA = new javax.swing.JLabel();
        jLabel10 = new javax.swing.JLabel();
        jLabel12 = new javax.swing.JLabel();
        jLabelAtnMeasure = new javax.swing.JLabel();
        jLabel15 = new javax.swing.JLabel();
        jScrollPane2 = new javax.swing.JScrollPane();
        jTableAtn = new javax.swing.JTable();
        jLabel16 = new javax.swing.JLabel();
        jLabel17 = new javax.swing.JLabel();
        jFormattedTextFieldBaseLen = new javax.swing.JFormattedTextField();
        jPanelOutputMessages = new javax.swing.JPanel();
        jButtonSave = new javax.swing.JButton();
        jLabel3 = new javax.swing.JLabel();
        jButtonBack2 = new javax.swing.JButton();
        jScrollPane3 = new javax.swing.JScrollPane();
        jTablePortSelection = new javax.swing.JTable();
        jComboBoxOutputRate = new javax.swing.JComboBox<>();
        jLabel20 = new javax.swing.JLabel();
        jLabel7 = new javax.swing.JLabel();

        setClosable(true);
        setDefaultCloseOperation(javax.swing.WindowConstants.HIDE_ON_CLOSE);
        setResizable(true);
        setTitle("Basic User Configuration");
        setPreferredSize(new java.awt.Dimension(515, 565));
        // Cards are added below in the order card2, card3, card4, which fixes the sequence goNext
        // and goBack step through.
        getContentPane().setLayout(new java.awt.CardLayout());

        java.awt.GridBagLayout jPanelIMUMatrixLayout = new java.awt.GridBagLayout();
        jPanelIMUMatrixLayout.columnWeights = new double[] {0.5, 0.5};
        jPanelIMUMatrixLayout.rowWeights = new double[] {0.1, 0.6, 0.1, 0.1, 0.1, 0.1, 0.1};
        jPanelIMUMatrix.setLayout(jPanelIMUMatrixLayout);

        jButtonNext1.setText("Next");
        jButtonNext1.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonNext1ActionPerformed(evt);
            }
        });
        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 6;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.SOUTHEAST;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 10, 15);
        jPanelIMUMatrix.add(jButtonNext1, gridBagConstraints);

        jLabel1.setFont(new java.awt.Font("Tahoma", 1, 12)); // NOI18N
        jLabel1.setText("<html><body>Tell the PolyNav system about the orientation of the sensor<br>relative to your vehicle.</body></html>");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.PAGE_START;
        gridBagConstraints.insets = new java.awt.Insets(15, 0, 0, 0);
        jPanelIMUMatrix.add(jLabel1, gridBagConstraints);

        // This item order is the dirs order in updateIMUSelections, so 2*row plus the sign bit
        // indexes straight into it.
        jComboBoxSensorX.setModel(new javax.swing.DefaultComboBoxModel<>(new String[] { "Front", "Back", "Right", "Left", "Down", "Up" }));
        jComboBoxSensorX.setMinimumSize(new java.awt.Dimension(70, 20));
        jComboBoxSensorX.setPreferredSize(new java.awt.Dimension(85, 20));
        jComboBoxSensorX.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jComboBoxSensorXActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new java.awt.Insets(0, 20, 0, 0);
        jPanelIMUMatrix.add(jComboBoxSensorX, gridBagConstraints);

        // Y is created with no items; the X handler supplies four of them on each new X choice.
        jComboBoxSensorY.setMinimumSize(new java.awt.Dimension(70, 20));
        jComboBoxSensorY.setPreferredSize(new java.awt.Dimension(85, 20));
        jComboBoxSensorY.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jComboBoxSensorYActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new java.awt.Insets(0, 20, 0, 0);
        jPanelIMUMatrix.add(jComboBoxSensorY, gridBagConstraints);

        // Z gets no action listener; the Y handler sets its single item.
        jComboBoxSensorZ.setMinimumSize(new java.awt.Dimension(70, 20));
        jComboBoxSensorZ.setPreferredSize(new java.awt.Dimension(85, 20));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new java.awt.Insets(0, 20, 0, 0);
        jPanelIMUMatrix.add(jComboBoxSensorZ, gridBagConstraints);

        jLabel4.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        jLabel4.setText("IMU X is parallel and points to vehicle's");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_END;
        jPanelIMUMatrix.add(jLabel4, gridBagConstraints);

        jLabel5.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        jLabel5.setText("IMU Y is parallel  and points to vehicle's");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_END;
        jPanelIMUMatrix.add(jLabel5, gridBagConstraints);

        jLabel6.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        jLabel6.setText("IMU Z is parallel and points to vehicle's");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_END;
        jPanelIMUMatrix.add(jLabel6, gridBagConstraints);

        jLabelVehicleFrame.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        jLabelVehicleFrame.setIcon(new javax.swing.ImageIcon(getClass().getResource("/resources/image/vehicle_frame.png"))); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        jPanelIMUMatrix.add(jLabelVehicleFrame, gridBagConstraints);

        jLabel8.setText("<html><body><font size=\"4\" color=\"rgb(0,102,255)\"><b>IMU  Frame</b></font> <br><b>( IMU X, Y, Z may be<br>different. Please see the<br>label on the case. )</b></body></html>");
        jLabel8.setMinimumSize(new java.awt.Dimension(151, 59));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.PAGE_START;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 15, 0);
        jPanelIMUMatrix.add(jLabel8, gridBagConstraints);

        jLabel11.setFont(new java.awt.Font("Tahoma", 1, 14)); // NOI18N
        jLabel11.setForeground(new java.awt.Color(0, 102, 255));
        jLabel11.setText("User Body Frame");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.PAGE_START;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 15, 0);
        jPanelIMUMatrix.add(jLabel11, gridBagConstraints);

        jLabelSensorFrame.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        jLabelSensorFrame.setIcon(new javax.swing.ImageIcon(getClass().getResource("/resources/image/IMU_frame.png"))); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        jPanelIMUMatrix.add(jLabelSensorFrame, gridBagConstraints);

        getContentPane().add(jPanelIMUMatrix, "card2");

        java.awt.GridBagLayout jPanelGNSSLeverArmLayout = new java.awt.GridBagLayout();
        jPanelGNSSLeverArmLayout.columnWeights = new double[] {0.6, 0.4};
        jPanelGNSSLeverArmLayout.rowWeights = new double[] {0.1, 0.3, 0.4, 0.1, 0.2, 0.3, 0.1, 0.1, 0.1};
        jPanelGNSSLeverArm.setLayout(jPanelGNSSLeverArmLayout);

        jButtonNext2.setText("Next");
        jButtonNext2.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonNext2ActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 8;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.SOUTHEAST;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 10, 15);
        jPanelGNSSLeverArm.add(jButtonNext2, gridBagConstraints);

        jLabel2.setFont(new java.awt.Font("Tahoma", 1, 12)); // NOI18N
        jLabel2.setText("Tell the PolyNav system about the position of two antennas");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.PAGE_START;
        gridBagConstraints.insets = new java.awt.Insets(15, 0, 0, 0);
        jPanelGNSSLeverArm.add(jLabel2, gridBagConstraints);

        jButtonBack1.setText("Back");
        jButtonBack1.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonBack1ActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 8;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.SOUTHEAST;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 10, 95);
        jPanelGNSSLeverArm.add(jButtonBack1, gridBagConstraints);

        jLabelEnterGNSSLA.setFont(new java.awt.Font("Tahoma", 1, 12)); // NOI18N
        jLabelEnterGNSSLA.setText("Enter the GNSS antenna lever-arms in meters");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new java.awt.Insets(10, 15, 5, 0);
        jPanelGNSSLeverArm.add(jLabelEnterGNSSLA, gridBagConstraints);

        jLabel10.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        jLabel10.setText("GNSS antenna lever-arms measurement in user body frame");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 10, 0);
        jPanelGNSSLeverArm.add(jLabel10, gridBagConstraints);

        jLabel12.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        jLabel12.setText("<html><body>In <b>user body frame</b>, measure two lever-arms from the <b>IMU housing mark</b> to<br>the antenna phase centers. Labels of the antennas are printed beside the<br>connectors on the housing. Below is an example.</body></html>");
        jLabel12.setMinimumSize(new java.awt.Dimension(434, 45));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.insets = new java.awt.Insets(10, 15, 5, 15);
        jPanelGNSSLeverArm.add(jLabel12, gridBagConstraints);

        jLabelAtnMeasure.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        jLabelAtnMeasure.setIcon(new javax.swing.ImageIcon(getClass().getResource("/resources/image/antenna_measure_1.png"))); // NOI18N
        jLabelAtnMeasure.setAutoscrolls(true);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.insets = new java.awt.Insets(0, 15, 10, 0);
        jPanelGNSSLeverArm.add(jLabelAtnMeasure, gridBagConstraints);

        jLabel15.setFont(new java.awt.Font("Tahoma", 0, 13)); // NOI18N
        jLabel15.setText("<html><body>Antenna 1 lever-arm:<br>X: x1 Y: y1 &nbsp;Z: -z1<br><br>Antenna 2 lever-arm:<br>X: x2 Y: -y2 Z: -z2</body></html>");
        jLabel15.setMinimumSize(new java.awt.Dimension(123, 80));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 10, 15);
        jPanelGNSSLeverArm.add(jLabel15, gridBagConstraints);

        jScrollPane2.setMinimumSize(new java.awt.Dimension(23, 52));
        jScrollPane2.setPreferredSize(new java.awt.Dimension(452, 52));

        // Replaced in content by initGNSSAtnTable, but this model keeps the column classes: column
        // 0 is a read-only String and columns 1 to 3 are editable Double.
        jTableAtn.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {
                {null, null, null, null},
                {null, null, null, null}
            },
            new String [] {
                "", "", "", ""
            }
        ) {
            Class[] types = new Class [] {
                java.lang.String.class, java.lang.Double.class, java.lang.Double.class, java.lang.Double.class
            };
            boolean[] canEdit = new boolean [] {
                false, true, true, true
            };

            public Class getColumnClass(int columnIndex) {
                return types [columnIndex];
            }

            public boolean isCellEditable(int rowIndex, int columnIndex) {
                return canEdit [columnIndex];
            }
        });
        jTableAtn.setCellSelectionEnabled(true);
        jTableAtn.setFillsViewportHeight(true);
        jTableAtn.setRowHeight(25);
        jTableAtn.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
        // With no header, the row labels in column 0 carry the only naming.
        jTableAtn.setTableHeader(null);
        jScrollPane2.setViewportView(jTableAtn);
        jTableAtn.getColumnModel().getSelectionModel().setSelectionMode(javax.swing.ListSelectionModel.SINGLE_INTERVAL_SELECTION);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTH;
        gridBagConstraints.insets = new java.awt.Insets(5, 10, 10, 10);
        jPanelGNSSLeverArm.add(jScrollPane2, gridBagConstraints);

        jLabel16.setFont(new java.awt.Font("Tahoma", 1, 12)); // NOI18N
        jLabel16.setText("Enter antenna separation (distance between two antenna centers in meters)");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 6;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new java.awt.Insets(10, 15, 5, 0);
        jPanelGNSSLeverArm.add(jLabel16, gridBagConstraints);

        jLabel17.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        jLabel17.setText("Antenna Separation (m):");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 7;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new java.awt.Insets(5, 15, 10, 0);
        jPanelGNSSLeverArm.add(jLabel17, gridBagConstraints);

        // Keeps the value as a Number and displays four decimals. sendAntennaSeparation and save
        // cast getValue to Number.
        jFormattedTextFieldBaseLen.setFormatterFactory(new javax.swing.text.DefaultFormatterFactory(new javax.swing.text.NumberFormatter(new java.text.DecimalFormat("#,##0.0000"))));
        jFormattedTextFieldBaseLen.setMinimumSize(new java.awt.Dimension(80, 20));
        jFormattedTextFieldBaseLen.setPreferredSize(new java.awt.Dimension(80, 20));
        // An initial value makes getValue a Number before any edit, so the casts in save never see
        // null.
        jFormattedTextFieldBaseLen.setValue(0.0);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 7;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new java.awt.Insets(5, 167, 10, 0);
        jPanelGNSSLeverArm.add(jFormattedTextFieldBaseLen, gridBagConstraints);

        getContentPane().add(jPanelGNSSLeverArm, "card3");

        java.awt.GridBagLayout jPanelOutputMessagesLayout = new java.awt.GridBagLayout();
        jPanelOutputMessagesLayout.columnWeights = new double[] {1.0};
        jPanelOutputMessagesLayout.rowWeights = new double[] {0.1, 0.1, 1.7, 0.1, 0.1};
        jPanelOutputMessages.setLayout(jPanelOutputMessagesLayout);

        jButtonSave.setText("Save");
        jButtonSave.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonSaveActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.SOUTHEAST;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 10, 15);
        jPanelOutputMessages.add(jButtonSave, gridBagConstraints);

        jLabel3.setFont(new java.awt.Font("Tahoma", 1, 12)); // NOI18N
        jLabel3.setText("Choose the output rate and output messages");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.anchor = java.awt.GridBagConstraints.PAGE_START;
        gridBagConstraints.insets = new java.awt.Insets(15, 0, 0, 0);
        jPanelOutputMessages.add(jLabel3, gridBagConstraints);

        jButtonBack2.setText("Back");
        jButtonBack2.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonBack2ActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.SOUTHEAST;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 10, 97);
        jPanelOutputMessages.add(jButtonBack2, gridBagConstraints);

        jScrollPane3.setMinimumSize(new java.awt.Dimension(23, 82));
        jScrollPane3.setPreferredSize(new java.awt.Dimension(452, 82));

        // Only the table, header and selection settings below survive. initPortSelectionTable
        // swaps this model out for its own.
        jTablePortSelection.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {

            },
            new String [] {
                "Message SubID", "Ethernet", "UART0", "UART1", "Internal"
            }
        ) {
            Class[] types = new Class [] {
                java.lang.String.class, java.lang.Boolean.class, java.lang.Boolean.class, java.lang.Boolean.class, java.lang.Boolean.class
            };
            boolean[] canEdit = new boolean [] {
                false, true, true, true, true
            };

            public Class getColumnClass(int columnIndex) {
                return types [columnIndex];
            }

            public boolean isCellEditable(int rowIndex, int columnIndex) {
                return canEdit [columnIndex];
            }
        });
        jTablePortSelection.setCellSelectionEnabled(true);
        jTablePortSelection.setFillsViewportHeight(true);
        jTablePortSelection.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
        jTablePortSelection.getTableHeader().setReorderingAllowed(false);
        jScrollPane3.setViewportView(jTablePortSelection);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTH;
        gridBagConstraints.insets = new java.awt.Insets(10, 15, 10, 15);
        jPanelOutputMessages.add(jScrollPane3, gridBagConstraints);

        // The item order must match the indices of outputRateIndex and the index branches in
        // getOutputRate.
        jComboBoxOutputRate.setModel(new javax.swing.DefaultComboBoxModel<>(new String[] { "100", "50", "25", "20", "10", "5", "1" }));
        jComboBoxOutputRate.setMinimumSize(new java.awt.Dimension(70, 20));
        jComboBoxOutputRate.setPreferredSize(new java.awt.Dimension(70, 20));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new java.awt.Insets(5, 160, 0, 0);
        jPanelOutputMessages.add(jComboBoxOutputRate, gridBagConstraints);

        jLabel20.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        jLabel20.setText("Max output rate (Hz):");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new java.awt.Insets(5, 25, 0, 0);
        jPanelOutputMessages.add(jLabel20, gridBagConstraints);

        jLabel7.setText("<html><body>* When a message is output through one or more ports, the system will also store it internally.<br>* You can download the internal log by FTP.</body></html> ");
        jLabel7.setMinimumSize(new java.awt.Dimension(453, 28));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 20, 10, 0);
        jPanelOutputMessages.add(jLabel7, gridBagConstraints);

        getContentPane().add(jPanelOutputMessages, "card4");

        pack();
    }// </editor-fold>//GEN-END:initComponents

    private void goNext(){
        // CardLayout.next wraps from the last card to the first. The last card has no Next button,
        // only Save and Back.
        layout.next(getContentPane());
    }
    
    private void goBack(){
        layout.previous(getContentPane());
    }
    
    private boolean checkFields(){
        // Stops an open lever-arm edit so its text is committed. A refusal means the text did not
        // parse, so the user is warned and the card does not change.
        if(jTableAtn.isEditing() && !jTableAtn.getCellEditor().stopCellEditing()){
            JOptionPane.showMessageDialog(this, "Invalid inputs in GNSS antenna lever-arms. Please enter valid numbers.");
            return false;
        }
        return true;
    }
    
    private void save(){
        // Reads all three cards' controls first. generateIMUMatrix needs all three combos set, and
        // getGNSSAtnLeverArms needs a SctfDouble in every cell.
        double[][] matrix = generateIMUMatrix();
        int[][] lever_arms = getGNSSAtnLeverArms();
        byte[] ports = getPortsSelected();

        // Starts from ConfigureFrame.curConf, so every field not set below is sent with its
        // current value.
        Msg060D conf = new Msg060D(ConfigureFrame.curConf);
        int flags = conf.getFlags();
        // Bit 2 tells updateGNSSLeverArms later that the stored arms are already final and need no
        // housing-mark offset.
        flags |= 1<<2;
        conf.setFlags(flags);
        conf.setTransformationMat(matrix);
        conf.setGNSSLeverArm(lever_arms);
        conf.setICDPorts(ports);
        // Stores ten times the adjusted rate, truncated: 105.26 Hz becomes 1052.
        conf.setOutputRate((int)(getOutputRate()*10.0));
        AbstractTableModel modelPorts = (AbstractTableModel)jTablePortSelection.getModel();
        // The count equals the number of rows, and getPortsSelected made two bytes per row.
        conf.setNumOfICD(modelPorts.getRowCount());
                    
        // The version is compared as a string, character by character, against a fixed threshold.
        // An empty version uses the newer layout.
        if (!ConfigureFrame.engineVersion.equals("") && ConfigureFrame.engineVersion.compareTo("20180831") < 0)//old format for older engine versions
        {
            Message msg = new Message(0x0006, 0x000d, conf.toByteArray_before_01948());
            ComPortSettings.writeToPort(msg.toByteArray());
        }                
        else
        {                
            Message msg = new Message(0x0006, 0x000d, conf.toByteArray());
            ComPortSettings.writeToPort(msg.toByteArray());
        }
        //Send antenna separation
        sendAntennaSeparation();
        // Uses the value that sendAntennaSeparation just committed. If that commit failed, this is
        // the last valid value.
        ConfigureFrame.getInstance().updateAntennaSeparation(((Number)jFormattedTextFieldBaseLen.getValue()).floatValue());
        
        sentConf = conf;
    }
    
    /**
     * Puts one entry in each column. Column i is IMU axis X, Y or Z, the row comes from
     * matrix_row_map, and the sign comes from matrix_sign_map. X=Front, Y=Right, Z=Down gives the
     * identity. X=Back, Y=Left, Z=Down gives diag(-1, -1, 1). All three combo boxes need a
     * selection, because a null key makes the lookup return null and the unboxing throws.
     */
    private double[][] generateIMUMatrix(){
        // All six entries not set below stay 0.0.
        double [][] imuMatrix = new double [3][3];

        imuMatrix[
            matrix_row_map.get(jComboBoxSensorX.getSelectedItem())
                ][0] = matrix_sign_map.get(jComboBoxSensorX.getSelectedItem());

        imuMatrix[
            matrix_row_map.get(jComboBoxSensorY.getSelectedItem())
                ][1] = matrix_sign_map.get(jComboBoxSensorY.getSelectedItem());

        imuMatrix[
            matrix_row_map.get(jComboBoxSensorZ.getSelectedItem())
                ][2] = matrix_sign_map.get(jComboBoxSensorZ.getSelectedItem());
        
        return imuMatrix;
    }
    
    private byte[] getPortsSelected(){
        AbstractTableModel modelPorts = (AbstractTableModel)jTablePortSelection.getModel();
        int numOfICD = modelPorts.getRowCount();
        // Two bytes per row: the message ID, then the OR of the bits of the checked ports. This is
        // the layout updateICDPorts reads back.
        byte[] ports = new byte[2*numOfICD];

        for(int i = 0, j = 0; i< numOfICD; i++, j+=2){
            String id = (String)modelPorts.getValueAt(i, 0);
            id = id.substring(0, id.indexOf(' '));
            // The array starts at zero, so += acts as plain assignment. byteValue keeps only the
            // low 8 bits of the parsed ID.
            ports[j] += Integer.valueOf(id).byteValue();
            for (int k = 1; k < modelPorts.getColumnCount(); k++) {
                // A row "5 ..." with Ethernet and Internal checked yields the pair 5, 0x81.
                ports[j+1] |= (Boolean)modelPorts.getValueAt(i, k)?getPort(modelPorts.getColumnName(k)):0;
            }
        }
        
        return ports;
    }
    
    private int[][] getGNSSAtnLeverArms(){
        DefaultTableModel modelAtn = (DefaultTableModel)jTableAtn.getModel();
        int numOfAtn = modelAtn.getRowCount();
        int[][] GNSSLeverArm = new int[numOfAtn][3];

        for(int i = 0; i < numOfAtn; i++){
            for(int j = 0; j < 3; j++){
                // Metres become integers in units of 1/10000 m, rounded: 1.23456 → 12345.6 →
                // 12346. This is the inverse of the division in updateGNSSLeverArms.
                GNSSLeverArm[i][j] = (int)Math.round(10000 * ((SctfDouble)modelAtn.getValueAt(i, j+1)).value);
            }
        }
        return GNSSLeverArm;
    }
    
    private double getOutputRate(){
        // Shortens the nominal period by a fixed margin before inverting: 0.5 ms for the first
        // four entries, 1 ms for 10 Hz, 5 ms for 5 Hz and none for 1 Hz. So 100 → 105.26, 20 →
        // 20.20, 10 → 10.10, 5 → 5.13 and 1 → 1.0, each just above its outputRateIndex threshold.
        int outIndex = jComboBoxOutputRate.getSelectedIndex();
        double outRate;
        if (outIndex<4)
            outRate = 1.0 / (1.0/Double.valueOf((String)jComboBoxOutputRate.getSelectedItem())-0.0005);
        else if (outIndex==4)
            outRate = 1.0 / (1.0/Double.valueOf((String)jComboBoxOutputRate.getSelectedItem())-0.001);
        else if (outIndex==5)
            outRate = 1.0 / (1.0/Double.valueOf((String)jComboBoxOutputRate.getSelectedItem())-0.005);
        else
            outRate = 1.0 / (1.0/Double.valueOf((String)jComboBoxOutputRate.getSelectedItem()));

        return outRate;
    }
    
    
    
    private void jButtonNext1ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonNext1ActionPerformed
        goNext();
    }//GEN-LAST:event_jButtonNext1ActionPerformed

    private void jButtonNext2ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonNext2ActionPerformed
        // Commits or rejects any open lever-arm cell edit before leaving the card.
        if(!checkFields())
            return;

        goNext();

    }//GEN-LAST:event_jButtonNext2ActionPerformed

    private void jButtonBack1ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonBack1ActionPerformed
        goBack();
    }//GEN-LAST:event_jButtonBack1ActionPerformed

    private void jButtonSaveActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonSaveActionPerformed
        // Checks first for an open port, before the user is asked to confirm, so nothing is built
        // when nothing can be sent.
        if(!ComPortSettings.portIsOpen()) {
            JOptionPane.showMessageDialog(this, "Port is closed");
            return;
        }
        int res = JOptionPane.showConfirmDialog(this, "Save the configurations into the system?", null, JOptionPane.YES_NO_OPTION);

        if (res == JOptionPane.YES_OPTION) {
            // save() sets sentConf before the callback that reads it is registered.
            save();
            AckQueue.addCallback(sendConfCallback);
        } 
    }//GEN-LAST:event_jButtonSaveActionPerformed

    private void jButtonBack2ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonBack2ActionPerformed
        goBack();
    }//GEN-LAST:event_jButtonBack2ActionPerformed

    private void jComboBoxSensorXActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jComboBoxSensorXActionPerformed
        String selected = (String)jComboBoxSensorX.getSelectedItem();
        // Re-selecting the current X does nothing, so Y keeps its choice.
        if(selected == null || selected.equals(x))
            return;

        x = selected;

        List<String> list = new ArrayList<>();
        for (int i = 0; i<jComboBoxSensorX.getItemCount(); i++) {
            list.add(jComboBoxSensorX.getItemAt(i));
        }

        // Removing X and its opposite leaves the four perpendicular directions in combo order. X =
        // Down leaves Front, Back, Right, Left.
        list.remove(x);
        list.remove(axis_map.get(x));

        jComboBoxSensorY.removeAllItems();

        for (String d : list) {
            // The first item added to the emptied list becomes selected, which runs the Y handler,
            // so Z and Next update even if the user never touches Y.
            jComboBoxSensorY.addItem(d);
        }

        jComboBoxSensorY.setEnabled(true);

    }//GEN-LAST:event_jComboBoxSensorXActionPerformed

    private void jComboBoxSensorYActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jComboBoxSensorYActionPerformed
        String y = (String)jComboBoxSensorY.getSelectedItem();

        jComboBoxSensorZ.removeAllItems();
        // Exactly one Z fits, so Z is reduced to that item. X = Down with Y = Front gives the key
        // "Down Front" and Z = Right.
        jComboBoxSensorZ.addItem(orientation_map.get(x + " " + y));

        jComboBoxSensorZ.setEnabled(true);
        // Reaching this handler means X and Y are chosen and Z is set, which is all
        // generateIMUMatrix needs.
        jButtonNext1.setEnabled(true);
    }//GEN-LAST:event_jComboBoxSensorYActionPerformed


    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton jButtonBack1;
    private javax.swing.JButton jButtonBack2;
    private javax.swing.JButton jButtonNext1;
    private javax.swing.JButton jButtonNext2;
    private javax.swing.JButton jButtonSave;
    private javax.swing.JComboBox<String> jComboBoxOutputRate;
    private javax.swing.JComboBox<String> jComboBoxSensorX;
    private javax.swing.JComboBox<String> jComboBoxSensorY;
    private javax.swing.JComboBox<String> jComboBoxSensorZ;
    private javax.swing.JFormattedTextField jFormattedTextFieldBaseLen;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel10;
    private javax.swing.JLabel jLabel11;
    private javax.swing.JLabel jLabel12;
    private javax.swing.JLabel jLabel15;
    private javax.swing.JLabel jLabel16;
    private javax.swing.JLabel jLabel17;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel jLabel20;
    private javax.swing.JLabel jLabel3;
    private javax.swing.JLabel jLabel4;
    private javax.swing.JLabel jLabel5;
    private javax.swing.JLabel jLabel6;
    private javax.swing.JLabel jLabel7;
    private javax.swing.JLabel jLabel8;
    private javax.swing.JLabel jLabelAtnMeasure;
    private javax.swing.JLabel jLabelEnterGNSSLA;
    private javax.swing.JLabel jLabelSensorFrame;
    private javax.swing.JLabel jLabelVehicleFrame;
    private javax.swing.JPanel jPanelGNSSLeverArm;
    private javax.swing.JPanel jPanelIMUMatrix;
    private javax.swing.JPanel jPanelOutputMessages;
    private javax.swing.JScrollPane jScrollPane2;
    private javax.swing.JScrollPane jScrollPane3;
    private javax.swing.JTable jTableAtn;
    private javax.swing.JTable jTablePortSelection;
    // End of variables declaration//GEN-END:variables
}
