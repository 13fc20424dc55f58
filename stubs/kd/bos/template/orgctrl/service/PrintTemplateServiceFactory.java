// Stand-in for the platform's print template service: the templates of a form are the rows of entity
// "bos_printtemplate" in the store whose "formid" is the form (permission is granted to all); each is
// answered as a map of id, number, name, isDefault and metaId (the id of its print metadata).
package kd.bos.template.orgctrl.service;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public final class PrintTemplateServiceFactory {

    public static final String TEMPLATE_ENTITY = "bos_printtemplate";

    private PrintTemplateServiceFactory() {
    }

    public static IPrintTemplateService getService() {
        return formId -> {
            DynamicObject[] rows = new HRBaseServiceHelper(TEMPLATE_ENTITY)
                    .query("id,number,name,isdefault,metaid", new QFilter[]{new QFilter("formid", "=", formId)});
            List<Map<String, Object>> list = new ArrayList<>();
            for (DynamicObject row : rows) {
                Map<String, Object> map = new LinkedHashMap<>();
                map.put("id", row.getLong("id"));
                map.put("number", row.getString("number"));
                map.put("name", row.getString("name"));
                map.put("isDefault", row.getBoolean("isdefault"));
                map.put("metaId", row.getString("metaid"));
                list.add(map);
            }
            return list;
        };
    }
}
