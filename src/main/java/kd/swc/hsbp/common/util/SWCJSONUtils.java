package kd.swc.hsbp.common.util;

import java.io.IOException;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

/**
 * JSON conversion on Jackson: @JsonIgnore and the other Jackson annotations apply; properties
 * without a setter are read back through their field, unknown properties are skipped.
 */
public class SWCJSONUtils {

    /**
     * One shared mapper is configured once and only read afterwards. Extra JSON keys are skipped,
     * and a bean without properties writes as {} instead of failing.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
            .configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false);

    private SWCJSONUtils() {
    }

    public static String toString(Object obj) throws IOException {
        return MAPPER.writeValueAsString(obj);
    }

    public static <T> T cast(String json, Class<T> clazz) throws IOException {
        // A null text gives null rather than an exception.
        if (json == null) {
            return null;
        }
        return MAPPER.readValue(json, clazz);
    }
}
