/*
 * Wraps an int station ID; Coords.setStationID unwraps it.
 */
package norvanex.api;

public class StationID {
    private int ID;
    public StationID(int i){
        this.ID = i;
    }

    public int getStationID(){
        return this.ID;
    }
}
