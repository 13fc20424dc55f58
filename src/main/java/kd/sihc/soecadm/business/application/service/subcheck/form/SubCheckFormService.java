/*
 * Keeps a fixed, ordered registry of the four sub-check form services and fans each request out to
 * every one of them. Showing, saving, validating and data building all loop over the same list in
 * the same order. Saving then writes the view's data entity back as a sub-check sheet through
 * SubCheckApplicationService. Validation joins the non-empty messages from each form service.
 */
package kd.sihc.soecadm.business.application.service.subcheck.form;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.sihc.soecadm.business.application.service.subcheck.SubCheckApplicationService;
import kd.sihc.soecadm.business.domain.arcver.ArcverSubCheckFormService;
import kd.sihc.soecadm.business.domain.comver.ComverSubCheckFormService;
import kd.sihc.soecadm.business.domain.repver.RepverSubCheckFormService;
import kd.sihc.soecadm.business.domain.solver.SolverSubCheckFormService;

/**
 * <p> 子检查单所有form感觉表单，需要在此处维护这些表单
 */
public class SubCheckFormService {
    private static final Log LOGGER= LogFactory.getLog(SubCheckFormService.class);
    /**
     * The order is arcver, repver, solver, comver. Every loop below follows it, including the
     * order of the maps returned by getSubCheckInfo.
     */
    private static final List<ISubCheckFormService> FORMSERVICE = new ArrayList<>(4);
    static {
        FORMSERVICE.add(new ArcverSubCheckFormService());
        FORMSERVICE.add(new RepverSubCheckFormService());
        FORMSERVICE.add(new SolverSubCheckFormService());
        FORMSERVICE.add(new ComverSubCheckFormService());
    }
    /**
     * 初始化表单展示
     * @param view
     */
    public static void showAllForm(IFormView view){
        for(ISubCheckFormService iSubCheckFormService:FORMSERVICE){
            iSubCheckFormService.showForm(view);
        }
    }

    /**
     * 保存表单
     * @param view
     */
    public static void saveForm(IFormView view){
        for(ISubCheckFormService iSubCheckFormService:FORMSERVICE){
            iSubCheckFormService.saveData(view);
        }
        // Read only after every form service has saved, so the sub-check update sees the data they
        // wrote into the model.
        DynamicObject dataEntity = view.getModel().getDataEntity(true);
        //更新子检查单
        SubCheckApplicationService.getInstance().updateSubCheck(new DynamicObject[]{dataEntity});
    }

    /**
     * 检查表单数据完整性
     * @param view
     */
    public static String checkForm(IFormView view){
        StringBuilder sbd= new StringBuilder();
        for(ISubCheckFormService iSubCheckFormService:FORMSERVICE){
            String result=iSubCheckFormService.checkBeforeSub(view);
            // Each form service must return a non-null string, because a null result would throw
            // here. An empty string means the check passed.
            if(!result.isEmpty()){
                sbd.append(result);
            }
        }
        if(sbd.length()!=0) {
            // Drops only the final character of the joined text. For example, "A;" followed by
            // "B;" becomes "A;B", assuming each message ends with a one-character separator.
            return sbd.substring(0, sbd.length() - 1);
        }
        return "";
    }
    /**
     * Same joining rule as the view-based check, but each form service validates by application
     * id.
     */
    public static String checkForm(Long appId){
        StringBuilder sbd= new StringBuilder();
        for(ISubCheckFormService iSubCheckFormService:FORMSERVICE){
            String result=iSubCheckFormService.checkBeforeSub(appId);
            if(!result.isEmpty()){
                sbd.append(result);
            }
        }
        if(sbd.length()!=0) {
            return sbd.substring(0, sbd.length() - 1);
        }
        return "";
    }

    /**
     * 获取单据数据
     * @param appId
     * @return
     */
    public static List<Map<String, Object>> getSubCheckInfo(Long appId){
        // Returns one map per form service, in registry order, so the list holds four entries.
        List<Map<String, Object>> result= Lists.newArrayListWithExpectedSize(4);
        for(ISubCheckFormService iSubCheckFormService:FORMSERVICE){
            result.add(iSubCheckFormService.buildData(appId));
        }
        return result;
    }
}
