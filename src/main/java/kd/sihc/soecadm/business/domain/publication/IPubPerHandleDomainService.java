/*
 * A deprecated form-level interface for saving, entering, and entering-and-pushing publication
 * records, each operation taking the form view and operation.
 */
package kd.sihc.soecadm.business.domain.publication;

import kd.bos.form.IFormView;
import kd.bos.form.operate.AbstractOperate;

/**
 * 公示人员表单UI处理 domain service layer
 *
 */
@Deprecated
public interface IPubPerHandleDomainService {

    void savePubHandle(IFormView view, AbstractOperate operate);

    void enterPubHandle(IFormView view, AbstractOperate operate);

    void enterAndPushPubHandle(IFormView view, AbstractOperate operate);

}
