// Stand-in for the platform class kd.bos.dataentity.OperateOption: named variables of an operation.
package kd.bos.dataentity;

import java.util.HashMap;
import java.util.Map;

/**
 * Variables handed to an operation.
 */
public class OperateOption {

    private final Map<String, String> variables = new HashMap<>();

    public static OperateOption create() {
        return new OperateOption();
    }

    public void setVariableValue(String name, String value) {
        variables.put(name, value);
    }

    public String getVariableValue(String name) {
        return variables.get(name);
    }
}
