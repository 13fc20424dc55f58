// Stand-in for the sibling module's Word-document business scenarios.
package kd.sihc.soebs.common.enums;

public enum BizScenarioEnum {
    STD_FORM,
    PUBLIC_NOTICE
}
