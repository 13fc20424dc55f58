/*
 * Tests BatchAppRemTask as the scheduler runs it: registrations are serialised to Base64 under
 * "appremregs", the batch id is passed as a string under "batchAppRemId", and the job is
 * dispatched by class name. The task submits each bill and records the result on the batch's entry
 * rows: "B" when submitted, "C" with a failreason when it fails. The batch status ends as "B" on
 * mixed results, "C" when all succeed and "D" when all fail, and the creator gets one message
 * naming the batch billno. seed() lays down the post type, confirmation config and an enabled
 * activity scheme for soecadm_apprem that submit needs.
 */
package kd.sihc.soecadm.business.domain.appremreg.batch;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.orm.store.MemoryStore;
import kd.bos.schedule.api.JobInfo;
import kd.bos.servicehelper.schedule.ScheduleServiceHelper;
import kd.bos.servicehelper.workflow.MessageCenterServiceHelper;
import kd.bos.workflow.engine.msg.info.MessageInfo;
import kd.sihc.soecadm.business.TestData;
import kd.sihc.soecadm.common.utils.DateUtils;

/**
 * The scheduler runs BatchAppRemTask on a serialised list of registrations.
 */
class BatchAppRemTaskTest {

    /**
     * Seed rows shared by the helpers; they are rebuilt before each test.
     */
    private DynamicObject org;
    private DynamicObject position;
    private long creator;

    @BeforeEach
    void seed() {
        TestData.reset();
        // Post type 1010 and a confirmation config with the same id, which the registrations'
        // post-type handling reads.
        TestData.row("hbss_postype", "id", 1010L);
        TestData.row("soecadm_appremaffirsconf", "id", 1010L, "radiogroup", "1");
        DynamicObject activity = TestData.row("hrcs_activity", "name", "Motion", "bizobj", "soecadm_motion");
        // An enabled scheme for soecadm_apprem with one activity; without a scheme, submit fails
        // its flow check.
        DynamicObject scheme = TestData.build("hrcs_activityscheme", "bizobj", "soecadm_apprem", "enable", "1");
        TestData.entry(scheme, "actschemeentry", "activity", activity.getLong("id"));
        MemoryStore.save(scheme);
        org = TestData.row("haos_adminorghr", "name", "Dept");
        position = TestData.row("hbpm_positionhr", "name", "Head");
        creator = TestData.row("bos_user", "name", "Creator").getLong("id");
    }

    private DynamicObject employee(String name) {
        // businessstatus "1" marks a serving employee; an employee with "0" is refused on save as
        // departed.
        DynamicObject person = TestData.row("hrpi_person", "name", name, "number", name);
        return TestData.row("hrpi_employee", "person", person, "businessstatus", "1");
    }

    /**
     * With withAppointment false the bill has no appointment row, and submit fails it with
     * "请至少添加一个拟任职信息". The billno "R-" plus the person's name is how the tests find a stored bill.
     */
    private DynamicObject reg(DynamicObject employee, boolean withAppointment) {
        DynamicObject reg = TestData.build("soecadm_appremreg", "billno", "R-" + employee.getString("person.name"),
                "appremtype", "1", "appremmethod", "1", "persource", "0", "employee", employee, "org", org,
                "apostpattern", "1", "appremstatus", "A");
        if (withAppointment) {
            TestData.entry(reg, "aentryentity", "acompany", org, "aorg", org, "aposition", position, "isamainpost", "0");
        }
        return reg;
    }

    private Map<String, Object> run(List<DynamicObject> regs, long batchId) {
        Map<String, Object> params = new HashMap<>();
        // The list is copied into an ArrayList before serialising, which turns the immutable
        // List.of into a plain list.
        params.put("appremregs", SerializationUtils.serializeToBase64(new ArrayList<>(regs)));
        params.put("batchAppRemId", String.valueOf(batchId));
        JobInfo job = new JobInfo();
        job.setTaskClassname(BatchAppRemTask.class.getName());
        job.setParams(params);
        ScheduleServiceHelper.dispatch(job);
        List<ScheduleServiceHelper.TaskRun> runs = ScheduleServiceHelper.getRuns();
        // The task itself must not fail even when bills fail, because bill failures are recorded
        // on the entry rows instead.
        assertNull(runs.get(runs.size() - 1).error);
        return params;
    }

    /**
     * Adds one entry per employee, in the given order and in status "A", so entry 0 belongs to the
     * first employee passed.
     */
    private long batch(DynamicObject... employees) {
        DynamicObject batch = TestData.build("soecadm_batchapprem", "billno", "BATCH-1", "creator", creator,
                "createtime", DateUtils.getMinusDate(0), "status", "A");
        for (DynamicObject e : employees) {
            TestData.entry(batch, "apprementry", "employee", e, "submitstatus", "A");
        }
        return (Long) MemoryStore.save(batch);
    }

    @Test
    void submitsEachBillAndRecordsFailures() {
        DynamicObject good = employee("Li");
        DynamicObject bad = employee("Zhao");
        long batchId = batch(good, bad);
        // The count is taken first, so the test can check that exactly one new message was sent by
        // this run.
        int sentBefore = MessageCenterServiceHelper.getSent().size();

        run(List.of(reg(good, true), reg(bad, false)), batchId);

        DynamicObject batch = TestData.load("soecadm_batchapprem", batchId);
        DynamicObject goodEntry = batch.getDynamicObjectCollection("apprementry").get(0);
        DynamicObject badEntry = batch.getDynamicObjectCollection("apprementry").get(1);
        assertEquals("B", goodEntry.getString("submitstatus"));
        assertEquals("C", badEntry.getString("submitstatus"));
        assertTrue(badEntry.getString("failreason").contains("请至少添加一个拟任职信息"));
        // One success and one failure give batch status "B".
        assertEquals("B", batch.getString("status"));
        assertTrue(MemoryStore.rows("soecadm_appremreg").stream()
                .anyMatch(r -> r.getString("billno").equals("R-Li") && "B".equals(r.getString("appremstatus"))));
        List<MessageInfo> sent = MessageCenterServiceHelper.getSent();
        assertEquals(sentBefore + 1, sent.size());
        MessageInfo notice = sent.get(sent.size() - 1);
        assertEquals(List.of(creator), notice.getUserIds());
        assertTrue(notice.getMessageContent().toString().contains("BATCH-1"));
    }

    @Test
    void failedBillIsRolledBackSoItsPersonCanBeSubmittedAgain() {
        DynamicObject zhao = employee("Zhao");
        DynamicObject withoutMainPost = reg(zhao, true);
        // A bill flagged isacrpersonnel "1" with no main-post row fails with "必须拟任一个主任职".
        withoutMainPost.set("isacrpersonnel", "1");
        long failed = batch(zhao);
        run(List.of(withoutMainPost), failed);
        DynamicObject failedEntry = TestData.load("soecadm_batchapprem", failed).getDynamicObjectCollection("apprementry").get(0);
        assertTrue(failedEntry.getString("failreason").contains("必须拟任一个主任职"));
        // The failed bill and its generated items are removed from the store, not left behind.
        assertTrue(MemoryStore.rows("soecadm_appremreg").isEmpty());
        assertTrue(MemoryStore.rows("soecadm_apprem").isEmpty());

        // Submitting the same employee again in a new batch succeeds (status "C"), so nothing of
        // the failed bill blocks the in-flight check.
        long retried = batch(zhao);
        run(List.of(reg(zhao, true)), retried);
        assertEquals("C", TestData.load("soecadm_batchapprem", retried).getString("status"));
    }

    @Test
    void allGoodGivesStatusCAndAllBadGivesD() {
        DynamicObject a = employee("A");
        DynamicObject b = employee("B");
        long okBatch = batch(a, b);
        run(List.of(reg(a, true), reg(b, true)), okBatch);
        assertEquals("C", TestData.load("soecadm_batchapprem", okBatch).getString("status"));

        DynamicObject c = employee("C");
        long badBatch = batch(c);
        // A single failing bill makes every entry fail, which gives batch status "D".
        run(List.of(reg(c, false)), badBatch);
        assertEquals("D", TestData.load("soecadm_batchapprem", badBatch).getString("status"));
    }
}
