package kd.sihc.soecadm.business.queryservice.publication;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * Lookups over publication person records, publication batches and their person entries. Single-id
 * methods return one DynamicObject and list methods take id lists. Parameter names do not always
 * match the key the implementation queries by, so check the implementation before relying on a
 * name.
 */
public interface IPubQueryService {

    /**
     * 根据ids获取公示人员列表
     *
     * @param pubPerIdList 公示人员表单id列表
     * @return
     */
    List<DynamicObject> getPubPerByIdList(List<Long> pubPerIdList);


    /**
     * 根据ids获取公示批次列表
     *
     * @param pubBatIdList 公示批次列表id列表
     * @return
     */
    List<DynamicObject> getPubBatByIdList(List<Long> pubBatIdList);

    /**
     * 根据pubPerIdList获取公示人员列表对应的人员信息
     *
     * @param pubPerIdList 公示人员列表id列表
     * @return
     */
    List<DynamicObject> getPerEntryByPubPerIdList(List<Long> pubPerIdList);

    /**
     * 根据公示人员id获取人员信息
     * @param pubPerId 公示人员id
     * @return
     */
    DynamicObject getPerEntryByPubPerId(Long pubPerId);

    /**
     * 根据人员信息id获取公示人员信息
     * @param perId 人员信息id
     * @return
     */
    DynamicObject getPubPerByPubPerId(Long perId);

    /**
     * 根据人员信息分录id获取人员信息
     * @param perEntryId 人员信息分录id
     * @return
     */
    DynamicObject getPerEntryByPerEntryId(Long perEntryId);

    /**
     * 根据人员信息分录id列表获取人员信息
     * @param perEntryIdList 人员信息分录id列表
     * @return
     */
    List<DynamicObject> getPerEntryByPerEntryIdList(List<Long> perEntryIdList);


    /**
     * 获取批次下公示人员
     * @param pubBatIdList 公示批次id
     * @return
     */
    List<DynamicObject> getPubPerByPubBatId(List<Long> pubBatIdList);

    /**
     * 根据id获取公示批次管理
     * @param pubBatId 公示批次id
     * @return
     */
    DynamicObject getPubBatById(Long pubBatId);

    /**
     * 根据申请单获取公示人员列表
     *
     * @param appRemRegId 申请id
     * @return
     */
    DynamicObject getPubPerByAppRemRegId(Long appRemRegId);

}
