package kd.sihc.soecadm.common.utils;

import kd.bos.dataentity.resource.ResManager;

/**
 * 时间线校验提示信息
 * <p>
 * Each method returns the localized text of one failed date check; a date argument is already
 * formatted for display and is the date the entered effect date may not precede (or pass).
 */
public final class ValidateErrorMsgUtils {

    private static final String APP = "sihc-soecadm-common";

    private ValidateErrorMsgUtils() {
    }

    /**
     * No date was found to compare with.
     */
    public static String getNullErrorMsg() {
        return ResManager.loadKDString("未获取到用于校验的日期，请检查该人员的任职数据。", "ValidateErrorMsgUtils_0", APP,
                new Object[0]);
    }

    /**
     * A removal dated before the post started.
     */
    public static String getRemMsg(String date) {
        return ResManager.loadKDString("免职生效日期不能早于任职开始日期%s。", "ValidateErrorMsgUtils_1", APP,
                new Object[]{date});
    }

    /**
     * The person's main removal is not finished.
     */
    public static String getRemMsg() {
        return ResManager.loadKDString("该人员的主任职免职尚未完成，请先完成免职。", "ValidateErrorMsgUtils_2", APP,
                new Object[0]);
    }

    /**
     * A main appointment dated before the given date.
     */
    public static String getMainAppMsg(String date) {
        return ResManager.loadKDString("主任职生效日期不能早于%s。", "ValidateErrorMsgUtils_3", APP, new Object[]{date});
    }

    /**
     * The person's main appointment is not finished.
     */
    public static String getMainAppMsg() {
        return ResManager.loadKDString("该人员的主任职任免尚未完成，请先完成主任职任免。", "ValidateErrorMsgUtils_4", APP,
                new Object[0]);
    }

    /**
     * Only non-main appointments of the person are handled, with no main appointment.
     */
    public static String getMainAppCollMsg() {
        return ResManager.loadKDString("该人员没有主任职任免，请与主任职任免一并处理。", "ValidateErrorMsgUtils_5", APP,
                new Object[0]);
    }

    /**
     * A non-main appointment dated before the main appointment.
     */
    public static String getNotMainAppMsg(String date) {
        return ResManager.loadKDString("兼任职生效日期不能早于主任职生效日期%s。", "ValidateErrorMsgUtils_6", APP,
                new Object[]{date});
    }

    /**
     * A non-main appointment dated before the person's latest post change.
     */
    public static String getNotMainAppLatestMsg(String date) {
        return ResManager.loadKDString("兼任职生效日期不能早于该人员最近一次任职变动日期%s。", "ValidateErrorMsgUtils_7", APP,
                new Object[]{date});
    }

    /**
     * An appointment dated before the latest start of all the person's posts.
     */
    public static String getAppBeforeAllPosMsg(String date) {
        return ResManager.loadKDString("任职生效日期不能早于该人员所有任职的最晚开始日期%s。", "ValidateErrorMsgUtils_8", APP,
                new Object[]{date});
    }

    /**
     * An appointment dated before the person's transfer.
     */
    public static String getAppBeforeMoveMsg(String date) {
        return ResManager.loadKDString("任职生效日期不能早于该人员的调动日期%s。", "ValidateErrorMsgUtils_9", APP,
                new Object[]{date});
    }

    /**
     * An appointment dated before the person's removal.
     */
    public static String getAppBeforeRemMsg(String date) {
        return ResManager.loadKDString("任职生效日期不能早于免职生效日期%s。", "ValidateErrorMsgUtils_10", APP,
                new Object[]{date});
    }

    /**
     * An appointment dated before the start of the person's service.
     */
    public static String getFullAppNotBeforeMsg(String date) {
        return ResManager.loadKDString("任职生效日期不能早于该人员的任职开始日期%s。", "ValidateErrorMsgUtils_11", APP,
                new Object[]{date});
    }

    /**
     * An appointment not after the end of a matching earlier post.
     */
    public static String getFullAppAfterMsg(String date) {
        return ResManager.loadKDString("任职生效日期须晚于相同任职的结束日期%s。", "ValidateErrorMsgUtils_12", APP,
                new Object[]{date});
    }

    /**
     * A full-time appointment dated before the person's pending full-time appointment.
     */
    public static String getFullTimeAppLatestMsg(String date) {
        return ResManager.loadKDString("全职任职生效日期不能早于该人员在途全职任职的生效日期%s。", "ValidateErrorMsgUtils_13", APP,
                new Object[]{date});
    }

    /**
     * The main removal of the person is not yet dispatched.
     */
    public static String getMainDispMsg() {
        return ResManager.loadKDString("该人员的主任职免职尚未发文，请先完成发文。", "ValidateErrorMsgUtils_14", APP,
                new Object[0]);
    }

    /**
     * The main removal of the person is finished but its effect is not set.
     */
    public static String getMainRemCollMsg() {
        return ResManager.loadKDString("该人员的主任职免职尚未汇总生效，请先完成免职汇总。", "ValidateErrorMsgUtils_15", APP,
                new Object[0]);
    }

    /**
     * The person has an appointment in progress later than this one.
     */
    public static String getProcessingSecondFormMsg() {
        return ResManager.loadKDString("该人员存在处理中的任免，请处理完成后再操作。", "ValidateErrorMsgUtils_16", APP,
                new Object[0]);
    }

    /**
     * The person has an appointment waiting to take effect.
     */
    public static String getPendingSecondFormMsg() {
        return ResManager.loadKDString("该人员存在待生效的任免，请生效后再操作。", "ValidateErrorMsgUtils_17", APP,
                new Object[0]);
    }
}
