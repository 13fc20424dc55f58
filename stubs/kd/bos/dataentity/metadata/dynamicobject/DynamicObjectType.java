// Stand-in for the platform's data object type: one shared type per entity (and per entry), whose properties are learnt from the values set or declared in entity-defaults.properties.
package kd.bos.dataentity.metadata.dynamicobject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.MuliLangTextProp;
import kd.bos.util.ProjectProperties;

public class DynamicObjectType implements IDataEntityType, Serializable {
    private static final long serialVersionUID = 1L;
    private static final Map<String, DynamicObjectType> REGISTRY = new ConcurrentHashMap<>();
    /** The form-layer class of a multi-select reference property, used when present. */
    private static final String MUL_PROP_CLASS = "kd.bos.ext.hr.metadata.prop.MulQueryProp";

    private final String key;
    private final String name;
    private final Map<String, DynamicProperty> props = new LinkedHashMap<>();

    protected DynamicObjectType(String key, String name) {
        this.key = key;
        this.name = name;
        // entries the metadata declares fields of ("entity.entry.field = ..."): a new object holds them, rows or
        // not; reference fields it declares ("entity.field = [reference]"): their ids read as rows
        for (Map.Entry<String, String> field : declaredFields(true)) {
            int dot = field.getKey().indexOf('.');
            if (dot > 0) {
                String entry = field.getKey().substring(0, dot);
                props.putIfAbsent(entry, new EntryProp(entry, this));
            } else if (REFERENCE.equals(field.getValue())) {
                props.put(field.getKey(), new BasedataProp(field.getKey(), ""));
            }
        }
    }

    /** The shared type of an entity (created on first use). */
    public static DynamicObjectType of(String entityName) {
        String n = entityName == null ? "" : entityName.trim();
        return REGISTRY.computeIfAbsent(n.toLowerCase(Locale.ROOT), k -> new MainEntityType(n));
    }

    /** The type registered under a key made by {@link #getKey()}. */
    public static DynamicObjectType resolve(String key) {
        DynamicObjectType t = REGISTRY.get(key);
        if (t != null) {
            return t;
        }
        int dot = key.lastIndexOf('.');
        return dot < 0 ? of(key) : resolve(key.substring(0, dot)).entryType(key.substring(dot + 1));
    }

    /** The shared row type of an entry (or multi-select collection) of this type. */
    public DynamicObjectType entryType(String entryName) {
        String k = key + "." + entryName.trim().toLowerCase(Locale.ROOT);
        return REGISTRY.computeIfAbsent(k, x -> new DynamicObjectType(x, entryName.trim()));
    }

    public String getKey() {
        return key;
    }

    @Override
    public String getName() {
        return name;
    }

    public LocaleString getDisplayName() {
        return new LocaleString(name);
    }

    @Override
    public synchronized DataEntityPropertyCollection getProperties() {
        DataEntityPropertyCollection c = new DataEntityPropertyCollection();
        c.addAll(props.values());
        return c;
    }

    public synchronized DynamicProperty getProperty(String propertyName) {
        return propertyName == null ? null : props.get(propertyName.trim().toLowerCase(Locale.ROOT));
    }

    /** Records the property a value is set to, with a kind that follows the value. */
    public synchronized void learn(String propertyName, Object value) {
        if (propertyName == null || propertyName.indexOf('.') >= 0) {
            return;
        }
        String k = propertyName.trim().toLowerCase(Locale.ROOT);
        DynamicProperty p = props.get(k);
        DynamicProperty np = null;
        if (value instanceof MulBasedataDynamicObjectCollection) {
            if (!isMulti(p)) {
                np = newMultiProp(propertyName.trim());
            }
        } else if (value instanceof DynamicObjectCollection) {
            if (!(p instanceof EntryProp) && !isMulti(p)) {
                np = new EntryProp(propertyName.trim(), this);
            }
        } else if (value instanceof DynamicObject) {
            if (!(p instanceof BasedataProp)) {
                np = new BasedataProp(propertyName.trim(), ((DynamicObject) value).getDynamicObjectType().getName());
            }
        } else if (value instanceof LocaleString) {
            if (!(p instanceof MuliLangTextProp)) {
                np = new MuliLangTextProp(propertyName.trim());
            }
        } else if (p == null) {
            np = new DynamicProperty(propertyName.trim(), value == null ? null : value.getClass());
        }
        if (np != null) {
            props.put(k, np);
        }
    }

    private static boolean isMulti(IDataEntityProperty p) {
        return p instanceof DynamicProperty && ((DynamicProperty) p).getPropertyType() == MulBasedataDynamicObjectCollection.class;
    }

    private static DynamicProperty newMultiProp(String propertyName) {
        try {
            Class<?> c = Class.forName(MUL_PROP_CLASS);
            if (DynamicProperty.class.isAssignableFrom(c)) {
                DynamicProperty p = (DynamicProperty) c.getDeclaredConstructor().newInstance();
                p.setName(propertyName);
                p.setPropertyType(MulBasedataDynamicObjectCollection.class);
                return p;
            }
        } catch (ReflectiveOperationException | LinkageError ignored) {
            // no form-layer class: a plain property marks the collection
        }
        return new DynamicProperty(propertyName, MulBasedataDynamicObjectCollection.class);
    }

    /**
     * Gives a new object its empty entries, multi-select collections and multi-language texts, and
     * the default values that the entity's metadata declares for its fields (see {@link #FIELD_DEFAULTS}).
     */
    public void initDefaults(DynamicObject obj) {
        for (IDataEntityProperty p : getProperties()) {
            if (p instanceof EntryProp || isMulti(p)) {
                obj.putDefault(p.getName(), newCollection(p.getName(), obj));
            } else if (p instanceof MuliLangTextProp) {
                obj.putDefault(p.getName(), new OrmLocaleValue());
            }
        }
        for (Map.Entry<String, String> field : declaredFields(false)) {
            String prop = field.getKey();
            String value = field.getValue();
            if (obj.hasRaw(prop) || REFERENCE.equals(value) || REQUIRED.equals(value)) {
                continue;
            }
            if (MULTI_SELECT.equals(value)) {
                obj.putDefault(prop, new MulBasedataDynamicObjectCollection(entryType(prop), obj));
            } else {
                obj.putDefault(prop, "true".equalsIgnoreCase(value) || "false".equalsIgnoreCase(value)
                        ? (Object) Boolean.valueOf(value) : value);
            }
        }
    }

    /** The fields of this type that the metadata declares required ("entity.field = [required]"). */
    public List<String> requiredFields() {
        List<String> fields = new ArrayList<>();
        for (Map.Entry<String, String> field : declaredFields(false)) {
            if (REQUIRED.equals(field.getValue())) {
                fields.add(field.getKey());
            }
        }
        return fields;
    }

    /**
     * The fields of this type that {@link #FIELD_DEFAULTS} declares: lower-case field name and trimmed value; with
     * {@code nested}, also its entries' fields, named "entry.field".
     */
    private List<Map.Entry<String, String>> declaredFields(boolean nested) {
        List<Map.Entry<String, String>> fields = new ArrayList<>();
        String prefix = key.toLowerCase(Locale.ROOT) + ".";
        for (String declared : FIELD_DEFAULTS.stringPropertyNames()) {
            String field = declared.trim().toLowerCase(Locale.ROOT);
            if (field.startsWith(prefix) && (nested || field.indexOf('.', prefix.length()) < 0)) {
                fields.add(Map.entry(field.substring(prefix.length()), FIELD_DEFAULTS.getProperty(declared).trim()));
            }
        }
        return fields;
    }

    /**
     * Field defaults of the entities' metadata (a new bill's check box is false, a multi-select field
     * is an empty collection): lines "entity.field = value" of entity-defaults.properties on the
     * classpath (or in src/main/resources).
     */
    private static final Properties FIELD_DEFAULTS = ProjectProperties.load("entity-defaults.properties");

    /** The default value that declares a multi-select reference field (a new object holds it empty). */
    private static final String MULTI_SELECT = "[multi-select]";

    /** The value that declares a reference (basedata) field: no default; an id it holds reads as the stored row. */
    private static final String REFERENCE = "[reference]";

    /** The value that declares a required field: no default; the "domust" operation fails while it is empty. */
    private static final String REQUIRED = "[required]";

    /** A new empty collection for the named property of an object of this type. */
    public DynamicObjectCollection newCollection(String propertyName, DynamicObject parent) {
        DynamicObjectType rowType = entryType(propertyName);
        return isMulti(getProperty(propertyName)) ? new MulBasedataDynamicObjectCollection(rowType, parent)
                : new DynamicObjectCollection(rowType, parent);
    }

    @Override
    public String toString() {
        return name;
    }
}
