// Stand-in for the HR permission result of dimension values (all, or the granted value ids).
package kd.hr.hbp.common.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DimValueResult implements Serializable {

    private boolean all;
    private List<Object> dimValueIds = new ArrayList<>();

    public boolean isAll() { return all; }
    public void setAll(boolean all) { this.all = all; }
    public List<Object> getDimValueIds() { return dimValueIds; }
    public void setDimValueIds(List<Object> dimValueIds) { this.dimValueIds = dimValueIds; }
}
