/*
 * Holds one boolean acknowledgement flag, set at construction and read back through isOK.
 */
package norvanex.api;

public class Ack {
        private boolean ok;
        public Ack(boolean k) {
            this.ok = k;
        }
        public boolean isOK() {
            return ok;
        }
    
}
