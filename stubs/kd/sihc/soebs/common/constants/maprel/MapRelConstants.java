// Stand-in for the sibling module's mapping constants.
package kd.sihc.soebs.common.constants.maprel;

public interface MapRelConstants {
    /** Id of the administrator user (bos_user); not implied by the code, a plain fixed id. */
    Long ADMINISTRATOR_ID = 1L;
}
