/*
 * Turns each entry of a collection of suspension rows into a new soecadm_dispsuspend record and
 * stores them together. Each source field is copied under a new name, for example suspendedcompany
 * into company. Every record gets the same batch id passed in by the caller.
 */
package kd.sihc.soecadm.business.domain.disp.service;

import com.google.common.collect.Lists;

import java.util.List;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * @Description 待放眼免职
 */
public class DispSuSpendDomainService{
    private static final HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("soecadm_dispsuspend");

    /**
     * 批量生成待放眼免职数据
     * @param dispatchSuspends 原待放眼信息中的免职信息
     * @param dispBatchId 待放眼批次
     */
    public void batchSave(DynamicObjectCollection dispatchSuspends, Long dispBatchId){
        // Null or empty input returns here, so no save call is made with an empty array.
        if (Objects.isNull(dispatchSuspends) || dispatchSuspends.size() <= 0) {
            return;
        }
        List<DynamicObject> objs = Lists.newArrayListWithCapacity(dispatchSuspends.size());
        for (DynamicObject dispatch : dispatchSuspends) {
            // A fresh template per entry keeps the records independent; reusing one object would
            // add the same reference to the list each time.
            DynamicObject emptyObj = hrBaseServiceHelper.generateEmptyDynamicObject();
            emptyObj.set("appremper", dispatch.get("apprempersu"));//asst_org工作经历
            emptyObj.set("ismainpost", dispatch.get("appremtype"));//兼任/主任-主职
            emptyObj.set("postpattern", dispatch.get("postpattern"));//兼任/主任-任职形式
            emptyObj.set("company", dispatch.get("suspendedcompany"));//原任职时公司
            emptyObj.set("department", dispatch.get("suspendeddepartment"));//原任职行政组织
            emptyObj.set("position", dispatch.get("suspendedposition"));//原任职职位
            emptyObj.set("stposition", dispatch.get("suspendedstposition"));//原任职岗位
            emptyObj.set("job", dispatch.get("suspendedjob"));//原任职职务
            emptyObj.set("waitdisp", dispatch.get("waitdispsu"));//待放眼主表工作经历id
            // Taken from the argument, not the entry: with three entries and batch 100, all three
            // records get dispbatchid 100.
            emptyObj.set("dispbatchid", dispBatchId);//所属比较批次
            emptyObj.set("apprem", dispatch.get("appremsuid"));//免职信息表id
            emptyObj.set("joblevel", dispatch.get("joblevel"));//跟随拟任放眼行政级别字段
            emptyObj.set("jobgrade", dispatch.get("jobgrade"));//跟随拟任免职行政级别字段
            emptyObj.set("cadrecategory", dispatch.get("cadrecategory"));//跟随拟任放眼工作经历干部类别字段
            objs.add(emptyObj);
        }
        // All records are written in one save call after the loop, not one call per entry.
        hrBaseServiceHelper.save(objs.toArray(new DynamicObject[0]));
    }
}
