// Stand-in for the platform's metadata store: form metadata kept in memory, with ids and numbers both ways.
package kd.bos.metadata.dao;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import kd.bos.metadata.form.FormMetadata;

public class MetadataDao {
    private static final AtomicLong SEQ = new AtomicLong();
    private static final Map<String, String> ID_BY_NUMBER = new ConcurrentHashMap<>();
    private static final Map<String, String> NUMBER_BY_ID = new ConcurrentHashMap<>();
    private static final Map<String, FormMetadata> FORMS = new ConcurrentHashMap<>();

    private MetadataDao() {
    }

    /** The metadata id of a number, given on first use. */
    public static String getIdByNumber(String number, MetaCategory category) {
        return ID_BY_NUMBER.computeIfAbsent(number, n -> {
            String id = "meta" + SEQ.incrementAndGet();
            NUMBER_BY_ID.put(id, n);
            return id;
        });
    }

    public static String getNumberById(String id) {
        return NUMBER_BY_ID.get(id);
    }

    /** Keeps a form's metadata (a form that shares another form's entity says so here). */
    public static void save(FormMetadata metadata) {
        FORMS.put(getIdByNumber(metadata.getNumber(), MetaCategory.Form), metadata);
    }

    /** The form metadata of an id; a form never saved is bound to its own entity. */
    public static FormMetadata readMeta(String id, MetaCategory category) {
        String number = NUMBER_BY_ID.get(id);
        if (number == null) {
            return null;
        }
        return FORMS.computeIfAbsent(id, key -> new FormMetadata(number, number));
    }
}
