// Stand-in for the sibling module's app configuration: settings read from the app-parameter rows.
package kd.sihc.soebs.business.domain.config;

import org.apache.commons.lang3.tuple.Pair;

import kd.sihc.soebs.business.util.AppParamUtil;

public class AppConfigService {

    private static final AppConfigService INSTANCE = new AppConfigService();

    public static AppConfigService getInstance() {
        return INSTANCE;
    }

    /**
     * Whether a full-time (left) and a part-time (right) post is kept on appointment: the soebs
     * parameters "isretainfulljob" and "isretainpartjob" (null when unset).
     */
    public Pair<Boolean, Boolean> isReserve() {
        return Pair.of(toBoolean(AppParamUtil.getAppParam("soebs", null, "isretainfulljob")),
                toBoolean(AppParamUtil.getAppParam("soebs", null, "isretainpartjob")));
    }

    private static Boolean toBoolean(Object value) {
        if (value == null) {
            return null;
        }
        String text = String.valueOf(value);
        return "true".equalsIgnoreCase(text) || "1".equals(text);
    }
}
