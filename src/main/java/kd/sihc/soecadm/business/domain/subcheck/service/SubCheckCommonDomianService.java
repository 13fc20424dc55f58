/*
 * Reads and updates one activity row per appremregid, in whichever activity entity is named by the
 * caller. Both updateSubCheck4Activity overloads find the row for the id and copy the verification
 * date, verifier, conclusion code and explanation onto it. They then build a joined conclusion
 * text from the code's localized label and the explanation, mark the row complete when asked,
 * stamp the modifier and time, and save it. They return the saved row's id, or 0 when no row is
 * found or the save returns no DynamicObject. queryAllSubCheck4Activity runs the same lookup over
 * four fixed entities.
 */
package kd.sihc.soecadm.business.domain.subcheck.service;

import com.google.common.collect.Lists;

import java.util.Date;
import java.util.List;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.sihc.soecadm.common.utils.StringJoinUtils;

public class SubCheckCommonDomianService {

    /**
     * All values are read from activityObj. A field that activityObj lacks is written as null
     * through getValue rather than failing.
     */
    public Long updateSubCheck4Activity(String activityName, DynamicObject activityObj, Long appremregId, boolean completeFlag) {
        // conobs starts as the raw code. For code A or B it is replaced by its localized label,
        // and any other code is joined into conobssplice as it is.
        String conobs = activityObj.containsProperty("conobs") ? activityObj.getString("conobs") : "";
        if ("A".equals(conobs)) {
            conobs = ResManager.loadKDString("不影响任免", "ISubCheckCommonOp_0", "sihc-soecadm-opplugin");
        }
        if ("B".equals(conobs)) {
            conobs = ResManager.loadKDString("影响任免", "ISubCheckCommonOp_1", "sihc-soecadm-opplugin");
        }
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper(activityName);
        DynamicObject obj = this.querySubCheck4ActivityByAppRemRegId(activityName,appremregId);
        // No row exists for this id, so nothing is saved and 0 is returned.
        if (HRObjectUtils.isEmpty(obj)) {
            return 0L;
        }
        obj.set("verdate",this.getValue(activityObj, "verdate"));
        obj.set("verifier",this.getValue(activityObj, "verifier"));
        // The raw code, not the label, is stored in conobs. The label only goes into conobssplice.
        obj.set("conobs", this.getValue(activityObj, "conobs"));
        obj.set("versitexplan", this.getValue(activityObj, "versitexplan"));
        // A non-null versitexplan is cast to OrmLocaleValue, and its locale text is joined after
        // the label. A null value joins as an empty string.
        obj.set("conobssplice", StringJoinUtils.getInstance().getJoinStr(conobs, Objects.isNull(this.getValue(activityObj, "versitexplan")) ? "" : ((OrmLocaleValue) Objects.requireNonNull(this.getValue(activityObj, "versitexplan"))).getLocaleValue()));
        obj.set("appremregid", appremregId);
        // When completeFlag is false, the status keeps whatever value it had.
        if (completeFlag) {
            obj.set("activitystatus", "1");
        }
        obj.set("modifier", UserServiceHelper.getCurrentUserId());
        obj.set("modifytime", new Date());
        Object updateOne = hrBaseServiceHelper.updateOne(obj);
        // Returns 0 when updateOne returns null or something other than a DynamicObject.
        return  !Objects.isNull(updateOne) && updateOne instanceof DynamicObject ? ((DynamicObject)updateOne).getLong("id") : 0L;
    }

    /**
     * Does the same as the overload above, but the values are passed in directly instead of being
     * read from an activity object.
     */
    public Long updateSubCheck4Activity(String activityName, Object verdate, Object verifiers, Object conobs, Object versitexplan, Long appremregId, boolean completeFlag) {
        // Unlike the other overload, a code other than A or B adds an empty label rather than the
        // code itself. A non-String conobs never equals "A" or "B".
        String conobString = "";
        if ("A".equals(conobs)) {
            conobString = ResManager.loadKDString("不影响任免", "ISubCheckCommonOp_0", "sihc-soecadm-opplugin");
        }
        if ("B".equals(conobs)) {
            conobString = ResManager.loadKDString("影响任免", "ISubCheckCommonOp_1", "sihc-soecadm-opplugin");
        }
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper(activityName);
        DynamicObject obj = this.querySubCheck4ActivityByAppRemRegId(activityName,appremregId);
        if (!HRObjectUtils.isEmpty(obj)) {
            obj.set("verdate",verdate);
            obj.set("verifier",verifiers);
            obj.set("conobs", conobs);
            obj.set("versitexplan", versitexplan);
            obj.set("conobssplice", StringJoinUtils.getInstance().getJoinStr(conobString, Objects.isNull(versitexplan) ? "" : ((OrmLocaleValue) Objects.requireNonNull(versitexplan)).getLocaleValue()));
            obj.set("appremregid", appremregId);
            if (completeFlag) {
                obj.set("activitystatus", "1");
            }
            obj.set("modifier",UserServiceHelper.getCurrentUserId());
            obj.set("modifytime", new Date());
            Object updateOne = hrBaseServiceHelper.updateOne(obj);
            return  !Objects.isNull(updateOne) && updateOne instanceof DynamicObject ? ((DynamicObject)updateOne).getLong("id") : 0L;
        }
        return  0L;
    }

    /**
     * Returns null for a field the object does not have, instead of failing on get.
     */
    private Object getValue(DynamicObject obj, String key) {
        return obj.containsProperty(key) ? obj.get(key) : null;
    }

    public DynamicObject querySubCheck4ActivityByAppRemRegId(String activityName, Long appRemRegId) {
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper(activityName);
        QFilter qFilter = new QFilter("appremregid", "=", appRemRegId);
        // The field list covers every field the update methods set, so they can change the
        // returned row and save it.
        return hrBaseServiceHelper.queryOne("id,verdate,verifier,conobs,versitexplan,appremregid,activitystatus,conobssplice,perpositionentity.instanceid,creator,createtime,modifier,modifytime",qFilter);
    }

    public DynamicObject querySubCheck4ActivityByAppRemRegIdAndComplete(String activityName, Long appRemRegId) {
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper(activityName);
        // Uses the same field list, narrowed to status "1", which is the value the update methods
        // set when completeFlag is true.
        QFilter qFilter = new QFilter("appremregid", "=", appRemRegId).and("activitystatus", "=", "1");
        return hrBaseServiceHelper.queryOne("id,verdate,verifier,conobs,versitexplan,appremregid,activitystatus,conobssplice,perpositionentity.instanceid,creator,createtime,modifier,modifytime",qFilter);
    }

    /**
     * The list always has four entries, in the fixed order complaintrep, personalrep, reviewfile,
     * solicitsup. Each entry is whatever the lookup returned, so an entity with no row still takes
     * its slot.
     */
    public List<DynamicObject> queryAllSubCheck4Activity(Long appRemRegId) {
        DynamicObject complaintrep = this.querySubCheck4ActivityByAppRemRegId("soecadm_complaintrep", appRemRegId);// 申请函询
        DynamicObject personalrep = this.querySubCheck4ActivityByAppRemRegId("soecadm_personalrep", appRemRegId);// 个人报告
        DynamicObject reviewfile = this.querySubCheck4ActivityByAppRemRegId("soecadm_reviewfile", appRemRegId);// 考察材料
        DynamicObject solicitsup = this.querySubCheck4ActivityByAppRemRegId("soecadm_solicitsup", appRemRegId);// 征求态度
        return Lists.newArrayList(complaintrep, personalrep, reviewfile, solicitsup);
    }
}
