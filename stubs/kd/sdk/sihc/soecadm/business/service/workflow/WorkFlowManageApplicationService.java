// Stand-in for the SDK's workflow management service: reads the progress of activities from the activity bills in the store (no workflow engine).
package kd.sdk.sihc.soecadm.business.service.workflow;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.workflow.engine.dynprocess.freeflow.WFFlowNode;
import kd.bos.workflow.engine.dynprocess.freeflow.WFUserTask;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * The activities are the rows of hrcs_activity; each names the entity of its activity bills in
 * "bizobj". An activity has reached an item (a soecadm_apprem row) when a bill of that entity
 * holds the item (header "appremid" or an entry row "perpositionentity.appremid"); the bill's
 * "activitystatus" tells its state: "0" or "3" in progress, "1" done, "2" terminated. The planned
 * order of the activities is that of the item's hrcs_activitygroupins entries.
 */
public class WorkFlowManageApplicationService {

    private static final String TERMINATED = "2";

    /** Ids of the activities in progress on any of the items, in the order met. */
    public List<Long> getFrontActivityInProgress(DynamicObject[] appRems) {
        return activityIds(appRems, false);
    }

    /** Ids of the activities in progress or terminated on any of the items. */
    public List<Long> getFrontActivityInProgressOrTerminate(DynamicObject[] appRems) {
        return activityIds(appRems, true);
    }

    /** Item id to the ids of the activities in progress on it (an empty set when none). */
    public Map<Long, Set<Long>> getAllActivityIdsByBill(DynamicObject[] appRems) {
        Map<Long, Set<Long>> result = new LinkedHashMap<>(16);
        if (appRems == null) {
            return result;
        }
        for (DynamicObject appRem : appRems) {
            result.put(appRem.getLong("id"), new LinkedHashSet<>());
        }
        for (ItemActivity state : itemActivities(appRems)) {
            if (inProgress(state.status)) {
                result.get(state.appRemId).add(state.activityId);
            }
        }
        return result;
    }

    /**
     * How the other activity stands to the activity in the items' planned process: "1" it comes
     * before, "2" it comes after, "3" both at the same place, "0" not both planned. The first item
     * that plans both decides.
     */
    public String getActivityRelationByBillsAndIds(DynamicObject[] appRems, Long activityId, Long otherActivityId) {
        if (appRems == null || appRems.length == 0 || activityId == null || otherActivityId == null) {
            return "0";
        }
        List<Long> ids = new ArrayList<>(appRems.length);
        for (DynamicObject appRem : appRems) {
            ids.add(appRem.getLong("id"));
        }
        DynamicObject[] groups = new HRBaseServiceHelper("hrcs_activitygroupins")
                .loadDynamicObjectArray(new QFilter[]{new QFilter("bizbillid", "in", ids)});
        for (DynamicObject group : groups) {
            Integer own = null;
            Integer other = null;
            int index = 0;
            for (DynamicObject entry : group.getDynamicObjectCollection("entryentity")) {
                index++;
                if (!"1".equals(entry.getString("status"))) {
                    continue;
                }
                int seq = entry.getInt("seq") > 0 ? entry.getInt("seq") : index;
                long id = entry.getLong("activity");
                if (id == activityId && own == null) {
                    own = seq;
                } else if (id == otherActivityId && other == null) {
                    other = seq;
                }
            }
            if (own != null && other != null) {
                return other < own ? "1" : other > own ? "2" : "3";
            }
        }
        return "0";
    }

    /**
     * Merges the flow graphs of several bills of one kind into the first: nodes of equal id are one
     * node, nodes only in a later graph are added. With type 1 a merged node lists the "statusInfo"
     * of every bill; otherwise it keeps the first bill's. Null when no graph is given.
     */
    public WFFlowNode mergeFlowNodeWithSameType(List<WFFlowNode> flowNodes, int type) {
        if (flowNodes == null || flowNodes.isEmpty()) {
            return null;
        }
        WFFlowNode merged = flowNodes.get(0);
        for (int i = 1; i < flowNodes.size(); i++) {
            mergeInto(merged, flowNodes.get(i), type == 1, new HashSet<>());
        }
        return merged;
    }

    /** Joins the graphs of different kinds (appointment, removal) under one start node. */
    public WFFlowNode mergeFlowNodeWithDifferentType(List<WFFlowNode> flowNodes) {
        WFFlowNode root = new WFFlowNode();
        root.setId("merged");
        List<WFFlowNode> next = new ArrayList<>();
        if (flowNodes != null) {
            for (WFFlowNode node : flowNodes) {
                if (node != null) {
                    next.add(node);
                }
            }
        }
        root.setNextNodes(next);
        return root;
    }

    /** Leaves only user-task nodes below the given node: other nodes (submit, gateways) are replaced by their followers. */
    public void removeSubmitAndGateWayNode(WFFlowNode flowNode) {
        if (flowNode != null) {
            keepUserTasks(flowNode, new HashSet<>());
        }
    }

    /**
     * Marks every user-task node of the graph with "activityStatus" "1" when its activity is one of
     * the given ones and "0" otherwise, so all bills show one progress. A node's activity is its
     * "activityId" property, else the activity whose bill entity is the node's form.
     */
    public void resetFlowNodeStatusForConsistentProgress(WFFlowNode flowNode, List<Long> activityIds) {
        if (flowNode == null) {
            return;
        }
        Map<String, Long> activityByEntity = new LinkedHashMap<>();
        for (DynamicObject activity : activities()) {
            activityByEntity.putIfAbsent(entityOf(activity), activity.getLong("id"));
        }
        markProgress(flowNode, activityIds == null ? new ArrayList<>() : activityIds, activityByEntity, new HashSet<>());
    }

    private List<Long> activityIds(DynamicObject[] appRems, boolean withTerminated) {
        Set<Long> ids = new LinkedHashSet<>();
        for (ItemActivity state : itemActivities(appRems)) {
            if (inProgress(state.status) || (withTerminated && TERMINATED.equals(state.status))) {
                ids.add(state.activityId);
            }
        }
        return new ArrayList<>(ids);
    }

    private static boolean inProgress(String status) {
        return "0".equals(status) || "3".equals(status);
    }

    /** Activity and bill state of every activity bill that holds one of the items. */
    private static List<ItemActivity> itemActivities(DynamicObject[] appRems) {
        List<ItemActivity> result = new ArrayList<>();
        if (appRems == null || appRems.length == 0) {
            return result;
        }
        Set<Long> itemIds = new HashSet<>();
        Set<Long> regIds = new LinkedHashSet<>();
        for (DynamicObject appRem : appRems) {
            itemIds.add(appRem.getLong("id"));
            regIds.add(appRem.getLong("appremregid"));
        }
        Map<String, List<Long>> activitiesByEntity = new LinkedHashMap<>();
        for (DynamicObject activity : activities()) {
            String entity = entityOf(activity);
            if (entity != null && !entity.isEmpty()) {
                activitiesByEntity.computeIfAbsent(entity, k -> new ArrayList<>()).add(activity.getLong("id"));
            }
        }
        for (Map.Entry<String, List<Long>> entity : activitiesByEntity.entrySet()) {
            DynamicObject[] bills = new HRBaseServiceHelper(entity.getKey())
                    .loadDynamicObjectArray(new QFilter[]{new QFilter("appremregid", "in", new ArrayList<>(regIds))});
            for (DynamicObject bill : bills) {
                long activityId = bill.getLong("activityid") != 0L ? bill.getLong("activityid") : entity.getValue().get(0);
                String status = bill.getString("activitystatus");
                for (Long itemId : itemsOf(bill)) {
                    if (itemIds.contains(itemId)) {
                        result.add(new ItemActivity(itemId, activityId, status));
                    }
                }
            }
        }
        return result;
    }

    private static Set<Long> itemsOf(DynamicObject bill) {
        Set<Long> items = new LinkedHashSet<>();
        if (bill.getLong("appremid") != 0L) {
            items.add(bill.getLong("appremid"));
        }
        if (bill.containsProperty("perpositionentity")) {
            for (DynamicObject row : bill.getDynamicObjectCollection("perpositionentity")) {
                items.add(row.getLong("appremid"));
            }
        }
        return items;
    }

    private static DynamicObject[] activities() {
        return new HRBaseServiceHelper("hrcs_activity").loadDynamicObjectArray(new QFilter[0]);
    }

    /** Entity number of the activity's bills: its business object's id, or its number when the id is numeric. */
    private static String entityOf(DynamicObject activity) {
        String entity = activity.getString("bizobj.id");
        if (entity == null || entity.isEmpty() || entity.chars().allMatch(Character::isDigit)) {
            entity = activity.getString("bizobj.number");
        }
        return entity;
    }

    @SuppressWarnings("unchecked")
    private static void mergeInto(WFFlowNode target, WFFlowNode source, boolean listAll, Set<WFFlowNode> seen) {
        if (!seen.add(source)) {
            return;
        }
        if (listAll) {
            Object sourceInfo = source.getExtProps().get("statusInfo");
            Object targetInfo = target.getExtProps().get("statusInfo");
            if (sourceInfo instanceof List && targetInfo instanceof List) {
                List<Object> joined = new ArrayList<>((List<Object>) targetInfo);
                joined.addAll((List<Object>) sourceInfo);
                target.getExtProps().put("statusInfo", joined);
            } else if (sourceInfo != null && targetInfo == null) {
                target.getExtProps().put("statusInfo", sourceInfo);
            }
        }
        for (WFFlowNode child : source.getNextNodes()) {
            WFFlowNode same = null;
            for (WFFlowNode candidate : target.getNextNodes()) {
                if (candidate.getId() != null && candidate.getId().equals(child.getId())) {
                    same = candidate;
                    break;
                }
            }
            if (same == null) {
                target.getNextNodes().add(child);
            } else {
                mergeInto(same, child, listAll, seen);
            }
        }
    }

    private static void keepUserTasks(WFFlowNode node, Set<WFFlowNode> seen) {
        if (!seen.add(node)) {
            return;
        }
        List<WFFlowNode> kept = new ArrayList<>();
        for (WFFlowNode child : node.getNextNodes()) {
            collectUserTasks(child, kept, new HashSet<>());
        }
        node.setNextNodes(kept);
        for (WFFlowNode child : kept) {
            keepUserTasks(child, seen);
        }
    }

    private static void collectUserTasks(WFFlowNode node, List<WFFlowNode> out, Set<WFFlowNode> seen) {
        if (!seen.add(node)) {
            return;
        }
        if (node instanceof WFUserTask) {
            if (!out.contains(node)) {
                out.add(node);
            }
            return;
        }
        for (WFFlowNode child : node.getNextNodes()) {
            collectUserTasks(child, out, seen);
        }
    }

    private static void markProgress(WFFlowNode node, List<Long> activityIds, Map<String, Long> activityByEntity,
            Set<WFFlowNode> seen) {
        if (!seen.add(node)) {
            return;
        }
        if (node instanceof WFUserTask) {
            Object own = node.getExtProps().get("activityId");
            Long activityId = own != null ? Long.valueOf(DynamicObject.toLong(own)) : null;
            WFUserTask task = (WFUserTask) node;
            if (activityId == null && task.getBillSetting() != null) {
                activityId = activityByEntity.get(task.getBillSetting().getFormKey());
            }
            node.getExtProps().put("activityStatus", activityId != null && activityIds.contains(activityId) ? "1" : "0");
        }
        for (WFFlowNode child : node.getNextNodes()) {
            markProgress(child, activityIds, activityByEntity, seen);
        }
    }

    /** One activity bill's state on one item. */
    private record ItemActivity(long appRemId, long activityId, String status) {
    }
}
