package kd.swc.hsbp.common.vo;

import java.io.Serializable;

/**
 * One step of a rule formula: the condition it refers to, its brackets and the logical operator
 * joining it to the next step.
 */
public class ConditionExpressInfo implements Serializable {

    private static final long serialVersionUID = 6020925806224574312L;

    /**
     * 条件名称，对应 ConditionInfo 的 name
     */
    private String name;

    /**
     * Brackets are per step. The rule "(c1 and c2)" is two steps: {c1, "(", "", "and"} and {c2,
     * "", ")", ""}.
     */
    private String leftBracket;

    private String rightBracket;

    /**
     * 逻辑符：and、or
     */
    private String logical;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLeftBracket() {
        return leftBracket;
    }

    public void setLeftBracket(String leftBracket) {
        this.leftBracket = leftBracket;
    }

    public String getRightBracket() {
        return rightBracket;
    }

    public void setRightBracket(String rightBracket) {
        this.rightBracket = rightBracket;
    }

    public String getLogical() {
        return logical;
    }

    public void setLogical(String logical) {
        this.logical = logical;
    }
}
