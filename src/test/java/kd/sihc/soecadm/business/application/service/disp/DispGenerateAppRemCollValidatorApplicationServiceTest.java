/*
 * Checks that generateAppRemCollValidator turns each dispatch-batch entry into a collection-finish
 * object. The object's type and its appoint or remove info come from the apprem row the entry
 * names. Its position comes from the entry's wait-dispatch row, and its effect date comes from the
 * registration's acttrandate. The results keep the order of the entries, and an entry naming an
 * apprem id with no stored row makes the whole call throw.
 */
package kd.sihc.soecadm.business.application.service.disp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.NoSuchElementException;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.sihc.soecadm.business.TestData;
import kd.sihc.soecadm.business.domain.appremcoll.bo.AppRemCollFinishBO;
import kd.sihc.soecadm.business.domain.appremcoll.bo.PositionInfo;
import kd.sihc.soecadm.business.servicehelper.ServiceFactory;
import kd.sihc.soecadm.common.enums.personnelaffairs.AppRemTypeEnum;
import kd.sihc.soecadm.common.utils.DateUtils;

/**
 * The dispatch batch rows become collection-finish objects with status and position of the wait-dispatch.
 */
class DispGenerateAppRemCollValidatorApplicationServiceTest {

    /**
     * Obtained through ServiceFactory, so the test exercises the same wiring the application uses
     * rather than a hand-built instance.
     */
    private final DispGenerateAppRemCollValidatorApplicationService service =
            ServiceFactory.getService(DispGenerateAppRemCollValidatorApplicationService.class);

    @BeforeEach
    void reset() {
        // Clears the in-memory rows so the ids seeded in one test never collide with another
        // test's rows.
        TestData.reset();
    }

    @Test
    void rowsBecomeAppointAndRemoveInfosWithTheirPositions() {
        // The assertion on the effect date repeats this same call, so the test only requires the
        // position date to equal whatever getMinusDate(-2) returns here.
        long reg = TestData.row("soecadm_appremreg", "acttrandate", DateUtils.getMinusDate(-2)).getLong("id");
        // Two apprem rows differ in appremstatus and validstatus; the first entry's result must
        // come back as APPOINT carrying status "C" and the second as REMOVE carrying valid status
        // "0".
        long appoint = TestData.row("soecadm_apprem", "appremstatus", "C", "validstatus", "1").getLong("id");
        long remove = TestData.row("soecadm_apprem", "appremstatus", "B", "validstatus", "0").getLong("id");
        // w1 carries company 71, admin org 72 and standard position 73 with postpattern "0", and
        // its result is expected to have mainPost true; w2 carries only position 74 with
        // postpattern "1".
        long w1 = TestData.row("soecadm_waitdisp", "appremregid", reg, "company", 71L, "adminorg", 72L,
                "stposition", 73L, "postpattern", "0", "isacrpersonnel", "1").getLong("id");
        long w2 = TestData.row("soecadm_waitdisp", "appremregid", reg, "position", 74L, "postpattern", "1")
                .getLong("id");
        DynamicObject batch = TestData.build("soecadm_dispbatch");
        TestData.entry(batch, "dispbatchapprem", "appremid", appoint, "waitdisp", w1, "appremregid", reg,
                "apositionname", "Head of Office", "isacrpersonnel", "1");
        TestData.entry(batch, "dispbatchapprem", "appremid", remove, "waitdisp", w2, "appremregid", reg);

        // The entry collection is passed straight from the built batch; index 0 of the result must
        // match the first entry added.
        List<AppRemCollFinishBO> result = service.generateAppRemCollValidator(
                batch.getDynamicObjectCollection("dispbatchapprem"));

        assertEquals(2, result.size());
        AppRemCollFinishBO first = result.get(0);
        assertEquals(AppRemTypeEnum.APPOINT, first.getAppRemTypeEnum());
        assertEquals("C", first.getAppointInfo().getAppRemStatus());
        // An appoint result carries no remove info, so callers must check the type before reading
        // either side.
        assertNull(first.getRemoveInfo());
        PositionInfo position = first.getTransPositionInfo();
        assertEquals(71L, position.getCompany());
        assertEquals(73L, position.getStdPosition());
        assertTrue(position.getMainPost());
        assertEquals(DateUtils.getMinusDate(-2), position.getEffectDate());
        AppRemCollFinishBO second = result.get(1);
        assertEquals(AppRemTypeEnum.REMOVE, second.getAppRemTypeEnum());
        assertEquals("0", second.getRemoveInfo().getAppRemValidStatus());
        assertEquals(74L, second.getTransPositionInfo().getPosition());

        // A second batch whose single entry names apprem id 999, which was never stored, expects
        // NoSuchElementException rather than a skipped row or a shorter list.
        DynamicObject unknown = TestData.build("soecadm_dispbatch");
        TestData.entry(unknown, "dispbatchapprem", "appremid", 999L, "waitdisp", w1);
        assertThrows(NoSuchElementException.class,
                () -> service.generateAppRemCollValidator(unknown.getDynamicObjectCollection("dispbatchapprem")));
    }
}
