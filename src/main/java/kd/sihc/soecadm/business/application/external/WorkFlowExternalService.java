/*
 * Forwards workflow queries to hrcs services. Three methods call IHRCSActivityWfQueryService in
 * the hrmp cloud through DispatchServiceHelper, and getActivitySchemeFromWorkflow calls
 * IHRCSActivityService through HRMServiceHelper. Each method wraps its arguments in an Object
 * array and casts the returned object to its declared type, so the result types depend on what the
 * remote service returns.
 */
package kd.sihc.soecadm.business.application.external;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.workflow.engine.dynprocess.freeflow.WFFlowNode;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;

/**
 * @table 流程中心 外部调用
 */
public class WorkFlowExternalService {

    /**
     * 查询业务单据的流程节点.
     * 
     * @param dynamicObjects 业务单据DynamicObject集合
     * @return 返回流程节点集合数组，每一个流程节点对应一个任务列表数组
     */
    public List<WFFlowNode> queryWFFlowNodes(List<DynamicObject> dynamicObjects) {
        // The cast is to a raw List, so element types are not checked here; a wrong element type
        // only fails when a caller reads an element as a WFFlowNode.
        return (List)DispatchServiceHelper.invokeBizService("hrmp",
                "hrcs", "IHRCSActivityWfQueryService",
                "queryWFFlowNodes", new Object[] {dynamicObjects});
    }

    /**
     * 摘要：根据流程节点数据生成可绘制的流程图数据.
     * 
     * @param wfFlowNode 流程节点
     * @return 可绘制流程
     */
    public String turnToPaintableData(WFFlowNode wfFlowNode) {
        // The node passed in can be one element of the list returned by queryWFFlowNodes, which
        // turns each node into drawable chart data.
        return (String)DispatchServiceHelper.invokeBizService("hrmp", "hrcs",
                "IHRCSActivityWfQueryService", "turnToPaintableData",
                new Object[] {wfFlowNode});
    }

    /**
     * 查询业务单据数据流程正在运行的业务流程的所有节点的状态
     *
     * @param bill 业务数据对象
     * @return java.util.Map<java.lang.String, java.lang.Object>
     */
    public Map<String, Object> queryRuntimeActivityNode(DynamicObject bill) {
        return (Map<String, Object>)DispatchServiceHelper.invokeBizService("hrmp", "hrcs",
                "IHRCSActivityWfQueryService", "queryRuntimeActivityNode", new Object[] {bill});
    }

    public Map<String, Object> getActivitySchemeFromWorkflow(DynamicObject bill , String selectProperties){
         // The bill and selectProperties are passed on together unchanged, and the remote service
         // decides which properties the returned map holds.
         return (Map<String, Object>)HRMServiceHelper.invokeHRMPService("hrcs","IHRCSActivityService","getActivitySchemeFromWorkflow",new Object[]{
                bill,selectProperties});
    }
}
