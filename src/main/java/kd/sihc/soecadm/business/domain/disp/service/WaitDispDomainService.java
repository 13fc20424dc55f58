/*
 * Reads and rewrites rows of the soecadm_waitdisp entity. Most methods follow the same three
 * steps: query only the fields they need, filtered on id, batch id or appremregid; set values on
 * the loaded objects in memory; then write the array back with one update call. Because changes
 * are made only on rows the query returned, ids that match no row are skipped without error.
 */
package kd.sihc.soecadm.business.domain.disp.service;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * @description: 待放眼业务实体领域服务接口
 */
public class WaitDispDomainService{

    private static final HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("soecadm_waitdisp");

    /**
     * 根据待放眼 Id 修改待放眼状态
     * @param waitDispIds 待放眼 Id 集合
     * @param status 待放眼状态
     */
    public void updateDispStatusByIds(List<Long> waitDispIds, String status){
        // Every loaded row gets the same status, whatever its current value.
        DynamicObject[] objects = hrBaseServiceHelper.query("id,activitystatus",
            new QFilter("id", "in", waitDispIds).toArray());
        Arrays.stream(objects).forEach(obj -> obj.set("activitystatus", status));
        hrBaseServiceHelper.updateDatas(objects);
    }

    /**
     * 根据 待放眼Id,修改待放眼状态和实际生效日期
     * @param waitDispIds
     * @param status
     */
    public void updateDispStatusAndEffectDateByIds(List<Long> waitDispIds, String status,Map<Long, Date> map){
        DynamicObject[] objects = hrBaseServiceHelper.query("id,activitystatus,actuallyeffectdate",
                new QFilter("id", "in", waitDispIds).toArray());
        Arrays.stream(objects).forEach(obj -> {
            obj.set("activitystatus", status);
            // Status is set on every loaded row, but the date only where the map has that row's
            // id. For ids [1, 2] and a map holding only 1, both rows change status and row 2 keeps
            // its stored date.
            if (map.containsKey(obj.getLong("id"))) {
                obj.set("actuallyeffectdate", map.get(obj.getLong("id")));
            }
        });
        hrBaseServiceHelper.updateDatas(objects);
    }

    /**
     * 根据待放眼 Id 修改待放眼状态(流程废弃时)
     * @param waitDispIds 待放眼 Id 集合
     * @param status 待放眼状态
     */
    public void updateDispStatusByIds4Discard(List<Long> waitDispIds, String status){
        // Uses the same load, set and update steps as updateDispStatusByIds; the current status is
        // not checked before it is overwritten.
        DynamicObject[] objects = hrBaseServiceHelper.query("id,activitystatus",
                new QFilter("id", "in", waitDispIds).toArray());
        Arrays.stream(objects).forEach(obj -> obj.set("activitystatus", status));
        hrBaseServiceHelper.updateDatas(objects);
    }
    /**
     * 止任单终止时,终止待放眼信息
     *
     * @param appremregids 止任单 id 集合
     * @param modifyTime 修改时间
     * @param terminator 终止人
     */
    public void stopWaitDisp(List<Long> appremregids, Date modifyTime, Long terminator){
        // Matches status "0" or "9". It is joined below with the appremregid filter, so the query
        // reads (status 0 or 9) and appremregid in the list, and rows in any other status are not
        // touched.
        QFilter qFilter = new QFilter("activitystatus", "=", "0").or("activitystatus", "=", "9");
        DynamicObject[] objects = hrBaseServiceHelper.query("id,activitystatus,modifier,modifytime",
            new QFilter("appremregid", "in", appremregids).and(qFilter).toArray());
        Arrays.stream(objects).forEach(obj -> {
            // Matched rows move to status "2" and record who made the change and when, using the
            // caller's values rather than the current time.
            obj.set("activitystatus", "2");
            obj.set("modifier", terminator);
            obj.set("modifytime", modifyTime);
        });
        hrBaseServiceHelper.updateDatas(objects);
    }

    /**
     * 根据放眼批次 Id 修改放眼状态
     * @param dispBatchIds
     * @param status
     */
    public void updateDispStatusByDispBatchIds(List<Long> dispBatchIds, String status){
        // Selects by batch id, so every row in each given batch is changed, not a chosen subset.
        DynamicObject[] objects = hrBaseServiceHelper.query("id,activitystatus",
                new QFilter("dispbatchid", "in", dispBatchIds).toArray());
        Arrays.stream(objects).forEach(obj -> obj.set("activitystatus", status));
        hrBaseServiceHelper.updateDatas(objects);
    }

    /**
     * 根据 waitdispids, 修改放眼批次id和放眼批次号和 待放眼状态
     * @param waitDispIds
     * @param dispBatchId
     * @param dispBatchNumber
     * @param status
     */
    public void updateDispBatchInfoByIds(List<Long> waitDispIds, Long dispBatchId, String dispBatchNumber, String status){
        DynamicObject[] objects = hrBaseServiceHelper.query("id,activitystatus,dispbatchid,dispbatchnumber",
                new QFilter("id", "in", waitDispIds).toArray());
        // All loaded rows end up with the same batch id, batch number and status; a row already in
        // another batch is moved.
        Arrays.stream(objects).forEach(obj -> {
            obj.set("activitystatus", status);
            obj.set("dispbatchid", dispBatchId);
            obj.set("dispbatchnumber", dispBatchNumber);
        });
        hrBaseServiceHelper.updateDatas(objects);

    }

    /**
     * 根据 waitdispids, 修改待放眼状态
     * @param waitDispIds
     * @param status
     */
    public void updateDispBatchStatusByIds(List<Long> waitDispIds, String status){
        DynamicObject[] objects = hrBaseServiceHelper.query("id,activitystatus",
                new QFilter("id", "in", waitDispIds).toArray());
        Arrays.stream(objects).forEach(obj -> obj.set("activitystatus", status));
        hrBaseServiceHelper.updateDatas(objects);
    }

    /**
     * 根据止任单批量查询待放眼信息
     * @param appRemRegIds
     */
    public DynamicObject[] queryByAppRemRegIds(List<Long> appRemRegIds){

        // Read-only: returns id, appremid and appremregid for rows whose appremregid is in the
        // list.
        return this.hrBaseServiceHelper.query("id,appremid,appremregid", new QFilter("appremregid", "in", appRemRegIds).toArray());
    }

    /**
     * 更新待放眼的放眼生效日期、实际生效日期、试用期
     * 注意调用的时候一定要三个都传；若不需要修改则传空map:Collections.emptyMap();
     * @param waitDispatchEffDateMap 放眼生效日期
     * @param waitDispatchActDateMap 实际生效日期
     * @param waitDispatchProbtionMap 试用期
     */
    public void updateDispatchData(Map<Long,Date> waitDispatchEffDateMap,Map<Long,Date> waitDispatchActDateMap,Map<Long,Integer> waitDispatchProbtionMap){
        // Only ids that are keys of the effective-date map are loaded, so an id present only in
        // the actual-date or probation map is not updated.
        DynamicObject[] updateDateObjs = this.hrBaseServiceHelper.query("id,planeffectdate,actuallyeffectdate,probtionperiod",new QFilter("id","in",waitDispatchEffDateMap.keySet()).toArray());
        for (DynamicObject waitDispatch : updateDateObjs){
            long waitDispatchId = waitDispatch.getLong("id");
            if(waitDispatchEffDateMap.containsKey(waitDispatchId)){
                waitDispatch.set("planeffectdate",waitDispatchEffDateMap.get(waitDispatchId));
            }
            if(waitDispatchActDateMap.containsKey(waitDispatchId)){
                waitDispatch.set("actuallyeffectdate",waitDispatchActDateMap.get(waitDispatchId));
            }
            //拟任试用期有值且不为0的时候去修改放眼试用期
            if(waitDispatchProbtionMap.containsKey(waitDispatchId) && waitDispatchProbtionMap.get(waitDispatchId) != 0){
                waitDispatch.set("probtionperiod",waitDispatchProbtionMap.get(waitDispatchId));
            }
        }
        this.hrBaseServiceHelper.update(updateDateObjs);
    }

    /**
     * 更新待放眼的实际生效日期、试用期
     * 不更新放眼生效日期时调用此重载，可以不传放眼生效日期
     * @param waitDispatchActDateMap 实际生效日期
     * @param waitDispatchProbtionMap 试用期
     */
    public void updateDispatchData(Map<Long,Date> waitDispatchActDateMap,Map<Long,Integer> waitDispatchProbtionMap){
        // Rows are selected by the actual-date map's keys, and unlike the three-map version, a
        // probation value of 0 is written as given.
        DynamicObject[] updateDateObjs = this.hrBaseServiceHelper.query("id,planeffectdate,actuallyeffectdate,probtionperiod",new QFilter("id","in",waitDispatchActDateMap.keySet()).toArray());
        for (DynamicObject waitDispatch : updateDateObjs){
            long waitDispatchId = waitDispatch.getLong("id");
            if(waitDispatchActDateMap.containsKey(waitDispatchId)){
                waitDispatch.set("actuallyeffectdate",waitDispatchActDateMap.get(waitDispatchId));
            }
            if(waitDispatchProbtionMap.containsKey(waitDispatchId)){
                waitDispatch.set("probtionperiod",waitDispatchProbtionMap.get(waitDispatchId));
            }
        }
        this.hrBaseServiceHelper.update(updateDateObjs);
    }

    /**
     * 保存实体数据
     * @param obj
     */
    public void save(DynamicObject obj) {
        // Stores one record through saveOne, unlike the array-based methods above.
        hrBaseServiceHelper.saveOne(obj);
    }

    public void updateDatas(DynamicObject[] objs){
        // Writes caller-built objects back directly, with no query or field changes here.
        hrBaseServiceHelper.updateDatas(objs);
    }

}
