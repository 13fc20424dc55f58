/*
 * Carries results from a pre-stage record, either a motion pre-form or a demonstration-record
 * pre-form, over to its activity bill, and moves attachments along. activityHandle picks a handler
 * from the pre-record's entity type and calls its solver, which writes fields onto the bill and
 * passes attachment lists to transferAttachHandle. attachHandle works on its own: it walks a
 * pre-form's card and sub entries, saves each temporary attachment listed in a sub entry's JSON
 * text, and uploads them against that sub entry.
 */
package kd.sihc.soecadm.business.domain.pre;

import com.alibaba.fastjson.JSONArray;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.sdk.sihc.soecadm.extpoint.AbstractActivityBillCommonService;
import kd.sihc.soebs.business.common.utils.AttachmentTransferUtils;
import kd.sihc.soecadm.business.domain.pre.impl.DemrecPreDomainServiceImpl;
import kd.sihc.soecadm.business.domain.pre.impl.MotionPreDomainServiceImpl;
import kd.sihc.soecadm.business.queryservice.AppRemRegQueryService;
import kd.sihc.soecadm.business.servicehelper.ActivityBillCommonServiceFactory;
import kd.sihc.soecadm.business.servicehelper.ServiceFactory;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.tuple.Triple;

public abstract class PreDomainService {
    protected static final AppRemRegQueryService appRemRegQueryService = ServiceFactory.getService(AppRemRegQueryService.class);
    protected static final AbstractActivityBillCommonService service = ActivityBillCommonServiceFactory.getService("soecadm_motion");
    /**
     * Keyed by pre-form entity name; each triple holds the card collection, the sub entry
     * collection inside it, and the form that sub entry attachments are stored under.
     */
    private static final Map<String, Triple<String,String, String>> ENTRY_MAP = Maps.newHashMapWithExpectedSize(16);
    static {
        ENTRY_MAP.put("soecadm_motionpre", Triple.of("soecadm_motionpjcard", "mpsubentry", "soecadm_mpsubattch"));
        ENTRY_MAP.put("soecadm_demrecpre", Triple.of("soecadm_talkrecpjcard", "trecsubentry", "soecadm_trecsubattch"));
    }
    /**
     * execute
     *
     * @param obj  obj
     * @param preObj preObj
     */
    protected abstract void solver(DynamicObject obj,DynamicObject preObj);

    /**
     * Returns quietly if either object is null. Any pre-record whose type is not soecadm_motionpre
     * goes to the demonstration-record handler, and a new handler is built on each call.
     */
    public static void activityHandle(DynamicObject obj,DynamicObject preObj) {
        if (Objects.isNull(obj)||Objects.isNull(preObj)) {
            return;
        }
        if ("soecadm_motionpre".equals(preObj.getDynamicObjectType().getName())) {
            new MotionPreDomainServiceImpl().solver(obj,preObj);
        } else {
            new DemrecPreDomainServiceImpl().solver(obj,preObj);
        }
    }

    @SafeVarargs
    protected final void transferAttachHandle(String formId, Long id, String attachId, List<Map<String, Object>>... attachmentList) {
        if (ArrayUtils.isEmpty(attachmentList)) {return;}
        // Walks the lists from last to first, so for arguments (sub, meeting) the meeting list is
        // transferred first. Null or empty lists are skipped, so callers can pass a sub list that
        // was never found.
        for (int index = attachmentList.length - 1 ; index >= 0; index--) {
            if (CollectionUtils.isNotEmpty(attachmentList[index])) {
                AttachmentTransferUtils.attachmentTransfer(formId, id, attachId, attachmentList[index]);
            }
        }
    }

    /**
     * The entity name must be a key of ENTRY_MAP, since its triple supplies every collection and
     * form id used below.
     */
    public static void attachHandle(DynamicObject dataEntity) {
        String formName = dataEntity.getDynamicObjectType().getName();
        DynamicObjectCollection entryList = dataEntity.getDynamicObjectCollection(ENTRY_MAP.get(formName).getLeft());
        entryList.forEach(entry -> {
            DynamicObjectCollection subEntryList = entry.getDynamicObjectCollection(ENTRY_MAP.get(formName).getMiddle());
            subEntryList.forEach(subEntry -> {
                String attachText = subEntry.getString("attachtext");
                // When parsing gives null, this return leaves only the current sub entry's lambda
                // and moves on to the next sub entry.
                List<Map<String, Object>> attachmentDataList = (List<Map<String, Object>>) JSONArray.parseObject(attachText, List.class);
                if (attachmentDataList == null) {return;}
                // Each temporary attachment is saved to the file service and its url is replaced
                // by the saved path; others become null and are dropped. For example, three
                // entries with one temporary give a one-element list.
                List<Map<String, Object>> tempAttachmentList = attachmentDataList.stream().map(attachmentData -> {
                    if (AttachmentServiceHelper.isTempAttachment(attachmentData)) {
                        String filePath = AttachmentServiceHelper.saveTempToFileService(attachmentData.get("url").toString(), "soecadm", ENTRY_MAP.get(formName).getRight()
                                , subEntry.get("id"), attachmentData.get("name").toString());
                        attachmentData.put("url", filePath);
                        return attachmentData;
                    }
                    return null;
                }).filter(Objects::nonNull).collect(Collectors.toList());
                AttachmentServiceHelper.upload(ENTRY_MAP.get(formName).getRight(), subEntry.get("id"), "attachmentpanelap", tempAttachmentList);
            });
        });
    }
}
