/*
 * Builds the values that fill Word template placeholders for an interview record. Each requested
 * key it recognises becomes one WordDownParam, built from the record's leader and member
 * collections. Every member-based key goes through getIntvMembers, so the name, position and
 * contact lists follow the same member order index by index. Positions come from
 * SihcEmpPosOrgRelService, and phones come from the hrpi person query service via
 * getPerContactInfoMap. Both results are placed back into member order by person id. Keys it does
 * not recognise produce no entry, and the preview variant returns null.
 */
package kd.sihc.soecadm.business.domain.standardformtpl;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.hr.hbp.common.util.HRMapUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.sdk.sihc.soebs.common.WordDownParam;
import kd.sihc.soebs.business.application.external.SihcEmpPosOrgRelService;

/**
 * 谈话记录动态字段映射
 **/
public class InvRecordDownMapping extends StdTplDoVarMapping {

    @Override
    public List<WordDownParam> writeWordDownParam(DynamicObject mainData, List<String> keySets) {
        // The output holds one param per recognised key, in key order. A key listed twice yields
        // two params.
        List<WordDownParam> wordDownParams = Lists.newArrayListWithExpectedSize(keySets.size());
        for (String key : keySets) {
            WordDownParam wordDownParam = new WordDownParam();
            if ("谈话分组情况.考察组组长".equals(key)) {
                // All leaders collapse into one joined string, so this key uses type "1" and a
                // single value.
                String intvLeaderVal = getIntvLeaderVal(mainData);
                wordDownParam.setValue(intvLeaderVal);
                wordDownParam.setType("1");
                wordDownParam.setKey(key);
                wordDownParams.add(wordDownParam);
                continue;
            }

            if ("谈话分组情况.考察组成员".equals(key)) {
                // Names keep the order from getIntvMembers. Type "3" is set here and on the other
                // branches whose value is a list.
                List<DynamicObject> members = getIntvMembers(mainData);
                List<String> membersName = members.stream().map(dy -> dy.getString("name")).collect(Collectors.toList());
                wordDownParam.setValue(membersName);
                wordDownParam.setType("3");
                wordDownParam.setKey(key);
                wordDownParams.add(wordDownParam);
                continue;
            }

            if ("谈话分组情况.现任职务".equals(key)) {
                List<DynamicObject> members = getIntvMembers(mainData);
                // Ids stay in member order, and their positions in this list decide where each
                // position name lands.
                List<Long> personIds = members.stream().map(dy -> dy.getLong("id")).collect(Collectors.toList());
                DynamicObject[] mainPosList = SihcEmpPosOrgRelService.getInstance().queryMainPosByPersons(personIds);
                // The array is sized to the member count, so a member with no returned main
                // position leaves null in its slot. For example, members A, B and C with rows only
                // for A and C give [posA, null, posC].
                String[] mainPosNames = new String[members.size()];
                for (DynamicObject mainPos : mainPosList) {
                    String mainPosPosition = SihcEmpPosOrgRelService.getInstance().getMainPosPosition(mainPos);
                    long personId = mainPos.getLong("person_id");
                    // indexOf returns the first match, so if one person appears twice among the
                    // members, only the first slot is filled.
                    int index = personIds.indexOf(personId);
                    mainPosNames[index] = mainPosPosition;
                }
                wordDownParam.setValue(Arrays.asList(mainPosNames));
                wordDownParam.setType("3");
                wordDownParam.setKey(key);
                wordDownParams.add(wordDownParam);
                continue;
            }

            if ("谈话分组情况.联系方式".equals(key)) {
                List<DynamicObject> members = getIntvMembers(mainData);
                // Contact data for all members is fetched in one service call rather than once per
                // member.
                Map<Long, Map<String, Object>> perContactInfoMap = getPerContactInfoMap(members);
                List<String> contactList = Lists.newArrayListWithExpectedSize(members.size());
                for (DynamicObject member : members) {
                    long personId = member.getLong("id");
                    Map<String, Object> contactData = perContactInfoMap.get(personId);
                    // A member without contact data still gets an empty string, which keeps this
                    // list aligned with the names and positions lists.
                    if (HRMapUtils.isEmpty(contactData)) {
                        contactList.add("");
                        continue;
                    }
                    String phone = (String) contactData.get("phone");
                    contactList.add(phone);
                }
                wordDownParam.setValue(contactList);
                wordDownParam.setType("3");
                wordDownParam.setKey(key);
                wordDownParams.add(wordDownParam);
            }
        }
        return wordDownParams;
    }

    /**
     * Sends the person ids as strings with identifyIdType PERID and a one-element searchType list.
     * It then re-keys the service result, which uses string ids, by Long person id.
     */
    public Map<Long, Map<String, Object>> getPerContactInfoMap(List<DynamicObject> personList) {
        List<String> personIds = personList.stream().map(person -> person.getString("id")).collect(Collectors.toList());
        Map<String, Object> param = new HashMap<>(3);
        param.put("searchType", Lists.newArrayList("003"));
        param.put("identifyIdType", "PERID");
        param.put("identifyId", personIds);
        Map<String, Map<String, Object>> result = (Map<String, Map<String, Object>>)
                DispatchServiceHelper.invokeBizService("hrmp", "hrpi", "IHRPIPersonGenericQueryService",
                        "queryEmployeeInfo", new Object[]{param});
        // Persons whose result is empty or has no hrpi_percontact value are left out of the map.
        // The caller treats that as a missing entry.
        Map<Long, Map<String, Object>> returnData = Maps.newHashMapWithExpectedSize(personList.size());
        for (Map.Entry<String, Map<String, Object>> resEntry : result.entrySet()) {
            String personIdStr = resEntry.getKey();
            Map<String, Object> data = resEntry.getValue();
            if (HRMapUtils.isEmpty(data)) {
                continue;
            }
            Long personId = Long.parseLong(personIdStr);
            Object target = data.get("hrpi_percontact");
            if (Objects.isNull(target)) {
                continue;
            }
            // 数据格式为：[{phone:"..."}]，取第一条
            List<Map<String, Object>> targetMapList = SerializationUtils.fromJsonString(
                    SerializationUtils.toJsonString(target), ArrayList.class);
            // The value is serialised to JSON and parsed back as an ArrayList so its rows can be
            // read as maps, whatever type the service returned.
            returnData.put(personId, targetMapList.get(0));
        }

        return returnData;
    }


    /**
     * Preview is not handled for this form, so callers receive null instead of a list.
     */
    @Override
    public List<WordDownParam> writeWordDownParamForPre(DynamicObject mainData, List<String> keySets, List<Object> entryPkIds, String entryFieldName) {
        // 不处理预览
        return null;
    }

    /**
     * Walks the invmember collection and takes each entry's fbasedataid and then its person.
     * Entries missing either one are skipped, so the result can be shorter than the collection.
     */
    public List<DynamicObject> getIntvMembers(DynamicObject mainData) {
        DynamicObjectCollection members = mainData.getDynamicObjectCollection("invmember");
        List<DynamicObject> names = Lists.newArrayListWithExpectedSize(members.size());
        for (DynamicObject member : members) {
            DynamicObject baseData = member.getDynamicObject("fbasedataid");
            if (HRObjectUtils.isEmpty(baseData)) {
                continue;
            }
            DynamicObject person = baseData.getDynamicObject("person");
            if (HRObjectUtils.isEmpty(person)) {
                continue;
            }
            names.add(person);
        }
        return names;
    }

    /**
     * Appends each leader's person name followed by the localised separator, then drops the last
     * character. For example, names A and B build "A，B，", which becomes "A，B".
     */
    public String getIntvLeaderVal(DynamicObject mainData) {
        DynamicObjectCollection intvLeaders = mainData.getDynamicObjectCollection("invleader");
        StringBuilder result = new StringBuilder(16);
        String comma = ResManager.loadKDString("，", "TalkGroupByPrintPlugin_0", "sihc-soecadm-formplugin");
        for (DynamicObject leader : intvLeaders) {
            DynamicObject person = leader.getDynamicObject("fbasedataid");
            result.append(person.getDynamicObject("person").getString("name")).append(comma);
        }
        // With no leaders, nothing was appended and an empty string is returned.
        if (result.length() > 0) {
            return result.deleteCharAt(result.length() - 1).toString();
        }
        return "";
    }
}
