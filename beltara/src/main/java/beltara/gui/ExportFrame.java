package beltara.gui;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.File;
import java.util.ArrayList;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

import beltara.task.DataLoggingTask;

/**
 * Frame that picks a folder and a file name and switches the copy of the raw received bytes to
 * that file on and off. The folder is kept in entry 0 of MainFrame's user log.
 */
public class ExportFrame extends javax.swing.JInternalFrame {

    /**
     * Set on Start, before exporting is switched on. The port task reads it on its own thread.
     */
    private static String exportFilePath;

    public ExportFrame() {
        initComponents();

        // start from the last used folder, or the desktop by default
        ArrayList<String> usrLog = MainFrame.getUsrLog();
        if (usrLog.size() >= 1) {
            jTextFieldFolder.setText(usrLog.get(0));
        } else {
            jTextFieldFolder.setText(System.getProperty("user.home") + File.separator + "Desktop");
        }
    }

    public static String getExportFilePath() {
        return exportFilePath;
    }

    private void setUsedFolder() {
        ArrayList<String> usrLog = MainFrame.getUsrLog();
        if (usrLog.isEmpty()) {
            usrLog.add(jTextFieldFolder.getText());
        } else {
            usrLog.set(0, jTextFieldFolder.getText());
        }
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    // <editor-fold defaultstate="collapsed" desc="Generated Code">
    private void initComponents() {

        jLabelFolder = new javax.swing.JLabel();
        jTextFieldFolder = new javax.swing.JTextField();
        jButtonBrowse = new javax.swing.JButton();
        jLabelFileName = new javax.swing.JLabel();
        jTextFieldFileName = new javax.swing.JTextField();
        jToggleButtonExport = new javax.swing.JToggleButton();

        setClosable(true);
        setDefaultCloseOperation(javax.swing.WindowConstants.HIDE_ON_CLOSE);
        setIconifiable(true);
        setResizable(true);
        setTitle("Export");

        GridBagLayout layout = new GridBagLayout();
        layout.columnWeights = new double[] {0.1, 0.6, 0.3};
        layout.rowWeights = new double[] {0.5, 0.5};
        getContentPane().setLayout(layout);

        jLabelFolder.setText("Folder");
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(10, 15, 5, 5);
        getContentPane().add(jLabelFolder, gridBagConstraints);

        jTextFieldFolder.setMinimumSize(new java.awt.Dimension(200, 20));
        jTextFieldFolder.setPreferredSize(new java.awt.Dimension(200, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(10, 5, 5, 5);
        getContentPane().add(jTextFieldFolder, gridBagConstraints);

        jButtonBrowse.setText("Browse");
        jButtonBrowse.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonBrowseActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(10, 5, 5, 10);
        getContentPane().add(jButtonBrowse, gridBagConstraints);

        jLabelFileName.setText("File");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 15, 10, 5);
        getContentPane().add(jLabelFileName, gridBagConstraints);

        jTextFieldFileName.setText("export.dat");
        jTextFieldFileName.setMinimumSize(new java.awt.Dimension(200, 20));
        jTextFieldFileName.setPreferredSize(new java.awt.Dimension(200, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(5, 5, 10, 5);
        getContentPane().add(jTextFieldFileName, gridBagConstraints);

        jToggleButtonExport.setText("Start");
        jToggleButtonExport.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jToggleButtonExportActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(5, 5, 10, 10);
        getContentPane().add(jToggleButtonExport, gridBagConstraints);

        pack();
    }// </editor-fold>

    private void jButtonBrowseActionPerformed(java.awt.event.ActionEvent evt) {
        JFileChooser jFileChooser = new JFileChooser(jTextFieldFolder.getText());
        jFileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        if (jFileChooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
            jTextFieldFolder.setText(jFileChooser.getSelectedFile().getAbsolutePath());
        }
    }

    /**
     * Start switches exporting on for the running and later port tasks; the file is written from
     * its start when the next bytes arrive. Stop switches it off and the task closes the file.
     */
    private void jToggleButtonExportActionPerformed(java.awt.event.ActionEvent evt) {
        if (jToggleButtonExport.isSelected()) {
            // The port task cannot open a file in a folder that does not exist.
            if (!new File(jTextFieldFolder.getText()).isDirectory() || jTextFieldFileName.getText().isEmpty()) {
                JOptionPane.showMessageDialog(this, "Please choose an existing folder and a file name.");
                jToggleButtonExport.setSelected(false);
                return;
            }
            exportFilePath = jTextFieldFolder.getText() + File.separator + jTextFieldFileName.getText();
            setUsedFolder();
            DataLoggingTask.setExporting(true);
            jToggleButtonExport.setText("Stop");
        } else {
            DataLoggingTask.setExporting(false);
            jToggleButtonExport.setText("Start");
        }
    }

    // Variables declaration - do not modify
    private javax.swing.JButton jButtonBrowse;
    private javax.swing.JLabel jLabelFileName;
    private javax.swing.JLabel jLabelFolder;
    private javax.swing.JTextField jTextFieldFolder;
    private javax.swing.JTextField jTextFieldFileName;
    private javax.swing.JToggleButton jToggleButtonExport;
    // End of variables declaration
}
