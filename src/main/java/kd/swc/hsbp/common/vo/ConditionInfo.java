package kd.swc.hsbp.common.vo;

import java.io.Serializable;

/**
 * One condition of a rule: the parameter, the comparison operator and the compared value, each
 * with its display text.
 */
public class ConditionInfo implements Serializable {

    private static final long serialVersionUID = -1467335205738411259L;

    /**
     * 条件标识，与公式中的条件名称对应
     */
    private String name;

    /**
     * The parameter text shown between 【 and 】 in the expression view.
     */
    private String displayParam;

    /**
     * 比较符，取值见 RuleOperatorEnum
     */
    private String operators;

    /**
     * May be absent for operators that take no value, such as "is null".
     */
    private String displayValue;

    /**
     * When two conditions share a name, the expression view uses the first.
     */
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDisplayParam() {
        return displayParam;
    }

    public void setDisplayParam(String displayParam) {
        this.displayParam = displayParam;
    }

    public String getOperators() {
        return operators;
    }

    public void setOperators(String operators) {
        this.operators = operators;
    }

    public String getDisplayValue() {
        return displayValue;
    }

    public void setDisplayValue(String displayValue) {
        this.displayValue = displayValue;
    }
}
