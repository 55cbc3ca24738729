// Stand-in for the platform class kd.bos.entity.plugin.args.BeginOperationTransactionArgs: the bills that passed
// the validators, before the standard action.
package kd.bos.entity.plugin.args;

import kd.bos.dataentity.entity.DynamicObject;

public class BeginOperationTransactionArgs {
	private final String operationKey;
	private final DynamicObject[] dataEntities;

	public BeginOperationTransactionArgs(String operationKey, DynamicObject[] dataEntities) {
		this.operationKey = operationKey;
		this.dataEntities = dataEntities;
	}

	public String getOperationKey() {
		return operationKey;
	}

	public DynamicObject[] getDataEntities() {
		return dataEntities;
	}
}
