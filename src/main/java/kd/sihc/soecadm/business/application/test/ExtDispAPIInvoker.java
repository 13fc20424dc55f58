/*
 * Records each dispatch-document OA call as one test record. invoke builds a new
 * soecadm_oadatatest object stamped with the current user id, the fixed name disp and the current
 * time. It then adds one entry row per parameter map, holding that map's id value and its full
 * text, and writes everything with a single saveOne call.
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
 * @Description: 调派单扩展OA审批流测试实现类
 */
public class ExtDispAPIInvoker implements IExtDocSysAPIInvoker {

    public List<Map<String,Object>> invoke(List<Map<String, Object>> params) {
        final HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("soecadm_oadatatest");
        DynamicObject dyn = serviceHelper.generateEmptyDynamicObject();
        dyn.set("number",RequestContext.get().getCurrUserId());
        dyn.set("name","disp");
        dyn.set("createtime",new Date());
        DynamicObjectCollection entryentity = dyn.getDynamicObjectCollection("entryentity");
        // An empty params list still saves a header with no entry rows.
        for (Map<String, Object> param : params) {
            DynamicObject entry = entryentity.addNew();
            entry.set("dataid",param.get("id"));
            entry.set("largetextfield",param.toString());
        }
        serviceHelper.saveOne(dyn);

        return null;
    }

    @Override
    public void afterInvoke(List<Map<String, Object>> params) {

    }

}
