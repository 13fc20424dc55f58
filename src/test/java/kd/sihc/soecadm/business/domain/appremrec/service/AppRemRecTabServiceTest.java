/*
 * Tests AppRemRecTabService.getReportTabs, which returns the level-one tabs of the appointment
 * record page as maps, each with a "trackname" and an "activityentry" list of TabEntity children.
 * A soebs_paramconfig row with motionmanage "1" drops the first two tabs, and the setting is read
 * again on each call.
 */
package kd.sihc.soecadm.business.domain.appremrec.service;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.sdk.sihc.soecadm.dto.TabEntity;
import kd.sihc.soecadm.business.TestData;

/**
 * The tabs of the appointment record page, per the motion-management setting of the sibling module.
 */
class AppRemRecTabServiceTest {

    @BeforeEach
    void reset() {
        TestData.reset();
    }

    @SuppressWarnings("unchecked")
    private static List<String> numbers(Map<String, Object> tab) {
        // Turns a tab's child list into its numbers, so that both order and content can be
        // compared with a plain list.
        return ((List<TabEntity>) tab.get("activityentry")).stream().map(TabEntity::getNumber).collect(Collectors.toList());
    }

    @Test
    void levelOneTabsWithTheirChildren() {
        List<Map<String, Object>> tabs = AppRemRecTabService.getReportTabs();

        assertEquals(List.of("动议", "民主推荐", "考察", "讨论决定", "任职", "其他纪实信息"),
                tabs.stream().map(tab -> tab.get("trackname")).collect(Collectors.toList()));
        // a tab without children lists itself
        assertEquals(List.of("tabone_motion"), numbers(tabs.get(0)));
        // The third tab lists its five children in this fixed order.
        assertEquals(List.of("tabtwo_invrec", "tabtwo_review", "tabtwo_personirep", "tabtwo_solicit",
                "tabtwo_complain"), numbers(tabs.get(2)));
        assertEquals(List.of("tabtwo_publist", "tabtwo_outaudit", "tabtwo_intconvo", "tabtwo_convo",
                "tabtwo_displist", "tabtwo_announce"), numbers(tabs.get(4)));
    }

    @Test
    void motionManagementHidesTheRecommendationTabs() {
        // With motion management on, the first two tabs are left out and the remaining four keep
        // their order.
        TestData.row("soebs_paramconfig", "motionmanage", "1");
        List<Map<String, Object>> tabs = AppRemRecTabService.getReportTabs();
        assertEquals(List.of("考察", "讨论决定", "任职", "其他纪实信息"),
                tabs.stream().map(tab -> tab.get("trackname")).collect(Collectors.toList()));
        // the next call without the setting shows them again
        TestData.reset();
        // reset removes the config row, so all six tabs come back; the service does not keep the
        // setting between calls.
        assertEquals(6, AppRemRecTabService.getReportTabs().size());
    }
}
