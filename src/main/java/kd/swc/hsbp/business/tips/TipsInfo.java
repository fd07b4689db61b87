/*
 * Carries the tip for one control: its key, the multi-language parts of the text and the delimiter
 * placed between those parts.
 */
package kd.swc.hsbp.business.tips;

import java.util.ArrayList;
import java.util.List;

import kd.swc.hsbp.common.entity.SWCI18NParam;

/**
 * 控件提示信息：控件标识、提示内容（多语言）及内容之间的分隔符
 */
public class TipsInfo {

    private String key;

    private List<SWCI18NParam> contents;

    private String delimiter;

    public TipsInfo(String key, List<SWCI18NParam> contents, String delimiter) {
        this.key = key;
        this.contents = contents;
        this.delimiter = delimiter;
    }

    public String getKey() {
        return key;
    }

    public List<SWCI18NParam> getContents() {
        // Null contents read as an empty list that is created on each call and not stored, while a
        // non-null list is returned as is.
        return contents == null ? new ArrayList<>() : contents;
    }

    public String getDelimiter() {
        // A null delimiter reads as an empty string, so callers never receive null.
        return delimiter == null ? "" : delimiter;
    }
}
