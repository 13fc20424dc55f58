/*
 * Reads "soecadm_waitdisp" records through one static helper shared by every instance. Lookups go
 * by the record id, appremper, appremregid, appremid or dispbatchid. Some add fixed conditions on
 * the appointment-type group, post type, the main-post flag ("1") or activitystatus. Results come
 * back as selected-field objects, lists of ids, a map from wait id to appremper id, or a pair of
 * status strings.
 */
package kd.sihc.soecadm.business.queryservice.disp;

import com.google.common.collect.Maps;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.sdk.sihc.soecadm.common.ActivityBillCommConstants;
import kd.sihc.soecadm.common.constants.AppRemAffairsConstants;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.tuple.Pair;

public class WaitDispQueryService {

    private static final Log LOGGER = LogFactory.getLog(WaitDispQueryService.class);
    private static final HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("soecadm_waitdisp");

    /**
     * find DynamicObject By ids
     *
     * @param ids
     * @return
     */
    public DynamicObject[] queryByIds(List<Long> ids) {
        QFilter qFilter = new QFilter("id", "in", ids);
        // The third argument sorts by createtime descending, so the newest records come first.
        return hrBaseServiceHelper.query("id,appremper,isacrpersonnel,apositionname,rpositionname,postype,ismainpost,appointtype," +
                "appremid,dispbatchid,dispbatchnumber," +
                "company,adminorg,activitystatus,fullname,fullnumber,"
                + "postpattern,stposition,position,job,appremregid,planeffectdate," +
                "actuallyeffectdate,createtime,person,billno,instanceid,joblevel,jobgrade,appremmethod,cadrecategory,persource,isaddrecord"
                ,qFilter.toArray(),"createtime desc");

    }

    public DynamicObject[] queryByAppRemIds(List<Long> appRemPeres) {
        QFilter qFilter = new QFilter("appremper", "in", appRemPeres);
        QFilter qFilterAppType = new QFilter("appointtype.group.id", "=", ActivityBillCommConstants.TYPE_ID_REMOVE);
        QFilter qFilterPosType = new QFilter("postype.id", "=", AppRemAffairsConstants.POSTYPE_FULLTIME_ID);
        QFilter qFilterMainPoint = new QFilter("ismainpost", "=", "1");
        // The four filters passed as an array are combined with AND. A row must belong to a listed
        // appremper, have the TYPE_ID_REMOVE appointment group, carry post type
        // POSTYPE_FULLTIME_ID, and have ismainpost "1".
        return hrBaseServiceHelper.query("id,appremregid,appremper,activitystatus," +
                "modifytime,planeffectdate,actuallyeffectdate", new QFilter[]{
                qFilter,qFilterAppType,qFilterPosType,qFilterMainPoint
        });
    }


    /**
     * queryByAppRemRegId
     * @param appRemRegId
     * @return
     */
    public DynamicObject[] queryByAppRemRegId(Long appRemRegId) {
        QFilter qFilter = new QFilter("appremregid", "=", appRemRegId);
        return hrBaseServiceHelper.query("id,appremregid,dispbatchid,activitystatus," +
                "appremper,probtionperiod,appremid", qFilter.toArray());
    }

    /**
     * 根据离任id查询待任命
     *
     * @param appRemRegIds
     * @return
     */
    public DynamicObject[] queryRemoveObjByAppRemRegId(List<Long> appRemRegIds) {
        QFilter qFilter = new QFilter("appremregid", "in", appRemRegIds);
        QFilter qFilterAppType = new QFilter("appointtype.group.id", "=", ActivityBillCommConstants.TYPE_ID_REMOVE);
        QFilter qFilter1 = new QFilter("ismainpost", "=", "1");
        // Chaining with and builds the same AND condition as passing a filter array.
        return hrBaseServiceHelper.query("id,appremregid,activitystatus,actuallyeffectdate", qFilter.and(qFilterAppType).and(qFilter1).toArray());
    }

    /**
     * 根据离任记录id查询待任命数据
     * @param appRemRegIds
     * @return
     */
    public DynamicObject[] queryByAppRemRegIds(List<Long> appRemRegIds) {
        QFilter qFilter = new QFilter("appremregid", "in", appRemRegIds);
        return hrBaseServiceHelper.query("id,appremregid,activitystatus,actuallyeffectdate", qFilter.toArray());
    }

    /**
     * query instanceId By ids
     *
     * @param waitIds
     * @return
     */
    public DynamicObject[] queryInstanceIdByIds(List<Long> waitIds) {
        // The field list ends with a space inside the string literal.
        return hrBaseServiceHelper.query("id,instanceid,activitystatus ",
                new QFilter("id", "in", waitIds).toArray());
    }

    /**
     * query dispBatchId By appRemperId
     *
     * @param appRemperId
     * @return
     */
    public List<Long> queryDispBatchIdsByAppRemperId(Long appRemperId) {
        DynamicObject[] query = hrBaseServiceHelper.query("id,appremper,dispbatchid",
                new QFilter("appremper", "=", appRemperId).toArray());
        if (ArrayUtils.isEmpty(query)) {
            // This returns an immutable empty list, so callers must not add to it, unlike the
            // mutable list returned by DispBatchQueryService.
            return Collections.emptyList();
        }
        return Arrays.stream(query).map(obj -> obj.getLong("dispbatchid")).collect(Collectors.toList());
    }

    /**
     * query dispBatchId By appRemperId
     *
     * @param appRemperIds
     * @return
     */
    public List<Long> queryDispBatchIdsByAppRemperIds(List<Long> appRemperIds) {
        // The or stays inside this filter, so the combined condition reads (appremregid in ids)
        // AND (activitystatus "0" OR "9").
        QFilter qFilter = new QFilter("activitystatus", "=", "0").or("activitystatus", "=", "9");
        DynamicObject[] query = hrBaseServiceHelper.query("id,appremper,dispbatchid",
                new QFilter("appremregid", "in", appRemperIds)
                        .and(qFilter).toArray());
        if (ArrayUtils.isEmpty(query)) {
            LOGGER.info("queryDispBatchIdsByAppRemperIds appRemperIds is{} ", appRemperIds);
            return Collections.emptyList();
        }
        // Rows whose dispbatchid is 0 are dropped, and duplicates are kept. For example,
        // dispbatchid values [5, 0, 5] give [5, 5].
        return Arrays.stream(query).map(obj -> obj.getLong("dispbatchid")).filter(dispBatchId -> 0L != dispBatchId).collect(Collectors.toList());
    }

    /**
     * 根据任免批id获取待任命id
     *
     * @param dispBatchId
     * @return
     */
    public List<Long> queryIdsByDispBatchIds(Long dispBatchId) {
        // An id of 0 returns at once without a query. A null argument throws NullPointerException
        // when it is unboxed for this comparison.
        if (dispBatchId == 0L) {
            return Collections.emptyList();
        }
        DynamicObjectCollection ids = hrBaseServiceHelper.queryOriginalCollection("id"
                , new QFilter("dispbatchid", "=", dispBatchId).toArray());
        return ids.isEmpty() ? Collections.emptyList()
                : ids.stream().map(id -> id.getLong("id")).collect(Collectors.toList());
    }

    /**
     * 查询主任职状态
     *
     * @param appRemperId
     * @return
     */
    public Pair<String, String> queryPrimaryStatusByAppRemperId(Long appRemperId) {
        // Only main-post rows are considered, and rows with activitystatus "2" are left out.
        QFilter qFilter = new QFilter("appremper", "=", appRemperId)
                .and("activitystatus", "!=", "2")
                .and("ismainpost", "=", "1");
        DynamicObject[] query = hrBaseServiceHelper.query("id,activitystatus,appointtype.group", qFilter.toArray());
        if (ArrayUtils.isEmpty(query)) {
            return Pair.of("", "");
        }
        String aActivityStatus = "";
        String rActivityStatus = "";
        // Rows in the TYPE_ID_REMOVE group set the right value of the pair, and all other rows set
        // the left. When several rows share a side, the last one iterated wins. For example, rows
        // (other group, "1") and (remove group, "0") give Pair("1", "0"). A side with no row stays
        // "", and no rows at all give ("", "").
        for (DynamicObject object : query) {
            long appointTypeId = object.getLong("appointtype.group.id");
            if (ActivityBillCommConstants.TYPE_ID_REMOVE == appointTypeId) {
                rActivityStatus = object.getString("activitystatus");
            } else {
                aActivityStatus = object.getString("activitystatus");
            }
        }
        return Pair.of(aActivityStatus, rActivityStatus);
    }

    /**
     * 根据任免记录id查询实际生效日期
     *
     * @param appremIds
     * @return
     */
    public DynamicObject[] queryActuallyEffectDate(List<Long> appremIds) {
        return hrBaseServiceHelper.query("id,appremid,actuallyeffectdate", new QFilter("appremid", "in", appremIds)
                .toArray());
    }

    /**
     * 根据待任命id,获取直接任免记录id
     * @param waitIds
     * @return
     */
    public List<Long> queryAppremIdByWaitDispId(List<Long> waitIds) {
        // Yields one appremid per matched row in query order, with no de-duplication.
        return Arrays.stream(hrBaseServiceHelper.query("appremid", new QFilter("id", "in", waitIds)
                        .toArray())).map(dy -> dy.getLong("appremid"))
                .collect(Collectors.toList());
    }

    /**
     * 根据待任命id,获取待任命id与任免人员id的映射
     * @param waitIds
     * @return
     */
    public Map <Long,String> queryAppremperByWaitDispId(List<Long> waitIds) {
        DynamicObject[] query = hrBaseServiceHelper.query("appremper", new QFilter("id", "in", waitIds)
                .toArray());
        // Maps each wait record id to its appremper id converted to a String. An empty query
        // result leaves the map empty.
        Map <Long,String> map = Maps.newHashMapWithExpectedSize(16);
        if(HRArrayUtils.isNotEmpty(query)){
            for(DynamicObject obj:query){
                map.put(obj.getLong("id"), String.valueOf(obj.getDynamicObject("appremper").getLong("id")));
            }
        }
        return map;
    }

    /**
     * 根据任免记录id获取待任命记录
     * @param appRemId
     * @return
     */
    public DynamicObject queryByAppRemId(Long appRemId){
        QFilter qFilter = new QFilter("appremid", "=", appRemId);
        // Yields a single record for the apprem id, with the fields that callers of
        // queryByAppRemRegId also read.
        return hrBaseServiceHelper.queryOne("id,appremregid,dispbatchid,activitystatus,appremper,probtionperiod", qFilter.toArray());
    }

}
