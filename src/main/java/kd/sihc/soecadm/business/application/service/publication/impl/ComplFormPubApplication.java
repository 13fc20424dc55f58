/*
 * Copies the supplementary fields entered on a single-person or multi-person form back onto the
 * stored person entries of their publication batches, then hands those batches to the batch handle
 * service. The permission operation must succeed first. After that, the current form's entity id
 * picks a handler from a static map. The handler loads the batches, writes the form values into
 * the matching per_entity rows and returns the batches for complPubHandle. The constructor fills
 * the map, so an instance must exist before any lookup, and each new instance re-registers both
 * keys with its own bound methods.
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
import kd.sihc.soecadm.business.util.OperateUtils;
import kd.sihc.soecadm.common.enums.publication.PubOperateEnum;

/**
 * @description: 补录应用
 */
public class ComplFormPubApplication extends IPubStrategyApplicationService {

    private static final IPubBatDomainService pubBatDomainService = new PubBatDomainService();
    private static final IPubBatHandleDomainService pubBatHandleDomainService = new PubBatHandleDomainService();
    /**
     * Keyed by form entity id; each value turns the form view into the list of batches to process.
     */
    private static final Map<String, Function<IFormView, List<DynamicObject>>> HANDLE_MAP = Maps.newHashMapWithExpectedSize(16);

    public ComplFormPubApplication() {
        HANDLE_MAP.put("soecadm_enterpub_single", this::singleComplHandle);
        HANDLE_MAP.put("soecadm_enterpub_multi", this::multiComplHandle);
    }

    @Override
    public void billAfterDoOperateSolver(IFormView view, AbstractOperate abstractOperate) {
        // When the permission operation is not carried out, the method stops here and nothing is
        // written to any batch.
        if (! OperateUtils.invokeOperate(view, PubOperateEnum.PERM_ENTERPUBRS.getCode())) {
            return;
        }

        // Only the two form ids registered in the constructor have a handler in this map.
        List<DynamicObject> pubBatList = HANDLE_MAP.get(view.getEntityId()).apply(view);
        pubBatHandleDomainService.complPubHandle(pubBatList, abstractOperate, view);
    }

    @Override
    public void listAfterDoOperateSolver(ListView view, AbstractOperate abstractOperate, OperationResult operationResult) {
    }

    /**
     * 多选补录处理
     */
    private List<DynamicObject> multiComplHandle(IFormView view) {
        DynamicObject multiEntity = view.getModel().getDataEntity(true);
        DynamicObjectCollection entryList = multiEntity.getDynamicObjectCollection("per_entity");

        // The custom parameter is a comma-separated id string, so "101,102" becomes [101L, 102L];
        // a piece that is not a number makes Long.valueOf throw.
        String perEntryIdStr = (String) view.getFormShowParameter().getCustomParam("perentryid");
        List<Long> perEntryIdList = Arrays.stream(perEntryIdStr.split(","))
                .map(Long::valueOf)
                .collect(Collectors.toList());
        List<DynamicObject> pubBatList = pubBatDomainService.selectPubBatByPerEntryIdList(perEntryIdList);
        // Every person entry of every loaded batch is checked against the form rows, not only the
        // entries whose ids were passed in; the matching happens in the overload below.
        pubBatList.forEach(pubBat -> pubBat.getDynamicObjectCollection("per_entity")
                .forEach(pubPerEntry -> setPerValueHandle(pubPerEntry, entryList)));

        return pubBatList;
    }

    private void setPerValueHandle(DynamicObject pubPerEntry, DynamicObjectCollection multiEntryList) {
        // A form row is linked to a stored entry when the row's perentryid field equals the
        // entry's id; if several rows match, the first one wins.
        DynamicObject perEntry = multiEntryList.stream()
                .filter(multiEntry -> multiEntry.getLong("perentryid") == pubPerEntry.getLong("id"))
                .findFirst()
                .orElse(null);
        // 未在补录页面中的人员分录不处理
        if (perEntry == null) {
            return;
        }
        setPerValueHandle(pubPerEntry, perEntry);
    }

    /**
     * 单独补录处理
     */
    private List<DynamicObject> singleComplHandle(IFormView view) {
        DynamicObject singleEntity = view.getModel().getDataEntity(true);
        // In the single form the parameter holds one Long id rather than a string.
        Long pubPerEntryId = (Long) view.getFormShowParameter().getCustomParam("perentryid");
        DynamicObject pubBat = pubBatDomainService.selectPubBatByPerEntryId(pubPerEntryId);
        // Only the entry whose id equals the passed id takes the form values; the other entries of
        // the batch stay unchanged, but the whole batch is still returned.
        pubBat.getDynamicObjectCollection("per_entity").stream()
                .filter(pubPerEntry -> pubPerEntry.getLong("id") == pubPerEntryId)
                .forEach(pubPerEntry -> setPerValueHandle(pubPerEntry, singleEntity));

        return Collections.singletonList(pubBat);
    }

    /**
     * Copies the five supplementary fields from the form onto the person entry. In the single form
     * only the entry with the given id gets the values.
     */
    private void setPerValueHandle(DynamicObject perEntry, DynamicObject entity) {
        // In the multi form the source is the matched entry row; in the single form it is the
        // form's own data entity.
        perEntry.set("isrecfb", entity.get("isrecfb"));
        perEntry.set("isinitinvest", entity.get("isinitinvest"));
        perEntry.set("investsit", entity.get("investsit"));
        perEntry.set("notinvestrsn", entity.get("notinvestrsn"));
        perEntry.set("pubresult", entity.get("pubresult"));
    }
}
