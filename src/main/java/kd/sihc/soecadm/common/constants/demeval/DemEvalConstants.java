package kd.sihc.soecadm.common.constants.demeval;

/**
 * 考察评价常量
 * <p>
 * Implemented by the evaluation form service; no member is read yet.
 */
public interface DemEvalConstants {
}
