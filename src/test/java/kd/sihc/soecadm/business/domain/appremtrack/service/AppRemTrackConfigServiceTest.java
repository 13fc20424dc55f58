/*
 * Checks the appointment track configuration as the track page reads it. Seed saves two tracks:
 * Office with index 2 and two activities stored out of order, and Recommend with index 1 and one
 * activity. getStructuralTrackObj is expected to return one map per track, ordered by track index,
 * with its activity maps ordered by activityindex, while the stored entry keeps its saved order.
 * saveTrackObjects takes the form's entry rows and writes each row's association rows onto the
 * track named by its objectid.
 */
package kd.sihc.soecadm.business.domain.appremtrack.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.store.MemoryStore;
import kd.sihc.soecadm.business.TestData;

/**
 * The appointment track configuration (soecadm_appremtrack) as the track page reads it.
 */
class AppRemTrackConfigServiceTest {

    private DynamicObject recommend;
    private DynamicObject office;

    @BeforeEach
    void seed() {
        TestData.reset();
        // Office is stored with Publicity (index 2) before Talk (index 1) and has a higher track
        // index than Recommend, so sorting reverses both orders.
        office = track("Office", 2, new Object[][]{{"Publicity", "pub", 2}, {"Talk", "convo", 1}});
        recommend = track("Recommend", 1, new Object[][]{{"Motion", "motion", 1}});
    }

    /**
     * Builds a track with one activityentry row per {name, ident, index} triple, saves it and
     * reloads it, so callers hold the stored row with its primary key.
     */
    private static DynamicObject track(String name, int index, Object[][] activities) {
        DynamicObject track = TestData.build("soecadm_appremtrack", "trackname", name, "picture", name + ".png",
                "index", index);
        for (Object[] activity : activities) {
            TestData.entry(track, "activityentry", "activityname", activity[0], "activityident", activity[1],
                    "activityindex", activity[2]);
        }
        return TestData.load("soecadm_appremtrack", MemoryStore.save(track));
    }

    @SuppressWarnings("unchecked")
    @Test
    void tracksAndTheirActivitiesInConfiguredOrder() {
        List<Map<String, Object>> tracks = AppRemTrackConfigService.getInstance().getStructuralTrackObj();

        // Recommend (index 1) precedes Office (index 2).
        assertEquals(2, tracks.size());
        assertEquals("Recommend", tracks.get(0).get("trackname"));
        assertEquals("Office", tracks.get(1).get("trackname"));
        assertEquals("Office.png", tracks.get(1).get("picture"));
        List<Map<String, String>> activities = (List<Map<String, String>>) tracks.get(1).get("activityentry");
        // Sorted by activityindex: Talk/convo (1) before Publicity/pub (2).
        assertEquals(List.of("convo", "pub"), List.of(activities.get(0).get("activityident"),
                activities.get(1).get("activityident")));
        assertEquals("Talk", activities.get(0).get("activityname"));
        // the stored entry keeps its own order
        assertEquals("pub", TestData.load("soecadm_appremtrack", office.getPkValue())
                .getDynamicObjectCollection("activityentry").get(0).getString("activityident"));
    }

    @Test
    void savedAssociationsGoToTheirTracks() {
        // A form bill whose entry row names Office by its primary key in objectid and carries one
        // nested association row.
        DynamicObject form = TestData.build("soecadm_appremtrackform");
        DynamicObject row = TestData.entry(form, "entryentity", "objectid", office.getPkValue());
        TestData.entry(row, "association", "name", "linked");
        DynamicObjectCollection rows = form.getDynamicObjectCollection("entryentity");

        AppRemTrackConfigService.getInstance().saveTrackObjects(rows);

        assertEquals("linked", TestData.load("soecadm_appremtrack", office.getPkValue())
                .getDynamicObjectCollection("association").get(0).getString("name"));
        // Recommend was not named in any row, so its association stays unset.
        assertNull(TestData.load("soecadm_appremtrack", recommend.getPkValue()).get("association"));
    }
}
