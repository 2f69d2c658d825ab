package norvanex.gui;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JProgressBar;

import norvanex.api.GSV;
import norvanex.api.GSVList;

/**
 * Frame showing one signal bar per satellite of the latest GSV list.
 */
public class SatellitesSignal extends javax.swing.JInternalFrame {

    /**
     * Each list replaces the bars of the previous one. A bar's text is the talker type and ID
     * with the SNR, and its value is the SNR on a 0 to 60 dB scale.
     */
    private class GSVListener implements PropertyChangeListener {

        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            GSVList list = (GSVList) evt.getNewValue();
            jPanelSv.removeAll();
            for (GSV gsv : list.getGSVList()) {
                JProgressBar bar = new JProgressBar(0, 60);
                bar.setValue(gsv.getSNR());
                bar.setString(gsv.getType() + gsv.getID() + "  " + gsv.getSNR() + " dB");
                bar.setStringPainted(true);
                jPanelSv.add(bar);
            }
            jPanelSv.revalidate();
            jPanelSv.repaint();
        }

    }

    /**
     * Read by ComPortSettings when Connect is pressed, so a frame must exist by then.
     */
    static GSVListener gsvListener;

    public SatellitesSignal() {
        initComponents();
        gsvListener = new GSVListener();
    }

    /**
     * A scrolled single column of bars.
     */
    // <editor-fold defaultstate="collapsed" desc="Generated Code">
    private void initComponents() {

        jScrollPane1 = new javax.swing.JScrollPane();
        jPanelSv = new javax.swing.JPanel();

        setClosable(true);
        setDefaultCloseOperation(javax.swing.WindowConstants.HIDE_ON_CLOSE);
        setIconifiable(true);
        setResizable(true);
        setTitle("Signals");
        setPreferredSize(new java.awt.Dimension(260, 500));

        jPanelSv.setLayout(new java.awt.GridLayout(0, 1, 0, 2));
        jScrollPane1.setViewportView(jPanelSv);
        getContentPane().add(jScrollPane1, java.awt.BorderLayout.CENTER);

        pack();
    }// </editor-fold>

    // Variables declaration - do not modify
    private javax.swing.JPanel jPanelSv;
    private javax.swing.JScrollPane jScrollPane1;
    // End of variables declaration
}
