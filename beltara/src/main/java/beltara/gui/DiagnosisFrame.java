package beltara.gui;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.GroupLayout;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.WindowConstants;

/**
 * Internal frame listing the checksum errors that the decoder reports.
 */
public class DiagnosisFrame extends javax.swing.JInternalFrame {

    /**
     * Each report is a line such as "Checksum Error: 0x05 0x01\n" and is appended as it is.
     */
    private class ChecksumErrorListener implements PropertyChangeListener {
        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            jTextArea1.append((String)evt.getNewValue());
        }
    }

    // constructor
    public DiagnosisFrame() {
        initComponents();
        DiagnosisFrame.checksumErrorListener = new ChecksumErrorListener();
    }

    /**
     * Returns the listener of the most recently built frame, or null before any frame exists.
     */
    public static ChecksumErrorListener getChecksumErrorListener() {
        return checksumErrorListener;
    }

    /**
    * This method is called from within the constructor to initialize the form.
    */
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {
        jScrollPane1 = new JScrollPane();
        jTextArea1 = new JTextArea();

        setClosable(true);
        // Closing only hides the frame, so reports keep being appended.
        setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
        setResizable(true);
        setTitle("Diagnosis");

        jTextArea1.setEditable(false);
        jTextArea1.setColumns(30);
        jTextArea1.setRows(12);
        jScrollPane1.setViewportView(jTextArea1);

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );

        pack();
    }// </editor-fold>//GEN-END:initComponents

    // Attributes
    private static ChecksumErrorListener checksumErrorListener;
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JScrollPane jScrollPane1;
    private JTextArea jTextArea1;
    // End of variables declaration//GEN-END:variables
}
