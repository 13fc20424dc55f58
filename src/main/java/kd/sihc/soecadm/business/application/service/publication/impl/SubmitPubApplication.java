/*
 * Submit strategy run from a dialog that holds the publication text. After the permission
 * operation succeeds, it reads the rich text from a child page, stores it as the batch's
 * pubcontent_tag, and saves through one of two services depending on what opened the dialog. A
 * list parent saves a batch reloaded by id, an input form saves through the input handling
 * service, and an already-input form saves its own entity. Other parents get no save.
 */
package kd.sihc.soecadm.business.application.service.publication.impl;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.IFormView;
import kd.bos.form.control.RichTextEditor;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.mvc.list.ListView;
import kd.sihc.soecadm.business.application.service.publication.IPubStrategyApplicationService;
import kd.sihc.soecadm.business.domain.publication.IInputPubHandleDomainService;
import kd.sihc.soecadm.business.domain.publication.IPubBatDomainService;
import kd.sihc.soecadm.business.domain.publication.IPubBatHandleDomainService;
import kd.sihc.soecadm.business.domain.publication.impl.InputPubHandleDomainService;
import kd.sihc.soecadm.business.domain.publication.impl.PubBatDomainService;
import kd.sihc.soecadm.business.domain.publication.impl.PubBatHandleDomainService;
import kd.sihc.soecadm.business.util.OperateUtils;
import kd.sihc.soecadm.common.enums.publication.PubOperateEnum;

/**
 * @description：提交公示策略服务
 */
public class SubmitPubApplication extends IPubStrategyApplicationService {

    private static final IInputPubHandleDomainService inputPubHandleDomainService = new InputPubHandleDomainService();
    private static final IPubBatDomainService pubBatDomainService = new PubBatDomainService();
    private static final IPubBatHandleDomainService pubBatHandleDomainService = new PubBatHandleDomainService();

    @Override
    public void billAfterDoOperateSolver(IFormView view, AbstractOperate abstractOperate) {
        if (!OperateUtils.invokeOperate(view, PubOperateEnum.PERM_SUBMIT.getCode())) {
            return;
        }
        String formId = view.getParentView().getFormShowParameter().getFormId();
        // The child page id is read from the page cache, so the editor page must have been opened
        // and its id cached before submit.
        IFormView childView = view.getView(view.getPageCache().get("pageId"));
        RichTextEditor editor = childView.getControl("emailrichtext");
        String textContent = editor.getText();
        // The list check comes first, so a list parent takes this branch whatever its form id; its
        // selected rows are replaced by just this batch before saving.
        if (view.getParentView() instanceof ListView) {
            Long pubBatId = (Long) view.getFormShowParameter().getCustomParam("pubbatid");
            ListView listView = (ListView) view.getParentView();
            listView.getSelectedRows().clear();
            listView.getSelectedRows().add(new ListSelectedRow(pubBatId));
            DynamicObject pubBat = pubBatDomainService.selectPubBatById(pubBatId);
            pubBat.set("pubcontent_tag", textContent);
            List<DynamicObject> pubBatList = Stream.of(pubBat).collect(Collectors.toList());
            pubBatHandleDomainService.savePubHandle(pubBatList, abstractOperate, view.getParentView());
            // Only the dialog closes here, leaving the list open, while the other two branches
            // close both the dialog and its parent form.
            view.close();
        } else if ("soecadm_pubbat_inppub".equals(formId)) {
            view.getParentView().getModel().setValue("pubcontent_tag", textContent);
            inputPubHandleDomainService.savePubHandle(view.getParentView(), abstractOperate);
            close(view);
        } else if ("soecadm_pubbat_aldyinp".equals(formId)) {
            view.getParentView().getModel().setValue("pubcontent_tag", textContent);
            List<DynamicObject> pubBatList = billSaveHandle(view.getParentView());
            pubBatHandleDomainService.savePubHandle(pubBatList, abstractOperate, view.getParentView());
            close(view);
        }
    }

    /**
     * Closes the dialog before its parent form; the parent is reached through the dialog's view.
     */
    private void close(IFormView view) {
        view.close();
        view.getParentView().close();
    }

    @Override
    public void listAfterDoOperateSolver(ListView view, AbstractOperate abstractOperate, OperationResult operationResult) {

    }

    /**
     * Wraps the parent form's current entity, which already holds the new text, in a one-element
     * list for savePubHandle.
     */
    private List<DynamicObject> billSaveHandle(IFormView view) {
        return Collections.singletonList(view.getModel().getDataEntity(true));
    }
}
