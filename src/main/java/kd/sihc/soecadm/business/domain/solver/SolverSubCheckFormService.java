/*
 * Plugs the solver area into the sub-check form in two ways. In the view, it embeds the solver
 * layout bill for the current application and drives validation and save through that embedded
 * view. Without a view, it builds a field map and runs the required-field check. The view-based
 * methods need the embedded view's page id already stored in the page cache under cachesolver,
 * while the appId-based methods read the solver row through SolverService.
 */
package kd.sihc.soecadm.business.domain.solver;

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

public class SolverSubCheckFormService implements ISubCheckFormService {

    private static final SolverService solverService = SolverService.getInstance();

    /**
     * 展示对应的form表单
     */
    @Override
    public void showForm(IFormView view) {
        // The application id arrives as a custom show parameter and must be a Long, or the cast
        // throws ClassCastException.
        Long appRemRegId = (Long) view.getFormShowParameter().getCustomParam("appremregid");
        Long pkId = SolverService.getInstance().getSolVerIdByAppremregId(appRemRegId);
        BillShowParameter billShowParameter = new BillShowParameter();
        billShowParameter.setFormId("soecadm_solver_lay");
        billShowParameter.setPkId(pkId);
        // The bill renders inside the flex_solicitopin container of the current form and opens
        // with the host form's own status, so both forms share it.
        billShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
        billShowParameter.getOpenStyle().setTargetKey("flex_solicitopin");
        OperationStatus status = view.getFormShowParameter().getStatus();
        billShowParameter.setStatus(status);
        view.showForm(billShowParameter);
    }

    @Override
    public String checkBeforeSub(IFormView view) {
        IPageCache pageCache = view.getPageCache();
        String pageId = pageCache.get("cachesolver");
        IFormView activityFormView = SessionManager.getCurrent().getView(pageId);
        // Runs domust on the embedded solver view. On failure the result is this area's name
        // followed by a separator; an empty string means the check passed.
        OperationResult operationResult = activityFormView.invokeOperation("domust");
        if (!operationResult.isSuccess()) {
            return SubCheckAreaEnum.SOLVER.getAreaName() + "\u3001";
        }
        return "";
    }

    @Override
    public void saveData(IFormView view) {
        IPageCache pageCache = view.getPageCache();
        String pageId = pageCache.get("cachesolver");
        IFormView activityFormView = SessionManager.getCurrent().getView(pageId);
        activityFormView.invokeOperation("save");
    }

    @Override
    public Map<String, Object> buildData(Long appId) {
        Map<String, Object> map = Maps.newHashMapWithExpectedSize(9);
        // Only the first solver row for the application is used. When there is none, an empty map
        // is returned.
        List<DynamicObject> result = solverService.getSolverByAppId(Collections.singletonList(appId));
        if(result.size() == 0){
            return map;
        }
        DynamicObject dyn = result.get(0);
        map.put("checktype", SubCheckAreaEnum.SOLVER.getAreaName());
        map.put("solidate", dyn.getDate("solidate"));
        map.put("verdate", dyn.getDate("verdate"));
        map.put("verifier", dyn.getDynamicObjectCollection("verifier"));
        map.put("conobs", dyn.getString("conobs"));
        map.put("versitexplan", dyn.getString("versitexplan"));
        // billId, entityNumber and attachKey identify the solver bill and its attachment panel
        // alongside the field values.
        map.put("billId", dyn.getLong("id"));
        map.put("entityNumber", "soecadm_solver");
        map.put("attachKey", "attachmentpanelap");
        return map;
    }

    @Override
    public String checkBeforeSub(Long appId) {
        if(!solverService.checkRequired(appId)){
            return SubCheckAreaEnum.SOLVER.getAreaName() + "\u3001";
        }
        return "";
    }
}
