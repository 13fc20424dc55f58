/*
 * Builds display strings from entity rows: person names made distinguishable by appending the
 * person number when different people share a name, and position or job names grouped under their
 * organisation name. Each method reads fields through dotted paths built from a caller-supplied
 * key or prefix, so the same code serves different entities. Duplicate rows are removed by id
 * before names are grouped, and the second name method caps the length of its output.
 */
package kd.sihc.soecadm.business.util;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.sihc.soecadm.common.enums.appremreg.MotionTypeEnum;
import kd.sihc.soecadm.common.utils.ExcludeGeneratedReport;

import org.apache.commons.collections.MapUtils;

public class FieldMontageUtils {

    /**
     * Character cap applied by getAppRemPersonNames to its joined result.
     */
    private static int STRING_MAX_LENGTH = 2000;

    public static String getObjsNames(final DynamicObjectCollection objs, final String personObjKey, final String intervalString) {

        // Rows with no person name are dropped, then rows are keyed by person id and only the
        // first row per id is kept, so a person listed twice appears once; the kept rows come out
        // in hash-map order, not input order.
        List<DynamicObject> distinctObjs = new ArrayList<>(objs.stream().filter((index) ->
                index.getString(personObjKey + ".person.name") != null).collect(Collectors.toMap(obj -> obj.getString(
                personObjKey + ".person.id"), dynamicObject -> dynamicObject, (existing, replacement) -> existing))
                .values());

        final Map<String, List<DynamicObject>> groupedByName = distinctObjs.stream().collect(
                Collectors.groupingBy((obj) -> obj.getString(personObjKey + ".person.name")));

        // A name held by one person is printed bare; a shared name prints each holder as
        // name（number）, e.g. two people named A with numbers 01 and 02 plus one B give B, A（01）,
        // A（02） with intervalString ", ", in map order.
        List<String> result= groupedByName.entrySet().stream()
                .map(entry -> {
                    final List<DynamicObject> objsWithSameName = entry.getValue();
                    if(objsWithSameName.size() == 1) {
                        return entry.getKey();
                    } else {
                        return objsWithSameName.stream().map(obj -> String.format(ResManager.loadKDString("%1$s（%2$s）", "FieldMontageUtils_0",
                                "sihc-soecadm-business", new Object[0]), obj.getString(personObjKey + ".person.name"),
                               obj.getString(personObjKey + ".person.number")) ).map(String::valueOf)
                                .collect(Collectors.joining(intervalString));
                    }
                }
        ).collect(Collectors.toList());
        return  String.join(intervalString, result);
    }

    @ExcludeGeneratedReport
    public static String getAppRemPersonNames(final DynamicObjectCollection objs, final String personObjKey, final String intervalString) {

        // Same de-duplication as getObjsNames, except the name and id are read directly under
        // personObjKey rather than under its person.
        List<DynamicObject> distinctObjs = new ArrayList<>(objs.stream().filter((index) ->
                index.getString(personObjKey + ".name") != null)
                .collect(Collectors.toMap(obj -> obj.getString(personObjKey + ".id"),
                        dynamicObject -> dynamicObject, (existing, replacement) -> existing)).values());

        final Map<String, List<DynamicObject>> groupedByName = distinctObjs.stream().collect(
                Collectors.groupingBy((obj) -> obj.getString(personObjKey + ".name")));

        List<String> nameResult= distinctObjs.stream()
                .map(obj -> {
                    String objName = obj.getString(personObjKey + ".name");
                    // Only a name shared by two or more distinct ids gets the person number, and
                    // rows whose type is "1" stay bare even then.
                    if(groupedByName.get(objName) !=null && groupedByName.get(objName).size()>=2 && !"1".equals(obj.getString("type"))) {
                        return String.format(ResManager.loadKDString("%1$s（%2$s）", "FieldMontageUtils_0",
                                "sihc-soecadm-business", new Object[0]), obj.getString(personObjKey + ".name"),
                                obj.getString(personObjKey + ".person.number"));
                    }else {
                        return objName;
                    }
                }
        ).collect(Collectors.toList());
         String joinStr=  String.join(intervalString, nameResult);

        // The cut keeps the first 2000 characters, so it can end in the middle of a name.
        return joinStr.length() > STRING_MAX_LENGTH
                ? String.join(intervalString, nameResult).substring(0,STRING_MAX_LENGTH) : joinStr;
    }

    public static String getAdminOrgNamesAndPJNames(final DynamicObjectCollection objs, final String prefixStr) {

        // Rows are grouped by organisation name in first-seen order, with a missing name grouped
        // under "0"; each row contributes its standard position name, position name or job name
        // depending on its motion type mode.
        Map<String, List<String>> departmentMap = objs.stream().collect(
                Collectors.groupingBy(obj -> obj.getString(prefixStr + "adminorg.name") == null ? "0"
                                : obj.getString(prefixStr + "adminorg.name"), LinkedHashMap::new, Collectors.mapping(obj -> {
                            String motionTypeMode = obj.getString(prefixStr + "motiontypemode");
                            if (MotionTypeEnum.MOTION_TYPE_STPOSITION.getKey().equals(motionTypeMode)) {
                                // 岗位体系
                                return obj.getString(prefixStr + "stposition.name");
                            } else if (MotionTypeEnum.MOTION_TYPE_POSITION.getKey().equals(motionTypeMode)) {
                                //任职岗位
                                return obj.getString(prefixStr + "position.name");
                            } else {
                                return obj.getString(prefixStr + "job.name");
                            }

                        }, Collectors.toList()))
        );

        if (!MapUtils.isEmpty(departmentMap) && departmentMap.containsKey("0")) {
            // Removing and re-inserting the "0" entry moves it to the end of the LinkedHashMap, so
            // names without an organisation are listed last.
            List<String> adminorgNameNullList = departmentMap.remove("0");
            departmentMap.put("0", adminorgNameNullList);
        }

        return departmentMap.entrySet().stream()
                .map(entry -> {
                    String department = entry.getKey();
                    List<String> names = entry.getValue();
                    String namesConcatenated = String.join("、", names);
                    // Example: rows org X job J1, no org job J2, org X job J3 give XJ1、J3，J2.
                    return "0".equals(department) ? namesConcatenated : department + namesConcatenated;
                })
                .collect(Collectors.joining("，"));
    }
}
