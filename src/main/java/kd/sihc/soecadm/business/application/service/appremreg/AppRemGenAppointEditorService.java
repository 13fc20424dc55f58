/*
 * Turns appointment and removal registration records into Person objects for the appointment
 * editor. Both genPersonList overloads end in the array version, which fetches position names for
 * all records in one batch and splits the records by persource. Records whose persource is "0" are
 * passed to AppointEditorHelper as key/value maps and then have a resume suffix appended. All
 * other records are built field by field from an external person record. Both kinds read the
 * current, proposed appointment and proposed removal position names from the same map, and take
 * their reason from getApptreasong.
 */
package kd.sihc.soecadm.business.application.service.appremreg;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRCollUtil;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sdk.sihc.soebs.business.service.cadreinfo.appointeditor.common.Person;
import kd.sihc.soebs.business.domain.appointeditor.AppointEditorHelper;
import kd.sihc.soebs.common.constants.appointeditor.AppointCommonConstants;
import kd.sihc.soecadm.business.application.external.AppRemPersonExternalService;
import kd.sihc.soecadm.business.domain.appremreg.service.AppRemRegService;
import kd.sihc.soecadm.business.queryservice.AppRemRegQueryService;
import kd.sihc.soecadm.business.servicehelper.ServiceFactory;

/**
 * @Description 任免登记单生成编辑器对象
 */
public class AppRemGenAppointEditorService implements AppointCommonConstants {

    private static final Log LOG = LogFactory.getLog(AppRemGenAppointEditorService.class);

    /**
     * These services are resolved once, when the class loads. The third one comes from a different
     * ServiceFactory and is cast to its type.
     */
    private static final AppRemRegQueryService QUERY_SERVICE = ServiceFactory.getService(AppRemRegQueryService.class);
    private static final AppRemPersonExternalService appRemPersonExternalService = ServiceFactory.getService(AppRemPersonExternalService.class);
    private static final AppRemRegService appRemRegService = (AppRemRegService) kd.sihc.soebs.business.servicehelper.ServiceFactory.getService(AppRemRegService.class);

    public List<Person> genPersonList(List<Long> appRemRegIds) {
        DynamicObject[] appRemRegInfos = QUERY_SERVICE.getAppRemRegInfos(appRemRegIds);
        return genPersonList(appRemRegInfos);
    }

    public List<Person> genPersonList(DynamicObject[] appRemRegs) {
        // The ids are collected so that position names are requested in one call. The result is
        // keyed by registration id, and the inner keys read here are cpositionname, apositionname,
        // rpositionname and resumepositionname.
        List<Long> appRemRegIds = Arrays.stream(appRemRegs).map(appRemReg -> appRemReg.getLong("id")).collect(Collectors.toList());
        Map<Long, Map<String, String>> nameMaps = appRemRegService.generatePositionName(appRemRegIds);
        List<DynamicObject> inPersonDynList = Lists.newArrayListWithCapacity(16);
        List<DynamicObject> outPersonDynList = Lists.newArrayListWithCapacity(16);
        for (DynamicObject appRemReg : appRemRegs) {
            // 区分内部人员和外部人员
            String perSource = appRemReg.getString("persource");
            // Only the value "0" counts as internal; every other persource value goes to the
            // external list.
            if (HRStringUtils.equals(perSource, "0")) {
                inPersonDynList.add(appRemReg);
            } else {
                outPersonDynList.add(appRemReg);
            }
        }
        // 1.内部人员
        List<Person> personList = genInPersonList(inPersonDynList, nameMaps);
        System.getProperty("line.separator");
        // 1.1生成内部人员的简历
        for (Person person : personList) {
            // Each internal Person is matched back to its registration through getBillId. Its
            // resumepositionname is appended to the end of the resume text the helper produced,
            // and a person with no entry for that key keeps its resume as it was.
            Long billId = person.getBillId();
            if (nameMaps.containsKey(billId)) {
                Map<String, String> positionNameMap = nameMaps.get(billId);
                if (positionNameMap != null && positionNameMap.containsKey("resumepositionname")) {
                    String str = positionNameMap.get("resumepositionname");
                    StringBuilder stringBuilder = new StringBuilder();
                    stringBuilder.append(person.getJianLi()).append(str);
                    person.setJianLi(stringBuilder.toString());
                }
            }
        }
        // 2.外部人员
        List<Person> outPersonList = genOutPersonList(outPersonDynList, nameMaps);
        // External persons are appended after all internal persons, so the returned list holds the
        // internal group first.
        personList.addAll(outPersonList);
        return personList;
    }

    //内部人员
    public List<Person> genInPersonList(List<DynamicObject> appRemRegs, Map<Long, Map<String, String>> nameMaps) {
        List<Person> personList = Lists.newArrayListWithCapacity(16);
        // An empty or missing input returns a new empty list without calling the helper.
        if (HRCollUtil.isEmpty(appRemRegs)) {
            return personList;
        }
        List<Map<String, Object>> personMapList = Lists.newArrayListWithExpectedSize(16);
        for (DynamicObject appRemReg : appRemRegs) {
            // Each record becomes one map for AppointEditorHelper.getPersonObject, holding person
            // and employee ids, the fixed resource "1", the bill id, the position names and the
            // reason.
            Map<String, Object> map = Maps.newHashMapWithExpectedSize(16);
            map.put("personid", appRemReg.getLong("employee.person.id"));
            map.put("employeeid", appRemReg.getLong("employee.id"));
            map.put("resource", "1");
            map.put("billid", appRemReg.getLong("id"));
            Long appRemRegId = appRemReg.getLong("id");
            // When the name map has no entry for this record, the three position keys are left out
            // of the map instead of being set to null.
            if (nameMaps != null && nameMaps.get(appRemRegId) != null) {
                Map<String, String> nameMap = nameMaps.get(appRemRegId);
                map.put("curposition", nameMap.get("cpositionname"));
                map.put("proposition", nameMap.get("apositionname"));
                map.put("prodismiss", nameMap.get("rpositionname"));
            }
            map.put("appreason", getApptreasong(appRemReg));
            personMapList.add(map);
        }
        return AppointEditorHelper.getPersonObject(personMapList);
    }

    //外部人员
    public List<Person> genOutPersonList(List<DynamicObject> appRemRegs, Map<Long, Map<String, String>> nameMaps) {
        List<Person> personList = Lists.newArrayListWithCapacity(16);
        if (HRCollUtil.isEmpty(appRemRegs)) {
            return personList;
        }
        for (DynamicObject appRemReg : appRemRegs) {
            // When appremper is absent, the Person gets only the position names, resource, bill id
            // and reason, and no personal details.
            DynamicObject dynamicObject = appRemReg.getDynamicObject("appremper");
            Person person = new Person();
            if (dynamicObject != null) {
                DynamicObject outPerDynObj = appRemPersonExternalService.queryOne(Long.valueOf(dynamicObject.getLong("id")));
                //基本信息
                person.setXingMing(outPerDynObj.getString("name"));
                Long genderID = outPerDynObj.getLong("gender.id");
                // The gender name is copied only for gender ids 1010 and 1020; any other id leaves
                // the gender unset.
                if (genderID.equals(1010L) || genderID.equals(1020L)) {
                    person.setXingBie(outPerDynObj.getString("gender.name"));
                }
                if (outPerDynObj.getDate("birthyear") != null) {
                    // Only the year of birthyear is kept; a date in 1975 becomes "1975".
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy");
                    person.setChuShengNianYue(dateFormat.format(outPerDynObj.getDate("birthyear")));
                }
                person.setMinZu(outPerDynObj.getString("nation.name"));
                person.setQuanRiZhiJiaoYu_XueLi(outPerDynObj.getString("higedu.name"));
                // The fill-in date is today as eight digits (year, month, day), and the fill-in
                // person is the user name from the current request context.
                String nowDateStr = HRDateTimeUtils.format(new Date(), "yyyyMMdd");
                person.setTianBiaoShiJian(nowDateStr);
                outPerDynObj.getString("comname");
                person.setTianBiaoRen(RequestContext.get().getUserName());
            }
            Long appRemRegId = appRemReg.getLong("id");
            if (nameMaps != null && nameMaps.get(appRemRegId) != null) {
                Map<String, String> nameMap = nameMaps.get(appRemRegId);
                person.setXianRenZhiWu(nameMap.get("cpositionname"));
                person.setNiRenZhiWu(nameMap.get("apositionname"));
                person.setNiMianZhiWu(nameMap.get("rpositionname"));
            }
            // Resource "1" matches the value the internal path puts in its maps.
            person.setResource("1");
            person.setBillId(appRemRegId);
            person.setRenMianLiYou(getApptreasong(appRemReg));
            personList.add(person);
        }
        return personList;
    }

    /**
     * A reason is taken only when an entry collection has exactly one row, and appointment entries
     * are checked before removal entries. For example, with two appointment rows and one removal
     * row, the removal row's reason group name is used. The first non-empty name wins; when none
     * qualifies, an empty string is returned.
     */
    private String getApptreasong(DynamicObject appRemReg) {
        DynamicObjectCollection aentryentity = appRemReg.getDynamicObjectCollection("aentryentity");
        DynamicObjectCollection rentryentity = appRemReg.getDynamicObjectCollection("rentryentity");
        if (!HRCollUtil.isEmpty(aentryentity) && aentryentity.size() == 1) {
            for (DynamicObject entry : aentryentity) {
                String reson = entry.getString("aapptreasongroup.name");
                if (HRStringUtils.isNotEmpty(reson)) {
                    return reson;
                }
            }
        }
        if (!HRCollUtil.isEmpty(rentryentity) && rentryentity.size() == 1) {
            for (DynamicObject entry : rentryentity) {
                String reson = entry.getString("rapptreasongroup.name");
                if (HRStringUtils.isNotEmpty(reson)) {
                    return reson;
                }
            }
        }
        return "";
    }

}
