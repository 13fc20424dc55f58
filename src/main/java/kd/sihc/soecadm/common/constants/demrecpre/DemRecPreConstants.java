package kd.sihc.soecadm.common.constants.demrecpre;

/**
 * 民主推荐准备常量
 * <p>
 * Implemented by the recommendation form service; no member is read yet.
 */
public interface DemRecPreConstants {
}
