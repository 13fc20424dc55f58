package kd.sihc.soecadm.business.domain.publication;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.bos.form.operate.AbstractOperate;

/**
 * 公示批次操作按钮的控制 domain service layer
 *
 */
public interface IPubBatHandleDomainService {
    /**
     *  下载文件上传功能
     * @param pubBat 公示批次页面对象
     * @param view
     * @return
     */
    String wordUploadHandle(DynamicObject pubBat, IFormView view);

    /**
     * 单次公示批次下载功能
     * @param pubBats
     * @param operate
     * @param view
     */
    void downloadPubHandle(List<DynamicObject> pubBats,AbstractOperate operate,IFormView view);

    /**
     * 录入功能
     * @param pubBats
     * @param operate
     * @param view
     */
    @Deprecated
    void enterPubHandle(List<DynamicObject> pubBats,AbstractOperate operate,IFormView view);

    /**
     * 保存时功能
     * @param pubBats
     * @param operate
     * @param view
     */
    void savePubHandle(List<DynamicObject> pubBats,AbstractOperate operate,IFormView view);

    /**
     * 推送人员功能
     * @param pubBats
     * @param operate
     * @param view
     */
    void pushHandle(List<DynamicObject> pubBats,AbstractOperate operate,IFormView view);

    /**
     * 推送时弹出任务调度表单
     * @param pubBats
     * @param view
     */
    void pushFormShowHandle(List<DynamicObject> pubBats,IFormView view);

    /**
     * 录入公示结果功能
     * @param pubBats
     * @param operate
     * @param view
     */
    void enterPubResultHandle(List<DynamicObject> pubBats,AbstractOperate operate,IFormView view);

    /**
     * 补填公示执行功能
     * @param pubBats
     * @param operate
     * @param view
     */
    void complPubHandle(List<DynamicObject> pubBats,AbstractOperate operate,IFormView view);

    /**
     * 生成人员确认信功能
     * @param pubBats
     * @param view
     */
    void downloadHandle(List<DynamicObject> pubBats,IFormView view);

    /**
     *  查看单据
     * @param pubBat
     * @param operate
     * @param view
     */
    void viewPubHandle(DynamicObject pubBat, AbstractOperate operate, IFormView view);

    /**
     * 删除公示
     * @param pubBats
     * @param operate
     * @param view
     */
    void delPubHandle(List<DynamicObject> pubBats,AbstractOperate operate,IFormView view);

    /**
     * 录入并推送功能
     * @param pubBats
     * @param operate
     * @param view
     */
    @Deprecated
    void enterAndPushPubHandle(List<DynamicObject> pubBats,AbstractOperate operate,IFormView view);

    /**
     * Applies authority handling to the given publication batches for the supplied current user;
     * it takes no view or operation, so it works without a form.
     */
    void authHandle(List<DynamicObject> pubBats, DynamicObject currentUser);

    /**
     * Reports the outcome of a batch operation to the user: how many succeeded, how many failed,
     * and the error messages collected, shown through the given view for the given operation.
     */
    void showErrorForm(Integer successCount, Integer errorCount, List<String> errInfoList, AbstractOperate operate, IFormView view);
}
