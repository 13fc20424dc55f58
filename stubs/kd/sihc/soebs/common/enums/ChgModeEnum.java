// Stand-in for the sibling module's core-HR change modes of a changed record.
package kd.sihc.soebs.common.enums;

public enum ChgModeEnum {
    /** "0": a record was added (its id is read from idafter). */
    ADD_NEW("0"),
    /** A record was invalidated; value not implied by the code, a plain distinct one. */
    INVALID("2");

    private final String chgMode;

    ChgModeEnum(String chgMode) {
        this.chgMode = chgMode;
    }

    public String getChgMode() {
        return chgMode;
    }
}
