/*
 * Draws a single path of x, y points on an FXML-injected chart, appended with add and removed all
 * at once with clear. initialize must run first to create the series.
 */
package beltara.gui.javafx;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.chart.LineChart;
import javafx.scene.chart.XYChart;

public class TrajectoryFrameController implements Initializable {
    @FXML
    private LineChart trajectoryChart;

    private XYChart.Series trajectory;

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        trajectoryChart.setCreateSymbols(false);
        // Without sorting, the line joins points in the order they were added, so the path can
        // turn back along x.
        trajectoryChart.setAxisSortingPolicy(LineChart.SortingPolicy.NONE);
        trajectory = new XYChart.Series();

        trajectory.setName("trajectory");

        trajectoryChart.getData().add(trajectory);
        trajectoryChart.setAnimated(false);
    }

    public void add(double x, double y) {
        trajectory.getData().add(new XYChart.Data(x, y));
    }

    public void clear() {
        trajectory.getData().clear();
    }
}
