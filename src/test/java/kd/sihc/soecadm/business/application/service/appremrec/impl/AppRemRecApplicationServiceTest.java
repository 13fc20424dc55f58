/*
 * Tests that a registration gets an appointment record when it is generated and that position
 * names can later be written onto that record. Each test starts from an emptied in-memory store.
 * It seeds one person and builds registrations of chosen types that all point at that person. The
 * tests call the service, then read the stored soecadm_appremrec rows back by their appremregid
 * link.
 */
package kd.sihc.soecadm.business.application.service.appremrec.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.store.MemoryStore;
import kd.sihc.soecadm.business.TestData;

/**
 * The appointment record (soecadm_appremrec) of a registration: created for appointment
 * registrations, its position names updated later.
 */
class AppRemRecApplicationServiceTest {

    /**
     * The service is built directly and keeps no data of its own; everything it writes goes to
     * MemoryStore, which the asserts read back.
     */
    private final AppRemRecApplicationService service = new AppRemRecApplicationService();
    private DynamicObject person;

    @BeforeEach
    void seed() {
        // Clearing the store first makes the row counts below exact, since no records are left
        // over from other tests.
        TestData.reset();
        person = TestData.row("soecadm_appremper", "name", "Wang Fang");
    }

    /**
     * Each registration gets a bill number made from its type, such as "R-1" for type "1". They
     * all share the one seeded person, so the person link on any record can be checked against it.
     */
    private DynamicObject registration(String type) {
        return TestData.row("soecadm_appremreg", "billno", "R-" + type, "appremtype", type, "appremper", person);
    }

    /**
     * Returns the first record whose appremregid matches, or null when the registration has none.
     * An assert that reads a field from a missing record therefore fails with an exception rather
     * than a plain mismatch.
     */
    private static DynamicObject recordOf(long regId) {
        return MemoryStore.rows("soecadm_appremrec").stream().filter(r -> r.getLong("appremregid") == regId)
                .findFirst().orElse(null);
    }

    @Test
    void appointmentRegistrationsGetARecord() {
        DynamicObject first = registration("0");
        DynamicObject second = registration("1");
        DynamicObject removal = registration("2");
        service.generateAppRemRec(first);
        service.generateAppRemRec(second);
        service.generateAppRemRec(removal);

        List<DynamicObject> records = MemoryStore.rows("soecadm_appremrec");
        // There were three calls but only two records: types "0" and "1" each got one, and type
        // "2" got none.
        assertEquals(2, records.size());
        DynamicObject record = recordOf(first.getLong("id"));
        assertEquals("A", record.getString("billstatus"));
        assertEquals("A", record.getString("auditstatus"));
        assertEquals(person.getPkValue(), record.getDynamicObject("appremper").getPkValue());
        assertTrue(record.getString("billno") != null && !record.getString("billno").isEmpty());
        // Two records made one after another must not share a bill number.
        assertNotEquals(record.getString("billno"), recordOf(second.getLong("id")).getString("billno"));
    }

    @Test
    void positionNamesUpdateTheRecordOfTheRegistration() {
        DynamicObject reg = registration("1");
        DynamicObject other = registration("0");
        service.generateAppRemRec(reg);
        service.generateAppRemRec(other);
        String billNo = recordOf(reg.getLong("id")).getString("billno");

        // The map keys name the record fields to overwrite, here both position names.
        service.updateByAppRemReg(reg.getLong("id"), Map.of("cpositionname", "HQ Manager", "apositionname", "HQ Director"));
        // a registration without a record is ignored
        service.updateByAppRemReg(424242L, Map.of("cpositionname", "x"));

        DynamicObject record = recordOf(reg.getLong("id"));
        assertEquals("HQ Manager", record.getString("cpositionname"));
        assertEquals("HQ Director", record.getString("apositionname"));
        // An unchanged bill number, an unchanged status and a count still at two show that the
        // record was edited in place. The call with an unknown id made no new row.
        assertEquals(billNo, record.getString("billno"));
        assertEquals("A", record.getString("billstatus"));
        // The other registration's record was not touched by the update.
        assertEquals(null, recordOf(other.getLong("id")).getString("cpositionname"));
        assertEquals(2, MemoryStore.rows("soecadm_appremrec").size());
    }
}
