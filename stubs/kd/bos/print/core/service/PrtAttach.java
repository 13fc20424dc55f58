// Stand-in for the print service's result: the print task id and one attachment per printed task.
package kd.bos.print.core.service;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PrtAttach implements Serializable {

    private String taskId;
    private final List<AttachDetail> attachDetail = new ArrayList<>();

    public String getTaskId() { return taskId; }
    public void setTaskId(String taskId) { this.taskId = taskId; }
    public List<AttachDetail> getAttachDetail() { return attachDetail; }

    public static class AttachDetail implements Serializable {
        private String attachId;

        public String getAttachId() { return attachId; }
        public void setAttachId(String attachId) { this.attachId = attachId; }
    }
}
