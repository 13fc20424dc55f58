/*
 * Implements DemEval persistence by passing all reads and writes on soecadm_demeval to
 * CommonRepository, and checks whether a person exists against HR person data. stopAppRemRegHandle
 * gathers the DemEval records behind the given DemEvalPer records. It terminates a DemEval only
 * when every DemEvalPer in its evalrealentry rows has activitystatus "2", then saves the
 * terminated records and calls terEvalTask on each one. The handle and DemEvalPer services are
 * static instances shared by all instances of this class.
 */
package kd.sihc.soecadm.business.domain.demeval.impl;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Maps;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ArrayUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.sihc.soecadm.business.domain.demeval.IDemEvalDomainService;
import kd.sihc.soecadm.business.domain.demeval.IDemEvalHandleDomainService;
import kd.sihc.soecadm.business.domain.demeval.IDemEvalPerDomainService;
import kd.sihc.soecadm.business.domain.repository.common.CommonRepository;

import org.apache.commons.collections4.CollectionUtils;

public class DemEvalDomainServiceImpl implements IDemEvalDomainService {

    private static final Log LOG = LogFactory.getLog(DemEvalDomainServiceImpl.class);

    private static final IDemEvalHandleDomainService demEvalHandleDomainService = new DemEvalHandleDomainServiceImpl();

    private static final IDemEvalPerDomainService demEvalPerDomainService = new DemEvalPerDomainServiceImpl();

    /**
     * Helpers for the labor-relation status class entity and the person contact entity, used by
     * existInnerPerson and existEmailPerson.
     */
    private static final HRBaseServiceHelper HBSS_LABRELSTATUSCLS = HRBaseServiceHelper.create("hbss_labrelstatuscls");
    private static final HRBaseServiceHelper HRPI_PERCONTACT = HRBaseServiceHelper.create("hrpi_percontact");

    @Override
    public DynamicObject selectDemEvalById(Long id) {
        return CommonRepository.selectById(id, "soecadm_demeval");
    }

    @Override
    public List<DynamicObject> selectDemEvalByIdList(List<Long> idList) {
        return CommonRepository.selectByIdList(idList, "soecadm_demeval");
    }

    @Override
    public void updateDemEval(List<DynamicObject> demEvalList) {
        CommonRepository.update(demEvalList.toArray(new DynamicObject[0]), "soecadm_demeval");
    }

    @Override
    public DynamicObject selectDemEvalByEvalTaskId(Long evalTaskId) {
        QFilter qFilter = new QFilter("evaltask.id", QCP.equals, evalTaskId);
        List<DynamicObject> demEvalList = CommonRepository.selectByFilter(qFilter.toArray(), "soecadm_demeval");
        // When several records reference the task only the first is returned, and null when none
        // do.
        return CollectionUtils.isEmpty(demEvalList) ? null : demEvalList.get(0);
    }

    @Override
    public void deleteDemEvalByIdList(List<Long> idList) {
        CommonRepository.delete(idList.toArray(), "soecadm_demeval");
    }

    @Override
    public void stopAppRemRegHandle(List<DynamicObject> demEvalPerList) {
        // Drops the id 0 and duplicate ids so each DemEval is loaded once: demevalid values [5, 0,
        // 5, 7] become [5, 7].
        List<Long> demEvalIdList = demEvalPerList.stream().map(demEvalPer -> demEvalPer.getLong("demevalid"))
                .filter(demEvalId -> 0L != demEvalId).distinct().collect(Collectors.toList());
        List<DynamicObject> demEvalList = this.selectDemEvalByIdList(demEvalIdList);
        List<DynamicObject> terDemEvalList = demEvalList.stream().map(demEval -> {
            // Records whose evaltaskstatus is "1" are skipped and left unchanged.
            if ("1".equals(demEval.getString("evaltaskstatus"))) {
                return null;
            }
            List<Long> evalEntryPerIdList = demEval.getDynamicObjectCollection("evalrealentry").stream()
                    .map(evalEntry -> evalEntry.getLong("demevalper")).collect(Collectors.toList());
            List<DynamicObject> selDemEvalPerList = demEvalPerDomainService.selectDemEvalPerByIdList(evalEntryPerIdList);
            List<Long> terDemEvalPerIdList = selDemEvalPerList.stream()
                    .filter(selDemEvalPer -> "2".equals(selDemEvalPer.getString("activitystatus")))
                    .map(selDemEvalPer -> selDemEvalPer.getLong("id")).collect(Collectors.toList());

            if (CollectionUtils.isEmpty(terDemEvalPerIdList)) {
                return null;
            }
            // Termination needs every entry person to be in status "2": with entries [11, 12] and
            // only 11 in "2" the record is left alone, and with both in "2" it moves to "4".
            if (new HashSet<>(terDemEvalPerIdList).containsAll(evalEntryPerIdList)) {
                demEval.set("evaltaskstatus", "4");
                demEval.set("terminationdate", new Date());
                demEval.set("terminationexplain",
                        String.format(ResManager.loadKDString("任免登记已终止", "DemEvalDomainServiceImpl_0", "sihc-soecadm-business")));
                return demEval;
            }
            return null;
        }).filter(Objects::nonNull).collect(Collectors.toList());
        // The save runs even when the list is empty, and terEvalTask runs only after the save,
        // once per terminated record, with its response ignored.
        this.updateDemEval(terDemEvalList);
        if (CollectionUtils.isNotEmpty(terDemEvalList)) {
            terDemEvalList.forEach(demEvalHandleDomainService::terEvalTask);
        }
    }


    @Override
    public boolean existInnerPerson(String phone) {
        // The phone and fuzzyFlag false are passed as the single map argument of the hrpi
        // getPersonInfoFuzzy service.
        ImmutableMap map = ImmutableMap.of("phone", phone, "fuzzyFlag", false);
        boolean flag = false;
        try {
            Map data = (Map)HRMServiceHelper.invokeHRMPService("hrpi", "IHRPIPersonService",
                    "getPersonInfoFuzzy", new Object[]{map});
            if (!data.isEmpty() && (Boolean)data.get("success")) {
                List<Map<String, Object>> list = (List)data.get("data");
                // Takes the first result entry that carries hrpi_empentrel, or falls back to an
                // empty map so the key check below fails and flag stays false.
                Map<String, Object> hrpiEmpentrel = (Map)list.stream()
                        .filter(rs -> {
                            return rs.containsKey("hrpi_empentrel");
                        }).findFirst().orElseGet(() -> {
                            return Maps.newHashMapWithExpectedSize(8);
                        });
                if (hrpiEmpentrel.containsKey("hrpi_empentrel")) {
                    Map<String, Object> empentrelMap = (HashMap)hrpiEmpentrel.get("hrpi_empentrel");
                    Object labrelstatuscls = empentrelMap.get("laborrelstatus_labrelstatuscls_id");
                    // Loads the labor-relation status class named by the employment relation, and
                    // the person counts as inner only when that class's labrelstatusprd id equals
                    // 1010.
                    DynamicObject labrelStatuScls = HBSS_LABRELSTATUSCLS.loadDynamicObject(new QFilter("id", "=", labrelstatuscls));
                    Long labStatusPrd = labrelStatuScls.getLong("labrelstatusprd.id");
                    if (labStatusPrd.equals(1010L)) {
                        flag = true;
                    }
                }
            }
        } catch (Exception exception) {
            LOG.error("DemEvalDomainServiceImpl existInnerPerson error: ", exception);
        }

        return flag;
    }

    @Override
    public boolean existEmailPerson(String email) {
        boolean flag = false;
        try {
            // Only peremail is matched, and any one matching contact record makes the result true,
            // while a query failure is logged and returns false.
            QFilter emailQFilter = new QFilter("peremail", QCP.equals, email);
            DynamicObject[] emailQuery = HRPI_PERCONTACT.query("person,peremail,busemail", emailQFilter.toArray());
            if (!ArrayUtils.isEmpty(emailQuery)) {
                flag = true;
            }
        } catch (Exception exception) {
            LOG.error("DemEvalDomainServiceImpl existEmailPerson error: ", exception);
        }
        return flag;
    }
}
