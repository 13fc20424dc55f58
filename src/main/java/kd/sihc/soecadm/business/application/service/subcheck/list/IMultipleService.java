package kd.sihc.soecadm.business.application.service.subcheck.list;

import java.util.List;
import java.util.Map;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.FormShowParameter;
import kd.bos.form.plugin.IFormPlugin;
import kd.sihc.soecadm.common.constants.subcheck.SubCheckAreaEnum;

/**
 * Implementations are created by MultipleContext through reflection from a class name, so each one
 * needs a no-argument constructor it can reach.
 */
public interface IMultipleService {

    /**
     * 获取选择后的数据
     * @param subCheckList 选择的审核事项id
     */
    List<DynamicObject> getSelectData(List<Long> subCheckList);

    /**
     * 根据页面数据构建待保存的数据
     * @param collection 页面数据
     */
    List<DynamicObject> buildData(DynamicObjectCollection collection);

    /**
     * Called by MultipleContext.saveData right after buildData, inside the same transaction;
     * throwing here rolls back the whole save.
     */
    void saveData(List<DynamicObject> dataList);

    /**
     * 获取表单的附件
     * @param pkId 表单id
     */
    List<Map<String, Object>> getAttachments(Object pkId);

    /**
     * 上传多个附件
     *
     * @param pkId 表单id
     * @param attachments 附件
     */
    void upload(Object pkId, List<Map<String, Object>> attachments);

    /**
     * 根据审核事项列表获取展示页面参数
     * @param subCheckList 审核事项
     * @param popFailTips 是否弹出失败提示
     * @return FormShowParameter showParam
     */
    FormShowParameter getMultipleFormShowParameter(List<Long> subCheckList, IFormPlugin iFormPlugin, boolean popFailTips);

    /**
     * 单选按钮获取单页面
     * @param subCheckId 审核事项id
     * @param iFormPlugin
     */
    BillShowParameter getSingleBillShowParameter(Long subCheckId, IFormPlugin iFormPlugin);


    /**
     *
     * @param selectActivityList 选择的操作id
     * @return 审核事项id
     */
    List<Long> getSubCheckIdsByActivityIds(List<Long> selectActivityList);


    /**
     * 根据审核事项id 获取操作
     * @param subCheckList 审核事项id
     * @return 操作list
     */
    List<DynamicObject> getActivityDynBySubCheckIds(List<Long> subCheckList);


    /**
     * 获取本区域枚举
     * @return SubCheckAreaEnum
     */
   SubCheckAreaEnum getAreaEnum();


    String getPageId();

    /**
     * 判断是否有权限
     * @return boolean
     */
    boolean judgeAuth();
}
