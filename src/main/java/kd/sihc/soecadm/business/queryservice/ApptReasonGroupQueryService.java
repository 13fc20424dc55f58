/*
 * Loads enabled records from hbss_apptreasongroup for a type code. It excludes the reason group
 * that belongs to the opposite type, combining this with the enable filter from
 * getApptReasonGroupFilter.
 */
package kd.sihc.soecadm.business.queryservice;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class ApptReasonGroupQueryService {

    private static final HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("hbss_apptreasongroup");


    /**
     * 根据任免类型 动态查询 任免原因
     *
     * @param appremType 任免类型 1：任 2：免
     * @return
     */
    public DynamicObject[] getApptReasonGroup(String appremType){
        QFilter enableFilter = new QFilter("enable", "=", "1");
        QFilter groupFilter = getApptReasonGroupFilter(appremType);
        return hrBaseServiceHelper.loadDynamicObjectArray(new QFilter[]{
                enableFilter,
                groupFilter
        });
    }


    /**
     * 根据任免类型 构造基础资料 任免原因查询分组类别过滤
     *
     * @param appremType 任免类型 1：任 2：免
     * @return
     */
    public QFilter getApptReasonGroupFilter(String appremType){
        // "1" excludes ",20," and any other value, null included, excludes ",10,". Because the
        // filter is an inequality, records with any other reasongroup value still pass.
        if("1".equals(appremType)){
            return new QFilter("reasongroup", "!=", ",20,");
        }
        return new QFilter("reasongroup", "!=", ",10,");
    }
}
