/*
 * Tests DateValidateApplicationServiceImpl, which checks the effective date of each appointment or
 * removal given as a DateValidateDTO and returns ResponseDTOs keyed by entity id. Each test starts
 * from one employee with two assignments: a primary one from day -30 to day -5 with company 61L,
 * admin org 62L and position 63L, and a secondary one on position 64L from day -100. There are two
 * registrations, of appremtype "1" and "0". Entries with validate false get no response of their
 * own but still feed the checks of entries on the same form. secondFormHandle looks only at
 * unvalidated entries and reports those whose person has a stored main appointment with
 * appremstatus "B".
 */
package kd.sihc.soecadm.business.application.service.validate.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.i18n.mservice.I18nServiceHelper;
import kd.bos.orm.store.MemoryStore;
import kd.sihc.soebs.common.constants.dto.response.ResponseDTO;
import kd.sihc.soecadm.business.TestData;
import kd.sihc.soecadm.common.dto.datecompare.DateValidateDTO;
import kd.sihc.soecadm.common.enums.personnelaffairs.AppRemTypeEnum;
import kd.sihc.soecadm.common.utils.DateUtils;
import kd.sihc.soecadm.common.utils.ValidateErrorMsgUtils;

/**
 * Effective dates entered on dispatch and collection forms are checked against the person's assignments and
 * appointments through the validate strategies.
 */
class DateValidateApplicationServiceImplTest {

    private final DateValidateApplicationServiceImpl service = new DateValidateApplicationServiceImpl();

    private long employee;
    private long appointReg;
    private long appRemReg;
    /**
     * Counter giving each dto its own entity id, which later keys the responses.
     */
    private long entity;

    @BeforeEach
    void seed() {
        TestData.reset();
        DynamicObject person = TestData.row("hrpi_person", "name", "Qian");
        employee = TestData.row("hrpi_employee", "person", person).getLong("id");
        TestData.row("hrpi_empposorgrel", "employee", employee, "person", person, "isprimary", "1",
                "businessstatus", "2", "startdate", day(-30), "company", 61L, "adminorg", 62L, "position", 63L,
                "enddate", day(-5));
        TestData.row("hrpi_empposorgrel", "employee", employee, "person", person, "isprimary", "0",
                "businessstatus", "1", "startdate", day(-100), "position", 64L);
        appointReg = TestData.row("soecadm_appremreg", "appremtype", "1").getLong("id");
        appRemReg = TestData.row("soecadm_appremreg", "appremtype", "0").getLong("id");
        // Reset so each test numbers its dtos from 1.
        entity = 0;
    }

    /**
     * Offsets are days relative to today with the sign turned for getMinusDate, so day(-40) is ten
     * days before day(-30).
     */
    private static Date day(int offset) {
        return DateUtils.getMinusDate(-offset);
    }

    /**
     * Dates in the expected messages are formatted the same way the service formats them.
     */
    private static String fmt(int offset) {
        return I18nServiceHelper.dateFormat(day(offset));
    }

    /**
     * Defaults describe a same-person, main, full-time appointment that adds no record; tests
     * override only the flags they need. Entries sharing appRemPer belong to the same person.
     */
    private DateValidateDTO dto(AppRemTypeEnum type, long reg, long appRemPer, int inputDay, boolean validate) {
        DateValidateDTO dto = new DateValidateDTO();
        dto.setEntityId(++entity);
        dto.setFormId("soecadm_appremcoll");
        dto.setAppRemType(type);
        dto.setAppRemRegId(reg);
        dto.setAppRemPerId(appRemPer);
        dto.setEmployeeId(employee);
        dto.setInputDate(day(inputDay));
        dto.setValidate(validate);
        dto.setSamePerAuth(Boolean.TRUE);
        dto.setMainApp(Boolean.TRUE);
        dto.setFullTimeApp(Boolean.TRUE);
        dto.setAddRecord(Boolean.FALSE);
        return dto;
    }

    private static Map<Object, ResponseDTO<?>> byEntity(List<ResponseDTO<?>> responses) {
        // toMap throws on a repeated key, so each entity id may get at most one response;
        // getResult holds the entity id.
        return responses.stream().collect(Collectors.toMap(ResponseDTO::getResult, Function.identity()));
    }

    @Test
    void mainAppointmentsAndRemovalsAreCheckedAgainstAssignmentDates() {
        // Day -40 is before the primary assignment's start on day -30, so this fails with the
        // main-appointment message naming day -30.
        DateValidateDTO early = dto(AppRemTypeEnum.APPOINT, appointReg, 1L, -40, true);
        // Exactly on the start date passes, so the bound is inclusive.
        DateValidateDTO onStart = dto(AppRemTypeEnum.APPOINT, appointReg, 2L, -30, true);
        // Removal from position 64L on day -200, before that assignment's start on day -100, fails
        // with the removal message naming day -100.
        DateValidateDTO removal = dto(AppRemTypeEnum.REMOVE, appointReg, 3L, -200, true);
        removal.setPostPattern("1");
        removal.setPositionId(64L);
        DateValidateDTO removalOk = dto(AppRemTypeEnum.REMOVE, appointReg, 4L, -100, true);
        removalOk.setPostPattern("1");
        removalOk.setPositionId(64L);
        // validate false gives no response, hence four results for five entries.
        DateValidateDTO notValidated = dto(AppRemTypeEnum.APPOINT, appointReg, 5L, -90, false);

        Map<Object, ResponseDTO<?>> result = byEntity(service.dateValidate(
                List.of(early, onStart, removal, removalOk, notValidated)));

        assertEquals(4, result.size());
        assertFalse(result.get(early.getEntityId()).getSuccess());
        assertEquals(ValidateErrorMsgUtils.getMainAppMsg(fmt(-30)), result.get(early.getEntityId()).getMessage());
        assertTrue(result.get(onStart.getEntityId()).getSuccess());
        assertEquals(ValidateErrorMsgUtils.getRemMsg(fmt(-100)), result.get(removal.getEntityId()).getMessage());
        assertTrue(result.get(removalOk.getEntityId()).getSuccess());
    }

    @Test
    void appointmentMayNotPrecedeTheSamePersonsRemoval() {
        DateValidateDTO appoint = dto(AppRemTypeEnum.APPOINT, appRemReg, 7L, -10, true);
        // The removal of 7L on day -8 is not validated itself, yet it bounds the appointment of 7L
        // on day -10, which comes earlier and fails.
        DateValidateDTO removal = dto(AppRemTypeEnum.REMOVE, appRemReg, 7L, -8, false);
        // 8L's appointment on day -6 comes after its removal on day -8 and passes.
        DateValidateDTO laterAppoint = dto(AppRemTypeEnum.APPOINT, appRemReg, 8L, -6, true);
        DateValidateDTO laterRemoval = dto(AppRemTypeEnum.REMOVE, appRemReg, 8L, -8, false);

        Map<Object, ResponseDTO<?>> result = byEntity(service.dateValidate(
                List.of(appoint, removal, laterAppoint, laterRemoval)));

        assertEquals(ValidateErrorMsgUtils.getAppBeforeRemMsg(fmt(-8)), result.get(appoint.getEntityId()).getMessage());
        assertTrue(result.get(laterAppoint.getEntityId()).getSuccess());
        // The service writes back onto the dto: tgtInp true and compareDate set to the removal's
        // date.
        assertTrue(appoint.getTgtInp());
        assertEquals(day(-8), appoint.getCompareDate());
    }

    @Test
    void crossOrgSecondPostsFollowTheMainAppointmentAndEndedPosts() {
        // cross-org: the main appointment is entered on the same form, its date is handed to the second post
        DateValidateDTO main = dto(AppRemTypeEnum.APPOINT, appointReg, 9L, -3, false);
        main.setSamePerAuth(Boolean.FALSE);
        // Same appRemPer 9L as the unvalidated main appointment, but as a non-main post of a
        // cross-org registration.
        DateValidateDTO second = dto(AppRemTypeEnum.APPOINT, appointReg, 9L, -4, true);
        second.setSamePerAuth(Boolean.FALSE);
        second.setMainApp(Boolean.FALSE);
        // A stored main appointment of 9L with appremtype "1" and appremstatus "C".
        TestData.row("soecadm_apprem", "appremper", 9L, "appremtype", "1", "ismainpost", "1", "appremstatus", "C");
        // same person, part-time post in the company, org and position of an assignment that ended on day -5
        DateValidateDTO partTime = dto(AppRemTypeEnum.APPOINT, appointReg, 10L, -5, true);
        partTime.setMainApp(Boolean.FALSE);
        partTime.setFullTimeApp(Boolean.FALSE);
        partTime.setPostPattern("1");
        partTime.setCompanyId(61L);
        partTime.setAdminOrgId(62L);
        partTime.setPositionId(63L);
        DateValidateDTO partTimeLater = dto(AppRemTypeEnum.APPOINT, appointReg, 11L, -4, true);
        partTimeLater.setMainApp(Boolean.FALSE);
        partTimeLater.setPostPattern("1");
        partTimeLater.setCompanyId(61L);
        partTimeLater.setAdminOrgId(62L);
        partTimeLater.setPositionId(63L);

        Map<Object, ResponseDTO<?>> result = byEntity(service.dateValidate(
                List.of(main, second, partTime, partTimeLater)));

        // The main appointment's day -3 is copied onto the second post, whose day -4 comes before
        // it and fails.
        assertEquals(day(-3), second.getMainAppInpDate());
        assertEquals(ValidateErrorMsgUtils.getNotMainAppMsg(fmt(-3)), result.get(second.getEntityId()).getMessage());
        // The part-time post on day -5, the end date of the assignment with the same company, org
        // and position, fails with the message naming day -5; partTimeLater, full-time by default
        // and on day -4, passes.
        assertEquals(ValidateErrorMsgUtils.getFullAppAfterMsg(fmt(-5)), result.get(partTime.getEntityId()).getMessage());
        assertTrue(result.get(partTimeLater.getEntityId()).getSuccess());
    }

    @Test
    void secondFormHandlesOnlyTheUnvalidatedMainAppointments() {
        DateValidateDTO processing = dto(AppRemTypeEnum.APPOINT, appointReg, 12L, -20, false);
        processing.setSamePerAuth(Boolean.FALSE);
        // Stored main appointment of 12L with appremstatus "B".
        TestData.row("soecadm_apprem", "appremper", 12L, "appremtype", "2", "ismainpost", "1", "appremstatus", "B");
        DateValidateDTO free = dto(AppRemTypeEnum.APPOINT, appointReg, 13L, -20, false);
        free.setSamePerAuth(Boolean.FALSE);
        // A validated entry is skipped by secondFormHandle, so only two responses come back.
        DateValidateDTO validated = dto(AppRemTypeEnum.APPOINT, appointReg, 14L, -20, true);

        Map<Object, ResponseDTO<?>> result = byEntity(service.secondFormHandle(List.of(processing, free, validated)));

        assertEquals(2, result.size());
        assertEquals(ValidateErrorMsgUtils.getProcessingSecondFormMsg(),
                result.get(processing.getEntityId()).getMessage());
        assertTrue(result.get(free.getEntityId()).getSuccess());
    }

    @Test
    void secondFormReportsProcessingForAnEmployeeWithoutAssignments() {
        // no assignment gives no latest date; an appointment in approval still blocks the second form
        DateValidateDTO processing = dto(AppRemTypeEnum.APPOINT, appointReg, 18L, -20, false);
        processing.setSamePerAuth(Boolean.FALSE);
        // A new employee with no assignment rows replaces the seeded one for this entry.
        processing.setEmployeeId(TestData.row("hrpi_employee", "person", TestData.row("hrpi_person", "name", "Sun")).getLong("id"));
        TestData.row("soecadm_apprem", "appremper", 18L, "appremtype", "2", "ismainpost", "1", "appremstatus", "B");

        Map<Object, ResponseDTO<?>> result = byEntity(service.secondFormHandle(List.of(processing)));

        assertEquals(ValidateErrorMsgUtils.getProcessingSecondFormMsg(), result.get(processing.getEntityId()).getMessage());
    }

    @Test
    void mainAppointmentWithoutRemovalOnTheFormFollowsTheStoredRemoval() {
        // tgtInp is left unset by the caller, as for any appointment without a removal on the form
        DateValidateDTO noRemoval = dto(AppRemTypeEnum.APPOINT, appRemReg, 15L, -3, true);
        DateValidateDTO beforeRemoval = dto(AppRemTypeEnum.APPOINT, appRemReg, 16L, -3, true);
        // Stored main appointment of 16L with validstatus "1" and effectdate day -2; the
        // appointment on day -3 comes before it and fails, naming day -2.
        TestData.row("soecadm_apprem", "appremper", 16L, "appremtype", "2", "ismainpost", "1", "appremstatus", "C",
                "validstatus", "1", "effectdate", day(-2));
        DateValidateDTO dispatched = dto(AppRemTypeEnum.APPOINT, appRemReg, 17L, -2, true);
        // soecadm_completedisp as the form, with the date bound taken from the waiting dispatch
        // record below.
        dispatched.setFormId("soecadm_completedisp");
        TestData.row("soecadm_apprem", "appremper", 17L, "appremtype", "2", "ismainpost", "1", "appremstatus", "C",
                "affairstype", "0");
        // The group is built with its id set and saved explicitly so the appointment type can
        // refer to it.
        DynamicObject group = TestData.build("soecadm_appointtypegroup", "id", 1020L);
        MemoryStore.save(group);
        DynamicObject removeType = TestData.row("soecadm_appointtype", "group", group);
        // Waiting dispatch of 17L, status "1", effective on day -1.
        TestData.row("soecadm_waitdisp", "appremper", 17L, "appremregid", appRemReg, "ismainpost", "1",
                "activitystatus", "1", "appointtype", removeType, "actuallyeffectdate", day(-1));

        Map<Object, ResponseDTO<?>> result = byEntity(service.dateValidate(List.of(noRemoval, beforeRemoval, dispatched)));

        assertEquals(ValidateErrorMsgUtils.getRemMsg(), result.get(noRemoval.getEntityId()).getMessage());
        assertEquals(ValidateErrorMsgUtils.getAppBeforeRemMsg(fmt(-2)),
                result.get(beforeRemoval.getEntityId()).getMessage());
        // The dispatched appointment on day -2 comes before the day -1 of the waiting dispatch and
        // fails with the main-appointment message naming day -1.
        assertEquals(ValidateErrorMsgUtils.getMainAppMsg(fmt(-1)), result.get(dispatched.getEntityId()).getMessage());
    }
}
