/*
 * Saves two registrations whose entry rows refer to current admin-org and position rows, some as
 * loaded objects and some as bare ids. It then calls AppRemRegApplicationService.updateVid on both
 * and reloads them. Each reference to a current row ends up pointing at the row named by that
 * row's sourcevid, whether the entry sits in the proposed, current-post or changed-post list. A
 * reference that already points at a non-current row is kept as it is.
 */
package kd.sihc.soecadm.business.vid;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.store.MemoryStore;
import kd.sihc.soecadm.business.TestData;
import kd.sihc.soecadm.business.application.service.appremreg.AppRemRegApplicationService;
import kd.sihc.soecadm.business.servicehelper.ServiceFactory;

/**
 * References of a registration are moved from the current version rows to their version ids.
 */
class UpdateVidServiceImplTest {

    /**
     * Obtained from ServiceFactory once per test instance.
     */
    private final AppRemRegApplicationService service = ServiceFactory.getService(AppRemRegApplicationService.class);

    @BeforeEach
    void reset() {
        TestData.reset();
    }

    @Test
    void entryReferencesPointToTheVersionRows() {
        // Each current row names its version row through sourcevid, and the version rows
        // themselves are not current.
        DynamicObject orgVersion = TestData.row("haos_adminorghr", "name", "Dept v1", "iscurrentversion", false);
        DynamicObject org = TestData.row("haos_adminorghr", "name", "Dept", "iscurrentversion", true,
                "sourcevid", orgVersion.getLong("id"));
        DynamicObject posVersion = TestData.row("hbpm_positionhr", "name", "Head v1", "iscurrentversion", false);
        DynamicObject position = TestData.row("hbpm_positionhr", "name", "Head", "iscurrentversion", true,
                "sourcevid", posVersion.getLong("id"));
        // an old version row is left as it is
        DynamicObject oldOrg = TestData.row("haos_adminorghr", "name", "Old", "iscurrentversion", false,
                "sourcevid", orgVersion.getLong("id"));

        // The first registration puts an org object and a position id side by side, so both
        // reference forms are covered.
        DynamicObject reg = TestData.build("soecadm_appremreg", "billno", "V-1");
        // the proposed position holds an id, as proPositionAddDarkPosition stores a new dark position
        TestData.entry(reg, "aentryentity", "aorg", org, "aposition", position.getLong("id"));
        // A second identical row checks that every row of the entry is rewritten, not just the
        // first.
        TestData.entry(reg, "aentryentity", "aorg", org, "aposition", position.getLong("id"));
        // The removal list refers to a non-current row, which the update must leave unchanged.
        TestData.entry(reg, "rentryentity", "rorg", oldOrg);
        long id = (Long) MemoryStore.save(reg);
        DynamicObject other = TestData.build("soecadm_appremreg", "billno", "V-2");
        // the current-post and changed-post rows hold ids, as the registration's save and submit store them
        TestData.entry(other, "ientryentity", "iorg", org.getLong("id"), "iposition", position.getLong("id"));
        TestData.entry(other, "centryentity", "corg", org.getLong("id"), "cposition", position.getLong("id"));
        long otherId = (Long) MemoryStore.save(other);

        // Both registration ids are passed in a single call.
        service.updateVid(List.of(id, otherId));

        DynamicObject stored = TestData.load("soecadm_appremreg", id);
        for (DynamicObject row : stored.getDynamicObjectCollection("aentryentity")) {
            assertEquals(orgVersion.getLong("id"), row.getLong("aorg.id"));
            assertEquals(posVersion.getLong("id"), row.getLong("aposition.id"));
            // The name now comes from the version row, showing that the reference resolves to that
            // row's full data.
            assertEquals("Head v1", row.getString("aposition.name"));
        }
        // oldOrg keeps its own id even though it also has a sourcevid, because it is not the
        // current version.
        assertEquals(oldOrg.getLong("id"), stored.getDynamicObjectCollection("rentryentity").get(0).getLong("rorg.id"));
        DynamicObject storedOther = TestData.load("soecadm_appremreg", otherId);
        DynamicObject current = storedOther.getDynamicObjectCollection("ientryentity").get(0);
        DynamicObject changed = storedOther.getDynamicObjectCollection("centryentity").get(0);
        assertEquals(orgVersion.getLong("id"), current.getLong("iorg.id"));
        assertEquals(posVersion.getLong("id"), current.getLong("iposition.id"));
        assertEquals(orgVersion.getLong("id"), changed.getLong("corg.id"));
        // The changed-post position also resolves to the version row's name.
        assertEquals("Head v1", changed.getString("cposition.name"));
    }
}
