package kd.sihc.soecadm.business.domain.publication;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 公示人员 domain service layer
 *
 */
public interface IPubPerDomainService {
    /**
     * 根据id查询公示人员信息
     *
     * @param pubPerId
     * @return
     */
    DynamicObject selectPubPerById(Long pubPerId);

    /**
     * 根据id集合查询公示人员列表
     *
     * @param pubPerIds
     * @return
     */
    List<DynamicObject> selectPubPerListByIdList(List<Long> pubPerIds);

    /**
     * 批量更新公示人员
     *
     * @param pubPers
     */
    void updatePubPer(List<DynamicObject> pubPers);

    /**
     * 更新公示人员
     *
     * @param pubPer
     */
    void updatePubPer(DynamicObject pubPer);

    /**
     * 根据公示批次id集合查询公示人员
     *
     * @param pubBatIds
     * @return
     */
    List<DynamicObject> selectPubPerListByPubBatIdList(List<Long> pubBatIds);

     /**
      * Looks up the single publication person linked to the given appRemRegId, rather than by its
      * own id or by batch.
      */
     DynamicObject selectPubPerByAppRemRegId(Long appRemRegId);


}
