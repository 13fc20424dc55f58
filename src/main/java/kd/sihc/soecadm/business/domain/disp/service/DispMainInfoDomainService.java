/*
 * Wraps one HRBaseServiceHelper bound to the soecadm_dispmaininfo entity: it hands out empty
 * records, saves or updates arrays of records built elsewhere, and reads records back by their
 * waitdisp reference.
 */
package kd.sihc.soecadm.business.domain.disp.service;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * @description: 放眼主信息业务实体领域服务接口
 */
public class DispMainInfoDomainService{

    /**
     * Static and shared by every instance and call, so all reads and writes in this class go to
     * the soecadm_dispmaininfo entity.
     */
    private static final HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("soecadm_dispmaininfo");

    /**
     * 生成空的放眼主信息模板数据
     * @return
     */
    public DynamicObject generateEmptyDynamicObject(){
        return hrBaseServiceHelper.generateEmptyDynamicObject();
    }

    /**
     * 保存放眼信息实体数据
     * @param objs
     */
    public void saveObjFromView(DynamicObject [] objs){
        hrBaseServiceHelper.save(objs);
    }

    /**
     * 根据页面修改的待放眼单条数据更新放眼信息表数据
     * 此方法只更新待放眼表更新的数据，不新生成数据
     * @param objs
     */

    public void updateObjFromView(DynamicObject [] objs){
        hrBaseServiceHelper.updateDatas(objs);
    }

    /**
     * 根据模板的待放眼id,查询模板中的所有待放眼信息
     * @param waitDispIds
     */
    public DynamicObject [] queryDispMainInfo4Template(List<Long> waitDispIds){
        QFilter qFilter = new QFilter("waitdisp","in",waitDispIds);
        // Only the listed fields are loaded, so a caller that reads any other property from the
        // returned records will not get it from this query.
        return this.hrBaseServiceHelper.query("id,appremper,ismainpost,postpattern,company,department,position,stposition,job,waitdisp,appremverify,dispbatchid,appremid,joblevel,jobgrade,postype,appremmethod,cadrecategory,isremjob,appremregid,appointtype,isacrpersonnel", qFilter.toArray());
    }

}
