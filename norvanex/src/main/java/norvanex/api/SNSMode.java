/*
 * Holds one mode string, set at construction and returned unchanged.
 */
package norvanex.api;

public class SNSMode {
    private String mode;

    public SNSMode(String m) {
        this.mode = m;
    }

    public String getMode() {
        return mode;
    }

    
}
