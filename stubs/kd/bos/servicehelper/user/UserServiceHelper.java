// Stand-in for the platform's user service helper: answers from the current request context.
package kd.bos.servicehelper.user;

import kd.bos.context.RequestContext;

public final class UserServiceHelper {

    private UserServiceHelper() {
    }

    public static long getCurrentUserId() {
        return RequestContext.get().getCurrUserId();
    }

    /** The main org of the current user is the context's org; other users have none known (0). */
    public static long getUserMainOrgId(long userId) {
        RequestContext ctx = RequestContext.get();
        return userId == ctx.getCurrUserId() ? ctx.getOrgId() : 0L;
    }
}
