/*
 * Routes after-operation handling for list and bill views to strategy objects, choosing each
 * strategy by the operation's key. Four static maps are filled once when the class loads and hold
 * strategies for convocation, outside audit, batch publication and per-bill publication. Every
 * call on every instance reads these same maps and strategy objects. The convocation and
 * outside-audit paths act only on list views, cap the batch at MAX_SELECTED_LIST ids and pass the
 * ids on as Longs. Publication picks a list or bill handler by view type, and a key with no map
 * entry is skipped silently.
 */
package kd.sihc.soecadm.business.application.service.operate.impl;

import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.IFormView;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.mvc.list.ListView;
import kd.sihc.soecadm.business.application.service.convo.impl.InpConvoApplicationService;
import kd.sihc.soecadm.business.application.service.operate.IOperateExecutionApplicationService;
import kd.sihc.soecadm.business.application.service.operate.IOperateStrategyApplicationService;
import kd.sihc.soecadm.business.application.service.outaudit.impl.InpOutAuditApplicationService;
import kd.sihc.soecadm.business.application.service.publication.IPubStrategyApplicationService;
import kd.sihc.soecadm.business.application.service.publication.impl.ComplFormPubApplication;
import kd.sihc.soecadm.business.application.service.publication.impl.ComplPubApplication;
import kd.sihc.soecadm.business.application.service.publication.impl.DeletePubApplication;
import kd.sihc.soecadm.business.application.service.publication.impl.DownloadPubApplication;
import kd.sihc.soecadm.business.application.service.publication.impl.EnterAndPushInputPubApplication;
import kd.sihc.soecadm.business.application.service.publication.impl.EnterAndPushPubApplication;
import kd.sihc.soecadm.business.application.service.publication.impl.EnterAndPushPubPerApplication;
import kd.sihc.soecadm.business.application.service.publication.impl.EnterInputPubApplication;
import kd.sihc.soecadm.business.application.service.publication.impl.EnterPubApplication;
import kd.sihc.soecadm.business.application.service.publication.impl.EnterPubPerApplication;
import kd.sihc.soecadm.business.application.service.publication.impl.EnterPubResultApplication;
import kd.sihc.soecadm.business.application.service.publication.impl.PreviewPubApplication;
import kd.sihc.soecadm.business.application.service.publication.impl.PushPubApplication;
import kd.sihc.soecadm.business.application.service.publication.impl.RefreshPubTmplApplication;
import kd.sihc.soecadm.business.application.service.publication.impl.SaveFormPubApplication;
import kd.sihc.soecadm.business.application.service.publication.impl.SaveInputPubApplication;
import kd.sihc.soecadm.business.application.service.publication.impl.SavePubApplication;
import kd.sihc.soecadm.business.application.service.publication.impl.SavePubPerApplication;
import kd.sihc.soecadm.business.application.service.publication.impl.SubmitPubApplication;
import kd.sihc.soecadm.business.application.service.publication.impl.ViewFilePubApplication;
import kd.sihc.soecadm.business.application.service.publication.impl.ViewPubApplication;
import kd.sihc.soecadm.common.enums.convo.ConvoOperateEnum;
import kd.sihc.soecadm.common.enums.outaudit.OutAuditOperateEnum;
import kd.sihc.soecadm.common.enums.publication.PubOperateEnum;

/**
 * @desc 统一入口，根据不同单子判断具体的方法用于小的操作策略场景
 */

public class OperateExecutionApplicationService implements IOperateExecutionApplicationService {

    /**
     * 策略池，键为操作标识
     */
    private static final Map<String, IOperateStrategyApplicationService> CONVO_STRATEGY_MAP
            = Maps.newHashMapWithExpectedSize(16);
    /**
     * Holds a single entry, so outAuditOperationExecution does nothing for any other operate key.
     */
    private static final Map<String, IOperateStrategyApplicationService> OUTAUDIT_STRATEGY_MAP
            = Maps.newHashMapWithExpectedSize(16);
    /**
     * Serves both list and bill views in pubBatOperationExecution; the view type, not this map,
     * decides whether the strategy's list or bill handler runs.
     */
    private static final Map<String, IPubStrategyApplicationService> PUB_BAT_STRATEGY_MAP
            = Maps.newHashMapWithExpectedSize(16);
    /**
     * Read only by pubPerOperationExecution, which always calls the bill handler; only the three
     * keys put below are mapped.
     */
    private static final Map<String, IPubStrategyApplicationService> PUB_PER_STRATEGY_MAP
            = Maps.newHashMapWithExpectedSize(16);
    /**
     * Shared by all three list paths as the batch limit, and also passed as the %s argument of the
     * tip text.
     */
    private static final Integer MAX_SELECTED_LIST = 200;

    static {
        // Convocation has one strategy; any other key finds nothing and the call returns without
        // action.
        CONVO_STRATEGY_MAP.put(ConvoOperateEnum.TBL_INPCONVO.getCode(), new InpConvoApplicationService());

        OUTAUDIT_STRATEGY_MAP.put(OutAuditOperateEnum.TBL_INPCONVO.getCode(), new InpOutAuditApplicationService());

        // Each put creates its own instance, so keys that share a class, such as the two ENTERPUB
        // codes, still hold separate objects.
        PUB_BAT_STRATEGY_MAP.put(PubOperateEnum.BAR_SAVE.getCode(), new SavePubApplication());
        PUB_BAT_STRATEGY_MAP.put(PubOperateEnum.BTN_SAVE.getCode(), new SaveInputPubApplication());
        PUB_BAT_STRATEGY_MAP.put(PubOperateEnum.BAR_ENTERPUB.getCode(), new EnterPubApplication());
        PUB_BAT_STRATEGY_MAP.put(PubOperateEnum.TBL_ENTERPUB.getCode(), new EnterPubApplication());
        PUB_BAT_STRATEGY_MAP.put(PubOperateEnum.BTN_ENTERPUB.getCode(), new EnterInputPubApplication());
        PUB_BAT_STRATEGY_MAP.put(PubOperateEnum.BAR_PUSHPUB.getCode(), new PushPubApplication());
        PUB_BAT_STRATEGY_MAP.put(PubOperateEnum.TBL_PUSHPUB.getCode(), new PushPubApplication());
        PUB_BAT_STRATEGY_MAP.put(PubOperateEnum.BAR_ENTERANDPUSH.getCode(), new EnterAndPushPubApplication());
        PUB_BAT_STRATEGY_MAP.put(PubOperateEnum.BTN_ENTERANDPUSH.getCode(), new EnterAndPushInputPubApplication());
        PUB_BAT_STRATEGY_MAP.put(PubOperateEnum.TBL_DOWNPUB.getCode(), new DownloadPubApplication());
        PUB_BAT_STRATEGY_MAP.put(PubOperateEnum.BTN_VIEWPUB.getCode(), new ViewPubApplication());
        PUB_BAT_STRATEGY_MAP.put(PubOperateEnum.TBL_ENTERPUBRS.getCode(), new EnterPubResultApplication());

        // Both ENTERSAVE keys use the same strategy class, so the button and the bar trigger
        // identical handling.
        PUB_BAT_STRATEGY_MAP.put(PubOperateEnum.BTN_ENTERSAVE.getCode(), new SaveFormPubApplication());
        PUB_BAT_STRATEGY_MAP.put(PubOperateEnum.BAR_ENTERSAVE.getCode(), new SaveFormPubApplication());

        //删除公示
        PUB_BAT_STRATEGY_MAP.put(PubOperateEnum.BAR_DEL.getCode(), new DeletePubApplication());
        PUB_BAT_STRATEGY_MAP.put(PubOperateEnum.TBL_DEL.getCode(), new DeletePubApplication());

        //上传补充材料（列表+单据）
        PUB_BAT_STRATEGY_MAP.put(PubOperateEnum.TBL_COMPLPUB.getCode(), new ComplPubApplication());
        PUB_BAT_STRATEGY_MAP.put(PubOperateEnum.BAR_COMPLPUB.getCode(), new ComplPubApplication());
        // The BTN_ key gets the form variant, while the TBL_ and BAR_ keys share
        // ComplPubApplication.
        PUB_BAT_STRATEGY_MAP.put(PubOperateEnum.BTN_COMPLPUB.getCode(), new ComplFormPubApplication());

        PUB_BAT_STRATEGY_MAP.put(PubOperateEnum.BAR_SUBMIT.getCode(), new SubmitPubApplication());
        PUB_BAT_STRATEGY_MAP.put(PubOperateEnum.BAR_PREVIEW.getCode(), new PreviewPubApplication());
        PUB_BAT_STRATEGY_MAP.put(PubOperateEnum.BTN_PREVIEW.getCode(), new PreviewPubApplication());
        PUB_BAT_STRATEGY_MAP.put(PubOperateEnum.BTN_VIEWFILE.getCode(), new ViewFilePubApplication());
        PUB_BAT_STRATEGY_MAP.put(PubOperateEnum.BTN_REFRESH.getCode(), new RefreshPubTmplApplication());

        //单据操作策略
        PUB_PER_STRATEGY_MAP.put(PubOperateEnum.BAR_SAVE.getCode(), new SavePubPerApplication());
        PUB_PER_STRATEGY_MAP.put(PubOperateEnum.BAR_ENTERPUB.getCode(), new EnterPubPerApplication());
        PUB_PER_STRATEGY_MAP.put(PubOperateEnum.BAR_ENTERANDPUSH.getCode(), new EnterAndPushPubPerApplication());
    }

    @Override
    public void convoOperationExecution(List<Object> successIdList, AbstractOperate abstractOperate, IFormView view) {
        // Views that are not a ListView fall through and nothing runs, so bill forms get no
        // convocation handling here.
        if (view instanceof ListView) {
            ListView listView = (ListView) view;
            // More than 200 ids rejects the whole batch with a tip and runs no strategy, while
            // exactly 200 passes. The tip text shows MAX_SELECTED_LIST.
            if (MAX_SELECTED_LIST < successIdList.size()) {
                listView.showTipNotification(ResManager.loadKDString("最多可选择%s条数据执行。", "OperateExecutionApplicationService_0",
                        "sihc-soecadm-business", MAX_SELECTED_LIST));
                return;
            }
            // Each id must be a Long; any other boxed type makes the cast throw ClassCastException
            // when the stream is collected.
            List<Long> selectedIdList = successIdList.stream().map(successId -> (Long) successId).collect(Collectors.toList());
            // The operate key selects the strategy; an unmapped key leaves the Optional empty, and
            // the ids are dropped without a message.
            Optional.ofNullable(CONVO_STRATEGY_MAP.get(abstractOperate.getOperateKey()))
                    .ifPresent(operate -> operate.itemClickOperateSolver(listView, selectedIdList));
        }
    }

    @Override
    public void pubBatOperationExecution(AfterDoOperationEventArgs args, IFormView view) {
        // The event source must be an AbstractOperate; any other source throws ClassCastException
        // here, before the view check.
        AbstractOperate abstractOperate = (AbstractOperate) args.getSource();
        // Only the list handler uses the result; the bill handler receives just the view and the
        // operate.
        OperationResult operationResult = args.getOperationResult();
        if (view instanceof ListView) {
            ListView listView = (ListView) view;
            // Here the cap is checked against the list's selected rows rather than against
            // successful ids, so a row counts whether or not the operation succeeded on it.
            ListSelectedRowCollection selectedRowList = listView.getSelectedRows();
            if (MAX_SELECTED_LIST < selectedRowList.size()) {
                listView.showTipNotification(ResManager.loadKDString("最多可选择%s条数据执行。", "OperateExecutionApplicationService_0",
                        "sihc-soecadm-business", MAX_SELECTED_LIST));
                return;
            }
            Optional.ofNullable(PUB_BAT_STRATEGY_MAP.get(abstractOperate.getOperateKey()))
                    .ifPresent(operate -> operate.listAfterDoOperateSolver(listView, abstractOperate, operationResult));
        } else {
            // Bill and other non-list views skip the cap and use billAfterDoOperateSolver from the
            // same batch map.
            Optional.ofNullable(PUB_BAT_STRATEGY_MAP.get(abstractOperate.getOperateKey()))
                    .ifPresent(operate -> operate.billAfterDoOperateSolver(view, abstractOperate));
        }
    }

    @Override
    public void pubPerOperationExecution(AfterDoOperationEventArgs args, IFormView view) {
        AbstractOperate abstractOperate = (AbstractOperate) args.getSource();
        // There is no view-type check or size cap here; the view goes to the bill handler as it
        // is.
        Optional.ofNullable(PUB_PER_STRATEGY_MAP.get(abstractOperate.getOperateKey()))
                .ifPresent(operate -> operate.billAfterDoOperateSolver(view, abstractOperate));
    }

    @Override
    public void outAuditOperationExecution(List<Object> successIdList, AbstractOperate abstractOperate, IFormView view) {
        // Mirrors convoOperationExecution with the outside-audit map, using the same ListView-only
        // rule, the same cap and the same tip resource key.
        if (view instanceof ListView) {
            ListView listView = (ListView) view;
            if (MAX_SELECTED_LIST < successIdList.size()) {
                listView.showTipNotification(ResManager.loadKDString("最多可选择%s条数据执行。", "OperateExecutionApplicationService_0",
                        "sihc-soecadm-business", MAX_SELECTED_LIST));
                return;
            }
            // The same Long requirement applies as on the convocation path: a non-Long id throws
            // during collection.
            List<Long> selectedIdList = successIdList.stream().map(successId -> (Long) successId).collect(Collectors.toList());
            // An unmapped key leaves the Optional empty, so no strategy runs and no tip is shown.
            Optional.ofNullable(OUTAUDIT_STRATEGY_MAP.get(abstractOperate.getOperateKey()))
                    .ifPresent(operate -> operate.itemClickOperateSolver(listView, selectedIdList));
        }
    }
}
