package kd.sihc.soecadm.business.domain.appremreg.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.orm.store.MemoryStore;
import kd.sihc.soecadm.business.TestData;
import kd.sihc.soecadm.business.servicehelper.ServiceFactory;
import kd.sihc.soecadm.common.utils.DateUtils;

/**
 * R1/R2: save and submit of a registration bill.
 */
class AppRemRegOperateServiceTest {

    private final AppRemRegOperateService service = ServiceFactory.getService(AppRemRegOperateService.class);

    private DynamicObject employee;
    private DynamicObject org;
    private DynamicObject company;
    private DynamicObject position1;
    private DynamicObject position2;

    @BeforeEach
    void seed() {
        TestData.reset();
        TestData.row("hbss_postype", "id", 1010L, "name", "Full time");
        TestData.row("soecadm_appremaffirsconf", "id", 1010L, "radiogroup", "1");
        DynamicObject activity = TestData.row("hrcs_activity", "name", "Motion", "bizobj", "soecadm_motion");
        DynamicObject scheme = TestData.build("hrcs_activityscheme", "bizobj", "soecadm_apprem", "enable", "1");
        TestData.entry(scheme, "actschemeentry", "activity", activity.getLong("id"), "seq", 1);
        MemoryStore.save(scheme);
        DynamicObject person = TestData.row("hrpi_person", "name", "Wang", "number", "P001");
        employee = TestData.row("hrpi_employee", "person", person, "businessstatus", "1", "empnumber", "E001");
        company = TestData.row("haos_adminorghr", "name", "Company");
        org = TestData.row("haos_adminorghr", "name", "Dept", "parentorg", company);
        position1 = TestData.row("hbpm_positionhr", "name", "Head");
        position2 = TestData.row("hbpm_positionhr", "name", "Deputy");
        TestData.row("hrpi_empposorgrel", "employee", employee, "person", person, "company", company,
                "adminorg", org, "position", position1, "apositiontype", "1", "postype", 1010L, "isprimary", "1",
                "startdate", DateUtils.getMinusDate(100));
    }

    private DynamicObject bill(String billNo) {
        DynamicObject reg = TestData.build("soecadm_appremreg", "billno", billNo, "appremtype", "1",
                "appremmethod", "1", "persource", "0", "employee", employee, "org", org, "apostpattern", "1",
                "appremstatus", "A", "billstatus", "A");
        TestData.entry(reg, "aentryentity", "acompany", company, "aorg", org, "aposition", position2,
                "apostype", 1010L, "isamainpost", "0");
        return reg;
    }

    @Test
    void saveStoresBill() {
        DynamicObject reg = bill("REG-1");
        System.out.println(PersonDomainService.getListEmpposorgrels(employee.getLong("id")));
        System.out.println(PersonDomainService.getPosType(java.util.List.of(1010L)));
        System.out.println(MemoryStore.rows("hbss_postype"));
        kd.bos.orm.query.QFilter f = new kd.bos.orm.query.QFilter("id", "in", java.util.List.of(1010L));
        System.out.println(MemoryStore.select("hbss_postype", f.toArray(), null, 0));
        f.and(new kd.bos.orm.query.QFilter("id", "in", java.util.List.of(1010L, 1020L)));
        System.out.println(MemoryStore.select("hbss_postype", f.toArray(), null, 0));
        OperationResult result = service.invokeSave(reg);
        System.out.println(result.getAllErrorInfo());
        assertTrue(result.isSuccess());
        DynamicObject stored = TestData.load("soecadm_appremreg", reg.getLong("id"));
        System.out.println(stored);
    }

    @Test
    void submitBill() {
        DynamicObject reg = bill("REG-2");
        OperationResult result = service.invokeSubmit(reg);
        System.out.println(result.getAllErrorInfo() + " " + result.getMessage());
        DynamicObject stored = TestData.load("soecadm_appremreg", reg.getLong("id"));
        System.out.println(stored);
        System.out.println(MemoryStore.entities());
        for (String e : MemoryStore.entities()) if (e.startsWith("soecadm") || e.startsWith("hrcs_activitygroupins")) System.out.println(MemoryStore.rows(e));
        System.out.println(kd.bos.mq.MQFactory.class);
    }
}
