package kd.swc.hsbp.common.enums;

import kd.bos.dataentity.resource.ResManager;

/**
 * Comparison operators of rule conditions, with their display names.
 */
public enum RuleOperatorEnum {

    /**
     * value is the stored operator text; resId together with PROJECT selects the translated
     * display name.
     */
    EQUAL("=", "等于", "RuleOperatorEnum_0"),
    NOT_EQUAL("!=", "不等于", "RuleOperatorEnum_1"),
    GREATER(">", "大于", "RuleOperatorEnum_2"),
    GREATER_EQUAL(">=", "大于等于", "RuleOperatorEnum_3"),
    LESS("<", "小于", "RuleOperatorEnum_4"),
    LESS_EQUAL("<=", "小于等于", "RuleOperatorEnum_5"),
    IN("in", "在范围内", "RuleOperatorEnum_6"),
    NOT_IN("not in", "不在范围内", "RuleOperatorEnum_7"),
    LIKE("like", "包含", "RuleOperatorEnum_8"),
    NOT_LIKE("not like", "不包含", "RuleOperatorEnum_9"),
    IS_NULL("is null", "为空", "RuleOperatorEnum_10"),
    IS_NOT_NULL("is not null", "不为空", "RuleOperatorEnum_11");

    private static final String PROJECT = "swc-hsbp-common";

    private final String value;

    private final String name;

    private final String resId;

    RuleOperatorEnum(String value, String name, String resId) {
        this.value = value;
        this.name = name;
        this.resId = resId;
    }

    public String getValue() {
        return value;
    }

    public String getName() {
        // Loaded on each call, so the name follows the current language.
        return ResManager.loadKDString(name, resId, PROJECT, new Object[0]);
    }

    /**
     * Finds the operator by its stored value ("=", "not in", ...) or by its constant name; case and
     * surrounding blanks are ignored. Returns null for an unknown operator.
     */
    public static RuleOperatorEnum getEnum(String operator) {
        if (operator == null) {
            return null;
        }
        String op = operator.trim();
        for (RuleOperatorEnum item : values()) {
            // Each constant is checked by value, then by constant name, in declaration order. For
            // example, " NOT IN " matches NOT_IN by value, and "not_in" matches it by name.
            if (item.value.equalsIgnoreCase(op) || item.name().equalsIgnoreCase(op)) {
                return item;
            }
        }
        return null;
    }
}
