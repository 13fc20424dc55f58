/*
 * Opens the publication preview form as a modal window from a bill form; the list callback does
 * nothing. The new form takes the caller's status and receives the caller's page id. When it
 * closes, it reports back through a close callback to the batch plugin.
 */
package kd.sihc.soecadm.business.application.service.publication.impl;

import java.util.Optional;

import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.mvc.list.ListView;
import kd.sihc.soecadm.business.application.service.publication.IPubStrategyApplicationService;

/**
 * @description: 预览
 */
public class PreviewPubApplication extends IPubStrategyApplicationService {

    @Override
    public void billAfterDoOperateSolver(IFormView view, AbstractOperate abstractOperate) {
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setStatus(view.getFormShowParameter().getStatus());
        showParameter.setFormId("soecadm_pubview");
        // The caller's page id is handed over under the custom parameter key "pageId".
        showParameter.setCustomParam("pageId", view.getPageId());
        // When the preview closes, the framework calls back the named plugin class with the action
        // id "soecadm_pubview".
        showParameter.setCloseCallBack(new CloseCallBack("kd.sihc.soecadm.formplugin.web.publication.PubBatPlugin", "soecadm_pubview"));
        // The modal show type is set only when the parameter already has an open style; otherwise
        // the default style is kept.
        Optional.ofNullable(showParameter.getOpenStyle()).ifPresent(openStyle -> openStyle.setShowType(ShowType.Modal));
        view.showForm(showParameter);
    }

    @Override
    public void listAfterDoOperateSolver(ListView view, AbstractOperate abstractOperate, OperationResult operationResult) {

    }
}
