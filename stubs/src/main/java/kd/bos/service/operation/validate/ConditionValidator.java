// Stand-in for the platform class kd.bos.service.operation.validate.ConditionValidator: applies a rule's condition
// to each bill and reports the rule's message for each bill that fails it.
package kd.bos.service.operation.validate;

import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.filter.FilterBuilder;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.metadata.entity.validation.ConditionValidation;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.MetadataServiceHelper;

public class ConditionValidator extends AbstractValidator {
	private ConditionValidation validation;

	public void setValidation(ConditionValidation validation) {
		this.validation = validation;
	}

	@Override
	public void validate() {
		if (validation.getCondition() == null) {
			return;
		}
		FilterBuilder builder = new FilterBuilder(MetadataServiceHelper.getDataEntityType(getEntityKey()), validation.getCondition());
		builder.buildFilter();
		QFilter filter = builder.getQFilter();
		for (ExtendedDataEntity data : dataEntities) {
			if (filter != null && !filter.test(data.getDataEntity())) {
				String message = validation.getMessage() == null ? null : validation.getMessage().getLocaleValue();
				addMessage(data, message != null ? message : String.valueOf(validation.getDescription()), ErrorLevel.Error);
			}
		}
	}
}
