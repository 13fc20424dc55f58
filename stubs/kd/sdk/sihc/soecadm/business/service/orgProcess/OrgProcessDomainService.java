// Stand-in for the SDK's org-process domain service: keeps a bill's org-process lines in the rows of soecadm_orgprocessing.
package kd.sdk.sihc.soecadm.business.service.orgProcess;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sdk.sihc.soecadm.dto.OrgProcessDTO;

public class OrgProcessDomainService {

    private static final String ENTITY = "soecadm_orgprocessing";

    /**
     * Saves the lines as rows (billkey, billid, employeeid and the line's fields). The earlier rows
     * of each (bill key, bill, employee) met in the list are replaced.
     */
    public void saveOrgProcessDatas(List<OrgProcessDTO> orgProcessList) {
        if (orgProcessList == null || orgProcessList.isEmpty()) {
            return;
        }
        HRBaseServiceHelper helper = new HRBaseServiceHelper(ENTITY);
        Set<String> replaced = new LinkedHashSet<>();
        for (OrgProcessDTO dto : orgProcessList) {
            if (replaced.add(dto.getBillKey() + "|" + dto.getBillId() + "|" + dto.getEmployeeId())) {
                helper.deleteByFilter(ownerFilters(dto.getBillKey(), dto.getBillId(), dto.getEmployeeId()));
            }
        }
        DynamicObject[] rows = new DynamicObject[orgProcessList.size()];
        for (int i = 0; i < rows.length; i++) {
            OrgProcessDTO dto = orgProcessList.get(i);
            DynamicObject row = helper.generateEmptyDynamicObject();
            row.set("billkey", dto.getBillKey());
            row.set("billid", dto.getBillId());
            row.set("employeeid", dto.getEmployeeId());
            row.set("processingdetail", dto.getProcessingDetail());
            row.set("processingdate", dto.getProcessingDate());
            row.set("enddate", dto.getEnddate());
            row.set("processingtype", dto.getProcessingType());
            row.set("processingresult", dto.getProcessingResult());
            row.set("handleopi", dto.getHandleOpi());
            row.set("impactperiod", dto.getImpactPeriod());
            rows[i] = row;
        }
        helper.save(rows);
    }

    /** The saved org-process rows of one employee on one bill. */
    public DynamicObject[] getOrgProcessData(String billKey, Long billId, Long employeeId) {
        return new HRBaseServiceHelper(ENTITY).loadDynamicObjectArray(ownerFilters(billKey, billId, employeeId));
    }

    private static QFilter[] ownerFilters(String billKey, Long billId, Long employeeId) {
        return new QFilter[]{new QFilter("billkey", "=", billKey), new QFilter("billid", "=", billId),
            new QFilter("employeeid", "=", employeeId)};
    }
}
