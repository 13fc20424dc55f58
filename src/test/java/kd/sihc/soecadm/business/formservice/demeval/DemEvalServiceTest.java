/*
 * Seeds two people with different phones, whose employment relations lead through a labour status
 * and status class to status periods 1010 and 1020. It then runs DemEvalService.checkOutPersons on
 * outer-evaluator entries of a fresh bill. The expected text shows that only the period-1010
 * person counts as internal, that each repeated value is reported once, and that problems are
 * joined by CRLF.
 */
package kd.sihc.soecadm.business.formservice.demeval;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.sihc.soecadm.business.TestData;

/**
 * The outer evaluators of an evaluation bill are checked against the in-service persons and each other.
 */
class DemEvalServiceTest {

    private final DemEvalService service = new DemEvalService();

    @BeforeEach
    void seed() {
        TestData.reset();
        // an in-service person (status period 1010) and a departed one share no phone with each other
        person("13800000001", 1010L);
        person("13800000009", 1020L);
    }

    /**
     * Links a person to a current contact row holding the phone, and to a current employment
     * relation whose labour status points at a status class with statusPeriod.
     */
    private static void person(String phone, long statusPeriod) {
        DynamicObject person = TestData.row("hrpi_person", "name", "P " + phone);
        TestData.row("hrpi_percontact", "person", person.getPkValue(), "phone", phone, "iscurrentversion", "1");
        DynamicObject cls = TestData.row("hbss_labrelstatuscls", "labrelstatusprd", statusPeriod);
        DynamicObject status = TestData.row("hbss_laborrelstatus", "labrelstatuscls", cls.getPkValue());
        TestData.row("hrpi_empentrel", "person", person.getPkValue(), "laborrelstatus", status.getPkValue(),
                "iscurrentversion", "1");
    }

    /**
     * Arguments alternate phone, email; an odd count throws on phoneEmail[i + 1].
     */
    private static DynamicObjectCollection outers(String... phoneEmail) {
        DynamicObject bill = TestData.build("soecadm_demeval");
        for (int i = 0; i < phoneEmail.length; i += 2) {
            TestData.entry(bill, "extevaluatorentity", "extname", "Outer " + i, "exttelephone", phoneEmail[i],
                    "extemail", phoneEmail[i + 1]);
        }
        return bill.getDynamicObjectCollection("extevaluatorentity");
    }

    @Test
    void checkOutPersonsReportsEachProblemOnce() {
        String msg = service.checkOutPersons(outers(
                "13800000001", "a@x.com",
                "13900000002", "b@x.com",
                "13900000002", "b@x.com",
                "13900000002", "c@x.com"));
        assertEquals(String.join("\r\n",
                "手机号13800000001在内部人员系统中已存在。",
                "手机号13900000002在外部评价者中已存在。",
                "邮箱b@x.com在外部评价者中已存在。"), msg);
    }

    @Test
    void checkOutPersonsPassesOuterAndDepartedPhonesAndEmptyFields() {
        // The departed person's phone, an empty email and an all-empty entry give the empty
        // string, not null.
        assertEquals("", service.checkOutPersons(outers(
                "13800000009", "a@x.com",
                "13900000002", "",
                "", "")));
    }
}
