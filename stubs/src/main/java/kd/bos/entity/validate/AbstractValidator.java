// Stand-in for the platform class kd.bos.entity.validate.AbstractValidator: checks the bills of an operation; a
// bill with an Error message does not go on.
package kd.bos.entity.validate;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.entity.ExtendedDataEntity;

public abstract class AbstractValidator {
	protected ExtendedDataEntity[] dataEntities;
	private String operateKey;
	private String entityKey;
	private final Map<ExtendedDataEntity, String> errors = new LinkedHashMap<>();

	/** Called by the host before validate. */
	public void initialize(String entityKey, String operateKey, ExtendedDataEntity[] dataEntities) {
		this.entityKey = entityKey;
		this.operateKey = operateKey;
		this.dataEntities = dataEntities;
	}

	public abstract void validate();

	public String getOperateKey() {
		return operateKey;
	}

	public String getEntityKey() {
		return entityKey;
	}

	public void addMessage(ExtendedDataEntity data, String message, ErrorLevel level) {
		if (level != ErrorLevel.Warning) {
			errors.merge(data, message, (a, b) -> a + "\n" + b);
		}
	}

	/** The error messages by bill. */
	public Map<ExtendedDataEntity, String> getErrors() {
		return errors;
	}
}
