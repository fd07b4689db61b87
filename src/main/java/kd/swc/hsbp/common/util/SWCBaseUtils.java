package kd.swc.hsbp.common.util;

import java.io.IOException;

import kd.bos.exception.KDBizException;

/**
 * Conversions between beans and JSON text.
 */
public class SWCBaseUtils {

    private SWCBaseUtils() {
    }

    /**
     * Reads the JSON text into a new object of the class; empty text gives null.
     */
    public static Object json2Pojo(Class<?> clazz, String json) {
        // null or empty text gives null without parsing; text that cannot be parsed raises
        // KDBizException.
        if (SWCStringUtils.isEmpty(json)) {
            return null;
        }
        try {
            return SWCJSONUtils.cast(json, clazz);
        } catch (IOException e) {
            throw new KDBizException("json2Pojo: " + e.getMessage());
        }
    }

    /**
     * Writes the object as JSON text; null gives null.
     */
    public static String pojo2Json(Object obj) {
        // A write failure raises KDBizException with the cause's message.
        if (obj == null) {
            return null;
        }
        try {
            return SWCJSONUtils.toString(obj);
        } catch (IOException e) {
            throw new KDBizException("pojo2Json: " + e.getMessage());
        }
    }
}
