/*
 * Loads enabled records from hbss_appointtype for one group chosen by a type code. getAppointType
 * combines the enable filter with the group filter returned by getAppointTypeFilter.
 */
package kd.sihc.soecadm.business.queryservice;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sdk.sihc.soecadm.common.ActivityBillCommConstants;

public class AppointTypeQueryService {

    /**
     * One static helper bound to hbss_appointtype is shared by every instance.
     */
    private static final HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("hbss_appointtype");


    /**
     * 查询任免类别
     *
     * @param appremType 任免类型 1：任 2：免
     * @return
     */
    public DynamicObject[] getAppointType(String appremType){
        QFilter enableFilter = new QFilter("enable", "=", "1");
        QFilter groupFilter = getAppointTypeFilter(appremType);
        return hrBaseServiceHelper.loadDynamicObjectArray(new QFilter[]{
                enableFilter,
                groupFilter
        });
    }


    /**
     * 根据任免类型 构造基础资料 任免类别查询分组类别过滤
     *
     * @param appremType 任免类型 1：任 2：免
     * @return
     */
    public QFilter getAppointTypeFilter(String appremType){
        // Only "1" selects the appoint group. Any other value, null included, selects the remove
        // group.
        if("1".equals(appremType)){
            return new QFilter("group", "=", ActivityBillCommConstants.TYPE_ID_APPOINT);
        }
        return new QFilter("group", "=", ActivityBillCommConstants.TYPE_ID_REMOVE);
    }
}
