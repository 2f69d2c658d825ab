package norvanex.gui;

import java.awt.BorderLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.embed.swing.JFXPanel;
import javafx.fxml.FXMLLoader;
import javafx.scene.Scene;
import javafx.scene.layout.Pane;
import javafx.scene.paint.Color;
import javafx.scene.shape.Circle;
import javafx.scene.text.Text;

import norvanex.api.GSV;
import norvanex.api.GSVList;

/**
 * Internal frame hosting a JavaFX sky plot, with one labelled dot per satellite placed by azimuth
 * and elevation. The rings come from fx/Circle.fxml.
 */
public class SkyViewFrame extends javax.swing.JInternalFrame {

    /**
     * makeNode changes the scene graph, so it runs on the JavaFX thread.
     */
    private class GSVListListener implements PropertyChangeListener {

        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            final GSVList newList = (GSVList) evt.getNewValue();
            Platform.runLater(() -> makeNode(newList));
        }

    }

    /**
     * Read by ComPortSettings when Connect is pressed, so a frame must exist by then.
     */
    static GSVListListener gsvlistListener;

    public SkyViewFrame() {
        initComponents();
        // The scene load is queued on the JavaFX thread before any update, so updates run after
        // root is set.
        initAndShowGUI();
        gsvlistListener = new GSVListListener();
    }

    // <editor-fold defaultstate="collapsed" desc="Generated Code">
    private void initComponents() {

        setClosable(true);
        setDefaultCloseOperation(javax.swing.WindowConstants.HIDE_ON_CLOSE);
        setIconifiable(true);
        setResizable(true);
        setTitle("Sky View");
        setPreferredSize(new java.awt.Dimension(620, 500));
        getContentPane().setLayout(new BorderLayout());

        pack();
    }// </editor-fold>

    private void initAndShowGUI() {
        // Creating the JFXPanel starts the JavaFX runtime, which Platform.runLater needs.
        final JFXPanel fxPanel = new JFXPanel();
        getContentPane().add(fxPanel, BorderLayout.CENTER);
        Platform.runLater(() -> {
            try {
                root = FXMLLoader.load(getClass().getResource("fx/Circle.fxml"));
                fxPanel.setScene(new Scene(root, Color.ALICEBLUE));
            } catch (IOException ex) {
                Logger.getLogger(SkyViewFrame.class.getName()).log(Level.SEVERE, null, ex);
            }
        });
    }

    /**
     * Moves each satellite's dot and label, keyed by talker type and ID, creating them the first
     * time that key is seen. Nodes are never removed, as in the beltara sky view.
     */
    private void makeNode(GSVList newList) {
        for (GSV gsv : newList.getGSVList()) {
            String typeID = gsv.getType() + gsv.getID();
            int azimuth = gsv.getAzimuth();
            int elevation = gsv.getElevation();
            if (azimuth < 0 || azimuth > 360 || elevation < 0 || elevation > 90) {
                continue;
            }
            // Zenith at (300, 230) and the horizon at radius 180, with azimuth 0 up and 90 right.
            double x = 300 + ((90.0 - elevation) / 90.0) * 180 * Math.sin(Math.toRadians(azimuth));
            double y = 230 - ((90.0 - elevation) / 90.0) * 180 * Math.cos(Math.toRadians(azimuth));

            if (!circleMap.containsKey(typeID)) {
                circleMap.put(typeID, new Circle(4, Color.GREEN));
                textMap.put(typeID, new Text(typeID));
                root.getChildren().addAll(circleMap.get(typeID), textMap.get(typeID));
            }
            circleMap.get(typeID).setCenterX(x);
            circleMap.get(typeID).setCenterY(y);
            textMap.get(typeID).setX(x + 6);
            textMap.get(typeID).setY(y);
        }
    }

    private Pane root;
    private Map<String, Circle> circleMap = new HashMap<>();
    private Map<String, Text> textMap = new HashMap<>();
}
