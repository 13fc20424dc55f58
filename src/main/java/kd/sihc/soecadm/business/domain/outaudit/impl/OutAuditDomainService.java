/*
 * Implements the out-audit contract on the soecadm_outaudit entity, and every read and write goes
 * through CommonRepository under that entity key. The two form methods append one entry row per
 * record after the rows already in the grid. The two value-copy methods move input values onto a
 * stored record and stamp it with the current user and time. stop sets activity status "2" on
 * every record tied to the given registration ids, and addProperty names the fields that these
 * steps and the operation read.
 */
package kd.sihc.soecadm.business.domain.outaudit.impl;

import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.sdk.sihc.soecadm.extpoint.AbstractActivityBillCommonService;
import kd.sihc.soecadm.business.domain.outaudit.IOutAuditDomainService;
import kd.sihc.soecadm.business.domain.repository.common.CommonRepository;
import kd.sihc.soecadm.business.util.InterlocutorHelper;

import org.apache.commons.collections4.CollectionUtils;

public class OutAuditDomainService extends AbstractActivityBillCommonService implements IOutAuditDomainService {

    @Override
    public void insertOutAudit(DynamicObject outAudit) {
        CommonRepository.insert(outAudit, "soecadm_outaudit");
    }

    @Override
    public List<DynamicObject> selectOutAuditListByIdList(List<Long> outAuditIdList) {
        return CommonRepository.selectByIdList(outAuditIdList, "soecadm_outaudit");
    }

    @Override
    public DynamicObject updateOutAudit(DynamicObject outAudit) {
        return (DynamicObject) CommonRepository.update(outAudit, "soecadm_outaudit");
    }

    @Override
    public void setValueHandle(IFormView view, List<DynamicObject> outAuditList) {
        DynamicObjectCollection existsOutAuditList = view.getModel().getDataEntity(true).getDynamicObjectCollection("entryentity");
        // Writing starts at the current row count, so existing rows keep their values. Example:
        // with 3 rows present and 2 records given, two rows are added and filled at indexes 3 and
        // 4, each with the record's id, fullname and fullnumber.
        AtomicInteger index = new AtomicInteger(existsOutAuditList.size());
        // The rows must exist before the setValue calls below, which address them by index.
        view.getModel().batchCreateNewEntryRow("entryentity", outAuditList.size());
        outAuditList.forEach(outAudit -> {
            view.getModel().setValue("outauditid", outAudit.get("id"), index.get());
            view.getModel().setValue("name", outAudit.get("fullname"), index.get());
            view.getModel().setValue("number", outAudit.get("fullnumber"), index.get());
            index.getAndIncrement();
        });
    }

    @Override
    public void updateOutAudit(List<DynamicObject> outAuditList) {
        // Writes the whole list in one repository call.
        CommonRepository.update(outAuditList.toArray(new DynamicObject[]{}), "soecadm_outaudit");
    }

    @Override
    public void addProperty(PreparePropertysEventArgs args) {
        args.getFieldKeys().add("activitystatus");
        args.getFieldKeys().add("outdate");
        args.getFieldKeys().add("auditenddate");
        args.getFieldKeys().add("auditleader");
        args.getFieldKeys().add("opinion");
        args.getFieldKeys().add("feedback");
        args.getFieldKeys().add("appremregid");
        // The dotted key loads the instanceid field of the perpositionentity entry.
        args.getFieldKeys().add("perpositionentity.instanceid");
        // 谈话人
        args.getFieldKeys().add("convopersonentry");
        args.getFieldKeys().add("jconvoperson");
        args.getFieldKeys().add("inconvoperson");
        args.getFieldKeys().add("percategory");
    }

    @Override
    public void setValueHandle(DynamicObject outAudit, DynamicObject inpOutAudit, DynamicObject outAuditEntry) {
        outAudit.set("auditleader", inpOutAudit.get("auditleader"));
        outAudit.set("outdate", inpOutAudit.getDate("outdate"));
        outAudit.set("auditenddate", inpOutAudit.getDate("auditenddate"));
        // 意见
        outAudit.set("opinion", outAuditEntry.get("opinion"));
        // 反馈
        outAudit.set("feedback", inpOutAudit.get("feedback"));
        // 修改人
        outAudit.set("modifier", UserServiceHelper.getCurrentUserId());
        outAudit.set("modifytime", new Date());
        // 谈话人
        InterlocutorHelper.setInterlocutorValue(outAudit, inpOutAudit);
    }

    @Override
    public void setValueHandle(DynamicObject outAudit, DynamicObject inpOutAudit) {
        outAudit.set("auditleader", inpOutAudit.get("auditleader"));
        outAudit.set("outdate", inpOutAudit.getDate("outdate"));
        outAudit.set("auditenddate", inpOutAudit.getDate("auditenddate"));
        // 意见
        outAudit.set("opinion", inpOutAudit.get("opinion"));
        // 反馈
        outAudit.set("feedback", inpOutAudit.get("feedback"));
        // 修改人
        outAudit.set("modifier", UserServiceHelper.getCurrentUserId());
        outAudit.set("modifytime", new Date());
        // 谈话人
        InterlocutorHelper.setInterlocutorValue(outAudit, inpOutAudit);
    }

    @Override
    public void setBatchValueHandle(IFormView view, List<DynamicObject> outAuditList) {
        // Fills rows the same way as setValueHandle with a view: new rows are appended after the
        // existing ones and filled with id, fullname and fullnumber.
        DynamicObjectCollection existsOutAuditList = view.getModel().getDataEntity(true).getDynamicObjectCollection("entryentity");
        AtomicInteger index = new AtomicInteger(existsOutAuditList.size());
        view.getModel().batchCreateNewEntryRow("entryentity", outAuditList.size());
        outAuditList.forEach(outAudit -> {
            view.getModel().setValue("outauditid", outAudit.get("id"), index.get());
            view.getModel().setValue("name", outAudit.get("fullname"), index.get());
            view.getModel().setValue("number", outAudit.get("fullnumber"), index.get());
            index.getAndIncrement();
        });
    }


    @Override
    public DynamicObject selectOutAuditById(Long outAuditId) {
        return CommonRepository.selectById(outAuditId, "soecadm_outaudit");
    }

    /**
     * Unlike the motion stop, this sets every matching record to "2" whatever its current status.
     * When nothing matches, it returns without calling update.
     */
    public void stop(List<Long> appremregIds) {
        QFilter qFilter = new QFilter("appremregid", "in", appremregIds);
        List<DynamicObject> outAuditList = CommonRepository.selectByFilter(qFilter.toArray(), "soecadm_outaudit");
        if (CollectionUtils.isEmpty(outAuditList)) {
            return;
        }
        outAuditList.forEach(outAudit -> outAudit.set("activitystatus", "2"));
        updateOutAudit(outAuditList);
    }

    protected void generateBill(DynamicObject activityBillDyn) {

    }

    protected boolean isMerge() {
        return true;
    }


    /**
     * Same entity key as every repository call in this class.
     */
    @Override
    protected String getEntityNumber() {
        return "soecadm_outaudit";
    }
}
