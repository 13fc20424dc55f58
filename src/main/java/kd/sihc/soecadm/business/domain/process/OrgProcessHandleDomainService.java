/*
 * Collects and formats org process records for employees. getOrgProcessWithEmployees splits
 * employee ids into cadres and staff and merges the results of two lookups on the external
 * service. getOrgProcessDTOs turns raw record maps into DTOs, and setOrgProcessDTOs then stamps
 * bill and employee references onto them. The three getOrgProcessDetail variants do the same work
 * over maps, DTOs or DynamicObjects. Depending on an app config flag, they drop records whose end
 * date is not after today's start, order the rest newest first and join their detail texts with
 * blank lines.
 */
package kd.sihc.soecadm.business.domain.process;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.ArrayUtils;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.common.util.HRMapUtils;
import kd.sdk.sihc.soecadm.business.service.config.AppConfigService;
import kd.sdk.sihc.soecadm.business.service.orgProcess.OrgProcessExternalService;
import kd.sdk.sihc.soecadm.dto.OrgProcessDTO;
import kd.sihc.soebs.business.message.apiconsumer.helper.CadreInfoConsumerHelper;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;
import kd.sihc.soecadm.common.utils.DateUtils;

public class OrgProcessHandleDomainService {


    /**
     * Both services are looked up once, when the class loads, and every instance shares them.
     */
    private final static OrgProcessExternalService ORGPROCESS_EXTERNAL_SERVICE = (OrgProcessExternalService) ServiceFactory.getService(OrgProcessExternalService.class);
    private final static AppConfigService APPCONFIG_SERVICE = (AppConfigService) ServiceFactory.getService(AppConfigService.class);

    /**
     * A null or empty input gives an empty mutable map without calling the external service.
     */
    public Map<Long, Object> getOrgProcessWithEmployees(Collection<Long> employeeIds) {
        Map<Long, Object> allProcess = new HashMap<>(16);
        if (CollectionUtils.isEmpty(employeeIds)) {
            return allProcess;
        }
        // partitioningBy always holds both true and false keys, so both lists below exist, though
        // either may be empty. Because the split is disjoint, each id goes to exactly one of the
        // two lookups.
        Map<Boolean, List<Long>> typeIds = employeeIds.stream().collect(Collectors.partitioningBy(CadreInfoConsumerHelper::isCadreOrNot));
        List<Long> cadreIds = typeIds.get(true);
        List<Long> staffIds = typeIds.get(false);

        if (CollectionUtils.isNotEmpty(cadreIds)) {
            Map<Long, Object> cadreProcess = ORGPROCESS_EXTERNAL_SERVICE.getCadreOrgProcess(cadreIds);
            if (!HRMapUtils.isEmpty(cadreProcess)) {
                allProcess.putAll(cadreProcess);
            }
        }
        if (CollectionUtils.isNotEmpty(staffIds)) {
            Map<Long, Object> staffProcess = ORGPROCESS_EXTERNAL_SERVICE.getStaffOrgProcess(staffIds);
            if (!HRMapUtils.isEmpty(staffProcess)) {
                allProcess.putAll(staffProcess);
            }
        }
        return allProcess;
    }

    /**
     * Reads fixed keys from each map. A missing key leaves that field null, and a value of another
     * type fails the cast with a ClassCastException. A null or empty list gives an empty list.
     */
    public List<OrgProcessDTO> getOrgProcessDTOs(List<Map<String, Object>> orgProcessList) {
        List<OrgProcessDTO> orgProcessDTOList = new ArrayList<>(16);
        if (!CollectionUtils.isEmpty(orgProcessList)) {
            for (Map<String, Object> orgProcess : orgProcessList) {
                OrgProcessDTO orgProcessDTO = new OrgProcessDTO();
                orgProcessDTO.setProcessingDetail((String) orgProcess.get("processingdetail"));
                orgProcessDTO.setProcessingDate((Date) orgProcess.get("processingdate"));
                orgProcessDTO.setEnddate((Date) orgProcess.get("enddate"));
                orgProcessDTO.setProcessingType((String) orgProcess.get("processingtype"));
                orgProcessDTO.setProcessingResult((String) orgProcess.get("processingresult"));
                orgProcessDTO.setHandleOpi((String) orgProcess.get("handleopi"));
                // The impact period must be stored as an Integer; a Long here would fail the cast.
                orgProcessDTO.setImpactPeriod((Integer) orgProcess.get("impactperiod"));
                orgProcessDTOList.add(orgProcessDTO);
            }
        }
        return orgProcessDTOList;
    }


    /**
     * Changes the given DTOs in place, setting the same three references on each; a null or empty
     * list is left alone.
     */
    public void setOrgProcessDTOs(List<OrgProcessDTO> orgProcessList, String billKey, Long billId, Long employeeId) {
        if (CollectionUtils.isNotEmpty(orgProcessList)) {
            orgProcessList.forEach(t -> {
                t.setBillKey(billKey);
                t.setBillId(billId);
                t.setEmployeeId(employeeId);
            });
        }
    }


    /**
     * When the flag is off, the caller's list is sorted in place. When it is on, a filtered copy
     * is sorted instead.
     */
    public String getOrgProcessDetailByOriginData(List<Map<String, Object>> orgProcessList) {
        if (!CollectionUtils.isEmpty(orgProcessList)) {
            Boolean isShowExceedProcess = APPCONFIG_SERVICE.getIsShowExceedProcess();
            if (isShowExceedProcess) {
                //只保留结束日期在今天之后的记录
                orgProcessList = orgProcessList.stream().filter(process -> ((Date) process.get("enddate")).after(DateUtils.getTodayStartDate())).collect(Collectors.toList());
            }
            // 排序
            orgProcessList.sort(Comparator.
                    comparing((Map<String, Object> orgProcess) -> (Date) orgProcess.get("processingdate")
                    ).reversed().
                    thenComparing(orgProcess -> (Date) orgProcess.get("enddate"), Comparator.reverseOrder()));

            // Ordering example: A (processing day 5, end day 9), B (day 5, end day 7) and C (day
            // 3) give the detail of A, then B, then C, with one blank line between each pair. If
            // the filter removes every record, the result is an empty string.
            return orgProcessList.stream().map(orgProcess -> (String) orgProcess.get("processingdetail")).collect(Collectors.joining("\n\n"));

        }
        return "";
    }

    /**
     * Works like the map-based variant, but reads the dates and detail through DTO getters. The
     * caller's list is sorted in place unless the config filter produced a new list.
     */
    public String getOrgProcessDetail(List<OrgProcessDTO> orgProcessList) {
        if (!CollectionUtils.isEmpty(orgProcessList)) {
            Boolean isShowExceedProcess = APPCONFIG_SERVICE.getIsShowExceedProcess();
            if (isShowExceedProcess) {
                //只保留结束日期在今天之后的记录
                orgProcessList = orgProcessList.stream().filter(process -> process.getEnddate().after(DateUtils.getTodayStartDate())).collect(Collectors.toList());
            }
            // 排序
            orgProcessList.sort(Comparator.
                    comparing(OrgProcessDTO::getProcessingDate
                    ).reversed().
                    thenComparing(OrgProcessDTO::getEnddate, Comparator.reverseOrder()));

            return orgProcessList.stream().map(OrgProcessDTO::getProcessingDetail).collect(Collectors.joining("\n\n"));

        }
        return "";
    }


    /**
     * With the flag off, the caller's array is reordered by Arrays.sort. With it on, only the
     * filtered copy held by the local variable is sorted.
     */
    public String getOrgProcessDetail(DynamicObject[] orgProcessDatas) {
        if (ArrayUtils.isNotEmpty(orgProcessDatas)) {
            Boolean isShowExceedProcess = APPCONFIG_SERVICE.getIsShowExceedProcess();
            if (isShowExceedProcess) {
                //只保留结束日期在今天之后的记录
                orgProcessDatas = Arrays.stream(orgProcessDatas).filter(orgProcess -> orgProcess.getDate("enddate").after(DateUtils.getTodayStartDate()))
                        .toArray(DynamicObject[]::new);
            }
            // 排序
            Arrays.sort(orgProcessDatas, Comparator.
                    comparing((DynamicObject orgProcess) -> orgProcess.getDate("processingdate")
                    ).reversed().
                    thenComparing(orgProcess -> orgProcess.getDate("enddate"), Comparator.reverseOrder()));

            return Arrays.stream(orgProcessDatas).map(orgProcessData -> orgProcessData.getString("processingdetail")).collect(Collectors.joining("\n\n"));

        }
        return "";
    }
}
