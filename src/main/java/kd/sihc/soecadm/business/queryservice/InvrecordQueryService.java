/*
 * Resolves the investigation-record id in soecadm_invrecord for an appointment-registration id.
 */
package kd.sihc.soecadm.business.queryservice;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRObjectUtils;

/**
 * @description 考查信息查询服务
 */
public class InvrecordQueryService {

    private final HRBaseServiceHelper helper = HRBaseServiceHelper.create("soecadm_invrecord");

    /**
     * 获取考查登记Id
     *
     * @param appremregid 任免登记ID
     * @return
     */
    public Long getInvrecordId(Long appremregid) {
        QFilter qFilter = new QFilter("appremregid", "=", appremregid);
        DynamicObject object = helper.queryOne(qFilter.toArray());

        // Returns 0L instead of null when no record exists, so callers should test for zero.
        return HRObjectUtils.isEmpty(object) ? 0L : object.getLong("id");
    }


}
