// The stand-in's own plug-in of the platform page ide_validateopt (no platform class of this name).
package kd.bos.metadata.entity.validation;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.clr.DataEntityType;
import kd.bos.dataentity.serialization.DcJsonSerializer;
import kd.bos.dataentity.serialization.ListDcxmlBinder;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.lang.Lang;

/**
 * The page where a user enters a rule's condition and message. It starts from the rule in the "Parameter" custom
 * parameter (when editing); a run enters the rest with setCondition and setMessage.
 */
public class ValidateOptPagePlugin extends AbstractValidationParamPlugin<ConditionValidation> {
	private ConditionValidation validation = new ConditionValidation();

	@Override
	public void afterCreateNewData(EventObject e) {
		Object parameter = getView().getFormShowParameter().getCustomParam("Parameter");
		if (parameter instanceof Map) {
			List<IDataEntityType> types = new ArrayList<>();
			types.add(DataEntityType.getDataEntityType(ConditionValidation.class));
			Object rule = new DcJsonSerializer(new ListDcxmlBinder(false, types)).deserializeFromMap((Map<?, ?>) parameter, null);
			if (rule instanceof ConditionValidation) {
				validation = (ConditionValidation) rule;
			}
		}
	}

	/** The condition a bill must meet. */
	public void setCondition(FilterCondition condition) {
		validation.setCondition(condition);
	}

	/** The message shown when a bill does not meet it, in the current language. */
	public void setMessage(String message) {
		validation.setMessage(new LocaleString(Lang.get().toString(), message));
	}

	/** A rule needs at least one condition row and a message. */
	@Override
	public boolean checkValidation(StringBuilder message) {
		if (validation.getCondition() == null || validation.getCondition().getFilterRow().isEmpty()) {
			message.append("请设置校验条件。");
		} else if (validation.getMessage() == null || validation.getMessage().toString().trim().isEmpty()) {
			message.append("请录入提示信息。");
		}
		return message.length() == 0;
	}

	@Override
	public ConditionValidation getValidation() {
		return validation;
	}
}
