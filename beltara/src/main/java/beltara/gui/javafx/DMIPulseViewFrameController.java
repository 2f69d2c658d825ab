/*
 * Holds one line series of pulse counts on a chart injected from FXML; callers append points with
 * add, drop the oldest with remove, or empty it with clear. initialize must run first because it
 * creates the series.
 */
package beltara.gui.javafx;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.chart.LineChart;
import javafx.scene.chart.XYChart;

public class DMIPulseViewFrameController implements Initializable {
    @FXML
    private LineChart DMIDataChart;

    private XYChart.Series pulseCounts;

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        DMIDataChart.setCreateSymbols(false);
        pulseCounts = new XYChart.Series();
        DMIDataChart.getData().add(pulseCounts);
        DMIDataChart.setAnimated(false);
    }

    public void add(double x, int y) {
        pulseCounts.getData().add(new XYChart.Data(x, y));
    }

    public void remove() {
        // Index 0 is the oldest point, so add plus remove keeps a sliding window; an empty series
        // is left alone.
        if (pulseCounts.getData().size() > 0)
            pulseCounts.getData().remove(0);
    }

    public void clear() {
        pulseCounts.getData().clear();
    }
}
