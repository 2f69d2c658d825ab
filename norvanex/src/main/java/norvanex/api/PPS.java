/*
 * Holds pulse-per-second output settings: period and offset as doubles and the edge as a single
 * character, all fixed at construction without any range checks.
 */
package norvanex.api;

public class PPS {
    private double period;
    private double offset;
    private char edge;

    public PPS(double _period, double _offset, char _edge) {
        this.period = _period;
        this.offset = _offset;
        this.edge = _edge;
    }

    public double getPeriod() {
        return period;
    }

    public double getOffset() {
        return offset;
    }

    public char getEdge() {
        return edge;
    }

    
}
