/*
 * Lets the user pick a recorded file and decode it with a background DecodeFileTask, writing
 * outputs into the file's own folder. Pressing Decode reads the path field, derives the folder and
 * base name, sets up the task from the decimation field and the two checkboxes, and listens for
 * its "status_msg" property. The first status message of any value ends the run: it may show a
 * dialog, closes the main frame's progress display, detaches the task and re-enables Decode.
 * isDecoding marks a run in progress, and closing the dialog asks for confirmation only while it
 * is set. The last used folder lives at index 2 of MainFrame's user log; it is read when the
 * dialog is built and written after a finished or cancelled decode.
 */
package beltara.gui;

import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.text.NumberFormat;
import java.util.ArrayList;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

import beltara.task.DecodeFileTask;

public class DecodeFrame extends javax.swing.JDialog {
    
    private String fileToDecode;
    private String saveFolder;
    private String fileName;
    private DecodeStatusListener decodeStatusListener;
    private DecodeFileTask decodeFileTask;
    private WindowAdapter closeListener;
    
    /**
     * Every message ends the run, but only the two exact strings produce a dialog; any other text
     * ends it silently. The cast requires the new value to be a String.
     */
    public class DecodeStatusListener implements PropertyChangeListener {
        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            String msg = (String) evt.getNewValue();
            if (msg.equals("File doesn't exist.")) {
                JOptionPane.showMessageDialog(DecodeFrame.this, "File doesn't exist.\n" + fileToDecode);
            } else if (msg.equals("Decode finished.")) {
                JOptionPane.showMessageDialog(DecodeFrame.this, "Decode finished. Files are stored at\n" + saveFolder);
                // The folder is stored only after a successful decode, not after a missing-file
                // report.
                setUsedFolder();
            }
            
            MainFrame.getMainFrame().closeTaskProgress();

            // decodeFileTask can already be null once the user has cancelled from closeOperation.
            if ( decodeFileTask != null) {
                // Cancelling, removing the listener and clearing the field leave the dialog ready
                // for a new task on the next Decode.
                decodeFileTask.cancel(false);
                decodeFileTask.removeListener("status_msg", decodeStatusListener);
                decodeFileTask = null;
            }
            
            jButtonDecode.setEnabled(true);
            isDecoding = false;
        }
    }
    
    /**
     * True from a Decode click until a status message arrives or a cancel is confirmed.
     */
    private boolean isDecoding = false;
    
    public DecodeFrame(Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();
        
        ArrayList<String> usrLog = MainFrame.getUsrLog();
        
        // start from the last used folder, or the desktop by default
        if (usrLog.size() >= 3) {
            jTextFieldFilePath.setText(usrLog.get(2));
            fileToDecode = usrLog.get(2);
        } else {
            jTextFieldFilePath.setText(System.getProperty("user.home") + File.separator + "Desktop");
            fileToDecode = jTextFieldFilePath.getText();
        }
        
        decodeStatusListener = new DecodeStatusListener();
        closeListener = new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                closeOperation();
            }
        };
        
        addWindowListener(closeListener);
    }
    
    /**
     * Padding with Desktop entries makes index 2 exist before set(2); a log of size 1 gets two
     * entries added. The stored value is the field's path cut at its last separator, so
     * "/data/run.bin" stores "/data".
     */
    private void setUsedFolder() {
        ArrayList<String> usrLog = MainFrame.getUsrLog();
       
        while (usrLog.size() < 3) {
            usrLog.add(System.getProperty("user.home") + File.separator + "Desktop");
        }

        String folderPath = jTextFieldFilePath.getText();
        folderPath = folderPath.substring(0, folderPath.lastIndexOf(File.separator));
        usrLog.set(2, folderPath);
    }
    
    /**
     * With no decode running the dialog closes at once; otherwise answering No leaves both the
     * dialog and the task running.
     */
    private void closeOperation() {
        if (!isDecoding) {
            dispose();
            return;
        }
        
        int result = JOptionPane.showConfirmDialog(this, "Cancel decode?\n", null, JOptionPane.YES_NO_OPTION);
                
        if (result == JOptionPane.YES_OPTION) {
            // The folder is remembered on cancel as well as on success.
            setUsedFolder();
            
            MainFrame.getMainFrame().closeTaskProgress();
            
            // stop decode progress task
            if ( decodeFileTask != null) {
                decodeFileTask.cancel(false);
                decodeFileTask.removeListener("status_msg", decodeStatusListener);
                decodeFileTask = null;
            }
            
            MainFrame.getMainFrame().closeTaskProgress();
            
            jButtonDecode.setEnabled(true);
            isDecoding = false;
            
            dispose();
        }
    }
    
    private void createDecodeTask() {
        // The file is the one in the text field, typed or chosen with Browse. The output base is
        // its folder plus a separator, with the name stripped of its last extension only
        // ("run.log.bin" gives "run.log"). The field gets the full path, which setUsedFolder cuts
        // at the last separator.
        File file = new File(jTextFieldFilePath.getText()).getAbsoluteFile();
        // The field is rewritten with the absolute path so setUsedFolder always finds a separator
        // to cut at.
        jTextFieldFilePath.setText(file.getPath());
        fileToDecode = file.getPath();
        saveFolder = file.getParent();
        fileName = file.getName();
        // A name with no dot is used whole as the base name.
        if (fileName.lastIndexOf('.') >= 0) {
            fileName = fileName.substring(0, fileName.lastIndexOf('.'));
        }
        // For "/data/run.log.bin" the task gets the input path, output base "/data" plus a
        // separator, and the name "run.log".
        decodeFileTask = new DecodeFileTask(fileToDecode, saveFolder + File.separator, fileName);
        // Reads the committed numeric value, 30 unless the user entered another integer.
        decodeFileTask.setDecimation(((Number) jFormattedTextKMLDecimation.getValue()).intValue());
        decodeFileTask.setConversion(jCheckBoxConvert.isSelected());
        decodeFileTask.setOutputDMI(jCheckBoxOutputDMI.isSelected());
        decodeFileTask.addListener("status_msg", decodeStatusListener);
        decodeFileTask.execute();
    }
    
    private void initComponents() {

        jLabel1 = new javax.swing.JLabel();
        jTextFieldFilePath = new javax.swing.JTextField();
        jButtonBrowse = new javax.swing.JButton();
        jCheckBoxConvert = new javax.swing.JCheckBox();
        jButtonDecode = new javax.swing.JButton();
        jLabel2 = new javax.swing.JLabel();
        jFormattedTextKMLDecimation = new javax.swing.JFormattedTextField();
        jCheckBoxOutputDMI = new javax.swing.JCheckBox();

        // Closing does nothing by itself; the window listener added in the constructor routes it
        // to closeOperation, which can ask to cancel.
        setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
        setTitle("Decode");
        setPreferredSize(new java.awt.Dimension(380, 180));
        java.awt.GridBagLayout layout = new java.awt.GridBagLayout();
        // Column 0 holds the labels, columns 1–2 the path field and decimation box, and column 3
        // the Browse and Decode buttons.
        layout.columnWeights = new double[] {0.1, 0.4, 0.6, 0.4};
        layout.rowWeights = new double[] {0.3, 0.3, 0.3, 0.3};
        getContentPane().setLayout(layout);

        jLabel1.setText("File");
        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(10, 15, 10, 0);
        getContentPane().add(jLabel1, gridBagConstraints);

        jTextFieldFilePath.setMinimumSize(new java.awt.Dimension(100, 20));
        jTextFieldFilePath.setPreferredSize(new java.awt.Dimension(100, 20));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(10, 0, 10, 10);
        getContentPane().add(jTextFieldFilePath, gridBagConstraints);

        jButtonBrowse.setText("Browse");
        jButtonBrowse.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonBrowseActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new java.awt.Insets(10, 5, 10, 10);
        getContentPane().add(jButtonBrowse, gridBagConstraints);

        jCheckBoxConvert.setSelected(true);
        jCheckBoxConvert.setText("Attitude in roll, pitch, heading");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 10, 5, 0);
        getContentPane().add(jCheckBoxConvert, gridBagConstraints);

        jButtonDecode.setText("Decode");
        jButtonDecode.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonDecodeActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 1;
        // Decode spans rows 1–3 so it sits beside both checkboxes and the decimation field.
        gridBagConstraints.gridheight = 3;
        gridBagConstraints.insets = new java.awt.Insets(0, 5, 0, 10);
        getContentPane().add(jButtonDecode, gridBagConstraints);

        jLabel2.setText("KML Output Decimation (sample)");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 15, 10, 0);
        getContentPane().add(jLabel2, gridBagConstraints);

        jFormattedTextKMLDecimation.setFormatterFactory(new javax.swing.text.DefaultFormatterFactory(new javax.swing.text.NumberFormatter(NumberFormat.getIntegerInstance())));
        jFormattedTextKMLDecimation.setMinimumSize(new java.awt.Dimension(50, 20));
        jFormattedTextKMLDecimation.setPreferredSize(new java.awt.Dimension(50, 20));
        jFormattedTextKMLDecimation.setValue(30);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 10, 5);
        getContentPane().add(jFormattedTextKMLDecimation, gridBagConstraints);

        jCheckBoxOutputDMI.setText("Decode DMI data");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 10, 5, 0);
        getContentPane().add(jCheckBoxOutputDMI, gridBagConstraints);

        pack();
    }

    /**
     * The chooser opens at whatever path the field holds and allows only files; cancelling leaves
     * the field unchanged.
     */
    private void jButtonBrowseActionPerformed(java.awt.event.ActionEvent evt) {
        JFileChooser jFileChooser = new JFileChooser(jTextFieldFilePath.getText());
        jFileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        int returnVal = jFileChooser.showOpenDialog(this);
        
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            File file = jFileChooser.getSelectedFile();
            // Decode takes the file, its folder and its base name from the field.
            jTextFieldFilePath.setText(file.getAbsolutePath());
        }
    }

    private void jButtonDecodeActionPerformed(java.awt.event.ActionEvent evt) {
        try {
            // Pushes typed but uncommitted text into the value; a parse failure is ignored, so the
            // previous value is used.
            jFormattedTextKMLDecimation.commitEdit();
        } catch (Exception ignored) {
        }
        
        createDecodeTask();
        // The button stays disabled until a status message or a confirmed cancel re-enables it.
        // This keeps a second task from replacing decodeFileTask while one is running.
        jButtonDecode.setEnabled(false);
        isDecoding = true;
    }

    private javax.swing.JButton jButtonBrowse;
    private javax.swing.JButton jButtonDecode;
    private javax.swing.JCheckBox jCheckBoxConvert;
    private javax.swing.JCheckBox jCheckBoxOutputDMI;
    private javax.swing.JFormattedTextField jFormattedTextKMLDecimation;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JTextField jTextFieldFilePath;
}
