// Stand-in for the platform's request context: current user, org, trace id, session id and language.
package kd.bos.context;

import java.util.UUID;

import kd.bos.lang.Lang;

/**
 * Keeps one context per thread, created on first get with a fixed user and org and fresh random
 * ids; set(null) installs a new default context.
 */
public class RequestContext {

    private static final ThreadLocal<RequestContext> CURRENT = ThreadLocal.withInitial(RequestContext::new);

    private long currUserId = 1L;
    private String userName = "admin";
    private long orgId = 100000L;
    private String traceId = UUID.randomUUID().toString().replace("-", "");
    private String globalSessionId = UUID.randomUUID().toString();
    private Lang lang = Lang.get();

    public static RequestContext get() {
        return CURRENT.get();
    }

    /** Makes ctx the current context of this thread (tests, thread pools, the scheduler). */
    public static void set(RequestContext ctx) {
        CURRENT.set(ctx == null ? new RequestContext() : ctx);
    }

    public RequestContext copy() {
        RequestContext c = new RequestContext();
        c.currUserId = currUserId;
        c.userName = userName;
        c.orgId = orgId;
        c.traceId = traceId;
        c.globalSessionId = globalSessionId;
        c.lang = lang;
        return c;
    }

    public long getCurrUserId() { return currUserId; }
    public void setCurrUserId(long id) { this.currUserId = id; }
    public String getUserName() { return userName; }
    public long getOrgId() { return orgId; }
    public String getTraceId() { return traceId; }
    public String getGlobalSessionId() { return globalSessionId; }
    public Lang getLang() { return lang; }
    public void setLang(Lang lang) { this.lang = lang; }
}
