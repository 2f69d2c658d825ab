/*
 * Immutable flag object; isOK returns the boolean given to the constructor.
 */
package beltara.api;

public class NTRIPAck {
    private boolean ok;

    public NTRIPAck(boolean _ok) {
        ok = _ok;
    }

    public boolean isOK() {
        return ok;
    }
}
