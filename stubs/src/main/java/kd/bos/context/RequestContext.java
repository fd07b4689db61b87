// Stand-in for the host platform API: the request context of the current thread (fixed tenant, account and user).
package kd.bos.context;

import java.util.UUID;

public class RequestContext {

    private static final ThreadLocal<RequestContext> CURRENT = new ThreadLocal<>();

    private String tenantId = "tenant";
    private String accountId = "account";
    private long currUserId = 1L;
    private String traceId = UUID.randomUUID().toString().replace("-", "");

    public RequestContext() {
    }

    /** The context of this thread; a thread without one gets the fixed default context. */
    public static RequestContext get() {
        return getOrCreate();
    }

    public static RequestContext getOrCreate() {
        RequestContext ctx = CURRENT.get();
        if (ctx == null) {
            ctx = new RequestContext();
            CURRENT.set(ctx);
        }
        return ctx;
    }

    public static void set(RequestContext ctx) {
        CURRENT.set(ctx);
    }

    /** Sets a copy of the context as this thread's context and returns it. */
    public static RequestContext copyAndSet(RequestContext ctx) {
        RequestContext copy = new RequestContext();
        if (ctx != null) {
            copy.tenantId = ctx.tenantId;
            copy.accountId = ctx.accountId;
            copy.currUserId = ctx.currUserId;
            copy.traceId = ctx.traceId;
        }
        CURRENT.set(copy);
        return copy;
    }

    public String getTenantId() {
        return tenantId;
    }

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public long getCurrUserId() {
        return currUserId;
    }

    public void setCurrUserId(long currUserId) {
        this.currUserId = currUserId;
    }

    public String getTraceId() {
        return traceId;
    }

    public void setTraceId(String traceId) {
        this.traceId = traceId;
    }
}
