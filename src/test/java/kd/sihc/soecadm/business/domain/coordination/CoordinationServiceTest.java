/*
 * Checks CoordinationService.createExecute on a subscribe-log row that points at a core-HR change
 * record. Each test saves an hpfs_chgrecord with a change category, bill source, bill id and entry
 * rows (entity, chgmode, one id field). It then writes a soebs_subscribelog whose msgcontent is a
 * Base64-serialized map holding recordId, and runs createExecute on that log. Results are read
 * back from the appointment/removal relation, the soebs_coordinatelog notices filtered by api, and
 * the log's consumestatus, which goes from "0" to "1" on success. setUp creates the person,
 * employee and depemp that every test shares.
 */
package kd.sihc.soecadm.business.domain.coordination;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.sql.Timestamp;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.orm.store.MemoryStore;
import kd.sihc.soecadm.business.TestData;
import kd.sihc.soecadm.common.utils.DateUtils;

/**
 * A subscribe-log row of a core-HR change is executed: the change detail is read from the change service and
 * the appointment/removal relations and cadre notices follow the change category.
 */
class CoordinationServiceTest {

    private static final String SUBSCRIBE_LOG = "soebs_subscribelog";
    private static final String REL = "hrpi_appointremoverel";

    private DynamicObject person;
    private DynamicObject employee;
    private DynamicObject depemp;

    @BeforeEach
    void setUp() {
        TestData.reset();
        person = TestData.row("hrpi_person", "name", "Zhang");
        employee = TestData.row("hrpi_employee", "person", person.getPkValue());
        depemp = TestData.row("hrpi_depemp", "person", person.getPkValue(), "employee", employee.getPkValue());
    }

    /**
     * A current assignment version for the shared person; boid is the id that change entries refer
     * to, while the row's own primary key is what the relation ends up holding.
     */
    private DynamicObject assignment(long boid) {
        return TestData.row("hrpi_empposorgrel", "boid", boid, "iscurrentversion", "1", "person", person.getPkValue(),
            "employee", employee.getPkValue(), "depemp", depemp.getPkValue(), "startdate", DateUtils.getTodayStartDate());
    }

    /**
     * Each entry array is {entity, chgmode, field name, value}; e[2] names the field that receives
     * e[3], e.g. {"hrpi_empposorgrel", "0", "idafter", 5001L}. The record is reloaded after
     * saving.
     */
    private static DynamicObject record(long category, String billSource, Object billId, Object[]... entries) {
        DynamicObject rec = TestData.build("hpfs_chgrecord", "chgcategory", category, "billsource", billSource,
            "billid", billId, "status", "1");
        for (Object[] e : entries) {
            TestData.entry(rec, "entryentity", "entity", e[0], "chgmode", e[1], e[2], e[3]);
        }
        return TestData.load("hpfs_chgrecord", MemoryStore.save(rec));
    }

    private static DynamicObject subscribeLog(Object recordId) {
        Map<String, Long> content = new HashMap<>();
        // A null recordId is kept as null in the message; any other value is narrowed to a long
        // through Number.
        content.put("recordId", recordId == null ? null : ((Number) recordId).longValue());
        // consumestatus starts at "0", so a successful run is seen as the flip to "1".
        return TestData.row(SUBSCRIBE_LOG, "number", "SL-" + recordId, "msgcenterbo", 42L,
            "msgcontent", SerializationUtils.serializeToBase64(content), "consumestatus", "0");
    }

    /**
     * Notices are separated by their api value, e.g. "cadre" or "bakcadre".
     */
    private static List<DynamicObject> notices(String api) {
        return MemoryStore.rows("soebs_coordinatelog").stream().filter(n -> api.equals(n.getString("api")))
            .collect(java.util.stream.Collectors.toList());
    }

    @Test
    void transferInMovesTheNamedRelationToTheNewAssignment() throws Exception {
        DynamicObject category = TestData.row("soebs_cadrecategory", "name", "middle");
        // The relation starts in businessstatus "0" and carries the cadre category that the
        // bakcadre notice must repeat.
        DynamicObject rel = TestData.row(REL, "employee", employee.getPkValue(), "cadrecat", category,
            "businessstatus", "0", "iscurrentversion", "1");
        assignment(5000L);
        DynamicObject newAssignment = assignment(5001L);
        // The transfer bill names, through appremoverel, the relation that must follow the person.
        DynamicObject bill = TestData.row("hdm_transferbill", "appdispatchnum", "D-1", "appremoverel", rel.getPkValue());
        // The chgmode "0" entry carries the new assignment's boid 5001 as idafter, and the chgmode
        // "2" entry carries the old boid 5000 as idbefore.
        DynamicObject rec = record(1050L, "hdm_transferbill", bill.getPkValue(),
            new Object[] {"hrpi_empposorgrel", "0", "idafter", 5001L},
            new Object[] {"hrpi_empposorgrel", "2", "idbefore", 5000L});
        DynamicObject log = subscribeLog(rec.getPkValue());

        new CoordinationService().createExecute(log);

        DynamicObject moved = TestData.load(REL, rel.getPkValue());
        // The relation now holds the primary key of the row whose boid is 5001.
        assertEquals(newAssignment.getPkValue(), moved.getLong("empposrel"));
        // Moving the relation also switches its businessstatus from "0" to "1".
        assertEquals("1", moved.getString("businessstatus"));
        // Both notices of a transfer carry eventsource "7".
        assertEquals("7", notices("cadre").get(0).getString("eventsource"));
        DynamicObject bak = notices("bakcadre").get(0);
        assertEquals("7", bak.getString("eventsource"));
        assertEquals(category.getPkValue(), bak.getLong("cadretype"));
        // The bakcadre notice takes the cadre type from the relation and the depemp from the
        // person's depemp row.
        assertEquals(depemp.getPkValue(), bak.getLong("depemp"));
        assertEquals("1", TestData.load(SUBSCRIBE_LOG, log.getPkValue()).getString("consumestatus"));
    }

    @Test
    void transferWithoutAnInvalidatedAssignmentStillMovesTheRelation() throws Exception {
        DynamicObject rel = TestData.row(REL, "employee", employee.getPkValue(), "businessstatus", "0",
            "iscurrentversion", "1");
        DynamicObject newAssignment = assignment(5001L);
        DynamicObject bill = TestData.row("hdm_transferbill", "appdispatchnum", "D-1", "appremoverel", rel.getPkValue());
        // Only the chgmode "0" entry with the new boid is present; there is no old assignment to
        // end.
        DynamicObject rec = record(1050L, "hdm_transferbill", bill.getPkValue(),
            new Object[] {"hrpi_empposorgrel", "0", "idafter", 5001L});
        DynamicObject log = subscribeLog(rec.getPkValue());

        new CoordinationService().createExecute(log);

        assertEquals(newAssignment.getPkValue(), TestData.load(REL, rel.getPkValue()).getLong("empposrel"));
        assertEquals("1", TestData.load(SUBSCRIBE_LOG, log.getPkValue()).getString("consumestatus"));
    }

    @Test
    void quitEndsTheRelationsWhenTheSwitchIsOn() throws Exception {
        // ifendstatus = true is the switch the test name refers to.
        TestData.row("soecs_systemconfig", "ifendstatus", true);
        DynamicObject assignment = assignment(6000L);
        // The relation already points at assignment boid 6000 and is active (businessstatus "1").
        DynamicObject rel = TestData.row(REL, "employee", employee.getPkValue(), "empposrel", assignment.getPkValue(),
            "businessstatus", "1", "iscurrentversion", "1", "datastatus", "1");
        DynamicObject quit = TestData.row("htm_quitapplybasebill", "employee", employee.getPkValue(),
            "person", person.getPkValue(), "quiteffectdate", new Timestamp(DateUtils.getMinusDate(1).getTime()));
        // A quit change needs no entry rows; the quit bill supplies employee, person and effect
        // date.
        DynamicObject rec = record(1020L, "htm_quitapplybasebill", quit.getPkValue());
        DynamicObject log = subscribeLog(rec.getPkValue());

        new CoordinationService().createExecute(log);

        DynamicObject ended = TestData.load(REL, rel.getPkValue());
        // The relation's end date is the quit effect date, one day ago.
        assertEquals(DateUtils.getMinusDate(1), ended.getDate("enddate"));
        // Both notices of a quit carry eventsource "5".
        assertEquals("5", notices("bakcadre").get(0).getString("eventsource"));
        assertEquals("5", notices("cadre").get(0).getString("eventsource"));
        assertEquals("1", TestData.load(SUBSCRIBE_LOG, log.getPkValue()).getString("consumestatus"));
    }

    @Test
    void aLogWithoutChangeIdFailsUnmarked() {
        // No change record was saved, so recordId 0 matches nothing.
        DynamicObject log = subscribeLog(0L);
        assertThrows(Exception.class, () -> new CoordinationService().createExecute(log));
        // After the failure the log stays unconsumed and gets no consume time.
        assertEquals("0", TestData.load(SUBSCRIBE_LOG, log.getPkValue()).getString("consumestatus"));
        assertNull(TestData.load(SUBSCRIBE_LOG, log.getPkValue()).get("consumetime"));
    }
}
