/*
 * Reads records of the form "soecadm_appremcoll" through one shared helper and turns them into
 * DateValidateDTO objects used for date checks. The effective date can be read by record id, or by
 * appremid limited to status "2". The two DTO builders fill the same fields and differ only in
 * where the input date comes from: the stored record's own effectdate, or a map of dates taken
 * from caller-supplied entry rows whose ids are then loaded in one batch. Each DTO starts with
 * validate and tgtInp false and carries the form id and the record id so it can be traced back to
 * its source.
 */
package kd.sihc.soecadm.business.application.service.appremcoll.supply;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sihc.soecadm.common.dto.datecompare.DateValidateDTO;
import kd.sihc.soecadm.common.enums.personnelaffairs.AppRemTypeEnum;
import kd.sihc.soecadm.common.utils.EnumUtils;

/**
 * 人员任免拆分入参域服务
 **/
public class AppRemCollDomainService {

    /**
     * Static and shared by every instance, bound to the "soecadm_appremcoll" form; every query in
     * this class goes through it.
     */
    private static final HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("soecadm_appremcoll");

    /**
     * 获取人员任免数据
     *
     * @param appremcollId 人员任免Id
     * @return 生效时间
     */
    public Date getEffectDate(Long appremcollId) {
        // Only id and effectdate are selected; when no row has this id the result is null, so the
        // method returns null instead of throwing.
        DynamicObject object = hrBaseServiceHelper.queryOne("id,effectdate", appremcollId);
        return Objects.isNull(object) ? null : object.getDate("effectdate");
    }

    /**
     * 获取人员任免数据
     *
     * @param appremId 单据主表id
     * @return 生效时间
     */
    public Date getEffectDateByAppremId(Long appremId) {
        // Both conditions must hold, appremid equal to the argument and status equal to "2"; if no
        // row matches, null is returned.
        DynamicObject object = hrBaseServiceHelper.queryOne("id,effectdate", new QFilter("appremid","=", appremId).and("status","=", "2"));
        return Objects.isNull(object) ? null : object.getDate("effectdate");
    }

    /**
     * 获取人员任免信息
     *
     * @param appremcollId 人员任免Id
     * @return 人员任免数据
     */
    public DynamicObject getAllApprenCollInfo(Long appremcollId) {
        // Unlike the date getters, this loads the full record with all its fields and references.
        return hrBaseServiceHelper.loadSingle(appremcollId);
    }

    /**
     * 获取人员任免信息
     *
     * @param appremcollIds 人员任免IdS
     * @return 人员任免数据
     */
    public DynamicObject[] getAllApprenCollInfos(List<Long> appremcollIds) {
        // The id list is turned into an Object array for a single batch load; a null list throws
        // NullPointerException at toArray.
        return hrBaseServiceHelper.loadDynamicObjectArray(appremcollIds.toArray());
    }

    /**
     * 转换为dto对象
     *
     * @param appRemCollList
     * @return dto对象
     */
    public List<DateValidateDTO> generateDateValidateDto(List<DynamicObject> appRemCollList) {
        // Capacity 10 is only the starting size; one DTO is added per input record, in input
        // order.
        List<DateValidateDTO> dateValidateDTOList = Lists.newArrayListWithCapacity(10);
        appRemCollList.forEach(appRemColl -> {
            // This overload takes the input date from the record's own stored effectdate.
            generateDateValidateDtoHandle(dateValidateDTOList, appRemColl);
        });
        return dateValidateDTOList;
    }

    /**
     * 转换为dto对象
     *
     * @param entryEntityList
     * @return dto对象
     */
    public List<DateValidateDTO> generateEntityDateValidateDto(DynamicObjectCollection entryEntityList) {
        // Maps each entry id to the effectdate typed in the entry, so the DTO gets the entered
        // date rather than the stored one; with duplicate ids the later put wins, e.g. entries (5,
        // d1) and (5, d2) leave 5 mapped to d2.
        Map<Long, Date> dateMap = Maps.newHashMapWithExpectedSize(16);
        List<Long> appRemCollIdList = entryEntityList.stream().map(entryEntity -> {
            dateMap.put(entryEntity.getLong("id"), entryEntity.getDate("effectdate"));
            return entryEntity.getLong("id");
        }).collect(Collectors.toList());
        // DTOs are built per loaded record, not per entry, so an entry id with no stored record
        // yields no DTO.
        DynamicObject[] appRemColls = getAllApprenCollInfos(appRemCollIdList);
        List<DateValidateDTO> dateValidateDTOList = Lists.newArrayListWithCapacity(10);
        Arrays.stream(appRemColls).forEach(appRemColl -> {
            // The map overload replaces only the input date; every other field still comes from
            // the stored record.
            generateDateValidateDtoHandle(dateMap, dateValidateDTOList, appRemColl);
        });
        return dateValidateDTOList;
    }

    /**
     * 转换为dto对象
     *
     * @param dateValidateDTOList
     * @param appRemColl
     */
    private void generateDateValidateDtoHandle(List<DateValidateDTO> dateValidateDTOList, DynamicObject appRemColl) {
        // Builds one DTO from a fully loaded record; appremper is dereferenced without a null
        // check, so a record lacking it throws NullPointerException.
        DateValidateDTO dateValidateDTO = new DateValidateDTO();
        DynamicObject appRemPer = appRemColl.getDynamicObject("appremper");
        long id = appRemColl.getLong("id");
        dateValidateDTO.setInputDate(appRemColl.getDate("effectdate")); //录入人员任免中单据自身生效日期
        dateValidateDTO.setAppRemPerId(appRemPer.getLong("id"));
        dateValidateDTO.setAppRemType(EnumUtils.getEnumByCode(appRemColl.getString("type"), AppRemTypeEnum.class));
        dateValidateDTO.setEmployeeId(appRemPer.getLong("employee.id"));
        dateValidateDTO.setCompanyId(appRemColl.getLong("company.id"));
        dateValidateDTO.setAdminOrgId(appRemColl.getLong("department.id"));
        dateValidateDTO.setPostPattern(appRemColl.getString("postpattern"));
        // stposition, job and position are optional references: a null reference gives a null id
        // instead of an exception.
        dateValidateDTO.setStdPositionId(Objects.isNull(appRemColl.getDynamicObject("stposition")) ? null : appRemColl.getDynamicObject("stposition").getLong("id"));
        dateValidateDTO.setJobId(Objects.isNull(appRemColl.getDynamicObject("job")) ? null : appRemColl.getDynamicObject("job").getLong("id"));
        dateValidateDTO.setPositionId(Objects.isNull(appRemColl.getDynamicObject("position")) ? null : appRemColl.getDynamicObject("position").getLong("id"));
        dateValidateDTO.setAppRemId(appRemColl.getLong("appremid"));
        dateValidateDTO.setAppRemRegId(appRemColl.getLong("appremregid"));
        // samePerAuth is true unless isacrpersonnel is exactly "1", so null or any other value
        // counts as true.
        dateValidateDTO.setSamePerAuth(!"1".equals(appRemColl.getString("isacrpersonnel")));
        // mainApp is true unless ismainpost is exactly "0", so a null value is treated as main.
        dateValidateDTO.setMainApp(!"0".equals(appRemColl.getString("ismainpost")));
        // fullTimeApp is true only when postype.number equals "1010_S" exactly; a null value gives
        // false.
        dateValidateDTO.setFullTimeApp("1010_S".equals(appRemColl.getString("postype.number")));
        // validate and tgtInp start false here; the form id and entity id let later steps tie the
        // DTO back to this record.
        dateValidateDTO.setValidate(false);
        dateValidateDTO.setTgtInp(false);
        dateValidateDTO.setFormId("soecadm_appremcoll");
        dateValidateDTO.setEntityId(id);
        dateValidateDTOList.add(dateValidateDTO);
    }

    /**
     * 转换为dto对象
     *
     * @param dateMap
     * @param dateValidateDTOList
     * @param appRemColl
     */
    private void generateDateValidateDtoHandle(Map<Long, Date> dateMap, List<DateValidateDTO> dateValidateDTOList, DynamicObject appRemColl) {
        // Same field mapping as the other overload, except the input date is looked up in the
        // caller's map.
        DateValidateDTO dateValidateDTO = new DateValidateDTO();
        DynamicObject appRemPer = appRemColl.getDynamicObject("appremper");
        long id = appRemColl.getLong("id");
        // The primitive id is boxed to Long for the lookup; an id missing from the map gives a
        // null input date.
        dateValidateDTO.setInputDate(dateMap.get(id));
        dateValidateDTO.setAppRemPerId(appRemPer.getLong("id"));
        dateValidateDTO.setAppRemType(EnumUtils.getEnumByCode(appRemColl.getString("type"), AppRemTypeEnum.class));
        dateValidateDTO.setEmployeeId(appRemPer.getLong("employee.id"));
        dateValidateDTO.setCompanyId(appRemColl.getLong("company.id"));
        dateValidateDTO.setAdminOrgId(appRemColl.getLong("department.id"));
        dateValidateDTO.setPostPattern(appRemColl.getString("postpattern"));
        dateValidateDTO.setStdPositionId(Objects.isNull(appRemColl.getDynamicObject("stposition")) ? null : appRemColl.getDynamicObject("stposition").getLong("id"));
        dateValidateDTO.setJobId(Objects.isNull(appRemColl.getDynamicObject("job")) ? null : appRemColl.getDynamicObject("job").getLong("id"));
        dateValidateDTO.setPositionId(Objects.isNull(appRemColl.getDynamicObject("position")) ? null : appRemColl.getDynamicObject("position").getLong("id"));
        dateValidateDTO.setAppRemId(appRemColl.getLong("appremid"));
        dateValidateDTO.setAppRemRegId(appRemColl.getLong("appremregid"));
        dateValidateDTO.setSamePerAuth(!"1".equals(appRemColl.getString("isacrpersonnel")));
        dateValidateDTO.setMainApp(!"0".equals(appRemColl.getString("ismainpost")));
        dateValidateDTO.setFullTimeApp("1010_S".equals(appRemColl.getString("postype.number")));
        dateValidateDTO.setValidate(false);
        dateValidateDTO.setTgtInp(false);
        dateValidateDTO.setFormId("soecadm_appremcoll");
        dateValidateDTO.setEntityId(id);
        dateValidateDTOList.add(dateValidateDTO);
    }


}
