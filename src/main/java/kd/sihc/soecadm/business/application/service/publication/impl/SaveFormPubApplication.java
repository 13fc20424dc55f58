/*
 * Deprecated save strategy that copies person-level publication fields from one of three form
 * types onto stored publication batches, then saves them through the batch handling service. The
 * constructor registers one handler per form entity id in a shared map. billAfterDoOperateSolver
 * looks up the handler by the current view's entity id, the handler returns the batch records to
 * save, and savePubHandle persists them. The single and multi forms reload batches by person entry
 * id and copy five fields onto matching entries, while the batch bill form is saved as is.
 */
package kd.sihc.soecadm.business.application.service.publication.impl;

import com.google.common.collect.Maps;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.IFormView;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.mvc.list.ListView;
import kd.sihc.soecadm.business.application.service.publication.IPubStrategyApplicationService;
import kd.sihc.soecadm.business.domain.publication.IPubBatDomainService;
import kd.sihc.soecadm.business.domain.publication.IPubBatHandleDomainService;
import kd.sihc.soecadm.business.domain.publication.impl.PubBatDomainService;
import kd.sihc.soecadm.business.domain.publication.impl.PubBatHandleDomainService;

/**
 * @description：保存公示策略服务
 */
@Deprecated
public class SaveFormPubApplication extends IPubStrategyApplicationService {

    /**
     * Each construction writes the same three entries into the static map; the keys must equal the
     * entity ids the views report, since lookup is by view.getEntityId().
     */
    public SaveFormPubApplication() {
        // 功能代码 对应的 单据处理
        HANDLE_MAP.put("soecadm_enterpub_single", (Function<IFormView, List<DynamicObject>>) this::singleSaveHandle);
        HANDLE_MAP.put("soecadm_enterpub_multi", (Function<IFormView, List<DynamicObject>>) this::multiSaveHandle);
        HANDLE_MAP.put("soecadm_pubbat", (Function<IFormView, List<DynamicObject>>) this::billSaveHandle);
    }

    private static final IPubBatDomainService pubBatDomainService = new PubBatDomainService();
    private static final IPubBatHandleDomainService pubBatHandleDomainService = new PubBatHandleDomainService();
    private static final Map<String, Function<IFormView, List<DynamicObject>>> HANDLE_MAP = Maps.newHashMapWithExpectedSize(16);

    @Override
    public void billAfterDoOperateSolver(IFormView view, AbstractOperate abstractOperate) {
        // Precondition: the view's entity id must be one of the three keys registered in the
        // constructor, because the handler is taken straight from the map.
        List<DynamicObject> pubBatList = HANDLE_MAP.get(view.getEntityId()).apply(view);
        // 修改企业公示相关数据的核心方法
        pubBatHandleDomainService.savePubHandle(pubBatList, abstractOperate, view);
    }

    @Override
    public void listAfterDoOperateSolver(ListView view, AbstractOperate abstractOperate, OperationResult operationResult) {

    }

    private List<DynamicObject> billSaveHandle(IFormView view) {
        return Collections.singletonList(view.getModel().getDataEntity(true));
    }

    private List<DynamicObject> multiSaveHandle(IFormView view) {
        // 模型数据
        DynamicObject multiEntity = view.getModel().getDataEntity(true);
        // 页面人员列表
        DynamicObjectCollection entryList = multiEntity.getDynamicObjectCollection("per_entity");
        // 企业公示人员id, 拼接成的字符串
        String perEntryIdStr = (String) view.getFormShowParameter().getCustomParam("perentryid");
        // Here perentryid arrives as a comma-separated string; for example "11,12" becomes the
        // list [11, 12], and each part must parse as a long.
        List<Long> perEntryIdList = Arrays.stream(perEntryIdStr.split(","))
                .map(Long::valueOf)
                .collect(Collectors.toList());
        // 企业公示批核单
        List<DynamicObject> pubBatList = pubBatDomainService.selectPubBatByPerEntryIdList(perEntryIdList);
        // 企业公示人员单据体
        pubBatList.stream().flatMap(pubBat -> pubBat.getDynamicObjectCollection("per_entity").stream())
                // 通过比对 企业公示人员id,对比赋值
                .forEach(pubPerEntry -> setPerValueHandle(pubPerEntry, entryList));

        return pubBatList;
    }

    private void setPerValueHandle(DynamicObject pubPerEntry, DynamicObjectCollection multiEntryList) {
        // Matches a stored entry to a multi-form row by comparing the row's perentryid with the
        // entry's id; only the first match is used, and entries without a match are left
        // untouched.
        DynamicObject perEntry = multiEntryList.stream()
                .filter(multiEntry -> multiEntry.getLong("perentryid") == pubPerEntry.getLong("id"))
                .findFirst().orElse(null);
        if (perEntry != null) {
            setPerValueHandle(pubPerEntry, perEntry);
        }
    }

    /**
     * Single form: here perentryid arrives as a Long, not a string. Only the entry with that id
     * gets the single form's values.
     */
    private List<DynamicObject> singleSaveHandle(IFormView view) {
        // 获取模型数据
        DynamicObject singleEntity = view.getModel().getDataEntity(true);
        Long pubPerEntryId = (Long) view.getFormShowParameter().getCustomParam("perentryid");
        // 需要保存的企业公示数据
        DynamicObject pubBat = pubBatDomainService.selectPubBatByPerEntryId(pubPerEntryId);
        pubBat.getDynamicObjectCollection("per_entity").stream()
                .filter(pubPerEntry -> pubPerEntry.getLong("id") == pubPerEntryId)
                .forEach(pubPerEntry -> setPerValueHandle(pubPerEntry, singleEntity));

        return Collections.singletonList(pubBat);
    }

    /**
     * Copies the same five fields from the source object onto the person entry, so both the
     * multi-form row and the single-form entity must carry fields with these names.
     */
    private void setPerValueHandle(DynamicObject perEntry, DynamicObject entity) {
        perEntry.set("isrecfb", entity.get("isrecfb"));
        perEntry.set("isinitinvest", entity.get("isinitinvest"));
        perEntry.set("investsit", entity.get("investsit"));
        perEntry.set("notinvestrsn", entity.get("notinvestrsn"));
        perEntry.set("pubresult", entity.get("pubresult"));
    }
}
