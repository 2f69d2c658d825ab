/*
 * Plots acceleration and rotation rate as three lines each, named X, Y and Z, on two FXML-injected
 * charts. initialize creates all six series, so it must run before any add or remove. Each add
 * call appends one point per axis at the same time value, which keeps the three series of a chart
 * at equal length, and the remove methods rely on that.
 */
package beltara.gui.javafx;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.chart.LineChart;
import javafx.scene.chart.XYChart;

public class PolylineChartFrameController implements Initializable {
    @FXML
    private LineChart accelChart;

    @FXML
    private LineChart rotRateChart;

    private XYChart.Series accelX;
    private XYChart.Series accelY;
    private XYChart.Series accelZ;

    private XYChart.Series rotRateX;
    private XYChart.Series rotRateY;
    private XYChart.Series rotRateZ;

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // Lines only, without point markers; animation is switched off below so points appear as
        // soon as they are added.
        accelChart.setCreateSymbols(false);
        rotRateChart.setCreateSymbols(false);

        accelX = new XYChart.Series();
        accelY = new XYChart.Series();
        accelZ = new XYChart.Series();

        accelX.setName("X");
        accelY.setName("Y");
        accelZ.setName("Z");

        accelChart.getData().addAll(accelX, accelY, accelZ);

        rotRateX = new XYChart.Series();
        rotRateY = new XYChart.Series();
        rotRateZ = new XYChart.Series();

        rotRateX.setName("X");
        rotRateY.setName("Y");
        rotRateZ.setName("Z");

        rotRateChart.getData().addAll(rotRateX, rotRateY, rotRateZ);

        accelChart.setAnimated(false);
        rotRateChart.setAnimated(false);
    }

    /**
     * accel must hold at least three values, read as X, Y and Z from indexes 0 to 2; time is the
     * shared x value.
     */
    public void addAccel(double[] accel, double time) {
        accelX.getData().add(new XYChart.Data(time, accel[0]));
        accelY.getData().add(new XYChart.Data(time, accel[1]));
        accelZ.getData().add(new XYChart.Data(time, accel[2]));
    }

    public void removeAccel() {
        // Only X is tested for emptiness, and Y and Z are trimmed too because addAccel grows all
        // three together. Index 0 is the oldest point.
        if (!accelX.getData().isEmpty()){
            accelX.getData().remove(0);
            accelY.getData().remove(0);
            accelZ.getData().remove(0);
        }
    }

    public void addRotRate(double[] rotRate, double time) {
        rotRateX.getData().add(new XYChart.Data(time, rotRate[0]));
        rotRateY.getData().add(new XYChart.Data(time, rotRate[1]));
        rotRateZ.getData().add(new XYChart.Data(time, rotRate[2]));
    }

    public void removeRotRate() {
        // Same rule as removeAccel: the X series stands for all three, since addRotRate keeps them
        // the same length.
        if (!rotRateX.getData().isEmpty()) {
            rotRateX.getData().remove(0);
            rotRateY.getData().remove(0);
            rotRateZ.getData().remove(0);
        }
    }

    public void clear() {
        accelX.getData().clear();
        accelY.getData().clear();
        accelZ.getData().clear();

        rotRateX.getData().clear();
        rotRateY.getData().clear();
        rotRateZ.getData().clear();
    }
}
