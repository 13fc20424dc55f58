// Stand-in for the hrpi generic person query: per person, the rows of the asked information kinds.
package kd.bos.servicehelper.dispatch;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class HrpiPersonGenericQueryService {

    /** Search type code -> entity whose rows answer it. */
    private static final Map<String, String> SEARCH_TYPES = Map.of("003", "hrpi_percontact");

    private HrpiPersonGenericQueryService() {
    }

    /**
     * [{searchType: codes, identifyIdType: "PERID", identifyId: person ids as text}] -> person id (text) ->
     * entity -> that person's current rows of the entity as maps (an entity without such rows is left out).
     */
    public static Object queryEmployeeInfo(Object[] args) {
        Map<?, ?> param = (Map<?, ?>) args[0];
        if (!"PERID".equals(param.get("identifyIdType"))) {
            throw new UnsupportedOperationException("queryEmployeeInfo by " + param.get("identifyIdType"));
        }
        Map<String, Map<String, Object>> result = new LinkedHashMap<>();
        for (Long personId : Rows.ids(param.get("identifyId"))) {
            Map<String, Object> sections = new LinkedHashMap<>();
            for (Object code : (Collection<?>) param.get("searchType")) {
                String entity = SEARCH_TYPES.get(String.valueOf(code));
                if (entity == null) {
                    throw new UnsupportedOperationException("queryEmployeeInfo search type " + code);
                }
                List<Map<String, Object>> rows = Rows.toMaps(Rows.where(entity,
                        r -> Rows.current(r) && Rows.id(r.get("person")) == personId));
                if (!rows.isEmpty()) {
                    sections.put(entity, rows);
                }
            }
            result.put(String.valueOf(personId), sections);
        }
        return result;
    }
}
