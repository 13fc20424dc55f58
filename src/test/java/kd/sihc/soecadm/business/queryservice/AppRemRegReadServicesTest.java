/*
 * Seeds registrations, their item bills, batch bills and appointment basic data in the test store,
 * then asks query services taken from ServiceFactory about them and checks the returned ids and
 * counts. The first test gives one employee two registrations whose items are in different states,
 * so each query shows which states it treats as open. The second checks a person's in-way posts,
 * the lookup of batches by bill number and which enabled basic data a code selects. Results are
 * compared as id sets wherever order is not part of what is checked.
 */
package kd.sihc.soecadm.business.queryservice;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.sihc.soecadm.business.TestData;
import kd.sihc.soecadm.business.servicehelper.ServiceFactory;

/**
 * Read services of registrations, their items, batches and basic data.
 */
class AppRemRegReadServicesTest {

    /**
     * Clears the store before each test so that the asserted counts cover only the rows that test
     * adds.
     */
    @BeforeEach
    void reset() {
        TestData.reset();
    }

    /**
     * Collects each row's id into a set, so the comparison ignores order and collapses duplicate
     * ids.
     */
    private static Set<Long> ids(DynamicObject[] rows) {
        return Arrays.stream(rows).map(r -> r.getLong("id")).collect(Collectors.toSet());
    }

    @Test
    void openBillsOfAnEmployeeAndItsItems() {
        AppRemRegQueryService query = ServiceFactory.getService(AppRemRegQueryService.class);
        DynamicObject employee = TestData.row("hrpi_employee", "name", "E");
        long reg = TestData.row("soecadm_appremreg", "employee", employee).getLong("id");
        long other = TestData.row("soecadm_appremreg", "employee", employee).getLong("id");
        // The registration reg holds an in-flight item (status B) and a finished, effective item
        // (C with validstatus 1). The registration other holds only a finished item that is not
        // yet effective (C with validstatus 0).
        long inFlight = TestData.row("soecadm_apprem", "appremregid", reg, "employee", employee,
                "appremstatus", "B", "billstatus", "B").getLong("id");
        TestData.row("soecadm_apprem", "appremregid", reg, "employee", employee, "appremstatus", "C", "validstatus", "1");
        long waiting = TestData.row("soecadm_apprem", "appremregid", other, "employee", employee,
                "appremstatus", "C", "validstatus", "0").getLong("id");

        // All three items come back, because each belongs to one of the two registrations,
        // whatever its state.
        assertEquals(3, query.getAppRemInfos(List.of(reg, other)).length);
        // The registration passed second is left out of the search. With other excluded, the only
        // open item is the in-flight one, because the effective item on reg is not counted.
        assertEquals(Set.of(inFlight), Set.of(query.getPerAppRemEmpInfo(employee.getLong("id"), other)));
        // With reg excluded, the item on other that is not yet effective is returned, so C with
        // validstatus 0 still counts as open.
        assertEquals(waiting, query.getPerAppRemEmpInfo(employee.getLong("id"), reg));
        // A filter that excludes both registrations leaves no item for the employee, so the result
        // is null rather than an empty value.
        assertNull(query.getPerAppOrRemEmpInfo(employee.getLong("id"),
                new kd.bos.orm.query.QFilter("appremregid", "not in", List.of(reg, other)), 0L));
        // One registration row comes back per id, however many items each registration has.
        assertEquals(2, query.getAppRemRegInfos(List.of(reg, other)).length);
    }

    @Test
    void inWayPostsBatchesAndBasicData() {
        AppremQureyService items = ServiceFactory.getService(AppremQureyService.class);
        DynamicObject person = TestData.row("soecs_appremperson", "name", "P");
        DynamicObject head = TestData.row("hbpm_positionhr", "name", "Head");
        DynamicObject deputy = TestData.row("hbpm_positionhr", "name", "Deputy");
        // Four items of one person, all with post pattern "1": one in flight on head, one finished
        // but pending on deputy, one finished and effective on another post, and one with status D
        // on deputy.
        TestData.row("soecadm_apprem", "appremper", person, "appremstatus", "B", "postpattern", "1", "position", head);
        // finished but not yet effective (validstatus 0) is in way; finished and effective (1) is not
        TestData.row("soecadm_apprem", "appremper", person, "appremstatus", "C", "validstatus", "0", "postpattern", "1",
                "position", deputy);
        TestData.row("soecadm_apprem", "appremper", person, "appremstatus", "C", "validstatus", "1", "postpattern", "1",
                "position", TestData.row("hbpm_positionhr", "name", "Former"));
        TestData.row("soecadm_apprem", "appremper", person, "appremstatus", "D", "postpattern", "1", "position", deputy);
        // Head and deputy come back once each, in the order their items were stored. The effective
        // post drops out, and the status D row adds no second deputy entry.
        assertEquals(List.of(head.getLong("id"), deputy.getLong("id")),
                items.getInWayPositionOrJob(person.getLong("id"), "1"));
        // No item has post pattern "0", so that pattern gives an empty list.
        assertEquals(List.of(), items.getInWayPositionOrJob(person.getLong("id"), "0"));

        BatchAppRemQueryService batches = ServiceFactory.getService(BatchAppRemQueryService.class);
        long b1 = TestData.row("soecadm_batchapprem", "billno", "B-1").getLong("id");
        long b2 = TestData.row("soecadm_batchapprem", "billno", "B-2").getLong("id");
        // The single-number lookup returns the one row with that bill number.
        assertEquals(b1, batches.queryByBillNo("B-1").getLong("id"));
        // The list lookup returns only bill numbers that exist; B-3 has no row and is skipped
        // without error.
        assertEquals(Set.of(b1, b2), ids(batches.queryByBillNo(List.of("B-1", "B-2", "B-3"))));

        long appoint = TestData.row("hbss_appointtype", "enable", "1", "group", 1010L).getLong("id");
        long remove = TestData.row("hbss_appointtype", "enable", "1", "group", 1020L).getLong("id");
        TestData.row("hbss_appointtype", "enable", "0", "group", 1010L);
        AppointTypeQueryService types = ServiceFactory.getService(AppointTypeQueryService.class);
        // Code "1" yields the enabled type of group 1010 and code "2" the enabled type of group
        // 1020. The disabled 1010 row is filtered out.
        assertEquals(Set.of(appoint), ids(types.getAppointType("1")));
        assertEquals(Set.of(remove), ids(types.getAppointType("2")));

        long forAppoint = TestData.row("hbss_apptreasongroup", "enable", "1", "reasongroup", ",10,").getLong("id");
        long forRemove = TestData.row("hbss_apptreasongroup", "enable", "1", "reasongroup", ",20,").getLong("id");
        ApptReasonGroupQueryService reasons = ServiceFactory.getService(ApptReasonGroupQueryService.class);
        // Reason groups are matched on comma-bounded list text: ",10," answers code "1" and ",20,"
        // answers code "2".
        assertEquals(Set.of(forAppoint), ids(reasons.getApptReasonGroup("1")));
        assertEquals(Set.of(forRemove), ids(reasons.getApptReasonGroup("2")));
    }
}
