// Stand-in for the hrcs activity workflow query service (the engine is not rebuilt): reads a bill's
// activity nodes from its activity group instance (hrcs_activitygroupins: bizbillid, entryentity.activity,
// entryentity.status) and the activities (hrcs_activity) in the in-memory store.
package kd.bos.servicehelper.dispatch;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import org.apache.commons.lang3.StringUtils;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.workflow.engine.dynprocess.freeflow.WFBillSetting;
import kd.bos.workflow.engine.dynprocess.freeflow.WFFlowNode;
import kd.bos.workflow.engine.dynprocess.freeflow.WFUserTask;

public final class HrcsActivityWfQueryService {

    private HrcsActivityWfQueryService() {
    }

    /**
     * [bill] -> {success, data: one map per activity node of the bill (activityId, activityName,
     * activityStatus and the node flags as the entry row holds them, "0" when it holds none)}.
     */
    public static Object queryRuntimeActivityNode(Object[] args) {
        List<Map<String, Object>> data = new ArrayList<>();
        for (DynamicObject entry : entries((DynamicObject) args[0])) {
            Map<String, Object> node = new LinkedHashMap<>();
            node.put("activityId", Rows.id(entry.get("activity")));
            node.put("activityName", entry.getString("activity.name"));
            node.put("activityStatus", entry.getString("status"));
            node.put("isProcessNode", flag(entry, "isprocessnode", "1"));
            node.put("isInNodeAfter", flag(entry, "isinnodeafter", "0"));
            node.put("isMustNode", flag(entry, "ismustnode", "0"));
            node.put("isExampleExist", flag(entry, "isexampleexist", "0"));
            node.put("delStatus", flag(entry, "delstatus", "0"));
            data.add(node);
        }
        return Rows.answer(true, data, null);
    }

    /** [bills] -> per bill with activity nodes, its first node; each node a user task followed by the next. */
    public static Object queryWFFlowNodes(Object[] args) {
        List<WFFlowNode> flows = new ArrayList<>();
        for (Object item : (List<?>) args[0]) {
            DynamicObject bill = (DynamicObject) item;
            WFFlowNode first = null;
            WFFlowNode last = null;
            for (DynamicObject entry : entries(bill)) {
                WFUserTask task = new WFUserTask();
                task.setId(String.valueOf(Rows.id(entry.get("activity"))));
                task.setName(entry.getString("activity.name"));
                WFBillSetting setting = new WFBillSetting();
                setting.setId(task.getId());
                setting.setFormKey(entry.getString("activity.bizobj.id"));
                task.setBillSetting(setting);
                Map<String, String> status = new LinkedHashMap<>();
                status.put("billId", String.valueOf(bill.getPkValue()));
                status.put("status", entry.getString("status"));
                List<Map<String, String>> statusInfo = new ArrayList<>();
                statusInfo.add(status);
                task.getExtProps().put("statusInfo", statusInfo);
                if (last == null) {
                    first = task;
                } else {
                    last.getNextNodes().add(task);
                }
                last = task;
            }
            if (first != null) {
                flows.add(first);
            }
        }
        return flows;
    }

    /** [node] -> the node and the nodes after it as JSON. */
    public static Object turnToPaintableData(Object[] args) {
        return JSON.toJSONString(args[0]);
    }

    private static List<DynamicObject> entries(DynamicObject bill) {
        long billId = Rows.id(bill.getPkValue());
        List<DynamicObject> entries = new ArrayList<>();
        Rows.where("hrcs_activitygroupins", r -> Rows.id(r.get("bizbillid")) == billId)
                .forEach(ins -> entries.addAll(ins.getDynamicObjectCollection("entryentity")));
        return entries;
    }

    private static String flag(DynamicObject entry, String name, String unset) {
        return StringUtils.defaultIfEmpty(entry.getString(name), unset);
    }
}
