/*
 * Loads an IMultipleService implementation by class name at construction and routes list-page work
 * for one check area through it. Most methods delegate straight to that instance, and saveData
 * wraps its buildData and saveData calls in a transaction. filterFailData maps the selected rows'
 * activity ids to check item ids, asks SubCheckService which of them fail the status check, and
 * removes the failing items' rows from the caller's collection. checkDate is self-contained and
 * only reads the rows it is given.
 */
package kd.sihc.soecadm.business.application.service.subcheck.list;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.exception.KDBizException;
import kd.bos.form.FormShowParameter;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.sihc.soecadm.business.domain.subcheck.service.SubCheckService;
import kd.sihc.soecadm.common.constants.subcheck.SubCheckAreaEnum;

import org.apache.commons.lang3.tuple.Pair;

public class MultipleContext {

    /**
     * Set once in the constructor and shared by every delegating method, so each context serves
     * exactly one implementation.
     */
    private final IMultipleService iMultipleService;

    private static final Log LOGGER = LogFactory.getLog(MultipleContext.class);

    public MultipleContext(String param) {
        try {
            // param must be a fully qualified class name whose class has a no-arg constructor.
            // Each reflective failure caught below becomes a KDBizException carrying the cause
            // message. A class that is not an IMultipleService fails at the cast with an unwrapped
            // ClassCastException.
            Class<?> clazz = Class.forName(param);
            Constructor<?> constructor = clazz.getDeclaredConstructor();
            iMultipleService = (IMultipleService) constructor.newInstance();
        } catch (ClassNotFoundException | NoSuchMethodException | InstantiationException
                | IllegalAccessException | InvocationTargetException exc) {
            throw new KDBizException("MultipleContext Error creating instance: " + exc.getMessage());
        }
    }

    public List<DynamicObject> getSelectData(List<Long> selectSubIdsList) {
        return iMultipleService.getSelectData(selectSubIdsList);
    }

    public void saveAttachment(Object pkId, List<Map<String, Object>> attachments) {
        iMultipleService.upload(pkId, attachments);
    }

    public void saveData(DynamicObjectCollection collection) {
        // buildData and saveData run in one required transaction. Any exception marks it for
        // rollback, is logged and then thrown again to the caller. The finally block closes the
        // handle on both paths.
        TXHandle tx = TX.required();
        try {
            List<DynamicObject> resultList = iMultipleService.buildData(collection);
            iMultipleService.saveData(resultList);
        }catch (Exception exc){
            tx.markRollback();
            LOGGER.error("MultipleContext ERROR :",exc);
            throw exc;
        }finally {
            tx.close();
        }
    }

    /**
     *
     * @param subCheckList 审核事项list
     * @param view 视图
     * @param popFailTips 是否弹出失败提示
     * @return FormShowParameter
     */
    public FormShowParameter getMultipleFormShowParameter(List<Long> subCheckList, IFormPlugin view, boolean popFailTips) {
        return iMultipleService.getMultipleFormShowParameter(subCheckList, view,popFailTips);
    }


    public BillShowParameter getSingleBillShowParameter(Long subCheckId, IFormPlugin iFormPlugin) {
        return iMultipleService.getSingleBillShowParameter(subCheckId,iFormPlugin);
    }

    public List<Long> getSelectSubCheckIds(DynamicObjectCollection collection) {
        // Reads activityid from every row in collection order and lets the implementation
        // translate those activity ids into check item ids.
        List<Long> activityIds = collection.stream().map(dyn -> dyn.getLong("activityid")).collect(Collectors.toList());
        return iMultipleService.getSubCheckIdsByActivityIds(activityIds);
    }

    public List<DynamicObject> getActivityDynBySubCheckIds(List<Long> subIds) {
        return iMultipleService.getActivityDynBySubCheckIds(subIds);
    }

    /**
     * @param fptDataList 待校验的数据
     * @return solidate 晚于 verdate 的数据
     */
    public List<DynamicObject> checkDate(DynamicObjectCollection fptDataList) {
        // A row is kept only when both dates are present and solidate is strictly later. A
        // solidate one day after verdate is kept; an equal pair or a missing date is not.
        List<DynamicObject> result = new ArrayList<>(16);
        for (DynamicObject dyn : fptDataList) {
            Date soliDate = dyn.getDate("solidate");
            Date verDate = dyn.getDate("verdate");
            if (null != soliDate && null != verDate && soliDate.compareTo(verDate) > 0 ) {
                result.add(dyn);
            }
        }
        return result;
    }

//    對於無法操作的審核事項剔除，其他進行
    public Pair<List<Long>,List<Long>> filterFailData(DynamicObjectCollection collection, List<Long> failList) {
        // Mutates both arguments: rows of failing items are removed from collection, and their ids
        // are appended to failList, which is also the returned right side.
        List<Long> subCheckIds = getSelectSubCheckIds(collection);

        // Only the right side of the status result, the failing check item ids, is used here.
        Pair<List<Long>, List<Long>> resultPair = SubCheckService.getInstance().checkStatusByPkIds(subCheckIds);
        List<Long> fail = resultPair.getRight();

        List<DynamicObject> activityDyns = getActivityDynBySubCheckIds(fail);

        List<Long> failAcIds = activityDyns.stream().map(acdyn -> acdyn.getLong("id")).collect(Collectors.toList());

        // Example: rows for activities A1, A2 and A3 map to items S1, S2 and S3. If S2 fails, its
        // activity A2 is looked up and that row is dropped, leaving A1 and A3.
        collection.removeIf(col -> failAcIds.contains(col.getLong("activityid")));
        failList.addAll(fail);

        // Recomputed from the surviving rows, so in the example the left side holds the ids the
        // implementation maps A1 and A3 to.
        List<Long> successSubIds = getSelectSubCheckIds(collection);

        return Pair.of(successSubIds,failList);
    }

    /**
     * 直接从实现类获取区域枚举
     * @return SubCheckAreaEnum
     */
    public SubCheckAreaEnum getAreaEnum() {
        return iMultipleService.getAreaEnum();
    }



    public String getPageId() {
        return iMultipleService.getPageId();
    }

    public boolean judgeAuth() {
        return iMultipleService.judgeAuth();
    }


    public String getAuthTips() {
        return String.format(ResManager.loadKDString("您没有凡提必核的%s操作的功能权限。", "MultipleContext_0", "sihc-soecadm-business"), iMultipleService.getAreaEnum().getAreaName());
    }
}
