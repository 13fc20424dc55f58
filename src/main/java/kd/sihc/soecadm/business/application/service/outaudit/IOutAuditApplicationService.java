/*
 * Declares the out-audit application operations: saving one or many records, filling a form view
 * or a target record from loaded out-audit data, completing audit tasks, and adding properties
 * when data is prepared.
 */
package kd.sihc.soecadm.business.application.service.outaudit;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.form.IFormView;

public interface IOutAuditApplicationService {
    void insertOutAudit(DynamicObject outAudit);

    DynamicObject updateOutAudit(DynamicObject outAudit);

    void updateOutAudit(List<DynamicObject> outAuditList);

    /**
     * Takes ids, not records; the implementation loads the records before it fills the view.
     */
    void setValueHandle(IFormView view, List<Long>outAuditIdList);

    void setValueHandle(DynamicObject outAudit, DynamicObject inpOutAudit, DynamicObject outAuditEntry);

    void setValueHandle(DynamicObject outAudit, DynamicObject inpOutAudit);

    void completeOutAudit(DynamicObject[] dataEntities);

    void addProperty(PreparePropertysEventArgs e);

    void setBatchValueHandle(IFormView view, List<Long> iids);
}
