/*
 * Connects the soecadm_repver record to the sub-check form of a single application. showForm
 * embeds the record's layout bill in the parent view. The view-based check and save act on that
 * embedded view, found through the page id cached under cacherepver, so they need that id in the
 * page cache. buildData and the appId-based check work from stored data alone. Both checks return
 * the area name plus a separator character on failure and an empty string on success.
 */
package kd.sihc.soecadm.business.domain.repver;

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
 * soecadm_repver的子流程表单service
 */
public class RepverSubCheckFormService implements ISubCheckFormService {
    private static final RepverService repverService = RepverService.getInstance();

    @Override
    public void showForm(IFormView view) {
        // 拿到任免申请的id，查询出仓库实体id，然后显示
        Long appRemRegId = (Long) view.getFormShowParameter().getCustomParam("appremregid");
        // appremregid comes from the outer form's custom parameters; when no stored record exists,
        // pkId is null.
        Long pkId = RepverService.getInstance().getRepVerIdByAppremregId(appRemRegId);
        BillShowParameter billShowParameter = new BillShowParameter();
        billShowParameter.setFormId("soecadm_repver_lay");
        billShowParameter.setPkId(pkId);
        // The bill is shown inside the flex_reportver container and takes the outer form's status,
        // so both forms open in the same status.
        billShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
        billShowParameter.getOpenStyle().setTargetKey("flex_reportver");
        OperationStatus status = view.getFormShowParameter().getStatus();
        billShowParameter.setStatus(status);
        view.showForm(billShowParameter);
    }

    @Override
    public String checkBeforeSub(IFormView view) {
        IPageCache pageCache = view.getPageCache();
        String pageId = pageCache.get("cacherepver");
        IFormView activityFormView = SessionManager.getCurrent().getView(pageId);
        // Runs the domust operation on the embedded view and reports a failure as this area's name
        // followed by the separator.
        OperationResult operationResult = activityFormView.invokeOperation("domust");
        if (!operationResult.isSuccess()) {
            return SubCheckAreaEnum.REPVER.getAreaName() + "\u3001";
        }
        return "";
    }

    @Override
    public void saveData(IFormView view) {
        IPageCache pageCache = view.getPageCache();
        String pageId = pageCache.get("cacherepver");
        IFormView activityFormView = SessionManager.getCurrent().getView(pageId);
        // Saving goes through the embedded view's save operation, and the operation result is
        // discarded.
        activityFormView.invokeOperation("save");
    }

    @Override
    public Map<String, Object> buildData(Long appId) {
        // The expected size of 9 matches the nine entries put below. With no record an empty map
        // is returned; with several records only the first is used.
        Map<String, Object> map = Maps.newHashMapWithExpectedSize(9);
        List<DynamicObject> result = repverService.getRepverByAppId(Collections.singletonList(appId));
        if (result.size() == 0) {
            return map;
        }
        DynamicObject dyn = result.get(0);
        map.put("checktype", SubCheckAreaEnum.REPVER.getAreaName());
        map.put("solidate", dyn.getDate("solidate"));
        map.put("verdate", dyn.getDate("verdate"));
        map.put("verifier", dyn.getDynamicObjectCollection("verifier"));
        map.put("conobs", dyn.getString("conobs"));
        map.put("versitexplan", dyn.getString("versitexplan"));
        map.put("billId", dyn.getLong("id"));
        map.put("entityNumber", "soecadm_repver");
        map.put("attachKey", "attachmentpanelap");
        return map;
    }

    @Override
    public String checkBeforeSub(Long appId) {
        // Unlike the view-based overload, this checks stored data through RepverService, so it
        // works without the embedded form being open.
        if (!repverService.checkRequired(appId)) {
            return SubCheckAreaEnum.REPVER.getAreaName() + "\u3001";
        }
        return "";
    }

}
