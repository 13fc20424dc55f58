// Stand-in for the platform's id generator: ids unique across the whole in-memory store.
package kd.bos.id;

import java.util.concurrent.atomic.AtomicLong;

public final class ID {
    private static final AtomicLong NEXT = new AtomicLong(1_000_000_000_000_000L);

    private ID() {
    }

    public static long genLongId() {
        return NEXT.incrementAndGet();
    }

    /** Keeps future ids above an id that came from outside (e.g. loaded data). */
    public static void observe(long id) {
        NEXT.accumulateAndGet(id, Math::max);
    }
}
