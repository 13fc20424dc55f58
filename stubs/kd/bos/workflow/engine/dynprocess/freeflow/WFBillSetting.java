// Stand-in for the workflow engine's bill setting of a user task: the form key and id of its page.
package kd.bos.workflow.engine.dynprocess.freeflow;

import java.io.Serializable;

public class WFBillSetting implements Serializable {

    private String id;
    private String formKey;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getFormKey() { return formKey; }
    public void setFormKey(String formKey) { this.formKey = formKey; }
}
