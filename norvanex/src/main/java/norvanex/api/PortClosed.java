/*
 * Carries a reason code for a closed port; the no-argument form uses 0.
 */
package norvanex.api;

public class PortClosed {
    private int type;

    public PortClosed(int t){
        this.type = t;
    }

    public PortClosed(){
        this.type = 0;
    }

    public int getType(){
        return this.type;
    }
}
