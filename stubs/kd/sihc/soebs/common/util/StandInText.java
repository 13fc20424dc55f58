// Stand-in helper shared by the sibling module's stand-ins: plain text and map views of beans and data rows.
package kd.sihc.soebs.common.util;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;

public final class StandInText {

    private StandInText() {
    }

    /** "name=value" of every non-static field of the bean, its superclasses included. */
    public static String describe(Object bean) {
        if (bean == null) {
            return "null";
        }
        StringBuilder text = new StringBuilder(bean.getClass().getSimpleName()).append('{');
        boolean first = true;
        for (Class<?> type = bean.getClass(); type != null && type != Object.class; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers())) {
                    continue;
                }
                try {
                    field.setAccessible(true);
                    text.append(first ? "" : ", ").append(field.getName()).append('=').append(field.get(bean));
                    first = false;
                } catch (ReflectiveOperationException | RuntimeException e) {
                    // inaccessible field: left out
                }
            }
        }
        return text.append('}').toString();
    }

    /** The row's plain values by property name; a referenced row gives its id, entries are left out. */
    public static Map<String, Object> toMap(DynamicObject row) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (IDataEntityProperty property : row.getDataEntityType().getProperties()) {
            String name = property.getName();
            Object value = row.get(name);
            if (value instanceof DynamicObject) {
                map.put(name, ((DynamicObject) value).getPkValue());
            } else if (!(value instanceof Collection)) {
                map.put(name, value);
            }
        }
        return map;
    }
}
