/*
 * Shows a live plot of a horizontal track inside a Swing internal frame that hosts a JavaFX scene
 * loaded from FXML. Navigation messages arrive through NavChangeListener. The first one seen while
 * the frame is visible fixes an origin. Each message after it becomes north and east offsets in
 * metres from that origin, handed to the JavaFX controller on the JavaFX thread. Closing clears
 * the plot and drops the origin, so the next accepted message starts a new track.
 */
package beltara.gui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;

import javafx.application.Platform;
import javafx.embed.swing.JFXPanel;
import javafx.fxml.FXMLLoader;
import javafx.scene.Scene;
import javafx.scene.layout.Pane;

import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

import beltara.api.Msg0501;
import beltara.gui.javafx.TrajectoryFrameController;

public class TrajectoryFrame extends javax.swing.JInternalFrame {

    /**
     * Reference point of the track plus two scale factors, in metres per radian of latitude and of
     * longitude. setOrigin derives them once and calculatePosition reuses them for every later
     * fix.
     */
    private class Origin
    {
        public double lat;
        public double lng;
        public double alt;
        public double rn;
        public double re;
    }
    
    private final double RAD_TO_DEG = 57.29577951308232;
    private final double WGS84_A = 6378137.0;
    private final double WGS84_E2 = 0.00669437999014;
            
    private JFXPanel fxPanel;
    private Origin orig;
    private TrajectoryFrameController controller;
    private InternalFrameAdapter internalFrameAdapter;    
    /* Listeners */
    private static NavChangeListener navChangeListener;
    
    
    public TrajectoryFrame() {
        initComponents();
        initFXPanel();
        
        navChangeListener = new NavChangeListener();
        
        // Closing clears the plot on the JavaFX thread, where the controller's scene lives. It
        // also resets orig, so the next accepted fix becomes a new origin.
        internalFrameAdapter = new InternalFrameAdapter() {
            @Override
            public void internalFrameClosing(InternalFrameEvent e) {
                Platform.runLater(new Runnable() {
                    @Override
                    public void run() {
                        controller.clear();
                    }
                });                
                orig = null;
            }            
        };
        this.addInternalFrameListener(internalFrameAdapter);
    }
    
    /**
     * The FXML is loaded later on the JavaFX thread, so controller stays null until that queued
     * task has run; if loading fails it stays null.
     */
    private void initFXPanel()
    {
        fxPanel = new JFXPanel();
        this.setLayout(new BorderLayout());
        this.add(fxPanel, BorderLayout.CENTER);
        
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                initFXML(fxPanel);
            }
        });
    }
    
    private void initFXML(JFXPanel panel)
    {
        try {
            FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("javafx/TrajectoryFrame.fxml"));
            Pane root = fxmlLoader.load();
            controller = fxmlLoader.getController();
            
            Scene scene = new Scene(root);
            panel.setScene(scene);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * @return the navChangeListener
     */
    public static NavChangeListener getNavChangeListener() {
        return navChangeListener;
    }
    
    private class NavChangeListener implements PropertyChangeListener
    {
        public void propertyChange(PropertyChangeEvent evt) {
            final double pos[];
            final Msg0501 newNavData = (Msg0501)evt.getNewValue();
            // Fixes that arrive while the frame is hidden are dropped entirely: they neither set
            // the origin nor show up later.
            if (!TrajectoryFrame.this.isVisible())
                return;
            if(orig == null)
            {
                orig = new Origin();
                setOrigin(newNavData.getLatitude(), newNavData.getLongitude(), newNavData.getEllipsoidalHeight());                
            }            
            
            // pos is final because the Runnable below captures it.
            pos = calculatePosition(newNavData.getLatitude(), newNavData.getLongitude(), newNavData.getEllipsoidalHeight());
            
            Platform.runLater(new Runnable() {
                @Override
                public void run() {
                    // Passes the east offset first and the north offset second; the height
                    // difference in pos[2] is not plotted.
                    controller.add(pos[1], pos[0]);
                }
            });            
        }
    }
    
    /**
     * Latitude goes into Math.sin and Math.cos, so it is taken as radians. W is sqrt(1 -
     * e2*sin²lat). rn is the height plus the meridian radius a(1-e2)/W³, and re is the height plus
     * a/W, times cos lat. At the equator W is 1, so rn is about alt + 6335439 m and re is alt +
     * 6378137 m. There, 1e-6 rad of latitude is about 6.3 m north.
     */
    private void setOrigin(double lat, double lng, double alt)
    {
        double w;
        double wSquared;
        
        double slat2 = Math.sin(lat);
        slat2 *= slat2;
        wSquared = 1.0 - WGS84_E2 * slat2;
        w = Math.sqrt(wSquared);
        
        orig.lat = lat;
        orig.lng = lng;
        orig.alt = alt;
        orig.rn = alt + WGS84_A * (1 - WGS84_E2) / (wSquared * w);
        orig.re = (alt + WGS84_A / w) * Math.cos(lat);
    }
    
    /**
     * Angle differences times the origin's radii give north, east and down offsets. The radii are
     * not recomputed per fix, so the result holds best near the origin.
     */
    private double[] calculatePosition(double lat, double lng, double alt)
    {
        double pos[] = new double[3];
        pos[0] = (lat - orig.lat) * orig.rn;
        pos[1] = (lng - orig.lng) * orig.re;
        // Down is positive, so a fix above the origin gives a negative value.
        pos[2] = orig.alt - alt;
        return pos;
    }
    
    public void clearPoints() {
        this.controller.clear();
    }
    
    /**
     * This method is called from within the constructor to initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is always
     * regenerated by the Form Editor.
     */
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        setClosable(true);
        // Closing hides rather than disposes, so the same frame and its JavaFX scene can be shown
        // again.
        setDefaultCloseOperation(javax.swing.WindowConstants.HIDE_ON_CLOSE);
        setResizable(true);
        setTitle("Trajectory View");
        setPreferredSize(new Dimension(500, 400));
        getContentPane().setLayout(new GridBagLayout());

        pack();
    }// </editor-fold>//GEN-END:initComponents
}
