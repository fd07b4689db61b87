package kd.swc.hsbp.common.util;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Date formatting and parsing.
 */
public class SWCDateTimeUtils {

    public static final String DATE_TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";

    public static final String DATE_PATTERN = "yyyy-MM-dd";

    /**
     * Longer patterns come first. Each try must consume the whole text, so "2026-06-30 08:15"
     * fails the first at index 16 and matches the second.
     */
    private static final String[] PARSE_PATTERNS = {DATE_TIME_PATTERN, "yyyy-MM-dd HH:mm", DATE_PATTERN};

    private SWCDateTimeUtils() {
    }

    /**
     * Formats the date with the pattern in the default time zone; a null date gives null.
     */
    public static String format(Date date, String pattern) {
        return format(date, pattern, null);
    }

    /**
     * Formats the date with the pattern in the given time zone, or in the default one when the
     * zone is null; a null date gives null.
     */
    public static String format(Date date, String pattern, TimeZone timeZone) {
        if (date == null) {
            return null;
        }
        // An empty pattern means DATE_TIME_PATTERN here, while parseDate(text, pattern) falls back
        // to DATE_PATTERN.
        SimpleDateFormat format = new SimpleDateFormat(SWCStringUtils.isEmpty(pattern) ? DATE_TIME_PATTERN : pattern);
        if (timeZone != null) {
            format.setTimeZone(timeZone);
        }
        return format.format(date);
    }

    /**
     * Parses a date written as "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm" or "yyyy-MM-dd".
     */
    public static Date parseDate(String text) throws ParseException {
        if (text == null) {
            throw new ParseException("null", 0);
        }
        String value = text.trim();
        ParseException last = null;
        for (String pattern : PARSE_PATTERNS) {
            try {
                return parse(value, pattern);
            } catch (ParseException e) {
                last = e;
            }
        }
        // This is the failure of "yyyy-MM-dd", the last pattern tried. It is non-null because the
        // array has entries.
        throw last;
    }

    /**
     * Parses the whole text with the pattern; an empty pattern means "yyyy-MM-dd".
     */
    public static Date parseDate(String text, String pattern) throws ParseException {
        if (text == null) {
            throw new ParseException("null", 0);
        }
        return parse(text.trim(), SWCStringUtils.isEmpty(pattern) ? DATE_PATTERN : pattern);
    }

    private static Date parse(String text, String pattern) throws ParseException {
        // SimpleDateFormat is not thread-safe, so each call builds its own.
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        // Strict parsing rejects "2026-02-30" instead of rolling it into March.
        format.setLenient(false);
        ParsePosition position = new ParsePosition(0);
        Date date = format.parse(text, position);
        // A prefix match such as "2026-06-30x" returns a date but stops at index 10, so it counts
        // as a failure.
        if (date == null || position.getIndex() != text.length()) {
            // For a partial match no error index is set, so the stop position is reported.
            int errorIndex = position.getErrorIndex() >= 0 ? position.getErrorIndex() : position.getIndex();
            throw new ParseException("Unparseable date: \"" + text + "\" (pattern " + pattern + ")", errorIndex);
        }
        return date;
    }
}
