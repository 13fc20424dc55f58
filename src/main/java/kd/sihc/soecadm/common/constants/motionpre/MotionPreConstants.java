package kd.sihc.soecadm.common.constants.motionpre;

/**
 * 动议准备常量
 * <p>
 * Implemented by the motion form service; no member is read yet.
 */
public interface MotionPreConstants {
}
