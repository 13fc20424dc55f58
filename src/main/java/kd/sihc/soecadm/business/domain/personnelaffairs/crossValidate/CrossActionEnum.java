/*
 * Maps personnel-change action codes to the prompt template ids used for cross-validation
 * messages; getAction resolves a code string to a constant and falls back to EMUM_NULL instead of
 * returning null.
 */
package kd.sihc.soecadm.business.domain.personnelaffairs.crossValidate;

import com.alibaba.druid.util.StringUtils;

import java.util.Arrays;

import kd.hr.hbp.common.util.HRStringUtils;

public enum  CrossActionEnum {
    QUIT("1020",PrompConstants.QUIT_PROMPFID),
    QUIT_S("1180", PrompConstants.QUIT_PROMPFID),
    TRANSFERINCO("1050", PrompConstants.TRANSFER_PROMPFID),
    TRANSFEROUTCO("1060",PrompConstants.TRANSFER_PROMPFID),
    RETIRE("1200",PrompConstants.RETIRE_PROMPFID),
    PARTTIME("1070",PrompConstants.PARTTIME_PROMPFID),
    /**
     * Fallback that getAction returns when no constant matches; its prompt id is 0.
     */
    EMUM_NULL("NULL",0L);

    CrossActionEnum(String actionId, Long prompId) {
        this.actionId = actionId;
        this.prompId = prompId;

    }

    private String actionId;

    private Long prompId;



    public String getActionId() {
        return actionId;
    }

    public Long getPrompId(){
        return prompId;
    }

    public static CrossActionEnum getAction(String action) {
        // A six-character code keeps only its last four characters, so "101020" becomes "1020" and
        // resolves to QUIT; codes of any other length are compared as given.
        if(!HRStringUtils.isEmpty(action) && (6 == action.length())){
            action = action.substring(2,6);
        }
        CrossActionEnum[] enumConstants = CrossActionEnum.class.getEnumConstants();
        String finalAction = action;
        return Arrays.asList(enumConstants).stream()
                .filter(actionEnum -> StringUtils.equals(finalAction, actionEnum.getActionId()))
                .findAny().orElse(EMUM_NULL);
    }
}
