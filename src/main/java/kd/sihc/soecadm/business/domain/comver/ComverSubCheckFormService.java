/*
 * Connects soecadm_comver to a sub-check form in two ways. showForm embeds the soecadm_comver_lay
 * layout in that form's flex_complaintver container. The view-based checkBeforeSub and saveData
 * then run operations on that embedded page, which they find through the page id cached under
 * cachecomver. The appId overloads of buildData and checkBeforeSub work from stored data alone
 * through ComverService.
 */
package kd.sihc.soecadm.business.domain.comver;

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

/**
 * 核实表单服务
 */
public class ComverSubCheckFormService implements ISubCheckFormService {
    private static final ComverService comverService = ComverService.getInstance();

    @Override
    public void showForm(IFormView view) {
        Long appRemRegId = (Long) view.getFormShowParameter().getCustomParam("appremregid");
        Long pkId = ComverService.getInstance().getComVerIdByAppremregId(appRemRegId);

        BillShowParameter billShowParameter = new BillShowParameter();
        billShowParameter.setFormId("soecadm_comver_lay");
        billShowParameter.setPkId(pkId);
        billShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
        billShowParameter.getOpenStyle().setTargetKey("flex_complaintver");
        // The embedded bill opens with the parent form's status, so a read-only parent shows it
        // read-only too. pkId is null when the registration has no record.
        OperationStatus status = view.getFormShowParameter().getStatus();
        billShowParameter.setStatus(status);
        view.showForm(billShowParameter);
    }

    @Override
    public String checkBeforeSub(IFormView view) {
        IPageCache pageCache = view.getPageCache();
        String pageId = pageCache.get("cachecomver");
        // The cachecomver entry must already hold the embedded page's id, or the view lookup
        // cannot find the page that domust runs on.
        IFormView activityFormView = SessionManager.getCurrent().getView(pageId);
        OperationResult operationResult = activityFormView.invokeOperation("domust");

        if (!operationResult.isSuccess()) {
            // A failure returns the area name followed by 、 so that callers can join several
            // failing areas. An empty string means the check passed.
            return SubCheckAreaEnum.COMVER.getAreaName() + "、";
        }

        return "";
    }

    @Override
    public void saveData(IFormView view) {
        IPageCache pageCache = view.getPageCache();
        String pageId = pageCache.get("cachecomver");
        IFormView activityFormView = SessionManager.getCurrent().getView(pageId);
        activityFormView.invokeOperation("save");
    }

    @Override
    public Map<String, Object> buildData(Long appId) {
        Map<String, Object> map = Maps.newHashMapWithExpectedSize(9);
        List<DynamicObject> result = comverService.getComverByAppId(Collections.singletonList(appId));
        // With no record the map stays empty; otherwise only the first record is used.
        if (result.size() == 0) {
            return map;
        }
        DynamicObject dyn = result.get(0);
        map.put("checktype", SubCheckAreaEnum.COMVER.getAreaName());
        map.put("solidate", dyn.getDate("solidate"));
        map.put("verdate", dyn.getDate("verdate"));
        map.put("verifier", dyn.getDynamicObjectCollection("verifier"));
        map.put("conobs", dyn.getString("conobs"));
        map.put("versitexplan", dyn.getString("versitexplan"));
        map.put("billId", dyn.getLong("id"));
        map.put("entityNumber", "soecadm_comver");
        map.put("attachKey", "attachmentpanelap");
        return map;
    }

    @Override
    public String checkBeforeSub(Long appId) {
        // Follows the same fragment convention as the view-based check, but the result comes from
        // ComverService.checkRequired on saved data.
        if (!comverService.checkRequired(appId)) {
            return SubCheckAreaEnum.COMVER.getAreaName() + "、";
        }
        return "";
    }
}
