// Stand-in for the platform's form data model: one data entity, its entry rows and current row per entry.
package kd.bos.entity.datamodel;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;

public abstract class AbstractFormDataModel implements IDataModel {
    private DynamicObject dataEntity;
    /** The entry that rows were last created in: where a field not found elsewhere is set. */
    private String lastEntry;
    private final Map<String, Integer> currentRows = new HashMap<>();
    private boolean initializing;

    protected AbstractFormDataModel(DynamicObject dataEntity) {
        this.dataEntity = dataEntity;
    }

    @Override
    public DynamicObject getDataEntity() {
        return dataEntity;
    }

    @Override
    public DynamicObject getDataEntity(boolean includeEntry) {
        return dataEntity;
    }

    /** Replaces the data entity, as a reload of the bill does. */
    public void setDataEntity(DynamicObject dataEntity) {
        this.dataEntity = dataEntity;
    }

    @Override
    public MainEntityType getDataEntityType() {
        return EntityMetadataCache.getDataEntityType(dataEntity.getDataEntityType().getName());
    }

    private static boolean has(DynamicObject obj, String key) {
        return obj.containsProperty(key);
    }

    /** The entry holding the field, or null when the field is a header field or unknown. */
    private String entryOf(String key) {
        if (has(dataEntity, key)) {
            return null;
        }
        for (String name : dataEntity.keys()) {
            Object value = dataEntity.get(name);
            if (value instanceof DynamicObjectCollection
                    && ((DynamicObjectCollection) value).stream().anyMatch(row -> has(row, key))) {
                return name;
            }
        }
        return null;
    }

    private DynamicObject row(String entry, int rowIndex) {
        DynamicObjectCollection rows = getEntryEntity(entry);
        return rowIndex >= 0 && rowIndex < rows.size() ? rows.get(rowIndex) : null;
    }

    /** The entry's current row (the one createNewEntryRow made last, else the first), or null when there is none. */
    private DynamicObject currentRow(String entry) {
        return row(entry, currentRows.getOrDefault(entry.toLowerCase(), 0));
    }

    @Override
    public Object getValue(String key) {
        String entry = entryOf(key);
        if (entry == null) {
            return dataEntity.get(key);
        }
        DynamicObject row = currentRow(entry);
        return row == null ? null : row.get(key);
    }

    @Override
    public void setValue(String key, Object value) {
        String entry = entryOf(key);
        DynamicObject row = entry == null ? null : currentRow(entry);
        (row == null ? dataEntity : row).set(key, value);
    }

    @Override
    public void setValue(String key, Object value, int rowIndex) {
        String entry = entryOf(key);
        if (entry == null) {
            entry = lastEntry;
        }
        DynamicObject row = entry == null ? null : row(entry, rowIndex);
        if (row == null) {
            throw new IndexOutOfBoundsException("No entry row " + rowIndex + " holds field " + key);
        }
        row.set(key, value);
    }

    @Override
    public DynamicObjectCollection getEntryEntity(String entryKey) {
        return dataEntity.getDynamicObjectCollection(entryKey);
    }

    /** Same as getEntryEntity. */
    public DynamicObjectCollection getEntityEntity(String entryKey) {
        return getEntryEntity(entryKey);
    }

    @Override
    public int createNewEntryRow(String entryKey) {
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        rows.addNew();
        lastEntry = entryKey;
        currentRows.put(entryKey.toLowerCase(), rows.size() - 1);
        return rows.size() - 1;
    }

    @Override
    public int[] batchCreateNewEntryRow(String entryKey, int count) {
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        int[] indexes = new int[count];
        for (int i = 0; i < count; i++) {
            rows.addNew();
            indexes[i] = rows.size() - 1;
        }
        lastEntry = entryKey;
        return indexes;
    }

    /** Adds one row per row of the setter, filling its fields. */
    public int[] batchCreateNewEntryRow(String entryKey, TableValueSetter setter) {
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        int[] indexes = new int[setter.getCount()];
        for (int i = 0; i < setter.getCount(); i++) {
            DynamicObject row = rows.addNew();
            Object[] values = setter.getRows().get(i);
            for (int f = 0; f < setter.getFields().size() && f < values.length; f++) {
                row.set(setter.getFields().get(f), values[f]);
            }
            indexes[i] = rows.size() - 1;
        }
        lastEntry = entryKey;
        return indexes;
    }

    @Override
    public void deleteEntryRow(String entryKey, int rowIndex) {
        getEntryEntity(entryKey).remove(rowIndex);
    }

    public void deleteEntryRows(String entryKey, int[] rowIndexes) {
        int[] sorted = rowIndexes.clone();
        Arrays.sort(sorted);
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        for (int i = sorted.length - 1; i >= 0; i--) {
            rows.remove(sorted[i]);
        }
    }

    @Override
    public void deleteEntryData(String entryKey) {
        getEntryEntity(entryKey).clear();
        currentRows.remove(entryKey.toLowerCase());
    }

    /**
     * The initializing flag is only recorded here and nothing reads it, whereas the platform's
     * model holds back field-change events between beginInit and endInit.
     */
    public void beginInit() {
        initializing = true;
    }

    public void endInit() {
        initializing = false;
    }
}
