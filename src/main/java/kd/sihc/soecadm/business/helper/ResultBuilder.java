/*
 * Builds a result map with the keys data, success, errorCode and msg. The two factories fill these
 * keys for a success or a failure. addMsg and put then change that same map in place and return
 * the builder for chaining, and get hands back the map itself.
 */
package kd.sihc.soecadm.business.helper;

import java.util.HashMap;
import java.util.Map;

public class ResultBuilder {
    private final Map res;

    public ResultBuilder(Map res) {
        this.res = res;
    }

    public static ResultBuilder success(Object data) {
        ResultBuilder builder = new ResultBuilder(new HashMap());
        builder.res.put("data", data);
        builder.res.put("success", true);
        // On success, errorCode and msg are set to empty strings, so callers find every key
        // present.
        builder.res.put("errorCode", "");
        builder.res.put("msg", "");
        return builder;
    }

    public static ResultBuilder failed(String errorCode, String msg) {
        ResultBuilder builder = new ResultBuilder(new HashMap());
        builder.res.put("data", null);
        builder.res.put("success", false);
        builder.res.put("errorCode", errorCode);
        builder.res.put("msg", msg);
        return builder;
    }

    public ResultBuilder addMsg(String msg) {
        res.put("msg", msg);
        return this;
    }

    public Map get() {
        return res;
    }

    public ResultBuilder put(String customKey, Object customValue) {
        res.put(customKey, customValue);
        return this;
    }
}
