/*
 * Opens the attachment form for the publication batch selected in a list, after a list operation
 * has run. The bill-side hook does nothing. The form opens modally, in view status when the list
 * belongs to the completed-batch bill and in edit status for any other list.
 */
package kd.sihc.soecadm.business.application.service.publication.impl;

import java.util.Optional;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.IFormView;
import kd.bos.form.OpenStyle;
import kd.bos.form.ShowType;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.mvc.list.ListView;
import kd.sihc.soecadm.business.application.service.publication.IPubStrategyApplicationService;

public class ViewFilePubApplication extends IPubStrategyApplicationService {
    @Override
    public void billAfterDoOperateSolver(final IFormView view, final AbstractOperate abstractOperate) {

    }

    @Override
    public void listAfterDoOperateSolver(ListView view, AbstractOperate abstractOperate, OperationResult operationResult) {
        BillShowParameter showParameter = new BillShowParameter();
        OpenStyle appFileTaskOpenStyle = showParameter.getOpenStyle();
        showParameter.setPkId(view.getCurrentSelectedRowInfo().getPrimaryKeyValue());
        showParameter.setFormId("soecadm_pubbat_attachment");
        // For example, a list whose bill form id is "soecadm_pubbat_aldycompl" opens the
        // attachment read-only, while any other list opens it editable.
        OperationStatus status = "soecadm_pubbat_aldycompl".equals(view.getBillFormId()) ? OperationStatus.VIEW : OperationStatus.EDIT;
        showParameter.setStatus(status);
        // The modal show type is set only when the parameter already carries an open style. A null
        // style is skipped and the form opens with its default style.
        Optional.ofNullable(appFileTaskOpenStyle).ifPresent(style -> style.setShowType(ShowType.Modal));
        view.showForm(showParameter);

    }
}
