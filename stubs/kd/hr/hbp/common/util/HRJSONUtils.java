// Stand-in for the HR platform's JSON utility (on fastjson).
package kd.hr.hbp.common.util;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

public final class HRJSONUtils {

    private HRJSONUtils() {
    }

    /** A map of a JSON text, a map, or any bean (through its JSON form). */
    @SuppressWarnings("unchecked")
    public static Map<String, Object> convertJSONObjectToMap(Object obj) {
        if (obj == null) {
            return new HashMap<>();
        }
        if (obj instanceof Map) {
            return new HashMap<>((Map<String, Object>) obj);
        }
        JSONObject json = obj instanceof String ? JSON.parseObject((String) obj) : (JSONObject) JSON.toJSON(obj);
        return json == null ? new HashMap<>() : new HashMap<>(json);
    }

    /** A number or numeric text as a Long; null stays null. */
    public static Long getLongValOfCustomParam(Object value) {
        if (value == null) {
            return null;
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        String s = value.toString().trim();
        return s.isEmpty() ? null : new BigDecimal(s).longValue();
    }
}
