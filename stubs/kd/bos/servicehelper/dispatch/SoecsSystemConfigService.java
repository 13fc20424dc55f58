// Stand-in for the soecs system-setting service: reads the setting row of the in-memory store
// (entity soecs_systemconfig, check boxes enablesihc and ifendstatus; the code names no entity here).
package kd.bos.servicehelper.dispatch;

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
        return Rows.where("soecs_systemconfig", r -> true).stream().anyMatch(r -> r.getBoolean(field));
    }
}
