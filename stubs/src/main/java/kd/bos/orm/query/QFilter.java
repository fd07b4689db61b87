// Stand-in for the host platform API: a query condition; the stand-in evaluates it on DynamicObjects in memory.
package kd.bos.orm.query;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;

public class QFilter implements Serializable {

    private static final long serialVersionUID = 1L;
    private static final Pattern SIMPLE = Pattern.compile("\\s*([\\w.]+)\\s*(=|!=|<>|>=|<=|>|<|like|in)\\s*(.+?)\\s*");

    private final String property;
    private final String cp;
    private final Object value;
    private final List<Object[]> nests = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp.trim().toLowerCase();
        this.value = value;
    }

    /** A filter from a plain condition text such as "1=1" or "number = ?" with its parameters. */
    public static QFilter of(String text, Object... params) {
        if (text.replace(" ", "").equals("1=1")) {
            return new QFilter("1", "=", 1);
        }
        // This stub parses only one comparison of a single property against one value and binds
        // only the first parameter. Any compound condition text throws IllegalArgumentException
        // here, unlike the platform's QFilter.of, which accepts a full condition expression with
        // its parameters.
        Matcher m = SIMPLE.matcher(text);
        if (!m.matches()) {
            throw new IllegalArgumentException("unsupported filter: " + text);
        }
        Object v = "?".equals(m.group(3)) && params.length > 0 ? params[0] : m.group(3).replaceAll("^'|'$", "");
        return new QFilter(m.group(1), m.group(2), v);
    }

    public String getProperty() {
        return property;
    }

    public Object getValue() {
        return value;
    }

    public QFilter and(QFilter other) {
        nests.add(new Object[] {"and", other});
        return this;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public QFilter or(QFilter other) {
        nests.add(new Object[] {"or", other});
        return this;
    }

    public QFilter or(String property, String cp, Object value) {
        return or(new QFilter(property, cp, value));
    }

    public QFilter[] toArray() {
        return new QFilter[] {this};
    }

    /** Whether a row satisfies this filter (and / or applied left to right). */
    public boolean test(DynamicObject row) {
        boolean result = "1".equals(property) || testOwn(row);
        for (Object[] nest : nests) {
            boolean other = ((QFilter) nest[1]).test(row);
            result = "and".equals(nest[0]) ? result && other : result || other;
        }
        return result;
    }

    public static boolean testAll(DynamicObject row, QFilter... filters) {
        if (filters != null) {
            for (QFilter f : filters) {
                if (f != null && !f.test(row)) {
                    return false;
                }
            }
        }
        return true;
    }

    private boolean testOwn(DynamicObject row) {
        List<Object> actuals = new ArrayList<>();
        collect(row, property, actuals);
        if (actuals.isEmpty()) {
            actuals.add(null);
        }
        for (Object actual : actuals) {
            if (compare(actual)) {
                return true;
            }
        }
        return false;
    }

    /** Values along a dotted path; an entry on the way gives one value per row. */
    private static void collect(Object obj, String path, List<Object> out) {
        if (obj instanceof DynamicObjectCollection) {
            for (DynamicObject row : (DynamicObjectCollection) obj) {
                collect(row, path, out);
            }
            return;
        }
        if (!(obj instanceof DynamicObject)) {
            out.add(null);
            return;
        }
        DynamicObject row = (DynamicObject) obj;
        if (row.containsProperty(path) || path.indexOf('.') < 0) {
            Object v = row.get(path);
            out.add(v instanceof DynamicObject ? ((DynamicObject) v).getPkValue() : v);
            return;
        }
        int dot = path.indexOf('.');
        collect(row.get(path.substring(0, dot)), path.substring(dot + 1), out);
    }

    private boolean compare(Object actual) {
        switch (cp) {
            case "in":
            case "not in":
                boolean found = false;
                for (Object v : values()) {
                    found |= same(actual, v);
                }
                return found == "in".equals(cp);
            case "like":
            case "not like":
                String regex = "\\Q" + String.valueOf(value).replace("%", "\\E.*\\Q").replace("_", "\\E.\\Q") + "\\E";
                boolean match = actual != null && text(actual).matches(regex);
                return match == "like".equals(cp);
            case "is null":
                return actual == null || text(actual).isEmpty();
            case "is not null":
                return actual != null && !text(actual).isEmpty();
            case "=":
                return same(actual, value);
            case "!=":
            case "<>":
                return !same(actual, value);
            default:
                if (actual == null || value == null) {
                    return false;
                }
                int c = order(actual, value);
                return ">".equals(cp) ? c > 0 : ">=".equals(cp) ? c >= 0 : "<".equals(cp) ? c < 0 : c <= 0;
        }
    }

    private Collection<?> values() {
        if (value instanceof Collection) {
            return (Collection<?>) value;
        }
        if (value instanceof Object[]) {
            return Arrays.asList((Object[]) value);
        }
        if (value instanceof long[]) {
            List<Object> list = new ArrayList<>();
            for (long l : (long[]) value) {
                list.add(l);
            }
            return list;
        }
        return java.util.Collections.singletonList(value);
    }

    private static String text(Object v) {
        if (v instanceof Boolean) {
            return (Boolean) v ? "1" : "0";
        }
        if (v instanceof DynamicObject) {
            return String.valueOf(((DynamicObject) v).getPkValue());
        }
        if (v instanceof LocaleString) {
            return String.valueOf(((LocaleString) v).getLocaleValue());
        }
        if (v instanceof Date) {
            return String.valueOf(((Date) v).getTime());
        }
        return String.valueOf(v);
    }

    private static boolean same(Object a, Object b) {
        if (a == null || b == null) {
            return a == null && (b == null || text(b).isEmpty());
        }
        if (a instanceof Number && b instanceof Number || isNumber(a) && isNumber(b)) {
            return new BigDecimal(text(a)).compareTo(new BigDecimal(text(b))) == 0;
        }
        return text(a).equals(text(b));
    }

    private static boolean isNumber(Object v) {
        return text(v).matches("-?\\d+(\\.\\d+)?") && !(v instanceof Boolean);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static int order(Object a, Object b) {
        if (isNumber(a) && isNumber(b)) {
            return new BigDecimal(text(a)).compareTo(new BigDecimal(text(b)));
        }
        if (a instanceof Comparable && a.getClass().isInstance(b)) {
            return ((Comparable) a).compareTo(b);
        }
        return text(a).compareTo(text(b));
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(property + " " + cp + " " + value);
        for (Object[] nest : nests) {
            sb.append(' ').append(nest[0]).append(" (").append(nest[1]).append(')');
        }
        return sb.toString();
    }
}
