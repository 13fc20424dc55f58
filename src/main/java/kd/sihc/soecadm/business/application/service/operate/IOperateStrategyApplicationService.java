package kd.sihc.soecadm.business.application.service.operate;

import java.util.List;

import kd.bos.form.IFormView;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.mvc.list.ListView;

/**
 * @desc 统一接口，小的操作策略给到具体实现类
 */

public abstract class IOperateStrategyApplicationService {

    /**
     * 列表操作应用方法
     * @param listView 列表视图
     * @param selectedIdList 选中的主键集合
     */
    public abstract void itemClickOperateSolver(ListView listView, List<Long> selectedIdList);

    /**
     * 单据操作应用方法
     * @param formView 表单视图
     */
    public abstract void afterDoOperateSolver(IFormView formView, AbstractOperate abstractOperate);
}
