// Stand-in for the sibling module's code-rule service: numbers from a counter per entity.
package kd.sihc.soebs.common.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class CodeRuleService {

    private static final Map<String, AtomicLong> COUNTERS = new ConcurrentHashMap<>();

    /** Next number of the entity: "<entity>-yyyyMMdd-0001", counting up per entity. */
    public static String generateNumber(String entityNumber) {
        long next = COUNTERS.computeIfAbsent(entityNumber, key -> new AtomicLong()).incrementAndGet();
        return String.format("%s-%s-%04d", entityNumber, new SimpleDateFormat("yyyyMMdd").format(new Date()), next);
    }
}
