/*
 * Connects the archive verification area to a host sub-check form. showForm embeds the
 * verification layout bill in a container. checkBeforeSub(IFormView) and saveData act on that
 * embedded view through the page id cached under "cachearcver". The Long-based buildData and
 * checkBeforeSub work from stored records only. The check methods return the area name followed by
 * "、" on failure and an empty string on success.
 */
package kd.sihc.soecadm.business.domain.arcver;

import com.google.common.collect.Maps;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.ShowType;
import kd.bos.mvc.SessionManager;
import kd.sihc.soecadm.business.application.service.subcheck.form.ISubCheckFormService;
import kd.sihc.soecadm.common.constants.subcheck.SubCheckAreaEnum;

public class ArcverSubCheckFormService implements ISubCheckFormService {

    private static final ArcverService arcverService = ArcverService.getInstance();
    @Override
    public void showForm(IFormView view) {
        // The host form passes the registration id as a custom parameter; it is resolved to the
        // verification record id.
        Long appRemRegId = (Long) view.getFormShowParameter().getCustomParam("appremregid");
        Long pkId = ArcverService.getInstance().getArcVerIdByAppremregId(appRemRegId);
        BillShowParameter billShowParameter = new BillShowParameter();
        billShowParameter.setFormId("soecadm_arcver_lay");
        billShowParameter.setPkId(pkId);
        // The bill opens inside the "flex_archivever" container, and the host's status is copied
        // so the embedded bill matches the host's view or edit mode.
        billShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
        billShowParameter.getOpenStyle().setTargetKey("flex_archivever");
        OperationStatus status = view.getFormShowParameter().getStatus();
        billShowParameter.setStatus(status);
        view.showForm(billShowParameter);
    }

    @Override
    public String checkBeforeSub(IFormView view) {
        // 调用子页面的domust操作校验必填项
        IPageCache pageCache = view.getPageCache();
        // The page cache must already hold the embedded view's page id under "cachearcver" before
        // this runs.
        String pageId = pageCache.get("cachearcver");
        IFormView activityFormView = SessionManager.getCurrent().getView(pageId);
        // Runs the embedded view's "domust" operation; an unsuccessful result marks this area as
        // failed.
        OperationResult operationResult = activityFormView.invokeOperation("domust");
        if (!operationResult.isSuccess()) {
            return SubCheckAreaEnum.ARCVER.getAreaName() + "、";
        }
        return "";
    }

    @Override
    public void saveData(IFormView view) {
        IPageCache pageCache = view.getPageCache();
        String pageId = pageCache.get("cachearcver");
        IFormView activityFormView = SessionManager.getCurrent().getView(pageId);
        // The result of the save operation is not checked.
        activityFormView.invokeOperation("save");
    }

    @Override
    public Map<String, Object> buildData(Long appId) {
        // The expected size of nine matches the nine keys put below.
        Map<String, Object> map = Maps.newHashMapWithExpectedSize(9);
        List<DynamicObject> result = arcverService.getArcverByAppId(Collections.singletonList(appId));
        // With no record for the registration, an empty map is returned.
        if (result.size() == 0){
            return map;
        }
        // Only the first record is used if the registration has several.
        DynamicObject dyn = result.get(0);
        map.put("checktype",SubCheckAreaEnum.ARCVER.getAreaName());
        map.put("solidate",dyn.getDate("solidate"));
        map.put("verdate",dyn.getDate("verdate"));
        map.put("verifier",dyn.getDynamicObjectCollection("verifier"));
        map.put("conobs",dyn.getString("conobs"));
        map.put("versitexplan",dyn.getString("versitexplan"));
        map.put("billId",dyn.getLong("id"));
        map.put("entityNumber", "soecadm_arcver");
        map.put("attachKey", "attachmentpanelap");
        return map;
    }

    @Override
    public String checkBeforeSub(Long appId) {
        // Reads the stored record rather than any open view, so unsaved edits are not considered.
        if (!arcverService.checkRequired(appId)) {
            return SubCheckAreaEnum.ARCVER.getAreaName() + "、";
        }
        return "";
    }
}
