// Stand-in for the host platform API: binds a request context to the current (worker) thread.
package kd.bos.context;

public class RequestContextThreadBinder {

    private RequestContextThreadBinder() {
    }

    public static void bind(RequestContext ctx) {
        RequestContext.set(ctx);
    }
}
