/*
 * Exercises PreDomainService against the in-memory store. Each test seeds two appointee rows and
 * builds a motion-prep or democratic-recommendation-prep bill with nested entry rows. The bill is
 * saved and reloaded so its entry rows carry keys, and temp files are attached under those keys.
 * activityHandle then takes an activity bill and the prep bill, and the reloaded activity bill is
 * checked for copied fields, a status of "1" and the merged attachment panel. attachHandle is
 * checked on its own: JSON in a row's attachtext becomes attachments bound to that row's key.
 */
package kd.sihc.soecadm.business.domain.pre;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.cache.CacheFactory;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.store.MemoryStore;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.sihc.soecadm.business.TestData;
import kd.sihc.soecadm.common.utils.DateUtils;

/**
 * The results of a motion prep or democratic-recommendation prep bill copied onto the appointee's activity
 * bill (with their attachments), and the candidates' uploaded files bound on save.
 */
class PreDomainServiceTest {

    /**
     * Appointee rows seeded for every test; activity bills name one of them in appremper, which is
     * how a test picks whose results should be copied.
     */
    private DynamicObject perA;
    private DynamicObject perB;

    @BeforeEach
    void seed() {
        // Reset before seeding so each test starts only from its own rows and attachments.
        TestData.reset();
        perA = TestData.row("soecs_appremperson", "type", "0", "name", "Li Ming");
        perB = TestData.row("soecs_appremperson", "type", "1", "name", "Wang Fang");
    }

    /** A temp file as the attachment panel holds it before the bill is saved. */
    private static Map<String, Object> tempFile(String name) {
        // The file body is just the bytes of the name; the returned URL is what the attachment map
        // stores, and 600 is passed as the cache timeout.
        String url = CacheFactory.getCommonCacheFactory().getTempFileCache()
                .saveAsUrl(name, new ByteArrayInputStream(name.getBytes(StandardCharsets.UTF_8)), 600);
        Map<String, Object> att = new LinkedHashMap<>();
        att.put("name", name);
        att.put("url", url);
        // Size is the character count, which matches the byte count for these ASCII names, e.g.
        // "resume.pdf" gives 10.
        att.put("size", name.length());
        return att;
    }

    private static void attach(String formId, Object pkId, String panel, String name) {
        // Uploads a one-file list onto the given form, primary key and panel.
        AttachmentServiceHelper.upload(formId, pkId, panel, List.of(tempFile(name)));
    }

    private static List<String> names(String formId, Object pkId, String panel) {
        // Names are sorted so assertions do not depend on the order in which files were uploaded
        // or copied.
        return AttachmentServiceHelper.getAttachments(formId, pkId, panel).stream()
                .map(att -> (String) att.get("name")).sorted().collect(Collectors.toList());
    }

    /**
     * conclusionOfA sets appointee A's motion conclusion in the meeting entry, while B is given
     * "1" in every call; only A has a plan sub-row, which carries the reference and reason.
     */
    private DynamicObject motionPre(String conclusionOfA) {
        DynamicObject bill = TestData.build("soecadm_motionpre", "billno", "MP-001", "motiontype", "1",
                "meettheme", "Cadre meeting", "meetstartdate", DateUtils.getMinusDate(3), "agreeddate", DateUtils.getMinusDate(1));
        // Participant 501 is the base-data id the first test expects to find on the motion bill.
        bill.getDynamicObjectCollection("participant").addNew().set("fbasedataid_id", 501L);
        DynamicObject meet = TestData.entry(bill, "soecadm_motmeetpjcard", "mmotiontypemode", "1");
        TestData.entry(meet, "mmeetpsubentry", "mappremperson", perA.getPkValue(), "motionconclusion", conclusionOfA,
                "motionopinion", "Agreed");
        TestData.entry(meet, "mmeetpsubentry", "mappremperson", perB.getPkValue(), "motionconclusion", "1");
        DynamicObject plan = TestData.entry(bill, "soecadm_motionpjcard", "motiontypemode", "1");
        TestData.entry(plan, "mpsubentry", "appremperson", perA.getPkValue(), "recommedsrc", "1",
                "reference", "Wu Gang", "recommendreason", "Results");
        // Saved and reloaded so every entry and sub-entry row has a primary key; the attachments
        // below are keyed by those keys, not by the unsaved objects.
        MemoryStore.save(bill);
        DynamicObject stored = TestData.load("soecadm_motionpre", bill.getPkValue());
        // Three files in three places: two bill-level panels, plus A's plan sub-row under its own
        // form soecadm_mpsubattch.
        attach("soecadm_motionpre", stored.getPkValue(), "attachmentpanel", "minutes.pdf");
        attach("soecadm_motionpre", stored.getPkValue(), "attachmentpanel1", "votes.pdf");
        Object subId = stored.getDynamicObjectCollection("soecadm_motionpjcard").get(0)
                .getDynamicObjectCollection("mpsubentry").get(0).getPkValue();
        attach("soecadm_mpsubattch", subId, "attachmentpanelap", "resume.pdf");
        return stored;
    }

    @Test
    void motionResultsAndAttachmentsReachTheMotionBill() {
        DynamicObject pre = motionPre("1");
        DynamicObject motion = TestData.row("soecadm_motion", "appremper", perA.getPkValue(), "activitystatus", "0");
        // Passes a freshly loaded motion, and the result is checked by loading it again rather
        // than reading the passed object.
        PreDomainService.activityHandle(TestData.load("soecadm_motion", motion.getPkValue()), pre);

        DynamicObject stored = TestData.load("soecadm_motion", motion.getPkValue());
        // Status "0" becomes "1"; A's conclusion, opinion, reference and meeting theme (from
        // meettheme) are copied, along with the agreed date (agreeddate onto agreedate) and
        // participant 501.
        assertEquals("1", stored.getString("activitystatus"));
        assertEquals("1", stored.getString("motionconclusion"));
        assertEquals("Agreed", stored.getString("motionopinion"));
        assertEquals("Wu Gang", stored.getString("reference"));
        assertEquals("Cadre meeting", stored.getString("meetingtheme"));
        assertEquals(DateUtils.getMinusDate(1), stored.getDate("agreedate"));
        assertEquals(501L, stored.getDynamicObjectCollection("participant").get(0).getLong("fbasedataid_id"));
        // minutes.pdf and votes.pdf from the two bill panels plus resume.pdf from A's plan row all
        // end up in meetingattachmentpanel.
        assertEquals(List.of("minutes.pdf", "resume.pdf", "votes.pdf"),
                names("soecadm_motion", motion.getPkValue(), "meetingattachmentpanel"));
    }

    @Test
    void aRejectedCandidateOnlyClosesTheActivity() {
        // With A's conclusion "0" the status still becomes "1", but the conclusion and meeting
        // theme stay null.
        DynamicObject pre = motionPre("0");
        DynamicObject motion = TestData.row("soecadm_motion", "appremper", perA.getPkValue(), "activitystatus", "0");
        PreDomainService.activityHandle(TestData.load("soecadm_motion", motion.getPkValue()), pre);
        DynamicObject stored = TestData.load("soecadm_motion", motion.getPkValue());
        assertEquals("1", stored.getString("activitystatus"));
        assertNull(stored.get("motionconclusion"));
        assertNull(stored.get("meetingtheme"));
        // The attachment panel still ends up with the same three files as in the accepted case.
        assertEquals(3, names("soecadm_motion", motion.getPkValue(), "meetingattachmentpanel").size());
        // nothing to do without a bill on either side
        PreDomainService.activityHandle(null, pre);
    }

    @Test
    void recommendationResultsReachTheDemocraticRecommendationBill() {
        // Meeting recommendation is on and talk recommendation off on the prep bill, with 30
        // people at the meeting.
        DynamicObject bill = TestData.build("soecadm_demrecpre", "billno", "DR-001", "demrectypemeet", true,
                "demrectypetalk", false, "meetingtheme", "Recommendation", "meetingpernum", 30);
        DynamicObject meet = TestData.entry(bill, "soecadm_meetrecpjcard");
        // A has meeting, talk and result rows; B gets only a result row, with conclusion "0".
        TestData.entry(meet, "mrecsubentry", "mappremperson", perA.getPkValue(), "meetingrecnum", 21, "meetingrecper", "70%");
        DynamicObject talk = TestData.entry(bill, "soecadm_talkrecpjcard");
        TestData.entry(talk, "trecsubentry", "tappremperson", perA.getPkValue(), "talkpernum", 10, "talkrecnum", 8);
        DynamicObject res = TestData.entry(bill, "soecadm_recrescard");
        TestData.entry(res, "rrecsubentry", "rappremperson", perA.getPkValue(), "conclusion", "1", "opinion", "Fit");
        TestData.entry(res, "rrecsubentry", "rappremperson", perB.getPkValue(), "conclusion", "0");
        MemoryStore.save(bill);
        DynamicObject pre = TestData.load("soecadm_demrecpre", bill.getPkValue());
        attach("soecadm_demrecpre", pre.getPkValue(), "meetingattachmentpanel", "minutes.pdf");
        Object talkSubId = pre.getDynamicObjectCollection("soecadm_talkrecpjcard").get(0)
                .getDynamicObjectCollection("trecsubentry").get(0).getPkValue();
        // talk.pdf hangs off A's talk sub-row under soecadm_trecsubattch, so it must reach A's
        // bill and not B's.
        attach("soecadm_trecsubattch", talkSubId, "attachmentpanelap", "talk.pdf");

        DynamicObject demRecA = TestData.row("soecadm_demrec", "appremper", perA.getPkValue(), "activitystatus", "0",
                "demrectypemeet", "1", "demrectypetalk", "1");
        DynamicObject demRecB = TestData.row("soecadm_demrec", "appremper", perB.getPkValue(), "activitystatus", "0");
        // Each call handles one activity bill, so the same prep bill is applied twice, once per
        // appointee.
        PreDomainService.activityHandle(demRecA, pre);
        PreDomainService.activityHandle(demRecB, pre);

        DynamicObject a = TestData.load("soecadm_demrec", demRecA.getPkValue());
        assertEquals("1", a.getString("activitystatus"));
        assertEquals("1", a.getString("conclusion"));
        // 30 comes from the bill header, 21 from A's meeting sub-row and 8 from A's talk sub-row.
        assertEquals(30, a.getInt("meetingpernum"));
        assertEquals(21, a.getInt("meetingrecnum"));
        assertEquals(8, a.getInt("talkrecnum"));
        assertTrue(a.getBoolean("demrectypemeet"));
        assertEquals(false, a.getBoolean("demrectypetalk"));
        assertEquals(List.of("minutes.pdf", "talk.pdf"), names("soecadm_demrec", demRecA.getPkValue(), "meetingattachmentpanel"));
        // B was not recommended: the activity is closed with nothing copied
        DynamicObject b = TestData.load("soecadm_demrec", demRecB.getPkValue());
        assertEquals("1", b.getString("activitystatus"));
        assertNull(b.get("conclusion"));
        // B still receives the bill-level minutes but not talk.pdf, which belongs to A's row.
        assertEquals(List.of("minutes.pdf"), names("soecadm_demrec", demRecB.getPkValue(), "meetingattachmentpanel"));
    }

    @Test
    void uploadedCandidateFilesAreBoundToTheirRows() {
        DynamicObject bill = TestData.build("soecadm_motionpre", "billno", "MP-002");
        DynamicObject plan = TestData.entry(bill, "soecadm_motionpjcard");
        TestData.entry(plan, "mpsubentry", "appremperson", perA.getPkValue(),
                "attachtext", JSON.toJSONString(List.of(tempFile("resume.pdf"), tempFile("photo.jpg"))));
        // B's row has no attachtext and must end with no attachments.
        TestData.entry(plan, "mpsubentry", "appremperson", perB.getPkValue());
        MemoryStore.save(bill);
        DynamicObject stored = TestData.load("soecadm_motionpre", bill.getPkValue());
        // Called on the reloaded bill so every sub-row already has the key its files are bound to.
        PreDomainService.attachHandle(stored);
        List<DynamicObject> rows = stored.getDynamicObjectCollection("soecadm_motionpjcard").get(0)
                .getDynamicObjectCollection("mpsubentry");
        assertEquals(List.of("photo.jpg", "resume.pdf"), names("soecadm_mpsubattch", rows.get(0).getPkValue(), "attachmentpanelap"));
        assertTrue(names("soecadm_mpsubattch", rows.get(1).getPkValue(), "attachmentpanelap").isEmpty());

        // The same binding is checked for talk sub-rows of a democratic-recommendation prep bill,
        // whose files go under soecadm_trecsubattch.
        DynamicObject demRec = TestData.build("soecadm_demrecpre", "billno", "DR-002");
        DynamicObject talk = TestData.entry(demRec, "soecadm_talkrecpjcard");
        TestData.entry(talk, "trecsubentry", "tappremperson", perA.getPkValue(),
                "attachtext", JSON.toJSONString(List.of(tempFile("talk.pdf"))));
        MemoryStore.save(demRec);
        DynamicObject storedDemRec = TestData.load("soecadm_demrecpre", demRec.getPkValue());
        PreDomainService.attachHandle(storedDemRec);
        Object talkSubId = storedDemRec.getDynamicObjectCollection("soecadm_talkrecpjcard").get(0)
                .getDynamicObjectCollection("trecsubentry").get(0).getPkValue();
        assertEquals(List.of("talk.pdf"), names("soecadm_trecsubattch", talkSubId, "attachmentpanelap"));
    }
}
