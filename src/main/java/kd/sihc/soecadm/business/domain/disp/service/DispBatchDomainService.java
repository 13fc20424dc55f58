/*
 * Reads and writes batches of the soecadm_dispbatch entity through one static HRBaseServiceHelper
 * shared by all instances. Lookups find batches by the registration ids in their dispbatchapprem
 * entry rows, by batch id or by bill number. getRelatedWaitDispId collects the waiting ids of
 * entry rows that belong to other registrations. The status methods load only the fields they
 * change and write them back with updateDatas. Both updateDispBatchByOAApi overloads take the
 * result of OA handling: they check the id and number, load the full batch, copy header values and
 * extension properties, mark the batch complete and date each entry, and the longer one also sets
 * probation periods, all before one updateOne call whose result decides the returned BizResult.
 */
package kd.sihc.soecadm.business.domain.disp.service;

import com.google.common.collect.Lists;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.util.StringUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.sihc.soebs.common.entity.BizResult;
import kd.sihc.soecadm.common.enums.disp.DispOperationConvertStatusEnum;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.ArrayUtils;

/**
 * 任免批 业务对象领域类
 *
 */
public class DispBatchDomainService {

    /**
     * Fixed to soecadm_dispbatch; every method below reads and writes only that entity through it.
     */
    private static final HRBaseServiceHelper hrBaseServiceHelper = new
            HRBaseServiceHelper("soecadm_dispbatch");
    private static final Log LOG = LogFactory.getLog(DispBatchDomainService.class);

    /**
     * 通过选任登记单id查询对应的任免批id
     *
     * @param appremregIds 选任登记单id集合
     * @return 任免批id
     */
    public List<Long> queryDispBatchIdsByAppRemRegIds(List<Long> appremregIds) {
        // The filter is on an entry field, so a batch is returned when any of its dispbatchapprem
        // rows carries one of the ids; with no match the result is an empty list, not null.
        QFilter qFilter = new QFilter("dispbatchapprem.appremregid", "in", appremregIds);
        DynamicObject[] query = hrBaseServiceHelper.query(qFilter.toArray());
        return ArrayUtils.isEmpty(query) ? Lists.newArrayListWithCapacity(10) : Arrays.stream(query).map(obj -> obj.getLong("id")).collect(Collectors.toList());
    }

    /**
     * 通过任免批id集合查询对应的任免批
     *
     * @param dispBatchIds 任免批id
     * @return 任免批集合
     */
    public DynamicObject[] queryDispBatchByIds(List<Long> dispBatchIds) {
        QFilter qFilter = new QFilter("id", "in", dispBatchIds);
        // Loads only the listed header fields plus the dispbatchapprem entry with its waitdisp
        // field.
        return hrBaseServiceHelper.query("id,dispbatchapprem,dispbatchapprem.waitdisp,disablereason,syscoareason,dispbillstatus,billstatus,oabillstatus,outmsgoa",
                qFilter.toArray());
    }

    /**
     * Sets only billstatus and leaves dispbillstatus unchanged; unlike updateDispBillStatus, it
     * runs the query even for an empty id list.
     */
    public void updateDispBatchStatus(List<Long> dispBatchIds, String billStatus) {
        DynamicObject[] objs = hrBaseServiceHelper.query("id,billstatus", new QFilter("id", "in", dispBatchIds).toArray());
        for (DynamicObject obj : objs) {
            obj.set("billstatus", billStatus);
        }
        hrBaseServiceHelper.updateDatas(objs);
    }

    /***
     * 更新任免批单据状态
     * @param dispBatchIds 任免批id集合
     * @param billStatus 任免批单据状态
     */
    public void updateDispBillStatus(List<Long> dispBatchIds, String billStatus) {
        // An empty id list skips both the query and the save.
        if(!dispBatchIds.isEmpty()) {
            DynamicObject[] objects = hrBaseServiceHelper.query("id,dispbillstatus,billstatus,stopreason",
                    new QFilter("id", "in", dispBatchIds).toArray());
            Arrays.stream(objects).forEach(obj -> {
                // Both status fields receive the same value.
                obj.set("dispbillstatus", billStatus);
                obj.set("billstatus", billStatus);
            });
            hrBaseServiceHelper.updateDatas(objects);
        }
    }

    /***
     * 停用任免批
     * @param dispBatchIds 任免批id集合
     * @param terminationExplain 终止说明
     * @param modifyTime 修改时间
     * @param terminator 终止人
     */
    public void stopDispBill(List<Long> dispBatchIds, String terminationExplain, Date modifyTime,
			Long terminator) {
       // Stopping writes F to both status fields, together with the stop reason, the modifier and
       // the modify time; an empty id list does nothing.
       if(!dispBatchIds.isEmpty()) {
            DynamicObject[] objects = hrBaseServiceHelper.query("id,dispbillstatus,billstatus,stopreason,modifier,modifytime",
                    new QFilter("id", "in", dispBatchIds).toArray());
            Arrays.stream(objects).forEach(obj -> {
                obj.set("dispbillstatus", "F");
                obj.set("billstatus", "F");
                obj.set("stopreason", terminationExplain);
                obj.set("modifier", terminator);
                obj.set("modifytime", modifyTime);
            });
            hrBaseServiceHelper.updateDatas(objects);
        }
    }

    /**
     * 更新任免批
     *
     * @param objs 任免批
     */
    public void update(DynamicObject[] objs) {
        hrBaseServiceHelper.update(objs);
    }

    /**
     * oa办理结束更新任免批
     * @param id id
     * @param dispbatchnumber 任免批编号
     * @param dispbatchtitle 标题
     * @param dispbatchorg 任免机构
     * @param effectivedate 实际生效日期
     * @param extParams 其它扩展属性
     * @param effectivedates 分录生效日期集合
     * @return 是否更新成功
     */
    public BizResult updateDispBatchByOAApi(String id, String dispbatchnumber, String dispbatchtitle,
            String dispbatchorg, Date effectivedate, Map<String, Object> extParams, List<Map<String, Object>> effectivedates) {
        // A missing id or batch number is rejected with SOEBSOI_001 before anything is loaded.
        if (StringUtils.isEmpty(id) || StringUtils.isEmpty(dispbatchnumber)) {
            return new BizResult(Boolean.FALSE, "SOEBSOI_001", "id or dispbatchnumber is empty");
        }
        DynamicObject query;
        // A non-numeric id makes Long.valueOf throw. That, like any other load failure, is caught
        // and reported as SOEBSOI_002, the same code a missing batch gets.
        try {
            query = hrBaseServiceHelper.loadSingle(Long.valueOf(id));
        } catch (Exception ex) {
            return new BizResult(Boolean.FALSE, "SOEBSOI_002", "data not found");
        }
        if(Objects.isNull(query)){
            return new BizResult(Boolean.FALSE, "SOEBSOI_002", "data not found");
        }
        // These three header values are overwritten as given; only the id and the number were
        // checked for emptiness.
        query.set("dispbatchnumber", dispbatchnumber);
        query.set("dispbatchtitle", dispbatchtitle);
        query.set("dispbatchorg", dispbatchorg);
        //其它扩展属性
        if (!extParams.isEmpty()) {
            // extParams must be non-null here, because isEmpty is called on it directly. Only keys
            // that are properties of the batch are applied. A String is stored as a parsed date,
            // or as the raw string if parsing fails; a Date is stored as is; values of any other
            // type are skipped.
            for (Map.Entry<String, Object> entry : extParams.entrySet()) {
                LOG.info("extParams key is{} value is {}", entry.getKey(), entry.getValue());
                if (query.containsProperty(entry.getKey())) {
                    LOG.info("extParams key is{} value is {} ,isContainsProperty {}", entry.getKey(), entry.getValue(), Boolean.TRUE);
                    // 如果是字符串类型则解析成date类型在保存
                    if (entry.getValue() instanceof String) {
                        try {
                            Date date = HRDateTimeUtils.parseDate((String) entry.getValue());
                            query.set(entry.getKey(), date);
                        } catch (ParseException e) {
                            query.set(entry.getKey(), entry.getValue());
                            LOG.error("extParams key is{} value is {}, no date string", entry.getKey(), entry.getValue());
                        }
                    }
                    // 如果是Date类型则直接保存
                    if (entry.getValue() instanceof Date) {
                        query.set(entry.getKey(), entry.getValue());
                    }
                }
            }
        }
        // Completion marks: the OA and disposal statuses come from COMPLETEDISPOA, and billstatus
        // is set to B.
        query.set("oabillstatus", DispOperationConvertStatusEnum.COMPLETEDISPOA.getBillStatus());
        query.set("dispbillstatus", DispOperationConvertStatusEnum.COMPLETEDISPOA.getDispBillStatus());
        query.set("billstatus", "B");
        // 更新分录 实际生效日期
        DynamicObjectCollection collection = query.getDynamicObjectCollection("dispbatchapprem");
        if (CollectionUtils.isNotEmpty(effectivedates)) {
            for (DynamicObject obj : collection) {
                // Each entry row is matched by its waitdisp id as a string key in the first map
                // holding that key, and the value is parsed as yyyy-MM-dd. With maps keyed 11 and
                // 12, row 11 takes the first map's date, while row 13, or a row whose value does
                // not parse, falls back to the batch-wide effectivedate.
                long waitDispId = obj.getLong("waitdisp");
                Optional<Map<String, Object>> first =
                        effectivedates.stream().filter(effectivedateMap -> effectivedateMap.containsKey(String.valueOf(waitDispId))).findFirst();
                if(first.isPresent()){
                    Object dateObj = first.get().get(String.valueOf(waitDispId));
                    try {
                        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                        Date date = dateFormat.parse(dateObj.toString());
                        obj.set("actuallyeffectdate", date);
                    } catch (ParseException exception){
                        obj.set("actuallyeffectdate", effectivedate);
                    }
                } else {
                    obj.set("actuallyeffectdate", effectivedate);
                }
            }
        } else {
            // Without per-entry dates, every row gets effectivedate, which is stored even when it
            // is null.
            for (DynamicObject obj : collection) {
                obj.set("actuallyeffectdate", effectivedate);
            }
        }
        // A null result from updateOne becomes SOEBSOI_003; otherwise the returned object travels
        // back inside the success result.
        Object one = hrBaseServiceHelper.updateOne(query);
        return Objects.isNull(one) ? new BizResult(Boolean.FALSE, "SOEBSOI_003", "update error") : new BizResult(Boolean.TRUE,
                "update success", one);
    }

    /**
     * 更新任免批基本信息
     * @param dispBatchId 任免批id
     * @param dispBatchNumber 任免批编号
     * @param dispDate 任免时间
     */
    public void updateBaseInfo(Long dispBatchId, String dispBatchNumber, Date dispDate) {
        // Loads only the id, number and date. An empty number or a null date leaves that stored
        // value unchanged, so either field can be updated alone.
        DynamicObject one = hrBaseServiceHelper.queryOne("id,dispbatchnumber,dispdate", dispBatchId);
        if(StringUtils.isNotEmpty(dispBatchNumber)) {
            one.set("dispbatchnumber", dispBatchNumber);
        }
        if(!Objects.isNull(dispDate)) {
            one.set("dispdate", dispDate);
        }
        hrBaseServiceHelper.updateOne(one);
    }

    /**
     * 获取关联的任免信息id
     * @param dispBatchIds 任免批id
     * @param appremregIds 选任登记id
     */
    public List<Long> getRelatedWaitDispId(List<Long> dispBatchIds, List<Long> appremregIds) {
        // Example: a batch with rows (registration 1, waitdisp 11) and (registration 2, waitdisp
        // 12), called with appremregIds [1], returns [12]. Rows of every given batch are scanned,
        // so a waitdisp id that sits in several rows is added once for each of them.
        DynamicObject[] query = hrBaseServiceHelper.query(
                "id,dispbatchapprem.appremregid,dispbatchapprem.waitdisp",
                new QFilter("id", "in", dispBatchIds).toArray());
        List<Long> relatedWaitDispIds = Lists.newArrayListWithCapacity(10);
        Arrays.stream(query).map(object -> object.getDynamicObjectCollection("dispbatchapprem")).flatMap(Collection::stream).forEach(obj -> {
            long waitdisp = obj.getLong("waitdisp");
            long appremregId = obj.getLong("appremregid");
            if(!appremregIds.contains(appremregId)) {
                relatedWaitDispIds.add(waitdisp);
            }
        });
        return relatedWaitDispIds;
    }

    /**
     * 通过单据编号获取任免批
     * @param billNo 单据编号
     * @return 任免批
     */
    public DynamicObject getDyObjByBillNo(String billNo) {
        // Looks the batch up by bill number instead of by id.
        return hrBaseServiceHelper.queryOne(new QFilter("billno", "=", billNo).toArray());
     }

    /**
     * Follows the same flow as the overload above, except that a null extParams is accepted and
     * probation periods are also written to the entry rows before the save.
     */
    public BizResult updateDispBatchByOAApi(String id, String dispbatchnumber, String dispbatchtitle,
            String dispbatchorg, Date effectivedate, Map<String, Object> extParams, List<Map<String, Object>> effectivedates,
            List<Map<String, String>> probtionperiods) {
        if (StringUtils.isEmpty(id) || StringUtils.isEmpty(dispbatchnumber)) {
            return new BizResult(Boolean.FALSE, "SOEBSOI_001", "id or dispbatchnumber is empty");
        }
        DynamicObject query;
        try {
            query = hrBaseServiceHelper.loadSingle(Long.valueOf(id));
        } catch (Exception ex) {
            return new BizResult(Boolean.FALSE, "SOEBSOI_002", "data not found");
        }
        if(Objects.isNull(query)){
            return new BizResult(Boolean.FALSE, "SOEBSOI_002", "data not found");
        }
        query.set("dispbatchnumber", dispbatchnumber);
        query.set("dispbatchtitle", dispbatchtitle);
        query.set("dispbatchorg", dispbatchorg);
        // 其它扩展属性
        if (!Objects.isNull(extParams) && !extParams.isEmpty()) {
            for (Map.Entry<String, Object> entry : extParams.entrySet()) {
                LOG.info("extParams key is{} value is {}", entry.getKey(), entry.getValue());
                if (query.containsProperty(entry.getKey())) {
                    LOG.info("extParams key is{} value is {} ,isContainsProperty {}", entry.getKey(), entry.getValue(), Boolean.TRUE);
                    // 如果是字符串类型则解析成date类型在保存
                    if (entry.getValue() instanceof String) {
                        try {
                            Date date = HRDateTimeUtils.parseDate((String) entry.getValue());
                            query.set(entry.getKey(), date);
                        } catch (ParseException e) {
                            query.set(entry.getKey(), entry.getValue());
                            LOG.error("extParams key is{} value is {}, no date string", entry.getKey(), entry.getValue());
                        }
                    }
                    // 如果是Date类型则直接保存
                    if (entry.getValue() instanceof Date) {
                        query.set(entry.getKey(), entry.getValue());
                    }
                }
            }
        }
        query.set("oabillstatus", DispOperationConvertStatusEnum.COMPLETEDISPOA.getBillStatus());
        query.set("dispbillstatus", DispOperationConvertStatusEnum.COMPLETEDISPOA.getDispBillStatus());
        query.set("billstatus", "B");
        // 更新分录 实际生效日期
        DynamicObjectCollection collection = query.getDynamicObjectCollection("dispbatchapprem");
        if (CollectionUtils.isNotEmpty(effectivedates)) {
            for (DynamicObject obj : collection) {
                long waitDispId = obj.getLong("waitdisp");
                // The key string is built once per row and reused for both the lookup and the
                // read.
                String waitDispString = String.valueOf(waitDispId);
                Optional<Map<String, Object>> first =
                        effectivedates.stream().filter(effectivedateMap -> effectivedateMap.containsKey(waitDispString)).findFirst();
                if(first.isPresent()){
                    Object dateObj = first.get().get(waitDispString);
                    try {
                        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                        Date date = dateFormat.parse(dateObj.toString());
                        obj.set("actuallyeffectdate", date);
                    } catch (ParseException exception){
                        obj.set("actuallyeffectdate", effectivedate);
                    }
                } else {
                    obj.set("actuallyeffectdate", effectivedate);
                }
            }
        } else {
            for (DynamicObject obj : collection) {
                obj.set("actuallyeffectdate", effectivedate);
            }
        }
        // The entries' probation periods, whether or not per-entry effective dates were sent.
        if (!Objects.isNull(probtionperiods) && !probtionperiods.isEmpty()) {
            for (DynamicObject obj : collection) {
                // Rows are matched by waitdisp key in the first map that holds it, as with the
                // dates, and rows without a match keep their current probation period. For
                // example, key 11 with value 6 sets 6.
                String waitDispString = String.valueOf(obj.getLong("waitdisp"));
                Optional<Map<String, String>> firstProbtionperiod =
                        probtionperiods.stream().filter(entry -> entry.containsKey(waitDispString)).findFirst();
                if(firstProbtionperiod.isPresent()){
                    String probtionperiod = firstProbtionperiod.get().get(waitDispString);
                    // The value must be an integer string; otherwise Integer.parseInt throws
                    // NumberFormatException, which is not caught here, so the method exits before
                    // updateOne and nothing is saved.
                    obj.set("probtionperiod", Integer.parseInt(probtionperiod));
                }
            }
        }
        // As in the other overload, a null result maps to SOEBSOI_003 and anything else to success
        // carrying the returned object.
        Object one = hrBaseServiceHelper.updateOne(query);
        return Objects.isNull(one) ? new BizResult(Boolean.FALSE, "SOEBSOI_003", "update error") : new BizResult(Boolean.TRUE,
                "update success", one);
    }
}
