/*
 * Fills a demonstration-record bill from its pre-record for the one person the bill concerns,
 * saves it, then copies attachments on a pool thread. The bill is reloaded by id and marked with
 * activity status "1". It receives the pre-record's meeting and talk data only when a usable
 * result exists for that person.
 */
package kd.sihc.soecadm.business.domain.pre.impl;

import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.bos.threads.ThreadPools;
import kd.sihc.soebs.business.domain.repository.common.CommonRepository;
import kd.sihc.soecadm.business.domain.pre.PreDomainService;

public class DemrecPreDomainServiceImpl extends PreDomainService{
    @Override
    public void solver(DynamicObject decRecObj, DynamicObject preDemRec) {
        // This method edits and saves only the reloaded copy; it does not change the passed
        // object.
        DynamicObject selDemRecObj = CommonRepository.selectById(decRecObj.getLong("id"), "soecadm_demrec");
        selDemRecObj.set("activitystatus", "1");
        // Takes the first result sub entry whose person matches the bill's appremper and whose
        // conclusion is not "0". For example, entries for that person with conclusions "0" and
        // then "1" yield the second.
        DynamicObject rRecSub = preDemRec.getDynamicObjectCollection("soecadm_recrescard")
                .stream()
                .flatMap(recRes -> recRes.getDynamicObjectCollection("rrecsubentry").stream())
                .filter(rRecSubEntry -> rRecSubEntry.getLong("rappremperson.id") == selDemRecObj.getLong("appremper.id")
                        && !"0".equals(rRecSubEntry.getString("conclusion")))
                .findFirst().orElse(null);
        // A pass also needs meetingpernum on the pre-record. Without it, no meeting, conclusion or
        // talk field is copied, but attachments are still transferred.
        boolean isPass = Objects.nonNull(rRecSub) && Objects.nonNull(preDemRec.get("meetingpernum"));
        if (isPass) {
            selDemRecObj.set("demrectypemeet", preDemRec.get("demrectypemeet"));
            selDemRecObj.set("demrectypetalk", preDemRec.get("demrectypetalk"));
            selDemRecObj.set("meetingtheme", preDemRec.get("meetingtheme"));
            selDemRecObj.set("meetingdate", preDemRec.get("meetingdate"));
            selDemRecObj.set("meetinglocation", preDemRec.get("meetinglocation"));
            selDemRecObj.set("meetingpernum", preDemRec.get("meetingpernum"));
            selDemRecObj.set("conclusion", rRecSub.get("conclusion"));
            selDemRecObj.set("opinion", rRecSub.get("opinion"));
            DynamicObject meetSub = preDemRec.getDynamicObjectCollection("soecadm_meetrecpjcard")
                    .stream()
                    .flatMap(meet -> meet.getDynamicObjectCollection("mrecsubentry").stream())
                    .filter(meetSubEntry -> meetSubEntry.getLong("mappremperson.id") == selDemRecObj.getLong("appremper.id"))
                    .findFirst().orElse(null);
            if (Objects.nonNull(meetSub)) {
                selDemRecObj.set("meetingrecnum", meetSub.get("meetingrecnum"));
                selDemRecObj.set("meetingrecper", meetSub.get("meetingrecper"));
            }
        }
        // Fetched whether or not the result passed.
        List<Map<String, Object>> attachmentList = AttachmentServiceHelper.getAttachments("soecadm_demrecpre", preDemRec.getLong("id"), "meetingattachmentpanel");

        DynamicObject trecSub = preDemRec.getDynamicObjectCollection("soecadm_talkrecpjcard")
                .stream()
                .flatMap(talk -> talk.getDynamicObjectCollection("trecsubentry").stream())
                .filter(trecSubEntry -> trecSubEntry.getLong("tappremperson.id") == selDemRecObj.getLong("appremper.id"))
                .findFirst().orElse(null);
        // Stays null when no talk sub entry matches the person; transferAttachHandle skips null
        // lists.
        List<Map<String,Object>> subAttachmentList = null;
        if (Objects.nonNull(trecSub)) {
            if (isPass) {
                selDemRecObj.set("talkpernum", trecSub.get("talkpernum"));
                selDemRecObj.set("talkrecnum", trecSub.get("talkrecnum"));
                selDemRecObj.set("talkrecper", trecSub.get("talkrecper"));
            }
            subAttachmentList = AttachmentServiceHelper.getAttachments("soecadm_trecsubattch", trecSub.getLong("id"), "attachmentpanelap");
        }
        CommonRepository.update(selDemRecObj,"soecadm_demrec");
        // Copied into an effectively final local so the lambda can capture it.
        List<Map<String, Object>> finalSubAttachmentList = subAttachmentList;
        // Runs after the update. Both lists go into the bill's meetingattachmentpanel, with the
        // pre-record's meeting attachments transferred before the talk sub entry's.
        ThreadPools.executeOnce("demRec",() -> transferAttachHandle("soecadm_demrec", selDemRecObj.getLong("id"), "meetingattachmentpanel", finalSubAttachmentList, attachmentList));
    }
}
