// Stand-in for the SDK's tab descriptor of the appointment record page: level, parent, name, key, report form and order.
package kd.sdk.sihc.soecadm.dto;

import java.io.Serializable;

public class TabEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    private final int level;
    /** Key of the tab container holding this tab. */
    private final String tabAp;
    private final String tabName;
    private final String number;
    /** Form shown in the tab ("" for a tab that only groups child tabs). */
    private final String formId;
    private final boolean hasChild;
    /** Number of the parent tab ("" on level 1). */
    private final String upTabNumber;
    /** Activity of the tab (0 when none). */
    private final long activityId;
    private final int index;

    public TabEntity(int level, String tabAp, String tabName, String number, String formId, boolean hasChild,
            String upTabNumber, long activityId, int index) {
        this.level = level;
        this.tabAp = tabAp;
        this.tabName = tabName;
        this.number = number;
        this.formId = formId;
        this.hasChild = hasChild;
        this.upTabNumber = upTabNumber;
        this.activityId = activityId;
        this.index = index;
    }

    public int getLevel() {
        return level;
    }

    public String getTabName() {
        return tabName;
    }

    public String getNumber() {
        return number;
    }

    public boolean isHasChild() {
        return hasChild;
    }

    public String getUpTabNumber() {
        return upTabNumber;
    }

    public int getIndex() {
        return index;
    }
}
