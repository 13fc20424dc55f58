/*
 * Implements the out-audit application interface by delegating to the out-audit domain service,
 * which is held in a static field shared by all instances. The two view-filling methods first load
 * records by id through the domain service and then pass the list on. Task completion goes to the
 * activity bill service instead.
 */
package kd.sihc.soecadm.business.application.service.outaudit.impl;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.form.IFormView;
import kd.sihc.soecadm.business.application.service.activity.ActivityBillApplicationService;
import kd.sihc.soecadm.business.application.service.outaudit.IOutAuditApplicationService;
import kd.sihc.soecadm.business.domain.outaudit.IOutAuditDomainService;
import kd.sihc.soecadm.business.domain.outaudit.impl.OutAuditDomainService;
import kd.sihc.soecadm.business.servicehelper.ServiceFactory;

public class OutAuditApplicationService implements IOutAuditApplicationService {

    private static final IOutAuditDomainService outAuditDomainService = new OutAuditDomainService();
    /**
     * Obtained from the service factory once, when the class is initialised.
     */
    private static final ActivityBillApplicationService activityBillCommonService = ServiceFactory.getService(ActivityBillApplicationService.class);

    @Override
    public void insertOutAudit(DynamicObject outAudit) {
        outAuditDomainService.insertOutAudit(outAudit);
    }

    @Override
    public DynamicObject updateOutAudit(DynamicObject outAudit) {
        return outAuditDomainService.updateOutAudit(outAudit);
    }

    @Override
    public void updateOutAudit(List<DynamicObject> outAuditList) {
        outAuditDomainService.updateOutAudit(outAuditList);
    }

    @Override
    public void setValueHandle(IFormView view, List<Long> outAuditIdList) {
        List<DynamicObject> outAuditList = outAuditDomainService.selectOutAuditListByIdList(outAuditIdList);
        outAuditDomainService.setValueHandle(view, outAuditList);
    }

    @Override
    public void setValueHandle(DynamicObject outAudit, DynamicObject inpOutAudit, DynamicObject outAuditEntry) {
        outAuditDomainService.setValueHandle(outAudit, inpOutAudit, outAuditEntry);
    }

    @Override
    public void setValueHandle(DynamicObject outAudit, DynamicObject inpOutAudit) {
        outAuditDomainService.setValueHandle(outAudit, inpOutAudit);
    }

    /**
     * Completion does not use the out-audit domain service; the whole array goes to
     * batchThroughTask.
     */
    @Override
    public void completeOutAudit(DynamicObject[] dataEntities) {
        activityBillCommonService.batchThroughTask(dataEntities);
    }

    @Override
    public void addProperty(PreparePropertysEventArgs e) {
        outAuditDomainService.addProperty(e);
    }

    /**
     * Loads and then delegates in the same order as setValueHandle, but ends in the domain's batch
     * variant.
     */
    @Override
    public void setBatchValueHandle(IFormView view, List<Long> outAuditIdList) {
        List<DynamicObject> outAuditList = outAuditDomainService.selectOutAuditListByIdList(outAuditIdList);
        outAuditDomainService.setBatchValueHandle(view, outAuditList);
    }
}
