// Stand-in for the HR base platform: the list fields a tree node click filters (tree field -> list field).
package kd.hr.hbp.common.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class HRFilterFieldInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private final List<HRFilterFieldItemInfo> items;

    public HRFilterFieldInfo(List<HRFilterFieldItemInfo> items) {
        this.items = items == null ? new ArrayList<HRFilterFieldItemInfo>() : items;
    }

    public List<HRFilterFieldItemInfo> getItems() {
        return items;
    }
}
