package kd.swc.hsbp.common.util;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * String helpers. A string is empty when it is null or has no characters; blanks are not empty.
 */
public class SWCStringUtils {

    private SWCStringUtils() {
    }

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }

    public static boolean equals(String str1, String str2) {
        return str1 == null ? str2 == null : str1.equals(str2);
    }

    /**
     * The text of an exception as written to an error log: its class and message followed by the
     * stack trace, causes included.
     */
    public static String formatException(Throwable throwable) {
        // A null throwable gives an empty text rather than an exception.
        if (throwable == null) {
            return "";
        }
        StringWriter writer = new StringWriter();
        // Closing the writer flushes the trace into the StringWriter before it is read.
        try (PrintWriter printWriter = new PrintWriter(writer)) {
            throwable.printStackTrace(printWriter);
        }
        return writer.toString();
    }
}
