// Stand-in for the print service's task: a template id and the bill ids to print with it.
package kd.bos.print.api;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PrintTask implements Serializable {

    private String tplId;
    private List<Object> pkIds = new ArrayList<>();

    public String getTplId() { return tplId; }
    public void setTplId(String tplId) { this.tplId = tplId; }
    public List<Object> getPkIds() { return pkIds; }
    public void setPkIds(List<Object> pkIds) { this.pkIds = pkIds; }
}
