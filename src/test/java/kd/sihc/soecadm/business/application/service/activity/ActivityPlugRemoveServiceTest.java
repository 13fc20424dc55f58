/*
 * Checks the activity plug-and-remove service against the in-memory store. Before each test the
 * store is reset and seeded with one registration holding items A and B. Each item has an
 * activity-group instance whose entries are {activity, activitytype, status} rows. Programme bills
 * built on that registration list both items, or only one. The service is asked for node
 * configuration, runtime node flags, or to plug and remove planned activities, and results are
 * read back by scanning the saved group instances. Seeding order matters: the registration id must
 * exist before the items and plans that reference it.
 */
package kd.sihc.soecadm.business.application.service.activity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.orm.store.MemoryStore;
import kd.sihc.soecadm.business.TestData;
import kd.sihc.soecadm.business.servicehelper.ServiceFactory;

/**
 * The handling items configured per roster (soecadm_apprem): which activities are process
 * nodes, running, planned and required; plugging and removing planned activities.
 */
class ActivityPlugRemoveServiceTest {

    /**
     * Activity ids shared by the seeded plans, the service queries and the assertions. COMVER is
     * never planned on either item, so it is the absent case.
     */
    private static final long ARCVER = 1201L;
    private static final long REPVER = 1202L;
    private static final long SOLVER = 1203L;
    private static final long COMVER = 1204L;

    /**
     * Obtained from the service factory for each test instance. JUnit Jupiter builds a new
     * instance per test method by default.
     */
    private final ActivityPlugRemoveService service = ServiceFactory.getService(ActivityPlugRemoveService.class);

    /**
     * Ids of the seeded registration and its two items. They are reassigned by every seed() run
     * after the store reset.
     */
    private long regId;
    private long itemA;
    private long itemB;

    @BeforeEach
    void seed() {
        // The reset comes first so rows from a previous test, such as plugged entries, cannot show
        // up in planned() scans.
        TestData.reset();
        regId = (Long) TestData.row("soecadm_appremreg", "billno", "R1").getPkValue();
        itemA = (Long) TestData.row("soecadm_apprem", "appremregid", regId, "billno", "A").getPkValue();
        itemB = (Long) TestData.row("soecadm_apprem", "appremregid", regId, "billno", "B").getPkValue();
        // item A: archive review required, personal report optional; item B: clean-government opinion, removed
        plan(itemA, new Object[][]{{ARCVER, "1", "1"}, {REPVER, "0", "1"}});
        // Item B plans only the opinion, with activitytype '0' and status '0'. The node-config
        // test reads this as present in the workflow but neither existing nor required.
        plan(itemB, new Object[][]{{SOLVER, "0", "0"}});
    }

    /** The activity-group instance of an item: rows of {activity, activitytype, status}. */
    private void plan(long itemId, Object[][] activities) {
        // The instance is tied to its item through bizbillid, the field planned() and the tests
        // filter on.
        DynamicObject ins = TestData.build("hrcs_activitygroupins", "bizbillid", itemId, "appremregid", regId);
        // seq counts up from 1 in array order. Entry order in the store therefore follows the
        // array, which planned() comparisons and the lookup by entry index rely on.
        int seq = 0;
        for (Object[] activity : activities) {
            TestData.entry(ins, "entryentity", "activity", activity[0], "activitytype", activity[1],
                    "status", activity[2], "seq", ++seq);
        }
        // Saved once after all entries are added, so each seeded item gets a single instance.
        MemoryStore.save(ins);
    }

    /** An investigation programme holding both items. */
    private DynamicObject programme(String invMethods) {
        // invmethodoption carries the chosen method codes as the tests pass them, for example '1'
        // or '1,3'.
        DynamicObject bill = TestData.build("soecadm_invsolution", "appremregid", regId, "activitystatus", "0",
                "invmethodoption", invMethods);
        TestData.entry(bill, "perpositionentity", "appremid", itemA, "entryappremregid", regId);
        TestData.entry(bill, "perpositionentity", "appremid", itemB, "entryappremregid", regId);
        // Reloaded after saving so the returned bill carries the stored id that the plug and
        // remove maps are keyed by.
        return TestData.load("soecadm_invsolution", MemoryStore.save(bill));
    }

    /**
     * Collects activity ids across every instance of the item in entry order, so list equality
     * checks both membership and order. An item with no instance gives an empty list.
     */
    private static List<Long> planned(long itemId) {
        List<Long> ids = new ArrayList<>();
        for (DynamicObject ins : MemoryStore.rows("hrcs_activitygroupins")) {
            if (ins.getLong("bizbillid") == itemId) {
                ins.getDynamicObjectCollection("entryentity").forEach(e -> ids.add(e.getLong("activity")));
            }
        }
        return ids;
    }

    @Test
    void nodeConfigurationOfTheProgrammeItems() {
        DynamicObject programme = programme("1");
        // the archive review of item A is running (its activity bill is open)
        TestData.row("hrcs_activity", "id", ARCVER, "name", "archive review", "bizobj", "soecadm_arcver");
        // An open activity bill (activitystatus '0') for item A and ARCVER is what this test
        // expects to make ARCVER a running node. REPVER has no such bill.
        TestData.row("soecadm_arcver", "appremregid", regId, "appremid", itemA, "activityid", ARCVER, "activitystatus", "0");

        // All four ids are requested, including COMVER, which no item plans, so the map also
        // covers absent activities.
        Map<Long, ActivityNodeConf> conf = service.getActivityGroupInsOne(programme,
                List.of(ARCVER, REPVER, SOLVER, COMVER));

        ActivityNodeConf arcver = conf.get(ARCVER);
        assertTrue(arcver.isWfExist() && arcver.isWfRunNode() && arcver.isExist() && arcver.isMust());
        ActivityNodeConf repver = conf.get(REPVER);
        assertTrue(repver.isWfExist() && repver.isExist());
        assertFalse(repver.isWfRunNode() || repver.isMust());
        ActivityNodeConf solver = conf.get(SOLVER);
        assertTrue(solver.isWfExist());
        assertFalse(solver.isExist() || solver.isMust() || solver.isWfRunNode());
        ActivityNodeConf comver = conf.get(COMVER);
        // COMVER is present in the map even though no entry plans it, with both existence flags
        // false.
        assertFalse(comver.isWfExist() || comver.isExist());

        // Both lookups return a Boolean per requested id. The checks compare against TRUE and
        // FALSE instead of treating a missing key as false.
        Map<Long, Boolean> exist = service.wfNodeExistOne(programme, List.of(ARCVER, COMVER));
        assertEquals(Boolean.TRUE, exist.get(ARCVER));
        assertEquals(Boolean.FALSE, exist.get(COMVER));
        Map<Long, Boolean> ran = service.wfNodeRanOne(programme, List.of(ARCVER, REPVER));
        assertEquals(Boolean.TRUE, ran.get(ARCVER));
        assertEquals(Boolean.FALSE, ran.get(REPVER));
    }

    @Test
    void runtimeNodeFlagsOfTheRegistrationItems() {
        // item A's personal-report node: instantiated, required, after the current node, deletable
        DynamicObject ins = MemoryStore.rows("hrcs_activitygroupins").stream()
                .filter(r -> r.getLong("bizbillid") == itemA).findFirst().orElseThrow();
        // Entry index 1 is REPVER because plan() saved item A's entries in the order ARCVER,
        // REPVER.
        DynamicObject repverRow = ins.getDynamicObjectCollection("entryentity").get(1);
        repverRow.set("isexampleexist", "1");
        repverRow.set("ismustnode", "1");
        repverRow.set("isinnodeafter", "1");
        repverRow.set("delstatus", "1");
        // Saved back so the service reads the changed flags from the store.
        MemoryStore.save(ins);

        Map<Long, RuntimeActivityConf> conf = service.queryRuntimeActivityNodeSuperOne(programme("1"),
                List.of(ARCVER, REPVER));
        // Only the flagged REPVER node is expected to be selectable and enabled. ARCVER, without
        // those flags, is hidden but neither selectable nor enabled.
        assertTrue(conf.get(REPVER).isHidden() && conf.get(REPVER).isSelect() && conf.get(REPVER).isEnable());
        assertTrue(conf.get(ARCVER).isHidden());
        assertFalse(conf.get(ARCVER).isSelect() || conf.get(ARCVER).isEnable());
    }

    @Test
    void runtimeNodeFlagsComeFromTheProgrammesOwnItems() {
        // the registration resolves to both items, but this programme holds item B alone
        DynamicObject bill = TestData.build("soecadm_invsolution", "appremregid", regId, "activitystatus", "0",
                "invmethodoption", "1");
        // Only item B is entered, so item A's planned ARCVER must not count even though the
        // registration also owns item A.
        TestData.entry(bill, "perpositionentity", "appremid", itemB, "entryappremregid", regId);
        DynamicObject onlyB = TestData.load("soecadm_invsolution", MemoryStore.save(bill));

        Map<Long, RuntimeActivityConf> conf = service.queryRuntimeActivityNodeSuperOne(onlyB, List.of(ARCVER, SOLVER));
        // ARCVER is planned only on item A, which this programme lacks, so it is not hidden.
        // SOLVER is planned on B and is hidden.
        assertFalse(conf.get(ARCVER).isHidden());
        assertTrue(conf.get(SOLVER).isHidden());
    }

    @Test
    void programmeMethodsPlugAndRemoveActivities() {
        // methods 1 (archive review) and 3 (clean-government opinion) chosen
        service.invPlugRemoveActivityIns(List.of(programme("1,3")));

        // A keeps its required archive review, loses the personal report and gains the opinion
        assertEquals(List.of(ARCVER, SOLVER), planned(itemA));
        // B gains the archive review, and the opinion (planned there but inactive) is planned active and optional
        assertTrue(planned(itemB).contains(ARCVER));
        // B gains nothing beyond the chosen methods: method 2 was not chosen, so REPVER stays off.
        assertFalse(planned(itemB).contains(REPVER));
        // Scans B's entries for a SOLVER row whose status is '1' and activitytype '0', the active
        // and optional form.
        boolean activeOpinion = MemoryStore.rows("hrcs_activitygroupins").stream()
                .filter(r -> r.getLong("bizbillid") == itemB)
                .flatMap(r -> r.getDynamicObjectCollection("entryentity").stream())
                .anyMatch(e -> e.getLong("activity") == SOLVER && "1".equals(e.getString("status"))
                        && "0".equals(e.getString("activitytype")));
        assertTrue(activeOpinion);
    }

    @Test
    void plugTwiceAddsNoSecondRecord() {
        // The same programme is applied twice. A's list must match what a single run gives, so a
        // second plug adds no duplicate entry.
        DynamicObject programme = programme("1,3");
        service.invPlugRemoveActivityIns(List.of(programme));
        service.invPlugRemoveActivityIns(List.of(programme));
        assertEquals(List.of(ARCVER, SOLVER), planned(itemA));
    }

    @Test
    void plugAndRemoveMustBeGivenAndDisjoint() {
        DynamicObject programme = programme("1");
        // The id of the reloaded programme keys both the plug map and the remove map.
        long id = programme.getLong("id");
        // Empty plug and remove sets are rejected with a KDBizException.
        assertThrows(KDBizException.class, () -> service.plugRemoveActivityIns(List.of(programme),
                Map.of(id, Set.of()), Map.of(id, Set.of())));
        // An activity in both the plug set and the remove set (REPVER here) is rejected the same
        // way.
        assertThrows(KDBizException.class, () -> service.plugRemoveActivityIns(List.of(programme),
                Map.of(id, Set.of(ARCVER, REPVER)), Map.of(id, Set.of(REPVER))));
        // nothing changed
        assertEquals(List.of(ARCVER, REPVER), planned(itemA));
    }
}
