// Stand-in for the host platform API: the server time.
package kd.bos.servicehelper;

import java.util.Date;

import kd.bos.service.TimeService;

public class TimeServiceHelper {

    private TimeServiceHelper() {
    }

    public static Date now() {
        return new TimeService().now();
    }
}
