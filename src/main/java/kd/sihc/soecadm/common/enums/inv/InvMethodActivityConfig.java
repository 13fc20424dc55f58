package kd.sihc.soecadm.common.enums.inv;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 考察方式与活动的对应配置
 * <p>
 * Each investigation method of a programme (a value of its invmethodoption, a comma-separated
 * list) is carried out by one activity. Choosing a method plugs its activity into the process;
 * leaving it out removes the activity. The activity ids are preset data and the option values are
 * not implied by the code; plain distinct values are chosen here.
 */
public enum InvMethodActivityConfig {

    /**
     * 干部人事档案审核
     */
    ARCVER(1201L, "1"),

    /**
     * 个人有关事项报告核查
     */
    REPVER(1202L, "2"),

    /**
     * 征求纪检监察意见
     */
    SOLVER(1203L, "3"),

    /**
     * 信访举报核查
     */
    COMVER(1204L, "4");

    private final Long activityId;

    private final String invMethod;

    InvMethodActivityConfig(Long activityId, String invMethod) {
        this.activityId = activityId;
        this.invMethod = invMethod;
    }

    /**
     * Activity id to investigation method, in declaration order. The map is a new copy each call.
     */
    public static Map<Long, String> getInvMethodActivityMap() {
        Map<Long, String> map = new LinkedHashMap<>(values().length);
        for (InvMethodActivityConfig config : values()) {
            map.put(config.activityId, config.invMethod);
        }
        return map;
    }

    /**
     * The activity ids of all investigation methods, in declaration order. The list is a new
     * copy each call.
     */
    public static List<Long> getInvActivityList() {
        List<Long> ids = new ArrayList<>(values().length);
        for (InvMethodActivityConfig config : values()) {
            ids.add(config.activityId);
        }
        return ids;
    }
}
