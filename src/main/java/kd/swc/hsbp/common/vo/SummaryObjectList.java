/*
 * Ordered container of summary entries whose list is kept non-null, so callers can iterate it
 * without a check.
 */
package kd.swc.hsbp.common.vo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The items of a base data summary, in display order.
 */
public class SummaryObjectList implements Serializable {

    private static final long serialVersionUID = -2620983164452370541L;

    private List<SummaryObject> summaryList = new ArrayList<>(10);

    public List<SummaryObject> getSummaryList() {
        return summaryList;
    }

    public void setSummaryList(List<SummaryObject> summaryList) {
        // A null argument swaps in a fresh empty list instead of storing null.
        this.summaryList = summaryList == null ? new ArrayList<>(10) : summaryList;
    }
}
