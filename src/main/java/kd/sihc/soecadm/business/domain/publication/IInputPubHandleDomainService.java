package kd.sihc.soecadm.business.domain.publication;

import kd.bos.form.IFormView;
import kd.bos.form.operate.AbstractOperate;

/**
 * 录入公示表单UI处理 domain service layer
 *
 */
public interface IInputPubHandleDomainService {

    /**
     * 保存公示动作
     *
     * @param view
     * @param operate
     */
    void savePubHandle(IFormView view, AbstractOperate operate);

    /**
     * 录入公示动作
     *
     * @param view
     * @param operate
     */
    void enterPubHandle(IFormView view, AbstractOperate operate);

    /**
     * 录入并推送公示动作
     *
     * @param view
     * @param operate
     */
    void enterAndPushPubHandle(IFormView view, AbstractOperate operate);

}
