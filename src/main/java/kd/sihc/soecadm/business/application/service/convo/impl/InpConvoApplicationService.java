/*
 * Handles the list action for entering pre-appointment conversations. itemClickOperateSolver loads
 * the chosen records and picks a strategy from OPERATE_MAP depending on whether exactly one row is
 * selected. The single strategy opens soecadm_inpconvo_single with one id. The multi strategy
 * opens soecadm_inpconvo_multi with the comma-joined ids of records whose activitystatus is "0".
 * Both build a modal edit-status form through showFormHandle, cache its page id under childPageId
 * in the list page and register a close callback that names the matching plugin and form.
 * afterDoOperateSolver does nothing.
 */
package kd.sihc.soecadm.business.application.service.convo.impl;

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
import kd.sihc.soecadm.business.domain.convo.IConvoDomainService;
import kd.sihc.soecadm.business.domain.convo.impl.ConvoDomainService;
import kd.sihc.soecadm.business.util.TripleConsumer;

/**
 * 录入任前谈话，操作策略
 *
 */
public class InpConvoApplicationService extends IOperateStrategyApplicationService {

    public InpConvoApplicationService() {
        // The map is static and shared, so each new instance overwrites both entries with method
        // references bound to itself. TRUE leads to the single strategy and FALSE to the multi
        // strategy.
        OPERATE_MAP.put(Boolean.TRUE, this::singleOperate);
        OPERATE_MAP.put(Boolean.FALSE, this::multiOperate);
    }

    /** 选中行操作策略 */
    private static final Map<Boolean, TripleConsumer<ListView, List<Long>, List<DynamicObject>>> OPERATE_MAP = Maps.newHashMapWithExpectedSize(16);

    private static final IConvoDomainService convoDomainService = new ConvoDomainService();

    @Override
    public void itemClickOperateSolver(ListView view, List<Long> successIdList) {
        // Records are loaded from successIdList, while the strategy key comes from the view's
        // selected row count. When zero or several rows are selected, the multi strategy runs.
        List<DynamicObject> convoList = convoDomainService.selectConvoListByIdList(successIdList);
        // 按是否只选中一行选择处理策略
        OPERATE_MAP.get(1 == view.getSelectedRows().size()).accept(view, successIdList, convoList);
    }

    @Override
    public void afterDoOperateSolver(IFormView view, AbstractOperate abstractOperate) {

    }

    /**
     * Records whose activitystatus is not "0" are dropped. If ids 101, 102 and 103 have statuses
     * "0", "2" and "0", convo_id becomes "101,102"… more precisely "101,103", and is_filter is set
     * because one record was removed.
     */
    private void multiOperate(ListView listView, List<Long> convoIdList, List<DynamicObject> convoList) {
        // 非待处理的不传
        List<String> errorStrList = convoList.stream().filter(convo -> !"0".equals(convo.getString("activitystatus")))
                .map(convo -> convo.getString("activitystatus")).collect(Collectors.toList());
        List<Long> filterConvoIdList = convoList.stream().filter(convo -> "0".equals(convo.getString("activitystatus")))
                .map(convo -> convo.getLong("id")).collect(Collectors.toList());
        // 如果全部都不是待处理，则提示错误，否则过滤掉非待处理的
        if (convoList.size() == errorStrList.size()) {
            // This also fires for an empty record list, since both sizes are then 0, and no form
            // opens.
            listView.showErrorNotification(ResManager.loadKDString("仅待处理的单据允许录入任前谈话。", "InpConvoApplicationService_0", "sihc-soecadm-business", new Object[0]));
            return;
        }
        FormShowParameter showParameter = showFormHandle();
        // 存在非待处理的单据，需要进行过滤
        if (0 != errorStrList.size()) {
            // is_filter is only set when at least one record was dropped; otherwise the parameter
            // is absent.
            showParameter.setCustomParam("is_filter", Boolean.TRUE);
        }
        showParameter.setFormId("soecadm_inpconvo_multi");
        showParameter.setCustomParam("convo_id", Joiner.on(",").join(filterConvoIdList));
        // 设置弹出框回调参数,用来接收返回的数据
        CloseCallBack closeCallBack = new CloseCallBack("kd.sihc.soecadm.formplugin.web.convo.InpConvoMultiPlugin", "soecadm_inpconvo_multi");
        // The popup's page id is stored in the list page cache before the form is shown.
        listView.getPageCache().put("childPageId", showParameter.getPageId());
        showParameter.setCloseCallBack(closeCallBack);
        listView.showForm(showParameter);
    }

    /**
     * Like the multi-row path, only a record whose activitystatus is "0" opens the form. The first
     * id is passed as a Long, not a joined string, so the selection must be non-empty.
     */
    private void singleOperate(ListView listView, List<Long> convoIdList, List<DynamicObject> convoList) {
        if (convoList.stream().anyMatch(convo -> !"0".equals(convo.getString("activitystatus")))) {
            listView.showErrorNotification(ResManager.loadKDString("仅待处理的单据允许录入任前谈话。", "InpConvoApplicationService_0", "sihc-soecadm-business", new Object[0]));
            return;
        }
        FormShowParameter showParameter = showFormHandle();
        showParameter.setFormId("soecadm_inpconvo_single");
        showParameter.setCustomParam("convo_id", convoIdList.get(0));
        listView.getPageCache().put("childPageId", showParameter.getPageId());
        // 设置弹出框回调参数,用来接收返回的数据
        CloseCallBack closeCallBack = new CloseCallBack("kd.sihc.soecadm.formplugin.web.convo.InpConvoSinglePlugin", "soecadm_inpconvo_single");
        showParameter.setCloseCallBack(closeCallBack);
        listView.showForm(showParameter);
    }

    /**
     * The form opens as a modal only when getOpenStyle returns an open style; it is always put in
     * edit status.
     */
    private FormShowParameter showFormHandle() {
        FormShowParameter showParameter = new FormShowParameter();
        // 设置弹框打开方式
        OpenStyle openStyle = showParameter.getOpenStyle();
        Optional.ofNullable(openStyle).ifPresent(style -> style.setShowType(ShowType.Modal));
        // 设置编辑态
        showParameter.setStatus(OperationStatus.EDIT);
        return showParameter;
    }

}
