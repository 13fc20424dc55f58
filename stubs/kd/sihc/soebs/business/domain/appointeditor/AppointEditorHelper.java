// Stand-in for the sibling module's appointment-editor helper: builds editor persons from person rows of the store.
package kd.sihc.soebs.business.domain.appointeditor;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sdk.sihc.soebs.business.service.cadreinfo.appointeditor.common.Person;

public class AppointEditorHelper {

    /**
     * One person per map (keys personid, employeeid, resource, billid, curposition, proposition,
     * prodismiss, appreason); basic data comes from the hrpi_person row. The list accepts additions.
     */
    public static List<Person> getPersonObject(List<Map<String, Object>> personMaps) {
        List<Person> persons = new ArrayList<>(personMaps.size());
        HRBaseServiceHelper personHelper = new HRBaseServiceHelper("hrpi_person");
        for (Map<String, Object> map : personMaps) {
            Person person = new Person();
            DynamicObject row = map.get("personid") == null ? null
                    : personHelper.loadDynamicObject(new QFilter[]{new QFilter("id", "=", map.get("personid"))});
            if (row != null) {
                person.setXingMing(row.getString("name"));
                person.setXingBie(refName(row, "gender"));
                if (row.getDate("birthday") != null) {
                    person.setChuShengNianYue(new SimpleDateFormat("yyyy.MM").format(row.getDate("birthday")));
                }
                person.setMinZu(refName(row, "nation"));
            }
            person.setXianRenZhiWu((String) map.get("curposition"));
            person.setNiRenZhiWu((String) map.get("proposition"));
            person.setNiMianZhiWu((String) map.get("prodismiss"));
            person.setRenMianLiYou((String) map.get("appreason"));
            person.setResource((String) map.get("resource"));
            person.setBillId((Long) map.get("billid"));
            person.setJianLi("");
            person.setTianBiaoShiJian(new SimpleDateFormat("yyyyMMdd").format(new Date()));
            person.setTianBiaoRen(RequestContext.get().getUserName());
            persons.add(person);
        }
        return persons;
    }

    private static String refName(DynamicObject row, String field) {
        DynamicObject ref = row.getDynamicObject(field);
        return ref == null ? null : ref.getString("name");
    }
}
