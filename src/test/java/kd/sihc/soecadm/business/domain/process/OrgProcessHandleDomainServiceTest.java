/*
 * Seeds one employee with a current cadre record and one without, gives each of them org-process
 * rows, and checks the text getOrgProcessDetail builds from one employee's DTOs. Rows for both
 * employees are fetched in one call to getOrgProcessWithEmployees, and the list under one key is
 * converted by getOrgProcessDTOs. The appparam row isshowexceedprocess decides whether the row
 * named Expired appears.
 */
package kd.sihc.soecadm.business.domain.process;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.sdk.sihc.soecadm.dto.OrgProcessDTO;
import kd.sihc.soecadm.business.TestData;
import kd.sihc.soecadm.business.servicehelper.ServiceFactory;
import kd.sihc.soecadm.common.utils.DateUtils;

/**
 * Org processes of cadres and staff, turned into the text shown on a registration.
 */
class OrgProcessHandleDomainServiceTest {

    private final OrgProcessHandleDomainService service = ServiceFactory.getService(OrgProcessHandleDomainService.class);

    private long cadre;
    private long staff;

    @BeforeEach
    void seed() {
        TestData.reset();
        cadre = TestData.row("hrpi_employee", "name", "Cadre").getLong("id");
        staff = TestData.row("hrpi_employee", "name", "Staff").getLong("id");
        // Only the first employee has an hrpi_empcadre row; the assertions show cadre processes
        // being used for that employee and staff processes for the other.
        TestData.row("hrpi_empcadre", "employee", cadre, "iscurrentversion", "1", "businessstatus", "1", "datastatus", "1");
        TestData.row("soebs_cadreorgprocess", "employee", cadre, "processingdetail", "Old warning",
                "processingdate", DateUtils.getMinusDate(40), "enddate", DateUtils.getMinusDate(-10));
        TestData.row("soebs_cadreorgprocess", "employee", cadre, "processingdetail", "New warning",
                "processingdate", DateUtils.getMinusDate(5), "enddate", DateUtils.getMinusDate(-20));
        TestData.row("soebs_cadreorgprocess", "employee", cadre, "processingdetail", "Expired",
                "processingdate", DateUtils.getMinusDate(60), "enddate", DateUtils.getMinusDate(3));
        // staff processes come from the staff records only
        TestData.row("soebs_stafforgprocess", "employee", staff, "processingdetail", "Staff note",
                "processingdate", DateUtils.getMinusDate(1), "enddate", DateUtils.getMinusDate(-1));
        TestData.row("soebs_stafforgprocess", "employee", cadre, "processingdetail", "Wrong list",
                "processingdate", DateUtils.getMinusDate(1), "enddate", DateUtils.getMinusDate(-1));
    }

    @SuppressWarnings("unchecked")
    private List<OrgProcessDTO> dtos(long employee) {
        Map<Long, Object> all = service.getOrgProcessWithEmployees(List.of(cadre, staff));
        return service.getOrgProcessDTOs((List<Map<String, Object>>) all.get(employee));
    }

    @Test
    void detailTextNewestFirstAndExpiredOnlyWhenShown() {
        TestData.row("soebs_appparam", "app", "soecadm", "paramkey", "isshowexceedprocess", "paramvalue", "true");
        // Rows are joined by a blank line, with the getMinusDate(5) row before the
        // getMinusDate(40) row; with the parameter set to "true" the Expired row is left out, and
        // the cadre's staff-list row never shows.
        assertEquals("New warning\n\nOld warning", service.getOrgProcessDetail(dtos(cadre)));
        assertEquals("Staff note", service.getOrgProcessDetail(dtos(staff)));

        DynamicObject param = TestData.load("soebs_appparam",
                kd.bos.orm.store.MemoryStore.rows("soebs_appparam").get(0).getPkValue());
        param.set("paramvalue", "false");
        kd.bos.orm.store.MemoryStore.save(param);
        // Switching the stored parameter to "false" brings the Expired row in last; an empty DTO
        // list gives an empty string.
        assertEquals("New warning\n\nOld warning\n\nExpired", service.getOrgProcessDetail(dtos(cadre)));
        assertEquals("", service.getOrgProcessDetail(List.<OrgProcessDTO>of()));
    }
}
