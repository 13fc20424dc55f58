package kd.sihc.soecadm.business.application.service.demeval;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.sihc.soebs.common.constants.dto.response.ResponseDTO;

/**
 * @Description 民主测评应用服务接口
 */
public interface IDemEvalApplicationService {

    /**
     * 完成民主测评
     * @param demEvalList 当前操作的民主测评
     * @param view 当前操作视图
     */
    void compDemEval(List<DynamicObject> demEvalList, IFormView view);

    /**
     * 删除民主测评
     * @param demEvalList 当前操作的民主测评
     */
    void delDemEval(List<DynamicObject> demEvalList);

    /**
     * 初始化（发起）民主测评
     * @param demEval 当前操作的民主测评
     * @param view 当前操作视图
     */
    void initDemEval(DynamicObject demEval, IFormView view);

    /**
     * 查看民主测评（打开民主测评的测评实况页面）
     * @param demEval 当前操作的民主测评
     * @param view 当前操作视图
     */
    void viewDemEval(DynamicObject demEval, IFormView view);

    /**
     * 保存民主测评
     * @param demEval 当前操作的民主测评
     * @param view 当前操作视图
     */
    void saveDemEval(DynamicObject demEval, IFormView view);

    /**
     * 调整结束日期
     * @param demEval 当前操作的民主测评
     * @param view 当前操作视图
     */
    void adjEndDate(DynamicObject demEval, IFormView view);

    /**
     * 调整评价关系
     * @param demEval 当前操作的民主测评
     * @param view 当前操作视图
     */
    void adjEvalRlt(DynamicObject demEval, IFormView view);

    /**
     * 终止民主测评
     * @param demEval 当前操作的民主测评
     * @param view 当前操作视图
     */
    void terDemEval(DynamicObject demEval, IFormView view);

    /**
     * 获取未完成测评的评委
     * @param demEval 当前操作的民主测评
     * @param view 当前操作视图
     * @return 未完成测评的评委列表
     */
    ResponseDTO<List<String>> getIncompleteEvaluator(DynamicObject demEval, IFormView view);

    /**
     * 获取未完成测评的评委-匿名测评
     * @param demEval 当前操作的民主测评
     * @param view 当前操作视图
     * @return 未完成测评的评委列表
     */
    ResponseDTO<?> getAnonIncompleteEvaluator(DynamicObject demEval, IFormView view);

    /**
     * 将测评任务的测评结果设到民主测评对象(真实测评)
     *
     * @param demeval 当前操作的民主测评
     */
    void getAndSetEvalTaskResult(DynamicObject demeval);
}
