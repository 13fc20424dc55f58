// Stand-in for the SDK's app configuration of the cadre-appointment app: settings read from the app-parameter rows of the store.
package kd.sdk.sihc.soecadm.business.service.config;

import kd.sihc.soebs.business.util.AppParamUtil;

/**
 * Settings are the "soecadm" app parameters (rows of the sibling module's parameter entity):
 * "isshowexceedprocess", "orgprocessrule", "isretainfulljob" and "isretainpartjob".
 */
public class AppConfigService {

    private static final String APP = "soecadm";

    /** Whether only org-process records whose end date is still ahead are shown; false when unset. */
    public Boolean getIsShowExceedProcess() {
        Boolean value = toBoolean(AppParamUtil.getAppParam(APP, null, "isshowexceedprocess"));
        return value != null && value;
    }

    /** The org-process rule ("1": flags cleared, "2": flags set from the employees' org processes); null when unset. */
    public String getOrgProcessRule() {
        Object value = AppParamUtil.getAppParam(APP, null, "orgprocessrule");
        return value == null ? null : String.valueOf(value);
    }

    private static Boolean toBoolean(Object value) {
        if (value == null) {
            return null;
        }
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        String text = String.valueOf(value).trim();
        return "true".equalsIgnoreCase(text) || "1".equals(text);
    }
}
