/*
 * Writes a motion pre-record's outcome onto the motion bill for the bill's person, saves it and
 * moves attachments on a pool thread. Unlike the demonstration handler, it edits the passed bill
 * directly. When motiontype is "1" the result comes from the meeting card sub entries; otherwise
 * it comes from the removal motion entries. Shared meeting data and participants are copied only
 * when a result was found.
 */
package kd.sihc.soecadm.business.domain.pre.impl;

import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.bos.threads.ThreadPools;
import kd.sihc.soebs.business.domain.repository.common.CommonRepository;
import kd.sihc.soecadm.business.domain.pre.PreDomainService;

public class MotionPreDomainServiceImpl extends PreDomainService {
    @Override
    public void solver(DynamicObject motionObj, DynamicObject preMotion) {
        motionObj.set("activitystatus","1");

        // Both pre-record panels are read before the outcome is known, and both later go to the
        // same bill panel.
        List<Map<String, Object>> attachmentList = AttachmentServiceHelper.getAttachments("soecadm_motionpre", preMotion.getLong("id"), "attachmentpanel");
        List<Map<String, Object>> attachment1List = AttachmentServiceHelper.getAttachments("soecadm_motionpre", preMotion.getLong("id"), "attachmentpanel1");

        List<Map<String, Object>> subAttachmentList = null;
        boolean isPass;
        if ("1".equals(preMotion.getString("motiontype"))) {
            // Takes the first meeting sub entry for the bill's appremper whose motionconclusion is
            // not "0"; an entry with "0" counts as no result.
            DynamicObject meetSub = preMotion.getDynamicObjectCollection("soecadm_motmeetpjcard")
                    .stream()
                    .flatMap(motionPjCard -> motionPjCard.getDynamicObjectCollection("mmeetpsubentry").stream())
                    .filter(mpSubEntry -> mpSubEntry.getLong("mappremperson.id") == motionObj.getLong("appremper.id") && !"0".equals(mpSubEntry.getString("motionconclusion")))
                    .findFirst().orElse(null);
            isPass = Objects.nonNull(meetSub);
            if (isPass) {
                motionObj.set("motionconclusion", meetSub.get("motionconclusion"));
                motionObj.set("motionopinion", meetSub.get("motionopinion"));
            }
            // Recommendation sub entries are matched by person only, with no conclusion check.
            // Their fields are copied only on a pass, but the matched sub entry's attachments are
            // gathered either way.
            DynamicObject mpSub = preMotion.getDynamicObjectCollection("soecadm_motionpjcard")
                    .stream()
                    .flatMap(motionPjCard -> motionPjCard.getDynamicObjectCollection("mpsubentry").stream())
                    .filter(mpSubEntry -> mpSubEntry.getLong("appremperson.id") == motionObj.getLong("appremper.id"))
                    .findFirst().orElse(null);
            if (Objects.nonNull(mpSub)) {
                if (isPass) {
                    motionObj.set("recommedsrc", mpSub.get("recommedsrc"));
                    motionObj.set("reference", mpSub.get("reference"));
                    motionObj.set("recommendreason", mpSub.get("recommendreason"));
                }
                subAttachmentList = AttachmentServiceHelper.getAttachments("soecadm_mpsubattch", mpSub.getLong("id"), "attachmentpanelap");
            }
        } else {
            // This branch matches the employee position relation's person against the bill's
            // person.id rather than appremper. It collects no sub attachments, so
            // subAttachmentList stays null.
            DynamicObject remMotionEntry = preMotion.getDynamicObjectCollection("mmotionrentry")
                    .stream()
                    .filter(remMotion -> remMotion.getLong("mempposrel.person.id") == motionObj.getLong("person.id") && !"0".equals(remMotion.getString("rmotionconclusion")))
                    .findFirst().orElse(null);
            isPass = Objects.nonNull(remMotionEntry);
            if (isPass) {
                motionObj.set("motionconclusion", remMotionEntry.get("rmotionconclusion"));
                motionObj.set("motionopinion", remMotionEntry.get("rmotionopinion"));
            }
        }
        if (isPass) {
            motionObj.set("meetingtheme", preMotion.get("meettheme"));
            motionObj.set("meetingdate", preMotion.get("meetstartdate"));
            motionObj.set("agreedate", preMotion.get("agreeddate"));
            // Builds new rows that carry only fbasedataid_id instead of reusing the pre-record's
            // rows.
            DynamicObjectCollection participantList = new DynamicObjectCollection();
            preMotion.getDynamicObjectCollection("participant").forEach(participant -> {
                DynamicObject newParticipant = new DynamicObject(participant.getDynamicObjectType());
                newParticipant.set("fbasedataid_id", participant.get("fbasedataid_id"));
                participantList.add(newParticipant);
            });
            motionObj.set("participant",participantList);
        }
        CommonRepository.update(motionObj,"soecadm_motion");
        List<Map<String, Object>> finalSubAttachmentList = subAttachmentList;
        // Because transferAttachHandle walks its lists backwards, attachment1List goes first, then
        // attachmentList, then the sub list, all into meetingattachmentpanel. A null sub list is
        // skipped.
        ThreadPools.executeOnce("motion",() -> transferAttachHandle("soecadm_motion", motionObj.getLong("id"), "meetingattachmentpanel", finalSubAttachmentList, attachmentList, attachment1List));
    }
}
