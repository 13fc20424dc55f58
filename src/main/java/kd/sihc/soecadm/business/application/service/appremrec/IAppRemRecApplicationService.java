/*
 * Declares the app-rem record operations: querying one record by filter, generating a record from
 * a registration object, and updating records by registration id.
 */
package kd.sihc.soecadm.business.application.service.appremrec;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public interface IAppRemRecApplicationService {

    DynamicObject queryOne(String selectProperties, QFilter filter);

    /**
     * 生成任免、职务异动记录
     */
    void generateAppRemRec(DynamicObject appRemRegDy);

    /**
     * 通过任免登录更新
     * @param appRemRegId
     * @param valueMap
     */
    void updateByAppRemReg(Long appRemRegId, Map<String, String> valueMap);
}
