// Stand-in for the platform's per-entity data helper: queries, loads and saves rows of one entity in the in-memory store.
package kd.hr.hbp.business.servicehelper;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.store.MemoryStore;

/**
 * Each helper is bound to one entity name and reads and writes rows of MemoryStore, an in-process
 * store, not a database. Queries with selected properties return rows built by
 * MemoryStore.project, while the queryOriginal methods return flat rows from MemoryStore.flat. The
 * update methods do the same as the save methods, which return the very objects passed in.
 */
public class HRBaseServiceHelper {
    private String entityName;

    public HRBaseServiceHelper(String entityName) {
        this.entityName = entityName;
    }

    public static HRBaseServiceHelper create(String entityName) {
        return new HRBaseServiceHelper(entityName);
    }

    public String getEntityName() {
        return entityName;
    }

    public void setEntityName(String entityName) {
        this.entityName = entityName;
    }

    // ---- queries: rows with the selected properties (references and entries kept whole) and "id" ----

    public DynamicObject[] query(QFilter[] filters) {
        return query(null, filters, null, 0);
    }

    public DynamicObject[] query(QFilter[] filters, String orderBy) {
        return query(null, filters, orderBy, 0);
    }

    public DynamicObject[] query(String selectProperties, QFilter[] filters) {
        return query(selectProperties, filters, null, 0);
    }

    public DynamicObject[] query(String selectProperties, QFilter[] filters, String orderBy) {
        return query(selectProperties, filters, orderBy, 0);
    }

    public DynamicObject[] query(String selectProperties, QFilter[] filters, String orderBy, int top) {
        List<DynamicObject> out = new ArrayList<>();
        for (DynamicObject row : MemoryStore.select(entityName, filters, orderBy, top)) {
            out.add(MemoryStore.project(row, selectProperties));
        }
        return out.toArray(new DynamicObject[0]);
    }

    public DynamicObject queryOne(Object pk) {
        return queryOne(null, pk);
    }

    public DynamicObject queryOne(QFilter[] filters) {
        return queryOne(null, filters);
    }

    public DynamicObject queryOne(String selectProperties, QFilter filter) {
        return queryOne(selectProperties, new QFilter[]{filter});
    }

    public DynamicObject queryOne(String selectProperties, QFilter[] filters) {
        DynamicObject[] rows = query(selectProperties, filters, null, 1);
        return rows.length == 0 ? null : rows[0];
    }

    /** The row with the id (a filter or filters given here are applied instead). */
    public DynamicObject queryOne(String selectProperties, Object pk) {
        if (pk instanceof QFilter) {
            return queryOne(selectProperties, (QFilter) pk);
        }
        if (pk instanceof QFilter[]) {
            return queryOne(selectProperties, (QFilter[]) pk);
        }
        DynamicObject row = MemoryStore.find(entityName, pk);
        return row == null ? null : MemoryStore.project(row, selectProperties);
    }

    // ---- plain queries: flat rows holding the selected fields under their dotted names ----

    public DynamicObject[] queryOriginalArray(String selectFields, QFilter[] filters) {
        return MemoryStore.flat(entityName, selectFields, filters, null, 0).toArray(new DynamicObject[0]);
    }

    public DynamicObjectCollection queryOriginalCollection(String selectFields, QFilter[] filters) {
        return queryOriginalCollection(selectFields, filters, null);
    }

    public DynamicObjectCollection queryOriginalCollection(String selectFields, QFilter[] filters, String orderBy) {
        DynamicObjectCollection rows = new DynamicObjectCollection(type(), null);
        rows.addAll(MemoryStore.flat(entityName, selectFields, filters, orderBy, 0));
        return rows;
    }

    public DynamicObject queryOriginalOne(String selectFields, QFilter[] filters) {
        List<DynamicObject> rows = MemoryStore.flat(entityName, selectFields, filters, null, 1);
        return rows.isEmpty() ? null : rows.get(0);
    }

    // ---- loads: whole rows ----

    public DynamicObject loadDynamicObject(QFilter filter) {
        return loadDynamicObject(new QFilter[]{filter});
    }

    public DynamicObject loadDynamicObject(QFilter[] filters) {
        List<DynamicObject> rows = MemoryStore.select(entityName, filters, null, 1);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public DynamicObject[] loadDynamicObjectArray(QFilter[] filters) {
        return MemoryStore.select(entityName, filters, null, 0).toArray(new DynamicObject[0]);
    }

    public DynamicObject[] loadDynamicObjectArray(String entityName, QFilter[] filters) {
        return MemoryStore.select(entityName, filters, null, 0).toArray(new DynamicObject[0]);
    }

    /** The rows with the ids, in the order of the ids (ids without a row are skipped). */
    public DynamicObject[] loadDynamicObjectArray(Object[] pks) {
        List<DynamicObject> out = new ArrayList<>();
        if (pks != null) {
            for (Object pk : pks) {
                DynamicObject row = MemoryStore.find(entityName, pk);
                if (row != null) {
                    out.add(row);
                }
            }
        }
        return out.toArray(new DynamicObject[0]);
    }

    public DynamicObject loadSingle(Object pk) {
        return MemoryStore.find(entityName, pk);
    }

    public DynamicObject loadSingle(String selectProperties, Object pk) {
        DynamicObject row = MemoryStore.find(entityName, pk);
        return row == null ? null : MemoryStore.project(row, selectProperties);
    }

    public DynamicObject generateEmptyDynamicObject() {
        return new DynamicObject(type());
    }

    private DynamicObjectType type() {
        return EntityMetadataCache.getDataEntityType(entityName);
    }

    // ---- saves: each object is stored (a copy) under its own entity; objects without an id get one ----

    /** Returns the saved objects (their ids set), as the callers cast them: DynamicObject[] / DynamicObject. */
    public Object[] save(DynamicObject[] objects) {
        List<DynamicObject> saved = new ArrayList<>();
        if (objects != null) {
            for (DynamicObject obj : objects) {
                MemoryStore.save(entityName, obj);
                saved.add(obj);
            }
        }
        return saved.toArray(new DynamicObject[0]);
    }

    public Object saveOne(DynamicObject object) {
        MemoryStore.save(entityName, object);
        return object;
    }

    public Object[] update(DynamicObject[] objects) {
        return save(objects);
    }

    public Object updateOne(DynamicObject object) {
        return saveOne(object);
    }

    public void updateDatas(DynamicObject[] objects) {
        save(objects);
    }

    public void updateDataOne(DynamicObject object) {
        saveOne(object);
    }

    // ---- deletes, counts ----

    public void delete(Object[] pks) {
        if (pks != null) {
            for (Object pk : pks) {
                MemoryStore.delete(entityName, pk);
            }
        }
    }

    public void deleteByFilter(QFilter[] filters) {
        for (DynamicObject row : MemoryStore.select(entityName, filters, null, 0)) {
            MemoryStore.delete(entityName, row.getPkValue());
        }
    }

    public int count(String entityName, QFilter[] filters) {
        return MemoryStore.select(entityName, filters, null, 0).size();
    }

    public boolean isExists(Object pk) {
        return MemoryStore.find(entityName, pk) != null;
    }
}
