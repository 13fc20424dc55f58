/*
 * Contract for reading, creating and saving appointment-removal filing records, plus updating the
 * filing that belongs to a given registration.
 */
package kd.sihc.soecadm.business.domain.appremrec;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

/**
 * 拟任免建档service。
 *
 */
public interface IAppRemRecDomainService {
    DynamicObject queryOne(String selectProperties, QFilter filter);

    DynamicObject queryOne(QFilter filter);

    /**
     * Returns a new unsaved record that callers fill in and pass to saveOne.
     */
    DynamicObject generateEmptyDynamicObject();

    void saveOne(DynamicObject appRemRecDy);

    /**
     * 根据拟任免信息更新对应的建档信息
     * @param appRemRegId
     * @param valueMap
     */
    void updateByAppRemReg(Long appRemRegId, Map<String, String> valueMap);
}
