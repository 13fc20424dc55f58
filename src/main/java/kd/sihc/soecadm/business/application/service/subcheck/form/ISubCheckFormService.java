package kd.sihc.soecadm.business.application.service.subcheck.form;

import java.util.Map;

import kd.bos.form.IFormView;

/**
 * <p> 子检查任务表单校验和保存接口
 */
public interface ISubCheckFormService {
   void showForm(IFormView view);

    /**
     * 提交前校验
     * @param view
     * @return 不通过返回提示
     */
    String checkBeforeSub(IFormView view);

    /**
     * Return "" on success, never null; callers drop the last character of the joined messages.
     */
    String checkBeforeSub(Long appId);

    /**
     * 保存数据
     * @param view
     */
    void saveData(IFormView view);
    Map<String, Object> buildData(Long appId);
}
