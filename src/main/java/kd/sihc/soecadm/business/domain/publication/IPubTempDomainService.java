package kd.sihc.soecadm.business.domain.publication;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;

/**
 * 公示模板维护表单UI处理 domain service layer
 *
 */
public interface IPubTempDomainService {

    /**
     * 展示模板表单的业务
     *
     * @param view
     * @param isExam true:干部（考察） false：干部（选拔任用）
     */
    void showTempFormHandle(IFormView view, Boolean isExam);

    /**
     * 构建参数
     *
     * @param view
     * @param isExam true:干部（考察） false：干部（选拔任用）
     * @return
     */
    Map<String, Object> customParamHandle(IFormView view, Boolean isExam);

    /**
     * 构造标签变量
     *
     * @param pubBatId          公示批次id
     * @param labelVariablesMap 变量标签集合
     * @return 变量映射集合
     */
    Map<String, String> constructLabelVariablesMap(Long pubBatId, Map<String, String> labelVariablesMap);

    /**
     * Returns publication city field mappings as string pairs; unlike constructLabelVariablesMap
     * it takes no batch id, so it does not depend on a particular batch.
     */
    Map<String, String> getPubCityFieldMap();

    /**
     * 外部人员-设置信息中各个字段的取值
     *
     * @param pubPer 公示人员
     * @param params 属性与对应值
     */
    void outsiderHandle(DynamicObject pubPer, Map<String, Object> params);

    /**
     * 内部人员-设置信息中各个字段的取值
     *
     * @param pubPer 公示人员
     * @param params 属性与对应值
     */
    void employeeHandle(DynamicObject pubPer, Map<String, Object> params);

}
