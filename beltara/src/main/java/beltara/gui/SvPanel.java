/*
 * Shows one satellite's signal strengths as two labelled progress bars next to an id label.
 * setStoreGsv copies a GSV record into these widgets, choosing an icon, bar colours and band
 * labels by the record's system code. It also remembers the satellite id, which getSatelliteId
 * returns. initComponents only builds the layout and the starting look.
 */
package beltara.gui;

import java.awt.Color;

import javax.swing.ImageIcon;

import beltara.api.GSV;

public class SvPanel extends javax.swing.JPanel {

    
    /**
     * Starts at 1 before any record is set and is replaced on each setStoreGsv call.
     */
    private int satelliteId = 1;

    public SvPanel() {
        initComponents();
    }

    /**
     * Shows one satellite's record: its id, both signal strengths rounded to whole dB, and an icon
     * and bar colours chosen by getSvSystem(). Values other than 0 to 5 keep the icon and colours
     * from the previous call.
     */
    public void setStoreGsv(GSV storeGsv) {
        this.satelliteId = storeGsv.getSatelliteId();
        jLabelSatId.setText(Integer.toString(storeGsv.getSatelliteId()));
        // The bars run 0..60, so a value of 45.6 is shown as 46 dB at about three quarters fill.
        // The bar's model clamps values outside that range, while the text keeps the real number.
        jProgressBarSnr.setString(Math.round(storeGsv.getL1()) + " dB");
         jProgressBarSnr.setValue(Math.round(storeGsv.getL1()));
        
        jProgressBarSnrL2.setString(Math.round(storeGsv.getL2()) + " dB");
        jProgressBarSnrL2.setValue(Math.round(storeGsv.getL2()));
        // Reset on each call, so a panel that last showed code 2 does not keep the E1 and E5
        // labels.
        jLabel2.setText("L1");
        jLabel4.setText("L2");
        
        if(storeGsv.getSvSystem() == 0){
            // A new icon is loaded from the classpath on each call, from the resources/image
            // folder.
            jLabelSatId.setIcon(new ImageIcon(getClass().getResource("/resources/image/us30.png")));
            jProgressBarSnr.setForeground(new Color(0, 204, 0));
            jProgressBarSnrL2.setForeground(new Color(255, 255, 0));
        }else if(storeGsv.getSvSystem() == 1){
            jLabelSatId.setIcon(new ImageIcon(getClass().getResource("/resources/image/russ30.png")));
            jProgressBarSnr.setForeground(new Color(102, 102, 255));
            jProgressBarSnrL2.setForeground(new Color(255, 204, 102));
            
        }else if(storeGsv.getSvSystem() == 2){
            jLabelSatId.setIcon(new ImageIcon(getClass().getResource("/resources/image/eu30.png")));
            jProgressBarSnr.setForeground(new Color(0, 204, 0));
            jProgressBarSnrL2.setForeground(new Color(255, 255, 0));
            // Only code 2 relabels the two bands, to E1 and E5; every other code shows L1 and L2.
            jLabel2.setText("E1");
            jLabel4.setText("E5");
        }
        else if(storeGsv.getSvSystem() == 5){
            jLabelSatId.setIcon(new ImageIcon(getClass().getResource("/resources/image/sbas30.png")));
            jProgressBarSnr.setForeground(new Color(255, 51, 51));
            jProgressBarSnrL2.setForeground(new Color(255, 102, 255));
        }       
        else if(storeGsv.getSvSystem() == 3){
            jLabelSatId.setIcon(new ImageIcon(getClass().getResource("/resources/image/jp30.png")));
            jProgressBarSnr.setForeground(new Color(0, 204, 0));
            jProgressBarSnrL2.setForeground(new Color(255, 255, 0));
            
        }
        else if(storeGsv.getSvSystem() == 4){
            jLabelSatId.setIcon(new ImageIcon(getClass().getResource("/resources/image/cn30.png")));
            jProgressBarSnr.setForeground(new Color(0, 204, 0));
            jProgressBarSnrL2.setForeground(new Color(255, 255, 0));
            
        }
    }

   
    @SuppressWarnings("unchecked")
   
    private void initComponents() {
        jLabelSatId = new javax.swing.JLabel();
        jProgressBarSnr = new javax.swing.JProgressBar();
        
        jLabel2 = new javax.swing.JLabel();
        jProgressBarSnrL2 = new javax.swing.JProgressBar();
        jLabel4 = new javax.swing.JLabel();

        // Three columns: the id label spanning both rows, the band labels, and the bars, which
        // take most of the extra width; the two rows share the height equally.
        java.awt.GridBagLayout layout = new  java.awt.GridBagLayout();
        layout.columnWeights = new double[]{0.1, 0.1, 0.8};
        layout.rowWeights = new double[]{0.5, 0.5};
        setLayout(layout);
        
        // Font style 0 is plain and 1 is bold.
        jLabelSatId.setFont(new java.awt.Font("Arial", 0, 12));      
        jLabelSatId.setBorder(javax.swing.BorderFactory.createEmptyBorder(2, 2, 2, 2));
        jLabelSatId.setPreferredSize(new java.awt.Dimension(54, 19));
        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridheight = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.insets = new java.awt.Insets(2, 0, 2, 2);
        add(jLabelSatId, gridBagConstraints);
        
        jProgressBarSnr.setFont(new java.awt.Font("Tahoma", 1, 9));       
        jProgressBarSnr.setForeground(new java.awt.Color(0, 204, 0));
        // 60 is full scale; setStoreGsv feeds whole dB values.
        jProgressBarSnr.setMaximum(60);
        jProgressBarSnr.setPreferredSize(new java.awt.Dimension(100, 14));
        jProgressBarSnr.setString("0");
        // With the string painted, the text set by setStoreGsv replaces the default percentage.
        jProgressBarSnr.setStringPainted(true);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.insets = new java.awt.Insets(1, 0, 2, 0);
        add(jProgressBarSnr, gridBagConstraints);

        jLabel2.setFont(new java.awt.Font("Ubuntu", 0, 10));        
        jLabel2.setText("L1");
        jLabel2.setToolTipText("");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.insets = new java.awt.Insets(2, 0, 1, 0);
        add(jLabel2, gridBagConstraints);
        
        jProgressBarSnrL2.setFont(new java.awt.Font("Tahoma", 1, 9));       
        // The starting colours are the same as those setStoreGsv uses for code 0.
        jProgressBarSnrL2.setForeground(new java.awt.Color(255, 255, 0));
        jProgressBarSnrL2.setMaximum(60);
        jProgressBarSnrL2.setPreferredSize(new java.awt.Dimension(100, 14));
        jProgressBarSnrL2.setString("0");
        jProgressBarSnrL2.setStringPainted(true);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.insets = new java.awt.Insets(2, 0, 1, 0);
        add(jProgressBarSnrL2, gridBagConstraints);
        
         jLabel4.setFont(new java.awt.Font("Ubuntu", 0, 10));        
        jLabel4.setText("L2");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.insets = new java.awt.Insets(1, 0, 2, 0);
        add(jLabel4, gridBagConstraints);

    }

    /**
     * Returns the id of the last record shown, or 1 if none has been set.
     */
    public int getSatelliteId() {
        return satelliteId;
    }

  

 
    private javax.swing.JLabel jLabelSatId;
    private javax.swing.JProgressBar jProgressBarSnr;
    private javax.swing.JLabel jLabel2, jLabel4;
    private javax.swing.JProgressBar jProgressBarSnrL2;

  
}
