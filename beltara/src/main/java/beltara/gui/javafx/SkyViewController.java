/*
 * Loads with its FXML view but sets nothing up, since initialize is empty.
 */
package beltara.gui.javafx;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.Initializable;

/**
 * FXML Controller class
 */
public class SkyViewController implements Initializable {

    @Override
    public void initialize(URL url, ResourceBundle rb) {
    }

}
