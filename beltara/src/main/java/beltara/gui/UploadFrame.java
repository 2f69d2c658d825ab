/*
 * Lets the user pick a firmware file, uploads it with a FileUploadTask and shows each status text
 * from the task in a message box. The Upload button starts the task and sets uploading.
 * FirmwareUploadStatusListener, subscribed to the task's STATUS_MSG events, then tears the task
 * down, re-enables the button and usually closes the dialog. While uploading is set, closing the
 * window asks for confirmation and cancels the task. The folder of a finished or cancelled upload
 * is stored at index 1 of MainFrame's user log, and the constructor reads it back to prefill the
 * path.
 */
package beltara.gui;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.ArrayList;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

import beltara.task.FileUploadTask;

public class UploadFrame extends javax.swing.JDialog {    
    /**
     * Any status message ends the upload from this dialog's side: the progress display is closed,
     * the task is unsubscribed and cancelled, and the button is re-enabled.
     */
    public class FirmwareUploadStatusListener implements PropertyChangeListener
    {
        public void propertyChange(PropertyChangeEvent evt) {
            String status = (String)evt.getNewValue();               
            JOptionPane.showMessageDialog(UploadFrame.this, status);
            // Only this exact finish text records the folder; any other wording, including error
            // texts, leaves the stored folder unchanged.
            if(status.equals("Firmware update finished.\nPlease restart the system. (power off and power on)"))
                UploadFrame.this.setUsedFolder();
            MainFrame.getMainFrame().closeTaskProgress();
            if(uploadTask != null)
            {
                uploadTask.removeListener("STATUS_MSG", firmwareUploadStatusListener);
                uploadTask.cancel(false);
                // Clearing uploadTask means a later close sees no task to cancel.
                uploadTask = null;
            }
            UploadFrame.this.jButtonUpload.setEnabled(true);
            uploading = false;
                // The dialog stays open only for the not-a-firmware-file message, so the user can
                // choose another file and press Upload again.
                if(!status.equals("Selected file isn't a firmware file."))
                    UploadFrame.this.dispose();
        }
    }    
    
    /**
     * Upload sends filePath and fileName. Only the constructor and Browse set them, so text typed
     * into the field is not used, and fileName stays null until Browse succeeds.
     */
    private String filePath;
    private String fileName;
    private String fileType;
    
    private FileUploadTask uploadTask;
    private FirmwareUploadStatusListener firmwareUploadStatusListener;
    private WindowAdapter closeListener;
    
    /**
     * True from an Upload press until a status message or a confirmed cancel; it decides whether
     * closing the window needs confirmation.
     */
    private boolean uploading = false;
    
    /** Creates new form UploadFrame */
    public UploadFrame(java.awt.Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();
        
        // Index 1 of the shared user log holds the last upload folder; with fewer than two entries
        // the path defaults to the user's Desktop.
        ArrayList<String> usrLog = MainFrame.getUsrLog();
        if(usrLog.size() >= 2)
        {
            jTextFieldFilePath.setText(usrLog.get(1));
            filePath = usrLog.get(1);
        } else {
            jTextFieldFilePath.setText(System.getProperty("user.home") +
                          File.separator + "Desktop");
            filePath = jTextFieldFilePath.getText();
        }
        
        firmwareUploadStatusListener = new FirmwareUploadStatusListener();
        closeListener = new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                closeOperation();
            }            
        };
        this.addWindowListener(closeListener);
    }
    
    /**
     * With no upload running the dialog just closes. Otherwise it closes only after the user
     * confirms cancelling, and a "No" leaves the upload running and the dialog open.
     */
    private void closeOperation()
    {
        if(!uploading)
        {
            this.dispose();
            return;
        }
        int result = JOptionPane.showConfirmDialog(UploadFrame.this, 
                                    "Cancel file upload?\n",
                                    null, JOptionPane.YES_NO_OPTION);        
        
        if(result == JOptionPane.YES_OPTION)
        {            
            // A cancelled upload still records its folder, then the cleanup repeats what the
            // status listener does.
            setUsedFolder();
            MainFrame.getMainFrame().closeTaskProgress();
            if(uploadTask != null)
            {
                uploadTask.cancel(false);
                uploadTask.removeListener("STATUS_MSG", firmwareUploadStatusListener);
                uploadTask = null;
            }
            UploadFrame.this.jButtonUpload.setEnabled(true);
            uploading = false;
            this.dispose();
        }        
    }
    
    /**
     * Pads the log to two entries so set(1, ...) cannot fail, then stores the field's text up to
     * its last separator, e.g. /opt/fw/image.bin gives /opt/fw. If the text has no separator,
     * lastIndexOf returns -1 and substring throws.
     */
    private void setUsedFolder()
    {
        ArrayList<String> usrLog = MainFrame.getUsrLog();
        while(usrLog.size() < 2)
            usrLog.add(System.getProperty("user.home") + File.separator + "Desktop");
        String folderPath = jTextFieldFilePath.getText();
        folderPath = folderPath.substring(0, folderPath.lastIndexOf(File.separator));
        usrLog.set(1, folderPath);
    }
    
    /**
     * Method is called from within the constructor to initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is always
     * regenerated by the Form Editor.
     */
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {
        jLabel1 = new javax.swing.JLabel();
        jTextFieldFilePath = new javax.swing.JTextField();
        jButtonBrowse = new javax.swing.JButton();
        jButtonUpload = new javax.swing.JButton();

        // Closing does nothing by itself; the windowClosing listener added in the constructor
        // calls closeOperation, which decides.
        setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
        setTitle("Upload File");
        setPreferredSize(new java.awt.Dimension(380, 130));
        GridBagLayout layout = new GridBagLayout();
        layout.columnWeights = new double[]{0.1, 0.6, 0.3};
        layout.rowWeights = new double[]{0.5, 0.5};
        getContentPane().setLayout(layout);

        jLabel1.setText("File");
        GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(10, 10, 0, 10);
        getContentPane().add(jLabel1, gridBagConstraints);

        jTextFieldFilePath.setMinimumSize(new java.awt.Dimension(140, 20));
        jTextFieldFilePath.setPreferredSize(new java.awt.Dimension(140, 20));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(10, 0, 0, 10);
        getContentPane().add(jTextFieldFilePath, gridBagConstraints);

        jButtonBrowse.setText("Browse");
        jButtonBrowse.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonBrowseActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.insets = new java.awt.Insets(10, 0, 0, 10);
        getContentPane().add(jButtonBrowse, gridBagConstraints);

        jButtonUpload.setText("Upload");
        jButtonUpload.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonUploadActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new java.awt.Insets(15, 0, 10, 10);
        getContentPane().add(jButtonUpload, gridBagConstraints);
        
        pack();
    }// </editor-fold>//GEN-END:initComponents

    private void jButtonBrowseActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonBrowseActionPerformed
        // The chooser opens at the field's current text, which is normally the remembered folder.
        JFileChooser fileChooser = new JFileChooser(jTextFieldFilePath.getText());
        fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        int returnVal = fileChooser.showOpenDialog(this);

        if (returnVal == JFileChooser.APPROVE_OPTION) {
            File file = fileChooser.getSelectedFile();
            jTextFieldFilePath.setText(file.getAbsolutePath());
            filePath = file.getAbsolutePath();
            this.fileName = file.getName();
        }
    }//GEN-LAST:event_jButtonBrowseActionPerformed
    
    /**
     * Each press builds a new task. The button is disabled right after execute, so only one task
     * runs from this dialog at a time.
     */
    private void jButtonUploadActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonUploadActionPerformed        
        uploadTask = new FileUploadTask(FileUploadTask.FileType.FIRWARE);
        uploadTask.setFileName(fileName);
        uploadTask.setFilePath(filePath);
        uploadTask.setBlockSize(508);
        // The status listener is added before execute so it is in place when the task starts.
        uploadTask.addListener("STATUS_MSG", firmwareUploadStatusListener);        
        uploadTask.execute();        
        jButtonUpload.setEnabled(false);
        uploading = true;
    }//GEN-LAST:event_jButtonUploadActionPerformed
    
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton jButtonBrowse;
    private javax.swing.JButton jButtonUpload;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JTextField jTextFieldFilePath;
    // End of variables declaration//GEN-END:variables
    
}
