package kd.sihc.soecadm.business.domain.publication;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;

/**
 * 公示批次表单用的服务
 *
 */
public interface IPubBatDomainService {

    /**
     * 查询公示批次
     *
     * @param pubBatIds
     * @return
     */
    List<DynamicObject> selectPubBatListById(List<Long> pubBatIds);

    /**
     * 更新公示批次
     *
     * @param pubBat
     */
    void updatePubBat(DynamicObject pubBat);

    /**
     * 批量更新公示批次
     *
     * @param pubBats
     */
    void updatePubBat(List<DynamicObject> pubBats);

    /**
     * 查询公示批次
     *
     * @param filter
     * @return
     */
    List<DynamicObject> selectPubBatList(QFilter filter);

    /**
     * 查询公示人员行根据公示人员id集合
     *
     * @param pubPerIds
     * @return
     */
    List<DynamicObject> selectPerEntryByPubPerIdList(List<Long> pubPerIds);

    /**
     * 根据公示人员行id 查询人员
     *
     * @param perEntryId
     * @return
     */
    DynamicObject selectPerByPerEntryId(Long perEntryId);

    /**
     * 根据公示人员id获取公示人员信息
     *
     * @param pubPerId
     * @return
     */
    DynamicObject selectPubPerByPerId(Long pubPerId);

    /**
     * 根据人员id 获取公示人员信息
     *
     * @param perId
     * @return
     */
    DynamicObject selectPerByPerId(Long perId);

    /**
     * 批量更新人员信息表
     *
     * @param pers
     */
    void updatePer(List<DynamicObject> pers);

    /**
     * 根据人员行id查询人员行
     *
     * @param perEntryId
     * @return
     */
    List<DynamicObject> selectPerEntryByPerEntryIdList(List<Long> perEntryId);

    /**
     * 初始化页面的下面人员页签的公示类型等字段
     *
     * @param view
     * @param pubBats
     */
    void setValueHandle(IFormView view,List<DynamicObject> pubBats);

    /**
     * 根据公示批次id查询公示批次
     * @param pubBatId
     * @return
     */
    DynamicObject selectPubBatById(Long pubBatId);

    /**
     * 对属性添加进行控制
     * @param args
     */
    void addProperty(PreparePropertysEventArgs args);

    /**
     * 插入公示表单
     * @param pubBat
     */
    void insert(DynamicObject pubBat);

    /**
     * 查询公示批次根据人员行信息id
     * @param perEntryIds
     * @return
     */
    List<DynamicObject> selectPubBatByPerEntryIdList(List<Long> perEntryIds);
    /**
     * 查询公示批次根据人员行信息id
     * @param perEntryId
     * @return
     */
    DynamicObject selectPubBatByPerEntryId(Long perEntryId);

}
