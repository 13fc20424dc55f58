/*
 * Tests MultipleContext, which is built from the class name of one of four area services and wraps
 * that area's several-row input on the sub-check list. Each test starts with three registrations,
 * each with a pending sub-check and area records from createActivity. The main test runs the same
 * steps per area: build the popup and single-bill parameters, select the area records by
 * registration ids, find rows whose solidate is after verdate, map rows to sub-check ids, drop
 * rows whose sub-check is no longer "0", and save the rest onto the records. The archive area also
 * keeps attachments. An unknown class name throws KDBizException. Rows naming one record twice
 * throw IllegalStateException.
 */
package kd.sihc.soecadm.business.application.service.subcheck.list;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang3.tuple.Pair;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.exception.KDBizException;
import kd.bos.form.FormShowParameter;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.store.MemoryStore;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.sihc.soecadm.business.TestData;
import kd.sihc.soecadm.business.application.service.subcheck.SubCheckApplicationService;
import kd.sihc.soecadm.business.domain.arcver.ArcverMultipleService;
import kd.sihc.soecadm.business.domain.comver.ComverMultipleService;
import kd.sihc.soecadm.business.domain.repver.RepverMultipleService;
import kd.sihc.soecadm.business.domain.solver.SolverMultipleService;
import kd.sihc.soecadm.common.utils.DateUtils;

/**
 * The sub-check list's several-row input for each of the four check areas: the popup is opened, the areas'
 * records are selected, rows with their check dates the wrong way round are found, rows of a sub-check no longer
 * pending are left out, and the entered rows are saved.
 */
class MultipleContextTest {

    /**
     * Keys are the service class names MultipleContext takes; values are the entities getPageId is
     * expected to return for them.
     */
    private static final Map<String, String> AREAS = new HashMap<>();

    static {
        AREAS.put(ArcverMultipleService.class.getName(), "soecadm_arcver");
        AREAS.put(RepverMultipleService.class.getName(), "soecadm_repver");
        AREAS.put(SolverMultipleService.class.getName(), "soecadm_solver");
        AREAS.put(ComverMultipleService.class.getName(), "soecadm_comver");
    }

    private final List<Long> appIds = new ArrayList<>();
    private final List<Long> subCheckIds = new ArrayList<>();

    @BeforeEach
    void seed() {
        TestData.reset();
        DynamicObject org = TestData.row("bos_org", "name", "HQ");
        for (String name : Arrays.asList("Li", "Wang", "Zhao")) {
            // The ids are collected in order, so appIds and subCheckIds share an index per
            // registration.
            long appId = TestData.row("soecadm_appremreg", "billno", "REG-" + name, "appremstatus", "B").getLong("id");
            appIds.add(appId);
            subCheckIds.add(TestData.row("soecadm_subcheck", "appremregid", appId, "activitystatus", "0",
                    "fullname", name).getLong("id"));
            // Passing the org makes the area records each area's getSelectData later returns, one
            // per registration.
            SubCheckApplicationService.getInstance().createActivity(name, "No." + name, appId, org);
        }
    }

    /** The popup's rows for the area's records of the registrations: solidate after verdate on the second row. */
    private static DynamicObjectCollection popupRows(List<DynamicObject> records) {
        // The popup bill is only built, not saved; each entryentity row points at a record through
        // activityid.
        DynamicObject popup = TestData.build("soecadm_mulchoicepop");
        DynamicObject verifier = TestData.row("hrpi_employee", "name", "Checker");
        for (int i = 0; i < records.size(); i++) {
            // Row 1 gets solidate today against verdate two days back, so its solidate is after
            // verdate; the other rows use five days back, before verdate.
            DynamicObject row = TestData.entry(popup, "entryentity", "activityid", records.get(i).getLong("id"),
                    "solidate", DateUtils.getMinusDate(i == 1 ? 0 : 5), "verdate", DateUtils.getMinusDate(2),
                    "conobs", "A", "versitexplan", "checked " + i);
            // Each row has one verifier, so a saved record ends with exactly one.
            row.getDynamicObjectCollection("verifier").addNew().set("fbasedataid", verifier);
        }
        return popup.getDynamicObjectCollection("entryentity");
    }

    @Test
    void eachAreaSelectsChecksFiltersAndSaves() {
        // An empty anonymous plug-in is enough as the parent for the show-parameter builders.
        AbstractFormPlugin plugin = new AbstractFormPlugin() {
        };
        for (Map.Entry<String, String> area : AREAS.entrySet()) {
            MultipleContext context = new MultipleContext(area.getKey());
            String entity = area.getValue();
            assertEquals(entity, context.getPageId());
            assertTrue(context.judgeAuth());
            assertTrue(context.getAuthTips().contains(context.getAreaEnum().getAreaName()));

            // The popup carries the service class name as "param" and the sub-check ids unchanged.
            FormShowParameter popup = context.getMultipleFormShowParameter(subCheckIds, plugin, true);
            assertEquals("soecadm_mulchoicepop", popup.getFormId());
            assertEquals(area.getKey(), popup.getCustomParam("param"));
            assertEquals(subCheckIds, popup.getCustomParam("subCheckList_ids"));
            BillShowParameter single = context.getSingleBillShowParameter(appIds.get(0), plugin);
            assertEquals(entity, single.getFormId());
            // The single bill opens the first registration's record of this area.
            assertEquals(context.getSelectData(appIds.subList(0, 1)).get(0).getPkValue(), single.getPkId());

            List<DynamicObject> records = context.getSelectData(appIds);
            assertEquals(3, records.size(), entity);
            DynamicObjectCollection rows = popupRows(records);
            // checkDate returns only row 1, the one with solidate after verdate.
            assertEquals(Collections.singletonList(rows.get(1)), context.checkDate(rows));
            // Rows map back to the sub-check ids in registration order, through the records they
            // point at.
            assertEquals(subCheckIds, context.getSelectSubCheckIds(rows));

            // the third registration's sub-check is done meanwhile: its row is left out
            DynamicObject done = TestData.load("soecadm_subcheck", subCheckIds.get(2));
            done.set("activitystatus", "1");
            MemoryStore.save(done);
            List<Long> failed = new ArrayList<>();
            // The left list keeps the pending sub-check ids, the right one holds the dropped ids,
            // and the dropped row is removed from rows, leaving two.
            Pair<List<Long>, List<Long>> split = context.filterFailData(rows, failed);
            assertEquals(subCheckIds.subList(0, 2), split.getLeft());
            assertEquals(subCheckIds.subList(2, 3), split.getRight());
            assertEquals(2, rows.size());

            // Only the two kept rows are saved, so the third record's verdate stays null.
            context.saveData(rows);
            DynamicObject saved = TestData.load(entity, records.get(0).getPkValue());
            // verdate, versitexplan and the verifier are copied from row 0 onto its record.
            assertEquals(DateUtils.getMinusDate(2), saved.getDate("verdate"), entity);
            assertEquals("checked 0", saved.getString("versitexplan"));
            assertEquals(1, saved.getDynamicObjectCollection("verifier").size());
            assertNull(TestData.load(entity, records.get(2).getPkValue()).getDate("verdate"));
            // The status is restored so the next area, in whatever order the HashMap gives, starts
            // with all three sub-checks pending.
            done.set("activitystatus", "0");
            MemoryStore.save(done);
        }
    }

    @Test
    void archiveAreaKeepsAttachmentsOfItsRecord() {
        MultipleContext context = new MultipleContext(ArcverMultipleService.class.getName());
        // Row 0 of the selection is the first registration's archive record.
        Object pk = context.getSelectData(appIds).get(0).getPkValue();
        Map<String, Object> file = new HashMap<>();
        file.put("name", "report.pdf");
        file.put("url", "report.pdf");
        file.put("size", 10L);
        // Each attachment is a map with name, url and size.
        context.saveAttachment(pk, Collections.singletonList(file));
        // The attachment is read back both through a new ArcverMultipleService and through
        // AttachmentServiceHelper under panel attachmentpanelap of soecadm_arcver.
        List<Map<String, Object>> stored = new ArcverMultipleService().getAttachments(pk);
        assertEquals(Collections.singletonList("report.pdf"),
                stored.stream().map(m -> m.get("name")).collect(Collectors.toList()));
        assertEquals(1, AttachmentServiceHelper.getAttachments("soecadm_arcver", pk, "attachmentpanelap").size());
    }

    @Test
    void badServiceNameAndRepeatedRowsFailWithoutSaving() {
        // The class name is checked in the constructor.
        assertThrows(KDBizException.class, () -> new MultipleContext("kd.sihc.soecadm.NoSuchService"));

        MultipleContext context = new MultipleContext(SolverMultipleService.class.getName());
        List<DynamicObject> records = context.getSelectData(appIds.subList(0, 1));
        // Both popup rows point at the same record.
        DynamicObjectCollection rows = popupRows(Arrays.asList(records.get(0), records.get(0)));
        // The repeated record makes saveData fail, and the record's verdate stays null afterwards.
        assertThrows(IllegalStateException.class, () -> context.saveData(rows));
        assertNull(TestData.load("soecadm_solver", records.get(0).getPkValue()).getDate("verdate"));
    }
}
