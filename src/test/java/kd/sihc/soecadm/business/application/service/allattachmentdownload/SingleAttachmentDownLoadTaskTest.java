/*
 * Checks the download for one registration. getAppRemRegAtt lists a registration's attachment
 * descriptors in a fixed activity order. SingleAttachmentDownLoadTask or
 * AppRemRecShowAndCloseDownLoadTask then zips them from the appremregids parameter. seed() gives
 * Ann report, review and publicity activities plus a publicity batch holding notice.pdf. It gives
 * Bob a review, whose file must stay out of Ann's listing. Data building and unzipping reuse the
 * batch test's static helpers.
 */
package kd.sihc.soecadm.business.application.service.allattachmentdownload;

import static kd.sihc.soecadm.business.application.service.allattachmentdownload.AttachmentDownLoadTaskTest.activity;
import static kd.sihc.soecadm.business.application.service.allattachmentdownload.AttachmentDownLoadTaskTest.attach;
import static kd.sihc.soecadm.business.application.service.allattachmentdownload.AttachmentDownLoadTaskTest.registration;
import static kd.sihc.soecadm.business.application.service.allattachmentdownload.AttachmentDownLoadTaskTest.unzip;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.fileservice.LocalFiles;
import kd.bos.orm.store.MemoryStore;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.url.UrlService;
import kd.sihc.soecadm.business.TestData;
import kd.sihc.soecadm.common.utils.DateUtils;

/**
 * The attachments of one registration, zipped by the single-download task and by the task of the record form.
 */
class SingleAttachmentDownLoadTaskTest {

    static {
        // Set in a static initializer so the property is in place before any task in this class
        // runs.
        System.setProperty("kd.threads.inline", "true");
    }

    private final AllAttachmentDownloadApplicationService service = new AllAttachmentDownloadApplicationService();
    private long reg;
    private String today;

    @BeforeEach
    void seed() {
        TestData.reset();
        // Computed per test so the expected zip and folder names use the run's date.
        today = DateUtils.getLocalDateStr(DateUtils.getTodayStartDate(), "yyyyMMdd");
        DynamicObject review = activity("Review file", "soecadm_reviewfile");
        DynamicObject report = activity("Personal report", "soecadm_personalrep");
        DynamicObject publicity = activity("Publicity", "soecadm_pubper");
        reg = registration("Ann", "P01", "0", report, review, publicity);
        registration("Bob", "P02", "0", review);
        // the publicity of Ann's registration is filed under the publicity batch listing her
        DynamicObject pubPer = MemoryStore.rows("soecadm_pubper").get(0);
        DynamicObject bat = TestData.build("soecadm_pubbat", "billno", "GS-1");
        TestData.entry(bat, "per_entity", "pubperid", pubPer.getLong("id"));
        long batId = (Long) MemoryStore.save(bat);
        // notice.pdf is the publicity file the listing should report, in place of the panel file
        // on Ann's pubper bill.
        attach("soecadm_pubbat", batId, "notice.pdf");
    }

    private static Map<String, Object> run(AbstractTask task, int radio, List<Map<String, Object>> atts) {
        Map<String, Object> params = new HashMap<>();
        params.put("radiogroupfield", radio);
        // The single-download tasks take the descriptors under appremregids, while the batch task
        // uses attinfo.
        params.put("appremregids", atts);
        params.put("time", atts.size());
        params.put("pageId", "single-" + radio);
        task.execute(RequestContext.get(), params);
        return task.getCustomData();
    }

    private static String relative(Map<String, Object> result) {
        // Strips the domain context URL and the following '/', leaving the temp-file key.
        return ((String) result.get("url")).substring(UrlService.getDomainContextUrl().length() + 1);
    }

    @Test
    void listsOneRegistrationsAttachmentsAndZipsThemFlat() throws IOException {
        List<Map<String, Object>> atts = service.getAppRemRegAtt(reg, false);

        // ordered by the fixed activity order, the publicity file found through its batch
        assertEquals(List.of("Ann-soecadm_reviewfile.txt", "Ann-soecadm_personalrep.txt", "notice.pdf"),
                atts.stream().map(a -> a.get("name")).collect(Collectors.toList()));
        // Review comes before report although the registration listed report first. The order is
        // the service's own, not creation order.
        assertEquals(List.of("Review file", "Personal report", "Publicity"),
                atts.stream().map(a -> a.get("typeName")).collect(Collectors.toList()));
        assertEquals("Ann", atts.get(0).get("personName"));

        SingleAttachmentDownLoadTask task = new SingleAttachmentDownLoadTask();
        Map<String, Object> result = run(task, 1, atts);

        assertEquals("true", result.get("success"));
        // Layout 1 names the zip after the person, '任免' and today's date.
        assertEquals("Ann_任免_" + today + ".zip", LocalFiles.nameOf(relative(result)));
        // Entries are flat, with no folders, and sorted by unzip()'s TreeMap.
        assertEquals(List.of("Ann-soecadm_personalrep.txt", "Ann-soecadm_reviewfile.txt", "notice.pdf"),
                new ArrayList<>(unzip(relative(result)).keySet()));
        // Progress reads 100 once the run has finished.
        assertEquals(100, task.getProgress());
    }

    @Test
    void recordViewLeavesOutUnfinishedActivitiesAndGroupsByActivity() throws IOException {
        DynamicObject report = MemoryStore.rows("soecadm_personalrep").stream()
                .filter(b -> b.getLong("appremregid") == reg).findFirst().get();
        // Reopening Ann's report (activitystatus '0') drops it from the listing only when the
        // second argument is true.
        report.set("activitystatus", "0");
        MemoryStore.save(report);

        assertEquals(3, service.getAppRemRegAtt(reg, false).size());
        List<Map<String, Object>> atts = service.getAppRemRegAtt(reg, true);
        assertEquals(List.of("Review file", "Publicity"),
                atts.stream().map(a -> a.get("typeName")).collect(Collectors.toList()));

        // The record-form task with layout 2 groups the files by activity name.
        Map<String, Object> result = run(new AppRemRecShowAndCloseDownLoadTask(), 2, atts);
        assertEquals(List.of("Publicity/notice.pdf", "Review file/Ann-soecadm_reviewfile.txt"),
                new ArrayList<>(unzip(relative(result)).keySet()));

        // The single task with layout 3 names each folder after the activity, the person, '任免' and
        // the date.
        Map<String, Object> byKey = run(new SingleAttachmentDownLoadTask(), 3, atts);
        assertEquals(List.of("Publicity_Ann_任免_" + today + "/notice.pdf",
                        "Review file_Ann_任免_" + today + "/Ann-soecadm_reviewfile.txt"),
                new ArrayList<>(unzip(relative(byKey)).keySet()));
    }
}
