package kd.sihc.soecadm.common.constants;

/**
 * 批量任免常量
 * <p>
 * The batch query service and the batch task implement this interface; neither reads a member
 * of it yet.
 */
public interface BatchAppRemConstants {
}
