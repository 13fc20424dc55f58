/*
 * Handles the list click that opens out-audit entry. It loads the records for the ids, then picks
 * the single or multi handler depending on whether exactly one row is selected. Both handlers
 * accept only records whose activitystatus is "0". Each opens a modal edit form with the ids as a
 * custom parameter, stores the child page id in the list's page cache and registers a close
 * callback for that form's plugin.
 */
package kd.sihc.soecadm.business.application.service.outaudit.impl;

import com.google.common.base.Joiner;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.OpenStyle;
import kd.bos.form.ShowType;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.mvc.list.ListView;
import kd.sihc.soecadm.business.application.service.operate.IOperateStrategyApplicationService;
import kd.sihc.soecadm.business.domain.outaudit.IOutAuditDomainService;
import kd.sihc.soecadm.business.domain.outaudit.impl.OutAuditDomainService;
import kd.sihc.soecadm.business.util.TripleConsumer;

public class InpOutAuditApplicationService extends IOperateStrategyApplicationService {

    /**
     * Each construction overwrites both map entries with method references bound to the new
     * instance, so the static map calls the most recently created instance.
     */
    public InpOutAuditApplicationService() {
        OPERATE_MAP.put(Boolean.TRUE, this::singleOperate);
        OPERATE_MAP.put(Boolean.FALSE, this::multiOperate);
    }

    /**
     * The key records whether exactly one row is selected; only true and false are ever stored.
     */
    private static final Map<Boolean, TripleConsumer<ListView, List<Long>, List<DynamicObject>>> OPERATE_MAP = Maps.newHashMapWithExpectedSize(16);
    private static final IOutAuditDomainService outAuditDomainService = new OutAuditDomainService();

    @Override
    public void itemClickOperateSolver(ListView view, List<Long> successIdList) {
        List<DynamicObject> outAuditList = outAuditDomainService.selectOutAuditListByIdList(successIdList);

        // The key comes from the view's selected-row count, not from successIdList; one selected
        // row gives true and runs singleOperate.
        OPERATE_MAP.get(1 == view.getSelectedRows().size()).accept(view, successIdList, outAuditList);
    }

    @Override
    public void afterDoOperateSolver(IFormView view, AbstractOperate abstractOperate) {
    }

    private void multiOperate(ListView listView, List<Long> outAuditIdList, List<DynamicObject> outAuditList) {
        // Collects the status of every non-pending record; only its size is used, to tell whether
        // all records or only some were excluded.
        List<String> errorStrList = outAuditList.stream()
                .filter(outAudit -> !"0".equals(outAudit.getString("activitystatus")))
                .map(outAudit -> outAudit.getString("activitystatus")).collect(Collectors.toList());
        List<Long> filterOutAuditIdList = outAuditList.stream()
                .filter(outAudit -> "0".equals(outAudit.getString("activitystatus")))
                .map(outAudit -> outAudit.getLong("id")).collect(Collectors.toList());
        // If every record is excluded, for example 3 loaded and 3 with a non-"0" status, no form
        // opens.
        if (outAuditList.size() == errorStrList.size()) {
            listView.showErrorNotification(ResManager.loadKDString("仅待处理的单据允许录入离任审计。",
                    "InpOutAuditApplicationService_0", "sihc-soecadm-business", new Object[0]));
            return;
        }

        FormShowParameter showParameter = showFormHandle();
        // For example, 5 loaded with 2 non-zero leaves 3 ids and sets is_filter, so the multi form
        // knows some rows were dropped.
        if (0 != errorStrList.size()) {
            showParameter.setCustomParam("is_filter", Boolean.TRUE);
        }
        showParameter.setFormId("soecadm_outaudit_multi");
        // Passes only the pending ids, joined by commas, such as "11,12".
        showParameter.setCustomParam("outaudit_id", Joiner.on(",").join(filterOutAuditIdList));
        CloseCallBack closeCallBack = new CloseCallBack("kd.sihc.soecadm.formplugin.web.outaudit.OutAuditMultiPlugin", "soecadm_outaudit_multi");
        listView.getPageCache().put("childPageId", showParameter.getPageId());
        showParameter.setCloseCallBack(closeCallBack);
        listView.showForm(showParameter);
    }

    private void singleOperate(ListView listView, List<Long> outAuditIdList, List<DynamicObject> outAuditList) {
        // A single non-pending record blocks the form; it is not filtered out.
        if (outAuditList.stream().anyMatch(outAudit -> !"0".equals(outAudit.getString("activitystatus")))) {
            listView.showErrorNotification(ResManager.loadKDString("仅待处理的单据允许录入离任审计。",
                    "InpOutAuditApplicationService_0", "sihc-soecadm-business", new Object[0]));
            return;
        }
        FormShowParameter showParameter = showFormHandle();
        showParameter.setFormId("soecadm_outaudit_single");
        // Only the first id of outAuditIdList is passed.
        showParameter.setCustomParam("outaudit_id", outAuditIdList.get(0));
        listView.getPageCache().put("childPageId", showParameter.getPageId());
        CloseCallBack closeCallBack = new CloseCallBack("kd.sihc.soecadm.formplugin.web.outaudit.OutAuditSinglePlugin", "soecadm_outaudit_single");
        showParameter.setCloseCallBack(closeCallBack);
        listView.showForm(showParameter);
    }

    /**
     * Builds the shared parameter: modal when an open style exists, and opened in edit status.
     */
    private FormShowParameter showFormHandle() {
        FormShowParameter showParameter = new FormShowParameter();
        OpenStyle openStyle = showParameter.getOpenStyle();
        Optional.ofNullable(openStyle).ifPresent(operateStyle -> operateStyle.setShowType(ShowType.Modal));
        showParameter.setStatus(OperationStatus.EDIT);
        return showParameter;
    }

}
