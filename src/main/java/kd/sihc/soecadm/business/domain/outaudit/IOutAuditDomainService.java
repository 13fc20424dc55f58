/*
 * Contract for out-audit records: loading by one id or a list of ids, inserting and updating,
 * copying values from an input record onto a stored one, appending rows to a form's entry grid,
 * and naming the fields to load during property preparation.
 */
package kd.sihc.soecadm.business.domain.outaudit;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.form.IFormView;

public interface IOutAuditDomainService {

    DynamicObject selectOutAuditById(Long outAuditId);

    List<DynamicObject> selectOutAuditListByIdList(List<Long> outAuditIdList);

    void insertOutAudit(DynamicObject outAudit);

    DynamicObject updateOutAudit(DynamicObject outAudit);

    void setValueHandle(IFormView view, List<DynamicObject> outAuditList);

    void updateOutAudit(List<DynamicObject> outAuditList);

    void addProperty(PreparePropertysEventArgs args);

    void setValueHandle(DynamicObject outAudit, DynamicObject inpOutAudit, DynamicObject outAuditEntry);

    void setValueHandle(DynamicObject outAudit, DynamicObject inpOutAudit);

    void setBatchValueHandle(IFormView view, List<DynamicObject> outAuditList);
}
