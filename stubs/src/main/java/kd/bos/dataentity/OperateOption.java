// Stand-in for the host platform API: the named option variables handed to an operation.
package kd.bos.dataentity;

import java.util.LinkedHashMap;
import java.util.Map;

public class OperateOption {

    private final Map<String, String> variables = new LinkedHashMap<>();

    public static OperateOption create() {
        return new OperateOption();
    }

    public void setVariableValue(String name, String value) {
        variables.put(name, value);
    }

    public String getVariableValue(String name) {
        return variables.get(name);
    }

    public String getVariableValue(String name, String defValue) {
        return variables.containsKey(name) ? variables.get(name) : defValue;
    }

    /** True when the variable is set; its value is then handed out through the reference. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public boolean tryGetVariableValue(String name, RefObject value) {
        if (!variables.containsKey(name)) {
            return false;
        }
        if (value != null) {
            value.setValue(variables.get(name));
        }
        return true;
    }
}
