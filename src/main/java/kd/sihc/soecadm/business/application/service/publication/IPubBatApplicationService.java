/*
 * Declares publication batch operations: saving single or listed batches, saving person records,
 * filling a view by ids, adding properties, and showing an error form.
 */
package kd.sihc.soecadm.business.application.service.publication;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.form.IFormView;
import kd.bos.form.operate.AbstractOperate;

public interface IPubBatApplicationService {
    void updatePubBat(DynamicObject pubBat);

    void updatePubBat(List<DynamicObject> pubBatList);

    void updatePer(List<DynamicObject> perList);

    void setValueHandle(IFormView view, List<Long> iids);

    void addProperty(PreparePropertysEventArgs e);

    /**
     * Takes two integer counts with error texts, the operation and the target view.
     */
    void showErrorForm(Integer inuas, Integer duas, List<String> errorInfo, AbstractOperate abstractOperate, IFormView view);
}
