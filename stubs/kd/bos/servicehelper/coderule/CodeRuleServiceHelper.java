// Stand-in for the platform's code rules: bill numbers from a counter per entity.
package kd.bos.servicehelper.coderule;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import kd.bos.dataentity.entity.DynamicObject;

public final class CodeRuleServiceHelper {
    private static final Map<String, AtomicLong> COUNTERS = new ConcurrentHashMap<>();

    private CodeRuleServiceHelper() {
    }

    /** The entity's next number: its name in upper case and a six-digit counter, e.g. SOECADM_APPREMREC-000001. */
    public static String getNumber(String entityName, DynamicObject data, String orgId) {
        long n = COUNTERS.computeIfAbsent(entityName, k -> new AtomicLong()).incrementAndGet();
        return String.format("%s-%06d", entityName.toUpperCase(java.util.Locale.ROOT), n);
    }

    /** One number per object, in order. */
    public static List<String> getNumbers(String entityName, List<DynamicObject> data) {
        List<String> numbers = new ArrayList<>();
        for (DynamicObject d : data) {
            numbers.add(getNumber(entityName, d, null));
        }
        return numbers;
    }
}
