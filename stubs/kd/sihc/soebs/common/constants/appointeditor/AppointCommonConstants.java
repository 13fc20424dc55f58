// Stand-in for the sibling module's appointment-editor constants interface (implemented by the project; no member is read).
package kd.sihc.soebs.common.constants.appointeditor;

public interface AppointCommonConstants {
}
