package norvanex.gui;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JFileChooser;

import norvanex.api.GPZDA;
import norvanex.task.DataLogging;

/**
 * Frame for exporting the raw received bytes to a file in a chosen folder. DataLogging writes the
 * file and reads zda, exportFileName and getExportFilePath from its own thread.
 */
public class ExportFrame extends javax.swing.JInternalFrame {

    /**
     * Keeps the latest ZDA for DataLogging and shows its UTC date and time. The file name is
     * shown again here, because DataLogging renames the file at a UTC day change without an event.
     */
    private class GPZDAListener implements PropertyChangeListener {

        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            zda = (GPZDA) evt.getNewValue();
            int t = (int) zda.getUTCTime();
            jLabelDate.setText(zda.getcurrentYear() + "-" + zda.getcurrentMonth() + "-" + zda.getcurrentDay());
            jLabelTime.setText(String.format("%02d:%02d:%02d", t / 10000, t / 100 % 100, t % 100));
            jLabelFileName.setText(exportFileName.get());
        }

    }

    /**
     * Latest ZDA from the receiver. DataLogging writes nothing to the file while it is null.
     */
    public static volatile GPZDA zda;
    /**
     * Name of the export file, in the form DataLogging uses at a day change.
     */
    public static final AtomicReference<String> exportFileName = new AtomicReference<>(
            new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss").format(new Date()));
    /**
     * Taken from the folder field when Start is pressed.
     */
    private static String exportFolder = System.getProperty("user.home");
    /**
     * Read by ComPortSettings when Connect is pressed, so a frame must exist by then.
     */
    static GPZDAListener gpzdaListener;

    public ExportFrame() {
        initComponents();
        gpzdaListener = new GPZDAListener();
    }

    public static String getExportFilePath() {
        return new File(exportFolder, exportFileName.get()).getPath();
    }

    /**
     * Rows of name and value: UTC date, UTC time, folder with Browse, file name, and Start.
     */
    // <editor-fold defaultstate="collapsed" desc="Generated Code">
    private void initComponents() {

        jLabel1 = new javax.swing.JLabel();
        jLabelDate = new javax.swing.JLabel();
        jLabel2 = new javax.swing.JLabel();
        jLabelTime = new javax.swing.JLabel();
        jTextFieldFolder = new javax.swing.JTextField();
        jButtonBrowse = new javax.swing.JButton();
        jLabel3 = new javax.swing.JLabel();
        jLabelFileName = new javax.swing.JLabel();
        jToggleButtonStart = new javax.swing.JToggleButton();

        setClosable(true);
        setDefaultCloseOperation(javax.swing.WindowConstants.HIDE_ON_CLOSE);
        setIconifiable(true);
        setResizable(true);
        setTitle("Export");
        setPreferredSize(new java.awt.Dimension(420, 200));
        getContentPane().setLayout(new java.awt.GridLayout(5, 2, 10, 4));

        jLabel1.setText("UTC Date");
        getContentPane().add(jLabel1);
        getContentPane().add(jLabelDate);

        jLabel2.setText("UTC Time");
        getContentPane().add(jLabel2);
        getContentPane().add(jLabelTime);

        jTextFieldFolder.setText(exportFolder);
        getContentPane().add(jTextFieldFolder);

        jButtonBrowse.setText("Browse");
        jButtonBrowse.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonBrowseActionPerformed(evt);
            }
        });
        getContentPane().add(jButtonBrowse);

        jLabel3.setText("File");
        getContentPane().add(jLabel3);
        jLabelFileName.setText(exportFileName.get());
        getContentPane().add(jLabelFileName);

        jToggleButtonStart.setText("Start");
        jToggleButtonStart.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jToggleButtonStartActionPerformed(evt);
            }
        });
        getContentPane().add(jToggleButtonStart);

        pack();
    }// </editor-fold>

    private void jButtonBrowseActionPerformed(java.awt.event.ActionEvent evt) {
        JFileChooser chooser = new JFileChooser(jTextFieldFolder.getText());
        chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
            jTextFieldFolder.setText(chooser.getSelectedFile().getPath());
        }
    }

    /**
     * Start takes a new time-stamped name, so a second export does not overwrite the first.
     * DataLogging opens the file on the next chunk it reads and closes it after Stop.
     */
    private void jToggleButtonStartActionPerformed(java.awt.event.ActionEvent evt) {
        if (jToggleButtonStart.isSelected()) {
            exportFolder = jTextFieldFolder.getText();
            exportFileName.set(new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss").format(new Date()));
            jLabelFileName.setText(exportFileName.get());
            DataLogging.setExporting(true);
            jToggleButtonStart.setText("Stop");
        } else {
            DataLogging.setExporting(false);
            jToggleButtonStart.setText("Start");
        }
    }

    // Variables declaration - do not modify
    private javax.swing.JButton jButtonBrowse;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel jLabel3;
    private javax.swing.JLabel jLabelDate;
    private javax.swing.JLabel jLabelFileName;
    private javax.swing.JLabel jLabelTime;
    private javax.swing.JTextField jTextFieldFolder;
    private javax.swing.JToggleButton jToggleButtonStart;
    // End of variables declaration
}
