package kd.sihc.soecadm.common.utils;

import java.util.List;

import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;

/**
 * 表单打开参数工具
 */
public final class GenerateFormShowParamUtils {

    private GenerateFormShowParamUtils() {
    }

    /**
     * Opens the platform's operation result form (bos_operationresult) as a modal. That form shows
     * the "title" custom parameter above the "errorMsg" list; showTitle sets whether the form's own
     * title bar is shown.
     */
    public static FormShowParameter generateBosOperationResultFormShowParam(String title, List<String> errorMsgList,
                                                                            Boolean showTitle) {
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("bos_operationresult");
        showParameter.setShowTitle(Boolean.TRUE.equals(showTitle));
        showParameter.setCustomParam("title", title);
        showParameter.setCustomParam("errorMsg", errorMsgList);
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        return showParameter;
    }
}
