package kd.sihc.soecadm.business;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.mvc.SessionManager;
import kd.bos.orm.store.MemoryStore;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * Seeds and reads the in-memory store for the tests.
 */
public final class TestData {

    private TestData() {
    }

    /** Empties the store and the open views. */
    public static void reset() {
        MemoryStore.reset();
        SessionManager.getCurrent().clear();
    }

    /** A new object of the entity holding the given name/value pairs, not saved. */
    public static DynamicObject build(String entity, Object... keyValues) {
        DynamicObject obj = BusinessDataServiceHelper.newDynamicObject(entity);
        for (int i = 0; i < keyValues.length; i += 2) {
            obj.set((String) keyValues[i], keyValues[i + 1]);
        }
        return obj;
    }

    /** Saves a new row of the entity holding the given name/value pairs; returns the stored row, id set. */
    public static DynamicObject row(String entity, Object... keyValues) {
        DynamicObject obj = build(entity, keyValues);
        return MemoryStore.find(entity, MemoryStore.save(obj));
    }

    /** Adds an entry row holding the given name/value pairs to the object (save the object afterwards). */
    public static DynamicObject entry(DynamicObject parent, String entryName, Object... keyValues) {
        DynamicObject row = parent.getDynamicObjectCollection(entryName).addNew();
        for (int i = 0; i < keyValues.length; i += 2) {
            row.set((String) keyValues[i], keyValues[i + 1]);
        }
        return row;
    }

    /** The stored row of the entity with the id, or null. */
    public static DynamicObject load(String entity, Object id) {
        return MemoryStore.find(entity, id);
    }
}
