/*
 * Reads and updates soecadm_appremcoll records through the inherited base-service helper, reached
 * as one shared instance from getInstance. Queries filter either by application keys (appremid) or
 * by record ids. The effect-date query loads only the two fields it needs and reshapes each row
 * into a small map.
 */
package kd.sihc.soecadm.business.domain.repository.appremcoll;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRArrayUtils;

public class AppRemCollRepository extends HRBaseServiceHelper {

    private AppRemCollRepository() {
        super("soecadm_appremcoll");
    }

    /**
     *
     * @param appRemIdList 任免申请业务主键集合
     * @return 任免审批集合
     */
    public DynamicObject[] queryByAppRemId(List<Long> appRemIdList) {
        return loadDynamicObjectArray(new QFilter("appremid", "in", appRemIdList).toArray());
    }

    public DynamicObject[] queryByAppRemCollId(List<Long> appRemCollIdList) {
        return loadDynamicObjectArray(new QFilter("id", "in", appRemCollIdList).toArray());
    }

    public void complAppRelColl(DynamicObject appRemColl) {
        // Sets status to "1" and writes the object back at once through updateOne, so callers need
        // not save it again.
        appRemColl.set("status", "1");
        updateOne(appRemColl);
    }

    public static AppRemCollRepository getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * The holder class is initialised only when getInstance first reads INSTANCE, so the JVM's
     * class-initialisation rules create the repository lazily and only once.
     */
    private static class Holder {
        private static final AppRemCollRepository INSTANCE = new AppRemCollRepository();
    }

    /**
     * 查询任免审批生效日期
     *
     * @param appRemIdList 任免申请id集合
     * @return 任免业务表id，生效日期
     */
    public List<Map<Long, Date>> queryEffectDateByAppRemIds(List<Long> appRemIdList) {
        DynamicObject[] query = query("appremid,effectdate", new QFilter("appremid", "in", appRemIdList).toArray());
        // Each row gets its own single-entry map, so two rows with the same appremid give two maps
        // rather than one merged entry. With no rows the list stays empty. The capacity of 10 is
        // only an initial size.
        List<Map<Long, Date>> list = Lists.newArrayListWithCapacity(10);
        if (HRArrayUtils.isNotEmpty(query)) {
            for (DynamicObject obj : query) {
                Map<Long, Date> map = Maps.newHashMapWithExpectedSize(2);
                long id = obj.getLong("appremid");
                Date date = obj.getDate("effectdate");
                map.put(id, date);
                list.add(map);
            }
        }

        return list;
    }
}
