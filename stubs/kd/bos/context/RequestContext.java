// Stand-in for the platform's request context: current user, org, trace id, language, account and tenant (settable).
package kd.bos.context;

import java.util.UUID;

import kd.bos.lang.Lang;

public class RequestContext {

    private static final ThreadLocal<RequestContext> CURRENT = ThreadLocal.withInitial(RequestContext::new);

    private long currUserId = 1L;
    private String userName = "admin";
    private long orgId = 100000L;
    private String traceId = UUID.randomUUID().toString().replace("-", "");
    private String globalSessionId = UUID.randomUUID().toString();
    private String accountId = "local";
    private String tenantId = "local";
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
        c.accountId = accountId;
        c.tenantId = tenantId;
        c.lang = lang;
        return c;
    }

    public String getUserId() { return String.valueOf(currUserId); }
    public long getCurrUserId() { return currUserId; }
    public void setCurrUserId(long id) { this.currUserId = id; }
    public String getUserName() { return userName; }
    public void setUserName(String userName) { this.userName = userName; }
    public long getOrgId() { return orgId; }
    public void setOrgId(long orgId) { this.orgId = orgId; }
    public String getTraceId() { return traceId; }
    public void setTraceId(String traceId) { this.traceId = traceId; }
    public String getGlobalSessionId() { return globalSessionId; }
    public String getAccountId() { return accountId; }
    public void setAccountId(String accountId) { this.accountId = accountId; }
    public String getTenantId() { return tenantId; }
    public void setTenantId(String tenantId) { this.tenantId = tenantId; }
    public Lang getLang() { return lang; }
    public void setLang(Lang lang) { this.lang = lang; }
}
