/*
 * Wraps WaitDispQueryService for disposition date checks. One method returns the query's status
 * pair directly; the other looks up removal records for a single registration id and returns the
 * actual effect date.
 */
package kd.sihc.soecadm.business.application.service.datevalidate;

import java.util.Collections;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.ArrayUtils;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;
import kd.sihc.soecadm.business.queryservice.disp.WaitDispQueryService;

import org.apache.commons.lang3.tuple.Pair;

public class DispDateApplicationService {

    WaitDispQueryService waitDispQueryService = ServiceFactory.getService(WaitDispQueryService.class);

    /**
     * 处分是作为首要还是非首要
     *
     * @param appremperId 人员id
     * @return key行政处分状态 value主要次要处分
     */
    public Pair<String, String> getDispPrimaryRemoval(Long appremperId) {
        return waitDispQueryService.queryPrimaryStatusByAppRemperId(appremperId);
    }

    /**
     * 获取生效日期
     *
     * @param appRemRegId appRemRegId
     * @return Date
     */
    public Date getEffectDateByAppRemRegId(Long appRemRegId) {
        DynamicObject[] dynamicObjects = waitDispQueryService.queryRemoveObjByAppRemRegId(Collections.singletonList(appRemRegId));
        // Only the first returned record is read, so when there are several matches the query's
        // order decides which actuallyeffectdate is used. No records gives null.
        if (ArrayUtils.isNotEmpty(dynamicObjects)) {
            DynamicObject dynamicObject = dynamicObjects[0];
            return dynamicObject.getDate("actuallyeffectdate");
        }
        return null;
    }
}
