/*
 * Saves one soecadm_oadatatest record per call to log the parameters of a publicity-document OA
 * call. The header carries the current user id as number, the fixed name publicity and the
 * creation time. Each input map becomes one entry row keyed by its id value.
 */
package kd.sihc.soecadm.business.application.test;

import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sdk.sihc.soebs.business.service.integration.IExtDocSysAPIInvoker;

/**
 * @Description: 公示公告扩展OA审批流测试实现类
 */
public class ExtPublicityAPIInvoker implements IExtDocSysAPIInvoker {

    @Override
    public List<Map<String,Object>> invoke(List<Map<String, Object>> params) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("soecadm_oadatatest");
        DynamicObject dyn = serviceHelper.generateEmptyDynamicObject();
        dyn.set("number",RequestContext.get().getCurrUserId());
        dyn.set("name","publicity");
        dyn.set("createtime",new Date());
        DynamicObjectCollection entryentity = dyn.getDynamicObjectCollection("entryentity");
        for (Map<String, Object> param : params) {
            DynamicObject entry = entryentity.addNew();
            entry.set("dataid",param.get("id"));
            // toString of the whole map keeps every key and value as text, so keys other than id
            // are still recorded on the row.
            entry.set("largetextfield",param.toString());
        }
        serviceHelper.saveOne(dyn);
        return null;
    }

    @Override
    public void afterInvoke(List<Map<String, Object>> params) {

    }
}
