// Stand-in for the host platform API: a logger; silent, except errors on stderr when -Dstandin.log=true.
package kd.bos.logging;

public class Log {

    private final String name;

    Log(String name) {
        this.name = name;
    }

    /**
     * Info messages are dropped in this stub, whatever standin.log says; the platform logger
     * records them at info level.
     */
    public void info(String msg, Object... args) {
    }

    public void error(String msg) {
        print(msg, null);
    }

    public void error(Throwable t) {
        print(t == null ? null : String.valueOf(t.getMessage()), t);
    }

    public void error(String msg, Throwable t) {
        print(msg, t);
    }

    public void error(String msg, Object... args) {
        Throwable t = args != null && args.length > 0 && args[args.length - 1] instanceof Throwable
                ? (Throwable) args[args.length - 1] : null;
        print(format(msg, args), t);
    }

    private void print(String msg, Throwable t) {
        if (!Boolean.getBoolean("standin.log")) {
            return;
        }
        System.err.println("ERROR " + name + ": " + msg);
        if (t != null) {
            t.printStackTrace(System.err);
        }
    }

    /** Replaces {} placeholders in order and {0}, {1}.. by index. */
    static String format(String msg, Object... args) {
        if (msg == null || args == null || args.length == 0) {
            return msg;
        }
        String result = msg;
        for (int i = 0; i < args.length; i++) {
            result = result.replace("{" + i + "}", String.valueOf(args[i]));
        }
        StringBuilder sb = new StringBuilder();
        int from = 0;
        int argIndex = 0;
        int at;
        while ((at = result.indexOf("{}", from)) >= 0 && argIndex < args.length) {
            sb.append(result, from, at).append(args[argIndex++]);
            from = at + 2;
        }
        return sb.append(result.substring(from)).toString();
    }
}
