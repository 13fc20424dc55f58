// Stand-in for the workflow engine's flow element (the engine is not rebuilt): plain data.
package kd.bos.workflow.engine.dynprocess.freeflow;

import java.io.Serializable;

public class WFFlowElement implements Serializable {

    private String id;
    private String name;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
}
