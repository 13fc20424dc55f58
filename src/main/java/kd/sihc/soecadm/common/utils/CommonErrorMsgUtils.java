package kd.sihc.soecadm.common.utils;

import kd.bos.dataentity.resource.ResManager;

/**
 * 通用操作提示信息
 * <p>
 * Each method returns the localized text with its arguments filled in; opName is the localized
 * name of the operation that was run.
 */
public final class CommonErrorMsgUtils {

    private static final String APP = "sihc-soecadm-common";

    private CommonErrorMsgUtils() {
    }

    /**
     * "保存成功"
     */
    public static String getSuccessMsg(String opName) {
        return ResManager.loadKDString("%s成功", "CommonErrorMsgUtils_0", APP, new Object[]{opName});
    }

    /**
     * "保存失败"
     */
    public static String getFailMsg(String opName) {
        return ResManager.loadKDString("%s失败", "CommonErrorMsgUtils_1", APP, new Object[]{opName});
    }

    /**
     * "共5条单据，保存成功3条，失败2条"
     */
    public static String getPartSuccessMsg(int total, String opName, int successCount) {
        return ResManager.loadKDString("共%1$s条单据，%2$s成功%3$s条，失败%4$s条", "CommonErrorMsgUtils_2", APP,
                new Object[]{total, opName, successCount, total - successCount});
    }

    /**
     * The row's application has been terminated.
     */
    public static String getTerminateMsg(String opName) {
        return ResManager.loadKDString("任免单已被终止，无法%s。", "CommonErrorMsgUtils_3", APP, new Object[]{opName});
    }

    /**
     * The row is waiting to be pushed or is being processed.
     */
    public static String getPendingInputMsg(String opName) {
        return ResManager.loadKDString("数据处于待推送或处理中状态，无法%s。", "CommonErrorMsgUtils_4", APP,
                new Object[]{opName});
    }

    /**
     * Every person of the publication batch has ended publication.
     */
    public static String getAllEndMsg() {
        return ResManager.loadKDString("公示单据中的人员均已完结公示。", "CommonErrorMsgUtils_5", APP, new Object[0]);
    }

    /**
     * Some persons (the first one named) have ended publication.
     */
    public static String getPartEndMsg(String personName, int count) {
        return ResManager.loadKDString("%1$s等%2$s人已完结公示。", "CommonErrorMsgUtils_6", APP,
                new Object[]{personName, count});
    }

    /**
     * The operation succeeded for the others, while some persons (the first one named) had ended.
     */
    public static String getPartEndSuccessMsg(String opName, String personName, int count) {
        return ResManager.loadKDString("%1$s成功，其中%2$s等%3$s人已完结公示。", "CommonErrorMsgUtils_7", APP,
                new Object[]{opName, personName, count});
    }

    /**
     * The batch has no publication template yet.
     */
    public static String getIsNotPubTmplMsg(String opName) {
        return ResManager.loadKDString("未生成公示模板，无法%s。", "CommonErrorMsgUtils_8", APP, new Object[]{opName});
    }

    /**
     * The batch is under publication.
     */
    public static String getComplPubMsg(String opName) {
        return ResManager.loadKDString("单据正在公示中，无法%s。", "CommonErrorMsgUtils_9", APP, new Object[]{opName});
    }
}
