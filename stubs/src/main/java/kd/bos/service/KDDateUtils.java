// Stand-in for the host platform API: date helpers; the platform time zone is the JVM default.
package kd.bos.service;

import java.util.TimeZone;

public class KDDateUtils {

    private KDDateUtils() {
    }

    public static TimeZone getTimeZone() {
        return TimeZone.getDefault();
    }
}
