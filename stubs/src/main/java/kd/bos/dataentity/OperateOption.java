// Stand-in for the platform class kd.bos.dataentity.OperateOption: named variables passed into an operation and
// read back by its caller.
package kd.bos.dataentity;

import java.util.HashMap;
import java.util.Map;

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

	public String getVariableValue(String name, String defaultValue) {
		return variables.containsKey(name) ? variables.get(name) : defaultValue;
	}

	public boolean containsVariable(String name) {
		return variables.containsKey(name);
	}

	public boolean tryGetVariableValue(String name, RefObject<String> value) {
		return variables.containsKey(name);
	}
}
