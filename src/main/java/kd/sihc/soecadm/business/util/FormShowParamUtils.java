/*
 * Factory helpers that prepare platform UI parameter objects: a modal operation-result form, a
 * modal lookup list and a warning field tip; each returns the configured object and shows nothing
 * itself.
 */
package kd.sihc.soecadm.business.util;

import java.util.Collections;

import kd.bos.form.FieldTip;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.StyleCss;
import kd.bos.form.fieldtip.DeleteRule;
import kd.bos.list.ListShowParameter;

public class FormShowParamUtils {

    /**
     * Targets the bos_operationresult form and passes the two messages as custom parameters under
     * the keys title and errorMsg.
     */
    public static FormShowParameter generateBosOperationResultFormShowParam(Object titleMsg,  Object errorMsg, boolean shwoTitle) {
        FormShowParameter bosOperationResultFormShowParam = new FormShowParameter();
        bosOperationResultFormShowParam.setFormId("bos_operationresult");
        bosOperationResultFormShowParam.setShowTitle(shwoTitle);
        bosOperationResultFormShowParam.setCustomParam("title", titleMsg);
        bosOperationResultFormShowParam.setCustomParam("errorMsg",errorMsg);
        bosOperationResultFormShowParam.getOpenStyle().setShowType(ShowType.Modal);
        return bosOperationResultFormShowParam;
    }

    public static ListShowParameter listShowParameterF7(String billFormId, String f7ModelFormId, String f7PageCaption,
                                                        boolean isMultiSelect, boolean isShowTitle, boolean billAlreadyCheckPerm) {
        final ListShowParameter listShowParameter = new ListShowParameter();
        // The list opens in lookup mode for selection; billFormId picks the list's bill while
        // f7ModelFormId picks the form layout, shown modally at a fixed 960 by 580 pixels.
        listShowParameter.setLookUp(true);
        listShowParameter.setBillFormId(billFormId);
        listShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        StyleCss css = new StyleCss();
        css.setWidth("960px");
        css.setHeight("580px");
        listShowParameter.getOpenStyle().setInlineStyleCss(css);
        listShowParameter.setFormId(f7ModelFormId);
        listShowParameter.setCaption(f7PageCaption);
        listShowParameter.setMultiSelect(isMultiSelect);
        listShowParameter.setShowTitle(isShowTitle);
        // billAlreadyCheckPerm goes straight to setHasRight, so true marks the list's permission
        // as already granted.
        listShowParameter.setHasRight(billAlreadyCheckPerm);
        return listShowParameter;
    }

    /**
     * 获取弹出警告标签
     */
    public static FieldTip getFieldTip(String tips, String fieldKey){
        // The tip is a failed, warning-level back-card message on fieldKey, with a delete rule
        // tied to the isChange action on the name field.
        FieldTip tip = new FieldTip(FieldTip.FieldTipsLevel.Warning, FieldTip.FieldTipsTypes.backCard, fieldKey, tips);
        DeleteRule deleteRule = new DeleteRule();
        deleteRule.setAction("isChange");
        deleteRule.setFields(Collections.singletonList("name"));
        tip.setSuccess(false);
        tip.setDeleteRule(deleteRule);
        return tip;
    }

}
