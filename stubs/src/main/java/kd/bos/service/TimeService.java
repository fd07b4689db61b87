// Stand-in for the host platform API: the server time.
package kd.bos.service;

import java.util.Date;

public class TimeService {

    public Date now() {
        return new Date();
    }
}
