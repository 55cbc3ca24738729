// Stand-in for the platform class kd.bos.entity.plugin.AbstractOperationServicePlugIn: the events an operation
// raises, in the order OperationServiceHelper runs them.
package kd.bos.entity.plugin;

import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;

public abstract class AbstractOperationServicePlugIn {
	protected MainEntityType billEntityType;
	/** The operation's metadata: key and type. */
	protected Map<String, Object> operateMeta;
	private OperateOption option;
	private OperationResult operationResult;

	/** Called by the host before any event. */
	public void initialize(MainEntityType billEntityType, Map<String, Object> operateMeta, OperateOption option,
			OperationResult operationResult) {
		this.billEntityType = billEntityType;
		this.operateMeta = operateMeta;
		this.option = option;
		this.operationResult = operationResult;
	}

	public OperateOption getOption() {
		return option;
	}

	public OperationResult getOperationResult() {
		return operationResult;
	}

	public void onPreparePropertys(PreparePropertysEventArgs e) {
	}

	public void onAddValidators(AddValidatorsEventArgs e) {
	}

	public void beginOperationTransaction(BeginOperationTransactionArgs e) {
	}

	public void endOperationTransaction(EndOperationTransactionArgs e) {
	}

	public void afterExecuteOperationTransaction(AfterOperationArgs e) {
	}
}
