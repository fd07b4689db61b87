/*
 * A single summary entry with three settable string properties (field key, caption and display
 * value), so it can be filled from JSON such as {"key":…,"name":…,"value":…}.
 */
package kd.swc.hsbp.common.vo;

import java.io.Serializable;

/**
 * One item of a base data summary: field key, caption and display value.
 */
public class SummaryObject implements Serializable {

    private static final long serialVersionUID = 3904125316071427015L;

    private String key;

    private String name;

    private String value;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
