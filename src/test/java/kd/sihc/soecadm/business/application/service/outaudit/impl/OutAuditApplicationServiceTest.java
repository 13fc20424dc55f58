/*
 * Tests OutAuditApplicationService on outgoing-audit records in MemoryStore: filling the batch and
 * single input forms from audit ids, copying entered values onto records, saving them and
 * completing their activity tasks. audit saves a record whose one perpositionentity row points at
 * an activity task through instanceid, then reloads it. form builds a bare FormView for an input
 * form id. The single test calls the service in the order it is used: list, copy, update,
 * complete.
 */
package kd.sihc.soecadm.business.application.service.outaudit.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.Collections;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.FormShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.store.MemoryStore;
import kd.sihc.soecadm.business.TestData;
import kd.sihc.soecadm.common.utils.DateUtils;

/**
 * Outgoing audits are listed in the input form, take the entered audit (from the header or from a row) and
 * complete their activity tasks.
 */
class OutAuditApplicationServiceTest {

    /**
     * One instance is used for every step; TestData.reset clears the store, not the service.
     */
    private final OutAuditApplicationService service = new OutAuditApplicationService();

    @BeforeEach
    void reset() {
        TestData.reset();
    }

    private static DynamicObject audit(String name, Object activityTask) {
        DynamicObject audit = TestData.build("soecadm_outaudit", "activitystatus", "0", "fullname", name,
                "fullnumber", "No." + name);
        // completeOutAudit reaches the activity task through this instanceid.
        TestData.entry(audit, "perpositionentity", "instanceid", activityTask);
        MemoryStore.save(audit);
        return TestData.load("soecadm_outaudit", audit.getPkValue());
    }

    private static FormView form(String formId) {
        FormShowParameter param = new FormShowParameter();
        param.setFormId(formId);
        return new FormView(param, null);
    }

    @Test
    void enteredAuditIsListedCopiedAndCompleted() {
        DynamicObject taskA = TestData.row("hrcs_activityins", "taskstatus", "open");
        DynamicObject taskB = TestData.row("hrcs_activityins", "taskstatus", "open");
        DynamicObject a = audit("Li", taskA.getPkValue());
        DynamicObject b = audit("Wang", taskB.getPkValue());

        FormView multi = form("soecadm_outaudit_multi");
        // Rows follow the order of the ids given, so b's id lands in row 1.
        service.setBatchValueHandle(multi, Arrays.asList(a.getLong("id"), b.getLong("id")));
        FormView single = form("soecadm_outaudit_single");
        service.setValueHandle(single, Collections.singletonList(a.getLong("id")));
        DynamicObjectCollection rows = multi.getModel().getEntryEntity("entryentity");
        assertEquals(2, rows.size());
        assertEquals(b.getLong("id"), rows.get(1).getLong("outauditid"));
        assertEquals("No.Li", rows.get(0).getString("number"));
        assertEquals("Li", single.getModel().getEntryEntity("entryentity").get(0).getString("name"));

        // header values for all, the opinion of each record's own row
        DynamicObject input = TestData.build("soecadm_outaudit_multi", "auditleader", "Zhao", "outdate",
                DateUtils.getMinusDate(3), "auditenddate", DateUtils.getTodayStartDate(), "feedback", "none",
                "percategory", "2", "jconvoperson", "Outer", "opinion", "header opinion");
        DynamicObject rowA = TestData.entry(input, "entryentity", "outauditid", a.getLong("id"), "opinion", "agree");
        // The three-argument form takes the opinion from rowA ("agree"); the two-argument form for
        // b falls back to the header opinion. Header fields such as auditleader, outdate and
        // jconvoperson are expected on both records.
        service.setValueHandle(a, input, rowA);
        service.setValueHandle(b, input);
        // The single-record update returns the saved object with the same key; the list form is
        // checked only through the reload.
        assertEquals(a.getPkValue(), service.updateOutAudit(a).getPkValue());
        service.updateOutAudit(Collections.singletonList(b));
        DynamicObject storedA = TestData.load("soecadm_outaudit", a.getPkValue());
        DynamicObject storedB = TestData.load("soecadm_outaudit", b.getPkValue());
        assertEquals("agree", storedA.getString("opinion"));
        assertEquals("header opinion", storedB.getString("opinion"));
        assertEquals(DateUtils.getMinusDate(3), storedB.getDate("outdate"));
        assertEquals("Zhao", storedA.getString("auditleader"));
        assertEquals("Outer", storedB.getString("jconvoperson"));

        // Completing is expected to set b's task status to "consent" and the record's
        // activitystatus to "1".
        service.completeOutAudit(new DynamicObject[]{storedA, storedB});
        assertEquals("consent", TestData.load("hrcs_activityins", taskB.getPkValue()).getString("taskstatus"));
        assertEquals("1", TestData.load("soecadm_outaudit", b.getPkValue()).getString("activitystatus"));
    }
}
