/*
 * Shows satellite signal panels for two antennas side by side in a scrollable internal frame.
 * Msg0502 events arrive through SVChangeListener. Their GSV entries are buffered per antenna until
 * a message with a different GPS time arrives. At that point the antenna's column is rebuilt from
 * the buffered entries, one SvPanel each. The display therefore always shows the last completed
 * epoch. PortOpenedListener empties both columns. Both listeners are reached through static
 * getters and are bound to the frame that created them.
 */
package beltara.gui;

import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;

import beltara.api.GSV;
import beltara.api.Msg0502;

public class SatellitesSignal extends javax.swing.JInternalFrame{ 
    
    // constructor
    public SatellitesSignal() {
        // Components must exist before the listeners are created, because the listeners work
        // directly on jPanelSv1 and jPanelSv2.
        initComponents();
        // listener initialization
        SatellitesSignal.svChangeListener = new SVChangeListener(); 
        SatellitesSignal.portOpenedListener = new PortOpenedListener();
    }
    
    /**
     * Returns null until a SatellitesSignal has been constructed.
     */
    public static SVChangeListener getSVChangeListener(){
        return svChangeListener;
    }
    public static PortOpenedListener getPortOpenedListener(){
        return portOpenedListener;
    }
    /**
    * This method is called from within the constructor to initialize the form.
    */
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {
        jScrollPane1 = new javax.swing.JScrollPane();
        jPanel1 = new javax.swing.JPanel();
        jPanelSv1 = new javax.swing.JPanel();
        jPanelSv2 = new javax.swing.JPanel();

        setClosable(true);
        setDefaultCloseOperation(javax.swing.WindowConstants.HIDE_ON_CLOSE);
        setIconifiable(true);
        setResizable(true);
        setTitle("Signals");
        setPreferredSize(new java.awt.Dimension(468, 570));

        jScrollPane1.setPreferredSize(new java.awt.Dimension(452, 610));

        // This height is far taller than the scroll pane's 610, so the antenna columns scroll
        // vertically inside the frame.
        jPanel1.setPreferredSize(new java.awt.Dimension(450, 1400));

        GridBagLayout jPanel1Layout = new GridBagLayout();
        // Equal column weights split any extra width evenly between the two antenna columns. The
        // single row weight lets both columns stretch to the full height.
        jPanel1Layout.columnWeights = new double[] {0.5, 0.5};
        jPanel1Layout.rowWeights = new double[] {1.0};
        jPanel1.setLayout(jPanel1Layout);

        jPanelSv1.setBorder(BorderFactory.createTitledBorder("Antenna 1"));
        jPanelSv1.setPreferredSize(new java.awt.Dimension(210, 1000));
        // Left-aligned flow with a 2 px horizontal gap and no vertical gap, so SvPanels pack into
        // wrapping rows.
        jPanelSv1.setLayout(new java.awt.FlowLayout(FlowLayout.LEFT, 2, 0));
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(11, 10, 11, 0);
        jPanel1.add(jPanelSv1, gridBagConstraints);

        jPanelSv2.setBorder(BorderFactory.createTitledBorder("Antenna 2"));
        jPanelSv2.setPreferredSize(new java.awt.Dimension(210, 1000));
        jPanelSv2.setLayout(new java.awt.FlowLayout(FlowLayout.LEFT, 2, 0));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(11, 10, 11, 10);
        jPanel1.add(jPanelSv2, gridBagConstraints);

        jScrollPane1.setViewportView(jPanel1);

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
    
    /**
     * Keeps one GSV buffer and one last-seen GPS time per antenna in the enclosing frame's fields.
     */
    private class SVChangeListener implements PropertyChangeListener {
        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            // The event's new value must be a Msg0502; any other type makes this cast throw
            // ClassCastException.
            Msg0502 newSVData = (Msg0502)evt.getNewValue();
            // for antenna 1
            if (newSVData.getAntennaId()==0){
                // Messages sharing a GPS time only add to listAtn1. Example: two messages at time
                // 100 buffer their GSVs, and a message at time 101 draws those buffered GSVs
                // before buffering its own. On the very first message the buffer is empty, so the
                // column is just cleared.
                if (gpsTimeAtn1 !=newSVData.getGpsTime()){
                    jPanelSv1.removeAll();
                    // add previous panel
                    for (int i=0;i<listAtn1.size();i++){
                        GSV gsv = listAtn1.get(i);
                        SvPanel gsvPanel = new SvPanel();
                        gsvPanel.setStoreGsv(gsv);
                        jPanelSv1.add(gsvPanel);
                        gsvPanel.setVisible(true);
                    }
                    jPanelSv1.repaint();
                    // Revalidation is needed after removeAll and add so the FlowLayout lays out
                    // the new SvPanels.
                    jPanelSv1.revalidate();
                    // Cleared only after drawing, so the buffer starts empty for the new epoch.
                    listAtn1.clear();
                }
                ArrayList<GSV> gsvList = newSVData.getStoreGsvList();
                for(int i=0;i<gsvList.size();i++){
                    GSV gsv = gsvList.get(i);
                    listAtn1.add(gsv);
                }
                // Stored after buffering, so later messages with this time only append.
                gpsTimeAtn1 = newSVData.getGpsTime();
            }
            // for antenna 2
            else {
                if (gpsTimeAtn2 !=newSVData.getGpsTime()){
                    jPanelSv2.removeAll();
                    // add previous panel
                    for (int i=0;i<listAtn2.size();i++){
                        GSV gsv = listAtn2.get(i);
                        SvPanel gsvPanel = new SvPanel();
                        gsvPanel.setStoreGsv(gsv);
                        jPanelSv2.add(gsvPanel);
                        gsvPanel.setVisible(true);
                    }
                    jPanelSv2.repaint();
                    jPanelSv2.revalidate();
                    listAtn2.clear();
                }
                ArrayList<GSV> gsvList = newSVData.getStoreGsvList();
                for(int i=0;i<gsvList.size();i++){
                    GSV gsv = gsvList.get(i);
                    listAtn2.add(gsv);
                }
                gpsTimeAtn2 = newSVData.getGpsTime();
            }
        }
    }
    /**
     * Empties and redraws both columns. The buffered lists and stored GPS times are left as they
     * are.
     */
    private class PortOpenedListener implements PropertyChangeListener {
        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            jPanelSv1.removeAll();
            jPanelSv2.removeAll();
            jPanelSv1.repaint();
            jPanelSv1.revalidate();
            jPanelSv2.repaint();
            jPanelSv2.revalidate();
        }
    }
    
    // Attributes
    private double gpsTimeAtn1 = -1;
    private double gpsTimeAtn2 = -1;
    private final ArrayList<GSV> listAtn1 = new ArrayList<>();
    private final ArrayList<GSV> listAtn2 = new ArrayList<>();
    /**
     * Static so other code can reach the listener without a frame reference. Each constructor call
     * replaces it.
     */
    private static SVChangeListener svChangeListener;
    private static PortOpenedListener portOpenedListener;
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel jPanelSv1;
    private javax.swing.JPanel jPanelSv2;
    private javax.swing.JScrollPane jScrollPane1;
    // End of variables declaration//GEN-END:variables
}
