package kd.sihc.soecadm.common.constants.subcheck;

import kd.bos.dataentity.resource.ResManager;

/**
 * 子流程核查区域
 * <p>
 * Each area is one sub-check bill (soecadm_arcver, soecadm_repver, soecadm_solver,
 * soecadm_comver). Its name is the label the record tabs show for the same check.
 */
public enum SubCheckAreaEnum {

    /**
     * 干部人事档案审核
     */
    ARCVER("干部人事档案审核", "SubCheckAreaEnum_0"),

    /**
     * 个人有关事项报告核查
     */
    REPVER("个人有关事项报告核查", "SubCheckAreaEnum_1"),

    /**
     * 征求纪检监察意见
     */
    SOLVER("征求纪检监察意见", "SubCheckAreaEnum_2"),

    /**
     * 信访举报核查
     */
    COMVER("信访举报核查", "SubCheckAreaEnum_3");

    private final String areaName;

    private final String resKey;

    SubCheckAreaEnum(String areaName, String resKey) {
        this.areaName = areaName;
        this.resKey = resKey;
    }

    /**
     * 区域名称（多语言）
     */
    public String getAreaName() {
        return ResManager.loadKDString(areaName, resKey, "sihc-soecadm-common");
    }
}
