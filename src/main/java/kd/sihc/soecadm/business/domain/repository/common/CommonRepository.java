/*
 * Offers static create, read, update, delete and count calls over any entity named by the caller,
 * each wrapping an HRBaseServiceHelper. Most methods return early with null, zero, nothing or an
 * empty result when the entity name is empty, and most list reads do the same for empty filters or
 * ids. Callers therefore cannot tell a bad argument from a query with no rows. The string-column
 * selectors split a comma list and pass it to the list-based selector, while selectByIdList clears
 * the entity cache before loading.
 */
package kd.sihc.soecadm.business.domain.repository.common;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.datamanager.DataEntityCacheManager;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sihc.soecadm.common.utils.ExcludeGeneratedReport;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Each method that needs an entity name creates its own helper for that entity just before the
 * call that needs it, so any new method must do the same.
 */
public class CommonRepository {

    /**
     * Shared helper built with an empty entity name. Only count uses it, and it passes the entity
     * name on each call instead. The other methods declare local helpers that hide this field.
     */
    private static HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("");

    public static void delete(Object[] pks, String entityName) {
        // An empty name turns the delete into a silent no-op rather than an error.
        if (StringUtils.isEmpty(entityName)) {
            return;
        }
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper(entityName);
        hrBaseServiceHelper.delete(pks);
    }

    public static void deleteByFilter(QFilter[] qFilters, String entityName) {
        if (StringUtils.isEmpty(entityName)) {
            return;
        }
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper(entityName);
        hrBaseServiceHelper.deleteByFilter(qFilters);
    }

    public static int count(QFilter[] qFilters, String entityName) {
        // An empty filter array returns 0 instead of counting every row of the entity.
        if (StringUtils.isEmpty(entityName) || ArrayUtils.isEmpty(qFilters)) {
            return 0;
        }
        return hrBaseServiceHelper.count(entityName, qFilters);
    }

    public static DynamicObject createDynamicObject(String entityName) {
        if (StringUtils.isEmpty(entityName)) {
            return null;
        }
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper(entityName);
        return hrBaseServiceHelper.generateEmptyDynamicObject();
    }

    public static Object insert(DynamicObject object, String entityName) {
        if (StringUtils.isEmpty(entityName)) {
            return null;
        }
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper(entityName);
        return hrBaseServiceHelper.saveOne(object);
    }

    public static Object insert(DynamicObject[] object, String entityName) {
        if (StringUtils.isEmpty(entityName)) {
            return null;
        }
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper(entityName);
        return hrBaseServiceHelper.save(object);
    }

    public static List<DynamicObject> selectByFilter(QFilter[] qFilters, String entityName) {
        // Empty filters give an empty list, not all rows; selectWithoutFilter is the unfiltered
        // read.
        if (StringUtils.isEmpty(entityName) || ArrayUtils.isEmpty(qFilters)) {
            return Collections.emptyList();
        }
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper(entityName);
        DynamicObject[] dynamicObjects = hrBaseServiceHelper.loadDynamicObjectArray(qFilters);
        if (ArrayUtils.isEmpty(dynamicObjects)) {
            return Collections.emptyList();
        }
        List<DynamicObject> list = new ArrayList<>(dynamicObjects.length);
        // addAll returns true whenever it adds anything, and the array is known to be non-empty
        // here, so the full list is returned. For example, three loaded objects give a list of
        // size 3.
        return Collections.addAll(list, dynamicObjects) ? list : Collections.emptyList();
    }

    /**
     * @param queryColumn 查询字段
     * @param entityName  entityName
     * @return 实体
     */
    @ExcludeGeneratedReport
    public static List<DynamicObject> selectWithoutFilter(String queryColumn, String entityName) {
        // The columns are split on commas, so "id,name" becomes ["id","name"]. A null queryColumn
        // throws here before any check runs. The filters are null, so the query is unrestricted.
        return selectByFilter(Arrays.asList(queryColumn.split(",")), null, entityName);
    }

    /**
     * @param queryColumn 查询字段
     * @param qFilters    查询条件
     * @param entityName  entityName
     * @return 实体
     */
    @ExcludeGeneratedReport
    public static List<DynamicObject> selectByFilter(String queryColumn, QFilter[] qFilters,
        String entityName) {
        return selectByFilter(Arrays.asList(queryColumn.split(",")), qFilters, entityName);
    }

    @ExcludeGeneratedReport
    public static List<DynamicObject> selectByFilter(List<String> queryColumnList, QFilter[] qFilters,
        String entityName) {
        if (CollectionUtils.isEmpty(queryColumnList) || StringUtils.isEmpty(
            entityName)) {
            return Collections.emptyList();
        }
        // The list is rejoined with commas and any Java escape sequences are unescaped, so
        // ["id","name"] gives "id,name". Unlike the filter-array overload, null or empty filters
        // are passed straight to query.
        String queryColumnStr = StringEscapeUtils.unescapeJava(StringUtils.join(queryColumnList, ","));
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper(entityName);
        DynamicObject[] dynamicObjects = hrBaseServiceHelper.query(queryColumnStr, qFilters);
        if (ArrayUtils.isEmpty(dynamicObjects)) {
            return Collections.emptyList();
        }
        List<DynamicObject> list = new ArrayList<>(dynamicObjects.length);
        return Collections.addAll(list, dynamicObjects) ? list : Collections.emptyList();
    }

    public static DynamicObject selectById(Long id, String entityName) {
        if (Objects.isNull(id) || StringUtils.isEmpty(entityName)) {
            return null;
        }
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper(entityName);
        return hrBaseServiceHelper.queryOne(id);
    }

    public static List<DynamicObject> selectByIdList(List<Long> idList, String entityName) {
        if (CollectionUtils.isEmpty(idList) || StringUtils.isEmpty(entityName)) {
            return Collections.emptyList();
        }
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper(entityName);
        // Cached copies of these keys are evicted from the entity cache first, so the load returns
        // current data instead of objects cached earlier.
        IDataEntityType type = EntityMetadataCache.getDataEntityType(entityName);
        DataEntityCacheManager cacheManager = new DataEntityCacheManager(type);
        cacheManager.removeByPrimaryKey(idList.toArray(new Object[0]));
        DynamicObject[] dynamicObjects = hrBaseServiceHelper.loadDynamicObjectArray(idList.toArray(new Long[0]));
        if (ArrayUtils.isEmpty(dynamicObjects)) {
            return Collections.emptyList();
        }
        List<DynamicObject> list = new ArrayList<>(dynamicObjects.length);
        return Collections.addAll(list, dynamicObjects) ? list : Collections.emptyList();
    }

    public static Object[] update(DynamicObject[] objects, String entityName) {
        if (ArrayUtils.isEmpty(objects) || StringUtils.isEmpty(entityName)) {
            return ArrayUtils.EMPTY_OBJECT_ARRAY;
        }
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper(entityName);
        return hrBaseServiceHelper.update(objects);
    }

    public static Object update(DynamicObject object, String entityName) {
        if (Objects.isNull(object) || StringUtils.isEmpty(entityName)) {
            return null;
        }
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper(entityName);
        // The single object is wrapped in a one-element array, and the first element of the update
        // result is returned.
        DynamicObject[] objects = new DynamicObject[]{object};
        Object[] o = hrBaseServiceHelper.update(objects);
        return o[0];
    }

    public static DynamicObject selectByFilter(String queryColumn, QFilter qFilter,
                                               String entityName) {
        // This overload skips the empty-name check and hands the filter and column list directly
        // to queryOne.
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper(entityName);
        return hrBaseServiceHelper.queryOne(queryColumn, qFilter);
    }

}
