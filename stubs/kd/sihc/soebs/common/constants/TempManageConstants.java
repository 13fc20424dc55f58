// Stand-in for the sibling module's template-management constants.
package kd.sihc.soebs.common.constants;

public interface TempManageConstants {
    /** Use-scene id of publicity templates; not implied by the code, a plain distinct value. */
    Long PUBLICITY_KEY = 1010L;
}
