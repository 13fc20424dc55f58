// Stand-in for the workflow engine's flow node: extension properties and following nodes.
package kd.bos.workflow.engine.dynprocess.freeflow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WFFlowNode extends WFFlowElement {

    private final Map<String, Object> extProps = new HashMap<>();
    private List<WFFlowNode> nextNodes = new ArrayList<>();

    public Map<String, Object> getExtProps() { return extProps; }
    public List<WFFlowNode> getNextNodes() { return nextNodes; }
    public void setNextNodes(List<WFFlowNode> nextNodes) { this.nextNodes = nextNodes; }
}
