// Stand-in for the soecs system-setting service: reads the setting row of the in-memory store
// (entity soecs_systemconfig, check boxes enablesihc and ifendstatus; the code names no entity here).
package kd.bos.servicehelper.dispatch;

import kd.bos.orm.store.MemoryStore;

public final class SoecsSystemConfigService {

    private SoecsSystemConfigService() {
    }

    /** [] -> whether cadre management is enabled (false when unset). */
    public static Object enableSihc(Object[] args) {
        return flag("enablesihc");
    }

    /** [] -> whether an approved state counts as finished (false when unset). */
    public static Object getIfEndStatus(Object[] args) {
        return flag("ifendstatus");
    }

    private static Boolean flag(String field) {
        return MemoryStore.rows("soecs_systemconfig").stream().anyMatch(r -> r.getBoolean(field));
    }
}
