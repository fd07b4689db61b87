package kd.swc.hsbp.common.history.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Constants of the history base data model.
 */
public class SWCHisBaseConstants {

    /**
     * 数据状态：待生效
     */
    public static final String DATA_STATUS_WAIT = "0";

    /**
     * 数据状态：生效中
     */
    public static final String DATA_STATUS_EFFECTING = "1";

    /**
     * 数据状态：已失效
     */
    public static final String DATA_STATUS_EXPIRED = "2";

    private SWCHisBaseConstants() {
    }

    /**
     * The data statuses of the versions that count: waiting, effective and expired. Discarded rows
     * ("-1") and history copies ("-2") are left out.
     */
    public static List<String> getValidStatus() {
        // Returns a new list on each call, so callers may change it. The order is waiting,
        // effective, expired.
        List<String> status = new ArrayList<>(3);
        status.add(DATA_STATUS_WAIT);
        status.add(DATA_STATUS_EFFECTING);
        status.add(DATA_STATUS_EXPIRED);
        return status;
    }
}
