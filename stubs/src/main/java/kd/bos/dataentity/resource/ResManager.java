// Stand-in for the host platform API: multi-language texts; here the given text itself, formatted with the arguments.
package kd.bos.dataentity.resource;

import java.util.IllegalFormatException;

public class ResManager {

    private ResManager() {
    }

    /** The text; with arguments, {0}/{1}.. (or %s style) placeholders are replaced by them. */
    public static String loadKDString(String text, String resId, String project, Object... args) {
        if (text == null || args == null || args.length == 0) {
            return text;
        }
        if (text.contains("%")) {
            try {
                return String.format(text, args);
            } catch (IllegalFormatException e) {
                // not a format string: fall through to indexed placeholders
            }
        }
        String result = text;
        for (int i = 0; i < args.length; i++) {
            result = result.replace("{" + i + "}", String.valueOf(args[i]));
        }
        return result;
    }
}
