// Stand-in for the platform class kd.bos.entity.operate.result.OperationResult: success, the pks that passed and
// the validators' messages.
package kd.bos.entity.operate.result;

import java.util.ArrayList;
import java.util.List;

import com.alibaba.fastjson.JSONArray;

public class OperationResult {
	private boolean success;
	private final JSONArray successPkIds = new JSONArray();
	private final List<String> messages = new ArrayList<>();

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public List<Object> getSuccessPkIds() {
		return successPkIds;
	}

	/** The error messages, one per failed check. */
	public List<String> getMessages() {
		return messages;
	}

	public String getMessage() {
		return String.join("\n", messages);
	}
}
