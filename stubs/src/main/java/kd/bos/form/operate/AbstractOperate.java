// Stand-in for the platform class kd.bos.form.operate.AbstractOperate: an operation a form runs.
package kd.bos.form.operate;

import kd.bos.dataentity.OperateOption;

public abstract class AbstractOperate {
	private final String operateKey;
	private final String entityId;
	private final OperateOption option;

	protected AbstractOperate(String operateKey, String entityId, OperateOption option) {
		this.operateKey = operateKey;
		this.entityId = entityId;
		this.option = option;
	}

	public String getOperateKey() {
		return operateKey;
	}

	/** The entity (form number) the operation runs on. */
	public String getEntityId() {
		return entityId;
	}

	/** The option handed to the operation service, so variables set here reach its plug-ins. */
	public OperateOption getOption() {
		return option;
	}
}
