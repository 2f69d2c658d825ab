/*
 * Draws a polar sky plot of satellites inside a Swing internal frame by embedding a JavaFX scene
 * loaded from FXML. Scene creation and every plot update run on the JavaFX thread through
 * Platform.runLater. Msg050A events reach GSVListListener, which posts makeNode. makeNode maps
 * each satellite's azimuth and elevation to a point and creates or moves its circle and label.
 * Three maps keyed by constellation name plus satellite id keep one circle, label and detail text
 * per satellite across updates.
 */
package beltara.gui;

import java.awt.BorderLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.embed.swing.JFXPanel;
import javafx.fxml.FXMLLoader;
import javafx.scene.Scene;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Pane;
import javafx.scene.paint.Color;
import javafx.scene.shape.Circle;
import javafx.scene.text.Text;

import beltara.api.GSV;
import beltara.api.Msg050A;

public class SkyViewFrame extends javax.swing.JInternalFrame {

    // constructor
    public SkyViewFrame() {

        // initComponents runs first. initAndShowGUI then swaps the content layout for a
        // BorderLayout holding the JFXPanel.
        initComponents();
        initAndShowGUI();
        gsvlistListener = new GSVListListener();
    }

    public static GSVListListener getGSVListListener() {
        return gsvlistListener;
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        setClosable(true);
        setDefaultCloseOperation(javax.swing.WindowConstants.HIDE_ON_CLOSE);
        setResizable(true);
        setPreferredSize(new java.awt.Dimension(650, 550));
        
        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 394, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 274, Short.MAX_VALUE)
        );

        pack();
    }// </editor-fold>//GEN-END:initComponents

    private void initAndShowGUI() {
        BorderLayout layout = new BorderLayout();
        this.setLayout(layout);
        final JFXPanel fxPanel = new JFXPanel();
        this.add(fxPanel, BorderLayout.CENTER);
        // The JavaFX scene must be built on the JavaFX application thread, so initialization is
        // posted there rather than run on the Swing thread.
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                try {
                    initFX(fxPanel);
                } catch (IOException ex) {
                    Logger.getLogger(SkyViewFrame.class.getName()).log(Level.SEVERE, null,
                            ex);
                }
            }
        });
    }

    private void initFX(JFXPanel fxPanel) throws IOException {
        Scene scene = createScene();
        fxPanel.setScene(scene);
    }

    private Scene createScene() throws IOException {
        // root is assigned on the JavaFX thread. JavaFX runs runLater tasks in the order they were
        // posted. This task is posted in the constructor before any listener exists, so later
        // makeNode tasks see it set.
        root = FXMLLoader.load(getClass().getResource("javafx/SkyView.fxml"));
        Scene scene = new Scene(root, Color.ALICEBLUE);
        return scene;
    }

    /**
     * Creates a circle, label and detail text the first time a constellation-and-id key is seen.
     * Afterwards it only moves them and refreshes the detail text. Satellites absent from a
     * message keep their last drawn position.
     */
    private void makeNode(Pane root, Msg050A newList) {
        Iterator<GSV> i = newList.getStoreGsvList().iterator();
        while (i.hasNext()) {
            GSV gsv = i.next();
            // The constellation comes from the message, not the individual GSV, so all satellites
            // in one message share it. Codes outside 0 to 5 give an empty prefix.
            String type = convertType(newList.getType());
            String id = String.valueOf(gsv.getSatelliteId());
            String typeID = type + id;
            int azimuth = gsv.getAzimuth();
            int elevation = gsv.getElevation();
            // Out-of-range values are skipped, so a satellite with bad data keeps its previous
            // position.
            if (azimuth < 0 || azimuth > 360 || elevation < 0 || elevation > 90) {
                continue;
            }
            // The plot is centered at (300,230) with the horizon at radius 180. Azimuth 0 points
            // up and 90 points right. Example: azimuth 90, elevation 45 gives radius 90, so x=390
            // and y=230. Elevation 90 lands at the center.
            double x = 300 + ((90.0 - elevation) / 90.0) * 180 * Math.sin(Math.toRadians(azimuth));
            double y = 230 - ((90.0 - elevation) / 90.0) * 180 * Math.cos(Math.toRadians(azimuth));

            if (!circleMap.containsKey(typeID) && !textMap.containsKey(typeID)) {
                Circle circle = new Circle(x, y, 4);
                setColor(type, circle);
                // Assign useful data before viewing SV in the list monitored by Msg050A
                circleMap.put(typeID, circle);
                Text info = new Text(x + 10, y, id);
                textMap.put(typeID, info);
                Text detail = new Text(x + 20, y + 20, "azimuth = " + azimuth + " elevation = " + elevation + "");
                detailMap.put(typeID, detail);

                // The detail text is stored but not added to the scene; it appears only after a
                // double click.
                root.getChildren().add(circle);
                root.getChildren().add(info);
            }

            Circle curCircle = circleMap.get(typeID);
            curCircle.setCenterX(x);
            curCircle.setCenterY(y);

            Text curInfo = textMap.get(typeID);
            curInfo.setX(x + 10);
            curInfo.setY(y);

            Text curDetail = detailMap.get(typeID);
            curDetail.setText("azimuth = " + azimuth + " elevation = " + elevation + "");
            curDetail.setX(x + 20);
            curDetail.setY(y + 20);

            // The handler is reassigned on every update so it refers to the current detail node. A
            // double click first delivers a count-1 event, which removes the detail, then a
            // count-2 event, which adds it.
            curCircle.setOnMouseClicked((MouseEvent event) -> {
                if (event.getButton().equals(MouseButton.PRIMARY)) {
                    if (event.getClickCount() == 2) {
                        root.getChildren().add(curDetail);
                    }
                    if (event.getClickCount() == 1) {
                        root.getChildren().remove(curDetail);
                    }
                }
            });

        }
    }

    /**
     * Maps the message's numeric constellation code to a display name. Unknown codes return "".
     */
    private String convertType(int gsvType) {
        String type = "";
        switch (gsvType) {
            case 0:
                type = "GPS";
                break;
            case 1:
                type = "GLONASS";
                break;
            case 2:
                type = "Galileo";
                break;
            case 3:
                type = "QZSS";
                break;
            case 4:
                type = "Beidou";
                break;
            case 5:
                type = "SBAS";
                break;
        }
        return type;
    }

    /**
     * A type with no matching case, including "", gets no fill set and keeps the circle's default.
     */
    private void setColor(String type, Circle circle) {
        switch (type) {
            case "GPS":
                circle.setFill(Color.GREEN);
                break;
            case "GLONASS":
                circle.setFill(Color.BLUE);
                break;
            case "SBAS":
                circle.setFill(Color.YELLOW);
                break;
            case "QZSS":
                circle.setFill(Color.ORANGE);
                break;
            case "Beidou":
                circle.setFill(Color.RED);
                break;
            case "Galileo":
                circle.setFill(Color.PURPLE);
                break;
        }
    }


    /**
     * Only hands the message to the JavaFX thread, because scene nodes must not be touched from
     * the thread that fires the event.
     */
    public class GSVListListener implements PropertyChangeListener {

        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            final Msg050A newList = (Msg050A) evt.getNewValue();
            Platform.runLater(new Runnable() {
                @Override
                public void run() {
                    makeNode(root, newList);
                }
            });
        }

    }
    /**
     * Public and static for outside registration; each constructed frame overwrites it.
     */
    public static GSVListListener gsvlistListener;
    private Pane root;
    /**
     * Entries are added but never removed, so every satellite seen stays plotted.
     */
    private Map<String, Circle> circleMap = new HashMap<>();
    private Map<String, Text> textMap = new HashMap<>();
    private Map<String, Text> detailMap = new HashMap<>();
}
