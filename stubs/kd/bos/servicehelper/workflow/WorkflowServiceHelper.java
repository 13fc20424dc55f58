// Stand-in for the platform's workflow service (the engine is not rebuilt): keeps each call
// and answers plainly: every bill has one process for the asked operation; abandoning is recorded.
package kd.bos.servicehelper.workflow;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.workflow.engine.dynprocess.freeflow.WFFlowElement;

public final class WorkflowServiceHelper {

    private static final List<String> CALLS = Collections.synchronizedList(new ArrayList<>());

    private WorkflowServiceHelper() {
    }

    /** One process element named after the bill's entity and the operation. */
    public static List<WFFlowElement> getProcessElements(DynamicObject bill, String operation) {
        String entity = bill.getDataEntityType().getName();
        CALLS.add("getProcessElements " + entity + "/" + bill.getPkValue() + "/" + operation);
        WFFlowElement process = new WFFlowElement();
        process.setId(entity + "_" + operation);
        process.setName(entity + " " + operation);
        List<WFFlowElement> list = new ArrayList<>();
        list.add(process);
        return list;
    }

    public static void abandonByBusienssKey(String businessKey) {
        CALLS.add("abandonByBusienssKey " + businessKey);
    }
}
