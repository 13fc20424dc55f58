package kd.sihc.soecadm.common.utils;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 编号名称转换工具
 */
public final class NumberNameConvertUtils {

    private static final String FULL_NAME = "fullname";

    private NumberNameConvertUtils() {
    }

    /**
     * Maps each activity row's id to its person name (fullname), for messages that name the rows.
     * A null array gives an empty map; a repeated id keeps the last row's name.
     */
    public static Map<Long, String> getIdNameMap(DynamicObject[] rows) {
        if (rows == null) {
            return new HashMap<>(0);
        }
        Map<Long, String> idNameMap = new HashMap<>(rows.length);
        for (DynamicObject row : rows) {
            idNameMap.put(row.getLong("id"), row.getString(FULL_NAME));
        }
        return idNameMap;
    }
}
