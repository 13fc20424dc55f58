/*
 * Tests the talk-record service across listing, copying, saving and completing. Chosen talk
 * records are appended as rows to the several-row input form. The talk entered in an input bill is
 * copied onto each record, the records are saved one at a time or together, and completing them
 * updates their activity tasks. Each record is linked to its task through one perpositionentity
 * row.
 */
package kd.sihc.soecadm.business.application.service.convo.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.FormShowParameter;
import kd.bos.mvc.form.FormView;
import kd.sihc.soecadm.business.TestData;
import kd.sihc.soecadm.common.utils.DateUtils;

/**
 * Talk records are listed in the input form, take the entered talk and complete their activity tasks.
 */
class ConvoApplicationServiceTest {

    /**
     * The service is built directly and works only on the form and the store it is given.
     */
    private final ConvoApplicationService service = new ConvoApplicationService();

    @BeforeEach
    void reset() {
        TestData.reset();
    }

    /**
     * Builds a talk record with activitystatus "0" and one entry row pointing at the given task.
     * It saves the record and returns the stored copy.
     */
    private static DynamicObject convo(String name, Object activityTask) {
        DynamicObject convo = TestData.build("soecadm_convo", "activitystatus", "0", "fullname", name,
                "fullnumber", "No." + name);
        TestData.entry(convo, "perpositionentity", "instanceid", activityTask);
        kd.bos.orm.store.MemoryStore.save(convo);
        return TestData.load("soecadm_convo", convo.getPkValue());
    }

    @Test
    void enteredTalkIsListedCopiedAndCompleted() {
        DynamicObject taskA = TestData.row("hrcs_activityins", "taskstatus", "open");
        DynamicObject taskB = TestData.row("hrcs_activityins", "taskstatus", "open");
        DynamicObject a = convo("Li", taskA.getPkValue());
        DynamicObject b = convo("Wang", taskB.getPkValue());

        // the several-row input form lists the chosen records after the rows it has
        FormShowParameter param = new FormShowParameter();
        param.setFormId("soecadm_inpconvo_multi");
        FormView form = new FormView(param, null);
        // One empty row is created first, so the two chosen records land at positions 1 and 2,
        // giving three rows.
        form.getModel().createNewEntryRow("convo_entity");
        service.setValueHandle(form, Arrays.asList(a.getLong("id"), b.getLong("id")));
        DynamicObjectCollection rows = form.getModel().getEntryEntity("convo_entity");
        assertEquals(3, rows.size());
        assertEquals(a.getLong("id"), rows.get(1).getLong("convoid"));
        // Each appended row takes the record's id, fullname and fullnumber as convoid, name and
        // number.
        assertEquals("Wang", rows.get(2).getString("name"));
        assertEquals("No.Wang", rows.get(2).getString("number"));

        // the entered talk is copied onto each record and saved
        DynamicObject input = TestData.build("soecadm_inpconvo_multi", "convoperson", "Zhao", "convodate",
                DateUtils.getTodayStartDate(), "convoaddr", "Room 1", "convosm", "fine", "percategory", "1",
                "jconvoperson", "Outer talker");
        TestData.entry(input, "convopersonentry", "inconvoperson", 77L);
        for (DynamicObject convo : Arrays.asList(a, b)) {
            // This overload copies the input bill's talk fields and entry rows onto the record
            // given first.
            service.setValueHandle(convo, input);
        }
        // the one-row form saves its record alone, the several-row form all of them
        assertEquals(a.getPkValue(), service.updateConvo(a).getPkValue());
        service.updateConvo(Arrays.asList(a, b));
        // Record b is checked because only the list call saved it.
        DynamicObject stored = TestData.load("soecadm_convo", b.getPkValue());
        assertEquals("Room 1", stored.getString("convoaddr"));
        assertEquals(DateUtils.getTodayStartDate(), stored.getDate("convodate"));
        assertEquals("1", stored.getString("percategory"));
        assertEquals(77L, stored.getDynamicObjectCollection("convopersonentry").get(0).getLong("inconvoperson"));
        assertEquals("Outer talker", stored.getString("jconvoperson"));

        // completing passes both records' activity tasks
        service.completeConvo(new DynamicObject[]{a, b});
        assertEquals("consent", TestData.load("hrcs_activityins", taskA.getPkValue()).getString("taskstatus"));
        assertEquals("consent", TestData.load("hrcs_activityins", taskB.getPkValue()).getString("taskstatus"));
        assertEquals("1", TestData.load("soecadm_convo", a.getPkValue()).getString("activitystatus"));
    }
}
