// Stand-in for the HR master-data attached-tab service: saves person info rows (base, contact,
// education, candidate) into the store under their own entities.
package kd.hrmp.hcf.business.attachedtable.servicehelper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public final class AttachedTabServiceHelper {

    private AttachedTabServiceHelper() {
    }

    /** Saves the rows as their current version. */
    public static void updateAttachedTab(DynamicObject[] rows) {
        save(rows);
    }

    /** Saves the rows through the history-version path (kept as plain saves here). */
    public static void executeHisUpdate(DynamicObject[] rows) {
        save(rows);
    }

    private static void save(DynamicObject[] rows) {
        for (DynamicObject row : rows) {
            new HRBaseServiceHelper(row.getDataEntityType().getName()).saveOne(row);
        }
    }
}
