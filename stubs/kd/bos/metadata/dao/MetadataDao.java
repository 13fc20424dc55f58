// Stand-in for the platform's metadata store: form metadata kept in memory, with ids and numbers both ways;
// the entity a form is bound to comes from src/main/resources/form-bindings.properties.
package kd.bos.metadata.dao;

import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import kd.bos.metadata.form.FormMetadata;
import kd.bos.util.ProjectProperties;

public class MetadataDao {
    private static final AtomicLong SEQ = new AtomicLong();
    private static final Map<String, String> ID_BY_NUMBER = new ConcurrentHashMap<>();
    private static final Map<String, String> NUMBER_BY_ID = new ConcurrentHashMap<>();
    private static final Map<String, FormMetadata> FORMS = new ConcurrentHashMap<>();
    /** Form-to-entity bindings that the forms' metadata declares: lines "form = entity". */
    private static final Properties BINDINGS = ProjectProperties.load("form-bindings.properties");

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

    /** The form metadata of an id: bound to the entity that form-bindings.properties names, else to its own. */
    public static FormMetadata readMeta(String id, MetaCategory category) {
        String number = NUMBER_BY_ID.get(id);
        if (number == null) {
            return null;
        }
        return FORMS.computeIfAbsent(id, key -> new FormMetadata(BINDINGS.getProperty(number, number).trim()));
    }
}
