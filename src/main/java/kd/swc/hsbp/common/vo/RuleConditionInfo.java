/*
 * Holds a rule as two lists: the conditions, and the formula steps that point at them by name and
 * add brackets and the word that joins each step to the next.
 */
package kd.swc.hsbp.common.vo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A rule: its conditions and the formula that combines them.
 */
public class RuleConditionInfo implements Serializable {

    private static final long serialVersionUID = -5370187230593391742L;

    /**
     * Both lists start empty, so a fresh rule reads as having no conditions; the setters store
     * whatever they are given, null included.
     */
    private List<ConditionInfo> conditionList = new ArrayList<>(10);

    private List<ConditionExpressInfo> conditionExpressList = new ArrayList<>(10);

    public List<ConditionInfo> getConditionList() {
        return conditionList;
    }

    public void setConditionList(List<ConditionInfo> conditionList) {
        this.conditionList = conditionList;
    }

    public List<ConditionExpressInfo> getConditionExpressList() {
        return conditionExpressList;
    }

    public void setConditionExpressList(List<ConditionExpressInfo> conditionExpressList) {
        this.conditionExpressList = conditionExpressList;
    }
}
