// Stand-in for the HR platform's business-event producer: keeps every published action, readable.
package kd.hr.hbp.business.servicehelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Each published map is copied into one shared static list, and getPublished returns a snapshot
 * copy of that list.
 */
public final class HRProducerServiceHelper {

    private static final List<Map<String, Object>> PUBLISHED = Collections.synchronizedList(new ArrayList<>());

    private HRProducerServiceHelper() {
    }

    public static void publishAction(Map<String, Object> messageParams) {
        PUBLISHED.add(new HashMap<>(messageParams));
    }

    public static List<Map<String, Object>> getPublished() {
        return new ArrayList<>(PUBLISHED);
    }
}
